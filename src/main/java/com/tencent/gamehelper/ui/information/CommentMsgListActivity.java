/*
 * Pages through the user's comment notices with InfoCommentMsgScene and keeps them in one list
 * that the adapter reads directly. The base activity's loader drives it: refresh resets the
 * adapter's pageIndex to 1, and load-more advances it only while the last reply reported more
 * pages. Each successful reply appends its page, clearing the list first for page 1. Every reply,
 * good or bad, ends with onLoadEnd on the list view.
 */
package com.tencent.gamehelper.ui.information;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.gamehelper.dnf.R;
import com.tencent.gamehelper.netscene.InfoCommentMsgScene;
import com.tencent.gamehelper.netscene.NetSceneQueue;
import com.tencent.gamehelper.netscene.OnNetEndListener;
import com.tencent.gamehelper.ui.common.BaseNewMsgListActivity;
import com.tencent.gamehelper.ui.common.NewMsgListAdapter;
import com.tencent.gamehelper.ui.common.NewMsgLoader;
import com.tencent.gamehelper.ui.information.comment.CommentHost;
import com.tencent.gamehelper.ui.information.comment.CommentMsg;
import com.tencent.gamehelper.ui.information.comment.view.CommentMsgItemView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The user's comment notices, newest first, page by page. A notice opens its article's comments.
 */
public class CommentMsgListActivity extends BaseNewMsgListActivity {

    /**
     * Shared by the adapter and request(): replies append to it, and a page-1 reply clears it
     * first.
     */
    private final List<CommentMsg> messages = new ArrayList<CommentMsg>();
    /**
     * One host shared by every row; each newly inflated row gets it once.
     */
    private final CommentHost host = new CommentHost();
    /**
     * Set from the last successful reply and false until one arrives, so load-more requests
     * nothing before a refresh has succeeded.
     */
    private boolean hasMore;

    @Override
    protected NewMsgListAdapter createAdapter() {
        return new NewMsgListAdapter() {
            @Override
            public int getCount() {
                return messages.size();
            }

            @Override
            public Object getItem(int position) {
                return messages.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Recycled rows keep their host and are only rebound to the new message.
                CommentMsgItemView item = (CommentMsgItemView) convertView;
                if (item == null) {
                    item = (CommentMsgItemView) LayoutInflater.from(CommentMsgListActivity.this)
                            .inflate(R.layout.info_comment_msg_item, parent, false);
                    item.setHost(host);
                }
                item.bind(messages.get(position));
                return item;
            }
        };
    }

    @Override
    protected NewMsgLoader createLoader() {
        return new NewMsgLoader() {
            @Override
            public void onRefresh() {
                adapter.pageIndex = 1;
                request();
            }

            @Override
            public void onLoadMore() {
                if (hasMore) {
                    adapter.pageIndex++;
                    request();
                } else {
                    // No request is sent; onLoadEnd with success codes just ends the list's
                    // load-more state.
                    listView.onLoadEnd(0, 0, "", null);
                }
            }
        };
    }

    private void request() {
        // Captured now so the reply is handled for the page it asked for, even if pageIndex
        // changes before it returns.
        final int page = adapter.pageIndex;
        InfoCommentMsgScene scene = new InfoCommentMsgScene(page);
        scene.setOnNetEndListener(new OnNetEndListener() {
            @Override
            public void onNetEnd(int type, int errCode, String errMsg, JSONObject responseJson, Object data) {
                JSONObject dataJson = responseJson != null ? responseJson.optJSONObject("data") : null;
                if (type == 0 && errCode == 0 && dataJson != null) {
                    if (page == 1) {
                        messages.clear();
                    }
                    JSONArray list = dataJson.optJSONArray("list");
                    for (int i = 0; list != null && i < list.length(); i++) {
                        messages.add(new CommentMsg(list.optJSONObject(i)));
                    }
                    // When both fields are missing they read -1, which gives false. Example:
                    // currPage 2 of totalPages 3 means more pages; 3 of 3 means none.
                    hasMore = dataJson.optInt("currPage", -1) < dataJson.optInt("totalPages", -1);
                    adapter.notifyDataSetChanged();
                } else if (adapter.pageIndex > 1) {
                    adapter.pageIndex--;
                }
                // Called on success and on failure alike, so the list view can stop its loading
                // state and show any error.
                listView.onLoadEnd(type, errCode, errMsg, responseJson);
            }
        });
        NetSceneQueue.getInstance().send(scene);
    }
}
