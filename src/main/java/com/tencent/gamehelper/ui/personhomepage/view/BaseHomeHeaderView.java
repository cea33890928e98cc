/*
 * Abstract base for the profile header at the top of a home page, built for one user id and page
 * type. The constructor inflates getLayoutId and runs initView before subclass field initializers.
 * Afterwards, setFragment stores the fragment and fires onAttached and then refresh, and
 * setPresenter supplies the presenter that subclasses use for actions. The HomePageCallback
 * methods and the onStateChanged, onAttached and refresh hooks are empty here and left for
 * subclasses to override.
 */
package com.tencent.gamehelper.ui.personhomepage.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.tencent.gamehelper.model.Role;
import com.tencent.gamehelper.model.RoleModel;
import com.tencent.gamehelper.ui.personhomepage.HomePageBaseFragment;
import com.tencent.gamehelper.ui.personhomepage.battle.HomePagePresenter2;
import com.tencent.gamehelper.ui.personhomepage.data.HomePageState;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseHomeHeaderView extends FrameLayout implements HomePageBaseFragment.HomePageCallback {

    protected Context context;
    protected int type;
    protected long userId;
    protected boolean showBack;
    protected HomePageBaseFragment fragment;
    protected HomePagePresenter2 presenter;
    private int displayMode = 2;
    protected List<Role> roles = new ArrayList<>();
    protected int currentRoleIndex = -1;

    public BaseHomeHeaderView(Context context, int type, long userId, boolean showBack) {
        super(context);
        this.type = type;
        this.userId = userId;
        this.showBack = showBack;
        this.context = context;
        View layout = LayoutInflater.from(context).inflate(getLayoutId(), null);
        addView(layout);
        initView(layout);
    }

    /**
     * The fragment must be stored before onAttached and refresh run, because subclass refresh code
     * reads page state through it; the presenter is not set here and needs its own setPresenter
     * call.
     */
    public void setFragment(HomePageBaseFragment fragment) {
        this.fragment = fragment;
        onAttached();
        refresh();
    }

    public void setPresenter(HomePagePresenter2 presenter) {
        this.presenter = presenter;
    }

    public abstract int getLayoutId();

    public abstract void initView(View view);

    public void onStateChanged(int state) {

    }

    @Override
    public void onRoleSelected(RoleModel roleModel, int position) {

    }

    public void onAttached() {

    }

    public void refresh() {

    }


    @Override
    public void onPageStateUpdated(HomePageState pageState) {

    }

    @Override
    public void onLoadingChanged(boolean isLoading) {

    }

    /**
     * Reset only routes false through onLoadingChanged, so whatever an override of that callback
     * does for the loading state is what reset does.
     */
    public void reset() {
        onLoadingChanged(false);
    }

    @Override
    public void onRoleLoaded(RoleModel roleModel) {

    }

    /**
     * Picks the self header when the viewed user id equals the signed-in id (for example 42 and
     * 42) and the friend header otherwise.
     */
    public static BaseHomeHeaderView create(Context context, int type, long userId, long selfUserId, boolean showBack) {
        if (userId == selfUserId) {
            return new MyHomeHeaderView(context, type, userId, showBack);
        } else {
            return new FriendHomeHeaderView(context, type, userId, showBack);
        }
    }

    public int getType() {
        return type;
    }

    public long getUserId() {
        return userId;
    }
}
