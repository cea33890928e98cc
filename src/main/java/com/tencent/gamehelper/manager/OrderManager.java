package com.tencent.gamehelper.manager;

import com.tencent.gamehelper.storage.OrderStorage;

/**
 * Pay orders kept in OrderStorage.
 */
public class OrderManager {
    private static volatile OrderManager sInstance = null;

    public static OrderManager getInstance() {
        if (sInstance == null) {
            synchronized (OrderManager.class) {
                if (sInstance == null)
                    sInstance = new OrderManager();
            }
        }
        return sInstance;
    }

    /** Drops every stored order of this type. */
    public void delOrderByType(int type) {
        OrderStorage.getInstance().deleteOrderByType(type);
    }
}
