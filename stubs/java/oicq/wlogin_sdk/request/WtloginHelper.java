// Stand-in for the QQ sign-in SDK's WtloginHelper (sign-in service). Plain: there is no sign-in
// server. Login takes any non-empty account and password, makes fresh random tickets for it (64:
// binary sign-in ticket, 4096: text session key, 1048576: a text key per domain asked for) and
// keeps them in the app's preferences, where the other calls read them. An account is found by
// its name or its uin; the uin is the account itself when it is a number.
package oicq.wlogin_sdk.request;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import oicq.wlogin_sdk.sharemem.WloginLoginInfo;
import oicq.wlogin_sdk.sharemem.WloginSimpleInfo;
import oicq.wlogin_sdk.tools.util;

import org.json.JSONException;
import org.json.JSONObject;

public class WtloginHelper {
    private static final String KEY_ACCOUNTS = "accounts";
    private static final String TEXT_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final SecureRandom random = new SecureRandom();

    private final SharedPreferences prefs;

    public WtloginHelper(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("wtlogin", Context.MODE_PRIVATE);
    }

    /** Signs the account in; returns 0, or -1 when the account or password is empty. */
    public int Login(String account, long appId, String password, String... pskeyDomains) {
        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(password)) {
            return -1;
        }
        try {
            JSONObject record = new JSONObject();
            record.put("uin", TextUtils.isDigitsOnly(account) ? Long.parseLong(account)
                    : 10000L + (account.hashCode() & 0x7fffffffL));
            record.put("nick", account);
            record.put("64", util.buf_to_string(randomBytes(16)));
            record.put("4096", util.buf_to_string(randomText(10)));
            JSONObject pskeys = new JSONObject();
            for (String domain : pskeyDomains) {
                pskeys.put(domain, util.buf_to_string(randomText(32)));
            }
            record.put("1048576", pskeys);
            synchronized (WtloginHelper.class) {
                JSONObject accounts = readAccounts();
                accounts.put(account, record);
                prefs.edit().putString(KEY_ACCOUNTS, accounts.toString()).commit();
            }
            return 0;
        } catch (JSONException e) {
            return -1;
        }
    }

    public List<WloginLoginInfo> GetAllLoginInfo() {
        List<WloginLoginInfo> list = new ArrayList<WloginLoginInfo>();
        JSONObject accounts = readAccounts();
        Iterator<String> names = accounts.keys();
        while (names.hasNext()) {
            String name = names.next();
            WloginLoginInfo info = new WloginLoginInfo();
            info.mAccount = name;
            info.mUin = accounts.optJSONObject(name).optLong("uin");
            list.add(info);
        }
        return list;
    }

    /** Forgets the account and its tickets; true when it was signed in. */
    public boolean ClearUserLoginData(String account, long appId) {
        synchronized (WtloginHelper.class) {
            JSONObject accounts = readAccounts();
            String name = findName(accounts, account);
            if (name == null) {
                return false;
            }
            accounts.remove(name);
            prefs.edit().putString(KEY_ACCOUNTS, accounts.toString()).commit();
            return true;
        }
    }

    /** Whether the account holds its sign-in ticket. */
    public boolean IsUserHaveA1(String account, long appId) {
        return findName(readAccounts(), account) != null;
    }

    public void GetBasicUserInfo(String account, WloginSimpleInfo info) {
        JSONObject accounts = readAccounts();
        String name = findName(accounts, account);
        if (name != null && info != null) {
            info._nick = accounts.optJSONObject(name).optString("nick").getBytes();
        }
    }

    /** The account's ticket of the given type, or null when it has none. */
    public Ticket GetLocalTicket(String account, long appId, int sigType) {
        JSONObject accounts = readAccounts();
        String name = findName(accounts, account);
        if (name == null) {
            return null;
        }
        JSONObject record = accounts.optJSONObject(name);
        Ticket ticket = new Ticket();
        if (sigType == 1048576) {
            JSONObject pskeys = record.optJSONObject("1048576");
            if (pskeys == null) {
                return null;
            }
            Iterator<String> domains = pskeys.keys();
            while (domains.hasNext()) {
                String domain = domains.next();
                ticket._pskey_map.put(domain, fromHex(pskeys.optString(domain)));
            }
            return ticket;
        }
        String sig = record.optString(String.valueOf(sigType), null);
        if (sig == null) {
            return null;
        }
        ticket._sig = fromHex(sig);
        return ticket;
    }

    private JSONObject readAccounts() {
        try {
            return new JSONObject(prefs.getString(KEY_ACCOUNTS, "{}"));
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    /** The stored name of the account given by name or uin, or null. */
    private static String findName(JSONObject accounts, String account) {
        if (account == null) {
            return null;
        }
        if (accounts.has(account)) {
            return account;
        }
        Iterator<String> names = accounts.keys();
        while (names.hasNext()) {
            String name = names.next();
            if (account.equals(String.valueOf(accounts.optJSONObject(name).optLong("uin")))) {
                return name;
            }
        }
        return null;
    }

    private static byte[] randomBytes(int length) {
        byte[] bytes = new byte[length];
        random.nextBytes(bytes);
        return bytes;
    }

    private static byte[] randomText(int length) {
        byte[] text = new byte[length];
        for (int i = 0; i < length; i++) {
            text[i] = (byte) TEXT_CHARS.charAt(random.nextInt(TEXT_CHARS.length()));
        }
        return text;
    }

    private static byte[] fromHex(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }
}
