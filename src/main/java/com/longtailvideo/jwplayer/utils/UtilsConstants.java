/*
 * Declares a final class that has no fields or methods.
 */
package com.longtailvideo.jwplayer.utils;

public final class UtilsConstants {
}
