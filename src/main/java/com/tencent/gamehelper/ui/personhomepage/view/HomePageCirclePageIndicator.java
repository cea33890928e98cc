/*
 * Draws one circle per page of a HomePageBaseViewPager plus a filled circle marking the current
 * position, and lets touches on the strip move the pager. setViewPager registers the indicator as
 * the pager's page listener. The pager's scroll and select callbacks update currentPage,
 * selectedPage and positionOffset, trigger a redraw, and are passed on to any listener set by
 * setPageChangeListener. Page counts and positions go through CirclePagerAdapter when the pager
 * uses one, so a looping adapter still shows one circle per real page. Drags on the strip
 * fake-drag the pager, and taps on its outer thirds select the neighbouring page.
 */
package com.tencent.gamehelper.ui.personhomepage.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewConfigurationCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.tencent.gamehelper.R2;
import com.tencent.gamehelper.dnf.R;
import com.tencent.gamehelper.ui.information.CirclePagerAdapter;

/**
 * Draws a circle for each page. The current page circle is filled differently
 * than the unselected page circles.
 */
public class HomePageCirclePageIndicator extends View implements PageIndicatorListener {
    private float radius;
    private final Paint pageColorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * 0 lays the circles along the width; any other value lays them along the height.
     */
    private int orientation;
    private boolean centered;
    /**
     * When true, the filled circle jumps to selectedPage; otherwise it follows currentPage plus
     * positionOffset while scrolling.
     */
    private boolean snap;
    private int scrollState;

    /**
     * currentPage is the page the pager last reported scrolling from or selecting; selectedPage is
     * the last selected page.
     */
    private int currentPage;
    private int selectedPage;

    private int touchSlop;
    /**
     * X of the active pointer at the previous event; drag deltas are measured from it.
     */
    private float lastTouchX = -1;
    private int activePointerId = INVALID_POINTER;
    private boolean isDragging;

    private static final int INVALID_POINTER = -1;

    /**
     * Fraction of the way from currentPage toward the next page, as reported by the pager.
     */
    private float positionOffset;
    private HomePageBaseViewPager viewPager;
    private HomePageBaseViewPager.ViewPagerPageListener pageListener;
    private final Paint normalFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Centre-to-centre distance between circles; it defaults to three radii.
     */
    private float pageSpacing;
    RectF indicatorRect = new RectF();
    RectF pageRect = new RectF();

    public HomePageCirclePageIndicator(Context context) {
        this(context, null);
    }

    public HomePageCirclePageIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.vpiCirclePageIndicatorStyle);
    }

    public HomePageCirclePageIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // In the layout editor the constructor stops here, so no resources are read and fields
        // keep Java defaults such as a radius of 0.
        if (isInEditMode()) return;

        //Load defaults from resources
        final Resources res = getResources();
        final int defaultPageColor = res.getColor(R.color.default_circle_indicator_page_color);
        final int defaultFillColor = res.getColor(R.color.default_circle_indicator_fill_color);
        final int defaultOrientation = res.getInteger(R.integer.default_circle_indicator_orientation);
        final int defaultStrokeColor = res.getColor(R.color.default_circle_indicator_stroke_color);
        final float defaultStrokeWidth = res.getDimension(R.dimen.default_circle_indicator_stroke_width);
        final float defaultRadius = res.getDimension(R.dimen.default_circle_indicator_radius);
        final boolean defaultCentered = res.getBoolean(R.bool.default_circle_indicator_centered);
        final boolean defaultSnap = res.getBoolean(R.bool.default_circle_indicator_snap);
        final int defaultNormalFillColor = res.getColor(R.color.default_circle_normal_indicator_fill_color);

        //Retrieve styles attributes
        TypedArray a = context.obtainStyledAttributes(attrs, R2.styleable.attrs_WeApiCircleLoadingView, defStyle, 0);

        // Style attributes are read by fixed index, so these numbers must match the attribute
        // order in R2.styleable.attrs_WeApiCircleLoadingView.
        centered = a.getBoolean(2, defaultCentered);
        orientation = a.getInt(0, defaultOrientation);
        pageColorPaint.setStyle(Paint.Style.FILL);
        pageColorPaint.setColor(a.getColor(5, defaultPageColor));
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(a.getColor(8, defaultStrokeColor));
        strokePaint.setStrokeWidth(a.getDimension(3, defaultStrokeWidth));
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(a.getColor(4, defaultFillColor));
        radius = a.getDimension(6, defaultRadius);
        snap = a.getBoolean(7, defaultSnap);
        normalFillPaint.setColor(a.getColor(10, defaultNormalFillColor));
        normalFillPaint.setStyle(Paint.Style.FILL);
        // Read after radius so that the default of three radii uses the styled radius; for
        // example, a radius of 4 gives a spacing of 12.
        pageSpacing = a.getDimension(9, 3 * radius);

        Drawable background = a.getDrawable(1);
        if (background != null) {
            setBackgroundDrawable(background);
        }

        a.recycle();

        final ViewConfiguration configuration = ViewConfiguration.get(context);
        // Minimum horizontal movement before a touch counts as a drag.
        touchSlop = ViewConfigurationCompat.getScaledPagingTouchSlop(configuration);
    }

    public void setStrokeWidth(float strokeWidth) {
        strokePaint.setStrokeWidth(strokeWidth);
        invalidate();
    }

    public void setRadius(float radius) {
        this.radius = radius;
        invalidate();
    }

    /**
     * Requires a bound pager. With a CirclePagerAdapter it returns that adapter's real page count
     * instead of getCount.
     */
    private int getPageCount() {
        if (viewPager.getBaseAdapter() == null) {
            return 0;
        }
        if (viewPager.getBaseAdapter() instanceof CirclePagerAdapter) {
            CirclePagerAdapter adapter = (CirclePagerAdapter)viewPager.getBaseAdapter();
            return adapter.getPageCount();
        }
        return viewPager.getBaseAdapter().getCount();
    }

    /**
     * Maps a pager position to a real page through getRealPosition, but only for a
     * CirclePagerAdapter. An empty CirclePagerAdapter gives 0, and other adapters pass the
     * position through unchanged.
     */
    private int toRealPosition(int position) {
        PagerAdapter adapter = viewPager.getBaseAdapter();
        if (adapter instanceof CirclePagerAdapter) {
            CirclePagerAdapter circlePagerAdapter = (CirclePagerAdapter) viewPager.getBaseAdapter();
            if (adapter.getCount() <= 0) {
                position = 0;
            } else {
                position = circlePagerAdapter.getRealPosition(position);
            }
        }
        return position;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (viewPager == null) {
            return;
        }
        final int count = getPageCount();
        if (count == 0) {
            return;
        }
        // If the page count has shrunk below currentPage, the last page is selected and this frame
        // is skipped; setCurrentItem invalidates, so the next pass draws.
        if (currentPage >= count) {
            setCurrentItem(count - 1);
            return;
        }
        int longSize;
        int longPaddingBefore;
        int longPaddingAfter;
        int shortPaddingBefore;
        if (orientation == 0) {
            longSize = getWidth();
            longPaddingBefore = getPaddingLeft();
            longPaddingAfter = getPaddingRight();
            shortPaddingBefore = getPaddingTop();
        } else {
            longSize = getHeight();
            longPaddingBefore = getPaddingTop();
            longPaddingAfter = getPaddingBottom();
            shortPaddingBefore = getPaddingLeft();
        }
        final float threeRadius = pageSpacing;
        final float shortOffset = shortPaddingBefore + radius;
        float longOffset = longPaddingBefore + radius;
        // Centres the row of circles. Example: width 200, no padding, 3 pages, spacing 15 and
        // radius 5 give longOffset 5 + 100 - 22.5 = 82.5, so the circles sit at 82.5, 97.5 and
        // 112.5.
        if (centered) {
            longOffset += ((longSize - longPaddingBefore - longPaddingAfter) / 2.0f) - ((count * threeRadius) / 2.0f);
        }
        // The page fill shrinks by half the stroke width. With stroke 2 and radius 5, the fill has
        // radius 4 and the stroke centred on 5 covers 4 to 6, so the fill meets the stroke's inner
        // edge.
        float drawingRadius = radius;
        if (strokePaint.getStrokeWidth() > 0) {
            drawingRadius -= strokePaint.getStrokeWidth() / 2.0f;
        }
        //Draw stroked circles
        for (int i = 0; i < count; i++) {
            float dX;
            float dY;
            float x = longOffset + (i * threeRadius);
            if (orientation == 0) {
                dX = x;
                dY = shortOffset;
            } else {
                dX = shortOffset;
                dY = x;
            }
            // A fully transparent page colour skips the fill draw.
            if (pageColorPaint.getAlpha() > 0) {
                canvas.drawCircle(dX, dY, drawingRadius, pageColorPaint);
            }
            // Only stroke if a stroke width is set
            if (drawingRadius != radius) {
                canvas.drawCircle(dX, dY, radius, strokePaint);
            }
        }
        //Draw the filled circle according to the current scroll
        float dX;
        float dY;
        // Example: currentPage 1, offset 0.5 and spacing 15 give cx 22.5, halfway between the
        // second and third circles. With snap on, the offset is ignored.
        float cx = (snap ? selectedPage : currentPage) * threeRadius;
        if (!snap) {
            cx += positionOffset * threeRadius;
        }
        if (orientation == 0) {
            dX = longOffset + cx;
            dY = shortOffset;
        } else {
            dX = shortOffset;
            dY = longOffset + cx;
        }
        canvas.drawCircle(dX, dY, radius, fillPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (super.onTouchEvent(ev)) {
            return true;
        }
        // With no pager or no pages, the touch is not consumed.
        if ((viewPager == null) || getPageCount() == 0) {
            return false;
        }
        final int action = ev.getAction() & MotionEventCompat.ACTION_MASK;
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                activePointerId = MotionEventCompat.getPointerId(ev, 0);
                lastTouchX = ev.getX();
                break;

            case MotionEvent.ACTION_MOVE: {
                final int activePointerIndex = MotionEventCompat.findPointerIndex(ev, activePointerId);
                final float x = MotionEventCompat.getX(ev, activePointerIndex);
                final float deltaX = x - lastTouchX;
                // A drag begins once horizontal movement exceeds touchSlop. From then on, each
                // move fake-drags the pager by the x change since the previous move, starting a
                // fake drag if none is active.
                if (!isDragging) {
                    if (Math.abs(deltaX) > touchSlop) {
                        isDragging = true;
                    }
                }
                if (isDragging) {
                    lastTouchX = x;
                    if (viewPager.isFakeDragActive() || viewPager.startFakeDrag()) {
                        viewPager.fakeDragBy(deltaX);
                    }
                }
                break;
            }

            case MotionEventCompat.ACTION_POINTER_DOWN: {
                final int index = MotionEventCompat.getActionIndex(ev);
                lastTouchX = MotionEventCompat.getX(ev, index);
                activePointerId = MotionEventCompat.getPointerId(ev, index);
                break;
            }

            case MotionEventCompat.ACTION_POINTER_UP:
                final int pointerIndex = MotionEventCompat.getActionIndex(ev);
                final int pointerId = MotionEventCompat.getPointerId(ev, pointerIndex);
                // If the active pointer lifts, the other of the first two pointers takes over.
                // lastTouchX is reset to its position so the next delta does not jump.
                if (pointerId == activePointerId) {
                    final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
                    activePointerId = MotionEventCompat.getPointerId(ev, newPointerIndex);
                }
                lastTouchX = MotionEventCompat.getX(ev, MotionEventCompat.findPointerIndex(ev, activePointerId));
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A tap on the left or right third moves one page
                if (!isDragging) {
                    final int count = getPageCount();
                    final int width = getWidth();
                    final float halfWidth = width / 2f;
                    final float sixthWidth = width / 6f;

                    // Example: width 300 gives half 150 and sixth 50. A tap with x below 100 goes
                    // to the previous page unless on the first page, and x above 200 goes to the
                    // next page unless on the last. The middle third does nothing. A cancel is
                    // consumed without changing the page.
                    if (currentPage > 0 && (ev.getX() < halfWidth - sixthWidth)) {
                        if (action != MotionEvent.ACTION_CANCEL) {
                            viewPager.selectPage(currentPage - 1);
                        }
                        return true;
                    } else if (currentPage < count - 1 && (ev.getX() > halfWidth + sixthWidth)) {
                        if (action != MotionEvent.ACTION_CANCEL) {
                            viewPager.selectPage(currentPage + 1);
                        }
                        return true;
                    }
                }
                // Ends any drag and stops an active fake drag so the pager can settle.
                isDragging = false;
                activePointerId = INVALID_POINTER;
                if (viewPager.isFakeDragActive()) {
                    viewPager.stopFakeDrag();
                }
                break;
        }
        return true;
    }

    /**
     * Binding the same pager again does nothing. The old pager's listener is cleared, and a new
     * pager without an adapter causes an IllegalStateException.
     */
    public void setViewPager(HomePageBaseViewPager homePageBaseViewPager) {
        if (viewPager == homePageBaseViewPager) {
            return;
        }
        if (viewPager != null) {
            //Clear us from the old pager.
            viewPager.setPageListener((HomePageBaseViewPager.ViewPagerPageListener) null);
        }
        if (homePageBaseViewPager.getBaseAdapter() == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }
        viewPager = homePageBaseViewPager;
        viewPager.setPageListener((HomePageBaseViewPager.ViewPagerPageListener) this);
        invalidate();
    }

    /**
     * Throws if no pager is bound. It selects the page and redraws at once, without waiting for
     * the pager's callback.
     */
    public void setCurrentItem(int i) {
        if (viewPager == null) {
            throw new IllegalStateException("ViewPager has not been bound.");
        }
        viewPager.selectPage(i);
        currentPage = i;
        invalidate();
    }

    public void refresh(){
        invalidate();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Records the state and forwards it unchanged.
        scrollState = state;
        if (pageListener != null) {
            pageListener.onPageScrollStateChanged(state);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Stores the real position and offset for onDraw, then forwards the real position.
        position = toRealPosition(position);
        currentPage = position;
        this.positionOffset = positionOffset;
        invalidate();
        if (pageListener != null) {
            pageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // Both fields are set, so the filled circle lands on the selected page whether or not snap
        // is on.
        position = toRealPosition(position);

        if (snap) {
            selectedPage = position;
        }
        currentPage = position;
        selectedPage = position;
        invalidate();
        if (pageListener != null) {
            pageListener.onPageSelected(position);
        }
    }

    public void setPageChangeListener(HomePageBaseViewPager.ViewPagerPageListener aListener) {
        pageListener = aListener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // In vertical orientation the long axis is measured by measureWidth from the height spec,
        // and the circle diameter by measureHeight from the width spec.
        if (orientation == 0) {
            setMeasuredDimension(measureWidth(widthMeasureSpec), measureHeight(heightMeasureSpec));
        } else {
            setMeasuredDimension(measureHeight(widthMeasureSpec), measureWidth(heightMeasureSpec));
        }
    }

    private int measureWidth(int measureSpec) {
        int result;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        // With an exact spec or an unbound pager, the spec size is used. Otherwise the size is
        // computed; example: 3 pages, spacing 15, radius 5 and no padding give 3 * 10 + 2 * 5 + 1
        // = 41, clamped to the spec under AT_MOST.
        if (specMode == MeasureSpec.EXACTLY || viewPager == null) {
            //We were told how big to be
            result = specSize;
        } else {
            // 左右padding和页点之间的间距之和
            final int count = getPageCount();
            float leanDistance = getPaddingLeft() + getPaddingRight() + count * (pageSpacing - radius);
            //Measure the indicator size
            result = (int) (leanDistance + (count - 1) * radius + 1.0f);
            if (specMode == MeasureSpec.AT_MOST) {
                result = Math.min(result, specSize);
            }
        }
        return result;
    }

    private int measureHeight(int measureSpec) {
        int result;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        // Example: radius 5 and no padding give 2 * 5 + 1 = 11, clamped to the spec under AT_MOST.
        if (specMode == MeasureSpec.EXACTLY) {
            //We were told how big to be
            result = specSize;
        } else {
            //Measure the indicator size
            result = (int) (2 * radius + getPaddingTop() + getPaddingBottom() + 1);
            if (specMode == MeasureSpec.AT_MOST) {
                result = Math.min(result, specSize);
            }
        }
        return result;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // Only currentPage is saved, so both currentPage and selectedPage are restored from it.
        SavedState savedState = (SavedState)state;
        super.onRestoreInstanceState(savedState.getSuperState());
        currentPage = savedState.currentPage;
        selectedPage = savedState.currentPage;
        requestLayout();
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        SavedState savedState = new SavedState(superState);
        savedState.currentPage = currentPage;
        return savedState;
    }

    /**
     * Writes the super state, then currentPage. The Parcel constructor reads them in the same
     * order, and Android builds instances through CREATOR.
     */
    static class SavedState extends BaseSavedState {
        int currentPage;

        public SavedState(Parcelable superState) {
            super(superState);
        }

        private SavedState(Parcel in) {
            super(in);
            currentPage = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeInt(currentPage);
        }

        public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }
}
