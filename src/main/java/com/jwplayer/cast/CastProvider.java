/*
 * Bridges the web player in a WebView to a Cast receiver: JavaScript calls on the
 * NativeCastProvider interface are posted to the handler, which builds a load request or drives
 * the RemoteMediaClient of the current cast session, while getters read receiver state through
 * MainThreadRunner. Once the receiver reports media status, onMediaLoaded attaches a
 * CastPlaybackListener and a CaptionTrackManager, tells the page that loading completed, and
 * dispatches seek-range events as the duration becomes known. Caption choice flows both ways: at
 * load time the player's selection picks the active receiver track, and when the session ends the
 * receiver's caption is reapplied to the player through chains of delayed retries. seek() writes
 * pendingSeek and the listener flag directly on the JavaScript thread, while other state changes
 * happen in tasks posted to the handler.
 */
package com.jwplayer.cast;

import android.net.Uri;
import android.os.Handler;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaLoadRequestData;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaQueueData;
import com.google.android.gms.cast.MediaQueueItem;
import com.google.android.gms.cast.MediaSeekOptions;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.MediaTrack;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.images.WebImage;
import com.jwplayer.api.json.helpers.CaptionJsonHelper;
import com.jwplayer.api.json.helpers.MediaSourceJsonHelper;
import com.jwplayer.api.json.helpers.PlaylistItemJsonHelper;
import com.jwplayer.playerevents.PlayerEventType;
import com.jwplayer.playerevents.SeekRangeEvent;
import com.jwplayer.pub.api.JWPlayer;
import com.jwplayer.pub.api.PlayerState;
import com.jwplayer.pub.api.events.AdBreakEndEvent;
import com.jwplayer.pub.api.events.AdBreakStartEvent;
import com.jwplayer.pub.api.events.PlayEvent;
import com.jwplayer.pub.api.events.listeners.AdvertisingEvents;
import com.jwplayer.pub.api.events.listeners.VideoPlayerEvents;
import com.jwplayer.pub.api.media.ads.AdClient;
import com.jwplayer.pub.api.media.captions.Caption;
import com.jwplayer.pub.api.media.captions.CaptionType;
import com.jwplayer.pub.api.media.playlists.MediaSource;
import com.jwplayer.pub.api.media.playlists.PlaylistItem;
import com.jwplayer.pub.api.ui.models.SeekRange;
import com.longtailvideo.jwplayer.bridge.StateFlag;
import com.longtailvideo.jwplayer.bridge.senders.CaptionsEventSender;
import com.longtailvideo.jwplayer.bridge.events.dispatch.EventBus2;
import com.longtailvideo.jwplayer.bridge.events.dispatch.EventDispatcher;
import com.longtailvideo.jwplayer.bridge.events.dispatch.EventDispatcher2;
import com.longtailvideo.jwplayer.bridge.events.dispatch.EventDispatcher3;
import com.longtailvideo.jwplayer.bridge.events.dispatch.PlaybackEventBus;
import com.longtailvideo.jwplayer.events.types.AdEventType;
import com.longtailvideo.jwplayer.events.types.EventType2;
import com.longtailvideo.jwplayer.media.mime.MimeTypeResolver;
import com.longtailvideo.jwplayer.utils.MainThreadRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also listens for IMA ad breaks to pause and resume receiver playback; the constructor registers
 * it for ad-break and play events, and onPlayerInitialized supplies the JWPlayer used for caption
 * lookups.
 */
public final class CastProvider implements JWPlayer.PlayerInitializationListener, AdvertisingEvents.OnAdBreakEndListener, AdvertisingEvents.OnAdBreakStartListener, VideoPlayerEvents.OnPlayListener {

    private static final String NATIVE_CAST_PROVIDER_INTERFACE = "NativeCastProvider";
    /**
     * Caption retry delays grow linearly: each attempt waits this base times (attempt count + 1),
     * so the first waits 1000 ms and the second 1500 ms.
     */
    private static final long CAPTION_RETRY_BASE_DELAY_MS = 500;
    /**
     * Base used when the player's caption list is still empty; the first such retry waits 2000 ms.
     */
    private static final long CAPTION_RETRY_MAX_DELAY_MS = 1000;
    /**
     * After this many caption retries, scheduleRetry gives up and clears all restore state through
     * resetState.
     */
    private static final int CAPTION_RETRY_MAX_COUNT_NORMAL = 10;

    public final CastContext castContext;
    public final CastMessenger jsEventBridge;
    public final Handler handler;

    public final PlaylistItemJsonHelper playlistItemParser;
    public final CaptionTrackConverter trackBuilder;

    public final EventDispatcher2 adEvents;
    public final EventDispatcher2 mediaEvents;
    public final EventDispatcher2 adBreakEvents;
    public final EventDispatcher2 castEvents;
    public final EventDispatcher2 playEvents;

    public final CaptionsEventSender captionSource;
    /**
     * Built fresh in each onMediaLoaded and nulled when the session ends; while null,
     * onPlaylistIndexChanged and syncActiveTracks do nothing.
     */
    public CaptionTrackManager trackState;
    /**
     * Track ids chosen in loadCastMedia; onMediaLoaded prefers them over the receiver's reported
     * active ids and then clears them.
     */
    public long[] pendingTrackIds;
    /* Caption remembered when the cast session ends, to be reapplied to the player. */
    public String resumeCaptionName;
    /**
     * Paired with resumeCaptionName; while either is non-null, loadPendingItem keeps trying to
     * restore the caption.
     */
    public String resumeCaptionFile;

    /**
     * Copied from the player's selected caption at each load; findMatchingTrackIds falls back to a
     * Caption built from these and clears both once a track matches.
     */
    public String pendingCaptionName;
    public String pendingCaptionFile;

    /**
     * Replaced on every onMediaLoaded; seek sets its suppressed flag until the seek result
     * arrives.
     */
    public CastPlaybackListener playbackListener;
    /**
     * True between onMediaLoaded and onCastSessionEnded; while false, seek is ignored and
     * session-end cleanup is skipped.
     */
    public boolean loaded;
    /**
     * Watches for duration changes after a load; a new one is registered on each onMediaLoaded.
     */
    public RemoteMediaClient.Callback statusCallback;
    /**
     * Waits for media tracks when none were present at load; dropped after 5000 ms or at session
     * end.
     */
    public RemoteMediaClient.Callback loadCallback;
    public JWPlayer player;
    /**
     * Last duration pushed as a seek range; statusCallback only reacts to a positive duration that
     * differs from it.
     */
    public long cachedDuration = -1L;
    /**
     * Separate attempt counters for schedulePlaylistRetry (limit 6) and scheduleRetry (limit 10);
     * resetState zeroes both.
     */
    public int playlistRetryCount = 0;
    public int captionRetryCount = 0;
    public boolean retryPending = false;
    /**
     * Each of these holds the single delayed task of its kind, so scheduling a new one can first
     * cancel the previous one through handler.removeCallbacks.
     */
    public Runnable retryLoadRunnable;
    public Runnable retryCaptionRunnable;
    public Runnable pendingTrackRunnable;
    public Runnable pendingSeek;

    /**
     * Its enabled flag, not the autoPlay argument, sets the load request's autoplay and the
     * PLAYING or PAUSED state reported after load.
     */
    public final StateFlag playbackSettings;

    /**
     * Registers this object for IMA ad-break start and end and for play events, and defers adding
     * the JavaScript interface to a handler task, so the WebView is touched on the handler's
     * thread rather than the caller's.
     */
    public CastProvider(CastContext castContext, CastMessenger jsEventBridge, Handler handler, PlaylistItemJsonHelper playlistItemParser, CaptionTrackConverter trackBuilder, PlaybackEventBus playbackEventBus, PlaybackEventBus mediaEvents, EventDispatcher adBreakEvents, EventDispatcher3 castEvents, EventBus2 playEvents, CaptionsEventSender captionsEventSender, WebView playerWebView, StateFlag playbackSettings) {
        this.castContext = castContext;
        this.jsEventBridge = jsEventBridge;
        this.handler = handler;
        this.playlistItemParser = playlistItemParser;
        this.trackBuilder = trackBuilder;
        // The playback event bus is kept as adEvents and later passed to each
        // CastPlaybackListener.
        this.adEvents = playbackEventBus;
        this.mediaEvents = mediaEvents;
        this.adBreakEvents = adBreakEvents;
        this.castEvents = castEvents;
        adBreakEvents.addListener(AdEventType.AD_BREAK_START, this);
        adBreakEvents.addListener(AdEventType.AD_BREAK_END, this);
        this.playEvents = playEvents;
        playEvents.addListener(EventType2.PLAY, this);
        this.captionSource = captionsEventSender;
        this.playbackSettings = playbackSettings;

        this.handler.post(() -> registerJsInterface(playerWebView));
    }

    /**
     * Exposes this object to the web player as {@code NativeCastProvider}.
     */
    private void registerJsInterface(WebView playerWebView) {
        playerWebView.addJavascriptInterface(this, NATIVE_CAST_PROVIDER_INTERFACE);
    }

    /**
     * Until this runs, player is null, so loads fall back to the playlist item's own captions and
     * caption restoration returns early.
     */
    @Override
    public void onPlayerInitialized(JWPlayer player) {
        this.player = player;
    }

    /**
     * Called on the WebView's JavaScript thread; the load itself runs later in a handler task.
     */
    @JavascriptInterface
    public void setCastMediaItem(final String mediaItemJsonString, final int currentItem, final long startPosition, final boolean autoPlay) {
        handler.post(() -> loadCastMedia(mediaItemJsonString, autoPlay, currentItem, startPosition));
    }

    /**
     * Like the other void bridge methods, this returns at once and leaves the receiver call to a
     * posted task.
     */
    @JavascriptInterface
    public void play() {
        handler.post(this::startPlayback);
    }

    @JavascriptInterface
    public void pause() {
        handler.post(this::pausePlayback);
    }

    @JavascriptInterface
    public void stop() {
        handler.post(this::stopPlayback);
    }

    /**
     * Debounces seeks: each call cancels the pending SeekTask and schedules a new one 100 ms
     * later, so a burst of calls sends only the last position. Calls are ignored until media has
     * loaded, and the listener's suppressed flag stays set until SeekTask.onSeekResult clears it.
     */
    @JavascriptInterface
    public void seek(final double position) {
        CastPlaybackListener listener = playbackListener;
        if (loaded && listener != null) {
            handler.removeCallbacks(pendingSeek);
            pendingSeek = new SeekTask(position);
            handler.postDelayed(pendingSeek, 100);
            listener.suppressed = true;
        }
    }

    /**
     * For wide live windows the position is an offset from the window end and can be negative, so
     * the absolute value is returned; it is 0 without a client.
     */
    @JavascriptInterface
    public long getCurrentTime() {
        return Math.abs(getPosition());
    }

    /**
     * Runs getDurationValue through MainThreadRunner on the handler and returns its value to the
     * JavaScript caller.
     */
    @JavascriptInterface
    public long getDuration() {
        MainThreadRunner<Long> runner = new MainThreadRunner<>(handler, this::getDurationValue);
        return runner.executeOnMainThread();
    }

    /**
     * A zero window start with a non-negative duration returns the duration unchanged. Otherwise
     * the seekable width (end minus start) is returned negated when its absolute value exceeds
     * 120, so start 1000 and end 61000 give -60000. A narrower window returns -1, and having no
     * session returns 0.
     */
    public long getDurationValue() {
        RemoteMediaClient remoteMediaClient = getRemoteMediaClient();
        if (remoteMediaClient != null) {
            long duration = remoteMediaClient.getStreamDuration();
            long windowStart = remoteMediaClient.getApproximateLiveSeekableRangeStart();
            if (windowStart == 0 && duration >= 0) {
                return duration;
            }

            Map<String, Long> liveSeekableWindow = getSeekableRange(remoteMediaClient);
            long seekableWidth = liveSeekableWindow.get("end") - liveSeekableWindow.get("start");

            if (Math.abs(seekableWidth) > 120) {
                return -seekableWidth;
            }
            return -1;
        }

        return 0;
    }

    // Get the seekable range from a cast remote media client
    public static Map<String, Long> getSeekableRange(RemoteMediaClient remoteMediaClient) {
        // When the receiver reports no window end, the stream duration is used as the end instead.
        long windowStart = remoteMediaClient.getApproximateLiveSeekableRangeStart();
        long windowEnd = remoteMediaClient.getApproximateLiveSeekableRangeEnd();
        if (windowEnd == 0) {
            windowEnd = remoteMediaClient.getStreamDuration();
        }
        Map<String, Long> range = new HashMap<>();
        range.put("start", windowStart);
        range.put("end", windowEnd);
        return range;
    }

    @JavascriptInterface
    public long getPosition() {
        MainThreadRunner<Long> runner = new MainThreadRunner<>(handler, this::getPlaybackPosition);
        return runner.executeOnMainThread();
    }

    /**
     * If the window start is non-zero or the duration is negative, and the window is wider than
     * 120, the position is returned as position minus window end: position 55000 with end 61000
     * gives -6000. In every other case the raw approximate stream position is returned.
     */
    public Long getPlaybackPosition() {
        RemoteMediaClient remoteMediaClient = getRemoteMediaClient();
        if (remoteMediaClient != null) {
            long position = remoteMediaClient.getApproximateStreamPosition();
            long duration = remoteMediaClient.getStreamDuration();
            long windowStart = remoteMediaClient.getApproximateLiveSeekableRangeStart();
            if (windowStart != 0 || duration < 0) {
                final Map<String, Long> range = getSeekableRange(remoteMediaClient);
                if (Math.abs(range.get("end") - range.get("start")) > 120) {
                    return position - range.get("end");
                }
            }
            return position;
        }

        return 0L;
    }

    /**
     * Reports volume on a 0–100 scale; see getVolumeLevel for the default.
     */
    @JavascriptInterface
    public double getVolume() {
        MainThreadRunner<Double> runner = new MainThreadRunner<>(handler, this::getVolumeLevel);
        return runner.executeOnMainThread();
    }

    /**
     * Expects 0–100; applyVolume scales the level down to the receiver's 0–1 range.
     */
    @JavascriptInterface
    public void volume(final double level) {
        handler.post(() -> applyVolume(level));
    }

    @JavascriptInterface
    public boolean isMuted() {
        MainThreadRunner<Boolean> runner = new MainThreadRunner<>(handler, this::isMutedState);
        return runner.executeOnMainThread();
    }

    @JavascriptInterface
    public void mute(final boolean state) {
        handler.post(() -> applyMute(state));
    }

    @JavascriptInterface
    public void next() {
        handler.post(this::playNext);
    }

    /**
     * Size of the receiver's media queue, or 0 without a session; the Integer is unboxed and
     * widened to long.
     */
    @JavascriptInterface
    public long getItems() {
        Integer count = new MainThreadRunner<>(handler, this::getQueueItemCount).executeOnMainThread();
        return count;
    }

    /**
     * Session-end cleanup runs in a handler task, the same place the caption retry state is
     * changed.
     */
    @JavascriptInterface
    public void onCastSessionEndedJS() {
        handler.post(this::onCastSessionEnded);
    }

    /**
     * Returns null whenever no cast session is current, and every caller checks for that before
     * talking to the receiver.
     */
    public RemoteMediaClient getRemoteMediaClient() {
        CastSession currentCastSession = castContext.getSessionManager().getCurrentCastSession();
        if (currentCastSession != null) {
            return currentCastSession.getRemoteMediaClient();
        }
        return null;
    }

    /**
     * Builds and sends a Cast load request for one playlist item given as JSON; a parse failure or
     * a missing session makes the call do nothing. With autoPlay and media already on the
     * receiver, it skips loading and rebinds to that media through onMediaLoaded. Otherwise it
     * picks the content URL, attaches metadata, custom data and caption tracks, preselects the
     * matching caption track, and registers a one-shot callback that reaches onMediaLoaded.
     */
    public void loadCastMedia(String jsonString, boolean autoPlay, int currentItem, long startPosition) {
        PlaylistItem playlistItem;
        try {
            playlistItem = playlistItemParser.b(jsonString);
        } catch (JSONException e) {
            e.printStackTrace();
            playlistItem = null;
        }
        if (playlistItem != null) {
            RemoteMediaClient remoteMediaClient = getRemoteMediaClient();
            if (remoteMediaClient != null) {
                // Cleared before each load so that a caption from an earlier item cannot be
                // matched against this item's tracks.
                pendingCaptionName = null;
                pendingCaptionFile = null;

                // A pending caption is recorded only when player.c() is above zero; the bounds
                // check guards against an index past the end of player.o().
                if (player != null && player.c() > 0) {
                    if (player.o() != null) {
                        int captionIndex = player.c();
                        List<Caption> playlistCaptions = player.o();
                        if (captionIndex >= 0 && captionIndex < playlistCaptions.size()) {
                            Caption selectedCaption = playlistCaptions.get(captionIndex);
                            if (selectedCaption != null) {
                                pendingCaptionName = selectedCaption.h();
                                pendingCaptionFile = selectedCaption.f();
                            }
                        }
                    }
                }

                // Reuses the media the receiver already has instead of loading it again.
                if (autoPlay && remoteMediaClient.getMediaStatus() != null) {
                    onMediaLoaded(remoteMediaClient);
                    return;
                }
                // Source choice: the first source whose a() is true replaces playlistItem.f(). If
                // no source qualifies and f() was null, the first source's c() is used. With no
                // sources, f() is used unchanged.
                String contentUrl = playlistItem.f();

                if (!playlistItem.n().isEmpty()) {
                    final List<MediaSource> mediaSources = playlistItem.n();
                    for (int i = 0; i < mediaSources.size(); i++) {
                        MediaSource mediaSource = mediaSources.get(i);
                        if (mediaSource.a()) {
                            contentUrl = mediaSource.c();
                            break;
                        }
                    }

                    if (contentUrl == null) {
                        contentUrl = mediaSources.get(0).c();
                    }
                }

                // Captions from player.o() take precedence; the playlist item's own list is used
                // only when the player has none or is not set yet.
                List<Caption> captions = player != null ? player.o() : null;
                if (captions == null || captions.isEmpty()) {
                    captions = playlistItem.p();
                }

                // The content type sent to the receiver is resolved from the chosen URL.
                String mimeType = MimeTypeResolver.getMimeType(Uri.parse(contentUrl));

                MediaInfo.Builder builder = new MediaInfo.Builder(contentUrl)
                        .setContentType(mimeType)
                        .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED);

                MediaMetadata metadata = new MediaMetadata();
                String title = playlistItem.o();
                String imageUrl = playlistItem.i();
                String subtitle = playlistItem.b();

                // Fields that are null, empty or the literal "undefined" are left out of the
                // metadata.
                if (isValidString(title)) {
                    metadata.putString(MediaMetadata.KEY_TITLE, title);
                }
                if (isValidString(subtitle)) {
                    metadata.putString(MediaMetadata.KEY_SUBTITLE, subtitle);
                }
                if (isValidString(imageUrl)) {
                    metadata.addImage(new WebImage(Uri.parse(imageUrl)));
                }
                // The playlist position is stored in the metadata so that getCurrentIndex can read
                // it back from the receiver's current item.
                metadata.putInt("index", currentItem);

                builder.setMetadata(metadata)
                        .setCustomData(buildCustomData(playlistItem, captions));

                List<MediaTrack> tracks = trackBuilder.buildTracks(playlistItem, captions);
                if (tracks != null && !tracks.isEmpty()) {
                    builder.setMediaTracks(tracks);
                }

                MediaInfo mediaInformation = builder.build();

                mediaInformation.getMediaTracks();
                // Track ids are resolved from the built MediaInfo, so a preselected id always
                // refers to a track sent in this request; null means no caption matched.
                long[] customTrackIds = findMatchingTrackIds(mediaInformation.getMediaTracks());

                MediaQueueData.Builder mediaQueueDataBuilder = new MediaQueueData.Builder();
                MediaLoadRequestData.Builder loadRequestDataBuilder = new MediaLoadRequestData.Builder();

                loadRequestDataBuilder.setQueueData(mediaQueueDataBuilder.build());

                // startPosition is in seconds and the Cast load request takes milliseconds, so 30
                // becomes 30000.
                MediaLoadRequestData.Builder requestBuilder = new MediaLoadRequestData.Builder()
                        .setMediaInfo(mediaInformation)
                        .setAutoplay(playbackSettings.enabled)
                        .setQueueData(loadRequestDataBuilder.build().getQueueData())
                        .setCurrentTime(startPosition * 1000);

                // The matched id is also kept in pendingTrackIds so that onMediaLoaded applies it
                // ahead of whatever active ids the receiver reports.
                if (customTrackIds != null) {
                    requestBuilder.setActiveTrackIds(customTrackIds);
                    pendingTrackIds = customTrackIds;
                }

                // Registered before load so the first status update after the request is not
                // missed. It ignores updates without media status and unregisters itself on the
                // first one that has it, so onMediaLoaded runs once per load.
                remoteMediaClient.registerCallback(new RemoteMediaClient.Callback() {
                    @Override
                    public void onStatusUpdated() {
                        MediaStatus status = remoteMediaClient.getMediaStatus();
                        if (status != null) {
                            remoteMediaClient.unregisterCallback(this);
                            onMediaLoaded(remoteMediaClient);
                        }
                    }
                });
                remoteMediaClient.load(requestBuilder.build());
            }
        }
    }

    /**
     * True only for a non-null, non-empty string other than "undefined"; both "" and "undefined"
     * give false.
     */
    public static boolean isValidString(String value) {
        return value != null && !value.isEmpty() && !"undefined".equals(value);
    }

    /**
     * Starts from playlistItem.r, turned into a string and parsed as a JSON object, or from an
     * empty object if that parse fails. It then adds a "sources" array and a "tracks" array. Each
     * key is added only when its array is non-empty, so an item with no usable sources or captions
     * yields just the base object.
     */
    public static JSONObject buildCustomData(final PlaylistItem playlistItem, final List<Caption> tracks) {
        JSONObject json;

        try {
            json = new JSONObject(String.valueOf(playlistItem.r));
        } catch (JSONException e) {
            json = new JSONObject();
        }

        // add sources to custom data in json object
        final JSONArray sources = new JSONArray();
        MediaSourceJsonHelper mediaSourceJsonHelper = new MediaSourceJsonHelper();
        // Sources are only serialised when playlistItem.h is non-null, and only those whose b() is
        // non-null.
        if (playlistItem.h != null) {
            for (MediaSource source : playlistItem.n()) {
                if (source.b() != null) {
                    sources.put(mediaSourceJsonHelper.e(source));
                }
            }

            if (sources.length() > 0) {
                try {
                    json.put("sources", sources);
                } catch (JSONException ignored) {
                }
            }
        }

        if (tracks == null || tracks.isEmpty()) {
            return json;
        }

        final CaptionJsonHelper captionJsonHelper = new CaptionJsonHelper();
        final JSONArray tracksJson = new JSONArray();
        for (Caption track : tracks) {
            if (track != null) {
                tracksJson.put(captionJsonHelper.f(track));
            }
        }
        if (tracksJson.length() > 0) {
            try {
                json.put("tracks", tracksJson);
            } catch (JSONException ignored) {
            }
        }
        return json;
    }

    /**
     * Reads back the "index" stored by loadCastMedia from the receiver's current queue item. A
     * missing client, item, media info or metadata, or a failed read, yields 0, so 0 is also the
     * result when there is no session.
     */
    public Integer getCurrentIndex() {
        RemoteMediaClient remoteMediaClient = getRemoteMediaClient();
        if (remoteMediaClient != null) {
            MediaQueueItem mediaStatus = remoteMediaClient.getCurrentItem();
            if (mediaStatus != null) {
                MediaInfo info = mediaStatus.getMedia();
                if (info != null) {
                    MediaMetadata metadata = info.getMetadata();
                    if (metadata != null) {
                        try {
                            return metadata.getInt("index");
                        } catch (Exception ignored) {
                        }
                    }
                }
            }
        }
        return 0;
    }

    /**
     * Does nothing unless media was loaded. It saves the caption active on the receiver into the
     * resume fields and starts the retry chain that reapplies it to the player. It then tears down
     * the listener, the pending track check, both callbacks and the caption state, and clears
     * loaded so that a second call returns early.
     */
    public void onCastSessionEnded() {
        if (!loaded) {
            return;
        }
        // Remember the current caption so it can be reapplied to the player
        if (trackState != null) {
            Caption currentCaption = trackState.currentCaption;
            if (currentCaption != null) {
                String currentName = trackState.currentName;
                String currentUrl = trackState.currentUrl;
                resumeCaptionName = currentName != null ? currentName : currentCaption.h();
                resumeCaptionFile = currentUrl;
                // The counters restart only when a caption is saved, so each new restore gets the
                // full budget of attempts.
                playlistRetryCount = 0;
                captionRetryCount = 0;
            }
        }
        // Called even if no caption was saved; loadPendingItem then retries while the caption list
        // is empty and stops once it finds both resume fields null.
        schedulePlaylistRetry();
        CastPlaybackListener progressListener = playbackListener;
        if (progressListener != null) {
            progressListener.detach();
            playbackListener = null;
        }
        if (pendingTrackRunnable != null) {
            handler.removeCallbacks(pendingTrackRunnable);
            pendingTrackRunnable = null;
        }
        trackState = null;
        pendingTrackIds = null;
        loaded = false;
        // Callbacks are unregistered only if a client is still reachable, but the references are
        // dropped either way.
        if (statusCallback != null) {
            RemoteMediaClient remoteMediaClient = getRemoteMediaClient();
            if (remoteMediaClient != null) {
                remoteMediaClient.unregisterCallback(statusCallback);
            }
            statusCallback = null;
        }

        if (loadCallback != null) {
            RemoteMediaClient remoteMediaClient = getRemoteMediaClient();
            if (remoteMediaClient != null) {
                remoteMediaClient.unregisterCallback(loadCallback);
            }
            loadCallback = null;
        }
        pendingCaptionName = null;
        pendingCaptionFile = null;
    }

    /**
     * Binds this provider to the media now on the receiver. It runs once per load, either from the
     * one-shot callback or directly when loadCastMedia reuses existing media. The previous
     * listener and status callback are released first so that repeated loads do not stack
     * callbacks.
     */
    public void onMediaLoaded(final RemoteMediaClient remoteMediaClient) {
        if (playbackListener != null) {
            playbackListener.detach();
        }
        if (statusCallback != null) {
            remoteMediaClient.unregisterCallback(statusCallback);
            statusCallback = null;
        }

        playbackListener = new CastPlaybackListener(
                castContext,
                remoteMediaClient,
                jsEventBridge,
                adEvents,
                mediaEvents,
                new CastStatusMapper(),
                player
        );

        trackState = new CaptionTrackManager(this, trackBuilder, captionSource);
        // Active ids come from the receiver's status, but ids preselected in loadCastMedia
        // override them when present.
        List<MediaTrack> customTracks = getMediaTracks2(remoteMediaClient);
        boolean hasTracks = customTracks != null && !customTracks.isEmpty();
        long[] activeIds = new long[0];
        if (remoteMediaClient.getMediaStatus() != null && remoteMediaClient.getMediaStatus().getActiveTrackIds() != null) {
            activeIds = remoteMediaClient.getMediaStatus().getActiveTrackIds();
        }
        if (pendingTrackIds != null && pendingTrackIds.length > 0) {
            activeIds = pendingTrackIds;
        }
        // Without tracks yet, a MediaTrackCallback waits for them and is removed after 5000 ms.
        // pendingTrackIds is cleared on both paths so that a stale selection cannot carry into the
        // next load.
        if (hasTracks) {
            trackState.updateTracks(player, customTracks, activeIds);
            pendingTrackIds = null;
        } else {
            if (loadCallback != null) {
                remoteMediaClient.unregisterCallback(loadCallback);
            }
            loadCallback = new MediaTrackCallback(this, remoteMediaClient);
            remoteMediaClient.registerCallback(loadCallback);

            handler.postDelayed(() -> unregisterLoadCallback(remoteMediaClient), 5000);
            pendingTrackIds = null;
        }

        // Notify the web player that loading has completed.
        jsEventBridge.execute("loadComplete();");

        // The reported state follows playbackSettings.enabled, matching the autoplay flag sent
        // with the load request.
        if (playbackSettings.enabled) {
            jsEventBridge.setState2(PlayerState.PLAYING);
        } else {
            jsEventBridge.setState2(PlayerState.PAUSED);
        }

        // The duration stays 0 when there is no media info or status; postDurationUpdate then
        // dispatches nothing, because dispatchSeekRange skips zero.
        long duration = 0L;
        MediaInfo mediaInfo = remoteMediaClient.getMediaInfo();
        if (mediaInfo != null && remoteMediaClient.getMediaStatus() != null) {
            duration = remoteMediaClient.getMediaInfo().getStreamDuration();
            long position = remoteMediaClient.getApproximateStreamPosition();
            // An initial progress update is sent only when the position or the duration is
            // positive.
            if (position > 0 || duration > 0) {
                playbackListener.onProgressUpdated(position, duration);
            }
        }

        // From here seek and onCastSessionEnded take effect; cachedDuration seeds the comparison
        // that statusCallback makes.
        loaded = true;
        postDurationUpdate(duration);
        cachedDuration = duration;

        if (statusCallback == null) {
            // statusCallback was cleared at the top, so a fresh one is registered on every load.
            // It fetches the client again on each update and republishes only a positive duration
            // that differs from cachedDuration. For example, a duration that changes from 0 to
            // 60000 triggers one seek-range dispatch and one progress update.
            statusCallback = new RemoteMediaClient.Callback() {
                @Override
                public void onStatusUpdated() {
                    RemoteMediaClient remoteMediaClient = getRemoteMediaClient();
                    if (remoteMediaClient == null || remoteMediaClient.getMediaInfo() == null) {
                        return;
                    }
                    long newDuration = remoteMediaClient.getMediaInfo().getStreamDuration();
                    long cached = cachedDuration;
                    if (cached != newDuration && newDuration > 0) {
                        cachedDuration = newDuration;
                        postDurationUpdate(newDuration);
                        if (playbackListener != null) {
                            long position = remoteMediaClient.getApproximateStreamPosition();
                            playbackListener.onProgressUpdated(position, newDuration);
                        }
                    }
                }
            };
            remoteMediaClient.registerCallback(statusCallback);
        }
    }

    /**
     * Does nothing if loadCallback is already null.
     */
    public void unregisterLoadCallback(RemoteMediaClient client) {
        if (loadCallback != null) {
            client.unregisterCallback(loadCallback);
            loadCallback = null;
        }
    }

    public Integer getQueueItemCount() {
        RemoteMediaClient remoteMediaClient = getRemoteMediaClient();
        return remoteMediaClient != null ? remoteMediaClient.getMediaQueue().getItemCount() : 0;
    }

    /**
     * Defaults to unmuted when there is no session or status.
     */
    public Boolean isMutedState() {
        RemoteMediaClient remoteMediaClient = getRemoteMediaClient();
        if (remoteMediaClient != null) {
            MediaStatus mediaStatus = remoteMediaClient.getMediaStatus();
            if (mediaStatus != null) {
                return mediaStatus.isMute();
            }
        }
        return false;
    }

    public Double getVolumeLevel() {
        RemoteMediaClient remoteMediaClient = getRemoteMediaClient();
        if (remoteMediaClient != null) {
            MediaStatus mediaStatus = remoteMediaClient.getMediaStatus();
            if (mediaStatus != null) {
                // The receiver's scale is 0–1 and the JavaScript scale is 0–100: 0.5 becomes 50.
                return mediaStatus.getStreamVolume() * 100;
            }
        }
        // Full volume is reported when there is no session or status.
        return 100.0;
    }

    /**
     * Play, pause, stop, next, volume and mute all require an active media session; without one
     * the call is dropped without notice.
     */
    public void startPlayback() {
        RemoteMediaClient remoteMediaClient = getRemoteMediaClient();
        if (remoteMediaClient != null && remoteMediaClient.hasMediaSession()) {
            remoteMediaClient.play();
        }
    }

    public void stopPlayback() {
        RemoteMediaClient remoteMediaClient = getRemoteMediaClient();
        if (remoteMediaClient != null && remoteMediaClient.hasMediaSession()) {
            remoteMediaClient.stop();
        }
    }

    public void pausePlayback() {
        RemoteMediaClient remoteMediaClient = getRemoteMediaClient();
        if (remoteMediaClient != null && remoteMediaClient.hasMediaSession()) {
            remoteMediaClient.pause();
        }
    }

    private void playNext() {
        RemoteMediaClient remoteMediaClient = getRemoteMediaClient();
        if (remoteMediaClient != null && remoteMediaClient.hasMediaSession()) {
            // queueNext with null custom data advances the receiver's queue.
            remoteMediaClient.queueNext(null);
        }
    }

    private void applyVolume(final double volume) {
        RemoteMediaClient remoteMediaClient = getRemoteMediaClient();
        if (remoteMediaClient != null && remoteMediaClient.hasMediaSession()) {
            // Converts the 0–100 JavaScript volume to the receiver's 0–1 scale, so 50 becomes 0.5.
            remoteMediaClient.setStreamVolume(volume / 100f);
        }
    }

    private void applyMute(final boolean isMuting) {
        RemoteMediaClient remoteMediaClient = getRemoteMediaClient();
        if (remoteMediaClient != null && remoteMediaClient.hasMediaSession()) {
            remoteMediaClient.setStreamMute(isMuting);
        }
    }

    /**
     * Debounced seek scheduled by seek(); position is in seconds.
     */
    public final class SeekTask implements Runnable {

        public final double position;

        public SeekTask(final double position) {
            this.position = position;
        }

        @Override
        public void run() {
            RemoteMediaClient remoteMediaClient = getRemoteMediaClient();
            if (remoteMediaClient != null && remoteMediaClient.hasMediaSession()) {
                // The cast binds to position before the multiplication, so the fractional part is
                // dropped: 12.7 seconds becomes 12000 ms.
                long millis = (long) position * 1000;
                // RESUME_STATE_PLAY resumes playback after the seek even if the receiver was
                // paused.
                PendingResult<RemoteMediaClient.MediaChannelResult> result = remoteMediaClient.seek(new MediaSeekOptions.Builder()
                        .setPosition(millis)
                        .setResumeState(MediaSeekOptions.RESUME_STATE_PLAY)
                        .build());

                result.addStatusListener(this::onSeekResult);
            }
        }

        /**
         * Runs for success and failure alike, so progress reporting resumes either way; the page
         * only receives triggerSeeked() on success.
         */
        public void onSeekResult(Status status) {
            if (playbackListener != null) {
                playbackListener.suppressed = false;
            }
            if (status.isSuccess()) {
                jsEventBridge.execute("triggerSeeked();");
            }
        }
    }

    /**
     * Sends the rate to the receiver without checking for a media session, and tells the page only
     * once the receiver confirms it.
     */
    public void setPlaybackRate(final float rate) {
        RemoteMediaClient remoteMediaClient = getRemoteMediaClient();
        if (remoteMediaClient != null) {
            PendingResult<RemoteMediaClient.MediaChannelResult> result = remoteMediaClient.setPlaybackRate(rate);
            result.addStatusListener(status -> onPlaybackRateSet(rate, status));
        }
    }

    /**
     * With rate 1.5 and a successful status, the page runs triggerPlaybackRateChanged(1.5);.
     */
    public void onPlaybackRateSet(float rate, Status status) {
        if (status.isSuccess()) {
            jsEventBridge.execute("triggerPlaybackRateChanged(" + rate + ");");
        }
    }

    /**
     * Schedules loadPlaylistItem again after a growing delay, replacing any pending caption retry.
     * The count is incremented before the delay is computed, so with base 500 the attempts wait
     * 1000, 1500 and so on up to 5500 ms. The eleventh call finds the count at 10 and calls
     * resetState instead, which drops the resume caption.
     */
    public void scheduleRetry(final String captionName, final String captionFile, final long baseDelayMs) {
        if (captionRetryCount >= CAPTION_RETRY_MAX_COUNT_NORMAL) {
            resetState();
            return;
        }

        captionRetryCount++;

        if (retryCaptionRunnable != null) {
            handler.removeCallbacks(retryCaptionRunnable);
        }

        final long delay = baseDelayMs * (captionRetryCount + 1);
        retryCaptionRunnable = new Runnable() {
            @Override
            public void run() {
                loadPlaylistItem(captionName, captionFile);
            }
        };
        handler.postDelayed(retryCaptionRunnable, delay);
    }

    /**
     * Applies a caption selection to the player and then checks that it took hold. It finds the
     * caption by name and file in player.o(). If player.c() already equals that index, it ends the
     * chain through resetState. Otherwise it calls player.a with the index and schedules itself
     * again to check. An empty list retries with the longer base. A caption that is not found
     * stops the chain without retrying and leaves the counters as they are.
     */
    public void loadPlaylistItem(final String captionName, final String captionFile) {
        if (player == null) return;
        List<Caption> playlistCaptions = player.o();
        if (playlistCaptions == null || playlistCaptions.isEmpty()) {
            scheduleRetry(captionName, captionFile, CAPTION_RETRY_MAX_DELAY_MS);
            return;
        }
        int playlistSize = playlistCaptions.size();
        int currentSelected = player.c();
        int targetIndex = CaptionTrackConverter.indexOfCaption(playlistCaptions, captionName, captionFile);

        if (targetIndex >= 0) {
            // Player already shows the requested caption
            if (player.c() == targetIndex) {
                resetState();
                return;
            }

            player.a(targetIndex);
            scheduleLoad(captionName, captionFile);
        }
    }

    /**
     * The seek-range dispatch happens in a later handler task, not inline.
     */
    public void postDurationUpdate(long duration) {
        handler.post(() -> dispatchSeekRange(duration));
    }

    /**
     * Uses the 500 ms base, so verification retries come sooner than retries for an empty caption
     * list.
     */
    private void scheduleLoad(String captionName, String captionFile) {
        scheduleRetry(captionName, captionFile, CAPTION_RETRY_BASE_DELAY_MS);
    }

    /**
     * Selects the caption at the given index and syncs the receiver's active tracks.
     */
    public void onPlaylistIndexChanged(int newIndex) {
        if (trackState == null) {
            return;
        }
        // The index is stored before selectCaption so that syncActiveTracks, which runs later,
        // reads this selection.
        trackState.selectedIndex = newIndex;
        trackState.selectCaption(newIndex);

        // Update receiver selection to match the new caption without rebinding tracks
        handler.post(this::syncActiveTracks);
    }

    /**
     * Applies the selected caption track on the receiver and checks it again shortly after.
     */
    public void syncActiveTracks() {
        RemoteMediaClient remoteMediaClient = getRemoteMediaClient();
        // Bail out if media not loaded or session disconnected
        if (remoteMediaClient == null || !remoteMediaClient.hasMediaSession()) {
            return;
        }

        // Build a snapshot of desired track IDs (one if valid, else empty array)
        final List<Long> desiredTracks = new ArrayList<>();
        if (trackState != null) {
            int index = trackState.selectedIndex;
            Long idToAdd = null;
            // Index 0 sends an empty list, which clears the receiver's active tracks. Indexes
            // without a mapped track id send nothing, and the receiver keeps its current tracks.
            if (index > 0 && trackState.trackIds.indexOfKey(index) >= 0) {
                idToAdd = trackState.trackIds.get(trackState.selectedIndex);
            }
            if (idToAdd != null) desiredTracks.add(idToAdd);
        }

        // Copies the list into the array form the Cast API takes; it holds zero or one id.
        final long[] desired = new long[desiredTracks.size()];
        for (int i = 0, size = desiredTracks.size(); i < size; i++) desired[i] = desiredTracks.get(i);

        // Skip if there is no caption state, an unmapped selection, or the selection is already active
        if (trackState == null || (desiredTracks.isEmpty() && trackState.selectedIndex != 0)) return;

        long[] current = remoteMediaClient.getMediaStatus() != null ? remoteMediaClient.getMediaStatus().getActiveTrackIds() : new long[0];
        if (Arrays.equals(current, desired)) {
            return;
        }

        // Sent only when the desired ids differ from the receiver's current active ids, which
        // avoids redundant requests.
        remoteMediaClient.setActiveMediaTracks(desired);

        // Verify the sync applied to the receiver
        if (pendingTrackRunnable != null) {
            handler.removeCallbacks(pendingTrackRunnable);
        }

        // A copy is captured so the delayed check compares against this request's ids. Any earlier
        // pending check is cancelled first, and the 500 ms recheck resends the ids if the receiver
        // still reports something else.
        final long[] finalDesired = desired.clone();
        pendingTrackRunnable = () -> setActiveTracks(finalDesired);
        handler.postDelayed(pendingTrackRunnable, 500);
    }

    /**
     * Resends desired only when a session and status exist and the receiver's active ids still
     * differ; clearing pendingTrackRunnable marks that no check is outstanding.
     */
    public void setActiveTracks(long[] desired) {
        RemoteMediaClient remoteMediaClient = getRemoteMediaClient();
        if (remoteMediaClient != null && remoteMediaClient.hasMediaSession()
                && remoteMediaClient.getMediaStatus() != null
                && !Arrays.equals(remoteMediaClient.getMediaStatus().getActiveTrackIds(), desired)) {
            remoteMediaClient.setActiveMediaTracks(desired);
        }
        pendingTrackRunnable = null;
    }

    /**
     * Returns the media tracks of the loaded media info, or an empty list.
     *
     * @param remoteMediaClient the remote media client.
     * @return the available media tracks.
     */
    public static List<MediaTrack> getMediaTracks2(RemoteMediaClient remoteMediaClient) {
        // Never returns null, so callers only need an isEmpty check.
        List<MediaTrack> customTracks = new ArrayList<>();
        if (remoteMediaClient.getMediaInfo() != null && remoteMediaClient.getMediaInfo().getMediaTracks() != null) {
            customTracks = remoteMediaClient.getMediaInfo().getMediaTracks();
        }
        return customTracks;
    }

    /**
     * Converts milliseconds to whole seconds using the magnitude, so the negative live widths from
     * getDurationValue still give a positive range: -60500 becomes 60. Durations under one second
     * round to 0 and are skipped. The range runs from 0 to the duration and repeats that duration
     * as its third argument.
     */
    public void dispatchSeekRange(long duration) {
        duration = Math.abs(duration) / 1000L;
        if (duration == 0) {
            return;
        }
        SeekRange seekRange = new SeekRange(0, duration, duration);
        castEvents.dispatchEvent(PlayerEventType.SEEK_RANGE, new SeekRangeEvent(player, seekRange));
    }

    /**
     * Chooses which receiver track should start out active. The reference caption comes first from
     * the player's selection (when player.c() is above zero), then from trackState.currentCaption,
     * then from a Caption built from the pending fields. Tracks are tested in list order: f()
     * against the content id, h() against the name, then the label and file in the track's
     * customData captionJson. The first match returns a one-element id array and clears the
     * pending fields, and null means there was no reference caption or no match.
     */
    public long[] findMatchingTrackIds(List<MediaTrack> mediaTracks) {
        if (mediaTracks == null || mediaTracks.isEmpty()) {
            return null;
        }

        Caption playlistCaption = null;
        if (player != null && player.c() > 0) {
            if (player.o() != null) {
                int captionIndex = player.c();
                List<Caption> playlistCaptions = player.o();
                if (captionIndex >= 0 && captionIndex < playlistCaptions.size()) {
                    playlistCaption = playlistCaptions.get(captionIndex);
                }
            }
        }

        if (playlistCaption == null && trackState != null) {
            playlistCaption = trackState.currentCaption;
        }

        // Either pending field alone is enough to build a reference caption.
        if (playlistCaption == null && (pendingCaptionName != null || pendingCaptionFile != null)) {
            playlistCaption = new Caption.Builder()
                    .k(pendingCaptionName)
                    .g(pendingCaptionFile)
                    .j(CaptionType.CAPTIONS)
                    .c();
        }

        if (playlistCaption == null) {
            return null;
        }

        for (MediaTrack track : mediaTracks) {
            if (track == null) {
                continue;
            }
            boolean matches = false;

            if (playlistCaption.f() != null && playlistCaption.f().equals(track.getContentId())) {
                matches = true;
            } else if (playlistCaption.h() != null && playlistCaption.h().equals(track.getName())) {
                matches = true;
            } else if (track.getCustomData() != null) {
                JSONObject customData = track.getCustomData();
                JSONObject captionJson = customData.optJSONObject("captionJson");
                if (captionJson != null) {
                    // optString with a null fallback gives null for a missing key, so an absent
                    // label or file never matches.
                    String label = captionJson.optString("label", null);
                    String file = captionJson.optString("file", null);
                    if (label != null && playlistCaption.h() != null && playlistCaption.h().equals(label)) {
                        matches = true;
                    } else if (file != null && playlistCaption.f() != null && playlistCaption.f().equals(file)) {
                        matches = true;
                    }
                }
            }

            if (matches) {
                pendingCaptionName = null;
                pendingCaptionFile = null;
                return new long[]{track.getId()};
            }
        }

        return null;
    }

    /**
     * Ends both retry chains: it cancels their tasks, forgets the caption to restore, and zeroes
     * the counters so a later session starts with full budgets.
     */
    private void resetState() {
        if (retryLoadRunnable != null) {
            handler.removeCallbacks(retryLoadRunnable);
            retryLoadRunnable = null;
        }

        if (retryCaptionRunnable != null) {
            handler.removeCallbacks(retryCaptionRunnable);
            retryCaptionRunnable = null;
        }

        resumeCaptionName = null;
        resumeCaptionFile = null;

        playlistRetryCount = 0;
        captionRetryCount = 0;
        retryPending = false;
    }

    /**
     * Increments the count and then schedules postPlaylistCheck after (count + 1) × 500 ms, so the
     * attempts wait 1000, 1500 and so on up to 3500 ms. The seventh call finds the count at 6 and
     * gives up through resetState.
     */
    private void schedulePlaylistRetry() {
        if (playlistRetryCount >= 6) {
            resetState();
            return;
        }
        playlistRetryCount++;
        if (retryLoadRunnable != null) {
            handler.removeCallbacks(retryLoadRunnable);
        }
        retryLoadRunnable = this::postPlaylistCheck;
        long delay = (playlistRetryCount + 1L) * 500L;
        handler.postDelayed(retryLoadRunnable, delay);
    }

    private void postPlaylistCheck() {
        // The delayed task posts loadPendingItem rather than calling it, which adds one more
        // handler pass before the check runs.
        handler.post(this::loadPendingItem);
    }

    /**
     * First stage of restoring a caption after the session ends. Through schedulePlaylistRetry it
     * waits until player.o() is non-empty and contains the saved caption. It then calls player.a
     * with that index and hands off to the scheduleRetry chain in loadPlaylistItem to confirm.
     * With nothing saved it stops without resetting the counters.
     */
    public void loadPendingItem() {
        if (player == null) return;
        List<Caption> playlistCaptions = player.o();
        if (playlistCaptions == null || playlistCaptions.isEmpty()) {
            // Retry captions not available
            schedulePlaylistRetry();
            return;
        }

        String captionName = resumeCaptionName;
        String captionFile = resumeCaptionFile;
        if (captionName == null && captionFile == null) {
            // No caption to restore see resetState()
            return;
        }

        int track = CaptionTrackConverter.indexOfCaption(playlistCaptions, captionName, captionFile);

        if (track >= 0) {
            if (player != null) {
                player.a(track);
            }
            scheduleLoad(captionName, captionFile);
        } else {
            // Caption not in playlist yet retry with increasing delay
            schedulePlaylistRetry();
        }
    }

    /**
     * Only IMA ad breaks pause the receiver, and breaks from other clients are ignored. pause()
     * posts the work, so this can be called from any thread.
     */
    @Override
    public void onAdBreakStart(AdBreakStartEvent adBreakStartEvent) {
        if (adBreakStartEvent.b() == AdClient.IMA) pause();
    }

    /**
     * Registered for PLAY events in the constructor but takes no action.
     */
    @Override
    public void onPlay(PlayEvent playEvent) {
    }

    /**
     * Resumes receiver playback when an IMA break ends, mirroring onAdBreakStart.
     */
    @Override
    public void onAdBreakEnd(AdBreakEndEvent adBreakEndEvent) {
        if (adBreakEndEvent.b() == AdClient.IMA) play();
    }
}
