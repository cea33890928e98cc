/*
 * Measures the adapter's group maps to decide how tall the list is and how much of its content
 * counts as the collapsed part. computeTotalHeight sums every item, and computeLayout also
 * measures the first downRow and upRow button rows to get minScroll and maxScroll; updateLayout
 * then sets the adapter's top space, the list height and the header's bottom padding from these
 * values. applyConfig must run when a new config arrives: it resets the offset and marks the
 * layout as pending, and the next onLayout does the computation once. The scroll listener and
 * onTouchEvent read the results to drive parallax, the arrow hint and the divider, and to leave
 * touches above the content unconsumed.
 */
package com.tencent.gamehelper.ui.discover;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.nineoldandroids.view.ViewHelper;
import com.tencent.gamehelper.dnf.R;
import com.tencent.gamehelper.entity.ButtonInfo;

import java.util.List;
import java.util.Map;

public class DiscoverListView extends ListView {

    /**
     * The fragment's inflated layout; bindRootView must set it before any layout computation or
     * arrow change, since both look views up in it.
     */
    private View rootView;
    private final float dividerHeight = getResources().getDimension(R.dimen.dc_divider_height);
    /**
     * Every dimension except dividerHeight is truncated to whole pixels before being stored as a
     * float.
     */
    private final float gridSpace = (int) getResources().getDimension(R.dimen.dc_grid_space);
    private final float moduleNameHeight = (int) getResources().getDimension(R.dimen.dc_module_name_height);
    private final float horizontalHeight = (int) getResources().getDimension(R.dimen.dc_horizontal_height);
    private DiscoverAdapter adapter;
    /**
     * Set by computeLayout: minScroll is the height of the first downRow rows, and maxScroll is
     * the height of the first upRow rows capped by the root's free height.
     */
    private int maxScroll;
    private int minScroll;
    /**
     * computeLayout sets this to the full content height; the current offset is how far it exceeds
     * minScroll, clamped to maxScroll - minScroll.
     */
    private int scrollOffset = 0;
    private boolean layoutPending = true;
    /**
     * Defaults are 3 and 6, overridden per menu entry; a missing key keeps the previous value
     * rather than returning to these defaults.
     */
    private int downRow = 3;
    private int upRow = 6;
    /**
     * Section type for getSectionHeight; 0 is the only other type it recognises.
     */
    public static final Integer TYPE_CONTENT = 1;
    private View headerView;
    private View dividerView;
    private View backgroundImage;
    /**
     * Mirrors whether the arrow is shown, so the scroll listener hides it once instead of on every
     * scroll event.
     */
    private boolean arrowVisible;

    public DiscoverListView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    /**
     * Must be called before the first layout; it also installs the scroll listener.
     */
    public void bindRootView(View parentView) {
        this.rootView = parentView;
        dividerView = this.rootView.findViewById(R.id.tgt_id_discover_divider);
        backgroundImage = this.rootView.findViewById(R.id.discover_background_image);
        setOnScrollListener(scrollListener);
    }

    public void bindAdapter(DiscoverAdapter adapter) {
        super.setAdapter(adapter);
        this.adapter = adapter;
    }

    /**
     * Resets the offset, marks layout as pending and lets the list wrap its content, so the next
     * onLayout measures the new rows. The list must already have layout params.
     */
    public void applyConfig(ButtonInfo btnInfo) {
        scrollOffset = 0;
        layoutPending = true;
        if (btnInfo != null) {
            downRow = btnInfo.extraConfig.optInt("downRow", downRow);
            upRow = btnInfo.extraConfig.optInt("upRow", upRow);
        }
        ViewGroup.LayoutParams lp = getLayoutParams();
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        setLayoutParams(lp);
        requestLayout();
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // layoutPending is set only after applyConfig or before the first computation, so heights are
        // measured once per config rather than on every layout.
        if (layoutPending) {
            computeLayout();
        }
    }

    /**
     * Counts button rows in order: a type 0 item with buttons is one row of horizontalHeight +
     * dividerHeight, a type 1 item is ceil(n / 2) rows plus one name and divider, and a type 2
     * item adds gridSpace. E.g. downRow 3, upRow 6, space 20, divider 2, row 100, name 40: spacer
     * 20, one row makes 122, then a 5-button grid of height 250 is 3 rows, 2 within downRow, so
     * down = 122 + 540 + 42 = 704, up = 122 + 810 + 42 = 974, then 702 and 972.
     */
    public void computeLayout() {
        layoutPending = false;
        // The full height of all items, with no row limits, is the starting point for the offset.
        scrollOffset = computeTotalHeight();
        minScroll = 0;
        maxScroll = 0;
        int buttonRow = 0;
        float down = 0;
        float up = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItemViewType(i) == 0) {
                if (((List<ButtonInfo>) (((Map<String, Object>) adapter.getItem(i)).get("content"))).size() == 0) {
                    //如果一行上面都没有button，画布废掉
                    continue;
                }
                //再加一行
                buttonRow += 1;

                float buttonHeight = horizontalHeight + dividerHeight;

                if (buttonRow <= downRow) {
                    down += buttonHeight;
                    up += buttonHeight;
                } else if (buttonRow > downRow && buttonRow <= upRow) {
                    up += buttonHeight;
                } else {
                    break;
                }
            } else if (adapter.getItemViewType(i) == 1) {
                Map<String, Object> config = (Map<String, Object>) adapter.getItem(i);
                int height = (Integer) config.get("height");
                List<ButtonInfo> list = (List<ButtonInfo>) config.get("content");

                if (list.size() == 0) {
                    //如果一行上面都没有button，画布废掉
                    continue;
                }

                int row = (int) Math.ceil(1.0f * list.size() / 2);
                int nextBaseRow = buttonRow + row;
                int nextDownRow = Math.min(nextBaseRow, downRow);
                int nextUpRow = Math.min(nextBaseRow, upRow);
                int plusDownRow = nextDownRow - buttonRow;
                int plusUpRow = nextUpRow - buttonRow;

                //如果当前在down范围内
                if (plusDownRow > 0) {
                    // The module name and divider heights are added in full even when only some of
                    // the grid's rows fall within the limit.
                    down += plusDownRow * (height + gridSpace) + moduleNameHeight + dividerHeight;
                }
                if (plusUpRow > 0) {
                    up += plusUpRow * (height + gridSpace) + moduleNameHeight + dividerHeight;
                } else {
                    break;
                }
                buttonRow = nextBaseRow;
            } else if (adapter.getItemViewType(i) == 2) {
                //单个底部间距
                down += gridSpace;
                up += gridSpace;
            }
        }
        //去掉最后一个分割线的高度
        down = down > 0 ? down - dividerHeight : down;
        up = up > 0 ? up - dividerHeight : up;
        //最小高度是downRow行的高度
        minScroll = (int) down;
        //最大高度不超过可用高度和upRow行的高度
        maxScroll = rootView.getHeight() - rootView.findViewById(R.id.tgt_id_toolbox_avatar_container).getLayoutParams().height;
        maxScroll = Math.min(maxScroll, (int) up);
        //差值小于15时视为相同
        if (Math.abs(maxScroll - minScroll) < 15) {
            minScroll = maxScroll;
        }
        updateLayout();
    }

    /**
     * The adapter gets the clamped offset as its top space, the list height becomes that offset
     * plus min(scrollOffset, minScroll), and the header is padded at the bottom by that same
     * section height. In the example, with room for the whole 972 px, the offset is 972 - 702 =
     * 270 and the list is 270 + 702 = 972 px tall.
     */
    public void updateLayout() {
        headerView = rootView.findViewById(R.id.tgt_id_toolbox_header);
        if (adapter != null) {
            // The list itself carries the scrollView id, and View.findViewById returns the view
            // itself on a match, so this makes the list visible.
            findViewById(R.id.scrollView).setVisibility(View.VISIBLE);
            int currentOffset = getCurrentScrollOffset();
            adapter.setTopSpace(currentOffset);
            int headerHeight = getSectionHeight(TYPE_CONTENT);
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) getLayoutParams();
            lp.height = currentOffset + headerHeight;
            setLayoutParams(lp);
            headerView.setPadding(0, 0, 0, headerHeight);
            requestLayout();
            // Posted so the selection runs after the layout just requested.
            scrollToFirstSection();
            updateArrow();
        }
    }

    /**
     * E.g. total 972, min 702 and max 972 give 270; when maxScroll is below minScroll the result
     * is 0.
     */
    public int getCurrentScrollOffset() {
        return Math.max(0, Math.min(scrollOffset - minScroll, maxScroll - minScroll));
    }

    /**
     * While the first item is on screen, a touch above its top plus the current offset returns
     * false without reaching the list, so the event stays unconsumed and can go to views beneath.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean ret = false;
        if (getFirstVisiblePosition() == 0) {
            View itemView = getChildAt(0);
            if (ev.getY() < itemView.getTop() + getCurrentScrollOffset()) {
                return ret;
            }
        }
        ret = super.onTouchEvent(ev);
        return ret;
    }

    /**
     * The arrow shows whenever the full content height exceeds minScroll.
     */
    private void updateArrow() {
        if (scrollOffset > minScroll) {
            setArrowVisible(true);
        } else {
            setArrowVisible(false);
        }
    }

    /**
     * arrow_flush's background must be an AnimationDrawable; nothing happens if the root has no
     * such view.
     */
    public void setArrowVisible(boolean isVisible) {
        final View arrowFlush = rootView.findViewById(R.id.arrow_flush);
        if (arrowFlush != null) {
            AnimationDrawable anim = (AnimationDrawable) arrowFlush.getBackground();
            if (isVisible) {
                arrowVisible = true;
                arrowFlush.setVisibility(View.VISIBLE);
                if (!anim.isRunning()) {
                    anim.start();
                }
            } else {
                arrowVisible = false;
                if (anim.isRunning()) {
                    anim.stop();
                }
                arrowFlush.setVisibility(View.GONE);
            }
        }
    }

    private void scrollToFirstSection() {
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                setSelectionAfterHeaderView();
            }
        });
    }

    /**
     * TYPE_CONTENT gives min(scrollOffset, minScroll), type 0 gives min(scrollOffset, maxScroll),
     * and any other type gives 0.
     */
    public int getSectionHeight(int type) {
        int sectionHeight = 0;
        if (type == TYPE_CONTENT) {
            sectionHeight = scrollOffset > minScroll ? minScroll : scrollOffset;
        } else if (type == 0) {
            sectionHeight = scrollOffset > maxScroll ? maxScroll : scrollOffset;
        }
        return sectionHeight;
    }

    /**
     * A type 0 item adds horizontalHeight if it has buttons, a type 1 item adds ceil(n / 2) *
     * (height + gridSpace) plus the name height (gridSpace plus the name height with no buttons),
     * a type 2 item adds gridSpace, and types 0 and 1 add a divider unless they are the last item.
     * The example items give 20 + 102 + 850 = 972.
     */
    private int computeTotalHeight() {
        float offset = 0;
        //有多少行就加上多少间距和
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItemViewType(i) == 0) {
                if (((List<ButtonInfo>) (((Map<String, Object>) adapter.getItem(i)).get("content"))).size() > 0) {
                    offset += horizontalHeight;
                }
                if (i < adapter.getCount() - 1) {
                    offset += dividerHeight;
                }
            } else if (adapter.getItemViewType(i) == 1) {
                Map<String, Object> object = (Map<String, Object>) adapter.getItem(i);
                int height = (Integer) (object.get("height"));
                List<ButtonInfo> buttonList = (List<ButtonInfo>) object.get("content");
                int row = (int) Math.ceil(1.0f * buttonList.size() / 2);
                if (row > 0) {
                    float total = row * (height + gridSpace);
                    offset = total + moduleNameHeight + offset;
                } else {
                    offset = gridSpace + moduleNameHeight + offset;
                }
                //不是最后一行
                if (i < adapter.getCount() - 1) {
                    offset += dividerHeight;
                }
            } else if (adapter.getItemViewType(i) == 2) {
                //最后一行的间距
                offset += gridSpace;
            }
        }
        return (int) offset;
    }

    private OnScrollListener scrollListener = new OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            //滚动的时候，线条出现和消失
            if (dividerView != null) {
                // Only while the first item is on screen: the background moves by 0.3 of the
                // content's top, e.g. a top of -100 shifts it by -30, and the arrow is hidden once
                // that top goes negative.
                if (firstVisibleItem == 0) {
                    View firstVisibleItemView = getChildAt(firstVisibleItem);
                    if (null != firstVisibleItemView) {
                        //背景图随内容视差滚动
                        int contentTop = firstVisibleItemView.getTop();
                        ViewHelper.setTranslationY(backgroundImage, contentTop * 0.3F);
                        //箭头动画滑出屏幕后隐藏
                        if (arrowVisible && contentTop < 0) {
                            setArrowVisible(false);
                        }
                    }
                }

                //分割线只有滚动后才显示
                if (firstVisibleItem == 0 && dividerView.getVisibility() == View.VISIBLE) {
                    dividerView.setVisibility(View.GONE);
                } else if (firstVisibleItem == 1 && dividerView.getVisibility() == View.GONE) {
                    dividerView.setVisibility(View.VISIBLE);
                }
            }
        }
    };
}
