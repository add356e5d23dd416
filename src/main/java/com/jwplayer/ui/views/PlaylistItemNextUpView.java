/*
 * Card for the next playlist item, showing a title, a countdown text and a circular progress ring
 * that an animator fills. startCountdown replaces any running animation and shows the countdown
 * text. cancelCountdown stops it, hides the text and empties the ring.
 */
package com.jwplayer.ui.views;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.progressindicator.CircularProgressIndicator;
import pt.iol.tviplayer.android.R;

public class PlaylistItemNextUpView extends ConstraintLayout {

    public TextView countdownText;
    public TextView titleText;
    public CircularProgressIndicator progressIndicator;
    public ValueAnimator countdownAnimator;

    public PlaylistItemNextUpView(Context context) {
        this(context, null);
    }

    public PlaylistItemNextUpView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlaylistItemNextUpView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initViews();
    }

    public void initViews() {
        inflate(getContext(), R.layout.components_playlist_next_up_card_view, this);
        countdownText = (TextView) findViewById(R.id.playlist_nextup_card_countdown_txt);
        titleText = (TextView) findViewById(R.id.playlist_nextup_card_title_txt);
        progressIndicator = findViewById(R.id.playlist_nextup_card_progress);
    }

    public void startCountdown(int totalDuration, int remainingDuration) {
        cancelCountdown();

        // The ring starts at the share already elapsed and fills to 100 over the remaining
        // seconds. With total 10 and remaining 4 it starts at 100 - 40 = 60 and reaches 100 after
        // 4000 ms. totalDuration must not be zero, since the integer division would throw.
        countdownAnimator = ValueAnimator.ofInt(100 - (remainingDuration * 100 / totalDuration), 100);
        countdownAnimator.setDuration(remainingDuration * 1000);
        countdownAnimator.start();
        countdownAnimator.addUpdateListener(animation -> {
            Integer value = (Integer) animation.getAnimatedValue();
            progressIndicator.setProgress(value);
        });

        setNextUpVisibility(VISIBLE);
    }

    public void cancelCountdown() {
        // Does nothing before the first countdown, since no animator exists yet.
        if (countdownAnimator != null) {
            countdownAnimator.cancel();
            setNextUpVisibility(GONE);
            progressIndicator.setProgress(0);
        }
    }

    public void setNextUpText(String text) {
        countdownText.setText(text);
    }

    public void setNextUpVisibility(int visibility) {
        countdownText.setVisibility(visibility);
    }

    public void setTitle(String title) {
        titleText.setText(title != null ? title : "");
    }
}
