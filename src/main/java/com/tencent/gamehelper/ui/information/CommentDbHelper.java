/*
 * Stores, per user, which comments on which targets carry a good tag, in the SQLite table
 * comment_info of comment.db. getInstance builds the single helper and opens one writable database
 * kept in a static field. insertComment and queryComments both use that field, so getInstance must
 * run before either. queryComments turns one user's rows into a map keyed by target id and comment
 * id joined with an underscore. A schema version change drops and recreates the table, so stored
 * rows are lost on upgrade.
 */
package com.tencent.gamehelper.ui.information;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.tencent.gamehelper.config.AppInitializer;
import com.tencent.gamehelper.utils.LogUtil2;

import java.util.HashMap;
import java.util.Locale;

public class CommentDbHelper extends SQLiteOpenHelper {

    /**
     * No uniqueness constraint covers target_id, comment_id or user_id, so inserting the same pair
     * twice stores two rows; queryComments collapses them into one key, keeping whichever row the
     * cursor returns last.
     */
    private final String createTableSql = "create table if not exists comment_info("
            + " _id integer primary key autoincrement , "
            + "target_id text ,"
            + "comment_id text , "
            + "good_tag integer default 0 , "
            + "user_id text not null"
            + ")";

    private static CommentDbHelper instance;
    /**
     * Shared by the instance methods and assigned only inside getInstance, so it is null until
     * getInstance has run once.
     */
    private static SQLiteDatabase database;

    /**
     * Builds the helper from the application context held by AppInitializer and opens the writable
     * database, which runs onCreate on first use; the nested null checks under the class lock keep
     * creation to one helper. If opening or setting the locale throws, the catch builds a fresh
     * helper and opens it without setting the locale; an exception thrown there reaches the
     * caller.
     */
    synchronized public static CommentDbHelper getInstance(){
        if (instance == null){
            synchronized(CommentDbHelper.class){
                if (instance == null){
                    try {
                        Context context = AppInitializer.getInstance().getContext();
                        instance = new CommentDbHelper(context);
                        database = instance.getWritableDatabase();
                        database.setLocale(Locale.CHINA);
                    }
                    catch (Exception e){
                        Context context = AppInitializer.getInstance().getContext();
                        instance = new CommentDbHelper(context);
                        database = instance.getWritableDatabase();

                        e.printStackTrace();
                    }
                }
            }
        }
        return instance;
    }

    private CommentDbHelper(Context context) {
        // Version 1; raising this number makes Android call onUpgrade on the next open.
        super(context, "comment.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(createTableSql);

        LogUtil2.debug("CommentDbHelper", "create database");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // Dropping before recreating discards every stored row on any version change, whatever
        // oldVersion is.
        db.execSQL("drop table if exists comment_info");
        onCreate(db);

        LogUtil2.debug("CommentDbHelper", "drop database");
    }

    synchronized public void insertComment(String targetId, String commentId, boolean goodTag, String userId){
        // SQLite has no boolean column type, so the flag is stored as 1 or 0.
        int tag = goodTag ? 1 : 0;
        database.execSQL("insert into comment_info(target_id, comment_id, good_tag, user_id) values(?,?,?,?)", new Object[]{targetId, commentId, tag, userId});
        LogUtil2.debug("CommentDbHelper", "insert data targetId " + targetId + " commentId " + commentId + " goodTag " + tag + " " + userId);
    }
    // key: targetId + "_" + commentId, value: goodTag
    synchronized public HashMap<String, Boolean> queryComments(String userId){
        // Returns an empty map when the user has no rows; any nonzero good_tag reads as true, so a
        // row with target "t1", comment "c9" and good_tag 1 yields key "t1_c9" mapped to true.
        HashMap<String, Boolean> result = new HashMap<>();
        Cursor cursor = null;
        try {
            cursor = database.rawQuery("select target_id, comment_id, good_tag from comment_info where user_id=?", new String[]{userId});
            while (cursor.moveToNext()){
                String targetId = cursor.getString(0);
                String commentId = cursor.getString(1);
                int tag = cursor.getInt(2);
                boolean goodTag = tag != 0;
                result.put(targetId + "_" + commentId, goodTag);

                LogUtil2.debug("CommentDbHelper", "cache data : targetId " + targetId + " commentId " + commentId + " goodTag " + tag);
            }
        }
        finally {
            // The finally closes the cursor even when reading a row throws; cursor is still null
            // only if rawQuery itself threw.
            if (cursor != null){
                cursor.close();
            }
        }
        return result;
    }
}
