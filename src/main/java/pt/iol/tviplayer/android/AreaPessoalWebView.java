/*
 * Shows a web page in a WebView and reports which known page it is to the analytics services.
 * onCreate reads the address from the "URLAE" intent extra into url and loads it. onResume then
 * calls trackScreenView, which relies on url having been set by onCreate. On tablets the screen is
 * locked to sensor landscape and the search and TV-menu buttons are hidden.
 */
package pt.iol.tviplayer.android;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;

import com.chartbeat.androidsdk.Tracker;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import pt.iol.tviplayer.android.analytics.AnalyticsConstants;
import pt.iol.tviplayer.android.analytics.AnalyticsManager;
import pt.iol.tviplayer.android.analytics.FirebaseAnalyticsEvent;
import pt.iol.tviplayer.android.utils.Utils;

public class AreaPessoalWebView extends Activity {
	public Typeface typeface;

	public boolean isTablet;
	public String url;

	public void trackScreenView()
	{
		Resources resources = this.getResources();
		String termsUrl = "";
		String privacyUrl = "";

		// The terms and privacy addresses are URL-encoded with UTF-8 before matching, so any ':'
		// or '/' they contain must appear in url in percent-encoded form, for example inside a
		// query parameter value.
		try {
			termsUrl = URLEncoder.encode(resources.getString(R.string.urlcondicoes), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		try {
			privacyUrl = URLEncoder.encode(resources.getString(R.string.urlprivacidade), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		AnalyticsManager analyticsManager = TVIPlayerApp.getInstance().getAnalyticsManager();

		// Checks run in order and the first hit wins: the password-recovery page needs an exact
		// match, the other two only a substring match, and if none match no screen is reported.
		// Each hit reports to four sinks: the analytics manager, a Firebase page view, an
		// ad-tracking ping named by the enum's toString, and a Chartbeat view with the label as
		// both arguments.
		if(url.equals(resources.getString(R.string.urlrecuperarpassword))) {
			analyticsManager.trackScreen(AnalyticsConstants.Screen.RECUPERARPASS);
			TVIPlayerApp.getInstance().getFirebaseAnalyticsManager().logPageview(new FirebaseAnalyticsEvent(AnalyticsConstants.Screen.RECUPERARPASS.getLabel()));

			TVIPlayerApp.getInstance().sendAdTrackingPing(AnalyticsConstants.Screen.RECUPERARPASS.toString());
			// Only the Chartbeat call is skipped when the base context is null; the other three
			// reports still go out.
			if(getBaseContext()!=null){
				Tracker.trackView(getBaseContext(), AnalyticsConstants.Screen.RECUPERARPASS.getLabel(), AnalyticsConstants.Screen.RECUPERARPASS.getLabel());
			}

		}
		else if(url.contains(termsUrl)) {
			analyticsManager.trackScreen(AnalyticsConstants.Screen.TERMOSECONDICOES);
			TVIPlayerApp.getInstance().getFirebaseAnalyticsManager().logPageview(new FirebaseAnalyticsEvent(AnalyticsConstants.Screen.TERMOSECONDICOES.getLabel()));

			TVIPlayerApp.getInstance().sendAdTrackingPing(AnalyticsConstants.Screen.TERMOSECONDICOES.toString());
			if(getBaseContext()!=null){
				Tracker.trackView(getBaseContext(), AnalyticsConstants.Screen.TERMOSECONDICOES.getLabel(), AnalyticsConstants.Screen.TERMOSECONDICOES.getLabel());
			}

		}
		else if(url.contains(privacyUrl)) {
			analyticsManager.trackScreen(AnalyticsConstants.Screen.POLITICAPRIVACIDADE);
			TVIPlayerApp.getInstance().getFirebaseAnalyticsManager().logPageview(new FirebaseAnalyticsEvent(AnalyticsConstants.Screen.POLITICAPRIVACIDADE.getLabel()));

			TVIPlayerApp.getInstance().sendAdTrackingPing(AnalyticsConstants.Screen.POLITICAPRIVACIDADE.toString());
			if(getBaseContext()!=null){
				Tracker.trackView(getBaseContext(), AnalyticsConstants.Screen.POLITICAPRIVACIDADE.getLabel(), AnalyticsConstants.Screen.POLITICAPRIVACIDADE.getLabel());
			}

		}
	}

	public void setupActionBar()
	{
		// Must run after setContentView, since every lookup here expects the inflated layout.
		findViewById(R.id.actionbar2_title).setVisibility(View.GONE);
	
		ImageButton backButton = (ImageButton)findViewById(R.id.buttonBack);		
		
		int azul = getResources().getColor(R.color.azul);
		backButton.setColorFilter(azul);
		
		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Makes the on-screen back button behave the same as the system back key.
				onBackPressed();
			}
		});

		if(isTablet) {
			findViewById(R.id.buttonPesquisar).setVisibility(View.GONE);
			findViewById(R.id.buttonMenuTV).setVisibility(View.GONE);
		}
	} 
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Resources resources = getResources();
        // A device counts as a tablet when either tablet resource flag is true; setupActionBar
        // reads this flag, so it is set first.
        isTablet = resources.getBoolean(R.bool.tablet_full) || resources.getBoolean(R.bool.tablet_seven);
        
        if(isTablet){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
		setContentView(R.layout.webviewpdf);
		typeface = Utils.getClipFont(this);
		setupActionBar();		
		
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		// The intent must carry this extra, because url is used without a null check here and in
		// trackScreenView.
		url = extras.getString("URLAE");
		WebView webView = (WebView)findViewById(R.id.mywebview);
		webView.loadUrl(url);
		webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);
	}
	
	@Override
	public void onResume() {
		super.onResume();

		trackScreenView();
	}
	
	 //Called on every user interaction
    @Override
    public void onUserInteraction() {
      super.onUserInteraction();
      // Tells the Chartbeat tracker that the user is active.
      Tracker.userInteracted();
    }
}
