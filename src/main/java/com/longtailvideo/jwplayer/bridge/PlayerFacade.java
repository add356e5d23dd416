/*
 * Player operations for callers: loading a PlayerConfig, stopping, and reading state, position,
 * duration, config, readiness, mute and fullscreen.
 */
package com.longtailvideo.jwplayer.bridge;

import com.jwplayer.pub.api.PlayerState;
import com.jwplayer.pub.api.configuration.PlayerConfig;

public interface PlayerFacade {

  void load(PlayerConfig playerConfig);

  PlayerState getState();

  double getPosition();

  double getDuration();

  void stop();

  PlayerConfig getConfig();

  boolean isReady();
  
  boolean isMuted();
  
  boolean isFullscreen();

}
