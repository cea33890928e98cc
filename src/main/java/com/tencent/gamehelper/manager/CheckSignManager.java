/*
 * Requests upload signatures for a list of files and writes the returned sign, expiry and bucket
 * back onto those same UploadFile objects. updateListSign numbers the files from 1 in a JSON body
 * and queues a MomentSignNetScene through getMomentSign. In the network callback it maps each
 * numbered signList entry back to the file at that position, then calls the listener.
 */
package com.tencent.gamehelper.manager;

import com.tencent.gamehelper.model.UploadFile;
import com.tencent.gamehelper.netscene.MomentSignNetScene;
import com.tencent.gamehelper.netscene.NetSceneQueue;
import com.tencent.gamehelper.netscene.OnNetEndListener;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckSignManager {
    private static volatile CheckSignManager instance;

    public static CheckSignManager getInstance() {
        if (instance == null) {
            synchronized (CheckSignManager.class) {
                if (instance == null) {
                    instance = new CheckSignManager();
                }
            }
        }
        return instance;
    }

    /**
     * 刷新sign
     *
     * @param uploadFileList
     * @param type
     * @param uploadType
     * @param requestId
     * @param listener
     */
    public void updateListSign(List<UploadFile> uploadFileList, String type, int uploadType, int requestId, final UpdateSignListener listener) {
        // With no listener, nothing could receive the result, so no request is made.
        if (listener == null) {
            return;
        }

        JSONObject requestObject;
        if (uploadFileList != null && uploadFileList.size() > 0) {
            requestObject = new JSONObject();
        } else {
            // A null or empty list fails at once through onFailed, before any network call.
            listener.onFailed("图片数列为空");
            return;
        }

        for (int i = 0; i < uploadFileList.size(); i++) {
            UploadFile uploadFile = uploadFileList.get(i);
            try {
                // i + 1 is evaluated before the string concatenation, so the keys run 1, 2, and so
                // on; two files give {"1": pathA, "2": pathB}, and the response's signList is read
                // with the same keys.
                requestObject.put(i + 1 + "", uploadFile.destPath);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        String signBody = requestObject.toString();

        getMomentSign(type, uploadType, requestId, new OnNetEndListener() {
            @Override
            public void onNetEnd(int errType, int errCode, String errMsg, JSONObject responseObj, Object reqData) {
                String bucket = "";
                // Success requires both errType and errCode to be 0; a missing data or signList
                // object still reports Success, with the files unchanged and an empty bucket
                // string.
                if (errType == 0 && errCode == 0) {
                    if (responseObj != null) {
                        JSONObject dataObject = responseObj.optJSONObject("data");
                        if (dataObject != null) {
                            for (int i = 0; i < uploadFileList.size(); i++) {
                                UploadFile uploadFile = uploadFileList.get(i);
                                JSONObject signListObject = dataObject.optJSONObject("signList");
                                if (signListObject != null) {
                                    JSONObject item = signListObject.optJSONObject(i + 1 + "");
                                    if (item != null) {
                                        uploadFile.sign = item.optString("sign");
                                        uploadFile.expired = item.optInt("expired");
                                    }
                                }
                                // The listener's bucket argument receives the response's appId,
                                // while each file's bucket field receives the response's bucket
                                // value.
                                bucket = dataObject.optString("appId");
                                uploadFile.bucket = dataObject.optString("bucket");
                            }
                        }
                    }
                    listener.Success(uploadFileList, bucket);
                } else {
                    listener.onFailed(errMsg);
                }

            }
        }, signBody);
    }




    /**
     * Builds the scene from the request body, attaches the callback and queues it; the result
     * arrives only through the callback.
     */
    private void getMomentSign(String type, int uploadType, int requestId, OnNetEndListener listener, String signBody) {
        MomentSignNetScene momentSignNetScene = new MomentSignNetScene(type, uploadType, requestId, signBody);
        momentSignNetScene.setCallback(listener);
        NetSceneQueue.getInstance().add(momentSignNetScene);
    }



    /**
     * Result callback for updateListSign; each request calls at most one of the two methods.
     */
    public interface UpdateSignListener {

        void Success(List<UploadFile> uploadFileList, String bucket);

        void onFailed(String errMsg);
    }
}
