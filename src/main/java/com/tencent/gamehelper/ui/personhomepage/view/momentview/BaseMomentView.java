/*
 * Base content view for the moments section of the home page, together with factory and type-check
 * helpers that choose among three concrete views. The choice depends on the type code and on
 * whether the current role id equals the viewed role id. The constructor inflates the subclass
 * layout and then binds it. setPageInfo and setDataSource must both be called before refreshHeader
 * or any subclass callback uses pageInfo or dataSource. Every callback is a no-op here unless a
 * subclass overrides it.
 */
package com.tencent.gamehelper.ui.personhomepage.view.momentview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.tencent.gamehelper.ui.moment.model.StyleInfo;
import com.tencent.gamehelper.ui.personhomepage.HomePageBaseFragment;
import com.tencent.gamehelper.ui.personhomepage.data.HomePageState;
import com.tencent.gamehelper.ui.personhomepage.battle.HomePagePresenter2;

/**
 * 动态view
 */
public abstract class BaseMomentView extends FrameLayout implements HomePageBaseFragment.ContentCallback
{
    protected Context context;
    protected HomePageState pageInfo;
    protected HomePagePresenter2 dataSource;

    public BaseMomentView(Context context, ViewGroup root) {
        super(context);
        this.context = context;
        int layoutId = getLayoutId();
        // Inflating against root without attaching gives the view its layout params, and the view
        // is then added to this FrameLayout. The root may be null.
        View view = LayoutInflater.from(context).inflate(layoutId, root, false);
        addView(view);
        bindViews(view);
    }

    public void setPageInfo(HomePageState pageInfo) {
        this.pageInfo = pageInfo;
    }

    public void setDataSource(HomePagePresenter2 dataSource) {
        this.dataSource = dataSource;
    }

    public abstract int getLayoutId();
    public abstract void bindViews(View view);

    public void refreshHeader() {
        // Asks the presenter to load moments for the game, target user and page type held in
        // pageInfo.
        dataSource.loadMoments(pageInfo.gameId, pageInfo.targetUserId, pageInfo.pageType);
    }

    public static boolean isViewType(BaseMomentView view, long currentRoleId, long roleId) {
        return isViewType(view, currentRoleId, roleId, 1);
    }

    /**
     * Uses the same rules as create, so callers can check whether an existing view already fits
     * before rebuilding it. Type 1 expects CommonMomentView. Otherwise, equal role ids expect
     * MyMomentView and all other cases expect SmobaMomentView. A null view gives false.
     */
    public static boolean isViewType(BaseMomentView view, long currentRoleId, long roleId, int type) {
        if (view != null) {
            if (type == 1) {
                return view instanceof CommonMomentView;
            }

            if (currentRoleId == roleId) {
                return view instanceof MyMomentView;
            }

            return view instanceof SmobaMomentView;
        }
        return false;
    }

    @Override
    public void onMomentSelected(StyleInfo styleInfo) { }

    @Override
    public void onReset() { }

    @Override
    public void setTitleText(CharSequence text) { }

    @Override
    public void onDataUpdated(boolean isClear, boolean needRefresh, int count) {
    }

    @Override
    public void onStateChanged(boolean hasNew, int count) {

    }

    @Override
    public void onTabChanged(int zanCount) {

    }

    @Override
    public void onClear() {

    }

    @Override
    public void onPositionChanged(int newPosition) {

    }

    /**
     * Uses type 1 and a null root, so this overload always returns a CommonMomentView.
     */
    public static BaseMomentView create(Context context, long currentRoleId, long roleId) {
        return create(context, null, currentRoleId, roleId, 1);
    }

    public static BaseMomentView create(Context context, ViewGroup root, long currentRoleId, long roleId, int type) {
        if (type == 1) {
            return new CommonMomentView(context, root);
        }

        if (currentRoleId == roleId) {
            return new MyMomentView(context, root);
        }

        return new SmobaMomentView(context, root);
    }
}
