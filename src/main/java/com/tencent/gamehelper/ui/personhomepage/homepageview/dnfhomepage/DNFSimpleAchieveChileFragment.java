/*
 * Simple achievement page: fetches one achievement image and link for the current role, shows the
 * image, and reports the link through CardReporter on tap. Creation, refresh, role change and
 * pull-down each call requestData, which needs only the roleId from the base fragment and queues a
 * GetSimpleAchieveScene whose listener fills the view on the UI thread.
 */
package com.tencent.gamehelper.ui.personhomepage.homepageview.dnfhomepage;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.common.log.TLog;
import com.tencent.common.util.UiHandler;
import com.tencent.gamehelper.dnf.R;
import com.tencent.gamehelper.netscene.GetSimpleAchieveScene;
import com.tencent.gamehelper.netscene.NetSceneQueue;
import com.tencent.gamehelper.netscene.OnNetEndListener;
import com.tencent.gamehelper.utils.CardReporter;

import org.json.JSONObject;

public class DNFSimpleAchieveChileFragment extends DNFBaseChileFragment {
    private static final String TAG = "homepage|" + DNFSimpleAchieveChileFragment.class.getSimpleName();

    /**
     * Bound in onCreateView; each successful reply sets its picture and click handler.
     */
    private ImageView imageView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dnf_simple_achieve, container, false);
        // Bound before requestData because the reply writes into imageView.
        imageView = (ImageView) view.findViewById(R.id.iv_simple_achieve);

        requestData();
        return view;
    }

    @Override
    public void refreshData() {
        requestData();
    }

    @Override
    public void onRoleChanged() {
        requestData();
    }

    @Override
    public void onRefresh() {
        requestData();
    }

    private void requestData(){
        // Only the role id is required here, since the scene is built from the role id alone; 0
        // skips the request.
        if (roleId == 0) {
            TLog.e(TAG, "role id = 0");
            return;
        }
        GetSimpleAchieveScene scene = new GetSimpleAchieveScene(roleId);
        scene.setCallback(netListener);
        TLog.d(TAG, "DNFGetSimpleAchieveScene begin request, roleid=" + roleId);
        NetSceneQueue.getInstance().enqueue(scene);
    }

    OnNetEndListener netListener = new OnNetEndListener() {
        @Override
        public void onNetEnd(final int flag, final int errCode, final String errMsg, final JSONObject data, Object obj) {
            // isDestroyedOrFinishing is checked before posting, not inside the posted task, and there is no
            // detached check.
            if (!isDestroyedOrFinishing()) {
                UiHandler.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Success needs flag and errCode both 0; otherwise errMsg is toasted. A
                        // success with no data object only logs a warning and leaves the previous
                        // image and handler.
                        if (flag == 0 && errCode == 0) {
                            final JSONObject achieveSingle = data.optJSONObject("data");
                            if (achieveSingle == null) {
                                TLog.w(TAG, "DNFGetSimpleAchieveScene rsp, data is null");
                            } else {
                                TLog.d(TAG, "DNFGetSimpleAchieveScene rsp, data=" + achieveSingle.toString());
                                final String url = achieveSingle.optString("url");
                                final String pic = achieveSingle.optString("pic");
                                // The click handler is replaced on every successful reply, so taps
                                // use the newest url; the other-user path also passes roleData.
                                imageView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (isMyHomepage()) {
                                            CardReporter.reportSelf(url, roleId);
                                        } else {
                                            CardReporter.reportOther(roleData, url, roleId);
                                        }
                                    }
                                });
                                // Universal Image Loader loads pic asynchronously into imageView.
                                ImageLoader.getInstance().displayImage(pic, imageView);
                            }
                        } else {
                            showToast(errMsg);
                        }
                    }
                });
            }
        }
    };
}
