/*
 * One shared Storage for MomentPersonalData rows, built on the first getInstance call. Adds and
 * modifications post ON_STG_MOMENT_PERSONAL_ADD or _MOD with the items written. The delete id is
 * null, so deletes, including delAll, post nothing.
 */
package com.tencent.gamehelper.storage;

import com.tencent.gamehelper.event.EventId;
import com.tencent.gamehelper.model.DBItem;
import com.tencent.gamehelper.model.MomentPersonalData;

public class MomentPersonalStorage extends Storage<MomentPersonalData> {
    private static volatile MomentPersonalStorage sInstance = null;

    public static MomentPersonalStorage getInstance() {
        if (sInstance == null) {
            synchronized (MomentPersonalStorage.class) {
                if (sInstance == null)
                    sInstance = new MomentPersonalStorage();
            }
        }
        // volatile on sInstance lets the unlocked first check see a fully built instance.
        return sInstance;
    }

    @Override
    public DBItem.DBInfo getDBInfo() {
        return MomentPersonalData.dbInfo;
    }

    @Override
    public MomentPersonalData getNewItem() {
        return new MomentPersonalData();
    }

    @Override
    public EventId getAddEventId() {
        return EventId.ON_STG_MOMENT_PERSONAL_ADD;
    }

    @Override
    public EventId getMODEventId() {
        return EventId.ON_STG_MOMENT_PERSONAL_MOD;
    }

    @Override
    public EventId getDELEventId() {
        return null;
    }
}
