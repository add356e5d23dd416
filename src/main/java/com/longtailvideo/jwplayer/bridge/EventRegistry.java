/*
 * Keeps the event that was set last, a list of descriptors and the sender that dispatches them.
 */
package com.longtailvideo.jwplayer.bridge;

import com.longtailvideo.jwplayer.license.edition.LicensedFeature;

import java.util.ArrayList;
import java.util.List;

public final class EventRegistry {
  public EventDescriptor current;
  public final List<EventDescriptor> entries = new ArrayList<>();
  public final JsCallSender dispatcher;

  public EventRegistry(WebViewScriptRunner runner) {
    this.dispatcher = runner;
  }

  /**
   * Each call replaces current with a new descriptor whose replace flag is true. The entries list
   * is left unchanged.
   */
  public final void setEvent(String eventName,
                             LicensedFeature... LicensedFeatures) {
    this.current = new EventDescriptor(eventName, true, LicensedFeatures);
  }
  
}
