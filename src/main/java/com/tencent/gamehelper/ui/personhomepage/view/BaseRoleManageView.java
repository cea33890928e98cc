/*
 * Abstract base for the role management panel. The constructor stores the context and fragment,
 * inflates getLayoutId and calls initView, and subclasses override updateRoles to show a list of
 * RoleManageItem. create always returns RoleManageView.
 */
package com.tencent.gamehelper.ui.personhomepage.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.tencent.gamehelper.ui.personhomepage.HomePageBaseFragment;
import com.tencent.gamehelper.ui.personhomepage.data.RoleManageItem;

import java.util.List;

public abstract class BaseRoleManageView extends FrameLayout {

    protected HomePageBaseFragment fragment;
    protected Context context;

    public BaseRoleManageView(Context context, HomePageBaseFragment fragment) {
        super(context);
        this.context = context;
        this.fragment = fragment;
        // Inflating with a null parent means the root's own layout attributes are not applied, and
        // addView gives it this frame's default params.
        View layout = LayoutInflater.from(this.context).inflate(getLayoutId(), null);
        addView(layout);
        initView(layout);
    }

    public abstract int getLayoutId();

    public abstract void initView(View view);

    public void updateRoles(List<RoleManageItem> roles) {

    }

    public static BaseRoleManageView create(Context context, HomePageBaseFragment fragment) {
        return new RoleManageView(context,fragment);
    }
}
