/*
 * Base activity that prepares shared state for its subclasses in onCreate: the static Volley
 * service, tablet flags, fonts, and a Publicity instance for banners and interstitials. Back
 * presses from the androidx dispatcher, and on API 33 and up from the platform dispatcher, end in
 * finishOnBack. That method bumps the interstitial counter, posts an
 * InterstitialCounterIncremented event and finishes. Between onStart and onStop the activity
 * subscribes to that event, and its handler asks Publicity to show an interstitial if one is due.
 * Subclasses call setupActionBar after setContentView.
 */
package pt.iol.tviplayer.android;

import android.app.ActivityManager;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.window.OnBackInvokedCallback;
import android.window.OnBackInvokedDispatcher;

import androidx.activity.EdgeToEdge;
import androidx.activity.OnBackPressedCallback;
import androidx.activity.SystemBarStyle;
import androidx.annotation.RequiresApi;
import androidx.fragment.app.FragmentActivity;

import com.chartbeat.androidsdk.Tracker;
import com.google.android.gms.ads.admanager.AdManagerAdView;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import pt.iol.iolservice2.android.IOLService2Volley;
import pt.iol.iolservice2.android.UserService;
import pt.iol.iolservice2.android.publicity.Publicity;
import pt.iol.tviplayer.android.events.InterstitialCounterIncremented;
import pt.iol.tviplayer.android.utils.EdgeToEdgeUtils;
import pt.iol.tviplayer.android.utils.Utils;

public class CustomActivity extends FragmentActivity {

	/**
	 * Static, so all instances share one service: each onCreate replaces it and clears its cache,
	 * and any instance's onDestroy clears it again.
	 */
	public static IOLService2Volley volleyService;
	public CompositeDisposable disposables = new CompositeDisposable();

	public void addDisposable(Disposable d) {
		disposables.add(d);
	}

	public Typeface titleTypeface, buttonTypeface;
	public boolean isTabletFull;
	public boolean isTablet;

	public Button findButton(int viewId) {
		// Returns null when the layout lacks the view; the font is only set on a button that was
		// found.
		Button view = findViewById(viewId);
		if (view!=null) {
			view.setTypeface(buttonTypeface);
		}
		return view;
	}

	public ImageView findImageView(int viewId) {
		return (ImageView)findViewById(viewId);
	}

	public Publicity publicity;

	public Publicity getPublicity() {
		return publicity;
	}

	public IOLService2Volley getVolleyService() {
		return volleyService;
	}

	public AdManagerAdView createBannerAd(String adUnit, String adSize, boolean title, int backgroundId, String category)
	{
		SharedPreferences sp = Utils.getPreferences(this);
		// A banner is built only when the stored "consent" preference is true and the user is not
		// subscribed. Otherwise, or when preferences are unavailable, null is returned. A
		// backgroundId of -1 keeps the ad view's own background.
		boolean hasConsent = sp != null ? sp.getBoolean("consent", false) : false;

		AdManagerAdView ret = null;

		if(hasConsent) {
			if(!UserService.isSubscribed()) {
				ret = publicity.loadBanner(adUnit, adSize, title, category);
				if(ret != null && backgroundId != -1) {
					ret.setBackgroundResource(backgroundId);
				}
			}
		}

		return ret;
	}

	public AdManagerAdView createLargeBannerAd(String adUnit, String adSize, boolean title, int backgroundId, String category)
	{
		SharedPreferences sp = Utils.getPreferences(this);
		// Same gating as createBannerAd, but loads the tablet banner variant.
		boolean hasConsent = sp != null ? sp.getBoolean("consent", false) : false;

		AdManagerAdView ret = null;

		if(hasConsent) {
			if(!UserService.isSubscribed()) {
				ret = publicity.loadTabletBanner(adUnit, adSize, title, category);
				if(ret != null && backgroundId != -1) {
					ret.setBackgroundResource(backgroundId);
				}
			}
		}

		return ret;
	}

	public boolean isTabletFull(){return isTabletFull;}
	public boolean isTablet(){return isTablet;}

	public void callSuperBackPressed() {
		super.onBackPressed();
	}

	public boolean notifyInterstitialCounter(){
		// ret is never set, so this returns false and finishOnBack goes on to finish(). EventBus
		// delivers to default-mode subscribers on the posting thread, so while this activity is
		// started, onInterstitialCounterIncremented runs before post returns.
		AtomicBoolean ret = new AtomicBoolean(false);
		Publicity.incrementAdCounter();
		EventBus.getDefault().post(new InterstitialCounterIncremented());
		return  ret.get();
	}

	public void setupActionBar(String title, boolean useSysBack, View.OnClickListener backClickListener) {
		View actionBar = findViewById(R.id.actionbar_level2);
		// Padding is added only when the layout has this action bar. The title view and back
		// button below are used without null checks, so the layout must contain them.
		if(actionBar != null)
			EdgeToEdgeUtils.applyStatusBarPadding(actionBar,false);

		Button buttonPartilhar = (Button)findViewById(R.id.buttonPartilhar);
		if(buttonPartilhar!=null && !isTablet()){
			buttonPartilhar.setVisibility(View.GONE);
		}

		TextView titleTv = ((TextView)findViewById(R.id.actionbar2_title));
		if (title!=null) {
			titleTv.setText(title);
			titleTv.setVisibility(View.VISIBLE);
		} else {
			titleTv.setVisibility(View.GONE);
		}

		// The caller's listener opens its end drawer from the TV-menu button, when the layout has
		// one.
		Button menuTvButton = findButton(R.id.buttonMenuTV);
		if(menuTvButton!=null && backClickListener!=null){
			menuTvButton.setOnClickListener(backClickListener);
		}

		ImageButton backButton = ((ImageButton)findViewById(R.id.buttonBack));

		int azulamarelo = getResources().getColor(R.color.azulamarelo);
		backButton.setColorFilter(azulamarelo);

		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
				// For each of up to ten running tasks whose top activity is PlayerActivity, the
				// counter is bumped and an event posted, so several matching tasks give several
				// increments.
				List < ActivityManager.RunningTaskInfo > runningTaskInfo = manager.getRunningTasks(10);

				for (int i = 0, size = runningTaskInfo.size(); i < size; ++i) {
					int id = runningTaskInfo.get(i).id;
					int numActivities = runningTaskInfo.get(i).numActivities;

					if(runningTaskInfo.get(i).topActivity.getShortClassName().equals(".PlayerActivity"))
					{
						Publicity.incrementAdCounter();
						EventBus.getDefault().post(new InterstitialCounterIncremented());
					}
				}
				// onBackPressed passes through any subclass override, while callSuperBackPressed
				// skips it. The inherited implementation hands the press to the back dispatcher,
				// where the callback registered in onCreate calls finishOnBack.
				if(useSysBack) {
					onBackPressed();
				} else {
					callSuperBackPressed();
				}
			}

		});

	}

	public static void handleBackPress(CustomActivity activity) {
		activity.finishOnBack();
	}

	@RequiresApi(33) // TIRAMISU
	public OnBackInvokedCallback createBackInvokedCallback(boolean handle) {
		return new OnBackInvokedCallback() {
			@Override
			public void onBackInvoked() {
				CustomActivity.handleBackPress(CustomActivity.this);
			}
		};
	}

	public OnBackPressedCallback createBackPressedCallback(boolean handle) {
		// The handle flag sets whether the callback starts enabled; onCreate passes true so that
		// it intercepts back presses.
		return new OnBackPressedCallback(handle) {
			@Override
			public void handleOnBackPressed() {
				CustomActivity.handleBackPress(CustomActivity.this);
			}
		};
	}

	private void finishOnBack() {
		try {
			boolean sessionWithInterstitial = notifyInterstitialCounter();
			if (sessionWithInterstitial) {
				return;
			}

			finish();
		} catch (IllegalStateException exception) {
			// An IllegalStateException from the counter, the event or finish is logged and
			// swallowed, which leaves the activity open.
			Log.e("TVI Player", "CustomActivity onBackPressed IllegalStateException", exception);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		EdgeToEdge.enable(this, SystemBarStyle.auto(Color.TRANSPARENT, Color.TRANSPARENT), SystemBarStyle.auto(Color.TRANSPARENT, Color.TRANSPARENT));
		super.onCreate(savedInstanceState);
		volleyService = IOLService2Volley.getInstance(this);
		volleyService.clearCache();
		Resources res = getResources();
		isTabletFull = res.getBoolean(R.bool.tablet_full);
		isTablet = isTabletFull || res.getBoolean(R.bool.tablet_seven);
		titleTypeface = Utils.getLightFont(this);
		buttonTypeface = Utils.getClipFont(this);
		publicity = new Publicity(this);
		// Registered with this activity as lifecycle owner, so the callback is active only while
		// the activity is started.
		getOnBackPressedDispatcher().addCallback(this,createBackPressedCallback(true));
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) { // TIRAMISU
			getOnBackInvokedDispatcher().registerOnBackInvokedCallback(
				OnBackInvokedDispatcher.PRIORITY_DEFAULT,
				createBackInvokedCallback(true));
		}
	}

	@Override
	public void onDestroy() {
		// clear disposes every Disposable added through addDisposable and keeps the container
		// usable.
		disposables.clear();
		volleyService.clearCache();
		super.onDestroy();
	}

	@Subscribe
	public void onInterstitialCounterIncremented(InterstitialCounterIncremented ingestionRequested) {
		Publicity.showInterstitialIfDue(this);
	}

	@Override
	public void onStart() {
		super.onStart();
		// The isRegistered guards matter because EventBus throws on a second register, and they
		// limit event delivery to while the activity is started.
		if(!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
	}
	@Override
	public void onStop() {
		super.onStop();
		if(EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().unregister(this);
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		if (hasFocus) {
			// The bar-icon style is re-applied each time the window regains focus.
			EdgeToEdgeUtils.setLightSystemBarIcons(getWindow(), false, false);
		}
	}

	@Override
	public void onUserInteraction() {
		super.onUserInteraction();
		Tracker.userInteracted();
	}
}
