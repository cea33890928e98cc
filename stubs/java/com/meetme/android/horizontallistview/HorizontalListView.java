// Stand-in for MeetMe's HorizontalListView (library not served by a registry): an AdapterView that
// lays its adapter's views out left to right with a divider gap, scrolls and flings them
// horizontally, recycles views that leave the screen, reports item taps to the
// OnItemClickListener (or, without one, a tap to its OnClickListener) and tells a listener when
// scrolling starts, flings and stops.
package com.meetme.android.horizontallistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class HorizontalListView extends AdapterView<ListAdapter> {
    private ListAdapter adapter;
    private int dividerWidth;
    private final Scroller scroller;
    private final GestureDetector gestureDetector;
    private final List<LinkedList<View>> recycled = new ArrayList<LinkedList<View>>();
    /** Scroll offset shown now, and the one the next layout moves to. */
    private int currentX;
    private int nextX;
    /** Largest scroll offset; known once the last item has been laid out. */
    private int maxX = Integer.MAX_VALUE;
    private int firstPosition;
    /** Left edge of the first child, relative to the left padding (0 or less). */
    private int firstChildLeft;
    private boolean dataChanged;
    private int heightMeasureSpec;
    private OnClickListener clickListener;
    private OnScrollStateChangedListener scrollStateListener;
    private OnScrollStateChangedListener.ScrollState scrollState = OnScrollStateChangedListener.ScrollState.SCROLL_STATE_IDLE;

    private final DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            dataChanged = true;
            invalidate();
            requestLayout();
        }

        @Override
        public void onInvalidated() {
            dataChanged = true;
            nextX = 0;
            invalidate();
            requestLayout();
        }
    };

    public HorizontalListView(Context context, AttributeSet attrs) {
        // The attrs are passed only to the superclass here. A divider or divider width set in
        // layout XML therefore has no effect, whereas the library reads both from the attributes.
        super(context, attrs);
        scroller = new Scroller(context);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                scroller.forceFinished(true);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                setScrollState(OnScrollStateChangedListener.ScrollState.SCROLL_STATE_TOUCH_SCROLL);
                nextX += (int) distanceX;
                requestLayout();
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                return HorizontalListView.this.onFling(e1, e2, velocityX, velocityY);
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                int index = childIndexAt((int) e.getX(), (int) e.getY());
                OnItemClickListener itemClickListener = getOnItemClickListener();
                if (index >= 0 && itemClickListener != null) {
                    int position = firstPosition + index;
                    performItemClick(getChildAt(index), position, adapter.getItemId(position));
                } else if (clickListener != null) {
                    clickListener.onClick(HorizontalListView.this);
                }
                // There is no onLongPress here, so an OnItemLongClickListener is never called; the
                // library reports long presses on an item to it.
                return true;
            }
        });
    }

    public HorizontalListView(Context context) {
        this(context, null);
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter newAdapter) {
        if (adapter != null) {
            adapter.unregisterDataSetObserver(dataObserver);
        }
        adapter = newAdapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(dataObserver);
        }
        recycled.clear();
        int types = adapter == null ? 0 : adapter.getViewTypeCount();
        for (int i = 0; i < types; i++) {
            recycled.add(new LinkedList<View>());
        }
        removeAllViewsInLayout();
        firstPosition = 0;
        firstChildLeft = 0;
        currentX = 0;
        nextX = 0;
        maxX = Integer.MAX_VALUE;
        scroller.forceFinished(true);
        requestLayout();
    }

    @Override
    public View getSelectedView() {
        // In the library, getSelectedView returns the child at the index recorded by setSelection.
        // Here it always returns null.
        return null;
    }

    /** Scrolls so that the item at the position is the first one shown. */
    @Override
    public void setSelection(int position) {
        if (adapter == null || position < 0 || position >= adapter.getCount()) {
            return;
        }
        int x = currentX + firstChildLeft;
        for (int i = firstPosition; i < position; i++) {
            x += itemWidth(i) + dividerWidth;
        }
        for (int i = position; i < firstPosition; i++) {
            x -= itemWidth(i) + dividerWidth;
        }
        scroller.forceFinished(true);
        nextX = x;
        requestLayout();
    }

    private int itemWidth(int position) {
        int index = position - firstPosition;
        if (index >= 0 && index < getChildCount()) {
            return getChildAt(index).getMeasuredWidth();
        }
        View child = obtainView(position);
        measureChild(child);
        recycle(position, child);
        return child.getMeasuredWidth();
    }

    public void setDividerWidth(int width) {
        dividerWidth = width;
        requestLayout();
    }

    public int getDividerWidth() {
        return dividerWidth;
    }

    public int getCurrentX() {
        return currentX;
    }

    @Override
    public int getFirstVisiblePosition() {
        return firstPosition;
    }

    @Override
    public int getLastVisiblePosition() {
        return firstPosition + getChildCount() - 1;
    }

    /** Taps outside an item, or any tap when no OnItemClickListener is set, go to this listener. */
    @Override
    public void setOnClickListener(OnClickListener listener) {
        clickListener = listener;
    }

    public void setOnScrollStateChangedListener(OnScrollStateChangedListener listener) {
        scrollStateListener = listener;
    }

    /** Starts a fling with the given speed; returns true as the fling is handled. */
    protected boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        scroller.fling(nextX, 0, (int) -velocityX, 0, 0, maxX, 0, 0);
        setScrollState(OnScrollStateChangedListener.ScrollState.SCROLL_STATE_FLING);
        requestLayout();
        return true;
    }

    /** Moves the list back inside its ends if it lies beyond them. */
    protected void rebound() {
        int target = Math.max(0, Math.min(nextX, maxX));
        if (target != nextX) {
            scroller.forceFinished(true);
            scroller.startScroll(nextX, 0, target - nextX, 0);
            requestLayout();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        gestureDetector.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Once a drag has started the gesture is the list's, not a child's.
        return scrollState == OnScrollStateChangedListener.ScrollState.SCROLL_STATE_TOUCH_SCROLL;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            if (getParent() != null) {
                getParent().requestDisallowInterceptTouchEvent(false);
            }
            if (scroller.isFinished()) {
                setScrollState(OnScrollStateChangedListener.ScrollState.SCROLL_STATE_IDLE);
            }
        }
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        this.heightMeasureSpec = heightMeasureSpec;
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        if (heightMode != MeasureSpec.EXACTLY && adapter != null && adapter.getCount() > 0) {
            // Wrap the height around the first item.
            View child = obtainView(0);
            measureChild(child);
            int height = child.getMeasuredHeight() + getPaddingTop() + getPaddingBottom();
            if (heightMode == MeasureSpec.AT_MOST) {
                height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
            }
            recycle(0, child);
            setMeasuredDimension(getMeasuredWidth(), height);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed) {
            // A new width moves the end: find it again.
            maxX = Integer.MAX_VALUE;
        }
        if (adapter == null) {
            removeAllViewsInLayout();
            return;
        }
        if (dataChanged) {
            // Lay the new data out from the start, then scroll back to where the list was.
            dataChanged = false;
            int keepX = nextX;
            for (int i = getChildCount() - 1; i >= 0; i--) {
                recycle(firstPosition + i, getChildAt(i));
            }
            removeAllViewsInLayout();
            firstPosition = 0;
            firstChildLeft = 0;
            currentX = 0;
            maxX = Integer.MAX_VALUE;
            nextX = keepX;
        }
        if (scroller.computeScrollOffset()) {
            nextX = scroller.getCurrX();
        }
        for (int pass = 0; pass < 2; pass++) {
            if (nextX < 0) {
                nextX = 0;
                scroller.forceFinished(true);
            } else if (nextX > maxX) {
                nextX = maxX;
                scroller.forceFinished(true);
            }
            int dx = currentX - nextX;
            firstChildLeft += dx;
            currentX = nextX;
            removeHiddenChildren();
            fillChildren();
            // A long jump fills from items that lie wholly before the left edge: drop them.
            removeHiddenChildren();
            positionChildren();
            if (nextX <= maxX) {
                break;
            }
            // The end became known only now and lies before the offset asked for: lay out again.
        }
        if (!scroller.isFinished()) {
            ViewCompat.postOnAnimation(this, new Runnable() {
                @Override
                public void run() {
                    requestLayout();
                }
            });
        } else if (scrollState == OnScrollStateChangedListener.ScrollState.SCROLL_STATE_FLING) {
            setScrollState(OnScrollStateChangedListener.ScrollState.SCROLL_STATE_IDLE);
        }
    }

    private int contentWidth() {
        return getWidth() - getPaddingLeft() - getPaddingRight();
    }

    private void removeHiddenChildren() {
        while (getChildCount() > 0) {
            View child = getChildAt(0);
            int childEnd = firstChildLeft + child.getMeasuredWidth() + dividerWidth;
            if (childEnd > 0) {
                break;
            }
            firstChildLeft = childEnd;
            recycle(firstPosition, child);
            removeViewInLayout(child);
            firstPosition++;
        }
        int childLeft = firstChildLeft;
        for (int i = 0; i < getChildCount(); i++) {
            if (childLeft >= contentWidth()) {
                for (int j = getChildCount() - 1; j >= i; j--) {
                    View hidden = getChildAt(j);
                    recycle(firstPosition + j, hidden);
                    removeViewInLayout(hidden);
                }
                break;
            }
            childLeft += getChildAt(i).getMeasuredWidth() + dividerWidth;
        }
    }

    private void fillChildren() {
        int count = adapter.getCount();
        if (firstPosition >= count) {
            // The data shrank below the first shown item: start over from the first item.
            firstPosition = 0;
            firstChildLeft = 0;
            currentX = 0;
            nextX = 0;
        }
        // Right side.
        int rightEdge = firstChildLeft;
        for (int i = 0; i < getChildCount(); i++) {
            rightEdge += getChildAt(i).getMeasuredWidth() + dividerWidth;
        }
        int position = firstPosition + getChildCount();
        while (rightEdge < contentWidth() && position < count) {
            View child = obtainView(position);
            addAndMeasure(child, -1);
            rightEdge += child.getMeasuredWidth() + dividerWidth;
            position++;
        }
        if (position == count) {
            int lastRight = rightEdge - dividerWidth;
            maxX = Math.max(0, currentX + lastRight - contentWidth());
        }
        // Left side.
        while (firstChildLeft > 0 && firstPosition > 0) {
            View child = obtainView(firstPosition - 1);
            addAndMeasure(child, 0);
            firstPosition--;
            firstChildLeft -= child.getMeasuredWidth() + dividerWidth;
        }
    }

    private void positionChildren() {
        int left = getPaddingLeft() + firstChildLeft;
        int top = getPaddingTop();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int width = child.getMeasuredWidth();
            child.layout(left, top, left + width, top + child.getMeasuredHeight());
            left += width + dividerWidth;
        }
    }

    private View obtainView(int position) {
        int type = adapter.getItemViewType(position);
        View convertView = type >= 0 && type < recycled.size() ? recycled.get(type).poll() : null;
        return adapter.getView(position, convertView, this);
    }

    private void recycle(int position, View child) {
        int type = adapter.getItemViewType(position);
        if (type >= 0 && type < recycled.size()) {
            recycled.get(type).offer(child);
        }
    }

    private void addAndMeasure(View child, int index) {
        ViewGroup.LayoutParams params = child.getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        addViewInLayout(child, index, params, true);
        measureChild(child);
    }

    private void measureChild(View child) {
        ViewGroup.LayoutParams params = child.getLayoutParams();
        int widthParam = params == null ? ViewGroup.LayoutParams.WRAP_CONTENT : params.width;
        int heightParam = params == null ? ViewGroup.LayoutParams.MATCH_PARENT : params.height;
        int widthSpec = widthParam > 0 ? MeasureSpec.makeMeasureSpec(widthParam, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int heightSpec = getChildMeasureSpec(heightMeasureSpec, getPaddingTop() + getPaddingBottom(), heightParam);
        child.measure(widthSpec, heightSpec);
    }

    private int childIndexAt(int x, int y) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (x >= child.getLeft() && x < child.getRight() && y >= child.getTop() && y < child.getBottom()) {
                return i;
            }
        }
        return -1;
    }

    private void setScrollState(OnScrollStateChangedListener.ScrollState state) {
        if (state != scrollState) {
            scrollState = state;
            if (scrollStateListener != null) {
                scrollStateListener.onScrollStateChanged(state);
            }
        }
    }

    public interface OnScrollStateChangedListener {
        enum ScrollState {
            SCROLL_STATE_IDLE,
            SCROLL_STATE_TOUCH_SCROLL,
            SCROLL_STATE_FLING
        }

        void onScrollStateChanged(ScrollState scrollState);
    }
}
