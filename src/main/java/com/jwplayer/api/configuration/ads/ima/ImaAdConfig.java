/*
 * Immutable IMA ad config built from ImaAdConfigBuilder. It adds a companions list on top of the
 * base AdConfig. Parcelling stores the whole object as one JSON string produced by
 * AdvertisingJsonHelper. CREATOR parses that string back through the same helper, so the write and
 * read sides depend on the helper's JSON format matching in both directions.
 */
package com.jwplayer.api.configuration.ads.ima;

import android.os.Parcel;
import android.os.Parcelable;

import com.jwplayer.api.json.helpers.AdvertisingJsonHelper;
import com.jwplayer.api.json.helpers.factories.AdvertisingJsonHelperFactory;
import com.jwplayer.pub.api.configuration.ads.AdvertisingConfig;
import com.jwplayer.pub.api.media.ads.AdClient;

import java.util.List;

import org.json.JSONException;

public final class ImaAdConfig extends BaseAdConfig implements Parcelable {

  public static final Creator<ImaAdConfig> CREATOR = new Creator() {
    @Override
    public final Object createFromParcel(Parcel parcel) {
      return readFromParcel(parcel);
    }

    @Override
    public final Object[] newArray(int i) {
      return new ImaAdConfig[i];
    }

    // Reverses writeToParcel by reading the single JSON string and letting the helper rebuild the
    // object. The cast assumes the JSON describes an ImaAdConfig. A JSONException is printed and
    // the entry becomes null.
    public static ImaAdConfig readFromParcel(Parcel parcel) {
      AdvertisingJsonHelper helper = AdvertisingJsonHelperFactory.create();
      String json = parcel.readString();
      try {
        return (ImaAdConfig) helper.parseJson(json);
      } catch (JSONException e) {
        e.printStackTrace();
        return null;
      }
    }

  };
  /**
   * Taken from the builder's public companions field as-is, so it is null unless that field was
   * assigned before build().
   */
  public final List companions;

  /**
   * The byte argument is ignored. This overload only delegates, and it is the one build() uses.
   */
  public ImaAdConfig(ImaAdConfigBuilder imaAdConfigBuilder, byte unused) {
    this(imaAdConfigBuilder);
  }

  public ImaAdConfig(ImaAdConfigBuilder imaAdConfigBuilder) {
    super(imaAdConfigBuilder);
    this.companions = ImaAdConfigBuilder.getCompanions(imaAdConfigBuilder);
  }

  @Override
  public final int describeContents() {
    return 0;
  }

  public final List getCompanions() {
    return this.companions;
  }

  @Override
  public final void writeToParcel(Parcel parcel, int flags) {
    // Everything, including the inherited fields, travels as one string, so describeContents stays
    // 0 and flags are unused.
    parcel.writeString(AdvertisingJsonHelperFactory.create().toJson(this).toString());
  }

  public static final class ImaAdConfigBuilder extends BaseAdConfig.BaseAdConfigBuilder {

    public List companions;

    public ImaAdConfigBuilder() {
      // Sets the same IMA client that the BaseAdConfigBuilder constructor already chose.
      super.setAdClient(AdClient.IMA);
    }

    public final ImaAdConfigBuilder withAdConfig(AdConfig adConfig) {
      super.setAdConfig(adConfig);
      return this;
    }

    public static List getCompanions(ImaAdConfigBuilder imaAdConfigBuilder) {
      return imaAdConfigBuilder.companions;
    }

    @Override
    public final AdvertisingConfig buildConfig() {
      return build();
    }

    /**
     * buildConfig delegates here, so both build paths yield the same typed ImaAdConfig.
     */
    public final ImaAdConfig build() {
      return new ImaAdConfig(this, (byte) 0);
    }
  }

}
