/*
 * Connects one JW Player provider to an ExoPlayer-backed engine. It loads media through a media
 * session handler and registers itself and a per-engine MetadataHandler as listeners on the
 * engine. It then turns engine callbacks into state, seek, error, caption, metadata-cue and
 * quality events sent over the provider bridge. setSource or init supply the item, start position
 * and captions, load or play start loadMedia, setPlayerEngine attaches listeners and fresh track
 * and caption selectors, and reset detaches them again. Live handling shares isDynamic,
 * isLiveWindow, defaultPositionMs and liveOffsetMs across onTimelineChanged, the position getters,
 * computeSeekTarget and seek. The first READY-and-playing callback builds the quality, audio and
 * caption lists once per engine, and onError retries decoder failures up to three times before
 * reporting.
 */
package com.longtailvideo.jwplayer.exoplayer.playback;

import android.media.MediaCodec;
import android.os.Handler;
import android.util.Log;

import androidx.media3.common.C;
import androidx.media3.common.Format;
import androidx.media3.common.PlaybackParameters;
import androidx.media3.common.Player;
import androidx.media3.common.Timeline;
import androidx.media3.common.VideoSize;
import androidx.media3.common.text.CueGroup;
import androidx.media3.exoplayer.ExoPlaybackException;
import androidx.media3.exoplayer.dash.manifest.DashManifest;
import androidx.media3.exoplayer.hls.HlsManifest;
import androidx.media3.exoplayer.hls.HlsTrackMetadataEntry;
import androidx.media3.exoplayer.mediacodec.MediaCodecRenderer;
import androidx.media3.exoplayer.source.BehindLiveWindowException;

import com.jwplayer.api.JWPlayerImpl;
import com.jwplayer.api.json.helpers.PlaylistItemJsonHelper;
import com.jwplayer.lifecycle.LifecycleEvent;
import com.jwplayer.lifecycle.LifecycleEventDispatcher;
import com.jwplayer.lifecycle.LifecycleObserver;
import com.jwplayer.lifecycle.OnDestroyObserver;
import com.jwplayer.lifecycle.OnResumeObserver;
import com.jwplayer.media.session.ActiveSessionController;
import com.jwplayer.media.session.MediaSessionOwner;
import com.jwplayer.media.session.SourceUrlResolver;
import com.jwplayer.pub.api.JWPlayer;
import com.jwplayer.pub.api.PlayerState;
import com.jwplayer.pub.api.events.CaptionTextEvent;
import com.jwplayer.pub.api.events.VisualQualityEvent;
import com.jwplayer.pub.api.media.adaptive.QualityLevel;
import com.jwplayer.pub.api.media.captions.Caption;
import com.jwplayer.pub.api.media.captions.CaptionTextConverter;
import com.jwplayer.pub.api.media.captions.CaptionType;
import com.jwplayer.pub.api.media.meta.MetadataCue;
import com.jwplayer.pub.api.media.playlists.PlaylistItem;
import com.jwplayer.pub.api.ui.models.SeekRange;
import com.jwplayer.playerevents.SeekRangeEvent;
import com.jwplayer.ui.events.model.UiEventType;
import com.longtailvideo.jwplayer.bridge.JsEventBridge;
import com.longtailvideo.jwplayer.bridge.PlaybackState;
import com.longtailvideo.jwplayer.bridge.PlayerStateHolder;
import com.longtailvideo.jwplayer.bridge.TimeProgressTicker;
import com.longtailvideo.jwplayer.bridge.events.dispatchers.CaptionsEventDispatcher;
import com.longtailvideo.jwplayer.bridge.events.dispatchers.UiEventDispatcher;
import com.longtailvideo.jwplayer.bridge.events.errors.ExceptionStore;
import com.longtailvideo.jwplayer.bridge.events.handlers.ErrorEventHandler;
import com.longtailvideo.jwplayer.bridge.events.handlers.PlayerEventHandler;
import com.longtailvideo.jwplayer.bridge.events.handlers.TrackSelectionHolder;
import com.longtailvideo.jwplayer.bridge.events.types.ProviderEventType;
import com.longtailvideo.jwplayer.bridge.settings.SubtitleSettings;
import com.longtailvideo.jwplayer.listeners.CaptionsListener;
import com.longtailvideo.jwplayer.listeners.PlaybackParametersListener;
import com.longtailvideo.jwplayer.listeners.PlayerListener;
import com.longtailvideo.jwplayer.listeners.TimelineListener;
import com.longtailvideo.jwplayer.listeners.VideoListener;
import com.longtailvideo.jwplayer.media.CaptionUtils;
import com.longtailvideo.jwplayer.media.quality.QualityLevelFactory;
import com.longtailvideo.jwplayer.metadata.HlsTimedMetadataHandler;
import com.longtailvideo.jwplayer.metadata.MetadataCueQueue;
import com.longtailvideo.jwplayer.metadata.cues.MetadataSettings;
import com.longtailvideo.jwplayer.player.DefaultMediaSessionHandler;
import com.longtailvideo.jwplayer.player.ExoPlayerInstance;
import com.longtailvideo.jwplayer.player.MediaSessionHandler;
import com.longtailvideo.jwplayer.player.PlayerInstance;
import com.longtailvideo.jwplayer.player.TrackSelector;
import com.longtailvideo.jwplayer.player.captions.CaptionTrackSelector;
import com.longtailvideo.jwplayer.player.errors.ErrorMapper;
import com.longtailvideo.jwplayer.player.errors.PlayerError;
import com.longtailvideo.jwplayer.reporting.ErrorReporter;
import com.longtailvideo.jwplayer.utils.CaptionsHelper;
import com.longtailvideo.jwplayer.utils.FormatBitrateHelper;
import com.longtailvideo.jwplayer.utils.localization.DefaultLocalizer;
import com.longtailvideo.jwplayer.utils.localization.Localizer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ExoPlaybackHandler extends BaseProvider
        implements MediaSessionOwner, LifecycleObserver, OnResumeObserver, OnDestroyObserver, JWPlayer.PlayerInitializationListener, CaptionsListener, VideoListener, PlayerListener, PlaybackParametersListener, TimelineListener {
    /**
     * Marks that no audio group has been seen; being null, it never equals the group id (possibly
     * "") found by onVideoSizeChanged, so the first such call after a reset or new source rebuilds
     * the audio track list.
     */
    public static final String NO_VALUE = null;
    public final TrackSelectionHolder playerHolder;

    public final TimeProgressTicker playbackMonitor;

    public final Localizer localizer;

    public final Handler handler;

    public final MediaSessionHandler mediaSession;

    public final MetadataCueQueue cueManager;

    public TrackSelector qualitySelector;

    public CaptionTrackSelector captionSelector;

    public final PlayerStateHolder playerConfig;

    public final PlaylistItemJsonHelper playlistParser;

    public final ErrorEventHandler errorCenter;

    public final ErrorListener errorReporter;

    public UiEventDispatcher analyticsBus;

    /**
     * Cleared by onPause and set again by a READY callback with playWhenReady; BUFFERING is only
     * reported while it is true.
     */
    public boolean isActive;

    public HlsTimedMetadataHandler mediaProvider;

    public PlayerEventHandler eventBus;

    public PlayerInstance playerEngine;

    public MetadataHandler playerListener;

    public JWPlayerImpl jwPlayer;

    public boolean hasStarted;

    public CaptionTextConverter captionConverter;

    public CaptionsEventDispatcher primaryEventBus;

    public CaptionsEventDispatcher secondaryEventBus;

    public PlaylistItem playlistItem;

    public SubtitleSettings subtitleSettings;

    public MetadataSettings mediaConfig;

    public ActiveSessionController loadController;

    public SeekRange seekRange;

    public boolean isLiveWindow;

    public boolean isDynamic;

    public long defaultPositionMs;

    /**
     * -25000 serves as the marker for an offset not yet taken from a DVR window: onTimelineChanged
     * replaces it only while it still equals -25000, and reset restores it. After a seek it holds
     * the last seek target in milliseconds.
     */
    public long liveOffsetMs;

    public boolean dvrSeekPending;

    public boolean autoStart;

    public List<Caption> captionTracks;

    public float volumeLevel;

    public boolean isMuted;

    public boolean isPaused;

    public boolean isAd;

    /**
     * -1 means no start position; setSource derives it from the start time, stop sets 0 and the
     * decoder retry in onError takes it from the player config.
     */
    public long startPositionMs;

    public int initialIndex;

    public float playbackRate;

    /**
     * Set by seek and consumed by reportPendingSeek, so a single seeked event follows, however
     * many seeks came before the engine next reached READY or ENDED.
     */
    public boolean seekPending;

    /**
     * -1 means no subtitle track; setSubtitlesTrack records the choice even before a selector
     * exists.
     */
    public int subtitleTrack;

    public boolean allowLiveSeek;

    public String audioGroup;

    /**
     * Actions deferred while the host is paused; onResume posts only the most recently added one
     * and discards the rest.
     */
    public List<Runnable> pendingActions;

    /**
     * Counts decoder-related reload attempts in onError; three at most, and reset to 0 once
     * playback reaches READY with playWhenReady.
     */
    public int retryCount;

    public ExoPlaybackHandler(
            DefaultLocalizer localizer,
            LifecycleEventDispatcher dispatcher,
            Handler handler,
            DefaultMediaSessionHandler mediaSession,
            PlayerStateHolder playerConfig,
            TrackSelectionHolder playerHolder,
            ErrorReporter errorReporter,
            HlsTimedMetadataHandler mediaProvider,
            PlayerEventHandler eventBus,
            ErrorEventHandler errorCenter,
            PlaylistItemJsonHelper playlistParser,
            MetadataSettings mediaConfig, Boolean allowLiveSeek,
            SubtitleSettings subtitleSettings,
            CaptionTextConverter captionConverter,
            CaptionsEventDispatcher primaryEventBus,
            CaptionsEventDispatcher secondaryEventBus,
            TimeProgressTicker playbackMonitor,
            JsEventBridge eventBridge,
            SourceUrlResolver urlResolver,
            PlaybackSessionController loadController,
            UiEventDispatcher analyticsBus,
            MetadataCueQueue cueManager
    ) {
        // Defaults: no start position (-1), rate 1, no subtitle track, full volume unmuted, and
        // the -25000 live-offset marker; allowLiveSeek is then taken from the argument, with null
        // treated as true.
        super(eventBridge, urlResolver);
        this.audioGroup = NO_VALUE;
        this.pendingActions = new ArrayList<>();
        this.startPositionMs = -1L;
        this.initialIndex = 0;
        this.playbackRate = 1.0F;
        this.subtitleTrack = -1;
        this.liveOffsetMs = -25000L;
        this.isActive = true;
        this.isMuted = false;
        this.volumeLevel = 1.0F;
        this.allowLiveSeek = true;
        this.retryCount = 0;
        this.playerConfig = playerConfig;
        this.localizer = localizer;
        this.handler = handler;
        this.mediaSession = mediaSession;
        this.playerHolder = playerHolder;
        this.errorReporter = errorReporter;
        this.mediaProvider = mediaProvider;
        this.eventBus = eventBus;
        this.errorCenter = errorCenter;
        this.playlistParser = playlistParser;
        this.subtitleSettings = subtitleSettings;
        this.mediaConfig = mediaConfig;
        this.captionConverter = captionConverter;
        this.primaryEventBus = primaryEventBus;
        this.secondaryEventBus = secondaryEventBus;
        this.analyticsBus = analyticsBus;
        this.cueManager = cueManager;
        if (allowLiveSeek == null) {
            this.allowLiveSeek = true;
        } else {
            this.allowLiveSeek = allowLiveSeek;
        }

        this.playbackMonitor = playbackMonitor;
        // onPause, onResume and onDestroy come from the dispatcher; the ticker's callback is
        // pointed at this handler so its updates reach this provider.
        dispatcher.addObserver(LifecycleEvent.ON_PAUSE, this);
        dispatcher.addObserver(LifecycleEvent.ON_RESUME, this);
        dispatcher.addObserver(LifecycleEvent.ON_DESTROY, this);
        playbackMonitor.callback = this;
        this.loadController = loadController;
    }

    /**
     * Sends LOADING, then hands the resolved URL, start position (-1 when unset), playlist index,
     * item, rate, caption list and autostart flag to the media session. This handler is registered
     * as the session callback first so callbacks for this load reach it.
     */
    private void loadMedia(boolean playWhenReady) {
        String item = this.getMediaUrl();
        int index = this.getItemIndex();
        long playableStartPos = this.startPositionMs;
        providerBridge.sendState(this.getProviderId(), PlaybackState.LOADING);
        this.mediaSession.setCallback(this);
        this.mediaSession.load(item, playWhenReady, playableStartPos, true, index, this.playlistItem, this.playbackRate, this.captionTracks, this.isAutoStart());
    }

    /**
     * Undoes setPlayerEngine: clears the live-window state, restores the live-offset marker,
     * releases the session (fully when fullRelease is true) and unregisters this handler and its
     * MetadataHandler from the engine.
     */
    private void reset(boolean fullRelease) {
        this.isLiveWindow = false;
        this.isDynamic = false;
        this.defaultPositionMs = 0L;
        this.liveOffsetMs = -25000L;
        this.dvrSeekPending = false;
        this.mediaSession.release(fullRelease);
        this.mediaSession.removeCallback(this);
        // Guarded because reset also runs before any engine is attached, for example from load or
        // stop. Dropping the reference makes the getters fall back to their no-engine values of 0
        // or false.
        if (this.playerEngine != null) {
            this.playerEngine.getListeners().removeMetadataOutput(this);
            this.playerEngine.getListeners().removePlayerListener(this);
            this.playerEngine.getListeners().removeVideoListener(this);
            this.playerEngine.getListeners().removePlayerListener(this.playerListener);
            this.playerEngine.getListeners().removeErrorListener(this);
            this.playerEngine.getListeners().setEventListener(null);
            this.playerEngine = null;
        }

        this.subtitleTrack = -1;
        this.audioGroup = NO_VALUE;
    }

    /**
     * autoStart is read and written under the instance lock; setSource sets it, and play clears it
     * after calling notifyReset.
     */
    private synchronized void setAutoStart(boolean autoStart) {
        this.autoStart = autoStart;
    }

    private synchronized boolean isAutoStart() {
        return this.autoStart;
    }

    /**
     * Converts the seek position to seconds: a VOD position of 12500 ms is sent as 12.5, while in
     * a DVR window the negative edge offset from getSeekPosition, such as -20000, becomes -20.0.
     */
    private void reportPendingSeek() {
        if (this.seekPending) {
            this.seekPending = false;
            double position = (double) this.getSeekPosition() / 1000.0D;
            providerBridge.sendSeeked(this.getProviderId(), position);
        }

    }

    /**
     * Kept as the implementation type; it is the source of event payloads and, in play, of the
     * controls and background checks.
     */
    @Override
    public void setJWPlayer(JWPlayer jwPlayer) {
        this.jwPlayer = (JWPlayerImpl) jwPlayer;
    }

    @Override
    public final void onCaptionCues(CueGroup cueGroup) {
        // Converts the cues once and sends the same list to both caption dispatchers before
        // passing the raw cues to CaptionsHelper.
        List captions = this.captionConverter.convert(cueGroup.cues);
        this.primaryEventBus.dispatch(ProviderEventType.CAPTION_TEXT, new CaptionTextEvent(this.jwPlayer, captions));
        this.secondaryEventBus.dispatch(ProviderEventType.CAPTION_TEXT, new CaptionTextEvent(this.jwPlayer, captions));
        CaptionsHelper.processCaptionList(cueGroup.cues);
    }

    @Override
    public final void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
        // Only the first window is read; an empty timeline leaves all live state untouched.
        if (!timeline.isEmpty()) {
            Timeline.Window windowInfo = new Timeline.Window();
            timeline.getWindow(0, windowInfo);
            // Skips windows whose duration is C.TIME_UNSET, so the range and live flags only
            // change once a duration is known.
            if (windowInfo.getDurationMs() > -9223372036854775807L) {
                this.defaultPositionMs = windowInfo.getDefaultPositionMs();
                // Range in seconds: start 0, end at the default position for live windows or at
                // the duration otherwise, position at the default position. Example: a live window
                // with default 300000 ms gives 0..300 at 300; a 600000 ms VOD with default 0 gives
                // 0..600 at 0.
                this.seekRange = new SeekRange(
                        0L, (windowInfo.isLive() ? windowInfo.getDefaultPositionMs() : windowInfo.getDurationMs()) / 1000L, windowInfo.getDefaultPositionMs() / 1000L
                );
                // While autostarting the range is held back; play sends it once playback is
                // requested.
                if (!this.isAutoStart()) {
                    providerBridge.sendSeekableRangeChanged(this.getProviderId(), this.seekRange.getStart(), this.seekRange.getEnd());
                }

                boolean dynamic;
                // Dynamic means an HLS media playlist without an end tag or a DASH manifest marked
                // dynamic; any other manifest counts as static.
                if (manifest instanceof HlsManifest) {
                    dynamic = !((HlsManifest) manifest).mediaPlaylist.hasEndTag;
                } else if (manifest instanceof DashManifest) {
                    dynamic = ((DashManifest) manifest).dynamic;
                } else {
                    dynamic = false;
                }

                this.isDynamic = dynamic;
                boolean liveWindow = false;
                // Only dynamic streams whose default position exceeds 120000 ms get DVR handling.
                // With a default of 90000 ms isLiveWindow stays false, so getPlaybackPosition
                // returns -1000 and getSeekPosition returns the stored live offset.
                if (this.isDynamic && this.defaultPositionMs > 120000L) {
                    liveWindow = true;
                }

                this.isLiveWindow = liveWindow;
                this.dvrSeekPending = false;
                // Seeds the live offset from the range once per load: a default position of 300000
                // ms gives 300000, and later timeline updates leave it alone until reset restores
                // the marker.
                if (this.isLiveWindow && this.liveOffsetMs == -25000L) {
                    this.liveOffsetMs = this.seekRange.getPosition() * 1000L;
                }

                // The SEEK_RANGE UI event is skipped for ads and while autostarting; play sends it
                // later for non-ad items.
                if (!this.isAd && !this.isAutoStart()) {
                    this.analyticsBus.dispatch(UiEventType.SEEK_RANGE, new SeekRangeEvent(this.jwPlayer, this.seekRange));
                }
            }
        }

    }

    @Override
    public final MediaSessionHandler getMediaSession() {
        return this.mediaSession;
    }

    @Override
    public void detach() {
        this.mediaSession.deactivate();
    }

    /**
     * Full release and listener removal, then the ticker is stopped; onDestroy forwards here.
     */
    @Override
    public void destroy() {
        this.reset(true);
        this.playbackMonitor.stop();
    }

    @Override
    public final synchronized void onPlaybackParametersChanged(PlaybackParameters parameters) {
        // A null parameter set asks the engine for normal speed; otherwise the new speed is stored
        // and reported.
        if (parameters == null) {
            this.setPlaybackRate(1.0F);
        } else {
            this.playbackRate = parameters.speed;
            providerBridge.sendPlaybackRateChanged(this.getProviderId(), this.playbackRate);
        }

    }

    @Override
    public void onPlaybackReady() {
    }

    @Override
    public int getBufferPercentage() {
        return this.playerEngine != null ? this.playerEngine.getBufferPercentage() : 0;
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        // The engine's state is read before this callback acts, and the ticker only starts when
        // the engine reports it is playing while that state is READY.
        int prevState = this.playerEngine == null ? Player.STATE_IDLE : this.playerEngine.getPlaybackState();
        // When playback is not wanted the regular ticker stops; DVR windows switch to paused
        // updates so the live position keeps being reported.
        if (!playWhenReady) {
            this.playbackMonitor.stop();
            if (this.isLiveWindow) {
                this.playbackMonitor.startPausedUpdates();
            }
        }

        if (this.playerEngine.isPlaying() && prevState == Player.STATE_READY) {
            this.playbackMonitor.start();
        }

        if (playbackState == Player.STATE_READY) {
            this.reportPendingSeek();
            PlayerState state = this.playerConfig.state;
            // PAUSED is only sent when the stored player state is already paused or buffering.
            if ((state == PlayerState.PAUSED || state == PlayerState.BUFFERING) && !playWhenReady) {
                providerBridge.sendState(this.getProviderId(), PlaybackState.PAUSED);
            }

            // hasStarted makes the item-loaded event fire once per load; load clears it.
            if (!this.hasStarted) {
                this.hasStarted = true;
                providerBridge.sendItemLoaded(this.getProviderId());
            }

            if (playWhenReady) {
                this.retryCount = 0;
                // Marks the cue queue ready and dispatches every cue queued before playback in
                // order, then empties the queue so none is sent twice. The error listener is then
                // told playback stopped.
                MetadataCueQueue cuesManager = this.cueManager;
                cuesManager.ready = true;

                for (MetadataCue metadataCue : cuesManager.pendingCues) {
                    cuesManager.dispatchCue(metadataCue);
                }

                cuesManager.pendingCues.clear();
                this.errorReporter.onPlaybackStop();
                // The selector is pointed at the current engine each time, but the setup below
                // runs only until selector.initialized is set; each selector created by
                // setPlayerEngine starts uninitialized.
                TrackSelector selector = this.qualitySelector;
                PlayerInstance engine = this.playerEngine;
                selector.player = engine;
                if (!selector.initialized) {
                    List videoFormats = engine.getFormats(0);
                    List audioFormats = engine.getFormats(1);
                    List captionsFormats = engine.getFormats(2);
                    // With neither video nor audio formats yet, setup is skipped and retried on
                    // the next READY-and-playing callback.
                    if (videoFormats.size() > 0 || audioFormats.size() > 0) {
                        if (!videoFormats.isEmpty()) {
                            List<QualityLevel> qualityLevels = new ArrayList();
                            // An entry with the selector's auto label is only offered when there
                            // is more than one video format to choose between.
                            if (videoFormats.size() > 1) {
                                String autoLabel = selector.autoLabel;
                                qualityLevels.add((new QualityLevel.Builder()).label(autoLabel).build());
                            }

                            for (int i = 0; i < videoFormats.size(); ++i) {
                                Format format = (Format) videoFormats.get(i);
                                // Trick-play formats are left out; each kept level records its
                                // index i in the engine's format list so selectTrack can address
                                // it later.
                                if ((format.roleFlags & C.ROLE_FLAG_TRICK_PLAY) == 0) {
                                    int width = format.width;
                                    int height = format.height;
                                    int bitrate = FormatBitrateHelper.getBitrate(format);
                                    QualityLevel qualityLevel = new QualityLevel.Builder().width(width).height(height).bitrate(bitrate).trackIndex(i).build();
                                    qualityLevels.add(qualityLevel);
                                }
                            }

                            // Sorting by QualityLevel's natural order and then reversing gives the
                            // opposite of that order; playlistPosition is then numbered from 0 in
                            // the final order.
                            Collections.sort(qualityLevels);
                            Collections.reverse(qualityLevels);
                            selector.qualityLevels.clear();

                            for (int i = 0; i < qualityLevels.size(); ++i) {
                                QualityLevel qualityLevel = (new QualityLevel.Builder((QualityLevel) qualityLevels.get(i))).playlistPosition(i).build();
                                selector.qualityLevels.add(qualityLevel);
                            }

                            // The engine's current video selection, an index into videoFormats,
                            // sets the initial visual quality; a negative index or one past the
                            // end of the list falls back to a zero-sized level labelled "0".
                            int selectedFormatIndex = selector.player.getSelectedTrackIndex(0);
                            selector.selectedTracks[0] = selectedFormatIndex;
                            LinkedList<QualityLevel> list = selector.qualityLevels;
                            selector.qualityListener.onQualityLevels(selector.isAuto, selector.levelConverter.convert(list));
                            if (selector.selectedTracks[0] >= 0) {
                                if (selector.selectedTracks[0] < videoFormats.size()) {
                                    Format initialFormat = (Format) videoFormats.get(selector.selectedTracks[0]);
                                    QualityLevel initialExoLevel = selector.toQualityLevel(initialFormat);
                                    selector.setVisualQuality(true, initialExoLevel, "initial choice");
                                } else {
                                    Log.e("TrackSelector", "Expected ExoPlayer initial track was not available. Defaulting");
                                    QualityLevel autoLevel = QualityLevelFactory.create(0, 0, 0, "0");
                                    selector.setVisualQuality(true, autoLevel, "initial choice");
                                }
                            } else {
                                QualityLevel autoLevel = QualityLevelFactory.create(0, 0, 0, "0");
                                selector.setVisualQuality(true, autoLevel, "initial choice");
                            }
                        } else {
                            QualityLevel autoLevel = QualityLevelFactory.create(0, 0, 0, "0");
                            selector.setVisualQuality(true, autoLevel, "initial choice");
                        }

                        // Audio tracks are published here only when there is no video; with video,
                        // onVideoSizeChanged publishes them after filtering by audio group.
                        if (videoFormats.size() == 0) {
                            selector.currentAudioTrack = 0;
                            selector.setAudioTracks(audioFormats);
                        }

                        CaptionTrackSelector captionSelector = selector.captionSelector;
                        // Caption choice: a requested label other than the captions-off label
                        // picks the matching track; otherwise a track flagged default is picked.
                        captionSelector.player.clearCaptionTrack();
                        String autoLabel = captionSelector.localizer.getCaptionsOffLabel();
                        String captionsGroup = captionSelector.localizer.getUnknownCaptionLabel();
                        boolean initialCaptionLoaded = false;
                        if (captionSelector.requestedLabel != null && !captionSelector.requestedLabel.equals(autoLabel)) {
                            initialCaptionLoaded = true;
                        }

                        int defaultFoundCount = 0;

                        for (int i = 0; i < captionsFormats.size(); ++i) {
                            Format exoCaptionFormat = (Format) captionsFormats.get(i);
                            Caption newCaption = CaptionUtils.fromFormat(exoCaptionFormat, captionsGroup);
                            // Null, already listed and forced captions are skipped.
                            if (newCaption != null && !captionSelector.captions.contains(newCaption) && !newCaption.isForced()) {
                                boolean isDefault = newCaption.isDefault();
                                boolean isRequested = captionSelector.requestedLabel.equals(newCaption.getLabel());
                                if (CaptionUtils.isCeaCaption(exoCaptionFormat)) {
                                    captionSelector.ceaTrackIndex = i;
                                }

                                if (isDefault) {
                                    ++defaultFoundCount;
                                }

                                // The "off" entry is added just before the first accepted caption,
                                // so starting from an empty list index 0 is "off" and real
                                // captions start at 1.
                                if (captionSelector.captions.isEmpty()) {
                                    Caption off = (new Caption.Builder()).file("off").kind(CaptionType.CAPTIONS).label(autoLabel).isDefault(false).build();
                                    captionSelector.captions.add(off);
                                }

                                captionSelector.captions.add(newCaption);
                                // trackIndices maps a caption list position to the engine's format
                                // index. Example: formats [cea, en] both accepted give the list
                                // [off, cea, en] with 1→0 and 2→1.
                                int counter = captionSelector.captions.size() - 1;
                                captionSelector.trackIndices.put(counter, i);
                                // When several tracks match, the last match wins.
                                if (initialCaptionLoaded && isRequested || !initialCaptionLoaded && isDefault) {
                                    captionSelector.selectedIndex = counter;
                                    captionSelector.selectedTrack = i;
                                }
                            }
                        }

                        // selectCaption runs only when at least one default track was found; two
                        // or more trigger the warning below.
                        if (defaultFoundCount > 0) {
                            captionSelector.selectCaption(captionSelector.selectedIndex);
                        }

                        if (defaultFoundCount > 1) {
                            captionSelector.errorHandler.sendWarning("More than 1 default caption track was specified. Only 1 or 0 default caption tracks may be specified to avoid this ambiguity.", 386603);
                        }

                        // The list is only published when it holds more than the "off" entry.
                        if (captionSelector.captions.size() > 1) {
                            List<Caption> captions = captionSelector.captions;
                            int selected = captionSelector.selectedIndex;
                            captionSelector.captionsEvents.sendCaptionsList(captions, selected);
                        }

                        // selectedTrack may still be -1 when nothing was chosen; the caption track
                        // is only enabled for a real selection.
                        captionSelector.player.selectTrack(2, captionSelector.selectedTrack);
                        if (captionSelector.selectedTrack != -1) {
                            captionSelector.player.enableCaptionTrack();
                        }

                        selector.initialized = true;
                    }
                }

                providerBridge.sendState(this.getProviderId(), PlaybackState.PLAYING);
            }

            // Becomes true once playback is wanted and stays so until onPause clears it.
            this.isActive = playWhenReady || this.isActive;
        } else if (playbackState == Player.STATE_BUFFERING && this.isActive && !this.isAutoStart()) {
            providerBridge.sendState(this.getProviderId(), PlaybackState.BUFFERING);
        } else if (playbackState == Player.STATE_ENDED) {
            // On completion a pending seek is still reported first, then COMPLETE, then queued
            // cues are reset and the ticker stopped.
            this.reportPendingSeek();
            providerBridge.sendState(this.getProviderId(), PlaybackState.COMPLETE);
            this.cueManager.reset();
            this.playbackMonitor.stop();
        }

    }

    @Override
    public void setPlayerEngine(PlayerInstance playerInstance) {
        this.playerEngine = playerInstance;
        // For an ExoPlayer engine the HLS metadata handler is reset and bound to it; a new
        // MetadataHandler is made for every engine and registered next to this handler, and reset
        // removes both.
        if (playerInstance instanceof ExoPlayerInstance) {
            HlsTimedMetadataHandler metadataHandler = this.mediaProvider;
            ExoPlayerInstance exoPlayerInstance = (ExoPlayerInstance) playerInstance;
            metadataHandler.reset();
            metadataHandler.player = exoPlayerInstance;
        }

        this.playerListener = new MetadataHandler(this.playerEngine, providerBridge, this.eventBus, this.mediaConfig, this.getProviderId(), this.jwPlayer, this.cueManager);
        this.playerEngine.getListeners().addPlayerListener(this);
        this.playerEngine.getListeners().addMetadataOutput(this);
        this.playerEngine.getListeners().addMetadataOutput(this.mediaProvider);
        this.playerEngine.getListeners().addVideoListener(this);
        this.playerEngine.getListeners().setEventListener(this.playerListener);
        this.playerEngine.getListeners().addPlayerListener(this.playerListener);
        this.playerEngine.getListeners().addErrorListener(this);
        // The new caption selector starts from the previous selector's current caption label, or
        // the captions-off label when there was no previous selector, its index is out of range or
        // the label is null.
        String initialCaptionSelection = this.localizer.getCaptionsOffLabel();
        if (this.captionSelector != null) {
            List<Caption> captions = this.captionSelector.captions;
            int selected = this.captionSelector.selectedIndex;
            if (selected >= 0 && selected < captions.size()) {
                Caption selectedCaption = captions.get(selected);
                String selectedLabel = selectedCaption.getLabel();
                initialCaptionSelection = selectedLabel == null ? initialCaptionSelection : selectedLabel;
            }
        }

        // The outgoing selector is switched back to index 0, the "off" entry, before being
        // replaced.
        if (this.captionSelector != null && this.captionSelector.selectedIndex > 0) {
            this.captionSelector.selectCaption(0);
        }

        // Fresh selectors per engine make the READY setup in onPlayerStateChanged run again for
        // each engine; the shared holder is pointed at the new track selector.
        this.captionSelector = new CaptionTrackSelector(this.localizer, this.playerEngine, this.errorCenter, this.subtitleSettings, initialCaptionSelection);
        this.qualitySelector = new TrackSelector(this.playerEngine, providerBridge, this.getProviderId(), this.captionSelector, this.localizer, this.handler);
        TrackSelectionHolder holder = this.playerHolder;
        if (holder != null) {
            holder.trackSelector = this.qualitySelector;
        }

        // Reapplies the configured mute state to the new engine, then starts the bridge timers.
        this.mute(this.playerConfig.muted);
        providerBridge.sendStartTimers(this.getProviderId());
    }

    @Override
    public void init(String setup,
                     String pluginConfig,
                     int currentIndex) {
        // The item is cleared first so a parse failure leaves it null; isAd follows the presence
        // of an "adType" key and keeps its old value when the JSON cannot be parsed.
        this.playlistItem = null;

        try {
            JSONObject adjustVastTagsObject = new JSONObject(setup);
            this.playlistItem = this.playlistParser.fromJsonObject(adjustVastTagsObject);
            this.isAd = adjustVastTagsObject.has("adType");
        } catch (JSONException exception) {
            exception.printStackTrace();
        }

        this.pluginConfig = pluginConfig;
        this.initialIndex = currentIndex;
    }

    @Override
    public boolean isAudioFile() {
        // True only when audio formats exist and there are no video or caption formats;
        // isAudioOnlyStream below ignores caption formats.
        if (this.playerEngine == null) {
            return false;
        } else {
            List audioTracks = this.playerEngine.getFormats(1);
            List videoTracks = this.playerEngine.getFormats(0);
            List subtitleTracks = this.playerEngine.getFormats(2);
            return !audioTracks.isEmpty()
                    && videoTracks.isEmpty()
                    && subtitleTracks.isEmpty();
        }
    }

    @Override
    public final synchronized long getPlaybackPosition() {
        // Returns a duration-based value: -1000 for a dynamic stream that is not a DVR window, the
        // negated duration for a DVR window, the duration otherwise, and 0 without an engine.
        // computeSeekTarget uses it as its bound.
        long position = 0L;
        if (this.playerEngine != null) {
            if (this.isDynamic && !this.isLiveWindow) {
                position = -1000L;
            } else if (this.isLiveWindow) {
                position = this.playerEngine.getDuration() * -1L;
            } else {
                position = this.playerEngine.getDuration();
            }
        }

        return position;
    }

    @Override
    public void load() {
        // LOADING goes out first; outside autostart the error listener is told playback starts and
        // this provider becomes the active one. The full reset detaches any earlier engine before
        // loadMedia starts a new load without playing.
        providerBridge.sendState(this.getProviderId(), PlaybackState.LOADING);
        if (!this.isAutoStart()) {
            this.notifyReset();
            this.loadController.setActiveProvider(this);
        }

        this.hasStarted = false;
        this.seekPending = false;
        this.reset(true);
        this.loadMedia(false);
    }

    @Override
    public final synchronized long getSeekPosition() {
        if (this.playerEngine == null) {
            return 0L;
        } else {
            long position;
            // DVR windows report a negative offset from the live edge, other dynamic streams the
            // stored live offset, and everything else the engine position in ms.
            if (this.isLiveWindow) {
                long liveEdgeOffset = this.playerEngine.getLiveEdgeOffset();
                this.playerEngine.getCurrentPosition();
                this.getPlaybackPosition();
                // The playing state seeds the snap decision and decides alone when the edge offset
                // lies between 47000 and 52000 ms.
                boolean snapToEdge = this.playerEngine.isPlaying();
                if (snapToEdge && !this.dvrSeekPending) {
                    this.dvrSeekPending = true;
                }

                // Hysteresis between 47s and 52s keeps the reported live position from flickering
                if (liveEdgeOffset < 47000L) {
                    snapToEdge = true;
                } else if (liveEdgeOffset >= 52000L) {
                    snapToEdge = false;
                }

                // Examples: playing at an edge offset of 50000 ms gives -20000; paused at the same
                // offset gives -(50000-40000) = -10000; 100000 gives -60000 either way; below
                // 47000 always -20000.
                if (snapToEdge) {
                    position = -20000L;
                } else {
                    position = -(liveEdgeOffset - 40000L);
                }
            } else if (this.isDynamic) {
                position = this.liveOffsetMs;
            } else {
                position = this.playerEngine.getCurrentPosition();
            }

            return position;
        }
    }

    @Override
    public void mute(boolean muted) {
        if (this.playerEngine != null) {
            // The volume is saved only when going from unmuted to muted, so muting twice keeps the
            // real level rather than 0. Example: at 0.6, mute sets 0 and unmute restores 0.6.
            // Without an engine the flag is not recorded either.
            if (muted && !this.isMuted) {
                this.volumeLevel = this.playerEngine.getVolume();
            }
            this.isMuted = muted;
            if (this.isMuted) {
                this.playerEngine.setVolume(0.0F);
            } else {
                this.playerEngine.setVolume(this.volumeLevel);
            }

        }
    }

    @Override
    public final synchronized long getPlayerPosition() {
        return this.playerEngine != null ? this.playerEngine.getCurrentPosition() : 0L;
    }

    public final long computeSeekTarget(float seekPositionSeconds) {
        // Converts seconds to ms and bounds the result by getPlaybackPosition, which is the
        // negated duration in a DVR window and the duration for VOD.
        long seekPositionMs = (long) (seekPositionSeconds * 1000.0F);
        long currentMs = this.getPlaybackPosition();
        long newOffsetMs;
        if (this.isLiveWindow) {
            // Negative requests in a DVR window count back from the default position, or from the
            // magnitude of getPlaybackPosition when that is not positive, and are clamped to
            // 0..that value. Example: default 300000, -20 s gives 280000 and -400 s gives 0.
            if (seekPositionMs < 0L) {
                newOffsetMs = this.defaultPositionMs;
                if (newOffsetMs <= 0L) {
                    newOffsetMs = Math.abs(currentMs);
                }

                return Math.max(0L, Math.min(seekPositionMs + newOffsetMs, newOffsetMs));
            } else {
                // Positive requests under 60000 ms snap to the default position; larger ones are
                // capped there. Example with default 300000: 30 s gives 300000, 90 s gives 90000,
                // 500 s gives 300000.
                return seekPositionMs > 0L && seekPositionMs < 60000L ? this.defaultPositionMs : Math.min(seekPositionMs, this.defaultPositionMs);
            }
        } else if (seekPositionMs < 0L) {
            return currentMs + seekPositionMs;
        } else {
            return Math.min(seekPositionMs, currentMs);
        }
    }

    @Override
    public void onDestroy() {
        this.destroy();
    }

    @Override
    public void onError(Exception error) {
        error.printStackTrace();
        boolean behindLiveWindow = false;
        // Up to three reloads are tried for a renderer error (type 1) whose cause chain holds a
        // decoder initialization failure that required a secure decoder, or an unexpected error
        // (type 2) whose cause chain holds a MediaCodec.CodecException.
        if (this.retryCount < 3) {
            boolean decoderError = false;
            if (error instanceof ExoPlaybackException) {
                ExoPlaybackException exoError = (ExoPlaybackException) error;
                if (exoError.type == 1) {
                    // Walks the cause chain but stops at the first DecoderInitializationException,
                    // whose secureDecoderRequired flag alone decides.
                    for (Throwable cause = exoError.getRendererException(); cause != null && !decoderError; cause = cause.getCause()) {
                        if (cause instanceof MediaCodecRenderer.DecoderInitializationException) {
                            MediaCodecRenderer.DecoderInitializationException dec = (MediaCodecRenderer.DecoderInitializationException) cause;
                            decoderError = dec.secureDecoderRequired;
                            break;
                        }
                    }
                }
            }

            boolean codecError = false;
            if (error instanceof ExoPlaybackException) {
                ExoPlaybackException exoError = (ExoPlaybackException) error;
                if (exoError.type == 2) {
                    for (Throwable cause = exoError.getUnexpectedException(); cause != null && !codecError; cause = cause.getCause()) {
                        if (cause instanceof MediaCodec.CodecException) {
                            codecError = true;
                        }
                    }
                }
            }

            if (decoderError || codecError) {
                ++this.retryCount;
                // The reload starts paused from the configured start position; the cast truncates
                // before scaling, so 12.7 s becomes 12000 ms.
                double startPosition = this.playerConfig.startPositionSeconds;
                this.reset(true);
                this.startPositionMs = (long) startPosition * 1000L;
                this.loadMedia(false);
                return;
            }
        }

        if (error instanceof ExoPlaybackException) {
            ExoPlaybackException exoError = (ExoPlaybackException) error;
            // Type 0 is a source error; a BehindLiveWindowException anywhere in its cause chain is
            // treated separately below.
            if (exoError.type == 0) {
                for (Throwable cause = exoError.getSourceException(); cause != null && !behindLiveWindow; cause = cause.getCause()) {
                    if (cause instanceof BehindLiveWindowException) {
                        behindLiveWindow = true;
                    }
                }
            }
        }

        // Falling behind the live window resets the engine position and reloads with playback
        // wanted instead of reporting an error.
        if (behindLiveWindow) {
            this.playerEngine.resetPosition();
            this.reset(true);
            this.loadMedia(true);
        } else {
            // Other errors are mapped to a key and code; the exception is stored under the current
            // id, that id is sent, and the counter then advances, so id 4 is stored and sent and
            // the next error gets 5. The error listener is notified last.
            PlayerError errorState = ErrorMapper.map(error);
            ExceptionStore store = this.errorCenter.exceptionStore;
            store.exceptions.put(store.nextId, error);
            providerBridge.sendError(this.getProviderId(), errorState.key, errorState.code, store.nextId++);
            this.errorReporter.onPlaybackError(error);
        }

    }

    @Override
    public void onPause() {
        // Clearing isActive suppresses BUFFERING until playback is wanted again; isPaused lets
        // play defer itself when controls are disabled and the player is not backgrounded.
        this.isActive = false;
        this.isPaused = true;
    }

    @Override
    public void onResume() {
        this.isPaused = false;
        // Only the newest deferred action is posted to the handler; older ones are discarded when
        // the list is cleared.
        if (!this.pendingActions.isEmpty()) {
            Runnable pendingAction = this.pendingActions.get(this.pendingActions.size() - 1);
            this.handler.post(pendingAction);
            this.pendingActions.clear();
        }

    }

    @Override
    public void onVideoSizeChanged(VideoSize videoSize) {
        // Only ExoPlayer engines are handled. The first HLS variant with an audio group id in the
        // playing video format's metadata names the group; "" means none was found.
        if (this.playerEngine instanceof ExoPlayerInstance) {
            ExoPlayerInstance mediaProvider = (ExoPlayerInstance) this.playerEngine;
            List videoTracks = mediaProvider.getFormats(0);
            int currentVideoTrackSelection = mediaProvider.getSelectedTrackIndex(0);
            Format format = mediaProvider.exoPlayer.getVideoFormat();
            String newAudioGroupId = "";
            if (format != null && format.metadata != null && format.metadata.length() > 0) {
                search:
                for (int i = 0; i < format.metadata.length(); ++i) {
                    if (format.metadata.get(i) instanceof HlsTrackMetadataEntry) {
                        HlsTrackMetadataEntry hlsMetadata = (HlsTrackMetadataEntry) format.metadata.get(i);

                        for (HlsTrackMetadataEntry.VariantInfo variant : hlsMetadata.variantInfos) {
                            if (variant.audioGroupId != null) {
                                newAudioGroupId = variant.audioGroupId;
                                break search;
                            }
                        }
                    }
                }
            }

            // The audio list is rebuilt only when the group changes; each rebuild restarts at
            // audio track 0.
            if (!newAudioGroupId.equals(this.audioGroup)) {
                this.audioGroup = newAudioGroupId;
                TrackSelector selector = this.qualitySelector;
                List audioTracks = selector.player.getFormats(1);
                selector.currentAudioTrack = 0;
                // With no group, all audio formats are published; otherwise only formats whose HLS
                // metadata carries the same group id, plus formats without metadata. Formats with
                // empty non-null metadata are dropped. Example: group "aac" keeps a track tagged
                // "aac" and drops one tagged "ec3".
                if (this.audioGroup.isEmpty() && audioTracks.size() > 0) {
                    selector.setAudioTracks(audioTracks);
                } else {
                    List<Format> filteredTracks = new ArrayList();

                    for (Object object : audioTracks) {
                        Format audioFormat = (Format) object;
                        if (audioFormat.metadata != null && audioFormat.metadata.length() > 0) {
                            for (int i = 0; i < audioFormat.metadata.length(); ++i) {
                                if (audioFormat.metadata.get(i) instanceof HlsTrackMetadataEntry) {
                                    HlsTrackMetadataEntry hlsMetadata = (HlsTrackMetadataEntry) audioFormat.metadata.get(i);
                                    if (hlsMetadata.groupId != null && hlsMetadata.groupId.equals(this.audioGroup)) {
                                        filteredTracks.add(audioFormat);
                                    }
                                }
                            }
                        } else if (audioFormat.metadata == null) {
                            filteredTracks.add(audioFormat);
                        }
                    }

                    selector.setAudioTracks(filteredTracks);
                }
            }

            // Looks for a video track, at an index other than the one the engine reports as
            // selected, whose width, height and bitrate equal the playing format; the first hit is
            // recorded as the selected track, reported as an AUTO visual quality change, and ends
            // the method.
            for (int track_index = 0; track_index < videoTracks.size(); ++track_index) {
                Format videoFormat = (Format) videoTracks.get(track_index);
                boolean sameTrack = currentVideoTrackSelection != track_index;
                if (format != null && videoFormat.height == format.height && videoFormat.width == format.width && FormatBitrateHelper.getBitrate(videoFormat) == FormatBitrateHelper.getBitrate(format) && sameTrack) {
                    mediaProvider.selectedVideoTrack = track_index;
                    QualityLevel qualityLevel = this.qualitySelector.toQualityLevel(format);
                    if (qualityLevel != null) {
                        this.qualitySelector.setVisualQuality(true, qualityLevel, VisualQualityEvent.Reason.AUTO.name());
                    }

                    return;
                }
            }
        }

    }

    @Override
    public void pause() {
        // Without an engine nothing happens, not even the PAUSED state.
        if (this.playerEngine != null) {
            this.playerEngine.setPlayWhenReady(false);
            providerBridge.sendState(this.getProviderId(), PlaybackState.PAUSED);
        }

    }

    @Override
    public void play() {
        // Claims the active session first; an autostarting provider notifies the error listener
        // and leaves autostart on its first play.
        this.loadController.setActiveProvider(this);
        this.mediaSession.activate();
        if (this.isAutoStart()) {
            this.notifyReset();
            this.setAutoStart(false);
        }

        // Sends the seekable range held back during autostart, for non-ad items only.
        if (this.seekRange != null && !this.isAd) {
            providerBridge.sendSeekableRangeChanged(this.getProviderId(), this.seekRange.getStart(), this.seekRange.getEnd());
            this.analyticsBus.dispatch(UiEventType.SEEK_RANGE, new SeekRangeEvent(this.jwPlayer, this.seekRange));
        }

        boolean playWhenReady = true;
        // While the host is paused with controls disabled and the player not backgrounded, the
        // media is prepared but not started and this play call is queued for onResume.
        if (this.isPaused && !this.jwPlayer.isControlsEnabled() && !this.jwPlayer.isBackgrounded()) {
            playWhenReady = false;
        }

        if (this.playerEngine != null) {
            this.mediaSession.prepare();
            this.playerEngine.setPlayWhenReady(playWhenReady);
        } else {
            // Without an engine the media is loaded again after a partial release.
            this.mediaSession.prepare();
            this.reset(false);
            this.loadMedia(playWhenReady);
        }

        if (!playWhenReady) {
            this.pendingActions.add(this::play);
        }

    }

    public final boolean isAudioOnlyStream() {
        if (this.playerEngine == null) {
            return false;
        } else {
            List audioTracks = this.playerEngine.getFormats(1);
            List videoTracks = this.playerEngine.getFormats(0);
            return !audioTracks.isEmpty() && videoTracks.isEmpty();
        }
    }

    @Override
    public void seek(float seconds) {
        // seekPending makes the next READY or ENDED send a seeked event. The comparison value is
        // the default position in a DVR window, otherwise the stored live offset passed through
        // computeSeekTarget.
        this.seekPending = true;
        long targetMs = this.computeSeekTarget(seconds);
        long liveOffsetMs = this.isLiveWindow ? this.defaultPositionMs : this.computeSeekTarget((float) (this.liveOffsetMs / 1000L));
        if (this.playerEngine != null && targetMs < Long.MAX_VALUE) {
            // A positive seek in a DVR window landing within 1000 ms of the default position goes
            // to the live edge when live seeks are allowed. Example: default 300000 and a seek to
            // 30 s give target 300000, difference 0, so seekToLiveEdge is used.
            if (this.isLiveWindow && seconds > 0.0F && Math.abs(targetMs - liveOffsetMs) < 1000L && this.allowLiveSeek) {
                this.liveOffsetMs = this.defaultPositionMs;
                providerBridge.sendSeeking(this.getProviderId());
                this.playerEngine.seekToLiveEdge();
            } else {
                providerBridge.sendSeeking(this.getProviderId());
                // Otherwise the absolute target is used and becomes the live offset that
                // getSeekPosition reports for dynamic streams.
                targetMs = Math.abs(targetMs);
                this.playerEngine.seekTo(targetMs);
                this.liveOffsetMs = targetMs;
            }

        }
    }

    @Override
    public void setCurrentAudioTrack(int currentAudioTrack) {
        // Track type 1 is audio here, matching getFormats(1); setCurrentQuality uses 0 for video
        // and setSubtitlesTrack 2 for captions.
        this.qualitySelector.selectTrack(1, currentAudioTrack);
    }

    @Override
    public void setCurrentQuality(int currentQuality) {
        this.qualitySelector.selectTrack(0, currentQuality);
    }

    @Override
    public void setPlaybackRate(float speed) {
        if (this.playerEngine != null) {
            this.playerEngine.setPlaybackRate(speed);
        }

    }

    @Override
    public void setSource(
            String source,
            String drmConfig,
            String json,
            float startTime,
            boolean isAutoStart,
            float playbackRate
    ) {
        super.setSource(source, drmConfig, json, startTime, isAutoStart, playbackRate);
        // Clearing the audio group makes onVideoSizeChanged rebuild the audio tracks for the new
        // source.
        this.audioGroup = NO_VALUE;
        int playerPlaylistIndex = this.jwPlayer.getConfig() != null ? this.jwPlayer.getConfig().getPlaylistIndex().intValue() : 0;
        boolean setupPlaylistIndex = this.initialIndex == playerPlaylistIndex;
        // Queued metadata cues flow at once only when autostarting and this provider's initial
        // index matches the configured playlist index; otherwise they wait for the first
        // READY-and-playing callback.
        this.cueManager.ready = isAutoStart && setupPlaylistIndex;
        this.setMediaUrl(urlResolver.resolve(source));
        this.playbackRate = playbackRate;
        // -1 keeps the start unset; otherwise seconds become ms, so 2.5 gives 2500.
        this.startPositionMs = (double) startTime != -1.0D ? (long) ((int) (startTime * 1000.0F)) : -1L;
        this.playlistItem = null;

        try {
            this.playlistItem = this.playlistParser.fromJsonString(json);
        } catch (JSONException exception) {
            exception.printStackTrace();
        }

        // Only CAPTIONS-kind tracks are kept, with resolved file URLs; when the JSON cannot be
        // parsed the previous caption list stays.
        if (this.playlistItem != null) {
            List<Caption> originalCaptions = new ArrayList();
            List<Caption> captionList = this.playlistItem.getTracks();

            for (Caption caption : captionList) {
                if (caption.getKind() == CaptionType.CAPTIONS) {
                    Caption playbackCaption = (new Caption.Builder(caption)).file(urlResolver.resolve(caption.getFile())).build();
                    originalCaptions.add(playbackCaption);
                }
            }

            this.captionTracks = originalCaptions;
        }

        // Autostart is recorded after the source, start position and captions are set.
        this.setAutoStart(isAutoStart);
    }

    @Override
    public void setSubtitlesTrack(int track) {
        // Without a selector only the index is recorded.
        if (this.qualitySelector != null) {
            this.qualitySelector.selectTrack(2, track);
        }

        this.subtitleTrack = track;
    }

    @Override
    public void stop() {
        this.reset(true);
        // The start position becomes 0 instead of unset, so a later load begins at the start.
        this.startPositionMs = 0L;
    }

    public final void notifyReset() {
        // Called from load outside autostart and from the first play after autostart.
        this.errorReporter.onPlaybackStart();
    }

    @Override
    public void volume(float volume) {
        // The level is stored even while muted so unmuting restores it, and it is reported
        // whenever an engine exists.
        if (this.playerEngine != null) {
            this.volumeLevel = volume;
            if (!this.isMuted) {
                this.playerEngine.setVolume(volume);
            }

            providerBridge.sendVolume(this.getProviderId(), volume);
        }

    }

    /**
     * onPlaybackStart comes from notifyReset, onPlaybackError from each error that is neither
     * retried nor handled as behind-live-window, and onPlaybackStop from a READY callback with
     * playWhenReady.
     */
    public interface ErrorListener {
        void onPlaybackStart();

        void onPlaybackError(Exception e);

        void onPlaybackStop();
    }
}
