/*
 * One shared Storage for InformationChannel rows, created on the first getInstance call. All three
 * event ids are null, and Storage posts nothing for a null id, so channel writes never post an
 * event. Readers see current rows only by querying, for instance through getChannels.
 */
package com.tencent.gamehelper.storage;

import com.tencent.gamehelper.event.EventId;
import com.tencent.gamehelper.model.DBItem;
import com.tencent.gamehelper.model.InformationChannel;

import java.util.List;

public class InfoChannelStorage extends Storage<InformationChannel> {
    private static volatile InfoChannelStorage sInstance = null;

    public static InfoChannelStorage getInstance() {
        if (sInstance == null) {
            synchronized (InfoChannelStorage.class) {
                if (sInstance == null)
                    sInstance = new InfoChannelStorage();
            }
        }
        return sInstance;
    }

    @Override
    public DBItem.DBInfo getDBInfo() {
        return InformationChannel.dbInfo;
    }

    @Override
    public InformationChannel getNewItem() {
        return new InformationChannel();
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

    /** The cached channel rows that match the selection. */
    public List<InformationChannel> getChannels(String selection, String[] selectionArgs) {
        // No order or limit is passed, and a null selection returns every stored channel.
        return getSelectItemList(selection, selectionArgs);
    }
}
