package com.tencent.notification;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the numbers of calls and SMS shielded during games, newest last. The ":game" process
 * writes them and the main process shows them, so the file is read again on every call.
 */
public class PhoneNumberRecorder {

    public static final String TYPE_CALL = "call";
    public static final String TYPE_SMS = "sms";

    private static PhoneNumberRecorder instance;

    private final Context context;

    private PhoneNumberRecorder(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized PhoneNumberRecorder getInstance(Context context) {
        if (instance == null) {
            instance = new PhoneNumberRecorder(context);
        }
        return instance;
    }

    @SuppressWarnings("deprecation")
    private SharedPreferences prefs() {
        return context.getSharedPreferences("reject_record", Context.MODE_MULTI_PROCESS);
    }

    public void recordPhoneNumber(String number, long time) {
        record(TYPE_CALL, number, time);
    }

    public void recordSmsNumber(String number, long time) {
        record(TYPE_SMS, number, time);
    }

    private synchronized void record(String type, String number, long time) {
        JSONArray records = getRecords(type);
        try {
            JSONObject record = new JSONObject();
            record.put("number", number == null ? "" : number);
            record.put("time", time);
            records.put(record);
        } catch (JSONException e) {
            return;
        }
        prefs().edit().putString(type, records.toString()).commit();
    }

    /**
     * The records of one type (TYPE_CALL or TYPE_SMS), each {"number", "time"}.
     */
    public JSONArray getRecords(String type) {
        try {
            return new JSONArray(prefs().getString(type, "[]"));
        } catch (JSONException e) {
            return new JSONArray();
        }
    }
}
