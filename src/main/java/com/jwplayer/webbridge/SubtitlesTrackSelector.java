/*
 * Selects a subtitle track on PlayerCore's player and, while casting, selects the same index on
 * the cast controller too.
 */
package com.jwplayer.webbridge;

import com.jwplayer.cast.CastDelegate;
import com.jwplayer.webbridge.core.PlayerCore;

public final class SubtitlesTrackSelector {

  public final PlayerCore playerCore;
  public final CastDelegate castController;

  public SubtitlesTrackSelector(
      PlayerCore playerCore,
      CastDelegate castController) {
    this.playerCore = playerCore;
    this.castController = castController;
  }

  public final void selectSubtitlesTrack(int i) {
    playerCore.getPlayer().setSubtitlesTrack(i);
    if (isCasting()) {
      castController.selectIndex(i);
    }
  }

  /**
   * True only when castController is non-null and its helper's pauseInternal() returns true. A
   * null cast controller means local selection only.
   */
  public final boolean isCasting() {
    return castController != null && castController.helper.pauseInternal();
  }
}
