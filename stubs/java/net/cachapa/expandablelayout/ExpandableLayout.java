// Stand-in for ExpandableLayout (net.cachapa.expandablelayout): a small expanding layout written for this project.
package net.cachapa.expandablelayout;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A frame whose height is its content's height times the expansion fraction, from 0 (collapsed,
 * the start) to 1 (expanded). Changes are animated over 300 ms unless asked otherwise, and every
 * step is reported to the listener with the fraction and the {@link State}.
 */
public class ExpandableLayout extends FrameLayout {

    private float fraction;
    private int state = State.COLLAPSED;
    private ValueAnimator animator;
    private OnExpansionUpdateListener listener;

    public ExpandableLayout(Context context) {
        super(context);
    }

    public ExpandableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnExpansionUpdateListener(OnExpansionUpdateListener listener) {
        this.listener = listener;
    }

    private boolean isExpanded() {
        return state == State.EXPANDING || state == State.EXPANDED;
    }

    public void expand() {
        setExpanded(true, true);
    }

    public void toggle() {
        setExpanded(!isExpanded(), true);
    }

    public void setExpanded(final boolean expand, boolean animate) {
        if (expand == isExpanded()) {
            return;
        }
        if (animator != null) {
            animator.cancel();
        }
        final int end = expand ? State.EXPANDED : State.COLLAPSED;
        if (!animate) {
            update(expand ? 1f : 0f, end);
            return;
        }
        state = expand ? State.EXPANDING : State.COLLAPSING;
        animator = ValueAnimator.ofFloat(fraction, expand ? 1f : 0f);
        animator.setDuration(300);
        animator.addUpdateListener(animation -> {
            float value = (float) animation.getAnimatedValue();
            update(value, value == (expand ? 1f : 0f) ? end : state);
        });
        animator.start();
    }

    private void update(float fraction, int state) {
        this.fraction = fraction;
        this.state = state;
        requestLayout();
        if (listener != null) {
            listener.onExpansionUpdate(fraction, state);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(getMeasuredWidth(), Math.round(getMeasuredHeight() * fraction));
    }

    public interface OnExpansionUpdateListener {
        void onExpansionUpdate(float expansionFraction, int state);
    }

    public interface State {
        int COLLAPSED = 0;
        int COLLAPSING = 1;
        int EXPANDING = 2;
        int EXPANDED = 3;
    }
}
