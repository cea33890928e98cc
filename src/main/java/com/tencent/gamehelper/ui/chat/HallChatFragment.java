package com.tencent.gamehelper.ui.chat;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.tencent.gamehelper.config.AppPrefs;

/**
 * Chat in a hall (a black-card channel, friendship type 11; HALL_CHAT_SCENES). A hall holds
 * sub-halls (type 12 contacts whose f_parentGroupId is the hall): the chat shows the sub-hall a
 * caller selects with KEY_HALL_OUTSIDE_FORCE_SELECT_GROUPID, else the one entered last, kept under
 * "HCI_" + the hall id (the group a later sub-hall change quits); with none, the hall itself.
 */
public class HallChatFragment extends GameChatFragment {

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Intent intent = getActivity().getIntent();
        long hallId = intent.getLongExtra("KEY_CHAT_CONTACT_PRIMARY_KEY", -1L);
        long subHallId = intent.getLongExtra("KEY_HALL_OUTSIDE_FORCE_SELECT_GROUPID", 0L);
        if (subHallId > 0) {
            AppPrefs.getInstance().putLong("HCI_" + hallId, subHallId);
            intent.removeExtra("KEY_HALL_OUTSIDE_FORCE_SELECT_GROUPID");
        } else {
            subHallId = AppPrefs.getInstance().getLong("HCI_" + hallId);
        }
        if (subHallId > 0) {
            intent.putExtra("KEY_CHAT_CONTACT_PRIMARY_KEY", subHallId);
        }
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    protected String getChatScene() {
        return "HALL_CHAT_SCENES";
    }
}
