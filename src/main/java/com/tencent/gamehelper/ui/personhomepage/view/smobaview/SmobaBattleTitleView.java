/*
 * Binds the title row of a role's recent-games section. The row holds a button that opens
 * match-visibility settings, a text badge showing the current win or loss streak, and an icon that
 * opens role moments. bindView takes the first role from fragment.getRoles() and uses its flags to
 * decide what is visible. onClick reads that first role again, so the decisions always follow the
 * role list as it stands at click time. The streak only appears while the fragment's header is
 * expanded.
 */
package com.tencent.gamehelper.ui.personhomepage.view.smobaview;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.gamehelper.dnf.R;
import com.tencent.gamehelper.model.Role;
import com.tencent.gamehelper.model.RoleModel;
import com.tencent.gamehelper.ui.information.InfoActivity;
import com.tencent.gamehelper.ui.personhomepage.MatchSettingActivity;
import com.tencent.gamehelper.ui.personhomepage.data.HomePageState;
import com.tencent.gamehelper.ui.personhomepage.view.BaseBattleTitleView;
import com.tencent.gamehelper.utils.ViewUtils;

import java.util.List;

public class SmobaBattleTitleView extends BaseBattleTitleView implements View.OnClickListener
{
    /**
     * Kept from the last bindView so updateStreak can write to it.
     */
    private TextView streakText;

    public SmobaBattleTitleView(Context context, int viewType, ViewGroup parent)
    {
        super(context, viewType, parent);
    }

    @Override
    public int getLayoutId()
    {
        return R.layout.smoba_recent_game_title_layout;
    }

    @Override
    public void bindView(View itemView)
    {
        streakText = (TextView)ViewUtils.findView(itemView, R.id.smoba_win_fail_streak);
        ImageView iv_smoba_moment = (ImageView)ViewUtils.findView(itemView, R.id.iv_smoba_moment);
        ImageView openOrClose = (ImageView) ViewUtils.findView(itemView, R.id.open_close_match_btn);
        openOrClose.setOnClickListener(this);

        List<Role> roleList = fragment.getRoles();
        RoleModel roleModel = null;
        if (roleList.size() > 0) {
            roleModel = (RoleModel) roleList.get(0);
        }
        // The settings button is shown only for roles that allow hiding, and its icon reflects
        // whether matches are currently hidden.
        if (roleModel != null && roleModel.canMatchHidden) {
            openOrClose.setVisibility(View.VISIBLE);
            if (roleModel.isMatchHidden) {
                openOrClose.setImageResource(R.drawable.battle_close);
            } else {
                openOrClose.setImageResource(R.drawable.battle_open);
            }
        } else {
            openOrClose.setVisibility(View.GONE);
        }

        // When the header is collapsed the streak is hidden and updateStreak is skipped. When
        // expanded, updateStreak decides visibility itself.
        boolean showStreak = this.fragment.isHeaderExpanded();
        if (!showStreak) {
            streakText.setVisibility(View.GONE);
        }

        if (roleList.size() > 0 && showStreak && roleModel != null) {
            updateStreak(roleModel);
        }

        // With no role, the moment icon keeps whatever visibility and listener it already had.
        if (roleList.size() > 0 && roleModel != null) {
            boolean isGloryRole = roleModel.moment == 1;
            if (isGloryRole) {
                iv_smoba_moment.setVisibility(View.VISIBLE);
                iv_smoba_moment.setOnClickListener(this);
            } else {
                iv_smoba_moment.setVisibility(View.GONE);
                // Removing the listener on non-moment roles stops a hidden icon from opening the
                // moments screen.
                iv_smoba_moment.setOnClickListener(null);
            }
        }
    }

    /**
     * A win streak takes precedence over a loss streak. With neither above zero, the badge is
     * hidden.
     */
    private void updateStreak(RoleModel roleModel) {
        if (streakText != null) {
            if (roleModel.straightWin > 0) {
                streakText.setTextColor(Color.parseColor("#f95a08"));
                // Single-digit counts get a leading space so the badge text is two characters
                // wide: 7 becomes " 7", while 12 stays "12".
                if (roleModel.straightWin < 10) {
                    streakText.setText(" " + roleModel.straightWin);
                } else {
                    streakText.setText("" + roleModel.straightWin);
                }
                streakText.setVisibility(View.VISIBLE);
                streakText.setBackgroundResource(R.drawable.win_streak);
            } else if (roleModel.straightLose > 0) {
                streakText.setTextColor(Color.parseColor("#353329"));
                if (roleModel.straightLose < 10) {
                    streakText.setText(" " + roleModel.straightLose);
                } else {
                    streakText.setText("" + roleModel.straightLose);
                }
                streakText.setVisibility(View.VISIBLE);
                streakText.setBackgroundResource(R.drawable.fail_streak);
            } else {
                streakText.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.open_close_match_btn:
                // The first role is read again at click time, and settings open only if it can
                // still hide matches.
                List<Role> roleList = fragment.getRoles();
                if (roleList != null && roleList.size() > 0) {
                    RoleModel roleModel = (RoleModel) roleList.get(0);
                    if (roleModel.canMatchHidden) {
                        openMatchSetting(roleModel.f_roleId, roleModel.isMatchHidden,
                                false, roleModel.openTips, roleModel.closeTips);
                    }
                }
                break;
            case R.id.iv_smoba_moment:
                Intent intent = new Intent(context, InfoActivity.class);
                intent.putExtra("KEY_SMOBA_MOMENT", true);
                // The page state's role id is the fallback. When roles exist, the first role's id
                // replaces it and is written back to the fragment before being sent as
                // KEY_INFORMATION_ROLE_ID.
                HomePageState homePageState = this.fragment.getPageState();
                long roleId = homePageState.roleId;
                List<Role> roleList2 = fragment.getRoles();
                if (roleList2 != null && roleList2.size() > 0) {
                    homePageState.roleId = roleList2.get(0).f_roleId;
                    roleId = homePageState.roleId;
                    fragment.setPageState(homePageState);
                }
                intent.putExtra("KEY_INFORMATION_ROLE_ID", roleId);
                context.startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * Passes the role's current hidden flag and both tip texts to MatchSettingActivity.
     * FROM_OTHERS is always false from this row.
     */
    private void openMatchSetting(long roleId, boolean isMatchHidden, boolean fromOthers, String openTips, String closeTips) {
        Intent intent = new Intent(context, MatchSettingActivity.class);
        intent.putExtra("IS_MATCH_HIDDEN", isMatchHidden);
        intent.putExtra("ROLE_ID", roleId);
        intent.putExtra("FROM_OTHERS", fromOthers);
        intent.putExtra("OPEN_TIPS", openTips);
        intent.putExtra("CLOSE_TIPS", closeTips);
        context.startActivity(intent);
    }
}
