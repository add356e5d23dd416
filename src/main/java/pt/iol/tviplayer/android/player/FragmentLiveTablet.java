/*
 * Shows a live TV channel on a tablet: the player at the top, a horizontal list of channels and,
 * for channels that carry a schedule, a horizontal timeline of the day's emissions. onCreateView
 * reads the starting LiveItem from the arguments and builds the channel list, and
 * onActivityCreated starts playing that item. Picking another channel goes through
 * requestPlayback, checkUserAccess and fetchLiveItem, and from there to playItem. playItem
 * restarts the player and, for schedule channels, calls loadSchedule, whose startCountdown chain
 * moves the highlighted emission forward as each one ends. onPause stops the countdown and the
 * delayed refresh, and onResume restores them through the needsRefresh and refreshScheduled flags.
 */
package pt.iol.tviplayer.android.player;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chartbeat.androidsdk.Tracker;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import it.sephiroth.android.library.widget.HListView;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.ConcurrentModificationException;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import pt.iol.iolservice2.android.UserService;
import pt.iol.iolservice2.android.model.User;
import pt.iol.iolservice2.android.model.tvi.Emissao;
import pt.iol.iolservice2.android.model.tvi.Programa;
import pt.iol.iolservice2.android.new_models.HomePageContentElem;
import pt.iol.iolservice2.android.new_models.LiveItem;
import pt.iol.iolservice2.android.parsers.tvi.JSONParserEmissao;
import pt.iol.iolservice2.android.publicity.Publicity;
import pt.iol.iolservice2.android.retrofit.client.APIClient;
import pt.iol.iolservice2.android.retrofit.client.APITVIPlayerV2;
import pt.iol.iolservice2.android.retrofit.models.responses.CheckUserAuthorizationResponseModel;
import pt.iol.tviplayer.android.R;
import pt.iol.tviplayer.android.TVIPlayerApp;
import pt.iol.tviplayer.android.adapters.DiretoTimelineTabletAdapter;
import pt.iol.tviplayer.android.analytics.AnalyticsConstants;
import pt.iol.tviplayer.android.analytics.FirebaseAnalyticsEvent;
import pt.iol.tviplayer.android.listeners.ErrorMessageListener;
import pt.iol.tviplayer.android.utils.Utils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

public class FragmentLiveTablet extends FragmentPlayerTablet {

    /**
     * Static and tied to the main looper, so refreshRunnable always runs on the UI thread,
     * whichever instance posts it.
     */
    public final static Handler mainHandler = new Handler(Looper.getMainLooper());
    public SimpleDateFormat dateFormat;
    public Programa currentProgram, nextProgram;
    public DiretoTimelineTabletAdapter adapter;
    public HListView horizontalList, mainList;
    public List<LiveItem> liveItems;
    /**
     * Player height in pixels for a 16:9 area across the full screen width; it is applied to
     * errorView so the error panel covers the player.
     */
    public int playerHeight;
    public VideoErrorView errorView;
    /**
     * Position of the playing channel in the channel list. It starts as the index of the argument
     * item and changes in the list's selection callback.
     */
    public int selectedLiveIndex = 0;
    public LiveItem liveItem;
    public List<Emissao> emissions;
    public Typeface regularTypeface;
    /**
     * Index into emissions of the highlighted programme. It is -1 or -2 only for a moment inside
     * loadSchedule, and the countdown can push it to emissions.size() after the last emission.
     */
    public int currentEmissionIndex = 0;
    public boolean smoothScroll;
    public CountDownTimer countDownTimer;
    /**
     * True from the first countdown tick until onFinish. If the timer is cancelled mid-emission by
     * onPause, this flag makes onResume reload the schedule and restart the countdown.
     */
    public boolean needsRefresh;
    /**
     * onResume reposts refreshRunnable only while this is true. refreshPlayer clears it whenever
     * it runs.
     */
    public boolean refreshScheduled = false;
    public PlayerManagerView playerManager;
    public boolean loadingStarted = false;

    /**
     * Delayed reload of the current item with active set to false. onResume posts it after 60 s,
     * and refreshPlayer and onPause remove it.
     */
    public final Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            refreshPlayer(false);
        }
    };


    // -1 when nothing is airing now, -2 when the last emission has already ended
    private int findCurrentEmissionIndex(List<Emissao> emissions) {
        // -1 is the default, so an empty list or a list where nothing is airing and the last item
        // has not ended both return -1.
        int index = -1;

        for (int i = 0; i < emissions.size(); i++) {

            // Only the last element can set -2. If that same element is airing now, the check
            // below overwrites it with its index. Example: three emissions, none airing and the
            // third ended gives -2; the same list with the third not ended gives -1.
            if (i == emissions.size()-1 && emissions.get(i).isEnded()) {
                index = -2;
            }

            if (emissions.get(i).isNow()) {
                index = i;
                break;
            }
        }
        return index;
    }

    private void hideOfflineView() {
        // Acts only while the offline layout is visible, undoing the portrait lock that
        // showOfflineView set.
        if (view.findViewById(R.id.errorinternet_layout).isShown()) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            view.findViewById(R.id.errorinternet_layout).setVisibility(View.GONE);
        }
    }

    private void setupHorizontalList() {

        // Each call starts from a new empty list and adapter, so the timeline is blank until
        // loadSchedule replaces both with the day's data.
        emissions = new ArrayList<>();

        adapter = new DiretoTimelineTabletAdapter(activity, emissions, currentEmissionIndex, smoothScroll);

        horizontalList = view.findViewById(R.id.listview_horizontal);

        // The lambda's view parameter is the clicked row and hides the fragment's view field. A
        // click opens the programme screen for that emission's programme id.
        horizontalList.setOnItemClickListener((parent, view, position, id) -> {
            if (emissions != null && emissions.get(position) != null && emissions.get(position).getPrograma() != null) {
                loadingStarted = true;
                Utils.openProgramActivity(activity, emissions.get(position).getPrograma().getId(), true, false, null);
            }
        });

        horizontalList.setAdapter(adapter);

    }

    private void updateLayoutForItem(LiveItem liveItem) {

        // Schedule channels show the timeline and fetch it, or show the error layout straight away
        // when offline. Other channels hide the timeline together with any error panel or spinner
        // left by an earlier schedule channel.
        if (liveItem.isGrelha()) {
            setupHorizontalList();
            horizontalList.setVisibility(View.VISIBLE);
            if (Utils.isNetworkAvailable(activity)) {
                loadSchedule(liveItem.getId());
            } else {
                showErrorLayout(false);
            }
        } else {
            view.findViewById(R.id.errorlayout).setVisibility(View.GONE);
            view.findViewById(R.id.myprogressbar).setVisibility(View.GONE);
            if (horizontalList != null) {
                horizontalList.setVisibility(View.GONE);
            }
        }

    }

    public void requestPlayback(Context context, String itemId, boolean shouldHandleAds, String subscribeLabel) {
        // Always passes true as isLive. checkUserAccess hands that value to fetchLiveItem as
        // shouldShowAd, and shouldHandleAds goes to its shoudHandleAds parameter.
        checkUserAccess(context, itemId, true, shouldHandleAds, subscribeLabel);
    }

    private void fetchLiveItem(Context context, ProgressDialog dialog, String itemId, boolean shouldShowAd) {

        // Fetches the playable stream for itemId. Playback starts only when a 200 response carries
        // a non-empty URL. A 200 response with a missing or empty URL does nothing at all: no
        // playback and no dialog.
        APITVIPlayerV2.INSTANCE.loadLiveItemInfo(itemId, new Callback<LiveItem>() {
            @Override
            public void onFailure(Call<LiveItem> call, Throwable t) {
                if (context != null) {
                    // The cast requires context to be an Activity. The dialog is dismissed only
                    // while that activity is alive and the dialog is still showing.
                    if (dialog != null && !((Activity) context).isDestroyed() && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    Utils.showAuthorizationDialog(context, "generic");
                }
            }

            @Override
            public void onResponse(Call<LiveItem> call, Response<LiveItem> response) {
                if (response.body() != null && response.code() == 200) {
                    if (response.body().getUrl() != null && !response.body().getUrl().isEmpty()) {
                        LiveItem item = response.body();
                        if (shouldShowAd) {
                            // Every eligible play increments the ad counter, and
                            // Publicity.shouldShowInterstitial decides whether this play is one
                            // that shows an ad.
                            Publicity.incrementAdCounter();

                            if (Publicity.shouldShowInterstitial(context)) {
                                InterstitialAd interstitial = Publicity.getInterstitialIfReady();
                                if (interstitial != null) {
                                    if (Publicity.isInterstitialReady() && getActivity() != null) {
                                        // When an interstitial is shown, playback waits for its
                                        // callback. It starts after the ad is dismissed or after
                                        // the ad fails to show, so either outcome reaches
                                        // playItem.
                                        interstitial.setFullScreenContentCallback(new FullScreenContentCallback() {
                                            @Override
                                            public void onAdDismissedFullScreenContent() {
                                                super.onAdDismissedFullScreenContent();

                                                playItem(item, true);
                                            }

                                            @Override
                                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                                super.onAdFailedToShowFullScreenContent(adError);

                                                playItem(item, true);
                                            }

                                            @Override
                                            public void onAdImpression() {
                                                super.onAdImpression();

                                                // Stops the screen view caused by the ad overlay
                                                // from being counted as a page view.
                                                TVIPlayerApp.getInstance().getAnalyticsManager().suppressNextScreen();
                                            }
                                        });
                                        interstitial.show(getActivity());
                                        // After showing, the counter resets and another
                                        // interstitial is preloaded for the next eligible play.
                                        Publicity.resetAdCounter();

                                        Publicity.loadInterstitial("hp", "hp");
                                    } else {
                                        playItem(item, true);
                                    }
                                } else {
                                    // No ad is ready. A new load is requested only when the last
                                    // one failed, and playback goes ahead without an ad.
                                    if(Publicity.isAdLoadFailed()){
                                        Publicity.loadInterstitial("hp", "hp");
                                    }
                                    playItem(item, true);
                                }
                            } else {
                                playItem(item, true);
                            }
                        } else {
                            playItem(item, true);
                        }
                    }
                } else if (context != null) {
                    if (dialog != null && !((Activity) context).isDestroyed() && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    Utils.showAuthorizationDialog(context, "generic");
                }
            }
        });
    }

    private void refreshPlayer(boolean active) {
        if (playerManager != null) {
            // playLive receives the item, the current programme and the active flag. Then the
            // stream URL is set, using the preview URL when the main URL is null or empty. If both
            // are null, nothing is passed to playUrl.
            playerManager.playLive(liveItem, currentProgram, active);

            String url = liveItem.getUrl();
            if (url == null || url.isEmpty()) url = liveItem.getPreviewUrl();
            if (url != null) {
                playerManager.playUrl(url);
            }
        }
        errorView.setVisibility(View.GONE);

        // Any pending delayed refresh is removed and the flag cleared, because the player has just
        // been reloaded.
        if (mainHandler != null && refreshRunnable != null) {
            refreshScheduled = false;
            mainHandler.removeCallbacks(refreshRunnable);
        }

    }

    private void startCountdown(Emissao emissao, boolean auxFlag) {

        // The extra 1500 ms lets the timer finish just after the emission's end rather than right
        // on it. Example: 120000 plus 1500 gives a 121500 ms timer. A value of -1500 or less, or
        // auxFlag set, means no timer is started.
        long countdownMillis = emissao.getLongDuracaoFalta() + 1500L;

        if (auxFlag)
            countdownMillis = 0;

        if (countdownMillis > 0) {
            // Only one countdown may run. The previous one is cancelled so two timers cannot both
            // advance currentEmissionIndex.
            if (countDownTimer != null) {
                countDownTimer.cancel();
            }
            countDownTimer = new CountDownTimer(countdownMillis, 1000L) {
                @Override
                public void onFinish() {
                    needsRefresh = false;
                    if (nextProgram != null) {
                        // nextProgram is the programme that is starting now, so it is tracked
                        // before the indexes move.
                        TVIPlayerApp.getInstance().getAnalyticsManager().trackProgramItem(nextProgram, liveItem);
                    }
                    currentEmissionIndex++;
                    // Each finish moves the highlight one emission forward and starts a countdown
                    // for the new current emission, which chains through the day. After the last
                    // emission the index equals the size and the chain stops.
                    if (currentEmissionIndex < emissions.size()) {
                        currentProgram = emissions.get(currentEmissionIndex).getPrograma();
                        nextProgram = currentEmissionIndex + 1 < emissions.size() ? emissions.get(currentEmissionIndex + 1).getPrograma() : null;
                        adapter.setSelectedPosition(currentEmissionIndex);
                        scrollToPosition(currentEmissionIndex);
                        startCountdown(emissions.get(currentEmissionIndex), false);
                    }
                }

                @Override
                public void onTick(long millisUntilFinished) {
                    needsRefresh = true;
                    // Whole seconds modulo 60, so the adapter is refreshed about once a minute.
                    // Example: 120999 ms gives 120 s and 120 % 60 = 0, which refreshes; 125400 ms
                    // gives 125 s and 5, which does not.
                    int seconds = (int) ((millisUntilFinished / 1000L) % 60);
                    if (seconds == 0) {
                        Log.i("counter_Emissao", " ------------ TICK minuto seg = " + seconds + " ------------ ");
                        adapter.notifyDataSetChanged();
                    }

                    // Network state is checked once a second here, toggling the offline overlay
                    // for as long as a countdown runs.
                    if (Utils.isNetworkAvailable(activity)) {
                        hideOfflineView();
                    } else {
                        showOfflineView();
                    }
                }

            }.start();
        }

    }

    private void showErrorLayout(boolean isConnectionError) {
        // The error panel hides the timeline when shown. Its retry button does nothing while
        // offline. Otherwise it shows the spinner, hides the panel and requests the schedule of
        // the current liveItem again.
        Utils.showErrorMessage(activity, view, true, isConnectionError, new ErrorMessageListener() {
            @Override
            public void onErrorShown() {
                if (horizontalList != null)
                    horizontalList.setVisibility(View.GONE);
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Utils.isNetworkAvailable(activity)) {
                    FragmentLiveTablet.this.view.findViewById(R.id.myprogressbar).setVisibility(View.VISIBLE);
                    FragmentLiveTablet.this.view.findViewById(R.id.errorlayout).setVisibility(View.GONE);
                    if (Utils.isNetworkAvailable(activity)) {
                        loadSchedule(liveItem.getId());
                    } else {
                        showErrorLayout(false);
                    }
                }

            }
        });
    }

    private void loadSchedule(String id) {

        // The schedule day starts at 05:45 for the id "TVI" and at 06:15 for every other id, and
        // earlier times ask for the previous date. Example: 05:30 with "TVI" loads yesterday and
        // 05:50 loads today; 06:10 with any other id loads yesterday.
        Calendar calendar = Calendar.getInstance();

        // roll back for 'yesterday' if it is before 5:45 for TVI and 6:15 for the other channels
        if ("TVI".equals(id) && (calendar.get(Calendar.HOUR_OF_DAY) < 5 || (calendar.get(Calendar.HOUR_OF_DAY) == 5 && calendar.get(Calendar.MINUTE) < 45))) {

            calendar.add(Calendar.DAY_OF_MONTH, -1);
        } else if (!"TVI".equals(id) && (calendar.get(Calendar.HOUR_OF_DAY) < 6 || (calendar.get(Calendar.HOUR_OF_DAY) == 6 && calendar.get(Calendar.MINUTE) < 15))) {
            calendar.add(Calendar.DAY_OF_MONTH, -1);
        }

        // Formats the date as yyyy-MM-dd, which is the day parameter the schedule request uses.
        String dateToLoad = dateFormat.format(new Date(calendar.getTimeInMillis()));

        APITVIPlayerV2.INSTANCE.loadChannelProgramsByDay(id, dateToLoad, new Callback<List<JsonObject>>() {
            @Override
            public void onFailure(Call<List<JsonObject>> call, Throwable throwable) {
                showErrorLayout(true);
            }

            @Override
            public void onResponse(Call<List<JsonObject>> call, Response<List<JsonObject>> response) {
                if (response.isSuccessful() && response.body() != null && response.code() == 200) {
                    // Success
                    List<Emissao> emissoesDia = new ArrayList<>();

                    // Each Gson element is turned into a string and parsed again as an org.json
                    // object, because JSONParserEmissao reads org.json. Elements that fail to
                    // parse or that return null are dropped, and the rest keep their order.
                    for (JsonObject elem : response.body()) {
                        JSONObject programJson = null;
                        try {
                            programJson = new JSONObject(elem.toString());
                            JSONParserEmissao jsonParserEmissao = new JSONParserEmissao(programJson);
                            Emissao emissao = jsonParserEmissao.parseEmissao(programJson);
                            if (emissao != null) {
                                emissoesDia.add(emissao);
                            }
                        } catch (JSONException ignored) {
                        }
                    }

                    if (!emissoesDia.isEmpty()) {

                        // emissions is a copy, while the adapter is built on emissoesDia. Both
                        // lists hold the same Emissao objects.
                        emissions = new ArrayList<>(emissoesDia);
                        currentEmissionIndex = findCurrentEmissionIndex(emissions);

                        boolean auxFlag = false;

                        // Nothing airing but the day not yet over selects the first emission, and
                        // its countdown then runs until that emission starts.
                        if (currentEmissionIndex == -1){
                            currentEmissionIndex = 0;
                        }

                        // The adapter is built before the -2 case is resolved, so for a finished
                        // day it gets -2 and is corrected by setSelectedPosition just below.
                        adapter = new DiretoTimelineTabletAdapter(activity, emissoesDia, currentEmissionIndex, smoothScroll);

                        // The whole day has ended: the last emission is highlighted and auxFlag
                        // stops startCountdown from creating a timer.
                        if (currentEmissionIndex == -2) {
                            currentEmissionIndex = emissions.size() - 1;
                            adapter.setSelectedPosition(currentEmissionIndex);
                            auxFlag = true;
                        }

                        currentProgram = emissions.get(currentEmissionIndex).getPrograma();

                        // nextProgram is assigned only when a following emission exists.
                        if (currentEmissionIndex + 1 < emissions.size()) {
                            nextProgram = emissions.get(currentEmissionIndex + 1).getPrograma();
                        }

                        horizontalList.setAdapter(adapter);

                        scrollToPosition(currentEmissionIndex);

                        // Starting the countdown last means its callbacks see the new emissions,
                        // adapter and indexes.
                        startCountdown(emissions.get(currentEmissionIndex), auxFlag);

                    } else {
                        // remove the horizontal list if there are no emissions
                        if (horizontalList != null) {
                            horizontalList.setVisibility(View.GONE);

                            if (view != null && view.findViewById(R.id.myprogressbar) != null) {
                                view.findViewById(R.id.myprogressbar).setVisibility(View.GONE);
                            }
                        }
                    }
                } else {
                    showErrorLayout(true);
                }
            }
        });
    }

    /**
     * Does nothing before the timeline exists.
     */
    private void scrollToPosition(int position) {
        if (horizontalList == null) return;
        if (smoothScroll) {
            // In full tablet mode the item is placed 3/8 of the list width from the left edge.
            // Example: a width of 800 gives 400 - 100 = 300 px.
            horizontalList.setSelectionFromLeft(position, horizontalList.getWidth() / 2
                    - horizontalList.getWidth() / 8);
        } else {
            horizontalList.setSelection(position);
        }
    }

    private void showOfflineView() {
        // Locks portrait while offline, and hideOfflineView restores the sensor orientation.
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        view.findViewById(R.id.errorinternet_layout).setVisibility(View.VISIBLE);
        ((TextView) view.findViewById(R.id.offlinetitle)).setTypeface(regularTypeface);
        ((TextView) view.findViewById(R.id.offlinemessage)).setTypeface(typeface);
    }

    private void playItem(LiveItem item, boolean shouldStartPlayer) {
        loadingStarted = true;
        // liveItem must be assigned before refreshPlayer and updateLayoutForItem, because both
        // read the field and not the parameter.
        liveItem = item;
        refreshPlayer(shouldStartPlayer);
        updateLayoutForItem(liveItem);
    }

    public boolean handleBackPress(){
        loadingStarted = true;
        // When the player is initialised, back leaves fullscreen and the event counts as handled.
        // Otherwise false lets the caller handle back.
        if (isInitialized) {
            playerManager.exitFullscreen();
            return true;
        }

        return false;
    }

    public void checkUserAccess(Context context, String pageId, boolean shoudHandleAds, boolean isLive, String subscribeLabel) {

        try {

            // An indeterminate dialog that cannot be cancelled blocks input until the check below
            // dismisses it.
            final ProgressDialog dialog = ProgressDialog.show(context, null,
                    "A validar acesso ao conteúdo", true, false);

            User currentUser = UserService.getCurrentUser();
            // Anonymous users send a null user id.
            String userId = null;

            if (currentUser != null)
                userId = currentUser.getId();

            APIClient.INSTANCE.checkLiveUserAccess2(userId, pageId, new Callback<CheckUserAuthorizationResponseModel>() {

                @Override
                public void onResponse(Call<CheckUserAuthorizationResponseModel> call, Response<CheckUserAuthorizationResponseModel> response) {

                    try {
                        if (context != null) {

                            // The dialog is dismissed before the result is handled, so later
                            // dialogs or playback never appear under the progress dialog.
                            if (dialog != null && !((Activity) context).isDestroyed() && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            if (response.isSuccessful() && response.body() != null && response.code() == 200) {
                                fetchLiveItem(context, dialog, pageId, isLive);
                            } else if (response.code() == 403 && response.errorBody() != null) {
                                try {
                                    JSONObject json = new JSONObject(response.errorBody().string());

                                    if ("100".equals(json.getString("code"))) {
                                        Utils.showGeoblockDialog(context, "geoblock0", subscribeLabel == null ? "" : subscribeLabel);
                                    } else if ("101".equals(json.getString("code"))) {
                                        Utils.showAuthorizationDialog(context, "geoblock1");
                                    } else if ("200".equals(json.getString("code"))) {
                                        Utils.showAuthorizationDialog(context, "login");
                                    } else if ("201".equals(json.getString("code"))) {
                                        Utils.showAuthorizationDialog(context, "subscribe");
                                    } else if ("300".equals(json.getString("code"))) {
                                        Utils.showAuthorizationDialog(context, "block");
                                    } else {
                                        fetchLiveItem(context, dialog, pageId, isLive);
                                    }

                                } catch (Exception e) {
                                    fetchLiveItem(context, dialog, pageId, isLive);
                                }

                            } else {
                                // Any other status is not treated as a denial, so playback is
                                // attempted.
                                fetchLiveItem(context, dialog, pageId, isLive);
                            }
                        }
                    } catch (Exception ignored) {

                    }


                }

                @Override
                public void onFailure(Call<CheckUserAuthorizationResponseModel> call, Throwable t) {
                    if (context != null) {
                        if (dialog != null && !((Activity) context).isDestroyed() && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        // A failed access check also goes on to fetch the stream, and that request
                        // shows its own error dialog if it fails.
                        fetchLiveItem(context, dialog, pageId, isLive);
                    }
                }

            });

        } catch (Exception ignored) {

        }

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (Utils.isNetworkAvailable(activity)) {
            // liveItem must already be set from the arguments in onCreateView, because the title
            // is read here for every tracker.
            TVIPlayerApp.getInstance().getAnalyticsManager().trackScreenDetail(AnalyticsConstants.Screen.LIVE, liveItem.getTitulo());

            TVIPlayerApp.getInstance().getFirebaseAnalyticsManager().logPageview(new FirebaseAnalyticsEvent(AnalyticsConstants.Screen.LIVE.getScreenName() + " - " + liveItem.getTitulo(), FirebaseAnalyticsEvent.ContentType.DIRETO.getLabel()));
            if (activity != null && activity.getBaseContext() != null) {
                Tracker.trackView(activity.getBaseContext(), AnalyticsConstants.Screen.LIVE.getScreenName() + " - " + liveItem.getTitulo(), AnalyticsConstants.Screen.LIVE.getScreenName() + " - " + liveItem.getTitulo());
            }
            TVIPlayerApp.getInstance().sendAdTrackingPing(AnalyticsConstants.Screen.LIVE.getScreenName() + " - " + liveItem.getTitulo());

            // The first play passes false, so refreshPlayer calls playLive with active set to
            // false. No access check or ad applies to this first item.
            playItem(liveItem, false);
        } else {
            showOfflineView();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Timber.e("On Create View -- FragmentDirecto");

        // The fragment's view field is assigned here, and every findViewById call elsewhere
        // depends on it.
        view = inflater.inflate(R.layout.fragment_video_live, container, false);
        playerManager = view.findViewById(R.id.fragment_live_player_view);
        errorView = view.findViewById(R.id.ed_player);

        playerManager.setActivity(getActivity());
        playerManager.setFragment(this);
        playerManager.setOnFullscreenListener(new FragmentLiveFullscreenListener(this));

        setupTablet();

        // Smooth centred scrolling is used only when the activity reports a full tablet layout,
        // and the same flag goes to both adapters.
        smoothScroll = activity.isTabletFull();

        regularTypeface = Utils.getRegularFont(activity);

        dateFormat = new SimpleDateFormat("yyyy-MM-dd", new Locale("PT"));

        Bundle bundle = getArguments();

        // The starting channel comes from the "CANALEMISSAO" argument. Without the arguments
        // bundle this line throws.
        liveItem = (LiveItem) bundle.getSerializable("CANALEMISSAO");

        APITVIPlayerV2.INSTANCE.loadLives(new Callback<HomePageContentElem>() {
            @Override
            public void onFailure(Call<HomePageContentElem> call, Throwable throwable) {
                showErrorLayout(true);
            }

            @Override
            public void onResponse(Call<HomePageContentElem> call, Response<HomePageContentElem> response) {
                if (response.body() != null && response.code() == 200) {

                    Gson gson = new GsonBuilder().create();
                    Type listType = new TypeToken<List<LiveItem>>() {
                    }.getType();
                    // The list response's elements are mapped to LiveItem with Gson, and list is a
                    // separate copy used by the channel list.
                    liveItems = gson.fromJson(response.body().getElems(), listType);

                    List<LiveItem> list = new LinkedList<>(liveItems);

                    try {
                        // The loop runs over a snapshot, so removing from list inside it cannot
                        // break the iteration. Only null entries are removed, and they stay for
                        // users whose roles contain "ROLE_NOS".
                        for (LiveItem liveItem : new ArrayList<>(list)) {
                            if (liveItem == null) {
                                User currentUser = UserService.getCurrentUser();
                                if (currentUser != null) {
                                    if (!currentUser.getRoles().contains("ROLE_NOS")) {
                                        list.remove(liveItem);
                                        if (liveItems != null) {
                                            liveItems.remove(liveItem);
                                        }
                                    }
                                } else {
                                    list.remove(liveItem);
                                    if (liveItems != null) {
                                        liveItems.remove(liveItem);
                                    }
                                }
                            }
                        }
                    } catch (ConcurrentModificationException exception) {
                        Log.e("ConcurrentException", "ConcurrentModificationException", exception);
                    }

                    // Uses the field liveItem, since the loop variable is out of scope here. The
                    // result is -1 if the starting item is not in the list.
                    selectedLiveIndex = list.indexOf(liveItem);

                    // A 16:9 height from the screen width plus 4.5 density-scaled units scaled the
                    // same way. Example: width 1280 at density 2 gives 720 + 5.0625, which becomes
                    // 725 px after the int cast.
                    playerHeight = (int) (((Utils.getScreenWidth(activity) * 9) / 16) + Utils.scaleByDensity(4.5f, activity) * 9 / 16);
                    errorView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, playerHeight));

                    mainList = Utils.setupLiveList(activity, view, list, selectedLiveIndex, smoothScroll, position -> {
                        // Reselecting the playing channel returns false and changes nothing.
                        if (selectedLiveIndex == position) {
                            return false;
                        }

                        selectedLiveIndex = position;

                        // The old channel's countdown is stopped so it cannot move the timeline of
                        // the new one.
                        if (countDownTimer != null) {
                            countDownTimer.cancel();
                        }

                        if (list.get(position) != null && list.get(position).getId() != null) {
                            loadingStarted = true;
                            // The current programme's id becomes the subscribe label shown by the
                            // geoblock dialog. It is an empty string when there is no current
                            // programme. Ads are turned off for channel switches.
                            String programId = "";
                            if (currentProgram != null) {
                                programId = currentProgram.getId();
                            }
                            requestPlayback(getActivity(), list.get(position).getId(), false, programId);
                        }
                        return true;
                    });

                    if (mainList != null) {
                        mainList.setSelection(selectedLiveIndex);
                    }
                }
            }
        });

        return view;
    }

    @Override
    public void onDestroy() {
        // Stops the countdown before the player is released so no tick or finish runs on a
        // destroyed fragment.
        if (countDownTimer != null)
            countDownTimer.cancel();
        if (playerManager != null) {
            playerManager.releasePlayer();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        try {
            if (playerManager != null) {
                playerManager.pauseLifecycle();
            }
        } catch (NullPointerException e) {
            // A NullPointerException while pausing is reported to Crashlytics rather than
            // crashing, and the cleanup below still runs.
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        if (mainHandler != null && refreshRunnable != null) {
            mainHandler.removeCallbacks(refreshRunnable);
        }

        if (countDownTimer != null) {
            countDownTimer.cancel();
            // Set to null so a later startCountdown builds a fresh timer.
            countDownTimer = null;
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        if (playerManager != null) {
            playerManager.resumeLifecycle();
        }

        if (mainHandler != null && refreshRunnable != null && refreshScheduled) {
            // A pending refresh is reposted with a full 60 s delay, not the time that was left
            // when the fragment paused.
            mainHandler.postDelayed(refreshRunnable, 60000L);
        }

        // A countdown that was running when onPause cancelled it is rebuilt by loading the
        // schedule again, because elapsed time may have moved the current emission on.
        if (liveItem != null && needsRefresh) {
            loadSchedule(liveItem.getId());
        }

        super.onResume();
    }
}
