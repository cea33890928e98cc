package com.tencent.gamehelper.webview;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.tencent.gamehelper.BaseActivity;
import com.tencent.gamehelper.dnf.R;

/**
 * Shows one web page in a WebViewFragment. The intent's extras are the fragment's arguments
 * (see WebViewFragment); key_webview_title is the title, else the page's own title.
 */
public class WebViewActivity extends BaseActivity {

    public static void launch(Context context, String url) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("open_url", url);
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        String title = getIntent().getStringExtra("key_webview_title");
        if (!TextUtils.isEmpty(title)) {
            setTitle(title);
        }
        // added on every creation, as BaseActivity saves no fragment state
        {
            WebViewFragment fragment = new WebViewFragment();
            Bundle extras = getIntent().getExtras();
            fragment.setArguments(extras != null ? extras : new Bundle());
            getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commitAllowingStateLoss();
        }
    }
}
