/*
 * Turns system settings changes into volume updates for the session manager. onChange merges
 * change signals so that at most one read waits in the queue. A single background thread reads the
 * music stream volume as a fraction of its maximum, and a changed value is posted through the
 * handler to the listener's onVolumeChanged. Callers run updateVolume once and then register the
 * observer for the system settings URI, and they unregister it to stop.
 */
package com.iab.omid.library.jwplayer.audio;

import android.content.Context;
import android.database.ContentObserver;
import android.media.AudioManager;
import android.os.Handler;
import android.provider.Settings;

import com.iab.omid.library.jwplayer.state.SessionManager2;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

public final class VolumeObserver extends ContentObserver {
  private final AudioManager audioManager;
  public final Context context;
  private final VolumeListener sessionManager;
  private final Handler handler;
  /**
   * -1 is outside the 0..1 range that readVolume returns, so the first read always counts as a
   * change and is reported.
   */
  private final AtomicReference<Float> lastVolume = new AtomicReference<>(-1f);
  private final AtomicBoolean updatePending = new AtomicBoolean(false);
  /**
   * One thread runs the reads one at a time in submission order, so getAndSet on lastVolume sees
   * them in order.
   */
  private final ExecutorService executor = Executors.newSingleThreadExecutor();
  private final AppStateFactory appState;

  private float readVolume() {
    int current = this.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    int max = this.audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

    // Gives 0 when either count is zero, so a zero maximum is never divided by. For example, 7 of
    // 15 gives about 0.467, and the min keeps the result at most 1.
    return max > 0 && current > 0 ? Math.min((float)current / (float)max, 1f) : 0f;
  }

  public final void updateVolume() {
    this.executor.submit(new Runnable() {
      @Override
      public void run() {
        // Cleared before the read, so a change signalled during the read submits a fresh read.
        VolumeObserver.this.updatePending.set(false);
        float volume = readVolume();
        float last = VolumeObserver.this.lastVolume.getAndSet(volume);

        // listeners are only told about real changes, on the handler's thread
        if (last != volume) {
          VolumeObserver.this.handler.post(new Runnable() {
            @Override
            public void run() {
              VolumeObserver.this.sessionManager.onVolumeChanged(volume);
            }
          });
        }
      }
    });
  }

  @Override
  public void onChange(boolean selfChange) {
    // a read already queued covers this change too
    boolean pending = this.updatePending.getAndSet(true);
    if (!pending) {
      updateVolume();
    }
  }

  private void registerObserver() {
    updateVolume();

    // Passing true watches the whole system settings tree, not only volume keys, so unrelated
    // settings also trigger reads that usually find no change.
    this.context.getContentResolver().registerContentObserver(
        Settings.System.CONTENT_URI,
        true,
        this);
  }

  private void unregisterObserver() {
    this.context.getContentResolver().unregisterContentObserver(this);
  }

  public VolumeObserver(
      Handler handler,
      Context context,
      AppStateFactory appState,
      SessionManager2 manager) {
    super(handler);
    this.handler = handler;
    this.context = context;
    this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    this.appState = appState;
    this.sessionManager = manager;
  }
}
