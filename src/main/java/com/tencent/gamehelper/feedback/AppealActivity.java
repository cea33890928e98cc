/*
 * Tapping the title bar's function view builds a one-off net scene for the appeal. The scene posts
 * the trimmed reason, the platform account's userId and token, and the GROUP_ID extra to
 * /game/appeal through NetSceneQueue. The response listener then either confirms and closes the
 * screen or shows the server's message.
 */
package com.tencent.gamehelper.feedback;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.tencent.gamehelper.BaseActivity;
import com.tencent.gamehelper.dnf.R;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.netscene.BaseNetScene;
import com.tencent.gamehelper.netscene.NetSceneQueue;
import com.tencent.gamehelper.netscene.OnNetEndListener;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * An appeal against being kicked out of a chat room (GROUP_ID): the user says why, and it goes to
 * the server.
 */
public class AppealActivity extends BaseActivity implements View.OnClickListener {
    private EditText reasonInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appeal);
        setTitle(getString(R.string.chat_appeal_title));
        // The base activity's function view serves as the submit button, and this activity is its
        // click listener.
        TextView submit = getFunctionView();
        submit.setText(R.string.chat_appeal_submit);
        submit.setVisibility(View.VISIBLE);
        submit.setOnClickListener(this);
        reasonInput = (EditText) findViewById(R.id.appeal_input);
    }

    @Override
    public void onClick(View v) {
        String reason = reasonInput.getText().toString().trim();
        // A reason that is empty or only whitespace is rejected with a toast before any request is
        // built.
        if (TextUtils.isEmpty(reason)) {
            showToast(getString(R.string.chat_appeal_empty));
            return;
        }
        final Map<String, Object> params = new HashMap<>();
        AccountMgr.PlatformAccountInfo info = AccountMgr.getInstance().getPlatformAccountInfo();
        params.put("userId", info.userId);
        params.put("token", info.token);
        // If the GROUP_ID extra is missing, 0 is sent as the group id.
        params.put("groupId", getIntent().getLongExtra("GROUP_ID", 0));
        params.put("reason", reason);
        BaseNetScene scene = new BaseNetScene() {
            @Override
            protected String getUrl() {
                return "/game/appeal";
            }

            @Override
            protected Map<String, Object> getParams() {
                // The map is built fresh on each tap and captured by this scene, so each
                // submission sends its own values.
                return params;
            }
        };
        scene.setOnNetEndListener(new OnNetEndListener() {
            @Override
            public void onNetEnd(int errCode, int subCode, String errMsg, JSONObject resp, Object extra) {
                // Success requires both codes to be 0. Any other pair shows errMsg as given; the
                // empty-string prefix turns a null errMsg into the text "null" rather than
                // failing.
                if (errCode == 0 && subCode == 0) {
                    showToast(getString(R.string.chat_appeal_sent));
                    finish();
                } else {
                    showToast("" + errMsg);
                }
            }
        });
        // Each tap that passes the check queues a new scene.
        NetSceneQueue.getInstance().add(scene);
    }
}
