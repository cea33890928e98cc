/*
 * Keeps a SQLite table of download progress, one row per part thread id and url, for
 * DownloadThread and OfflineDownloader. getInstance lazily builds the singleton from the
 * application context and opens the database into a static field. Every query method uses that
 * field and is synchronized, so updates from parallel parts run one at a time.
 */
package com.tencent.gamehelper.webview;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.tencent.gamehelper.config.AppInitializer;

public class WebDownloadDbHelper extends SQLiteOpenHelper {

    private static final String db_name = "webdownload.db";

    private static final int version = 1;

    /**
     * download_size holds the absolute file offset a part has reached, not a byte count. Rows are
     * inserted with the part start and updated with the offset after each chunk.
     */
    private final String createTableSql="create table if not exists webdownload_info( _id integer primary key autoincrement , thread_id integer not null , download_size integer not null , url text not null , finished_tag integer default 0)";


    private static WebDownloadDbHelper instance;

    private static SQLiteDatabase database;

    private WebDownloadDbHelper(Context context) {
        super(context, db_name, null, version);
    }


    /**
     * Opens the database right after construction, so the instance methods can use the static
     * field.
     */
    public static synchronized WebDownloadDbHelper getInstance(){
        if(instance == null) {
            synchronized (WebDownloadDbHelper.class) {
                if(instance == null) {
                    instance = new WebDownloadDbHelper(AppInitializer.getInstance().getContext());
                    database = instance.getReadableDatabase();
                }
            }
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(createTableSql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    public synchronized void insertDownloadInfo(int threadId, final int downloadSize, String url) {
        database.execSQL("insert into  webdownload_info(thread_id ,download_size, url) values(?,?,?)",new Object[]{threadId,downloadSize,url});

        System.out.println("Thread " + threadId + "  insert pos = " + downloadSize);
    }


    /**
     * Matches on both thread id and url, so parts of different downloads do not collide.
     */
    public synchronized void updateDownloadSize(final int threadId, final int downloadSize, String url) {
        database.execSQL("update webdownload_info set download_size=? where thread_id=? and url=? ", new Object[]{downloadSize, threadId,url});
    }

    public synchronized void deleteByUrl(String url) {
        database.execSQL("delete from webdownload_info where url=? ", new Object[]{url});
        System.out.println("Thread   delete record data  by url " + url);
    }

    /**
     * Returns 0 when no row matches. If several rows match, it returns the first.
     */
    public synchronized int getDownloadSize(final int threadId, String url) {
        int position = 0;
        Cursor cursor = null;
        try {
            cursor = database.rawQuery("select download_size from webdownload_info where thread_id=? and url=?", new String[]{threadId + "",url});
            if (cursor == null || cursor.getCount() == 0) {
                return position;
            } else {
                if (cursor.moveToNext()) {
                    position = cursor.getInt(0);
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return position;
    }

}
