/*
 * Adapts the ad events of one ad break to the player's reporting. It extends BaseAdHandler and
 * registers itself as the ImaVideoAdPlayer's ad handler, and it counts finished ads per pod
 * through the inner AdPodCounter. Each report built here first pulls the current ad progress from
 * that player and then defers to the base class. When the counter reaches its total, it signals
 * pod completion, zeroes itself and resets the AdTracker, so the next pod starts from a clean
 * count.
 */
package com.jwplayer.ima;

import com.google.ads.interactivemedia.v3.api.Ad;
import com.google.ads.interactivemedia.v3.api.AdErrorEvent;
import com.google.ads.interactivemedia.v3.api.AdPodInfo;
import com.jwplayer.pub.api.media.ads.AdPosition;
import com.longtailvideo.jwplayer.analytics.AdEventSink;
import com.longtailvideo.jwplayer.bridge.events.dispatchers.EventDispatcher;
import com.longtailvideo.jwplayer.tracking.AdTracker;

import java.util.Map;

public class AdBreakHandler extends BaseAdHandler {
    // Interface
    public AdPosition position;
    /**
     * Starts from the break count given to the constructor; the controller raises its total when a
     * pod announces more ads.
     */
    public AdPodCounter podCounter;
    // State
    public Ad startedAd = null;
    public AdTracker adTracker;
    /**
     * Set and cleared by the controller's event listener, not by this class.
     */
    public Ad activeAd;
    /**
     * Set on a click and cleared on the next resume, so the pause and resume between them carry
     * click-through reasons.
     */
    public boolean clickedThrough = false;

    // Dependencies
    public final ImaVideoAdPlayer adProgressSource;

    public AdBreakHandler(
            String contentId,
            AdEventSink adEventSink,
            EventDispatcher errorSink,
            EventDispatcher eventSink,
            ImaVideoAdPlayer adProgressSource,
            AdPosition position,
            int breakCount
    ) {
        super(adEventSink);
        this.contentId = contentId;
        this.adProgressSource = adProgressSource;
        this.position = position;
        this.podCounter = new AdPodCounter(breakCount);

        // The controller makes the same call again after construction.
        this.adProgressSource.setAdHandler(this);

        // The tracker callback builds report params for startedAd with no extra values; before any
        // ad has started, startedAd is still null.
        this.adTracker = new AdTracker(errorSink, eventSink, new Runnable() {
            @Override
            public void run() {
                AdBreakHandler.this.adEventSink.sendAdEvent(buildReportParams(startedAd, (Map)null));
            }
        });
    }

    @Override
    public final String resolvePosition(AdPodInfo adPodInfo) {
        AdPosition adPosition = position;

        // If not provided by the break, derive it from the pod's time offset
        if (position == AdPosition.UNKNOWN) {
            // String concatenation turns the numeric pod offset into the text that fromOffset
            // parses.
            adPosition = AdPosition.fromOffset(adPodInfo.getTimeOffset() + "");
        }

        return adPosition.toString();
    }

    @Override
    public final void onAdError(AdErrorEvent err) {
        super.onAdError(err);
        // A failed ad still counts toward the pod total, so an error on the last ad still
        // completes the pod; null is passed as the ad.
        podCounter.countAdCompleted(null);
    }

    public final void setContentId(String value) {
        this.contentId = value;
    }

    @Override
    public final String buildReportParams(Ad ad, Map providedValues) {
        // Ad progress is refreshed from the ad player before every report, and adSystem is set to
        // a fixed label, before the base class builds the params.
        adProgress = adProgressSource.getAdProgress();
        adSystem = "GOOGIMA_SDKS";

        return super.buildReportParams(ad, providedValues);
    }

    @Override
    public final void onAdStarted(Ad startedAd) {
        this.startedAd = startedAd;
        super.onAdStarted(startedAd);
    }

    public final class AdPodCounter {
        public int adsPlayed = 0;
        public int totalAds;

        public AdPodCounter(int adCount) {
            this.totalAds = adCount;
        }

        /**
         * The total only grows: with totalAds 2, raiseTotalAds(3) makes it 3, while
         * raiseTotalAds(1) leaves it at 2.
         */
        public final void raiseTotalAds(int seenTotalAds) {
            if (this.totalAds < seenTotalAds) {
                this.totalAds = seenTotalAds;
            }
        }

        public final void countAdCompleted(Ad ad) {
            this.adsPlayed += 1;

            // Example with totalAds 2: the first completion gives adsPlayed 1 and nothing else
            // happens; the second gives 2 >= 2, so the pod completes and both counts drop to 0.
            // With totalAds 0, the pod never completes here.
            if (this.totalAds > 0 && this.adsPlayed >= this.totalAds) {
                onPodCompleted(ad, null);
                this.totalAds = 0;
                this.adsPlayed = 0;
                adTracker.reset();
            }
        }

    }

}
