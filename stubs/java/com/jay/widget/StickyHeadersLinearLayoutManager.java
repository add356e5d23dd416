// Stand-in for StickyHeaders (com.jay.widget): a small sticky-header layout manager written for this project.
package com.jay.widget;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A vertical list that keeps the header of the first visible item at the top, pushed up by the
 * next header as it arrives. A header still laid out is moved down by translation; one scrolled
 * away is taken back from the recycler and laid over the list as the last child. It is scrapped
 * before each layout or scroll step, so the list itself never sees it, and taken again after.
 */
public class StickyHeadersLinearLayoutManager<T extends RecyclerView.Adapter & StickyHeaders>
        extends LinearLayoutManager {

    private RecyclerView recyclerView;
    private View pinned;
    private View translated;

    public StickyHeadersLinearLayoutManager(Context context) {
        super(context);
    }

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);
        recyclerView = view;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        unpin(recycler);
        super.onLayoutChildren(recycler, state);
        if (!state.isPreLayout()) {
            pin(recycler);
        }
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        unpin(recycler);
        int scrolled = super.scrollVerticallyBy(dy, recycler, state);
        pin(recycler);
        return scrolled;
    }

    private void unpin(RecyclerView.Recycler recycler) {
        if (translated != null) {
            translated.setTranslationY(0);
            translated = null;
        }
        if (pinned != null) {
            detachAndScrapView(pinned, recycler);
            pinned = null;
        }
    }

    private void pin(RecyclerView.Recycler recycler) {
        RecyclerView.Adapter<?> adapter = recyclerView == null ? null : recyclerView.getAdapter();
        if (getChildCount() == 0 || !(adapter instanceof StickyHeaders)) {
            return;
        }
        StickyHeaders headers = (StickyHeaders) adapter;
        int header = getPosition(getChildAt(0));
        while (header >= 0 && !headers.isStickyHeader(header)) {
            header--;
        }
        if (header < 0) {
            return;
        }
        View view = findViewByPosition(header);
        if (view == null) {
            view = recycler.getViewForPosition(header);
            addView(view);
            measureChildWithMargins(view, 0, 0);
            pinned = view;
        }
        int top = getPaddingTop();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int position = getPosition(child);
            if (position > header && child != view && headers.isStickyHeader(position)) {
                top = Math.min(top, getDecoratedTop(child) - getDecoratedMeasuredHeight(view));
                break;
            }
        }
        if (pinned != null) {
            layoutDecoratedWithMargins(view, getPaddingLeft(), top, getWidth() - getPaddingRight(),
                    top + getDecoratedMeasuredHeight(view));
        } else if (getDecoratedTop(view) < top) {
            view.setTranslationY(top - getDecoratedTop(view));
            translated = view;
        }
    }
}
