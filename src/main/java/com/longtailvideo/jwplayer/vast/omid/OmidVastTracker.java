/*
 * Reports VAST ad playback to an OM SDK measurement session for each ad that lists verification
 * vendors. Ad, volume, mute, fullscreen, setup and destroy events reach the tracker through the
 * dispatchers it joins in its constructor. Player setup resets state and reads the OMID config. An
 * impression then does one of two things: it passes each vendor's tracking URLs to
 * verificationReporter with a reason code, or it builds a session, attaches media and ad event
 * objects, registers the view tree and loads the ad properties. Events that arrive once tracking
 * is possible but before the session is loaded are queued in pendingActions and replayed when the
 * impression finishes; complete or skip closes the session.
 */
package com.longtailvideo.jwplayer.vast.omid;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.iab.omid.library.jwplayer.a.i_2;
import com.iab.omid.library.jwplayer.a.m;
import com.iab.omid.library.jwplayer.a.q;
import com.jwplayer.api.FriendlyAdObstructionList;
import com.jwplayer.lifecycle.LifecycleEvent;
import com.jwplayer.lifecycle.LifecycleEventDispatcher;
import com.jwplayer.lifecycle.LifecycleObserver;
import com.jwplayer.playerevents.PlayerConfigEvent;
import com.jwplayer.player.setup.events.PlayerSetupEvents$OnPlayerConfigListener;
import com.jwplayer.pub.api.FriendlyAdObstructions;
import com.jwplayer.pub.api.PlayerState;
import com.jwplayer.pub.api.configuration.PlayerConfig;
import com.jwplayer.pub.api.configuration.ads.AdvertisingConfig;
import com.jwplayer.pub.api.configuration.ads.AdvertisingWithVastCustomizations;
import com.jwplayer.pub.api.configuration.ads.OmidConfig;
import com.jwplayer.pub.api.configuration.ads.VerificationVendor;
import com.jwplayer.pub.api.events.AdClickEvent;
import com.jwplayer.pub.api.events.AdCompleteEvent;
import com.jwplayer.pub.api.events.AdImpressionEvent;
import com.jwplayer.pub.api.events.AdPauseEvent;
import com.jwplayer.pub.api.events.AdPlayEvent;
import com.jwplayer.pub.api.events.AdSkippedEvent;
import com.jwplayer.pub.api.events.AdTimeEvent;
import com.jwplayer.pub.api.events.FullscreenEvent;
import com.jwplayer.pub.api.events.MuteEvent;
import com.jwplayer.pub.api.events.VolumeEvent;
import com.jwplayer.pub.api.events.listeners.AdvertisingEvents$OnAdClickListener;
import com.jwplayer.pub.api.events.listeners.AdvertisingEvents$OnAdCompleteListener;
import com.jwplayer.pub.api.events.listeners.AdvertisingEvents$OnAdImpressionListener;
import com.jwplayer.pub.api.events.listeners.AdvertisingEvents$OnAdPauseListener;
import com.jwplayer.pub.api.events.listeners.AdvertisingEvents$OnAdPlayListener;
import com.jwplayer.pub.api.events.listeners.AdvertisingEvents$OnAdSkippedListener;
import com.jwplayer.pub.api.events.listeners.AdvertisingEvents$OnAdTimeListener;
import com.jwplayer.pub.api.events.listeners.VideoPlayerEvents$OnFullscreenListener;
import com.jwplayer.pub.api.events.listeners.VideoPlayerEvents$OnMuteListener;
import com.jwplayer.pub.api.events.listeners.VideoPlayerEvents$OnVolumeListener;
import com.jwplayer.pub.api.media.ads.AdClient;
import com.jwplayer.pub.view.JWPlayerView;
import com.longtailvideo.jwplayer.R$raw;
import com.longtailvideo.jwplayer.bridge.events.handlers.EventDispatcher;
import com.longtailvideo.jwplayer.bridge.events.handlers.FullscreenEventBus;
import com.longtailvideo.jwplayer.bridge.events.handlers.PlayerEventDispatcher;
import com.longtailvideo.jwplayer.bridge.events.handlers.VolumeEventDispatcher;
import com.longtailvideo.jwplayer.events.types.AdEventType;
import com.longtailvideo.jwplayer.events.types.MuteVolumeEventType;
import com.longtailvideo.jwplayer.events.types.PlayerEventType;
import com.longtailvideo.jwplayer.events.types.UiEventType;
import com.longtailvideo.jwplayer.utils.RawResourceReader;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

/**
 * Keeps at most one session at a time in adSession. Each ad, volume, mute and fullscreen handler
 * except onAdImpression first checks isReadyToTrack. It then queues a replay of itself while
 * sessionStarted is false, or acts on the live session once it is true.
 */
public final class OmidVastTracker implements
        PlayerSetupEvents$OnPlayerConfigListener,
        LifecycleObserver,
        AdvertisingEvents$OnAdClickListener,
        AdvertisingEvents$OnAdCompleteListener,
        AdvertisingEvents$OnAdImpressionListener,
        AdvertisingEvents$OnAdPauseListener,
        AdvertisingEvents$OnAdPlayListener,
        AdvertisingEvents$OnAdSkippedListener,
        AdvertisingEvents$OnAdTimeListener,
        VideoPlayerEvents$OnFullscreenListener,
        VideoPlayerEvents$OnMuteListener,
        VideoPlayerEvents$OnVolumeListener {

    /**
     * Root of the view tree handed to the session at impression; cleared on destroy.
     */
    public View playerView;
    public Context context;
    public EventDispatcher adEventDispatcher;
    public AdEventSource adEventSource;
    public VolumeEventDispatcher volumeEvents;
    public FullscreenEventBus fullscreenEvents;
    public PlayerEventDispatcher setupEvents;
    /**
     * Receives tracking URLs, each with a reason code, whenever a vendor cannot be measured.
     */
    public VerificationReporter verificationReporter;

    public OmidHelper durationHelper;
    public RawResourceReader resourceReader;

    /**
     * Created in onAdImpression and cleared by reset together with adSession and adEvents; every
     * handler that sends a media event reads it.
     */
    public com.iab.omid.library.jwplayer.a.a.b_2 mediaEvents;
    /**
     * Built once in the constructor from the fixed name and "android-" plus the player version,
     * and given to every session context.
     */
    public final com.iab.omid.library.jwplayer.a.n_2 partner;
    public com.iab.omid.library.jwplayer.a.a_2 adEvents;
    /**
     * Content of the bundled raw resource; null or empty makes hasOmSdkScript false, so
     * impressions fall back to reporting URLs.
     */
    public String omSdkScript;

    /**
     * Latest progress band already handled for the current ad; onAdTime only acts on a later band,
     * so each quartile event goes out once per ad.
     */
    public QuartileState quartileState = QuartileState.UNKNOWN;
    /**
     * Volume as a 0 to 1 fraction (the event's percent divided by 100); 0 is sent instead while
     * muted.
     */
    public float mediaVolume = 1f;
    public boolean muted = false;
    /**
     * Set from the VAST advertising config on setup; while null, isOmidEnabled is false and no
     * session is built.
     */
    public OmidConfig omidConfig;

    public final AdMetadata adMetadata;
    public final FriendlyAdObstructions friendlyObstructions;

    /**
     * Set at each impression from whether the ad lists any verification vendor; one of the three
     * conditions in isReadyToTrack.
     */
    public boolean hasVerificationVendors = false;
    /**
     * Reason passed with tracking URLs when OMID is off or the script is missing: 3 after a failed
     * script load, otherwise 1 (see reset and loadOmSdkScript).
     */
    public int trackingReason = 1;

    /**
     * Taken from the config's autostart flag and passed into the ad properties at impression.
     */
    public boolean autoPlay = false;
    /**
     * True from an impression or time tick until complete or skip; mute, volume and fullscreen
     * events are ignored while it is false.
     */
    public boolean adStarted = false;
    /**
     * Becomes true only at the end of onAdImpression, after the ad properties are loaded; until
     * then handlers queue their work.
     */
    public boolean sessionStarted = false;

    public com.iab.omid.library.jwplayer.a.b_2 adSession;
    /**
     * Runnables that replay early events; emptied by reset and drained at the end of
     * onAdImpression.
     */
    public final PendingActionQueue pendingActions;

    /**
     * Stores collaborators and registers this tracker for six ad events, volume, mute, fullscreen,
     * setup and lifecycle destroy. It then loads the script and builds the partner object.
     */
    public OmidVastTracker(JWPlayerView playerView, String playerVersion, Context context,
                           EventDispatcher adEventDispatcher, VolumeEventDispatcher volumeEvents,
                           FullscreenEventBus fullscreenEvents, PlayerEventDispatcher setupEvents,
                           VerificationReporter verificationReporter, LifecycleEventDispatcher lifecycleEvents,
                           AdEventSource adEventSource, OmidHelper durationHelper, RawResourceReader resourceReader,
                           PendingActionQueue pendingActions, FriendlyAdObstructionList obstructions,
                           AdMetadata adMetadata) {

        this.playerView = playerView;
        this.context = context;
        this.adEventDispatcher = adEventDispatcher;
        this.adEventSource = adEventSource;
        this.durationHelper = durationHelper;
        this.resourceReader = resourceReader;
        this.friendlyObstructions = obstructions;
        this.adMetadata = adMetadata;

        this.adEventDispatcher.addListener(AdEventType.AD_PLAY, this);
        this.adEventDispatcher.addListener(AdEventType.AD_PAUSE, this);
        this.adEventDispatcher.addListener(AdEventType.AD_CLICK, this);
        this.adEventDispatcher.addListener(AdEventType.AD_IMPRESSION, this);
        this.adEventDispatcher.addListener(AdEventType.AD_TIME, this);
        this.adEventDispatcher.addListener(AdEventType.AD_COMPLETE, this);

        this.volumeEvents = volumeEvents;
        this.volumeEvents.addListener(MuteVolumeEventType.VOLUME, this);
        this.volumeEvents.addListener(MuteVolumeEventType.MUTE, this);

        this.fullscreenEvents = fullscreenEvents;
        this.fullscreenEvents.addListener(UiEventType.FULLSCREEN, this);

        this.setupEvents = setupEvents;
        this.setupEvents.addListener(PlayerEventType.SETUP, this);

        this.verificationReporter = verificationReporter;
        lifecycleEvents.addObserver(LifecycleEvent.ON_DESTROY, this);

        this.pendingActions = pendingActions;

        // Must run after context is assigned, because it reads resources through it; a failed read
        // leaves omSdkScript null and trackingReason at 3.
        loadOmSdkScript();
        com.iab.omid.library.jwplayer.a_2.a(this.context);
        String pName = "Jwplayer";
        String pVersion = "android-" + playerVersion;
        com.iab.omid.library.jwplayer.h.g_2.a(pName, "Name is null or empty");
        com.iab.omid.library.jwplayer.h.g_2.a(pVersion, "Version is null or empty");
        this.partner = new com.iab.omid.library.jwplayer.a.n_2(pName,pVersion);
    }

    /**
     * Replay entry for a queued fullscreen event; by the time it runs sessionStarted is true, so
     * onFullscreen sends instead of queuing.
     */
    private void replayFullscreenEvent(FullscreenEvent event) {
        onFullscreen(event);
    }

    /**
     * When a session exists, makes the same two calls as onAdSkipped and then drops the session,
     * media events and ad events. After that it restores every per-ad and per-config value and
     * empties the queue. Setup and destroy both call it.
     */
    private void reset() {
        if (adSession != null) {
            mediaEvents.a();
            adSession.b();
            adSession = null;
            mediaEvents = null;
            adEvents = null;
        }
        resetState();

        mediaVolume = 1f;
        muted = false;
        omidConfig = null;
        // The reason returns to 1 only if the script is present, so a script that still fails to
        // load keeps URLs reported with 3 across setups.
        trackingReason = hasOmSdkScript() ? 1 : 3;
        autoPlay = false;

        pendingActions.clear();
    }

    /**
     * All three must hold: the current ad listed vendors, the script loaded, and the config
     * enables OMID. Before the first impression hasVerificationVendors is false, so nothing is
     * tracked.
     */
    private boolean isReadyToTrack() {
        return hasVerificationVendors &&
                hasOmSdkScript() &&
                isOmidEnabled();
    }

    /**
     * Clears only the per-ad flags. Volume, mute, config and the queue stay as they are, so ending
     * one ad does not undo setup.
     */
    private void resetState() {
        quartileState = QuartileState.UNKNOWN;
        adStarted = false;
        sessionStarted = false;
    }

    @Override
    public void onAdComplete(AdCompleteEvent event) {
        // Cleared before the readiness check, so later mute, volume and fullscreen events are
        // dropped even when nothing is tracked.
        adStarted = false;
        if (!isReadyToTrack()) {
            return;
        }

        // A completion that arrives before the session is loaded is queued, and the replay runs it
        // after the impression.
        if (!sessionStarted) {
            pendingActions.add(() -> replayAdComplete(event));
            return;
        }

        // Passes the event name "complete" with no payload, then calls adSession.b() and drops the
        // session so that the next impression builds a new one.
        com.iab.omid.library.jwplayer.h.g_2.b(mediaEvents.a);
        mediaEvents.a.c_3.a("complete", null);
        adSession.b();
        adSession = null;
        resetState();
    }

    /**
     * Passes "pause" to the live session's media events, or queues itself while the session is not
     * loaded.
     */
    @Override
    public void onAdPause(AdPauseEvent event){
        if (!isReadyToTrack()) {
            return;
        }

        if (!sessionStarted) {
            pendingActions.add(() -> replayAdPause(event));
            return;
        }
        com.iab.omid.library.jwplayer.h.g_2.b(mediaEvents.a);
        mediaEvents.a.c_3.a("pause", null);
    }

    @Override
    public void onAdPlay(AdPlayEvent event) {
        if (!isReadyToTrack()) {
            return;
        }

        if (!sessionStarted) {
            pendingActions.add(() -> replayAdPlay(event));
            return;
        }
        // Only a play coming out of PAUSED is sent, as "resume"; a play from any other state sends
        // nothing here, since "start" comes from onAdTime.
        if (event.getOldState() == PlayerState.PAUSED){
            com.iab.omid.library.jwplayer.h.g_2.b(mediaEvents.a);
            mediaEvents.a.c_3.a("resume", null);
        }
    }

    /**
     * Builds and loads a session for the new ad. Unlike the other handlers it never queues itself;
     * its last step replays everything queued so far.
     */
    @Override
    public void onAdImpression(AdImpressionEvent event) {
        adStarted = true;
        List<VerificationVendor> verificationMethods = event.getVerificationVendors();
        // A null list and an empty list both count as no vendors; the method then stops, and the
        // false flag keeps the other handlers idle.
        hasVerificationVendors = verificationMethods != null && !verificationMethods.isEmpty();
        if (!hasVerificationVendors) {
            return;
        }

        // When the ad has vendors but measurement cannot run, every tracking URL of every vendor
        // is reported with trackingReason and no session is made.
        if (!isOmidEnabled() || !hasOmSdkScript()) {
            for (VerificationVendor v : verificationMethods) {
                for (String verifUrl : (List<String>) v.getTrackingUrls()) {
                    verificationReporter.report(verifUrl, trackingReason);
                }
            }
            return;
        }

        List<q> res = new ArrayList<>();
        List<String> vendorsFilter = omidConfig.getAllowedVendors();
        // Walks the vendors from last to first, so resources end up in reverse list order: vendors
        // [A, B] give resources [B, A].
        for (int i = verificationMethods.size() - 1; i >= 0; i--) {
            VerificationVendor vv = verificationMethods.get(i);

            // An allow list that is null or empty admits every vendor. Otherwise a vendor whose
            // key is not in the list is skipped, and its URLs are reported with reason 1.
            if (vendorsFilter != null && !vendorsFilter.isEmpty() && !vendorsFilter.contains(vv.getVendorKey())) {
                for (String verifUrl : (List<String>) vv.getTrackingUrls()) {
                    verificationReporter.report(verifUrl, 1);
                }
                continue;
            }

            URL jsUrl;
            try {
                // A resource URL that cannot be parsed skips only this vendor and reports its URLs
                // with reason 3; the remaining vendors are still processed.
                jsUrl = new URL(vv.getResourceUrl());
            } catch (MalformedURLException e) {
                for (String verifUrl : (List<String>) vv.getTrackingUrls()) {
                    verificationReporter.report(verifUrl, 3);
                }
                continue;
            }
            String params = vv.getVerificationParameters();
            // With non-empty parameters the resource carries the vendor key, URL and parameters;
            // otherwise only the URL is passed and the other two are null.
            if (params != null && !params.isEmpty()) {
                String vendorKey = vv.getVendorKey();
                com.iab.omid.library.jwplayer.h.g_2.a(vendorKey, "VendorKey is null or empty");
                com.iab.omid.library.jwplayer.h.g_2.a(jsUrl, "ResourceURL is null");
                com.iab.omid.library.jwplayer.h.g_2.a(params, "VerificationParameters is null or empty");
                res.add(new q(vendorKey, jsUrl, params));
            } else{
                com.iab.omid.library.jwplayer.h.g_2.a(jsUrl, "ResourceURL is null");
                res.add(new q(null, jsUrl, null));
            }
        }

        // Built from fixed enum values, so every ad uses the same configuration.
        com.iab.omid.library.jwplayer.a.c cfg = com.iab.omid.library.jwplayer.a.c.a(
                com.iab.omid.library.jwplayer.a.f_2.VIDEO,
                com.iab.omid.library.jwplayer.a.j_2.VIEWABLE,
                m.NATIVE,
                m.NATIVE
        );
        String script = omSdkScript;
        String customReferenceData = omidConfig.getCustomReferenceData();
        com.iab.omid.library.jwplayer.h.g_2.a(partner, "Partner is null");
        com.iab.omid.library.jwplayer.h.g_2.a((Object) script, "OM SDK JS script content is null");
        com.iab.omid.library.jwplayer.h.g_2.a(res, "VerificationScriptResources is null");
        // Custom reference data longer than 256 characters throws here, before any session exists;
        // exactly 256 is accepted.
        if (customReferenceData != null && customReferenceData.length() > 256) {
            throw new IllegalArgumentException("CustomReferenceData is greater than 256 characters");
        }
        com.iab.omid.library.jwplayer.a.d ctx = new com.iab.omid.library.jwplayer.a.d(
                partner,
                null,
                script,
                res,
                null,
                customReferenceData,
                com.iab.omid.library.jwplayer.a.e_2.NATIVE);

        com.iab.omid.library.jwplayer.h.g_2.a();
        com.iab.omid.library.jwplayer.h.g_2.a(cfg, "AdSessionConfiguration is null");
        com.iab.omid.library.jwplayer.h.g_2.a(ctx, "AdSessionContext is null");
        // A session left over from an earlier ad gets adSession.b() before the field is
        // overwritten.
        if (adSession != null) {
            adSession.b();
        }
        // The new session is stored in adSession before the media and ad event objects are
        // attached. Each attach is guarded by a check that throws IllegalStateException with the
        // message shown.
        com.iab.omid.library.jwplayer.a.r session = new com.iab.omid.library.jwplayer.a.r(cfg, ctx);
        adSession = session;

        com.iab.omid.library.jwplayer.h.g_2.a(session, "AdSession is null");
        if (m.NATIVE != session.a.b) {
            throw new IllegalStateException("Cannot create MediaEvents for JavaScript AdSession");
        }
        if (session.d) {
            throw new IllegalStateException("AdSession is started");
        }
        com.iab.omid.library.jwplayer.h.g_2.a(session);
        if (session.c_3.c_3 != null) {
            throw new IllegalStateException("MediaEvents already exists for AdSession");
        }
        // The media events object is stored both on the session and in mediaEvents, which every
        // later handler reads.
        com.iab.omid.library.jwplayer.a.a.b_2 createdMediaEvents = new com.iab.omid.library.jwplayer.a.a.b_2(session);
        session.c_3.c_3 = createdMediaEvents;
        mediaEvents = createdMediaEvents;

        com.iab.omid.library.jwplayer.a.b_2 currentSession = adSession;
        com.iab.omid.library.jwplayer.a.r sessionImpl = (com.iab.omid.library.jwplayer.a.r) currentSession;
        com.iab.omid.library.jwplayer.h.g_2.a(currentSession, "AdSession is null");
        if (sessionImpl.c_3.b != null) {
            throw new IllegalStateException("AdEvents already exists for AdSession");
        }
        com.iab.omid.library.jwplayer.h.g_2.a(sessionImpl);
        // Attached the same way as the media events; a second attach to the same session would
        // throw.
        com.iab.omid.library.jwplayer.a.a_2 createdAdEvents = new com.iab.omid.library.jwplayer.a.a_2(sessionImpl);
        sessionImpl.c_3.b = createdAdEvents;
        adEvents = createdAdEvents;

        // playerView is handed to the session before the obstructions and controls below are
        // added.
        adSession.a(playerView);

        // Friendly obstructions are not handled here; any entry in the list ends in an exception.
        Iterator obstructions = friendlyObstructions.getList().iterator();
        if (obstructions.hasNext()) {
            android.support.v4.media.a_2.a(obstructions.next());
            throw null;
        }

        // The player view and all of its descendants are registered as player controls.
        List<View> views = new ArrayList<>();
        // Breadth-first walk: views are taken from the front of pendingViews, so a view is listed
        // before its children. A root with children X and Y, where X has child Z, yields [root, X,
        // Y, Z].
        List<View> pendingViews = new ArrayList<>();
        pendingViews.add(playerView);
        while (!pendingViews.isEmpty()) {
            View view = pendingViews.remove(0);
            views.add(view);
            if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                int childCount = group.getChildCount();
                for (int child = 0; child < childCount; child++) {
                    pendingViews.add(group.getChildAt(child));
                }
            }
        }
        for (View v : views) {
            adSession.a(v, i_2.VIDEO_CONTROLS, "Player Controls");
        }

        adSession.a();

        // With a skip offset present, the properties are marked skippable (true) and given that
        // offset as a float; without one they get false and null. Both branches pass autoPlay and
        // the position from OmidHelper.toPosition.
        Integer skipOffset = event.getSkipOffset();
        com.iab.omid.library.jwplayer.a.a.e_2 adProperties;
        if (skipOffset != null) {
            com.iab.omid.library.jwplayer.a.a.d position = OmidHelper.toPosition(event.getAdPosition());
            com.iab.omid.library.jwplayer.h.g_2.a(position, "Position is null");
            adProperties = new com.iab.omid.library.jwplayer.a.a.e_2(true, skipOffset.floatValue(), autoPlay, position);
        } else {
            com.iab.omid.library.jwplayer.a.a.d position = OmidHelper.toPosition(event.getAdPosition());
            com.iab.omid.library.jwplayer.h.g_2.a(position, "Position is null");
            adProperties = new com.iab.omid.library.jwplayer.a.a.e_2(false, null, autoPlay, position);
        }

        // The properties are converted to JSON and passed to the loaded session. The impression
        // itself is published later, on the first START band in onAdTime.
        com.iab.omid.library.jwplayer.a.a_2 events = adEvents;
        com.iab.omid.library.jwplayer.h.g_2.a(adProperties, "VastProperties is null");
        com.iab.omid.library.jwplayer.h.g_2.b(events.a);
        com.iab.omid.library.jwplayer.h.g_2.c(events.a);
        com.iab.omid.library.jwplayer.a.r loadedSession = events.a;
        JSONObject properties = adProperties.a();
        loadedSession.d();
        loadedSession.c_3.a(properties);
        loadedSession.h = true;

        // Iterates over a copy: the queue is cleared and sessionStarted set first, so the replayed
        // handlers send their events instead of queuing again.
        List<Object> queued = new ArrayList<>(pendingActions.actions);
        pendingActions.clear();
        sessionStarted = true;
        for (Object action : queued) {
            ((Runnable) action).run();
        }
    }

    /**
     * The flag is stored even when nothing is tracked, so the first start payload and later volume
     * changes send 0 while muted.
     */
    @Override
    public void onMute(MuteEvent event) {
        muted = event.getMute();
        if (!isReadyToTrack() || !adStarted) {
            return;
        }

        if (!sessionStarted) {
            pendingActions.add(() -> replayMute(event));
            return;
        }
        muted = event.getMute();
        // Muting sends 0; unmuting sends the last stored mediaVolume.
        mediaEvents.b(muted ? 0 : mediaVolume);
    }

    /**
     * Sends adUserInteraction with interactionType CLICK. While the session is not loaded, it
     * queues the click through handleAdClick.
     */
    @Override
    public void onAdClick(AdClickEvent event) {
        if (!isReadyToTrack()) {
            return;
        }

        if (!sessionStarted) {
            pendingActions.add(() -> handleAdClick(event));
            return;
        }

        com.iab.omid.library.jwplayer.a.a.a_2 interaction = com.iab.omid.library.jwplayer.a.a.a_2.CLICK;
        com.iab.omid.library.jwplayer.h.g_2.a(interaction, "InteractionType is null");
        com.iab.omid.library.jwplayer.h.g_2.b(mediaEvents.a);
        JSONObject object = new JSONObject();
        com.iab.omid.library.jwplayer.h.c.a(object, "interactionType", interaction);
        mediaEvents.a.c_3.a("adUserInteraction", object);
    }

    /**
     * Replay entry for queued clicks; it re-enters onAdClick, which now sees sessionStarted and
     * sends.
     */
    public void handleAdClick(AdClickEvent event) {
        onAdClick(event);
    }

    @Override
    public void onAdSkipped(AdSkippedEvent event) {
        // Cleared before the readiness check, as in onAdComplete.
        adStarted = false;
        if (!isReadyToTrack()) {
            return;
        }

        if (!sessionStarted) {
            pendingActions.add(() -> replayAdSkipped(event));
            return;
        }

        // When the session is live, makes the same two closing calls as reset, drops adSession and
        // clears the quartile state and flags.
        mediaEvents.a();
        adSession.b();
        adSession = null;
        resetState();
    }

    /**
     * Maps playback progress to quartile bands and sends each band's event once, in order. The
     * START band also publishes the impression and the start payload.
     */
    @Override
    public void onAdTime(AdTimeEvent event) {
        // Set on every tick, so time updates also enable mute, volume and fullscreen handling.
        adStarted = true;
        if (!isReadyToTrack()) {
            return;
        }
        double duration = event.getDuration();
        double position = event.getPosition();
        // A zero duration would divide by zero, so that tick is ignored and the band is decided on
        // the next tick that has a duration.
        if (duration == 0.0)
            return;
        // The ratio is tested against 0, 0.25, 0.5 and 0.75 in turn. For example, position 12 of
        // duration 30 gives 0.4, which lies between 0.25 and 0.5 and maps to FIRST.
        double pos = position/duration;
        QuartileState newState;
        if (OmidHelper.isBelow(pos, 0.0))
            newState = QuartileState.UNKNOWN;
        else if (OmidHelper.isBelow(pos, 0.25))
            newState = QuartileState.START;
        else if (OmidHelper.isBelow(pos, 0.5))
            newState = QuartileState.FIRST;
        else if (OmidHelper.isBelow(pos, 0.75))
            newState = QuartileState.SECOND;
        else
            newState = QuartileState.THIRD;

        // Only a band later than the stored one goes on; the same or an earlier band, as after a
        // backward seek, is dropped. A jump from START straight to SECOND sends midpoint only,
        // never firstQuartile.
        if ((newState == quartileState) ||
                (newState.ordinal() <= quartileState.ordinal())) {
            return;
        }

        // quartileState is not updated while queuing, so every qualifying tick is queued. The
        // replays run in order and send each band once.
        if (!sessionStarted) {
            pendingActions.add(() -> replayAdTime(event));
            return;
        }

        switch (newState) {
            case START: {
                com.iab.omid.library.jwplayer.a.a_2 events = this.adEvents;
                com.iab.omid.library.jwplayer.h.g_2.a(events.a);
                com.iab.omid.library.jwplayer.h.g_2.c(events.a);
                if (!events.a.g()) {
                    try {
                        events.a.a();
                    } catch (Exception e) {
                        // the session stays unstarted and the impression is not sent
                    }
                }
                // The impression goes to the session's WebView with one argument taken from the
                // session's publisher and is then marked as sent; a second publish for the same
                // session throws IllegalStateException.
                if (events.a.g()) {
                    com.iab.omid.library.jwplayer.a.r session = events.a;
                    if (session.g) {
                        throw new IllegalStateException("Impression event can only be sent once");
                    }
                    com.iab.omid.library.jwplayer.g.a_2 publisher = session.c_3;
                    com.iab.omid.library.jwplayer.d.h_2 bridge = com.iab.omid.library.jwplayer.d.h_2.a();
                    WebView webView = publisher.c();
                    Object[] args = new Object[1];
                    args[0] = publisher.a;
                    bridge.a(webView, "publishImpressionEvent", args);
                    session.g = true;
                }
                // The start payload carries the duration, the player volume (0 while muted,
                // otherwise mediaVolume) and a device volume. A negative duration throws
                // IllegalArgumentException; zero already returned above.
                float mediaDuration = (float) duration;
                float mediaVolume = muted ? 0 : this.mediaVolume;
                if (mediaDuration <= 0.0F) {
                    throw new IllegalArgumentException("Invalid Media duration");
                }
                com.iab.omid.library.jwplayer.a.a.b_2.a(mediaVolume);
                com.iab.omid.library.jwplayer.h.g_2.b(mediaEvents.a);
                JSONObject object = new JSONObject();
                com.iab.omid.library.jwplayer.h.c.a(object, "duration", Float.valueOf(mediaDuration));
                com.iab.omid.library.jwplayer.h.c.a(object, "mediaPlayerVolume", Float.valueOf(mediaVolume));
                com.iab.omid.library.jwplayer.h.c.a(object, "deviceVolume",
                        Float.valueOf(com.iab.omid.library.jwplayer.d.i_2.a().a));
                mediaEvents.a.c_3.a("start", object);
                break;
            }
            case FIRST:
                com.iab.omid.library.jwplayer.h.g_2.b(mediaEvents.a);
                mediaEvents.a.c_3.a("firstQuartile", null);
                break;
            case SECOND:
                com.iab.omid.library.jwplayer.h.g_2.b(mediaEvents.a);
                mediaEvents.a.c_3.a("midpoint", null);
                break;
            case THIRD:
                com.iab.omid.library.jwplayer.h.g_2.b(mediaEvents.a);
                mediaEvents.a.c_3.a("thirdQuartile", null);
                break;
            default:
                break;
        }
        // Stored only after the band's event was sent, so a tick that returned early or was queued
        // leaves the band unchanged.
        quartileState = newState;
    }

    @Override
    public void onVolume(VolumeEvent event) {
        // Converts percent to a fraction, so volume 50 becomes 0.5. It is stored before the
        // checks, so a later start or unmute uses it.
        mediaVolume = event.getVolume() / 100.0F;
        if (!isReadyToTrack() || !adStarted) {
            return;
        }

        if (!sessionStarted) {
            pendingActions.add(() -> replayVolume(event));
            return;
        }

        float newVolume = event.getVolume() / 100.0F;
        mediaVolume = newVolume;
        mediaEvents.b(muted ? 0 : newVolume);
    }

    /**
     * Replay entry for a queued completion; it re-enters onAdComplete once sessionStarted is true.
     */
    public void replayAdComplete(AdCompleteEvent event) {
        onAdComplete(event);
    }

    /**
     * Resets state, clears the view and context, and unregisters the ad, volume, mute, fullscreen
     * and setup listeners added in the constructor.
     */
    @Override
    public void onDestroy() {
        reset();
        playerView = null;
        context = null;
        adEventDispatcher.removeListener(AdEventType.AD_PLAY, this);
        adEventDispatcher.removeListener(AdEventType.AD_PAUSE, this);
        adEventDispatcher.removeListener(AdEventType.AD_CLICK, this);
        adEventDispatcher.removeListener(AdEventType.AD_IMPRESSION, this);
        adEventDispatcher.removeListener(AdEventType.AD_TIME, this);
        adEventDispatcher.removeListener(AdEventType.AD_COMPLETE, this);
        adEventDispatcher = null;
        volumeEvents.removeListener(MuteVolumeEventType.VOLUME, this);
        volumeEvents.removeListener(MuteVolumeEventType.MUTE, this);
        volumeEvents = null;
        fullscreenEvents.removeListener(UiEventType.FULLSCREEN, this);
        fullscreenEvents = null;
        setupEvents.removeListener(PlayerEventType.SETUP, this);
        setupEvents = null;
        verificationReporter = null;
    }

    /**
     * Replay entries for queued pause, play, skip and time events; each re-enters its handler,
     * which now acts on the loaded session.
     */
    public void replayAdPause(AdPauseEvent event) {
        onAdPause(event);
    }

    public void replayAdPlay(AdPlayEvent event) {
        onAdPlay(event);
    }

    public void replayAdSkipped(AdSkippedEvent event) {
        onAdSkipped(event);
    }

    public void replayAdTime(AdTimeEvent event) {
        onAdTime(event);
    }

    /**
     * Sends playerStateChange with FULLSCREEN or NORMAL, only while an ad is running; it is queued
     * while the session is not loaded.
     */
    @Override
    public void onFullscreen(FullscreenEvent event) {
        if (!isReadyToTrack() || !adStarted) {
            return;
        }

        if (!sessionStarted) {
            pendingActions.add(() -> replayFullscreenEvent(event));
            return;
        }
        com.iab.omid.library.jwplayer.a.a.c newState = event.getFullscreen() ?
                com.iab.omid.library.jwplayer.a.a.c.FULLSCREEN :
                com.iab.omid.library.jwplayer.a.a.c.NORMAL;
        com.iab.omid.library.jwplayer.h.g_2.a(newState, "PlayerState is null");
        com.iab.omid.library.jwplayer.h.g_2.b(mediaEvents.a);
        JSONObject object = new JSONObject();
        com.iab.omid.library.jwplayer.h.c.a(object, "state", newState);
        mediaEvents.a.c_3.a("playerStateChange", object);
    }

    /**
     * Replay entries for queued mute and volume events; they re-enter the handlers, which recheck
     * adStarted.
     */
    public void replayMute(MuteEvent event) {
        onMute(event);
    }

    public void replayVolume(VolumeEvent event) {
        onVolume(event);
    }

    /**
     * Null and empty both count as missing.
     */
    public boolean hasOmSdkScript() {
        return omSdkScript != null && !omSdkScript.isEmpty();
    }

    /**
     * Retries the script load if the script is missing, then resets all state, so a setup during
     * an ad drops its session and queued events.
     */
    @Override
    public void onPlayerConfig(PlayerConfigEvent event) {
        PlayerConfig cfg = event.playerConfig;
        if (omSdkScript == null || omSdkScript.isEmpty())
            loadOmSdkScript();
        reset();

        // Mute and autostart come from the new config. omidConfig is set only for the VAST client
        // and stays null otherwise, which keeps isOmidEnabled false.
        muted = cfg.getMute();
        autoPlay = cfg.getAutostart();
        AdvertisingConfig adCfg = cfg.getAdvertisingConfig();
        if (adCfg != null && adCfg.getClient() == AdClient.VAST) {
            omidConfig = ((AdvertisingWithVastCustomizations) adCfg).getOmidConfig();
        }
    }

    public boolean isOmidEnabled() {
        return omidConfig != null && omidConfig.isEnabled();
    }

    /**
     * Reads the bundled raw resource through context. On any failure it prints the stack trace,
     * omSdkScript keeps its previous value, and trackingReason becomes 3 for later URL reports.
     */
    private void loadOmSdkScript() {
        try {
            omSdkScript = RawResourceReader.readRawResource(context.getResources(), R$raw.omsdk_v1);
        } catch (Exception e) {
            e.printStackTrace();
            trackingReason = 3;
        }
    }
}
