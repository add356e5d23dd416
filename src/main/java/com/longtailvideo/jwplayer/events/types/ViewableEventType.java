/*
 * Defines the single viewable event type, binding the name "viewable" to its listener interface
 * through the PlayerEventType2 accessors.
 */
package com.longtailvideo.jwplayer.events.types;

import com.jwplayer.pub.api.events.EventListener;
import com.jwplayer.pub.api.events.listeners.VideoPlayerEvents;

public enum ViewableEventType implements PlayerEventType2 {
  VIEWABLE("viewable", VideoPlayerEvents.OnViewableListener.class);
  
  private String eventName;
  
  private Class<? extends EventListener> listenerClass;
  
  /**
   * Each constant stores its name and listener class here; the getters only return them.
   */
  ViewableEventType(String paramString, Class paramClass) {
    this.eventName = paramString;
    this.listenerClass = paramClass;
  }
  
  @Override
  public final Class getListenerClass() {
    return this.listenerClass;
  }
  
  @Override
  public final String getName() {
    return this.eventName;
  }
}
