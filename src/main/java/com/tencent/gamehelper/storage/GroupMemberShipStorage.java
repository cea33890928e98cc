/*
 * Gives the app one shared store for GroupMemberShip rows. The first getInstance call runs the
 * Storage constructor, which registers the table with StorageManager. Every write that changes
 * rows posts ON_STG_GROUPMEMBERSHIP_ADD, _MOD or _DEL with the items involved, unless the caller
 * passes sendEvent false.
 */
package com.tencent.gamehelper.storage;

import com.tencent.gamehelper.event.EventId;
import com.tencent.gamehelper.model.DBItem;
import com.tencent.gamehelper.model.GroupMemberShip;

public class GroupMemberShipStorage extends Storage<GroupMemberShip> {
    private static volatile GroupMemberShipStorage sInstance = null;

    public static GroupMemberShipStorage getInstance() {
        if (sInstance == null) {
            synchronized (GroupMemberShipStorage.class) {
                // Checked again under the class lock so that two threads which both saw null
                // create only one instance.
                if (sInstance == null)
                    sInstance = new GroupMemberShipStorage();
            }
        }
        return sInstance;
    }

    @Override
    public DBItem.DBInfo getDBInfo() {
        return GroupMemberShip.dbInfo;
    }

    @Override
    public GroupMemberShip getNewItem() {
        return new GroupMemberShip();
    }

    @Override
    public EventId getAddEventId() {
        return EventId.ON_STG_GROUPMEMBERSHIP_ADD;
    }

    @Override
    public EventId getMODEventId() {
        return EventId.ON_STG_GROUPMEMBERSHIP_MOD;
    }

    @Override
    public EventId getDELEventId() {
        return EventId.ON_STG_GROUPMEMBERSHIP_DEL;
    }
}
