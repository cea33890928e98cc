/*
 * Opens the honor-time list. launch passes a role id and a user id as extras, and onCreate hosts a
 * HonorTimeFragment whose arguments copy those extras and add TAB_ID 6, the value HonorPicFragment
 * uses to skip local loading.
 */
package com.tencent.gamehelper.ui.auxiliary;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.tencent.gamehelper.BaseActivity;
import com.tencent.gamehelper.dnf.R;

public class HonorTimeActivity extends BaseActivity {
    public static void launch(Context context, long roleId, String userId) {
        Intent intent = new Intent(context, HonorTimeActivity.class);
        // Android requires FLAG_ACTIVITY_NEW_TASK to start an activity from a context that is not
        // an Activity.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra("roleId", roleId);
        intent.putExtra("userId", userId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_honor_time);

        Bundle param = getIntent().getExtras();

        Fragment fragment = Fragment.instantiate(this, HonorTimeFragment.class.getName(), param);

        Bundle bundle = new Bundle();
        // 保留启动参数中的roleId和userId
        if (param != null) {
            bundle.putAll(param);
        }
        bundle.putInt("TAB_ID", 6);

        // This replaces the bundle given to instantiate, which is why the extras are copied in
        // first; it has to happen before the transaction attaches the fragment.
        fragment.setArguments(bundle);

        getSupportFragmentManager().beginTransaction()
            .add(R.id.container, fragment).commit();

        setTitle("王者时刻");
    }
}
