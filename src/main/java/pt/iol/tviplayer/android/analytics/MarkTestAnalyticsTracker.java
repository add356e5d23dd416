/*
 * Sends screen views to the Gemius audience SDK and ignores events, program items and multimedia.
 * init sets the SDK's global app info, disables its logging, sets the hit collector host and
 * script identifier, and builds gaLabel. trackScreen and trackScreenDetail then send one full
 * page-view event per call, carrying the screen name and gaLabel. init should run before tracking,
 * since gaLabel is assigned only there and is null otherwise.
 */
package pt.iol.tviplayer.android.analytics;

import android.content.Context;
import android.text.TextUtils;

import com.gemius.sdk.audience.AudienceConfig;
import com.gemius.sdk.audience.AudienceEvent;
import com.gemius.sdk.audience.BaseEvent;

import pt.iol.iolservice2.android.model.tvi.Programa;
import pt.iol.iolservice2.android.new_models.LiveItem;
import pt.iol.iolservice2.android.new_models.Multimedia;
import pt.iol.tviplayer.android.R;

import timber.log.Timber;

public class MarkTestAnalyticsTracker extends AnalyticsTracker {

    public String gaLabel;

    public MarkTestAnalyticsTracker(Context context) {
        super(context);
    }

    @Override
    public void init() {

        com.gemius.sdk.Config.setAppInfo(context.getString(R.string.app_name), "3.1.8");
        com.gemius.sdk.Config.setLoggingEnabled(false);
        AudienceConfig.getSingleton().setHitCollectorHost("https://gapt.hit.gemius.pl");
        AudienceConfig.getSingleton().setScriptIdentifier("YOUR_GEMIUS_SCRIPT_IDENTIFIER");
        gaLabel = "tviplayer_3.1.8" + "_prod";
    }

    @Override
    public void trackEvent(AnalyticsEvent event){
        //Nothing because we dont send events to marktest channel
    }

    @Override
    public void trackProgramItem(Programa programa, LiveItem item) {
        //Nothing because we dont send program items to marktest channel
    }

    @Override
    public void trackMultimedia(Multimedia multimedia){
        //Nothing because we dont send multimedia to marktest channel
    }

    @Override
    public void trackScreen(AnalyticsConstants.Screen screen) {
        // Same as trackScreenDetail with no detail, so the name is just the screen label.
        trackScreenDetail(screen,null);
    }

    @Override
    public void trackScreenDetail(AnalyticsConstants.Screen screen, String detail) {

        // A space and the detail are appended only when detail is neither null nor empty: label L
        // with detail D gives "L D", and with null gives "L".
        StringBuilder screenName = new StringBuilder(screen.getLabel());
        if(!TextUtils.isEmpty(detail)) {
            screenName.append(' ');
            screenName.append(detail);
        }

        AudienceEvent event = new AudienceEvent(context);
        event.setScriptIdentifier("YOUR_GEMIUS_SCRIPT_IDENTIFIER");
        event.setEventType(BaseEvent.EventType.FULL_PAGEVIEW);
        event.addExtraParameter("screenName", screenName.toString());
        event.addExtraParameter("gA", gaLabel);
        event.sendEvent();
        Timber.e("Marktest track screen. Screen: %s",screenName.toString());
    }
}
