/*
 * Shows a web page in a full-width dialog, using the SDK WebView, with a loading dialog over it
 * until the page finishes. The constructor sets up the WebView and its clients. setUrl only stores
 * the URL and onShow loads it, so setUrl must be called before show(). Dismissing stops loading
 * and closes the loading dialog.
 */
package com.tencent.gamehelper.ui.smoba;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.tencent.gamehelper.dnf.R;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.view.LoadingDialog;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

public class BattleWeaponDialog extends Dialog implements DialogInterface.OnDismissListener,DialogInterface.OnShowListener {

    private String url = null;
    private WebView webView;
    private Activity activity;
    private LoadingDialog loadingDialog;

    public BattleWeaponDialog(Activity context) {
        super(context,R.style.smoba_dialog);
        activity = context;
        setContentView(R.layout.dialog_weapon_show);
        initWebView();
        prefetchRole();
    }

    private void initWebView() {
        loadingDialog = new LoadingDialog(activity);
        loadingDialog.setMessage("正在加载...");
        // Shown right away and dismissed in onPageFinished, on dismiss, or when no URL is set.
        loadingDialog.show();
        webView = (WebView) findViewById(R.id.tgt_id_webview);
        // Removes three bridge objects that older Android WebViews add on their own, so pages
        // loaded here cannot call them.
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");

        findViewById(R.id.tipClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        setOnDismissListener(this);
        setOnShowListener(this);

        WebSettings wvSettings = webView.getSettings();
        // Pages are fetched without cache, so each showing gets fresh content.
        wvSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        wvSettings.setJavaScriptEnabled(true);
        // Keeps the default user agent and appends a suffix, so that every request from this
        // dialog carries it.
        wvSettings.setUserAgentString(wvSettings.getUserAgentString() + "/GameHelper");
        // A transparent page background lets the dialog style show through.
        webView.setBackgroundColor(getContext().getResources().getColor(R.color.transparent));

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(com.tencent.smtt.sdk.WebView webView, String s) {
                super.onReceivedTitle(webView, s);
            }
        });
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(com.tencent.smtt.sdk.WebView view, String url) {
                super.onPageFinished(view, url);
                if (loadingDialog != null){
                    loadingDialog.dismiss();
                }
            }

            @Override
            public void onPageStarted(com.tencent.smtt.sdk.WebView webView, String s, Bitmap bitmap) {
                super.onPageStarted(webView, s, bitmap);
            }

        });

        Window window = getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // Stretches the dialog window to the full screen width.
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(layoutParams);
    }

    private void prefetchRole() {
        // Calls getCurrentRole on the shared AccountMgr; the returned role is not stored here.
        AccountMgr.getInstance().getCurrentRole();
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        // Stops any load still in progress once the dialog closes.
        webView.stopLoading();
    }

    @Override
    public void onShow(DialogInterface dialog) {
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        } else if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }
}
