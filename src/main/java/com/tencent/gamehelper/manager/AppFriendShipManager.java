package com.tencent.gamehelper.manager;

import com.tencent.gamehelper.model.AppFriendShip;
import com.tencent.gamehelper.storage.AppFriendShipStorage;

import java.util.List;

/**
 * Relations between platform users, as AppFriendShipStorage keeps them. f_type: 0 friend,
 * 1 stranger, 2 blacklisted.
 */
public class AppFriendShipManager {
    private static volatile AppFriendShipManager sInstance = null;

    public static AppFriendShipManager getInstance() {
        if (sInstance == null) {
            synchronized (AppFriendShipManager.class) {
                if (sInstance == null)
                    sInstance = new AppFriendShipManager();
            }
        }
        return sInstance;
    }

    /** Every relation the user holds, in their order. */
    public List<AppFriendShip> getAppShipByUserId(long belongToUserId) {
        return AppFriendShipStorage.getInstance().getSelectItemList("f_belongToUserId = ?",
                new String[]{belongToUserId + ""}, "f_order ASC", null);
    }

    /** The relation the owner holds to the user, or null. */
    public AppFriendShip getShip(long userId, long belongToUserId) {
        List<AppFriendShip> list = AppFriendShipStorage.getInstance().getSelectItemList(
                "f_userId = ? AND f_belongToUserId = ?", new String[]{userId + "", belongToUserId + ""});
        return list.size() > 0 ? list.get(0) : null;
    }

    /** Drops the stored relation the owner holds to the user, if any. */
    public void delShip(long userId, long belongToUserId) {
        AppFriendShip ship = getShip(userId, belongToUserId);
        if (ship != null) {
            AppFriendShipStorage.getInstance().del(ship);
        }
    }

    public boolean shipExist(long userId, long belongToUserId) {
        return getShip(userId, belongToUserId) != null;
    }

    public boolean isAppFriend(long userId, long belongToUserId) {
        AppFriendShip ship = getShip(userId, belongToUserId);
        return ship != null && ship.f_type == 0;
    }

    public boolean isAppStranger(long userId, long belongToUserId) {
        AppFriendShip ship = getShip(userId, belongToUserId);
        return ship != null && ship.f_type == 1;
    }

    /** True when the owner has blacklisted the user. */
    public boolean isAppBlacklist(long userId, long belongToUserId) {
        AppFriendShip ship = getShip(userId, belongToUserId);
        return ship != null && ship.f_type == 2;
    }
}
