/*
 * Turns ad-related player events, delivered as JSON, into typed event objects, one case of
 * parseEvent per AdEventType. Fields read with get* are required, so a missing one makes
 * parseEvent throw JSONException to its caller; fields read with opt* fall back to a default such
 * as -1, "", "unknown" or null. Nested data (ad position and client, companions, media files, VMAP
 * info, verification vendors, schedules) is handed to AdConfigParser and the JSON helper classes.
 * parseAdSchedule takes raw JSON text and is also reused by the AD_META case, and every event is
 * bound to the player returned by the inherited getPlayer().
 */
package com.longtailvideo.jwplayer.events.json;

import com.jwplayer.api.json.helpers.AdScheduleJsonHelper;
import com.jwplayer.api.json.helpers.CompanionJsonHelper;
import com.jwplayer.api.json.helpers.MediaFileJsonHelper;
import com.jwplayer.api.json.helpers.VerificationVendorJsonHelper;
import com.jwplayer.api.json.helpers.VmapAdBreakJsonHelper;
import com.jwplayer.api.json.helpers.VmapJsonHelper;
import com.jwplayer.pub.api.PlayerState;
import com.jwplayer.pub.api.configuration.ads.VerificationVendor;
import com.jwplayer.pub.api.events.AdBreakEndEvent;
import com.jwplayer.pub.api.events.AdBreakIgnoredEvent;
import com.jwplayer.pub.api.events.AdBreakStartEvent;
import com.jwplayer.pub.api.events.AdClickEvent;
import com.jwplayer.pub.api.events.AdCompanionsEvent;
import com.jwplayer.pub.api.events.AdCompleteEvent;
import com.jwplayer.pub.api.events.AdErrorEvent;
import com.jwplayer.pub.api.events.AdImpressionEvent;
import com.jwplayer.pub.api.events.AdLoadedEvent;
import com.jwplayer.pub.api.events.AdLoadedXmlEvent;
import com.jwplayer.pub.api.events.AdMetaEvent;
import com.jwplayer.pub.api.events.AdPauseEvent;
import com.jwplayer.pub.api.events.AdPauseReason;
import com.jwplayer.pub.api.events.AdPlayEvent;
import com.jwplayer.pub.api.events.AdPlayReason;
import com.jwplayer.pub.api.events.AdRequestEvent;
import com.jwplayer.pub.api.events.AdScheduleEvent;
import com.jwplayer.pub.api.events.AdScheduleFromEvent;
import com.jwplayer.pub.api.events.AdSkippedEvent;
import com.jwplayer.pub.api.events.AdStartedEvent;
import com.jwplayer.pub.api.events.AdTimeEvent;
import com.jwplayer.pub.api.events.AdViewableImpressionEvent;
import com.jwplayer.pub.api.events.AdWarningEvent;
import com.jwplayer.pub.api.events.BeforeCompleteEvent;
import com.jwplayer.pub.api.events.BeforePlayEvent;
import com.jwplayer.pub.api.events.Event;
import com.jwplayer.pub.api.media.ads.AdClient;
import com.jwplayer.pub.api.media.ads.AdPosition;
import com.jwplayer.pub.api.media.ads.VmapInfo;
import com.jwplayer.pub.api.media.playlists.MediaFile;
import com.longtailvideo.jwplayer.events.types.AdEventType;
import com.longtailvideo.jwplayer.utils.AdConfigParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stateless apart from the shared static helpers below, so one parser can be reused for any number
 * of payloads.
 */
public final class AdEventJsonParser extends EventJsonParser<AdEventType> {
    /**
     * Public static helper instances are shared by every parser and caller; in this class
     * adBreakListHelper is used for AD_SCHEDULE and adScheduleHelper is handed to
     * AdViewableImpressionEvent, while the other helpers are reached through their static parse
     * methods.
     */
    public static final VmapJsonHelper vmapHelper = new VmapJsonHelper();
    public static final VmapAdBreakJsonHelper adBreakListHelper = new VmapAdBreakJsonHelper();
    public static final AdScheduleJsonHelper adScheduleHelper = new AdScheduleJsonHelper();
    public static final CompanionJsonHelper companionHelper = new CompanionJsonHelper();
    public static final MediaFileJsonHelper mediaFileHelper = new MediaFileJsonHelper();

    /**
     * Parses a schedule from JSON text into an AdScheduleFromEvent, returning null instead of
     * throwing when the text is not valid JSON or a required key is missing. For example
     * {"adSchedule":{"item":0,"breakid":"b1","offset":"pre","tags":["t1","t2"]}} gives item 0,
     * break id "b1", tags [t1, t2] and offset "pre".
     */
    public static AdScheduleFromEvent parseAdSchedule(String pJson) {
        try {
            JSONObject json = new JSONObject(pJson);
            // The schedule may come wrapped in an "adSchedule" object
            if (json.has("adSchedule")) {
                json = json.getJSONObject("adSchedule");
            }

            // All four keys item, breakid, offset and tags are required; any one missing throws
            // and ends up in the catch below.
            int item = json.getInt("item");
            String breakid = json.getString("breakid");
            String offset = json.getString("offset");

            // Tag order is kept, and an empty "tags" array yields an empty list rather than null.
            JSONArray tagArr = json.getJSONArray("tags");
            List<String> tags = new ArrayList<>();
            for (int i = 0; i < tagArr.length(); i++) {
                tags.add(tagArr.getString(i));
            }
            return new AdScheduleFromEvent(item, breakid, tags, offset);
        } catch (JSONException e) {
            // The failure is only printed, so callers must check for a null result.
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Copies a JSON array into a String array of the same length and order; a null array gives
     * null and an empty one a zero-length array. Read errors are not caught here and reach the
     * caller.
     */
    public static String[] parseStringArray(JSONArray pArr) throws JSONException {
        if (pArr != null) {
            String[] arr = new String[pArr.length()];

            for (int i = 0; i < pArr.length(); i++) {
                arr[i] = pArr.getString(i);
            }
            return arr;
        } else {
            return null;
        }
    }

    /**
     * Builds the event for one AdEventType from its payload. Each case decides which keys are
     * mandatory (get*, which throw when absent) and which are optional (opt* or has checks), so
     * changing one call between get and opt changes whether a payload missing that key fails the
     * whole event.
     */
    @Override
    public final Event parseEvent(Enum pEventType, JSONObject pJson) throws JSONException {
        // The cast expects an AdEventType constant; any other enum type makes it throw
        // ClassCastException before parsing starts.
        AdEventType eType = (AdEventType) pEventType;
        switch (eType) {
            // The three break cases read the same two values, position and client, and differ only
            // in the event class they build.
            case AD_BREAK_START:
                AdPosition adStartBreakPosition = AdConfigParser.parseAdPosition(pJson);
                AdClient adStartBreakClient = AdConfigParser.parseAdClient(pJson);
                return new AdBreakStartEvent(getPlayer(), adStartBreakPosition, adStartBreakClient);
            case AD_BREAK_END:
                AdPosition adBreakEndPosition = AdConfigParser.parseAdPosition(pJson);
                AdClient adBreakEndClient = AdConfigParser.parseAdClient(pJson);
                return new AdBreakEndEvent(getPlayer(), adBreakEndPosition, adBreakEndClient);
            case AD_BREAK_IGNORED:
                AdPosition adBreakIgnoredPosition = AdConfigParser.parseAdPosition(pJson);
                AdClient adBreakIgnoredClient = AdConfigParser.parseAdClient(pJson);
                return new AdBreakIgnoredEvent(getPlayer(), adBreakIgnoredPosition, adBreakIgnoredClient);
            // Clicks need both "tag" and "creativetype"; either missing throws.
            case AD_CLICK:
                AdClient adClickClient = AdConfigParser.parseAdClient(pJson);
                String adClickTag = pJson.getString("tag");
                String adClickCreativeType = pJson.getString("creativetype");
                return new AdClickEvent(getPlayer(), adClickClient, adClickTag, adClickCreativeType);
            // Unlike AD_META, here "companions" is required and every element must be a JSON
            // object; each is converted by CompanionJsonHelper in array order.
            case AD_COMPANIONS:
                String companionsTag = pJson.getString("tag");

                JSONArray companionsArr = pJson.getJSONArray("companions");
                List companions = new ArrayList<>();
                for (int i = 0; i < companionsArr.length(); i++) {
                    JSONObject companionItem = companionsArr.getJSONObject(i);
                    companions.add(CompanionJsonHelper.parse(companionItem));
                }

                return new AdCompanionsEvent(getPlayer(), companionsTag, companions);
            // Completion is lenient: tag and creative type default to empty strings so a bare
            // payload still produces an event.
            case AD_COMPLETE:
                AdClient adCompleteClient = AdConfigParser.parseAdClient(pJson);
                String adCompleteTag = pJson.optString("tag", "");
                String adCompleteCreativeType = pJson.optString("creativetype", "");
                return new AdCompleteEvent(getPlayer(), adCompleteClient, adCompleteTag, adCompleteCreativeType);
            case AD_ERROR:
                // The tag falls back first to "vmap", then to "unknown"; for example
                // {"vmap":"v.xml","message":"x"} gives tag "v.xml", and with neither key the tag
                // is "unknown". Both codes default to -1 when absent.
                String adsTag = pJson.optString("tag", pJson.optString("vmap", "unknown"));
                String message = pJson.optString("message", "unknown");
                int adErrorCode = pJson.optInt("adErrorCode", -1);
                int errorCode = pJson.optInt("code", -1);
                return new AdErrorEvent(getPlayer(), adsTag, message, adErrorCode, errorCode);
            case AD_WARNING:
                // Warnings take their tag only from "vmap", never from "tag", and use the same
                // "unknown" and -1 defaults as AD_ERROR.
                String adsWarningTag = pJson.optString("vmap", "unknown");
                String adsWarningMessage = pJson.optString("message", "unknown");
                int adsWarningAdErrorCode = pJson.optInt("adErrorCode", -1);
                int adsWarningErrorCode = pJson.optInt("code", -1);
                return new AdWarningEvent(getPlayer(), adsWarningTag, adsWarningMessage, adsWarningAdErrorCode, adsWarningErrorCode);
            // Only "tag" is required for an impression; every other field is optional and becomes
            // null, -1 or an empty container as noted below.
            case AD_IMPRESSION:
                AdPosition impressionPosition = AdConfigParser.parseAdPosition(pJson);
                String adSystem = pJson.optString("adsystem", null);
                String adTitle = pJson.optString("adtitle", null);
                String adId = pJson.optString("adId", null);
                String clickThroughUrl = pJson.optString("clickThroughUrl", null);
                AdClient impressionClient = AdConfigParser.parseAdClient(pJson);
                String creativeType = pJson.optString("creativetype", null);
                String linear = pJson.optString("linear", null);

                // When "mediafile" is absent, null is passed on to MediaFileJsonHelper.parse.
                JSONObject mediaFileJson = pJson.optJSONObject("mediafile");
                MediaFile mediaFile = MediaFileJsonHelper.parse(mediaFileJson);

                String sourceTag = pJson.getString("tag");
                String vastVersion = pJson.optString("vastversion", null);
                String wrapper = pJson.optString("wrapper", null);
                String creativeId = pJson.optString("creativeId", null);
                String creativeAdId = pJson.optString("creativeAdId", null);
                // -1 for pod count and sequence means the payload did not carry them.
                int podCount = pJson.optInt("podcount", -1);
                int sequence = pJson.optInt("sequence", -1);

                // VMAP info is parsed only when present; a "vmap" value that is not an object
                // makes getJSONObject throw.
                JSONObject vmapJson = pJson.has("vmap") ? pJson.getJSONObject("vmap") : null;
                VmapInfo vmapInfo = vmapJson != null ? VmapJsonHelper.parse(vmapJson) : null;

                String universalAdIdRegistry = pJson.optString("universalAdIdRegistry", null);
                String universalAdIdValue = pJson.optString("universalAdIdValue", null);
                // Boxed Booleans keep three states: absent gives null, otherwise the stored true
                // or false.
                Boolean conditionalAdOptOut = pJson.has("conditionalAdOptOut") ? pJson.getBoolean("conditionalAdOptOut") : null;

                // Same conversion as parseStringArray: null when the key is absent, otherwise
                // strings in array order.
                JSONArray categoriesArr = pJson.optJSONArray("categories");
                String[] categories = null;
                if (categoriesArr != null) {
                    categories = new String[categoriesArr.length()];
                    for (int i = 0; i < categoriesArr.length(); i++) {
                        categories[i] = categoriesArr.getString(i);
                    }
                }

                Boolean mediafileCompliance = pJson.has("mediaFileCompliance") ? pJson.getBoolean("mediaFileCompliance") : null;

                JSONArray reasonsArr = pJson.optJSONArray("nonComplianceReasons");
                String[] reasons = null;
                if (reasonsArr != null) {
                    reasons = new String[reasonsArr.length()];
                    for (int i = 0; i < reasonsArr.length(); i++) {
                        reasons[i] = reasonsArr.getString(i);
                    }
                }

                // Boxed so that a missing skip offset stays null here, whereas AD_META defaults it
                // to -1 and AD_VIEWABLE_IMPRESSION to 0.
                Integer skipOffset = pJson.has("skipoffset") ? pJson.getInt("skipoffset") : null;

                // The verification list is null when "adVerifications" is absent, and may be
                // shorter than the array because vendors the helper returns as null are dropped.
                JSONArray verificationsJSON = pJson.optJSONArray("adVerifications");
                List<VerificationVendor> verifications = null;
                if (verificationsJSON != null) {
                    verifications = new ArrayList<>();
                    VerificationVendorJsonHelper helper = new VerificationVendorJsonHelper();
                    for (int i = 0; i < verificationsJSON.length(); i++) {
                        // Each element is cast to JSONObject, so a non-object entry throws
                        // ClassCastException.
                        VerificationVendor vendor = VerificationVendorJsonHelper.parse((JSONObject) verificationsJSON.get(i));
                        if (vendor != null) {
                            verifications.add(vendor);
                        }
                    }
                }

                return new AdImpressionEvent(getPlayer(), impressionPosition, adSystem, adTitle, adId,
                        clickThroughUrl, impressionClient, creativeType, linear, mediaFile,
                        sourceTag, vastVersion, wrapper, vmapInfo, universalAdIdRegistry, universalAdIdValue, conditionalAdOptOut,
                        categories, mediafileCompliance, reasons, creativeId, creativeAdId,
                        podCount, sequence, verifications, skipOffset);

            // AD_META requires "adBreakId", "adPlayId", "viewable" and "type"; everything else is
            // optional.
            case AD_META:
                AdClient client = AdConfigParser.parseAdClient(pJson);
                String adBreakId = pJson.getString("adBreakId");
                String adPlayId = pJson.getString("adPlayId");
                String offset = pJson.optString("offset", "");
                String metaAdId = pJson.optString("id", null);
                String metaTag = pJson.optString("tag", null);
                AdPosition metaPosition = AdConfigParser.parseAdPosition(pJson);
                int metaSequence = pJson.optInt("sequence", -1);
                int metaW = pJson.optInt("witem", -1);
                int metaWCount = pJson.optInt("wcount", -1);
                String metaAdSystem = pJson.optString("adsystem", null);
                int metaSkipOffset = pJson.optInt("skipoffset", -1);

                // This case reads "adSchedule" with a capital S, unlike AD_PLAY, AD_LOADED and
                // AD_VIEWABLE_IMPRESSION, which read "adschedule".
                JSONObject adSchedJson = pJson.optJSONObject("adSchedule");
                // The nested object is turned back into text and run through parseAdSchedule, so a
                // schedule missing one of its required keys yields null instead of failing the
                // whole meta event.
                AdScheduleFromEvent adSchedule = adSchedJson != null ? parseAdSchedule(adSchedJson.toString()) : null;

                String metaAdTitle = pJson.optString("adtitle", null);
                String metaDescription = pJson.optString("description", null);
                String metaAdIdField = pJson.optString("adId", null);
                String metaCreativeId = pJson.optString("creativeId", null);
                String metaCreativeAdId = pJson.optString("creativeAdId", null);
                Boolean metaConditionalAdOptOut = pJson.has("conditionalAdOptOut") ? pJson.getBoolean("conditionalAdOptOut") : null;
                // The VAST version is read as an int here, -1 when absent, while AD_IMPRESSION
                // keeps it as a string.
                int vastversion = pJson.optInt("vastversion", -1);
                String metaClickThroughUrl = pJson.optString("clickThroughUrl", null);
                String metaLinear = pJson.optString("linear", null);
                Boolean metaMediaFileCompliance = pJson.has("mediaFileCompliance") ? pJson.getBoolean("mediaFileCompliance") : null;
                // Null when "nonComplianceReasons" is absent, per parseStringArray.
                String[] metaReasons = parseStringArray(pJson.optJSONArray("nonComplianceReasons"));

                JSONObject mediafileJson2 = pJson.optJSONObject("mediafile");
                MediaFileJsonHelper helper2 = new MediaFileJsonHelper();
                MediaFile metaMediaFile = MediaFileJsonHelper.parse(mediafileJson2);

                // Any positive number counts as viewable: 1 gives true, 0 or a negative value
                // false.
                boolean metaViewable = pJson.getInt("viewable") > 0;
                String metaCreativetype = pJson.optString("creativetype", null);
                String metaAdMessage = pJson.optString("adMessage", null);

                // Companions are optional here and the list stays null when the key is absent, as
                // opposed to an empty list.
                JSONArray companionsArr2 = pJson.optJSONArray("companions");
                List metaCompanions = null;
                if (companionsArr2 != null) {
                    CompanionJsonHelper helper3 = new CompanionJsonHelper();
                    metaCompanions = new ArrayList<>();
                    for (int i = 0; i < companionsArr2.length(); i++) {
                        JSONObject companionJson2 = companionsArr2.getJSONObject(i);
                        metaCompanions.add(CompanionJsonHelper.parse(companionJson2));
                    }
                }

                String skipMessage = pJson.optString("skipMessage", null);
                String skipText = pJson.optString("skipText", null);
                String type = pJson.getString("type");
                String metaUniversalAdIdRegistry = pJson.optString("universalAdIdRegistry", null);
                String metaUniversalAdIdValue = pJson.optString("universalAdIdValue", null);
                String[] metaCategories = parseStringArray(pJson.optJSONArray("categories"));

                return new AdMetaEvent(getPlayer(), client, adBreakId, adPlayId, offset, metaAdId, metaTag,
                        metaPosition, metaSequence, metaW, metaWCount, metaAdSystem, metaSkipOffset,
                        adSchedule, metaAdTitle, metaDescription, metaAdIdField, metaCreativeId,
                        metaCreativeAdId, metaConditionalAdOptOut, vastversion, metaClickThroughUrl,
                        metaLinear, metaMediaFileCompliance, metaReasons, metaMediaFile, metaViewable,
                        metaCreativetype, metaCategories, metaAdMessage, metaCompanions, skipMessage,
                        skipText, type, metaUniversalAdIdRegistry, metaUniversalAdIdValue);
            // Both states must be present and must name a PlayerState constant after upper-casing,
            // otherwise this case throws.
            case AD_PAUSE:
                String tag = pJson.getString("creativetype");
                String newState = pJson.getString("newstate");
                // Locale.US keeps the upper-casing independent of the device language, so "paused"
                // always becomes "PAUSED" before valueOf; an unknown name makes valueOf throw
                // IllegalArgumentException, which is not caught here.
                PlayerState pauseState = PlayerState.valueOf(newState.toUpperCase(Locale.US));
                String oldState = pJson.getString("oldstate");
                PlayerState oldPlayerState = PlayerState.valueOf(oldState.toUpperCase(Locale.US));
                String pauseTag = pJson.getString("tag");
                // A missing reason is passed to AdPauseReason.fromString as an empty string.
                String reason = pJson.optString("pauseReason", "");
                AdPauseReason pauseReason = AdPauseReason.fromString(reason);
                return new AdPauseEvent(getPlayer(), tag, pauseState, oldPlayerState, pauseTag, pauseReason);
            // Reads the same state fields as AD_PAUSE, plus an optional play reason and schedule.
            case AD_PLAY:
                String newState2 = pJson.getString("creativetype");
                String newState3 = pJson.getString("newstate");
                PlayerState playerState = PlayerState.valueOf(newState3.toUpperCase(Locale.US));
                String oldState2 = pJson.getString("oldstate");
                PlayerState oldState3 = PlayerState.valueOf(oldState2.toUpperCase(Locale.US));
                String sourceTag2 = pJson.getString("tag");
                String reason2 = pJson.optString("playReason", "");
                AdPlayReason adPlayReason = AdPlayReason.fromString(reason2);

                // Both returns build the same event; they differ only in whether a parsed schedule
                // or null is attached.
                if (pJson.has("adschedule")) {
                    JSONObject adSchedJson2 = pJson.getJSONObject("adschedule");
                    AdScheduleJsonHelper helper4 = new AdScheduleJsonHelper();
                    AdScheduleFromEvent scheduleItem = AdScheduleJsonHelper.parse(adSchedJson2);
                    return new AdPlayEvent(getPlayer(), newState2, playerState, oldState3, sourceTag2, scheduleItem, adPlayReason);
                }
                return new AdPlayEvent(getPlayer(), newState2, playerState, oldState3, sourceTag2, null, adPlayReason);
            // Requests need "tag"; the offset defaults to an empty string.
            case AD_REQUEST:
                AdPosition requestPosition = AdConfigParser.parseAdPosition(pJson);
                AdClient requestClient = AdConfigParser.parseAdClient(pJson);
                String requestOffset = pJson.optString("offset", "");
                String requestTag = pJson.getString("tag");
                return new AdRequestEvent(getPlayer(), requestPosition, requestClient, requestOffset, requestTag);
            case AD_SCHEDULE:
                String scheduleTag = pJson.getString("tag");
                AdClient scheduleClient = AdConfigParser.parseAdClient(pJson);
                // "adbreaks" is required and is converted as a whole by the shared
                // adBreakListHelper.
                JSONArray breaksJson = pJson.getJSONArray("adbreaks");
                List adBreaks = adBreakListHelper.parseAdBreaks(breaksJson);
                return new AdScheduleEvent(getPlayer(), scheduleClient, adBreaks, scheduleTag);
            case AD_SKIPPED:
                AdClient skippedClient = AdConfigParser.parseAdClient(pJson);
                String skippedCreativeType = pJson.getString("creativetype");
                String skippedTag = pJson.getString("tag");
                return new AdSkippedEvent(getPlayer(), skippedClient, skippedCreativeType, skippedTag);
            case AD_STARTED:
                String startedTag = pJson.getString("tag");
                String startedCreativeType = pJson.getString("creativetype");
                return new AdStartedEvent(getPlayer(), startedTag, startedCreativeType);
            // Duration and position are required doubles, for example
            // {"duration":30.0,"position":12.5,"tag":"t"}; sequence defaults to -1 and the
            // creative type to null.
            case AD_TIME:
                AdClient adClient = AdConfigParser.parseAdClient(pJson);
                String adCreativeType = pJson.optString("creativetype", null);
                double adDuration = pJson.getDouble("duration");
                double adPosition = pJson.getDouble("position");
                int adSequence = pJson.optInt("sequence", -1);
                String adTag = pJson.getString("tag");
                return new AdTimeEvent(getPlayer(), adClient, adCreativeType, adDuration, adPosition, adSequence, adTag);
            // These two events carry no payload fields and only bind the player.
            case BEFORE_PLAY:
                return new BeforePlayEvent(getPlayer());
            case BEFORE_COMPLETE:
                return new BeforeCompleteEvent(getPlayer());
            // The schedule object is passed unparsed, together with adScheduleHelper, so
            // AdViewableImpressionEvent does its own conversion.
            case AD_VIEWABLE_IMPRESSION:
                JSONObject viewAdSched = pJson.has("adschedule") ? pJson.getJSONObject("adschedule") : null;
                // Defaults in this case differ from AD_META: skip offset, witem and wcount fall
                // back to 0, and viewable to 1.
                int viewImpSkipOffset = pJson.has("skipoffset") ? pJson.getInt("skipoffset") : 0;
                String viewImpId = pJson.optString("id", null);
                String viewImpTag = pJson.optString("tag", null);
                AdClient viewImpClient = AdConfigParser.parseAdClient(pJson);
                AdPosition viewImpPosition = AdConfigParser.parseAdPosition(pJson);
                String viewImpOffset = pJson.optString("offset", null);
                int viewImpW = pJson.optInt("witem", 0);
                int viewImpWCount = pJson.optInt("wcount", 0);
                String viewImpAdBreakId = pJson.optString("adBreakId", null);
                String viewImpAdPlayId = pJson.optString("adPlayId", null);
                int viewImpViewable = pJson.optInt("viewable", 1);
                String viewImpCreative = pJson.optString("creativetype", null);
                String viewImpType = pJson.optString("type", null);
                return new AdViewableImpressionEvent(getPlayer(), viewImpSkipOffset, viewAdSched, viewImpId,
                        viewImpTag, viewImpClient, viewImpPosition, viewImpOffset, viewImpW,
                        viewImpWCount, viewImpAdBreakId, viewImpAdPlayId, viewImpViewable, viewImpCreative,
                        viewImpType, adScheduleHelper);
            // "tag" is required; "type" may be null and "xml" defaults to an empty string.
            case AD_LOADED_XML:
                AdClient xmlClient = AdConfigParser.parseAdClient(pJson);
                String xmlCreativeType = pJson.getString("tag");
                String xmlTag = pJson.optString("type", null);
                String xml = pJson.optString("xml", "");
                return new AdLoadedXmlEvent(getPlayer(), xmlClient, xmlCreativeType, xmlTag, xml);
            // AD_LOADED requires "tag", "timeLoading" and "type"; the schedule under "adschedule"
            // is parsed only when present and otherwise stays null.
            case AD_LOADED:
                AdClient loadedClient = AdConfigParser.parseAdClient(pJson);
                String loadedAdBreakId = pJson.optString("adBreakId", null);
                String loadedAdPlayId = pJson.optString("adPlayId", null);
                String loadedOffset = pJson.optString("offset", "");
                String loadedId = pJson.optString("id", null);
                String loadedTag = pJson.getString("tag");
                AdPosition loadedPosition = AdConfigParser.parseAdPosition(pJson);
                int loadedSequence = pJson.optInt("sequence", -1);
                int loadedW = pJson.optInt("witem", 0);
                int loadedCount = pJson.optInt("wcount", 0);
                String loadedAdSystem = pJson.optString("adsystem", null);

                AdScheduleFromEvent loadedAdSchedule = null;
                if (pJson.has("adschedule")) {
                    JSONObject adSchedPayLoad = pJson.getJSONObject("adschedule");
                    AdScheduleJsonHelper scheduleHelper = new AdScheduleJsonHelper();
                    loadedAdSchedule = AdScheduleJsonHelper.parse(adSchedPayLoad);
                }

                // The loading time must be present and readable as an int, or the event fails.
                int timeLoading = pJson.getInt("timeLoading");
                String creativeType2 = pJson.getString("type");
                return new AdLoadedEvent(getPlayer(), loadedClient, loadedAdBreakId, loadedAdPlayId,
                        loadedOffset, loadedId, loadedTag, loadedPosition, loadedSequence,
                        loadedW, loadedCount, loadedAdSystem, loadedAdSchedule, timeLoading, creativeType2);
            // Types without a case produce no event, so callers get null for them.
            default:
                eType.name();
                return null;
        }
    }
}
