/*
 * Runs an OAuth2 implicit-grant login in a WebView, then chains three asynchronous requests to
 * turn the returned token into an app user. Before loading the authorize page, it clears the
 * service cache and the cookies. When a finished page URL contains access_token=, it takes the
 * text after it and asks the token-info endpoint for the user's identifiers. It then asks the
 * subscribed-channels endpoint and passes everything to nosIOLRequest. A user returned without
 * error is stored through UserService, an analytics event is sent and MainSmartphone replaces this
 * activity. A null token info or an error shows a toast and stops the chain.
 */
package pt.iol.tviplayer.android;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Map;

import pt.iol.iolservice2.android.IOLService2Volley;
import pt.iol.iolservice2.android.UserError;
import pt.iol.iolservice2.android.UserService;
import pt.iol.iolservice2.android.listeners.UserListener;
import pt.iol.iolservice2.android.listeners.nos_login.SubscribedChannelsListener;
import pt.iol.iolservice2.android.listeners.nos_login.TokenInfoListener;
import pt.iol.iolservice2.android.model.User;
import pt.iol.iolservice2.android.model.nos_login.TokenInfo;
import pt.iol.tviplayer.android.utils.Analytics;

public class LoginNOSWebview extends Activity {

	private ProgressDialog progressdialog;
	/**
	 * Static and reassigned in each onCreate; every request in the chain goes through this
	 * instance.
	 */
	private static IOLService2Volley service;
	private boolean isTabletMode, isTabletFull;
	// Typefaces
	public Typeface fontIcones;
	/**
	 * Receives everything after the first "access_token=" in the redirect URL, and that text is
	 * appended as-is to both later request URLs.
	 */
	public String access_token = "";
	/**
	 * Filled from the token-info response and later read inside the subscribed-channels callback
	 * to build the request parameters.
	 */
	public String user_ca, user_display_name, user_id, subscribed;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_noswebview);
		service = IOLService2Volley.getInstance(this);
		service.clearCache();
		isTabletFull = getResources().getBoolean(R.bool.tablet_full);
		isTabletMode = isTabletFull || getResources().getBoolean(R.bool.tablet_seven);
		if (isTabletFull) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		}
		setActionBar();

		String url = "https://tyr-prod.apigee.net/oauth2/v1.0/authorizeapp?client_id=YOUR_CLIENT_ID&response_type=token&scope=user_profile,user_tv_channels_portfolio&state=nos_oauth2_dev&redirect_uri=https://login.nos.pt";

		final WebView webView = (WebView) findViewById(R.id.webView_nos);
		WebSettings ws = webView.getSettings();
		// Not saving form data or passwords, together with the cookie removal below, means the
		// page opens without stored credentials or session cookies from an earlier visit.
		ws.setSaveFormData(false);
		ws.setSavePassword(false);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			CookieManager.getInstance().removeAllCookies(null);
		} else {
			CookieManager.getInstance().removeAllCookie();
		}
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// Logs only the part of the URL before the token.
				Log.w("Login_NOS", " when loading finish..." + url.split("access_token=")[0]);

				// auto login after navigate url with token
				if (url.contains("access_token=")) {
					String[] separetedURL = url.split("access_token=");
					access_token = separetedURL[1];

					Log.w("Login_NOS", "access_token received");

					String urlTokenInfo = "https://tyr-prod.apigee.net/oauth2/v1.0/tokeninfo?client_id=YOUR_CLIENT_ID&"
							+ "access_token=" + access_token + "";

					service.addRequest(urlTokenInfo, new TokenInfoListener() {
						@Override
						public void getTokenInfo(TokenInfo token_info) {
							// A null result shows a generic error and ends the chain here.
							if (token_info == null) {
								Toast.makeText(LoginNOSWebview.this, R.string.generic_error_message, Toast.LENGTH_LONG).show();
								return;
							}
							Log.w("Login_NOS", "TokenInfo objeto="
									+ token_info.getUser_ca() + " "
									+ token_info.getUser_id() + " "
									+ token_info.getUser_display_name());

							user_ca = token_info.getUser_ca();
							user_display_name = token_info.getUser_display_name();
							user_id = token_info.getUser_id();

							String urlSubscribed = "https://tyr-prod.apigee.net/oauth2/v1.0/Users/me/SubscribedChannels('382')?client_id=YOUR_CLIENT_ID&"
									+ "access_token=" + access_token + "&$format=json";
							service.addRequest(urlSubscribed,
									new SubscribedChannelsListener() {
										@Override
										public void getsubscribedChannels(
												Boolean bool) {
											// A null answer is treated as not subscribed, so
											// "false" is sent.
											if (bool == null)
												bool = false;
											Log.w("Login_NOS",
													"SubscribedChannels bool="
															+ bool);

											Map<String, String> params = new HashMap<String, String>();
											params.put("user_ca", user_ca);
											params.put("user_display_name", user_display_name);
											params.put("user_id", user_id);
											params.put("subscribed", String.valueOf(bool));

											service.nosIOLRequest(params,
													new UserListener() {
														@Override
														public void getUser(
																User user,
																UserError error) {
															Log.w("Login_NOS",
																	"user "
																			+ (user != null ? user.getRoles() : null)
																			+ " error "
																			+ error);
															// On error, a toast shows the title and description
															// and the activity stays on the web page.
															if (error != null) {
																Log.w("Login_NOS",
																		"IOL request error: "
																				+ error.getStatuscode()
																				+ " "
																				+ error.getTitle()
																				+ " - "
																				+ error.getDescription());
																Toast.makeText(LoginNOSWebview.this,
																		error.getTitle() + " - " + error.getDescription(),
																		Toast.LENGTH_LONG).show();
															} else {
																createUserNOS(user);
															}
														}
													});
										}
									});

						}
					});
				}
			}
		});

		webView.loadUrl(url);
		webView.getSettings().setJavaScriptEnabled(true);
	}

	public void setActionBar() {
		findViewById(R.id.actionbar2_title).setVisibility(View.GONE);
		ImageButton buttonBack = (ImageButton) findViewById(R.id.buttonBack);
		buttonBack.setColorFilter(getResources()
				.getColor(R.color.azulamarelo));
		buttonBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	/**
	 * Marks the user's login type, saves it through UserService and sends the login event before
	 * leaving.
	 */
	private void createUserNOS(User user) {
		user.setTipoLogin(User.TipoLogin.NOS);
		UserService.updateUser(user);
		Analytics.sendGAEvent(Analytics.Category.LOGIN,
				Analytics.Action.LOGIN_NOS, " ");
		aposLogin();
	}

	/**
	 * Finishing after starting the main screen removes this login page from the back stack.
	 */
	public void aposLogin() {
		Log.w("Login_NOS", "apos login IOL");
		startActivity(getMainIntent());
		finish();
	}

	private Intent getMainIntent() {
		// Every device opens MainSmartphone, as from the splash screen.
		return new Intent(this, MainSmartphone.class);
	}

}
