/*
 * Lists the shielded call or SMS records from PhoneNumberRecorder as rows of number and time. The
 * static launch helpers choose the record type through the type extra that onCreate reads.
 */
package com.tencent.notification;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.tencent.gamehelper.BaseActivity;
import com.tencent.gamehelper.dnf.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The calls or the SMS shielded during games, newest first.
 */
public class RejectRecodActivity extends BaseActivity {

    public static void launchSmsRecord(Context context) {
        launch(context, PhoneNumberRecorder.TYPE_SMS);
    }

    public static void launchCallRecord(Context context) {
        launch(context, PhoneNumberRecorder.TYPE_CALL);
    }

    private static void launch(Context context, String type) {
        Intent intent = new Intent(context, RejectRecodActivity.class);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.plugin_list);
        String type = getIntent().getStringExtra("type");
        // Any type other than SMS, including a missing extra, gets the call title.
        setTitle(PhoneNumberRecorder.TYPE_SMS.equals(type) ? R.string.plugin_reject_sms_title
                : R.string.plugin_reject_call_title);

        // Records are read once here, so records added while the screen is open appear only when
        // it is created again.
        JSONArray records = PhoneNumberRecorder.getInstance(this).getRecords(type);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
        List<String> rows = new ArrayList<>();
        // Records are appended newest last, so walking backwards puts the newest on top.
        for (int i = records.length() - 1; i >= 0; i--) {
            JSONObject record = records.optJSONObject(i);
            // A missing number gives an empty string and a missing time gives 0, the epoch shown
            // in the default time zone.
            rows.add(record.optString("number") + "    " + format.format(new Date(record.optLong("time"))));
        }
        ListView listView = (ListView) findViewById(R.id.listview);
        listView.setEmptyView(findViewById(R.id.empty_view));
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
    }
}
