// Stand-in for AutoScrollViewPager (pl.pzienowicz.autoscrollviewpager): a small self-moving pager written for this project.
package pl.pzienowicz.autoscrollviewpager;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * A pager that, once started, moves to the next page every interval; after the last page it goes
 * back to the first when cycling, and otherwise stays. The timer pauses while the pager is off
 * the window.
 */
public class AutoScrollViewPager extends ViewPager {

    private long interval = 1500;
    private boolean cycle = true;
    private boolean running;

    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            PagerAdapter adapter = getAdapter();
            int count = adapter == null ? 0 : adapter.getCount();
            int item = getCurrentItem() + 1;
            if (item >= count && cycle) {
                item = 0;
            }
            if (item < count && item != getCurrentItem()) {
                setCurrentItem(item, true);
            }
            postDelayed(this, interval);
        }
    };

    public AutoScrollViewPager(Context context) {
        super(context);
    }

    public AutoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Starts the timer; the first move comes after {@code delayTimeInMills}.
     */
    public void startAutoScroll(int delayTimeInMills) {
        running = true;
        removeCallbacks(next);
        postDelayed(next, delayTimeInMills);
    }

    public void setInterval(long interval) {
        this.interval = interval;
    }

    public void setCycle(boolean cycle) {
        this.cycle = cycle;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (running) {
            removeCallbacks(next);
            postDelayed(next, interval);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(next);
        super.onDetachedFromWindow();
    }
}
