/*
 * Stores RemindMsg rows on the shared Storage base, as one instance made on the first getInstance
 * call. It adds lookups by group, type and read flag, and by server message id. No event ids are
 * set, so its writes post nothing.
 */
package com.tencent.gamehelper.storage;

import com.tencent.gamehelper.event.EventId;
import com.tencent.gamehelper.model.DBItem;
import com.tencent.gamehelper.model.RemindMsg;

import java.util.List;

public class RemindMsgStorage extends Storage<RemindMsg> {
    private static volatile RemindMsgStorage sInstance = null;

    public static RemindMsgStorage getInstance() {
        if (sInstance == null) {
            synchronized (RemindMsgStorage.class) {
                if (sInstance == null)
                    sInstance = new RemindMsgStorage();
            }
        }
        return sInstance;
    }

    @Override
    public DBItem.DBInfo getDBInfo() {
        return RemindMsg.dbInfo;
    }

    @Override
    public RemindMsg getNewItem() {
        return new RemindMsg();
    }

    @Override
    public EventId getAddEventId() {
        return null;
    }

    @Override
    public EventId getMODEventId() {
        return null;
    }

    @Override
    public EventId getDELEventId() {
        return null;
    }

    /** The reminders of one merge group and type in the given read state, oldest first. */
    public List<RemindMsg> search(String group, String remindType, int read) {
        // read + "" turns the int into a bind argument, for example 1 becomes "1". Ordering by
        // f_id ASC is what puts the oldest first.
        return getSelectItemList("f_group = ? AND f_remindType = ? AND f_read = ?",
                new String[]{group, remindType, read + ""}, "f_id ASC", null);
    }

    public boolean isRemindMsgExist(long svrId) {
        // Loads the full matching row just to test whether it is there; any row with this f_svrId
        // counts.
        return getRemindMsgBySvrId(svrId) != null;
    }

    /** The reminder stored for this server message id, or null. */
    public RemindMsg getRemindMsgBySvrId(long svrId) {
        List<RemindMsg> list = getSelectItemList("f_svrId = ?", new String[]{svrId + ""});
        // With several rows for one svrId, the first row the unordered query returns is taken;
        // with no row the result is null.
        return list.size() > 0 ? list.get(0) : null;
    }
}
