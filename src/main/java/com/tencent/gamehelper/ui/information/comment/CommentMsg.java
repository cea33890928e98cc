package com.tencent.gamehelper.ui.information.comment;

import com.tencent.gamehelper.utils.JsonUtils;

import org.json.JSONObject;

/**
 * A comment notice: someone answered the user on an article. It names who (nickname, role,
 * sex, avatar), what they wrote and the article (id, title, author, time, thumbnail).
 */
public class CommentMsg {
    public String f_nickname, f_userIcon, f_roleName, f_areaName, f_serverName, f_roleJob;
    public String f_content, f_title, f_author, f_releaseTime, f_thumbnail;
    public int f_sex;
    public long f_roleId, f_iInfoId;

    public CommentMsg(JSONObject json) {
        f_nickname = json.optString("nickname");
        f_userIcon = json.optString("avatar");
        f_roleName = json.optString("roleName");
        f_areaName = json.optString("areaName");
        f_serverName = json.optString("serverName");
        f_roleJob = json.optString("roleJob");
        f_sex = json.optInt("sex");
        f_roleId = JsonUtils.optLong(json, "roleId");
        f_content = json.optString("message");
        f_iInfoId = JsonUtils.optLong(json, "iInfoId");
        f_title = json.optString("sTitle");
        f_author = json.optString("sAuthor");
        f_releaseTime = json.optString("dtReleaseTime");
        f_thumbnail = json.optString("sImageAbbrAddrMiddle");
    }
}
