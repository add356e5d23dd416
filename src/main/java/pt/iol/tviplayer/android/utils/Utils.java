/*
 * Static helpers shared by the app's screens. They build the login, list-limit, confirmation and
 * authorization-outcome dialogs, and start the live and on-demand access checks whose results go
 * to AccessCallback and VideoAccessCallback. They keep the profile, watching progress and my-list
 * data in the "TVIPLAYER" preferences and the channel cache in a private file, and they also
 * handle sharing, fonts and sizing. A lazily created singleton holds the channel lists that
 * splitChannels rebuilds from each loaded list, read back through getAllChannels and
 * getGridChannels. Several helpers cast their Context to Activity and check isDestroyed before
 * showing anything, so they expect an Activity context.
 */
package pt.iol.tviplayer.android.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.CountDownTimer;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;

import com.gemius.sdk.audience.AudienceEvent;
import com.gemius.sdk.audience.BaseEvent;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.common.reflect.TypeToken;
import com.google.gson.Gson;

import it.sephiroth.android.library.widget.AdapterView;
import it.sephiroth.android.library.widget.HListView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;

import org.greenrobot.eventbus.EventBus;

import pt.iol.iolservice2.android.URLService;
import pt.iol.iolservice2.android.UserService;
import pt.iol.iolservice2.android.listeners.tvi.CanaisEmissaoListener;
import pt.iol.iolservice2.android.model.User;
import pt.iol.iolservice2.android.model.tvi.CanalEmissao;
import pt.iol.iolservice2.android.new_models.Multimedia;
import pt.iol.iolservice2.android.publicity.Publicity;
import pt.iol.iolservice2.android.retrofit.client.APIClient;
import pt.iol.iolservice2.android.retrofit.client.APIMultiProfileClient;
import pt.iol.iolservice2.android.retrofit.models.responses.MultiProfilesResponse;
import pt.iol.iolservice2.android.retrofit.models.responses.MyListDTO;
import pt.iol.iolservice2.android.retrofit.models.responses.MyListMultimedia;
import pt.iol.iolservice2.android.retrofit.models.responses.SyncVideoProgressBody;
import pt.iol.iolservice2.android.retrofit.models.responses.VideoProgressResponse;
import pt.iol.tviplayer.android.AreaPessoalWebView;
import pt.iol.tviplayer.android.CustomActivity;
import pt.iol.tviplayer.android.LoginActivity;
import pt.iol.tviplayer.android.MainActivity;
import pt.iol.tviplayer.android.MainSmartphone;
import pt.iol.tviplayer.android.MyListFragment;
import pt.iol.tviplayer.android.PlayerMobileActivity;
import pt.iol.tviplayer.android.ProgramActivity;
import pt.iol.tviplayer.android.R;
import pt.iol.tviplayer.android.RegisterActivity;
import pt.iol.tviplayer.android.TVIPlayerApp;
import pt.iol.tviplayer.android.adapters.CanaisGridItemsListAdapter;
import pt.iol.tviplayer.android.adapters.LiveItemsListAdapter;
import pt.iol.tviplayer.android.analytics.FirebaseAnalyticsEvent;
import pt.iol.tviplayer.android.events.CalledCAVEvent;
import pt.iol.tviplayer.android.events.ChangedProfileEvent;
import pt.iol.tviplayer.android.events.MyListUpdatedEvent;
import pt.iol.tviplayer.android.listeners.AfterChangesListener;
import pt.iol.tviplayer.android.listeners.CanalOnClickListener;
import pt.iol.tviplayer.android.listeners.ErrorMessageListener;
import pt.iol.tviplayer.android.programas.ProgramasCanal;
import pt.iol.tviplayer.android.programas.ProgramasCanalGridTablet;
import pt.iol.tviplayer.android.programas.ProgramasList;
import pt.iol.tviplayer.android.store.StoreActivity;
import pt.iol.utils.UtilsService;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

public class Utils {
  /**
   * The singleton behind setChannels, getAllChannels and getGridChannels. getInstance creates it
   * on first use.
   */
  public static Utils instance;
  public static final AtomicInteger requestCounter = new AtomicInteger(1);
  public long createdAt = new Date().getTime();
  public Boolean enabled = Boolean.FALSE;
  /**
   * These four lists are null until the first splitChannels call. Each call then replaces all four
   * with new LinkedLists.
   */
  public List programChannels;
  public List latestChannels;
  public List gridChannels;
  public List allChannels;

  /**
   * Shows the shared warning_dialog layout with register and login buttons. Register and login
   * each dismiss the dialog and open their activity; only the close button reports back through
   * the listener.
   */
  public static void showRegisterLoginDialog(final Activity activity, final AfterChangesListener listener) {
    final Dialog dialog = new Dialog(activity);
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    dialog.setContentView(R.layout.warning_dialog);
    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    if (activity.getResources().getBoolean(R.bool.tablet_full)) {
      // On tablets the window gets a width of 460 raw pixels here. On phones the width is widened
      // to MATCH_PARENT below instead.
      dialog.getWindow().setLayout(460, ViewGroup.LayoutParams.WRAP_CONTENT);
    }
    WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
    // Copying the window's current attributes first keeps the tablet width set by setLayout when
    // the attributes are written back.
    lp.copyFrom(dialog.getWindow().getAttributes());
    if (!activity.getResources().getBoolean(R.bool.tablet_full)) lp.width = WindowManager.LayoutParams.MATCH_PARENT;
    dialog.getWindow().setAttributes(lp);
    TextView registerButton = dialog.findViewById(R.id.registerButton);
    TextView loginButton = dialog.findViewById(R.id.loginButton);
    CardView closeBtn = dialog.findViewById(R.id.close_dialog);
    TextView titleText = dialog.findViewById(R.id.titleText);
    titleText.setTypeface(getBoldFont(activity));
    registerButton.setTypeface(getBoldFont(activity));
    loginButton.setTypeface(getBoldFont(activity));
    registerButton.setOnClickListener(v -> {
      dialog.dismiss();
      Intent intent = new Intent(activity, RegisterActivity.class);
      activity.startActivity(intent);
    });
    loginButton.setOnClickListener(v -> {
      dialog.dismiss();
      Intent intent = new Intent(activity, LoginActivity.class);
      activity.startActivity(intent);
    });
    // listener may be null. afterChanges is called only from this close path.
    closeBtn.setOnClickListener(v -> {
      dialog.dismiss();
      if (listener != null) {
        listener.afterChanges();
      }
    });
    dialog.show();
  }

  /**
   * Saves the continue-watching data as JSON under "_tviplayer_cav". saveCurrentProfile checks
   * this key to decide whether a sync is needed.
   */
  public static void saveVideoProgress(VideoProgressResponse cavObj, Context context) {
    SharedPreferences sharedPref = getPreferences(context);
    SharedPreferences.Editor editor = sharedPref.edit();
    editor.putString("_tviplayer_cav", new Gson().toJson(cavObj));
    editor.apply();
  }

  /**
   * Reads back the profile saved by saveCurrentProfile. When nothing is stored, the empty default
   * makes Gson return null, so callers get null for "no profile".
   */
  public static MultiProfilesResponse getCurrentProfile(Context context) {
    SharedPreferences preferences = getPreferences(context);
    String currentProfileJson = preferences.getString("currentProfile", "");
    Gson gson = new Gson();
    return gson.fromJson(currentProfileJson, MultiProfilesResponse.class);
  }

  /**
   * Reads the pending progress list stored under "_tviplayer_pcav", returning null when the key is
   * absent.
   */
  public static List getPendingVideoProgress(Context context) {
    SharedPreferences preferences = getPreferences(context);
    Gson gson = new Gson();
    String json = preferences.getString("_tviplayer_pcav", "");
    // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
    // SyncVideoProgressBody objects rather than maps.
    Type type = new TypeToken<List<SyncVideoProgressBody>>() {}.getType();
    return gson.fromJson(json, type);
  }

  /**
   * Reuses warning_dialog for the my-list limit warning. The login button is hidden and the
   * register button is relabelled to open the user's list. A type of "PRG" selects the
   * programs-limit title; any other value selects the videos-limit title. type must not be null.
   */
  public static void showMyListLimitDialog(final Activity activity, final AfterChangesListener listener, String type) {
    final Dialog dialog = new Dialog(activity);
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    dialog.setContentView(R.layout.warning_dialog);
    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
    lp.copyFrom(dialog.getWindow().getAttributes());
    lp.gravity = Gravity.CENTER;
	Resources resources = activity.getResources();
	if(resources.getBoolean(R.bool.tablet_full)) {
		// Unlike showRegisterLoginDialog, the 460 here is scaled by screen density. At 320 dpi it
		// becomes 460 × 320 / 160 = 920 pixels.
		lp.width = (int)scaleByDensity(460, activity);
	} else {
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
	}
	dialog.getWindow().setAttributes(lp);
    TextView myListButton = dialog.findViewById(R.id.registerButton);
    TextView loginButton = dialog.findViewById(R.id.loginButton);
    CardView closeBtn = dialog.findViewById(R.id.close_dialog);
    TextView titleText = dialog.findViewById(R.id.titleText);
    loginButton.setVisibility(View.GONE);
    myListButton.setText(R.string.mylist_rail_title);
    if(type.equals("PRG")) {
      titleText.setText(R.string.dialog_mylist_programs_limit);
    } else {
      titleText.setText(R.string.dialog_mylist_vods_limit);
    }
    titleText.setTypeface(getBoldFont(activity));
    myListButton.setTypeface(getBoldFont(activity));
    myListButton.setOnClickListener(v -> {
      dialog.dismiss();
      // Inside MainActivity the list fragment is shown in place. Elsewhere MainSmartphone is
      // started with OPEN_MY_LIST set, and a player or program screen is finished so it does not
      // stay underneath.
      if(activity instanceof MainActivity) {
        MyListFragment f = new MyListFragment();
        ((MainActivity) activity).showFragment2(f);
        ((MainActivity) activity).onSubscriptionReady();
      } else {
        if (!activity.getResources().getBoolean(R.bool.tablet_full)) {
          activity.getResources().getBoolean(R.bool.tablet_seven);
        }
        Intent intent = new Intent(activity, MainSmartphone.class);
        intent.putExtra("OPEN_MY_LIST", true);
        activity.startActivity(intent);
        if(activity instanceof PlayerMobileActivity || activity instanceof ProgramActivity) {
          activity.finish();
        }
      }
    });
    closeBtn.setOnClickListener(v -> {
      dialog.dismiss();
      if (listener != null) {
        listener.afterChanges();
      }
    });
    dialog.show();
  }

  /**
   * Writes object with Java serialisation into a private app file, replacing earlier contents. The
   * object graph must be serialisable. Any IOException, including a serialisation failure, is only
   * printed, so callers get no sign of failure.
   */
  public static void saveObjectToFile(Context context, String filename, Object object) {
    File f = context.getFileStreamPath(filename);
    try {
      if (f.exists() || f.createNewFile()) {
        // Try-with-resources closes the object stream and then the file stream, even when
        // writeObject throws.
        try (FileOutputStream fileOutputStream = context.openFileOutput(filename, Context.MODE_PRIVATE);
             ObjectOutputStream objectOutputStream = new ObjectOutputStream(fileOutputStream)) {
          objectOutputStream.writeObject(object);
        }
      }
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  /**
   * Reads back an object written by saveObjectToFile. A missing file, unreadable data or an
   * unknown class all become a RepositoryException. ChannelsLoadListener relies on that to fall
   * back to the fetched list.
   */
  public static Object readObjectFromFile(Context context, String filename) throws RepositoryException {
    try {
      try (FileInputStream fileInputStream = context.openFileInput(filename);
           ObjectInputStream objectInputStream = new ObjectInputStream(fileInputStream)) {
        return objectInputStream.readObject();
      }
    } catch (ClassNotFoundException | IOException e) {
      throw new RepositoryException();
    }
  }

  /**
   * A checked exception with no message or cause. It only signals that reading the stored object
   * failed.
   */
  public static class RepositoryException extends Exception {
    private static final long serialVersionUID = 1L;
  }

  /**
   * Converts a length by the ratio densityDpi / 160. Because scale is a float, the division is not
   * truncated: 10 at 480 dpi gives 30, and at 240 dpi gives 15.
   */
  public static float scaleByDensity(float in, Context context) {
    final float scale = context.getResources().getDisplayMetrics().densityDpi;
    return in * (scale / 160);
  }

  /**
   * Walks the view tree depth first. It detaches each background drawable's callback and recurses
   * into all children before removing them from their parent. A null view does nothing.
   */
  public static void recycleView(View view) {
    if (view != null) {
      if (view.getBackground() != null)
        view.getBackground().setCallback(null);
      if (view instanceof ViewGroup) {
        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
          recycleView(((ViewGroup) view).getChildAt(i));
        // Exceptions from removeAllViews are ignored, so one failing group does not stop the rest
        // of the cleanup.
        try {
          ((ViewGroup) view).removeAllViews();
        } catch (Exception ignored) {
        }
      }
    }
  }


  /**
   * Shows a yes/no dialog. The positive listener is attached as given, while the negative button
   * runs the optional listener and then dismisses.
   */
  public static void showYesNoDialog(Activity activity, int message,
      OnClickListener positiveListener, OnClickListener negativeListener) {
    new AlertDialog.Builder(activity).setMessage(message)
      .setPositiveButton(R.string.sim, positiveListener)
      .setNegativeButton(R.string.nao, new OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          // A null negative listener is allowed. The dialog is still closed.
          if (negativeListener != null)
            negativeListener.onClick(dialog, which);
          dialog.dismiss();
        }
      }).show();

  }

  /**
   * Single neutral OK button. The optional listener runs before the dialog closes.
   */
  public static void showOkDialog(Activity activity, int message, final AfterChangesListener l) {
    new AlertDialog.Builder(activity).setMessage(message)
      .setNeutralButton(R.string.ok, new OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          if (l != null)
            l.afterChanges();
          dialog.dismiss();
        }
      }).show();
  }

  /**
   * Same as showOkDialog, but the OK is a positive button, which takes the positive button's place
   * and styling.
   */
  public static void showOkPositiveDialog(Activity activity, int message, final AfterChangesListener l) {
    new AlertDialog.Builder(activity).setMessage(message)
      .setPositiveButton(R.string.ok, new OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          if (l != null)
            l.afterChanges();
          dialog.dismiss();
        }
      }).show();
  }

  /**
   * Starts a live access check for channel id without finishing the caller and with ads allowed.
   */
  public static void checkAccess(Context c, String id) {
    checkAccessWithDialog(c, id, false,true);
  }

  /**
   * Shows an indeterminate, non-cancelable progress dialog, then starts the live access request.
   * AccessCallback owns that dialog and closes it. The profile argument is the current user's id,
   * or null when no user is logged in.
   */
  public static void checkAccessWithDialog(Context c, String channel, boolean isFullscreen, boolean isShowAd) {
    // Any exception while setting up, such as failing to show the progress dialog, ends the call
    // with no request sent.
    try {
      final ProgressDialog progBar = ProgressDialog.show(c, null, "A validar acesso ao conteúdo", true, false);
      User u = UserService.getCurrentUser();
      String profileNum = u != null ? u.getId() : null;
      APIClient.INSTANCE.checkLiveUserAccess2(profileNum, channel, new AccessCallback(c, progBar, channel, isFullscreen, isShowAd));
    } catch (Exception ignored) { }

  }

  /**
   * Starts an on-demand access check. It returns silently for a null or destroyed context or an
   * empty vodId. VideoAccessCallback receives the flags and closes the dialog later, on the
   * playback path.
   */
  public static void checkVodAccess(Context context, String vodId, String productId, boolean isShowAd, boolean autoPlay, boolean isFullscreen) {
    if (context != null && !((Activity) context).isDestroyed() && vodId != null && !vodId.isEmpty()) {
      final ProgressDialog progBar = ProgressDialog.show(context, null, "A validar acesso ao conteúdo", true, false);
      User u = UserService.getCurrentUser();
      String profileNum = u != null ? u.getId() : null;
      APIClient.INSTANCE.checkVodUserAccess2(profileNum, vodId, new VideoAccessCallback(progBar, context, productId, vodId, autoPlay, isFullscreen, isShowAd));
    }
  }

  /**
   * Shows the dialog for an authorization outcome key: "login", "block", "generic", "geoblock0",
   * "geoblock1" or "subscribe". Any other key shows nothing, and a null key would throw in the
   * switch. Each dialog tints its buttons in onShow, when they exist, and is shown only while the
   * activity is alive.
   */
  public static void showAuthorizationDialog(Context context, String error) {
    if(context != null) {
      AlertDialog authDialog;
      switch (error) {
        case "login":
          authDialog = new AlertDialog.Builder(context)
                  .setTitle(R.string.vod_not_authorized_title)
                  .setMessage(Html.fromHtml(context.getResources().getString(R.string.content_not_authorized_login)))
                  .setPositiveButton(R.string.vod_not_authorized_login_btn, (dialog, which) -> {
                    // The stored session is cleared before the login screen opens. When an
                    // interstitial is due and ready, LoginAdCallback opens LoginActivity after the
                    // ad; otherwise it opens at once.
                    UserService.logout(context);
                    Intent intent = new Intent(context, LoginActivity.class);
                    if (!context.getResources().getBoolean(R.bool.tablet_full)) {
                      context.getResources().getBoolean(R.bool.tablet_seven);
                    }
                    Publicity.incrementAdCounter();
                    boolean shouldShowAd = Publicity.shouldShowInterstitial(context);
                    if (shouldShowAd) {
                      InterstitialAd ad = Publicity.getInterstitialIfReady();
                      if (ad != null) {
                        final boolean canShowAd = Publicity.isInterstitialReady();
                        if (canShowAd) {
                          ad.setFullScreenContentCallback(new LoginAdCallback(context, intent));
                          Publicity.showInterstitial((Activity) context);
                          Publicity.resetAdCounter();
                          Publicity.loadInterstitial("hp", "hp");
                        } else {
                          boolean adFailed = Publicity.isAdLoadFailed();
                          if (adFailed) {
                            Publicity.loadInterstitial("hp", "hp");
                          }
                          context.startActivity(intent);
                        }
                      } else {
                        context.startActivity(intent);
                      }
                    } else {
                      context.startActivity(intent);
                    }
                  })
                  .setNegativeButton(R.string.vod_not_authorized_continue_btn, (dialog, which) -> {
                  // The negative button of the login dialog goes to the store screen instead.
                  Intent intent = new Intent(context, StoreActivity.class);
                  context.startActivity(intent);
                  })
                  .setNeutralButton(R.string.vod_not_authorized_cancel_btn, (dialog, which) -> dialog.dismiss())
                  .create();
          authDialog.setOnShowListener(new DialogInterface.OnShowListener() {

                  @SuppressLint("ResourceAsColor")
                  @Override
                  public void onShow(DialogInterface dialog) {
                  authDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(context.getResources().getColor(R.color.azulescuro));
                  authDialog.getButton(AlertDialog.BUTTON_NEUTRAL).setTextColor(context.getResources().getColor(R.color.azulescuro));
                  authDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(context.getResources().getColor(R.color.azulescuro));
                  }
          });
          if (!((Activity) context).isDestroyed()) {
            authDialog.show();
            ((TextView)authDialog.findViewById(android.R.id.message)).setMovementMethod(LinkMovementMethod.getInstance());
          }
          break;
        case "block":
          authDialog = new AlertDialog.Builder(context)
                  .setTitle(R.string.vod_not_authorized_title)
                  .setMessage(R.string.content_not_authorized_block)
                  .setPositiveButton(R.string.vod_not_authorized_ok_btn, (dialog, which) -> dialog.dismiss())
                  .create();
          authDialog.setOnShowListener(new DialogInterface.OnShowListener() {

                  @SuppressLint("ResourceAsColor")
                  @Override
                  public void onShow(DialogInterface dialog) {
                  authDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(context.getResources().getColor(R.color.azulescuro));
                  authDialog.getButton(AlertDialog.BUTTON_NEUTRAL).setTextColor(context.getResources().getColor(R.color.azulescuro));
                  authDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(context.getResources().getColor(R.color.azulescuro));
                  }
          });
          if (!((Activity) context).isDestroyed()) authDialog.show();
          break;
        case "generic":
          authDialog = new AlertDialog.Builder(context)
                  .setTitle(R.string.vod_not_authorized_title)
                  .setMessage(R.string.content_not_authorized_generic)
                  .setPositiveButton(R.string.vod_not_authorized_ok_btn, (dialog, which) -> dialog.dismiss())
                  .create();
          authDialog.setOnShowListener(new DialogInterface.OnShowListener() {

                  @SuppressLint("ResourceAsColor")
                  @Override
                  public void onShow(DialogInterface dialog) {
                  authDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(context.getResources().getColor(R.color.azulescuro));
                  authDialog.getButton(AlertDialog.BUTTON_NEUTRAL).setTextColor(context.getResources().getColor(R.color.azulescuro));
                  authDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(context.getResources().getColor(R.color.azulescuro));
                  }
          });
          if (!((Activity) context).isDestroyed()) authDialog.show();
          break;
        case "geoblock0":
          authDialog = new AlertDialog.Builder(context)
                  .setTitle(R.string.vod_not_authorized_title)
                  .setMessage(R.string.content_not_authorized_geoblock0)
                  .setPositiveButton(R.string.vod_not_authorized_ok_btn, (dialog, which) -> dialog.dismiss())
                  .create();
          authDialog.setOnShowListener(new DialogInterface.OnShowListener() {

                  @SuppressLint("ResourceAsColor")
                  @Override
                  public void onShow(DialogInterface dialog) {
                  authDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(context.getResources().getColor(R.color.azulescuro));
                  authDialog.getButton(AlertDialog.BUTTON_NEUTRAL).setTextColor(context.getResources().getColor(R.color.azulescuro));
                  authDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(context.getResources().getColor(R.color.azulescuro));
                  }
          });
          if (!((Activity) context).isDestroyed()) authDialog.show();
          break;
        case "geoblock1":
          authDialog = new AlertDialog.Builder(context)
                  .setTitle(R.string.vod_not_authorized_title)
                  .setMessage(R.string.content_not_authorized_geoblock1)
                  .setPositiveButton(R.string.vod_not_authorized_ok_btn, (dialog, which) -> dialog.dismiss())
                  .create();
          authDialog.setOnShowListener(new DialogInterface.OnShowListener() {

                  @SuppressLint("ResourceAsColor")
                  @Override
                  public void onShow(DialogInterface dialog) {
                  authDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(context.getResources().getColor(R.color.azulescuro));
                  authDialog.getButton(AlertDialog.BUTTON_NEUTRAL).setTextColor(context.getResources().getColor(R.color.azulescuro));
                  authDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(context.getResources().getColor(R.color.azulescuro));
                  }
          });
          if (!((Activity) context).isDestroyed()) authDialog.show();
          break;
        case "subscribe":
          authDialog = new AlertDialog.Builder(context)
                  .setTitle(R.string.vod_not_authorized_title)
                  .setMessage(Html.fromHtml(context.getResources().getString(R.string.content_not_authorized_subscribe)))
                  .setPositiveButton(R.string.vod_not_authorized_continue_btn, (dialog, which) -> {
                  Intent intent = new Intent(context, StoreActivity.class);
                  context.startActivity(intent);
                  })
                  .setNegativeButton(R.string.vod_not_authorized_cancel_btn, (dialog, which) -> dialog.dismiss())
                  .create();
          authDialog.setOnShowListener(new DialogInterface.OnShowListener() {

                  @SuppressLint("ResourceAsColor")
                  @Override
                  public void onShow(DialogInterface dialog) {
                  authDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(context.getResources().getColor(R.color.azulescuro));
                  authDialog.getButton(AlertDialog.BUTTON_NEUTRAL).setTextColor(context.getResources().getColor(R.color.azulescuro));
                  authDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(context.getResources().getColor(R.color.azulescuro));
                  }
          });
          if (!((Activity) context).isDestroyed()) {
            authDialog.show();
            ((TextView)authDialog.findViewById(android.R.id.message)).setMovementMethod(LinkMovementMethod.getInstance());
          }
          break;
      }
    }
  }

  /**
   * Offers the same outcome keys as showAuthorizationDialog, with three differences. A null
   * productId becomes "" before any comparison. The login button uses LoginAdCallbackAlt.
   * geoblock0 shows a separate message resource when productId equals one fixed product id.
   */
  public static void showGeoblockDialog(Context context, String error, String productId) {
    if(context != null) {
      if (productId == null) {
        productId = "";
      }
      AlertDialog authDialog;
      switch (error) {
        case "login":
          authDialog = new AlertDialog.Builder(context)
                  .setTitle(R.string.vod_not_authorized_title)
                  .setMessage(Html.fromHtml(context.getResources().getString(R.string.content_not_authorized_login)))
                  .setPositiveButton(R.string.vod_not_authorized_login_btn, (dialog, which) -> {
                    UserService.logout(context);
                    Intent intent = new Intent(context, LoginActivity.class);
                    Publicity.incrementAdCounter();
                    boolean shouldShowAd = Publicity.shouldShowInterstitial(context);
                    if (shouldShowAd) {
                      InterstitialAd ad = Publicity.getInterstitialIfReady();
                      if (ad != null) {
                        final boolean canShowAd = Publicity.isInterstitialReady();
                        if (canShowAd) {
                          ad.setFullScreenContentCallback(new LoginAdCallbackAlt(context, intent));
                          Publicity.showInterstitial((Activity) context);
                          Publicity.resetAdCounter();
                          Publicity.loadInterstitial("hp", "hp");
                        } else {
                          boolean adFailed = Publicity.isAdLoadFailed();
                          if (adFailed) {
                            Publicity.loadInterstitial("hp", "hp");
                          }
                          context.startActivity(intent);
                        }
                      } else {
                        context.startActivity(intent);
                      }
                    } else {
                      context.startActivity(intent);
                    }
                  })
                  .setNegativeButton(R.string.vod_not_authorized_continue_btn, (dialog, which) -> {
                  Intent intent = new Intent(context, StoreActivity.class);
                  context.startActivity(intent);
                  })
                  .setNeutralButton(R.string.vod_not_authorized_cancel_btn, (dialog, which) -> dialog.dismiss())
                  .create();
          authDialog.setOnShowListener(new DialogInterface.OnShowListener() {

                  @SuppressLint("ResourceAsColor")
                  @Override
                  public void onShow(DialogInterface dialog) {
                    authDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(context.getResources().getColor(R.color.azulescuro));
                    authDialog.getButton(AlertDialog.BUTTON_NEUTRAL).setTextColor(context.getResources().getColor(R.color.azulescuro));
                    authDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(context.getResources().getColor(R.color.azulescuro));
                  }
                });
          if (!((Activity) context).isDestroyed()) {
            authDialog.show();
            ((TextView)authDialog.findViewById(android.R.id.message)).setMovementMethod(LinkMovementMethod.getInstance());
          }
          break;
        case "block":
          authDialog = new AlertDialog.Builder(context)
                  .setTitle(R.string.vod_not_authorized_title)
                  .setMessage(R.string.content_not_authorized_block)
                  .setPositiveButton(R.string.vod_not_authorized_ok_btn, (dialog, which) -> dialog.dismiss())
                  .create();
          authDialog.setOnShowListener(new DialogInterface.OnShowListener() {

                  @SuppressLint("ResourceAsColor")
                  @Override
                  public void onShow(DialogInterface dialog) {
                    authDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(context.getResources().getColor(R.color.azulescuro));
                    authDialog.getButton(AlertDialog.BUTTON_NEUTRAL).setTextColor(context.getResources().getColor(R.color.azulescuro));
                    authDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(context.getResources().getColor(R.color.azulescuro));
                  }
                });
          if (!((Activity) context).isDestroyed()) authDialog.show();
          break;
        case "generic":
          authDialog = new AlertDialog.Builder(context)
                  .setTitle(R.string.vod_not_authorized_title)
                  .setMessage(R.string.content_not_authorized_generic)
                  .setPositiveButton(R.string.vod_not_authorized_ok_btn, (dialog, which) -> dialog.dismiss())
                  .create();
          authDialog.setOnShowListener(new DialogInterface.OnShowListener() {

                  @SuppressLint("ResourceAsColor")
                  @Override
                  public void onShow(DialogInterface dialog) {
                    authDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(context.getResources().getColor(R.color.azulescuro));
                    authDialog.getButton(AlertDialog.BUTTON_NEUTRAL).setTextColor(context.getResources().getColor(R.color.azulescuro));
                    authDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(context.getResources().getColor(R.color.azulescuro));
                  }
                });
          if (!((Activity) context).isDestroyed()) authDialog.show();
          break;
        case "geoblock0":
          authDialog = new AlertDialog.Builder(context)
                  .setTitle(R.string.vod_not_authorized_title)
                  .setMessage(productId.equals("672c9278d34e94b82907283d") ? R.string.content_not_authorized_amazon_prime_exclusive : R.string.content_not_authorized_geoblock0)
                  .setPositiveButton(R.string.vod_not_authorized_ok_btn, (dialog, which) -> dialog.dismiss())
                  .create();
          authDialog.setOnShowListener(new DialogInterface.OnShowListener() {

                  @SuppressLint("ResourceAsColor")
                  @Override
                  public void onShow(DialogInterface dialog) {
                    authDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(context.getResources().getColor(R.color.azulescuro));
                    authDialog.getButton(AlertDialog.BUTTON_NEUTRAL).setTextColor(context.getResources().getColor(R.color.azulescuro));
                    authDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(context.getResources().getColor(R.color.azulescuro));
                  }
                });
          if (!((Activity) context).isDestroyed()) authDialog.show();
          break;
        case "geoblock1":
          authDialog = new AlertDialog.Builder(context)
                  .setTitle(R.string.vod_not_authorized_title)
                  .setMessage(R.string.content_not_authorized_geoblock1)
                  .setPositiveButton(R.string.vod_not_authorized_ok_btn, (dialog, which) -> dialog.dismiss())
                  .create();
          authDialog.setOnShowListener(new DialogInterface.OnShowListener() {

                  @SuppressLint("ResourceAsColor")
                  @Override
                  public void onShow(DialogInterface dialog) {
                    authDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(context.getResources().getColor(R.color.azulescuro));
                    authDialog.getButton(AlertDialog.BUTTON_NEUTRAL).setTextColor(context.getResources().getColor(R.color.azulescuro));
                    authDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(context.getResources().getColor(R.color.azulescuro));
                  }
                });
          if (!((Activity) context).isDestroyed()) authDialog.show();
          break;
        case "subscribe":
          authDialog = new AlertDialog.Builder(context)
                  .setTitle(R.string.vod_not_authorized_title)
                  .setMessage(Html.fromHtml(context.getResources().getString(R.string.content_not_authorized_subscribe)))
                  .setPositiveButton(R.string.vod_not_authorized_continue_btn, (dialog, which) -> {
                    Intent intent = new Intent(context, StoreActivity.class);
                    context.startActivity(intent);
                  })
                  .setNegativeButton(R.string.vod_not_authorized_cancel_btn, (dialog, which) -> dialog.dismiss())
                  .create();
          authDialog.setOnShowListener(new DialogInterface.OnShowListener() {

                  @SuppressLint("ResourceAsColor")
                  @Override
                  public void onShow(DialogInterface dialog) {
                    authDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(context.getResources().getColor(R.color.azulescuro));
                    authDialog.getButton(AlertDialog.BUTTON_NEUTRAL).setTextColor(context.getResources().getColor(R.color.azulescuro));
                    authDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(context.getResources().getColor(R.color.azulescuro));
                  }
                });
          if (!((Activity) context).isDestroyed()) {
            authDialog.show();
            ((TextView) authDialog.findViewById(android.R.id.message)).setMovementMethod(LinkMovementMethod.getInstance());
          }
          break;
      }
    }
  }

  // Reverses the digits, shifts each one by 3 (mod 10) and Base64-encodes the result
  public static String encodeDigits(String source) {
    // Worked example: "1234" is read backwards as 4,3,2,1, shifted to 7,6,5,4, and "7654" is then
    // Base64-encoded. A null source throws on length.
    StringBuilder result = new StringBuilder();
    for (int i = source.length()-1; i >= 0; i--) {
      // getNumericValue also accepts non-digits. A letter 'a' gives 10 and so 3, while a symbol
      // gives -1 and so 2.
      int digit = Character.getNumericValue(source.charAt(i));
      digit = (digit + 3) % 10;
      result.append(digit);
    }
    String encodedPassword=Base64.encodeToString(result.toString().getBytes(), Base64.NO_WRAP);
    return encodedPassword;
  }

  /**
   * Replaces the activity's publicity listener. Each banner load schedules a repeating task on
   * timer t that runs after 1 ms and then every 60000 ms. Each run shows pubtabletlayout in v and
   * hides it again after ten seconds. Every further banner load adds one more task to the same
   * timer.
   */
  public static void schedulePublicityHide(final CustomActivity a, final Timer t, final View v) {
    a.getPublicity().setListener(new Publicity.PublicityListener() {

      @Override
      public void onBannerLoaded() {
        TimerTask timerTask = new TimerTask() {
          @Override
          public void run() {
            // TimerTask runs on the timer's own thread, so view changes and the CountDownTimer,
            // which needs a Looper, are moved to the UI thread.
            a.runOnUiThread(new Runnable() {
              @Override
              public void run() {
                if(v.findViewById(R.id.pubtabletlayout) != null) v.findViewById(R.id.pubtabletlayout).setVisibility(View.VISIBLE);
                // Lasts 10000 ms with ticks every 1000 ms. The ticks do nothing; only onFinish,
                // which hides the layout, matters.
                new CountDownTimer(10000, 1000) {

                  public void onTick(long millisUntilFinished) {
                  }

                  public void onFinish() {
                    a.runOnUiThread(new Runnable() {
                      @Override
                      public void run() {
                        if(v != null && v.findViewById(R.id.pubtabletlayout) != null) v.findViewById(R.id.pubtabletlayout).setVisibility(View.GONE);
                      }
                    });
                  }
                }.start();
              }
            });
          }
        };

        try{
          // Scheduling on a cancelled timer throws IllegalStateException, which is printed and
          // ignored, so the banner stays hidden.
          t.scheduleAtFixedRate(timerTask, 1, 60000);
        }catch(IllegalStateException exc){
          exc.printStackTrace();
      }
      }

      @Override
      public void onInterstitialLoaded() {
        // A loaded interstitial is not shown yet: nothing to count.
      }
    });
  }

  /**
   * Lazily creates the singleton and logs a warning when it has to. A new instance starts with
   * null channel lists until setChannels is called.
   */
  public static Utils getInstance() {
    if (instance == null) {
        Timber.w("Instance is null: recovering");
      instance = new Utils();
    }
    return instance;
  }

  /**
   * Needs both a stored access token and a stored current profile; otherwise it does nothing. It
   * fetches the profile's continue-watching data with a Bearer header and saves it through
   * saveVideoProgress. It then posts a sticky ChangedProfileEvent when showCav is true, or a
   * CalledCAVEvent when false. A failed call is only logged.
   */
  public static void syncWatchingInfo (Context ctx, Boolean showCav) {
    SharedPreferences sharedPref = getPreferences(ctx);
    String accessToken = sharedPref.getString("accessToken", "");
    String currentProfileJson = sharedPref.getString("currentProfile", "");
    MultiProfilesResponse currentProfile = null;
    if(!currentProfileJson.isEmpty()) {
      Gson gson = new Gson();
      currentProfile = gson.fromJson(currentProfileJson, MultiProfilesResponse.class);
    }
    String bearer = "Bearer " + accessToken;
    if(!TextUtils.isEmpty(accessToken) && currentProfile != null) {
      // The anonymous callback can only capture effectively final locals, and currentProfile is
      // reassigned above, so it gets this copy.
      MultiProfilesResponse finalCurrentProfile = currentProfile;
      APIMultiProfileClient.getInstance().getContinueWatching2(bearer, new Callback<VideoProgressResponse>() {

        @Override
        public void onFailure(Call<VideoProgressResponse> call, Throwable t) {
          Log.e("MainActivity", "Error getting watching info: " + t.getMessage());
        }

        @Override
        public void onResponse(Call<VideoProgressResponse> call, Response<VideoProgressResponse> response) {
          if(response.isSuccessful() && response.body() != null) {
            VideoProgressResponse responseObj = response.body();
            if(responseObj != null) {
              Utils.saveVideoProgress(responseObj,ctx );
              if(showCav) {
                EventBus.getDefault().postSticky(new ChangedProfileEvent(finalCurrentProfile.getId()));
              } else {
                EventBus.getDefault().postSticky(new CalledCAVEvent(finalCurrentProfile.getId()));
              }
            }
          }
        }
      }, currentProfile.getId());
    }
  }

  /**
   * Stores the profile JSON under "currentProfile". SharedPreferences.apply updates the in-memory
   * values at once, so syncWatchingInfo below already reads the new profile. The sync runs only
   * when no watching data has been saved yet, and it posts CalledCAVEvent.
   */
  public static void saveCurrentProfile(MultiProfilesResponse profile, Context context) {
    SharedPreferences sharedPref = getPreferences(context);
    SharedPreferences.Editor editor = sharedPref.edit();
    Gson gson = new Gson();
    editor.putString("currentProfile", gson.toJson(profile));
    editor.apply();
    String cav = getPreferences(context).getString("_tviplayer_cav", "");
    if(TextUtils.isEmpty(cav)) {
      syncWatchingInfo(context, Boolean.FALSE);
    }
  }

  /**
   * Refreshes the stored list for the current profile. A successful answer with a body replaces
   * the "myList" JSON, while an unsuccessful one keeps the previous value. A sticky
   * MyListUpdatedEvent is posted on success and on failure, so listeners always refresh. Without a
   * token or profile nothing happens.
   */
  public static void syncMyList(Context context) {
    SharedPreferences sharedPref = getPreferences(context);
    String accessToken = sharedPref.getString("accessToken", "");
    String currentProfileJson = sharedPref.getString("currentProfile", "");
    if(!accessToken.isEmpty()) {
      String bearer = "Bearer " + accessToken;
      if(!currentProfileJson.isEmpty()) {
        Gson gson = new Gson();
        MultiProfilesResponse currentProfile = gson.fromJson(currentProfileJson, MultiProfilesResponse.class);
        MultiProfilesResponse finalProfile = currentProfile;
        String profileNumber = currentProfile.getId();
        APIMultiProfileClient.getInstance().getMyList2(bearer, new Callback<MyListDTO>() {

          @Override
          public void onResponse(Call<MyListDTO> call, Response<MyListDTO> response) {
            if(response.isSuccessful() && response.body() != null) {
              Gson gson = new Gson();
              String myListJson = gson.toJson(response.body());
              SharedPreferences.Editor editor = sharedPref.edit();
              editor.putString("myList", myListJson);
              editor.apply();
            }
            EventBus.getDefault().postSticky(new MyListUpdatedEvent(finalProfile.getId()));
          }

          @Override
          public void onFailure(Call<MyListDTO> call, Throwable t) {
            Log.e("Sync", "Sync error", t);
            EventBus.getDefault().postSticky(new MyListUpdatedEvent(finalProfile.getId()));
          }
        }, profileNumber);
      }
    }
  }

  /**
   * Returns the list saved by syncMyList, or null when nothing has been stored yet.
   */
  public static MyListDTO getMyList(Context context) {
    SharedPreferences sharedPref = getPreferences(context);
    String myListJson = sharedPref.getString("myList", "");
    Gson gson = new Gson();
    return gson.fromJson(myListJson, MyListDTO.class);
  }

  /**
   * Maps the day of the week to its short label. Saturday is written with an escaped accented A.
   */
  public static String getWeekdayLabel(Calendar calendar) {
    switch (calendar.get(Calendar.DAY_OF_WEEK)) {
      case Calendar.SUNDAY:
        return "DOM";
      case Calendar.MONDAY:
        return "SEG";
      case Calendar.TUESDAY:
        return "TER";
      case Calendar.WEDNESDAY:
        return "QUA";
      case Calendar.THURSDAY:
        return "QUI";
      case Calendar.FRIDAY:
        return "SEX";
      case Calendar.SATURDAY:
        return "S\u00c1B";
      default:
        return "HOJE";
    }
  }

  /**
   * The one private preferences file used by every preference helper here.
   */
  public static SharedPreferences getPreferences(Context context) {
    return context.getSharedPreferences("TVIPLAYER", Context.MODE_PRIVATE);
  }

  /**
   * Uses the window's decor view token, so the keyboard is hidden whichever view holds focus.
   */
  public static void hideKeyboard(Activity activity) {
    InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
    imm.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
  }

  public static void openProgramsList(MainActivity context, String id) {
    if (context != null) {
      context.showFragment2(ProgramasList.newInstance(id, false, false));
    }
  }

  /**
   * Opens a program screen with its id, season flag and season number. When isShowAd is set, it
   * runs the same interstitial steps as the live and video paths: increment the counter, check
   * that an ad is due and ready, and start the activity from the ad callback or at once.
   */
  public static void openProgramActivity(final Context ctx, String id, final boolean isShowAd, boolean fromGrelha, String seasonNumber) {
    final Intent intent = new Intent(ctx, ProgramActivity.class);
    intent.putExtra("PROGRAM_ID", id);
    intent.putExtra("SEASON_EPISODES", fromGrelha);
    intent.putExtra("seasonNumber", seasonNumber);
    if (isShowAd) {
      Publicity.incrementAdCounter();
      boolean shouldShowAd = Publicity.shouldShowInterstitial(ctx);
      if (shouldShowAd) {
        InterstitialAd ad = Publicity.getInterstitialIfReady();
        if (ad != null) {
          final boolean canShowAd = Publicity.isInterstitialReady();
          if (canShowAd) {
            // The anonymous callback starts the program screen whether the ad is dismissed or
            // fails to show. An impression suppresses the next analytics screen.
            ad.setFullScreenContentCallback(new FullScreenContentCallback() {

              @Override
              public void onAdImpression() {
                super.onAdImpression();
                TVIPlayerApp.getInstance().getAnalyticsManager().suppressNextScreen();
              }

              @Override
              public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                super.onAdFailedToShowFullScreenContent(adError);
                ctx.startActivity(intent);
              }

              @Override
              public void onAdDismissedFullScreenContent() {
                super.onAdDismissedFullScreenContent();
                ctx.startActivity(intent);
              }
            });
            Publicity.showInterstitial((Activity) ctx);
            Publicity.resetAdCounter();
            Publicity.loadInterstitial("hp", "hp");
          } else {
            // An ad that is not ready is skipped. A new load is requested only if the last one
            // failed.
            boolean adFailed = Publicity.isAdLoadFailed();
            if (adFailed) {
              Publicity.loadInterstitial("hp", "hp");
            }
            ctx.startActivity(intent);
          }
        } else {
          ctx.startActivity(intent);
        }
      } else {
        ctx.startActivity(intent);
      }
    } else {
      ctx.startActivity(intent);
    }
  }

  /**
   * Requests only active channels, ordered by "numero". ChannelsLoadListener then caches a
   * non-empty result or falls back to the file copy before calling listener.
   */
  public static void loadChannels(CustomActivity activity, final CanaisEmissaoListener listener) {
    URLService service = new URLService(activity, "tv.CanalEmissao");
    service.appendOrderBy("numero");
    service.appendParam("ativo", "true");
    activity.getVolleyService().fetchCanaisEmissao(service, new ChannelsLoadListener(activity, listener));
  }

  /**
   * Closes the dialog only while the activity is alive, but starts the intent even when it is not.
   * A PlayerMobileActivity caller is finished first, so the new screen replaces it. A null context
   * does nothing.
   */
  public static void dismissDialogAndStart(Context context, Intent intent, Dialog dialog) {
    if (context != null) {
      if (!((Activity) context).isDestroyed())
        if (dialog != null && dialog.isShowing()) {
          dialog.dismiss();
        }
      if (context instanceof PlayerMobileActivity) {
        ((PlayerMobileActivity) context).finish();
      }
      context.startActivity(intent);
    }
  }

  /**
   * Delegates unchanged to dismissDialogAndStart. VideoPlaybackCallback launches the player
   * through it.
   */
  public static void startActivitySafely(Context context, Intent intent, Dialog dialog) {
    dismissDialogAndStart(context, intent, dialog);
  }

  /**
   * Phones get the list fragment and tablets the grid fragment, both created with the same flags.
   */
  public static void openChannelPrograms(MainActivity context, String id) {
    if (context != null) {
      if (!context.isTablet()) {
        context.showFragment2(ProgramasCanal.newInstance(id, true, false));
      } else {
        context.showFragment2(ProgramasCanalGridTablet.newInstance(id, true, false));
      }
    }
  }

  public static int calculateVideoHeight(Activity a, int width) {
    // Uses 16:9 of the width plus 16:9 of 10 scaled by density. The first term uses integer
    // division. For example, width 1080 at 480 dpi gives 607 + 16.875 = 623.875, truncated to 623.
    return (int) (width * 9 / 16 + scaleByDensity(10, a) * 9.f / 16.f);
  }

  /**
   * Width in pixels of the default display, as reported by Display.getSize.
   */
  public static int getScreenWidth(Activity a) {
    Display display = a.getWindowManager().getDefaultDisplay();
    Point size = new Point();
    display.getSize(size);
    return size.x;
  }

  /**
   * Shows the dialogerro layout with text as its body. Any exception while building or showing it
   * is only printed.
   */
  public static void showErrorDialog(final Activity c, String text) {
    try {
      final Dialog dialog = new Dialog(c);
      dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
      dialog.setContentView(R.layout.dialogerro);
      dialog.setCancelable(true);
      TextView titulo = dialog.findViewById(R.id.de_title);
      titulo.setTypeface(getRegularFont(c));
      TextView corpo = dialog.findViewById(R.id.de_message);
      corpo.setTypeface(getLightFont(c));
      corpo.setText(text);
      dialog.show();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Fills an error area inside parent. listener must be non-null, since it is told before anything
   * else. Each error view is optional and skipped when it is missing. serviceMessage picks between
   * the two message texts, and darkTheme recolours the layout and refresh button.
   */
  public static void showErrorMessage(Context context, View parent, boolean darkTheme, boolean serviceMessage,
      ErrorMessageListener listener, View.OnClickListener refreshListener) {
    if (context != null && parent != null) {
      listener.onErrorShown();
      View errorLayout = parent.findViewById(R.id.errorlayout);
      if (errorLayout != null) {
        errorLayout.setVisibility(View.VISIBLE);
      }
      TextView errorMessage = parent.findViewById(R.id.errormessage);
      if (errorMessage != null) {
        errorMessage.setTypeface(getLightFont(context));
        if (serviceMessage) {
          errorMessage.setText(R.string.service_message);
        } else {
          errorMessage.setText(R.string.servicedialog_message);
        }
      }
      Button refreshButton = parent.findViewById(R.id.errorrefresh);
      if (refreshButton != null) {
        refreshButton.setTypeface(getClipFont(context));
        refreshButton.setOnClickListener(refreshListener);
      }
      if (darkTheme) {
        if (errorMessage != null) {
          errorMessage.setTextColor(Color.WHITE);
        }
        if (errorLayout != null) {
          errorLayout.setBackgroundResource(R.drawable.cinza_escuro);
        }
        if (refreshButton != null) {
          refreshButton.setBackgroundResource(R.drawable.transparente_cinzaescuroselected);
          refreshButton.setTextColor(context.getResources().getColor(R.color.azul));
        }
      }
    }
  }


  /**
   * True when the active network is connected or still connecting. False when there is no active
   * network.
   */
  public static boolean isNetworkAvailable(Context context) {
    ConnectivityManager connectivityManager = (ConnectivityManager) context
      .getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo infos = connectivityManager.getActiveNetworkInfo();
    return infos != null && infos.isConnectedOrConnecting();
  }

  /**
   * Banners show only with the "consent" preference and for users without a subscription, as in
   * CustomActivity.createBannerAd.
   */
  public static boolean shouldShowAdView(Activity activity) {
    return getPreferences(activity).getBoolean("consent", false) && !UserService.isSubscribed();
  }

  /**
   * Destroys the ads in a recycled ad row's container and takes them out of it.
   */
  public static void destroyAdView(View adLayout) {
    FrameLayout containerView = adLayout.findViewById(R.id.view_list_item_ad_container);
    if (containerView == null) {
      return;
    }
    // Iterates from the last child down, so removeViewAt does not shift the indexes still to be
    // visited.
    for (int i = containerView.getChildCount() - 1; i >= 0; i--) {
      View child = containerView.getChildAt(i);
      if (child instanceof AdManagerAdView) {
        ((AdManagerAdView) child).destroy();
        containerView.removeViewAt(i);
      }
    }
  }

  /**
   * Counts one page view in the audience measurement (the Marktest hit collector that
   * MarkTestAnalyticsTracker.init configures), for the screens that report through Analytics.
   */
  public static void netScopCountDialog(Context context) {
    AudienceEvent event = new AudienceEvent(context);
    event.setEventType(BaseEvent.EventType.FULL_PAGEVIEW);
    event.sendEvent();
  }

  /**
   * Shares a program link built from its slugified title and id. shareText puts the prefix text
   * directly in front of it. The analytics event logs the cleaned link under the program content
   * type.
   */
  public static void shareProgram(Context c, String programId, MyListMultimedia content) {
    Resources r = c.getResources();
    String link = r.getString(R.string.partilhaPrograma, UtilsService.slugify(content.getTitle()),
      programId);
    String prefix = r.getString(R.string.partilhaTextoPrograma, content.getTitle());
    shareText(c, prefix, link);
    String fbUrl = FirebaseAnalyticsEvent.cleanStreamUrl(link);
    TVIPlayerApp.getInstance().getFirebaseAnalyticsManager().logSocialShare(new FirebaseAnalyticsEvent(fbUrl, content.getTitle(),
      FirebaseAnalyticsEvent.ShareContentType.PROGRAM.getLabel(),
      FirebaseAnalyticsEvent.SocialNetworkType.NATIVE.getLabel(),
      FirebaseAnalyticsEvent.SocialActionType.SHARE.getLabel()));
  }

  /**
   * The link uses only the video id. The share text and the logged title come from the program
   * title.
   */
  public static void shareVideo(Context c, Multimedia content) {
    Resources r = c.getResources();
    String link = r.getString(R.string.partilhaVideo, content.getId());
    String prefix = r.getString(R.string.partilhaTextoVideo, content.getTitle());
    shareText(c, prefix, link);
    String fbUrl = FirebaseAnalyticsEvent.cleanStreamUrl(link);
    TVIPlayerApp.getInstance().getFirebaseAnalyticsManager().logSocialShare(new FirebaseAnalyticsEvent(fbUrl, content.getTitleProgram(),
      FirebaseAnalyticsEvent.ShareContentType.EPISODE.getLabel(),
      FirebaseAnalyticsEvent.SocialNetworkType.NATIVE.getLabel(),
      FirebaseAnalyticsEvent.SocialActionType.SHARE.getLabel()));
  }

  /**
   * Same as shareVideo, but for a saved-list item, whose program title comes from getProgramTitle.
   */
  public static void shareMyListVideo(Context c, MyListMultimedia content) {
    Resources r = c.getResources();
    String link = r.getString(R.string.partilhaVideo, content.getId());
    String prefix = r.getString(R.string.partilhaTextoVideo, content.getProgramTitle());
    shareText(c, prefix, link);
    String fbUrl = FirebaseAnalyticsEvent.cleanStreamUrl(link);
    TVIPlayerApp.getInstance().getFirebaseAnalyticsManager().logSocialShare(new FirebaseAnalyticsEvent(fbUrl, content.getProgramTitle(),
      FirebaseAnalyticsEvent.ShareContentType.EPISODE.getLabel(),
      FirebaseAnalyticsEvent.SocialNetworkType.NATIVE.getLabel(),
      FirebaseAnalyticsEvent.SocialActionType.SHARE.getLabel()));
  }

  public static void shareEpisode(Context c, Multimedia ep) {
    Resources r = c.getResources();
    String link = r.getString(R.string.partilhaEpisodio, UtilsService.slugify(ep.getTitleProgram()),
      ep.getProgramId(), String.valueOf(ep.getEpisodeNumber()));
    r.getString(R.string.partilhaTextoEpisodio, ep.getTitleProgram(), ep.getProgramTitle());
    // The link carries the program slug, program id and episode number, while the prefix text
    // combines the episode title and program title.
    String prefix = r
      .getString(R.string.partilhaTextoEpisodio, ep.getTitle(), ep.getTitleProgram());
    shareText(c, prefix, link);
    String fbUrl = FirebaseAnalyticsEvent.cleanStreamUrl(link);
    TVIPlayerApp.getInstance().getFirebaseAnalyticsManager().logSocialShare(new FirebaseAnalyticsEvent(fbUrl, ep.getTitle(),
      FirebaseAnalyticsEvent.ShareContentType.EPISODE.getLabel(),
      FirebaseAnalyticsEvent.SocialNetworkType.NATIVE.getLabel(),
      FirebaseAnalyticsEvent.SocialActionType.SHARE.getLabel()));
  }

  /**
   * The shared link is slugified from episodeTitle, while the analytics URL is built from the slug
   * of title with the same program id and code.
   */
  public static void shareClip(Context c, String episodeTitle, String programId, String title, String code) {
    Resources r = c.getResources();
    String prefix = r.getString(R.string.partilhaTextoClipPrograma, title, episodeTitle);
    String link = r.getString(R.string.partilhaClipPrograma, UtilsService.slugify(episodeTitle),
      programId, code);
    shareText(c, prefix, link);
    String fbUrl = FirebaseAnalyticsEvent.cleanStreamUrl(r.getString(R.string.partilhaClipPrograma,
      UtilsService.slugify(title), programId, code));
    TVIPlayerApp.getInstance().getFirebaseAnalyticsManager().logSocialShare(new FirebaseAnalyticsEvent(fbUrl, title,
      FirebaseAnalyticsEvent.ShareContentType.CLIP.getLabel(),
      FirebaseAnalyticsEvent.SocialNetworkType.NATIVE.getLabel(),
      FirebaseAnalyticsEvent.SocialActionType.SHARE.getLabel()));
  }

  /**
   * Sends plain text through the system chooser flow with the app name as subject. A null prefix
   * shares only the url, and the prefix is joined to the url without any separator.
   */
  public static void shareText(Context context, String prefix, String url) {
    String toShare = null;
    if (prefix != null) {
      toShare = prefix + url;
    } else {
      toShare = url;
    }
    Intent emailIntent = new Intent(Intent.ACTION_SEND);
    emailIntent.setAction(Intent.ACTION_SEND);
    emailIntent.setType("text/plain");
    emailIntent.putExtra(Intent.EXTRA_SUBJECT,
      context.getResources().getString(R.string.app_name));
    emailIntent.putExtra(Intent.EXTRA_TEXT, toShare);
    try {
      // When no app can handle the share, the ActivityNotFoundException is ignored and nothing
      // opens.
      context.startActivity(emailIntent);
    } catch (ActivityNotFoundException e) {

    }
  }

  /**
   * Wraps the document url, URL-encoded as UTF-8, in an online document viewer address and opens
   * it in AreaPessoalWebView. If encoding fails, the original url is opened unchanged.
   */
  public static void openDocumentViewer(Context context, String url) {
    try {
      url = "https://docs.google.com/viewer?url=" + URLEncoder.encode(url, "UTF-8") + "&embedded=true";
    } catch (UnsupportedEncodingException e1) {
      e1.printStackTrace();
    }
    Intent intent = new Intent(context, AreaPessoalWebView.class);
    intent.putExtra("URLAE", url);
    context.startActivity(intent);
  }

  public static int dpToPixels(Context c, int dp) {
    DisplayMetrics displayMetrics = c.getResources().getDisplayMetrics();
    // Rounds to the nearest pixel. For example, 24 dp at density 2.75 gives 66.
    return Math.round(dp * displayMetrics.density);
  }

  /**
   * Rebuilds the singleton's channel lists from channels. It is called from the ChannelsCacheTask
   * worker thread and from ChannelsLoadListener's fallback.
   */
  public static void setChannels(List channels) {
    getInstance().splitChannels(channels);
  }

  /**
   * True only when the raw value, encoded by encodeDigits, equals the stored encoding exactly.
   */
  public static boolean matchesEncoded(String rawPassword, String encodedPassword) {
    return encodeDigits(rawPassword).equals(encodedPassword);
  }

  /**
   * Checks accessLimit against ageLimit. "TP" accepts "TP" or "". "AP10" also accepts "AP10".
   * "AP12" also accepts "AP12". "AP16" and "" accept any limit, and any other ageLimit refuses.
   * For example, ("AP10", "AP12") is false. A null ageLimit throws in the switch.
   */
  public static boolean isAccessAllowed(String ageLimit, String accessLimit) {
    switch(ageLimit) {
      case "TP":
        return accessLimit.equals("TP") || accessLimit.equals("");
      case "AP10":
        return accessLimit.equals("TP") || accessLimit.equals("AP10") || accessLimit.equals("");
      case "AP12":
        return accessLimit.equals("TP") || accessLimit.equals("AP10") || accessLimit.equals("AP12") || accessLimit.equals("");
      case "AP16":
        return true;
      case "":
        return true;
    }
    return false;
  }

  /**
   * Binds the live channel strip and returns it. The result may be null when parent has no
   * listview_canais, and in that case no adapter is set.
   */
  public static HListView setupLiveList(final Context c, View parent, List channels,
      final int selectedIdx, boolean swipe, final CanalOnClickListener listener) {
    final LiveItemsListAdapter adapter = new LiveItemsListAdapter(c, channels, selectedIdx, swipe);
    HListView lv = parent.findViewById(R.id.listview_canais);
    if (lv != null) {
      lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView parent, View view, int position, long id) {
          // The listener can veto a click by returning false, which leaves the selection
          // unchanged.
          if (!listener.onCanalClick(position)) {
            return;
          }
          adapter.setSelectedPosition(position);
          // Centres the clicked item: the offset is half the list width minus half the item width.
          // A 1080-pixel list and a 300-pixel item give 390.
          lv.setSelectionFromLeft(position, (lv.getWidth() / 2 - view.getWidth() / 2));
        }
      });
      lv.setAdapter(adapter);
      lv.setVisibility(View.VISIBLE);
      lv.setSelection(selectedIdx);
    }
    return lv;
  }

  /**
   * Same binding as setupLiveList, with the grid adapter and no centring on click.
   */
  public static HListView setupChannelsGrid(MainActivity context, View parent, List channels,
      int selectedIndex, boolean matchParent, final CanalOnClickListener clickListener) {
    final CanaisGridItemsListAdapter adapter = new CanaisGridItemsListAdapter(context, channels,
      selectedIndex, matchParent);
    HListView list = parent.findViewById(R.id.listview_canais);
    if (list != null) {
      list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView parent, View view, int position, long id) {
          if (!clickListener.onCanalClick(position)) {
            return;
          }
          adapter.setSelectedPosition(position);
        }
      });
      list.setAdapter(adapter);
      list.setVisibility(View.VISIBLE);
      list.setSelection(selectedIndex);
    }
    return list;
  }

  /**
   * Same shape as showYesNoDialog, with confirm and cancel labels.
   */
  public static void showConfirmDialog(Activity activity, int message,
      OnClickListener positiveListener, OnClickListener negativeListener) {
    new AlertDialog.Builder(activity).setMessage(message)
      .setPositiveButton(R.string.btn_confirm, positiveListener)
      .setNegativeButton(R.string.cancel, new OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          if (negativeListener != null)
            negativeListener.onClick(dialog, which);
          dialog.dismiss();
        }
      }).show();
  }

  /**
   * Same shape as showYesNoDialog, with delete and cancel labels.
   */
  public static void showDeleteConfirm(Activity activity, int message,
      OnClickListener positiveListener, OnClickListener negativeListener) {
    new AlertDialog.Builder(activity).setMessage(message)
      .setPositiveButton(R.string.btn_delete, positiveListener)
      .setNegativeButton(R.string.cancel, new OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          if (negativeListener != null)
            negativeListener.onClick(dialog, which);
          dialog.dismiss();
        }
      }).show();
  }

  /**
   * Each font getter loads its asset path through FontManager. They differ only in the path.
   */
  public static Typeface getRegularFont(Context context) {
    return FontManager.loadTypeface("font/Outfit-Regular.ttf", context);
  }

  public static Typeface getLightFont(Context context) {
    return FontManager.loadTypeface("font/Outfit-Light.ttf", context);
  }

  public static Typeface getMediumFont(Context context) {
    return FontManager.loadTypeface("font/Outfit-Medium.ttf", context);
  }

  public static Typeface getSemiBoldFont(Context context) {
    return FontManager.loadTypeface("font/Outfit-SemiBold.ttf", context);
  }

  public static Typeface getBoldFont(Context context) {
    return FontManager.loadTypeface("font/Outfit-Bold.ttf", context);
  }

  public static Typeface getClipFont(Context context) {
    return FontManager.loadTypeface("font/cintralizada.ttf", context);
  }

  public static Typeface getMonospaceFont(Context context) {
    return FontManager.loadTypeface("font/MonospaceTypewriter.ttf", context);
  }


  /**
   * Returns an empty ArrayList when channels have not been split yet. That list is not stored, so
   * adding to it has no effect on the singleton.
   */
  public static List getGridChannels() {
    return getInstance().getGridChannels2();
  }

  /**
   * Sizes the icon as a centred square of 15 dp in lists and 24 dp elsewhere, truncated to whole
   * pixels; at density 3 that is 45 or 72 pixels. The params are FrameLayout ones, so the icon is
   * expected inside a FrameLayout.
   */
  public static void setIconSize(ImageView programIcon, boolean isList, Context context) {
    float density = context.getResources().getDisplayMetrics().density;
    int width = 24;
    if(isList) {
      width = (int) (15 * density);
      FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, width);
      params.gravity = Gravity.CENTER;
      programIcon.setLayoutParams(params);
    } else {
      width = (int) (24 * density);
      FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, width);
      params.gravity = Gravity.CENTER;
      programIcon.setLayoutParams(params);
    }
  }

  /**
   * Sorts each channel into the four lists by its own flags. A null channels leaves all four lists
   * empty, while a channel can appear in several lists.
   */
  public final void splitChannels(List channels) {
    latestChannels = new LinkedList();
    programChannels = new LinkedList();
    gridChannels = new LinkedList();
    allChannels = new LinkedList();
    boolean existesMovies = false;
    if(channels != null) {
      int internacional = -1;
      for (int i = 0; i < channels.size(); i++) {
        CanalEmissao canal = (CanalEmissao) channels.get(i);
        // Only the first TVI_INTERNACIONAL is recorded. This pass tolerates null entries.
        if(internacional < 0 && canal != null && "TVI_INTERNACIONAL".equals(canal.getIdCanal())) {
          internacional = i;
        }
        if(canal != null) {
          if("movies".equals(canal.getIdCanal())) {
            existesMovies = true;
          }
        }
      }
      if (internacional >= 0) {
        // Moves that channel to the end of the caller's list itself, so [A, TVI_INTERNACIONAL, B]
        // becomes [A, B, TVI_INTERNACIONAL] in every list built below.
        channels.add(channels.remove(internacional));
      }
      for (Iterator iterator = channels.iterator(); iterator.hasNext(); ) {
        CanalEmissao canalEmissao = (CanalEmissao) iterator.next();
        if (canalEmissao.isUltimos()) {
          latestChannels.add(canalEmissao);
        }
        // Programs need isProgramas and exclude both the fiction and the international channel
        // ids.
        if (canalEmissao.isProgramas() && !"TVI_FICCAO".equals(canalEmissao.getIdCanal()) && !"TVI_INTERNACIONAL".equals(canalEmissao.getIdCanal())) {
          programChannels.add(canalEmissao);
        }
        if (canalEmissao.isGrelha()) {
          gridChannels.add(canalEmissao);
        }
        // A TVI_PLAYER channel that is live is still kept.
        if (canalEmissao.isLive() || !"TVI_PLAYER".equals(canalEmissao.getIdCanal())) { // não mostrar o canal "TVI PLAYER"
          allChannels.add(canalEmissao);
        }
      }
      // With no "movies" channel in the input, a bare placeholder with that id is appended to
      // programChannels only.
      if(!existesMovies) {
        CanalEmissao canalEmissao = new CanalEmissao();
        canalEmissao.setIdCanal("movies");
        programChannels.add(canalEmissao);
      }
    }
  }

  /**
   * Unlike getGridChannels2, the empty list created here is stored, so later additions are kept.
   */
  public final List allChannels() {
    if (allChannels == null)
      allChannels = new LinkedList();
    return allChannels;
  }

  public final List getGridChannels2() {
    return gridChannels == null ? new ArrayList() : gridChannels;
  }

  public static List getAllChannels() {
    return getInstance().allChannels();
  }

}
