/*
 * Extends the swipe-to-refresh container so one listener handles both a pull-down refresh,
 * reported as onLoad(true), and a load-more at the list's end, reported as onLoad(false) with a
 * footer added to a ListView. The list is found lazily at layout time as the first child, and this
 * class becomes its scroll listener. Load-more is checked on finger release and on every scroll,
 * and fires only when the last item is visible, no load is running, the finger moved up by at
 * least the touch slop, and load-more is enabled. The caller must call setLoading(false) when a
 * load-more ends to drop the footer and allow the next one.
 */
package com.tencent.common.ui;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.ListView;

import com.tencent.gamehelper.dnf.R;

/**
 * 带回调及下拉加载视图，用于列表加载数据的时候
 */

public class RefreshLayout extends SwipeRefreshLayout implements AbsListView.OnScrollListener {

  private AbsListView listView;
  private OnLoadListener loadListener;
  /**
   * 是否加载更多, 设置可定义是否禁用footer下拉加载。
   */
  private boolean loadMoreEnabled;

  /**
   * 是否正在加载更多
   */
  private boolean loading = false;
  private int downY;
  private int moveY;
  private int touchSlop;
  private View footerView;

  public RefreshLayout(Context context) {
    super(context);
    touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    footerView = LayoutInflater.from(context).inflate(R.layout.loading_foot, null, false);
    initRefresh();
  }

  /**
   * touchSlop and footerView are set here, as in the one-argument constructor.
   */
  public RefreshLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
    touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    footerView = LayoutInflater.from(context).inflate(R.layout.loading_foot, null, false);
    initRefresh();
  }

  private void initRefresh() {
    // Uses the superclass setter because this class's own override throws.
    super.setOnRefreshListener(new OnRefreshListener() {
      @Override
      public void onRefresh() {
        if (loadListener != null) {
          loadListener.onLoad(true);
        }
      }
    });
  }

  public void setLoadMoreEnabled(boolean enable) {
    loadMoreEnabled = enable;
  }

  @Override
  public void setOnRefreshListener(OnRefreshListener listener) {
    throw new RuntimeException("You can not use this method, use setOnLoadListener instead");
  }

  @Override
  protected void onLayout(boolean changed, int l, int t, int r, int b) {
    super.onLayout(changed, l, t, r, b);
    // Retried on each layout until the first child is a list.
    if (listView == null) {
      findListView();
    }
  }

  @Override
  public void onScrollStateChanged(AbsListView view, int scrollState) {
    //to do nothing
  }

  @Override
  public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    if (canLoadMore()) {
      triggerLoad(false);
    }
  }

  @Override
  public boolean dispatchTouchEvent(MotionEvent event) {
    switch (event.getAction()) {
      case MotionEvent.ACTION_DOWN:
        downY = (int) event.getRawY();
        break;
      case MotionEvent.ACTION_MOVE:
        // Only the latest move is kept; ACTION_UP doesn't update it, so the check on release uses
        // the last move position.
        moveY = (int) event.getRawY();
        break;
      case MotionEvent.ACTION_UP:
        if (canLoadMore()) {
          triggerLoad(false);
        }
        break;
    }
    return super.dispatchTouchEvent(event);
  }

  /**
   * 滚动到List底部后，加载数据
   */
  private boolean canLoadMore() {
    return isListAtBottom() && !loading && isPullEnough() && loadMoreEnabled;
  }

  private boolean isListAtBottom() {
    return listView != null && listView.getAdapter() != null && (listView.getLastVisiblePosition() == listView.getAdapter().getCount() - 1);
  }

  /**
   * Positive when the finger went up: down at 800 and last move at 760 gives 40, enough for a slop
   * of 24.
   */
  private boolean isPullEnough() {
    return (downY - moveY) >= touchSlop;
  }

  private void triggerLoad(boolean refresh) {
    if (loadListener == null) {
      return;
    }
    // Only load-more sets the busy flag, which blocks repeated triggers from onScroll while that
    // load runs.
    if (!refresh) {
      setLoading(true);
    }
    loadListener.onLoad(refresh);
  }

  public void setLoading(boolean loading) {
    this.loading = loading;
    if (this.loading) {
      if (listView instanceof ListView) {
        ((ListView) listView).addFooterView(footerView);
      }
    }
    else {
      if (listView instanceof ListView) {
        ((ListView) listView).removeFooterView(footerView);
      }
      // Resetting both to zero makes the pull distance 0, so no new load-more fires until a fresh
      // gesture moves past the slop.
      downY = 0;
      moveY = 0;
    }
  }

  public void setOnLoadListener(OnLoadListener listener) {
    loadListener = listener;
  }

  private void findListView() {
    if (getChildCount() > 0) {
      View view = getChildAt(0);
      if (view instanceof AbsListView) {
        listView = (AbsListView) view;
        listView.setOnScrollListener(this);
      }
    }
  }

  public interface OnLoadListener {
    /**
     * 加载监听回调，下拉或者上拉到底部后触发
     */
    void onLoad(boolean refresh);
  }

}
