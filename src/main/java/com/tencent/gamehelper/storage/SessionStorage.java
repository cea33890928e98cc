/*
 * Stores chat sessions and posts the ON_STG_SESSION_* events. Its only change to inherited
 * behavior is update, which turns a constraint failure into a delete followed by an add.
 */
package com.tencent.gamehelper.storage;

import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;

import com.tencent.gamehelper.event.EventId;
import com.tencent.gamehelper.model.DBItem;
import com.tencent.gamehelper.model.Session;

public class SessionStorage extends Storage<Session>
{
	// 单例
	private static volatile  SessionStorage sInstance = null;

	public static SessionStorage getInstance()
	{
		if (sInstance == null) {
			synchronized (SessionStorage.class)
			{
				if (sInstance == null)
					sInstance = new SessionStorage();
			}
		}
		return sInstance;
	}

	@Override
	public DBItem.DBInfo getDBInfo() {
		return new Session().getDBInfo();
	}

	@Override
	public Session getNewItem() {
		return new Session();
	}

	@Override
	public EventId getAddEventId() {
		return EventId.ON_STG_SESSION_ADD;
	}

	@Override
	public EventId getMODEventId() {
		return  EventId.ON_STG_SESSION_MOD;
	}

	@Override
	public EventId getDELEventId() {
		return EventId.ON_STG_SESSION_DEL;
	}

	/**
	 * On SQLiteConstraintException, the row matching the item's where clause is deleted, f_id is
	 * set to 0 and the item is added again, which is reported as 1 update. The re-add calls
	 * add(item) without passing sendEvent, and when no database is available the update is simply
	 * retried.
	 */
	@Override
	public int update(Session item, boolean sendEvent) {
		int updateCount = 0;
		try
		{
			updateCount = super.update(item, sendEvent);
		}
		catch (SQLiteConstraintException e)
		{
			// On a constraint conflict, replace the stored row with this item
			SQLiteDatabase db = StorageManager.getInstance().getCurDb();
			if(db != null)
			{
				db.delete(this.mDbInfo.tableName, item.getWhereSql(), item.getWhereArgs());
				item.f_id = 0;
				add(item);
				updateCount = 1;
			}
			else
			{
				updateCount = super.update(item, sendEvent);
			}

		}
		return updateCount;
	}
}
