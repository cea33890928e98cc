/*
 * Binds the v2 title row of a role's recent-games section. The row has a title that can open a
 * battle-type drop-down, a match-visibility settings button with a divider, a streak badge built
 * from digit images, and an icon that opens the honor-time screen. bindView caches the streak
 * views in fields and sets visibility from the first role in fragment.getRoles(). updateStreak and
 * showStreakNumber then draw into those cached views, so they depend on bindView having run first.
 * onClick reads the first role again at click time.
 */
package com.tencent.gamehelper.ui.personhomepage.view.smobaview;

import android.content.Context;
import android.content.Intent;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.gamehelper.config.AppInitializer;
import com.tencent.gamehelper.dnf.R;
import com.tencent.gamehelper.model.Role;
import com.tencent.gamehelper.model.RoleModel;
import com.tencent.gamehelper.ui.auxiliary.HonorTimeActivity;
import com.tencent.gamehelper.ui.personhomepage.MatchSettingActivity;
import com.tencent.gamehelper.ui.personhomepage.data.HomePageState;
import com.tencent.gamehelper.ui.personhomepage.view.BaseBattleTitleView;
import com.tencent.gamehelper.utils.ViewUtils;

import java.util.List;

public class SmobaBattleTitleView2 extends BaseBattleTitleView implements View.OnClickListener
{
    private View streakLayout;
    /**
     * Maps each digit 0 to 9 to its streak image. It is filled once in the constructor, before any
     * binding.
     */
    private SparseIntArray numberDrawables = new SparseIntArray();
    private View streakImage;
    private View streakNumLayout;
    private View streakNum1;
    private View streakNum2;

    public SmobaBattleTitleView2(Context context, int viewType, ViewGroup parent)
    {
        super(context, viewType, parent);
        initNumberDrawables();
    }

    private void initNumberDrawables() {
        numberDrawables.put(0, R.drawable.win_streak_num0);
        numberDrawables.put(1, R.drawable.win_streak_num1);
        numberDrawables.put(2, R.drawable.win_streak_num2);
        numberDrawables.put(3, R.drawable.win_streak_num3);
        numberDrawables.put(4, R.drawable.win_streak_num4);
        numberDrawables.put(5, R.drawable.win_streak_num5);
        numberDrawables.put(6, R.drawable.win_streak_num6);
        numberDrawables.put(7, R.drawable.win_streak_num7);
        numberDrawables.put(8, R.drawable.win_streak_num8);
        numberDrawables.put(9, R.drawable.win_streak_num9);
    }

    @Override
    public int getLayoutId()
    {
        return R.layout.smoba_recent_game_title_layout_v2;
    }

    @Override
    public void bindView(View itemView)
    {
        TextView titleText = (TextView)ViewUtils.findView(itemView, R.id.smoba_battle_title);
        ImageView openOrClose = (ImageView) ViewUtils.findView(itemView, R.id.open_close_match_btn);
        View openCloseDivider = ViewUtils.findView(itemView, R.id.open_close_divider);
        // These five streak views are stored in fields because updateStreak and showStreakNumber
        // use them outside bindView.
        streakLayout = ViewUtils.findView(itemView, R.id.win_fail_streak_layout);
        streakImage = ViewUtils.findView(itemView, R.id.win_fail_streak_img);
        streakNumLayout = ViewUtils.findView(itemView, R.id.win_fail_streak_num_layout);
        streakNum1 = ViewUtils.findView(itemView, R.id.win_fail_streak_num1);
        streakNum2 = ViewUtils.findView(itemView, R.id.win_fail_streak_num2);
        View iv_smoba_moment = ViewUtils.findView(itemView, R.id.iv_smoba_moment);
        openOrClose.setOnClickListener(this);

        List<Role> roleList = fragment.getRoles();
        RoleModel roleModel = null;
        if (roleList.size() > 0) {
            roleModel = (RoleModel) roleList.get(0);
        }

        // The title becomes a drop-down only when the role has battle-type options: it gets the
        // arrow icon, is enabled and listens for clicks. Otherwise the arrow is removed and the
        // title is disabled.
        if (roleModel != null && roleModel.mBattleTypeOptionsList != null && roleModel.mBattleTypeOptionsList.size() > 0) {
            titleText.setCompoundDrawablesWithIntrinsicBounds(null,
                    null, AppInitializer.getInstance().getContext().getResources().getDrawable(R.drawable.smoba_drop_down_black), null);
            titleText.setEnabled(true);
            titleText.setOnClickListener(this);
        } else {
            titleText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            titleText.setEnabled(false);
        }

        // The divider follows the settings button, so neither shows for a role that cannot hide
        // matches.
        if (roleModel != null && roleModel.canMatchHidden) {
            openOrClose.setVisibility(View.VISIBLE);
            openCloseDivider.setVisibility(View.VISIBLE);
            if (roleModel.isMatchHidden) {
                openOrClose.setImageResource(R.drawable.smoba_battle_close);
            } else {
                openOrClose.setImageResource(R.drawable.smoba_battle_open);
            }
        } else {
            openCloseDivider.setVisibility(View.GONE);
            openOrClose.setVisibility(View.GONE);
        }

        // A collapsed header hides the whole streak layout and skips updateStreak.
        boolean showStreak = this.fragment.isHeaderExpanded();
        if (!showStreak) {
            streakLayout.setVisibility(View.GONE);
        }

        if (roleList.size() > 0 && showStreak && roleModel != null) {
            updateStreak(roleModel);
        }

        // With no role, the moment icon's state is left as it was.
        if (roleList.size() > 0 && roleModel != null) {
            boolean isGloryRole = roleModel.moment == 1;
            if (isGloryRole) {
                iv_smoba_moment.setVisibility(View.VISIBLE);
                iv_smoba_moment.setOnClickListener(this);
            } else {
                iv_smoba_moment.setVisibility(View.GONE);
                iv_smoba_moment.setOnClickListener(null);
            }
        }
    }

    /**
     * Win streaks are checked first, so a role with both counts above zero shows the win image.
     * The chosen count is passed to showStreakNumber.
     */
    private void updateStreak(RoleModel roleModel) {
        if (streakLayout != null) {
            streakLayout.setVisibility(View.VISIBLE);

            if (roleModel.straightWin > 0) {
                streakLayout.setVisibility(View.VISIBLE);
                streakImage.setBackgroundResource(R.drawable.smoba_win_streak);
                showStreakNumber(roleModel.straightWin);

            } else if (roleModel.straightLose > 0) {
                streakLayout.setVisibility(View.VISIBLE);
                streakImage.setBackgroundResource(R.drawable.smoba_fail_streak);
                showStreakNumber(roleModel.straightLose);

            } else {
                streakLayout.setVisibility(View.GONE);
            }
        }
    }

    private void showStreakNumber(int number) {
        // Counts from 1 to 9 use one digit slot with the margin_right1 end margin. Counts of 10
        // and up use two slots with margin_right2. Zero or below hides the layout.
        if (number > 0 && number < 10) {
            streakNum1.setVisibility(View.VISIBLE);
            streakNum2.setVisibility(View.GONE);

            ViewGroup.LayoutParams layoutParams = streakNumLayout.getLayoutParams();
            // Margins are set only when the parent is a LinearLayout or FrameLayout. Other parent
            // types keep their existing margins.
            if (layoutParams instanceof LinearLayout.LayoutParams) {
                ((LinearLayout.LayoutParams) layoutParams).setMargins(0,
                        (int)AppInitializer.getInstance().getContext().getResources().getDimension(R.dimen.win_fail_streak_num_layout_margin_top),
                        (int)AppInitializer.getInstance().getContext().getResources().getDimension(R.dimen.win_fail_streak_num_layout_margin_right1),
                        0);
                // The params are set back on the view so the new margins take effect.
                streakNumLayout.setLayoutParams(layoutParams);
            } else if (layoutParams instanceof FrameLayout.LayoutParams) {
                ((FrameLayout.LayoutParams) layoutParams).setMargins(0,
                        (int)AppInitializer.getInstance().getContext().getResources().getDimension(R.dimen.win_fail_streak_num_layout_margin_top),
                        (int)AppInitializer.getInstance().getContext().getResources().getDimension(R.dimen.win_fail_streak_num_layout_margin_right1),
                        0);
                streakNumLayout.setLayoutParams(layoutParams);
            }

            // For 7, digit 7's image goes in the first slot and the second slot is hidden.
            int drawableId1 = numberDrawables.get(number);
            streakNum1.setBackgroundResource(drawableId1);

        } else if(number>=10){
            // tens digit goes in the first slot, units digit in the second
            int n1 = number % 10;
            int n2 = number / 10;
            streakNum1.setVisibility(View.VISIBLE);
            streakNum2.setVisibility(View.VISIBLE);

            ViewGroup.LayoutParams layoutParams = streakNumLayout.getLayoutParams();
            if (layoutParams instanceof LinearLayout.LayoutParams) {
                ((LinearLayout.LayoutParams) layoutParams).setMargins(0,
                        (int)AppInitializer.getInstance().getContext().getResources().getDimension(R.dimen.win_fail_streak_num_layout_margin_top),
                        (int)AppInitializer.getInstance().getContext().getResources().getDimension(R.dimen.win_fail_streak_num_layout_margin_right2),
                        0);
                streakNumLayout.setLayoutParams(layoutParams);
            } else if (layoutParams instanceof FrameLayout.LayoutParams) {
                ((FrameLayout.LayoutParams) layoutParams).setMargins(0,
                        (int)AppInitializer.getInstance().getContext().getResources().getDimension(R.dimen.win_fail_streak_num_layout_margin_top),
                        (int)AppInitializer.getInstance().getContext().getResources().getDimension(R.dimen.win_fail_streak_num_layout_margin_right2),
                        0);
                streakNumLayout.setLayoutParams(layoutParams);
            }

            // For 23, n2 is 2 and n1 is 3, so the first slot shows image 2 and the second shows
            // image 3.
            int drawableId = numberDrawables.get(n2);
            streakNum1.setBackgroundResource(drawableId);

            int drawableId2 = numberDrawables.get(n1);
            streakNum2.setBackgroundResource(drawableId2);

        } else {
            // Reached only for counts of zero or less, which updateStreak never passes.
            streakLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Settings open only if the first role can hide matches. The title click asks the fragment to
     * select page 0.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.open_close_match_btn:
                List<Role> roleList = fragment.getRoles();
                RoleModel roleModel;
                if (roleList != null && roleList.size() > 0) {
                    roleModel = (RoleModel) roleList.get(0);
                    if (roleModel.canMatchHidden) {
                        openMatchSetting(roleModel.f_roleId, roleModel.isMatchHidden,
                                false, roleModel.openTips, roleModel.closeTips);
                    }
                }
                break;
            case R.id.iv_smoba_moment:
                // The page state's role id is the fallback. If roles exist, the first role's id
                // replaces it and is saved back to the fragment before launching honor time.
                HomePageState homePageState = this.fragment.getPageState();
                long roleId = homePageState.roleId;
                List<Role> roleList2 = fragment.getRoles();
                if (roleList2 != null && roleList2.size() > 0) {
                    homePageState.roleId = roleList2.get(0).f_roleId;
                    roleId = homePageState.roleId;
                    fragment.setPageState(homePageState);
                }
                // The target user id is turned into a string by concatenation before being passed
                // along.
                HonorTimeActivity.launch(getContext(), roleId, ""+homePageState.targetUserId);
                break;
            case R.id.smoba_battle_title:
                this.fragment.onPageSelected(0);
                break;
            default:
                break;
        }
    }

    /**
     * Sends the hidden flag, role id and both tip texts to MatchSettingActivity, with FROM_OTHERS
     * always false from this row.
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
