/*
 * Implements the read and write paths shared by every table storage. A subclass supplies the table
 * description, a factory for blank items and up to three event ids, and the constructor registers
 * the table with StorageManager. Single writes go straight to SQLite. List writes run in one
 * transaction, collect only the items that actually changed, and post after the transaction ends.
 * Reads turn each cursor row into a new item through convertFrom.
 */
package com.tencent.gamehelper.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.tencent.gamehelper.event.EventCenter;
import com.tencent.gamehelper.event.EventId;
import com.tencent.gamehelper.model.DBItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Table access for one DBItem type in the current account's database (StorageManager.getCurDb).
 * Rows are matched by the item's getWhereSql/getWhereArgsValue. Every write that changes rows
 * posts the storage's add, modify or delete event (when it has one and sendEvent is true) with the
 * list of items concerned. With no database open, reads give nothing and writes change nothing.
 */
public abstract class Storage<T extends DBItem> {

    /**
     * Taken once from getDBInfo in the constructor. Every query, delete and count uses its
     * tableName, and del by row id uses its primaryKey.
     */
    protected DBItem.DBInfo mDbInfo;

    public Storage() {
        // getDBInfo runs here, before the subclass's own fields are set, so overrides must not
        // depend on them; each subclass here returns a static dbInfo field.
        mDbInfo = getDBInfo();
        StorageManager.getInstance().addTable(mDbInfo);
    }

    public abstract DBItem.DBInfo getDBInfo();

    public abstract T getNewItem();

    public abstract EventId getAddEventId();

    public abstract EventId getMODEventId();

    public abstract EventId getDELEventId();

    /**
     * Fetched again on each call rather than kept, so after StorageManager opens another account's
     * database the next call uses it; null means no database is open.
     */
    protected SQLiteDatabase getDb() {
        return StorageManager.getInstance().getCurDb();
    }

    private void postEvent(EventId eventId, List<T> items, boolean sendEvent) {
        // An empty list is dropped, so a list write where nothing changed posts no event.
        if (eventId != null && sendEvent && items != null && items.size() > 0) {
            EventCenter.getInstance().postEvent(eventId, items);
        }
    }

    /**
     * Wraps one item because every event carries a list, whether one item changed or many.
     */
    private List<T> single(T item) {
        List<T> list = new ArrayList<T>();
        list.add(item);
        return list;
    }

    /** Inserts the item and sets its row id; returns the row id, or -1 when nothing was written. */
    public long add(T item) {
        return add(item, true);
    }

    public long add(T item, boolean sendEvent) {
        long rowId = insert(item);
        // SQLiteDatabase.insert returns -1 on failure, and insert below returns -1 when there is
        // no database or the item is null; only a positive id counts as added.
        if (rowId > 0) {
            postEvent(getAddEventId(), single(item), sendEvent);
        }
        return rowId;
    }

    private long insert(T item) {
        SQLiteDatabase db = getDb();
        if (db == null || item == null) {
            return -1;
        }
        long rowId = db.insert(mDbInfo.tableName, null, item.getContentValues());
        // The row id is copied back only on success, so a failed insert leaves the item's old row
        // id.
        if (rowId > 0) {
            item.setRowId(rowId);
        }
        return rowId;
    }

    /** Inserts all items in one transaction; returns how many were inserted. */
    public int addList(List<T> list) {
        return addList(list, true);
    }

    public int addList(List<T> list, boolean sendEvent) {
        SQLiteDatabase db = getDb();
        if (db == null || list == null || list.isEmpty()) {
            return 0;
        }
        List<T> added = new ArrayList<T>();
        db.beginTransaction();
        try {
            // A failed insert does not stop the loop, and setTransactionSuccessful still runs, so
            // the other items are committed. For example, 3 items with 1 failing returns 2, and
            // the add event lists those 2.
            for (T item : list) {
                if (insert(item) > 0) {
                    added.add(item);
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        // Posted after endTransaction, so listeners reading the table see the committed rows.
        postEvent(getAddEventId(), added, sendEvent);
        return added.size();
    }

    /** Updates the stored row that matches the item, or inserts it when there is none. */
    public boolean addOrUpdate(T item) {
        return addOrUpdate(item, true);
    }

    public boolean addOrUpdate(T item, boolean sendEvent) {
        if (item == null) {
            return false;
        }
        // An existing row that already holds the same values is not rewritten (see updateRow), so
        // this returns false for an unchanged item.
        if (exist(item)) {
            return update(item, sendEvent) > 0;
        }
        return add(item, sendEvent) > 0;
    }

    public void addOrUpdateList(List<T> list) {
        addOrUpdateList(list, true);
    }

    public void addOrUpdateList(List<T> list, boolean sendEvent) {
        SQLiteDatabase db = getDb();
        if (db == null || list == null || list.isEmpty()) {
            return;
        }
        List<T> added = new ArrayList<T>();
        List<T> updated = new ArrayList<T>();
        db.beginTransaction();
        try {
            for (T item : list) {
                // The transaction's db is passed in so that the check uses the same database
                // object as the writes.
                if (exist(item, db)) {
                    if (updateRow(db, item) > 0) {
                        updated.add(item);
                    }
                } else if (insert(item) > 0) {
                    added.add(item);
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        // When both kinds of change happen, the add event goes out before the modify event.
        postEvent(getAddEventId(), added, sendEvent);
        postEvent(getMODEventId(), updated, sendEvent);
    }

    /**
     * Writes the item over the row it matches. A row that already holds exactly these values is
     * left alone and counts 0, so no modify event fires for it.
     */
    public int update(T item) {
        return update(item, true);
    }

    public int update(T item, boolean sendEvent) {
        SQLiteDatabase db = getDb();
        if (db == null || item == null) {
            return 0;
        }
        int count = updateRow(db, item);
        if (count > 0) {
            postEvent(getMODEventId(), single(item), sendEvent);
        }
        return count;
    }

    private int updateRow(SQLiteDatabase db, T item) {
        ContentValues values = item.getContentValues();
        // Skips the write when some row already holds every value of the item, so re-saving an
        // unchanged item gives 0 and no modify event. The match is on all columns, not just the
        // where columns.
        if (existAccurate(values)) {
            return 0;
        }
        // Updates every row that the item's where clause matches, so the count can exceed 1.
        return db.update(mDbInfo.tableName, values, item.getWhereSql(), item.getWhereArgsValue());
    }

    public int updateList(List<T> list) {
        return updateList(list, true);
    }

    public int updateList(List<T> list, boolean sendEvent) {
        SQLiteDatabase db = getDb();
        if (db == null || list == null || list.isEmpty()) {
            return 0;
        }
        List<T> updated = new ArrayList<T>();
        db.beginTransaction();
        try {
            for (T item : list) {
                if (updateRow(db, item) > 0) {
                    updated.add(item);
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        postEvent(getMODEventId(), updated, sendEvent);
        return updated.size();
    }

    /** Deletes the row with this primary key. */
    public int del(long rowId) {
        return del(rowId, true);
    }

    public int del(long rowId, boolean sendEvent) {
        SQLiteDatabase db = getDb();
        if (db == null) {
            return 0;
        }
        // Read before the delete, since afterwards the rows are gone and the event could not carry
        // their contents.
        List<T> items = getSelectItemList(mDbInfo.primaryKey + " = ?", new String[]{rowId + ""});
        int count = db.delete(mDbInfo.tableName, mDbInfo.primaryKey + " = ?", new String[]{rowId + ""});
        if (count > 0) {
            postEvent(getDELEventId(), items, sendEvent);
        }
        return count;
    }

    /** Deletes the rows that match the item. */
    public int del(T item) {
        return del(item, true);
    }

    public int del(T item, boolean sendEvent) {
        SQLiteDatabase db = getDb();
        if (db == null || item == null) {
            return 0;
        }
        // The event carries the given item, not the stored rows, even when the where clause
        // removed several rows.
        int count = db.delete(mDbInfo.tableName, item.getWhereSql(), item.getWhereArgsValue());
        if (count > 0) {
            postEvent(getDELEventId(), single(item), sendEvent);
        }
        return count;
    }

    public int delList(List<T> list) {
        return delList(list, true);
    }

    public int delList(List<T> list, boolean sendEvent) {
        SQLiteDatabase db = getDb();
        if (db == null || list == null || list.isEmpty()) {
            return 0;
        }
        List<T> deleted = new ArrayList<T>();
        db.beginTransaction();
        try {
            for (T item : list) {
                // Each item's count is checked on its own; items that match no row are left out of
                // the event and the returned size.
                if (db.delete(mDbInfo.tableName, item.getWhereSql(), item.getWhereArgsValue()) > 0) {
                    deleted.add(item);
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        postEvent(getDELEventId(), deleted, sendEvent);
        return deleted.size();
    }

    /** Empties the table; the delete event carries the rows that were there. */
    public int delAll() {
        SQLiteDatabase db = getDb();
        if (db == null) {
            return 0;
        }
        List<T> items = getAllItem();
        // A where clause of "1" deletes all rows and makes SQLite report how many were removed.
        // The event is always requested here, because this method has no sendEvent choice.
        int count = db.delete(mDbInfo.tableName, "1", null);
        if (count > 0) {
            postEvent(getDELEventId(), items, true);
        }
        return count;
    }

    public List<T> getAllItem() {
        return getSelectItemList(null, null, null, null);
    }

    public List<T> getSelectItemList(String selection, String[] selectionArgs) {
        return getSelectItemList(selection, selectionArgs, null, null);
    }

    /** Never null; empty when nothing matches or no database is open. */
    public List<T> getSelectItemList(String selection, String[] selectionArgs, String orderBy, String limit) {
        SQLiteDatabase db = getDb();
        if (db == null) {
            return new ArrayList<T>();
        }
        // A null column list reads every column, so convertFrom sees the whole row; a null
        // selection, order or limit means all rows, in any order, with no limit.
        return readItems(db.query(mDbInfo.tableName, null, selection, selectionArgs, null, null, orderBy, limit));
    }

    /** Runs a whole SELECT over this table and reads each row as an item. */
    public List<T> rawQueryItemList(String sql, String[] selectionArgs) {
        SQLiteDatabase db = getDb();
        if (db == null) {
            return new ArrayList<T>();
        }
        // Each result row is read as an item, so the SELECT must return the columns that
        // convertFrom reads.
        return readItems(db.rawQuery(sql, selectionArgs));
    }

    private List<T> readItems(Cursor cursor) {
        List<T> list = new ArrayList<T>();
        try {
            // Makes a fresh item for each row with getNewItem; the cursor is closed in finally
            // even if convertFrom throws.
            while (cursor.moveToNext()) {
                T item = getNewItem();
                item.convertFrom(cursor);
                list.add(item);
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    /** True when a row matches the item's where columns. */
    public boolean exist(T item) {
        SQLiteDatabase db = getDb();
        return db != null && exist(item, db);
    }

    /**
     * Takes the database as a parameter so callers inside a transaction can count on the same
     * object; a null item counts as absent.
     */
    public boolean exist(T item, SQLiteDatabase db) {
        if (item == null) {
            return false;
        }
        return count(db, item.getWhereSql(), item.getWhereArgsValue()) > 0;
    }

    /** True when a row holds exactly these values in every given column. */
    public boolean existAccurate(ContentValues values) {
        SQLiteDatabase db = getDb();
        if (db == null || values == null || values.size() == 0) {
            return false;
        }
        StringBuilder where = new StringBuilder();
        List<String> args = new ArrayList<String>();
        for (Map.Entry<String, Object> entry : values.valueSet()) {
            if (where.length() > 0) {
                where.append(" AND ");
            }
            Object value = entry.getValue();
            // A null value gets IS NULL, because = NULL never matches in SQL.
            if (value == null) {
                where.append(entry.getKey()).append(" IS NULL");
            } else {
                where.append(entry.getKey()).append(" = ?");
                // Booleans become "1" or "0" to match how SQLite stores them from ContentValues,
                // and other values use toString. For example, {name="a", flag=true, note=null}
                // gives name = ? AND flag = ? AND note IS NULL with args ["a", "1"], in valueSet
                // order.
                args.add(value instanceof Boolean ? (((Boolean) value) ? "1" : "0") : value.toString());
            }
        }
        return count(db, where.toString(), args.toArray(new String[0])) > 0;
    }

    private int count(SQLiteDatabase db, String selection, String[] selectionArgs) {
        Cursor cursor = db.query(mDbInfo.tableName, new String[]{"COUNT(*)"}, selection, selectionArgs, null, null, null);
        try {
            // A cursor with no first row counts as 0.
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
        }
    }
}
