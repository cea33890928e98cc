/*
 * Sends a money message for a role and updates the stored message from the reply. On success the
 * message is filled from the reply and marked sent. Error -30104 triggers a resend through
 * ChatMsgHelper after one second, up to five times counted across all instances. Any other failure
 * marks the message failed, reports the error, and either deletes the message or shows the error
 * text.
 */
package com.tencent.gamehelper.netscene;

import android.widget.Toast;

import com.tencent.gamehelper.config.AppInitializer;
import com.tencent.gamehelper.model.MsgInfo;
import com.tencent.gamehelper.stats.StatReporter;
import com.tencent.gamehelper.storage.MsgStorage;
import com.tencent.gamehelper.ui.chat.ChatMsgHelper;
import com.tencent.gamehelper.utils.JsonUtils;
import com.tencent.gamehelper.view.TGTToast;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

public class SendMoneyScene extends BaseNetScene
{
    /**
     * Static, so every SendMoneyScene shares one count; it is reset to 0 on success and on a final
     * failure.
     */
    private static AtomicInteger retryCount = new AtomicInteger(0);

    private MsgInfo msg;
    private Map<String, Object> params;
    private int gameId;
    private boolean deleteOnFail;
    public SendMoneyScene(MsgInfo msg, int gameId, String orderId, boolean deleteOnFail, String moneyId)
    {
        this.msg = msg;
        this.gameId = gameId;
        this.deleteOnFail = deleteOnFail;
        params = new HashMap<String, Object>();
        params.put("roleId", msg.f_fromRoleId);
        params.put("gameId", gameId);
        params.put("orderId", orderId);
        params.put("moneyId", moneyId);
    }

    @Override
    protected String getUrl()
    {
        return "/game/sendmoney";
    }

    @Override
    protected Map<String, Object> getParams()
    {
        return params;
    }

    @Override
    protected int onResult(int errType, int errCode, String errMsg, JSONObject data)
    {
        if (errType == 0 && errCode == 0) {
            retryCount.set(0);

            // A success without a body returns -1 before the message is written, so the stored
            // copy keeps its earlier status.
            if (null == data) {
                return -1;
            }

            JSONObject jp = data.optJSONObject("data");
            if (null == jp) {
                return -1;
            }

            msg.f_emojiLinks = jp.optString("links");
            msg.f_status = 0;
            msg.f_svrId = JsonUtils.getLong(jp, "messageId");
            msg.f_content = jp.optString("content");
            // The server's time replaces the local creation time, and content and links are
            // overwritten even when the reply omits them, because optString gives empty text.
            msg.f_createTime = JsonUtils.getLong(jp, "time");
            if (msg.f_groupId == 0L) {
                StatReporter.reportStat(21408, 501);
            } else {
                StatReporter.reportStat(21410, 501);
            }
        } else if (errCode == -30104 &&
                retryCount.get() < 5) {
            // 最多重试5次，每次间隔1秒
            try {
                // Starting from 0, five consecutive -30104 replies raise the count to 5, and the
                // sixth goes to the failure branch. This retry path then falls through to
                // updateByMsgId with the status unchanged.
                retryCount.set(retryCount.get() + 1);
                Thread.sleep(1000);
                ChatMsgHelper.resendMoneyMsg(msg, gameId, deleteOnFail);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        } else {
            retryCount.set(0);

            msg.f_status = 2;
            if (msg.f_groupId == 0L) {
                StatReporter.reportError(errCode, errMsg, 21409, 501);
            } else {
                StatReporter.reportError(errCode, errMsg, 21411, 501);
            }
            // With deleteOnFail, the message is removed and the method returns before the update
            // below, so no toast is shown.
            if (deleteOnFail) {
                MsgStorage.getInstance().deleteByMsgId(msg);
                return 0;
            }
            TGTToast.showToast(AppInitializer.getInstance().getContext(), "" + errMsg, Toast.LENGTH_SHORT);
        }
        MsgStorage.getInstance().updateByMsgId(msg);
        return 0;
    }

}
