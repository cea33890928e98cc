/*
 * Shows an official account's page and is the way into its chat. onCreate looks up the account by
 * the "accountId" extra and closes at once when none is found. It then fills in the icon, name and
 * welcome text, and labels the button follow or enter according to f_follow. The button marks an
 * unfollowed account as followed and saves it, opens ChatActivity in the official-chat scene for
 * that account, and finishes this page.
 */
package com.tencent.gamehelper.ui.chat;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.gamehelper.BaseActivity;
import com.tencent.gamehelper.dnf.R;
import com.tencent.gamehelper.manager.OfficialAccountManager;
import com.tencent.gamehelper.model.OfficialAccountsItem;
import com.tencent.gamehelper.storage.OfficialAccountsStorage;
import com.tencent.gamehelper.utils.ImageOptions;

/**
 * An official account's page ("accountId"): its icon, name and welcome text. An account not
 * followed yet (f_follow 0) is followed here, which opens its chat.
 */
public class OfficialSettingActivity extends BaseActivity implements View.OnClickListener {
    private OfficialAccountsItem account;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.official_setting);
        // A missing extra becomes id 0, which is looked up like any other id.
        account = OfficialAccountManager.getInstance().getOfficialAccountById(getIntent().getLongExtra("accountId", 0));
        if (account == null) {
            finish();
            return;
        }
        setTitle(account.f_name);
        ImageLoader.getInstance().displayImage(account.f_icon, (ImageView) findViewById(R.id.official_icon), ImageOptions.OFFICIAL_ICON);
        ((TextView) findViewById(R.id.official_name)).setText(account.f_name);
        ((TextView) findViewById(R.id.official_welcome)).setText(account.f_welcome);
        TextView follow = (TextView) findViewById(R.id.official_follow);
        // The label depends only on f_follow: 0 offers to follow, and any other value offers to
        // enter.
        follow.setText(account.f_follow == 0 ? R.string.chat2_official_follow : R.string.chat2_official_enter);
        follow.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The follow is stored before the chat opens. An account that is already followed just
        // enters.
        if (account.f_follow == 0) {
            account.f_follow = 1;
            OfficialAccountsStorage.getInstance().addOrUpdate(account);
        }
        Intent intent = new Intent(this, ChatActivity.class);
        intent.putExtra("KEY_CHAT_SCENES", "OFFICAL_CHAT_SCENES");
        intent.putExtra("KEY_CHAT_CONTACT_PRIMARY_KEY", account.f_accountId);
        startActivity(intent);
        // Finishing removes this page, so going back from the chat skips it.
        finish();
    }
}
