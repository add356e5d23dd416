/*
 * Drives ad playback through the IMA SDK for a list of ad breaks. playAdBreaks queues the breaks
 * and builds an AdBreakHandler. playNextAdBreak takes the head break and its tag URLs, and
 * requestNextAdTag turns each URL into an AdsRequest on a fresh loader, moving on to the next
 * break once a break's tags run out. When a manager loads, onAdsManagerLoaded attaches listeners
 * that forward ad events to the current handler, show filled companion slots, and advance on
 * errors, completion or content resume. tryFinishAdBreaks unblocks content once the queue is
 * empty, while lifecycle pause and resume reach the ad only while needsResume is set.
 */
package com.jwplayer.ima;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.google.ads.interactivemedia.v3.api.Ad;
import com.google.ads.interactivemedia.v3.api.AdDisplayContainer;
import com.google.ads.interactivemedia.v3.api.AdErrorEvent;
import com.google.ads.interactivemedia.v3.api.AdEvent;
import com.google.ads.interactivemedia.v3.api.AdPodInfo;
import com.google.ads.interactivemedia.v3.api.AdsLoader;
import com.google.ads.interactivemedia.v3.api.AdsManager;
import com.google.ads.interactivemedia.v3.api.AdsManagerLoadedEvent;
import com.google.ads.interactivemedia.v3.api.AdsRequest;
import com.google.ads.interactivemedia.v3.api.CompanionAdSlot;
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory;
import com.google.ads.interactivemedia.v3.api.ImaSdkSettings;
import com.jwplayer.adrequest.AdRequestParams;
import com.jwplayer.ima.factory.AdsLoaderFactory;
import com.jwplayer.lifecycle.LifecycleEvent;
import com.jwplayer.lifecycle.LifecycleEventDispatcher;
import com.jwplayer.lifecycle.LifecycleObserver;
import com.jwplayer.lifecycle.PauseObserver;
import com.jwplayer.lifecycle.ResumeObserver;
import com.jwplayer.pub.api.PauseReason;
import com.jwplayer.pub.api.PlayReason;
import com.jwplayer.pub.api.media.ads.AdBreak;
import com.jwplayer.pub.api.media.ads.AdPosition;
import com.longtailvideo.jwplayer.analytics.AdEventSink;
import com.longtailvideo.jwplayer.bridge.PlayerController;
import com.longtailvideo.jwplayer.bridge.PlayerFacade;
import com.longtailvideo.jwplayer.bridge.events.dispatchers.EventDispatcher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

public class ImaAdController implements AdsLoader.AdsLoadedListener, CompletionListener, LifecycleObserver, PauseObserver, ResumeObserver {
    // Interface
    public AdsManager adsManager;

    // State
    public CopyOnWriteArrayList pendingAdBreaks = new CopyOnWriteArrayList<>();
    /**
     * Replaced on each fresh playAdBreaks call; the listeners read it at event time, so an older
     * manager's events reach the newest handler.
     */
    public AdBreakHandler currentBreakHandler;
    /**
     * The break whose tags are being requested; it is cleared on ALL_ADS_COMPLETED and compared
     * with incoming breaks to detect a repeated request.
     */
    public AdBreak currentAdBreak;
    public AdPosition currentPosition = AdPosition.UNKNOWN;
    /**
     * Tags of the current break not yet requested; requestNextAdTag takes them from the front.
     */
    public CopyOnWriteArrayList pendingTagUrls = new CopyOnWriteArrayList<>();
    /**
     * Copied from playAdBreaks' enableVPAID argument. When true, LOADED is reported as a preroll,
     * cue points go to the player, and finishing the breaks keeps the manager.
     */
    public boolean autoPlayAds = false;
    /**
     * When set, the manager starts as soon as LOADED arrives; it is cleared when ads are disabled.
     */
    public boolean startOnLoad = false;
    /**
     * False from each new request until LOADED, so playAdBreaks only starts a manager that has
     * finished loading.
     */
    public boolean adsLoaded = false;
    /**
     * Result of the coordinator's request; once false, playAdBreaks returns before registering or
     * playing.
     */
    public boolean adsEnabled = true;
    /**
     * Lifecycle pause and resume act on the ad only while this is set. It is cleared by releasing
     * the loader, and by finishing breaks without autoPlayAds.
     */
    public boolean needsResume = false;

    // Final inputs
    public final ImaJsBridge playerBridge;
    public final ImaSdkFactory sdkFactory;
    public final ContentProgressProvider contentProgress;
    public final WebViewTracker adTracker;
    public final ImaVideoAdPlayer adPlaybackControl;
    public final PlayerController playbackControl;
    public final PlayerFacade playerState;
    public final EventDispatcher eventSink;

    public final EventDispatcher errorSink;
    public final AdEventSink adSettings;
    public final AdRequestCoordinator adsStateManager;

    // Dependency injections
    public AdsLoaderFactory adsLoaderFactory;
    public ViewGroup adContainerView;
    public Context context;
    public ImaSdkSettings sdkSettings;
    public java.util.List companionAdSlots;
    public AdErrorEvent.AdErrorListener errorListener;

    // Current staged ad items
    public AdsLoader adsLoader;
    public AdDisplayContainer adDisplayContainer;
    public java.util.List companionSlots;

    public static final String TAG = "g";

    public ImaAdController(ImaJsBridge playerBridge,
                           ImaSdkFactory sdkFactory,
                           ContentProgressProvider contentProgress,
                           WebViewTracker adTracker,
                           ImaVideoAdPlayer adPlaybackControl,
                           PlayerController playbackControl,
                           PlayerFacade playerState,
                           EventDispatcher eventSink,
                           EventDispatcher errorSink,
                           AdRequestCoordinator adsStateManager,
                           AdsLoaderFactory adsLoaderFactory,
                           ViewGroup adContainerView,
                           Context context,
                           ImaSdkSettings sdkSettings,
                           java.util.List companionAdSlots,
                           AdErrorEvent.AdErrorListener errorListener,
                           LifecycleEventDispatcher lifecycleEventDispatcher,
                           Handler handler,
                           AdEventSink adSettings
    ) {
        this.adSettings = adSettings;
        this.playerBridge = playerBridge;
        this.sdkFactory = sdkFactory;
        this.contentProgress = contentProgress;
        this.adTracker = adTracker;
        this.adPlaybackControl = adPlaybackControl;
        this.playbackControl = playbackControl;
        this.playerState = playerState;
        this.eventSink = eventSink;
        this.errorSink = errorSink;

        this.adsStateManager = adsStateManager;
        this.adsLoaderFactory = adsLoaderFactory;
        this.adContainerView = adContainerView;
        this.context = context;
        this.sdkSettings = sdkSettings;
        this.companionAdSlots = companionAdSlots;
        this.errorListener = errorListener;

        // Destroy releases the loader; pause and resume go to onPause and onResume.
        lifecycleEventDispatcher.addObserver(LifecycleEvent.ON_RESUME, this);
        lifecycleEventDispatcher.addObserver(LifecycleEvent.ON_PAUSE, this);
        lifecycleEventDispatcher.addObserver(LifecycleEvent.ON_DESTROY, this);
    }

    @Override
    public void onAdsManagerLoaded(AdsManagerLoadedEvent event) {
        final AdsManager loadedAdsManager = event.getAdsManager();
        // Errors are reported to the current handler, which counts the ad as finished, and then
        // the next tag is requested, so a failing tag falls through to the break's remaining tags
        // and then to later breaks.
        loadedAdsManager.addAdErrorListener(new AdErrorEvent.AdErrorListener() {
            @Override
            public void onAdError(AdErrorEvent event) {
                Log.e("IMADBG", "Ad Error: " + event.getError().getMessage());
                currentBreakHandler.onAdError(event);
                requestNextAdTag();
            }
        });

        loadedAdsManager.addAdEventListener(new AdEvent.AdEventListener() {
            @Override
            public void onAdEvent(AdEvent event) {
                if (!event.getType().equals(AdEvent.AdEventType.AD_PROGRESS)) {
                    Log.e("IMADBG", "Event: " + event.getType());
                }

                // Read at event time, so a manager reports to whatever handler and break are
                // current, not the ones present when it loaded.
                final AdBreakHandler breakHandler = currentBreakHandler;
                final AdPosition position = currentPosition;
                final String offset = currentAdBreak.getOffset();
                final boolean playing = autoPlayAds;

                switch (event.getType()) {
                    case LOADED:
                        AdPosition adPosition = position;
                        // With autoPlayAds, the loaded ad is reported as a preroll whatever its
                        // resolved position.
                        if (playing) {
                            adPosition = AdPosition.PRE;
                        }

                        Map adEventVariable = new HashMap();
                        adEventVariable.put("adposition", adPosition.toString().toLowerCase(Locale.US));
                        adEventVariable.put("offset", offset.toLowerCase(Locale.US));
                        // The report is built with no ad, so it carries position and offset plus
                        // the progress pulled from the ad player.
                        breakHandler.adEventSink.sendEvent(breakHandler.buildReportParams(null, adEventVariable));
                        break;
                    case LOG:
                        Objects.toString(event.getAdData());
                        break;
                    case STARTED:
                        Ad ad = event.getAd();
                        AdPodInfo podInfo = ad.getAdPodInfo();
                        // A pod can announce more ads than the handler's starting count; raising
                        // the total keeps the pod from completing early.
                        if (podInfo != null) {
                            breakHandler.podCounter.raiseTotalAds(podInfo.getTotalAds());
                        }

                        // The first ad of a pod also starts the pod
                        if (breakHandler.podCounter.adsPlayed == 0) {
                            // adsPlayed is zeroed after each completed pod, so this also fires for
                            // the first ad of later pods.
                            breakHandler.onPodStarted(event.getAd(), null);
                        }
                        breakHandler.activeAd = event.getAd();
                        breakHandler.onAdStarted(event.getAd());
                        breakHandler.onAdPlaying(event.getAd(), PlayReason.EXTERNAL);
                        break;
                    case PAUSED:
                        // A pause after a click is reported as click-through; the flag stays set
                        // until the next resume.
                        PauseReason reason = breakHandler.clickedThrough ? PauseReason.CLICK_THROUGH : PauseReason.EXTERNAL;
                        breakHandler.onAdPaused(event.getAd(), reason);
                        break;
                    case RESUMED:
                        PlayReason resumeReason = PlayReason.EXTERNAL;
                        // Only the first resume after a click carries CLICK_THROUGH; clearing the
                        // flag makes later resumes EXTERNAL.
                        if (breakHandler.clickedThrough) {
                            breakHandler.clickedThrough = false;
                            resumeReason = PlayReason.CLICK_THROUGH;
                        }

                        breakHandler.onAdPlaying(event.getAd(), resumeReason);
                        break;
                    case CLICKED:
                        breakHandler.clickedThrough = true;
                        breakHandler.onAdClicked(event.getAd());
                        break;
                    case COMPLETED:
                        // COMPLETED and SKIPPED both clear activeAd and count toward the pod, so a
                        // skip finishes a pod the same way a completion does.
                        breakHandler.activeAd = null;
                        breakHandler.onAdCompleted(event.getAd());
                        breakHandler.podCounter.countAdCompleted(event.getAd());
                        break;
                    case SKIPPED:
                        breakHandler.activeAd = null;
                        breakHandler.onAdSkipped(event.getAd());
                        breakHandler.podCounter.countAdCompleted(event.getAd());
                        break;
                    case CONTENT_RESUME_REQUESTED:
                        // An ad still marked active when content resumes is reported completed
                        // here but is not counted toward the pod.
                        if (breakHandler.activeAd != null) {
                            breakHandler.onAdCompleted(breakHandler.activeAd);
                        }
                        break;
                }

                // COMPANIONS
                switch (event.getType()) {
                    case STARTED: {
                        java.util.List filledCompanionSlots = new ArrayList();
                        // Each slot is shown only if the SDK filled it, and hidden otherwise; the
                        // handler hears only about filled slots, and not at all when none are
                        // filled.
                        for (Object slot : companionSlots) {
                            ((CompanionAdSlot)slot).getContainer().setVisibility(((CompanionAdSlot) slot).isFilled() ? View.VISIBLE : View.GONE);
                            if (((CompanionAdSlot)slot).isFilled()) {
                                filledCompanionSlots.add(slot);
                            }
                        }
                        if (!filledCompanionSlots.isEmpty()) {
                            currentBreakHandler.onCompanionsFilled(filledCompanionSlots);
                        }
                        break;
                    }
                }

                // MANAGER MANAGEMENT
                switch (event.getType()) {
                    case LOADED:
                        adsLoaded = true;

                        // needsResume is set before start so that lifecycle pauses apply to the
                        // starting ad; without startOnLoad, a later repeated playAdBreaks call
                        // starts the manager.
                        if (startOnLoad) {
                            needsResume = true;
                            loadedAdsManager.start();
                        }
                        break;
                    case CONTENT_PAUSE_REQUESTED:
                        // Content is blocked by script in the web player; tryFinishAdBreaks undoes
                        // this through unblockContent.
                        playerBridge.jsExecutor.evaluate("playerInstance.plugins.imaPluginSdk.blockContent();");
                        break;
                    case ALL_ADS_COMPLETED:
                        // Clearing the break first means a later playAdBreaks call never treats it
                        // as the same break.
                        currentAdBreak = null;
                        releaseAdsLoader();
                        playNextAdBreak();
                        break;
                    case CLICKED:
                        // A click also pauses the main player, giving the click-through reason.
                        playbackControl.pause(PauseReason.CLICK_THROUGH);
                        break;
                    case RESUMED:
                        // Setting needsResume again lets lifecycle pause and resume reach this ad
                        // even after a loader release cleared the flag.
                        needsResume = true;
                        adPlaybackControl.resumeFromLifecycle();
                        break;
                    case CONTENT_RESUME_REQUESTED:
                        // While breaks are still queued this does nothing, and the next break
                        // starts from ALL_ADS_COMPLETED.
                        tryFinishAdBreaks();
                        break;
                }
            }
        });
        loadedAdsManager.init();

        // Cue points are sent only with autoPlayAds; each SDK cue point is unboxed from Float into
        // the array the bridge takes.
        if (autoPlayAds) {
            java.util.List cuePoints = loadedAdsManager.getAdCuePoints();
            float[] floatPoints = new float[cuePoints.size()];
            for (int i = 0; i < cuePoints.size(); i++) {
                floatPoints[i] = (Float)cuePoints.get(i);
            }
            playerBridge.setCues(floatPoints);
        }

        // Stored last, so skip, pause and discard return early until a manager has loaded.
        adsManager = loadedAdsManager;
    }

    @Override
    public void onDestroy() {
        // Lifecycle destroy releases only the loader; destroy() also tears down the manager and
        // the tracker's web view.
        releaseAdsLoader();
    }

    @Override
    public void onPause() {
        // The flag is kept here, so onResume resumes the ad paused by this pause.
        if (needsResume) {
            setAdPaused(true);
        }
    }

    @Override
    public void onResume() {
        // Without needsResume, an activity resume leaves the ad alone, for example after the
        // breaks finish without autoPlayAds.
        if (needsResume) {
            setAdPaused(false);
        }
    }

    public void setContentMuted(boolean value) {
        this.adPlaybackControl.applyMuteState(value);
    }

    public void discardCurrentAdBreak() {
        if (adsManager == null) {
            return;
        }

        adsManager.discardAdBreak();
    }

    public void skipAd() {
        if (adsManager == null) {
            return;
        }

        adsManager.skip();
    }

    public void setAdPaused(boolean paused) {
        if (adsManager == null) {
            return;
        }

        // Unmuted ads pause through the ad player and muted ones through the manager, while resume
        // always goes through the manager.
        if (paused) {
            if (!playerState.isMuted()) {
                adPlaybackControl.pauseAd(null);
            } else {
                adsManager.pause();
            }
        } else {
            adsManager.resume();
        }
    }

    @Override
    public void onComplete(boolean enabled) {
        // Called by the coordinator, possibly after playAdBreaks has returned; disabling drops the
        // queued breaks and start-on-load, then unblocks content.
        adsEnabled = enabled;

        if (!enabled) {
            startOnLoad = false;
            pendingAdBreaks.clear();
            tryFinishAdBreaks();
        }
    }

    public void playAdBreaks(java.util.List breaks, boolean enableVPAID, boolean startOnLoad) {
        // An empty list is ignored; otherwise the first tag of the first break becomes the
        // handler's content id.
        if (breaks.isEmpty()) {
            return;
        }

        final int breakCount = breaks.size();
        final String firstTagURL = (String) ((AdBreak)breaks.get(0)).getTags().get(0);
        final String contentId = ((AdBreak)breaks.get(0)).getOffset();

        if (!adsEnabled) {
            return;
        }

        // Register for the request coordinator's completion
        adsStateManager.register(this);

        this.autoPlayAds = enableVPAID;
        this.startOnLoad = startOnLoad;

        if (currentAdBreak != null) {
            boolean sameURLs = currentAdBreak.getTags().equals(((AdBreak) breaks.get(0)).getTags());
            boolean hasValidContentId = !((AdBreak) breaks.get(0)).getOffset().equals("");
            boolean sameContentId = currentAdBreak.getOffset().equals(((AdBreak) breaks.get(0)).getOffset());

            // When the playing break is requested again with the same tags and the same offset,
            // which must not be empty, no new request is sent: only the pod total is raised to the
            // list size, and an already loaded manager starts if asked.
            if (hasValidContentId && sameURLs && sameContentId) {
                // Just raise the total count of ads in progress, if necessary.
                currentBreakHandler.podCounter.raiseTotalAds(breakCount);

                if (startOnLoad && adsLoaded) {
                    adsManager.start();
                }

                return;
            }
        }

        // A different break list replaces the queue and gets a new handler sized to the list
        // length.
        pendingAdBreaks.clear();
        pendingAdBreaks.addAll(breaks);
        AdBreak adBreak = (AdBreak) breaks.get(0);

        // This position stays with the handler; playNextAdBreak resolves a position again for each
        // break.
        AdPosition adPosition = AdPositionResolver.resolve(adBreak);

        currentBreakHandler = new AdBreakHandler(
            firstTagURL,
            adSettings,
            errorSink,
            eventSink,
            adPlaybackControl,
            adPosition,
            breakCount
        );

        this.adPlaybackControl.setAdHandler(currentBreakHandler);
        // With a manager already present, it is destroyed before the new breaks are requested.
        if (adsManager != null) {
            adsManager.destroy();
            adsManager = null;
        }

        playNextAdBreak();
    }

    public void destroy() {
        if (adsManager != null) {
            adsManager.destroy();
            adsManager = null;
        }

        if (adTracker != null) {
            adTracker.removeWebView();
        }

        releaseAdsLoader();
    }

    private void playNextAdBreak() {
        // The tracker's web view is dropped before every break, even when the queue is already
        // empty.
        adTracker.removeWebView();
        // Finishing returns true on an empty queue, so nothing is taken from an empty list.
        if (tryFinishAdBreaks()) {
            return;
        }

        final AdBreak adBreak = (AdBreak) pendingAdBreaks.get(0);
        // The break leaves the queue as it becomes current, so pendingAdBreaks holds only breaks
        // not yet started.
        currentAdBreak = adBreak;
        currentPosition = AdPositionResolver.resolve(adBreak);

        pendingTagUrls.clear();
        pendingTagUrls.addAll(adBreak.getTags());
        pendingAdBreaks.remove(0);

        requestNextAdTag();
    }

    private boolean tryFinishAdBreaks() {
        if (pendingAdBreaks.size() > 0) {
            return false;
        }

        // Content is unblocked each time the queue is empty, even when no manager exists.
        playerBridge.unblockContent();
        if (adsManager != null) {
            // With autoPlayAds, the manager and needsResume are kept; otherwise the manager is
            // destroyed and lifecycle pause and resume stop reaching it.
            if (!autoPlayAds) {
                adsManager.destroy();
                adsManager = null;

                needsResume = false;
            }
        }

        return true;
    }

    private void requestNextAdTag() {
        // playNextAdBreak and requestNextAdTag call each other until a break with a tag is found
        // or the queue empties.
        if (pendingTagUrls.size() <= 0) {
            playNextAdBreak();
            return;
        }

        final String adTagUrl = (String)pendingTagUrls.get(0);
        pendingTagUrls.remove(0);

        // The handler's content id follows the tag being requested.
        currentBreakHandler.setContentId(adTagUrl);
        final AdsRequest request = sdkFactory.createAdsRequest();
        request.setAdTagUrl(adTagUrl);
        AdRequestParams.applyBreakParams(request, currentAdBreak.getCustomParams());

        request.setContentProgressProvider(contentProgress);
        request.setAdWillPlayMuted(
            playerState.isMuted()
        );

        // Cleared before the request, so playAdBreaks does not start a manager left over from an
        // earlier tag.
        this.adsLoaded = false;

        // Each request gets its own display container over the same view, with the ad player as
        // its video player.
        adDisplayContainer = ImaSdkFactory.createAdDisplayContainer(adContainerView, adPlaybackControl);
        companionSlots = new java.util.ArrayList();
        java.util.Iterator iter = companionAdSlots.iterator();

        // Configured companion slots cannot be applied; a non-empty list fails here
        if (iter.hasNext()) {
            iter.next();
            sdkFactory.createCompanionAdSlot();
            throw new NullPointerException();
        }

        adDisplayContainer.setCompanionSlots(companionSlots);

        // The previous manager and loader are released before a new loader is created.
        if (adsManager != null) {
            adsManager.destroy();
            adsManager = null;
        }
        // Releasing the loader also clears needsResume, which stays off until LOADED with
        // startOnLoad or a RESUMED event sets it again.
        releaseAdsLoader();

        // The controller passes itself as the loaded listener, so the new manager arrives in
        // onAdsManagerLoaded.
        adsLoader = AdsLoaderFactory.createLoader(
            sdkFactory,
            adDisplayContainer,
            context,
            sdkSettings,
            errorListener,
            this
        );
        adsLoader.requestAds(request);
    }

    private void releaseAdsLoader() {
        if (adsLoader != null) {
            // Both listeners are removed before release, so the old loader no longer calls this
            // controller.
            adsLoader.removeAdErrorListener(errorListener);
            adsLoader.removeAdsLoadedListener(this);
            adsLoader.release();
            adsLoader = null;

            // needsResume is cleared only when a loader actually existed.
            needsResume = false;
        }
    }

    public AdBreakHandler getAdBreakHandler() {
        return this.currentBreakHandler;
    }
}
