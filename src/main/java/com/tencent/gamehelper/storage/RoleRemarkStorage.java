/*
 * One shared Storage for RoleRemark rows, built on the first getInstance call. Writes post
 * ON_STG_ROLE_REMARK_ADD, _MOD or _DEL when they change rows and sendEvent is true. A list write
 * posts one event carrying every item that changed.
 */
package com.tencent.gamehelper.storage;

import com.tencent.gamehelper.event.EventId;
import com.tencent.gamehelper.model.DBItem;
import com.tencent.gamehelper.model.RoleRemark;

public class RoleRemarkStorage extends Storage<RoleRemark> {
    private static volatile RoleRemarkStorage sInstance = null;

    public static RoleRemarkStorage getInstance() {
        if (sInstance == null) {
            synchronized (RoleRemarkStorage.class) {
                if (sInstance == null)
                    sInstance = new RoleRemarkStorage();
            }
        }
        return sInstance;
    }

    @Override
    public DBItem.DBInfo getDBInfo() {
        return RoleRemark.dbInfo;
    }

    @Override
    public RoleRemark getNewItem() {
        return new RoleRemark();
    }

    @Override
    public EventId getAddEventId() {
        return EventId.ON_STG_ROLE_REMARK_ADD;
    }

    @Override
    public EventId getMODEventId() {
        return EventId.ON_STG_ROLE_REMARK_MOD;
    }

    @Override
    public EventId getDELEventId() {
        return EventId.ON_STG_ROLE_REMARK_DEL;
    }
}
