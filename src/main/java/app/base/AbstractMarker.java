/*
 * Empty abstract type with no members, usable only as a supertype.
 */
package app.base;

public abstract class AbstractMarker {}
