/*
 * Renders one row of a recent-matches list and lets the viewer ask to watch a match that is still
 * in progress. onBindView reads the HomePagePlayGameInfo at the row's position from the hosting
 * fragment. It then switches the row between an in-progress layout and a finished layout, styled
 * for a win or a loss. Tapping the watch button resolves the contact of the page's first role,
 * from the ContactManager cache or through a queued ContactFetchScene. A confirmation dialog then
 * shows the header's watchTip, and its confirm button launches OpenBlackChatFragment and reports
 * the click.
 */
package com.tencent.gamehelper.ui.personhomepage.view.smobaview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.gamehelper.dnf.R;
import com.tencent.gamehelper.stats.StatReporter;
import com.tencent.gamehelper.entity.HomePagePlayGameInfo;
import com.tencent.gamehelper.manager.ContactManager;
import com.tencent.gamehelper.model.Contact;
import com.tencent.gamehelper.model.GameItem;
import com.tencent.gamehelper.model.Role;
import com.tencent.gamehelper.model.RoleModel;
import com.tencent.gamehelper.netscene.ContactFetchScene;
import com.tencent.gamehelper.netscene.NetSceneQueue;
import com.tencent.gamehelper.netscene.OnNetEndListener;
import com.tencent.gamehelper.storage.GameStorage;
import com.tencent.gamehelper.ui.chat.OpenBlackChatFragment;
import com.tencent.gamehelper.ui.personhomepage.data.RoleInfo;
import com.tencent.gamehelper.ui.personhomepage.view.BaseBattleView;
import com.tencent.gamehelper.utils.ImageOptions;
import com.tencent.gamehelper.utils.ViewUtils;
import com.tencent.gamehelper.view.CustomDialogFragment;

import java.util.List;

import org.json.JSONObject;

/**
 * Binds rows with recent_play_game_item and is its own click listener, so one instance serves the
 * watch button of every row it binds.
 */
public class SmobaBattleView extends BaseBattleView implements View.OnClickListener {
    public SmobaBattleView(Activity activity, Context context, int gameId, ViewGroup parent) {
        super(activity, context, gameId, parent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.recent_play_game_item;
    }

    /**
     * Rows are reused, so each branch sets the visibility of every view the other branch may have
     * changed; otherwise a recycled row would keep widgets from its previous state.
     */
    @Override
    public void onBindView(int position, final View view) {
        ImageView headIcon = (ImageView) ViewUtils.findView(view, R.id.head_icon);
        TextView statusTag = (TextView) ViewUtils.findView(view, R.id.status_tag);
        TextView gameName = (TextView) ViewUtils.findView(view, R.id.game_name);
        TextView killView = (TextView) ViewUtils.findView(view, R.id.kill);
        TextView dieView = (TextView) ViewUtils.findView(view, R.id.die);
        TextView assistView = (TextView) ViewUtils.findView(view, R.id.assist);
        ImageView selectTag = (ImageView) ViewUtils.findView(view, R.id.select_tag);
        ImageView mvpLogo = (ImageView) ViewUtils.findView(view, R.id.mvp_logo);
        TextView gameTime = (TextView) ViewUtils.findView(view, R.id.game_time);
        View gameHaveDoneLayout = ViewUtils.findView(view, R.id.game_have_done_layout);
        TextView gameGoingOnInfo = (TextView) ViewUtils.findView(view, R.id.game_going_on_info);
        ImageView watchBattle = (ImageView) ViewUtils.findView(view, R.id.watch_battle);
        // onClick never looks at which row was tapped; it always acts on the page's first role,
        // not on this row's item.
        watchBattle.setOnClickListener(this);

        HomePagePlayGameInfo item = (HomePagePlayGameInfo) fragment.getItemAt(position);

        ImageLoader.getInstance().displayImage(item.iconUrl, headIcon, ImageOptions.defaultOptions);
        gameName.setText(item.gameName);
        // Hidden up front and shown again only for an in-progress match whose header watchTip is
        // non-empty, so a reused row cannot keep a stale watch button.
        watchBattle.setVisibility(View.GONE);
        if (item.isPlaying) {
            gameTime.setVisibility(View.GONE);
            mvpLogo.setVisibility(View.GONE);
            selectTag.setVisibility(View.GONE);
            gameHaveDoneLayout.setVisibility(View.GONE);
            gameGoingOnInfo.setVisibility(View.VISIBLE);
            statusTag.setText("游戏中");
            statusTag.setBackgroundResource(R.drawable.game_going_on_tag_selector);
            gameGoingOnInfo.setText(item.playingInfo);

            if (!TextUtils.isEmpty(fragment.getHeaderInfo().watchTip)) {
                watchBattle.setVisibility(View.VISIBLE);
            }

        } else {
            gameGoingOnInfo.setVisibility(View.GONE);
            gameHaveDoneLayout.setVisibility(View.VISIBLE);

            // TextUtils.equals counts two nulls as equal, so a match with neither camp set takes
            // the win styling; a single null side or any mismatch takes the loss branch.
            if (TextUtils.equals(item.winCamp, item.selfCamp)) {
                statusTag.setText("胜利");
                statusTag.setBackgroundResource(R.drawable.game_win_tag_selector);
                killView.setTextColor(Color.parseColor("#62aae4"));
                Drawable ourDrawable = context.getResources().getDrawable(R.drawable.win_kill);
                // setCompoundDrawables draws with the drawable's current bounds, so they are set
                // to its minimum size first; without this the icon would have no size.
                ourDrawable.setBounds(0, 0, ourDrawable.getMinimumWidth(), ourDrawable.getMinimumHeight());
                killView.setCompoundDrawables(ourDrawable, null, null, null);

                dieView.setTextColor(Color.parseColor("#62aae4"));
                Drawable ourDrawable2 = context.getResources().getDrawable(R.drawable.win_die);
                ourDrawable2.setBounds(0, 0, ourDrawable2.getMinimumWidth(), ourDrawable2.getMinimumHeight());
                dieView.setCompoundDrawables(ourDrawable2, null, null, null);

                assistView.setTextColor(Color.parseColor("#62aae4"));
                Drawable ourDrawable3 = context.getResources().getDrawable(R.drawable.win_assist);
                ourDrawable3.setBounds(0, 0, ourDrawable3.getMinimumWidth(), ourDrawable3.getMinimumHeight());
                assistView.setCompoundDrawables(ourDrawable3, null, null, null);

            } else {
                statusTag.setBackgroundResource(R.drawable.game_fail_tag_selector);
                statusTag.setText("失败");
                killView.setTextColor(Color.parseColor("#f96250"));
                Drawable ourDrawable = context.getResources().getDrawable(R.drawable.fail_kill);
                ourDrawable.setBounds(0, 0, ourDrawable.getMinimumWidth(), ourDrawable.getMinimumHeight());
                killView.setCompoundDrawables(ourDrawable, null, null, null);

                dieView.setTextColor(Color.parseColor("#f96250"));
                Drawable ourDrawable2 = context.getResources().getDrawable(R.drawable.fail_die);
                ourDrawable2.setBounds(0, 0, ourDrawable2.getMinimumWidth(), ourDrawable2.getMinimumHeight());
                dieView.setCompoundDrawables(ourDrawable2, null, null, null);

                assistView.setTextColor(Color.parseColor("#f96250"));
                Drawable ourDrawable3 = context.getResources().getDrawable(R.drawable.fail_assist);
                ourDrawable3.setBounds(0, 0, ourDrawable3.getMinimumWidth(), ourDrawable3.getMinimumHeight());
                assistView.setCompoundDrawables(ourDrawable3, null, null, null);
            }

            // Concatenation turns the count into a String so setText(CharSequence) is chosen; an
            // int passed directly would go to setText(int) and be read as a resource id.
            killView.setText("" + item.killCount);
            dieView.setText("" + item.deathCount);
            assistView.setText("" + item.assistCount);
            if (item.isMvp) {
                mvpLogo.setVisibility(View.VISIBLE);
            } else {
                mvpLogo.setVisibility(View.GONE);
            }
            gameTime.setVisibility(View.VISIBLE);
            gameTime.setText(item.gameTime);
        }

        // Runs after both branches and so overrides the GONE set for an in-progress match: an
        // empty or null selectTag gives INVISIBLE, which keeps the icon's space, and any other
        // value shows it.
        if (TextUtils.isEmpty(item.selectTag)) {
            selectTag.setVisibility(View.INVISIBLE);
        } else {
            selectTag.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Handles only the watch button. With a null or empty role list nothing happens; otherwise the
     * first role's contact comes from the cache or, on a miss, from the network.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.watch_battle: {
                // battleType, inherited from BaseBattleView, serves as the game id for the
                // GameItem passed on to the chat screen.
                final GameItem gameItem = GameStorage.getInstance().getItemByGameId(battleType);
                List<Role> roleList = fragment.getRoles();
                if (roleList != null && roleList.size() > 0) {
                    final RoleModel role = (RoleModel) roleList.get(0);
                    Contact contact = ContactManager.getInstance().getContact(role.f_roleId);
                    // On a cache miss the dialog is opened from the network callback instead, and
                    // the return stops it from also opening here with a null contact.
                    if (contact == null) {
                        ContactFetchScene scene = new ContactFetchScene(role.f_roleId);
                        scene.setCallback(new OnNetEndListener() {
                            @Override
                            public void onNetEnd(final int flag, final int errCode, final String errMsg, final JSONObject data, Object extra) {
                                // Only flag 0 with errCode 0 counts as success; a failure, a
                                // missing data object or a contact that fails to parse ends
                                // without a dialog.
                                if (flag == 0 && errCode == 0) {
                                    JSONObject mData = data.optJSONObject("data");
                                    if (mData != null) {
                                        final Contact remoteContact = Contact.parseContact(mData);
                                        if (remoteContact != null) {
                                            showWatchDialog(gameItem, remoteContact, "1", String.valueOf(role.f_serverId), String.valueOf(role.f_newOriginalRoleId));
                                        }
                                    }
                                }
                            }
                        });
                        NetSceneQueue.getInstance().enqueue(scene);
                        return;
                    }
                    showWatchDialog(gameItem, contact, "1", String.valueOf(role.f_serverId), String.valueOf(role.f_newOriginalRoleId));
                }
            }
        }
    }

    /**
     * Builds a non-cancelable dialog titled watch_friend_battle with the header's watchTip as
     * message; confirm launches the chat screen with the given values, dismisses, then reports
     * using the first role's f_roleId, while the cancel button only gets its label here.
     */
    private void showWatchDialog(final GameItem gameItem, final Contact remoteContact, final String chatType, final String serverId, final String roleId) {
        // Fetched when the dialog is built but indexed only when confirm is tapped.
        final List<Role> roleList =  fragment.getRoles();
        final RoleInfo viewer = fragment.getHeaderInfo();
        final CustomDialogFragment dialog = new CustomDialogFragment();
        dialog.setCancelable(false);
        dialog.setTitleText(activity.getString(R.string.watch_friend_battle));
        dialog.setMessageText(viewer.watchTip);
        dialog.setRightText(activity.getString(R.string.sure));
        dialog.setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OpenBlackChatFragment.launch(activity, gameItem, remoteContact, chatType, serverId, roleId);
                dialog.dismiss();
                //点击统计
                StatReporter.reportWatchBattle(((RoleModel) roleList.get(0)).f_roleId);
            }
        });
        dialog.setLeftText(activity.getString(R.string.cancel));
        // Shown through the fragment's parent FragmentManager under the tag "watch".
        dialog.show(fragment.getParentFragmentManager(), "watch");
    }
}
