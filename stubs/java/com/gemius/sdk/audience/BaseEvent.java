// Stand-in for the Gemius SDK (com.gemius.sdk): what it is given is kept in memory, nothing is sent.
package com.gemius.sdk.audience;

/**
 * What all events share: their type.
 */
public abstract class BaseEvent {

    public EventType eventType;

    public void setEventType(EventType eventType) {
        this.eventType = eventType;
    }

    public enum EventType {
        FULL_PAGEVIEW
    }
}
