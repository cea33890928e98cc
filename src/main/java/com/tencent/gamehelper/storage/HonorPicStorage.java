/*
 * Stores honor picture records in a database table through the generic Storage base, exposed as
 * one lazily created instance. The overrides give the base the table info, a blank item and the
 * event ids posted on add, modify and delete. Queries filter by watermark flag or list every row
 * newest first; update and addIfNotExist skip items the existence checks already find, and del
 * removes rows by image url.
 */
package com.tencent.gamehelper.storage;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.tencent.gamehelper.event.EventCenter;
import com.tencent.gamehelper.event.EventId;
import com.tencent.gamehelper.model.DBItem;
import com.tencent.gamehelper.model.Role;
import com.tencent.honor_img.HonorPicInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 荣誉图片存储执行类
 */
public class HonorPicStorage extends Storage<HonorPicInfo> {
    private static volatile HonorPicStorage sInstance = null;

    /**
     * Synchronized on the class, so concurrent first calls still build only one instance.
     */
    public static synchronized HonorPicStorage getInstance() {
        if (sInstance == null) {
            sInstance = new HonorPicStorage();
        }
        return sInstance;
    }

    @Override
    public DBItem.DBInfo getDBInfo() {
        return HonorPicInfo.dbInfo;
    }

    @Override
    public HonorPicInfo getNewItem() {
        return new HonorPicInfo();
    }

    @Override
    public EventId getAddEventId() {
        return EventId.ON_STG_HONOR_PIC_ADD;
    }

    @Override
    public EventId getMODEventId() {
        return EventId.ON_STG_HONOR_PIC_MOD;
    }

    @Override
    public EventId getDELEventId() {
        return EventId.ON_STG_HONOR_PIC_DEL;
    }

    public List<HonorPicInfo> getHonorPicByMark(boolean hasMarked) {
        // The flag is matched as the text "1" or "0" against f_waterMarked.
        return getSelectItemList("f_waterMarked = ?", new String[] {hasMarked?"1":"0"});
    }

    @Override
    public List<HonorPicInfo> getAllItem() {
        // Sorted by f_timeStamp descending, so the newest pictures come first.
        return getSelectItemList(null, null, "f_timeStamp DESC", null);
    }

    @Override
    public int update(HonorPicInfo honorPicInfo, boolean broadcast) {
        SQLiteDatabase database = StorageManager.getInstance().getCurDb();
        int ret = 0;
        ContentValues values = honorPicInfo.getContentValues();
        if(!existAccurate(values)) {
            ret = database.update(mDbInfo.tableName, values, "f_id = ?", new String[]{honorPicInfo.f_id + ""});
        }

        if (ret > 0 ) {
            EventId eventId = getMODEventId();
            if (eventId != null && broadcast) {
                List<HonorPicInfo> data = new ArrayList<HonorPicInfo>();
                data.add(honorPicInfo);
                EventCenter.getInstance().postEvent(eventId, data);
            }
        }

        return ret;
    }

    public int addIfNotExist(List<HonorPicInfo> items) {
        // Within a transaction, keeps the items for which exist is false and sets each kept item's
        // f_imageSmallUrl to a file URI of its f_honorPicPath. If a check throws, the exception is
        // printed and the items kept so far are still added. addList runs after the transaction,
        // without broadcast, and its result is returned.
        SQLiteDatabase database = StorageManager.getInstance().getCurDb();
        List<HonorPicInfo> list = new ArrayList<HonorPicInfo>();
        database.beginTransaction();
        try {
            for (HonorPicInfo item : items) {
                if (!exist(item, database)) {
                    item.f_imageSmallUrl = Uri.fromFile(new File(item.f_honorPicPath)).toString();
                    list.add(item);
                }
            }

            database.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            database.endTransaction();
        }
        return addList(list, false);
    }

    public List<HonorPicInfo> getHonorPicByRole(Role role) {
        return getAllItem();
    }

    public boolean del(String url) {
        SQLiteDatabase database = StorageManager.getInstance().getCurDb();
        // True when at least one row with that image url was deleted; no delete event is posted.
        return database.delete(mDbInfo.tableName, " f_imageUrl = ?", new String[]{url + ""}) == 0 ? false : true;
    }
}
