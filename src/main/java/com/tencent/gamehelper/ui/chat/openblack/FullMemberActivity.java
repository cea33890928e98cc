package com.tencent.gamehelper.ui.chat.openblack;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.tencent.gamehelper.BaseActivity;
import com.tencent.gamehelper.dnf.R;
import com.tencent.gamehelper.ui.chat.OpenBlackChatFragment;

/**
 * Told by a push that the position the role ROLEID chose in the team room GROUPID is taken
 * (KEY_MODELINFO describes the room's mode): the room is entered to pick another, or left alone.
 */
public class FullMemberActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_member);
        setTitle(R.string.chat2_full_member_title);
        ((TextView) findViewById(R.id.full_member_text)).setText(
                getString(R.string.chat2_full_member_text, getIntent().getStringExtra("KEY_MODELINFO")));
        findViewById(R.id.full_member_enter).setOnClickListener(this);
        findViewById(R.id.full_member_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.full_member_enter) {
            OpenBlackChatFragment.launch(this, getIntent().getLongExtra("ROLEID", 0),
                    getIntent().getLongExtra("GROUPID", 0), null, null, 0, 0L);
        }
        finish();
    }
}
