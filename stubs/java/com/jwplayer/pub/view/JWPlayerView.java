// Stand-in for the player SDK's public API (com.jwplayer.pub): a player that decodes nothing. The
// view draws no video; its player keeps the item, the state, a position that runs on the system
// clock while playing, and the fullscreen flag.
package com.jwplayer.pub.view;

import android.content.Context;
import android.graphics.Color;
import android.os.SystemClock;
import android.widget.FrameLayout;

import com.jwplayer.pub.api.JWPlayer;
import com.jwplayer.pub.api.PlayerState;
import com.jwplayer.pub.api.configuration.PlayerConfig;
import com.jwplayer.pub.api.fullscreen.FullscreenHandler;
import com.jwplayer.pub.api.media.playlists.PlaylistItem;

/**
 * The view a player shows in. It owns one player for its whole life.
 */
public class JWPlayerView extends FrameLayout {

    private final JWPlayer player = new ClockPlayer();

    public JWPlayerView(Context context) {
        super(context);
        setBackgroundColor(Color.BLACK);
    }

    public JWPlayer getPlayer() {
        return player;
    }

    /**
     * Plays by the clock: while PLAYING the position is the one it started from plus the time
     * passed since, up to the item's duration, where the state becomes COMPLETE.
     */
    private static final class ClockPlayer implements JWPlayer {
        private PlaylistItem item;
        private PlayerState state = PlayerState.IDLE;
        private double startPosition;
        private long startedAt;
        private boolean fullscreen;
        private FullscreenHandler fullscreenHandler;

        /**
         * Unlike the real SDK, which sets up the whole playlist and its ads, this stub keeps only
         * the first item and ignores the advertising config.
         */
        @Override
        public void setConfig(PlayerConfig config) {
            item = config.getPlaylist().isEmpty() ? null : config.getPlaylist().get(0);
            state = PlayerState.IDLE;
            startPosition = 0;
            if (config.getAutostart()) {
                play();
            }
        }

        @Override
        public PlaylistItem getPlaylistItem() {
            return item;
        }

        @Override
        public void play() {
            if (item == null) {
                return;
            }
            PlayerState current = getState();
            if (current == PlayerState.COMPLETE) {
                startPosition = 0;
            } else if (current == PlayerState.PLAYING) {
                return;
            }
            state = PlayerState.PLAYING;
            startedAt = SystemClock.elapsedRealtime();
        }

        @Override
        public void pause() {
            PlayerState current = getState();
            if (current == PlayerState.PLAYING) {
                startPosition = getPosition();
                state = PlayerState.PAUSED;
            }
        }

        @Override
        public void stop() {
            state = PlayerState.IDLE;
            startPosition = 0;
        }

        @Override
        public void seek(double position) {
            double end = getDuration();
            startPosition = Math.max(0, end > 0 ? Math.min(position, end) : position);
            if (state == PlayerState.PLAYING) {
                startedAt = SystemClock.elapsedRealtime();
            } else if (state == PlayerState.COMPLETE) {
                state = PlayerState.PAUSED;
            }
        }

        /**
         * No stream is decoded and no listener hears any event; the position just follows the
         * system clock from play() onwards.
         */
        @Override
        public double getPosition() {
            if (state != PlayerState.PLAYING) {
                return startPosition;
            }
            double position = startPosition + (SystemClock.elapsedRealtime() - startedAt) / 1000.0;
            double end = getDuration();
            return end > 0 ? Math.min(position, end) : position;
        }

        @Override
        public double getDuration() {
            return item != null ? item.getDuration() : 0;
        }

        @Override
        public PlayerState getState() {
            if (state == PlayerState.PLAYING && getDuration() > 0 && getPosition() >= getDuration()) {
                startPosition = getDuration();
                state = PlayerState.COMPLETE;
            }
            return state;
        }

        @Override
        public void setFullscreen(boolean fullscreen, boolean exitNativeFullscreen) {
            if (this.fullscreen == fullscreen) {
                return;
            }
            this.fullscreen = fullscreen;
            if (fullscreenHandler != null) {
                if (fullscreen) {
                    fullscreenHandler.onFullscreenRequested();
                } else {
                    fullscreenHandler.onFullscreenExitRequested();
                }
            }
        }

        @Override
        public boolean getFullscreen() {
            return fullscreen;
        }

        @Override
        public void setFullscreenHandler(FullscreenHandler handler) {
            fullscreenHandler = handler;
        }
    }
}
