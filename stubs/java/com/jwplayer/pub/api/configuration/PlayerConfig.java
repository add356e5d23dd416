// Stand-in for the player SDK's public API (com.jwplayer.pub): a player that decodes nothing.
package com.jwplayer.pub.api.configuration;

import com.jwplayer.pub.api.media.playlists.PlaylistItem;

import java.util.ArrayList;
import java.util.List;

/**
 * What a player is set up with: a playlist and whether it starts playing at once.
 */
public class PlayerConfig {

    private final List<PlaylistItem> playlist;
    private final boolean autostart;

    private PlayerConfig(Builder builder) {
        this.playlist = builder.playlist;
        this.autostart = builder.autostart;
    }

    public List<PlaylistItem> getPlaylist() {
        return playlist;
    }

    public boolean getAutostart() {
        return autostart;
    }

    public static class Builder {
        private List<PlaylistItem> playlist = new ArrayList<>();
        private boolean autostart;

        public Builder playlist(List<PlaylistItem> playlist) {
            this.playlist = new ArrayList<>(playlist);
            return this;
        }

        public Builder autostart(boolean autostart) {
            this.autostart = autostart;
            return this;
        }

        public PlayerConfig build() {
            return new PlayerConfig(this);
        }
    }
}
