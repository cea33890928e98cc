package com.tencent.gamehelper.ui.personhomepage.presenter;

import com.tencent.gamehelper.ui.personhomepage.model.HomePageModel;

import org.json.JSONObject;

/**
 * Receives every answer HomePageModel's requests get, tagged with the request kind.
 */
public interface HomePageScenePresenter {
    void onSceneResult(int errType, int errCode, String errMsg, JSONObject response, Object reserves,
                       HomePageModel.HomePageScene scene);
}
