/*
 * Lets the user edit a group's name and save it through UpdateSelfGroupScene. The current name,
 * the role id and the group id arrive as intent extras. The save button in the title bar trims the
 * input, refuses an empty name and queues the scene. Only when the scene's listener reports both
 * codes as zero does the activity broadcast the new name locally, return it as its result and
 * close. On any error it stays open and shows the message.
 */
package com.tencent.gamehelper.ui.chat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.tencent.gamehelper.BaseActivity;
import com.tencent.gamehelper.dnf.R;
import com.tencent.gamehelper.netscene.NetSceneQueue;
import com.tencent.gamehelper.netscene.OnNetEndListener;
import com.tencent.gamehelper.netscene.UpdateSelfGroupScene;

import org.json.JSONObject;

/**
 * Renames a self-built group. The new name goes back to the settings screen as the result and to
 * the open chat by the ACTION_MODIFY_SELF_GROUP_NAME broadcast.
 */
public class ModifyGroupNameActivity extends BaseActivity implements View.OnClickListener {
    private EditText nameInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_group_name);
        setTitle(getString(R.string.chat_group_name));
        TextView save = getFunctionView();
        save.setText(R.string.chat_save);
        save.setVisibility(View.VISIBLE);
        save.setOnClickListener(this);
        nameInput = (EditText) findViewById(R.id.group_name_input);
        // The field is prefilled from MODIFIED_GROUP_NAME; a missing extra gives null, which
        // setText shows as an empty field.
        nameInput.setText(getIntent().getStringExtra("MODIFIED_GROUP_NAME"));
    }

    @Override
    public void onClick(View v) {
        // Trimming first means a name made only of spaces counts as empty and is refused below.
        final String name = nameInput.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            showToast(getString(R.string.chat_group_name_empty));
            return;
        }
        // Missing id extras default to 0 and are passed on as they are.
        UpdateSelfGroupScene scene = new UpdateSelfGroupScene(getIntent().getLongExtra("MODIFIED_ROLE_ID", 0),
                getIntent().getLongExtra("MODIFIED_GROUP_ID", 0), name);
        scene.setOnNetEndListener(new OnNetEndListener() {
            @Override
            public void onNetEnd(int errCode, int subCode, String errMsg, JSONObject resp, Object extra) {
                if (errCode != 0 || subCode != 0) {
                    // Concatenating with an empty string shows the text "null" instead of throwing
                    // when errMsg is null.
                    showToast("" + errMsg);
                    return;
                }
                // The broadcast reaches only receivers registered with LocalBroadcastManager in
                // this process. The result intent carries the same trimmed name for the screen
                // that started this one.
                Intent renamed = new Intent("ACTION_MODIFY_SELF_GROUP_NAME");
                renamed.putExtra("MODIFIED_GROUP_NAME", name);
                LocalBroadcastManager.getInstance(ModifyGroupNameActivity.this).sendBroadcast(renamed);
                setResult(Activity.RESULT_OK, new Intent().putExtra("MODIFIED_GROUP_NAME", name));
                finish();
            }
        });
        NetSceneQueue.getInstance().add(scene);
    }
}
