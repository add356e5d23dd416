package com.longtailvideo.jwplayer.media.mime;

import android.net.Uri;

import androidx.media3.common.util.Util;

public abstract class MimeTypeResolver {

    /**
     * The MIME type of an adaptive stream (HLS, DASH, SmoothStreaming) told by its URI; null for
     * any other URI, whose type the player then works out from the media itself.
     */
    public static String getMimeType(Uri uri) {
        return Util.getAdaptiveMimeTypeForContentType(Util.inferContentType(uri));
    }
}
