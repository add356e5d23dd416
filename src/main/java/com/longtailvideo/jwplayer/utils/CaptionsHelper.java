/*
 * Holds a static hook that receives a list of caption tracks.
 */
package com.longtailvideo.jwplayer.utils;

import java.util.List;

public abstract class CaptionsHelper {
    public static void processCaptionList(List tracks) {
    }
}
