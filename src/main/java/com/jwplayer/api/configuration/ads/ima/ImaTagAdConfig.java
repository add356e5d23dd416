/*
 * Immutable IMA config that adds a single ad tag URL to the base AdConfig. ImaTagAdConfigBuilder
 * carries the URL in a public field, and build() or buildConfig() passes the builder through the
 * delegating constructor, where the base fields are set before adTagUrl. Parcelling converts the
 * config to a JSON string through AdvertisingJsonHelper. CREATOR reverses this, returning null
 * when the JSON cannot be parsed.
 */
package com.jwplayer.api.configuration.ads.ima;

import android.os.Parcel;
import android.os.Parcelable;

import com.jwplayer.api.json.helpers.AdvertisingJsonHelper;
import com.jwplayer.api.json.helpers.factories.AdvertisingJsonHelperFactory;
import com.jwplayer.pub.api.configuration.ads.AdvertisingConfig;
import com.jwplayer.pub.api.media.ads.AdClient;

import org.json.JSONException;

public final class ImaTagAdConfig extends BaseAdConfig implements Parcelable {
    public static final Creator<ImaTagAdConfig> CREATOR = new Creator() {
        @Override
        public final Object createFromParcel(Parcel parcel) {
            return readFromParcel(parcel);
        }

        @Override
        public final Object[] newArray(int i) {
            return new ImaTagAdConfig[i];
        }

        // Reads back exactly one string, matching the single writeString in writeToParcel. The
        // helper rebuilds the object and the result is cast to this class.
        public static ImaTagAdConfig readFromParcel(Parcel parcel) {
            AdvertisingJsonHelper helper = AdvertisingJsonHelperFactory.create();
            String json = parcel.readString();
            try {
                return (ImaTagAdConfig) helper.parseJson(json);
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
        }
    };
    /**
     * Copied from the builder without checks, so it is null when the builder's adTagUrl was never
     * assigned.
     */
    public final String adTagUrl;

    public static final class ImaTagAdConfigBuilder extends BaseAdConfigBuilder {
        public String adTagUrl;

        public ImaTagAdConfigBuilder() {
            super.setAdClient(AdClient.IMA);
        }

        /**
         * Returns this narrower builder type instead of the BaseAdConfigBuilder that setAdConfig
         * returns, so chained calls keep access to build().
         */
        public final ImaTagAdConfigBuilder withAdConfig(AdConfig adConfig) {
            super.setAdConfig(adConfig);
            return this;
        }

        public static String getAdTagUrl(ImaTagAdConfigBuilder imaTagAdConfigBuilder) {
            return imaTagAdConfigBuilder.adTagUrl;
        }

        @Override
        public final AdvertisingConfig buildConfig() {
            return build();
        }

        /**
         * The byte 0 only picks the two-argument constructor, which immediately delegates to the
         * one-argument form.
         */
        public final ImaTagAdConfig build() {
            return new ImaTagAdConfig(this, (byte) 0);
        }
    }

    public ImaTagAdConfig(ImaTagAdConfigBuilder imaTagAdConfigBuilder, byte unused) {
        this(imaTagAdConfigBuilder);
    }

    public ImaTagAdConfig(ImaTagAdConfigBuilder imaTagAdConfigBuilder) {
        super(imaTagAdConfigBuilder);
        this.adTagUrl = ImaTagAdConfigBuilder.getAdTagUrl(imaTagAdConfigBuilder);
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        // The helper's toJson output is stored as text, so a parcel holds no binary fields for
        // this config.
        parcel.writeString(AdvertisingJsonHelperFactory.create().toJson(this).toString());
    }
}
