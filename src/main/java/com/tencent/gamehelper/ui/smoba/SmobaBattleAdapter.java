/*
 * Binds one battle record per row: a team outcome and stats strip, a team-effect block of progress
 * bars, and the player's hero, badges, score, skill, six equipment slots and honour icons. Taps on
 * the row, hero icon, player name and equipment slots go to a BattleItemListener, and the selected
 * row is set from outside through setSelectedPosition. bindView, bindEffectRow and the row click
 * handler share selectedPosition and two flags. Those flags let only the first effect-bearing row
 * bound on each side of the selection animate. enableAnimation re-arms both flags and rebinds
 * every row.
 */
package com.tencent.gamehelper.ui.smoba;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.lzyzsd.circleprogress.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.base.RoundedImage.RoundedImageView;
import com.tencent.base.ui.BaseListAdapter;
import com.tencent.base.ui.ViewHolder;
import com.tencent.common.log.TLog;
import com.tencent.gamehelper.dnf.R;
import com.tencent.gamehelper.ui.smoba.data.BattleData;
import com.tencent.gamehelper.ui.smoba.data.EffectTeamItem;
import com.tencent.gamehelper.ui.smoba.data.EquipInfoData;
import com.tencent.gamehelper.ui.smoba.view.BattleProgressBar;

import java.util.ArrayList;
import java.util.List;

class SmobaBattleAdapter extends BaseListAdapter<ViewHolder, BattleData> {

    /**
     * Receives all row taps. Every handler checks it for null, so with a null listener taps do
     * nothing.
     */
    private BattleItemListener listener;

    SmobaBattleAdapter(Context context, List<BattleData> list, int layoutId, BattleItemListener listener) {
        super(context, list, layoutId);
        this.listener = listener;
    }

    /**
     * The row whose stats strip is expanded besides row 0. It is also the split point for the
     * animation flags: lower positions count as above, this position and higher ones as below.
     */
    private int selectedPosition = 0;

    //选中条目之上的条目是否播放进度条动画
    private boolean animateAbove = true;
    //选中条目及之下的条目是否播放进度条动画
    private boolean animateBelow = false;

    /**
     * Only stores the index; nothing is redrawn until the adapter is notified, for example by
     * enableAnimation.
     */
    void setSelectedPosition(int p) {
        this.selectedPosition = p;
    }

    /**
     * Both flags are set before notifying so the rebind that follows can animate the first
     * effect-bearing row on each side of selectedPosition.
     */
    void enableAnimation() {
        animateAbove = true;
        animateBelow = true;
        notifyDataSetChanged();
    }

    @Override
    public void bindView(ViewHolder holder, final BattleData data, final int position) {
        // Guards the index into dataList; on failure the view is left as it was and the problem is
        // only logged.
        if (position >= dataList.size()) {
            Log.e("jdoe|SmobaBattleAdapter", " 位置越界了，有问题哈");
            return;
        }
        // These null checks apply to the passed data, while the fields below are read from the
        // dataList entry at the same position.
        if (data == null
                || data.gamerData == null
                || data.teamInfoData == null
                || data.gamerData.teamEffectData == null) {
            TLog.e("jdoe|SmobaBattleAdapter", "数据不完整，没法搞！");
            return;
        }
        final BattleData item = dataList.get(position);

        //数据区域
        LinearLayout ll_team_data_area = (LinearLayout) holder.getView(R.id.rl_team_data_area);
        //团战效果区域
        LinearLayout ll_team_effect_area = (LinearLayout) holder.getView(R.id.ll_team_effect_area);
        //是否需要展开数据区域
        if (position == 0 || selectedPosition == position) {
            //团战数据部分
            TextView tv_team_outcome = (TextView) holder.getView(R.id.tv_team_outcome);
            //展开第一条数据或者点击了的条目数据
            if (position == 0) {
                // Row 0 gets the own-team wording and any other selected row the enemy wording.
                // When the selection is 0, this first branch wins.
                bindTeamOutcome(tv_team_outcome, true, item.teamInfoData.isSuccess);
            } else if (selectedPosition == position) {
                bindTeamOutcome(tv_team_outcome, false, item.teamInfoData.isSuccess);
            }

            // The five views and five values are built in the same order (kill, death, assist, big
            // dragon, small dragon) because bindTeamStats pairs them, and its icon lists, by
            // index.
            List<TextView> list = new ArrayList<>();
            list.add((TextView) holder.getView(R.id.tv_kill_count));
            list.add((TextView) holder.getView(R.id.tv_dead_count));
            list.add((TextView) holder.getView(R.id.tv_assist_count));
            list.add((TextView) holder.getView(R.id.tv_big_dragon));
            list.add((TextView) holder.getView(R.id.tv_small_dragon));

            List<Integer> values = new ArrayList<>();
            values.add(item.teamInfoData.killCount);
            values.add(item.teamInfoData.deadCount);
            values.add(item.teamInfoData.assistCount);
            values.add(item.teamInfoData.bigDragonCount);
            values.add(item.teamInfoData.smallDragonCount);
            bindTeamStats(list, values, item.teamInfoData.isSuccess);

            //展示数据区域
            ll_team_data_area.setVisibility(View.VISIBLE);
        } else {
            //隐藏数据区域
            ll_team_data_area.setVisibility(View.GONE);
        }

        if (!item.teamEffectState) {
            //如果没有团战效果则直接隐藏之
            ll_team_effect_area.setVisibility(View.GONE);
        } else {
            //有团战效果则显示
            TextView tv_hero_name = (TextView) holder.getView(R.id.tv_hero_name);
            TextView tv_hornor_percent = (TextView) holder.getView(R.id.tv_hornor_percent);
            //你的xxx已超越
            if (1 == item.gamerData.isSelf) {
                // isSelf equal to 1 selects the "你的" prefix; any other value uses "TA的".
                tv_hero_name.setText("你的" + item.gamerData.heroName + "已超越");
            } else {
                tv_hero_name.setText("TA的" + item.gamerData.heroName + "已超越");
            }
            // hornorPercent is shown as given, with a percent sign appended.
            tv_hornor_percent.setText(item.gamerData.teamEffectData.hornorPercent + "%");

            int effectLength = item.gamerData.teamEffectData.items.size();

            ViewGroup parent = (ViewGroup) holder.getView(R.id.ll_team_effect_parent);
            // Clears effect rows left from a previous bind of this recycled view; without this
            // they would pile up on every rebind.
            if (parent.getChildCount() > 0) {
                parent.removeAllViews();
            }
            for (int i = 0; i < effectLength; i++) {
                // Each row is inflated against the parent for its layout params but not attached,
                // then added explicitly; one row is made per effect item.
                View view = LayoutInflater.from(context).inflate(R.layout.layout_smoba_team_effect, parent, false);
                parent.addView(view);
                bindEffectRow(view, item.gamerData.teamEffectData.items.get(i), position, item.teamInfoData.isSuccess);
            }

            // After this row's bars are bound, the flag for its side is cleared so later rows on
            // that side do not animate. Example: with selectedPosition 3 after enableAnimation,
            // effect-bearing row 1 animates and clears animateAbove, so row 2 does not. Row 3 then
            // animates and clears animateBelow, so row 5 does not.
            if (position < selectedPosition) {
                animateAbove = false;
            } else {
                animateBelow = false;
            }

            ll_team_effect_area.setVisibility(View.VISIBLE);
        }

        //显示英雄头像
        ImageView iv_hero_icon = (ImageView) holder.getView(R.id.iv_hero_icon);
        ImageLoader.getInstance().displayImage(item.gamerData.heroIcon, iv_hero_icon);
        // Each bind installs a fresh listener that captures this row's item, replacing the one
        // left from the view's earlier data.
        iv_hero_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onHeroClick(item.gamerData.heroId);
                }
            }
        });

        //是否是自己的图标，和好友图标
        ImageView iv_is_self = (ImageView) holder.getView(R.id.iv_is_self);
        ImageView iv_is_friend = (ImageView) holder.getView(R.id.iv_is_friend);
        // A flag equal to 1 shows its icon; any other value hides it.
        iv_is_self.setVisibility((1 == item.gamerData.isSelf) ? View.VISIBLE : View.GONE);
        iv_is_friend.setVisibility((1 == item.gamerData.isFriend) ? View.VISIBLE : View.GONE);

        //英雄等级
        TextView tv_hero_level = (TextView) holder.getView(R.id.tv_hero_level);
        tv_hero_level.setText("Lv." + item.gamerData.heroLevel);

        //战绩信息
        TextView tv_gamer_name = (TextView) holder.getView(R.id.tv_gamer_name);
        TextView tv_gamer_kill = (TextView) holder.getView(R.id.tv_gamer_kill);
        TextView tv_gamer_dead = (TextView) holder.getView(R.id.tv_gamer_dead);
        TextView tv_gamer_assist = (TextView) holder.getView(R.id.tv_gamer_assist);
        ImageView iv_gamer_level = (ImageView) holder.getView(R.id.iv_gamer_level);

        //gamer name
        tv_gamer_name.setText(item.gamerData.roleName);
        // A nameColor of 0 is treated as unset and falls back to colour c3, so a recycled view
        // does not keep the previous player's colour.
        if (item.gamerData.nameColor != 0) {
            tv_gamer_name.setTextColor(item.gamerData.nameColor);
        } else {
            tv_gamer_name.setTextColor(context.getResources().getColor(R.color.c3));
        }
        // A tap on the name reports the player's roleId to the listener.
        tv_gamer_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onPlayerClick(item.gamerData.roleId);
                }
            }
        });
        tv_gamer_kill.setText(String.valueOf(item.gamerData.killCount));
        tv_gamer_dead.setText(String.valueOf(item.gamerData.deadCount));
        tv_gamer_assist.setText(String.valueOf(item.gamerData.assistCount));

        //战绩评级图标
        int iconId = context.getResources().getIdentifier("smoba_battle_score_grade_" + item.gamerData.gradeLevelId, "drawable", context.getPackageName());
        // The grade drawable is looked up by a name built from gradeLevelId; getIdentifier yields
        // 0 when no drawable has that name.
        iv_gamer_level.setImageResource(iconId);

        //技能图标
        ImageView iv_skill_icon = (ImageView) holder.getView(R.id.rlv_skill_icon);
        ImageLoader.getInstance().displayImage(item.gamerData.skillIcon, iv_skill_icon);

        //装备
        List<RoundedImageView> iv_equips = new ArrayList<>();
        // Six fixed equipment slots; equipment item i goes into slot i.
        iv_equips.add((RoundedImageView) holder.getView(R.id.riv_equip_1));
        iv_equips.add((RoundedImageView) holder.getView(R.id.riv_equip_2));
        iv_equips.add((RoundedImageView) holder.getView(R.id.riv_equip_3));
        iv_equips.add((RoundedImageView) holder.getView(R.id.riv_equip_4));
        iv_equips.add((RoundedImageView) holder.getView(R.id.riv_equip_5));
        iv_equips.add((RoundedImageView) holder.getView(R.id.riv_equip_6));
        // A null equipList counts as no equipment, so all six slots get the default image.
        int equipSize = 0;
        if (item.gamerData.equipList != null) {
            equipSize = item.gamerData.equipList.size();
        }

        // All equipment ids are collected once and shared by every slot's click handler, which
        // passes them along with the tapped slot's index.
        final List<Integer> equipIds = new ArrayList<>();
        if (item.gamerData.equipList != null) {
            for (EquipInfoData equip : item.gamerData.equipList) {
                equipIds.add(equip.equId);
            }
        }

        // Example: four items fill slots 0 to 3, each clickable with index 0 to 3, and slots 4 and
        // 5 are handled by the loop below.
        for (int i = 0; i < equipSize; i++) {
            ImageLoader.getInstance().displayImage(item.gamerData.equipList.get(i).icon, iv_equips.get(i));
            final int index = i;
            iv_equips.get(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onEquipClick(index, equipIds);
                    }
                }
            });
        }

        for (int i = equipSize; i < iv_equips.size(); i++) {
            // Cancels any image load still pending from the view's earlier data so it cannot
            // overwrite the default picture set next.
            ImageLoader.getInstance().cancelDisplayTask(iv_equips.get(i));
            iv_equips.get(i).setOnClickListener(null);
            iv_equips.get(i).setImageDrawable(context.getResources().getDrawable(R.drawable.smoba_default_equip));
        }

        //评分
        TextView tv_gamer_score = (TextView) holder.getView(R.id.tv_gamer_score);
        tv_gamer_score.setText(String.valueOf(item.gamerData.gameScore));

        //战绩icon
        List<ImageView> imageViews = new ArrayList<>();
        // 胜利mvp
        imageViews.add((ImageView) holder.getView(R.id.iv_gamer_win_mvp));
        // 失败mvp
        imageViews.add((ImageView) holder.getView(R.id.iv_gamer_lost_mvp));
        // 最多击杀
        imageViews.add((ImageView) holder.getView(R.id.iv_gamer_most_kill));
        // 三杀
        imageViews.add((ImageView) holder.getView(R.id.iv_gamer_three_kill));
        // 四杀
        imageViews.add((ImageView) holder.getView(R.id.iv_gamer_four_kill));
        // 五杀
        imageViews.add((ImageView) holder.getView(R.id.iv_gamer_five_kill));
        // 推塔最多
        imageViews.add((ImageView) holder.getView(R.id.iv_gamer_most_tower));
        // 最多经济
        imageViews.add((ImageView) holder.getView(R.id.iv_gamer_most_money));
        // 最多承受伤害
        imageViews.add((ImageView) holder.getView(R.id.iv_gamer_most_behurt));
        // 最多助攻
        imageViews.add((ImageView) holder.getView(R.id.iv_gamer_most_assist));

        // Values are added in the same order as imageViews, so index i of each list belongs
        // together. Each icon shows only when its value is 1.
        List<Integer> resultList = new ArrayList<>();
        resultList.add(item.gamerData.winMVP);
        resultList.add(item.gamerData.loseMVP);
        resultList.add(item.gamerData.maxKill);
        resultList.add(item.gamerData.threeKill);
        resultList.add(item.gamerData.fourKill);
        resultList.add(item.gamerData.fiveKill);
        resultList.add(item.gamerData.maxTower);
        resultList.add(item.gamerData.maxMoney);
        resultList.add(item.gamerData.maxBeHurt);
        resultList.add(item.gamerData.maxAssist);

        for (int i = 0; i < imageViews.size(); i++) {
            imageViews.get(i).setVisibility(1 == resultList.get(i) ? View.VISIBLE : View.GONE);
        }

        //设置整个行条目的点击监听
        ViewGroup mainLayout = (ViewGroup) holder.getView(R.id.rl_normal_area);
        // The click reports the row, then re-arms the animation flag for the side the tapped row
        // lies on, relative to the current selectedPosition, so the next rebind animates it.
        // Nothing is re-armed when listener is null.
        mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onRowClick(position);

                    if (position < selectedPosition) {
                        animateAbove = true;
                    } else {
                        animateBelow = true;
                    }
                }
            }
        });
    }

    /**
     * A null list is ignored and the current data kept. Otherwise the reference replaces dataList
     * and all rows rebind.
     */
    public void setData(List<BattleData> l) {
        if (l != null) {
            this.dataList = l;
            notifyDataSetChanged();
        }
    }

    /**
     * The background follows isWin, while my_team only picks the own-team or enemy wording. Left
     * padding is 16 dp converted to pixels; the other sides are 0.
     */
    private void bindTeamOutcome(TextView textView, boolean my_team, boolean isWin) {
        if (textView != null) {
            if (isWin) {
                textView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.smoba_win));
                if (my_team) {
                    textView.setText("我方胜利");
                } else {
                    textView.setText("敌方胜利");
                }
                textView.setPadding((int) Utils.dp2px(context.getResources(), 16), 0, 0, 0);
            } else {
                textView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.smoba_lost));
                if (my_team) {
                    textView.setText("我方失败");
                } else {
                    textView.setText("敌方失败");
                }
                textView.setPadding((int) Utils.dp2px(context.getResources(), 16), 0, 0, 0);
            }
        }
    }

    /**
     * The third argument carries the win flag: it chooses colour c8 with the win icons, or c9 with
     * the lost icons. values must have at least as many entries as textViews, and both follow the
     * icon lists' order.
     */
    private void bindTeamStats(List<TextView> textViews, List<Integer> values, boolean my_team) {
        List<Drawable> win_drawables = new ArrayList<>();
        win_drawables.add(context.getResources().getDrawable(R.drawable.smoba_win_kill));
        win_drawables.add(context.getResources().getDrawable(R.drawable.smoba_win_dead));
        win_drawables.add(context.getResources().getDrawable(R.drawable.smoba_win_assist));
        win_drawables.add(context.getResources().getDrawable(R.drawable.smoba_win_big_dragon));
        win_drawables.add(context.getResources().getDrawable(R.drawable.smoba_win_small_dragon));

        List<Drawable> lost_drawables = new ArrayList<>();
        lost_drawables.add(context.getResources().getDrawable(R.drawable.smoba_lost_kill));
        lost_drawables.add(context.getResources().getDrawable(R.drawable.smoba_lost_dead));
        lost_drawables.add(context.getResources().getDrawable(R.drawable.smoba_lost_assist));
        lost_drawables.add(context.getResources().getDrawable(R.drawable.smoba_lost_big_dragon));
        lost_drawables.add(context.getResources().getDrawable(R.drawable.smoba_lost_small_dragon));

        for (int i = 0; i < textViews.size(); i++) {
            textViews.get(i).setText(String.valueOf(values.get(i)));
            textViews.get(i).setTextColor(my_team ? context.getResources().getColor(R.color.c8) : context.getResources().getColor(R.color.c9));
            Drawable drawable = my_team ? win_drawables.get(i) : lost_drawables.get(i);
            // The chosen icon is placed at the left of the text at its intrinsic size.
            textViews.get(i).setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        }
    }

    /**
     * Fills one inflated effect row with a name, a gradient progress bar set to item.rate and a
     * score icon looked up by a name built from item.level.
     */
    private void bindEffectRow(View view, EffectTeamItem item, int position, boolean isMyTeam) {
        TextView item_name = (TextView) view.findViewById(R.id.tv_item_name);
        item_name.setText(item.name);

        BattleProgressBar item_bar = (BattleProgressBar) view.findViewById(R.id.bpb_item_bar);
        if (isMyTeam) {
            // One colour pair is used for a won battle and another for a lost one; the third
            // argument is passed as null.
            item_bar.setGradientColors(Integer.valueOf(Color.parseColor("#477cd1")),
                    Integer.valueOf(Color.parseColor("#1de3d7")), null);
        } else {
            item_bar.setGradientColors(Integer.valueOf(Color.parseColor("#d05847")),
                    Integer.valueOf(Color.parseColor("#ff8a00")), null);
        }
        item_bar.setProgress(item.rate);

        ImageView item_score = (ImageView) view.findViewById(R.id.iv_item_score);
        // getIdentifier returns 0 when no drawable with this built name exists.
        int iconId = context.getResources().getIdentifier("smoba_score_" + item.level, "drawable", context.getPackageName());
        item_score.setImageResource(iconId);
        // The bar animates only while the flag for this row's side is still set. bindView clears
        // that flag only after all of the row's bars are bound, so every bar of one row animates
        // together.
        if ((position < selectedPosition && animateAbove)
                || (position >= selectedPosition && animateBelow)) {

            // The context is cast to Activity, so the adapter must be constructed with an Activity
            // context; the animation runs for 1000 ms.
            item_bar.playProgressAnimation((Activity) context, 1000L);
        }
    }


    /**
     * Tap callbacks: onRowClick gets the adapter position, onEquipClick the tapped slot index and
     * every equipment id, onHeroClick the hero id and onPlayerClick the role id.
     */
    interface BattleItemListener {
        void onRowClick(int p);

        void onEquipClick(int p, List<Integer> equipIds);

        void onHeroClick(int heroId);

        void onPlayerClick(int p);
    }
}
