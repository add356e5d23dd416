/*
 * Immutable IMA DAI advertising config. It extends AdvertisingConfig directly rather than
 * BaseAdConfig, so it keeps its own adConfig alongside the DAI settings. Its builder presets the
 * ad client to IMA_DAI. As with the other IMA configs, it parcels itself as a single JSON string
 * written by AdvertisingJsonHelper, and CREATOR parses that string back.
 */
package com.jwplayer.api.configuration.ads.ima;

import android.os.Parcel;
import android.os.Parcelable;

import com.jwplayer.api.json.helpers.AdvertisingJsonHelper;
import com.jwplayer.api.json.helpers.factories.AdvertisingJsonHelperFactory;
import com.jwplayer.pub.api.configuration.ads.AdvertisingConfig;
import com.jwplayer.pub.api.media.ads.AdClient;
import com.jwplayer.pub.api.media.ads.dai.ImaDaiSettings;

import org.json.JSONException;

public final class ImaDaiAdConfig extends AdvertisingConfig implements Parcelable {

  public static final Creator<ImaDaiAdConfig> CREATOR = new Creator() {
    @Override
    public final Object createFromParcel(Parcel parcel) {
      return readFromParcel(parcel);
    }

    @Override
    public final Object[] newArray(int i) {
      return new ImaDaiAdConfig[i];
    }

    public static ImaDaiAdConfig readFromParcel(Parcel parcel) {
      AdvertisingJsonHelper helper = AdvertisingJsonHelperFactory.create();
      String json = parcel.readString();
      try {
        // The helper decides the concrete type from the JSON, and this cast expects an
        // ImaDaiAdConfig. A parse failure is printed and yields a null entry instead of an
        // exception.
        return (ImaDaiAdConfig) helper.parseJson(json);
      } catch (JSONException e) {
        e.printStackTrace();
        return null;
      }
    }

  };
  public final AdConfig adConfig;
  public final ImaDaiSettings daiSettings;

  public ImaDaiAdConfig(ImaDaiAdConfigBuilder imaDaiAdConfigBuilder, byte unused) {
    this(imaDaiAdConfigBuilder);
  }

  /**
   * The super call must run first because AdvertisingConfig reads the shared builder state. Both
   * extra fields are copied from the builder and are null when left unset.
   */
  public ImaDaiAdConfig(ImaDaiAdConfigBuilder imaDaiAdConfigBuilder) {
    super(imaDaiAdConfigBuilder);
    this.daiSettings = ImaDaiAdConfigBuilder.getDaiSettings(imaDaiAdConfigBuilder);
    this.adConfig = ImaDaiAdConfigBuilder.getAdConfig(imaDaiAdConfigBuilder);
  }

  @Override
  public final int describeContents() {
    return 0;
  }

  @Override
  public final void writeToParcel(Parcel parcel, int flags) {
    // Serialises through the helper, so any new field is lost across a parcel unless the helper's
    // JSON covers it.
    parcel.writeString(AdvertisingJsonHelperFactory.create().toJson(this).toString());
  }

  /**
   * Both fields are public and are read directly by the outer constructor. buildConfig is this
   * builder's build path, and it returns the base AdvertisingConfig type.
   */
  public static final class ImaDaiAdConfigBuilder extends Builder {
    public AdConfig adConfig;
    public ImaDaiSettings daiSettings;

    public ImaDaiAdConfigBuilder() {
      // IMA_DAI, not IMA, is what marks this config as a DAI config to code that switches on the
      // ad client.
      super.setAdClient(AdClient.IMA_DAI);
    }

    public static ImaDaiSettings getDaiSettings(ImaDaiAdConfigBuilder imaDaiAdConfigBuilder) {
      return imaDaiAdConfigBuilder.daiSettings;
    }

    public static AdConfig getAdConfig(ImaDaiAdConfigBuilder imaDaiAdConfigBuilder) {
      return imaDaiAdConfigBuilder.adConfig;
    }

    @Override
    public final AdvertisingConfig buildConfig() {
      return new ImaDaiAdConfig(this, (byte) 0);
    }
  }
}
