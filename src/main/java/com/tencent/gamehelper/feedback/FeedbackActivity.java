/*
 * Collects a feedback text and an optional contact, then posts them to "/user/feedback" through
 * NetSceneQueue, together with account, current game and device details. onCreate turns the view
 * returned by getFunctionView into the submit button and finds the two inputs. onClick checks the
 * text, builds the parameter map, attaches a callback, shows progress and sends. The callback
 * switches to the UI thread, where it either closes the screen on success or shows a toast with
 * the error.
 */
package com.tencent.gamehelper.feedback;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.tencent.gamehelper.BaseActivity;
import com.tencent.gamehelper.device.DeviceInfo;
import com.tencent.gamehelper.dnf.R;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.model.GameItem;
import com.tencent.gamehelper.netscene.BaseNetScene;
import com.tencent.gamehelper.netscene.NetSceneQueue;
import com.tencent.gamehelper.netscene.OnNetEndListener;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Feedback on the app: the user writes it (and may leave a contact), and it goes to the server
 * with the app version, the device and the current game.
 */
public class FeedbackActivity extends BaseActivity implements View.OnClickListener {
    private EditText contentInput;
    private EditText contactInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        setTitle(R.string.feedback_title);
        TextView submit = getFunctionView();
        submit.setText(R.string.feedback_submit);
        submit.setVisibility(View.VISIBLE);
        submit.setOnClickListener(this);
        contentInput = (EditText) findViewById(R.id.feedback_content);
        contactInput = (EditText) findViewById(R.id.feedback_contact);
    }

    @Override
    public void onClick(View v) {
        // The text is trimmed first, so whitespace-only input counts as empty and nothing is sent.
        String content = contentInput.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            showToast(getString(R.string.feedback_empty));
            return;
        }
        final Map<String, Object> params = new HashMap<>();
        AccountMgr.PlatformAccountInfo info = AccountMgr.getInstance().getPlatformAccountInfo();
        // Without a platform account, the request goes out with no userId or token.
        if (info != null) {
            params.put("userId", info.userId);
            params.put("token", info.token);
        }
        GameItem game = AccountMgr.getInstance().getCurrentGameInfo();
        // When no game is current, gameId is sent as 0.
        params.put("gameId", game == null ? 0 : game.f_gameId);
        params.put("content", content);
        params.put("contact", contactInput.getText().toString().trim());
        params.put("versionName", DeviceInfo.getInstance().getAppVersionName());
        params.put("model", DeviceInfo.getInstance().getModel());
        params.put("osVersion", DeviceInfo.getInstance().getOsVersion());
        // The anonymous scene captures the final params map and hands it back from getParams.
        BaseNetScene scene = new BaseNetScene() {
            @Override
            protected String getUrl() {
                return "/user/feedback";
            }

            @Override
            protected Map<String, Object> getParams() {
                return params;
            }
        };
        scene.setCallback(new OnNetEndListener() {
            @Override
            public void onNetEnd(final int flag, final int errCode, final String errMsg, JSONObject responseJson, Object extras) {
                // hideProgress, the toasts and finish all touch the UI, so they run through
                // runOnUiThread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideProgress();
                        // Success needs both flag and errCode to be 0. Otherwise the server's
                        // errMsg is shown, or the generic failure text when errMsg is empty.
                        if (flag == 0 && errCode == 0) {
                            showToast(getString(R.string.feedback_sent));
                            finish();
                        } else {
                            showToast(TextUtils.isEmpty(errMsg) ? getString(R.string.feedback_failed) : errMsg);
                        }
                    }
                });
            }
        });
        // Progress is shown before sending; the callback hides it on both outcomes.
        showProgress(getString(R.string.loading));
        NetSceneQueue.getInstance().send(scene);
    }
}
