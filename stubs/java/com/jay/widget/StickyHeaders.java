// Stand-in for StickyHeaders (com.jay.widget): a small sticky-header layout manager written for this project.
package com.jay.widget;

/**
 * Implemented by an adapter to tell which of its items are headers that stick to the top.
 */
public interface StickyHeaders {

    boolean isStickyHeader(int position);
}
