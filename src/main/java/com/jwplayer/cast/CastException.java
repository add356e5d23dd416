/*
 * Declares a checked exception type for cast errors that adds no fields or behaviour.
 */
package com.jwplayer.cast;

public final class CastException extends Exception {

}
