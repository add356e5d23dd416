/*
 * Empty class with no members; other classes here only store instances of it.
 */
package com.longtailvideo.jwplayer.offline.model;

public final class RecordKey {
}
