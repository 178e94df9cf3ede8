/*
 * Shows one child view for each adapter item, laid out left to right at their measured widths and
 * centered vertically, and scrolls the row by dragging and flinging. fillViews rebuilds the
 * children whenever the adapter is set or reports a change. Measure and layout then fix the
 * strip's width and mMaxScrollX, the limit that clamp holds every scroll position to. Touches go
 * only to the gesture detector, whose tap handler finds the child under the tap by its bounds and
 * reports that position.
 */
package com.pellevan.common;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

/**
 * Horizontally scrolling list of all the adapter's items, side by side. A tap on an item calls
 * the item-click listener and then onItemSelected, every time, also for the item already
 * selected, so owners can react to a re-tap.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {
    /**
     * Set only through setAdapter, which also moves the data observer from the old adapter to the
     * new one.
     */
    private ListAdapter mAdapter;
    /**
     * A position that is also used as a child index, since there is one child per position;
     * INVALID_POSITION until a tap or setSelection.
     */
    private int mSelectedPosition = INVALID_POSITION;
    /**
     * Rightmost allowed scroll position, set in onLayout; 0 while the content fits in the view.
     */
    private int mMaxScrollX = 0;
    private final Scroller mScroller;
    private final GestureDetector mGestureDetector;

    /**
     * A change refills the strip and reuses the current children in position order; an
     * invalidation builds every child anew.
     */
    private final DataSetObserver mDataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            fillViews(true);
        }

        @Override
        public void onInvalidated() {
            fillViews(false);
        }
    };

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new Scroller(context);
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // A touch stops a running fling at once, and returning true lets the detector see
                // the rest of the gesture.
                mScroller.forceFinished(true);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceX is the last position minus the new one, so a finger moving left gives
                // a positive value and scrolls the content right.
                scrollTo(clamp(getScrollX() + (int) distanceX), 0);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // The velocity is negated because the content scrolls against the finger; the
                // fling is bounded to 0..mMaxScrollX and then driven frame by frame by
                // computeScroll.
                mScroller.fling(getScrollX(), 0, (int) -velocityX, 0, 0, mMaxScrollX, 0, 0);
                postInvalidateOnAnimation();
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Children are laid out in content coordinates, so the scroll offset is added to
                // the tap's x; y needs nothing because the strip never scrolls vertically.
                onTap(e.getX() + getScrollX(), e.getY());
                return true;
            }
        });
    }

    @Override
    public ListAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mDataObserver);
        }
        mAdapter = adapter;
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mDataObserver);
        }
        // A new adapter starts at the left edge.
        scrollTo(0, 0);
        fillViews(false);
    }

    @Override
    public View getSelectedView() {
        int index = mSelectedPosition;
        // Null for INVALID_POSITION or for any position past the last child.
        return index >= 0 && index < getChildCount() ? getChildAt(index) : null;
    }

    /**
     * Marks the position as selected without notifying anyone.
     */
    @Override
    public void setSelection(int position) {
        mSelectedPosition = position;
    }

    /**
     * One child a position; existing children are handed to the adapter again when reuse is set.
     */
    private void fillViews(boolean reuse) {
        int count = mAdapter == null ? 0 : mAdapter.getCount();
        // The old children are copied out before removeAllViewsInLayout, after which getChildAt no
        // longer reaches them; with reuse set, old child i is offered back for position i.
        View[] old = new View[getChildCount()];
        for (int i = 0; i < old.length; i++) {
            old[i] = getChildAt(i);
        }
        removeAllViewsInLayout();
        for (int i = 0; i < count; i++) {
            View child = mAdapter.getView(i, reuse && i < old.length ? old[i] : null, this);
            ViewGroup.LayoutParams params = child.getLayoutParams();
            if (params == null) {
                // Children without layout params take their natural width and the strip's full
                // height.
                params = new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            }
            // Adding in layout skips a layout request for each child; the single requestLayout
            // below covers them all.
            addViewInLayout(child, -1, params, true);
        }
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            LayoutParams params = child.getLayoutParams();
            // Only a positive width is fixed; MATCH_PARENT and WRAP_CONTENT are negative
            // constants, so both let the child take its own width.
            int childWidthSpec = params.width > 0
                    ? MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            child.measure(childWidthSpec, getChildMeasureSpec(heightMeasureSpec, 0, params.height));
            height = Math.max(height, child.getMeasuredHeight());
        }
        // The strip is as tall as its tallest child, within the parent's spec.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int x = 0;
        int height = bottom - top;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            // Each child is centered: with a height of 100 and a child 60 tall, y is 20.
            int y = (height - h) / 2;
            child.layout(x, y, x + w, y + h);
            x += w;
        }
        // For example, children 900 wide in a view 400 wide give 500; the scroll is then clamped
        // again, since content that shrank may leave it past the new limit.
        mMaxScrollX = Math.max(0, x - (right - left));
        scrollTo(clamp(getScrollX()), 0);
    }

    private int clamp(int scrollX) {
        return Math.max(0, Math.min(mMaxScrollX, scrollX));
    }

    @Override
    public void computeScroll() {
        // Each frame of a fling moves the scroll to the scroller's position and asks for the next
        // frame until the fling ends.
        if (mScroller.computeScrollOffset()) {
            scrollTo(clamp(mScroller.getCurrX()), 0);
            postInvalidateOnAnimation();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The strip handles every gesture itself in onTouchEvent; its items are plain views.
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return mGestureDetector.onTouchEvent(event);
    }

    private void onTap(float x, float y) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (x >= child.getLeft() && x < child.getRight() && y >= child.getTop() && y < child.getBottom()) {
                // The selection is stored before performItemClick, so the click listener already
                // sees this position through getSelectedView.
                long id = mAdapter.getItemId(i);
                mSelectedPosition = i;
                performItemClick(child, i, id);
                OnItemSelectedListener listener = getOnItemSelectedListener();
                if (listener != null) {
                    listener.onItemSelected(this, child, i, id);
                }
                return;
            }
        }
    }
}
