package com.tencent.gamehelper.ui.information;

import com.tencent.gamehelper.model.Channel;
import com.tencent.gamehelper.model.GameItem;
import com.tencent.gamehelper.model.InformationBean;

import java.util.List;

/**
 * What the rows of an information list share: the game, the channel and its items, the stat ids
 * and positions, and where "remove from favorites" goes.
 */
public class InformationAdapterParams {
    public GameItem gameItem;
    public List<InformationBean> infoList;
    public Channel channel;
    public int eventId;
    public int modId;
    /** One-based positions of the channel and of the sub-channel, for the stats. */
    public int statChannel;
    public int statSubChannel;
    /** Leaves the channel name out of the detail page's title. */
    public boolean hideChannelName;
    public FavoriteHandler favoriteHandler;

    public interface FavoriteHandler {
        void removeFavorite(InformationBean bean);
    }
}
