/*
 * Opens a role's attribute page in a single-fragment activity. Every launch overload ends in the
 * four-argument one. That method puts the viewed role id and the viewer's role id into the intent,
 * using -1 when no viewer is given, and starts this activity. onCreate adds a
 * RoleAttributeFragment to the container and titles the activity with the role name the fragment
 * reports.
 */
package com.tencent.gamehelper.ui.chat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.gamehelper.BaseActivity;
import com.tencent.gamehelper.dnf.R;

/**
 * Hosts RoleAttributeFragment: the attribute page of the role in KEY_CHAT_CONTACT_PRIMARY_KEY, seen
 * by the role in KEY_CHAT_ROLE_PRIMARY_KEY (the current role when that is absent).
 */
public class RoleAttributeActivity extends BaseActivity {

    public static void launch(Context context, long roleId) {
        launch(context, roleId, -1, new Intent());
    }

    public static void launch(Context context, long roleId, long selfRoleId) {
        launch(context, roleId, selfRoleId, new Intent());
    }

    /**
     * A caller's intent keeps its own extras and flags; only its target class and the two ids are
     * set here.
     */
    public static void launch(Context context, long roleId, long selfRoleId, Intent intent) {
        intent.setClass(context, RoleAttributeActivity.class);
        intent.putExtra("KEY_CHAT_CONTACT_PRIMARY_KEY", roleId);
        intent.putExtra("KEY_CHAT_ROLE_PRIMARY_KEY", selfRoleId);
        context.startActivity(intent);
    }

    public static void launchByRoleId(Activity activity, long roleId) {
        launch(activity, roleId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_main_content);
        RoleAttributeFragment fragment = new RoleAttributeFragment();
        fragment.setArguments(new Bundle());
        // The fragment calls back with the role name, and each name it reports becomes the title.
        fragment.setBanner(new RoleAttributeFragment.RoleNameCallback() {
            @Override
            public void onRoleNameChanged(CharSequence roleName) {
                setTitle(roleName);
            }
        });
        // commitAllowingStateLoss lets the transaction run even after the activity's state was
        // saved, at the risk of that change being lost on restore.
        getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, fragment).commitAllowingStateLoss();
    }
}
