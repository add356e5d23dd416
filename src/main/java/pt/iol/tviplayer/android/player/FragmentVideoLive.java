/*
 * Runs the live-TV screen: it plays one channel, lets the user switch channels, and shows that
 * channel's programme schedule and recent episodes. onCreateView inflates the layout, reads the
 * LiveItem passed under "CANALEMISSAO" into currentItem and requests the channel list, which fills
 * two horizontal channel lists that stay in sync through selectedChannelIndex and
 * previousChannelIndex. A channel tap goes through playOrRestoreChannel, checkAccessAndPlay and
 * fetchLiveItem to playLiveItem, which calls updatePlayer and bindLiveItem, and bindLiveItem in
 * turn starts loadTimeline and loadUltimos. Any refusal or failure on that path calls
 * restoreChannelSelection to roll the highlight back. After loadTimeline, a CountDownTimer moves
 * emissaoIndex forward through emissoes as each programme ends, and pause, destroy and channel
 * switches cancel it.
 */
package pt.iol.tviplayer.android.player;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chartbeat.androidsdk.Tracker;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import it.sephiroth.android.library.widget.AdapterView;
import it.sephiroth.android.library.widget.HListView;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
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
import pt.iol.iolservice2.android.new_models.Multimedia;
import pt.iol.iolservice2.android.new_models.NewEpisodesProgramElems;
import pt.iol.iolservice2.android.parsers.tvi.JSONParserEmissao;
import pt.iol.iolservice2.android.publicity.Publicity;
import pt.iol.iolservice2.android.retrofit.client.APIClient;
import pt.iol.iolservice2.android.retrofit.client.APIMultiProfileClient;
import pt.iol.iolservice2.android.retrofit.client.APITVIPlayerV2;
import pt.iol.iolservice2.android.retrofit.models.responses.CheckUserAuthorizationResponseModel;
import pt.iol.tviplayer.android.R;
import pt.iol.tviplayer.android.TVIPlayerApp;
import pt.iol.tviplayer.android.adapters.BottomChannelsAdapter;
import pt.iol.tviplayer.android.adapters.ChannelsListAdapter;
import pt.iol.tviplayer.android.adapters.DiretoTimelineAdapter;
import pt.iol.tviplayer.android.adapters.UltimosAdapter;
import pt.iol.tviplayer.android.analytics.AnalyticsConstants;
import pt.iol.tviplayer.android.analytics.FirebaseAnalyticsEvent;
import pt.iol.tviplayer.android.guiatv.GuiaTVActivity;
import pt.iol.tviplayer.android.listeners.ErrorMessageListener;
import pt.iol.tviplayer.android.utils.EdgeToEdgeUtils;
import pt.iol.tviplayer.android.utils.Utils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FragmentVideoLive extends FragmentPlayer {
    /**
     * Static, so every instance shares one main-thread handler; it only ever carries
     * refreshRunnable, which is removed by that instance reference.
     */
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    public Typeface regularTypeface;
    public HListView horizontalListView;
    public SimpleDateFormat dateFormat;
    public DiretoTimelineAdapter timelineAdapter;
    /**
     * The current channel's schedule for one day, replaced by each successful loadTimeline;
     * emissaoIndex points into it and the countdown moves along it.
     */
    public List<Emissao> emissoes;
    /**
     * Counts down to the end of the emission at emissaoIndex; it is cancelled on a channel switch,
     * in onPause (where it is also nulled) and in onDestroy.
     */
    public CountDownTimer emissaoTimer;
    /**
     * currentPrograma goes to the player in updatePlayer, and nextPrograma goes to analytics when
     * the countdown finishes; both are recomputed whenever emissaoIndex changes.
     */
    public Programa currentPrograma;
    public Programa nextPrograma;

    /**
     * The unfiltered channel list parsed from loadLives; the lists on screen are built from a
     * filtered copy of it.
     */
    public List liveItems;
    public RecyclerView liveChannelsRecyclerView;
    public ChannelsListLiveAdapter channelsListLiveAdapter;
    /**
     * Index into the filtered channel list shown in both channel lists; previousChannelIndex holds
     * the value from before the latest switch so restoreChannelSelection can return to it.
     */
    public int selectedChannelIndex = 0;
    public int emissaoIndex = 0;
    public PlayerManagerView playerView;
    public VideoErrorView errorView;
    public LiveItem currentItem;
    public RecyclerView bottomChannelsRecyclerView;
    public BottomChannelsAdapter bottomChannelsAdapter;
    public int previousChannelIndex = 0;
    public RecyclerView ultimosRecyclerView;
    public List<Multimedia> ultimosItems = new ArrayList<>();
    public UltimosAdapter ultimosAdapter;
    /**
     * Refreshes the player without preparing it; onResume posts it with a 60 s delay only while
     * refreshScheduled is true, and both updatePlayer and onPause remove it.
     */
    public final Runnable refreshRunnable = new Runnable() {
        @Override public void run() { updatePlayer(false); }
    };
    /**
     * updatePlayer clears this flag, so a refresh that is still waiting is not posted again on the
     * next resume.
     */
    public boolean refreshScheduled = false;

    public ChannelsListAdapter channelsListAdapter;
    public HListView timelineListView;
    /**
     * Set when the user switches channel or opens a programme page, and cleared by playLiveItem
     * once a new item starts.
     */
    public boolean channelChanged = false;
    /**
     * Set on every countdown tick and cleared when the countdown finishes; onPause cancels the
     * timer without clearing it, so onResume sees true and reloads the timeline, which starts a
     * fresh countdown.
     */
    public boolean tickActive;

    /**
     * The arguments must hold a serializable LiveItem under "CANALEMISSAO", because onCreateView
     * reads it into currentItem and onActivityCreated uses it right away.
     */
    public static FragmentVideoLive newInstance(Bundle arguments) {
        FragmentVideoLive fragment = new FragmentVideoLive();
        fragment.setArguments(arguments);
        return fragment;
    }

    // Returns the index of the emission on air now, -2 if the last one has already ended, -1 otherwise
    public final int findNowEmissaoIndex(List<Emissao> emissoes){
        int emissaoIndex=-1;
        // The ended check runs only on the last element and before the isNow test, so a last
        // emission that is on air still returns its own index; for example, three emissions with
        // none on air and the third ended give -2.
        for (int i=0; i<emissoes.size(); i++){
            if (i==emissoes.size()-1){
                if (emissoes.get(i).isEnded()) emissaoIndex=-2;
            }
            if (emissoes.get(i).isNow()){
                return i;
            }
        }
        return emissaoIndex;
    }

    public final void hideInternetErrorLayout(){
        // onTick calls this every second, so the early return keeps the orientation from being
        // reset on each tick while the offline layout is already hidden.
        if (!view.findViewById(R.id.errorinternet_layout).isShown()) return;
        // Undoes the portrait lock that showOfflineState applies.
        this.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        view.findViewById(R.id.errorinternet_layout).setVisibility(View.GONE);
    }

    public final void setupHorizontalTimeline(){
        // Starts from an empty list and a new adapter, so the previous channel's schedule
        // disappears until loadTimeline swaps both objects.
        emissoes = new ArrayList<>();

        timelineAdapter = new DiretoTimelineAdapter(activity, emissoes, emissaoIndex, false);

        horizontalListView = view.findViewById(R.id.listview_horizontal);
        horizontalListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView adapterView, View view, int i, long l) {
                // The listener reads the emissoes field at click time, so after loadTimeline
                // replaces the list it opens the programme from the new schedule.
                if (emissoes != null && emissoes.get(i)!= null && emissoes.get(i).getPrograma() != null) {
                    channelChanged = true;
                    Utils.openProgramActivity(activity, emissoes.get(i).getPrograma().getId(), true, false, null);
                }
            }
        });

        horizontalListView.setAdapter(timelineAdapter);
    }

    public final void setupUltimosRecycler() {

        // Also called from the loadUltimos network callback, which can arrive after the fragment
        // has left its activity or lost its view.
        if (view != null && isAdded()) {
            ultimosRecyclerView = view.findViewById(R.id.ultimos_horizontal_view);
            if (ultimosRecyclerView==null) return;

            LinearLayoutManager lm =
                    new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
            ultimosRecyclerView.setLayoutManager(lm);

            ultimosAdapter = new UltimosAdapter(getActivity(), ultimosItems);
            ultimosRecyclerView.setAdapter(ultimosAdapter);
            ultimosRecyclerView.scrollToPosition(0);

            ultimosAdapter.setItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView adapterView, View view, int i, long l) {
                    // ultimosItems is refilled by loadUltimos callbacks, so the position is
                    // checked against the current size before use.
                    if (i >= 0 && i < ultimosItems.size() && ultimosItems.get(i) != null) {
                        String idCompleto = ultimosItems.get(i).getId();
                        String programaId = ultimosItems.get(i).getProgramId();
                        if (idCompleto != null && !idCompleto.isEmpty()) {
                            // Only items with a non-empty id go on to the access check, which
                            // receives the programme id alongside.
                            Utils.checkVodAccess(activity, idCompleto, programaId, true, false, false);
                        }
                    }
                }
            });

        }
    }

    /**
     * checkAccessAndPlay shows a ProgressDialog and casts the context to Activity, so anything
     * else, including a null from getActivity() after detach, rolls the selection back instead.
     */
    public void playOrRestoreChannel(Context context, String channelID, boolean offline, String geoCode){
        if (!(context instanceof Activity)) {
            restoreChannelSelection();
            return;
        }
        checkAccessAndPlay(context, channelID, true, offline, geoCode);
    }

    /**
     * Returns true only when fullscreen was active and has now been left; channelChanged is set in
     * both cases.
     */
    public boolean exitFullscreenIfPlaying() {
        channelChanged = true;
        if (!isFullscreen) return false;
        if (playerView != null) {
            playerView.exitFullscreen();
        }
        return true;
    }

    /**
     * Schedule ("grelha") channels get a timeline, which loads when online and shows the error
     * layout when offline; other channels hide the timeline, error and progress views. Every
     * channel then reloads its recent episodes.
     */
    public final void bindLiveItem(LiveItem item) {
        if (item.isGrelha()) {
            // Rebuilds an empty timeline before the request, so the old channel's entries never
            // show next to the new stream.
            setupHorizontalTimeline();
            horizontalListView.setVisibility(View.VISIBLE);
            if (Utils.isNetworkAvailable(activity)) {
                loadTimeline(item.getId());
            } else {
                showErrorLayout(false);
            }
        } else {
            view.findViewById(R.id.errorlayout).setVisibility(View.GONE);
            view.findViewById(R.id.myprogressbar).setVisibility(View.GONE);
            if (horizontalListView != null) horizontalListView.setVisibility(View.GONE);
        }
        loadUltimos();
    }

    /**
     * Loads the playable item for channelID; playback only proceeds on a 200 response whose item
     * has a non-empty URL, and a non-200 response or a network failure rolls back the selection
     * and shows the generic authorization dialog.
     */
    public final void fetchLiveItem(Context context, ProgressDialog progressDialog, String channelID, boolean offline) {
        APITVIPlayerV2.INSTANCE.loadLiveItemInfo(channelID, new Callback<LiveItem>() {
            @Override
            public void onResponse(Call<LiveItem> call, Response<LiveItem> response) {
                if (response.body()!=null && response.code() == 200) {

                        if (response.body().getUrl() != null && !response.body().getUrl().isEmpty()) {
                            final LiveItem item = response.body();

                            // The interstitial path runs only when offline is true; every other
                            // route plays at once.
                            if (offline) {
                                // The counter goes up before the check, so shouldShowInterstitial
                                // counts this request.
                                Publicity.incrementAdCounter();
                                if (Publicity.shouldShowInterstitial(context)) {
                                    InterstitialAd interstitialAd = Publicity.getInterstitialIfReady();
                                    if (interstitialAd != null) {
                                        if (Publicity.isInterstitialReady() && getActivity() != null) {
                                            // Playback starts only after the ad is dismissed or
                                            // fails to show, so the stream does not begin
                                            // underneath it; an impression suppresses the next
                                            // screen event in analytics.
                                            interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                                                @Override
                                                public void onAdDismissedFullScreenContent() {
                                                    super.onAdDismissedFullScreenContent();
                                                    playLiveItem(item, true);
                                                }

                                                @Override
                                                public void onAdFailedToShowFullScreenContent(AdError adError) {
                                                    super.onAdFailedToShowFullScreenContent(adError);
                                                    playLiveItem(item, true);
                                                }

                                                @Override
                                                public void onAdImpression() {
                                                    super.onAdImpression();
                                                    TVIPlayerApp.getInstance().getAnalyticsManager().suppressNextScreen();
                                                }
                                            });
                                            Publicity.showInterstitial(getActivity());
                                            // The counter is reset after showing an ad and the
                                            // next ad is preloaded straight away.
                                            Publicity.resetAdCounter();
                                            Publicity.loadInterstitial("hp", "hp");
                                        } else {
                                            // When the ad was not ready, a failed earlier load is
                                            // retried and the channel plays without an ad.
                                            if (Publicity.isAdLoadFailed()){
                                                Publicity.loadInterstitial("hp", "hp");
                                            }
                                            playLiveItem(item, true);
                                        }
                                    } else {
                                        playLiveItem(item, true);
                                    }
                                } else {
                                    playLiveItem(item, true);
                                }
                            } else {
                                playLiveItem(item, true);
                            }

                    }
                } else {
                    if (context != null) {
                        // The Activity cast depends on playOrRestoreChannel having passed an
                        // Activity; the dialog was normally already dismissed in
                        // checkAccessAndPlay, and isShowing makes this a no-op then.
                        if (progressDialog != null && !((Activity) context).isDestroyed() && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }

                        restoreChannelSelection();
                        Utils.showAuthorizationDialog(context, "generic");

                    }

                }
            }

            @Override
            public void onFailure(Call<LiveItem> call, Throwable t) {

                if (context != null) {
                    if (progressDialog != null && !((Activity) context).isDestroyed() && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }


                    restoreChannelSelection();
                    Utils.showAuthorizationDialog(context, "generic");

                }

            }
        });
    }

    /**
     * Expects currentItem to be set whenever playerView exists, and plays its URL or, if that is
     * null or empty, its preview URL.
     */
    public final void updatePlayer(boolean preparePlayer) {

            if (playerView != null) {
                playerView.playLive(currentItem, currentPrograma, preparePlayer);
                String url = currentItem.getUrl();
                if (url == null || url.isEmpty()) {
                    url = currentItem.getPreviewUrl();
                }
                if (url != null) {
                    playerView.playUrl(url);
                }
            }

        // errorView is used outside the playerView check, so it must have been found in
        // onCreateView.
        errorView.setVisibility(View.GONE);

        // Clears the flag and drops any pending 60 s refresh, so it cannot restart the stream that
        // just began.
        if (mainHandler != null && refreshRunnable != null) {
            refreshScheduled = false;
            mainHandler.removeCallbacks(refreshRunnable);
        }
    }

    public final void startEmissaoTimer(Emissao emissao, boolean autoPlay) {

            // Adds 1.5 s to the remaining time, so the timer ends after the emission's reported
            // end; for example, 90 000 ms left gives a 91 500 ms countdown ticking every second.
            long timer = emissao.getLongDuracaoFalta() + 1500L;
            // autoPlay is true only when the whole day has ended; a zero timer then starts no
            // countdown, and neither does a negative one.
            if (autoPlay) timer = 0;

            if (timer > 0) {
                emissaoTimer = new CountDownTimer(timer, 1000) {

                    public final int clamp(int val, int min, int max) {
                        return Math.max(min, Math.min(max, val));
                    }

                    @Override
                    public void onTick(long millisUntilFinished) {
                        tickActive = true;
                        // Seconds within the current minute: 125 400 ms left gives 125 s, and 125
                        // % 60 = 5, so the timeline redraws only on ticks that land on 0.
                        int secondsLeft = (int) ((millisUntilFinished / 1000) % 60);
                        if (secondsLeft == 0) {
                            Log.i("counter_Emissao", " ------------ TICK minuto seg = 0 ------------ ");
                            timelineAdapter.notifyDataSetChanged();
                        }
                        // Network state is checked on every tick, so the offline layout follows
                        // connectivity while a countdown runs.
                        if (!Utils.isNetworkAvailable(activity)) {
                            showOfflineState();
                        } else {
                            hideInternetErrorLayout();
                        }
                    }

                    @Override
                    public void onFinish() {
                        tickActive = false;
                        // Reports nextPrograma, the programme now starting, before emissaoIndex
                        // and the programme fields move forward.
                        TVIPlayerApp.getInstance().getAnalyticsManager().trackProgramItem(nextPrograma,currentItem);
                        // Moving past the last index skips the update block but leaves
                        // emissaoIndex out of range; only the timer restart below clamps it.
                        emissaoIndex++;

                        if (emissaoIndex < emissoes.size()) {
                            // Atualiza o adapter com a nova emissão destacada
                            timelineAdapter.setSelectedPosition(emissaoIndex);
                            setHorizontalSelection(emissaoIndex);
                            currentPrograma = (emissoes.get(emissaoIndex).getPrograma());
                            int nextEmIndex = emissaoIndex + 1;
                            nextPrograma = (emissoes.size() > nextEmIndex) ? emissoes.get(nextEmIndex).getPrograma() : null;
                            loadUltimos();
                        }

                        // With 10 emissions and emissaoIndex now 10, safeIndex is 9; the chain
                        // then continues only if that emission's remaining time plus 1.5 s is
                        // still positive.
                        if (emissoes != null && emissoes.size() > 0) {
                            // Garantir índice válido
                            int safeIndex = clamp(emissaoIndex, 0, emissoes.size() - 1);
                            startEmissaoTimer(emissoes.get(safeIndex), false);
                        }
                    }
                };
                emissaoTimer.start();
            }

    }

    /**
     * reload is passed on to Utils.showErrorMessage; the timeline is hidden when the error
     * appears, and the retry handler reloads the current channel's schedule.
     */
    public final void showErrorLayout(boolean reload){
        Utils.showErrorMessage(activity, view, true,
                reload, new ErrorMessageListener() {
                @Override
                public void onErrorShown() {
                    if (horizontalListView!=null) {
                        horizontalListView.setVisibility(View.GONE);
                    }
                }
            },
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Retry taps do nothing while offline; otherwise the progress bar replaces the
                    // error layout until loadTimeline responds.
                    if (!Utils.isNetworkAvailable(activity)) return;
                    view.findViewById(R.id.myprogressbar).setVisibility(View.VISIBLE);
                    view.findViewById(R.id.errorlayout).setVisibility(View.GONE);
                    if (Utils.isNetworkAvailable(activity)) {
                        loadTimeline(currentItem.getId());
                    } else {
                        showErrorLayout(false);
                    }
                }
            });
    }

    /**
     * previousChannelIndex is left unchanged, so repeated calls are harmless; the bottom list
     * scrolls smoothly while the top list jumps.
     */
    public final void restoreChannelSelection() {
        int prev = previousChannelIndex;
        selectedChannelIndex = prev;
        if (bottomChannelsAdapter != null) {
            bottomChannelsAdapter.setSelectedPosition(prev);
            bottomChannelsRecyclerView.smoothScrollToPosition(selectedChannelIndex);
        }
        if (channelsListLiveAdapter != null) {
            channelsListLiveAdapter.setSelectedPosition(selectedChannelIndex);
            liveChannelsRecyclerView.scrollToPosition(selectedChannelIndex);
        }
    }

    /**
     * Picks the broadcast day to request: for "TVI", times before 05:45 count as the previous day,
     * and for other channels times before 06:15 do. At 05:30 TVI asks for yesterday; at 06:00 TVI
     * asks for today while another channel still asks for yesterday.
     */
    public final void loadTimeline(String channel){
        Calendar calendar = Calendar.getInstance();
        if ("TVI".equals(channel)) {
            if (calendar.get(Calendar.HOUR_OF_DAY) < 5 || (calendar.get(Calendar.HOUR_OF_DAY) == 5 && calendar.get(Calendar.MINUTE) < 45)) {
                calendar.add(Calendar.DATE, -1); // Subtract a day
            }
        } else {
            if (calendar.get(Calendar.HOUR_OF_DAY) < 6 || (calendar.get(Calendar.HOUR_OF_DAY) == 6 && calendar.get(Calendar.MINUTE) < 15)) {
                calendar.add(Calendar.DATE, -1); // Subtract a day
            }
        }
        // dateFormat is set in onCreateView, so this must not run before the view exists.
        String day = dateFormat.format(new Date(calendar.getTimeInMillis()));

        APITVIPlayerV2.INSTANCE.loadChannelProgramsByDay(channel,day, new Callback<List<JsonObject>>() {
            @Override
            public void onResponse(Call<List<JsonObject>> call, Response<List<JsonObject>> response) {
                // Any unsuccessful status, a null body or a non-200 code shows the error layout
                // with reload.
                if (!response.isSuccessful() || response.body() == null || response.code() != 200) {
                    showErrorLayout(true);
                }else{
                    final List<JsonObject> body = response.body();

                    List<Emissao> emissoes1 = new ArrayList<>();
                    JsonObject currentObject;
                    // Each Gson object is re-parsed with org.json for JSONParserEmissao; entries
                    // that throw or parse to null are silently left out.
                    for (Iterator<JsonObject> it = body.iterator(); it.hasNext(); ) {
                        currentObject = it.next();
                        try {
                            JSONObject jsonObject = new JSONObject(currentObject.toString());
                            JSONParserEmissao jpe = new JSONParserEmissao(jsonObject);
                            Emissao emissao = jpe.parseEmissao(jsonObject);
                            if (emissao!=null){
                                emissoes1.add(emissao);
                            }

                        } catch (JSONException ignored) {
                        }
                    }

                    // A non-empty result replaces the field with a copy, while the new adapter
                    // keeps emissoes1 itself; both hold the same elements.
                    if (!emissoes1.isEmpty()) {
                        emissoes = new ArrayList<>(emissoes1);

                        emissaoIndex = findNowEmissaoIndex(emissoes1);
                        // When nothing is on air and the day has not ended, the first emission is
                        // selected.
                        if (emissaoIndex == -1) emissaoIndex = 0;
                        // The adapter is built before the -2 case is remapped below, so it
                        // receives the index as it stands at this point.
                        timelineAdapter = new DiretoTimelineAdapter(activity, emissoes1, emissaoIndex, false);
                        boolean autoPlay=false;
                        // A fully ended day selects the last emission and sets autoPlay, so
                        // startEmissaoTimer starts no countdown.
                        if (emissaoIndex == -2) {
                            emissaoIndex = emissoes1.size() - 1;
                            autoPlay = true;
                        }
                        // current and next programmes follow the chosen index; nextPrograma is
                        // null when the selected emission is last.
                        currentPrograma = emissoes1.get(emissaoIndex).getPrograma();
                        int nextEmIndex = emissaoIndex + 1;
                        nextPrograma = (emissoes1.size() > nextEmIndex) ? emissoes1.get(nextEmIndex).getPrograma() : null;

                        horizontalListView.setAdapter(timelineAdapter);

                        setHorizontalSelection(emissaoIndex);
                        timelineAdapter.notifyDataSetChanged();
                        startEmissaoTimer(emissoes1.get(emissaoIndex), autoPlay);

                    }else{
                        if (horizontalListView != null){
                            horizontalListView.setVisibility(View.GONE);
                            if (view!= null && view.findViewById(R.id.myprogressbar) != null) {
                                view.findViewById(R.id.myprogressbar).setVisibility(View.GONE);
                            }
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<List<JsonObject>> call, Throwable t) {
                showErrorLayout(true);
            }
        });
    }

    public final void setHorizontalSelection(int position) {
        // May run before setupHorizontalTimeline has found the list.
        if (horizontalListView == null) return;

        horizontalListView.setSelection(position);

    }

    /**
     * Builds the top channel list; isP1 is true on either tablet resource flag. The click callback
     * returns false for the channel already selected, and otherwise switches channels and returns
     * true.
     */
    public final void setupChannelsList(View view, List<LiveItem> elems) {
        // Effectively final alias so the lambda can capture the list.
        List<LiveItem> finalElems = elems;
        if (getActivity() == null) return;
        liveChannelsRecyclerView = view.findViewById(R.id.recycler_view_channels);
        if (liveChannelsRecyclerView==null) return;

        final FragmentVideoLive self = this;
        final boolean isP1 = getActivity().getResources().getBoolean(R.bool.tablet_full) ||
                getActivity().getResources().getBoolean(R.bool.tablet_seven);

        LinearLayoutManager lm = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        liveChannelsRecyclerView.setLayoutManager(lm);

        channelsListLiveAdapter = new ChannelsListLiveAdapter(
                getActivity(),
                elems,
                selectedChannelIndex,
                isP1,
                position -> {
                    if (self.selectedChannelIndex == position) return false;

            // Atualiza selection
            self.previousChannelIndex = self.selectedChannelIndex;
            self.selectedChannelIndex = position;

            if (self.bottomChannelsAdapter != null) {
                self.bottomChannelsAdapter.setSelectedPosition(position);
                self.bottomChannelsRecyclerView.smoothScrollToPosition(self.selectedChannelIndex);
            }

            // Stops the old channel's countdown so it cannot advance the new channel's timeline.
            if (self.emissaoTimer != null) self.emissaoTimer.cancel();

                    if (finalElems.get(position) != null) {
                        channelChanged = true;

                        // The switch is reported to three trackers under the same "Live - title"
                        // style name before access is checked.
                        TVIPlayerApp.getInstance().getAnalyticsManager().trackScreenDetail(AnalyticsConstants.Screen.LIVE, finalElems.get(position).getTitulo());
                        TVIPlayerApp.getInstance().getFirebaseAnalyticsManager().logPageview(new FirebaseAnalyticsEvent(AnalyticsConstants.Screen.LIVE.getScreenName() + " - " + finalElems.get(position).getTitulo(), FirebaseAnalyticsEvent.ContentType.DIRETO.getLabel()));

                        if (self.activity!=null && self.activity.getBaseContext()!=null) Tracker.trackView(self.activity.getBaseContext(),AnalyticsConstants.Screen.LIVE.getScreenName() + " - " + finalElems.get(position).getTitulo(),AnalyticsConstants.Screen.LIVE.getScreenName() + " - " + finalElems.get(position).getTitulo());

                        String subtitulo;
                        // The programme id is the last argument to playOrRestoreChannel, and
                        // checkAccessAndPlay uses it as the country text of the geoblock dialog;
                        // it is empty when missing.
                        if (finalElems.get(position) != null && finalElems.get(position).getProgram() != null && finalElems.get(position).getProgram().getProgramId() != null) {
                            subtitulo = finalElems.get(position).getProgram().getProgramId();
                        } else {
                            subtitulo = "";
                        }
                        self.playOrRestoreChannel(self.getActivity(), finalElems.get(position).getId(), false, subtitulo);
                    }
                return true;
                }
        );
        liveChannelsRecyclerView.setAdapter(channelsListLiveAdapter);
    }

    /**
     * bottomChannelsRecyclerView must already have been found in onCreateView.
     */
    public final void setupBottomChannels(List<LiveItem> canais) {
        LinearLayoutManager lm = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        bottomChannelsRecyclerView.setLayoutManager(lm);

        final FragmentVideoLive self = this;
        bottomChannelsAdapter = new BottomChannelsAdapter(getActivity(), canais,(LiveItem item) -> {
            // The filtered list can hold null entries for users with ROLE_NOS, so a null item is
            // ignored.
            if (item == null) return;

            // indexOf returns the first equal item; a channel not in the list (-1) or the current
            // one is ignored.
            int position = canais.indexOf(item);
            if (position == -1 || position == self.selectedChannelIndex) return;

            // Atualiza selection
            self.previousChannelIndex = self.selectedChannelIndex;
            self.selectedChannelIndex = position;

            if (self.channelsListLiveAdapter != null) {
                self.channelsListLiveAdapter.setSelectedPosition(position);
                self.liveChannelsRecyclerView.scrollToPosition(self.selectedChannelIndex);
            }

            // Sets this list's own highlight too, because the adapter click does not do it here.
            self.bottomChannelsAdapter.setSelectedPosition(self.selectedChannelIndex);
            self.bottomChannelsRecyclerView.smoothScrollToPosition(self.selectedChannelIndex);

            if (self.emissaoTimer != null) self.emissaoTimer.cancel();

            channelChanged = true;

            // Same fallback as the top list: empty text when the item has no programme id.
            String subtitulo = "";
            if (item.getProgram() != null && item.getProgram().getProgramId() != null) {
                subtitulo = item.getProgram().getProgramId();
            }

            self.playOrRestoreChannel(self.getActivity(), item.getId(), false, subtitulo);
        });
        bottomChannelsAdapter.setSelectedPosition(selectedChannelIndex);
        bottomChannelsRecyclerView.setAdapter(bottomChannelsAdapter);
    }

    /**
     * Fetches episodes of currentItem's programme; without an item, programme, programme id or
     * context, or on failure, the "ultimos" title is hidden.
     */
    public final void loadUltimos() {

        if (currentItem == null || currentItem.getProgram() == null ||
                getContext() == null) {
            if (view != null) {
                TextView ultimosTitle = view.findViewById(R.id.ultimosTitle);
                if (ultimosTitle != null) {
                    ultimosTitle.setVisibility(View.GONE);
                }
            }
            return;
        }

        String programaId = currentItem.getProgram().getId();
        if (programaId == null || programaId.isEmpty()) {
            if (view != null) {
                TextView ultimosTitle = view.findViewById(R.id.ultimosTitle);
                if (ultimosTitle != null) {
                    ultimosTitle.setVisibility(View.GONE);
                }
            }
            return;
        }

        // The authorization header is built from the access token stored in preferences.
        String authorization = "Bearer " + Utils.getPreferences(getContext()).getString("accessToken", "");
        APIMultiProfileClient.getInstance().getEpisodes2(authorization, programaId, new Callback<NewEpisodesProgramElems>() {
            @Override
            public void onResponse(Call<NewEpisodesProgramElems> call, Response<NewEpisodesProgramElems> response) {
                if (response!=null && response.code() == 200 && response.body() != null) {
                    List<Multimedia> elems = response.body().getElems();
                    // Clearing and refilling keeps the same list instance the adapter holds, so
                    // notifyDataSetChanged shows the new data; the first response creates the
                    // adapter instead.
                    ultimosItems.clear();
                    ultimosItems.addAll(elems);

                    if (ultimosAdapter != null) {
                        ultimosAdapter.notifyDataSetChanged();
                        if (ultimosRecyclerView != null) ultimosRecyclerView.scrollToPosition(0);
                    } else {
                        setupUltimosRecycler();
                    }

                    // A successful response with no items leaves the title's visibility as it was.
                    if (ultimosItems.size() > 0) {
                        if (view != null) {
                            TextView ultimosTitle = view.findViewById(R.id.ultimosTitle);
                            if (ultimosTitle != null) {
                                ultimosTitle.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<NewEpisodesProgramElems> call, Throwable t) {
                if (view != null) {
                    TextView ultimosTitle = view.findViewById(R.id.ultimosTitle);
                    if (ultimosTitle != null) {
                        ultimosTitle.setVisibility(View.GONE);
                    }
                }

                // Failures are sent to Crashlytics in addition to hiding the title.
                FirebaseCrashlytics.getInstance().recordException(t);
            }
        });

    }

    /**
     * Locks portrait and shows the offline layout; hideInternetErrorLayout undoes both.
     */
    public final void showOfflineState(){
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        view.findViewById(R.id.errorinternet_layout).setVisibility(View.VISIBLE);
        ((TextView) view.findViewById(R.id.offlinetitle)).setTypeface(regularTypeface);
        ((TextView) view.findViewById(R.id.offlinemessage)).setTypeface(typeface);
    }

    /**
     * Runs after onCreateView has set currentItem; when online it reports the screen and starts
     * playback, and when offline it only shows the offline layout.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (Utils.isNetworkAvailable(activity)) {
            TVIPlayerApp.getInstance().getAnalyticsManager().trackScreenDetail(AnalyticsConstants.Screen.LIVE, currentItem.getTitulo());
            TVIPlayerApp.getInstance().getFirebaseAnalyticsManager().logPageview(new FirebaseAnalyticsEvent(AnalyticsConstants.Screen.LIVE.getScreenName() + " - " + currentItem.getTitulo(), FirebaseAnalyticsEvent.ContentType.DIRETO.getLabel()));
            if (activity!=null && activity.getBaseContext()!=null) Tracker.trackView(activity.getBaseContext(),AnalyticsConstants.Screen.LIVE.getScreenName() + " - " + currentItem.getTitulo(),AnalyticsConstants.Screen.LIVE.getScreenName() + " - " + currentItem.getTitulo());

            playLiveItem(currentItem, false);
        } else {
            showOfflineState();
        }

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The player adapts to the new orientation before the superclass handles the change.
        if (playerView !=null) {
            playerView.setFullscreen(newConfig);
        }
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Order matters: player references and the date format are set before anything that uses them,
     * currentItem is read before loadUltimos and before the channel list arrives, and the channel
     * list loads asynchronously.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_video_live, container, false);
        EdgeToEdgeUtils.applyStatusBarPadding(view, false);
        EdgeToEdgeUtils.applyBottomNavPadding(view.findViewById(R.id.video_scrollView), false);

        playerView = view.findViewById(R.id.fragment_live_player_view);
        errorView = view.findViewById(R.id.ed_player);

        // Starts in portrait; landscape at creation is handled just below.
        requireActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        View playerLayout = view.findViewById(R.id.playerviewContainer);
        View timelineLayout = view.findViewById(R.id.timelinelayout);
        View offlineLayout = view.findViewById(R.id.errorinternet_layout);
        View topChannelsLayout = view.findViewById(R.id.listview_canais);

        TextView canais_title = view.findViewById(R.id.channelsTitle);
        TextView tvGuideText = view.findViewById(R.id.tvGuideText);
        TextView ultimosTitle = view.findViewById(R.id.ultimosTitle);

        canais_title.setTypeface(Utils.getRegularFont(getContext()));
        tvGuideText.setTypeface(Utils.getRegularFont(getContext()));
        ultimosTitle.setTypeface(Utils.getRegularFont(getContext()));

        if (playerView!=null) {
            playerView.setActivity(getActivity());
            playerView.setFragment(this);
            playerView.setOnFullscreenListener(new PlayerManagerView.OnFullscreenListener() {
            });
        }

        // If the screen is already landscape when the view is created, the player goes straight to
        // fullscreen.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){

            if (playerView.getPlayer() != null) {
                playerView.getPlayer().setFullscreen(true, true);
            }
        }

        bottomChannelsRecyclerView= view.findViewById(R.id.channelsList);

        setupPlayer(true);

        regularTypeface = Utils.getRegularFont(activity);

        // Numeric pattern producing the day string such as 2-digit month and day that
        // loadChannelProgramsByDay receives.
        dateFormat = new SimpleDateFormat("yyyy-MM-dd", new Locale("PT"));

        currentItem = (LiveItem) getArguments().getSerializable("CANALEMISSAO");

        CardView tvGuideLayout = view.findViewById(R.id.tvGuideLayout);
        tvGuideLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, GuiaTVActivity.class);
                startActivity(intent);
            }
        });

        loadUltimos();

        APITVIPlayerV2.INSTANCE.loadLives(new Callback<HomePageContentElem>() {
            @Override
            public void onResponse(Call<HomePageContentElem> call, Response<HomePageContentElem> response) {
                if (response.body() != null && response.code() == 200){

                    Gson gson = new GsonBuilder().create();
                    Type new_listType = new TypeToken<List<LiveItem>>() {
                    }.getType();

                    // The elems JSON is deserialized into a typed LiveItem list through a
                    // TypeToken.
                    liveItems = gson.fromJson(response.body().getElems(), new_listType);

                    // Copied into a LinkedList so entries can be removed without touching
                    // liveItems.
                    List<LiveItem> elems = new LinkedList<>(liveItems);

                    // Empty entries are kept only for users with the ROLE_NOS role
                    Iterator<LiveItem> iter = elems.iterator();
                    while (iter.hasNext()) {
                        LiveItem item = iter.next();
                        if (item == null) {
                            // With no signed-in user every null entry is removed.
                            User user = UserService.getCurrentUser();
                            if (user != null) {
                                if (!user.getRoles().contains("ROLE_NOS")) {
                                    iter.remove();
                                }
                            } else {
                                iter.remove();
                            }
                        }
                    }

                    List<LiveItem> finalElems = elems;
                    // Finds the channel that was opened and sets both selected and previous to it,
                    // so a failed first switch rolls back to this channel; if not found both stay
                    // at their current values.
                    for (int x = 0; x < finalElems.size(); x++){
                        if(finalElems.get(x).getId().equals(currentItem.getId())){
                            selectedChannelIndex = x;
                            previousChannelIndex = x;
                            break;
                        }
                    }

                    setupChannelsList(view, finalElems);
                    setupBottomChannels(finalElems);

                    if (timelineListView != null){
                        timelineListView.setSelection(selectedChannelIndex);
                    }


                }
            }

            @Override
            public void onFailure(Call<HomePageContentElem> call, Throwable t) {
                // Failing to load channels shows the error layout with reload.
                showErrorLayout(true);
            }
        });

        return view;
    }

    /**
     * Stops the countdown and releases the player and the channel adapter's players before the
     * fragment goes away.
     */
    @Override
    public void onDestroy() {
        if (emissaoTimer != null) {
            emissaoTimer.cancel();
        }
        if (playerView!=null) playerView.releasePlayer();
        if (channelsListAdapter != null) {
            channelsListAdapter.releasePlayers();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // A NullPointerException from pausing the player is recorded instead of crashing the
        // pause.
        try {
            if (playerView !=null) playerView.pauseLifecycle();
        }catch (NullPointerException e){
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        if (mainHandler != null && refreshRunnable != null) mainHandler.removeCallbacks(refreshRunnable);

        // The timer is nulled as well as cancelled; tickActive keeps its value so onResume knows
        // to reload the timeline.
        if (emissaoTimer != null) {
            emissaoTimer.cancel();
            emissaoTimer = null;
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        if (playerView !=null) {
            playerView.isPaused();
            playerView.resumeLifecycle();
        }

        if (mainHandler != null && refreshRunnable != null) {
            // A refresh pending before the pause is posted again after 60 000 ms.
            if (refreshScheduled) mainHandler.postDelayed(refreshRunnable, 60000L);
        }

        // Reloading the timeline recomputes the emission on air now and starts a new countdown in
        // place of the one onPause cancelled.
        if (currentItem != null && tickActive) {
             loadTimeline(currentItem.getId());
        }
        super.onResume();
    }

    /**
     * Shows a blocking, non-cancelable dialog, then checks access for the current profile (null
     * when nobody is signed in). A 403 whose JSON "code" is 100, 101, 200, 201 or 300 rolls back
     * the selection and shows the matching dialog. Every other outcome, including other 403 codes,
     * unreadable bodies, other statuses and network failures, continues to fetchLiveItem.
     */
    public void checkAccessAndPlay(final Context context, String channelID, boolean exists, boolean offline, String type) {
        try {
            ProgressDialog progressDialog = ProgressDialog.show(context, null, "A validar acesso ao conteúdo", true, false);

            User user = UserService.getCurrentUser();
            String profileId = null;
            if (user != null) profileId = user.getId();

            APIClient.INSTANCE.checkLiveUserAccess2(profileId, channelID, new Callback<CheckUserAuthorizationResponseModel>() {

                @Override
                public void onResponse(Call<CheckUserAuthorizationResponseModel> call, Response<CheckUserAuthorizationResponseModel> response) {

                    try {
                        if (context != null) {
                            // The dialog is dismissed before branching, so fetchLiveItem receives
                            // an already closed dialog.
                            if (progressDialog != null && ((Activity) context) != null && !((Activity) context).isDestroyed() && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }

                            if (response.isSuccessful() && response.body() != null && response.code() == 200) {
                                fetchLiveItem(context, progressDialog, channelID, offline);

                            } else if (response.code() == 403 && response.errorBody() != null) {

                                try {
                                    String body = response.errorBody().string();
                                    JSONObject jObject = new JSONObject(body);

                                    if ("100".equals(jObject.getString("code"))) {
                                        restoreChannelSelection();

                                        // The last argument is passed to the geoblock dialog as
                                        // its country text, empty when null.
                                        String country = type != null ? type : "";

                                        Utils.showGeoblockDialog(context, "geoblock0", country);
                                    } else if ("101".equals(jObject.getString("code"))) {
                                        restoreChannelSelection();
                                        Utils.showAuthorizationDialog(context, "geoblock1");
                                    } else if ("200".equals(jObject.getString("code"))) {
                                        restoreChannelSelection();
                                        Utils.showAuthorizationDialog(context, "login");
                                    } else if ("201".equals(jObject.getString("code"))) {
                                        restoreChannelSelection();
                                        Utils.showAuthorizationDialog(context, "subscribe");
                                    } else if ("300".equals(jObject.getString("code"))) {
                                        restoreChannelSelection();
                                        Utils.showAuthorizationDialog(context, "block");
                                    } else {

                                        fetchLiveItem(context, progressDialog, channelID, offline);

                                    }
                                } catch (Exception ignore) {

                                    fetchLiveItem(context, progressDialog, channelID, offline);

                                }
                            } else {
                                fetchLiveItem(context, progressDialog, channelID, offline);

                            }
                        }
                    } catch (Exception e) {
                        restoreChannelSelection();

                    }
                }

                @Override
                public void onFailure(Call<CheckUserAuthorizationResponseModel> call, Throwable t) {
                    if (context != null) {
                        if (progressDialog != null && ((Activity) context) != null && !((Activity) context).isDestroyed() && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }

                        fetchLiveItem(context, progressDialog, channelID, offline);

                    }
                }
            });

        } catch (Exception e) {
            restoreChannelSelection();
        }
    }

    /**
     * Sets currentItem before updatePlayer and bindLiveItem read it; autoPlay is passed to
     * updatePlayer as preparePlayer.
     */
    public final void playLiveItem(LiveItem liveItem, boolean autoPlay) {
        channelChanged = false;
        currentItem = liveItem;
        updatePlayer(autoPlay);
        bindLiveItem(liveItem);
    }

}
