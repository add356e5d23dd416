package com.longtailvideo.jwplayer.player;

/**
 * The web player, as the related-videos feature talks to it.
 */
public interface MediaPlayer {
    /**
     * Fires an event of the related-videos plugin with its JSON data.
     */
    void triggerEvent(String event, String data);

    /**
     * Says that the related-videos feature is ready.
     */
    void notifyReady();
}
