/*
 * Tracks the chapter cues of the current playlist item and the cue that covers the playback
 * position, and publishes both through LiveData. The constructor subscribes to playlist item,
 * time, seek and setup events. Each playlist item clears the state and loads chapter WebVTT:
 * external URLs go through Volley, while cache and asset paths are read synchronously through
 * CaptionLoader. Parsed cues replace chapters. Time and seek events then call updateCurrentCue to
 * set cueText and hasCue. A load counter drops network results that belong to an earlier item.
 */
package com.jwplayer.ui.media.chapters;

import android.util.Log;

import androidx.lifecycle.MutableLiveData;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.jwplayer.webbridge.util.UrlResolver;
import com.jwplayer.playerevents.core.setup.PlayerConfigEvents$OnPlayerConfigListener;
import com.jwplayer.playerevents.PlayerConfigEvent;
import com.jwplayer.pub.api.events.PlaylistItemEvent;
import com.jwplayer.pub.api.events.SeekEvent;
import com.jwplayer.pub.api.events.TimeEvent;
import com.jwplayer.pub.api.events.listeners.VideoPlayerEvents$OnPlaylistItemListener;
import com.jwplayer.pub.api.events.listeners.VideoPlayerEvents$OnSeekListener;
import com.jwplayer.pub.api.events.listeners.VideoPlayerEvents$OnTimeListener;
import com.jwplayer.pub.api.media.captions.Caption;
import com.jwplayer.pub.api.media.captions.CaptionType;
import com.jwplayer.pub.ui.models.VttCue;
import com.jwplayer.ui.media.CaptionLoader;
import com.jwplayer.ui.media.CaptionLoader.SourceType;
import com.longtailvideo.jwplayer.events.core.dispatchers.PlayerEventDispatcher;
import com.longtailvideo.jwplayer.events.core.dispatchers.PlaylistEventDispatcher;
import com.longtailvideo.jwplayer.events.core.dispatchers.PlaybackEventBus;
import com.longtailvideo.jwplayer.events.types.PlayerEventType;
import com.longtailvideo.jwplayer.events.types.PlaylistEventType;
import com.longtailvideo.jwplayer.events.core.types.PlaybackEventType;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class ChapterViewModel implements PlayerConfigEvents$OnPlayerConfigListener, VideoPlayerEvents$OnPlaylistItemListener,
        VideoPlayerEvents$OnSeekListener, VideoPlayerEvents$OnTimeListener {
  /**
   * Set to true when a cue is matched. clearCue sets it to whether any chapters are loaded, so it
   * can be true while no cue is current.
   */
  public MutableLiveData<Boolean> hasCue = new MutableLiveData<>(false);
  public MutableLiveData<String> cueText = new MutableLiveData<>("");
  public RequestQueue requestQueue;
  public PlaylistEventDispatcher playlistEvents;
  public PlaybackEventBus timeEvents;
  public PlayerEventDispatcher setupEvents;
  public VttChapterParser vttParser;
  public final UrlResolver urlResolver;
  public final CaptionLoader captionLoader;
  /**
   * Caches the matched cue so that later updates skip the scan while the position stays within its
   * bounds.
   */
  public VttCue currentCue;
  public MutableLiveData<List<VttCue>> chapters = new MutableLiveData<>(Collections.emptyList());
  /**
   * Incremented for each playlist item. A network result is applied only if its captured id still
   * equals this value, so a slow request from an earlier item cannot overwrite the newer item's
   * chapters or error state.
   */
  private int chapterLoadId;

  public ChapterViewModel(RequestQueue requestQueue, PlaylistEventDispatcher playlistEvents, PlaybackEventBus timeEvents, PlayerEventDispatcher setupEvents, VttChapterParser chapterParser, UrlResolver urlResolver, CaptionLoader captionLoader) {
    this.requestQueue = requestQueue;
    this.playlistEvents = playlistEvents;
    this.timeEvents = timeEvents;
    this.setupEvents = setupEvents;
    this.vttParser = chapterParser;
    this.urlResolver = urlResolver;
    this.captionLoader = captionLoader;

    this.playlistEvents.addListener(PlaylistEventType.PLAYLIST_ITEM, this);
    this.timeEvents.addListener(PlaybackEventType.TIME, this);
    this.timeEvents.addListener(PlaybackEventType.SEEK, this);
    this.setupEvents.addListener(PlayerEventType.SETUP, this);
    // Starts with an empty chapter list, empty text and hasCue false.
    resetChapters();
  }

  private void onChapterError(VolleyError error) {
    Log.e("JWPlayer", "Error loading chapter data: " + error.getLocalizedMessage());
    resetChapters();
  }

  private void resetChapters() {
    chapters.setValue(new ArrayList<>());
    clearCue();
  }

  /**
   * The position is checked against c() as a lower bound and b() as an upper bound, both
   * inclusive. The list is scanned only when no cue is current or the position has left the
   * current cue. With cues [0,60] and [60,120], position 60 matches the first cue in list order.
   */
  private void updateCurrentCue(double currentPosition) {
    List<VttCue> chapterCues = chapters.getValue();
    boolean hasChapterCues = chapterCues != null && !chapterCues.isEmpty();
    boolean isCurrentCueUninitialized = currentCue == null;
    boolean isBeforeCurrentCue = false;
    boolean isAfterCurrentCue = false;
    if (currentCue != null) {
      isAfterCurrentCue = currentPosition > currentCue.b();
      isBeforeCurrentCue = currentPosition < currentCue.c();
    }
    boolean isCurrentCueOutOfRange = isAfterCurrentCue || isBeforeCurrentCue;
    // Without cues nothing changes, and while the current cue still covers the position the
    // published values stay as they are.
    if (!hasChapterCues || (!isCurrentCueUninitialized && !isCurrentCueOutOfRange)) {
      return;
    }

    for (VttCue cue : chapterCues) {
      if (currentPosition >= cue.c() && currentPosition <= cue.b()) {
        this.currentCue = cue;
        cueText.setValue(cue.d());
        hasCue.setValue(true);
        return;
      }
    }
    // No cue covers the position, for example in a gap between chapters.
    clearCue();
  }

  private void clearCue() {
    currentCue = null;
    cueText.setValue("");
    List<VttCue> chapterCues = chapters.getValue();
    hasCue.setValue(chapterCues != null && !chapterCues.isEmpty());
  }

  private void parseChapters(String vtt) {
    // parseVtt returns an empty list for a body without a valid WebVTT header, so bad data gives
    // no chapters rather than an error.
    List<VttCue> cues = vttParser.parseVtt(vtt.getBytes(StandardCharsets.UTF_8));
    chapters.setValue(cues);
  }

  @Override
  public void onPlaylistItem(PlaylistItemEvent event) {
    resetChapters();
    // Captured by the request callbacks below and compared with the field when they run.
    final int loadId = ++chapterLoadId;
    List<Caption> captions = event.c().p();
    for (Caption caption : captions) {
      // Each chapters-kind caption with a non-null f() is loaded, and each later result replaces
      // the chapters set by an earlier one.
      if (caption.g() == CaptionType.CHAPTERS && caption.f() != null) {
        SourceType sourceType = CaptionLoader.getSourceType(caption.f());
        if (sourceType == SourceType.EXTERNAL) {
          String resolvedCaptionUrl = urlResolver.resolve(caption.f());
          ChapterRequest chapterRequest = new ChapterRequest(this, resolvedCaptionUrl, response -> {
            if (loadId == chapterLoadId) {
              parseChapters(response);
            }
          }, error -> {
            if (loadId == chapterLoadId) {
              onChapterError(error);
            }
          });
          requestQueue.add(chapterRequest);
        } else {
          CaptionLoader captionLoader = this.captionLoader;
          String filepath = caption.f();
          String captions_string;
          if (CaptionLoader.getSourceType(filepath) == SourceType.CACHE) {
            filepath = filepath.replace("file://", "");
            captions_string = CaptionLoader.readLocalFile(filepath, caption);
          } else {
            filepath = filepath.replace("asset:///", "");
            captions_string = captionLoader.readAssetFile(filepath, caption);
          }

          // Runs on the calling thread. An unreadable file yields "", which parses to an empty
          // chapter list.
          parseChapters(captions_string);
        }
      }
    }
  }

  @Override
  public void onSeek(SeekEvent event) {
    updateCurrentCue(event.b());
  }

  @Override
  public void onTime(TimeEvent event) {
    updateCurrentCue(event.c());
  }

  @Override
  public void onPlayerConfig(PlayerConfigEvent e) {
    // A setup event drops any chapters loaded before it.
    resetChapters();
  }
}
