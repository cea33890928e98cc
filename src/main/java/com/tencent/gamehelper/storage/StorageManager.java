package com.tencent.gamehelper.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.tencent.gamehelper.config.AppInitializer;
import com.tencent.gamehelper.model.DBItem;
import com.tencent.gamehelper.utils.LogUtil2;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Holds the SQLite database of the logged-in account: one file per platform user id. Its tables
 * are made from the DBItem classes of the storages: each storage adds its table when it is
 * created, and every table added is created in each database opened. AccountMgr opens the
 * signed-in account's database on login, and a restored login opens it through initManual.
 */
public class StorageManager {
    private static final String TAG = "StorageManager";

    private static volatile StorageManager sInstance = null;

    private final Set<DBItem.DBInfo> mTables = new LinkedHashSet<DBItem.DBInfo>();
    private SQLiteDatabase mCurDb;
    private String mUserId;

    public static StorageManager getInstance() {
        if (sInstance == null) {
            synchronized (StorageManager.class) {
                if (sInstance == null)
                    sInstance = new StorageManager();
            }
        }
        return sInstance;
    }

    /** The current account's database, or null while no account's database is open. */
    public synchronized SQLiteDatabase getCurDb() {
        return mCurDb;
    }

    /**
     * Opens the database of this user, closing another user's first. The same user's open
     * database is kept.
     */
    public synchronized void initManual(String userId) {
        if (TextUtils.isEmpty(userId)) {
            return;
        }
        if (mCurDb != null && userId.equals(mUserId)) {
            return;
        }
        if (mCurDb != null) {
            mCurDb.close();
            mCurDb = null;
        }
        Context context = AppInitializer.getInstance().getContext();
        mCurDb = context.openOrCreateDatabase("gamehelper_" + userId + ".db", Context.MODE_PRIVATE, null);
        mUserId = userId;
        for (DBItem.DBInfo info : mTables) {
            mCurDb.execSQL(info.createSql);
        }
        LogUtil2.log(TAG, "user db opened for " + userId);
    }

    /** Makes the row type's table, now in the open database and in every database opened later. */
    synchronized void addTable(DBItem.DBInfo info) {
        if (mTables.add(info) && mCurDb != null) {
            mCurDb.execSQL(info.createSql);
        }
    }
}
