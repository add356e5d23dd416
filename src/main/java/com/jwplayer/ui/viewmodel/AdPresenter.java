/*
 * Presents ad-playback state to the controls UI as LiveData fields that views observe. attach
 * reads localized strings and optional VAST customizations from the PlayerConfig, then registers
 * this object on the ad event dispatcher, the controls and fullscreen buses and the CastView;
 * detach removes the same registrations and release drops those references, so detach must come
 * before release. Ad event handlers update the LiveData: break start and end toggle enablement,
 * impressions build the pod label, time events derive countdown texts and millisecond values, and
 * meta events reapply the VAST texts. User actions go the other way, as JavaScript sent through
 * the InstreamAdBridge or as calls on the click-through handler and break controller.
 */
package com.jwplayer.ui.viewmodel;

import android.text.TextUtils;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.jwplayer.pub.api.configuration.PlayerConfig;
import com.jwplayer.pub.api.configuration.ads.AdvertisingWithVastCustomizations;
import com.jwplayer.pub.api.events.AdBreakEndEvent;
import com.jwplayer.pub.api.events.AdBreakStartEvent;
import com.jwplayer.pub.api.events.AdImpressionEvent;
import com.jwplayer.pub.api.events.AdMetaEvent;
import com.jwplayer.pub.api.events.AdPauseEvent;
import com.jwplayer.pub.api.events.AdPauseReason;
import com.jwplayer.pub.api.events.AdPlayEvent;
import com.jwplayer.pub.api.events.AdPlayReason;
import com.jwplayer.pub.api.events.AdTimeEvent;
import com.jwplayer.pub.api.events.FullscreenEvent;
import com.jwplayer.pub.api.events.listeners.AdvertisingEvents$OnAdBreakEndListener;
import com.jwplayer.pub.api.events.listeners.AdvertisingEvents$OnAdBreakStartListener;
import com.jwplayer.pub.api.events.listeners.AdvertisingEvents$OnAdImpressionListener;
import com.jwplayer.pub.api.events.listeners.AdvertisingEvents$OnAdMetaListener;
import com.jwplayer.pub.api.events.listeners.AdvertisingEvents$OnAdPauseListener;
import com.jwplayer.pub.api.events.listeners.AdvertisingEvents$OnAdPlayListener;
import com.jwplayer.pub.api.events.listeners.AdvertisingEvents$OnAdTimeListener;
import com.jwplayer.pub.api.events.listeners.VideoPlayerEvents$OnControlsListener;
import com.jwplayer.pub.api.events.listeners.VideoPlayerEvents$OnFullscreenListener;
import com.jwplayer.pub.api.media.ads.AdClient;
import com.jwplayer.ui.CastView;
import com.jwplayer.webbridge.AdClickThroughHandler;
import com.jwplayer.webbridge.InstreamAdBridge;
import com.longtailvideo.jwplayer.ads.breaks.AdBreakController;
import com.longtailvideo.jwplayer.bridge.WebPlayerBridge;
import com.longtailvideo.jwplayer.bridge.events.dispatchers.ComponentContext;
import com.longtailvideo.jwplayer.core.events.handlers.EventDispatcher;
import com.longtailvideo.jwplayer.core.events.handlers.FullscreenEventBus;
import com.longtailvideo.jwplayer.core.events.handlers.UiEventBus;
import com.longtailvideo.jwplayer.events.types.AdEventType;
import com.longtailvideo.jwplayer.core.events.types.ControlsEventType;
import com.longtailvideo.jwplayer.events.types.UiEventType;
import com.longtailvideo.jwplayer.utils.AmazonDeviceHelper;
import com.longtailvideo.jwplayer.utils.ValueDefaults;
import com.longtailvideo.jwplayer.utils.localization.PlayerLocalization;
import com.longtailvideo.jwplayer.vast.util.VastUrlUtil;

import java.util.Locale;

/**
 * Every listener method here calls LiveData setValue, which must run on the main thread, so the
 * dispatchers have to deliver events on it.
 */
public class AdPresenter extends ControlsBoundComponent implements AdvertisingEvents$OnAdBreakEndListener, AdvertisingEvents$OnAdBreakStartListener, AdvertisingEvents$OnAdImpressionListener, AdvertisingEvents$OnAdMetaListener, AdvertisingEvents$OnAdPauseListener, AdvertisingEvents$OnAdPlayListener, AdvertisingEvents$OnAdTimeListener, VideoPlayerEvents$OnControlsListener, VideoPlayerEvents$OnFullscreenListener, CastView.ControlsListener {
    public PlayerLocalization localization;
    public EventDispatcher adEventDispatcher;
    public FullscreenEventBus fullscreenEventBus;
    public ComponentContext controlsEventBus;
    public InstreamAdBridge instreamAdBridge;
    public AdClickThroughHandler clickThroughHandler;
    public WebPlayerBridge player;
    public CastView controlsView;

    public MutableLiveData<Boolean> fullscreenState;
    public MutableLiveData<CharSequence> adMessage;
    public MutableLiveData<CharSequence> adLabelFormat;
    public MutableLiveData<CharSequence> adTitleText;
    public MutableLiveData<String> elapsedText;
    public MutableLiveData<Double> adDuration;
    public MutableLiveData<Double> adPosition;
    public MutableLiveData<Boolean> adPlayable;
    public MutableLiveData<Boolean> adInteractiveState;
    public MutableLiveData<Boolean> playingState;
    public MutableLiveData<Integer> adPodCount;
    public MutableLiveData<CharSequence> adSubtitle;
    public MutableLiveData<CharSequence> adClickText;
    public MutableLiveData<CharSequence> adSkipText;
    public MutableLiveData<Boolean> clickable;
    public MutableLiveData<Boolean> isLastSecond;
    public MutableLiveData<String> remainingText;
    public MutableLiveData<Double> elapsedMillis;
    public MutableLiveData<Double> durationMillis;
    public String adSystem;
    public String clickUrl;
    public String podTextTemplate;
    public String adPodFormat;
    public String defaultTitle;
    public String defaultDescription;
    public String defaultSubtitle;
    public String defaultAdvertiser;
    public String defaultClickText;
    /**
     * Cached interactivity flag set by updateInteractive; observers see it only when a break
     * starts or ends.
     */
    public boolean adInteractive;
    /**
     * True when the config's advertising object carries VAST customizations; hasVastSupport
     * combines it with the UI config.
     */
    public boolean hasVastCustomizations;
    public String vastAdvertiser;
    public String vastDescription;
    public String vastTitle;
    public boolean adPlaying;
    public AdBreakController adBreakController;
    /**
     * Stays -1 unless attach finds VAST customizations; its value seeds adPodCount.
     */
    public int adPodIndex = -1;
    public AmazonDeviceHelper environment;

    public AdPresenter(
            PlayerLocalization localization,
            ComponentContext context,
            EventDispatcher eventBus,
            UiEventBus fullscreenBus,
            ComponentContext controlsEventBus,
            InstreamAdBridge adJsBridge,
            AdClickThroughHandler adAdapter,
            WebPlayerBridge player,
            CastView controlsView,
            AmazonDeviceHelper environment) {
        super(context);
        this.fullscreenState = new MutableLiveData<>();
        this.adMessage = new MutableLiveData<>("");
        // Starts from the localized default subtitle; each impression replaces it with the pod
        // label or an empty string.
        this.adLabelFormat = new MutableLiveData<>(localization.getDefaultSubtitle());
        this.adTitleText = new MutableLiveData<>("");
        this.elapsedText = new MutableLiveData<>("");
        this.adDuration = new MutableLiveData<>(0.0);
        this.adPosition = new MutableLiveData<>(0.0);
        this.adPlayable = new MutableLiveData<>(false);
        this.adInteractiveState = new MutableLiveData<>(false);
        this.playingState = new MutableLiveData<>(false);
        this.adPodCount = new MutableLiveData<>(0);
        this.adSubtitle = new MutableLiveData<>("");
        this.adClickText = new MutableLiveData<>("");
        this.adSkipText = new MutableLiveData<>("");
        // Clicks start enabled; disableClick and enableClick toggle this.
        this.clickable = new MutableLiveData<>(true);
        this.isLastSecond = new MutableLiveData<>(false);
        this.remainingText = new MutableLiveData<>("");
        this.elapsedMillis = new MutableLiveData<>(0.0);
        this.durationMillis = new MutableLiveData<>(0.0);
        this.localization = localization;
        this.adEventDispatcher = eventBus;
        this.fullscreenEventBus = fullscreenBus;
        this.controlsEventBus = controlsEventBus;
        this.instreamAdBridge = adJsBridge;
        this.clickThroughHandler = adAdapter;
        this.player = player;
        this.controlsView = controlsView;
        this.environment = environment;
    }

    /**
     * Ad pause clears the playing flag and keeps the controls on screen while paused.
     */
    @Override
    public void D(AdPauseEvent adPauseEvent) {
        this.adPlaying = false;
        playingState.setValue(false);
        this.controlsView.keepControlsVisible();
    }

    /**
     * Ad play sets the flag read by isAdPlaying and brings the controls up.
     */
    @Override
    public void E(AdPlayEvent adPlayEvent) {
        this.adPlaying = true;
        playingState.setValue(true);
        this.controlsView.showControls();
    }

    public LiveData getFullscreenState() {
        return this.fullscreenState;
    }

    public LiveData getAdMessage() {
        return this.adMessage;
    }

    public void pauseAdByUser() {
        InstreamAdBridge instreamAdBridge = this.instreamAdBridge;
        AdPauseReason adPauseReason = AdPauseReason.INTERACTION;
        // The reason is lower-cased with Locale.US so that a device locale such as Turkish cannot
        // change the letters sent to the web player.
        instreamAdBridge.bridge.executeJs("playerInstance.pauseAd(true, {'reason':'" + adPauseReason.toString().toLowerCase(Locale.US) + "'});");
    }

    public void playAdByUser() {
        InstreamAdBridge instreamAdBridge = this.instreamAdBridge;
        AdPlayReason adPlayReason = AdPlayReason.INTERACTION;
        // Resuming reuses pauseAd with false as its first argument, with the play reason formatted
        // the same way.
        instreamAdBridge.bridge.executeJs("playerInstance.pauseAd(false, {'reason':'" + adPlayReason.toString().toLowerCase(Locale.US) + "'});");
    }

    public void startAd() {
        this.instreamAdBridge.skipAd();
    }

    public void closeAd() {
        this.controlsView.keepControlsVisible();
        this.clickThroughHandler.openClickThrough();
    }

    public void setAdMuted(boolean isMuted) {
        this.player.setFullscreen(!isMuted);
        this.instreamAdBridge.resumeAd();
    }

    public void dismissBreak() {
        this.adBreakController.dismiss();
    }

    public LiveData getAdPlayable() {
        return this.adPlayable;
    }

    public LiveData getAdInteractiveState() {
        return this.adInteractiveState;
    }

    public LiveData getPlayingState() {
        return this.playingState;
    }

    public LiveData getLastSecond() {
        return this.isLastSecond;
    }

    public LiveData getAdClickText() {
        return this.adClickText;
    }

    public LiveData getSkipText() {
        return this.adSkipText;
    }

    public LiveData getClickable() {
        return this.clickable;
    }

    public LiveData getElapsedText() {
        return this.elapsedText;
    }

    public LiveData getElapsedMillis() {
        return this.elapsedMillis;
    }

    public LiveData getDurationMillis() {
        return this.durationMillis;
    }

    /**
     * Before attach hasVastCustomizations is false, so this returns false until a config with VAST
     * customizations is attached.
     */
    public boolean hasVastSupport() {
        return this.player.model.config.getUiConfig().isAdControlsEnabled() && this.hasVastCustomizations;
    }

    public boolean isAdPlaying() {
        return this.adPlaying;
    }

    @Override
    public final void disableClick() {
        this.clickable.setValue(false);
    }

    @Override
    public final void enableClick() {
        this.clickable.setValue(true);
    }

    public final void updateInteractive(boolean adIsInteractive) {
        // Amazon Fire TV always forces false, whatever the input.
        this.adInteractive = adIsInteractive && !AmazonDeviceHelper.isAmazonFireTv();
    }

    @Override
    public final void release() {
        // After this, detach and the pause, play and break-end handlers can no longer run, because
        // they use the buses or controlsView.
        super.release();
        this.adEventDispatcher = null;
        this.controlsEventBus = null;
        this.fullscreenEventBus = null;
        this.controlsView = null;
    }

    @Override
    public void setEnabled(Boolean isEnabled) {
        // J's setEnabled(true) therefore leaves the component disabled when hasVastSupport is
        // false; a null argument fails on unboxing.
        super.setEnabled(isEnabled && this.hasVastSupport());
    }

    @Override
    public void t(FullscreenEvent fullscreenEvent) {
        fullscreenState.setValue(fullscreenEvent.b());
    }

    @Override
    public final void attach(PlayerConfig paramPlayerConfig) {
        super.attach(paramPlayerConfig);
        // Localized strings are read first because the setAd* calls below fall back to them on
        // empty input, so setAdTitle("") shows defaultTitle.
        this.adPodFormat = localization.getAdPodFormat();
        this.defaultTitle = localization.getDefaultTitle();
        this.defaultDescription = localization.getDefaultDescription();
        this.defaultSubtitle = localization.getDefaultSubtitle();
        this.defaultAdvertiser = localization.getDefaultAdvertiser();
        this.defaultClickText = localization.getDefaultClickText();
        setAdTitle("");
        // Only an AdvertisingWithVastCustomizations object supplies title, advertiser,
        // description, pod template and pod index; otherwise those fields keep their earlier
        // values.
        boolean bool = paramPlayerConfig.a() instanceof AdvertisingWithVastCustomizations;
        this.hasVastCustomizations = bool;
        if (bool) {
            AdvertisingWithVastCustomizations advertisingWithVastCustomizations = (AdvertisingWithVastCustomizations) paramPlayerConfig.a();
            setAdTitle(this.vastTitle = advertisingWithVastCustomizations.b());
            setAdSubtitle(this.vastAdvertiser = advertisingWithVastCustomizations.c());
            this.vastDescription = advertisingWithVastCustomizations.e();
            // The value of e() is stored as vastDescription and also shown as the initial click
            // text.
            setAdClickText(advertisingWithVastCustomizations.e());
            this.podTextTemplate = advertisingWithVastCustomizations.f();
            // -1 is the default passed to ValueDefaults.orDefaultInt, and the result also becomes
            // the starting adPodCount that Y compares against.
            this.adPodIndex = ValueDefaults.orDefaultInt(advertisingWithVastCustomizations.d(), -1);
            this.adPodCount.setValue(adPodIndex);
            this.adPosition.setValue(0.0);
        }
        // These ten registrations, seven ad events plus controls, fullscreen and the CastView,
        // must match the removals in detach.
        this.adEventDispatcher.addListener(AdEventType.AD_IMPRESSION, this);
        this.adEventDispatcher.addListener(AdEventType.AD_BREAK_START, this);
        this.adEventDispatcher.addListener(AdEventType.AD_BREAK_END, this);
        this.adEventDispatcher.addListener(AdEventType.AD_PLAY, this);
        this.adEventDispatcher.addListener(AdEventType.AD_PAUSE, this);
        this.adEventDispatcher.addListener(AdEventType.AD_TIME, this);
        this.adEventDispatcher.addListener(AdEventType.AD_META, this);
        this.controlsEventBus.addListener(ControlsEventType.CONTROLS, this);
        this.fullscreenEventBus.addListener(UiEventType.FULLSCREEN, this);
        this.controlsView.addListener(this);
    }

    @Override
    public final void detach() {
        super.detach();
        // Mirrors the registrations in attach one for one.
        this.adEventDispatcher.removeListener(AdEventType.AD_IMPRESSION, this);
        this.adEventDispatcher.removeListener(AdEventType.AD_BREAK_START, this);
        this.adEventDispatcher.removeListener(AdEventType.AD_BREAK_END, this);
        this.adEventDispatcher.removeListener(AdEventType.AD_PLAY, this);
        this.adEventDispatcher.removeListener(AdEventType.AD_PAUSE, this);
        this.adEventDispatcher.removeListener(AdEventType.AD_TIME, this);
        this.adEventDispatcher.removeListener(AdEventType.AD_META, this);
        this.controlsEventBus.removeListener(ControlsEventType.CONTROLS, this);
        this.fullscreenEventBus.removeListener(UiEventType.FULLSCREEN, this);
        this.controlsView.removeListener(this);
    }

    @Override
    public void J(AdBreakStartEvent adBreakStartEvent) {
        // Break start publishes the cached interactivity flag, resets adPlayable until the next
        // time event recomputes it, and shows the localized default description in adSkipText.
        this.setEnabled(true);
        adInteractiveState.setValue(this.adInteractive);
        adPlayable.setValue(false);
        adSkipText.setValue(defaultDescription);
    }

    @Override
    public void T(AdBreakEndEvent adBreakEndEvent) {
        // Break end disables the component and zeroes elapsedMillis; VAST breaks then keep the
        // controls visible, while other ad clients only show them.
        this.setEnabled(false);
        adInteractiveState.setValue(this.adInteractive);
        elapsedMillis.setValue(0.0);
        this.controlsView.showControls();
        if (adBreakEndEvent.b() == AdClient.VAST) {
            this.controlsView.keepControlsVisible();
        } else {
            this.controlsView.showControls();
        }
    }

    @Override
    public void M(AdImpressionEvent adImpressionEvent) {
        String str1;
        String str2;
        // Stores the message, click URL and ad system; g() fills the pod length slot of the label
        // and h() the current slot.
        adMessage.setValue(adImpressionEvent.d());
        this.clickUrl = adImpressionEvent.j();
        this.adSystem = adImpressionEvent.f();
        String str3 = this.podTextTemplate;
        int i = adImpressionEvent.g();
        int j = adImpressionEvent.h();
        // The pod label uses the custom template when one is set, otherwise the localized pod format
        if (i > 1) {
            // For h()=2 and g()=3 the template gets 2 and 3 in its two placeholders, or
            // adPodFormat is formatted with 2 then 3; g() of 0 or 1 gives an empty label.
            String str = adPodFormat;
            Integer[] arrayOfInteger = {j, i};
            if (str3 == null || str3.equals("")) {
                str2 = String.format(str, (Object[]) arrayOfInteger);
            } else {
                str1 = str3.replace("__AD_POD_CURRENT__", Integer.toString(j));
                str2 = str1.replace("__AD_POD_LENGTH__", Integer.toString(i));
            }
        } else {
            str2 = "";
        }
        adLabelFormat.setValue(str2);
    }

    @Override
    public void Y(AdTimeEvent adTimeEvent) {
        // c() is passed as current time and b() as duration; formatTimeText also writes them to
        // adPosition and adDuration, so each tick sets those twice with the same values.
        elapsedText.setValue(formatTimeText(true, adTimeEvent.c(), adTimeEvent.b()));
        remainingText.setValue(formatTimeText(false, adTimeEvent.c(), adTimeEvent.b()));
        double elapsed = adTimeEvent.c() * 1000;
        double duration = adTimeEvent.b() * 1000;
        // Milliseconds are truncated to int, then made non-negative: c()=3.7 gives 3700.0, and
        // c()=-0.0004 gives -0.4, which truncates to 0.
        double elapsedInMill = Math.abs(Double.valueOf(elapsed).intValue());
        double durationInMill = Math.abs(Double.valueOf(duration).intValue());
        this.durationMillis.setValue(durationInMill);
        this.elapsedMillis.setValue(elapsedInMill);
        // Not null in this class: adPodCount starts at 0 and is only set from int values.
        int advertisingAdPodCount = adPodCount.getValue();
        int truncatePosition = (int) Math.floor(adTimeEvent.c());
        // adPlayable is true when adPodCount is at least 0 and below b(): adPodCount 5 with b()=15
        // gives true, while -1 gives false.
        adPlayable.setValue(advertisingAdPodCount < adTimeEvent.b() && advertisingAdPodCount >= 0);
        // With adPodCount 5 and c()=3.7, the floor is 3 and 2 is left, so adSubtitle is formatted
        // with 2; at c()=5.2 the result is 0, isLastSecond turns true and the default click text
        // shows.
        truncatePosition = advertisingAdPodCount - truncatePosition;
        isLastSecond.setValue(truncatePosition <= 0);
        if (truncatePosition <= 0) {
            adClickText.setValue(this.defaultClickText);
        } else {
            // adSubtitle's value is used as the format string, so the count appears only if it
            // holds an integer placeholder.
            adClickText.setValue(String.format((String) adSubtitle.getValue(), Integer.valueOf(truncatePosition)));
        }
    }

    @Override
    public void d0(AdMetaEvent adMetaEvent) {
        // Meta events restore the VAST title, advertiser and description, using localized defaults
        // where these are null or empty, and set adPodCount to b() for the next time tick.
        int podCount = adMetaEvent.b();
        setAdTitle(vastTitle);
        setAdSubtitle(vastAdvertiser);
        setAdClickText(vastDescription);
        adPodCount.setValue(podCount);
    }

    public final String formatTimeText(boolean hasTag, double curTime, double duration) {
        // Returns a format string applied to the rounded remaining amount: duration 15 and curTime
        // 3.7 give round(11.3) = 11.
        int tillEnd = (int) Math.round(duration - curTime);
        adPosition.setValue(curTime);
        adDuration.setValue(duration);
        if (hasTag) {
            // Label and title are joined into one format string, so a specifier in either consumes
            // tillEnd; if neither has one, the number is dropped.
            return String.format(adLabelFormat.getValue() + (String) adTitleText.getValue(), tillEnd);
        } else {
            return String.format((String) adTitleText.getValue(), tillEnd);
        }
    }

    public final void setAdSubtitle(String ad) {
        // Non-empty text goes through VastUrlUtil.decode; null or empty falls back to
        // defaultAdvertiser, which stays null until attach.
        boolean advertising = !TextUtils.isEmpty(ad);
        CharSequence advertisingStr = advertising ? ad : defaultAdvertiser;
        adSubtitle.setValue(advertising ? VastUrlUtil.decode(ad) : advertisingStr);
    }

    private void setAdTitle(String ad) {
        // Same fallback rule, using defaultTitle.
        boolean advertising = !TextUtils.isEmpty(ad);
        CharSequence advertisingStr = advertising ? ad : defaultTitle;
        adTitleText.setValue(advertising ? VastUrlUtil.decode(ad) : advertisingStr);
    }

    public final void setAdClickText(String ad) {
        // Same fallback rule, using defaultClickText.
        boolean advertising = !TextUtils.isEmpty(ad);
        CharSequence advertisingStr = advertising ? ad : defaultClickText;
        adClickText.setValue(advertising ? VastUrlUtil.decode(ad) : advertisingStr);
    }
}
