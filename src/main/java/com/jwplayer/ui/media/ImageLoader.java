package com.jwplayer.ui.media;

import android.widget.ImageView;

/**
 * Loads the pictures of the player's own controls into their views.
 */
public interface ImageLoader {
    /**
     * Loads a playlist item's poster, or a placeholder when it has none.
     */
    void loadPlaylistImage(ImageView view, String url);

    /**
     * Loads a thumbnail, or the no-image picture when there is none.
     */
    void loadImage(ImageView view, String url);
}
