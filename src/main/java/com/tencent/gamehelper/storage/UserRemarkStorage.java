/*
 * One shared Storage for UserRemark rows, built on the first getInstance call. Writes that change
 * rows post ON_STG_USER_REMARK_ADD, _MOD or _DEL with the items concerned. Passing sendEvent false
 * to any write variant that takes it suppresses the event.
 */
package com.tencent.gamehelper.storage;

import com.tencent.gamehelper.event.EventId;
import com.tencent.gamehelper.model.DBItem;
import com.tencent.gamehelper.model.UserRemark;

public class UserRemarkStorage extends Storage<UserRemark> {
    private static volatile UserRemarkStorage sInstance = null;

    public static UserRemarkStorage getInstance() {
        if (sInstance == null) {
            synchronized (UserRemarkStorage.class) {
                if (sInstance == null)
                    sInstance = new UserRemarkStorage();
            }
        }
        return sInstance;
    }

    @Override
    public DBItem.DBInfo getDBInfo() {
        return UserRemark.dbInfo;
    }

    @Override
    public UserRemark getNewItem() {
        return new UserRemark();
    }

    @Override
    public EventId getAddEventId() {
        return EventId.ON_STG_USER_REMARK_ADD;
    }

    @Override
    public EventId getMODEventId() {
        return EventId.ON_STG_USER_REMARK_MOD;
    }

    @Override
    public EventId getDELEventId() {
        return EventId.ON_STG_USER_REMARK_DEL;
    }
}
