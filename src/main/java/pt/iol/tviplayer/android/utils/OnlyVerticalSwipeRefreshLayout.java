/*
 * A SwipeRefreshLayout that stops intercepting touches once a gesture has moved sideways past the
 * system touch slop. This lets horizontally scrolling children keep that gesture instead of having
 * it start a refresh.
 */
package pt.iol.tviplayer.android.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * Respeita o scroll vertical, mas desativa o pull-to-refresh se o gesto for horizontal.
 */
public class OnlyVerticalSwipeRefreshLayout extends SwipeRefreshLayout {
  public float startX;
  public boolean isHorizontalSwipe;
  public int touchSlop;

  public OnlyVerticalSwipeRefreshLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
    this.touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
  }

  @Override
  public boolean onInterceptTouchEvent(MotionEvent ev) {
    switch (ev.getAction()) {
      case MotionEvent.ACTION_DOWN:
        startX = ev.getX();
        isHorizontalSwipe = false;
        break;

      case MotionEvent.ACTION_MOVE:
        // Only horizontal distance from the down point counts. Once the flag is set it stays set
        // until the next ACTION_DOWN, even if the finger drifts back; with a slop of 8, a dx of 12
        // stops interception.
        float dx = Math.abs(ev.getX() - startX);
        if (isHorizontalSwipe || dx > touchSlop) {
          // Se o usuário estiver “puxando” lateralmente, ignora o refresh
          isHorizontalSwipe = true;
          return false;
        }
        break;
    }

    return super.onInterceptTouchEvent(ev);
  }
}
