/*
 * Abstract base for IMA advertising configs. Its nested builder presets the ad client to IMA and
 * collects an optional AdConfig. After the parent constructor has consumed the builder, the
 * constructor copies that AdConfig into a final field.
 */
package com.jwplayer.api.configuration.ads.ima;

import com.jwplayer.pub.api.configuration.ads.AdvertisingConfig;
import com.jwplayer.pub.api.media.ads.AdClient;

public abstract class BaseAdConfig extends AdvertisingConfig {

  public final AdConfig adConfig;

  public static abstract class BaseAdConfigBuilder extends Builder {

    public AdConfig adConfig;

    public BaseAdConfigBuilder() {
      super.setAdClient(AdClient.IMA);
    }

    public BaseAdConfigBuilder setAdConfig(AdConfig adConfig) {
      this.adConfig = adConfig;
      return this;
    }

    /**
     * Static accessor that lets the outer constructor read the builder's field. It returns null
     * when setAdConfig was never called.
     */
    public static AdConfig getAdConfig(BaseAdConfigBuilder baseAdConfigBuilder) {
      return baseAdConfigBuilder.adConfig;
    }
  }


  public BaseAdConfig(BaseAdConfigBuilder baseAdConfigBuilder) {
    super(baseAdConfigBuilder);
    this.adConfig = BaseAdConfigBuilder.getAdConfig(baseAdConfigBuilder);
  }
}
