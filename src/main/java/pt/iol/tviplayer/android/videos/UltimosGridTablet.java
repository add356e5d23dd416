/*
 * Shows the latest videos of one channel at a time in a grid, with a horizontal strip of channels
 * for switching between them. One request loads every channel with its first page of videos. The
 * selected channel's videos are flattened into the videos list, with an extra entry added every
 * few items, and setAdapter builds a grid adapter over that list; the adapter's RefreshListener
 * callback then fetches and appends further pages for that channel. The isRequestingContent flag
 * is shared by the full load and the page load, so only one runs at a time, and atualPosition
 * records which channel in canais is shown. Page analytics are sent on resume and on each channel
 * change.
 */
package pt.iol.tviplayer.android.videos;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.chartbeat.androidsdk.Tracker;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Timer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import pt.iol.iolservice2.android.IOLService2Volley;
import pt.iol.iolservice2.android.new_models.Multimedia;
import pt.iol.iolservice2.android.new_models.MultimediaGridElem;
import pt.iol.iolservice2.android.new_models.MultimediaPagination;
import pt.iol.iolservice2.android.new_models.UltimosGridChannelItem;
import pt.iol.iolservice2.android.retrofit.client.APITVIPlayerV2;
import pt.iol.tviplayer.android.MainActivity;
import pt.iol.tviplayer.android.R;
import pt.iol.tviplayer.android.TVIPlayerApp;
import pt.iol.tviplayer.android.adapters.UltimosGridAdapter;
import pt.iol.tviplayer.android.analytics.AnalyticsConstants;
import pt.iol.tviplayer.android.analytics.AnalyticsManager;
import pt.iol.tviplayer.android.analytics.FirebaseAnalyticsEvent;
import pt.iol.tviplayer.android.events.ConsentReceivedEvent;
import pt.iol.tviplayer.android.listeners.CanalOnClickListener;
import pt.iol.tviplayer.android.listeners.ErrorMessageListener;
import pt.iol.tviplayer.android.listeners.RefreshListener;
import pt.iol.tviplayer.android.utils.Utils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

/**
 * Requires its host to be a MainActivity, since onCreateView casts getActivity() and most methods
 * below call into it.
 */
public class UltimosGridTablet extends Fragment {

    protected LinearLayout view;
    protected UltimosGridAdapter adapter;
    protected GridView gridView;
    protected MainActivity activity;
    protected IOLService2Volley service;
    protected SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Channels from the last successful full load, in server order; null until one succeeds, which
     * the paging callback and onResume check before indexing it.
     */
    private List<UltimosGridChannelItem> canais;
    /**
     * Index into canais of the channel shown; kept across reloads and channel taps.
     */
    private int atualPosition = 0;
    /**
     * Grid entries for the selected channel, including the inserted Multimedia(true) entries; the
     * item click handler indexes it by grid position, so inserted entries count as positions.
     */
    protected List<Multimedia> videos = new LinkedList<Multimedia>();
    /**
     * Replaced on each successful full load and keyed by the upper-cased channel title, so two
     * channels with the same title keep only the later one.
     */
    public Map<String, UltimosGridChannelItem> ultimosByChannels = new HashMap<>();
    private AnalyticsManager analyticsManager;
    protected boolean isOldRefresh;
    /**
     * Set while a swipe-triggered reload is pending, so repeated pull gestures start no second
     * load; the load's response clears it.
     */
    protected boolean isRefresh;
    protected boolean hadOldEpisodios = true;
    /**
     * Separates the first onResume, which tracks the generic screen, from later ones, which track
     * the selected channel.
     */
    private boolean isFirstTime = true;
    /**
     * Shared by the full load and the page load; every callback path clears it, and while it is
     * set both getContentMultimedias and the paging refresh do nothing.
     */
    private boolean isRequestingContent = false;
    /**
     * Created on tablets in onStart and cancelled in onStop.
     */
    private Timer timerShowPub;
    /**
     * Kept so setGridView can remove the previous listener before adding a new one.
     */
    private ViewTreeObserver.OnScrollChangedListener gridScrollListener;

    /**
     * Returns a new fragment on each call; nothing is shared between instances.
     */
    public static UltimosGridTablet getInstance() {
        return new UltimosGridTablet();
    }

    /**
     * Only inflates the layout and looks up views and the service; the content request starts in
     * onViewCreated, once view is set.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = (LinearLayout) inflater.inflate(R.layout.episodiosgrid, container, false);

        analyticsManager = TVIPlayerApp.getInstance().getAnalyticsManager();
        gridView = (GridView) view.findViewById(R.id.mygrid);
        swipeRefreshLayout = view.findViewById(R.id.swipe_container);

        // The cast fails if the host is any other activity; activity and service are read by most
        // methods below.
        activity = (MainActivity) getActivity();
        service = activity.getVolleyService();

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // First content load; later ones come from swipe refresh or from the error screen's retry.
        getContentMultimedias();
    }

    /**
     * Loads all channels and rebuilds the grid for the channel at atualPosition. The response is
     * handled in three ways: an empty list shows the empty-state message, a null response or body
     * shows the retryable error, and a non-empty list rebuilds canais, the title map, videos, the
     * grid and the channel strip.
     */
    private void getContentMultimedias() {
        // A call made while another load or page fetch is running is dropped, not queued.
        if (!isRequestingContent) {
            isRequestingContent = true;

            APITVIPlayerV2.INSTANCE.loadUltimosGrid(new Callback<List<UltimosGridChannelItem>>() {
                @Override
                public void onResponse(Call<List<UltimosGridChannelItem>> call, Response<List<UltimosGridChannelItem>> responseAux) {

                    if ((responseAux != null && responseAux.body() != null)) {
                        // Returns early, so isRequestingContent must be cleared here as well as at
                        // the end of onResponse.
                        if (responseAux.body().isEmpty()) {
                            if (swipeRefreshLayout != null) {
                                swipeRefreshLayout.setVisibility(View.GONE);
                            }
                            showErrorMessageEmpty();
                            isRefresh = false;
                            isRequestingContent = false;
                            return;
                        } else {
                            canais = responseAux.body();
                            // A reload can return fewer channels than before; for example index 4
                            // with 3 channels falls back to 0 instead of indexing past the end.
                            if (atualPosition >= canais.size()) {
                                atualPosition = 0;
                            }
                            ultimosByChannels = new HashMap<>();
                            for (UltimosGridChannelItem ultimosGridChannelItem : responseAux.body()) {
                                // The page request asks for getCurrentPage() + 1, so after a
                                // reload the next fetch for any channel asks for page 2.
                                ultimosGridChannelItem.setCurrentPage(1);

                                if (ultimosGridChannelItem != null && ultimosGridChannelItem.getTitle() != null) {
                                    ultimosByChannels.put(ultimosGridChannelItem.getTitle().toUpperCase(), ultimosGridChannelItem);
                                }
                            }

                            // Cleared before filling, so a selected channel with no elements
                            // leaves an empty grid rather than the previous channel's videos.
                            videos = new LinkedList<>();
                            //verifica se a lista nao esta null, se o elemento nao esta null, se a lista de elems nao esta null e se pode ser acedido a posicao 0 da lista
                            if (!(canais.get(atualPosition) == null) && !(canais.get(atualPosition).getElems() == null) && !(canais.get(atualPosition).getElems().isEmpty()) && !(canais.get(atualPosition).getElems().get(0) == null)) {
                                MultimediaGridElem multimediaGridElem = canais.get(atualPosition).getElems().get(0);

                                if (multimediaGridElem != null) {
                                    // Here columns only sets how often an extra entry goes in:
                                    // every 7 items on tablets, every 3 otherwise.
                                    int columns = 3;
                                    if (activity.isTablet()){
                                        columns = 7;
                                    }

                                    // With columns 3 and seven items a to g, i = 3 and i = 6 each
                                    // add a Multimedia(true) first, giving a b c X d e f X g;
                                    // items at those indexes keep their own ad flag and all others
                                    // get setAd(false). A skipped null or duplicate still advances
                                    // i, so it can shift or drop an insertion.
                                    for (int i = 0; i < multimediaGridElem.getElems().size(); i++) {
                                        Multimedia multimedia = multimediaGridElem.getElems().get(i);
                                        if (multimedia != null && !videos.contains(multimedia)) {
                                            if (i > 0 && i%columns == 0){
                                                Multimedia multimediaPub = new Multimedia(true);
                                                videos.add(multimediaPub);
                                            } else {
                                                multimedia.setAd(false);
                                            }

                                            videos.add(multimedia);
                                        }
                                    }
                                }

                            }

                            // Colours and the refresh listener are set again on every successful
                            // load; the spinner is stopped here and again in setAdapter.
                            if (swipeRefreshLayout != null) {
                                // make colors
                                swipeRefreshLayout.setColorSchemeResources(R.color.branco);
                                swipeRefreshLayout.setProgressBackgroundColorSchemeResource(R.color.amarelo);
                                swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                                    @Override
                                    public void onRefresh() {
                                        // This method performs the actual data-refresh operation.
                                        // The method calls setRefreshing(false) when it's finished.
                                        if (!isRefresh) {
                                            // Marked before the call so further pulls are ignored
                                            // until the response clears it.
                                            isRefresh = true;
                                            getContentMultimedias();
                                        }
                                    }
                                });

                                swipeRefreshLayout.setRefreshing(false);
                            }

                            // Re-registers the click and scroll listeners and builds a new adapter
                            // over the new videos list.
                            setGridView();

                            isRefresh = false;

                            // The channel strip gets a new adapter on every successful load, built
                            // from the current canais and atualPosition.
                            RecyclerView channelsRecycler = view.findViewById(R.id.recycler_view_channels);
                            channelsRecycler.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
                            channelsRecycler.setAdapter(new UltimosChannelsAdapter(activity, canais, atualPosition, activity.isTablet(), new CanalOnClickListener() {
                                // Rebuilds videos for the tapped channel from its first element
                                // with the same insertion rule as the full load, resets that
                                // channel to page 1, replaces the grid adapter and logs the
                                // channel view. Returns true only when the selection changed;
                                // tapping the channel already shown returns false and changes
                                // nothing.
                                @Override
                                public boolean onCanalClick(final int position) {

                                    if (atualPosition != position) {
                                        atualPosition = position;
                                        videos = new LinkedList<>();

                                        if (!(canais.get(position) == null) && !(canais.get(position).getElems() == null)) {
                                            canais.get(position).setCurrentPage(1);
                                            MultimediaGridElem multimediaGridElem = canais.get(position).getElems().get(0);

                                            if (!(multimediaGridElem == null) && !(multimediaGridElem.getElems() == null)) {
                                                int columns = 3;
                                                if (activity.isTablet()){
                                                    columns = 7;
                                                }

                                                videos = new LinkedList<>();
                                                for (int i = 0; i < multimediaGridElem.getElems().size(); i++) {
                                                    Multimedia multimedia = multimediaGridElem.getElems().get(i);
                                                    if (multimedia != null && !videos.contains(multimedia)) {
                                                        if (i > 0 && i%columns == 0){
                                                            Multimedia multimediaPub = new Multimedia(true);
                                                            videos.add(multimediaPub);
                                                        } else {
                                                            multimedia.setAd(false);
                                                        }

                                                        videos.add(multimedia);
                                                    }
                                                }
                                            }

                                        }

                                        // This rebuilds the adapter even when the new channel has
                                        // no elements, leaving the grid empty.
                                        setAdapter();

                                        // Analytics and ad tracking use the channel title, so a
                                        // channel without a title is switched to but not tracked.
                                        if (canais.get(atualPosition) != null && canais.get(atualPosition).getTitle() != null) {
                                            analyticsManager.trackScreenDetail(AnalyticsConstants.Screen.ULTIMOS, canais.get(atualPosition).getTitle());
                                            TVIPlayerApp.getInstance().getFirebaseAnalyticsManager().logPageview(new FirebaseAnalyticsEvent(AnalyticsConstants.Screen.ULTIMOS.getLabel() + " - " + canais.get(atualPosition).getTitle(), FirebaseAnalyticsEvent.ContentType.LIST.getLabel()));
                                            TVIPlayerApp.getInstance().sendAdTrackingPing(AnalyticsConstants.Screen.ULTIMOS.getLabel() + " - " + canais.get(atualPosition).getTitle());
                                            //CHARTBEAT
                                            if (activity != null && activity.getBaseContext() != null) {
                                                Tracker.trackView(activity.getBaseContext(), AnalyticsConstants.Screen.ULTIMOS.getLabel() + " - " + canais.get(atualPosition).getTitle(), AnalyticsConstants.Screen.ULTIMOS.getLabel() + " - " + canais.get(atualPosition).getTitle());
                                            }
                                        }

                                        return true;
                                    } else {
                                        return false;
                                    }
                                }
                            }));
                        }
                    } else {
                        // A null response or body is shown as a retryable error, unlike an empty
                        // list, which gets the empty-state screen.
                        isRefresh = false;
                        if (swipeRefreshLayout != null) {
                            swipeRefreshLayout.setVisibility(View.GONE);
                            swipeRefreshLayout.setRefreshing(false);
                        }
                        showErrorMessage(false);
                    }

                    // Reached after both the success branch and the null-body branch; the
                    // empty-list branch cleared the flag before returning.
                    isRequestingContent = false;
                }

                @Override
                public void onFailure(Call<List<UltimosGridChannelItem>> call, Throwable t) {
                    // A network failure gets the same error screen as a null body, with the swipe
                    // layout hidden until setAdapter shows it again.
                    isRequestingContent = false;
                    if (swipeRefreshLayout != null) {
                        swipeRefreshLayout.setVisibility(View.GONE);
                        swipeRefreshLayout.setRefreshing(false);
                    }
                    showErrorMessage(false);
                }
            });
        }
    }

    /**
     * Sends page analytics on each resume: the generic screen the first time, then the selected
     * channel on later resumes.
     */
    @Override
    public void onResume() {
        super.onResume();

        //Analytics
        if (isFirstTime) {
            analyticsManager.trackScreen(AnalyticsConstants.Screen.ULTIMOS);
            TVIPlayerApp.getInstance().getFirebaseAnalyticsManager().logPageview(new FirebaseAnalyticsEvent(AnalyticsConstants.Screen.ULTIMOS.getLabel(), FirebaseAnalyticsEvent.ContentType.LIST.getLabel()));
            TVIPlayerApp.getInstance().sendAdTrackingPing(AnalyticsConstants.Screen.ULTIMOS.getLabel());
            //CHARTBEAT
            if (activity != null && activity.getBaseContext() != null) {
                Tracker.trackView(activity.getBaseContext(), AnalyticsConstants.Screen.ULTIMOS.getLabel(), AnalyticsConstants.Screen.ULTIMOS.getLabel());
            }
            isFirstTime = false;
        } else {
            // The bounds check covers resumes before the first load has filled canais.
            if (canais != null && canais.size() > atualPosition) {
                UltimosGridChannelItem ultimosGridChannelItem = canais.get(atualPosition);
                if (ultimosGridChannelItem != null) {
                    // Here the detail call gets the channel id, while the page view and ad ping
                    // get the title.
                    analyticsManager.trackScreenDetail(AnalyticsConstants.Screen.ULTIMOS, ultimosGridChannelItem.getId());
                    TVIPlayerApp.getInstance().getFirebaseAnalyticsManager().logPageview(new FirebaseAnalyticsEvent(AnalyticsConstants.Screen.ULTIMOS.getLabel() + " - " + ultimosGridChannelItem.getTitle(), FirebaseAnalyticsEvent.ContentType.LIST.getLabel()));
                    TVIPlayerApp.getInstance().sendAdTrackingPing(AnalyticsConstants.Screen.ULTIMOS.getLabel() + " - " + ultimosGridChannelItem.getTitle());
                    //CHARTBEAT
                    if (activity != null && activity.getBaseContext() != null) {
                        Tracker.trackView(activity.getBaseContext(), AnalyticsConstants.Screen.ULTIMOS.getLabel() + " - " + ultimosGridChannelItem.getTitle(), AnalyticsConstants.Screen.ULTIMOS.getLabel() + " - " + ultimosGridChannelItem.getTitle());
                    }
                }
            }
        }

        // isFirstTime is already false here even on the first resume, so this redraw depends only
        // on an adapter existing.
        if (!isFirstTime && adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Paired with onStop: the tablet publicity timer and the EventBus registration are made here
     * and released there, so each start cycle holds one of each.
     */
    @Override
    public void onStart() {
        super.onStart();

        setPublicity();

        EventBus.getDefault().register(this);
    }

    /**
     * Shows publicity on tablets
     */
    private void setPublicity() {
        // Phones get no timer, so timerShowPub stays null and onStop skips it.
        if (activity.isTablet()) {
            timerShowPub = new Timer();

            Utils.schedulePublicityHide(activity, timerShowPub, view);
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        // purge drops cancelled tasks and cancel ends the timer; clearing the field leaves the
        // next onStart to make a new one.
        if (timerShowPub != null) {
            timerShowPub.purge();
            timerShowPub.cancel();
            timerShowPub = null;
        }
        // Balances the registration in onStart; once stopped, the fragment no longer receives
        // ConsentReceivedEvent.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Clears the activity's Volley cache and releases the view tree when the fragment is
        // destroyed; System.gc is only a request to the runtime.
        activity.getVolleyService().clearCache();
        Utils.recycleView(view);
        System.gc();
    }

    /**
     * Wires item clicks and the scroll-driven action bar to the grid, then builds the adapter; it
     * runs after every successful full load.
     */
    private void setGridView() {
        if (gridView != null) {
            if (activity.isTablet()) {
                // On tablets the grid is set to 3 columns here; on phones the column count from
                // the layout stays.
                gridView.setNumColumns(3);
            }
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Without network the tap shows the error screen instead of opening anything.
                    if (!Utils.isNetworkAvailable(activity)) {
                        showErrorMessage(false);
                        return;
                    }

                    Multimedia multimedia = null;
                    if (videos != null && videos.size() > 0) {
                        // position indexes videos directly, so inserted entries occupy grid
                        // positions too.
                        multimedia = videos.get(position);
                    }

                    if (multimedia == null) {
                        return;
                    }

                    // Only non-premium items reach checkVodAccess; a premium tap does nothing
                    // here.
                    if (!multimedia.isPremium()) {
                        Utils.checkVodAccess(activity, multimedia.getId(), multimedia.getProgramId(), true, false, false);
                    }
                }
            });

            // Because setGridView runs after every successful load, the old listener is removed
            // first so only one stays on the observer.
            if (gridScrollListener != null) {
                gridView.getViewTreeObserver().removeOnScrollChangedListener(gridScrollListener);
            }
            gridScrollListener = new ViewTreeObserver.OnScrollChangedListener() {
                @Override
                public void onScrollChanged() {
                    // Hides the action bar once the content has scrolled more than 40 pixels and
                    // shows it again near the top.
                    if (getGridScrollOffset() > 40) {
                        activity.hideActionBar();
                    } else {
                        activity.showActionBar();
                    }

                }
            };
            gridView.getViewTreeObserver().addOnScrollChangedListener(gridScrollListener);
        }

        setAdapter();
    }

    /**
     * Estimates pixels scrolled from the first visible row, assuming each row has the first
     * child's height. With first visible position 9, 3 columns, child height 200, spacing 10, top
     * padding 8 and first child top -50: row 3, so 3 * 210 + 8 + 50 = 688.
     */
    private int getGridScrollOffset() {
        // A grid with no children yet counts as unscrolled, which keeps the action bar shown.
        if (gridView.getChildCount() == 0) {
            return 0;
        }
        View first = gridView.getChildAt(0);
        // Math.max keeps the division valid if the column count reads below 1.
        int row = gridView.getFirstVisiblePosition() / Math.max(1, gridView.getNumColumns());
        return row * (first.getHeight() + gridView.getVerticalSpacing()) + gridView.getPaddingTop() - first.getTop();
    }

    /**
     * Received through EventBus while the fragment is started; redraws the grid when a
     * ConsentReceivedEvent is posted.
     */
    @Subscribe
    public void onConsentReceivedEvent(ConsentReceivedEvent event) {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Builds a new UltimosGridAdapter over the current videos list and attaches it, hiding the
     * progress bar and showing the swipe layout. Does nothing when the progress bar view is
     * absent.
     */
    private void setAdapter() {
        if (view != null && view.findViewById(R.id.myprogressbar) != null) {

            if (view.findViewById(R.id.myprogressbar) != null) {
                view.findViewById(R.id.myprogressbar).setVisibility(View.GONE);
            }

            // Passed to the adapter as its width: 7 on tablets, 3 otherwise, the same values used
            // for inserting entries.
            int width = 3;
            if (activity.isTablet()){
                width = 7;
            }
            adapter = new UltimosGridAdapter(activity, activity, videos, new RefreshListener() {
                @Override
                public void refresh() {
                    // Page request for the selected channel, skipped while any load runs or before
                    // the first full load. The channel item is captured so the response can tell
                    // whether the user switched channel in the meantime.
                    if (!isRequestingContent && canais != null) {
                        final UltimosGridChannelItem ultimosGridChannelItem = canais.get(atualPosition);
                        if (ultimosGridChannelItem != null && ultimosGridChannelItem.getId() != null) {
                            String channelId = ultimosGridChannelItem.getId();
                            isRequestingContent = true;
                            // Asks for the page after the last one counted; after a reload
                            // currentPage is 1, so page 2 is requested.
                            APITVIPlayerV2.INSTANCE.loadUltimosPaginationByChannel(channelId, ultimosGridChannelItem.getCurrentPage() + 1, new Callback<MultimediaPagination>() {
                                @Override
                                public void onResponse(Call<MultimediaPagination> call, Response<MultimediaPagination> responseAux) {
                                    if (responseAux.body() != null) {
                                        // The counter advances on any non-null body, even when the
                                        // user has switched channel and the items are dropped
                                        // below.
                                        ultimosGridChannelItem.setCurrentPage(ultimosGridChannelItem.getCurrentPage() + 1);
                                    }

                                    // == compares identity, so the items are appended only if the
                                    // channel captured at request time is still the selected one.
                                    if (responseAux.body() != null && canais.get(atualPosition) == ultimosGridChannelItem && !(canais.get(atualPosition).getElems() == null)) {
                                        List<Multimedia> multimedias = responseAux.body().getMultimedias();
                                        if (multimedias != null) {
                                            int columns = 3;
                                            if (activity.isTablet()){
                                                columns = 7;
                                            }
                                            LinkedList<Multimedia> multimediasAux = new LinkedList<Multimedia>();

                                            for (int i = 0; i < multimedias.size(); i++) {
                                                Multimedia multimedia = multimedias.get(i);
                                                if (multimedia != null && !multimediasAux.contains(multimedia)) {
                                                    // Same insertion rule as the full load, but i counts
                                                    // from 0 within this page, so each page starts its
                                                    // own pattern.
                                                    if (i > 0 && i%columns == 0){
                                                        Multimedia multimediaPub = new Multimedia(true);
                                                        multimediasAux.add(multimediaPub);
                                                    } else {
                                                        multimedia.setAd(false);
                                                    }

                                                    multimediasAux.add(multimedia);
                                                }
                                            }

                                            // The adapter holds videos itself, so appending there
                                            // keeps the item click handler, which reads videos by
                                            // grid position, index-aligned.
                                            adapter.appendItems(multimediasAux);
                                        }
                                    }

                                    // Cleared before the redraw below, so a refresh call from the
                                    // adapter can start a new request.
                                    isRequestingContent = false;
                                    if (canais.get(atualPosition) != ultimosGridChannelItem) {
                                        // Redrawn, so that the channel now shown asks for the page
                                        // it skipped while this load ran.
                                        adapter.notifyDataSetChanged();
                                    }
                                }

                                @Override
                                public void onFailure(Call<MultimediaPagination> call, Throwable t) {
                                    // A failed page hides the swipe layout and shows the error
                                    // screen; the page counter is not advanced, so the next try
                                    // asks for the same page.
                                    isRequestingContent = false;
                                    if (swipeRefreshLayout != null) {
                                        swipeRefreshLayout.setVisibility(View.GONE);
                                        swipeRefreshLayout.setRefreshing(false);
                                    }
                                    showErrorMessage(false);
                                }
                            });
                        }
                    }

                }
            }, width);

            // Undoes the GONE set by the error paths, so a successful rebuild shows the grid
            // again.
            if (swipeRefreshLayout != null) {
                swipeRefreshLayout.setVisibility(View.VISIBLE);
                swipeRefreshLayout.setRefreshing(false);
            }

            if (gridView != null) {
                gridView.setAdapter(adapter);
            }

        }
    }

    /**
     * Mostra mensagem de erro
     */
    private void showErrorMessage(boolean isInterfaceEmpty) {
        // Shows the shared error screen through Utils; once it is shown the swipe layout is
        // hidden, and its retry button reloads everything when the network is back.
        Utils.showErrorMessage(activity, view, false, isInterfaceEmpty, new ErrorMessageListener() {
            @Override
            public void onErrorShown() {
                if (swipeRefreshLayout != null) {
                    swipeRefreshLayout.setVisibility(View.GONE);
                }
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without network the retry tap is ignored and the error stays visible.
                if (!Utils.isNetworkAvailable(activity)) {
                    return;
                }

                // The reload starts before the error layout is hidden; its result is shown by
                // setAdapter or by a new error screen.
                getContentMultimedias();
                if (UltimosGridTablet.this.view.findViewById(R.id.errorlayout) != null)
                    UltimosGridTablet.this.view.findViewById(R.id.errorlayout).setVisibility(View.GONE);

            }
        });
    }

    /**
     * Empty state for a load that returned no channels: shows the error layout with
     * service_message2 and hides its refresh button, so with the swipe layout also hidden this
     * screen offers no reload.
     */
    public void showErrorMessageEmpty() {
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setVisibility(View.GONE);
        }

        View error = view.findViewById(R.id.errorlayout);
        if (error != null) {
            error.setVisibility(View.VISIBLE);
        }

        TextView messageTV = (TextView) view.findViewById(R.id.errormessage);
        if (messageTV == null) {
            // A missing message view is only logged; the error layout is still shown.
            Timber.e("messageTV is null");
        } else {
            messageTV.setTypeface(Utils.getLightFont(activity));
            messageTV.setText(R.string.service_message2);
        }
        Button refresh = (Button) view.findViewById(R.id.errorrefresh);

        if (refresh != null) {
            refresh.setVisibility(View.GONE);
        }
    }

}
