/*
 * Shows a paged, pull-to-refresh fan list for one group, opening a user's home page on tap.
 * Arguments are read first, because the adapter is built from the group id and list type. A
 * PageStateController shows a loading state until the list's network callback reports back. On
 * success it shows the content; on error it offers a retry, which rebuilds the views and adapter.
 * The refresh gesture reloads the list through PageListView and stops the spinner when loading
 * finishes.
 */
package com.tencent.gamehelper.ui.chat;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.tencent.gamehelper.BaseFragment;
import com.tencent.gamehelper.dnf.R;
import com.tencent.gamehelper.netscene.OnNetEndListener;
import com.tencent.gamehelper.ui.adapter.FanAdapter;
import com.tencent.gamehelper.ui.chat.liveroom.livemodel.FanItem;
import com.tencent.gamehelper.ui.information.PageStateController;
import com.tencent.gamehelper.ui.personhomepage.HomePageActivity;
import com.tencent.gamehelper.ui.skin.SkinManager;
import com.tencent.gamehelper.view.pagerlistview.PageListView;
import com.tencent.gamehelper.view.pagerlistview.PageLoadListener;

import org.json.JSONObject;

/**
 * 粉丝列表页
 */
public class FanListFragment extends BaseFragment{

    private long groupId;
    private PageListView listView;
    private FanAdapter adapter;

    private int listType;

    private PageStateController tipsView;//提示

    private SwipeRefreshLayout refreshLayout;


    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fan_list_layout,container,false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        readArguments();
        initViews(view);
        // Runs after initViews, so the skin applies to views that are already set up.
        SkinManager.getInstance().applySkin(R.layout.fan_list_layout, view);
    }

    private void readArguments() {
        // Missing arguments fall back to group 0 and list type 1; getArguments() itself must not
        // be null.
        groupId = getArguments().getLong("GROUP_ID",0);
        listType = getArguments().getInt("LIST_TYPE",1);
    }

    private void initViews(View parent){
        View realView = parent.findViewById(R.id.content);
        refreshLayout = (SwipeRefreshLayout) parent.findViewById(R.id.swipe_container);
        refreshLayout.setOnRefreshListener(refreshListener);
        listView = (PageListView) parent.findViewById(R.id.fan_listview);
        listView.setActivity(getActivity());
        listView.setOnNetEndListener(netCallback);
        listView.setOnItemClickListener(itemClickListener);
        // A new adapter is made on every call, including the retry from the error state, so the
        // list starts over.
        adapter = new FanAdapter(getActivity(),groupId,listType);
        listView.setPageAdapter(adapter);

        View bottomTip = parent.findViewById(R.id.bottom_tip);
        // List type 1 hides the bottom tip; every other type shows it.
        if(listType == 1){
            bottomTip.setVisibility(View.GONE);
        }else{
            bottomTip.setVisibility(View.VISIBLE);
        }

        tipsView = new PageStateController(getActivity(),(LinearLayout) parent.findViewById(R.id.tips_layout),realView);
        // Loading stays shown until netCallback calls showContent or showError.
        tipsView.showLoading();
    }
    
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if(adapter == null){
                return;
            }
            Object obj = adapter.getItem(position);
            if(obj instanceof FanItem){
                FanItem info = (FanItem) obj;
                // Loading placeholder rows in the list are ignored, so a tap only opens real fans.
                if(info.isLoadingItem){
                    return;
                }
                HomePageActivity.startHomePage(getActivity(),info.f_userId);
            }
        }
    };

    private SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            listView.refresh(new PageLoadListener() {
                @Override
                public void onLoadFinished() {
                    // Called when the reload finishes, which stops the pull-to-refresh spinner.
                    refreshLayout.setRefreshing(false);
                }
            });
        }
    };

    private OnNetEndListener netCallback = new OnNetEndListener() {
        @Override
        public void onNetEnd(final int code, final int subCode, final String msg, JSONObject response, Object extraData) {
            // The fragment may be detached by the time the request ends, and then there is no
            // activity to post to.
            if(getActivity() == null){
                return;
            }
            // The callback may arrive off the main thread, so the state change is posted to the UI
            // thread.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Only code 0 together with subCode 0 counts as success; anything else shows
                    // the error view.
                    if (code == 0 && subCode == 0) {
                        tipsView.showContent();
                    } else {
                        tipsView.showError(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Retry rebuilds the list, the adapter and the listeners, and puts
                                // the page back into its loading state.
                                initViews(getView());
                            }
                        });
                    }
                }
            });
        }
    };

}
