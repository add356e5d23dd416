package com.jwplayer.api.json.helpers;

public abstract class PlaylistItemJsonHelperFactory {

    /**
     * Builds a new helper, with its caption helper, on every call.
     */
    public static PlaylistItemJsonHelper create() {
        return new PlaylistItemJsonHelper(new CaptionJsonHelper());
    }
}
