/*
 * Shows a help page inside a WebView and reports a screen view to several analytics services each
 * time the screen resumes. onCreateView inflates the layout, enables JavaScript and DOM storage,
 * applies edge-to-edge padding to the WebView and then starts loading a fixed page. onResume sends
 * the FAQ screen to the app analytics manager, Firebase, an ad tracking ping and Chartbeat, in
 * that order. The host activity captured in onCreateView is the only state the two methods share,
 * and Chartbeat uses it.
 */
package pt.iol.tviplayer.android.about;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import com.chartbeat.androidsdk.Tracker;

import pt.iol.tviplayer.android.CustomActivity;
import pt.iol.tviplayer.android.R;
import pt.iol.tviplayer.android.TVIPlayerApp;
import pt.iol.tviplayer.android.analytics.AnalyticsConstants;
import pt.iol.tviplayer.android.analytics.FirebaseAnalyticsEvent;
import pt.iol.tviplayer.android.utils.EdgeToEdgeUtils;

public class FaqFragment extends Fragment {

    public View rootView;
    public CustomActivity activity;

    public FaqFragment() {
    }

    public static FaqFragment newInstance() {
        return new FaqFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cast assumes the host is a CustomActivity; any other host throws ClassCastException
        // here. The reference is kept for the Chartbeat call in onResume.
        activity = (CustomActivity) getActivity();
        rootView = inflater.inflate(R.layout.faqfragment, container, false);
        WebView myWebView = rootView.findViewById(R.id.mywebview);
        myWebView.getSettings().setJavaScriptEnabled(true);
    myWebView.getSettings().setDomStorageEnabled(true);
        EdgeToEdgeUtils.applyWebViewPadding(myWebView, false);
        myWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
        myWebView.loadUrl("https://streamhub.example/app/faq");
        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        
        // Because tracking sits in onResume, a view is counted every time the screen returns to
        // the foreground, not once per fragment creation.
        TVIPlayerApp.getInstance().getAnalyticsManager().trackScreen(AnalyticsConstants.Screen.FAQ);
        
        // Firebase tracking
        TVIPlayerApp.getInstance().getFirebaseAnalyticsManager()
                .logPageview(new FirebaseAnalyticsEvent(
                        AnalyticsConstants.Screen.FAQ.getScreenName(),
                        FirebaseAnalyticsEvent.ContentType.INFO.getLabel()
                ));
        
        TVIPlayerApp.getInstance().sendAdTrackingPing(AnalyticsConstants.Screen.FAQ.getScreenName());
        // Chartbeat tracking
        if (activity != null && activity.getBaseContext() != null) {
            Tracker.trackView(activity.getBaseContext(), AnalyticsConstants.Screen.FAQ.getScreenName(), AnalyticsConstants.Screen.FAQ.getScreenName());
        }
    }

}
