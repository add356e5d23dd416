/*
 * Shows the support page in a WebView, keeps every link the page opens inside that same view, and
 * pads the bottom of each loaded page by 32 pixels. onCreateView captures the host activity, reads
 * the app preferences through Utils, sets up the WebView and starts the first load. onResume
 * reports the support screen to the same four tracking services, in the same order. Chartbeat uses
 * the activity captured in onCreateView.
 */
package pt.iol.tviplayer.android.about;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

import com.chartbeat.androidsdk.Tracker;

import pt.iol.tviplayer.android.CustomActivity;
import pt.iol.tviplayer.android.R;
import pt.iol.tviplayer.android.TVIPlayerApp;
import pt.iol.tviplayer.android.analytics.AnalyticsConstants;
import pt.iol.tviplayer.android.analytics.FirebaseAnalyticsEvent;
import pt.iol.tviplayer.android.utils.EdgeToEdgeUtils;
import pt.iol.tviplayer.android.utils.Utils;

public class SupportFragment extends Fragment {

    public View rootView;
    public SharedPreferences preferences;

    public CustomActivity activity;

    public SupportFragment() {
    }

    public static SupportFragment newInstance() {
        return new SupportFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The cast assumes the host is a CustomActivity. The value is also passed to
        // Utils.getPreferences and later read by the Chartbeat check in onResume.
        activity = (CustomActivity) getActivity();


        rootView = inflater.inflate(R.layout.support, container, false);
        preferences = Utils.getPreferences(activity);
        WebView web = rootView.findViewById(R.id.supportWebview);

        EdgeToEdgeUtils.applyBottomNavPadding(web, false);

        // Settings, the load and the client are only applied when the layout actually contains the
        // view. Otherwise the fragment returns its root with no page.
        if (web != null) {
            WebSettings wSettings = web.getSettings();

            wSettings.setDomStorageEnabled(true);
            wSettings.setJavaScriptEnabled(true);

            web.loadUrl("https://streamhub.example/app/suporte?app=android");
            // The client is set on the same call right after loadUrl. Page callbacks are delivered
            // later on the main thread, so this client still handles the first page.
            web.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    // The script runs after every finished page, including pages reached by links,
                    // and it relies on JavaScript being enabled above. The null callback discards
                    // the script result.
                    view.evaluateJavascript("document.body.style.paddingBottom='32px';", null);
                }
                
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                    // Loading the URL into this view and returning true keeps all navigation
                    // inside the WebView instead of passing it to another app.
                    view.loadUrl(request.getUrl().toString());
                    return true;
                }
            });
        }

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        
        // The same tracking sequence as the help screen, with the SUPPORT screen and its name.
        // Chartbeat only runs when the host activity and its base context are present.
        TVIPlayerApp.getInstance().getAnalyticsManager().trackScreen(AnalyticsConstants.Screen.SUPPORT);
        
        // Firebase tracking
        TVIPlayerApp.getInstance().getFirebaseAnalyticsManager()
                .logPageview(new FirebaseAnalyticsEvent(
                        AnalyticsConstants.Screen.SUPPORT.getScreenName(),
                        FirebaseAnalyticsEvent.ContentType.INFO.getLabel()
                ));
        
        TVIPlayerApp.getInstance().sendAdTrackingPing(AnalyticsConstants.Screen.SUPPORT.getScreenName());
        // Chartbeat tracking
        if (activity != null && activity.getBaseContext() != null) {
            Tracker.trackView(activity.getBaseContext(), AnalyticsConstants.Screen.SUPPORT.getScreenName(), AnalyticsConstants.Screen.SUPPORT.getScreenName());
        }
    }

}
