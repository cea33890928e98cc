package com.tencent.honor_img;

import com.tencent.gamehelper.model.DBFieldAnnotation;
import com.tencent.gamehelper.model.DBItem;
import com.tencent.gamehelper.model.InformationBean;

import org.json.JSONObject;

/**
 * A highlight picture ("荣誉图片") of a game battle: the local screenshot and its uploaded image,
 * the battle and the role it shows. Stored by HonorPicStorage, one row per screenshot file.
 */
public class HonorPicInfo extends DBItem {
    public static DBInfo dbInfo = DBItem.initAutoDBInfo(HonorPicInfo.class);

    @DBFieldAnnotation(primaryKey = 1, defValue = "")
    public long f_id;
    public String f_imageId;
    public int f_imageType;
    public String f_imageUrl;
    public String f_imageSmallUrl;
    /** The local screenshot file. */
    public String f_honorPicPath;
    public boolean f_waterMarked;
    /** Milliseconds. */
    public long f_timeStamp;
    public String f_openId;
    public String f_battleId;
    public long f_roleId;
    public String f_roleName;
    public int f_heroId;
    public String f_heroName;
    public String f_heroIcon;

    /** Not stored: the position in the shown list, and the comment data of a shared picture. */
    public int postion;
    public String targetId;
    public int commentNum;
    public String title;

    @Override
    public DBInfo getDBInfo() {
        return dbInfo;
    }

    @Override
    public void setRowId(long id) {
        f_id = id;
    }

    @Override
    public long getRowId() {
        return f_id;
    }

    @Override
    public String[] getWhereArgs() {
        return new String[]{"f_honorPicPath"};
    }

    /** Reads a picture of the server's list; keys are the field names without "f_". */
    public void init(JSONObject json) {
        if (json == null) {
            return;
        }
        f_imageId = json.optString("imageId");
        f_imageType = json.optInt("imageType");
        f_imageUrl = json.optString("imageUrl");
        f_imageSmallUrl = json.optString("imageSmallUrl", f_imageUrl);
        f_timeStamp = json.optLong("timeStamp");
        f_battleId = json.optString("battleId");
        f_roleId = json.optLong("roleId");
        f_roleName = json.optString("roleName");
        f_heroId = json.optInt("heroId");
        f_heroName = json.optString("heroName");
        f_heroIcon = json.optString("heroIcon");
        targetId = json.optString("targetId");
        commentNum = json.optInt("commentNum");
        title = json.optString("title");
    }

    /** The picture as an information item, for the information detail screen and its comments. */
    public InformationBean convert() {
        InformationBean bean = new InformationBean();
        bean.f_targetId = targetId;
        bean.f_title = title;
        bean.f_icon = f_imageUrl;
        bean.f_roleId = f_roleId;
        return bean;
    }
}
