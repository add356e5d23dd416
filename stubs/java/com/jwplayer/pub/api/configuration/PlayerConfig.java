// Stand-in for the player SDK's public API (com.jwplayer.pub): a player that decodes nothing.
package com.jwplayer.pub.api.configuration;

import com.jwplayer.pub.api.configuration.ads.AdvertisingConfig;
import com.jwplayer.pub.api.media.playlists.PlaylistItem;

import java.util.ArrayList;
import java.util.List;

/**
 * What a player is set up with: a playlist and whether it starts playing at once.
 */
public class PlayerConfig {

    private final List<PlaylistItem> playlist;
    private final boolean autostart;
    private final AdvertisingConfig advertisingConfig;

    private PlayerConfig(Builder builder) {
        this.playlist = builder.playlist;
        this.autostart = builder.autostart;
        this.advertisingConfig = builder.advertisingConfig;
    }

    public List<PlaylistItem> getPlaylist() {
        return playlist;
    }

    public boolean getAutostart() {
        return autostart;
    }

    /**
     * The ads for the whole playlist, null when there are none.
     */
    public AdvertisingConfig getAdvertisingConfig() {
        return advertisingConfig;
    }

    public static class Builder {
        private List<PlaylistItem> playlist = new ArrayList<>();
        private boolean autostart;
        private AdvertisingConfig advertisingConfig;

        public Builder() {
        }

        /**
         * Starts from the values of an existing config.
         */
        public Builder(PlayerConfig config) {
            this.playlist = new ArrayList<>(config.playlist);
            this.autostart = config.autostart;
            this.advertisingConfig = config.advertisingConfig;
        }

        public Builder playlist(List<PlaylistItem> playlist) {
            this.playlist = new ArrayList<>(playlist);
            return this;
        }

        public Builder autostart(boolean autostart) {
            this.autostart = autostart;
            return this;
        }

        public Builder advertisingConfig(AdvertisingConfig advertisingConfig) {
            this.advertisingConfig = advertisingConfig;
            return this;
        }

        public PlayerConfig build() {
            return new PlayerConfig(this);
        }
    }
}
