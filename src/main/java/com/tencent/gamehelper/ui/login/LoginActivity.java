/*
 * Runs two sign-in paths that both end in setResult and finish. The QQ path checks the typed
 * fields, signs in through LoginSession, then sends the app's login request. The WeChat path gets
 * a one-time code through WebJumpUtil and sends that in the login request. In add-account mode
 * either path returns early with only the account name or the code. Failures at any step go to
 * showError.
 */
package com.tencent.gamehelper.ui.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.tencent.gamehelper.BaseActivity;
import com.tencent.gamehelper.config.AppPrefs;
import com.tencent.gamehelper.dnf.R;
import com.tencent.gamehelper.netscene.LoginRequest;
import com.tencent.gamehelper.netscene.NetSceneQueue;
import com.tencent.gamehelper.netscene.OnNetEndListener;
import com.tencent.gamehelper.utils.WebJumpUtil;
import com.tencent.mm.sdk.modelmsg.SendAuth;

import org.json.JSONObject;

import oicq.wlogin_sdk.request.WtloginHelper;
import oicq.wlogin_sdk.sharemem.WloginSimpleInfo;

/**
 * Sign-in screen. REQUEST_TYPE tells what the caller wants: QQ sign-in is always offered, WeChat
 * sign-in when bit 2 is set (3, 7), and bit 4 (4, 7: adding an account) hands the signed-in account
 * back to the caller, which sends its own request. Otherwise the app's login request follows,
 * the session is saved to prefs, and the result carries REQUEST_TYPE 1 (QQ, with the account's
 * token, uin, userId and nickName) or 2 (WeChat, read back from prefs). HAS_BACK 1 shows the back
 * button.
 */
public class LoginActivity extends BaseActivity {
    /**
     * Bit flags from the intent, read by the WeChat button setup and by isAddAccount.
     */
    private int requestType;
    private EditText accountView;
    private EditText passwordView;
    private TextView errorView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);
        setTitle(R.string.login_title);
        // The default 1 means QQ only: 1 & 2 and 1 & 4 are both 0, so there is no WeChat button
        // and no add-account mode.
        requestType = getIntent().getIntExtra("REQUEST_TYPE", 1);
        View back = findViewById(R.id.back);
        // The back view may be missing from the layout; only HAS_BACK exactly 1 shows it.
        if (back != null) {
            back.setVisibility(getIntent().getIntExtra("HAS_BACK", 0) == 1 ? View.VISIBLE : View.GONE);
        }
        accountView = (EditText) findViewById(R.id.login_account);
        passwordView = (EditText) findViewById(R.id.login_password);
        errorView = (TextView) findViewById(R.id.login_error);
        findViewById(R.id.login_qq).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginWithQQ();
            }
        });
        View wx = findViewById(R.id.login_wx);
        // For example, requestType 3 gives 3 & 2 = 2, so the button shows; 4 gives 4 & 2 = 0, so
        // it is hidden.
        wx.setVisibility((requestType & 2) != 0 ? View.VISIBLE : View.GONE);
        wx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginWithWx();
            }
        });
    }

    private boolean isAddAccount() {
        // For example, 7 & 4 = 4 means add-account mode, while 3 & 4 = 0 does not.
        return (requestType & 4) != 0;
    }

    private void showError(String message) {
        // Progress is hidden first, so each failure path, including the network callbacks, leaves
        // no spinner behind.
        hideProgress();
        errorView.setText(message);
        errorView.setVisibility(View.VISIBLE);
        showToast(message);
    }

    private void loginWithQQ() {
        // The account is trimmed but the password is not, so spaces in a password count.
        final String account = accountView.getText().toString().trim();
        String password = passwordView.getText().toString();
        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(password)) {
            showError(getString(R.string.login_input_empty));
            return;
        }
        errorView.setVisibility(View.GONE);
        // The SDK sign-in returns its code directly on the main thread, and any nonzero code is
        // treated as failure.
        if (LoginSession.getInstance().login(this, account, password) != 0) {
            showError(getString(R.string.login_failed));
            return;
        }
        // In add-account mode nothing is saved and no request is sent; the caller gets only the
        // account name.
        if (isAddAccount()) {
            Intent data = new Intent();
            data.putExtra("REQUEST_TYPE", 1);
            data.putExtra("account_name", account);
            setResult(RESULT_OK, data);
            finish();
            return;
        }
        // The login request sends the tickets of the account saved here.
        AppPrefs.getInstance().putString("account_name", account);
        showProgress(getString(R.string.login_loading));
        LoginRequest request = new LoginRequest(false);
        request.setCallback(new OnNetEndListener() {
            @Override
            public void onNetEnd(final int flag, final int errCode, final String errMsg, final JSONObject responseJson, Object extras) {
                // The network callback is handled through runOnUiThread, because the views and the
                // activity result must be touched on the main thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        JSONObject data = responseJson == null ? null : responseJson.optJSONObject("data");
                        // A nonzero flag or error code, or a response without "data", counts as
                        // failure; the server's message is shown when there is one.
                        if (flag != 0 || errCode != 0 || data == null) {
                            showError(TextUtils.isEmpty(errMsg) ? getString(R.string.login_failed) : errMsg);
                            return;
                        }
                        String nickName = data.optString("nickname");
                        // When the server sends no nickname, the sign-in SDK's basic info for the
                        // account is used, and the empty string when that has none.
                        if (TextUtils.isEmpty(nickName)) {
                            WloginSimpleInfo info = new WloginSimpleInfo();
                            new WtloginHelper(getApplicationContext()).GetBasicUserInfo(account, info);
                            nickName = info._nick == null ? "" : new String(info._nick);
                        }
                        // The session goes into prefs before the result is set, so the caller can
                        // also read it back from there.
                        saveSession(data.optString("token"), data.optString("userId"), account, nickName);
                        hideProgress();
                        Intent result = new Intent();
                        result.putExtra("REQUEST_TYPE", 1);
                        result.putExtra("token", data.optString("token"));
                        result.putExtra("uin", account);
                        result.putExtra("userId", data.optString("userId"));
                        result.putExtra("nickName", nickName);
                        setResult(RESULT_OK, result);
                        finish();
                    }
                });
            }
        });
        NetSceneQueue.getInstance().send(request);
    }

    private void loginWithWx() {
        errorView.setVisibility(View.GONE);
        showProgress(getString(R.string.login_loading));
        WebJumpUtil.requestWxAuth(new WxAuthCallback() {
            @Override
            public void onSuccess(SendAuth.Resp resp) {
                if (resp == null || TextUtils.isEmpty(resp.code)) {
                    showError(getString(R.string.login_failed));
                } else if (isAddAccount()) {
                    hideProgress();
                    Intent data = new Intent();
                    data.putExtra("REQUEST_TYPE", 2);
                    data.putExtra("WX_AUTH_CODE", resp.code);
                    setResult(RESULT_OK, data);
                    finish();
                } else {
                    sendWxLogin(resp.code);
                }
            }

            @Override
            public void onFailure(SendAuth.Resp resp) {
                showError(getString(R.string.login_failed));
            }
        });
    }

    private void sendWxLogin(final String code) {
        LoginRequest request = new LoginRequest(code, false);
        request.setCallback(new OnNetEndListener() {
            @Override
            public void onNetEnd(final int flag, final int errCode, final String errMsg, final JSONObject responseJson, Object extras) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        JSONObject data = responseJson == null ? null : responseJson.optJSONObject("data");
                        if (flag != 0 || errCode != 0 || data == null) {
                            showError(TextUtils.isEmpty(errMsg) ? getString(R.string.login_failed) : errMsg);
                            return;
                        }
                        // For WeChat the account comes from the response's "uin", so the session
                        // and the per-account tokens below are keyed by it.
                        String account = data.optString("uin");
                        saveSession(data.optString("token"), data.optString("userId"), account, data.optString("nickname"));
                        // Keeps the code that was sent, alongside the tokens the server returned
                        // for it.
                        AppPrefs.getInstance().putString("WX_AUTH_CODE", code);
                        AppPrefs.getInstance().putAccessToken(account, data.optString("accessToken"));
                        AppPrefs.getInstance().putRefreshToken(account, data.optString("refreshToken"));
                        AppPrefs.getInstance().putOpenId(account, data.optString("appOpenid"));
                        hideProgress();
                        // Unlike the QQ path, the result carries only the type, and the caller
                        // reads the rest from prefs.
                        Intent result = new Intent();
                        result.putExtra("REQUEST_TYPE", 2);
                        setResult(RESULT_OK, result);
                        finish();
                    }
                });
            }
        });
        NetSceneQueue.getInstance().send(request);
    }

    /**
     * The session that BaseActivity.manualInitData and WelcomeActivity read back. A new sign-in
     * clears the account's login-failure mark.
     */
    private void saveSession(String token, String userId, String account, String nickName) {
        AppPrefs.getInstance().putString("token", token);
        AppPrefs.getInstance().putString("user_id", userId);
        AppPrefs.getInstance().putString("account_name", account);
        AppPrefs.getInstance().putString("nickname", nickName);
        // The key includes the account, so each account keeps its own mark; account "x" uses the
        // key "LOGIN_STATE_FAILURE_x".
        AppPrefs.getInstance().putBoolean("LOGIN_STATE_FAILURE_" + account, false);
    }
}
