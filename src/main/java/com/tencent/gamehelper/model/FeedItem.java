/*
 * FeedItem is a moment feed entry stored as a DBItem row and matched by f_feedId. initFromJson
 * fills the columns from a server object, and updateFromParams and updateFromContent patch them
 * later. The like and comment lists are kept as raw JSON text in f_likeList and f_commentList,
 * which refreshDisplayData can trim. parseFeedData turns that text into likeItems and commentItems
 * and builds contentForm once; these three fields lack the f_ prefix, so they are never stored.
 */
package com.tencent.gamehelper.model;

import com.tencent.gamehelper.ui.moment.feed.FeedContentBuilder;
import com.tencent.gamehelper.ui.moment.model.CommentData;
import com.tencent.gamehelper.ui.moment.model.RoleInfo;
import com.tencent.gamehelper.utils.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedItem extends DBItem {

    public static DBInfo dbInfo = initAutoDBInfo(FeedItem.class);
    public static String CREATE_TABLE = FeedItem.getCreateSql(dbInfo);

    /**
     * Starts at -1 so that getContentValues leaves the key out and the database assigns it on
     * insert.
     */
    @DBFieldAnnotation(primaryKey=1, defValue="")
    public long f_Id = -1;
    public long f_feedId;
    public int  f_gameId;
    public long f_userId;
    public long f_version;
    public long f_roleId;
    public String f_name;
    public String f_desc;
    public String f_icon;
    public String f_secret;
    public String f_relDesc;
    public String f_source;
    public String f_text;
    public int f_type;
    public String f_links;
    public String f_content;
    public long f_time;
    public String f_timeDesc;
    public String f_likeList;
    public String f_likeTotal;
    public int f_isLike;
    public String f_commentList;
    public String f_commentTotal;

    public List<RoleInfo> likeItems;    //点赞列表
    public List<CommentData> commentItems;      //评论列表
    public Object contentForm;

    public FeedItem() {
        likeItems = new ArrayList<RoleInfo>();
        commentItems = new ArrayList<CommentData>();
    }

    @Override
    public DBInfo getDBInfo() {
        return dbInfo;
    }

    @Override
    public void setRowId(long id) {
        this.f_Id = id;
    }

    @Override
    public long getRowId() {
        return f_Id;
    }

    /**
     * Rows are found by the server's moment id, not by f_Id.
     */
    @Override
    public String[] getWhereArgs() {
        return new String[] { "f_feedId" };
    }

    /**
     * Always returns a new item with f_Id -1; the JSON must not be null. momentId becomes
     * f_feedId, and missing keys give 0 or "". The lists stay unparsed until parseFeedData runs.
     */
    public static FeedItem initFromJson(JSONObject jsonObject) {
        FeedItem feedItem = new FeedItem();

        feedItem.f_feedId = jsonObject.optLong("momentId");
        feedItem.f_gameId = jsonObject.optInt("gameId");
        feedItem.f_userId = jsonObject.optLong("userId");
        feedItem.f_version = jsonObject.optLong("version");
        feedItem.f_roleId = jsonObject.optLong("roleId");
        feedItem.f_name = jsonObject.optString("name");
        feedItem.f_desc = jsonObject.optString("desc");
        feedItem.f_icon = jsonObject.optString("icon");
        feedItem.f_secret = jsonObject.optString("secret");
        feedItem.f_relDesc = jsonObject.optString("relDesc");
        feedItem.f_source = jsonObject.optString("source");
        feedItem.f_type = jsonObject.optInt("type");
        feedItem.f_text = jsonObject.optString("text");
        feedItem.f_content = jsonObject.optString("content");
        feedItem.f_time = jsonObject.optLong("time");
        feedItem.f_timeDesc = jsonObject.optString("timeDesc");
        feedItem.f_likeList = jsonObject.optString("likeList");
        feedItem.f_likeTotal = jsonObject.optString("likeTotal");
        feedItem.f_isLike = jsonObject.optInt("isLike");
        feedItem.f_commentList = jsonObject.optString("commentList");
        feedItem.f_commentTotal = jsonObject.optString("commentTotal");
        feedItem.f_links = jsonObject.optString("links");

        return feedItem;
    }

    /**
     * 从新拉取的详情数据进行更新
     */
    public void updateFromParams(JSONObject jsonObject) {
        // Each field is overwritten even when its key is missing, becoming "" or 0.
        f_desc = jsonObject.optString("desc");
        f_likeTotal = jsonObject.optString("likeTotal");
        f_isLike = jsonObject.optInt("isLike");
        f_commentTotal = jsonObject.optString("commentTotal");
        f_time = jsonObject.optLong("time");
        f_timeDesc = jsonObject.optString("timeDesc");
        f_relDesc= jsonObject.optString("relDesc");
    }

    /**
     * 按最大显示个数截断点赞和评论列表
     */
    public void refreshDisplayData(int maxLikeNum, int maxCommentNum) {
        // Worked case: with maxLikeNum 3, f_likeTotal "10" and five entries in f_likeList, the
        // first three are kept. A total not accepted as a number counts as maxLikeNum + 1, so the
        // list is always trimmed; a total of 2 leaves a longer list alone. Invalid list text is
        // logged and left unchanged.
        try {
            long likeCount = maxLikeNum+1;
            if (JsonUtils.isNumber(f_likeTotal)) {
                likeCount = JsonUtils.toLong(f_likeTotal);
            }
            if (likeCount > maxLikeNum) {
                //点赞统计超过最大显示个数，降级掉多余的点赞信息
                JSONArray likesJSON = new JSONArray(f_likeList);
                JSONArray tmpes = new JSONArray();
                for (int i = 0; i < likesJSON.length() && i < maxLikeNum; i++) {
                    tmpes.put(likesJSON.getJSONObject(i));
                }
                f_likeList = tmpes.toString();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // This is a separate try, so a failure on the like list does not stop the comment list
        // from being trimmed the same way.
        try {
            long commentCount = maxCommentNum+1;
            if (JsonUtils.isNumber(f_commentTotal)) {
                commentCount = JsonUtils.toLong(f_commentTotal);
            }
            if (commentCount > maxCommentNum) {
                //评论统计超过最大显示个数，降级掉多余的评论信息
                JSONArray costsJSON = new JSONArray(f_commentList);
                JSONArray tmpes = new JSONArray();
                for (int i = 0; i < costsJSON.length() && i < maxCommentNum; i++) {
                    tmpes.put(costsJSON.getJSONObject(i));
                }
                f_commentList = tmpes.toString();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Also replaces the raw lists but does not rebuild likeItems or commentItems, so call
     * parseFeedData afterwards. contentForm is kept as it was, because parseFeedData builds it
     * only while it is null.
     */
    public void updateFromContent(JSONObject jsonObject) {
        updateFromParams(jsonObject);
        f_version = jsonObject.optLong("version");
        f_likeList = jsonObject.optString("likeList");
        f_commentList = jsonObject.optString("commentList");
    }

    public FeedItem parseFeedData() {
        return parseFeedData(1);
    }

    public FeedItem parseFeedData(int t) {
        // t selects the lists: 1 parses both, 2 likes only and 3 comments only. Any other value
        // parses neither, though contentForm is still built if it is missing.
        if (t == 1 || t == 2) {
            parseLikeList();
        }
        if (t == 1 || t == 3) {
            parseCommentList();
        }
        if (contentForm == null) {
            contentForm = FeedContentBuilder.buildContent(this);
        }
        return this;
    }

    /**
     * 解析点赞列表
     */
    public void parseLikeList() {
        try {
            // The list is cleared first, so when a later entry fails to parse, likeItems holds
            // only the entries before it.
            likeItems.clear();
            JSONArray likesJSON = new JSONArray(f_likeList);
            for (int i=0; i<likesJSON.length(); i++) {
                JSONObject likeJSON = likesJSON.getJSONObject(i);
                RoleInfo roleInfo = new RoleInfo(likeJSON);
                likeItems.add(roleInfo);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 解析评论列表
     */
    public void parseCommentList() {
        try {
            commentItems.clear();
            JSONArray costsJSON = new JSONArray(f_commentList);
            for (int i=0; i<costsJSON.length(); i++) {
                JSONObject costJSON = costsJSON.getJSONObject(i);
                CommentData costData = new CommentData(costJSON);
                commentItems.add(costData);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 更新相关数据
     */
    public void setAlter(FeedItem alter, int t) {
        // Uses the same t codes as parseFeedData.
        if (t == 1 || t == 2) {
            setLike(alter);
        }
        if (t == 1 || t == 3) {
            setComment(alter);
        }
    }

    public void setLike(FeedItem alter) {
        f_isLike = alter.f_isLike;
        f_likeTotal = alter.f_likeTotal;
        f_likeList = alter.f_likeList;

        // Assigns the same list object, so both items share likeItems, and a later parseLikeList
        // on either one clears and refills it for both.
        likeItems = alter.likeItems;
    }

    public void setComment(FeedItem alter) {
        f_commentTotal = alter.f_commentTotal;
        f_commentList = alter.f_commentList;

        // As with likes, the commentItems list is shared with alter afterwards.
        commentItems = alter.commentItems;
    }
}
