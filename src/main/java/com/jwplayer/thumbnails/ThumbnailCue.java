package com.jwplayer.thumbnails;

/**
 * One thumbnail of a thumbnails WebVTT file: the span it covers, in seconds, the image it comes
 * from, and the part of that image it is (null for the whole image).
 */
public final class ThumbnailCue {
    public final double start;
    public final double end;
    public final CropRegion region;
    public final String url;

    public ThumbnailCue(double start, double end, CropRegion region, String url) {
        this.start = start;
        this.end = end;
        this.region = region;
        this.url = url;
    }
}
