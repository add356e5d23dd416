/*
 * ConstraintLayout card whose constructors all chain to the three-argument one, which inflates the
 * more-videos layout into itself. It has no behaviour beyond that layout.
 */
package com.jwplayer.ui.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.constraintlayout.widget.ConstraintLayout;

import pt.iol.tviplayer.android.R;

public class PlaylistMoreVideosView extends ConstraintLayout {

    public PlaylistMoreVideosView(Context context) {
        this(context, null);
    }

    public PlaylistMoreVideosView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlaylistMoreVideosView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        ConstraintLayout.inflate(context, R.layout.components_playlist_more_videos_view, this);
    }
}
