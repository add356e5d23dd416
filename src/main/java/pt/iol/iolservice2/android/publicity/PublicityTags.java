/*
 * Builds the strings that name ads in Google Ad Manager: ad unit paths for banners and
 * interstitials, and VAST tag URLs on pubads.g.doubleclick.net for live and on-demand video. Unit
 * paths share the prefix ROOT_PATH/tviplayer/app, followed by a section segment, a subsection
 * segment and a slot name. The VAST URLs embed a similar path in the iu parameter, add a
 * correlator built from the clock and a random number, and append an optional percent-encoded
 * contenturl. The public wrappers at the end only normalise an id with UtilsService.toPathSegment,
 * or fix the section, before delegating.
 */
package pt.iol.iolservice2.android.publicity;

import android.content.Context;
import android.net.Uri;

import java.util.Locale;
import java.util.Random;

import pt.iol.utils.UtilsService;

/**
 * Construcao de TAGs para inicializar publicidade
 * @see Publicity
 */
public abstract class PublicityTags {
    private static final String ROOT_PATH = "YOUR_NETWORK_CODE";
    private static final String PROD_PATH = "tviplayer";
    private static final String APP_PATH = "app";

    /**
     * slug is lower-cased and then passed through toPathSegment, while title is only lower-cased;
     * both must be non-null. For example, ("Hp", "Hp", "INTER") gives "/" + ROOT_PATH +
     * "/tviplayer/app/" + the segment for "hp" + "/hp/INTER".
     */
    public static String buildAdPath(String slug, String title, String bannerName) {
        return String.format(Locale.US, "/%s/%s/%s/%s/%s/%s",
                ROOT_PATH,
                PROD_PATH,
                APP_PATH,
                UtilsService.toPathSegment(slug.toLowerCase()),
                title.toLowerCase(),
                bannerName);
    }

    /**
     * isPhone true gives the slot name BANNER; false gives BANNER2.
     */
    public static String bannerPath(String section, String subsection, boolean isPhone) {
        return buildAdPath(section, subsection, isPhone ? "BANNER" : "BANNER2");
    }

    public static String interstitialPath(String section, String subsection) {
        return buildAdPath(section, subsection, "INTER");
    }

    public static String buildLiveVastUrl(Context context, String vpos, String idPath, String contentUrl, String slug) {
        String url = "";
        // nextInt(999999) yields 0 to 999998, so i ranges from 10 to 1000008. It is appended after
        // the millisecond time to form the correlator: a time of 12345 and an i of 67 give
        // correlator=1234567.
        int i = new Random().nextInt(999999) + 10;

        // Only "pre" and "mid" produce a base URL; any other vpos, including null, leaves url
        // empty. The slug is written into iu as given, just before /live.
        if ("pre".equals(vpos)) {
            url = String.format("https://pubads.g.doubleclick.net/gampad/ads?ad_rule=0&sz=720x576&iu=" +
                            "/YOUR_NETWORK_CODE/tviplayer/app/%s/live&ciu_szs&impl=s&gdfp_req=1&env=vp&" +
                            "output=xml_vast3&unviewed_position_start=1&" +
                            "vpos=preroll&correlator=%d%d",
                    slug,
                    System.currentTimeMillis(),
                    i);
        } else if ("mid".equals(vpos)) {
            url = String.format("https://pubads.g.doubleclick.net/gampad/ads?ad_rule=0&sz=720x576&iu=" +
                            "/YOUR_NETWORK_CODE/tviplayer/app/%s/live&ciu_szs&impl=s&gdfp_req=1&env=vp&" +
                            "output=xml_vast3&unviewed_position_start=1&" +
                            "vpos=midroll&correlator=%d%d",
                    slug,
                    System.currentTimeMillis(),
                    i);
        }

        // contenturl is appended only when non-empty, percent-encoded.
        if (contentUrl != null && !contentUrl.isEmpty()) {
            url += "&contenturl=" + Uri.encode(contentUrl);
        }

        return url;
    }

    public static String buildVideoVastUrl(Context context, String vpos, String epTitle, String contentUrl) {
        String url = "";
        int i = new Random().nextInt(999999) + 10;

        // Switching on a null vpos throws NullPointerException; values other than pre, mid and
        // post leave url empty.
        switch (vpos) {
            case "pre":
                // epTitle is inserted as given before /video/VIDEO in iu; the wrappers below
                // normalise it first, except buildVideoVastUrlByPosition, which passes a fixed
                // "video".
                url = String.format("https://pubads.g.doubleclick.net/gampad/ads?" +
                                "ad_rule=0&" +
                                "sz=720x576&" +
                                "iu=/YOUR_NETWORK_CODE/tviplayer/app/%s/video/VIDEO" +
                                "&ciu_szs&impl=s&gdfp_req=1&env=vp&" +
                                "output=xml_vast3&" +
                                "unviewed_position_start=1&" +
                                "vpos=preroll&" +
                                "correlator=%d%d",
                        epTitle,
                        System.currentTimeMillis(),
                        i);
                break;
            case "mid":
                url = String.format("https://pubads.g.doubleclick.net/gampad/ads?" +
                                "ad_rule=0&" +
                                "sz=720x576&" +
                                "iu=/YOUR_NETWORK_CODE/tviplayer/app/%s/video/VIDEO" +
                                "&ciu_szs&impl=s&gdfp_req=1&env=vp&" +
                                "output=xml_vast3&" +
                                "unviewed_position_start=1&" +
                                "vpos=midroll&" +
                                "correlator=%d%d",
                        epTitle,
                        System.currentTimeMillis(),
                        i);
                break;
            case "post":
                // Of the two builders, only this video one offers a postroll position.
                url = String.format("https://pubads.g.doubleclick.net/gampad/ads?" +
                                "ad_rule=0&" +
                                "sz=720x576&" +
                                "iu=/YOUR_NETWORK_CODE/tviplayer/app/%s/video/VIDEO" +
                                "&ciu_szs&impl=s&gdfp_req=1&env=vp&" +
                                "output=xml_vast3&" +
                                "unviewed_position_start=1&" +
                                "vpos=postroll&" +
                                "correlator=%d%d",
                        epTitle,
                        System.currentTimeMillis(),
                        i);
                break;
        }

        // Adds the same optional, percent-encoded contenturl suffix as the live builder.
        if (contentUrl != null && !contentUrl.isEmpty()) {
            url += "&contenturl=" + Uri.encode(contentUrl);
        }

        return url;
    }

    /**
     * The argument order shifts here: idPath is normalised and passed as buildLiveVastUrl's
     * idPath, while key becomes the slug written into the iu path.
     */
    public static String buildLiveVastUrlBySlug(Context context, String idPath, String vpos, String contentUrl, String key) {
        return buildLiveVastUrl(context, vpos, UtilsService.toPathSegment(idPath), contentUrl, key);
    }

    public static String buildVideoVastUrlByPosition(Context context, String vpos, String contentUrl) {
        // Uses a fixed "video" segment, so iu becomes .../app/video/video/VIDEO.
        return buildVideoVastUrl(context, vpos, "video", contentUrl);
    }

    /**
     * Normalises idPath with toPathSegment and uses it as the iu section;
     * buildVideoVastUrlForTitle below does exactly the same.
     */
    public static String buildVideoVastUrlForSlug(Context context, String idPath, String vpos, String contentUrl) {
        return buildVideoVastUrl(context, vpos, UtilsService.toPathSegment(idPath), contentUrl);
    }

    public static String buildVideoVastUrlForTitle(Context context, String idPath, String vpos, String contentUrl) {
        return buildVideoVastUrl(context, vpos, UtilsService.toPathSegment(idPath), contentUrl);
    }
}
