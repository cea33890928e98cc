/*
 * Extends ListView to forward item clicks and scroll events to a HomePagePresenter, and to let a
 * HomePagePresenter2 enable refresh only while the list rests at its top. Both listeners are
 * attached in setAdapter, so they take effect only after an adapter is set. Clicks need
 * setItemListener first, and scrolling needs setScrollController first, because those paths call
 * them without a null check. While no refresh is running, onScroll also shows or hides the
 * presenter's load-more footer.
 */
package com.tencent.gamehelper.ui.personhomepage.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.tencent.gamehelper.ui.personhomepage.battle.HomePagePresenter;
import com.tencent.gamehelper.ui.personhomepage.battle.HomePagePresenter2;
import com.tencent.gamehelper.ui.personhomepage.battle.RoleListPresenter;
import com.tencent.gamehelper.ui.personhomepage.data.HomePageState;

import java.util.List;

public class HomePageBaseListView extends ListView {
    protected ListAdapter adapter;
    protected HomePagePresenter itemListener;
    protected HomePagePresenter2 scrollController;
    /**
     * Top of the first child as first seen with a nonzero value; later tops are compared with it
     * to tell whether the list is back at its resting position.
     */
    protected int scrollOffset = 0;

    public HomePageBaseListView(Context context)
    {
        super(context);
    }

    public HomePageBaseListView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public HomePageBaseListView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    @Override
    public void setAdapter(ListAdapter aAdapter) {
        super.setAdapter(aAdapter);
        adapter = aAdapter;
        setOnItemClickListener(itemClickListener);
        setOnScrollListener(scrollListener);
    }

    public void setItemListener(HomePagePresenter aItemClickListener) {
        itemListener = aItemClickListener;
    }

    public void setScrollController(HomePagePresenter2 presenter) {
        scrollController = presenter;
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Looks the item up by position in the adapter stored by setAdapter.
            Object item = adapter.getItem(position);
            itemListener.onItemClick(item, parent, view, position, id);
        }
    };

    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // When the list comes to rest, onDetach is called only if the list is longer than the
            // screen and its last item is visible. A list that fits entirely on screen never
            // triggers it.
            switch (scrollState) {
                // 当不滚动时
                case OnScrollListener.SCROLL_STATE_IDLE:
                    // 判断是否滚动到底部
                    final int itemCount = view.getCount();
                    if ((view.getLastVisiblePosition() - view.getFirstVisiblePosition() + 1) < itemCount) {
                        if (view.getLastVisiblePosition() >= getCount() - 1) {
                            if (itemListener != null) {
                                itemListener.onDetach();
                            }
                        }
                    }
                    break;
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            if (itemListener != null) {
                itemListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            }
            // Refreshing is only allowed while the first item sits at its initial top position
            if (firstVisibleItem == 0) {
                View child = getChildAt(firstVisibleItem);
                if (child != null) {
                    // Records the first nonzero top. Example: the first child's top is 20, so
                    // scrollOffset becomes 20. Scrolling to a top of 5 turns refresh off, and
                    // returning to 20 turns it on if the page state allows. If the first top seen
                    // is 0, scrollOffset stays 0 and refresh stays off.
                    if (scrollOffset == 0) {
                        scrollOffset = child.getTop();
                    }
                    int yAnchor = child.getTop();
                    HomePageState state = scrollController.getPageState();
                    if (yAnchor >= scrollOffset && scrollOffset > 0 && state.refreshAllowed) {
                        scrollController.setRefreshEnabled(true);
                    } else {
                        scrollController.setRefreshEnabled(false);
                    }
                } else {
                    scrollController.setRefreshEnabled(false);
                }
            } else {
                scrollController.setRefreshEnabled(false);
            }
            // The footer is left alone while a refresh runs, and RoleListPresenter lists never get
            // one.
            if (scrollController.isRefreshing()){}
            else if (itemListener != null && !(itemListener instanceof RoleListPresenter)) {
                if (itemListener.getItemList() != null) {
                    List<Object> items = itemListener.getItemList();
                    // When the content is taller than the screen, a footer is added if none is
                    // shown, the list has items and the presenter is neither busy nor loading.
                    // onDataEmpty is called once the last adapter position is visible. When
                    // everything fits on screen, a shown footer is removed.
                    if (visibleItemCount <  totalItemCount) {
                        if (!itemListener.isFooterShown() && items.size() > 0 && !itemListener.isBusy() && !itemListener.isLoadingMore()) {
                            itemListener.addLoadMoreFooter();
                        }
                        if (getLastVisiblePosition() == getAdapter().getCount() - 1) {
                            itemListener.onDataEmpty();
                        }
                    } else if (itemListener.isFooterShown()) {
                        itemListener.removeLoadMoreFooter();
                    }
                }
            }
        }
    };
}
