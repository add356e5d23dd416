/*
 * Lists one season's episodes of a program in a three-column grid, fetching them one page at a
 * time from the pagination API. onViewCreated loads the first page and hands it to the adapter
 * through addNew. A scroll listener calls getMoreEpisodes near the end of the grid, and that
 * appends the next page through addMore. Both paths put an ad placeholder before every third
 * episode, and both funnel into updateAdapter, which hides the progress bar, sends screen
 * analytics once and refreshes the grid. The loading flag stops overlapping requests, and
 * emptyBottomResults ends paging for good once a page comes back empty or a request fails.
 */
package pt.iol.tviplayer.android.programas;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.LinkedList;
import java.util.List;

import pt.iol.iolservice2.android.new_models.Multimedia;
import pt.iol.iolservice2.android.new_models.MultimediaPagination;
import pt.iol.iolservice2.android.new_models.NewProgramDetails;
import pt.iol.iolservice2.android.retrofit.client.APITVIPlayerV2;
import pt.iol.tviplayer.android.ProgramActivity;
import pt.iol.tviplayer.android.R;
import pt.iol.tviplayer.android.TVIPlayerApp;
import pt.iol.tviplayer.android.analytics.AnalyticsConstants;
import pt.iol.tviplayer.android.analytics.FirebaseAnalyticsEvent;
import pt.iol.tviplayer.android.model.ItemProgramaView;
import pt.iol.tviplayer.android.utils.Utils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SeasonEpisodesTabletFragment extends Fragment {

    /**
     * Guards the analytics block in updateAdapter so it runs only once per fragment instance: on
     * the first update where programa is non-null.
     */
    private boolean isFirstTime = true;
    /**
     * True while a getMoreEpisodes request is outstanding. Both of its callbacks clear it, and the
     * scroll listener checks it so that scrolling does not start a second request.
     */
    private boolean loading = false;
    protected NewProgramDetails programa;
    private ProgramTabletAdapter adapter;
    protected ProgramActivity activity;
    protected View view;
    private String programId;
    private String titulo;

    /**
     * Set when a further page returns a null or empty list or its request fails. Nothing resets
     * it, so paging stops for the rest of this fragment's life.
     */
    private boolean emptyBottomResults = false;

    /**
     * One-based number of the page last requested. The first load uses 1, and getMoreEpisodes
     * pre-increments it.
     */
    private int currentPage = 1;
    /**
     * May be null. It is passed as the season filter and, when present, prefixed to the analytics
     * screen name.
     */
    private String seasonNumber = null;

    /**
     * Serves twice: as the spacing between ad placeholders and as the lookahead that starts the
     * next page load before the end is reached.
     */
    private static final int AD_INTERVAL = 3;

    /**
     * Stores the arguments under the keys that onCreateView reads back. The fragment must be built
     * here, or those fields stay null.
     */
    public static SeasonEpisodesTabletFragment getInstance(String programId, NewProgramDetails programDetails, String seasonNumber) {
        Bundle params = new Bundle();
        params.putSerializable("PROGRAMA", programDetails);
        params.putString("programId", programId);
        params.putString("seasonNumber", seasonNumber);

        SeasonEpisodesTabletFragment seasonEpisodesTabletFragment = new SeasonEpisodesTabletFragment();
        seasonEpisodesTabletFragment.setArguments(params);
        return seasonEpisodesTabletFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle
            savedInstanceState) {

        view = inflater.inflate(R.layout.program_tablet_layout, container, false);

        // The shared tablet layout is reused, so its tabs and about section are hidden here. Each
        // lookup is null-checked, so a layout without these views still works.
        LinearLayout tabs = (LinearLayout) view.findViewById(R.id.tabs);
        if (tabs != null) {
            tabs.setVisibility(View.GONE);
        }
        LinearLayout sobreLayout = (LinearLayout) view.findViewById(R.id.pvt_sobrelayout);
        if (sobreLayout != null) {
            sobreLayout.setVisibility(View.GONE);
        }

        if (getArguments() != null) {
            programa = (NewProgramDetails) getArguments().getSerializable("PROGRAMA");
            programId = getArguments().getString("programId");
            seasonNumber = getArguments().getString("seasonNumber");

            if (programa != null) {
                // Overwrites the id in the deserialized details with the separately passed
                // programId before the adapter receives them.
                programa.setId(programId);
                titulo = programa.getTitulo();
            }
        }

        // The cast requires the host to be ProgramActivity; any other host throws
        // ClassCastException. The share button is in the activity's layout, not this fragment's,
        // so it is looked up on the activity.
        activity = (ProgramActivity) getActivity();

        Button btn = activity.findViewById(R.id.buttonPartilhar);
        if (btn != null) {
            btn.setVisibility(View.GONE);
        }

        // The adapter exists before the list is looked up, so updateAdapter can feed it even when
        // the layout has no list.
        adapter = new ProgramTabletAdapter(activity, activity, false, titulo, programa, this);

        final RecyclerView rv = (RecyclerView) view.findViewById(R.id.nonScrollListView);
        if (rv != null) {
            rv.setAdapter(adapter);
            final GridLayoutManager glm = new GridLayoutManager(activity, 3);
            rv.setLayoutManager(glm);
            rv.setNestedScrollingEnabled(true);

            rv.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    // Only downward scrolls (positive dy) can start a load.
                    if (dy > 0) //check for scroll down
                    {
                        int visibleItemCount = glm.getChildCount();
                        int totalItemCount = glm.getItemCount();
                        int pastVisibleItems = glm.findFirstVisibleItemPosition();

                        if (!loading) {
                            // Fires when the last visible position comes within AD_INTERVAL - 1 of
                            // the end. Example: with 20 items the threshold is 20 - 3 + 1 = 18, so
                            // a first visible position of 12 plus 6 visible children gives 18 and
                            // triggers a load.
                            if ((pastVisibleItems + visibleItemCount) >= (totalItemCount - AD_INTERVAL + 1)) {
                                if (!emptyBottomResults) {
                                    // Set before the call so that scroll events arriving while the
                                    // request runs are ignored.
                                    loading = true;
                                    getMoreEpisodes();
                                }
                            }
                        }
                    }
                }
            });
        }

        return view;
    }

    private void getMoreEpisodes() {

        // The counter advances before the call, so a failed or empty page is not requested again.
        // A non-200 response steps it back so that page is requested again.
        APITVIPlayerV2.INSTANCE.getProgramPagination(programId, "episodios", String.valueOf(++currentPage), null, seasonNumber, new Callback<MultimediaPagination>() {
            @Override
            public void onResponse(Call<MultimediaPagination> call, Response<MultimediaPagination> response) {
                if (!response.isSuccessful() || response.body() == null || response.code() != 200)
                    currentPage--;
                if (response.isSuccessful() && response.body() != null) {
                    if (response.code() == 200) {

                        List<Multimedia> listEpisodios = response.body().getMultimedias();

                        List<ItemProgramaView> listItems = new LinkedList<>();
                        if (listEpisodios != null) {
                            for (int i = 0; i < listEpisodios.size(); i++) {
                                // Counting restarts at each page, so ads are spaced within a page.
                                // Example: 7 episodes give E E E Ad E E E Ad E, because a
                                // placeholder goes before indexes 3 and 6, for 9 items.
                                if (i > 0 && i % AD_INTERVAL == 0) {
                                    //add ad banner
                                    ItemProgramaView itemProgramaView = new ItemProgramaView("", true);
                                    listItems.add(itemProgramaView);
                                }
                                ItemProgramaView itemProgramaView = new ItemProgramaView(listEpisodios.get(i), ItemProgramaView.Tipo.EPISODIO_ULTIMOS);
                                listItems.add(itemProgramaView);
                            }
                            // A non-null but empty list still reaches updateAdapter with no items,
                            // and it also ends paging.
                            if (listEpisodios.size() == 0) {
                                emptyBottomResults = true;
                            }
                        } else {
                            emptyBottomResults = true;
                        }
                        // false sends the items to addMore, which appends them after those already
                        // shown.
                        updateAdapter(listItems, false);
                    }
                }
                // Cleared after every response, including unsuccessful ones, so a later scroll can
                // request again; after a non-200 response that is the same page.
                loading = false;
            }

            @Override
            public void onFailure(Call<MultimediaPagination> call, Throwable t) {
                loading = false;
                // A transport failure ends paging permanently instead of allowing a retry.
                emptyBottomResults = true;
            }
        });
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        // Requests page 1 (currentPage at its initial value) each time the view is created.
        APITVIPlayerV2.INSTANCE.getProgramPagination(programId, "episodios", String.valueOf(currentPage), null, seasonNumber, new Callback<MultimediaPagination>() {
            @Override
            public void onResponse(Call<MultimediaPagination> call, Response<MultimediaPagination> response) {

                // The response can arrive after the fragment is detached; in that case no UI work
                // is done.
                if (isAdded() && getContext() != null) {
                    if (response.isSuccessful() && response.body() != null) {
                        if (response.code() == 200) {

                            List<Multimedia> listEpisodios = response.body().getMultimedias();
                            List<ItemProgramaView> listItems = new LinkedList<>();
                            if (listEpisodios != null) {
                                for (int i = 0; i < listEpisodios.size(); i++) {
                                    if (i > 0 && i % AD_INTERVAL == 0) {
                                        //add ad banner
                                        ItemProgramaView itemProgramaView = new ItemProgramaView("", true);
                                        listItems.add(itemProgramaView);
                                    }
                                    ItemProgramaView itemProgramaView = new ItemProgramaView(listEpisodios.get(i), ItemProgramaView.Tipo.EPISODIO_ULTIMOS);
                                    listItems.add(itemProgramaView);
                                }
                            }

                            // true sends the items to addNew. Only this first page can show the
                            // no-results label, and so can a failed first request.
                            updateAdapter(listItems, true);
                            if (listItems.isEmpty()) {
                                showNoResults();
                            }
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<MultimediaPagination> call, Throwable t) {
                showNoResults();
            }
        });

    }

    private void showNoResults() {
        // Looked up in the fragment's own view; the app font from Utils is applied each time the
        // label is shown.
        TextView noResults = view.findViewById(R.id.watchFirstNoResults);
        if (noResults != null) {
            noResults.setVisibility(View.VISIBLE);
            noResults.setTypeface(Utils.getFont(getContext()));
        }
    }

    /**
     * Hides the progress bar, sends the one-time screen analytics, routes the items to addNew or
     * addMore, then refreshes the whole grid.
     */
    private void updateAdapter(List<ItemProgramaView> list, boolean isNewAdapter) {
        if (view.findViewById(R.id.myprogressbar) != null) {
            view.findViewById(R.id.myprogressbar).setVisibility(View.GONE);
        }

        if (isFirstTime && programa != null) {
            isFirstTime = false;

            // Example: seasonNumber "2" with title "X" gives "2 X"; with no season the name is
            // just the title. The same name goes to three trackers: the analytics manager, and
            // Firebase and Weborama with the SEASON prefix.
            String screenName = titulo;
            if (seasonNumber != null) {
                screenName = seasonNumber + " " + titulo;
            }

            //analytics
            TVIPlayerApp.getTviPlayerApp().getAnalyticsManager().trackScreen(AnalyticsConstants.Screen.SEASON, screenName);
            TVIPlayerApp.getTviPlayerApp().getFirebaseAnalyticsManager().trackScreenEvent(new FirebaseAnalyticsEvent(AnalyticsConstants.Screen.SEASON + " " + screenName,
                    FirebaseAnalyticsEvent.ContentType.LIST.getLabel()));
            //screenviewweborama

            TVIPlayerApp.getTviPlayerApp().screenViewWeborama(AnalyticsConstants.Screen.SEASON + " " + screenName);
        }

        if (isNewAdapter) {
            if (list != null && adapter != null) {
                adapter.addNew(list);
            }
        } else {
            // Unlike the first-page branch, this branch does not check list or adapter for null.
            adapter.addMore(list);
        }
        if (adapter != null) {
            // Rebinds every row, both appended and existing ones.
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Ignores null, premium and ad items; any other episode starts video playback through Utils
     * using the episode's id and program id.
     */
    public void onEpisodioClick(Multimedia episodio) {

        if (episodio == null)
            return;

        if (episodio.isPremium() || episodio.isAd())
            return;

        Utils.startFragmentVideo(activity, episodio.getId(), episodio != null ? episodio.getProgramId() : "", true, false, false);
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
