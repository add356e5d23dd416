/*
 * Opens the terms through `Utils.openDocumentViewer`, then builds AreaPessoalWebView from the
 * intent it started. It checks that the page loads the document through the hosted viewer, and
 * that the screen view reaches the audience and Chartbeat sinks once each. The sinks' lists are
 * read as sizes before and after, so only events from this test are counted. A final call through
 * the legacy `Analytics` path checks that its screen name reaches the GA tracker's hits.
 */
package pt.iol.tviplayer.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.chartbeat.androidsdk.Tracker;
import com.gemius.sdk.audience.AudienceEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import pt.iol.tviplayer.android.analytics.AnalyticsConstants;
import pt.iol.tviplayer.android.utils.Analytics;
import pt.iol.tviplayer.android.utils.Utils;

/**
 * A document opened in the in-app web page, and the screen view it reports to each analytics
 * sink (audience measurement, Chartbeat, and the legacy GA tracker of the older screens).
 */
@RunWith(RobolectricTestRunner.class)
public class AreaPessoalWebViewTest {

    @Test
    public void termsOpenInTheDocumentViewerAndCountAsAScreen() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        Utils.openDocumentViewer(caller, caller.getString(R.string.urlcondicoes));
        Intent intent = shadowOf(caller).getNextStartedActivity();
        // The sizes are taken before the activity is built, so the `+ 1` checks below count only
        // the events its creation sends.
        int audience = AudienceEvent.SENT.size(), views = Tracker.VIEWS.size();
        AreaPessoalWebView web = Robolectric.buildActivity(AreaPessoalWebView.class, intent).setup().get();
        String url = shadowOf((WebView) web.findViewById(R.id.mywebview)).getLastLoadedUrl();
        // The viewer URL carries the document's own https address percent-encoded; the actual URL
        // is the failure message.
        assertTrue(url, url.startsWith("https://docs.google.com/viewer?url=https%3A%2F%2F"));
        String label = AnalyticsConstants.Screen.TERMOSECONDICOES.getLabel();
        assertEquals(audience + 1, AudienceEvent.SENT.size());
        assertEquals(label, AudienceEvent.SENT.get(audience).extraParameters.get("screenName"));
        assertEquals(views + 1, Tracker.VIEWS.size());
        assertEquals(label, Tracker.VIEWS.get(views)[1]);

        int hits = com.google.android.gms.analytics.Tracker.HITS.size();
        // `getInstance` runs before `sendScreen`, the order in which the legacy call is made here
        // for its hit to be recorded.
        Analytics.getInstance(web);
        Analytics.sendScreen(Analytics.Screen.REGISTO, web);
        assertEquals(Analytics.Screen.REGISTO.getLabel(), com.google.android.gms.analytics.Tracker.HITS.get(hits).get("screenName"));
        // The legacy send also emits an audience event, so the count is now two above the starting
        // size.
        assertEquals(audience + 2, AudienceEvent.SENT.size());
    }
}
