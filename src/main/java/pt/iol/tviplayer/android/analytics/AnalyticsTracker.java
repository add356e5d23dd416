/*
 * Defines the package-private base for analytics backends. It keeps the Android Context given at
 * construction, and subclasses implement init plus the five tracking hooks that AnalyticsManager
 * forwards to.
 */
package pt.iol.tviplayer.android.analytics;

import android.content.Context;

import pt.iol.iolservice2.android.model.tvi.Programa;
import pt.iol.iolservice2.android.new_models.LiveItem;
import pt.iol.iolservice2.android.new_models.Multimedia;

abstract class AnalyticsTracker {

    /**
     * Subclasses use this context for resources and SDK calls.
     */
    public final Context context;

    public AnalyticsTracker(Context context) {
        this.context = context;
    }

    public abstract void init();

    public abstract void trackEvent(AnalyticsEvent event);

    public abstract void trackProgramItem(Programa programa, LiveItem item);

    public abstract void trackMultimedia(Multimedia multimedia);

    public abstract void trackScreen(AnalyticsConstants.Screen screen);

    public abstract void trackScreenDetail(AnalyticsConstants.Screen screen, String detail);
}
