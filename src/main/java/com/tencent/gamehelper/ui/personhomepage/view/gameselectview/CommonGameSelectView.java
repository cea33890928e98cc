/*
 * Builds a horizontally scrolling row of game tabs from the presenter's game list and keeps the
 * presenter's selected game in step with the tapped tab. refresh rebuilds every tab through
 * populateGames and addGameItem, which record game ids and find the stored selection. It then
 * stretches the tabs when they are narrower than the screen. A tab click restyles the old and new
 * tabs, scrolls the new tab to the centre, stores its game id in the page state and asks the
 * presenter to reload game, role and moment data. onHeaderShown replays the click on the current
 * tab.
 */
package com.tencent.gamehelper.ui.personhomepage.view.gameselectview;

import android.content.Context;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.tencent.gamehelper.config.AppInitializer;
import com.tencent.gamehelper.dnf.R;
import com.tencent.gamehelper.model.GameItem;
import com.tencent.gamehelper.ui.personhomepage.data.HomePageState;
import com.tencent.gamehelper.utils.ImageOptions;

import java.util.List;

/**
 * 默认的选择游戏view
 */
public class CommonGameSelectView extends BaseGameSelectView
{
    //tab宽度
    private int totalWidth;
    public CommonGameSelectView(Context context) {
        super(context);
    }

    @Override
    public int getLayoutId() {
        return R.layout.common_game_select_view;
    }

    @Override
    public void bindViews(View view) {
        scrollView = view.findViewById(R.id.game_list);
        tabContent = view.findViewById(R.id.tabContent);
    }

    @Override
    public float getHeaderOffset() {
        return AppInitializer.getInstance().getContext().getResources().getDimension(R.dimen.home_page_game_item_height);
    }

    /**
     * Tabs are rebuilt from scratch on every call, so totalWidth must be zeroed before
     * populateGames adds each tab's measured width to it.
     */
    @Override
    public void refresh() {
        tabContent.removeAllViews();
        totalWidth = 0;
        boolean checkCurrent = populateGames();
        // The non-empty check avoids dividing by zero. For example, a 1080 px screen, 600 px of
        // tabs and 3 games give 160 px of spare width, so each tab gets 80 px plus the 20 dp
        // margin on both sides.
        if (totalWidth < getResources().getDisplayMetrics().widthPixels && !dataSource.getGameItems().isEmpty()) {
            int width = (getResources().getDisplayMetrics().widthPixels - totalWidth) / dataSource.getGameItems().size();
            int margin = ImageOptions.dp2px(AppInitializer.getInstance().getContext(), 20);
            for (int i = 0; i < tabContent.getChildCount(); i++) {
                View child = tabContent.getChildAt(i);
                child.setPadding(width / 2 + margin, 0, width / 2 + margin, 0);
            }
        }
        // When no tab matches the stored selection, selection falls back to the first tab, and the
        // page's own gameId becomes the selected game.
        if (!checkCurrent) {
            selectedIndex = 0;
            HomePageState pageInfo = dataSource.getPageState();
            pageInfo.selectedGameId = pageInfo.gameId;
            dataSource.setPageState(pageInfo);
        }
        // Clamps an index that is stale or out of range, which can happen when the game list
        // shrank or is empty, so that later getChildAt calls find a tab or null.
        if (selectedIndex < 0 || selectedIndex >= tabContent.getChildCount()) {
            selectedIndex = 0;
        }
    }

    @Override
    public void onHeaderShown() {
        // A simulated click runs the whole selection path, including the presenter refreshes, for
        // the tab that is already selected.
        if (tabContent.getChildAt(selectedIndex) != null) {
            tabContent.getChildAt(selectedIndex).performClick();
        }
    }

    /**
     * Each tab's view id equals its position in the list, as set in addGameItem, so the loop
     * matches the id against child positions to find the tapped index.
     */
    private View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            int childCount = tabContent.getChildCount();
            for (int i = 0; i < childCount; i++) {
                if (id == i) {
                    int smallSize = (int) getResources().getDimension(R.dimen.textsize_27px);
                    int bigSize = (int) getResources().getDimension(R.dimen.textsize_29px);
                    //1.老view
                    View oldView = tabContent.getChildAt(selectedIndex);
                    TextView gameName = (TextView) oldView.findViewById(R.id.game_name);
                    gameName.setTextSize(TypedValue.COMPLEX_UNIT_PX, smallSize);
                    gameName.setTextColor(getResources().getColor(R.color.black));
                    oldView.findViewById(R.id.select_game_tag).setVisibility(INVISIBLE);
                    //2.新view
                    gameName = (TextView) v.findViewById(R.id.game_name);
                    gameName.setTextSize(TypedValue.COMPLEX_UNIT_PX, bigSize);
                    gameName.setTextColor(getResources().getColor(R.color.live_text_orange));
                    v.findViewById(R.id.select_game_tag).setVisibility(VISIBLE);

                    scrollView.scrollToCenter(v);
                    selectedIndex = i;
                    // gameIds was filled in populateGames in the same order as the tabs, so index
                    // i gives the tapped tab's game.
                    int gameId = dataSource.getGameIds().get(i);
                    HomePageState state = dataSource.getPageState();
                    state.selectedGameId = gameId;
                    // The new selected game is written into the page state before the presenter's
                    // refresh calls run.
                    dataSource.setPageState(state);

                    dataSource.setGameChanged(true);
                    dataSource.refreshGameInfo();
                    dataSource.refreshRoleInfo();
                    dataSource.refreshMomentInfo();
                }
            }
        }
    };

    /**
     * The id list is cleared through resetGameData and then refilled with one id per game item, in
     * list order. The method returns true if any tab matches the stored selected game id, and in
     * that case addGameItem has already set selectedIndex.
     */
    private boolean populateGames() {
        boolean checkCurrent = false;
        dataSource.resetGameData();
        List<GameItem> gameItems = dataSource.getGameItems();
        List<Integer> idList = dataSource.getGameIds();
        GameItem item;
        for (int i = 0; i < gameItems.size(); i++) {
            item = gameItems.get(i);
            idList.add(gameItems.get(i).f_gameId);
            if (addGameItem(i, item)) {
                checkCurrent = true;
            }
        }
        dataSource.setGameIds(idList);
        return checkCurrent;
    }

    private boolean addGameItem(int index, GameItem gameItem) {
        if (gameItem == null) {
            return false;
        }
        // Inflating with tabContent as parent but without attaching gives the tab its layout
        // params. The view is added explicitly further down.
        View childView = LayoutInflater.from(context).inflate(R.layout.game_item, tabContent, false);
        childView.setId(index);
        childView.setOnClickListener(tabClickListener);
        TextView gameName = (TextView) childView.findViewById(R.id.game_name);
        gameName.setText(gameItem.f_gameName);
        // The stored selected game's tab starts in the large font.
        if (dataSource.getPageState().selectedGameId == gameItem.f_gameId) {
            // The text is enlarged before measuring, so the selected tab's width is counted at its
            // larger font.
            int bigSize = (int) getResources().getDimension(R.dimen.textsize_29px);
            gameName.setTextSize(TypedValue.COMPLEX_UNIT_PX, bigSize);
        }
        Rect rect=new Rect();
        gameName.getPaint().getTextBounds(gameItem.f_gameName, 0, gameItem.f_gameName.length(), rect);
        // Each tab adds its text width plus 40 dp to the running total that refresh compares with
        // the screen width.
        totalWidth += rect.width() + ImageOptions.dp2px(AppInitializer.getInstance().getContext(), 40);
        tabContent.addView(childView);
        if (dataSource.getPageState().selectedGameId == gameItem.f_gameId) {
            selectedIndex = index;
            return true;
        }
        return false;
    }
}
