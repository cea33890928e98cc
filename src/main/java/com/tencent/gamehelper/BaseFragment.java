/*
 * Base fragment that adds one progress dialog, a toast helper, a statistics event each time the
 * fragment becomes visible, and a destroyed check that also consults the host activity. Dialog
 * work is posted to the host activity's UI thread and is skipped while the fragment is detached.
 */
package com.tencent.gamehelper;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.squareup.leakcanary.RefWatcher;
import com.tencent.gamehelper.stats.StatReporter;
import com.tencent.gamehelper.view.TGTProgressDialog;
import com.tencent.gamehelper.view.TGTToast;
import com.tencent.stat.StatServiceImpl;

import java.util.Properties;

public class BaseFragment extends Fragment {
    private TGTProgressDialog progressDialog;
    private boolean destroyed;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    /**
     * The previous dialog is hidden before a new one is shown, both on the UI thread; while
     * detached nothing happens.
     */
    protected void showProgress2(final String message) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        hideProgress2();
                        progressDialog = TGTProgressDialog.show(getActivity(), message);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    protected void hideProgress2() {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            // cancel rather than dismiss, so an attached cancel listener also
                            // fires.
                            progressDialog.cancel();
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    protected void showToast2(String message) {
        TGTToast.showToast(getActivity(), message, Toast.LENGTH_SHORT);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A dialog left from earlier is made cancelable again when the fragment resumes.
        if (progressDialog != null) {
            progressDialog.setCancelable(true);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // toUri is the part of toString before '{': a default string such as "NewsFragment{1a2b3c
        // ...}" becomes "NewsFragment", and a toString without '{' would make substring throw.
        // Absent arguments or parent are recorded as "null".
        if (isVisibleToUser) {
            Properties statProperties = StatReporter.createProperties("520");
            statProperties.put("toUri", "" + toString().substring(0, toString().indexOf('{')));
            statProperties.put("fragmentParams", "" + getArguments());
            statProperties.put("fragmentParent", "" + getParentFragment());
            StatServiceImpl.trackCustomKVEvent(getContext(), "22401", statProperties, MainApplication.getStatInfo());
        }
    }

    @Override
    public void onDestroy() {
        destroyed = true;
        super.onDestroy();
        // After super.onDestroy the fragment goes to the leak watcher unless watching is disabled.
        RefWatcher refWatcher = MainApplication.getRefWatcher();
        if (refWatcher != RefWatcher.DISABLED) {
            refWatcher.watch(this);
        }
    }

    /**
     * A detached fragment counts as finished; a BaseActivity host is asked through isDestroyed_,
     * which also covers its onDestroy having started, any other host only through isFinishing.
     */
    public boolean isDestroyedOrFinishing() {
        if (destroyed) return true;
        FragmentActivity fragmentActivity = getActivity();
        if (fragmentActivity == null) return true;
        else {
            if (fragmentActivity instanceof BaseActivity) {
                return ((BaseActivity)fragmentActivity).isDestroyed_();
            } else {
                return fragmentActivity.isFinishing();
            }
        }
    }
}
