package com.jwplayer.ima;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.google.ads.interactivemedia.v3.api.AdErrorEvent;
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory;
import com.google.ads.interactivemedia.v3.api.ImaSdkSettings;
import com.jwplayer.ads.playback.AdPlaybackController;
import com.jwplayer.ads.playback.UrlProcessor;
import com.jwplayer.api.configuration.ads.ima.AdConfig;
import com.jwplayer.api.json.helpers.AdBreakJsonHelper;
import com.jwplayer.api.json.helpers.ImaSdkSettingsJsonHelper;
import com.jwplayer.ima.factory.AdRequestLoader;
import com.jwplayer.ima.factory.AdsEventMapper;
import com.jwplayer.ima.factory.AdsLoaderFactory;
import com.jwplayer.ima.factory.AdsTracker;
import com.jwplayer.lifecycle.LifecycleEventDispatcher;
import com.jwplayer.pub.api.configuration.ads.ima.AdvertisingWithImaConfig;
import com.jwplayer.pub.api.media.ads.AdBreak;
import com.longtailvideo.jwplayer.ads.AdsSession;
import com.longtailvideo.jwplayer.ads.AdsSessionSource;
import com.longtailvideo.jwplayer.bridge.JsCallSender;
import com.longtailvideo.jwplayer.bridge.PlayerController;
import com.longtailvideo.jwplayer.bridge.PlayerFacade;
import com.longtailvideo.jwplayer.bridge.PlayerStateHolder;
import com.longtailvideo.jwplayer.bridge.WebPlayerBridge;
import com.longtailvideo.jwplayer.bridge.WebViewJsCallSender;
import com.longtailvideo.jwplayer.bridge.events.dispatch.EventDispatcher;
import com.longtailvideo.jwplayer.bridge.events.dispatch.EventDispatcher2;
import com.longtailvideo.jwplayer.bridge.events.dispatch.ViewEventBus;
import com.longtailvideo.jwplayer.exoplayer.playback.SetupPluginHolder;
import com.longtailvideo.jwplayer.media.cues.Cue;
import com.longtailvideo.jwplayer.player.PlaybackController;
import com.longtailvideo.jwplayer.player.PlayerSession;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;

/**
 * Bridge exposed to the player page's JavaScript as "ImaNativePlugin". Most JavaScript-facing
 * methods post their work to handler, so ad state is touched on the handler's thread rather than
 * the JavaScript binder thread.
 */
public class ImaJsBridge {
    public final Context context;
    public final LifecycleEventDispatcher lifecycleDispatcher;
    public final Handler handler;
    public final JsCallSender jsExecutor;
    public final ViewGroup container;
    public final AdsListener adsListener;
    public final WebViewTracker webViewTracker;
    public final PlaybackController player;
    public final PlayerController cuePoints;
    public final PlayerFacade playerConfig;
    public final EventDispatcher2 primaryAdsProvider;
    public final EventDispatcher2 secondaryAdsProvider;
    public final ImaSdkSettingsJsonHelper settingsJsonHelper;
    public final AdBreakJsonHelper adBreakJsonHelper;
    public final AdsTracker adsTracker;
    public final AdsEventMapper adsEventMapper;
    public final ImaSdkFactory sdkFactory;
    public ImaVideoAdPlayer adPlayer;
    public ImaSdkSettings imaSettings;
    public ImaAdController adsManager;
    public AdErrorEvent.AdErrorListener adErrorListener;
    public AdBreakHandler adHandler;
    public AdPlaybackController adPlaybackController;
    public AdsSession adsSession;

    public ImaJsBridge(
            Context context, LifecycleEventDispatcher lifecycleDispatcher, WebView webView, Handler handler, WebViewJsCallSender jsExecutor, ViewGroup container, AdsListener adsListener,
            WebViewTracker webViewTracker, PlayerSession player, WebPlayerBridge cuePoints, PlayerStateHolder playerConfig, ViewEventBus primaryAdsProvider,
            EventDispatcher secondaryAdsProvider, ImaSdkSettingsJsonHelper settingsJsonHelper, AdBreakJsonHelper adBreakJsonHelper,
            AdsTracker adsTracker, AdsEventMapper adsEventMapper, ImaSdkFactory sdkFactory, SetupPluginHolder plugin,
            AdsSessionSource adsSessionSource) {
        this.context = context;
        this.lifecycleDispatcher = lifecycleDispatcher;
        this.handler = handler;
        this.jsExecutor = jsExecutor;
        this.container = container;
        this.adsListener = adsListener;
        this.webViewTracker = webViewTracker;
        this.player = player;
        this.cuePoints = cuePoints;
        this.playerConfig = playerConfig;
        this.primaryAdsProvider = primaryAdsProvider;
        this.secondaryAdsProvider = secondaryAdsProvider;
        this.settingsJsonHelper = settingsJsonHelper;
        this.adBreakJsonHelper = adBreakJsonHelper;
        this.adsTracker = adsTracker;
        this.adsEventMapper = adsEventMapper;
        this.sdkFactory = sdkFactory;
        this.adPlaybackController = plugin;
        this.adsSession = adsSessionSource;

        // Registration is posted as well, so the interface is not visible to the page until the
        // handler runs this.
        handler.post(() -> addJsInterface(webView));
        // Passes the error to the current break's handler if one exists, then always unblocks
        // content so the web player does not keep waiting on an ad that failed.
        adErrorListener = new AdErrorEvent.AdErrorListener() {
            @Override
            public final void onAdError(AdErrorEvent adErrorEvent) {
                Log.e("IMADBG", "Ad Error: " + adErrorEvent.getError().getMessage());
                if (adHandler != null) {
                    adHandler.onAdError(adErrorEvent);
                }
                // Ad error, unblock content
                unblockContent();
            }
        };
    }

    @JavascriptInterface
    public void destroy() {
        handler.post(this::destroyAds);
    }

    @JavascriptInterface
    public void discardAdBreak() {
        handler.post(this::discardCurrentAdBreak);
    }

    /**
     * imaSettings may be null; initAds then falls back to default settings.
     */
    @JavascriptInterface
    public void init(final String imaSettings, final String testMode) {
        handler.post(() -> {
            initAds(imaSettings, testMode);
        });
    }

    /**
     * Execute JavaScript to unblock content
     */
    public final void unblockContent() {
        jsExecutor.dispatch("playerInstance.plugins.imaPluginSdk.unblockContent();");
    }

    public final void addJsInterface(WebView webView) {
        webView.addJavascriptInterface(this, "ImaNativePlugin");
    }

    @JavascriptInterface
    public void mute(final boolean state) {
        handler.post(() -> setMuted(state));
    }

    /**
     * Ignored before init and after destroy, while adsManager is null.
     */
    public final void setMuted(boolean muted) {
        if (adsManager != null) {
            adsManager.setContentMuted(muted);
        }
    }

    public final void playAdUrls(String[] urls) {
        playAdBreaks(urls, false);
    }

    /**
     * Each URL becomes its own break with one tag and an empty offset, so three URLs give three
     * breaks. The list is still built when adsManager is null, but it is then dropped.
     */
    public final void playAdBreaks(String[] urls, boolean playImmediately) {
        List<AdBreak> adBreaks = new ArrayList<>(urls.length);
        for (int i = 0, urlsLength = urls.length; i < urlsLength; i++) {
            String url = urls[i];
            String[] tag = {url};
            AdBreak ab = new AdBreak.Builder()
                .tag(tag)
                .offset("")
                .build();
                adBreaks.add(ab);
        }
        if (adsManager != null) {
            adsManager.playAdBreaks(adBreaks, playImmediately, true);
        }
    }

    @JavascriptInterface
    public void pauseAd(final boolean state) {
        handler.post(() -> pauseAdPlayback(state));
    }

    @JavascriptInterface
    public void playAd(final String[] urls) {
        handler.post(() -> playAdUrls(urls));
    }

    /**
     * A VMAP URL is sent as a single break and asks for immediate play.
     */
    public final void playVmapUrl(String vmapUrl) {
        playAdBreaks(new String[]{vmapUrl}, true);
    }

    /**
     * A JSON parse failure is logged and handled like absent settings: defaults are created and
     * the language is taken from the device locale, lowercased, e.g. en_US becomes "en_us".
     */
    public final void initAds(String imaSettingsJson, String testMode) {
        ImaSdkSettings imaSettings = null;

        if (imaSettingsJson != null) {
            try {
                AdConfig config = settingsJsonHelper.parse(imaSettingsJson);
                imaSettings = ImaSdkSettingsFactory.createSettings(sdkFactory, config);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (imaSettings == null) {
            imaSettings = sdkFactory.createImaSdkSettings();
            imaSettings.setLanguage(context.getResources().getConfiguration().locale.toString().toLowerCase(Locale.US));
        }
        this.imaSettings = imaSettings;

        List<String> adTags = new ArrayList<>();
        // Ad tags come only from an IMA advertising config. Any other config leaves the list
        // empty.
        if (playerConfig.getConfig().getAdvertising() instanceof AdvertisingWithImaConfig) {
            AdvertisingWithImaConfig imaConfig = (AdvertisingWithImaConfig) playerConfig.getConfig().getAdvertising();
            adTags = imaConfig.getAdTags();
        }
        UrlProcessor urlProcessor = new UrlProcessor();
        ImaVideoAdPlayer adPlayer = new ImaVideoAdPlayer(lifecycleDispatcher, player, cuePoints, playerConfig, adPlaybackController, urlProcessor);
        AdsLoaderFactory adsLoaderFactory = new AdsLoaderFactory();
        // Parsed settings may carry a null or empty language, so the same locale fallback is
        // applied again here.
        if (imaSettings.getLanguage() == null || imaSettings.getLanguage().isEmpty()) {
            imaSettings.setLanguage(context.getResources().getConfiguration().locale.toString().toLowerCase(Locale.US));
        }
        adsManager = new ImaAdController(this,
                sdkFactory,
                adsListener,
                webViewTracker,
                adPlayer,
                cuePoints,
                playerConfig,
                primaryAdsProvider,
                secondaryAdsProvider,
                AdRequestCoordinator.getInstance(lifecycleDispatcher, handler, new AdRequestLoader(), testMode),
                adsLoaderFactory,
                container,
                context,
                imaSettings,
                adTags,
                adErrorListener,
                lifecycleDispatcher,
                handler,
                adsSession);
        // Kept so destroyAds can release the ad player separately from the controller.
        this.adPlayer = adPlayer;
    }

    @JavascriptInterface
    public void requestAds(String adTag, boolean playImmediately) {
        handler.post(() -> loadAdBreaks(adTag, playImmediately));
    }

    @JavascriptInterface
    public void requestVmap(String vmapUrl) {
        handler.post(() -> playVmapUrl(vmapUrl));
    }

    /**
     * adHandler is refreshed after every request, so ad errors reach the handler of the breaks
     * just requested. On a parse failure the error is logged and nothing is played.
     */
    public final void loadAdBreaks(String adBreaks, boolean playImmediately) {
        try {
            List<AdBreak> internalAdBreaks = adBreakJsonHelper.parse(adBreaks);
            adsManager.playAdBreaks(internalAdBreaks, false,  playImmediately);
            adHandler = adsManager.getAdBreakHandler();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs directly on the calling thread, not through handler. Each float goes through its string
     * form, e.g. 10.5f is parsed as "10.5".
     */
    @JavascriptInterface
    public void setCues(float[] cueArray) {
        List<Cue> cues = new ArrayList<>(cueArray.length);
        for (float cuePoint : cueArray) {
            Cue cue = Cue.parse(String.valueOf(cuePoint));
            cues.add(cue);
        }
        cuePoints.sendCues(cues);
    }

    @JavascriptInterface
    public void skipAd() {
        handler.post(this::skipCurrentAd);
    }

    public final void pauseAdPlayback(boolean state) {
        if (adsManager != null) {
            adsManager.setAdPaused(state);
        }
    }

    /**
     * The controller is destroyed before the ad player. Both fields are nulled, so repeated calls
     * and later null-checked commands do nothing until init runs again.
     */
    public final void destroyAds() {
        if (adsManager != null) {
            adsManager.destroy();
            adsManager = null;
        }

        if (adPlayer != null) {
            adPlayer.destroy();
            adPlayer = null;
        }
    }

    public final void discardCurrentAdBreak() {
        if (adsManager != null) {
            adsManager.discardCurrentAdBreak();
        }
    }

    public final void skipCurrentAd() {
        if (adsManager != null) {
            adsManager.skipAd();
        }
    }
}
