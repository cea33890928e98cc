/*
 * Builds Midas payment requests for game top-up, goods purchase and coupon recharge, then hands
 * them to APMidasPayAPI. Each method fills in the account, offer and pf fields before the handoff.
 * A lazily created singleton holds the application context from AppInitializer, used for toasts
 * and package lookups. Offer ids come either from the caller or from getOfferId, which reads the
 * current game's parameter JSON. An empty id shows an error toast and stops before any request is
 * built.
 */
package com.tencent.gamehelper.pay;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.tencent.gamehelper.config.AppConfig;
import com.tencent.gamehelper.config.AppInitializer;
import com.tencent.gamehelper.config.AppPrefs;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.manager.RoleManager;
import com.tencent.gamehelper.model.GameItem;
import com.tencent.gamehelper.model.Role;
import com.tencent.gamehelper.stats.StatReporter;
import com.tencent.gamehelper.view.TGTToast;
import com.tencent.gamehelper.webview.WebViewUtils;
import com.tencent.midas.api.APMidasPayAPI;
import com.tencent.midas.api.IAPMidasPayCallBack;
import com.tencent.midas.api.request.APMidasBaseRequest;
import com.tencent.midas.api.request.APMidasGameRequest;
import com.tencent.midas.api.request.APMidasGoodsRequest;

import oicq.wlogin_sdk.request.Ticket;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 米大师支付管理类
 */
public class MidasPayManager {

    /**
     * Volatile for the double-checked creation in getInstance.
     */
    private static volatile MidasPayManager instance;

    private Context context;//上下文对象

    private MidasPayManager() {
        // Captured once when the singleton is created; later changes to AppInitializer's context
        // are not picked up.
        context = AppInitializer.getInstance().getContext();
    }

    public static MidasPayManager getInstance() {
        if (instance == null) {
            synchronized (MidasPayManager.class) {
                if (instance == null) {
                    instance = new MidasPayManager();
                }
            }
        }
        return instance;
    }

    /**
     * 启动游戏支付
     */
    public void launchGamePay(Activity activity, String offerId, String pf) {
        // A null activity returns before any toast or SDK call.
        if (activity == null) return;

        //Offer ID
        String midasCid;
        // A caller-supplied offer id wins; otherwise getOfferId supplies it. Both null and empty
        // count as missing.
        if (!TextUtils.isEmpty(offerId)) {
            midasCid = offerId;
        } else {
            midasCid = getOfferId();
        }

        if (TextUtils.isEmpty(midasCid)) {
            TGTToast.showToast(context, "参数错误", Toast.LENGTH_SHORT);
            return;
        }

        //设置支付信息
        APMidasBaseRequest request = new APMidasGameRequest();

        request.offerId = midasCid;                                 //设置 offerId
        request.sessionId = "uin";                                  //设置登录态的类型
        request.sessionType = "skey";
        final String channel = AppInitializer.getInstance().getChannelName();
        final String gameId = AppInitializer.getInstance().getGameId() + "";
        // The default pf joins channel and game id, e.g. channel "abc" and game 20001 give
        // "tencent_game_helper-abc-android-abc-20001".
        if (TextUtils.isEmpty(pf)) {
            request.pf = "tencent_game_helper" + "-" + channel + "-android-" + channel + "-" + gameId;    //设置 pf 字符串
        }else{
            request.pf = pf;    //设置 pf 字符串
        }
        request.pfKey = "pfkey";                                    //设置 pfkey

        AccountMgr.PlatformAccountInfo platformAccountInfo = AccountMgr.getInstance().getPlatformAccountInfo();
        // Without a platform account, openId and openKey stay unset; without a stored ticket, only
        // openKey is skipped.
        if (platformAccountInfo != null) {
            request.openId = platformAccountInfo.uin;
            Ticket ticket = AppPrefs.getInstance().getLocalTicket(platformAccountInfo.uin, 4096);
            if (ticket != null) {
                // The ticket's signature bytes become the openKey string using the platform
                // default charset.
                request.openKey = new String(ticket._sig);
            }
        }

        // Environment and logging are set before init, so the SDK starts in test mode with logs on
        // in debug builds and in release mode otherwise.
        APMidasPayAPI.setEnv(AppConfig.debugMode ? "test" : "release");
        APMidasPayAPI.setLogEnable(AppConfig.debugMode);

        //启动米大师sdk
        APMidasPayAPI.init(activity, request);
    }

    /**
     * 启动游戏支付
     */
    public void launchGamePay(Activity activity) {
       // Passes null offer id and pf, which selects getOfferId and the default pf string.
       launchGamePay(activity, null, null);
    }


    public void launchGoodsPay(Activity activity, String gameId, String goodsTokenUrl, long roleId, IAPMidasPayCallBack callBack) {

        //Offer ID
        String midasCid = getOfferId();

        if (TextUtils.isEmpty(midasCid)) {
            TGTToast.showToast(context, "参数错误", Toast.LENGTH_SHORT);
            return;
        }

        //设置支付信息
        APMidasGoodsRequest request = new APMidasGoodsRequest();

        // The role supplies both the openId and the uin whose skey becomes openKey; an unknown
        // roleId shows a toast and returns before launchPay.
        Role role = RoleManager.getInstance().getRoleByRoleId(roleId);
        if (role == null) {
            TGTToast.showToast(AppInitializer.getInstance().getContext(), "角色信息获取失败，请稍候重试", Toast.LENGTH_SHORT);
            return;
        }
        request.openId = role.f_uin + "";
        request.openKey = WebViewUtils.getSkey(role.f_uin + "");
        request.offerId = midasCid;                                 //设置 offerId
        request.sessionId = "uin";                                  //设置登录态的类型
        request.sessionType = "skey";

        request.zoneId = "1";                                       //设置游戏的区服 id
        request.acctType = "common";                                //设置游戏的帐号类型 id
        request.tokenType = 1;                                      //设置游戏的 token 类型
        request.goodsTokenUrl = goodsTokenUrl;                      //设置获取 token 的 url
        request.isCanChange = false;                                //设置 isCanChange 字段
        final String gameName = AppInitializer.getInstance().getChannelName();
        final String gameIds = AppInitializer.getInstance().getGameId() + "";
        // pf follows the same channel and game-id pattern as the default in launchGamePay.
        request.pf = "tencent_game_helper" + "-" + gameName + "-android-" + gameName + "-" + gameIds;    //设置 pf 字符串
        request.pfKey = "pfkey";                                    //设置 pfkey

        //启动支付流程
        APMidasPayAPI.launchPay(activity, request, callBack);
        // Reported after the request is handed to launchPay, keyed by the role's game id and the
        // roleId.
        StatReporter.reportGoodsPay(role.f_gameId,roleId);
    }

    /**
     * 启动点券充值支付
     */
    public void launchGamePayWithCallback(Activity activity, long amount, String gameUserType, String gameMidasSid, String pf, IAPMidasPayCallBack callBack) {

        // The caller's sid is the only offer id source here; getOfferId is not consulted.
        String midasSid = gameMidasSid;

        if (TextUtils.isEmpty(midasSid)) {
            TGTToast.showToast(context, "参数错误", Toast.LENGTH_SHORT);
            return;
        }


        //设置支付信息
        APMidasGameRequest request = new APMidasGameRequest();
        // openId carries gameUserType and openKey a fixed literal, in line with the st_dummy
        // session type set below.
        request.openId = gameUserType + "";
        request.openKey = "openKey";
        request.offerId = midasSid;                                 //设置 offerId
        request.sessionId = "hy_gameid";                                  //设置登录态的类型
        request.sessionType = "st_dummy";

        request.zoneId = "1";// 设置游戏的区服 id
        request.acctType = "common";// 设置游戏的帐号类型 id
        request.isCanChange = false;// 设置游戏的开关
        request.pf = pf;

        request.pfKey = "pfkey";
        // amount becomes a decimal string, e.g. 60 gives "60", and the unit is set to 点券 below.
        request.saveValue = amount + "";
        request.isCanChange = false;
        request.setUnit("点券");
        request.reserv = "0";

        //启动支付流程
        APMidasPayAPI.launchPay(activity, request, callBack);
    }

    public String getOfferId() {
        String midasCid = null;
        // Returns null when no game is selected or when f_param is not valid JSON.
        GameItem current = AccountMgr.getInstance().getCurrentGameInfo();
        if (current != null) {
            try {
                JSONObject jsonObject = new JSONObject(current.f_param);
                // The package name picks the key: "midasCid" for com.tencent.gamehelper,
                // "midasSid" for any other package. optString yields an empty string when the key
                // is missing, and callers treat that the same as null.
                if ("com.tencent.gamehelper".equals(context.getPackageName())) {
                    midasCid = jsonObject.optString("midasCid");
                }else {
                    midasCid = jsonObject.optString("midasSid");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return midasCid;
    }
}
