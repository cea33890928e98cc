/*
 * Base for list fragments that load data in pages into a pull-to-refresh list. onCreateView
 * inflates the layout, calls initList to wire up the load listener and the adapter, and then
 * starts a refreshing load. Subclasses override loadData to fetch data and pass each page to
 * onDataLoaded, which stores it by page number and shows all pages in order. updateLoadState turns
 * load-more on or off, and showError puts an error or empty text into the empty view.
 */
package com.tencent.gamehelper.ui.auxiliary;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.tencent.base.ui.BaseListAdapter;
import com.tencent.common.ui.ListEmptyView;
import com.tencent.common.ui.RefreshLayout;
import com.tencent.gamehelper.dnf.R;
import com.tencent.gamehelper.ui.main.BaseContentFragment;

import java.util.ArrayList;
import java.util.List;

public abstract class PageableFragment<ListItemData> extends BaseContentFragment {
    protected RefreshLayout refreshLayout;
    protected ListView listView;
    protected BaseListAdapter listAdapter;
    /**
     * Loaded pages keyed by page number, starting at 1; a refresh clears them.
     */
    protected SparseArray<List<ListItemData>> pages;
    private int pageIndex;
    protected ListEmptyView emptyView;

    /**
     * Set by every loadData call; onDataLoaded reads it to choose between replacing and appending.
     */
    protected boolean refresh;
    protected boolean hasMore;

    @Override
    public void onReload() {

    }

    /**
     * Subclasses call this first, so refresh and the page counter are reset before they fetch.
     */
    protected void loadData(boolean refresh) {
        this.refresh = refresh;
        if (refresh) {
            pageIndex = 0;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_pagelist, container, false);
        refreshLayout = (RefreshLayout) view.findViewById(R.id.refresh_layout);
        listView = (ListView) view.findViewById(R.id.listview);
        emptyView = (ListEmptyView) view.findViewById(R.id.empty_layout);
        pages = new SparseArray<>();

        // initList has to run before loadData because subclass loads use the adapter it creates.
        initList();
        loadData(true);

        return view;
    }

    protected void initList(){
        refreshLayout.setOnLoadListener(new RefreshLayout.OnLoadListener() {
            @Override
            public void onLoad(boolean refresh) {
                loadData(refresh);
            }
        });
        // 设置Adapter
        listAdapter = createAdapter();
        listView.setAdapter(listAdapter);
    }

    protected abstract BaseListAdapter createAdapter();

    public List<ListItemData> getAllItems(){
        List<ListItemData> listItemData = new ArrayList<>();
        // SparseArray iterates its keys in ascending order, so the pages come out in page order.
        for (int i = 0; i < pages.size(); i++) {
            listItemData.addAll(pages.valueAt(i));
        }
        return listItemData;
    }

    protected void refreshList() {
        listAdapter.setData(getAllItems());
        listAdapter.notifyDataSetChanged();
        if (listAdapter.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
            emptyView.setEmptyText(getEmptyText());
        }else{
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * A null list shows the network error text. A refresh clears older pages and stores the list
     * as page 1; otherwise the list goes under the next page number.
     */
    protected void onDataLoaded(List<ListItemData> dataList) {
        refreshLayout.setRefreshing(false);
        if (dataList == null) {
            showError(-1);
            return;
        }else {
            if (refresh) {
                pages.clear();
                pageIndex = 1;
            } else {
                pageIndex++;
            }

            pages.put(pageIndex, dataList);
        }
        refreshList();

        // Also runs after a successful load, setting the empty view to the empty text.
        showError(0);
    }

    public void updateLoadState(boolean hasMore) {
        this.hasMore = hasMore;
        refreshLayout.setLoadMoreEnabled(hasMore);
        refreshLayout.setLoading(false);
    }

    /**
     * Does nothing once the fragment is destroyed, so late results don't touch views; errorCode -1
     * gives the network text and any other code gives the empty text.
     */
    public void showError(int errorCode) {
        if (isFragmentDestroyed()) {
            return;
        }
        String errorText = getErrorText(errorCode);

        hideLoading();
        emptyView.setEmptyText(errorText);
        refreshLayout.setRefreshing(false);
        emptyView.setState(1);
    }

    /** True once the fragment is destroyed or detached: results arriving late are dropped. */
    protected boolean isFragmentDestroyed() {
        return isDestroyedOrFinishing();
    }

    /** Hides the progress shown while a page loads. */
    protected void hideLoading() {
        hideProgress();
    }

    public int getPageIndex() {
        return pageIndex;
    }

    protected String getErrorText(int errorCode) {
        if (errorCode == -1) {
            return "网络异常，请稍后重试";
        }
        return getEmptyText();
    }

    protected String getEmptyText() {
        return "暂时没有内容哦";
    }
}
