/*
 * Builds the app's home screen as an abstract fragment. loadHomePage requests the home-page rails
 * and splits them by rail type into a live channel rail, a featured (destaques) rail, "últimos"
 * rails and content rails, then adds continue-watching and my-list rails rebuilt from
 * SharedPreferences. Each part sets one of three loaded flags, and renderIfReady hands all the
 * lists to the subclass's renderRails only once all three are set. The setup and populateFeatures
 * methods build the matching views. Sticky EventBus events, pull-to-refresh and consent reset or
 * reload this state, while onResume starts a live-channel refresh every minute through a static
 * handler shared by all instances.
 */
package pt.iol.tviplayer.android.videos;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.StateListDrawable;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.chartbeat.androidsdk.Tracker;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.reflect.TypeToken;

import it.sephiroth.android.library.widget.AdapterView;
import it.sephiroth.android.library.widget.HListView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import pl.pzienowicz.autoscrollviewpager.AutoScrollViewPager;

import pt.iol.iolservice2.android.IOLService2Volley;
import pt.iol.iolservice2.android.new_models.DestaqueItem;
import pt.iol.iolservice2.android.new_models.HomePageContentArrayResponse;
import pt.iol.iolservice2.android.new_models.HomePageContentElem;
import pt.iol.iolservice2.android.new_models.LiveItem;
import pt.iol.iolservice2.android.new_models.Multimedia;
import pt.iol.iolservice2.android.new_models.NewProgramModel;
import pt.iol.iolservice2.android.new_models.NewRail;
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
import pt.iol.tviplayer.android.adapters.UltimosAdapter;
import pt.iol.tviplayer.android.analytics.AnalyticsConstants;
import pt.iol.tviplayer.android.analytics.FirebaseAnalyticsEvent;
import pt.iol.tviplayer.android.events.AddedMyListProgramEvent;
import pt.iol.tviplayer.android.events.ChangedProfileEvent;
import pt.iol.tviplayer.android.events.ConsentReceivedEvent;
import pt.iol.tviplayer.android.events.MyListUpdatedEvent;
import pt.iol.tviplayer.android.guiatv.GuiaTVActivity;
import pt.iol.tviplayer.android.listeners.ErrorMessageListener;
import pt.iol.tviplayer.android.utils.EdgeToEdgeUtils;
import pt.iol.tviplayer.android.utils.Utils;
import pt.iol.tviplayer.android.views.MainNewsTabView;
import pt.iol.utils.UtilsService;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ru.tinkoff.scrollingpagerindicator.ScrollingPagerIndicator;

/**
 * Subclasses supply renderRails, loadTabContent, setContentVisibility and setUltimos. The host
 * must be a MainActivity, because onAttach casts the context to it. createContentView must run
 * before any load, because it creates ultimosList and finds the loading overlay that later steps
 * use.
 */
public abstract class PopularesOuUltimasGridSmartphone extends Fragment implements MainNewsTabView.OnTabSelectedListener {
    /**
     * Set in onAttach and read by the click handlers, the analytics calls and the error handling,
     * so it stays null until the fragment is attached.
     */
    public MainActivity activity;
    public View rootView;

    /**
     * Static, so a single handler and a single refreshRunnable are shared by every instance of the
     * class. onResume replaces both, and onPause and onDestroy remove whichever runnable was
     * stored last.
     */
    public static Handler mainHandler;

    public static Runnable refreshRunnable;

    public IOLService2Volley service;
    /**
     * Parsed lists kept between loads. Each load points these fields at new list objects, except
     * railsList, which parseRails also clears before replacing it.
     */
    private List livesList = new LinkedList<>();
    private List railsList = new LinkedList<>();
    private List destaquesList = new LinkedList<>();
    /**
     * Created in createContentView and changed in place: loadUltimos clears and refills it, and
     * the failure path clears it. openUltimoVideo and openUltimoVideoAt read items from it by
     * position.
     */
    private List ultimosList;
    private DestaquesAdapter destaquesAdapter;
    private AutoScrollViewPager destaquesViewPager;
    private ScrollingPagerIndicator destaquesIndicator;
    private RecyclerView channelsRecyclerView;
    private RecyclerView ultimosRecyclerView;
    private ChannelsListAdapter channelsAdapter;
    private UltimosAdapter ultimosAdapter;
    private ContinueWatchingAdapter continueWatchingAdapter;

    /**
     * Maps a live item's id to its CountDownTimer. onPause, and onResume after the first resume,
     * cancel the timer of each current live item found in it.
     */
    Map countdownTimers;
    /**
     * Tab 3 shows the últimos list: onTabSelected loads it, and openUltimoVideo acts only while
     * tab 3 is selected.
     */
    public int currentTab;

    /**
     * Stays false until the first onResume finishes, so the timer cancellation in onResume skips
     * the first resume.
     */
    private boolean hasResumed;

    private SwipeRefreshLayout swipeRefresh;

    /**
     * These flags gate renderIfReady, which renders only when all three are true. The load paths
     * set them, and the profile and my-list events reset all three to false.
     */
    private boolean livesLoaded;
    private boolean destaquesLoaded;
    private boolean railsLoaded;
    private View loadingOverlay;

    static {
        // Gives a main-looper handler before the first onResume, which then replaces it with a new
        // one.
        mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Rebuilds the rail views from railsList inside the stickyListView view. parseRails calls it
     * as soon as the rails are parsed, and it does nothing before the content view exists.
     */
    private void populateStickyView() {
        if (rootView != null && railsList != null) {
            View stickyView = rootView.findViewById(R.id.stickyListView);
            if (stickyView != null) {
                populateFeatures(stickyView, railsList);
            }
        }
    }

    /**
     * With updateRailsOnly true the method never contacts the server. It syncs my list (skipped
     * right after a profile change), clears the changed_profile flag and returns. Otherwise it
     * syncs watching info unless the profile just changed, then requests the home page and does
     * all further work in the callback.
     */
    private void loadHomePage(final boolean updateRailsOnly) {
        // Preferences need a context, so a detached fragment loads nothing.
        if (getContext() == null)
            return;
        SharedPreferences sharedPreferences = Utils.getPreferences(getContext());
        Boolean changedProfile = sharedPreferences.getBoolean("changed_profile", false);
        if (updateRailsOnly) {
            if (!changedProfile) {
                Utils.syncMyList(getContext());
            }
            sharedPreferences.edit().putBoolean("changed_profile", false).apply();
            return;
        } else if (!changedProfile) {
            // The flag passed here is always false, since this branch runs only when no profile
            // change is pending.
            Utils.syncWatchingInfo(getContext(), changedProfile);
        } else {
            // This full load follows the profile change's own sync, so later rails-only loads sync again.
            sharedPreferences.edit().putBoolean("changed_profile", false).apply();
        }
        // The callback runs later, when the fragment may already be detached. This is why
        // loadUltimos, addContinueWatchingRail and addMyListRail check for a null context before
        // using it.
        APITVIPlayerV2.INSTANCE.loadHomePrograms(new Callback() {
            @Override
            public void onFailure(Call call, Throwable t) {
                // On failure every part is marked loaded with an empty list. renderIfReady
                // therefore still renders an empty home, and then the error layout is shown with
                // its margin.
                livesLoaded = true;
                livesList = new LinkedList<>();

                destaquesList = new LinkedList<>();
                destaquesLoaded = true;
                if (updateRailsOnly) {
                    if (destaquesAdapter != null)
                        destaquesAdapter.replaceItems(new LinkedList<>());
                }

                // Tab 3 receives ultimosList before the list is cleared on the next line.
                loadTabContent(3, ultimosList);
                ultimosList.clear();

                railsList = new ArrayList<>();
                railsLoaded = true;

                renderIfReady(updateRailsOnly);

                if (swipeRefresh != null)
                    swipeRefresh.setRefreshing(false);

                showErrorLayout(true);
            }

            @Override
            public void onResponse(Call call, Response response) {

                // Only a 200 response with a non-empty element list is processed. Anything else
                // goes to the empty-state branch below.
                if (response != null && response.code() == 200 && response.body() != null && ((HomePageContentArrayResponse) response.body()).getHomePageContentElem() != null && ((HomePageContentArrayResponse) response.body()).getHomePageContentElem().size() > 0) {
                    if (swipeRefresh != null)
                        swipeRefresh.setRefreshing(false);


                    List<HomePageContentElem> homePageContentElem = ((HomePageContentArrayResponse) response.body()).getHomePageContentElem();

                    List<HomePageContentElem> normalizedRails = new LinkedList<>();
                    List<HomePageContentElem> ultimosRails = new LinkedList<>();

                    // Holds the index in normalizedRails where the first PROGRAMA rail lands, or
                    // -1 when there is none. The continue-watching and my-list rails are inserted
                    // at that index.
                    int programaPosicao = -1;
                    HomePageContentElem liveRail = null;
                    HomePageContentElem destaquesRail = null;
                    for (HomePageContentElem element : homePageContentElem) {
                        // A switch on a String throws NullPointerException for a null value, so
                        // every element must carry a rail type. A later LIVE or DESTAQUE element
                        // replaces an earlier one, and other types are not kept.
                        switch (element.getRailType()) {
                            case "LIVE":
                                liveRail = element;
                                break;
                            case "DESTAQUE":
                                destaquesRail = element;
                                break;
                            case "PROGRAMA":
                                if (programaPosicao == -1)
                                    programaPosicao = normalizedRails.size();
                                normalizedRails.add(element);
                                break;
                            case "VOD":
                            case "TEMPORADA":
                            case "VODHORIZONTAL":
                                normalizedRails.add(element);
                                break;
                        }
                        // This title test ignores accents and case and does not depend on the rail
                        // type. A VOD rail titled Últimos therefore lands in both lists, and
                        // parseRails later skips such VOD rails.
                        if ("ultimos".equalsIgnoreCase(UtilsService.removeAccents(element.getRailTitle())))
                            ultimosRails.add(element);
                    }

                    // Example: for the types VOD, LIVE, PROGRAMA, VOD, normalizedRails is VOD,
                    // PROGRAMA, VOD and programaPosicao is 1. Inserting both built rails there
                    // gives VOD, CAV, MYLIST, PROGRAMA, VOD. Without a PROGRAMA rail, whichever of
                    // the two rails exist go to the front.
                    if (programaPosicao != -1) {
                        List<HomePageContentElem> herosRail = addContinueWatchingRail(new LinkedList<HomePageContentElem>());
                        herosRail = addMyListRail(herosRail);
                        // addAll at programaPosicao moves the first PROGRAMA rail and every rail
                        // after it to the right, by the number of rails inserted.
                        normalizedRails.addAll(programaPosicao, herosRail);
                    } else {
                        normalizedRails = addContinueWatchingRail(normalizedRails);
                        normalizedRails = addMyListRail(normalizedRails);
                    }

                    // loadLives and loadDestaques parse synchronously and set their own flags.
                    // When a rail is absent, its flag is set directly here, so rendering is not
                    // blocked waiting for it.
                    if (liveRail != null)
                        loadLives(liveRail);
                    else
                        livesLoaded = true;

                    if (destaquesRail != null)
                        loadDestaques(destaquesRail, updateRailsOnly);
                    else
                        destaquesLoaded = true;

                    // parseRails sets railsLoaded, so on this branch all three flags are true by
                    // the time renderIfReady is called below.
                    loadUltimos(ultimosRails, updateRailsOnly);
                    parseRails(normalizedRails, updateRailsOnly);

                } else {
                    // A non-200 or empty response shows the error layout with its margin.
                    // ultimosList is left as it was.
                    livesLoaded = true;
                    livesList = new LinkedList<>();

                    destaquesList = new LinkedList<>();
                    destaquesLoaded = true;

                    railsList = new ArrayList<>();
                    railsLoaded = true;

                    showErrorLayout(true);
                }

                // Rendering needs all three flags. A response without a LIVE or DESTAQUE rail
                // still sets those flags above.
                renderIfReady(updateRailsOnly);
            }
        });
    }

    /**
     * Does nothing when the overlay view was not found in the layout.
     */
    private void hideLoadingOverlay() {
        if (loadingOverlay != null) {
            loadingOverlay.setVisibility(View.GONE);
        }
    }

    /**
     * Turns the ordered elements into NewRail objects, deserializing each rail's elems JSON with
     * Gson according to its type. It then marks the rails loaded and rebuilds the sticky view at
     * once.
     */
    private void parseRails(List<HomePageContentElem> railsReordenados, boolean updateRailsOnly) {
        Gson gson = new GsonBuilder()
                .create();
        // clear() empties the previous list object itself before the field is pointed at a new
        // ArrayList.
        railsList.clear();
        railsList = new ArrayList<>();
        Type listProgramModelType = new TypeToken<List<NewProgramModel>>(){}.getType();
        Type listVodModelType = new TypeToken<List<Multimedia>>(){}.getType();

        // reorderRails may move the two locally built rails after a Mais Vistos rail, which
        // overrides the placement chosen in onResponse.
        railsReordenados = reorderRails(railsReordenados);

        // Declared outside the loop, so once a MYLIST rail sets it, every later rail is built with
        // that same list.
        List<MyListMultimedia> myListItems = null;
        for (HomePageContentElem item : railsReordenados) {
            List programs = new LinkedList<>();
            List vods = new LinkedList<>();
            List<VideoProgressInfoDTO> videos = new LinkedList<>();
            String itemTitle = UtilsService.removeAccents(item.getRailTitle()).trim();
            boolean shouldProcess = false;

            // PROGRAMA and TEMPORADA rails parse into NewProgramModel lists. VOD and VODHORIZONTAL
            // rails parse into Multimedia lists unless titled ultimos, since loadUltimos handles
            // those. The two locally built types reuse their lists. Any other type produces no
            // rail.
            if ("PROGRAMA".equalsIgnoreCase(item.getRailType())) {
                programs = gson.fromJson(item.getElems(), listProgramModelType);
                shouldProcess = true;
            } else if ("VODHORIZONTAL".equalsIgnoreCase(item.getRailType()) || "VOD".equalsIgnoreCase(item.getRailType())) {
                if (!"ultimos".equalsIgnoreCase(itemTitle)) {
                    vods = gson.fromJson(item.getElems(), listVodModelType);
                    shouldProcess = true;
                }
            } else if ("TEMPORADA".equalsIgnoreCase(item.getRailType())) {
                programs = gson.fromJson(item.getElems(), listProgramModelType);
                shouldProcess = true;
            } else if ("VODHORIZONTALCAV".equalsIgnoreCase(item.getRailType())) {
                videos = item.getContinueWatchingVideos();
                shouldProcess = true;
            } else if ("MYLIST".equalsIgnoreCase(item.getRailType())) {
                myListItems = item.getProgramsMyList();
                shouldProcess = true;
            }

            // Rails keep their input order. A capa, when present, is copied so populateFeatures
            // can pass it to the programs adapter.
            if (shouldProcess) {
                NewRail newRail = new NewRail(item.getRailTitle(), item.getRailType(), programs, vods, videos, myListItems);

                if (item.getCapa() != null)
                    newRail.setCapa(item.getCapa());

                railsList.add(newRail);
            }
        }

        // Setting railsLoaded here lets renderIfReady proceed on the same response.
        // populateStickyView builds the rail views without waiting for that render.
        railsLoaded = true;
        populateStickyView();
    }

    /**
     * Inflates the home layout and prepares the state the loads depend on: the Volley service from
     * the activity, an empty ultimosList and the loading overlay. activity must already have been
     * set by onAttach.
     */
    public View createContentView(LayoutInflater inflater, ViewGroup container) {
        rootView = inflater.inflate(R.layout.popularesgrid, container, false);

        // Apply bottom inset to the content list for edge-to-edge
        View stickyListView = rootView.findViewById(R.id.stickyListView);
        EdgeToEdgeUtils.applyBottomNavPadding(stickyListView, false);
        service = activity.getVolleyService();
        ultimosList = new ArrayList<>();

        // Both branches select tab 3, so phones and tablets start on the same tab.
        if(activity.isTablet())
            currentTab = 3;
        else
            currentTab = 3;

        loadingOverlay = rootView.findViewById(R.id.loading_overlay_home);

        return rootView;
    }

    /**
     * Used by both the home load and the periodic refresh in onResume. It parses the element's
     * elems into LiveItem objects and stores them back on the element. It then replaces livesList
     * and, when the channel list is already set up, resets its adapter with the new list.
     */
    private void loadLives(HomePageContentElem liveElem) {
        Gson gson = new GsonBuilder()
                .create();

        Type listLiveModelType = new TypeToken<List<LiveItem>>(){}.getType();

        List<LiveItem> lives = gson.fromJson(liveElem.getElems(), listLiveModelType);
        liveElem.setLives(lives);
        livesLoaded = true;
        livesList = new LinkedList<>();
        livesList.addAll(lives);

        if (channelsAdapter != null) {
            channelsAdapter.reset();
            channelsAdapter.setItems(livesList);
            channelsAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Falls back to the root view's context when the fragment is detached, and returns with
     * nothing loaded if neither context exists.
     */
    private void loadUltimos(List<HomePageContentElem> ultimosRails, boolean updateRailsOnly) {
        Context context = getContext();
        if (context == null && rootView != null) {
            context = rootView.getContext();
        }
        if (context == null) return;

        Gson gson = new GsonBuilder()
                .create();

        Type listVodModelType = new TypeToken<List<Multimedia>>(){}.getType();

        for (HomePageContentElem currentElem : ultimosRails) {
            List<Multimedia> multimediaList = gson.fromJson(currentElem.getElems(), listVodModelType);
            SharedPreferences preferences = Utils.getPreferences(context);
            Boolean accessGranted = preferences != null && preferences.getBoolean("consent", false);

            // Unlike the accent-free test that collected these rails, this check needs the
            // accented lower-case title. Últimos lowers to últimos and matches, while Ultimos is
            // collected but skipped here. toLowerCase uses the default locale. With several
            // matches, the items of the last one remain.
            if ("\u00faltimos".equals(currentElem.getRailTitle().toLowerCase())) {
                ultimosList.clear();
                for (int i = 0; i < multimediaList.size(); i++) {
                    ultimosList.add(multimediaList.get(i));
                }
                // The tab content and setUltimos each get a copy, while ultimosList keeps the
                // items that the two open methods read by position.
                ArrayList tabContentList = new ArrayList<>(ultimosList);
                loadTabContent(3, tabContentList);
                setUltimos(tabContentList);
            }
        }
    }

    /**
     * Acts only on tab 3. index must be below the size of ultimosList, because get throws for
     * larger values. A negative index or an item with an empty id opens nothing. Without a network
     * the error layout is shown without its margin.
     */
    public void openUltimoVideo(int index) {
        if (!Utils.isNetworkAvailable(activity)) {showErrorLayout(false); return;}

        String videoId ="";
        String programId ="";

        if (currentTab == 3 && index >= 0 && ultimosList.get(index) != null) {
            videoId = ((Multimedia)ultimosList.get(index)).getId();
            programId = ((Multimedia)ultimosList.get(index)).getProgramId();
        }
        if (!TextUtils.isEmpty(videoId)) {
            Utils.checkVodAccess(activity, videoId, programId, true, false, false);
        }
    }

    /**
     * Variant used by the últimos list's click handler. It has no tab check, sends a missing
     * program id as an empty string, and needs index to lie within ultimosList.
     */
    public void openUltimoVideoAt(int index) {
        if (!Utils.isNetworkAvailable(activity)) {showErrorLayout(false); return;}

        if (ultimosList != null && ultimosList.size() > 0) {
            if (ultimosList.get(index) != null && ((Multimedia)ultimosList.get(index)).getId() != null) {
                Utils.checkVodAccess(activity, ((Multimedia)ultimosList.get(index)).getId(),
                        (((Multimedia)ultimosList.get(index)).getProgramId()  != null ?
                                ((Multimedia)ultimosList.get(index)).getProgramId() : ""),
                        true, false, false);
            }
        }
    }

    /**
     * When a VODHORIZONTAL rail titled "Mais Vistos" exists, the continue-watching and my-list
     * rails are taken out and put back directly after it, in that order. Titles match ignoring
     * case, but types must match exactly. The insertion index is based on the position of that
     * rail after the removal. With no such rail, the list is returned untouched.
     */
    private List reorderRails(List railsReordenados) {
        int maisVistosPos = -1;
        HomePageContentElem cavRail = null;
        HomePageContentElem myListRail = null;

        for (int i = 0; i < railsReordenados.size(); i++) {
            HomePageContentElem rail = (HomePageContentElem) railsReordenados.get(i);
            if (rail == null)
                continue;

            String title = rail.getRailTitle();
            String type = rail.getRailType();

            // A later matching Mais Vistos rail replaces an earlier one. The other two titles
            // match the ones addContinueWatchingRail and addMyListRail create.
            if ("Mais Vistos".equalsIgnoreCase(title) && "VODHORIZONTAL".equals(type)) {
                maisVistosPos = i;
            } else if ("Continuar a Ver".equalsIgnoreCase(title) && "VODHORIZONTALCAV".equals(type)) {
                cavRail = rail;
            } else if ("A minha lista".equalsIgnoreCase(title) && "MYLIST".equals(type)) {
                myListRail = rail;
            }
        }

        if (maisVistosPos != -1) {
            Object maisVistosRail = railsReordenados.get(maisVistosPos);
            Iterator<HomePageContentElem> iterator = railsReordenados.iterator();
            while (iterator.hasNext()) {
                HomePageContentElem rail = iterator.next();

                // Removal compares references. A rail that was not found leaves its variable null,
                // so any null entries in the list are removed as well.
                if (rail == cavRail || rail == myListRail) {
                    iterator.remove();
                }
            }

            // Example: A, MaisVistos, CAV, B, MYLIST becomes A, MaisVistos, B after removal.
            // indexOf gives 1, so currentPos is 2, and the inserts give A, MaisVistos, CAV,
            // MYLIST, B.
            int currentPos = railsReordenados.indexOf(maisVistosRail) + 1;

            if (cavRail != null) {
                railsReordenados.add(currentPos++, cavRail);
            }

            if (myListRail != null) {
                railsReordenados.add(currentPos, myListRail);
            }
        }

        return railsReordenados;
    }

    /**
     * Builds the live channel row in the given view and stores its adapter in channelsAdapter,
     * which later loadLives calls refresh. The layout must contain tvGuideLayout and tvGuideText,
     * because both are used without null checks.
     */
    public void setupChannelsList(View stickyView, List livesList) {
        if (!isAdded() || activity == null || getContext() == null) {
            return;
        }
        channelsRecyclerView = stickyView.findViewById(R.id.channelsList);
        if(channelsRecyclerView == null)
            return;

        TextView channelsTitle = stickyView.findViewById(R.id.channelsTitle);
        if(channelsTitle != null) {
            // The title shows only when there is at least one live channel.
            if (livesList != null && livesList.size() > 0) {
                channelsTitle.setVisibility(View.VISIBLE);
                channelsTitle.setTypeface(Utils.getLightFont(getContext()));
            } else {
                channelsTitle.setVisibility(View.GONE);
            }
        }

        CardView tvGuideLayout = stickyView.findViewById(R.id.tvGuideLayout);
        tvGuideLayout.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(activity, GuiaTVActivity.class);
                startActivity(intent);
            }
        });

        TextView tvGuideText = stickyView.findViewById(R.id.tvGuideText);
        tvGuideText.setTypeface(Utils.getLightFont(getContext()));

        LinearLayoutManager horizontalLayoutManagaer = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        channelsRecyclerView.setLayoutManager(horizontalLayoutManagaer);
        channelsAdapter = new ChannelsListAdapter(getContext(), livesList, activity, false);
        channelsRecyclerView.setAdapter(channelsAdapter);
        channelsAdapter.setOnItemClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each channel item carries its LiveItem as the view tag. The click is ignored
                // once the fragment is detached.
                LiveItem channel = (LiveItem) v.getTag();
                if (channel != null && isAdded() && activity != null) {
                    Utils.checkAccess(PopularesOuUltimasGridSmartphone.this.getContext(),
                            channel.getId());
                }
            }
        });
    }

    /**
     * Builds the featured carousel and stores its adapter in destaquesAdapter, which loadDestaques
     * updates on rails-only loads. The layout must contain the indicator view, because it is used
     * without a null check.
     */
    public void setupDestaques(View stickyView, List destaquesList) {
        if (!isAdded() || activity == null || getContext() == null) {
            return;
        }

        destaquesViewPager = stickyView.findViewById(R.id.destaques_viewpager);
        if (destaquesViewPager == null)
            return;
        // Asks the parents not to intercept touches, so a horizontal swipe stays with the pager
        // rather than a scrolling or refreshing parent. Returning false still lets the pager
        // handle the event.
        destaquesViewPager.setOnTouchListener((v, event) -> {
            v.getParent().requestDisallowInterceptTouchEvent(true);
            return false;
        });

        destaquesIndicator = stickyView.findViewById(R.id.destaques_indicator);

        // A null or empty list hides both the pager and the indicator, but the adapter and
        // auto-scroll are still set up.
        if(destaquesList == null || destaquesList.isEmpty()) {
            destaquesViewPager.setVisibility(View.GONE);
            destaquesIndicator.setVisibility(View.GONE);
        } else {
            destaquesViewPager.setVisibility(View.VISIBLE);
            destaquesIndicator.setVisibility(View.VISIBLE);
        }
        destaquesAdapter = new DestaquesAdapter(activity, destaquesList);
        destaquesViewPager.setAdapter(destaquesAdapter);
        // Pages advance every 5000 ms (five seconds) and wrap around to the first page after the
        // last one.
        destaquesViewPager.startAutoScroll(5000);
        destaquesViewPager.setInterval(5000);
        destaquesViewPager.setCycle(true);
        destaquesIndicator.attachToPager(destaquesViewPager);

        destaquesViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // no-op
            }

            @Override
            public void onPageSelected(int position) {
                // no-op
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Pull-to-refresh is disabled while a page is being dragged or is settling, and is
                // enabled again only at SCROLL_STATE_IDLE. This stops the vertical part of a
                // carousel swipe from starting a refresh.
                if (swipeRefresh != null) {
                    swipeRefresh.setEnabled(state == ViewPager.SCROLL_STATE_IDLE);
                }
            }
        });
    }

    /**
     * Calls renderRails with the current field lists only when lives, destaques and rails are all
     * marked loaded. Otherwise it does nothing, and a later call must do the render.
     */
    private void renderIfReady(boolean updateRailsOnly) {
        if (livesLoaded && destaquesLoaded && railsLoaded) {
            renderRails(railsList, livesList, destaquesList, ultimosList, updateRailsOnly);
        }
    }

    /**
     * Rebuilds the home_features container from scratch. For each NewRail it adds a spacer, an
     * upper-case header and a horizontal list whose adapter and clicks depend on the rail type.
     * Each item of rails is cast to NewRail. Without a home_features view nothing is built.
     */
    public void populateFeatures(View stickyView, List rails) {
        Context context = getContext();
        if (context == null)
            context = stickyView.getContext();

        if (context == null)
            return;

        // The density converts dp to pixels for the my-list spacers: 30 dp at density 2.0 gives
        // (int)(60 + 0.5) = 60 px. The other spacers use a fixed 30 px.
        float scale = context.getResources().getDisplayMetrics().density;
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, context.getResources().getDisplayMetrics());

        LinearLayout homeFeatures = stickyView.findViewById(R.id.home_features);
        boolean tablet = false;
        if (homeFeatures != null) {
            // Removing the old views first means a repeated call, as from parseRails and then
            // setupRails, replaces the rails instead of adding to them.
            homeFeatures.removeAllViews();
            homeFeatures.invalidate();
        }

        TextView ultimosTitle = stickyView.findViewById(R.id.ultimosTitle);
        if (ultimosTitle != null) {
            ultimosTitle.setTypeface(Utils.getLightFont(context));
        }

        if (homeFeatures != null) {
            Iterator<NewRail> railsIterator = rails.iterator();
            while (railsIterator.hasNext()) {
                final NewRail rail = railsIterator.next();

                TextView textView = new TextView(context);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // Gives 10 dp of horizontal padding to the header, for example 30 px at density
                // 3.0.
                int railHeaderPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
                        context.getResources().getDisplayMetrics());
                textView.setPadding(railHeaderPx, 0, railHeaderPx, 0);
                textView.setTextSize(16f);
                textView.setTypeface(Utils.getLightFont(activity));
                textView.setTextColor(context.getResources().getColor(R.color.branco));
                textView.setLayoutParams(layoutParams);
                textView.setAllCaps(true);
                textView.setText(rail.getRailTitle());
                // Rail headers use safe insets for edge-to-edge support
                EdgeToEdgeUtils.applyHorizontalMargins(textView, true, true);

                String railTitle = UtilsService.removeAccents(rail.getRailTitle()).trim();

                HListView hListView = null;
                RecyclerView horizontalList = null;
                // PROGRAMA and TEMPORADA rails use a RecyclerView of programs. When a capa is set,
                // it is passed to the adapter through showExtra.
                if ("TEMPORADA".equalsIgnoreCase(rail.getRailType()) || "PROGRAMA".equalsIgnoreCase(rail.getRailType())) {
                    View spaceView = new View(context);
                    LinearLayout.LayoutParams paramsHL = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 30);
                    spaceView.setLayoutParams(paramsHL);
                    homeFeatures.addView(spaceView);
                    horizontalList = new RecyclerView(context);
                    LinearLayoutManager horizontalLayoutManagaer = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
                    horizontalList.setLayoutManager(horizontalLayoutManagaer);

                    ProgramsListAdapter programsListAdapter = new ProgramsListAdapter(context, rail.getPrograms());
                    if (rail.getCapa() != null) {
                        programsListAdapter.showExtra(rail.getCapa());
                    }
                    horizontalList.setAdapter(programsListAdapter);
                    programsListAdapter.setItemClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            NewProgramModel clickedProgram = (NewProgramModel) view.getTag();
                            Context clickContext = PopularesOuUltimasGridSmartphone.this.getContext();
                            if (clickContext == null) {
                                clickContext = view.getContext();
                            }
                            if (clickedProgram != null && clickedProgram.getProgramId() != null) {
                                String seasonId = null;
                                // A season id is sent only when the clicked item is itself marked
                                // TEMPORADA and has a season. Opening the seasons view depends on
                                // the rail's type instead, so the two can differ.
                                if ("TEMPORADA".equalsIgnoreCase(clickedProgram.getTipoDestaque()) &&
                                        clickedProgram.getSeason() != null) {
                                    seasonId = clickedProgram.getSeason();
                                }
                                boolean shouldOpenSeasons = "TEMPORADA".equalsIgnoreCase(rail.getRailType());
                                Utils.openProgramActivity(clickContext, clickedProgram.getProgramId(),
                                        true, shouldOpenSeasons, seasonId);
                            }
                        }
                    });
                } else if (("VODHORIZONTAL".equalsIgnoreCase(rail.getRailType()) || "VOD".equalsIgnoreCase(rail.getRailType())) && !"ultimos".equalsIgnoreCase(railTitle)) {
                    View spaceView = new View(context);
                    LinearLayout.LayoutParams paramsHL = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 30);
                    spaceView.setLayoutParams(paramsHL);
                    homeFeatures.addView(spaceView);

                    // The tablet layout follows the tablet_full or tablet_seven resource flags.
                    // The variable is declared outside the loop, so once set it stays true for
                    // later rails.
                    if(context.getResources().getBoolean(R.bool.tablet_full) || context.getResources().getBoolean(R.bool.tablet_seven))
                        tablet = true;

                    PopularesGridAdapter homeGridAdapter = new PopularesGridAdapter(activity, activity, rail.getVods(), tablet, true);
                    hListView = new HListView(context);

                    hListView.setSelector(new StateListDrawable());
                    if(tablet)
                        hListView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

                    hListView.setAdapter(homeGridAdapter);
                    hListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l){
                            // The clicked position indexes the rail's own vods list, the same list
                            // the adapter was built from.
                            if (rail.getVods() != null && rail.getVods().get(i) != null) {
                                Multimedia currentMultimedia = (Multimedia) rail.getVods().get(i);
                                if (currentMultimedia != null) {
                                    Utils.checkVodAccess(activity, currentMultimedia.getId(),
                                            currentMultimedia.getProgramId(), true, false, false);
                                }
                            }
                        }
                    });
                } else if ("VODHORIZONTALCAV".equalsIgnoreCase(rail.getRailType())) {
                    View spacer = new View(context);
                    LinearLayout.LayoutParams paramsHL = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 30);
                    spacer.setLayoutParams(paramsHL);
                    homeFeatures.addView(spacer);

                    horizontalList = new RecyclerView(context);
                    LinearLayoutManager horizontalLayoutManagaer = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
                    horizontalList.setLayoutManager(horizontalLayoutManagaer);

                    continueWatchingAdapter = new ContinueWatchingAdapter(context, rail.getContinueWatchingVideos());
                    horizontalList.setAdapter(continueWatchingAdapter);
                    continueWatchingAdapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView parent, View view, int position, long id) {
                            // The position is checked against the rail's list before use, and only
                            // videos with an id are opened.
                            if (rail.getContinueWatchingVideos() != null && position < rail.getContinueWatchingVideos().size()) {
                                VideoProgressInfoDTO clickedVideo = (VideoProgressInfoDTO) rail.getContinueWatchingVideos().get(position);
                                if (clickedVideo != null && clickedVideo.getId() != null) {
                                    // Store the saved progress before opening the video
                                    int progresso = (int) clickedVideo.getProgresso();
                                    // Only a positive progress is stored under CAV_PROGRESS, so a
                                    // zero value leaves any earlier stored value in place. The
                                    // program id is sent as an empty string.
                                    if (progresso > 0) {
                                        Utils.getPreferences(getContext()).edit()
                                                .putInt("CAV_PROGRESS", progresso).apply();
                                    }
                                    Utils.checkVodAccess(activity, clickedVideo.getId(), "", true, false, false);
                                }
                            }
                        }
                    });
                    // An empty continue-watching rail is still added to the container, but with
                    // its header and list hidden.
                    if (rail.getContinueWatchingVideos() == null || rail.getContinueWatchingVideos().isEmpty()) {
                        textView.setVisibility(View.GONE);
                        horizontalList.setVisibility(View.GONE);
                    }
                } else if ("MYLIST".equalsIgnoreCase(rail.getRailType())) {
                    // My-list rails add their own views and use continue to skip the shared code
                    // below. The header is always added, while the list and a trailing 30 dp
                    // spacer are added only when there are items.
                    View spacer = new View(context);
                    LinearLayout.LayoutParams paramsHL = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                            (int) (30 * scale + 0.5f));
                    spacer.setLayoutParams(paramsHL);
                    homeFeatures.addView(spacer);

                    horizontalList = new RecyclerView(context);
                    LinearLayoutManager horizontalLayoutManagaer = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
                    horizontalList.setLayoutManager(horizontalLayoutManagaer);

                    if (rail.getProgramsMyList() != null && !rail.getProgramsMyList().isEmpty()) {
                        List<MyListMultimedia> myListItems = rail.getProgramsMyList();
                        MyListProgramsAdapter myListProgramsAdapter = new MyListProgramsAdapter(context, myListItems, true);
                        horizontalList.setAdapter(myListProgramsAdapter);
                        Context listContext = context;
                        myListProgramsAdapter.setClickListener(new MyListProgramsAdapter.OnProgramClickListener() {
                            @Override
                            public void onRemove(MyListMultimedia item) {
                                if (item != null && item.getId() != null) {
                                    // The overlay is shown before the request and hidden on every
                                    // outcome below, including a missing token or profile.
                                    PopularesOuUltimasGridSmartphone.this.showLoadingOverlay();

                                    SharedPreferences prefs = Utils.getPreferences(listContext);
                                    String accessToken = prefs.getString("accessToken", "");
                                    // The current profile is stored as JSON and parsed with Gson.
                                    // An empty string means there is no profile, and then no
                                    // delete is attempted.
                                    String currentProfileJson = prefs.getString("currentProfile", "");
                                    MultiProfilesResponse currentProfile = null;
                                    if (!currentProfileJson.isEmpty()) {
                                        currentProfile = new Gson().fromJson(currentProfileJson, MultiProfilesResponse.class);
                                    }

                                    if (!TextUtils.isEmpty(accessToken) && currentProfile != null) {
                                        String bearerToken = "Bearer " + accessToken;
                                        APIMultiProfileClient.getInstance().deleteFromMyList2(bearerToken, new Callback<MyListDTO>() {
                                            @Override
                                            public void onFailure(Call<MyListDTO> call, Throwable t) {
                                                PopularesOuUltimasGridSmartphone.this.hideLoadingOverlay();
                                                Log.e("MyList", "Error removing program from my list", t);
                                            }
                                            @Override
                                            public void onResponse(Call<MyListDTO> call, Response<MyListDTO> response) {
                                                // On success the returned list replaces the stored
                                                // myList JSON. A rails-only load then runs, which
                                                // syncs my list unless the profile just changed.
                                                if (response.isSuccessful()) {
                                                    MyListDTO myList = response.body();
                                                    if (myList != null) {
                                                        SharedPreferences.Editor editor = prefs.edit();

                                                        String myListJson = new Gson().toJson(myList);
                                                        editor.putString("myList", myListJson);
                                                        editor.apply();

                                                        PopularesOuUltimasGridSmartphone.this.hideLoadingOverlay();

                                                        PopularesOuUltimasGridSmartphone.this.loadHomePage(true);
                                                    } else {
                                                        PopularesOuUltimasGridSmartphone.this.hideLoadingOverlay();
                                                    }
                                                } else {
                                                    PopularesOuUltimasGridSmartphone.this.hideLoadingOverlay();
                                                }
                                            }
                                        }, currentProfile.getId(), item.getId());
                                    } else {
                                        PopularesOuUltimasGridSmartphone.this.hideLoadingOverlay();
                                    }
                                }
                            }

                            @Override
                            public void onShare(MyListMultimedia item) {
                                if (item != null && item.getId() != null) {
                                    Utils.shareProgram(PopularesOuUltimasGridSmartphone.this.activity, item.getId(), item);
                                }
                            }

                            @Override
                            public void onItemClick(MyListMultimedia item) {
                                if (item != null && item.getId() != null) {
                                    // Opens the program page with the context captured when the
                                    // rail was built.
                                    Utils.openProgramActivity(listContext, item.getId(), true, false, null);
                                }
                            }
                        });
                        horizontalList.setVisibility(View.VISIBLE);
                        textView.setVisibility(View.VISIBLE);
                    } else {
                        horizontalList.setVisibility(View.GONE);
                        textView.setVisibility(View.GONE);
                    }

                    homeFeatures.addView(textView);
                    if (horizontalList.getVisibility() == View.VISIBLE) {
                        homeFeatures.addView(horizontalList);
                        EdgeToEdgeUtils.applySelectivePadding(horizontalList, false, true, true);
                        View spacer2 = new View(context);
                        LinearLayout.LayoutParams spacerParams2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                (int) (30 * scale + 0.5f));
                        spacer2.setLayoutParams(spacerParams2);
                        homeFeatures.addView(spacer2);
                    }
                    continue;
                }

                // Types handled above share this tail: the header first, then whichever list was
                // created, with inset padding on the right. When a rail matched no branch, only
                // its header is added.
                homeFeatures.addView(textView);
                if (horizontalList != null) {
                    // Horizontal lists use safe insets on the right for edge-to-edge
                    EdgeToEdgeUtils.applySelectivePadding(horizontalList, false, true, true);
                    homeFeatures.addView(horizontalList);
                } else if (hListView != null) {
                    // Horizontal lists use safe insets on the right for edge-to-edge
                    EdgeToEdgeUtils.applySelectivePadding(hListView, false, true, true);
                    homeFeatures.addView(hListView);
                }
            }
        }
    }

    /**
     * The click handler passes the position to openUltimoVideoAt, which reads the fragment's
     * ultimosList field rather than the list given here. Both must therefore hold the same items
     * in the same order.
     */
    public void setupUltimosList(View stickyView, List ultimosList) {
        if (!isAdded() || activity == null || getContext() == null) {
            return;
        }
        ultimosRecyclerView = stickyView.findViewById(R.id.ultimos_horizontal_view);
        if (ultimosRecyclerView == null)
            return;

        LinearLayoutManager horizontalLayoutManagaer = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        ultimosRecyclerView.setLayoutManager(horizontalLayoutManagaer);
        ultimosAdapter = new UltimosAdapter(getContext(), ultimosList);
        ultimosRecyclerView.setAdapter(ultimosAdapter);
        ultimosAdapter.setItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openUltimoVideoAt(position);
            }
        });
    }

    /**
     * Builds the four parts of the given view in a fixed order: channels, carousel, content rails,
     * then últimos. Each part returns early when its view is missing, and the channel, carousel
     * and últimos parts also return early when detached.
     */
    public void setupRails(View stickyView, List railsList, List livesList, List destaquesList, List ultimosList) {
        setupChannelsList(stickyView, livesList);
        setupDestaques(stickyView, destaquesList);
        populateFeatures(stickyView, railsList);
        setupUltimosList(stickyView, ultimosList);
    }

    /**
     * Public entry point for pull-to-refresh and for onStart when pending watch progress was
     * updated.
     */
    public void refreshHomePage(boolean updateRailsOnly) {
        loadHomePage(updateRailsOnly);
    }

    /**
     * Runs on every onStart and needs rootView, so the content view must exist by then. The pull
     * gesture starts a rails-only refresh.
     */
    private void setupSwipeRefresh() {
        swipeRefresh = rootView.findViewById(R.id.populares_grid_refresh_layout);
        swipeRefresh.setColorSchemeResources(R.color.branco);
        swipeRefresh.setProgressBackgroundColorSchemeResource(R.color.amarelo);
        swipeRefresh.setOnRefreshListener(() -> refreshHomePage(true));
    }

    /**
     * isSetMargin is passed on to Utils.showErrorMessage: the open methods pass false, and the
     * load failures pass true. Once the error is shown, the subclass hides its content.
     */
    public void showErrorLayout(boolean isSetMargin){
        Utils.showErrorMessage(activity, rootView, activity.isTablet(), isSetMargin, new ErrorMessageListener(){
            @Override
            public void onErrorShown(){
                setContentVisibility(View.GONE);
            }
        }, new View.OnClickListener(){
            @Override
            public void onClick(View v){
                // The retry button does nothing while offline. Otherwise it starts a full load and
                // restores the content before the response arrives.
                if (!Utils.isNetworkAvailable(activity)) return;
                loadHomePage(false);

                setContentVisibility(View.VISIBLE);
                rootView.findViewById(R.id.errorlayout).setVisibility(View.GONE);
            }
        });
    }

    /**
     * Does nothing when the overlay view was not found in the layout.
     */
    private void showLoadingOverlay() {
        if (loadingOverlay != null) {
            loadingOverlay.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Selecting the tab that is already current is ignored. Switching to tab 3 reloads its content
     * from ultimosList, while other tabs only update currentTab.
     */
    @Override
    public void onTabSelected(int position) {
        if(currentTab != position) {
            currentTab = position;
            if(3 == position) {
                loadTabContent(position, ultimosList);
            }
        }
    }

    /**
     * As a sticky subscription, an event posted while unregistered is delivered on the next
     * register in onStart. Removing it here stops it from being delivered again on later
     * registrations. A non-null payload then starts a full load.
     */
    @Subscribe(sticky = true)
    public void myListUpdatedEvent(MyListUpdatedEvent event) {
        MyListUpdatedEvent stickyEvent = EventBus.getDefault().getStickyEvent(MyListUpdatedEvent.class);
        if(stickyEvent != null) {
            EventBus.getDefault().removeStickyEvent(stickyEvent);
        }
        if(event != null && event.getData() != null) {
            loadHomePage(false);
        }
    }

    @Subscribe(sticky = true)
    public void onAddedMyListProgramEvent(AddedMyListProgramEvent event) {
        AddedMyListProgramEvent stickyEvent = EventBus.getDefault().getStickyEvent(AddedMyListProgramEvent.class);
        if(stickyEvent != null) {
            EventBus.getDefault().removeStickyEvent(stickyEvent);
        }
        // Removes the stored my list when it belongs to a profile other than the current one, so
        // that list is not turned into a rail.
        if(event != null && event.getData() != null) {
            if (getContext() != null) {
                SharedPreferences sharedPreferences = Utils.getPreferences(getContext());
                SharedPreferences.Editor editor = sharedPreferences.edit();
                MultiProfilesResponse perfil = Utils.getCurrentProfile(getContext());
                MyListDTO myListDTO = Utils.getMyList(getContext());
                if (myListDTO == null || perfil.getId().equals(myListDTO.getPerfilId())) {
                } else {
                    editor.remove("myList");
                    editor.apply();
                }
            }

            // Clears the rails and their views and resets all three flags, so no render happens
            // until every part is marked loaded again.
            railsList.clear();
            if (rootView != null) {
                LinearLayout homeFeatures = rootView.findViewById(R.id.home_features);
                if (homeFeatures != null) {
                    homeFeatures.removeAllViews();
                }
            }

            livesLoaded = false;
            destaquesLoaded = false;
            railsLoaded = false;
            loadHomePage(true);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException unless the host is a MainActivity.
        activity = (MainActivity) context;
    }

    @Subscribe(sticky = true)
    public void onChangedProfileEvent(ChangedProfileEvent event) {
        ChangedProfileEvent stickyEvent = EventBus.getDefault().getStickyEvent(ChangedProfileEvent.class);
        if(stickyEvent != null) {
            EventBus.getDefault().removeStickyEvent(stickyEvent);
        }
        if(event != null && event.getData() != null) {
            if (getContext() != null) {
                SharedPreferences sharedPreferences = Utils.getPreferences(getContext());
                SharedPreferences.Editor editor = sharedPreferences.edit();
                MultiProfilesResponse perfil = Utils.getCurrentProfile(getContext());
                MyListDTO myListDTO = Utils.getMyList(getContext());
                if (myListDTO == null || perfil.getId().equals(myListDTO.getPerfilId())) {
                } else {
                    // Clear old data when the profile changes
                    editor.remove("myList");
                    editor.apply();
                }
            }

            railsList.clear();
            if (rootView != null) {
                LinearLayout homeFeatures = rootView.findViewById(R.id.home_features);
                if (homeFeatures != null) {
                    homeFeatures.removeAllViews();
                }
            }
            livesLoaded = false;
            destaquesLoaded = false;
            railsLoaded = false;
        }
    }

    @Subscribe
    public void onConsentReceivedEvent(ConsentReceivedEvent event){
        loadHomePage(true);
    }

    @Override
    public void onDestroy() {
        // Clears the Volley cache, stops the static refresh runnable and recycles the view tree,
        // then asks for a garbage collection.
        super.onDestroy();

        if(activity != null) activity.getVolleyService().clearCache();
        if(mainHandler != null && refreshRunnable != null)
            mainHandler.removeCallbacks(refreshRunnable);

        Utils.recycleView(rootView);
        System.gc();
    }

    @Override
    public void onPause() {
        // Cancels the countdown timer of each current live item, then the pending refresh, so no
        // live reload runs while the fragment is paused.
        if(countdownTimers != null && livesList != null) {
            for(Object o : livesList) {
                LiveItem currentLive = (LiveItem) o;
                if(currentLive.getId() != null) {
                    CountDownTimer countDownTimer = (CountDownTimer) countdownTimers.get(currentLive.getId());
                    if(countDownTimer != null) {
                        countDownTimer.cancel();
                    }
                }
            }
        }

        // Cancelar o refresh periódico pendente.
        if(mainHandler != null && refreshRunnable != null)
            mainHandler.removeCallbacks(refreshRunnable);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        TVIPlayerApp.getInstance().getAnalyticsManager().trackScreen(AnalyticsConstants.Screen.INICIO);
        TVIPlayerApp.getInstance().getFirebaseAnalyticsManager().logPageview(new FirebaseAnalyticsEvent(AnalyticsConstants.Screen.INICIO.getScreenName(), FirebaseAnalyticsEvent.ContentType.LIST.getLabel()));
        TVIPlayerApp.getInstance().sendAdTrackingPing(AnalyticsConstants.Screen.INICIO.getScreenName());
        if (activity != null && activity.getBaseContext() != null) {
            Tracker.trackView(activity.getBaseContext(), AnalyticsConstants.Screen.INICIO.getScreenName(), AnalyticsConstants.Screen.INICIO.getScreenName());
        }
        // Each resume replaces the static handler and runnable. The runnable is posted with no
        // delay, so lives reload at once and then every 60000 ms (one minute).
        mainHandler = new Handler(Looper.getMainLooper());
        refreshRunnable = new Runnable() {
            @Override
            public void run() {
                APITVIPlayerV2.INSTANCE.loadLives(new Callback() {
                    @Override
                    public void onResponse(Call call, Response response) {
                        if (response.body() == null || response.code() != 200)
                            return;

                        // The refresh response body must be a HomePageContentElem. Failed and
                        // non-200 responses are ignored, and the next run tries again.
                        loadLives((HomePageContentElem) response.body());
                    }

                    @Override
                    public void onFailure(Call call, Throwable t) {

                    }
                });

                // The next run is scheduled right after the request is queued, not after its
                // response. Runs therefore stay one minute apart even when a request is slow or
                // fails.
                mainHandler.postDelayed(this, 60000L);
            }
        };
        mainHandler.postDelayed(refreshRunnable, 0);

        // Only resumes after the first one cancel the current live items' timers.
        if (hasResumed && countdownTimers != null && livesList != null) {
            for(Object o : livesList) {
                LiveItem currentLive = (LiveItem) o;
                if(currentLive.getId() != null) {
                    CountDownTimer countDownTimer = (CountDownTimer) countdownTimers.get(currentLive.getId());
                    if(countDownTimer != null) {
                        countDownTimer.cancel();
                    }
                }
            }
        }

        hasResumed = true;
    }

    @Override
    public void onStart() {
        // Reads the pending-progress JSON and its update flag, and runs a rails-only refresh when
        // the flag is set and pending data exists. The flag is then removed with commit, which
        // writes synchronously. Registering with EventBus comes last, so sticky events are
        // delivered after this.
        super.onStart();
        SharedPreferences prefs = Utils.getPreferences(getContext());
        String pcavJson = prefs.getString("_tviplayer_pcav", "");
        boolean pcavInserted = prefs.getBoolean("pcav_updated", false);

        setupSwipeRefresh();

        // Pending CAV data was updated
        if (pcavInserted && !TextUtils.isEmpty(pcavJson)) {
            refreshHomePage(true);
        }
        prefs.edit().remove("pcav_updated").commit();

        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        // Clears the update flag synchronously and unregisters. Events posted while stopped either
        // wait as sticky events or are not received.
        super.onStop();
        SharedPreferences prefs = Utils.getPreferences(getContext());
        prefs.edit().putBoolean("pcav_updated", false).remove("pcav_updated").commit();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Builds the continue-watching rail for the current profile from stored progress
     * (_tviplayer_cav) merged with pending, not yet synced progress (_tviplayer_pcav), and inserts
     * it at index 0 of the given list.
     */
    private List addContinueWatchingRail(List railsList) {
        Context context = getContext();
        if (context == null) return railsList;

        SharedPreferences preferences = Utils.getPreferences(context);
        String cavJson = preferences.getString("_tviplayer_cav", "");
        String pcavJson = preferences.getString("_tviplayer_pcav", "");

        // Sync with the server only if both local CAV and pending CAV are empty
        if (TextUtils.isEmpty(cavJson) && TextUtils.isEmpty(pcavJson)) {
            Utils.syncWatchingInfo(context, false);
            return railsList; // Returns the original list without changes
        }

        try {
            Type cavType = new TypeToken<VideoProgressResponse>(){}.getType();
            Type pcavType = new TypeToken<List<SyncVideoProgressBody>>(){}.getType();

            // Keyed by video id in insertion order. A later put for an id already present replaces
            // the value but keeps the first position.
            LinkedHashMap videosMap = new LinkedHashMap();
            MultiProfilesResponse currentProfile = Utils.getCurrentProfile(context);
            String currentProfileId = currentProfile.getId();

            // Gets the local CAV items
            if (!TextUtils.isEmpty(cavJson)) {
                VideoProgressResponse videoProgressResponse = new Gson().fromJson(cavJson, cavType);
                // Local progress that belongs to another profile is ignored. A null profile id in
                // the JSON throws, and the catch below returns the list unchanged.
                if (videoProgressResponse != null && videoProgressResponse.getPerfilId().equals(currentProfileId)
                        && videoProgressResponse.getVideos() != null) {

                    for (VideoProgressInfoDTO video : videoProgressResponse.getVideos()) {
                        // Only partly watched videos count: a percent of 0.4 is kept, while 0.0
                        // and 1.0 are dropped.
                        if (video.getId() != null && video.getPercent() > 0.0 && video.getPercent() < 1.0) {
                            videosMap.put(video.getId(), video);
                        }
                    }
                }
            }

            // Now applies the pending CAV items of the first matching profile entry
            if (!TextUtils.isEmpty(pcavJson)) {
                List<SyncVideoProgressBody> pendingDataList = new Gson().fromJson(pcavJson, pcavType);
                if (pendingDataList != null) {
                    // The break means only the first pending entry for the current profile is
                    // applied. Pending in-progress videos add or replace entries, and a pending
                    // video outside (0, 1) removes its id. Example: local A at 0.3, pending A at
                    // 1.0 and B at 0.5 leaves only B.
                    for (SyncVideoProgressBody pendingData : pendingDataList) {
                        if (pendingData.getPerfilId() == null || !pendingData.getPerfilId().equals(currentProfileId))
                            continue;
                        if (pendingData.getVideos() == null)
                            continue;
                        for (VideoProgressInfoDTO pendingVideo : pendingData.getVideos()) {
                            if (pendingVideo.getId() != null
                                    && pendingVideo.getPercent() > 0.0 && pendingVideo.getPercent() < 1.0) {
                                videosMap.put(pendingVideo.getId(), pendingVideo);
                            } else if (pendingVideo.getId() != null && videosMap.containsKey(pendingVideo.getId())) {
                                videosMap.remove(pendingVideo.getId());
                            }
                        }
                        break;
                    }
                }
            }

            // The rail is created even when no video qualifies, and populateFeatures then hides
            // its header and list.
            List<VideoProgressInfoDTO> videosList = new ArrayList(videosMap.values());
            // Sorted newest first by date only when pending data exists; otherwise the local
            // insertion order is kept.
            if (!TextUtils.isEmpty(pcavJson)) {
                Collections.sort(videosList, new Comparator<VideoProgressInfoDTO>() {
                    @Override
                    public int compare(VideoProgressInfoDTO v1, VideoProgressInfoDTO v2) {
                        return Long.compare(v2.getDate(), v1.getDate());
                    }
                });
            }


            // Creates the "Continue Watching" rail at the start, as HomePageContentElem.
            HomePageContentElem continueWatchingRail = new HomePageContentElem(
                    "Continuar a Ver",
                    "VODHORIZONTALCAV",
                    videosList
            );

            railsList.add(0, continueWatchingRail); // Add at the start of the list
            return railsList;

        } catch (Exception e) {
            // Any exception, such as malformed JSON or a missing current profile, is logged and
            // the list is returned unchanged.
            Log.e("ContinueWatching", "Error creating continue watching rail", e);
            return railsList;
        }
    }

    /**
     * Builds the my-list rail from the stored myList JSON. An empty string, unparsable JSON or an
     * empty programs map leaves the list unchanged.
     */
    private List addMyListRail(List railsList) {
        Context context = getContext();
        if (context == null)
            return railsList;

        String myListJson = Utils.getPreferences(context).getString("myList", "");
        if (TextUtils.isEmpty(myListJson)) return railsList;

        try {
            MyListDTO minhaListaDTO = (MyListDTO) new Gson().fromJson(myListJson, MyListDTO.class);

            if (minhaListaDTO == null || minhaListaDTO.getProgramasMap() == null || minhaListaDTO.getProgramasMap().isEmpty()) {
                return railsList;
            }

            ArrayList<MyListMultimedia> items = new ArrayList<>(minhaListaDTO.getProgramasMap().values());
            Collections.reverse(items);
            JsonArray elements = new JsonArray();
            Gson gson = new Gson();
            for (MyListMultimedia item : items) {
                elements.add(gson.toJsonTree(item));
            }

            // Inserted at 1 when the list starts with a continue-watching rail, otherwise at 0.
            // For CAV, X the result is CAV, MYLIST, X; for X alone it is MYLIST, X.
            HomePageContentElem myListRail = new HomePageContentElem(
                    "A minha lista",
                    "MYLIST",
                    minhaListaDTO.getProgramas(),
                    true
            );

            // Reverses the rail's my-list items in place before the rail is inserted.
            Collections.reverse(myListRail.getProgramsMyList());

            // After the "Continue Watching" rail, or first when there is none
            railsList.add(!railsList.isEmpty() && "VODHORIZONTALCAV".equals(((HomePageContentElem) railsList.get(0)).getRailType()) ? 1 : 0, myListRail);
            return railsList;

        } catch (Exception e) {
            Log.e("MyList", "Error creating my list rail", e);
            return railsList;
        }
    }

    /**
     * Parses the featured items and marks them loaded. On rails-only loads it pushes them into the
     * existing carousel adapter; on full loads the list is only handed on through renderRails.
     */
    private void loadDestaques(HomePageContentElem destaquesElem, boolean updateRailsOnly) {
        Gson gson = new GsonBuilder()
                .create();
        Type listDestaqueModelType = new TypeToken<List<DestaqueItem>>(){}.getType();
        destaquesList = gson.fromJson(destaquesElem.getElems(), listDestaqueModelType);
        destaquesLoaded = true;
        if (updateRailsOnly) {
            if (destaquesAdapter != null)
                destaquesAdapter.replaceItems(destaquesList);
        }
    }
    /**
     * renderIfReady calls this with the current lists once all three parts are loaded.
     * updateRailsOnly is the flag of the load that led to the call.
     */
    public abstract void renderRails(List railsList, List livesList, List destaquesList, List ultimosList, boolean updateRailsOnly);
    /**
     * loadUltimos, onTabSelected and the failure path call this with tab index 3 and an últimos
     * list.
     */
    public abstract void loadTabContent(int currentTab, List list);

    /**
     * Receives View.GONE when the error layout appears and View.VISIBLE when a retry starts.
     */
    public abstract void setContentVisibility(int visibility);
    /**
     * Receives a copy of the últimos items each time loadUltimos finds an accented Últimos rail.
     */
    public abstract void setUltimos(List list);
}
