/*
 * Shows a chat room's active members as a horizontal row of avatars. load asks the server through
 * ActiveMemberListScene and replaces members with the reply's data.list, then the AvatarAdapter
 * redraws from that list. setFriendShip must come before load, and setRecyclerView before any
 * avatar can show. While refresh is on, each reply schedules the next load one minute later on a
 * main-looper handler. release ends the cycle for good.
 */
package com.tencent.gamehelper.ui.chat;

import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.gamehelper.model.Contact;
import com.tencent.gamehelper.model.RoleFriendShip;
import com.tencent.gamehelper.netscene.ActiveMemberListScene;
import com.tencent.gamehelper.netscene.NetSceneQueue;
import com.tencent.gamehelper.netscene.OnNetEndListener;
import com.tencent.gamehelper.utils.ImageOptions;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The avatars of a chat room's active members in a row over the messages, from the first page of
 * the room's active member list.
 */
public class AvatarListHelper implements ChatMediaHelper {
    /**
     * Delay between the end of one member request and the start of the next while refresh is on:
     * 60000 ms, one minute.
     */
    private static final long REFRESH_MILLIS = 60000L;

    /**
     * Bound to the main looper, so each scheduled reload starts on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * The rows the adapter draws. A successful reply replaces them in full; rows are never added
     * to across requests.
     */
    private final List<Contact> members = new ArrayList<>();
    private RoleFriendShip friendShip;
    private RecyclerView recyclerView;
    /**
     * Set by enableRefresh and read when a reply ends, to decide whether another load gets
     * scheduled.
     */
    private boolean refresh;
    private boolean click;
    /**
     * Set by release and never cleared: from then on load does nothing, and a late reply neither
     * changes the list nor schedules again.
     */
    private boolean released;

    private final Runnable reload = new Runnable() {
        @Override
        public void run() {
            load();
        }
    };

    @Override
    public void setFriendShip(RoleFriendShip friendShip) {
        this.friendShip = friendShip;
    }

    @Override
    public void setRecyclerView(RecyclerView view) {
        recyclerView = view;
        view.setLayoutManager(new LinearLayoutManager(view.getContext(), LinearLayoutManager.HORIZONTAL, false));
        view.setAdapter(new AvatarAdapter());
    }

    @Override
    public void load() {
        // Without a friendship there is no room to ask about, so nothing is requested or
        // scheduled.
        if (friendShip == null || released) {
            return;
        }
        ActiveMemberListScene scene = new ActiveMemberListScene(friendShip, 1, 1);
        scene.setOnNetEndListener(new OnNetEndListener() {
            @Override
            public void onNetEnd(int errCode, int subCode, String errMsg, JSONObject resp, Object extra) {
                JSONObject data = resp == null ? null : resp.optJSONObject("data");
                JSONArray list = data == null ? null : data.optJSONArray("list");
                // A failed reply, or one without data.list, leaves the current avatars as they
                // are. A list of length zero clears them all.
                if (errCode == 0 && subCode == 0 && list != null && !released) {
                    members.clear();
                    for (int i = 0; i < list.length(); i++) {
                        members.add(Contact.parseContact(list.optJSONObject(i)));
                    }
                    if (recyclerView != null) {
                        recyclerView.getAdapter().notifyDataSetChanged();
                    }
                }
                // The next reload is scheduled whether or not this reply succeeded, so a failure
                // is retried a minute later.
                if (refresh && !released) {
                    handler.postDelayed(reload, REFRESH_MILLIS);
                }
            }
        });
        NetSceneQueue.getInstance().add(scene);
    }

    @Override
    public void enableRefresh(boolean enable) {
        refresh = enable;
        // Turning refresh off drops a pending reload. Turning it on schedules nothing by itself;
        // the cycle starts with the next load's reply.
        if (!enable) {
            handler.removeCallbacks(reload);
        }
    }

    @Override
    public void enableClick(boolean enable) {
        click = enable;
    }

    @Override
    public void release() {
        released = true;
        handler.removeCallbacks(reload);
    }

    private class AvatarAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Each avatar is a fixed 36 dp square ImageView built in code, with no layout file.
            int size = ImageOptions.dp2px(parent.getContext(), 36);
            ImageView avatar = new ImageView(parent.getContext());
            avatar.setLayoutParams(new RecyclerView.LayoutParams(size, size));
            return new RecyclerView.ViewHolder(avatar) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final Contact member = members.get(position);
            ImageView avatar = (ImageView) holder.itemView;
            ImageLoader.getInstance().displayImage(member.f_roleIcon, avatar, ImageOptions.avatarOptions);
            // The click flag is read at bind time, so a change to it reaches a row only when that
            // row is bound again.
            avatar.setOnClickListener(!click ? null : new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ChatMsgHelper2.openRoleAttribute(v.getContext(), member.f_roleId, true);
                }
            });
        }

        @Override
        public int getItemCount() {
            return members.size();
        }
    }
}
