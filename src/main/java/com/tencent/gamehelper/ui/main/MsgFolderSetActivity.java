/*
 * Lets the user choose which kinds of chats are folded. Each kind is stored as one boolean
 * preference, keyed by the kind's name followed by the signed-in account's user id. KEYS and BOXES
 * pair up by index, so the checkbox BOXES[i] edits the preference KEYS[i] + userId.
 * getMsgFolderSetting reports those same indexes to whoever reads the setting.
 */
package com.tencent.gamehelper.ui.main;

import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.tencent.gamehelper.BaseActivity;
import com.tencent.gamehelper.config.AppPrefs;
import com.tencent.gamehelper.dnf.R;
import com.tencent.gamehelper.manager.AccountMgr;

import java.util.ArrayList;
import java.util.List;

/**
 * Which kinds of chats the message list folds into a folder, per account: strangers, live rooms,
 * battle rooms, self-made groups and meetings (the KEY_*_FOLDER preferences SessionMgr reads).
 */
public class MsgFolderSetActivity extends BaseActivity {
    /**
     * Must keep the same order and length as BOXES. The index into this array is what
     * getMsgFolderSetting returns.
     */
    private static final String[] KEYS = {"KEY_STRANGER_FOLDER", "KEY_LIVE_FOLDER", "KEY_BATTLE_FOLDER",
            "KEY_SELF_GROUP_FOLDER", "KEY_MEETING_FOLDER"};
    private static final int[] BOXES = {R.id.msg_folder_stranger, R.id.msg_folder_live, R.id.msg_folder_battle,
            R.id.msg_folder_self_group, R.id.msg_folder_meeting};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_msg_folder_set);
        setTitle(R.string.msg_folder_title);
        final String userId = userId();
        for (int i = 0; i < KEYS.length; i++) {
            // Each account gets its own key, for example KEY_LIVE_FOLDER followed by that
            // account's user id.
            final String key = KEYS[i] + userId;
            CheckBox box = (CheckBox) findViewById(BOXES[i]);
            box.setChecked(AppPrefs.getInstance().getBoolean(key));
            box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Each toggle is written to preferences at once; there is no separate save
                    // step.
                    AppPrefs.getInstance().putBoolean(key, isChecked);
                }
            });
        }
    }

    private static String userId() {
        AccountMgr.PlatformAccountInfo info = AccountMgr.getInstance().getPlatformAccountInfo();
        return info == null ? "" : info.userId;
    }

    /** The folded kinds of the signed-in account, as indexes of strangers, live, battle, groups, meetings. */
    public static List<Integer> getMsgFolderSetting() {
        List<Integer> folded = new ArrayList<Integer>();
        String userId = userId();
        for (int i = 0; i < KEYS.length; i++) {
            // Indexes are collected in KEYS order. For example, with strangers and battle rooms
            // folded the result is [0, 2].
            if (AppPrefs.getInstance().getBoolean(KEYS[i] + userId)) {
                folded.add(i);
            }
        }
        return folded;
    }
}
