/*
 * Loads playlist and thumbnail images into ImageViews through Picasso, falling back to placeholder
 * drawables. The instance methods post the work to the view's queue, and the static methods build
 * the request. An empty path loads the placeholder directly, a relative path is turned into an
 * asset URL, and a failed load shows the placeholder.
 */
package com.jwplayer.ui.media;

import android.view.View;
import android.widget.ImageView;

import com.longtailvideo.jwplayer.utils.ValueDefaults;
import com.squareup.picasso.Picasso;

import pt.iol.tviplayer.android.R;

public final class PicassoImageLoader implements ImageLoader {
    public static void showPlaylistImage(String streamUrl, ImageView view) {
        String path = ValueDefaults.orEmpty(streamUrl);
        if (path.isEmpty()) {
            Picasso.get()
                    .load(R.drawable.bg_jw_playlist_placeholder_image)
                    .noPlaceholder()
                    .error(R.drawable.bg_jw_playlist_placeholder_image)
                    .into(view);
        } else {
            // Relative paths point into the app's assets.
            if (!path.startsWith("/") && !path.contains("//")) {
                path = "file:///android_asset/" + path;
            }
            // Only this branch makes the view visible; the placeholder branch leaves its
            // visibility as it was.
            view.setVisibility(View.VISIBLE);
            Picasso.get()
                    .load(path)
                    .error(R.drawable.bg_jw_playlist_placeholder_image)
                    .noPlaceholder()
                    .into(view);
        }
    }

    public static void showImage(String thumbnailUrl, ImageView view) {
        String path = ValueDefaults.orEmpty(thumbnailUrl);
        if (path.isEmpty()) {
            // Unlike the playlist version, this placeholder load sets no error drawable and no
            // noPlaceholder.
            Picasso.get().load(R.drawable.bg_jw_no_image).into(view);
        } else {
            // Relative paths point into the app's assets.
            if (!path.startsWith("/") && !path.contains("//")) {
                path = "file:///android_asset/" + path;
            }
            view.setVisibility(View.VISIBLE);
            Picasso.get()
                    .load(path)
                    .error(R.drawable.bg_jw_no_image)
                    .noPlaceholder()
                    .into(view);
        }
    }

    @Override
    public final void loadPlaylistImage(final ImageView view, String streamUrl) {
        // post defers the load until the view's message queue runs it, so it happens on the UI
        // thread after the current work.
        view.post(() -> showPlaylistImage(streamUrl, view));
    }

    @Override
    public final void loadImage(final ImageView view, String thumbnailUrl) {
        view.post(() -> showImage(thumbnailUrl, view));
    }
}
