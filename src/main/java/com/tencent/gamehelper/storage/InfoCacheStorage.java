/*
 * Caches information items in a local table through the Storage base, via a lazily created
 * singleton whose event ids are all null. Reads filter by game, channel and column, in some
 * methods also by info id, role or report state, with offset and limit paging in getInfos.
 * updateList rewrites changed rows in one transaction and falls back to delete plus insert on a
 * constraint clash; the delete methods remove rows by those keys or by a primary key range. Every
 * method works on StorageManager's current database.
 */
package com.tencent.gamehelper.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;

import com.tencent.gamehelper.event.EventCenter;
import com.tencent.gamehelper.event.EventId;
import com.tencent.gamehelper.model.DBItem;
import com.tencent.gamehelper.model.InformationBean;
import com.tencent.gamehelper.utils.LogUtil2;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * 资讯缓存数据库执行类
 */

public class InfoCacheStorage extends Storage<InformationBean> {

    private static volatile InfoCacheStorage sInstance = null;

    /**
     * 获取单例
     */
    public static InfoCacheStorage getInstance() {
        // Double-checked locking; the volatile field makes the unlocked first read see a fully
        // built instance.
        if (sInstance == null) {
            synchronized (InfoCacheStorage.class) {
                if (sInstance == null)
                    sInstance = new InfoCacheStorage();
            }
        }

        return sInstance;
    }

    private InfoCacheStorage() {

    }
    @Override
    public DBItem.DBInfo getDBInfo() {
        // A fresh bean is built on each call only to read its table info.
        return new InformationBean().getDBInfo();
    }

    @Override
    public InformationBean getNewItem() {
        return new InformationBean();
    }

    @Override
    public EventId getAddEventId() {
        // 不通知接收者
        return null;
    }

    @Override
    public EventId getMODEventId() {
        // 不通知接收者
        return null;
    }

    @Override
    public EventId getDELEventId() {
        // 不通知接收者
        return null;
    }

    /**
     * 按条件分页查询，数据按照 sortOrder 排序
     * @return 查询到的数据列表，没有查询到时为空列表
     */

    public List<InformationBean> getInfos(String selection, String[] selectionArgs,
                                          int offset, int limit, String sortOrder) {
        // Example: offset 20 and limit 10 give "20,10", which makes SQLite skip 20 rows and return
        // 10. Otherwise only the limit is used, so an offset with limit 0 or less is dropped;
        // limit 0 returns no rows and a negative limit returns all.
        String limitStr;
        if (offset > 0 && limit > 0) {
            limitStr = offset + "," + limit;
        } else {
            limitStr = limit + "";
        }

        SQLiteDatabase database = StorageManager.getInstance().getCurDb();
        List<InformationBean> item_list = new ArrayList<InformationBean>();
        Cursor cursor = null;
        InformationBean tmpItem;
        try {
            cursor = database.query(mDbInfo.tableName, null,
                    selection, selectionArgs, null, null, sortOrder, limitStr);

            // Each row becomes a new bean filled by convertFrom; with no rows the list is empty,
            // never null.
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    tmpItem = getNewItem();
                    tmpItem.convertFrom(cursor);
                    item_list.add(tmpItem);
                    cursor.moveToNext();
                }
            }
        } finally {
            // The cursor is closed even when conversion throws; the exception still reaches the
            // caller.
            if (cursor != null) {
                cursor.close();
            }
        }

        return item_list;
    }

    /**
     * 按照infoId获取InformationBean项
     */
    public InformationBean getItemByInfoId(long infoId, int channelType, int isNew) {
        // Returns the first row matching all three values, each compared as text, or null when
        // none matches.
        InformationBean object = null;
        SQLiteDatabase database = StorageManager.getInstance().getCurDb();
        Cursor cursor = null;
        try {
            cursor = database.query(mDbInfo.tableName, null,
                    "f_infoId = ? AND f_channelType = ? AND f_isNew = ?",
                    new String[]{infoId + "", channelType + "", isNew+""},
                    null, null, null, null);

            if (cursor.moveToFirst()) {
                object = getNewItem();
                object.convertFrom(cursor);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return object;
    }

    /**
     * 获取f_id最小的缓存项
     */
    public InformationBean getNewestItem() {
        // Returns the row with the smallest f_id, or null when the table is empty.
        InformationBean object = null;
        SQLiteDatabase database = StorageManager.getInstance().getCurDb();
        Cursor cursor = null;
        try {
            cursor = database.query(mDbInfo.tableName, null,
                    null, null, null, null,
                    "f_id ASC",
                    "1");

            if (cursor.moveToFirst()) {
                object = getNewItem();
                object.convertFrom(cursor);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return object;
    }

    /**
     * 获取f_id最大的缓存项
     */
    public InformationBean getOldestItem() {
        // Returns the row with the largest f_id, or null when the table is empty.
        InformationBean object = null;
        SQLiteDatabase database = StorageManager.getInstance().getCurDb();
        Cursor cursor = null;
        try {
            cursor = database.query(mDbInfo.tableName, null,
                    null, null, null, null,
                    "f_id DESC",
                    "1");

            if (cursor.moveToFirst()) {
                object = getNewItem();
                object.convertFrom(cursor);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return object;
    }

    /**
     * 获取某游戏、某频道、某分类的信息
     *
     * @param gameId  游戏ID
     * @param channelId 频道ID
     * @param columnId 分类ID
     */
    public List<InformationBean> getNewestInfosByGame(int gameId, long channelId, long columnId, int offset, int limit) {
        // Paged through getInfos with the lowest f_id first.
        return getInfos("f_gameId = ? AND f_channelId = ? AND f_belongToColumnId = ?",
                new String[]{gameId + "", channelId + "", columnId + ""},
                offset, limit, "f_id ASC"
        );
    }

    /**
     *
     * 删除数据：删除左闭右闭区间所有数据：[minId, maxId]
     */
    public int deleteCache(long minId, long maxId) {
        // Both bounds are inclusive: minId 5 and maxId 8 delete keys 5, 6, 7 and 8, while minId
        // above maxId deletes nothing. The count is logged and returned.
        int affectRows = StorageManager.getInstance().getCurDb()
                .delete(mDbInfo.tableName,
                        mDbInfo.primaryKey + " >= ? AND " + mDbInfo.primaryKey + " <= ?",
                        new String[]{minId + "", maxId + ""});
        LogUtil2.log("" + affectRows);
        return affectRows;
    }

    /**
     * 判断本地缓存数据库中是否存在缓存
     */
    public boolean hasCache(int gameId, long channelId, long columnId) {
        // Offset 0 and limit 1 read at most one row; getInfos never returns null, so the size
        // check decides.
        List<InformationBean> item_list_result = getInfos("f_gameId = ? AND f_channelId = ? AND f_belongToColumnId = ?",
                new String[]{gameId + "", channelId + "", columnId + ""},
                0, 1,
                "f_id ASC");

        return item_list_result != null && item_list_result.size() > 0;
    }

    /**
     * 批量更新，返回更新的条数
     */
    @Override
    public int updateList(List<InformationBean> list, boolean broadcast) {
        // The whole loop runs in one transaction, and items whose values existAccurate matches are
        // skipped. ret sums the rows each update changed. On a constraint clash the rows matching
        // the item's where clause are deleted, f_id is set to 0 and the item goes through add,
        // counting as one. Any other exception ends the transaction without marking it successful,
        // so this call's writes roll back, and it reaches the caller.
        int ret = 0;
        SQLiteDatabase database = StorageManager.getInstance().getCurDb();
        database.beginTransaction();
        try {
            for (InformationBean item : list) {
                // 判断是否有修改
                ContentValues values = item.getContentValues();
                if(!existAccurate(values)) {
                    try {
                        ret += database.update(mDbInfo.tableName, values,
                                item.getWhereSql(), item.getWhereArgsValue());
                    } catch (SQLiteConstraintException e) {
                        // 更新冲突时删除旧记录后重新插入
                        database.delete(mDbInfo.tableName, item.getWhereSql(), item.getWhereArgs());
                        item.f_id = 0;
                        add(item);
                        ret ++;
                    }
                }
            }

            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }

        // getMODEventId returns null here, so nothing is posted whatever broadcast is.
        if (ret > 0) {
            EventId eventId = getMODEventId();
            if (eventId != null && broadcast) {
                EventCenter.getInstance().postEvent(eventId, list);
            }
        }

        return ret;
    }

    /**
     * Synchronized on this instance; a null item returns 0 without touching the database.
     */
    @Override
    public synchronized int update(InformationBean object, boolean broadcast) {
        int ret = 0;
        if (object != null) {
            List<InformationBean> list = new ArrayList<InformationBean>();
            list.add(object);
            ret = updateList(list, broadcast);
        }

        return ret;
    }

    /**
     * 删除项：
     * 按照gameId，channelId和belongToColumnId进行删除
     */
    public int deleteAll(int gameId, long channelId, long belongToColumnId) {
        // Removes every row of the game, channel and column, whatever its role or info id, and
        // returns the number deleted.
        return StorageManager.getInstance().getCurDb()
                .delete(mDbInfo.tableName,
                        "f_gameId = ? AND f_channelId = ? AND f_belongToColumnId = ?",
                        new String[]{gameId+"", channelId+"", belongToColumnId+""}
                );
    }
    /**
     * Same as deleteAll but limited to rows whose f_roleId matches.
     */
    public int deleteAllByRoleId(int gameId, long channelId, long roleId, long belongToColumnId) {
        return StorageManager.getInstance().getCurDb()
                .delete(mDbInfo.tableName,
                        "f_gameId = ? AND f_channelId = ? AND f_roleId = ? AND f_belongToColumnId = ?",
                        new String[]{gameId+"", channelId+"", roleId + "", belongToColumnId+""}
                );
    }

    /**
     * 删除项：
     * 按照gameId，channelId，infoId和belongToColumnId进行删除
     */
    public int deleteCollection(int gameId, long channelId, long infoId, long belongToColumnId) {
        // Limited to the rows of one info id within the game, channel and column.
        return StorageManager.getInstance().getCurDb()
                .delete(mDbInfo.tableName,
                        "f_gameId = ? AND f_channelId = ? AND f_infoId = ? AND f_belongToColumnId = ?",
                        new String[]{gameId+"", channelId+"", infoId + "", belongToColumnId+""}
                );
    }

    /**
     * 获取未上报数据列表：未上报且已显示的数据
     */
    public List<InformationBean> getReportingData(int gameId, long channelId, long belongToColumnId) {
        String[] reportingParams;
        String reportingWhere;
        // Matches rows whose f_showed is "1" and f_reported is "-1" for the given keys, in no set
        // order; the list is empty when none match.
        reportingParams = new String[]{gameId + "", channelId + "", "1", "-1", belongToColumnId + ""};
        reportingWhere = "f_gameId = ? AND f_channelId = ? AND f_showed = ? AND f_reported = ? AND f_belongToColumnId = ?";

        SQLiteDatabase database = StorageManager.getInstance().getCurDb();
        List<InformationBean> list = new ArrayList<InformationBean>();
        Cursor cursor = null;
        InformationBean tmpObject = null;
        try {
            cursor = database.query(mDbInfo.tableName, null,
                    reportingWhere, reportingParams, null, null, null, null);

            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    tmpObject = getNewItem();
                    tmpObject.convertFrom(cursor);
                    list.add(tmpObject);
                    cursor.moveToNext();
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return list;
    }

    /**
     * 根据infoId、gameId、channelId和belongToColumnId获取缓存项
     */
    public InformationBean getItem(long infoId, int gameId, long channelId, long columnId) {
        // Returns the first match or null; the query has no sort order, so when several rows
        // match, which one is returned is not fixed.
        InformationBean cache = null;
        SQLiteDatabase database = StorageManager.getInstance().getCurDb();
        String whereString = "f_infoId = ? AND f_gameId = ? AND f_channelId = ? AND f_belongToColumnId = ?";
        String[] whereArgs = {infoId + "", gameId + "", channelId + "", columnId + ""};
        Cursor cursor = null;

        try {
            // 按照infoId、gameId、channelId和columnId查找是否存在缓存
            cursor = database.query(mDbInfo.tableName, null, whereString, whereArgs, null, null, null, null);
            if (cursor.moveToFirst()) {
                // 存在缓存，则读取缓存
                cache = getNewItem();
                cache.convertFrom(cursor);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return cache;
    }
}
