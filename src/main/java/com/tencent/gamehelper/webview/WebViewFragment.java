package com.tencent.gamehelper.webview;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.gamehelper.dnf.R;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.model.GameItem;
import com.tencent.gamehelper.model.Role;
import com.tencent.gamehelper.ui.main.BaseContentFragment;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

/**
 * A web page: a main-menu tab, a channel page of the information tab (embedded) or the body of
 * WebViewActivity. The arguments name the URL under one of WebViewUtils.setWebArguments' keys:
 * open_url as it is, open_url_with_sig with the account's cookies, key_open_url_with_role with
 * the role's parameters; needToAddParamForNormal adds the account and role parameters.
 */
public class WebViewFragment extends BaseContentFragment {

    private WebView webView;
    private boolean embedded;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.webview_main, container, false);
        webView = (WebView) view.findViewById(R.id.tgt_id_webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                // A page of its own screen names that screen, unless the caller gave a title.
                Bundle args = getArguments();
                if (!embedded && getActivity() != null
                        && (args == null || TextUtils.isEmpty(args.getString("key_webview_title")))) {
                    getActivity().setTitle(title);
                }
            }
        });
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onLazyLoad();
    }

    /**
     * Loads the page the arguments name; does nothing before the view exists or without a URL.
     */
    @Override
    public void onLazyLoad() {
        Bundle args = getArguments();
        if (webView == null || args == null) {
            return;
        }
        String url = args.getString("open_url");
        String sigUrl = args.getString("open_url_with_sig");
        String roleUrl = args.getString("key_open_url_with_role");
        boolean addParams = args.getBoolean("needToAddParamForNormal");
        AccountMgr.PlatformAccountInfo account = AccountMgr.getInstance().getPlatformAccountInfo();
        if (!TextUtils.isEmpty(sigUrl)) {
            url = sigUrl;
            if (account != null) {
                WebViewUtils.syncCookies(account.uin, CookieManager.getInstance());
            }
        } else if (!TextUtils.isEmpty(roleUrl)) {
            url = roleUrl;
            addParams = true;
        } else if (TextUtils.isEmpty(url)) {
            url = args.getString("KEY_OPEN_URL_WITHOUT_FUNCTION");
        }
        if (TextUtils.isEmpty(url)) {
            return;
        }
        if (addParams) {
            GameItem game = AccountMgr.getInstance().getCurrentGameInfo();
            Role role = AccountMgr.getInstance().getCurrentRole();
            url = WebViewUtils.buildUrl(getContext(), game, url, account != null ? account.uin : "",
                    role != null ? "" + role.f_roleId : "", role);
        }
        webView.loadUrl(url);
    }

    /**
     * True when the page sits inside another page (a channel of the information tab), whose
     * title stays.
     */
    public void setEmbedded(boolean embedded) {
        this.embedded = embedded;
    }
}
