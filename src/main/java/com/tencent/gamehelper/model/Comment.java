/*
 * Models a comment and its replies for display and database storage. Two parsers handle two JSON
 * layouts: parseComment reads the flat server keys (message, nickname, likes), and the JSONObject
 * constructor reads id, content and up plus nested custom and userinfo objects. Replies are kept
 * as a JSON array string in f_subCommentInfos. joinSubComment prepends to that array,
 * removeSubComment filters it, and getSubCommentList turns its first entries into Comment objects.
 * deepClone copies the whole object through Java serialization.
 */
package com.tencent.gamehelper.model;

import android.text.TextUtils;

import com.tencent.gamehelper.ui.information.comment.span.CommentConfig;
import com.tencent.gamehelper.utils.JsonUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Comment extends DBItem implements Serializable {

    private static final long serialVersionUID = -1834377115069491270L;
    public static DBItem.DBInfo dbInfo = DBItem.initAutoDBInfo(Comment.class);
    public static String CREATE_TABLE = DBItem.getCreateSql(dbInfo);
    /**
     * Annotated as primary key, but setRowId ignores its argument and getRowId always returns 0,
     * so f_id is never written or read through them.
     */
    public @DBFieldAnnotation(primaryKey = 1, defValue = "")
    long f_id;
    public int f_sex;

    /**
     * f_subCommentInfos holds the replies as a JSON array string, newest first after
     * joinSubComment.
     */
    public String
            f_commentId, f_roleIcon,
            f_content, f_support,
            f_userName, f_userIcon,
            f_userId, f_targetId,
            f_reviewedName, f_reviewedContent,
            f_roleName, f_roleLevel,
            f_areaName, f_roleJob,
            f_serverName, f_replyNickName,
            f_parentCommentId, f_replyRoleName, f_subReplyCommentId,
            f_subCommentInfos;

    public long f_reviewedId, f_commentTime,
            f_roleId, f_replyUserId,
            f_replyRoleId, f_iInfoId;

    public int f_goodAmount, f_type,
            f_isNew, f_moreReply,
            f_totalReplyNum, f_supportColor;

    public boolean f_isGood;
    public boolean f_isHotComment;

    /**
     * Not filled by either parser; serialization in deepClone copies it along with the other
     * fields.
     */
    public List<Comment> subCommentList;

    @Override
    public DBInfo getDBInfo() {
        return dbInfo;
    }

    /**
     * How many replies getSubCommentList turns into objects. 0 means "use the preview count" and
     * the value is capped to the number of stored replies.
     */
    public int showReplyNum;

    @Override
    public void setRowId(long rowId) {
    }

    @Override
    public long getRowId() {
        return 0L;
    }

    @Override
    public String[] getWhereArgs() {
        return new String[]{"f_commentId"};
    }

    /**
     * A serialize-then-deserialize round trip in memory gives an independent copy of every field,
     * including the reply string and subCommentList. IOException and ClassNotFoundException are
     * printed and the method returns null, so callers must handle null.
     */
    public Object deepClone(){
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        ObjectOutputStream oo = null;
        try {
            oo = new ObjectOutputStream(bo);
            oo.writeObject(this);

            ByteArrayInputStream bi = new ByteArrayInputStream(bo.toByteArray());
            ObjectInputStream oi = new ObjectInputStream(bi);
            try {
                return oi.readObject();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } finally {
                if (oi != null) {
                    oi.close();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (bo != null) {
                try {
                    bo.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (oo != null) {
                try {
                    oo.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    public Comment() {
    }

    /**
     * Flat layout. Every call returns a new Comment, and f_isNew is always 1 on the result.
     */
    public static Comment parseComment(JSONObject jobj) {
        if (jobj == null) {
            return null;
        }
        Comment comment = new Comment();
        // Guarded so f_targetId stays null, not "", when the key is absent.
        if (jobj.has("targetid")) {
            comment.f_targetId = jobj.optString("targetid");
        }
        comment.f_commentId = jobj.optString("commentId");
        comment.f_content = jobj.optString("message");
        comment.f_commentTime = JsonUtils.optLong(jobj, "time");
        comment.f_userName = jobj.optString("nickname");
        comment.f_userIcon = jobj.optString("avatar");
        comment.f_subCommentInfos = jobj.optString("subCommentInfos");

        comment.f_userId = jobj.optString("userId");

        comment.f_goodAmount = jobj.optInt("likes");
        // Only a like value of exactly 1 sets f_isGood.
        comment.f_isGood = jobj.optInt("like") == 1 ? true : false;
        comment.f_roleId = JsonUtils.optLong(jobj, "roleId");
        comment.f_roleName = jobj.optString("roleName");
        comment.f_roleLevel = jobj.optString("level");
        comment.f_areaName = jobj.optString("areaName");
        comment.f_serverName = jobj.optString("serverName");

        comment.f_roleJob = jobj.optString("roleJob");
        comment.f_replyUserId = JsonUtils.optLong(jobj, "friendUserId");
        comment.f_replyNickName = jobj.optString("friendNickname");
        comment.f_replyRoleId = JsonUtils.optLong(jobj, "friendRoleId");
        comment.f_parentCommentId = jobj.optString("parentId");

        comment.f_moreReply = jobj.optInt("more");
        comment.f_iInfoId = JsonUtils.optLong(jobj, "iInfoId");
        comment.f_subReplyCommentId = jobj.optString("replyCommentId");
/**
 * 扩展
 */
        comment.f_sex = jobj.optInt("sex");
        comment.f_isNew = 1;

        comment.f_support = jobj.optString("support");
        comment.f_supportColor = jobj.optInt("supportColor");

        return comment;
    }


    /**
     * 跟随逻辑，添加本次评论。
     * 1 获取f_subCommentInfos
     * 2 创建JsonArray  subCommentJsonArray
     * 3 添加当前commnet
     * 4 添加之前的subCommentJsonArray
     *
     * @param comment
     */
    public void joinSubComment(Comment comment) {
        // Only ten fields are written into the reply object. A reply read back through
        // parseComment therefore has defaults for avatar, likes, sex and the role fields. A
        // malformed f_subCommentInfos throws JSONException, which is printed, and the field is
        // left unchanged.
        JSONObject jobj = new JSONObject();


        try {
            jobj.put("roleId", comment.f_roleId);
            jobj.put("userId", comment.f_userId);
            jobj.put("message", comment.f_content);
            jobj.put("friendUserId", comment.f_replyUserId);
            jobj.put("parentId", comment.f_parentCommentId);
            jobj.put("commentId", comment.f_commentId);
            jobj.put("nickname", comment.f_userName);
            jobj.put("friendRoleId", comment.f_replyRoleId);
            jobj.put("friendNickname", comment.f_replyNickName);
            jobj.put("replyCommentId", comment.f_subReplyCommentId);


            JSONArray oldSubCommentArray;
            if (TextUtils.isEmpty(f_subCommentInfos)) {
                oldSubCommentArray = new JSONArray();
            } else {
                oldSubCommentArray = new JSONArray(f_subCommentInfos);
            }

            // The new reply goes first and the old entries follow, for example [B, C] plus A
            // becomes [A, B, C], so preview lists show the newest reply first.
            JSONArray newSubCommentArray = new JSONArray();
            newSubCommentArray.put(jobj);
            for (int i = 0; i < oldSubCommentArray.length(); i++) {
                newSubCommentArray.put(oldSubCommentArray.optJSONObject(i));
            }

            f_subCommentInfos = newSubCommentArray.toString();

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Rebuilds the array without the matching entries. An empty id returns early, and a malformed
     * array leaves the field unchanged.
     */
    public void removeSubComment(String commentId) {
        if (TextUtils.isEmpty(commentId)) {
            return;
        }
        try {
            JSONArray oldSubCommentArray;
            if (TextUtils.isEmpty(f_subCommentInfos)) {
                oldSubCommentArray = new JSONArray();
            } else {
                oldSubCommentArray = new JSONArray(f_subCommentInfos);
            }

            JSONArray newSubCommentArray = new JSONArray();
            for (int i = 0; i < oldSubCommentArray.length(); i++) {
                JSONObject jsonObject = oldSubCommentArray.optJSONObject(i);
                // Every entry with that commentId is dropped, not just the first. Removing "B"
                // from [A, B, B] gives [A].
                if (commentId.equals(jsonObject.optString("commentId"))) {
                    continue;
                }
                newSubCommentArray.put(jsonObject);
            }
            f_subCommentInfos = newSubCommentArray.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Nested layout, used when the comment comes in as id/content/up with custom and userinfo
     * objects. Null input leaves every field at its default.
     */
    public Comment(JSONObject jobj) {
        if (jobj == null) {
            return;
        }
        f_commentId = jobj.optString("id");
        f_content = jobj.optString("content");
        // Scaled by 1000, so a time of 1700 is stored as 1700000; parseComment stores time without
        // scaling.
        f_commentTime = JsonUtils.optLong(jobj, "time") * 1000;
        f_goodAmount = jobj.optInt("up");
        f_reviewedContent = jobj.optString("reviewedContent");
        f_targetId = jobj.optString("targetid");
        f_isGood = jobj.optBoolean("isgood");

        // custom is itself a JSON string. If it fails to parse, the error is printed and user id,
        // reply name and reply role id stay unset while the other fields are kept.
        String custom = jobj.optString("custom");
        if(!TextUtils.isEmpty(custom)){
            JSONObject object = null;
            try {
                object = new JSONObject(custom);
                f_userId = object.optString("userId", "");
                f_reviewedName = object.optString("replyName");
                f_reviewedId = object.optLong("replyRoleId");
            } catch (JSONException e) {
                e.printStackTrace();
            }


        }


        // The user's avatar, nickname and gender come from userinfo; without it they stay null or
        // 0.
        JSONObject userinfo = jobj.optJSONObject("userinfo");
        if (userinfo != null) {
            f_userIcon = userinfo.optString("head");
            f_userName = userinfo.optString("nick");
            f_sex = userinfo.optInt("gender");
        }
    }


    /**
     * Returns null when there are no stored replies; otherwise returns a list that may be partial
     * or empty if parsing fails, since every exception is swallowed. It also writes
     * f_totalReplyNum and showReplyNum back onto the given comment.
     */
    public static List<Comment> getSubCommentList(Comment commentModel) {
        if (!TextUtils.isEmpty(commentModel.f_subCommentInfos)) {
            List<Comment> list = new ArrayList();
            try {
                JSONArray array = new JSONArray(commentModel.f_subCommentInfos);
                commentModel.f_totalReplyNum = array.length();
                // The preview count is filled in only once. Afterwards the stored value is reused,
                // so a caller can raise showReplyNum to expand the list.
                if (commentModel.showReplyNum == 0) {
                    commentModel.showReplyNum = CommentConfig.getPreviewCount();
                }

                // Capped to the stored count. With 3 replies and showReplyNum 5 the value becomes
                // 3, so the loop reads indexes 0 to 2.
                if (commentModel.showReplyNum > array.length()) {
                    commentModel.showReplyNum = array.length();
                }

                // Reads from the front of the array, so only the newest showReplyNum replies are
                // shown.
                for (int i = 0; i < commentModel.showReplyNum; i++) {
                    Comment comment = Comment.parseComment(array.optJSONObject(i));
                    list.add(comment);
                }
            } catch (Exception e) {
            }
            return list;
        }
        return null;
    }
}
