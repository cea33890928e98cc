/*
 * Base header view for choosing a game on the home page. The constructor inflates the subclass's
 * layout, lets the subclass bind its scroll view and tab row, and adds the result as its only
 * child. A presenter must be supplied through setDataSource before refresh or tab clicks use it.
 * The selected tab index is kept here so that subclasses and callers share one value.
 */
package com.tencent.gamehelper.ui.personhomepage.view.gameselectview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.tencent.gamehelper.ui.personhomepage.HomePageBaseFragment;
import com.tencent.gamehelper.ui.personhomepage.battle.HomePagePresenter2;
import com.tencent.gamehelper.view.CustomHorizontalScrollview;

/**
 * 选择游戏view
 */
public abstract class BaseGameSelectView extends FrameLayout implements HomePageBaseFragment.HeaderCallback
{
    protected Context context;
    protected CustomHorizontalScrollview scrollView;
    protected LinearLayout tabContent;
    protected int selectedIndex = 0;
    protected HomePagePresenter2 dataSource;

    /**
     * getLayoutId and bindViews are called from the superclass constructor, so subclass field
     * initializers have not run yet when they execute.
     */
    public BaseGameSelectView(Context context) {
        super(context);
        this.context = context;
        View view = LayoutInflater.from(context).inflate(getLayoutId(), null);
        bindViews(view);
        addView(view);
    }

    public void setDataSource(HomePagePresenter2 dataSource) {
        this.dataSource = dataSource;
    }

    public abstract int getLayoutId();
    public abstract void bindViews(View view);

    public void refresh() { }

    @Override
    public void onHeaderShown() {
    }

    /**
     * Always builds the default CommonGameSelectView.
     */
    public static BaseGameSelectView create(Context context) {
        return new CommonGameSelectView(context);
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setSelectedIndex(int index) {
        selectedIndex = index;
    }
}
