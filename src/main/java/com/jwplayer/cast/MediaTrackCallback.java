/*
 * Waits for the first remote media status that carries a non-empty track list. It then pushes
 * those tracks into the provider's track state and applies the track ids chosen by the provider to
 * the remote client. Afterwards it unregisters itself and clears the provider's load callback, so
 * the work happens at most once per registration.
 */
package com.jwplayer.cast;

import com.google.android.gms.cast.framework.media.RemoteMediaClient;

import java.util.Arrays;
import java.util.List;

final class MediaTrackCallback extends RemoteMediaClient.Callback {

  public final RemoteMediaClient client;
  public final CastProvider controller;


  public MediaTrackCallback(CastProvider castProvider, RemoteMediaClient remoteMediaClient) {
    this.controller = castProvider;
    this.client = remoteMediaClient;
  }

  @Override
  public final void onStatusUpdated() {
    List tracks = CastProvider.getTrackList(this.client);
    if (tracks != null && !tracks.isEmpty()) {
      // A missing media status is treated as having no active tracks.
      long[] activeTrackIds = this.client.getMediaStatus() != null ? this.client.getMediaStatus().getActiveTrackIds() : new long[0];
      if (CastProvider.getTrackState(this.controller) != null) {
        CastProvider.getTrackState(this.controller).updateTracks(CastProvider.getPlayer(this.controller), tracks, activeTrackIds);
      }
      long[] trackIds = CastProvider.toTrackIds(this.controller, tracks);
      // A null result leaves the receiver's active tracks unchanged, but the callback still
      // unregisters below.
      if (trackIds != null) {
        Arrays.toString(trackIds);
        this.client.setActiveMediaTracks(trackIds);
      }
      // Updates with no tracks skip this block, so the callback stays registered and keeps
      // waiting.
      this.client.unregisterCallback(this);
      CastProvider.clearLoadCallback(this.controller);
    }
  }
}
