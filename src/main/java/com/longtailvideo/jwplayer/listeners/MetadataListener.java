/*
 * Callback that receives a Media3 Metadata object when metadata is delivered.
 */
package com.longtailvideo.jwplayer.listeners;

import androidx.media3.common.Metadata;

public interface MetadataListener {
    void onMetadata(Metadata metadata);
}
