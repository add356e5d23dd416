/*
 * Holds one event's name, its replace flag and the licensed features given with it. The varargs
 * array is stored as passed, and it is empty when no features are given.
 */
package com.longtailvideo.jwplayer.bridge;

import com.longtailvideo.jwplayer.license.edition.LicensedFeature;

public final class EventDescriptor {
  public final String name;
  public final LicensedFeature[] options;
  public final boolean replace;

  public EventDescriptor(String eventName,
                         boolean replace,
                         LicensedFeature... LicensedFeatures) {
    this.name = eventName;
    this.options = LicensedFeatures;
    this.replace = replace;
  }
}
