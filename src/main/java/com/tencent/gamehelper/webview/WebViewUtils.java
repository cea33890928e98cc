/*
 * Static helpers for loading web pages with the user's login. They read stored login tickets for
 * skey and p_skey values and rebuild page URLs with account, game and role parameters appended.
 * They also put arguments into a fragment bundle and write login cookies into the given
 * CookieManager. The URL builders keep the original query and fragment, and return the input
 * unchanged on any exception.
 */
package com.tencent.gamehelper.webview;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.tencent.gamehelper.config.AppPrefs;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.manager.RoleManager;
import com.tencent.gamehelper.model.GameItem;
import com.tencent.gamehelper.model.Role;
import com.tencent.gamehelper.ui.login.LoginSession;
import com.tencent.gamehelper.ui.main.BaseContentFragment;
import com.tencent.gamehelper.utils.AccountUtil;
import com.tencent.smtt.sdk.CookieManager;

import java.io.IOException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import oicq.wlogin_sdk.request.Ticket;
import oicq.wlogin_sdk.request.WtloginHelper;
import oicq.wlogin_sdk.sharemem.WloginSimpleInfo;

/**
 * 网页加载工具类
 */
public class WebViewUtils {
    /**
     * 获取对应网页域名的Pskey
     */
    public static String getPskey(String account, String url) {
        String psKey = "";

        if (TextUtils.isEmpty(account)) {
            return psKey;
        }

        // Returns "" when the account is empty, no ticket is stored or the map has no entry for
        // url.
        Ticket ticketPSkey = AppPrefs.getInstance().getLocalTicket(account, 1048576);
        if (ticketPSkey == null) {
            return psKey;
        }

        // The key must match url exactly. syncCookies passes domains here.
        if (!ticketPSkey._pskey_map.keySet().contains(url)) {
            return psKey;
        }

        psKey = new String(ticketPSkey._pskey_map.get(url));

        return psKey;
    }

    /**
     * Returns "" when the account is empty or the stored ticket or its _sig is missing. Otherwise
     * it decodes the bytes with the default charset.
     */
    public static String getSkey(String account) {
        String sKey = "";
        if (TextUtils.isEmpty(account)) {
            return sKey;
        }
        Ticket ticketSkey = AppPrefs.getInstance().getLocalTicket(account, 4096);
        if (ticketSkey != null && ticketSkey._sig != null) {
            sKey = new String(ticketSkey._sig);
        }
        return sKey;
    }

    /**
     * Looks only at the top level of the assets folder and needs an exact name match. It returns
     * false for a null activity or a listing error.
     */
    public static boolean hasAsset(Activity context, String fileName) {
        if (context == null) {
            return false;
        }
        try {
            String[] assetIds = context.getAssets().list("");
            for (int i = 0; i < assetIds.length; i++) {
                if (assetIds[i].equals(fileName)) {
                    return true;
                }
            }
            return false;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Rebuilds preUrl as protocol, authority (with any port), path ("/" if empty), the old query
     * plus new parameters, and the fragment. For example, path /c with query x=1 and fragment t
     * becomes /c?x=1&toUin=...#t.
     */
    public static String buildUrl(Context context, GameItem game, String preUrl, String platformUin, String roleId, Role role) {
        String newUrl = "";
        try {
            URL parsedUrl = new URL(preUrl);
            String protocol = parsedUrl.getProtocol();
            String authority = parsedUrl.getAuthority();
            String path = parsedUrl.getPath();
            if (TextUtils.isEmpty(path)) {
                path = "/";
            }

            Map<String, Object> urlParams = new HashMap<String, Object>();
            String query = parsedUrl.getQuery();
            String ref = parsedUrl.getRef();

            // Gives "?" with no old query, or "?old&" so the new parameters follow with a
            // separator.
            if (TextUtils.isEmpty(query)) {
                query = "?";
            } else {
                query = "?" + query + "&";
            }

            urlParams.put("toUin", roleId);

            AccountMgr.PlatformAccountInfo pInfo = AccountMgr.getInstance().getPlatformAccountInfo();
            // uin and the nickname from the login helper are added only for login type 1. userId
            // and token are added whenever platform info exists.
            if (pInfo != null && pInfo.loginType == 1) {
                urlParams.put("uin", platformUin);
                WtloginHelper helper = new WtloginHelper(context.getApplicationContext());
                WloginSimpleInfo info = new WloginSimpleInfo();
                helper.GetBasicUserInfo(platformUin, info);
                if (info != null && info._nick != null) {
                    String nickName = new String(info._nick);
                    urlParams.put("nickname", nickName);
                }
            }
            AccountMgr.PlatformAccountInfo platformAccountInfo = AccountMgr.getInstance().getPlatformAccountInfo();
            if (platformAccountInfo != null) {
                urlParams.put("userId", platformAccountInfo.userId);
                urlParams.put("token", platformAccountInfo.token);
            }

            if (game != null) {
                urlParams.put("gameId", game.f_gameId);
            }

            if (role != null) {
                urlParams.put("roleId", role.f_newOriginalRoleId);
                urlParams.put("roleName", role.f_roleName);
                urlParams.put("roleLevel", role.f_stringLevel);
                urlParams.put("areaId", role.f_areaId);
                urlParams.put("areaName", role.f_areaName);
                urlParams.put("serverId", role.f_serverId);
                urlParams.put("serverName", role.f_serverName);
                // Stored as 1 or 0 so it serializes as a number.
                urlParams.put("isMainRole", role.f_isMainRole ? 1 : 0);
                urlParams.put("uniqueRoleId", role.f_roleId);
                urlParams.put("roleJob", role.f_roleJob);
            }

            query = query + AccountUtil.toQueryString(urlParams);

            // A malformed preUrl or any other exception falls through to returning preUrl
            // unchanged.
            newUrl = protocol + "://" + authority + path + query;
            if (!TextUtils.isEmpty(ref)) {
                newUrl += "#" + ref;
            }

        } catch (Exception e) {
            newUrl = preUrl;
        }
        return newUrl;
    }

    /**
     * Same URL rebuilding as buildUrl, but it identifies the user by openids. uin is added only
     * when account passes AccountUtil.isUin, and toOpenid and openid are always added.
     */
    public static String buildUrlWithOpenid(Context context, GameItem game, String preUrl, String account, String openid, String otherOpenid, Role role) {
        String newUrl = "";
        try {
            URL parsedUrl = new URL(preUrl);
            String protocol = parsedUrl.getProtocol();
            String authority = parsedUrl.getAuthority();
            String path = parsedUrl.getPath();
            if (TextUtils.isEmpty(path)) {
                path = "/";
            }

            Map<String, Object> urlParams = new HashMap<String, Object>();
            String query = parsedUrl.getQuery();
            String ref = parsedUrl.getRef();

            if (TextUtils.isEmpty(query)) {
                query = "?";
            } else {
                query = "?" + query + "&";
            }

            if(AccountUtil.isUin(account)) {
                //使用QQ登录，要加上QQ号
                urlParams.put("uin", account);
            }

            urlParams.put("toOpenid", otherOpenid);
            urlParams.put("openid", openid);
            // The access token, app openid and nickname come from the role stored for this
            // account, and are skipped when there is none.
            Role r = RoleManager.getInstance().getAccountByUIN(account);
            if(r != null) {
                urlParams.put("accessToken", AppPrefs.getInstance().getAccessToken(r.f_uin));
                urlParams.put("appOpenid", AppPrefs.getInstance().getOpenId(r.f_uin));
                urlParams.put("nickname", r.f_roleName);
            }

            AccountMgr.PlatformAccountInfo platformAccountInfo = AccountMgr.getInstance().getPlatformAccountInfo();
            if (platformAccountInfo != null) {
                urlParams.put("userId", platformAccountInfo.userId);
                urlParams.put("token", platformAccountInfo.token);
            }

            if (game != null) {
                urlParams.put("gameId", game.f_gameId);
            }

            if (role != null) {
                urlParams.put("roleId", role.f_newOriginalRoleId);
                urlParams.put("roleName", role.f_roleName);
                urlParams.put("roleLevel", role.f_stringLevel);
                urlParams.put("areaId", role.f_areaId);
                urlParams.put("areaName", role.f_areaName);
                urlParams.put("serverId", role.f_serverId);
                urlParams.put("serverName", role.f_serverName);
                urlParams.put("isMainRole", role.f_isMainRole ? 1 : 0);
                urlParams.put("uniqueRoleId", role.f_roleId);
                urlParams.put("roleJob", role.f_roleJob);
            }

            query = query + AccountUtil.toQueryString(urlParams);

            newUrl = protocol + "://" + authority + path + query;
            if (!TextUtils.isEmpty(ref)) {
                newUrl += "#" + ref;
            }
        } catch (Exception e) {
            newUrl = preUrl;
        }
        return newUrl;
    }

    public static String getAccessToken(String uin) {
        return AppPrefs.getInstance().getAccessToken("" + uin);
    }

    public static String getAppOpenid(String uin) {
        return AppPrefs.getInstance().getOpenId("" + uin);
    }

    //color:1 普通链接，2 带sig参数的链接，3 带角色参数的链接
    public static void setWebArguments(int gameId, int color, String url, BaseContentFragment fragment) {
        // Replaces the fragment's arguments with a new bundle. Any color other than 2 or 3 stores
        // a plain url, and colors 2 and 3 also set needToAddParamForNormal.
        if (fragment != null) {
            Bundle bundle = new Bundle();
            bundle.putInt("game_ID", gameId);
            switch (color) {
                case 1:
                    bundle.putString("open_url", url);
                    break;
                case 2:
                    bundle.putString("open_url_with_sig", url);
                    bundle.putBoolean("needToAddParamForNormal", true);
                    break;
                case 3:
                    bundle.putString("key_open_url_with_role", url);
                    bundle.putBoolean("needToAddParamForNormal", true);
                    break;
                default:
                    bundle.putString("open_url", url);
                    break;
            }
            fragment.setArguments(bundle);
        }
    }

    /**
     * Does nothing for an empty account or a null manager. Uin accounts get skey and uin cookies,
     * and p_skey cookies for each session domain. Other accounts get accessToken and appOpenId
     * cookies.
     */
    public static void syncCookies(String platformAccount, CookieManager cookieManager) {
        if (TextUtils.isEmpty(platformAccount) || cookieManager == null) {
            return;
        }
        if(AccountUtil.isUin(platformAccount)){
            if (!TextUtils.isEmpty(platformAccount)) {
                String skey = getSkey(platformAccount);
                cookieManager.setCookie("qq.com", "skey=" + skey + ";domain=qq.com");
                // Both the bare domain and the dotted form are set, so the cookies reach the
                // domain and its subdomains. The uin value is the account prefixed with o0.
                cookieManager.setCookie("qq.com", "uin=o0" + platformAccount + ";domain=qq.com");

                cookieManager.setCookie(".qq.com", "uin=o0" + platformAccount + ";domain=.qq.com");
                cookieManager.setCookie(".qq.com", "skey=" + skey + ";domain=.qq.com");

                // A domain gets p_skey and p_uin only if getPskey finds a key stored for exactly
                // that domain.
                for (String d : LoginSession.getInstance().userSigInfo._domains) {
                    String psKey = WebViewUtils.getPskey(platformAccount, d);
                    if (!TextUtils.isEmpty(psKey)) {
                        cookieManager.setCookie(d, "p_skey=" + psKey + ";domain=" + d);
                        cookieManager.setCookie(d, "p_uin=o0" + platformAccount + ";domain=" + d);
                    }
                }
            }
        } else {
            if (!TextUtils.isEmpty(platformAccount)) {
                cookieManager.setCookie(".qq.com", "accessToken=" + getAccessToken(platformAccount) + ";domain=.qq.com");
                cookieManager.setCookie(".qq.com", "appOpenId=" + getAppOpenid(platformAccount) + ";domain=.qq.com");
            }
        }
    }
}
