/*
 * Drives one IMA DAI stream session for the player. The session runs in this order: construction
 * registers lifecycle and player listeners; init or updateSettings builds a display container and
 * an AdsLoader; requestStream builds a live or VOD request from the DAI settings;
 * onAdsManagerLoaded attaches to the StreamManager. Ad events from the StreamManager are filtered
 * for repeats, update the ad-break state and go to ImaAdEventHandler, and cue point changes are
 * pushed to the player as ad cues. On an ad error the stored callback receives the plain content
 * URL as a fallback. Time events feed ad position lookup, lifecycle pause and resume synthesize ad
 * pause and resume events during a break, and release tears everything down.
 */
package com.jwplayer.ima.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.ads.interactivemedia.v3.api.Ad;
import com.google.ads.interactivemedia.v3.api.AdErrorEvent;
import com.google.ads.interactivemedia.v3.api.AdEvent;
import com.google.ads.interactivemedia.v3.api.AdsLoader;
import com.google.ads.interactivemedia.v3.api.AdsManagerLoadedEvent;
import com.google.ads.interactivemedia.v3.api.CuePoint;
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory;
import com.google.ads.interactivemedia.v3.api.ImaSdkSettings;
import com.google.ads.interactivemedia.v3.api.StreamDisplayContainer;
import com.google.ads.interactivemedia.v3.api.StreamManager;
import com.google.ads.interactivemedia.v3.api.StreamRequest;
import com.google.ads.interactivemedia.v3.api.player.VideoProgressUpdate;
import com.jwplayer.lifecycle.LifecycleEvent;
import com.jwplayer.lifecycle.LifecycleEventDispatcher;
import com.jwplayer.lifecycle.OnDestroyObserver;
import com.jwplayer.lifecycle.OnPauseObserver;
import com.jwplayer.lifecycle.OnResumeObserver;
import com.jwplayer.pub.api.PauseReason;
import com.jwplayer.pub.api.events.FirstFrameEvent;
import com.jwplayer.pub.api.events.PlaylistItemEvent;
import com.jwplayer.pub.api.events.TimeEvent;
import com.jwplayer.pub.api.events.listeners.VideoPlayerEvents;
import com.jwplayer.pub.api.media.ads.dai.ImaDaiSettings;
import com.longtailvideo.jwplayer.bridge.PlayerController;
import com.longtailvideo.jwplayer.bridge.events.dispatch.EventDispatcher2;
import com.longtailvideo.jwplayer.events.types.CastEventType2;
import com.longtailvideo.jwplayer.events.types.EventType2;
import com.longtailvideo.jwplayer.events.types.PlaylistEventType;
import com.longtailvideo.jwplayer.utils.cues.AdCueFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class ImaDaiController implements AdErrorEvent.AdErrorListener, AdEvent.AdEventListener, AdsLoader.AdsLoadedListener, OnResumeObserver, OnPauseObserver, OnDestroyObserver, VideoPlayerEvents.OnFirstFrameListener, VideoPlayerEvents.OnPlaylistItemListener, VideoPlayerEvents.OnTimeListener {

    public interface LogSink {
        void log(String s);
    }

    public final ViewGroup adContainer;
    @Nullable
    public ImaSdkSettings sdkSettings;

    @Nullable
    public PlayerController playerControls;
    public final EventDispatcher2 playlistItemEvents;
    public final EventDispatcher2 firstFrameEvents;
    public final EventDispatcher2 timeEvents;
    @Nullable
    public StreamDisplayContainer displayContainer;
    @Nullable
    public AdsLoader adsLoader;
    @Nullable
    public StreamManager streamManager;
    @Nullable
    public LogSink logger;
    @Nullable
    public ImaPlayerAdapter adRequester;
    public final ImaSdkFactory sdkFactory;
    public final ImaAdEventHandler adEventHandler;
    @Nullable
    public List<View> overlays;
    @Nullable
    public String contentUrl;
    @Nullable
    public StreamCallback fallbackCallback;
    /**
     * Last non-progress event that was handled, used to drop repeated play-state events; events
     * dropped as repeats do not replace it.
     */
    @Nullable
    public AdEvent lastAdEvent = null;
    /**
     * Latest player time, used by getAdPosition; null until the first time event arrives.
     */
    public TimeEvent lastTimeEvent;
    public final String adPositionKey = "adposition";
    public final String adTagParameters = "";
    /**
     * True between AD_BREAK_STARTED and AD_BREAK_ENDED; lifecycle pause and resume act only while
     * it is set.
     */
    public boolean inAdBreak = false;
    public final Context context;

    public interface StreamCallback {
        void onStreamResult(DaiStreamResult result);
    }

    public ImaDaiController(Context context, LifecycleEventDispatcher lifecycleEventDispatcher, ImaPlayerAdapter adRequester, LogSink logger, PlayerController playerControls, EventDispatcher2 firstFrameEvents, EventDispatcher2 playlistItemEvents, EventDispatcher2 timeEvents, ViewGroup adContainer, List<View> overlays, ImaSdkSettings sdkSettings, ImaAdEventHandler adEventHandler, ImaSdkFactory imaSdkFactory) {
        this.context = context;

        this.playerControls = playerControls;
        this.firstFrameEvents = firstFrameEvents;
        this.playlistItemEvents = playlistItemEvents;
        this.timeEvents = timeEvents;
        this.adContainer = adContainer;
        this.sdkSettings = sdkSettings;
        this.sdkFactory = imaSdkFactory;
        this.adRequester = adRequester;
        this.logger = logger;
        this.adEventHandler = adEventHandler;
        this.overlays = overlays;

        lifecycleEventDispatcher.addObserver(LifecycleEvent.ON_RESUME, this);
        lifecycleEventDispatcher.addObserver(LifecycleEvent.ON_PAUSE, this);
        lifecycleEventDispatcher.addObserver(LifecycleEvent.ON_DESTROY, this);
        // Player listeners are attached at construction; abortAdRequest and release remove them,
        // and updateSettings adds them back.
        registerEvents();
    }

    public void init() {
        configureAdsLoader();
    }

    private void configureAdsLoader() {
        // Without settings from the player config, defaults are built with the device locale
        // lowercased, for example "en_us".
        if (sdkSettings == null) {
            sdkSettings = sdkFactory.createImaSdkSettings();
            sdkSettings.setLanguage(context.getResources().getConfiguration().locale.toString()
                    .toLowerCase(Locale.US));
        }

        // Settings passed in may lack a language, so an empty or missing one gets the same locale
        // fallback.
        if(sdkSettings.getLanguage() == null || sdkSettings.getLanguage().isEmpty()){
            sdkSettings.setLanguage(context.getResources().getConfiguration().locale.toString()
                    .toLowerCase(Locale.US));
        }

        sdkSettings.setPlayerType("DAISamplePlayer");

        // The old loader is detached and released before it is replaced, so its callbacks no
        // longer reach this controller.
        if (adsLoader != null) {
            adsLoader.removeAdErrorListener(this);
            adsLoader.removeAdsLoadedListener(this);
            adsLoader.release();
            adsLoader = null;
        }

        // Create a container object for the ad display.
        displayContainer = ImaSdkFactory.createStreamDisplayContainer(adContainer, adRequester);

        // Each overlay view is registered as a video controls overlay on the new container.
        if(overlays != null) {
            for (View overlay : overlays) {
                displayContainer.registerVideoControlsOverlay(overlay);
            }
        }

        // Setup AdsLoader instance with the desired settings.
        adsLoader = sdkFactory.createAdsLoader(context, sdkSettings, displayContainer);
    }

    public void registerEvents() {
        this.playlistItemEvents.addListener(PlaylistEventType.PLAYLIST_ITEM, this);
        this.firstFrameEvents.addListener(EventType2.FIRST_FRAME, this);
        this.timeEvents.addListener(CastEventType2.TIME, this);
    }

    public void unregisterEvents() {
        this.playlistItemEvents.removeListener(PlaylistEventType.PLAYLIST_ITEM, this);
        this.firstFrameEvents.removeListener(EventType2.FIRST_FRAME, this);
        this.timeEvents.removeListener(CastEventType2.TIME, this);
    }

    /**
     * Requests a DAI stream from IMA for the given settings.
     *
     * @param imaDaiSettings data object which provides stream specific details.
     * @param contentUrl     original media url.
     * @param callback       receives the fallback result when the request fails.
     */
    public void requestStream(ImaDaiSettings imaDaiSettings, String contentUrl, StreamCallback callback) {
        StreamRequest streamRequest;
        if (streamManager != null) {
            streamManager.destroy();
            streamManager = null;
        }

        // Removing and then re-adding the listeners attaches each one exactly once, however many
        // requests are made.
        adsLoader.removeAdErrorListener(this);
        adsLoader.removeAdsLoadedListener(this);

        adsLoader.addAdErrorListener(this);
        adsLoader.addAdsLoadedListener(this);

        // An asset key selects a live request; otherwise both a content source ID and a video ID
        // are needed for VOD.
        if (imaDaiSettings.getAssetKey() != null) {
            streamRequest = sdkFactory.createLiveStreamRequest(imaDaiSettings.getAssetKey(), imaDaiSettings.getApiKey());
        } else if (imaDaiSettings.getContentSourceId() != null && imaDaiSettings.getVideoId() != null) {
            streamRequest = sdkFactory.createVodStreamRequest(imaDaiSettings.getContentSourceId(), imaDaiSettings.getVideoId(), imaDaiSettings.getApiKey());
        } else {
            streamRequest = null;
        }

        if (streamRequest != null) {
            // Any stream type other than DASH is requested as HLS.
            if (imaDaiSettings.getStreamType() == ImaDaiSettings.StreamType.DASH) {
                streamRequest.setFormat(StreamRequest.StreamFormat.DASH);
            } else {
                streamRequest.setFormat(StreamRequest.StreamFormat.HLS);
            }

            String imaDaiSourceAdTagParameters = imaDaiSettings.getAdTagParameters();
            if (imaDaiSourceAdTagParameters != null) {
                streamRequest.setAdTagParameters(imaDaiSourceAdTagParameters);
            }

        }
        adsLoader.requestStream(streamRequest);
        // URL and callback are kept so that onAdError can fall back to plain content.
        this.contentUrl = contentUrl;
        this.fallbackCallback = callback;
        adRequester.setCallback(callback);
    }

    @Override
    public void onAdError(AdErrorEvent adErrorEvent) {
        adEventHandler.sendAdError(adErrorEvent);

        String msg = String.format("Error: %s\n", adErrorEvent.getError().getMessage());
        log(msg);

        // Fall back to playing content.
        log("Playing fallback Url\n");
        if (fallbackCallback != null) {
            // Format -1 matches no known name, so JavaScript receives 'other'; clearing the
            // callback means only the first error after a request triggers the fallback.
            fallbackCallback.onStreamResult(new DaiStreamResult(contentUrl, false, -1));
            fallbackCallback = null;
        }
    }

    @Override
    public void onAdEvent(AdEvent adEvent) {
        VideoProgressUpdate cur = displayContainer.getVideoStreamPlayer().getContentProgress();

        // Repeats are dropped: PAUSED after PAUSED, and any pair of STARTED or RESUMED in a row.
        // For example, RESUMED arriving just after STARTED is ignored, while PAUSED after STARTED
        // passes.
        if (lastAdEvent != null) {
            if (adEvent.getType() == AdEvent.AdEventType.PAUSED
                    || adEvent.getType() == AdEvent.AdEventType.RESUMED
                    || adEvent.getType() == AdEvent.AdEventType.STARTED) {

                if (adEvent.getType() == lastAdEvent.getType()) {
                    return;
                }

                if ((adEvent.getType() == AdEvent.AdEventType.STARTED
                        || adEvent.getType() == AdEvent.AdEventType.RESUMED)
                        && (lastAdEvent.getType() == AdEvent.AdEventType.STARTED
                        || lastAdEvent.getType() == AdEvent.AdEventType.RESUMED)) {
                    return;
                }
            }
        }

        switch (adEvent.getType()) {
            case CLICKED:
                // A click pauses the player with a click-through reason before the handler reports
                // the click.
                playerControls.pause(PauseReason.CLICK_THROUGH);
                break;
            case AD_BREAK_STARTED:
                inAdBreak = true;
                break;
            case AD_BREAK_ENDED:
                inAdBreak = false;
                break;
            default:
                break;
        }

        adEventHandler.handleAdEvent(adEvent, cur, streamManager, getAdPosition(adEvent));

        if (adEvent.getType() == AdEvent.AdEventType.CUEPOINTS_CHANGED) {
            if (playerControls != null) {
                // Cue points are read again from the stream manager on each change and replace the
                // player's ad cues.
                sendCuePoints(playerControls, streamManager.getCuePoints());
            }
        }

        // Progress ticks are not remembered, so a repeat pause or resume separated from the first
        // only by progress ticks is still dropped.
        if (adEvent.getType() != AdEvent.AdEventType.AD_PROGRESS) {
            lastAdEvent = adEvent;
        }
    }

    @Override
    public void onAdsManagerLoaded(AdsManagerLoadedEvent adsManagerLoadedEvent) {
        streamManager = adsManagerLoadedEvent.getStreamManager();
        streamManager.addAdErrorListener(this);
        streamManager.addAdEventListener(this);
        // Listeners are attached before init so that no early events or errors are missed.
        streamManager.init();
    }

    @Override
    public void onDestroy() {
        release();
    }

    @Override
    public void onPause() {
        // adEventHandler.playing is cleared before the synthetic pause, so progress ticks stop at
        // once.
        if (adEventHandler != null && adRequester != null && inAdBreak) {
            adEventHandler.playing = false;
            sendPausedEvent();
        }
    }

    @Override
    public void onResume() {
        if (adEventHandler != null && adRequester != null && inAdBreak) {
            // The player adapter restarts playback before the synthetic resume is reported; only
            // after that does playing allow progress updates again.
            adRequester.restartPlayback();
            sendResumedEvent();
            adEventHandler.playing = true;
        }
    }

    @Override
    public void onFirstFrame(FirstFrameEvent firstFrameEvent) {
        playerControls.reset();
    }

    @Override
    public void onPlaylistItem(PlaylistItemEvent playlistItemEvent) {
        playerControls.reset();
    }

    public void log(String msg) {
        if (logger != null) {
            logger.log(msg);
        }
    }

    public void notifyContentComplete() {
        if (adsLoader != null) {
            adsLoader.contentComplete();
        }
    }

    // Only events without an ad get a position, taken from the cue point around the current time.
    public Map<String, String> getAdPosition(AdEvent adEvent) {
        // Events that carry an ad return null, as do calls made before the first time event.
        if (adEvent.getAd() != null || lastTimeEvent == null) {
            return null;
        }
        List<CuePoint> cuePoints = streamManager.getCuePoints();
        Map<String, String> adPosition = new HashMap<>();
        if (cuePoints.isEmpty()) {
            adPosition.put(adPositionKey, "pre");
            return adPosition;
        }

        // Player time is truncated before the comparison. Example: with cues 0–30, 300–330 and
        // 600–630, time 310 falls in the second cue and gives "mid", time 150 falls in no cue and
        // gives null, and time 5 gives "pre".
        int cur = (int) lastTimeEvent.getPosition();
        CuePoint parent = null;
        int index = 0;
        while (index < cuePoints.size()) {
            CuePoint cuePoint = cuePoints.get(index);
            int start = (int) cuePoint.getStartTime();
            int end = (int) cuePoint.getEndTime();
            if (cur >= start && cur <= end) {
                parent = cuePoint;
                break;
            } else {
                index++;
            }
        }
        if (parent == null) {
            return null;
        }
        int currentStartTime = (int) parent.getStartTime();
        int totalStartTime = (int) cuePoints.get((cuePoints.size() - 1)).getStartTime();
        int totalEndTime = (int) cuePoints.get((cuePoints.size() - 1)).getEndTime();
        if (currentStartTime == 0) {
            adPosition.put(adPositionKey, "pre");
        } else if (currentStartTime >= totalStartTime && currentStartTime <= totalEndTime) {
            adPosition.put(adPositionKey, "post");
        } else {
            adPosition.put(adPositionKey, "mid");
        }
        return adPosition;
    }

    public void release() {
        // Clearing lastAdEvent at the end means repeat filtering starts fresh for the next
        // session.
        inAdBreak = false;

        if (adsLoader != null) {
            adsLoader.contentComplete();
            adsLoader.removeAdErrorListener(this);
            adsLoader.removeAdsLoadedListener(this);
            adsLoader.release();
            adsLoader = null;
        }
        if (streamManager != null) {
            streamManager.destroy();
            streamManager = null;
        }
        unregisterEvents();
        if (adRequester != null) {
            adRequester.registerWithAds();
        }
        lastAdEvent = null;
    }

    public void sendCuePoints(@NonNull PlayerController playerControls, @Nullable List<CuePoint> cuePoints) {
        if (cuePoints != null) {
            List addCue = new ArrayList<>();
            for (int i = 0; i < cuePoints.size(); i++) {
                CuePoint cuePoint = cuePoints.get(i);
                // Cues starting at 0.0 are skipped. For example, start times 0.0 and 300.0 produce
                // a single cue "300.0".
                if (cuePoint.getStartTime() != 0.0d)
                    addCue.add(AdCueFactory.createCue(String.valueOf(cuePoint.getStartTime())));
            }
            playerControls.setAdCues(addCue);
        }
    }

    @NonNull
    public String getPreviousCuePointJson(int time) {
        if (streamManager == null) {
            return "";
        }

        // The incoming time is in seconds and IMA expects milliseconds, so 45 becomes 45000.
        long timeMs = time * 1000L;
        CuePoint previousCuePoint = streamManager.getPreviousCuePointForStreamTimeMs(timeMs);
        // A missing cue or one whose ad already played gives an empty string; otherwise the result
        // is JSON such as {"start":300,"end":330}.
        if (previousCuePoint == null || previousCuePoint.isPlayed()) {
            return "";
        }
        JSONObject json = new JSONObject();
        try {
            json.put("start", previousCuePoint.getStartTime());
            json.put("end", previousCuePoint.getEndTime());
        } catch (JSONException ignoredException) {
            ignoredException.printStackTrace();
        }
        return json.toString();
    }

    public AdEvent createAdEvent(AdEvent.AdEventType type) {
        return new AdEvent() {

            @Override
            public AdEventType getType() {
                return type;
            }

            @Override
            public Ad getAd() {
                // The ad is looked up from the stream manager each time it is asked for, not
                // captured when the event is created.
                return streamManager.getCurrentAd();
            }

            @Override
            public Map<String, String> getAdData() {
                return null;
            }
        };
    }

    public void sendPausedEvent() {
        // Going through onAdEvent applies the same repeat filter and reporting as real IMA events.
        onAdEvent(createAdEvent(AdEvent.AdEventType.PAUSED));
    }

    public void sendResumedEvent() {
        onAdEvent(createAdEvent(AdEvent.AdEventType.RESUMED));
    }

    public void updateSettings(ImaSdkSettings newSettings) {
        sdkSettings = newSettings;
        // The loader is rebuilt first and the player listeners are then re-attached.
        configureAdsLoader();
        registerEvents();
    }

    public void abortAdRequest() {
        // Unlike release, this keeps the loader and stream manager and only detaches from them,
        // then resets the player controls.
        inAdBreak = false;

        if (adsLoader != null) {
            adsLoader.contentComplete();
            adsLoader.removeAdErrorListener(this);
            adsLoader.removeAdsLoadedListener(this);
        }
        unregisterEvents();

        playerControls.reset();
    }

    @Override
    public void onTime(TimeEvent timeEvent) {
        lastTimeEvent = timeEvent;
    }
}
