/*
 * Keeps chat messages in the message table and sends most writes through one Handler bound to the
 * chat looper, so writes from other threads are queued and applied in order on that one thread.
 * Each write override checks isMsgLooper. On the chat thread it calls the inherited Storage method
 * at once and returns its result; on any other thread it posts the same call and returns a
 * placeholder 0 or false. The MAX(f_svrId) queries and the svrId/msgId delete helpers instead run
 * on the calling thread against StorageManager's current database. Those helpers and updateByMsgId
 * post ON_STG_MSG_* events through EventCenter, with the affected messages as a list, only when
 * rows were actually changed.
 */
package com.tencent.gamehelper.storage;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;

import com.tencent.gamehelper.device.DeviceInfo;
import com.tencent.gamehelper.event.EventId;
import com.tencent.gamehelper.event.EventCenter;
import com.tencent.gamehelper.manager.OfficialAccountManager;
import com.tencent.gamehelper.model.DBItem;
import com.tencent.gamehelper.model.MsgInfo;
import com.tencent.gamehelper.model.OfficialAccountsItem;
import com.tencent.gamehelper.model.Session;
import com.tencent.gamehelper.utils.AccountUtil;

import java.util.ArrayList;
import java.util.List;

public class MsgStorage extends Storage<MsgInfo>
{
    /**
     * Lazily created singleton; volatile makes the double-checked null test in getInstance see a
     * fully built instance.
     */
    private static volatile MsgStorage sInstance = null;

    /**
     * Bound to the chat looper at construction, so DeviceInfo must already provide that looper
     * when getInstance first runs. Every posted runnable executes serially on that thread.
     */
    private Handler mMsgHandler = new Handler(DeviceInfo.getInstance().getChatLooper());

    /**
     * The lock is taken only while no instance exists, and the second null test inside it stops
     * two racing threads from each constructing one.
     */
    public static MsgStorage getInstance()
    {
        if (sInstance == null) {
            synchronized (MsgStorage.class)
            {
                if (sInstance == null)
                    sInstance = new MsgStorage();
            }
        }
        return sInstance;
    }

    @Override
    public DBItem.DBInfo getDBInfo()
    {
        // Builds a throwaway MsgInfo only to read its table description.
        return new MsgInfo().getDBInfo();
    }

    @Override
    public MsgInfo getNewItem() {
        return new MsgInfo();
    }

    @Override
    public EventId getAddEventId() {
        return EventId.ON_STG_MSG_ADD;
    }

    @Override
    public EventId getMODEventId() {
        return EventId.ON_STG_MSG_MOD;
    }

    @Override
    public EventId getDELEventId() {
        return EventId.ON_STG_MSG_DEL;
    }
    /**
     * Returns the largest f_svrId in the whole message table, or 0 when none can be read. It runs
     * on the calling thread, not through the chat handler, so it may not yet see writes still
     * queued there.
     */
    public long getMaxMsgId()
    {
        Cursor cursor = null;
        SQLiteDatabase db = StorageManager.getInstance().getCurDb();
        long maxMsgId = 0;
        try
        {
            cursor = db.query(MsgInfo.dbInfo.tableName, new String[]{"MAX(f_svrId)"}, null, null, null, null, null);
            // An aggregate query yields one row even on an empty table, where the value is SQL
            // NULL; the catch falls back to 0 if reading it throws.
            if (cursor.moveToFirst() && !cursor.isAfterLast())
            {
                try
                {
                    maxMsgId = cursor.getLong(0);
                }
                catch (Throwable e)
                {
                    maxMsgId = 0;
                }
            }
        }
        finally
        {
            // Closing in finally releases the cursor even when the query or the read throws.
            if (cursor != null)
            {
                cursor.close();
                cursor = null;
            }
        }
        return maxMsgId;
    }
    /**
     * Same MAX(f_svrId) lookup as getMaxMsgId, limited to one group's rows with f_msgType 0 and
     * f_hostType 0; returns 0 if nothing can be read.
     */
    public long getGroupMaxMsgIdWithGuest(long groupId)
    {
        Cursor cursor = null;
        SQLiteDatabase db = StorageManager.getInstance().getCurDb();
        long maxMsgId = 0;
        try
        {
            cursor = db.query(MsgInfo.dbInfo.tableName, new String[]{"MAX(f_svrId)"}, "f_msgType = 0 AND f_groupId = ? AND f_hostType = 0", new String[]{groupId + ""}, null, null, null);
            if (cursor.moveToFirst() && !cursor.isAfterLast())
            {
                try
                {
                    maxMsgId = cursor.getLong(0);
                }
                catch (Throwable e)
                {
                    maxMsgId = 0;
                }
            }
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
                cursor = null;
            }
        }
        return maxMsgId;
    }
    /**
     * Counterpart of getGroupMaxMsgIdWithGuest for rows whose f_hostType is 1 or 2, with the same
     * message type filter, group filter and 0 fallback.
     */
    public long getGroupMaxMsgIdWithHost(long groupId)
    {
        Cursor cursor = null;
        SQLiteDatabase db = StorageManager.getInstance().getCurDb();
        long maxMsgId = 0;
        try
        {
            cursor = db.query(MsgInfo.dbInfo.tableName, new String[]{"MAX(f_svrId)"}, "f_msgType = 0 AND  f_groupId = ? AND f_hostType IN (1,2)", new String[]{groupId + ""}, null, null, null);
            if (cursor.moveToFirst() && !cursor.isAfterLast())
            {
                try
                {
                    maxMsgId = cursor.getLong(0);
                }
                catch (Throwable e)
                {
                    maxMsgId = 0;
                }
            }
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
                cursor = null;
            }
        }
        return maxMsgId;
    }

    /***
     * 获取官方小助手的最大消息id
     */
    public long getGameOffMaxMsgId(int gameId)
    {
        // Finds the highest f_svrId among type 3 messages sent to the current role from any
        // official account listed for the given game. With no accounts it returns 0 without
        // querying.
        List<OfficialAccountsItem> list = OfficialAccountManager.getInstance().getOfficialAccountListByGameId(gameId);
        if (list == null || list.size() <= 0)
        {
            return  0;
        }
        Cursor cursor = null;
        // Builds the IN list by hand: for accounts 101 and 102 the loop gives "(101 , 102)". The
        // ids go into the SQL text itself, not through bind arguments.
        String acountIds = "(";
        for (int i = 0; i < list.size(); ++i)
        {
            if (i == 0)
            {
                acountIds = acountIds + list.get(i).f_accountId;
            }
            else
            {
                acountIds = acountIds + " , " + list.get(i).f_accountId;
            }
        }
        acountIds += ")";

        String roleId = AccountUtil.getCurrentRoleId();
        SQLiteDatabase db = StorageManager.getInstance().getCurDb();
        long maxMsgId = 0;
        try
        {
            // Only the role id is bound; the account list is the literal string built above.
            cursor = db.query(MsgInfo.dbInfo.tableName, new String[]{"MAX(f_svrId)"}, "f_msgType = 3 AND f_toRoleId = ? AND f_fromRoleId IN " + acountIds, new String[]{roleId + ""}, null, null, null);
            if (cursor.moveToFirst() && !cursor.isAfterLast())
            {
                try
                {
                    maxMsgId = cursor.getLong(0);
                }
                catch (Throwable e)
                {
                    maxMsgId = 0;
                }
            }
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
                cursor = null;
            }
        }
        return maxMsgId;
    }

    /**
     * True when called on the chat looper's thread. The write methods use it to run inline, so a
     * queued task that calls another write runs that write at once rather than queueing behind
     * itself.
     */
    private  boolean isMsgLooper() {
        return mMsgHandler.getLooper().getThread() == Thread.currentThread();
    }

    /**
     * Shorthand that always sends the modify event.
     */
    public void updateByMsgId(final MsgInfo msgInfo)
    {
        updateByMsgId(msgInfo, true);
    }

    /**
     * Deletes every stored message of a session on the chat thread. It calls db.delete directly
     * and posts no delete event, unlike deleteByMsgId.
     */
    public void delMsgBySession(final Session session)
    {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // The null check runs inside the task, so a null session still posts one no-op
                // task when called off the chat thread.
                if(session == null)
                {
                    return;
                }
                SQLiteDatabase db = StorageManager.getInstance().getCurDb();
                String sql;
                String[] whereArg;
                // One-to-one session: match messages in either direction between f_roleId and
                // f_belongRoleId, so both sent and received rows go. For example, roles 7 and 9
                // with type 1 match both (to 7, from 9) and (to 9, from 7).
                if(session.f_groupId == 0)
                {
                    sql = "(f_toRoleId = ? AND f_fromRoleId = ? AND f_msgType = ?) OR (f_toRoleId = ? AND f_fromRoleId = ? AND f_msgType = ?)";
                    whereArg = new String[]{session.f_roleId + "", session.f_belongRoleId + "", session.f_sessionType + "", session.f_belongRoleId + "", session.f_roleId + "", session.f_sessionType + ""};
                }
                else
                {
                    // Group session: its f_roleId is used as the f_groupId to match.
                    sql = "f_groupId = ? AND f_msgType = ?";
                    whereArg = new String[]{session.f_roleId + "", session.f_sessionType + ""};
                }
                db.delete(MsgInfo.dbInfo.tableName, sql, whereArg);
            }
        };
        if (isMsgLooper()) {
            runnable.run();
        } else {
            mMsgHandler.post(runnable);
        }
    }

    /**
     * Removes all messages one sender posted in one group, on the chat thread.
     */
    public void deleteSomeoneMsg(final long groupId, final long f_fromRoleId)
    {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                String sql;
                String[] whereArg;
                sql = "f_groupId = ? AND f_fromRoleId = ?";
                whereArg = new String[]{groupId + "", f_fromRoleId + ""};
                // Reading the rows first gives delList the items it needs; when none match,
                // nothing is deleted.
                List<MsgInfo> delMsgList = getSelectItemList(sql, whereArg);
                if(delMsgList.size() > 0) {
                    // This already runs on the chat thread, so the delList override calls the
                    // inherited delete inline instead of posting again.
                    MsgStorage.getInstance().delList(delMsgList);
                }
            }
        };
        if (isMsgLooper()) {
            runnable.run();
        } else {
            mMsgHandler.post(runnable);
        }
    }

    /**
     * Off the chat thread the insert is only queued and 0 is returned, so callers there cannot use
     * the result. The item is captured by reference, so changing it before the task runs changes
     * what gets stored.
     */
    @Override
    public long add(final MsgInfo item) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                MsgStorage.super.add(item);
            }
        };
        if (isMsgLooper()) {
            return super.add(item);
        } else {
            mMsgHandler.post(runnable);
        }
        // Placeholder result for the posted case.
        return 0;
    }

    @Override
    public long add(final MsgInfo item, final boolean sendEvent) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                MsgStorage.super.add(item, sendEvent);
            }
        };
        if (isMsgLooper()) {
            return super.add(item, sendEvent);
        } else {
            mMsgHandler.post(runnable);
        }
        return 0;
    }

    /**
     * Same threading rule for lists: the posted task reads the list later, so the caller should
     * not modify it after the call.
     */
    @Override
    public int addList(final List<MsgInfo> list) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                MsgStorage.super.addList(list);
            }
        };
        if (isMsgLooper()) {
            return super.addList(list);
        } else {
            mMsgHandler.post(runnable);
        }
        return 0;
    }

    @Override
    public int addList(final List<MsgInfo> list, final boolean sendEvent) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                MsgStorage.super.addList(list, sendEvent);
            }
        };
        if (isMsgLooper()) {
            return super.addList(list, sendEvent);
        } else {
            mMsgHandler.post(runnable);
        }
        return 0;
    }

    /**
     * Off the chat thread false is returned whatever the eventual outcome.
     */
    @Override
    public boolean addOrUpdate(final MsgInfo item) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                MsgStorage.super.addOrUpdate(item);
            }
        };
        if (isMsgLooper()) {
            return super.addOrUpdate(item);
        } else {
            mMsgHandler.post(runnable);
        }
        return false;
    }

    @Override
    public boolean addOrUpdate(final MsgInfo item, final boolean sendEvent) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                MsgStorage.super.addOrUpdate(item, sendEvent);
            }
        };
        if (isMsgLooper()) {
            return super.addOrUpdate(item, sendEvent);
        } else {
            mMsgHandler.post(runnable);
        }
        return false;
    }

    /**
     * There is no result to return, so callers off the chat thread cannot tell when the write has
     * finished.
     */
    @Override
    public void addOrUpdateList(final List<MsgInfo> list) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                MsgStorage.super.addOrUpdateList(list);
            }
        };
        if (isMsgLooper()) {
            super.addOrUpdateList(list);
        } else {
            mMsgHandler.post(runnable);
        }
    }

    @Override
    public void addOrUpdateList(final List<MsgInfo> list, final boolean sendEvent) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                MsgStorage.super.addOrUpdateList(list, sendEvent);
            }
        };
        if (isMsgLooper()) {
            super.addOrUpdateList(list, sendEvent);
        } else {
            mMsgHandler.post(runnable);
        }
    }

    /**
     * Off the chat thread 0 is returned even if rows will later be updated.
     */
    @Override
    public int update(final MsgInfo item) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                MsgStorage.super.update(item);
            }
        };
        if (isMsgLooper()) {
            return super.update(item);
        } else {
            mMsgHandler.post(runnable);
        }
        return 0;
    }

    @Override
    public int update(final MsgInfo item, final boolean sendEvent) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                MsgStorage.super.update(item, sendEvent);
            }
        };
        if (isMsgLooper()) {
            return super.update(item, sendEvent);
        } else {
            mMsgHandler.post(runnable);
        }
        return 0;
    }

    @Override
    public int updateList(final List<MsgInfo> list) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                MsgStorage.super.updateList(list);
            }
        };
        if (isMsgLooper()) {
            return super.updateList(list);
        } else {
            mMsgHandler.post(runnable);
        }
        return 0;
    }

    @Override
    public int updateList(final List<MsgInfo> list, final boolean sendEvent) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                MsgStorage.super.updateList(list, sendEvent);
            }
        };
        if (isMsgLooper()) {
            return super.updateList(list, sendEvent);
        } else {
            mMsgHandler.post(runnable);
        }
        return 0;
    }

    /**
     * Every delete override follows the same inline-or-post pattern and returns 0 when posted.
     */
    @Override
    public int del(final long rowId) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                MsgStorage.super.del(rowId);
            }
        };
        if (isMsgLooper()) {
            return super.del(rowId);
        } else {
            mMsgHandler.post(runnable);
        }
        return 0;
    }

    @Override
    public int del(final long rowId, final boolean sendEvent) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                MsgStorage.super.del(rowId, sendEvent);
            }
        };
        if (isMsgLooper()) {
            return super.del(rowId, sendEvent);
        } else {
            mMsgHandler.post(runnable);
        }
        return 0;
    }

    @Override
    public int del(final MsgInfo item) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                MsgStorage.super.del(item);
            }
        };
        if (isMsgLooper()) {
            return super.del(item);
        } else {
            mMsgHandler.post(runnable);
        }
        return 0;
    }

    @Override
    public int del(final MsgInfo item, final boolean sendEvent) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                MsgStorage.super.del(item, sendEvent);
            }
        };
        if (isMsgLooper()) {
            return super.del(item, sendEvent);
        } else {
            mMsgHandler.post(runnable);
        }
        return 0;
    }

    /**
     * When posted, it runs after writes already queued on the chat thread, so rows from those
     * writes are removed too.
     */
    @Override
    public int delAll() {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                MsgStorage.super.delAll();
            }
        };
        if (isMsgLooper()) {
            return super.delAll();
        } else {
            mMsgHandler.post(runnable);
        }
        return 0;
    }

    @Override
    public int delList(final List<MsgInfo> list) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                MsgStorage.super.delList(list);
            }
        };
        if (isMsgLooper()) {
            return super.delList(list);
        } else {
            mMsgHandler.post(runnable);
        }
        return 0;
    }

    @Override
    public int delList(final List<MsgInfo> list, final boolean sendEvent) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                MsgStorage.super.delList(list, sendEvent);
            }
        };
        if (isMsgLooper()) {
            return super.delList(list, sendEvent);
        } else {
            mMsgHandler.post(runnable);
        }
        return 0;
    }

    /**
     * Deletes by client message id on the calling thread, bypassing the chat handler. The delete
     * event carries the passed object rather than a row read back from the table, and is sent only
     * when a row was removed.
     */
    public void deleteByMsgId(MsgInfo msg)
    {
        if(msg == null)
        {
            return;
        }
        SQLiteDatabase db = StorageManager.getInstance().getCurDb();
        String sql = "f_msgId = ?";
        String[] whereArg = new String[]{msg.f_msgId + ""};
        int  result = db.delete(MsgInfo.dbInfo.tableName, sql, whereArg);
        if (result > 0)
        {
            EventId eventId = getDELEventId();
            if (eventId != null) {
                List<MsgInfo> list = new ArrayList<MsgInfo>();
                list.add(msg);
                EventCenter.getInstance().postEvent(eventId, list);
            }
        }
    }

    /**
     * Keeps the row with msg's f_msgId and deletes every other row with the same f_svrId. For
     * example, with rows msgId 5 and 6 both at svrId 900, a call with msgId 6 removes row 5. Runs
     * on the calling thread.
     */
    public void deleteDuplicateMsgBySvrId(MsgInfo msg)
    {
        if(msg == null)
        {
            return;
        }
        // Read before deleting, because the rows are gone afterwards. The list holds only the
        // rows that are removed, not the one that is kept.
        List<MsgInfo> list = getSelectItemList("f_svrId = ? AND f_msgId != ?", new String[]{msg.f_svrId + "", msg.f_msgId + ""});
        SQLiteDatabase db = StorageManager.getInstance().getCurDb();
        String sql = "f_svrId = ? AND f_msgId != ?";
        String[] whereArg = new String[]{msg.f_svrId + "", msg.f_msgId + ""};
        // Uses the same where clause and arguments as the read above, so the event list describes
        // the rows this statement removes.
        int  result = db.delete(MsgInfo.dbInfo.tableName, sql, whereArg);
        if (result > 0)
        {
            EventId eventId = getDELEventId();
            if (eventId != null && list != null && list.size() > 0) {
                EventCenter.getInstance().postEvent(eventId, list);
            }
        }
    }

    /**
     * Deletes every row with msg's f_svrId, msg's own row included, on the calling thread.
     */
    public void deleteBySvrId(MsgInfo msg)
    {
        if(msg == null)
        {
            return;
        }
        // Read first for the same reason as in deleteDuplicateMsgBySvrId: the event needs the rows
        // before they are gone.
        List<MsgInfo> list = getMsgListBySvrId(msg);
        SQLiteDatabase db = StorageManager.getInstance().getCurDb();
        String sql = "f_svrId = ? ";
        String[] whereArg = new String[]{msg.f_svrId + ""};
        int  result = db.delete(MsgInfo.dbInfo.tableName, sql, whereArg);
        if (result > 0)
        {
            EventId eventId = getDELEventId();
            if (eventId != null && list != null && list.size() > 0) {
                EventCenter.getInstance().postEvent(eventId, list);
            }
        }
    }

    /**
     * Returns null for a null msg, otherwise whatever getSelectItemList returns for the f_svrId
     * match.
     */
    public List<MsgInfo> getMsgListBySvrId(MsgInfo msg)
    {
        if(msg == null)
        {
            return null;
        }

        String sql = "f_svrId = ? ";
        String[] whereArg = new String[]{msg.f_svrId + ""};
        List<MsgInfo> list =  getSelectItemList(sql, whereArg);
        return list;
    }

    /**
     * Type 2 messages addressed to the given role, newest f_createTime first.
     */
    public List<MsgInfo> getSysMessageListByRoleId(long mRoleId) {
        return getSelectItemList("f_toRoleId = ? AND f_msgType = 2", new String[]{mRoleId + ""}, "f_createTime DESC", null);
    }

    /**
     * synchronized covers only building and posting the task; when it is posted, the task later
     * runs on the chat thread without this lock.
     */
    public synchronized void updateByMsgId(final MsgInfo msgInfo, final boolean sendEvent)
    {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // Before the update, other rows sharing a positive f_svrId are removed, so
                // afterwards only this msgId's row holds that svrId. A svrId of 0 or less skips
                // this step.
                if(msgInfo.f_svrId > 0)
                {
                    if (MsgStorage.getInstance().exist(msgInfo))
                    {
                        MsgStorage.getInstance().deleteDuplicateMsgBySvrId(msgInfo);
                    }
                }

                SQLiteDatabase db = StorageManager.getInstance().getCurDb();
                // Matches by f_msgId and writes all of msgInfo's content values over that row. If
                // no row has that msgId, nothing changes and no event is sent.
                int  result = db.update(getDBInfo().tableName, msgInfo.getContentValues(), "f_msgId = ?", new String[]{msgInfo.f_msgId + ""});
                if (result > 0 && sendEvent)
                {
                    EventId eventId = getMODEventId();
                    if (eventId != null) {
                        List<MsgInfo> list = new ArrayList<MsgInfo>();
                        list.add(msgInfo);
                        EventCenter.getInstance().postEvent(EventId.ON_STG_MSG_MOD, list);
                    }
                }
            }
        };
        // Runs inline on the chat thread and is queued otherwise.
        if (isMsgLooper()) {
            runnable.run();
        } else {
            mMsgHandler.post(runnable);
        }
    }
}
