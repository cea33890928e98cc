package com.tencent.gamehelper.ui.chat.pkg;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.tencent.gamehelper.dnf.R;

/**
 * Sends a red packet to a group (PKG_RECEIVE_ROLE_ID), shared among as many members as chosen;
 * PKG_GROUP_MEMBER tells how many the group has.
 */
public class PkgGroupActivity extends PkgSingleActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        numberEdit.setVisibility(View.VISIBLE);
        TextView member = (TextView) findViewById(R.id.pkg_send_member);
        member.setVisibility(View.VISIBLE);
        member.setText(getString(R.string.chat2_pkg_group_member, getIntent().getStringExtra("PKG_GROUP_MEMBER")));
    }

    @Override
    protected int getPkgType() {
        return 2;
    }

    @Override
    protected int getNumber() {
        return parse(numberEdit);
    }
}
