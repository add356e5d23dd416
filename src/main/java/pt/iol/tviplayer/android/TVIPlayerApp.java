/*
 * Process-wide application object that initialises measurement, ad and notification SDKs at
 * startup and keeps a static handle to itself. It also runs the continue-watching sync: a Runnable
 * on a main-looper handler calls syncContinueWatching2 and re-posts itself every five minutes
 * while isSyncing is true. onCreate starts that loop. The foreground listener posts
 * StartSyncingEvent false or true as the app leaves or returns, and onStartSyncingEvent stops or
 * restarts the loop, all on the main thread. sendAdTrackingPing separately builds a tracking URL
 * with the ad id and profile data on a background thread and sends it through Volley.
 */
package pt.iol.tviplayer.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import androidx.multidex.MultiDexApplication;

import com.chartbeat.androidsdk.Tracker;
import com.facebook.ads.AudienceNetworkAds;
import com.gemius.sdk.Config;
import com.gemius.sdk.GemiusSdk;
import com.gemius.sdk.usertracking.DataProcessingConsentSource;
import com.gemius.sdk.utils.Duration;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import pt.iol.iolservice2.android.IOLService2Volley;
import pt.iol.iolservice2.android.URLService;
import pt.iol.iolservice2.android.UserService;
import pt.iol.iolservice2.android.model.User;
import pt.iol.iolservice2.android.retrofit.client.APIMultiProfileClient;
import pt.iol.iolservice2.android.retrofit.models.responses.VideoProgressResponse;
import pt.iol.tviplayer.android.analytics.AnalyticsManager;
import pt.iol.tviplayer.android.analytics.FirebaseAnalyticsManager;
import pt.iol.tviplayer.android.analytics.MarkTestAnalyticsTracker;
import pt.iol.tviplayer.android.events.StartSyncingEvent;
import pt.iol.tviplayer.android.notificacoes.NotificationHelper;
import pt.iol.tviplayer.android.utils.Activities;
import pt.iol.tviplayer.android.utils.Foreground;
import pt.iol.tviplayer.android.utils.Utils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TVIPlayerApp extends MultiDexApplication {
	
	/**
	 * Assigned in onCreate; null until the Application has been created.
	 */
	public static TVIPlayerApp instance;
	public Handler handler;
	public Runnable runnable;
	/**
	 * Starts true before any foreground callback arrives, then tracks the listener's most recent
	 * call.
	 */
	public static boolean isInForeground = true;
	public AnalyticsManager analyticsManager;
	public FirebaseAnalyticsManager firebaseAnalyticsManager;
	/**
	 * Checked by the runnable on each tick; once it is false, the next tick neither syncs nor
	 * re-posts, which ends the loop.
	 */
	public boolean isSyncing = false;

	public final Foreground.Listener foregroundListener = new Foreground.Listener() {
		@Override
		public void onBecameBackground() {
			Log.w("ApplicationInit", "onBecameBackground");
			Activities.cancelTimer();
			isInForeground = false;
			// The continue-watching sync pauses with the app and resumes, at once, on return.
			EventBus.getDefault().post(new StartSyncingEvent(false));
		}

		@Override
		public void onBecameForeground() {
			Log.w("ApplicationInit", "onBecameForeground");
			Activities.startTimer(getApplicationContext());
			isInForeground = true;
			EventBus.getDefault().post(new StartSyncingEvent(true));
		}
	};
	
	@Override
	public void onCreate() {
		super.onCreate();

		instance = this;
		
		GemiusSdk.init(getApplicationContext());
		String idName = getString(R.string.app_name);
		Config.setAppInfo(idName, "3.1.8");
		Config.setDataProcessingConsentSource(DataProcessingConsentSource.CMP);
		Config.setCmpTimeout(Duration.of(30, TimeUnit.SECONDS));

		// initSyncTimer must run first because it creates handler and runnable, and posting before
		// that would throw a NullPointerException. The flag is set before posting so that the
		// first tick, run when the main looper next processes messages, passes its check.
		initSyncTimer();
		isSyncing = true;
		handler.post(runnable);
		// onStartSyncingEvent starts and stops that sync.
		EventBus.getDefault().register(this);

		initAnalytics();

		// Added after EventBus registration, so any StartSyncingEvent the listener posts already
		// has this subscriber.
		Foreground.init(this).addListener(foregroundListener);
		initNotifications();

		// Initialize the Audience Network SDK
		AudienceNetworkAds.initialize(this);

		// Chartbeat
		Tracker.DEBUG_MODE = false;
		Tracker.setupTracker("YOUR_CHARTBEAT_ACCOUNT_ID", "media.example", getApplicationContext());
	}

	public static TVIPlayerApp getInstance() {
		return instance;
	}

	/**
	 * Static accessors taking the app instance; the sync Runnable goes through them instead of
	 * touching the fields and methods directly.
	 */
	public static boolean isSyncing(TVIPlayerApp tviPlayerApp) {
		return tviPlayerApp.isSyncing;
	}

	public static void runSyncTick(TVIPlayerApp tviPlayerApp) {
		tviPlayerApp.syncContinueWatching2();
	}

	public static Handler getSyncHandler(TVIPlayerApp tviPlayerApp) {
		return tviPlayerApp.handler;
	}

	public static int getAgeYears(TVIPlayerApp tviPlayerApp, long timestamp) {
		return tviPlayerApp.computeAge(timestamp);
	}

	/**
	 * labelRes 0 means the manifest label is a literal, so nonLocalizedLabel is used; otherwise
	 * the resource is resolved for the current locale. A null context gives an empty string.
	 */
	public static String getAppName(Context applicationContext) {
		if ( applicationContext != null ) {
			ApplicationInfo applicationInfo = applicationContext.getApplicationInfo();
			int stringId = applicationInfo.labelRes;
			return stringId == 0 ? applicationInfo.nonLocalizedLabel.toString() : applicationContext.getString(stringId);
		} else {
			return "";
		}
	}

	/**
	 * Age in whole years in the default time zone: the year difference, minus one if this year's
	 * birthday, by day of year, has not come yet. Born 15 June 2000 and checked on 1 March 2024,
	 * that is 24, and day 61 < 167, so 23.
	 */
	public final int computeAge(long birthdate) {
		Date dateOfBirth = new Date(birthdate);
		Calendar dob = Calendar.getInstance();
		Calendar today = Calendar.getInstance();
		dob.setTime(dateOfBirth);
		dob.set(dob.get(Calendar.YEAR), dob.get(Calendar.MONTH), dob.get(Calendar.DAY_OF_MONTH));
		int age = today.get(Calendar.YEAR) - dob.get(Calendar.YEAR);
		if (today.get(Calendar.DAY_OF_YEAR) < dob.get(Calendar.DAY_OF_YEAR)){
			age--;
		}
		return age;
	}

	public AnalyticsManager getAnalyticsManager() {
		return analyticsManager;
	}

	public FirebaseAnalyticsManager getFirebaseAnalyticsManager() {
		return firebaseAnalyticsManager;
	}

	public com.google.android.gms.analytics.Tracker gaTracker;

	/**
	 * The legacy Google Analytics tracker that utils/Analytics sends to; one per process.
	 */
	public synchronized com.google.android.gms.analytics.Tracker getTracker() {
		if (gaTracker == null) {
			gaTracker = new com.google.android.gms.analytics.Tracker();
		}
		return gaTracker;
	}

	/**
	 * Both managers are created here from onCreate; their getters return null before that.
	 */
	public final void initAnalytics() {
		Context context = getApplicationContext();

		MarkTestAnalyticsTracker watsonTracker = new MarkTestAnalyticsTracker(context);
		FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);

		analyticsManager = new AnalyticsManager(watsonTracker);
		analyticsManager.init();

		firebaseAnalyticsManager = new FirebaseAnalyticsManager(firebaseAnalytics);
	}

	public final void initNotifications(){
		NotificationHelper.setup(this);
	}

	/**
	 * MAIN delivery keeps isSyncing and the handler on the main thread alongside the runnable. A
	 * start while already syncing is ignored, so two tick chains never run; a stop clears the flag
	 * and removes the pending tick.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onStartSyncingEvent(StartSyncingEvent event) {
		if ( event.shouldStartSyncing() && !isSyncing ) {
			isSyncing = true;
			handler.post(runnable);
		} else if ( !event.shouldStartSyncing() ) {
			isSyncing = false;
			handler.removeCallbacks(runnable);
		}
	}

	public final void initSyncTimer() {
		handler = new Handler(Looper.getMainLooper());
		runnable = new Runnable() {
			@Override
			public void run() {
				if ( isSyncing(TVIPlayerApp.this) ) {
					runSyncTick(TVIPlayerApp.this);
					// Re-posts itself after 5*60*1000 = 300,000 ms, or five minutes, and only
					// after a tick that found isSyncing true.
					getSyncHandler(TVIPlayerApp.this).postDelayed(this, 5 * 60 * 1000);
				}
			}
		};
	}

	/**
	 * Does nothing without a stored accessToken or with no pending progress. On a successful reply
	 * with a body, the pending list under _tviplayer_pcav is dropped and the reply, as JSON,
	 * replaces _tviplayer_cav. On failure or an unsuccessful reply nothing is removed, so the next
	 * tick sends the pending entries again.
	 */
	public final void syncContinueWatching2() {
		SharedPreferences preferences = Utils.getPreferences(TVIPlayerApp.this);
		String authToken = preferences.getString("accessToken", "");
		if (!TextUtils.isEmpty(authToken)) {
			List videoProgress = Utils.getPendingVideoProgress(TVIPlayerApp.this);
			if (videoProgress != null && !videoProgress.isEmpty()) {
				APIMultiProfileClient.getInstance().syncContinueWatching("Bearer " + authToken, new Callback<VideoProgressResponse>() {
					@Override
					public void onResponse(Call<VideoProgressResponse> call, Response<VideoProgressResponse> response) {
						if (response.isSuccessful() && response.body() != null) {
							preferences.edit().remove("_tviplayer_pcav").putString("_tviplayer_cav", new Gson().toJson(response.body())).apply();
						}
					}

					@Override
					public void onFailure(Call<VideoProgressResponse> call, Throwable t) {
						Log.e("Sync", "Sync error", t);
					}
				}, videoProgress);
			}
		}
	}

	/**
	 * Runs on AsyncTask's background executor because the advertising-id lookup blocks and may not
	 * be called on the main thread.
	 */
	public void sendAdTrackingPing(String section) {
		AsyncTask.execute(new Runnable() {
			@Override
			public void run() {
				try {
					User user = UserService.getCurrentUser();
					String advertisingId = "";
					// If the ad id is unavailable, the string stays empty and the ping goes out
					// without it.
					try {
						AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(getApplicationContext());
						advertisingId = adInfo.getId();
					} catch (Exception e) {
					}
					Random rand = new Random();
					// nextInt(89,999,999 + 1) yields 0 to 89,999,999, and adding 10,000,000 gives
					// an eight-digit value from 10,000,000 to 99,999,999 for [RANDOM].
					int randomNum = rand.nextInt((99999999 - 10000000) + 1) + 10000000;
					// The bracketed tokens are filled in below by String.replace.
					String url = "https://wamfactory.solution.weborama.fr/inappstream/?wamid=YOUR_WAMID&g.did=[IDFA]&Wvar=[ENCODED_JSON_DATA]&d.r=[RANDOM]";

					if (advertisingId == null || TextUtils.isEmpty(advertisingId)) {
						// With no ad id, the whole g.did parameter is cut, trailing ampersand
						// included, so no empty value is sent.
						url = url.replace("g.did=[IDFA]&", "");
					} else {
						url = url.replace("[IDFA]", advertisingId);
					}
					url = url.replace("[RANDOM]", String.valueOf(randomNum));

					JSONObject wvar = new JSONObject();
					try {
						wvar.put("app", getAppName(getApplicationContext()));
						wvar.put("section", section);
						// Profile fields are added only for a user with an id who is 13 or older
						// (age over 12); otherwise wvar carries just app and section.
						if (user != null && user.getId() != null && getAgeYears(TVIPlayerApp.this, user.getBirthdate()) > 12) {
							String gender = "unknown";
							if (user.getGender() != null) {
								// A gender string starting with m or f, in any case, maps to male
								// or female; anything else stays unknown.
								if (user.getGender().toLowerCase().startsWith("m")) {
									gender = "male";
								} else if (user.getGender().toLowerCase().startsWith("f")) {
									gender = "female";
								}
							}
							wvar.put("genre", gender);
							wvar.put("age", getAgeYears(TVIPlayerApp.this, user.getBirthdate()));
							String id = user.getId();
							// The id is sent as u plus Base64 of user:id without line wraps: id 42
							// gives user:42, encoded as dXNlcjo0Mg==, so the value sent is
							// udXNlcjo0Mg==.
							if (id != null)
								id = "u" + Base64.encodeToString(("user:" + id).getBytes(), Base64.NO_WRAP);
							wvar.put("id", id);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

					// Uri.encode percent-encodes the JSON so its braces, quotes and commas stay
					// inside the Wvar value.
					url = url.replace("[ENCODED_JSON_DATA]", Uri.encode(wvar.toString()));

					URLService urlService = new URLService();
					urlService.setUrl(url);
					IOLService2Volley.getInstance(getApplicationContext()).sendRequest(urlService);

				} catch (Exception e) {
					// Any exception is only printed, so a failed ping does not crash the
					// background thread.
					e.printStackTrace();
				}
			}
		});
	}
}
