package com.jwplayer.thumbnails;

/**
 * A rectangle of a sprite image, in pixels: its top-left corner and its size.
 */
public final class CropRegion {
    public int x;
    public int y;
    public int width;
    public int height;
}
