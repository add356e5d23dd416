/*
 * Immutable pair of strings, a key and a value, set once at construction.
 */
package com.longtailvideo.jwplayer.offline.model;

public final class RecordPair {
    public final String key;
    public final String value;

    public RecordPair(String key, String value) {
        this.key = key;
        this.value = value;
    }
}
