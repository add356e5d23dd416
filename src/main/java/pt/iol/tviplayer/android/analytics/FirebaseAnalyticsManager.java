/*
 * Turns FirebaseAnalyticsEvent objects into Firebase Analytics log calls, and manages user
 * identity and consent. The constructor stores the FirebaseAnalytics instance and immediately
 * grants four consent types. Each log method builds a Bundle from a fixed subset of the event's
 * key/value pairs, writing an empty string for any null or empty value. It then logs the bundle
 * under one event name: eventPlayer, Pageview or socialshare. setUserProperty clears the user id
 * when the status property is set to the anonymous value.
 */
package pt.iol.tviplayer.android.analytics;

import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.EnumMap;
import java.util.Map;

public class FirebaseAnalyticsManager {

    /**
     * The three log methods do nothing when this is null.
     */
    public FirebaseAnalytics analytics;

    public FirebaseAnalyticsManager(FirebaseAnalytics analytics) {
        this.analytics = analytics;
        configureConsent();
    }

    /**
     * Sets the id both as the Firebase user id and as a user_id user property, so both carry the
     * same value after this call.
     */
    public void setUserId(String userId) {
        analytics.setUserId(userId);
        analytics.setUserProperty("user_id", userId);
    }

    /**
     * Writes all 14 player parameters, so every eventPlayer bundle has the same keys. Null or
     * empty values become "", and only the title is truncated, to 99 characters. Ad unit and URL
     * are sent as given, so any cleanAdUnit or cleanStreamUrl shortening must happen before this
     * call.
     */
    public void logPlayerEvent(FirebaseAnalyticsEvent event)
    {

        if(analytics != null) {

            // A fresh Bundle per call, so nothing carries over between events.
            Bundle bundle = new Bundle();

            // Each block follows one pattern: a non-empty value is sent, otherwise an empty string
            // goes under the same key, so the parameter is present even when unset.
            if (event.getUrl() != null && !event.getUrl().isEmpty()) {
                bundle.putString(event.getUrlKey(), event.getUrl());
            } else {
                bundle.putString(event.getUrlKey(), "");
            }

            if (event.getTitle() != null && !event.getTitle().isEmpty()) {
                // A 120-character title is sent as its first 99 characters.
                bundle.putString(event.getTitleKey(),FirebaseAnalyticsEvent.truncate(event.getTitle()));
            } else {
                bundle.putString(event.getTitleKey(), "");
            }

            if (event.getContentType() != null && !event.getContentType().isEmpty()) {
                bundle.putString(event.getContentTypeKey(), event.getContentType());
            } else {
                bundle.putString(event.getContentTypeKey(), "");
            }

            if (event.getMultimediaTitle() != null && !event.getMultimediaTitle().isEmpty()) {
                bundle.putString(event.getMultimediaTitleKey(), event.getMultimediaTitle());
            } else {
                bundle.putString(event.getMultimediaTitleKey(), "");
            }

            if (event.getCategory() != null && !event.getCategory().isEmpty()) {
                bundle.putString(event.getCategoryKey(), event.getCategory());
            } else {
                bundle.putString(event.getCategoryKey(), "");
            }

            if (event.getAction() != null && !event.getAction().isEmpty()) {
                bundle.putString(event.getActionKey(), event.getAction());
            } else {
                bundle.putString(event.getActionKey(), "");
            }

            if (event.getLabel() != null && !event.getLabel().isEmpty()) {
                bundle.putString(event.getLabelKey(), event.getLabel());
            } else {
                bundle.putString(event.getLabelKey(), "");
            }

            if (event.getProgramName() != null && !event.getProgramName().isEmpty()) {
                bundle.putString(event.getProgramNameKey(), event.getProgramName());
            } else {
                bundle.putString(event.getProgramNameKey(), "");
            }

            if (event.getMultimediaId() != null && !event.getMultimediaId().isEmpty()) {
                bundle.putString(event.getMultimediaIdKey(), event.getMultimediaId());
            } else {
                bundle.putString(event.getMultimediaIdKey(), "");
            }

            // Simultaneous video and the fields after it are player-only keys; Pageview and
            // socialshare bundles omit them.
            if (event.getSimultaneousVideo() != null && !event.getSimultaneousVideo().isEmpty()) {
                bundle.putString(event.getSimultaneousVideoKey(), event.getSimultaneousVideo());
            } else {
                bundle.putString(event.getSimultaneousVideoKey(), "");
            }

            if (event.getVideoType() != null && !event.getVideoType().isEmpty()) {
                bundle.putString(event.getVideoTypeKey(), event.getVideoType());
            } else {
                bundle.putString(event.getVideoTypeKey(), "");
            }

            if (event.getLive() != null && !event.getLive().isEmpty()) {
                bundle.putString(event.getLiveKey(), event.getLive());
            } else {
                bundle.putString(event.getLiveKey(), "");
            }

            if (event.getAdUnit() != null && !event.getAdUnit().isEmpty()) {
                bundle.putString(event.getAdUnitKey(), event.getAdUnit());
            } else {
                bundle.putString(event.getAdUnitKey(), "");
            }

            if (event.getPlayerVersion() != null && !event.getPlayerVersion().isEmpty()) {
                bundle.putString(event.getPlayerVersionKey(), event.getPlayerVersion());
            } else {
                bundle.putString(event.getPlayerVersionKey(), "");
            }

            analytics.logEvent("eventPlayer", bundle);
        }

    }

    /**
     * Page views send six parameters: url, title, content type, multimedia title, author and tags,
     * with the same empty-string default. Player and social fields on the event are ignored.
     */
    public void logPageview(final FirebaseAnalyticsEvent event){

        if(analytics != null) {

            Bundle bundle = new Bundle();

            if (event.getUrl() != null && !event.getUrl().isEmpty()) {
                bundle.putString(event.getUrlKey(), event.getUrl());
            } else {
                bundle.putString(event.getUrlKey(), "");
            }

            if (event.getTitle() != null && !event.getTitle().isEmpty()) {
                bundle.putString(event.getTitleKey(), FirebaseAnalyticsEvent.truncate(event.getTitle()));
            } else {
                bundle.putString(event.getTitleKey(), "");
            }

            if (event.getContentType() != null && !event.getContentType().isEmpty()) {
                bundle.putString(event.getContentTypeKey(), event.getContentType());
            } else {
                bundle.putString(event.getContentTypeKey(), "");
            }

            if (event.getMultimediaTitle() != null && !event.getMultimediaTitle().isEmpty()) {
                bundle.putString(event.getMultimediaTitleKey(), event.getMultimediaTitle());
            } else {
                bundle.putString(event.getMultimediaTitleKey(), "");
            }

            if (event.getAuthor() != null && !event.getAuthor().isEmpty()) {
                bundle.putString(event.getAuthorKey(), event.getAuthor());
            } else {
                bundle.putString(event.getAuthorKey(), "");
            }

            if (event.getTags() != null && !event.getTags().isEmpty()) {
                bundle.putString(event.getTagsKey(), event.getTags());
            } else {
                bundle.putString(event.getTagsKey(), "");
            }

            analytics.logEvent("Pageview", bundle);
        }
    }

    /**
     * Sends five parameters: url, title, content type, social network and social action. The title
     * is cut to 99 characters as in the other log methods.
     */
    public void logSocialShare(FirebaseAnalyticsEvent event){

        if(analytics != null) {

            Bundle bundle = new Bundle();

            if (event.getUrl() != null && !event.getUrl().isEmpty()) {
                bundle.putString(event.getUrlKey(), event.getUrl());
            } else {
                bundle.putString(event.getUrlKey(), "");
            }

            if (event.getTitle() != null && !event.getTitle().isEmpty()) {
                bundle.putString(event.getTitleKey(), FirebaseAnalyticsEvent.truncate(event.getTitle()));
            } else {
                bundle.putString(event.getTitleKey(), "");
            }

            if (event.getContentType() != null && !event.getContentType().isEmpty()) {
                bundle.putString(event.getContentTypeKey(), event.getContentType());
            } else {
                bundle.putString(event.getContentTypeKey(), "");
            }

            if (event.getSocialNetwork() != null && !event.getSocialNetwork().isEmpty()) {
                bundle.putString(event.getSocialNetworkKey(), event.getSocialNetwork());
            } else {
                bundle.putString(event.getSocialNetworkKey(), "");
            }

            if (event.getSocialAction() != null && !event.getSocialAction().isEmpty()) {
                bundle.putString(event.getSocialActionKey(), event.getSocialAction());
            } else {
                bundle.putString(event.getSocialActionKey(), "");
            }

            analytics.logEvent("socialshare", bundle);
        }
    }

    /**
     * Grants analytics storage, ad storage, ad user data and ad personalization in one EnumMap
     * passed to setConsent. It is called from the constructor, so it runs before any event is
     * logged through this instance.
     */
    public void configureConsent() {
        Map<FirebaseAnalytics.ConsentType, FirebaseAnalytics.ConsentStatus> newConsentSettings = new EnumMap<>(FirebaseAnalytics.ConsentType.class);
        newConsentSettings.put(FirebaseAnalytics.ConsentType.ANALYTICS_STORAGE, FirebaseAnalytics.ConsentStatus.GRANTED);
        newConsentSettings.put(FirebaseAnalytics.ConsentType.AD_STORAGE, FirebaseAnalytics.ConsentStatus.GRANTED);
        newConsentSettings.put(FirebaseAnalytics.ConsentType.AD_USER_DATA, FirebaseAnalytics.ConsentStatus.GRANTED);
        newConsentSettings.put(FirebaseAnalytics.ConsentType.AD_PERSONALIZATION, FirebaseAnalytics.ConsentStatus.GRANTED);

        analytics.setConsent(newConsentSettings);

    }

    /**
     * Forwards the property first, unconditionally. When the key is statusUtilizador and the value
     * equals the ANONIMO label, setUserId("") then sets both the Firebase user id and the user_id
     * property to an empty string. A null key throws at equals, as does a null value when the key
     * matches.
     */
    public void setUserProperty(String key, String value) {
        analytics.setUserProperty(key, value);
        if(key.equals("statusUtilizador")) {
            if(value.equals(AnalyticsConstants.UserStatusType.ANONIMO.getLabel())) {
                setUserId("");
            }
        }
    }
}
