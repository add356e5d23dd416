/*
 * Enables or disables the logo component around ad breaks: a break start disables it, and a break
 * end re-enables it only if a logo configuration was found at attach. attach reads that
 * configuration, sets the initial logo state and subscribes to both ad-break events, and detach
 * removes those listeners, so ad events only matter between attach and detach.
 */
package com.jwplayer.ui.viewmodel;

import androidx.lifecycle.MutableLiveData;

import com.jwplayer.pub.api.configuration.LogoConfig;
import com.jwplayer.pub.api.configuration.PlayerConfig;
import com.jwplayer.pub.api.events.AdBreakEndEvent;
import com.jwplayer.pub.api.events.AdBreakStartEvent;
import com.jwplayer.pub.api.events.listeners.AdvertisingEvents$OnAdBreakEndListener;
import com.jwplayer.pub.api.events.listeners.AdvertisingEvents$OnAdBreakStartListener;
import com.jwplayer.ui.CastView;
import com.jwplayer.ui.state.UiStateTracker;
import com.longtailvideo.jwplayer.bridge.PlayerStateHolder;
import com.longtailvideo.jwplayer.core.events.bus.ComponentContext;
import com.longtailvideo.jwplayer.core.events.bus.EventDispatcher;
import com.longtailvideo.jwplayer.events.types.AdEventType;

public class AdLogoViewModel extends BaseLogoViewModel
    implements AdvertisingEvents$OnAdBreakEndListener, AdvertisingEvents$OnAdBreakStartListener {
  public EventDispatcher adEvents;
  public MutableLiveData logoVisible;
  /**
   * Null until attach, and still null afterwards if the player config carried no logo config;
   * hasLogoConfig tests exactly this.
   */
  public LogoConfig logoConfig;

  public AdLogoViewModel(
      UiStateTracker stateTracker,
      CastView uiCastCastView,
      CastView secondCastView,
      ComponentContext componentContext,
      EventDispatcher adsEventBus,
      PlayerStateHolder playerState) {
    super(componentContext, secondCastView, stateTracker, uiCastCastView, playerState);
    this.adEvents = adsEventBus;
    this.logoVisible = new MutableLiveData(false);
  }

  /**
   * Function invoked when an ad break is started.
   *
   * @param e Ad break start event.
   */
  @Override
  public void onAdBreakStart(AdBreakStartEvent e) {
    this.setEnabled(false);
  }

  /**
   * Function invoked when an ad break is ended.
   *
   * @param e Ad break end event.
   */
  @Override
  public void onAdBreakEnd(AdBreakEndEvent e) {
    // Example: with no logo config hasLogoConfig is false, so the logo stays disabled after the
    // break.
    this.setEnabled(this.hasLogoConfig());
  }

  @Override
  public final void updateVisibility() {
    // Only an auto-hide logo follows the base visibility logic; with no config or with auto-hide
    // off, the call does nothing.
    if (this.hasLogoConfig() && logoConfig.isAutoHide()) {
      super.updateVisibility();
    }
  }

  @Override
  public final void release() {
    super.release();

    this.adEvents = null;
  }

  /**
   * Set PlayerConfig.
   *
   * @param playerConfig PlayerConfig.
   */
  @Override
  public final void attach(PlayerConfig playerConfig) {
    super.attach(playerConfig);
    this.logoConfig = playerConfig.getLogoConfig();
    this.logoVisible.setValue(hasLogoConfig());
    this.setEnabled(hasLogoConfig());

    // Listeners are added here rather than in the constructor, so ad breaks before attach do not
    // touch the logo.
    this.adEvents.addListener(AdEventType.AD_BREAK_START, this);
    this.adEvents.addListener(AdEventType.AD_BREAK_END, this);
  }

  /** Unsubscribe from callback events. */
  @Override
  public final void detach() {
    super.detach();
    this.adEvents.removeListener(AdEventType.AD_BREAK_START, this);
    this.adEvents.removeListener(AdEventType.AD_BREAK_END, this);
  }

  public final void setLogoVisible(boolean enabled) {
    // Applies when there is no logo config or the logo auto-hides; a configured logo with
    // auto-hide off ignores the call and keeps the state set in attach. onShown runs only when
    // enabling.
    if (!this.hasLogoConfig() || this.logoConfig.isAutoHide()) {
      this.setEnabled(enabled);

      if (enabled) {
        this.onShown();
      }
    }
  }

  public final boolean hasLogoConfig() {
    return this.logoConfig != null;
  }
}
