/*
 * Renders one row of a recent-matches list with recent_play_game_item_v2 and lets the viewer ask
 * to watch a match in progress. onBindView reads the HomePagePlayGameInfo for the position from
 * the hosting fragment and shows either the in-progress text or the finished result. A finished
 * result has its win or loss marked by the status text color, plus the kill, death and assist
 * counts and an MVP logo. It also has a multi-kill badge chosen by showKillBadge and the game
 * attribute stacked one character per line by toVerticalText. The watch button resolves the first
 * role's contact, from cache or a queued ContactFetchScene, before showWatchDialog asks for
 * confirmation and opens OpenBlackChatFragment.
 */
package com.tencent.gamehelper.ui.personhomepage.view.smobaview;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.gamehelper.config.AppInitializer;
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
 * Binds rows and listens for clicks on the watch button of each bound row; the same instance
 * handles them all.
 */
public class SmobaBattleView2 extends BaseBattleView implements View.OnClickListener {
    public SmobaBattleView2(Activity activity, Context context, int gameId, ViewGroup parent) {
        super(activity, context, gameId, parent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.recent_play_game_item_v2;
    }

    /**
     * Because rows are reused, each branch resets visibility of the views the other branch
     * touches, and the selectTag check after the branches always has the last word on that icon.
     */
    @Override
    public void onBindView(int position, final View view) {
        ImageView headIcon = (ImageView) ViewUtils.findView(view, R.id.head_icon);
        TextView gameAttr = (TextView) ViewUtils.findView(view, R.id.game_attr);
        TextView statusTag = (TextView) ViewUtils.findView(view, R.id.status_tag);
        TextView gameName = (TextView) ViewUtils.findView(view, R.id.game_name);
        TextView killView = (TextView) ViewUtils.findView(view, R.id.kill);
        TextView dieView = (TextView) ViewUtils.findView(view, R.id.die);
        TextView assistView = (TextView) ViewUtils.findView(view, R.id.assist);
        ImageView selectTag = (ImageView) ViewUtils.findView(view, R.id.select_tag);
        ImageView killNum = (ImageView) ViewUtils.findView(view, R.id.kill_num);
        ImageView mvpLogo = (ImageView) ViewUtils.findView(view, R.id.mvp_logo);
        TextView gameTime = (TextView) ViewUtils.findView(view, R.id.game_time);
        View gameHaveDoneLayout = ViewUtils.findView(view, R.id.game_have_done_layout);
        TextView gameGoingOnInfo = (TextView) ViewUtils.findView(view, R.id.game_going_on_info);
        TextView watchBattle = (TextView) ViewUtils.findView(view, R.id.watch_battle);
        watchBattle.setOnClickListener(this);

        HomePagePlayGameInfo item = (HomePagePlayGameInfo) fragment.getItemAt(position);

        ImageLoader.getInstance().displayImage(item.iconUrl, headIcon, ImageOptions.defaultOptions);
        gameName.setText(item.gameName);
        // Starts hidden; only an in-progress match with a non-empty header watchTip shows it
        // again.
        watchBattle.setVisibility(View.GONE);
        if (item.isPlaying) {
            gameTime.setVisibility(View.GONE);
            mvpLogo.setVisibility(View.GONE);
            killNum.setVisibility(View.GONE);
            gameAttr.setVisibility(View.GONE);
            selectTag.setVisibility(View.GONE);
            gameHaveDoneLayout.setVisibility(View.GONE);
            gameGoingOnInfo.setVisibility(View.VISIBLE);
            statusTag.setText("游戏中");
            // Colors are read from the application context held by AppInitializer, not from the
            // row's own context.
            statusTag.setTextColor(AppInitializer.getInstance().getContext().getResources().getColor(R.color.c10));
            gameGoingOnInfo.setText(item.playingInfo);

            if (!TextUtils.isEmpty(fragment.getHeaderInfo().watchTip)) {
                watchBattle.setVisibility(View.VISIBLE);
            }

        } else {
            gameGoingOnInfo.setVisibility(View.GONE);
            gameHaveDoneLayout.setVisibility(View.VISIBLE);

            // Two null camps compare equal here and count as a win; one null side or any mismatch
            // counts as a loss.
            if (TextUtils.equals(item.winCamp, item.selfCamp)) {
                statusTag.setText("胜利");
                statusTag.setTextColor(AppInitializer.getInstance().getContext().getResources().getColor(R.color.c8));
            } else {
                statusTag.setText("失败");
                statusTag.setTextColor(AppInitializer.getInstance().getContext().getResources().getColor(R.color.c9));
            }

            // Building a String first makes setText take the value as text; a plain int would go
            // to the overload that treats it as a resource id.
            killView.setText("" + item.killCount);
            dieView.setText("" + item.deathCount);
            assistView.setText("" + item.assistCount);
            if (item.isMvp) {
                mvpLogo.setVisibility(View.VISIBLE);
            } else {
                mvpLogo.setVisibility(View.GONE);
            }

            // Any positive multiKill makes the badge visible, for example 2, but showKillBadge
            // only sets an image for 3, 4 or 5.
            if (item.multiKill > 0) {
                killNum.setVisibility(View.VISIBLE);
                showKillBadge(killNum, item.multiKill);
            } else {
                killNum.setVisibility(View.GONE);
            }

            // INVISIBLE rather than GONE keeps the attribute's space so the rest of the row does
            // not shift.
            if (TextUtils.isEmpty(item.gameAttr)) {
                gameAttr.setVisibility(View.INVISIBLE);
            } else {
                gameAttr.setVisibility(View.VISIBLE);
                gameAttr.setText(toVerticalText(item.gameAttr));
            }

            gameTime.setVisibility(View.VISIBLE);
            gameTime.setText(item.gameTime);
        }

        // Applied after both branches, so for an in-progress match it replaces the GONE set above:
        // empty gives INVISIBLE, anything else VISIBLE.
        if (TextUtils.isEmpty(item.selectTag)) {
            selectTag.setVisibility(View.INVISIBLE);
        } else {
            selectTag.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Maps 3, 4 and 5 to their badge backgrounds; any other value leaves the view's current
     * background as it is.
     */
    private void showKillBadge(ImageView view, int killNum) {
        if (killNum == 3) {
            view.setBackgroundResource(R.drawable.smoba_three_kill);
        } else if (killNum == 4) {
            view.setBackgroundResource(R.drawable.smoba_four_kill);
        } else if (killNum == 5) {
            view.setBackgroundResource(R.drawable.smoba_five_kill);
        }
    }

    /**
     * 将普通文本转变为垂直排列的文本.
     *
     * @param src srouce text.
     * @return vertical text.
     */
    private String toVerticalText(final String src) {
        if (TextUtils.isEmpty(src)) {
            return "";
        } else {
            // Appends each UTF-16 char followed by a newline except after the last; for "ab", i=0
            // adds "a" and "\n" because 1 is not 2, i=1 adds "b" and stops, giving "a\nb".
            final StringBuilder sb = new StringBuilder();
            for (int i = 0; i < src.length(); i++) {
                sb.append(src.substring(i, i + 1));
                if (i + 1 != src.length()) {
                    sb.append("\n");
                }
            }
            return sb.toString();
        }
    }

    /**
     * Only the watch button is handled; a null or empty role list does nothing, else the first
     * role's contact is taken from cache or fetched.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.watch_battle: {
                // battleType from BaseBattleView is the game id used to look up the GameItem for
                // the chat screen.
                final GameItem gameItem = GameStorage.getInstance().getItemByGameId(battleType);
                List<Role> roleList = fragment.getRoles();
                if (roleList != null && roleList.size() > 0) {
                    final RoleModel role = (RoleModel) roleList.get(0);
                    Contact contact = ContactManager.getInstance().getContact(role.f_roleId);
                    // On a cache miss the dialog is shown from the network callback, and the
                    // return keeps it from opening here as well.
                    if (contact == null) {
                        ContactFetchScene scene = new ContactFetchScene(role.f_roleId);
                        scene.setCallback(new OnNetEndListener() {
                            @Override
                            public void onNetEnd(final int flag, final int errCode, final String errMsg, final JSONObject data, Object extra) {
                                // Any non-zero flag or errCode, a missing data object or an
                                // unparsable contact means no dialog appears.
                                if (flag == 0 && errCode == 0) {
                                    JSONObject mData = data.optJSONObject("data");
                                    if (mData != null) {
                                        final Contact remoteContact = Contact.parseContact(mData);
                                        if (remoteContact != null) {
                                            // chatType is the literal "1"; server id and
                                            // f_newOriginalRoleId are passed on as strings.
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
     * Shows a non-cancelable dialog with the header's watchTip; confirm opens the chat screen,
     * dismisses and reports the first role's f_roleId, and cancel only has its label set here.
     */
    private void showWatchDialog(final GameItem gameItem, final Contact remoteContact, final String chatType, final String serverId, final String roleId) {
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
        // The dialog is added to the fragment's parent FragmentManager with the tag "watch".
        dialog.show(fragment.getParentFragmentManager(), "watch");
    }
}
