// Stand-in for HListView (it.sephiroth.android.library.widget): a small horizontal list written for this project.
package it.sephiroth.android.library.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListAdapter;
import android.widget.OverScroller;

/**
 * A horizontal list: lays every view of its adapter out in a row, scrolls and flings by drag, and
 * reports a tap on an item that does not take clicks itself. Views are made again whenever the
 * adapter's data changes.
 */
public class HListView extends AbsHListView {

    private final OverScroller scroller;
    private final int touchSlop;
    private VelocityTracker velocityTracker;
    private ListAdapter adapter;
    private float downX;
    private float lastX;
    private boolean dragging;
    private int selectedPosition = -1;
    private int selectedLeft;

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            fill();
        }

        @Override
        public void onInvalidated() {
            fill();
        }
    };

    public HListView(Context context) {
        this(context, null);
    }

    public HListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new OverScroller(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setAdapter(ListAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        scrollTo(0, 0);
        fill();
    }

    /**
     * No pressed highlight is drawn, so the selector is not used.
     */
    public void setSelector(Drawable selector) {
    }

    public void setSelection(int position) {
        setSelectionFromLeft(position, 0);
    }

    /**
     * Scrolls so that the item's left edge lies {@code x} pixels right of the list's left padding,
     * as far as the row allows; applied at the next layout.
     */
    public void setSelectionFromLeft(int position, int x) {
        selectedPosition = position;
        selectedLeft = x;
        requestLayout();
    }

    private void fill() {
        removeAllViews();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            // This stub asks the adapter for every item's view up front and always passes a null
            // convertView, so no view is ever reused; HListView instead recycles views and only
            // builds the ones on screen.
            addView(adapter.getView(i, null, this));
        }
    }

    private int maxScroll() {
        int count = getChildCount();
        return count == 0 ? 0 : Math.max(0, getChildAt(count - 1).getRight() + getPaddingRight() - getWidth());
    }

    @Override
    public void scrollTo(int x, int y) {
        // This stub clamps scrolling to the ends of the row, so there is no over-scroll; HListView
        // can over-scroll at its edges and show an edge glow.
        super.scrollTo(Math.max(0, Math.min(x, maxScroll())), 0);
    }

    @Override
    protected int computeHorizontalScrollRange() {
        return getWidth() + maxScroll();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = 0;
        int height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            width += child.getMeasuredWidth();
            height = Math.max(height, child.getMeasuredHeight());
        }
        setMeasuredDimension(resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int x = getPaddingLeft();
        int top = getPaddingTop();
        int height = Math.max(0, b - t - top - getPaddingBottom());
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getLayoutParams().height == LayoutParams.MATCH_PARENT && child.getMeasuredHeight() != height) {
                child.measure(MeasureSpec.makeMeasureSpec(child.getMeasuredWidth(), MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            }
            child.layout(x, top, x + child.getMeasuredWidth(), top + child.getMeasuredHeight());
            x += child.getMeasuredWidth();
        }
        if (selectedPosition >= 0 && selectedPosition < getChildCount()) {
            scrollTo(getChildAt(selectedPosition).getLeft() - getPaddingLeft() - selectedLeft, 0);
            selectedPosition = -1;
        } else {
            scrollTo(getScrollX(), 0);
        }
    }

    /**
     * Follows horizontal drags for every gesture, whether or not a child takes it.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                scroller.forceFinished(true);
                downX = event.getX();
                lastX = downX;
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.abs(event.getX() - downX) > touchSlop) {
                    dragging = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (dragging) {
                    int dx = (int) (lastX - event.getX());
                    scrollBy(dx, 0);
                    lastX -= dx;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    velocityTracker.computeCurrentVelocity(1000);
                    scroller.fling(getScrollX(), 0, (int) -velocityTracker.getXVelocity(), 0, 0, maxScroll(), 0, 0);
                    postInvalidateOnAnimation();
                }
                // fall through
            case MotionEvent.ACTION_CANCEL:
                velocityTracker.recycle();
                velocityTracker = null;
                break;
        }
        super.dispatchTouchEvent(event);
        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return dragging;
    }

    /**
     * A tap that no child took is a click on the item under it.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_UP && !dragging) {
            float x = event.getX() + getScrollX();
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (x >= child.getLeft() && x < child.getRight()) {
                    performItemClick(child, i, adapter.getItemId(i));
                    break;
                }
            }
        }
        return true;
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), 0);
            postInvalidateOnAnimation();
        }
    }
}
