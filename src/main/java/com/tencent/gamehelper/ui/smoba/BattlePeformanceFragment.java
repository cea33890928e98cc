/*
 * Shows per-player battle performance in a list, with the user's team in the leading rows and the
 * other team after an index taken from the hosting BattleDetailActivity. Each time the fragment
 * becomes visible, it re-reads from that activity the players, the team split and a hero page URL
 * template. It then clears the per-row animation flags and rebinds, so the progress bars animate
 * once per showing. Rows show per-minute figures, percentages and bars scaled against the best
 * value within the same team, and createShareBitmap renders every row plus a 128dp footer into one
 * bitmap.
 */
package com.tencent.gamehelper.ui.smoba;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.base.annotation.view.LayoutId;
import com.tencent.base.ui.BaseListAdapter;
import com.tencent.base.ui.BaseViewHolder;
import com.tencent.gamehelper.dnf.R;
import com.tencent.gamehelper.event.EventCenter2;
import com.tencent.gamehelper.event.EventId;
import com.tencent.gamehelper.event.EventListener;
import com.tencent.gamehelper.ui.chat.RoleAttributeActivity;
import com.tencent.gamehelper.ui.main.BaseContentFragment;
import com.tencent.gamehelper.ui.smoba.data.BattleData;
import com.tencent.gamehelper.ui.smoba.data.GamerData;
import com.tencent.gamehelper.ui.smoba.view.BattleProgressBar;
import com.tencent.gamehelper.utils.ImageOptions;
import com.tencent.gamehelper.utils.ViewId;
import com.tencent.gamehelper.view.TGTToast;
import com.tencent.gamehelper.webview.WebViewActivity;
import com.tencent.tinker.android.utils.SparseBoolArray;

import java.util.ArrayList;
import java.util.List;

public class BattlePeformanceFragment extends BaseContentFragment implements EventListener {

    private EventCenter2 eventManager;
    private ListView listView;
    private ViewGroup headerLayout;
    /**
     * Main-looper handler that eventProc posts to, so that work runs on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private PerformanceAdapter adapter = new PerformanceAdapter();
    /**
     * Set by onVisible and cleared by onInvisible; bindView starts bar animations only while this
     * is true, so rows bound while hidden do not use up their one animation.
     */
    private boolean visible = false;
    /**
     * Count of leading rows that belong to the user's team. Rows at or after this index are the
     * other team, and this index is also where the second team header appears.
     */
    private int teamSplitIndex = 0;
    /**
     * Hero page URL template from the host activity; each '*' in it is replaced by a hero id when
     * an avatar is tapped.
     */
    private String shareUrl = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_battle_performance,container,false);
        initViews(root);
        eventManager = new EventCenter2();
        // Paired with unregisterAll in onDestroyView, so the listener lives only as long as the
        // view.
        eventManager.register(EventId.ON_GAME_SELECT_CHANGED, this);
        return root;
    }



    @Override
    protected void onVisible() {
        super.onVisible();
        this.visible = true;
        // Data is reloaded on every showing. Clearing the flags and calling notifyDataSetChanged
        // then forces a rebind, which lets every row animate its bars again.
        loadBattleData();
        adapter.clearAnimationFlags();
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onInvisible() {
        super.onInvisible();
        this.visible = false;
    }

    private void initViews(View view) {
        listView = (ListView) view.findViewById(R.id.listView);
        headerLayout = (ViewGroup) view.findViewById(R.id.listView_item_top);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (adapter != null ||position < adapter.getCount()) {
                    // No header view is added to this ListView, so the click position indexes the
                    // adapter directly. Rows without gamerData ignore the tap.
                    BattleData data = adapter.getItem(position);
                    GamerData gamerData = data.gamerData;
                    if (gamerData != null) {
                        RoleAttributeActivity.launch(getActivity(), gamerData.roleId);
                    }
                }
            }
        });
        // First load during view creation; if the host is not BattleDetailActivity, the adapter
        // stays empty.
        loadBattleData();
    }

    private void loadBattleData() {
        FragmentActivity activity = getActivity();
        // Any other host leaves the previous data, split index and URL unchanged.
        if (activity instanceof BattleDetailActivity) {
            List<BattleData> players = ((BattleDetailActivity) activity).getPlayers();
            teamSplitIndex = ((BattleDetailActivity) activity).getMyTeamCount();
            shareUrl = ((BattleDetailActivity) activity).getHeroUrl();
            // A null player list keeps whatever the adapter already holds.
            if (null != players && adapter != null) {
                adapter.setData(players);
            }
        }
    }

    @Override
    public void refresh() {

    }

    @Override
    public void onDestroyView() {
        eventManager.unregisterAll();
        super.onDestroyView();
    }

    @Override
    public void eventProc(EventId id, Object param) {
        // Only ON_GAME_SELECT_CHANGED is matched, and it posts a runnable to the main-looper
        // handler; every other id falls to the default branch.
        switch (id) {
            case ON_GAME_SELECT_CHANGED: {
                handler.post(new Runnable() {
                    @Override
                    public void run() {

                    }
                });
            }
            break;
            default:
                break;
        }
    }

    public Bitmap createShareBitmap(){
        // Returns null before the view has been created.
        if (listView == null) {
            return null;
        } else {
            //获取Listview中的所有子项视图,并计算总高度 再高宽创建bitmap
            int width = listView.getWidth();
            int itemcount = adapter.getCount();
            List<View> itemViewList = new ArrayList<>(itemcount);
            for (int i = 0; i < itemcount; i++) {
                // Each row is built fresh, with no recycled view and no parent, so the on-screen
                // ListView and its scroll position are left alone and off-screen rows are included
                // too.
                View view = adapter.getView(i, null, null);
                // Width is forced to the list's width, while a height spec of 0 is UNSPECIFIED
                // mode, so each row takes its natural height.
                view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),0);
                view.layout(0,0,width,view.getMeasuredHeight());
                itemViewList.add(view);
            }
            int height = 0;
            for (int i = 0; i < itemViewList.size(); i++) {
                View itemView = itemViewList.get(i);
                height += itemView.getMeasuredHeight();
            }
            // Adds room for the 128dp share footer drawn below the rows. For example, rows
            // totalling 1500px plus a 384px footer at 3x density give a 1884px-tall bitmap.
            height += ImageOptions.dpToPx(getContext(),128);
            // RGB_565 has no alpha channel and uses 2 bytes per pixel, half of what ARGB_8888
            // needs.
            Bitmap bitmap = Bitmap.createBitmap(width,height, Bitmap.Config.RGB_565);
            if (bitmap == null) {
                TGTToast.showToast("内存不够,生成分享图片错误！");
                return null;
            } else {
                //绘制底部分享视图
                Context context = getContext();
                LinearLayout shareLayout = new LinearLayout(context);
                shareLayout.setOrientation(LinearLayout.VERTICAL);
                shareLayout.setBackgroundColor(Color.WHITE);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width + View.MeasureSpec.EXACTLY,ImageOptions.dpToPx(context,128));
                shareLayout.addView(new BattleBottomShareView(context),params);
                shareLayout.measure(0,0);
                shareLayout.layout(0,0,shareLayout.getMeasuredWidth(),shareLayout.getMeasuredHeight());
                //逐个画进bitmap
                Canvas canvas = new Canvas(bitmap);
                // A new RGB_565 bitmap starts black, so the white fill keeps any area not covered
                // by a row white.
                canvas.drawColor(Color.WHITE);
                for (int i = 0; i < itemViewList.size(); i++) {
                    View itemView = itemViewList.get(i);
                    itemView.draw(canvas);
                    // Shifting the canvas after each row stacks the next row directly below it.
                    // The footer is then drawn at the total offset, under the last row.
                    canvas.translate(0,itemView.getMeasuredHeight());
                }
                shareLayout.draw(canvas);
                return bitmap;
            }
        }
    }

    /**
     * Colors every direct TextView child of view with c8 when the first flag is true and c9
     * otherwise; callers pass the team's isSuccess there. The second flag picks the own-side or
     * enemy title for itemHeader1, which view must contain. Nested TextViews are not recolored.
     */
    private void applyTeamStyle(ViewGroup view, boolean myteam, boolean isMyTeam){
        int color = myteam ? getContext().getResources().getColor(R.color.c8) : getContext().getResources().getColor(R.color.c9);
        for (int i = 0; i < view.getChildCount(); i++) {
            View child = view.getChildAt(i);
            if (child instanceof TextView) {
                ((TextView) child).setTextColor(color);
            }
        }
        TextView teamTitle = (TextView) view.findViewById(R.id.itemHeader1);
        String title = isMyTeam ? "我方/min" : "敌方/min";
        teamTitle.setText(title);
    }

    /**
     * Turns a fraction into a one-decimal percent string, capped at 100%. For example, 0.256
     * becomes 25.6 and gives "25.6%", while 1.0 or 1.5 reach 100 or more and give "100%".
     */
    private static String formatPercent(double percent) {
        percent *= 100;
        if (percent < 100) {
            return String.format("%.1f%%",percent);
        }
        return "100%";
    }

    private class PerformanceAdapter extends BaseListAdapter<PerformanceViewHolder,BattleData>{

        /**
         * Positions whose bars have already animated during the current showing; a missing key
         * means not yet animated.
         */
        private SparseBoolArray animatedFlags = new SparseBoolArray();

        public void clearAnimationFlags() {
            animatedFlags.clear();
        }

        /**
         * Scales this player's hero-damage share against the largest share in the same team, as
         * 0-100 for the bar. The team range is [0, teamSplitIndex) for own-team positions, else
         * [teamSplitIndex, getCount()). With shares 0.30, 0.20 and 0.15, the max is 0.30 and the
         * player at 0.15 gets 50.0. The -1000 start lets any real share replace it.
         */
        public float heroHurtRatio(GamerData data, int position) {
            int teamStart = position < teamSplitIndex ? 0 : teamSplitIndex;
            int teamEnd = position < teamSplitIndex ? teamSplitIndex : getCount();
            double maxValue = -1000;
            for (int i = teamStart; i < teamEnd; i++) {
                BattleData team = getItem(i);
                double current = team.gamerData.totalHurtHeroCntPercent;
                if (current > maxValue) {
                    maxValue = current;
                }
            }
            return (float)(data.totalHurtHeroCntPercent / maxValue * 100);
        }

        /**
         * Same team-relative 0-100 scaling as heroHurtRatio, using the damage-taken share.
         */
        public float bearHurtRatio(GamerData data, int position) {
            int teamStart = position < teamSplitIndex ? 0 : teamSplitIndex;
            int teamEnd = position < teamSplitIndex ? teamSplitIndex : getCount();
            double maxValue = -1000;
            for (int i = teamStart; i < teamEnd; i++) {
                BattleData team = getItem(i);
                double current = team.gamerData.totalBeHurtedCntPercent;
                if (current > maxValue){
                    maxValue = current;
                }
            }
            return (float)(data.totalBeHurtedCntPercent / maxValue * 100);
        }

        /**
         * Same team-relative 0-100 scaling, using the total damage share.
         */
        public float totalOutputRatio(GamerData data, int position) {
            int teamStart = position < teamSplitIndex ? 0 : teamSplitIndex;
            int teamEnd = position < teamSplitIndex ? teamSplitIndex : getCount();
            double maxValue = -1000;
            for (int i = teamStart; i < teamEnd; i++) {
                BattleData team = getItem(i);
                double current = team.gamerData.totalHurtPercent;
                if (current > maxValue){
                    maxValue = current;
                }
            }
            return (float)(data.totalHurtPercent / maxValue * 100);
        }

        @Override
        public void bindView(PerformanceViewHolder holder, BattleData item, int position) {
            final int index = position;
            final GamerData gamerData = item.gamerData;
            // Which side of the split this row is on; this picks the own-side or enemy header
            // title.
            boolean isMyTeam = (position < teamSplitIndex);
            //绘制队伍标题
            boolean myTeam = (position == 0 || teamSplitIndex == position);
            if (myTeam) {
                boolean newTeamState = item.teamInfoData.isSuccess;
                holder.topLayout.setVisibility(View.VISIBLE);
                applyTeamStyle(holder.topLayout, newTeamState, isMyTeam);
                if (position == 0) {
                    // Row 0 also styles the fragment's fixed header so that it matches the first
                    // team's result.
                    applyTeamStyle(headerLayout,newTeamState,isMyTeam);
                }
            } else {
                holder.topLayout.setVisibility(View.GONE);
            }
            //绘制名字
            if(gamerData.isSelf == 1){//自己
                holder.tagView.setVisibility(View.VISIBLE);
                holder.tagView.setImageResource(R.drawable.smoba_battle_me);
            }
            else if(gamerData.isFriend == 1){//好友
                holder.tagView.setVisibility(View.VISIBLE);
                holder.tagView.setImageResource(R.drawable.smoba_battle_friend);
            }else{
                // INVISIBLE keeps the tag's space in the layout, unlike GONE.
                holder.tagView.setVisibility(View.INVISIBLE);
            }
            holder.nameView.setText(gamerData.roleName);
            // A nameColor of 0 means no custom color, so c3 is used; the else branch also resets
            // recycled views that had a custom color.
            if (item.gamerData.nameColor != 0) {
                holder.nameView.setTextColor(item.gamerData.nameColor);
            } else {
                holder.nameView.setTextColor(getContext().getResources().getColor(R.color.c3));
            }
            // 绘制百分比
            holder.heroHurtPercentView.setText(formatPercent(gamerData.totalHurtHeroCntPercent));
            holder.totalOutputPercentView.setText(formatPercent(gamerData.totalHurtPercent));
            holder.bearHurtPercentView.setText(formatPercent(gamerData.totalBeHurtedCntPercent));
            holder.bearHurtView.setText(gamerData.totalBeHurtedCntPerMin+"");
            holder.heroHurtView.setText(gamerData.totalHurtHeroCntPerMin+"");
            holder.totalOutputView.setText(gamerData.totalOutputPerMin+"");
            //绘制输出进度条
            holder.totalOutputBar.setProgress(totalOutputRatio(gamerData,position));
            holder.heroHurtBar.setProgress(heroHurtRatio(gamerData,position));
            holder.bearHurtBar.setProgress(bearHurtRatio(gamerData, position));

            //设置进度条颜色
            holder.totalOutputBar.setGradientColors(Integer.valueOf(Color.parseColor("#477CD1")), Integer.valueOf(Color.parseColor("#1EDFD7")), null);
            holder.heroHurtBar.setGradientColors(Integer.valueOf(Color.parseColor("#D05847")), Integer.valueOf(Color.parseColor("#FD8C0A")), null);
            holder.bearHurtBar.setGradientColors(Integer.valueOf(Color.parseColor("#B07733")), Integer.valueOf(Color.parseColor("#D5B473")), null);

            // 绘制进度条动画
            boolean animationEnabled = false;
            // This SparseBoolArray throws KeyNotFoundException for a missing key. The empty catch
            // leaves animationEnabled false, so positions not yet seen count as not animated.
            try {
                animationEnabled = animatedFlags.get(index);
            } catch (SparseBoolArray.KeyNotFoundException e) {
            }
            if (!animationEnabled) {
                // The flag is set only when the bars actually animate, so a row bound while hidden
                // still animates after the next onVisible.
                if (BattlePeformanceFragment.this.visible) {
                    animatedFlags.put(index, true);
                    holder.totalOutputBar.startAnimation(getActivity(), 1200);
                    holder.heroHurtBar.startAnimation(getActivity(), 1200);
                    holder.bearHurtBar.startAnimation(getActivity(), 1200);
                }
            }
            //绘制头象
            ImageLoader.getInstance().displayImage(gamerData.heroIcon, holder.avatarView, ImageOptions.displayOptions);
            // A new listener is set on each bind, so the captured gamerData matches the row now
            // shown in a recycled view.
            holder.avatarView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(!TextUtils.isEmpty(shareUrl)){
                        // Every '*' in the template becomes the hero id; for example, 'hero_*'
                        // with heroId 105 gives 'hero_105'. Nothing opens when no template was
                        // loaded.
                        String url = shareUrl.replace("*", String.valueOf(gamerData.heroId));
                        WebViewActivity.launch(getContext(), url);
                    }
                }
            });
        }
    }

    /**
     * The annotations tie this holder to its row layout and each field to a view id in it.
     */
    @LayoutId(value = R.layout.listview_smoba_battle_performance)
    public static class PerformanceViewHolder extends BaseViewHolder {

        @ViewId(value = R.id.listView_item_top)
        public ViewGroup topLayout;
        @ViewId(value = R.id.imageView)
        public ImageView avatarView;
        @ViewId(value = R.id.imageViewTag)
        ImageView tagView;
        @ViewId(value = R.id.itemName)
        TextView nameView;
        //伤害输出
        @ViewId(value = R.id.itemTotalOutput)
        public TextView totalOutputView;
        //英雄伤害
        @ViewId(value = R.id.itemHeroHurt)
        public TextView heroHurtView;
        //承受伤害
        @ViewId(value = R.id.itemBearHurt)
        public TextView bearHurtView;
        //输出百分比
        @ViewId(value = R.id.itemTotalOutputPercent)
        public TextView totalOutputPercentView;
        //英雄伤害百分比
        @ViewId(value = R.id.itemHeroHurtPercent)
        public TextView heroHurtPercentView;
        //承受伤害百分比
        @ViewId(value = R.id.itemBearHurtPercent)
        public TextView bearHurtPercentView;
        @ViewId(value = R.id.itemTotalOutputProgress)
        public BattleProgressBar totalOutputBar;
        @ViewId(value = R.id.itemHeroHurtProgress)
        public BattleProgressBar heroHurtBar;
        @ViewId(value = R.id.itemBearHurtProgress)
        public BattleProgressBar bearHurtBar;
    }
}
