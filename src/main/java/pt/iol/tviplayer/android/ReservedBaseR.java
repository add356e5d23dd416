/*
 * An empty abstract class with no members, so subclassing it adds nothing.
 */
package pt.iol.tviplayer.android;

public abstract class ReservedBaseR {}
