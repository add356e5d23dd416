/*
 * Fans analytics calls out to a fixed list of trackers, which the constructor fills with the
 * single tracker it is given. Each track method forwards its arguments unchanged to every tracker
 * in list order. Only trackScreen consults the one-shot skipNextScreen flag set by
 * suppressNextScreen.
 */
package pt.iol.tviplayer.android.analytics;

import java.util.Collections;
import java.util.List;

import pt.iol.iolservice2.android.model.tvi.Programa;
import pt.iol.iolservice2.android.new_models.LiveItem;
import pt.iol.iolservice2.android.new_models.Multimedia;

public class AnalyticsManager {

    /**
     * An immutable one-element list, so trackers cannot be added later.
     */
    public final List<AnalyticsTracker> trackers;

    public boolean skipNextScreen;

    public AnalyticsManager(MarkTestAnalyticsTracker markTestAnalyticsTracker) {
        AnalyticsTracker tracker = markTestAnalyticsTracker;
        trackers = Collections.singletonList(tracker);
        skipNextScreen = false;

    }

    public void suppressNextScreen() {
        skipNextScreen = true;
    }

    public void init() {
        for (AnalyticsTracker tracker : trackers) {
            tracker.init();
        }
    }

    public void trackEvent(AnalyticsEvent event) {
        for (AnalyticsTracker tracker : trackers) {
            tracker.trackEvent(event);
        }
    }

    public void trackProgramItem(Programa programa, LiveItem item) {
        for (AnalyticsTracker tracker : trackers) {
            tracker.trackProgramItem(programa, item);
        }
    }

    public void trackMultimedia(Multimedia multimedia) {
        for (AnalyticsTracker tracker : trackers) {
            tracker.trackMultimedia(multimedia);
        }
    }

    /**
     * Consumes the flag: after suppressNextScreen(), a call with screen A sends nothing and resets
     * the flag, and a following call with B is sent. Repeated suppress calls still skip only one
     * screen, and trackScreenDetail ignores the flag.
     */
    public void trackScreen(AnalyticsConstants.Screen screen) {
        if (!skipNextScreen) {
            for (AnalyticsTracker tracker : trackers) {
                tracker.trackScreen(screen);
            }
        } else {
            skipNextScreen = false;
        }
    }

    public void trackScreenDetail(AnalyticsConstants.Screen screen, String detail) {
        for (AnalyticsTracker tracker : trackers) {
            tracker.trackScreenDetail(screen,detail);
        }
    }
}
