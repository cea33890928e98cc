/*
 * Shows league match cards in a RecyclerView and opens either a live chat or the league page when
 * a card is tapped. With more than one match every card uses the small layout at about half the
 * usable screen width; a single match uses the full-width layout. onBindViewHolder resizes small
 * cards, fills title, time, teams and scores, and picks tag and button text and small or big
 * backgrounds from the match status and the item count. LeagueViewHolder keeps the inflated root's
 * original padding, so a recycled small card can be restored after it was bound as the last card.
 */
package com.tencent.gamehelper.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.gamehelper.config.AppInitializer;
import com.tencent.gamehelper.dnf.R;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.model.Role;
import com.tencent.gamehelper.ui.chat.LiveChatFragment;
import com.tencent.gamehelper.ui.league.LeagueActivity;
import com.tencent.gamehelper.ui.league.leaguemodel.LeagueItem;
import com.tencent.gamehelper.ui.league.leaguemodel.LeagueMatch;

import java.util.ArrayList;
import java.util.List;

import master.flame.danmaku.danmaku.util.ButtonHandler;

public class LeagueListAdapter extends RecyclerView.Adapter<LeagueListAdapter.LeagueViewHolder> {
    /**
     * Replaced by the caller's list in the constructor and read without copying, so the caller's
     * changes show after a notify.
     */
    private List<LeagueMatch> items = new ArrayList<LeagueMatch>();
    private Context context;
    /**
     * Passed to ButtonHandler.isBindRole when a live match is tapped; context is used to inflate
     * layouts and start screens.
     */
    private Activity activity;

    public LeagueListAdapter(Context context, Activity activity, List<LeagueMatch> items) {
        this.context = context;
        this.activity = activity;
        this.items = items;
    }

    @Override
    public LeagueViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View contentView = null;
        // viewType 1 comes from getItemViewType when there is more than one match.
        if(viewType == 1) {
            contentView = LayoutInflater.from(context).inflate(R.layout.league_team_header_item_small, parent, false);
            //每个item约占屏幕宽度(去掉边距)的一半
            int width = getSmallItemWidth();
            contentView.setLayoutParams(new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
        } else {
            contentView = LayoutInflater.from(context).inflate(R.layout.league_team_header_item, parent, false);
            //每个item占屏幕宽度为100%
            int width = context.getResources().getDisplayMetrics().widthPixels;
            contentView.setLayoutParams(new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        return new LeagueViewHolder(contentView);
    }

    /**
     * Example: a 1080 px screen with the three dimensions at 20, 30 and 30 px gives (1080 - 80) /
     * 2 = 500 px; the cast drops any fraction.
     */
    private int getSmallItemWidth(){
        float right = AppInitializer.getInstance().getContext().getResources().getDimension(R.dimen.league_team_small_padding_right);
        float left = AppInitializer.getInstance().getContext().getResources().getDimension(R.dimen.league_section_padding_left);
        float right2 = AppInitializer.getInstance().getContext().getResources().getDimension(R.dimen.league_section_padding_right);
        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        int width = (int)((screenWidth - right - left - right2) / 2);
        return width;
    }

    @Override
    public void onBindViewHolder(LeagueViewHolder holder, final int position) {
        // Only small cards are resized here; a lone full-width card keeps the size set in
        // onCreateViewHolder.
        if(getItemViewType(position) == 1) {
            View root = holder.root;
            if(position == getItemCount() - 1) {
                // The last small card keeps only top and bottom padding and gets no extra width,
                // so its width is just the card width.
                root.setPadding(0, (int)AppInitializer.getInstance().getContext().getResources().getDimension(R.dimen.league_team_small_padding_top), 0, (int)AppInitializer.getInstance().getContext().getResources().getDimension(R.dimen.league_team_small_padding_bottom));
                ViewGroup.LayoutParams lastLp = root.getLayoutParams();
                lastLp.width = getSmallItemWidth();
                root.setLayoutParams(lastLp);
            } else {
                // Other cards restore the padding captured by the holder, since a recycled holder
                // may last have been the last card, and widen by the right-padding dimension, e.g.
                // 20 + 500 = 520 px.
                root.setPadding(holder.basePaddingLeft, holder.basePaddingTop, holder.basePaddingRight, holder.basePaddingBottom);
                float width = AppInitializer.getInstance().getContext().getResources().getDimension(R.dimen.league_team_small_padding_right);
                int itemWidth = getSmallItemWidth();
                ViewGroup.LayoutParams lp = root.getLayoutParams();
                lp.width = (int) (width + itemWidth);
                root.setLayoutParams(lp);
            }
        }

        // match is final so the click listener below can read it.
        final LeagueMatch match = items.get(position);
        holder.nameText.setText(match.title);
        holder.shadowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // jumpType 1 opens live chat only when ButtonHandler.isBindRole returns true,
                // passing the current role's id; a jumpType other than 0 or 1 does nothing on tap.
                if(match.jumpType == 1) {//在线直播
                    if (ButtonHandler.isBindRole(AccountMgr.getInstance().getCurrentGameInfo(), activity)) {
                        Role currentRole = AccountMgr.getInstance().getCurrentRole();
                        LiveChatFragment.startLiveVideoChat(LeagueListAdapter.this.context, new Intent(), match.liveChatId, match.liveChatKey, currentRole.f_roleId, "0");
                    }
                } else if(match.jumpType == 0) {//跳转到联赛页
                    // Only id, menus, icon and banners are copied into the LeagueItem sent to
                    // LeagueActivity; title and button id travel as separate extras.
                    final LeagueItem tempBean = new LeagueItem();
                    tempBean.id = match.id;
                    tempBean.menuList = match.menuList;
                    tempBean.icon = match.icon;
                    tempBean.bannerList = match.bannerList;

                    Intent intent = new Intent(LeagueListAdapter.this.context, LeagueActivity.class);
                    intent.putExtra("league_item", tempBean);
                    intent.putExtra("league_title", match.title);
                    intent.putExtra("button_id", match.buttonId);
                    LeagueListAdapter.this.context.startActivity(intent);
                }

            }
        });
        // Statuses 0, 1 and 2 set the tag and button text, and the backgrounds follow the same
        // more-than-one rule as getItemViewType; any other status leaves these views as last
        // bound.
        if (match.status == 0) {
            holder.tagText.setText("未开始");
            if(getItemCount() > 1) {
                holder.tagText.setBackgroundResource(R.drawable.league_not_start_tag_small);
                holder.videoText.setText("查看当前直播");
                holder.videoLayout.setBackgroundResource(R.drawable.league_over_selector_small);
            }
            else if(getItemCount() == 1) {
                holder.tagText.setBackgroundResource(R.drawable.league_not_start_tag_big);
                holder.videoText.setText("查看直播");
                holder.videoLayout.setBackgroundResource(R.drawable.league_over_selector_big);
            }
        } else if (match.status == 1) {
            holder.tagText.setText("直播中");
            holder.videoText.setText("观看直播");
            if(getItemCount() > 1) {
                holder.tagText.setBackgroundResource(R.drawable.league_playing_tag_small);
                holder.videoLayout.setBackgroundResource(R.drawable.league_over_selector_small);
            }
            else if(getItemCount() == 1) {
                holder.tagText.setBackgroundResource(R.drawable.league_playing_tag_big);
                holder.videoLayout.setBackgroundResource(R.drawable.league_over_selector_big);
            }
        } else if (match.status == 2) {
            holder.tagText.setText("已结束");
            holder.videoText.setText("查看回顾");
            if(getItemCount() > 1) {
                holder.tagText.setBackgroundResource(R.drawable.league_over_tag_small);
                holder.videoLayout.setBackgroundResource(R.drawable.league_over_selector_small);
            }
            else if(getItemCount() == 1) {
                holder.tagText.setBackgroundResource(R.drawable.league_over_tag_big);
                holder.videoLayout.setBackgroundResource(R.drawable.league_over_selector_big);
            }
        }
        holder.nameText.setText(match.title);
        holder.timeText.setText(match.time);
        if (!TextUtils.isEmpty(match.leftTeamScore + "")) {
            holder.leftScoreText.setText(match.leftTeamScore + "");
        } else {
            holder.leftScoreText.setText("--");
        }
        holder.leftTeamNameText.setText(match.leftTeamName);
        ImageLoader.getInstance().displayImage(match.leftTeamLogo, holder.leftTeamLogo);
        if (!TextUtils.isEmpty(match.rightTeamScore + "")) {
            holder.rightScoreText.setText(match.rightTeamScore + "");
        } else {
            holder.rightScoreText.setText("--");
        }
        holder.rightTeamNameText.setText(match.rightTeamName);
        ImageLoader.getInstance().displayImage(match.rightTeamLogo, holder.rightTeamLogo);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so an item's id changes when its position does.
        return position;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // More than one match gives type 1, exactly one gives 0, and an empty list falls back to
        // the default type.
        if(getItemCount() > 1) {
            return 1;
        } else if(getItemCount() == 1){
            return 0;
        }
        return super.getItemViewType(position);
    }

    /**
     * Holds each card's views, looked up once when the holder is created rather than on every
     * bind.
     */
    public static class LeagueViewHolder extends RecyclerView.ViewHolder {
        private View root;
        private int basePaddingLeft, basePaddingTop, basePaddingRight, basePaddingBottom;
        public TextView timeText;
        public TextView leftScoreText;
        public TextView rightScoreText;
        public TextView tagText;
        public ImageView leftTeamLogo;
        public ImageView rightTeamLogo;
        public TextView nameText;
        public View vsView;
        public TextView leftTeamNameText;
        public TextView rightTeamNameText;
        public View videoLayout;
        public TextView videoText;
        public ImageView videoIcon;
        public View shadowView;

        public LeagueViewHolder(View root) {
            super(root);
            this.root = root;
            // Captured before onBindViewHolder changes the padding, so cards that are not last can
            // put it back.
            basePaddingLeft = root.getPaddingLeft();
            basePaddingTop = root.getPaddingTop();
            basePaddingRight = root.getPaddingRight();
            basePaddingBottom = root.getPaddingBottom();
            tagText = (TextView) root.findViewById(R.id.league_tag);
            nameText = (TextView) root.findViewById(R.id.league_name);
            timeText = (TextView) root.findViewById(R.id.league_time);
            leftScoreText = (TextView) root.findViewById(R.id.left_team_score);
            rightScoreText = (TextView) root.findViewById(R.id.right_team_score);
            vsView = root.findViewById(R.id.league_vs);
            leftTeamNameText = (TextView) root.findViewById(R.id.left_team_name);
            leftTeamLogo = (ImageView) root.findViewById(R.id.left_team_logo_view);
            rightTeamLogo = (ImageView) root.findViewById(R.id.right_team_logo_view);
            rightTeamNameText = (TextView) root.findViewById(R.id.right_team_name);
            videoLayout = root.findViewById(R.id.league_video_layout);
            videoText = (TextView) root.findViewById(R.id.league_video_text);
            videoIcon = (ImageView) root.findViewById(R.id.league_video_view);
            shadowView = root.findViewById(R.id.shadow_view);
        }
    }
}
