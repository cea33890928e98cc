package com.tencent.gamehelper.ui.chat.pkg;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.webkit.WebView;

import com.tencent.gamehelper.BaseActivity;
import com.tencent.gamehelper.config.AppPrefs;
import com.tencent.gamehelper.dnf.R;

/**
 * The red packet terms ("open_url"), shown before the first red packet is sent. Agreeing records
 * it (PKG_LICENSE_ALREADY_READ) and goes on to the single (key_chat_type 0) or group (1) red packet
 * page; the packet sent there is told to the chat with ACTION_PKG_SEND_SUCCESS_BY_LICENSE.
 */
public class PkgLicenseActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pkg_license);
        setTitle(R.string.chat2_pkg_license_title);
        ((WebView) findViewById(R.id.pkg_license_web)).loadUrl(getIntent().getStringExtra("open_url"));
        findViewById(R.id.pkg_license_agree).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        AppPrefs.getInstance().putBoolean("PKG_LICENSE_ALREADY_READ", true);
        Intent intent = new Intent(getIntent());
        intent.setClass(this, getIntent().getIntExtra("key_chat_type", 0) == 1 ? PkgGroupActivity.class : PkgSingleActivity.class);
        startActivityForResult(intent, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && data != null) {
            Intent sent = new Intent("ACTION_PKG_SEND_SUCCESS_BY_LICENSE");
            sent.putExtra("PKG_RECEIVE_ROLE_ID", getIntent().getLongExtra("PKG_RECEIVE_ROLE_ID", -1L));
            sent.putExtra("PKG_ORDER_ID", data.getStringExtra("PKG_ORDER_ID"));
            sent.putExtra("PKG_MSG", data.getStringExtra("PKG_MSG"));
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(sent);
            finish();
        }
    }
}
