/*
 * Holds one comment on a feed as plain public fields and converts it to and from a JSON object,
 * using the same key for each field in both directions so the output of toJson can be read back by
 * the JSON constructor.
 */
package com.tencent.gamehelper.ui.moment.model;

import org.json.JSONException;
import org.json.JSONObject;

public class CommentData {
    public long commentId;
    public long roleId;
    public long userId;
    public String name;
    public long replyRoleId;
    public long replyUserId;
    public String replyName;
    public String text;
    public long time;
    public String links;

    public CommentData() {
    }

    /**
     * Missing keys do not fail: optLong yields 0 and optString yields an empty string, so a
     * comment without reply keys ends up with replyRoleId 0 and an empty replyName.
     */
    public CommentData(JSONObject jsonComment) {
        this.commentId = jsonComment.optLong("commentId");
        this.roleId = jsonComment.optLong("roleId");
        this.userId = jsonComment.optLong("userId");
        this.name = jsonComment.optString("name");

        this.replyRoleId = jsonComment.optLong("replyRoleId");
        this.replyUserId = jsonComment.optLong("replyUserId");
        this.replyName = jsonComment.optString("replyName");

        this.text = jsonComment.optString("text");
        this.time = jsonComment.optLong("time");
        this.links = jsonComment.optString("links");
    }

    /**
     * A JSONException is caught and printed, and the keys already put are still returned; in
     * Android's org.json, putting a null value removes the key, so a null name or text is simply
     * absent.
     */
    public JSONObject toJson() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("commentId", this.commentId);
            obj.put("roleId", this.roleId);
            obj.put("userId", this.userId);
            obj.put("name", this.name);

            obj.put("replyRoleId", this.replyRoleId);
            obj.put("replyUserId", this.replyUserId);
            obj.put("replyName", this.replyName);

            obj.put("text", this.text);
            obj.put("time", this.time);
            obj.put("links", this.links);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }
}
