// Stand-in for HListView (it.sephiroth.android.library.widget): a small horizontal list written for this project.
package it.sephiroth.android.library.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ListAdapter;

/**
 * Base of the horizontal list; its items may carry {@link LayoutParams}.
 */
public abstract class AbsHListView extends AdapterView<ListAdapter> {

    public AbsHListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static class LayoutParams extends ViewGroup.LayoutParams {

        public LayoutParams(int width, int height) {
            super(width, height);
        }
    }
}
