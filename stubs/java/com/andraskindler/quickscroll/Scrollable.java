// Stand-in for QuickScroll (com.andraskindler.quickscroll): a small fast-scroll bar written for this project.
package com.andraskindler.quickscroll;

/**
 * Implemented by the adapter of a list that a {@link QuickScroll} moves through.
 */
public interface Scrollable {

    /**
     * The text shown in the popup while the bar points at this item.
     */
    String getIndicatorForPosition(int childPosition, int groupPosition);

    /**
     * The list position to scroll to for this item.
     */
    int getScrollPosition(int childPosition, int groupPosition);
}
