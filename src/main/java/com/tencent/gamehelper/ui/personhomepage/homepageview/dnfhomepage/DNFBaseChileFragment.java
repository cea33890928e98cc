/*
 * Base for the DNF personal-page tabs. It reads the viewer's user id, the page owner's user id,
 * the role id and the role card data from its arguments, and tracks whether it is attached. Role
 * or user changes become onRoleChanged() and explicit refreshes become onRefresh(), each only
 * while attached.
 */
package com.tencent.gamehelper.ui.personhomepage.homepageview.dnfhomepage;

import android.content.Context;
import android.os.Bundle;

import com.tencent.gamehelper.model.RoleModel;
import com.tencent.gamehelper.ui.main.BaseContentFragment;
import com.tencent.gamehelper.utils.LogUtil;

public abstract class DNFBaseChileFragment extends BaseContentFragment {

    private static final String TAG = "jdoe|" + DNFBaseChileFragment.class.getSimpleName();

    public String roleData;
    public long myUserId;
    public long userId;
    public long roleId;

    /**
     * True between onAttach and onDetach. Changes made while detached are stored but trigger no
     * reload.
     */
    public boolean attached = false;

    public DNFBaseChileFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments every id stays 0, so a subclass's first request finds zero ids until
        // setUserId and updateRole supply them.
        if (getArguments() != null) {
            myUserId = getArguments().getLong("dnf_my_user_id");
            userId = getArguments().getLong("dnf_user_id");
            roleId = getArguments().getLong("dnf_role_id");
            roleData = getArguments().getString("dnf_role_data");
            LogUtil.logDebug(TAG, "myuserid="+myUserId + " userid="+userId + " roleid="+roleId);
        }
    }

    @Override
    public void onAttach(Context context) {
        attached = true;
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        attached = false;
        super.onDetach();
    }

    public boolean isMyHomepage() {
        // A zero myUserId never counts as the owner, even when userId is also 0.
        if (myUserId == userId && myUserId != 0) {
            return true;
        }
        return false;
    }

    public abstract void onRoleChanged();

    public abstract void onRefresh();

    /**
     * roleData is replaced for every non-null role, but onRoleChanged fires only when the role id
     * differs. Passing the same role again updates the card data without a reload.
     */
    public void updateRole(RoleModel role) {
        if (role != null) {
            roleData = role.roleCardJSon;
            if (roleId != role.f_roleId) {
                roleId = role.f_roleId;
                if (attached) {
                    onRoleChanged();
                }
            }
        }
    }

    public void setUserId(long userid) {
        if (this.userId != userid) {
            this.userId = userid;
            if (attached) {
                onRoleChanged();
            }
        }
    }

    public void refreshIfAttached() {
        if (attached) {
            onRefresh();
        }
    }


}
