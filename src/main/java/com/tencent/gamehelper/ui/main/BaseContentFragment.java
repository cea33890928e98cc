package com.tencent.gamehelper.ui.main;

import android.app.Activity;

import com.tencent.gamehelper.BaseFragment;
import com.tencent.gamehelper.dnf.R;

/**
 * Base of the pages shown as a main-menu tab (GameMenuManager) or inside another page. The menu
 * sets buttonId when it creates the tab, asks for refreshData when the game changes and calls
 * release when the tab goes away.
 *
 * The page is visible to the user while its view exists, its user-visible hint is set (the menu
 * and the pagers set it) and it is not hidden (the menu hides the tabs it leaves). On each change
 * the base calls onVisible, onContentShown and onFragmentShow, or onInvisible, onHidden and
 * onContentHidden: pages written for different versions override one name of each set.
 */
public class BaseContentFragment extends BaseFragment implements MainActivity.BackPressHandler {

    /** Id of the menu button this page was created for. */
    public int buttonId;

    /** True while the page shows its refresh indicator. */
    public boolean refreshing;

    /** True while the page is visible to the user; contentShown is the same state. */
    protected boolean visibleToUser;
    protected boolean contentShown;

    /** True between onResume and onPause. */
    protected boolean isActive;

    private boolean resumedOnce;

    /**
     * Loads the page's content; pages that load on their own leave it empty. onLoadData and
     * loadData are the same step under other names (loadData is package-private: pages of other
     * packages keep private methods of that name).
     */
    public void onLazyLoad() {
    }

    public void onLoadData() {
    }

    void loadData() {
    }

    /**
     * Reloads the content for the current game when the menu asks for it. The default calls the
     * page's refresh and load steps; each page overrides the names of its version.
     */
    public void refreshData() {
        refreshContent();
        onFragmentRefresh();
        onContentRefresh();
        refresh();
        onReload();
        onLazyLoad();
        onLoadData();
        loadData();
    }

    public void refreshContent() {
    }

    public void onFragmentRefresh() {
    }

    public void onContentRefresh() {
    }

    public void refresh() {
    }

    public void onReload() {
    }

    /**
     * Called when the page is resumed again after it was paused (the user comes back from another
     * screen); events that came while it was inactive were not handled.
     */
    protected void reloadContent() {
    }

    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
    }

    /**
     * Called before the menu removes the page.
     */
    public void release() {
    }

    protected void onVisible() {
    }

    protected void onContentShown() {
    }

    public void onFragmentShow() {
    }

    protected void onInvisible() {
    }

    protected void onHidden() {
    }

    protected void onContentHidden() {
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        updateVisible();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        updateVisible();
    }

    @Override
    public void onStart() {
        super.onStart();
        updateVisible();
    }

    @Override
    public void onResume() {
        super.onResume();
        isActive = true;
        if (resumedOnce) {
            reloadContent();
        }
        resumedOnce = true;
    }

    @Override
    public void onPause() {
        isActive = false;
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        if (visibleToUser) {
            setVisible(false);
        }
        super.onDestroyView();
    }

    private void updateVisible() {
        boolean visible = getView() != null && isAdded() && getUserVisibleHint() && !isHidden();
        if (visible != visibleToUser) {
            setVisible(visible);
        }
    }

    private void setVisible(boolean visible) {
        visibleToUser = visible;
        contentShown = visible;
        if (visible) {
            onVisible();
            onContentShown();
            onFragmentShow();
        } else {
            onInvisible();
            onHidden();
            onContentHidden();
        }
    }

    /** The main screen offers each back press to its current tab first; pages keep none by default. */
    @Override
    public boolean consumeBackPress() {
        return false;
    }

    /**
     * True when the page sits in the main screen's layout, the one with the game drawer; false
     * when an activity of its own hosts it.
     */
    public boolean isPadLayout(Activity activity) {
        return activity != null && activity.findViewById(R.id.drawer_layout) != null;
    }

    protected void showProgress(String message) {
        showProgress2(message);
    }

    protected void hideProgress() {
        hideProgress2();
    }

    protected void showToast(String message) {
        showToast2(message);
    }
}
