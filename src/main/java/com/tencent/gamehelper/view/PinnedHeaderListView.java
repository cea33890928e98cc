/*
 * Registers itself as its own scroll listener and forwards every event to the one a caller sets.
 * On each onScroll it asks the adapter for the section of the first visible row, unwrapping a
 * HeaderViewListAdapter when list headers or footers exist. It builds that section's view once per
 * section change and works out how far the next visible header row pushes it up. dispatchDraw then
 * paints that view over the rows. The click setters turn list positions into section and
 * in-section positions through locate; both item-click setters use setOnItemClickListener, so the
 * last one set wins.
 */
package com.tencent.gamehelper.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * ListView over a sectioned adapter (PinnedHeaderProvider). While headers are pinned, the header
 * of the section at the top of the list stays drawn over the list, and the next section's header
 * pushes it up as it arrives. Row clicks are reported with their section and their position
 * inside the section (-1 for a section's own header row).
 */
public class PinnedHeaderListView extends ListView implements AbsListView.OnScrollListener {

    /**
     * A negative section from getSectionForPosition means the row belongs to no section;
     * isSectionHeader marks the row that starts a section.
     */
    public interface PinnedHeaderProvider {
        int getSectionForPosition(int position);

        boolean isSectionHeader(int position);

        int getSectionViewType(int section);

        View getSectionView(int section, View convertView, ViewGroup parent);
    }

    /** Adapter rows get onHeaderClick (section, position in section); other rows onItemClick. */
    public interface OnSectionItemClickListener {
        void onHeaderClick(AdapterView<?> parent, View view, int section, int header, long id);

        void onItemClick(AdapterView<?> parent, View view, int position, long id);
    }

    public interface OnSectionItemLongClickListener {
        boolean onHeaderLongClick(AdapterView<?> parent, View view, int section, int position, long id);

        boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id);
    }

    /** Item rows get onItemClick (section, position in section); header rows onSectionClick. */
    public interface PinnedHeaderClickListener {
        void onItemClick(AdapterView<?> parent, View view, int section, int position, long id);

        void onSectionClick(AdapterView<?> parent, View view, int section, long id);
    }

    /**
     * The caller's listener; the list itself stays registered with ListView, so pinning keeps
     * working.
     */
    private OnScrollListener scrollListener;
    private boolean pinHeaders = true;
    private View pinnedHeader;
    /**
     * -1 while no header is pinned.
     */
    private int pinnedSection = -1;
    /**
     * Vertical shift of the pinned header, zero or negative.
     */
    private int pinnedOffset;

    public PinnedHeaderListView(Context context) {
        super(context);
        // Registers through super so that the overriding setter below does not take this as the
        // caller's listener.
        super.setOnScrollListener(this);
    }

    public PinnedHeaderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnScrollListener(this);
    }

    public PinnedHeaderListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        super.setOnScrollListener(this);
    }

    /**
     * Turning pinning back on takes effect at the next scroll, when updatePinnedHeader runs again.
     */
    public void setPinHeaders(boolean pinHeaders) {
        this.pinHeaders = pinHeaders;
        if (!pinHeaders) {
            pinnedHeader = null;
            pinnedSection = -1;
        }
        invalidate();
    }

    @Override
    public void setOnScrollListener(OnScrollListener listener) {
        scrollListener = listener;
    }

    /**
     * Returns null when there is no adapter or it does not implement PinnedHeaderProvider.
     */
    private PinnedHeaderProvider getProvider() {
        ListAdapter adapter = getAdapter();
        if (adapter instanceof android.widget.HeaderViewListAdapter) {
            adapter = ((android.widget.HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        return adapter instanceof PinnedHeaderProvider ? (PinnedHeaderProvider) adapter : null;
    }

    /** Section and position in section of a list row, or null when the row is not the adapter's. */
    private int[] locate(int position) {
        PinnedHeaderProvider provider = getProvider();
        // List header views come before the adapter's rows, so with one header view, list position
        // 7 is adapter row 6.
        int adapterPosition = position - getHeaderViewsCount();
        ListAdapter adapter = getAdapter();
        // The provider check comes first, so a missing adapter never reaches getCount; rows in
        // list header or footer views fall outside the range and give null.
        if (provider == null || adapterPosition < 0 || adapterPosition >= adapter.getCount() - getHeaderViewsCount() - getFooterViewsCount()) {
            return null;
        }
        int section = provider.getSectionForPosition(adapterPosition);
        if (section < 0) {
            return null;
        }
        // Walks back to the section's header row. With headers at rows 0 and 4, row 6 gives
        // [section, 1] and row 4 itself gives [section, -1]. The walk also stops at row 0.
        int start = adapterPosition;
        while (start > 0 && !provider.isSectionHeader(start)) {
            start--;
        }
        return new int[]{section, adapterPosition - start - 1};
    }

    public void setOnSectionItemClickListener(final OnSectionItemClickListener listener) {
        setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Any located adapter row, header or item, goes to onHeaderClick; list header or
                // footer views and rows without a section reach onItemClick with their raw list
                // position.
                int[] at = locate(position);
                if (at != null) {
                    listener.onHeaderClick(parent, view, at[0], at[1], id);
                } else {
                    listener.onItemClick(parent, view, position, id);
                }
            }
        });
    }

    public void setOnSectionItemLongClickListener(final OnSectionItemLongClickListener listener) {
        setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                int[] at = locate(position);
                if (at != null) {
                    return listener.onHeaderLongClick(parent, view, at[0], at[1], id);
                }
                return listener.onItemLongClick(parent, view, position, id);
            }
        });
    }

    /**
     * Replaces a listener set by setOnSectionItemClickListener; rows that locate rejects are
     * ignored here.
     */
    public void setOnPinnedItemClickListener(final PinnedHeaderClickListener listener) {
        setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                int[] at = locate(position);
                if (at == null) {
                    return;
                }
                if (at[1] < 0) {
                    listener.onSectionClick(parent, view, at[0], id);
                } else {
                    listener.onItemClick(parent, view, at[0], at[1], id);
                }
            }
        });
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollListener != null) {
            scrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (scrollListener != null) {
            scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
        // Converts to an adapter position, which is negative while a list header view is the first
        // visible row and so clears the pin.
        updatePinnedHeader(firstVisibleItem - getHeaderViewsCount());
    }

    private void updatePinnedHeader(int firstPosition) {
        PinnedHeaderProvider provider = getProvider();
        if (!pinHeaders || provider == null || firstPosition < 0 || getChildCount() == 0) {
            pinnedHeader = null;
            pinnedSection = -1;
            return;
        }
        int section = provider.getSectionForPosition(firstPosition);
        if (section < 0) {
            pinnedHeader = null;
            pinnedSection = -1;
            return;
        }
        // Takes a new view, with a null convertView, and measures it only when the section
        // changes; scrolling within a section reuses it.
        if (section != pinnedSection || pinnedHeader == null) {
            pinnedHeader = provider.getSectionView(section, null, this);
            int widthSpec = MeasureSpec.makeMeasureSpec(getWidth() - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY);
            int heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            pinnedHeader.measure(widthSpec, heightSpec);
            pinnedHeader.layout(0, 0, pinnedHeader.getMeasuredWidth(), pinnedHeader.getMeasuredHeight());
            pinnedSection = section;
        }
        // the next section's header row pushes the pinned one up
        pinnedOffset = 0;
        int headerHeight = pinnedHeader.getMeasuredHeight();
        // Child i shows adapter row firstPosition + i; the first section header below the top row
        // does the pushing. With a 40 px pinned header and that row's top at 25, pinnedOffset is
        // -15, so the header is drawn 15 px higher; a top at 40 or lower leaves it at 0.
        for (int i = 0; i < getChildCount(); i++) {
            int position = firstPosition + i;
            if (position > firstPosition && provider.isSectionHeader(position)) {
                int top = getChildAt(i).getTop();
                if (top < headerHeight) {
                    pinnedOffset = top - headerHeight;
                }
                break;
            }
        }
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Drawn after the rows so that the pinned header covers them.
        super.dispatchDraw(canvas);
        if (pinHeaders && pinnedHeader != null) {
            canvas.save();
            canvas.translate(getPaddingLeft(), pinnedOffset);
            // Clips to the header's own height in the shifted coordinates.
            canvas.clipRect(0, 0, getWidth(), pinnedHeader.getMeasuredHeight());
            pinnedHeader.draw(canvas);
            canvas.restore();
        }
    }
}
