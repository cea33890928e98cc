package com.tencent.gamehelper.ui.session;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.gamehelper.BaseFragment;
import com.tencent.gamehelper.dnf.R;
import com.tencent.gamehelper.event.EventCenter2;
import com.tencent.gamehelper.event.EventId;
import com.tencent.gamehelper.event.EventListener;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.manager.RoleFriendShipManager;
import com.tencent.gamehelper.manager.SessionMgr;
import com.tencent.gamehelper.model.GameItem;
import com.tencent.gamehelper.model.Role;
import com.tencent.gamehelper.model.Session;
import com.tencent.gamehelper.ui.chat.ChatActivity;
import com.tencent.gamehelper.ui.chat.SessionActionPopup;
import com.tencent.gamehelper.ui.skin.SkinManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The conversations of the current role and the signed-in user, pinned ones first: a tap opens the
 * chat, a long press the session actions (pin, delete, remark).
 */
public class SessionFragment extends BaseFragment implements EventListener {
    private EventCenter2 eventCenter;
    private List<Session> sessions = new ArrayList<Session>();
    private View emptyView;

    private BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return sessions.size();
        }

        @Override
        public Object getItem(int position) {
            return sessions.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView != null ? convertView
                    : LayoutInflater.from(parent.getContext()).inflate(R.layout.session_list_item, parent, false);
            Session session = sessions.get(position);
            ((TextView) view.findViewById(R.id.session_name)).setText(session.f_roleName);
            ((TextView) view.findViewById(R.id.session_content)).setText(
                    TextUtils.isEmpty(session.f_showContent) ? session.f_msgContent : session.f_showContent);
            TextView count = (TextView) view.findViewById(R.id.session_new_msg);
            count.setText(String.valueOf(session.f_newMsg));
            count.setVisibility(session.f_newMsg > 0 ? View.VISIBLE : View.GONE);
            view.findViewById(R.id.session_top).setVisibility(session.f_pushTopTime > 0 ? View.VISIBLE : View.GONE);
            return view;
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.session_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ListView list = (ListView) view.findViewById(R.id.session_list);
        emptyView = view.findViewById(R.id.tv_no_session_tips);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                openSession(sessions.get(position));
            }
        });
        list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
                new SessionActionPopup(getActivity(), sessions.get(position)).showAt(v);
                return true;
            }
        });
        SkinManager.getInstance().applySkin(R.layout.session_layout, view);
        eventCenter = new EventCenter2();
        eventCenter.register(EventId.ON_ACCOUNT_SWITCH, this);
        eventCenter.register(EventId.ON_STG_SESSION_ADD, this);
        eventCenter.register(EventId.ON_STG_SESSION_MOD, this);
        eventCenter.register(EventId.ON_STG_SESSION_DEL, this);
        eventCenter.register(EventId.ON_STG_SESSION_CHANGE, this);
        reload();
    }

    @Override
    public void onDestroyView() {
        eventCenter.unregisterAll();
        super.onDestroyView();
    }

    private void reload() {
        Role role = AccountMgr.getInstance().getCurrentRole();
        GameItem game = AccountMgr.getInstance().getCurrentGameInfo();
        sessions = role != null ? SessionMgr.getInstance().getRoleAndPlatformSession(role, game != null ? game.f_gameId : 0)
                : new ArrayList<Session>();
        adapter.notifyDataSetChanged();
        if (emptyView != null) {
            emptyView.setVisibility(sessions.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }

    /** Role and group sessions open the game chat, user sessions the app chat, type 3 the official account. */
    private void openSession(Session session) {
        if (session.f_sessionType == 0 || session.f_sessionType == 2) {
            ChatActivity.startChat(getActivity(), session.f_belongRoleId, session.f_roleId, "",
                    RoleFriendShipManager.getInstance().getShipByRoleContact(session.f_belongRoleId, session.f_roleId), null);
        } else if (session.f_sessionType == 1 || session.f_sessionType == 3) {
            Intent intent = new Intent(getActivity(), ChatActivity.class);
            intent.putExtra("KEY_CHAT_SCENES", session.f_sessionType == 1 ? "APP_CHAT_SCENES" : "OFFICAL_CHAT_SCENES");
            intent.putExtra("KEY_CHAT_CONTACT_PRIMARY_KEY", session.f_roleId);
            startActivity(intent);
        }
    }

    @Override
    public void eventProc(EventId eventId, Object param) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (getView() != null) {
                        reload();
                    }
                }
            });
        }
    }
}
