/*
 * Builds a request that sends the signed-in user's coordinates to the location endpoint,
 * optionally with a source tag. The base scene reads the path and parameters from this class, and
 * the response handler only shows the server's error message.
 */
package com.tencent.gamehelper.netscene;

import android.widget.Toast;

import com.tencent.gamehelper.MainApplication;
import com.tencent.gamehelper.manager.AccountMgr;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AddLocationScene extends BaseNetScene {

    /**
     * Filled once by a constructor and handed unchanged to the base class through getParams.
     */
    Map<String, Object> params = new HashMap<>();

    public AddLocationScene(double latitude, double longitude){
        AccountMgr.PlatformAccountInfo info = AccountMgr.getInstance().getPlatformAccountInfo();
        params.put("userId",info.userId);
        params.put("latitude",latitude);
        params.put("longitude",longitude);
    }

    public AddLocationScene(double latitude, double longitude,String from){
        AccountMgr.PlatformAccountInfo info = AccountMgr.getInstance().getPlatformAccountInfo();
        params.put("userId",info.userId);
        params.put("latitude",latitude);
        params.put("longitude",longitude);
        // The "from" key is present only when this overload is used.
        params.put("from",from);
    }

    @Override
    protected String getPath() {
        return "/user/addlocation";
    }

    @Override
    protected Map<String, Object> getParams() {
        return params;
    }

    @Override
    protected int onResponse(int errType, int errCode, String errMsg, JSONObject responseObj) {
        if(errType != 0 || errCode != 0){
            // Any transport or server error is shown as a short toast of errMsg; the result is 0
            // either way.
            Toast.makeText(MainApplication.getAppContext(),errMsg,Toast.LENGTH_SHORT).show();
        }
        return 0;
    }
}
