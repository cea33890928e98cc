package com.tencent.gamehelper.netscene;

import android.text.TextUtils;

import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.model.Comment;
import com.tencent.gamehelper.model.GameItem;
import com.tencent.gamehelper.model.Role;

import java.util.HashMap;
import java.util.Map;

/**
 * Posts a comment on an information item, or a reply to one of its comments. The answer's data
 * is the new comment, in the form Comment.parseComment reads.
 */
public class InfoAddCommentScene extends BaseNetScene {
    private Map<String, Object> params = new HashMap<String, Object>();

    public InfoAddCommentScene(long infoId, String content, Comment replyTo) {
        GameItem gameItem = AccountMgr.getInstance().getCurrentGameInfo();
        AccountMgr.PlatformAccountInfo account = AccountMgr.getInstance().getPlatformAccountInfo();
        Role role = AccountMgr.getInstance().getCurrentRole();
        params.put("gameId", gameItem != null ? gameItem.f_gameId : 0);
        params.put("userId", account != null ? account.userId : "0");
        params.put("roleId", role != null ? role.f_roleId : 0L);
        params.put("iInfoId", infoId);
        params.put("message", content);
        if (replyTo != null) {
            // A reply to a reply stays under the top comment it belongs to.
            params.put("parentId", TextUtils.isEmpty(replyTo.f_parentCommentId)
                    ? replyTo.f_commentId : replyTo.f_parentCommentId);
            params.put("replyCommentId", replyTo.f_commentId);
        }
    }

    @Override
    protected String getPath() {
        return "/game/addinfocomment";
    }

    @Override
    protected Map<String, Object> getParams() {
        return params;
    }
}
