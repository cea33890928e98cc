package com.tencent.gamehelper.ui.main;

import android.app.Activity;

import com.tencent.gamehelper.BaseFragment;
import com.tencent.gamehelper.dnf.R;

/**
 * Base of the pages shown as a main-menu tab (GameMenuManager) or inside another page. The menu
 * sets buttonId when it creates the tab, asks for refreshData when the game changes and calls
 * release when the tab goes away.
 */
public class BaseContentFragment extends BaseFragment {

    /** Id of the menu button this page was created for. */
    public int buttonId;

    /** True while the page shows its refresh indicator. */
    public boolean refreshing;

    /** True while the page is the one the user sees: its visibility hint, true until told otherwise. */
    protected boolean visibleToUser = true;

    /**
     * Loads the page's content; pages that load on their own leave it empty.
     */
    public void onLazyLoad() {
    }

    /**
     * Reloads the content for the current game. The default loads it as on first show.
     */
    public void refreshData() {
        onLazyLoad();
    }

    /**
     * Follows the visibility hint (the menu and the pagers set it) and tells the page when it
     * comes into view and when it leaves.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (visibleToUser != isVisibleToUser) {
            visibleToUser = isVisibleToUser;
            if (isVisibleToUser) {
                onVisible();
            } else {
                onInvisible();
            }
        }
    }

    protected void onVisible() {
    }

    protected void onInvisible() {
    }

    /** A search keyword, for pages that filter by one; the default page has none. */
    public void updateKeyword(String keyword) {
    }

    /**
     * True when the page has an earlier state of its own that back should return to; the default
     * page has none, so back leaves it.
     */
    public boolean isBackAllowed(Activity activity) {
        return false;
    }

    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
    }

    /**
     * Called before the menu removes the page.
     */
    public void release() {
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
