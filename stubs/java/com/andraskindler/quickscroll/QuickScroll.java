// Stand-in for QuickScroll (com.andraskindler.quickscroll): a small fast-scroll bar written for this project.
package com.andraskindler.quickscroll;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A touch strip beside a list: touching or dragging along it scrolls the list to the item at the
 * same height, and shows that item's indicator in a popup in the middle of the list until
 * released. The strip itself draws nothing.
 */
public class QuickScroll extends View {

    private static final float TEXT_SIZE_SP = 32;

    private final TextView popup;
    private ListView listView;
    private Scrollable scrollable;

    public QuickScroll(Context context) {
        this(context, null);
    }

    public QuickScroll(Context context, AttributeSet attrs) {
        super(context, attrs);
        popup = new TextView(context);
        popup.setGravity(Gravity.CENTER);
        popup.setTextSize(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE_SP);
    }

    /**
     * Ties the strip to its list; only the popup type and the plain style are made, whatever
     * {@code type} and {@code style} say.
     */
    public void init(int type, ListView list, Scrollable scrollable, int style) {
        this.listView = list;
        this.scrollable = scrollable;
    }

    /**
     * Makes the popup as wide as {@code size} characters.
     */
    public void setFixedSize(int size) {
        popup.setEms(size);
    }

    /**
     * Colours of the popup; the text size is a factor of the default size.
     */
    public void setPopupColor(int backgroundColor, int borderColor, int borderWidthDp, int textColor,
            float textSize) {
        GradientDrawable background = new GradientDrawable();
        background.setColor(backgroundColor);
        background.setStroke(Math.round(borderWidthDp * getResources().getDisplayMetrics().density), borderColor);
        popup.setBackground(background);
        popup.setTextColor(textColor);
        popup.setTextSize(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE_SP * textSize);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = Math.round(24 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(width, widthMeasureSpec),
                getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (listView == null || listView.getAdapter() == null) {
            return false;
        }
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            listView.getOverlay().remove(popup);
            return true;
        }
        int count = listView.getAdapter().getCount() - listView.getHeaderViewsCount()
                - listView.getFooterViewsCount();
        if (count > 0 && getHeight() > 0) {
            int item = (int) Math.max(0, Math.min(count - 1, event.getY() * count / getHeight()));
            listView.setSelection(listView.getHeaderViewsCount() + scrollable.getScrollPosition(item, 0));
            popup.setText(scrollable.getIndicatorForPosition(item, 0));
            showPopup();
        }
        return true;
    }

    private void showPopup() {
        popup.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        int left = (listView.getWidth() - popup.getMeasuredWidth()) / 2;
        int top = (listView.getHeight() - popup.getMeasuredHeight()) / 2;
        popup.layout(left, top, left + popup.getMeasuredWidth(), top + popup.getMeasuredHeight());
        if (popup.getParent() == null) {
            listView.getOverlay().add(popup);
        }
    }
}
