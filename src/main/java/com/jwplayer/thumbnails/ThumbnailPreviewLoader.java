package com.jwplayer.thumbnails;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.widget.ImageView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.StringRequest;
import com.jwplayer.pub.api.events.PlaylistItemEvent;
import com.jwplayer.pub.api.events.listeners.VideoPlayerEvents;
import com.jwplayer.pub.api.media.captions.Caption;
import com.jwplayer.pub.api.media.captions.CaptionType;
import com.jwplayer.pub.api.media.playlists.PlaylistItem;
import com.jwplayer.init.RequestQueueProvider;
import com.longtailvideo.jwplayer.events.bus.dispatchers.PlaylistEventDispatcher;
import com.longtailvideo.jwplayer.events.types.PlaylistEventType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Loader class responsible for the search bar thumbnail preview images.
 * <p/>
 * Works by listening for PlaylistItemEvents and looping over all captions in the playlist item
 * searching for THUMBNAILS captions. A request is then made for the webvtt file at the thumbnail captions url.
 */
public final class ThumbnailPreviewLoader implements VideoPlayerEvents.OnPlaylistItemListener {
    /**
     * All state belongs to the current item. Responses arrive asynchronously and replace the cues
     * and fill the bitmap map.
     */
    public final Context context;
    public final PlaylistEventDispatcher playerEvents;
    public final RequestQueueProvider requestHelper;
    public final WebVttParser parser;

    // Loaded bitmaps, keyed by image url
    public HashMap thumbnailBitmaps = new HashMap<String, Bitmap>();

    // List of cue objects loaded from the webvtt
    public List cues = new ArrayList<ThumbnailCue>();

    // Current url that is being (or has been) loaded for this item
    public String currentVttUrl;

    public ThumbnailPreviewLoader(Context context, PlaylistEventDispatcher playerEvents, RequestQueueProvider requestHelper, WebVttParser parser) {
        this.context = context;
        this.playerEvents = playerEvents;
        this.requestHelper = requestHelper;
        this.parser = parser;

        this.playerEvents.addListener(PlaylistEventType.PLAYLIST_ITEM, this);
    }

    @Override
    public final void onPlaylistItem(PlaylistItemEvent playlistItemEvent) {
        PlaylistItem item = playlistItemEvent.getPlaylistItem();

        List<Caption> itemCaptions = item.getTracks();

        // clear out the previous bitmaps
        thumbnailBitmaps.clear();
        currentVttUrl = null;

        // The cues are not reset here. Until the new vtt arrives, the old cues remain, and because
        // the map is now empty, getThumbnail returns null for them.
        for (Caption caption : itemCaptions) {
            if (caption.getKind() == CaptionType.THUMBNAILS) {
                // Every THUMBNAILS track is requested, but this field ends up holding the last
                // one. Responses use it for logging and for resolving image paths.
                currentVttUrl = caption.getFile();

                RequestQueue queue = RequestQueueProvider.getRequestQueue(context);
                String vttUrl = currentVttUrl;
                StringRequest vttRequest = new StringRequest(Request.Method.GET, vttUrl, response -> {
                    if (vttUrl == currentVttUrl) {
                        onVttLoaded(response);
                    }
                }, this::onVttError);
                queue.add(vttRequest);
            }
        }
    }

    /**
     * Method used to retrieve the current thumbnail for a provided playback position.
     *
     * @param position In seconds
     * @return thumbnail Bitmap for the provided position
     */
    public final Bitmap getThumbnail(double position) {
        for (Object o : cues) {
            ThumbnailCue cue = (ThumbnailCue) o;

            // Both bounds are inclusive and the first matching cue in list order wins. Example:
            // with cues 0–5 and 5–10, a position of 5.0 uses the first cue.
            if (position >= cue.start && position <= cue.end) {
                if (thumbnailBitmaps.containsKey(cue.url)) {
                    Bitmap bitmap = (Bitmap) thumbnailBitmaps.get(cue.url);
                    // A cue without a region returns the whole image.
                    if (cue.region == null || bitmap == null) {
                        return bitmap;
                    }
                    // A region outside the image returns null instead of letting createBitmap
                    // throw.
                    if (!regionFits(cue.region, bitmap)) {
                        return null;
                    }
                    return Bitmap.createBitmap(bitmap, cue.region.x, cue.region.y, cue.region.width, cue.region.height);
                }
            }
        }


        // Null when no cue covers the position or its image has not loaded yet.
        return null;

    }

    private static boolean regionFits(CropRegion region, Bitmap bitmap) {
        // The sums are done in long so that large values cannot wrap. Example: x = 2147483000 plus
        // width 1000 would go negative in int and pass the check.
        return region.x >= 0 && region.y >= 0 && region.width > 0 && region.height > 0
                && (long) region.x + region.width <= bitmap.getWidth()
                && (long) region.y + region.height <= bitmap.getHeight();
    }

    /**
     * Called if there is an error while requesting the webvtt file.
     */
    public final void onVttError(VolleyError error) {
        // Log error
        Log.e("JWPlayer", "Error loading webVttData for: " + currentVttUrl);
    }

    /**
     * Called when the webvtt request succeeds.
     *
     * Parses the cues and requests the related images.
     */
    public final void onVttLoaded(String response) {
        // If parsing fails partway, the cues parsed before the failure are kept. The old cues are
        // replaced either way.
        ArrayList parsedCues = new ArrayList();
        try {
            WebVttParser.parseCues(response, currentVttUrl, parsedCues);
        } catch (NumberFormatException | IndexOutOfBoundsException e) {
            Log.e("JWPlayer", "Error parsing webVttData for: " + currentVttUrl);
        }
        cues = parsedCues;

        // unique list of urls to request
        ArrayList<String> uniqueList = new ArrayList();

        // Deduplicated so that a sprite sheet shared by many cues is fetched only once.
        for (Object cue : cues) {
            ThumbnailCue thumbCue = (ThumbnailCue) cue;
            if(!uniqueList.contains(thumbCue.url)){
                uniqueList.add(thumbCue.url);
            }
        }

        for (Object url_: uniqueList) {
            String url = (String)url_;
            RequestQueue queue = RequestQueueProvider.getRequestQueue(context);
            ImageRequest request = new ImageRequest(
                    url,
                    bitmap -> onImageLoaded(url, bitmap),
                    0, // No width, no scaling
                    0,
                    ImageView.ScaleType.CENTER,
                    null,
                    error -> onImageError(url, error)
            );
            queue.add(request);
        }
    }

    public final void onImageError(String url, VolleyError error) {
        Log.e("JWPlayer", "Error requesting image for thumbnails from url: " + url);
    }

    /**
     * Called when an image is successfully requested, adds the image to the map
     */
    public final void onImageLoaded(String url, Bitmap response) {
        // Keyed by the same resolved url stored in each cue, so getThumbnail can find the image.
        thumbnailBitmaps.put(url, response);
    }
}
