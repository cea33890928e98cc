/*
 * Stores order rows and offers lookups and deletes built as where clauses over f_orderId, f_type,
 * f_callbackState and f_gameId. All three event ids are null. Its own query and delete methods run
 * on the caller's thread.
 */
package com.tencent.gamehelper.storage;

import android.database.sqlite.SQLiteDatabase;

import com.tencent.gamehelper.event.EventId;
import com.tencent.gamehelper.model.DBItem;
import com.tencent.gamehelper.model.Orders;
import com.tencent.gamehelper.utils.LogUtil2;

import java.util.List;

public class OrderStorage extends Storage<Orders>
{
    private static volatile OrderStorage mInstance;

    /**
     * Private, so getInstance is the only way to obtain an instance.
     */
    private OrderStorage() {
        // 空
    }

    public static OrderStorage getInstance()
    {
        if (mInstance == null) {
            synchronized (OrderStorage.class) {
                if (mInstance == null)
                    mInstance = new OrderStorage();
            }
        }
        return mInstance;
    }

    @Override
    public DBItem.DBInfo getDBInfo()
    {
        return Orders.dbInfo;
    }
    @Override
    public Orders getNewItem() {
        return new Orders();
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

    /**
     * Returns the first row matching both order id and type, or null when none match.
     */
    public Orders getOrder(String orderId, int type)
    {
        String sql = "f_orderId = ? AND f_type = ?";
        String[] whereArg = new String[]{orderId + "", type + ""};
        List<Orders> result = getSelectItemList(sql, whereArg);
        if(result != null && result.size() > 0)
        {
            return result.get(0);
        }
        return null;
    }
    /**
     * True when at least one order of this type has the given callback state.
     */
    public boolean isCallbackStateExist(int callbackState, int type)
    {
        String sql = "f_callbackState = ? AND f_type = ?";
        String[] whereArg = new String[]{callbackState + "", type + ""};
        List<Orders> result = getSelectItemList(sql, whereArg);
        if(result != null && result.size() > 0)
        {
            return true;
        }
        return false;
    }
    /**
     * Deletes matching rows and only logs the removed count; no event is sent.
     */
    public void deleteOrder(String orderId, int type)
    {
        SQLiteDatabase db = StorageManager.getInstance().getCurDb();
        String sql = "f_orderId = ? AND f_type = ?";
        String[] whereArg = new String[]{orderId, type + ""};
        int  result = db.delete(Orders.dbInfo.tableName, sql, whereArg);
        LogUtil2.log("delcount", "" + result);
    }
    /**
     * Removes every order of the type, whatever its game.
     */
    public void deleteOrderByType(int type)
    {
        SQLiteDatabase db = StorageManager.getInstance().getCurDb();
        String sql = "f_type = ?";
        String[] whereArg = new String[]{type + ""} ;
        int  result = db.delete(Orders.dbInfo.tableName, sql, whereArg);
        LogUtil2.log("delcount", "" + result);
    }
    /**
     * All orders of one type for one game.
     */
    public List<Orders> getOrders(int type, int gameId)
    {
        String sql = "f_type = ? AND f_gameId = ?";
        String[] whereArg = new String[]{type + "", gameId + ""};
        List<Orders> result = getSelectItemList(sql, whereArg);
        return result;
    }

}
