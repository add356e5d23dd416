/*
 * Declares the playback contract: setup with a provider id, key and tick interval; loading a
 * source; play, pause, stop and seek; volume, mute and rate; subtitle, audio and quality
 * selection; and queries of state, duration, position and buffer. Quality levels, audio tracks and
 * tick data come back as strings. No call order is enforced here.
 */
package com.longtailvideo.jwplayer.exoplayer.playback;

import androidx.annotation.NonNull;

import com.jwplayer.pub.api.PlayerState;

public interface PlaybackApi {
   void init(String providerId, String key, int tickInterval);

   void setSource(@NonNull String type, String source, @NonNull String mediaType, float start, boolean captureMetaCues, float width);

   void setSubtitlesTrack(int track);

   void setPlaybackRate(float rate);

   void play();

   void pause();

   void stop();

   void destroy();

   void seek(float position);

   void mute(boolean muting);

   void volume(float v);

   void load();

   void setProviderId(String provider);

   String getProviderId();

   float getDurationJS();

   boolean isAudioFile();

   PlayerState getState();

   String getQualityLevels();

   int getCurrentAudioTrack();

   void setCurrentAudioTrack(int index);

   String getAudioTracks();

   int getTickInterval();

   void setCurrentQuality(int level);

   String getWebTickData();

   int getBufferPercentage();

   float getPositionJS();

   float getCurrentPositionJS();

   boolean supports(String type);
}
