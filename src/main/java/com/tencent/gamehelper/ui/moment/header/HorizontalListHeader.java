/*
 * Shows a horizontally scrolling list of items inside a feed header, filled from one network
 * request. loadData builds the request from the subclass's createScene and queues it with
 * netSceneListener as its callback. On success the subclass's parseItems turns the response into
 * objects, which replace items on the UI thread. The inner adapter then draws each entry with the
 * subclass's getItemLayoutId and bindItem, and createItemClickListener supplies the tap handling.
 */
package com.tencent.gamehelper.ui.moment.header;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.meetme.android.horizontallistview.InsideHorizontalListView;
import com.tencent.gamehelper.dnf.R;
import com.tencent.gamehelper.config.AppInitializer;
import com.tencent.gamehelper.netscene.BaseNetScene;
import com.tencent.gamehelper.netscene.NetSceneQueue;
import com.tencent.gamehelper.netscene.OnNetEndListener;
import com.tencent.gamehelper.ui.moment.FeedPageState;
import com.tencent.gamehelper.view.ParentViewPager;
import com.tencent.gamehelper.view.TGTToast;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public abstract class HorizontalListHeader extends BaseHeaderView {
    protected Activity activity;

    /**
     * Shared by the adapter and the response handler, and changed only inside the UI-thread
     * runnable so that it never changes while the adapter reads it.
     */
    protected List<Object> items = new ArrayList<>();
    protected FeedPageState momentHost;

    private InsideHorizontalListView listView;
    /**
     * Protected so that click listeners in subclasses can look up the tapped item through getItem.
     */
    protected ListAdapter adapter;

    public HorizontalListHeader(Activity activity) {
        super(activity);
        this.activity = activity;
        // Attaching the layout to this view is what lets the findViewById calls below and in the
        // response handler find the list and the content view.
        LayoutInflater.from(activity).inflate(R.layout.moment_horizontal_list_header, this, true);

        listView = (InsideHorizontalListView) findViewById(R.id.listview);

        adapter = new ListAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(createItemClickListener());

        // Both pagers come from the activity's layout rather than this header's. If an id is
        // absent there, findViewById returns null and that null still goes into the list passed to
        // setParentViewPager.
        List<ParentViewPager> parentViewPagerList = new ArrayList<>();
        ParentViewPager viewPager1 = (ParentViewPager) activity.findViewById(R.id.tgt_information_viewpager);
        ParentViewPager viewPager2 = (ParentViewPager) activity.findViewById(R.id.tgt_moment_viewpager);
        parentViewPagerList.add(viewPager1);
        parentViewPagerList.add(viewPager2);
        listView.setParentViewPager(parentViewPagerList);
    }

    @Override
    public void setMomentHost(Object momentHost) {
        // Throws ClassCastException unless given a FeedPageState. Subclasses that read momentHost
        // in createScene need this called before loadData.
        this.momentHost = (FeedPageState) momentHost;
    }

    @Override
    public void loadData() {
        // The scene comes from the subclass, and its result arrives in netSceneListener.
        BaseNetScene scene = createScene();
        scene.setCallback(netSceneListener);
        NetSceneQueue.getInstance().send(scene);
    }

    private OnNetEndListener netSceneListener = new OnNetEndListener() {
        @Override
        public void onNetEnd(int flag, int errCode, String errMsg, JSONObject responseJson, Object extra) {
            // Only flag 0 together with errCode 0 counts as success. Any other pair shows errMsg
            // as a toast and leaves the current items unchanged.
            if (flag == 0 && errCode == 0) {
                // Parsing runs on the callback's thread before anything is posted, so only the
                // finished list crosses to the UI thread.
                final List<Object> list = parseItems(responseJson);
                // With no activity there is no UI thread to post to, and the parsed list is
                // dropped.
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            items.clear();
                            items.addAll(list);
                            // The list is replaced in place (clear, then addAll) so the adapter,
                            // which holds no copy of its own, sees the new contents when notified.
                            adapter.notifyDataSetChanged();

                            View content = findViewById(R.id.content);
                            // An empty result hides the whole content area instead of leaving an
                            // empty strip.
                            content.setVisibility(items.size() == 0 ? GONE : VISIBLE);
                        }
                    });
                }
            } else {
                TGTToast.showToast(errMsg, 0);
            }
        }
    };

    protected abstract BaseNetScene createScene();
    protected abstract List<Object> parseItems(JSONObject jsonObject);

    protected abstract int getItemLayoutId();
    protected abstract AdapterView.OnItemClickListener createItemClickListener();
    protected abstract void bindItem(int position, View view, Object item);

    class ListAdapter extends BaseAdapter {

        /**
         * Inflates with the application context taken from AppInitializer, not with the activity.
         */
        private LayoutInflater inflater = LayoutInflater.from(AppInitializer.getInstance().getContext());

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, so ids are only stable until the next reload.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Views are created only when there is none to reuse. Recycled views are handed
                // straight to bindItem, which must therefore reset every field it sets.
                convertView = inflater.inflate(getItemLayoutId(), null);
            }

            Object item = items.get(position);
            if (convertView != null) {
                bindItem(position, convertView, item);
            }
            return convertView;
        }
    }

}
