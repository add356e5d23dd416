/*
 * Base fragment for the home screen. It fetches the home-page content in one request and splits it
 * into live channels, a featured carousel, a "latest" video list and a stack of horizontal rails,
 * then draws each part. getHomePageContent sorts the response elements by rail type and adds
 * continue-watching and my-list rails built from SharedPreferences. It converts each part with
 * Gson and sets the gotEmissoes, gotDestaques and gotHomeFeatures flags; setDestaquesMain passes
 * everything to the subclass's setDestaques only once all three flags are true. Subclasses supply
 * the layout-specific parts through the abstract methods and must call initFragment while creating
 * their view, before onActivityCreated sets up pull-to-refresh. While resumed, a main-thread
 * Handler polls the live channels every minute, and EventBus events for profile changes, consent
 * and my-list updates trigger a reload between onStart and onStop.
 */
package pt.iol.tviplayer.android.videos;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.chartbeat.androidsdk.Tracker;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.viewpagerindicator.CirclePageIndicator;

import it.sephiroth.android.library.widget.AdapterView;
import it.sephiroth.android.library.widget.HListView;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import pt.iol.iolservice2.android.IOLService2Volley;
import pt.iol.iolservice2.android.URLService;
import pt.iol.iolservice2.android.new_models.DestaqueItem;
import pt.iol.iolservice2.android.new_models.HomePageContentArrayResponse;
import pt.iol.iolservice2.android.new_models.HomePageContentElem;
import pt.iol.iolservice2.android.new_models.LiveItem;
import pt.iol.iolservice2.android.new_models.Multimedia;
import pt.iol.iolservice2.android.new_models.NewProgramModel;
import pt.iol.iolservice2.android.new_models.NewRail;
import pt.iol.iolservice2.android.retrofit.client.APIClient;
import pt.iol.iolservice2.android.retrofit.client.APIMultiProfileClient;
import pt.iol.iolservice2.android.retrofit.client.APITVIPlayerV2;
import pt.iol.iolservice2.android.retrofit.models.responses.MultiProfilesResponse;
import pt.iol.iolservice2.android.retrofit.models.responses.MyListDTO;
import pt.iol.iolservice2.android.retrofit.models.responses.MyListMultimedia;
import pt.iol.iolservice2.android.retrofit.models.responses.SyncVideoProgressBody;
import pt.iol.iolservice2.android.retrofit.models.responses.VideoProgressInfoDTO;
import pt.iol.iolservice2.android.retrofit.models.responses.VideoProgressResponse;
import pt.iol.tviplayer.android.MainActivity;
import pt.iol.tviplayer.android.R;
import pt.iol.tviplayer.android.TVIPlayerApp;
import pt.iol.tviplayer.android.adapters.ChannelsListAdapter;
import pt.iol.tviplayer.android.adapters.ContinueWatchingAdapter;
import pt.iol.tviplayer.android.adapters.DestaquesAdapter;
import pt.iol.tviplayer.android.adapters.MyListProgramsAdapter;
import pt.iol.tviplayer.android.adapters.PopularesGridAdapter;
import pt.iol.tviplayer.android.adapters.ProgramsListAdapter;
import pt.iol.tviplayer.android.analytics.AnalyticsConstants;
import pt.iol.tviplayer.android.analytics.FirebaseAnalyticsEvent;
import pt.iol.tviplayer.android.events.ChangedProfileEvent;
import pt.iol.tviplayer.android.events.ConsentReceivedEvent;
import pt.iol.tviplayer.android.events.MyListUpdatedEvent;
import pt.iol.tviplayer.android.listeners.ErrorMessageListener;
import pt.iol.tviplayer.android.utils.Utils;
import pt.iol.tviplayer.android.views.MainNewsTabView;
import pt.iol.utils.UtilsService;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements the tab listener so a tab bar can switch lists; tab 3, the latest-videos tab, is the
 * only value that this class acts on.
 */
public abstract class PopularesOuUltimasGrid extends Fragment
        implements
        MainNewsTabView.OnTabSelectedListener {

    /**
     * Rail type of program rails; the first rail of this type marks where the continue-watching
     * and my-list rails are inserted.
     */
    private static final String RAIL_TYPE_PROGRAMS = "PROGRAMA";
    /**
     * Compared, ignoring case, with rail titles after UtilsService.normalizeString; a rail with
     * this title feeds the latest-videos list instead of a normal rail.
     */
    private static final String RAIL_LAST = "ultimos";
    /**
     * Compared with a program's tipoDestaque and with the rail type when a program is opened, to
     * decide whether it opens as a season.
     */
    private static final String TYPE_HIGHLIGHT_SEASON = "TEMPORADA";
    /**
     * Season rails are parsed and drawn exactly like program rails.
     */
    private static final String RAIL_TYPE_SEASON = "TEMPORADA";
    /**
     * Plain VOD rails are drawn as horizontal video lists, the same as the horizontal type.
     */
    private static final String RAIL_TYPE_VOD = "VOD";
    private static final String RAIL_TYPE_VOD_HORIZONTAL = "VODHORIZONTAL";
    /**
     * Not handled by the response switch, so this type is only ever produced by
     * addContinueWatchingRail.
     */
    private static final String RAIL_TYPE_VOD_HORIZONTAL_CAV = "VODHORIZONTALCAV"; // continue a ver destaques
    /**
     * Built locally by addMyListRail from the stored "myList" JSON; the server response is never
     * sorted into this type.
     */
    private static final String RAIL_TYPE_MY_LIST = "MYLIST";
    /**
     * With consent, an ad placeholder is put before every element whose index is a non-zero
     * multiple of this value. Seven videos give e0 e1 e2 ad e3 e4 e5 ad e6, nine entries in all.
     */
    private static final int AD_INTERVAL = 3;
    /**
     * Current list tab; compared with the value passed to onTabSelected so a repeat selection does
     * nothing.
     */
    protected int selectedTab;
    /**
     * Countdown timers keyed by live item id, so onPause and onResume can cancel the timer of each
     * current channel.
     */
    private Map<String, CountDownTimer> countDownTimers;
    protected View view;
    /**
     * Live channels from the latest home load or minute poll; liveItems replaces this list on
     * every update.
     */
    private List<LiveItem> emissoes = new LinkedList<>();
    /**
     * Latest videos with ad placeholders mixed in, so click positions index this list, ads
     * included.
     */
    protected List<Multimedia> multimediaUltimos;
    /**
     * Rails ready for drawing, rebuilt by homeFeatures on each successful load and emptied on
     * failure.
     */
    private List<NewRail> homeFeatureList = new LinkedList<>();
    /**
     * Featured carousel items; public, and replaced rather than cleared on every load.
     */
    public List<DestaqueItem> destaquesList = new LinkedList<>();
    protected IOLService2Volley service;
    /**
     * Set once the live part of a load has been handled, even when the response had no live rail.
     */
    private boolean gotEmissoes;
    /**
     * Set once the featured part has been handled, found or not.
     */
    private boolean gotDestaques;
    /**
     * Set by homeFeatures or by the error paths; the last of the three flags that setDestaquesMain
     * waits for.
     */
    private boolean gotHomeFeatures;
    /**
     * False until the first onResume finishes, so only later resumes cancel the countdown timers
     * again.
     */
    protected boolean isCreated;
    protected DestaquesAdapter destaquesAdapter;
    protected CirclePageIndicator pageIndicator;
    protected ViewPager viewPagerDestaques;
    protected SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Static, so one handler and one poll runnable are shared by every instance of every subclass;
     * onResume replaces both.
     */
    private static Handler handler = new Handler(Looper.getMainLooper());
    private static Runnable runnable;
    protected MainActivity activity;
    /**
     * Replaced each time setChannelsList runs; liveItems refreshes whichever adapter was created
     * last.
     */
    private ChannelsListAdapter channelsListAdapter;
    protected RecyclerView channelsList;
    protected RecyclerView continueWatchingRecyclerView;
    protected ContinueWatchingAdapter continueWatchingAdapter;
    /**
     * Overlay shown while a my-list removal request is in flight.
     */
    private View loadingOverlay;
    /**
     * Reloads the home content when the "pcav_updated" flag is set and the stored
     * continue-watching data is non-empty, so rails built from stale local progress are rebuilt.
     * The flag is then removed, and the fragment registers for events. Registering here means
     * sticky events posted while stopped are delivered now.
     */
    @Override
    public void onStart() {
        super.onStart();
        SharedPreferences prefs = Utils.getPreferences(getContext());
        String pcav = prefs.getString("_tviplayer_pcav", "");
        boolean pcavUpdated = prefs.getBoolean("pcav_updated", false);
        
        if (pcavUpdated && !TextUtils.isEmpty(pcav)) {
            setupDestaquesAndPopulares(true);
        }
        
        // commit writes synchronously, so the flag is already gone if the fragment is stopped and
        // started again straight away.
        prefs.edit().remove("pcav_updated").commit();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();

        // Puts false and removes the same key in one editor; after commit the key is absent, which
        // onStart reads as false.
        Utils.getPreferences(getContext()).edit()
                .putBoolean("pcav_updated", false)
                .remove("pcav_updated")
                .commit();
        // Pairs with the registration in onStart, so events only reach a started fragment.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Sticky, so a profile change posted while this fragment was stopped is still handled on the
     * next onStart. Removing the sticky event makes sure it is handled once, not again on every
     * later registration.
     */
    @Subscribe(sticky = true)
    public void onChangedProfileEvent(ChangedProfileEvent event) {
        ChangedProfileEvent stickyEvent = EventBus.getDefault()
                .getStickyEvent(ChangedProfileEvent.class);
        if (stickyEvent != null)
            EventBus.getDefault().removeStickyEvent(stickyEvent);

        // The sticky copy is removed before this check, so an event without a profile id is
        // dropped and not delivered again.
        if (event == null || event.getProfileId() == null)
            return;

        // A saved my-list that was fetched for a different profile is removed before reloading, so
        // addMyListRail cannot show another profile's programs.
        if (getContext() != null) {
            SharedPreferences.Editor editor = Utils.getPreferences(getContext()).edit();
            MultiProfilesResponse selectedProfile = Utils.getCurrentProfile(getContext());
            MyListDTO currentList = Utils.getMyList(getContext());
            if (currentList != null && !selectedProfile.getId().equals(currentList.getPerfilId())) {   // saved list belongs to another profile, drop it
                editor.remove("myList");
                editor.apply();
            }
        }

        // The old rails and their views are cleared before the new request, so the previous
        // profile's rails are not shown while it runs.
        homeFeatureList.clear();
        
        if (view != null) {
            LinearLayout homeFeaturesContainer = view.findViewById(R.id.home_features);
            if (homeFeaturesContainer != null) {
                homeFeaturesContainer.removeAllViews();
            }
        }
        

        // The flags are reset so setDestaquesMain waits for the new response before calling
        // setDestaques.
        gotEmissoes = false;
        gotDestaques = false;
        gotHomeFeatures = false;
        
        // Reloads as a refresh, which also updates the featured adapter in place when it already
        // exists.
        getHomePageContent(true);
    }

    /**
     * The host must be MainActivity; any other context makes this cast throw ClassCastException.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (MainActivity) context;
    }

    /**
     * Receives multimediaUltimos with its ad placeholders, right after
     * updatePopularesOuUltimasList has been called with the same list.
     */
    public abstract void setAdapter(List<Multimedia> multimedias);

    /**
     * Hook with an empty body, which subclasses may override.
     */
    protected void getVideos(boolean forceUpdate, int startPosition) {}

    /**
     * Called only by setDestaquesMain, once the live, featured and rails parts of a load have all
     * been handled.
     */
    public abstract void setDestaques(List<NewRail> homeFeaturesList, List<LiveItem> emissoes,
            List<DestaqueItem> destaquesList, List<Multimedia> multimedias,
            boolean isRefresh);

    /**
     * Subclasses must call this while creating their view. setupSwipe, showErrorMessage and the
     * rail builders all use the view stored here, and the activity must already be attached
     * because its service is read.
     */
    public View initFragment(final LayoutInflater inflater, final ViewGroup container) {
        view = inflater.inflate(R.layout.popularesgrid, container, false);
        service = activity.getVolleyService();
        multimediaUltimos = new ArrayList<>();
        // Both layouts start on tab 3, the latest-videos tab handled by getURL, onItemListClick
        // and onTabSelected.
        if (activity.isTablet()) {
            selectedTab = 3;
        } else {
            selectedTab = 3;
        }
        
        // Looked up once here; the show and hide helpers do nothing when the layout lacks this
        // view.
        loadingOverlay = view.findViewById(R.id.loading_overlay_home);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setupSwipe();
    }

    private void setupSwipe() {
        // The layout must contain this SwipeRefreshLayout; the load callbacks stop its spinner on
        // every result.
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.populares_grid_refresh_layout);
        swipeRefreshLayout.setColorSchemeResources(R.color.branco);
        swipeRefreshLayout.setProgressBackgroundColorSchemeResource(R.color.amarelo);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // A manual pull reloads everything as a refresh, updating the featured adapter in
                // place.
                setupDestaquesAndPopulares(true);
            }
        });
    }

    /**
     * Cancels the countdown of each current live channel and stops the minute poll, so no timer or
     * network callback keeps running while paused.
     */
    @Override
    public void onPause() {
        
        // Timers are looked up by the ids of the current emissoes entries, and entries without an
        // id are skipped.
        if (countDownTimers != null && emissoes != null) {
            for (LiveItem emissao : emissoes) {
                if (emissao.getId() != null) {
                    CountDownTimer countDownTimer = countDownTimers.get(emissao.getId());
                    if (countDownTimer != null)
                        countDownTimer.cancel();
                }
            }
        }
        // Removes the pending poll; the runnable is created again in onResume.
        if (handler != null && runnable != null)
            handler.removeCallbacks(runnable);
        super.onPause();
    }

    /**
     * Records the home screen view with each analytics service, then starts polling live channels.
     */
    @Override
    public void onResume() {
        super.onResume();
        TVIPlayerApp.getInstance().getAnalyticsManager().trackScreen(AnalyticsConstants.Screen.INICIO);
        TVIPlayerApp.getInstance().getFirebaseAnalyticsManager()
                .trackScreenEvent(new FirebaseAnalyticsEvent(AnalyticsConstants.Screen.INICIO.getLabel(),
                        FirebaseAnalyticsEvent.ContentType.LIST.getLabel()));
        TVIPlayerApp.getInstance().screenViewWeborama(AnalyticsConstants.Screen.INICIO.getLabel());
        if (activity != null && activity.getBaseContext() != null)
            Tracker.trackView(activity.getBaseContext(), AnalyticsConstants.Screen.INICIO.getLabel(),
                    AnalyticsConstants.Screen.INICIO.getLabel());

        // A new handler and runnable are created on each resume; the previous runnable was removed
        // in onPause.
        handler = new Handler(Looper.getMainLooper());
        // Each run requests the live channels and reschedules itself for 60000 ms later, one
        // minute. The reschedule happens right after the request is sent, so polling continues
        // whether or not the request succeeds.
        runnable = new Runnable() {
            public void run() {
                APITVIPlayerV2.INSTANCE.getLives(new Callback<HomePageContentElem>() {
                    @Override
                    public void onResponse(Call<HomePageContentElem> call, Response<HomePageContentElem> response) {
                        // Only a 200 response with a body replaces the channel list; failures are
                        // ignored and the next poll tries again.
                        if (response.body() != null && response.code() == 200) {
                            liveItems(response.body());
                        }
                    }

                    @Override
                    public void onFailure(Call<HomePageContentElem> call, Throwable t) {
                    }
                });
                handler.postDelayed(this, 60000);
            }
        };
        // A zero delay runs the first poll on the next pass of the main looper, without waiting a
        // minute.
        handler.postDelayed(runnable, 0);
        // On every resume after the first, the countdown timers of the current channels are
        // cancelled again.
        if (isCreated) {
            if (countDownTimers != null && emissoes != null) {
                for (LiveItem emissao : emissoes) {
                    if (emissao.getId() != null) {
                        CountDownTimer countDownTimer = countDownTimers.get(emissao.getId());
                        if (countDownTimer != null)
                            countDownTimer.cancel();
                    }
                }
            }
        }
        isCreated = true;
    }

    /**
     * Clears the service cache, stops the poll and recycles the view tree when the fragment is
     * destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (activity != null)
            activity.getVolleyService().clearCache();
        if (handler != null && runnable != null)
            handler.removeCallbacks(runnable);
        Utils.recycleView(view);
        System.gc();
    }

    /**
     * Builds a "Multimedia" URLService; only the value 3 switches it to the latest-videos URL, and
     * any other value keeps the default.
     */
    public URLService getURL(int selectedCauses) {
        URLService urlService = new URLService(activity, "Multimedia");
        if (selectedCauses == 3) {
            urlService.setURLUltimos();
        }
        return urlService;
    }

    /**
     * Reloads after consent arrives, because multimediasItems reads the "consent" preference to
     * decide whether to put ad placeholders in the latest list.
     */
    @Subscribe
    public void onConsentReceivedEvent(ConsentReceivedEvent event) {
        getHomePageContent(true);
    }

    /**
     * Sticky for the same reason as the profile event: an update posted while stopped is handled
     * once on the next start.
     */
    @Subscribe(sticky = true)
    public void myListUpdatedEvent(MyListUpdatedEvent event) {
        MyListUpdatedEvent stickyEvent = EventBus.getDefault()
                .getStickyEvent(MyListUpdatedEvent.class);
        if (stickyEvent != null)
            EventBus.getDefault().removeStickyEvent(stickyEvent);

        if (event == null || event.getProfileId() == null)
            return;

        // Reloads without the refresh flag, so Utils.getMyList is not called first and an existing
        // featured adapter is not updated in place.
        getHomePageContent(false);

    }

    /**
     * Entry point for subclasses and for onStart and pull-to-refresh; it only forwards to
     * getHomePageContent.
     */
    protected void setupDestaquesAndPopulares(boolean isRefreshing) {
        getHomePageContent(isRefreshing);
    }
    
    /**
     * Sends one request for all home content and splits the answer into the live, featured, latest
     * and rails parts. Each part sets its flag so setDestaquesMain can draw once everything is
     * ready. When refreshing, Utils.getMyList is called first.
     */
    private void getHomePageContent(boolean isRefreshing) {
        if (isRefreshing) {
            Utils.getMyList(getContext());
        }
        
        // Both callback paths end by calling setDestaquesMain and stopping the refresh spinner, so
        // the screen leaves its loading state on success, empty answer or failure.
        Callback<HomePageContentArrayResponse> callback = new Callback<HomePageContentArrayResponse>() {
            @Override
            public void onResponse(Call<HomePageContentArrayResponse> call,
                                   Response<HomePageContentArrayResponse> response) {
                // A response counts as content only when it is a 200 with a non-empty element
                // list; anything else takes the empty-response branch and shows the error message.
                if (response != null && response.code() == 200 && response.body() != null
                        && response.body().getHomePageContentElem() != null
                        && response.body().getHomePageContentElem().size() > 0
                    ) {
                    List<HomePageContentElem> elems = response.body().getHomePageContentElem();
                    List<HomePageContentElem> homeFeatures = new LinkedList<>();
                    List<HomePageContentElem> ultimosList = new LinkedList<>();
                    List<HomePageContentElem> destaquesList = new LinkedList<>();
                    
                    // Position of the first PROGRAMS rail, where myList and continue watching go
                    int myListOrContinueRailPosition = -1;
                    
                    // Separate content
                    HomePageContentElem liveElem = null;
                    HomePageContentElem destaquesElem = null;
                    // One pass sorts every element by rail type, while the "last" title check runs
                    // separately. Elements of types not listed in the switch are dropped, except
                    // that a title match still puts them in ultimosList.
                    for (HomePageContentElem elem : elems) {
                        // Handle different rail types
                        switch(elem.getRailType()) {
                            case RAIL_TYPE_PROGRAMS:
                                // If we haven't encountered a PROGRAMS rail yet, mark its position
                                if (myListOrContinueRailPosition == -1) {
                                    // Stores the index the rail will have in homeFeatures. With a
                                    // response of VOD, TEMPORADA, PROGRAMA, PROGRAMA, the value is
                                    // 2.
                                    myListOrContinueRailPosition = homeFeatures.size();
                                }
                                homeFeatures.add(elem);
                                break;
                                
                            case RAIL_TYPE_VOD:
                            case RAIL_TYPE_SEASON:
                            case RAIL_TYPE_VOD_HORIZONTAL:
                                homeFeatures.add(elem);
                                break;
                                
                            case "LIVE":
                                // Only one live element is kept; if the response had several, the
                                // last one wins.
                                liveElem = elem;
                                break;
                                
                            case "DESTAQUE":
                                // Like the live rail, only the last featured element in the
                                // response is used.
                                destaquesElem = elem;
                                break;
                        }
                        
                        // Handle special "last" rail
                        if (RAIL_LAST.equalsIgnoreCase(
                                UtilsService.normalizeString(elem.getRailTitle()))) {
                            // Matched by title whatever its type, so a VOD rail titled like this
                            // is in both lists; homeFeatures later drops it from the rails.
                            ultimosList.add(elem);
                        }
                    }

                    // If we found a PROGRAMS rail, insert the extra rails before it
                    if (myListOrContinueRailPosition != -1) {
                        // Create list with just the continue watching rail
                        List<HomePageContentElem> continueWatchingRail = new LinkedList<>();
                        // addContinueWatchingRail puts its rail at index 0 of the empty list and
                        // addMyListRail puts its rail at index 1 after it, giving [CAV, MYLIST] or
                        // just one of them. With the position 2 example, the rails become VOD,
                        // TEMPORADA, CAV, MYLIST, PROGRAMA, PROGRAMA.
                        continueWatchingRail = addContinueWatchingRail(continueWatchingRail);
                        
                        // Add the myList rail to the same list
                        continueWatchingRail = addMyListRail(continueWatchingRail);
                        
                        // Add the myList and continue watching rails before the first PROGRAMS rail
                        homeFeatures.addAll(myListOrContinueRailPosition, continueWatchingRail);
                    } else {
                        // Create list with just the continue watching rail
                        List<HomePageContentElem> continueWatchingRail = new LinkedList<>();
                        // Same pair of local rails as the other branch; only where they are
                        // inserted differs.
                        continueWatchingRail = addContinueWatchingRail(continueWatchingRail);
                        
                        // Add the myList rail to the same list
                        continueWatchingRail = addMyListRail(continueWatchingRail);
                        
                        // No PROGRAMS rail, so add them at the top
                        homeFeatures.addAll(0, continueWatchingRail);
                    }
                    
                    // Process live content. A response without a LIVE or DESTAQUE rail still
                    // sets that rail's flag, so setDestaquesMain does not wait for it.
                    if (liveElem != null) {
                        // Parses the channels, sets gotEmissoes and refreshes the channel adapter
                        // if one exists.
                        liveItems(liveElem);
                    } else {
                        gotEmissoes = true;
                    }
                    
                    // Process featured content
                    if (destaquesElem != null) {
                        // Parses the carousel items and sets gotDestaques; a refresh also pushes
                        // them into an existing adapter.
                        destaquesItems(destaquesElem, isRefreshing);
                    } else {
                        gotDestaques = true;
                    }
        
                    // Process recent videos
                    multimediasItems(ultimosList, isRefreshing);
                    
                    // Set up home features
                    homeFeatures(homeFeatures, isRefreshing);

                    // Redraws the rails straight away in the current layout, without waiting for
                    // the subclass's setDestaques, so an already shown screen shows the new rails.
                    forceRefreshHomeFeatures();

                } else {
                    // Handle empty response
                    gotEmissoes = true;
                    // An empty or failed answer leaves every part empty and sets all flags, so
                    // setDestaquesMain still runs and the subclass draws an empty screen under the
                    // error message.
                    emissoes = new LinkedList<>();
                    destaquesList = new LinkedList<>();
                    gotDestaques = true;
                    homeFeatureList = new ArrayList<>();
                    gotHomeFeatures = true;
                    showErrorMessage(true);
                }
                
                // Runs after both branches; it calls setDestaques only if all three flags are set
                // at this point.
                setDestaquesMain(isRefreshing);
                swipeRefreshLayout.setRefreshing(false);
            }

            // A failed request clears every part, empties an existing carousel when refreshing,
            // and still calls setDestaquesMain and stops the spinner before showing the error
            // message.
            @Override
            public void onFailure(Call<HomePageContentArrayResponse> call, Throwable t) {
                gotEmissoes = true;
                emissoes = new LinkedList<>();
                destaquesList = new LinkedList<>();
                gotDestaques = true;
                if (isRefreshing && destaquesAdapter != null) {
                    destaquesAdapter.updateList(new LinkedList<>());
                }
                // The same list object is passed on and then cleared, so a subclass that keeps
                // this reference ends up holding an empty list.
                updatePopularesOuUltimasList(3, multimediaUltimos);
                multimediaUltimos.clear();
                homeFeatureList = new ArrayList<>();
                gotHomeFeatures = true;
                setDestaquesMain(isRefreshing);
                swipeRefreshLayout.setRefreshing(false);
                showErrorMessage(true);
            }
        };
    
        // The request runs asynchronously; Retrofit delivers both callbacks on the Android main
        // thread, where the views are changed.
        APITVIPlayerV2.INSTANCE.getHomePrograms(callback);
    }

    /**
     * Rebuilds the rails inside the stickyListView view, whose home_features container
     * setHomeFeaturesList clears and fills; nothing happens before the view exists or when that
     * view is not in the layout.
     */
    private void forceRefreshHomeFeatures() {
        if (view != null) {
            if (homeFeatureList != null) {
                View mListView = view.findViewById(R.id.stickyListView);
                if (mListView != null) {
                    setHomeFeaturesList(mListView, homeFeatureList);
                }
            }
        }
    }


    /**
     * Builds a "Continuar a Ver" rail from two stored JSON strings: "_tviplayer_cav" (a
     * VideoProgressResponse) and "_tviplayer_pcav" (a list of sync bodies). It merges their videos
     * for the current profile by video id and keeps only those started but not finished.
     */
    private List<HomePageContentElem> addContinueWatchingRail(List<HomePageContentElem> homeFeatures) {
        Context context = getContext();
        if (context == null) return homeFeatures;
        
        SharedPreferences prefs = Utils.getPreferences(context);
        String cavString = prefs.getString("_tviplayer_cav", "");
        String pcavString = prefs.getString("_tviplayer_pcav", "");

        // If both are empty, check for continue to watch info as fallback
        if (TextUtils.isEmpty(cavString) && TextUtils.isEmpty(pcavString)) {
            // With no stored data at all, a sync is requested and no rail is added; the rail can
            // appear on a later load once data has been stored.
            Utils.syncWatchingInfo(context, Boolean.FALSE);
            return homeFeatures;
        }
        
        // Any exception while parsing or reading the profile is logged, and the list comes back
        // without a continue-watching rail.
        try {
            Type videoResponseType = new TypeToken<VideoProgressResponse>(){}.getType();
            Type syncBodyListType = new TypeToken<List<SyncVideoProgressBody>>(){}.getType();
            
            Map<String, VideoProgressInfoDTO> unifiedVideosMap = new HashMap<>();
            
            String currentProfileId = Utils.getCurrentProfile(context).getId();
            
            // Process CAV (VideoProgressResponse)
            if (!TextUtils.isEmpty(cavString)) {
                VideoProgressResponse cavResponse = new Gson().fromJson(cavString, videoResponseType);
                
                // A CAV response saved for another profile is ignored; a video qualifies only when
                // its percent is strictly between 0.0 and 1.0, so 0.0 and 1.0 are both left out.
                if (cavResponse != null && cavResponse.getPerfilId().equals(currentProfileId) && cavResponse.getVideos() != null) {
                    for (VideoProgressInfoDTO video : cavResponse.getVideos()) {
                        if (video.getId() != null && video.getPercent() > 0.0 && video.getPercent() < 1.0) {
                            unifiedVideosMap.put(video.getId(), video);
                        }
                    }
                }
            }
            
            // Process PCAV (List<SyncVideoProgressBody>)
            if (!TextUtils.isEmpty(pcavString)) {
                // PCAV entries are applied after CAV, so they overwrite it. Example: CAV has A at
                // 0.4 and B at 0.7; PCAV for this profile has B at 1.0 and C at 0.2. The result is
                // {A, C}, because the finished B is removed.
                List<SyncVideoProgressBody> pcavList = new Gson().fromJson(pcavString, syncBodyListType);
                
                if (pcavList != null) {
                    for (SyncVideoProgressBody body : pcavList) {
                        // Bodies of other profiles, or without a profile id or video list, are
                        // skipped until the first match.
                        if (body.getPerfilId() != null && body.getPerfilId().equals(currentProfileId) && body.getVideos() != null) {
                            // Process each video in the body
                            for (VideoProgressInfoDTO video : body.getVideos()) {
                                if (video.getId() != null) {
                                    // If video is not watched, add it
                                    if (video.getPercent() > 0.0 && video.getPercent() < 1.0) {
                                        unifiedVideosMap.put(video.getId(), video);
                                    } else if (unifiedVideosMap.containsKey(video.getId())) {
                                        unifiedVideosMap.remove(video.getId());
                                    }
                                }
                            }
                            // Only the first entry of the current profile is used
                            break;
                        }
                    }
                }
            }
            
            // Convert map values to list
            List<VideoProgressInfoDTO> continueWatchingVideos = new ArrayList<>(unifiedVideosMap.values());

            // Order videos by last watched date
            Collections.sort(continueWatchingVideos, (v1, v2) ->
                    Long.compare(v2.getDate(), v1.getDate())); // Most recent first

            // The rail is built even when no video qualifies; setHomeFeaturesList hides the title
            // and list of an empty continue-watching rail. The videos are in descending date
            // order, so the largest date comes first.
            HomePageContentElem continueWatchingRail = new HomePageContentElem(
                    "Continuar a Ver",
                    RAIL_TYPE_VOD_HORIZONTAL_CAV,
                    continueWatchingVideos
            );
            
            // Index 0 in the list passed in; both callers pass an empty list, so addMyListRail
            // then places its rail after this one.
            homeFeatures.add(0, continueWatchingRail);
        } catch (Exception e) {
            Log.e("ContinueWatching", "Error creating continue watching rail", e);
        }
        
        return homeFeatures;
    }
    
    /**
     * Builds the "A minha lista" rail from the stored "myList" JSON when its program map is
     * non-empty. Otherwise, or when parsing fails, the list comes back unchanged.
     */
    private List<HomePageContentElem> addMyListRail(List<HomePageContentElem> homeFeatures) {
        Context context = getContext();
        if (context == null) return homeFeatures;
        
        SharedPreferences prefs = Utils.getPreferences(context);
        String myListJson = prefs.getString("myList", "");
        
        if (!TextUtils.isEmpty(myListJson)) {
            try {
                MyListDTO myListDTO = new Gson().fromJson(myListJson, MyListDTO.class);
                
                // A missing, null or empty program map adds no my-list rail at all, so nothing is
                // drawn for it.
                if (myListDTO != null && myListDTO.getProgramasMap() != null && !myListDTO.getProgramasMap().isEmpty()) {
                    // Convert programsMap to JsonArray for elems
                    JsonArray elemsArray = new JsonArray();
                    Gson gson = new Gson();
                    // Each program is turned into a JSON tree so the rail's elems holds the same
                    // programs as JSON, like rails that come from the server.
                    for (MyListMultimedia program : myListDTO.getProgramasMap().values()) {
                        JsonElement programElem = gson.toJsonTree(program);
                        elemsArray.add(programElem);
                    }
                    
                    // Create myList rail
                    HomePageContentElem myListRail = new HomePageContentElem(
                            "A minha lista",
                            "MYLIST",
                            myListDTO.getProgramas(),  // Pass the programs list directly
                            true
                    );
                    
                    // elems is set by reflection on the private field named "elems"; if that field
                    // is renamed, getDeclaredField throws NoSuchFieldException, the catch logs it,
                    // and no rail is added.
                    Field elemsField = HomePageContentElem.class.getDeclaredField("elems");
                    elemsField.setAccessible(true);
                    // The rail then goes in at index min(1, size): at 0 in an empty list, and at 1
                    // after a continue-watching rail.
                    elemsField.set(myListRail, elemsArray);
                    
                    // After the continue watching rail, if there is one
                    homeFeatures.add(Math.min(1, homeFeatures.size()), myListRail);
                }
            } catch (Exception e) {
                Log.e("MyList", "Error creating my list rail", e);
            }
        }
        
        return homeFeatures;
    }

    /**
     * Turns each response element into a NewRail according to its type. Program and season rails
     * get programs, VOD rails get videos, the continue-watching rail gets its progress entries and
     * the my-list rail gets its programs. Unknown types and VOD rails titled like the latest list
     * are dropped.
     */
    private void homeFeatures(List<HomePageContentElem> homeFeatures, boolean isRefresh) {

        Gson gson = new GsonBuilder().create();
        homeFeatureList = new ArrayList<>();

        Type listProgramsType = new TypeToken<List<NewProgramModel>>() {
        }.getType();
        Type listVODType = new TypeToken<List<Multimedia>>() {
        }.getType();
        Type listMyListType = new TypeToken<List<MyListMultimedia>>() {
        }.getType();

        // Declared outside the loop, so every NewRail built after a MYLIST rail also carries that
        // list; setHomeFeaturesList reads it only for rails of the MYLIST type.
        List<MyListMultimedia> myList = null;

        for (HomePageContentElem homeFeature : homeFeatures) {
            List<NewProgramModel> programs = new LinkedList<>();
            List<Multimedia> vods = new LinkedList<>();
            List<VideoProgressInfoDTO> videosCAV = new LinkedList<>();

            // Trimmed and normalized so the latest-list title check matches the one used when
            // splitting the response.
            String normalizedTitle = UtilsService.normalizeString(homeFeature.getRailTitle()).trim();
            boolean found = true;
            // The checks run in order, and each type ignores case; the VOD check comes before the
            // season check, and VOD rails with the latest title fall through to found = false.
            if (RAIL_TYPE_PROGRAMS.equalsIgnoreCase(homeFeature.getRailType())) {
                programs = gson.fromJson(homeFeature.getElems(), listProgramsType);
            } else if ((RAIL_TYPE_VOD_HORIZONTAL.equalsIgnoreCase(homeFeature.getRailType())
                    || RAIL_TYPE_VOD.equalsIgnoreCase(homeFeature.getRailType())) && !RAIL_LAST.equalsIgnoreCase(normalizedTitle)) {
                vods = gson.fromJson(homeFeature.getElems(), listVODType);
            }else if (RAIL_TYPE_SEASON.equalsIgnoreCase(homeFeature.getRailType())) {
                programs = gson.fromJson(homeFeature.getElems(), listProgramsType);
            }else if (RAIL_TYPE_VOD_HORIZONTAL_CAV.equalsIgnoreCase(homeFeature.getRailType())) {
                // Takes the entries addContinueWatchingRail gave the constructor; they are not
                // parsed from elems.
                videosCAV = homeFeature.getContinueWatchingVideos();
                if(videosCAV == null || videosCAV.isEmpty()){
                    // rail is still added; the view hides it when it has no elements
                }
            }else if (RAIL_TYPE_MY_LIST.equalsIgnoreCase(homeFeature.getRailType())) {
                // Get the programsMyList list
                myList = homeFeature.getProgramsMyList();
            }
            else
                found = false;
            
            // Only recognised rails are added, each in the order of the element list, so the
            // screen shows rails in the same order.
            if (found){
                NewRail newRail = new NewRail(homeFeature.getRailTitle(), homeFeature.getRailType(),
                        programs, vods, videosCAV, myList);
                homeFeatureList.add(newRail);
            }
        }
        // Set even if no rail was recognised, so an empty list of rails does not block
        // setDestaquesMain.
        gotHomeFeatures = true;
    }

    /**
     * Builds multimediaUltimos from the latest rail, mixing in ad placeholders when the user has
     * consented. It then passes the list to the subclass through updatePopularesOuUltimasList and
     * setAdapter.
     */
    private void multimediasItems(List<HomePageContentElem> ultimosList,
            boolean isRefresh) {
        Gson gson = new GsonBuilder().create();
        Context context = getContext();
        // Falls back to the view's context when the fragment is detached; with neither, the latest
        // list is left as it was.
        if (context == null && view != null)
            context = view.getContext();

        if (context != null) {
            Type listVODType = new TypeToken<List<Multimedia>>() {
            }.getType();
            for (HomePageContentElem ultimo : ultimosList) {
                List<Multimedia> elems = gson.fromJson(ultimo.getElems(), listVODType);
                SharedPreferences prefs = Utils.getPreferences(context);
                // A missing preferences object or missing key counts as no consent, so no ad
                // placeholders are added.
                boolean hasConsented = prefs != null && prefs.getBoolean("consent", false);

                // Compared with the raw title, accent included and ignoring case, while the split
                // used the normalized title; a rail whose raw title differs, for example without
                // the accent, is parsed but not shown.
                if ("últimos".equalsIgnoreCase(ultimo.getRailTitle())) {
                    // Cleared first so repeated loads replace the latest list instead of appending
                    // to it.
                    multimediaUltimos.clear();
                    for (int i = 0; i < elems.size(); i++) {
                        // Index 0 never gets an ad; for 4 videos with consent, one placeholder
                        // goes before the fourth, giving 5 entries.
                        if (hasConsented && i > 0 && i % AD_INTERVAL == 0) {
                            Multimedia adItem = new Multimedia(true); // create an item with ad true
                            multimediaUltimos.add(adItem);
                        }
                        Multimedia item = elems.get(i);
                        multimediaUltimos.add(item);
                    }
                    // The subclass is told about the new list before its adapter is set with the
                    // same list.
                    updatePopularesOuUltimasList(3, multimediaUltimos);
                    setAdapter(multimediaUltimos);
                }

            }
        }
    }


    /**
     * Parses the featured items and sets the flag; a refresh with an existing adapter updates it
     * in place. Otherwise the items reach the screen through setDestaquesMain and setDestaques.
     */
    private void destaquesItems(HomePageContentElem destaques, boolean isRefresh) {
        Gson gson = new GsonBuilder().create();
        Type listDestaquesType = new TypeToken<List<DestaqueItem>>() {
        }.getType();
        destaquesList = gson.fromJson(destaques.getElems(), listDestaquesType);
        gotDestaques = true;
        if (isRefresh && destaquesAdapter != null) {
            destaquesAdapter.updateList(destaquesList);
        }
    }

    /**
     * Used both by the home load and by the minute poll. It replaces emissoes with the parsed
     * channels, stores them on the element and refreshes the current channel adapter when one
     * exists.
     */
    private void liveItems(HomePageContentElem liveElems) {
        Gson gson = new GsonBuilder().create();
        Type listLivesType = new TypeToken<List<LiveItem>>() {
        }.getType();
        // Gson returns null when elems is null, and addAll would then throw; the channel list is
        // expected to be present whenever a live rail is.
        List<LiveItem> channels = gson.fromJson(liveElems.getElems(), listLivesType);
        liveElems.setLives(channels);
        gotEmissoes = true;
        emissoes = new LinkedList<>();
        emissoes.addAll(channels);

        if (channelsListAdapter != null) {
            channelsListAdapter.clearAll();
            channelsListAdapter.addAll(emissoes);
            channelsListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Drops the entry at this position only when it is null; an out-of-range position, or a
     * non-null entry, leaves the list unchanged.
     */
    private void getDiretoCanal(int position) {
        if (emissoes != null && position < emissoes.size() && emissoes.get(position) == null) {
            emissoes.remove(position);
        }
    }

    /**
     * Starts a timer for milli plus 10 s, ticking every second, and stores it under the id of the
     * channel at this position. countDownTimers must already exist and the position must be valid
     * in emissoes.
     */
    private void verifyCountDown(final int position, final long milli) {
        CountDownTimer countDownTimer = new CountDownTimer(milli + (10 * 1000), 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                if (emissoes != null && !emissoes.isEmpty()) {
                    // The adapter refreshes when the seconds part of the remaining time is zero.
                    // For milli = 125000 the timer runs 135000 ms, and refreshes happen at 120000
                    // and 60000 ms remaining.
                    int seconds = (int) (millisUntilFinished / 1000 % 60);
                    if (seconds == 0 && channelsListAdapter != null) {
                        channelsListAdapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onFinish() {
                // When the timer ends the channel list is redrawn, and with a network the entry at
                // this position is checked by getDiretoCanal.
                if (channelsListAdapter != null) {
                    channelsListAdapter.notifyDataSetChanged();
                }
                if (Utils.isNetworkAvailable(activity))
                    getDiretoCanal(position);
            }
        };
        countDownTimer.start();
        countDownTimers.put(emissoes.get(position).getId(), countDownTimer);
    }

    /**
     * Fills the three sections of a layout in a fixed order: channels, featured carousel, then
     * rails.
     */
    protected void setViewPagerDestaques(View view, List<NewRail> homeFeature,
            List<LiveItem> emissoes, List<DestaqueItem> destaquesList,
            List<Multimedia> multimediaUltimos) {
        setChannelsList(view, emissoes);
        setDestaquesList(view, destaquesList);
        setHomeFeaturesList(view, homeFeature);
    }

    /**
     * With a network, opens the video at this position of the latest list on tab 3; on other tabs
     * nothing happens. Without a network, the error message is shown instead.
     */
    protected void onItemListClick(final int position) {
        if (!Utils.isNetworkAvailable(activity)) {
            showErrorMessage(false);
            return;
        }
        String multimediaid = "";
        String programId = "";

        if (selectedTab == 3) {
            if (position >= 0 && multimediaUltimos.get(position) != null) {
                multimediaid = multimediaUltimos.get(position).getId();
                programId = multimediaUltimos.get(position).getProgramId();
            }
        }

        // An entry with a null or empty id, such as an ad placeholder may be, opens nothing,
        // because TextUtils.isEmpty treats null as empty.
        if (!TextUtils.isEmpty(multimediaid))
            Utils.checkVodAccess(this.activity, multimediaid, programId, true, false, false);
    }


    /**
     * Like onItemListClick but without the tab check; a missing program id is sent as an empty
     * string.
     */
    protected void onItemUltimosClick(final int position) {
        if (!Utils.isNetworkAvailable(activity)) {
            showErrorMessage(false);
            return;
        }
        if (multimediaUltimos != null && multimediaUltimos.size() > 0) {
            if (multimediaUltimos.get(position) != null) {
                if (multimediaUltimos.get(position).getId() != null) {
                    String programId = "";
                    if (multimediaUltimos.get(position).getProgramId() != null) {
                        programId = multimediaUltimos.get(position).getProgramId();
                    }
                    Utils.checkVodAccess(this.activity, multimediaUltimos.get(position).getId(), programId, true, false, false);
                }
            }
        }
    }

    /**
     * Returns value limited to the range; for example clamp(12, 0, 10) is 10 and clamp(-3, 0, 10)
     * is 0.
     */
    public int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    /**
     * Shows the shared error layout and hides the subclass's views through setViewsVisibility. The
     * retry handler does nothing without a network; otherwise it reloads without the refresh flag,
     * shows the views again and hides the error layout.
     */
    protected void showErrorMessage(boolean isMainPage) {
        Utils.showErrorMessage(
                activity,
                view,
                activity.isTablet(),
                isMainPage,
                new ErrorMessageListener() {
                    @Override
                    public void onErrorShown() {
                        setViewsVisibility(View.GONE);
                    }
                },
                clicked -> {
                    // Tapping retry while offline keeps the error layout on screen until a later
                    // tap finds a network.
                    if (!Utils.isNetworkAvailable(activity)) {
                        return;
                    }

                    getHomePageContent(false);

                    setViewsVisibility(View.VISIBLE);
                    ((View) view.findViewById(R.id.errorlayout)).setVisibility(View.GONE);
                });
    }

    /**
     * Called with tab 3 whenever the latest list is rebuilt, cleared after a failure, or its tab
     * is selected again.
     */
    protected abstract void updatePopularesOuUltimasList(int newTabSelect,
            List<Multimedia> multimediaUltimos);

    /**
     * Only a change of tab is stored, and only a switch to tab 3 refreshes the latest list.
     */
    @Override
    public void onTabSelected(int newTabSelect) {
        if (this.selectedTab != newTabSelect) {
            this.selectedTab = newTabSelect;
            if (3 == newTabSelect)
                updatePopularesOuUltimasList(newTabSelect, multimediaUltimos);
        }
    }

    /**
     * Called with GONE when the error message appears and with VISIBLE after a retry.
     */
    public abstract void setViewsVisibility(int visibility);

    private ProgressDialog progressDialog;

    /**
     * Any open dialog is dismissed first, so only one progress dialog is shown at a time.
     */
    private void showProgressDialog() {
        dismissProgressDialog();
        // Show the ProgressDialog on this thread
        progressDialog = ProgressDialog.show(this.getContext(),
                "A carregar", "Por favor, aguarde...",
                true, // indeterminate progress bar (no percentage)
                false); // cancelable
    }

    /**
     * The reference is cleared after dismissing, so repeated calls are harmless.
     */
    public void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Waits until the live, featured and rails parts of the current load have all been handled.
     */
    protected void setDestaquesMain(boolean isRefresh) {
        if (gotEmissoes && gotDestaques && gotHomeFeatures) {
            setDestaques(homeFeatureList, emissoes, destaquesList, multimediaUltimos, isRefresh);
        }
    }

    /**
     * Sets up the horizontal channel row with a new adapter when the fragment is attached. The
     * title is shown only when there are channels, and a tap on a channel first asks for the
     * user's country.
     */
    protected void setChannelsList(View view, List<LiveItem> emissoes) {
        if (isAdded() && activity != null && getContext() != null) {
            channelsList = view.findViewById(R.id.channelsList);
            if (channelsList == null) {
                return;
            }
            TextView title = view.findViewById(R.id.channelsTitle);
            if (title != null) {
                if (emissoes != null && emissoes.size() > 0) {
                    title.setVisibility(View.VISIBLE);
                    title.setTypeface(Utils.getRegularFont(getContext()));
                } else
                    title.setVisibility(View.GONE);
            }

            // A new layout manager and adapter are made on every call, and the stored adapter
            // becomes the new one, so liveItems updates the list now on screen.
            LinearLayoutManager layoutManagerHorizontal = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
            channelsList.setLayoutManager(layoutManagerHorizontal);
            channelsListAdapter = new ChannelsListAdapter(getContext(), emissoes, activity, true);
            channelsList.setAdapter(channelsListAdapter);

            channelsListAdapter.setChannelListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The tapped channel is read from the view's tag, which the adapter is
                    // expected to set; a view without one does nothing.
                    LiveItem channel = (LiveItem) v.getTag();
                    if (channel != null) {
                        // Get country and continue
                        APIClient.INSTANCE.getCountry(new Callback<ResponseBody>() {
                            @Override
                            public void onResponse(Call<ResponseBody> call,
                                    Response<ResponseBody> response) {
                                if (response.isSuccessful() && response.body() != null
                                        && response.code() == 200) {
                                    try {
                                        // The body is read as text and compared with "pt" as it
                                        // is, with no trimming.
                                        String country = response.body().string();
                                        if ("pt".equals(country)) {
                                            // For this hard-coded channel id, when the country is
                                            // "pt", a warning dialog is shown and the channel is
                                            // not opened.
                                            if ("555dc2af0cf250949d24a2fa".equals(channel.getId())) {
                                                if (isAdded() && activity != null)
                                                    new AlertDialog.Builder(activity)
                                                            .setTitle(R.string.channels_tvi_reality_warn_title)
                                                            .setMessage(R.string.channels_tvi_reality_warn_desc)
                                                            .setPositiveButton(
                                                                    R.string.ok,
                                                                    (dialogInterface,
                                                                            i) -> dialogInterface
                                                                                    .dismiss())
                                                            .show();
                                                return;
                                            }
                                            // A second hard-coded channel id gets its own warning
                                            // dialog in the same way, and is not opened either.
                                            if ("66a29e4cd34ea1acf26cab28".equals(channel.getId())) {
                                                if (isAdded() && activity != null)
                                                    new AlertDialog.Builder(activity)
                                                            .setTitle(R.string.channels_tvi_vmais_warn_title)
                                                            .setMessage(R.string.channels_tvi_vmais_warn_desc)
                                                            .setPositiveButton(
                                                                    R.string.ok,
                                                                    (dialogInterface,
                                                                            i) -> dialogInterface
                                                                                    .dismiss())
                                                            .show();
                                                return;
                                            }
                                            // Every other channel opens through Utils.checkAccess
                                            // with the activity as context.
                                            if (isAdded() && activity != null)
                                                Utils.checkAccess(
                                                        activity,
                                                        channel.getId());
                                        } else
                                            // View channel
                                            if (isAdded() && activity != null)
                                                Utils.checkAccess(
                                                        getContext(),
                                                        channel.getId());
                                    } catch (IOException e) {
                                        // If the body cannot be read, the first hard-coded channel
                                        // gets a not-authorized dialog, and any other channel
                                        // opens as usual.
                                        if ("555dc2af0cf250949d24a2fa".equals(channel.getId())) {
                                            if (isAdded() && activity != null)
                                                new AlertDialog.Builder(activity)
                                                        .setTitle(R.string.vod_not_authorized_title)
                                                        .setMessage(R.string.content_not_authorized_generic)
                                                        .setPositiveButton(
                                                                R.string.vod_not_authorized_ok_btn,
                                                                (dialog, which) -> dialog
                                                                        .dismiss())
                                                        .show();
                                            return;
                                        }
                                        // View channel
                                        if (isAdded() && activity != null)
                                            Utils.checkAccess(
                                                    activity,
                                                    channel.getId());
                                    }
                                } else {
                                    // A response that is not a 200 with a body is treated like an
                                    // unreadable body: not-authorized for the first hard-coded id,
                                    // otherwise open the channel.
                                    if ("555dc2af0cf250949d24a2fa".equals(channel.getId())) {
                                        if (isAdded() && activity != null)
                                            new AlertDialog.Builder(activity)
                                                    .setTitle(R.string.vod_not_authorized_title)
                                                    .setMessage(R.string.content_not_authorized_generic)
                                                    .setPositiveButton(R.string.vod_not_authorized_ok_btn,
                                                            (dialog, which) -> dialog.dismiss())
                                                    .show();
                                        return;
                                    }
                                    // View channel
                                    if (isAdded() && activity != null)
                                        Utils.checkAccess(
                                                getContext(),
                                                channel.getId());
                                }
                            }

                            @Override
                            public void onFailure(Call<ResponseBody> call, Throwable t) {
                                // A failed country request follows the same rule, so a network
                                // error never blocks channels other than that one id.
                                if ("555dc2af0cf250949d24a2fa".equals(channel.getId())) {
                                    if (isAdded() && activity != null)
                                        new AlertDialog.Builder(activity)
                                                .setTitle(R.string.vod_not_authorized_title)
                                                .setMessage(R.string.content_not_authorized_generic)
                                                .setPositiveButton(R.string.vod_not_authorized_ok_btn,
                                                        (dialog, which) -> dialog.dismiss())
                                                .show();
                                    return;
                                }
                                // View channel
                                if (isAdded() && activity != null)
                                    Utils.checkAccess(
                                            activity,
                                            channel.getId());
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Sets up the featured carousel and its page indicator when the fragment is attached and the
     * layout has the pager. A new adapter is created on every call, even for an empty list, so
     * destaquesItems can later update it in place.
     */
    protected void setDestaquesList(View view, List<DestaqueItem> destaquesList) {
        if (!isAdded() || activity == null || getContext() == null)
            return;

        viewPagerDestaques = view.findViewById(R.id.destaques_viewpager);
        if (viewPagerDestaques == null)
            return;
        // Returning false lets the pager still handle the touch after its parent has been told not
        // to intercept it.
        viewPagerDestaques.setOnTouchListener((v, event) -> {
            // Keep the parent from intercepting touches while swiping the pager
            v.getParent().requestDisallowInterceptTouchEvent(true);
            return false;
        });
        pageIndicator = view.findViewById(R.id.destaques_indicator);
        if (destaquesList != null && !destaquesList.isEmpty()) {
            viewPagerDestaques.setVisibility(View.VISIBLE);
            // The indicator is assumed to exist whenever the pager does; both are hidden together
            // when there is nothing to show.
            pageIndicator.setVisibility(View.VISIBLE);
        } else {
            viewPagerDestaques.setVisibility(View.GONE);
            pageIndicator.setVisibility(View.GONE);
        }
        destaquesAdapter = new DestaquesAdapter(activity, destaquesList);
        viewPagerDestaques.setAdapter(destaquesAdapter);
        pageIndicator.setViewPager(viewPagerDestaques);
        viewPagerDestaques.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(final int arg0) {

            }

            @Override
            public void onPageScrolled(final int arg0, final float arg1,
                    final int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Pull-to-refresh is turned off while the pager
                // is dragged or settling, so horizontal swipes do not start a refresh.
                if (swipeRefreshLayout != null)
                    swipeRefreshLayout.setEnabled(state == ViewPager.SCROLL_STATE_IDLE);
            }

        });
    }

    /**
     * Covers the screen while a my-list removal request runs; each result path of that request
     * hides it again.
     */
    private void showLoadingOverlay() {
        if (loadingOverlay != null)
            loadingOverlay.setVisibility(View.VISIBLE);
    }

    private void hideLoadingOverlay() {
        if (loadingOverlay != null)
            loadingOverlay.setVisibility(View.GONE);
    }


    /**
     * Clears the home_features container and adds, for each rail, a title plus a horizontal list
     * chosen by rail type. Empty continue-watching and my-list rails are hidden or left without a
     * list, so a rail with no items does not leave an empty row.
     */
    protected void setHomeFeaturesList(View view, List<NewRail> rails) {
        Context context = getContext();
        if (context == null)
            context = view.getContext();
        if (context != null) {
            float scale = context.getResources().getDisplayMetrics().density;
            final Context finalContext = context;

            LinearLayout homeFeaturesContainer = view.findViewById(R.id.home_features);
            // Without the container nothing is drawn, since the loop below only runs when it
            // exists.
            if(homeFeaturesContainer != null)
                homeFeaturesContainer.removeAllViews();
            if(homeFeaturesContainer != null)
            for (NewRail homeFeature : rails) {

                // Add rail title
                TextView railTitle = new TextView(context);
                LinearLayout.LayoutParams textLayoutParams = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                // Converts 10 dp to pixels, rounding to nearest: with a density of 2.0 this gives
                // 20 px, and with 2.625 it gives 26.75, truncated to 26 px.
                railTitle.setPadding((int) (10 * scale + 0.5f), 0, (int) (10 * scale + 0.5f), 0);
                // The plain setTextSize takes scaled pixels, so the title is 14 sp.
                railTitle.setTextSize(14);
                railTitle.setTypeface(Utils.getRegularFont(activity));
                railTitle.setTextColor(context.getResources().getColor(R.color.branco));
                railTitle.setLayoutParams(textLayoutParams);
                railTitle.setText(homeFeature.getRailTitle());

                String normalizedTitle = UtilsService.normalizeString(homeFeature.getRailTitle()).trim();

                RecyclerView recyclerView = null; // View to show programs
                HListView hListView = null; // View to show videos

                // Programs Adapter
                if (RAIL_TYPE_SEASON.equalsIgnoreCase(homeFeature.getRailType()) || RAIL_TYPE_PROGRAMS.equalsIgnoreCase(homeFeature.getRailType())) {

                    // Program and season rails use a horizontal RecyclerView; tapping a program
                    // opens its program screen.
                    recyclerView = new RecyclerView(context);
                    recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));

                    ProgramsListAdapter programsListAdapter = new ProgramsListAdapter(context, homeFeature.getPrograms());
                    recyclerView.setAdapter(programsListAdapter);

                    programsListAdapter.setProgramListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // The program comes from the tapped view's tag; a tag without a
                            // program id opens nothing.
                            NewProgramModel program = (NewProgramModel) v.getTag();
                            Context context = getContext();
                            if (context == null)
                                context = v.getContext();
                            if (program != null && program.getProgramId() != null) {

                                // A program whose tipoDestaque is TEMPORADA and which has a season
                                // opens on that season; otherwise null is passed.
                                String isForSeason = null;
                                if (TYPE_HIGHLIGHT_SEASON.equalsIgnoreCase(program.getTipoDestaque())
                                        && program.getSeason() != null) {
                                    isForSeason = program.getSeason();
                                }

                                // The fourth argument is true only when the rail itself is a
                                // season rail, separate from the program's own season.
                                Utils.openProgramActivity(context, program.getProgramId(), true, TYPE_HIGHLIGHT_SEASON.equalsIgnoreCase(homeFeature.getRailType()), isForSeason);
                            }
                        }
                    });

                } else if (RAIL_TYPE_VOD_HORIZONTAL.equalsIgnoreCase(homeFeature.getRailType()) || RAIL_TYPE_VOD.equalsIgnoreCase(homeFeature.getRailType())) {
                    // A VOD rail titled like the latest list gets no list view here, so only its
                    // title would be added below.
                    if (!RAIL_LAST.equalsIgnoreCase(normalizedTitle)) {
                        boolean istablet = context.getResources().getBoolean(R.bool.tablet_full);
                        boolean isSevenInch = context.getResources().getBoolean(R.bool.tablet_seven);

                        // Full-size and seven-inch tablets share the tablet layout of the adapter
                        // and the full-width layout parameters.
                        if (istablet || isSevenInch) {
                            istablet = true;
                        }
                        PopularesGridAdapter adapter = new PopularesGridAdapter(activity,
                                activity, homeFeature.getVods(), istablet, true);
                        
                        // Horizontal list for the videos
                        hListView = new HListView(context);
                        // An empty StateListDrawable as selector leaves tapped items with no
                        // highlight.
                        hListView.setSelector(new StateListDrawable()); // remove click light color

                        if (istablet) {
                            hListView.setLayoutParams(
                                    new LinearLayout.LayoutParams(
                                            ViewGroup.LayoutParams.MATCH_PARENT,
                                            ViewGroup.LayoutParams.WRAP_CONTENT));
                        }
                        
                        hListView.setAdapter(adapter);

                        // Open the selected video
                        hListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                // A rail without videos, or a null video at that position, ignores
                                // the tap.
                                if (homeFeature.getVods() == null || homeFeature.getVods().get(position) == null)
                                    return;
                                Multimedia vod = homeFeature.getVods().get(position);
                                if (vod != null) {
                                    Utils.checkVodAccess(activity, vod.getId(), vod.getProgramId(), true, false, false);
                                }
                            }
                        });
                    }
                } else if (RAIL_TYPE_VOD_HORIZONTAL_CAV.equalsIgnoreCase(homeFeature.getRailType())) {
                    // Create a view for empty spacing before the recycler view
                    View spaceView = new View(context);
                    // The continue-watching rail gets a 30 px spacer, not converted by density,
                    // then a horizontal RecyclerView. Tapping an item stores its progress and
                    // opens the video.
                    LinearLayout.LayoutParams spaceLayoutParams = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            30); // Height in pixels
                    spaceView.setLayoutParams(spaceLayoutParams);
                    homeFeaturesContainer.addView(spaceView);

                    // Horizontal recycler view for the videos
                    recyclerView = new RecyclerView(context);
                    LinearLayoutManager layoutManagerHorizontal = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
                    recyclerView.setLayoutManager(layoutManagerHorizontal);
                    // Kept in a field, so the field always points to the adapter of the most
                    // recently drawn continue-watching rail.
                    continueWatchingAdapter = new ContinueWatchingAdapter(context, homeFeature.getContinueWatchingVideos());
                    recyclerView.setAdapter(continueWatchingAdapter);

                    // Set item click listener when setting up the recycler view
                    continueWatchingAdapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // Positions at or past the end of the list, or a rail without videos,
                            // ignore the tap.
                            if (homeFeature.getContinueWatchingVideos() == null || position >= homeFeature.getContinueWatchingVideos().size())
                                return;

                            VideoProgressInfoDTO video = (VideoProgressInfoDTO) homeFeature.getContinueWatchingVideos().get(position);

                            if (video != null && video.getId() != null) {
                                // Directly save progress to SharedPreferences
                                int progressSeconds = (int) video.getProgresso();
                                if (progressSeconds > 0) {
                                    Utils.getPreferences(getContext())
                                        .edit()
                                        .putInt("CAV_PROGRESS", progressSeconds)
                                        .apply();
                                }
                                
                                // Start the video without any progress data
                                Utils.checkVodAccess(activity, video.getId(), "", true, false, false);
                            }
                        }
                    });

                    // An empty rail keeps its spacer, but the title and list are hidden; both are
                    // still added to the container below.
                    if(homeFeature.getContinueWatchingVideos() ==  null || homeFeature.getContinueWatchingVideos().isEmpty()) {
                        railTitle.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.GONE);
                    }

                } else if (RAIL_TYPE_MY_LIST.equalsIgnoreCase(homeFeature.getRailType())) {
                    // Add spacing before myList rail
                    View spaceView = new View(context);
                    // The my-list spacer is 30 dp: with a density of 3.0 that is 90.5, truncated
                    // to 90 px.
                    LinearLayout.LayoutParams spaceLayoutParams = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            (int) (30 * context.getResources().getDisplayMetrics().density + 0.5f));
                    spaceView.setLayoutParams(spaceLayoutParams);
                    homeFeaturesContainer.addView(spaceView);

                    // Create recycler view for myList programs
                    RecyclerView myListRecyclerView = new RecyclerView(context);
                    // The my-list rail is added by its own code and ends with continue, so the
                    // general add at the end of the loop does not run for it.
                    LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
                    myListRecyclerView.setLayoutManager(layoutManager);

                    // Create and set adapter
                    if (homeFeature.getProgramsMyList() == null || homeFeature.getProgramsMyList().isEmpty()) {
                        myListRecyclerView.setVisibility(View.GONE);
                        railTitle.setVisibility(View.GONE);
                    }else{
                        MyListProgramsAdapter myListProgramsAdapter = new MyListProgramsAdapter(context, homeFeature.getProgramsMyList(), true);
                        myListRecyclerView.setAdapter(myListProgramsAdapter);

                        myListProgramsAdapter.setOnProgramClickListener(new MyListProgramsAdapter.OnProgramClickListener() {
                            @Override
                            public void onProgramClick(MyListMultimedia program) {
                                if (program != null && program.getId() != null) {
                                    Utils.openProgramActivity(finalContext, program.getId(), true, false, null);
                                }
                            }

                            @Override
                            public void onRemoveClick(MyListMultimedia program) {
                                // Removes a program from the user's list with the stored access
                                // token and current profile. On success it saves the returned list
                                // as "myList" and reloads as a refresh, which rebuilds this rail.
                                // Every other path only hides the overlay.
                                if (program != null && program.getId() != null) {
                                    showLoadingOverlay();
                                    SharedPreferences sharedPreferences = Utils.getPreferences(finalContext);
                                    String tokenValue = sharedPreferences.getString("accessToken", "");
                                    String profileJson = sharedPreferences.getString("currentProfile", "");

                                    MultiProfilesResponse selectedProfile = null;
                                    // A missing profile leaves selectedProfile null, and the
                                    // request is then skipped.
                                    if (!profileJson.isEmpty()) {
                                        Gson gson = new Gson();
                                        selectedProfile = gson.fromJson(profileJson, MultiProfilesResponse.class);
                                    }

                                    if (!TextUtils.isEmpty(tokenValue) && selectedProfile != null) {
                                        // The stored token is sent as a Bearer authorization
                                        // value.
                                        String full = "Bearer " + tokenValue;
                                        APIMultiProfileClient.getInstance().deleteFromMyList(full, new Callback<MyListDTO>() {
                                            @Override
                                            public void onResponse(Call<MyListDTO> call, Response<MyListDTO> response) {
                                                if (response.isSuccessful()) {
                                                    MyListDTO myListDTO = response.body();
                                                    if (myListDTO != null) {
                                                        // Save to SharedPreferences
                                                        SharedPreferences.Editor editor = sharedPreferences.edit();
                                                        Gson gson = new Gson();
                                                        String myListJson = gson.toJson(myListDTO);
                                                        editor.putString("myList", myListJson);
                                                        editor.apply();

                                                        hideLoadingOverlay();
                                                        // The reload reads the "myList" JSON just saved, so
                                                        // the removed program no longer appears in the
                                                        // rebuilt rail.
                                                        getHomePageContent(true);
                                                    } else {
                                                        hideLoadingOverlay();
                                                    }
                                                } else {
                                                    hideLoadingOverlay();
                                                }
                                            }

                                            @Override
                                            public void onFailure(Call<MyListDTO> call, Throwable t) {
                                                hideLoadingOverlay();
                                                Log.e("MyList", "Error removing program from my list", t);
                                            }
                                        }, selectedProfile.getId(), program.getId());
                                    } else {
                                        hideLoadingOverlay();
                                    }
                                }
                            }

                            @Override
                            public void onShareClick(MyListMultimedia program) {
                                if (program != null && program.getId() != null) {
                                    // Sharing needs only the program and its id; no network state
                                    // is checked here.
                                    Utils.shareProgram(activity, program.getId(), program);
                                }
                            }
                        });

                        myListRecyclerView.setVisibility(View.VISIBLE);
                        railTitle.setVisibility(View.VISIBLE);
                    }

                    // Add title and recycler view
                    homeFeaturesContainer.addView(railTitle);
                    // The list and its bottom spacer are added only when the list is visible, so
                    // an empty my-list leaves only its top spacer and hidden title.
                    if (myListRecyclerView.getVisibility() == View.VISIBLE) {
                        homeFeaturesContainer.addView(myListRecyclerView);

                        // Add spacing after myList rail
                        View bottomSpaceView = new View(context);
                        LinearLayout.LayoutParams bottomSpaceLayoutParams = new LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                (int) (30 * context.getResources().getDisplayMetrics().density + 0.5f));
                        bottomSpaceView.setLayoutParams(bottomSpaceLayoutParams);
                        homeFeaturesContainer.addView(bottomSpaceView);
                    }
                    // Skips the general add below, which would otherwise add this rail's title a
                    // second time.
                    continue;
                }

                // Add views to container
                homeFeaturesContainer.addView(railTitle);
                if (recyclerView != null) {
                    homeFeaturesContainer.addView(recyclerView);
                }
                else if (hListView != null) {
                    homeFeaturesContainer.addView(hListView);
                }
            }
        }
    }
}
