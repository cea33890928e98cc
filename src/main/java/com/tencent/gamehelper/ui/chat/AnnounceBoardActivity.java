/*
 * Shows a chat group's announcement, and lets a manager edit and submit it. onCreate reads a JSON
 * "data" extra and a "groupId" extra. When the JSON marks the user as manager, it shows an
 * editable input and a submit button; otherwise it shows the notice, its manager and its time as
 * read-only text. Submitting sends a NetSceneSetNotice through NetSceneQueue, and the response is
 * handled on the UI thread. The submitting flag is shared by onResume, submitNotice and that
 * callback to allow only one request at a time.
 */
package com.tencent.gamehelper.ui.chat;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.tencent.gamehelper.BaseActivity;
import com.tencent.gamehelper.dnf.R;
import com.tencent.gamehelper.manager.UserConfigManager;
import com.tencent.gamehelper.netscene.NetSceneQueue;
import com.tencent.gamehelper.netscene.NetSceneSetNotice;
import com.tencent.gamehelper.netscene.OnNetEndListener;
import com.tencent.gamehelper.utils.AlarmUtil;
import com.tencent.gamehelper.utils.KeyboardUtil;

import org.json.JSONObject;

public class AnnounceBoardActivity extends BaseActivity implements View.OnClickListener {

    private EditText inputText;
    private long groupId;
    /**
     * Set while a request is pending. It is cleared on empty input, after every response, and in
     * onResume.
     */
    private boolean submitting;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_announce_board);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        findViewById(R.id.rl_title_view).findViewById(R.id.back).setOnClickListener(this);
        inputText = (EditText) findViewById(R.id.text_input);
        Intent i = getIntent();
        String data = i.getStringExtra("data");
        groupId = i.getLongExtra("groupId", 0);
        // Both extras are required; a missing groupId reads as 0. Returning right after finish
        // stops the rest of setup from running without data.
        if (groupId == 0 || TextUtils.isEmpty(data)) {
            finish();
            return;
        }
        JSONObject obj = new JSONObject();
        // If parsing fails, obj stays empty, so isManager is false and noticeTime is 0. The screen
        // then shows the read-only view with the default empty-notice text and the default manager
        // name.
        try {
            obj = new JSONObject(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        boolean isManager = obj.optBoolean("isManager");
        long noticeTime = obj.optLong("noticeTime");
        String noticeContent = getResources().getString(R.string.notice_content_empty);
        String managerName = getResources().getString(R.string.notice_manager_default);
        String noticeTimeStr = "";
        // A noticeTime of 0 means no notice was set, so the resource defaults stay and the time
        // string stays empty. Otherwise the time gets a full-width colon prefix and the "MM-dd
        // HH:mm" format.
        if (noticeTime != 0) {
            noticeContent = obj.optString("notice");
            managerName = obj.optString("managerName");
            noticeTimeStr = "：" + AlarmUtil.formatTime(noticeTime, "MM-dd HH:mm");
        }
        if (isManager) {
            ((TextView) findViewById(R.id.tgt_title)).setText(R.string.group_announce_edit_title);
            findViewById(R.id.text_show).setVisibility(View.GONE);
            findViewById(R.id.text_input).setVisibility(View.VISIBLE);
            findViewById(R.id.function).setVisibility(View.VISIBLE);
            findViewById(R.id.function).setOnClickListener(this);
            // The editor is prefilled with the current notice, or with the empty-notice default
            // when there is none.
            inputText.setText(noticeContent);
        } else {
            ((TextView) findViewById(R.id.tgt_title)).setText(R.string.group_announce_title);
            findViewById(R.id.text_show).setVisibility(View.VISIBLE);
            findViewById(R.id.text_input).setVisibility(View.GONE);
            findViewById(R.id.function).setVisibility(View.GONE);
            ((TextView) findViewById(R.id.notice_manager)).setText(managerName);
            ((TextView) findViewById(R.id.notice_time)).setText(noticeTimeStr);
            ((TextView) findViewById(R.id.notice_content)).setText(noticeContent);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clearing the flag here allows a new submit each time the screen comes back to the
        // foreground.
        submitting = false;
        if (inputText.getVisibility() == View.VISIBLE) {
            KeyboardUtil.showKeyboard(inputText);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.function:
                submitNotice();
                break;
        }
    }

    private void submitNotice() {
        if (submitting) {
            return;
        }
        submitting = true;
        // The role key is built per game, for example game id 1006 reads
        // "key_current_selected_roleid_1006".
        int gameId = UserConfigManager.getInstance().getInt("key_current_selected_game_id");
        long roleId = UserConfigManager.getInstance().getLong("key_current_selected_roleid_" + gameId);
        String content = inputText.getText().toString();
        // Empty input clears the flag again and sends nothing.
        if (TextUtils.isEmpty(content)) {
            submitting = false;
            return;
        }

        final NetSceneSetNotice netScene = new NetSceneSetNotice(gameId, roleId, groupId, content);
        netScene.setOnNetEndListener(new OnNetEndListener() {
            @Override
            public void onNetEnd(int errCode, int errSubCode, String errMsg, JSONObject responseJson, Object reqContext) {
                // The callback values are copied into final locals so the Runnable can capture
                // them. The Runnable is posted with runOnUiThread because it changes views and
                // finishes the activity.
                final String errorMsg = errMsg;
                final int code = errCode;
                final int subCode = errSubCode;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Success needs both codes to be 0. Any other result shows the server
                        // message and clears the flag, so the user can retry.
                        if (code == 0 && subCode == 0) {
                            showToast("提交成功");
                            KeyboardUtil.hideKeyboard(inputText);
                            // A local broadcast with this action reaches any receiver registered
                            // for it in the app before this screen finishes.
                            Intent intent = new Intent("com.tencent.gamehelper.destroy_parent_activity");
                            LocalBroadcastManager.getInstance(AnnounceBoardActivity.this).sendBroadcast(intent);
                            finish();
                        } else {
                            showToast(errorMsg);
                        }
                        submitting = false;
                    }
                });
            }
        });
        NetSceneQueue.getInstance().enqueue(netScene);
    }
}
