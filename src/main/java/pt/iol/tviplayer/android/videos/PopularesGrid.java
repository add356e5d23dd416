/*
 * Abstract fragment for the home screen that shows a highlights pager and a list of popular
 * videos. A load first requests highlights, filters them, hands them to the subclass, then
 * requests the popular videos from inside that callback, so the two requests always run in
 * sequence. Pull-to-refresh reruns the same chain with isRefreshing true, which updates existing
 * adapters instead of building new ones. Subclasses must call initFragment from onCreateView
 * before onActivityCreated, because the swipe setup and every later step read the inflated view
 * and the services it stores.
 */
package pt.iol.tviplayer.android.videos;

import android.annotation.SuppressLint;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import pt.iol.iolservice2.android.IOLService2Volley;
import pt.iol.iolservice2.android.URLService;
import pt.iol.iolservice2.android.listeners.DestaquesListener;
import pt.iol.iolservice2.android.listeners.VideosListener;
import pt.iol.iolservice2.android.model.Pagina;
import pt.iol.iolservice2.android.model.Video;
import pt.iol.tviplayer.android.MainActivity;
import pt.iol.tviplayer.android.R;
import pt.iol.tviplayer.android.adapters.DestaquesAdapter;
import pt.iol.tviplayer.android.listeners.ErrorMessageListener;
import pt.iol.tviplayer.android.utils.Analytics;
import pt.iol.tviplayer.android.utils.Utils;

public abstract class PopularesGrid extends Fragment {

    protected MainActivity activity;
    protected IOLService2Volley service;
    protected ImageLoader imageLoader;
    protected DestaquesAdapter destaquesAdapter;
    /**
     * Passed to the subclass adapters; the fetch refills it in place with clear and addAll rather
     * than replacing the reference.
     */
    protected List<Video> videos;
    protected View view;
    protected ViewPager viewPagerDestaques;
    protected Timer timer;
    protected TimerTask timerTask;
    protected CirclePageIndicator pageIndicator;
    protected SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Requires the host to be MainActivity; the cast throws otherwise. Creates an empty video list
     * so adapters can be built before any data arrives.
     */
    public void initFragment(LayoutInflater inflater, ViewGroup container) {
        view = inflater.inflate(R.layout.popularesgrid, container, false);
        activity = ((MainActivity) getActivity());
        service = activity.getVolleyService();
        imageLoader = activity.getImageLoader();
        videos = new ArrayList<>();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs here rather than in onCreateView because it depends on view, which the subclass has
        // just inflated.
        setupSwipe();
    }

    private void setupSwipe() {
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.populares_grid_refresh_layout);
        swipeRefreshLayout.setColorSchemeResources(R.color.branco);
        swipeRefreshLayout.setProgressBackgroundColorSchemeResource(R.color.amarelo);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A swipe reloads highlights and videos together; the spinner is stopped later in
                // getVideos.
                setupDestaquesAndPopulares(true);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sends the INICIO screen hit on every resume, not only on first display.
        Analytics.sendScreen(Analytics.Screen.INICIO, activity);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the activity's image loader and request cache, then recycles the view tree before
        // requesting garbage collection.
        activity.clearImageLoader();
        activity.getVolleyService().clearCache();
        Utils.recycleView(view);
        System.gc();
    }

    public URLService getURL() {
        URLService link = new URLService(activity, "Multimedia");
        link.setURLPopulares();
        return link;
    }

    protected void getVideos(final boolean isRefreshing) {

        // On success with items, the list is replaced; a refresh pushes the fetched list into the
        // existing adapter, a first load builds the adapter. Null or empty results show the
        // service error.
        service.addRequest(getURL(), new VideosListener() {
            @Override
            public void getList(List<Video> videos) {
                if (isRefreshing) {
                    // Stopped before the result is checked, so an empty or failed refresh does not
                    // leave the spinner running.
                    swipeRefreshLayout.setRefreshing(false);
                }

                if (videos != null && !videos.isEmpty()) {

                    PopularesGrid.this.videos.clear();
                    PopularesGrid.this.videos.addAll(videos);

                    if (isRefreshing) {
                        updatePopularesList(videos);
                    } else {
                        setAdapter();
                    }
                } else {
                    showErrorMessage(true);
                }
            }
        });
    }

    protected void setupDestaquesAndPopulares(final boolean isRefreshing){
        // Requests highlights tagged for the app slideshow, ordered by position, excluding those
        // tagged to be left out of the app.
        final URLService link = new URLService(activity, "Destaque");
        link.ctag("tviplayer");
        link.ctag("slideshow");
        link.ordenar("posicao");
        link.dataLE("agora::nullable&dataFim=GE::agora::nullable&ativo=true");
        link.ctag("NE::excluirapp");

        service.addRequest(link, new DestaquesListener() {
            @Override
            public void getDestaques(List<Pagina.Destaque> destaques) {
                if (destaques != null && !destaques.isEmpty()) {

                    // Remove os destaques sem programa, vídeo nem caminho
                    for (int i = 0; i < destaques.size(); i++) {
                        // Removes highlights with no programa, no video and no path. Decrementing
                        // i revisits the index the next item shifted into: for [A(empty), B], A is
                        // removed at 0, i becomes -1 then 0, and B is checked.
                        if (!destaques.get(i).containsPrograma() && !destaques.get(i).containsVideo()) {
                            // Any highlight with a path is kept, whatever the path is.
                            if (destaques.get(i).containsCaminho()) {
                                if (destaques.get(i).getCaminho().contains("/direto")) {

                                }
                            } else {
                                destaques.remove(i);
                                i--;
                            }
                        }
                    }

                    // A refresh only updates in place when a pager adapter exists; otherwise the
                    // highlights are handed to setDestaques as on a first load.
                    if (isRefreshing && destaquesAdapter != null) {
                        destaquesAdapter.updateList(destaques);
                    } else {
                        setDestaques(destaques);
                    }
                }

                // On a first load the list adapter is built here over the still-empty list, then
                // built again in getVideos once videos arrive.
                if (!isRefreshing) {
                    setAdapter();
                }
                // Videos are requested even when highlights came back null or empty.
                getVideos(isRefreshing);
            }
        });
    }

    /*Cancela o timer e a respetiva tarefa*/
    protected void cancelTimer() {

        // Nulls both fields after cancelling, so repeated calls, for example from successive
        // onStop calls, do nothing.
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
        if (timer != null) {
            timer.purge();
            timer.cancel();
            timer = null;
        }
    }

    // region viewpager

    protected void setViewPagerDestaques(View view, List<Pagina.Destaque> destaques) {

        // The view may be the fragment root or a separate header; if it holds no pager, nothing is
        // set up and destaquesAdapter stays null.
        viewPagerDestaques = (ViewPager) view.findViewById(R.id.destaques_viewpager);
        if (viewPagerDestaques != null) {
            viewPagerDestaques.setOnTouchListener(new View.OnTouchListener() {
                @SuppressLint("ClickableViewAccessibility")
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Stops parent containers such as the swipe layout or list from taking
                    // horizontal swipes; returning false lets the pager still handle the event.
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                    return false;
                }
            });
            pageIndicator = (CirclePageIndicator) view.findViewById(R.id.destaques_indicator);
            pageIndicator.setStrokeWidth(0);
            pageIndicator.setFillColor(activity.getResources().getColor(R.color.amarelo));
            pageIndicator.setPageColor(activity.getResources().getColor(R.color.cinza_registo));
            pageIndicator.setRadius(6);

            // Built from the filtered list, so pager pages match only the highlights kept above.
            destaquesAdapter = new DestaquesAdapter(activity, imageLoader, destaques);
            viewPagerDestaques.setAdapter(destaquesAdapter);
            pageIndicator.setViewPager(viewPagerDestaques);

            viewPagerDestaques.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                    // Enables or disables the refresh layout based on the child's
                    // scroll state. It is only enabled when the
                    // scroll
                    // state is idle, which means that there is no interaction with
                    // the
                    // ViewPager.
                    if (swipeRefreshLayout != null) {
                        swipeRefreshLayout.setEnabled(state == ViewPager.SCROLL_STATE_IDLE);
                    }
                }
            });
        }
    }

    // endregion

    protected void onItemListClick(int position) {
        // Without a network only the connection error is shown. Otherwise the position must be a
        // valid index into videos; premium videos are ignored here.
        if (!Utils.isNetworkAvailable(activity)) {
            showErrorMessage(false);

        } else {
            Video video = videos.get(position);

            if (video != null && !video.isPremium()) {

                Utils.checkVodAccess(activity, video.getId(), null, true, false, false);
            }
        }
    }

    protected void showErrorMessage(boolean isService) {
        // When the error appears the subclass hides its content. The retry click does nothing
        // offline; online it reloads only the videos, not the highlights, and hides the error
        // layout.
        Utils.showErrorMessage(activity, view, activity.isTablet(), isService, new ErrorMessageListener() {
            @Override
            public void onErrorShown() {
                setViewsVisibility(View.GONE);
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.isNetworkAvailable(activity)) {
                    getVideos(false);
                    setViewsVisibility(View.VISIBLE);
                    view.findViewById(R.id.errorlayout).setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Subclass hooks: updatePopularesList serves refreshes, setAdapter first loads, setDestaques
     * places the pager, and setViewsVisibility hides or shows content around error messages.
     */
    protected abstract void updatePopularesList(List<Video> videos);

    public abstract void setViewsVisibility(int visibility);

    public abstract void setAdapter();

    public abstract void setDestaques(List<Pagina.Destaque> destaques);
}
