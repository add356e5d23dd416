/*
 * Shows a program's episodes, optionally limited to one season, in a paged list. onCreateView
 * reads the arguments, creates an empty ProgramAdapter and attaches a scroll listener.
 * onViewCreated then requests page 1 and replaces the adapter's items. Scrolling near the end
 * calls loadMore, which requests the next page and appends it. Both paths put an ad placeholder
 * before every third episode of a page and pass the result to updateEpisodes, which hides the
 * progress bar, sends screen analytics once and refreshes the adapter.
 */
package pt.iol.tviplayer.android.programas;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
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

public class SeasonEpisodesFragment extends Fragment {

    public NewProgramDetails program;
    public ProgramActivity activity;
    public ProgramAdapter adapter;

    public String title;
    public String programId;
    public View rootView;
    /**
     * Stays true until updateEpisodes first runs with a non-null program, so the screen tracking
     * fires at most once per fragment instance.
     */
    public boolean analyticsPending = true;
    /**
     * loadingMore prevents overlapping page requests, and lastPageReached stops any further ones.
     * page is the last page requested and not refused by the server, starting at 1.
     */
    public boolean loadingMore = false;
    public boolean lastPageReached = false;
    public int page = 1;
    /**
     * Sent with every page request and used as a prefix of the analytics screen label.
     */
    public String seasonNumber = null;

    /**
     * The framework needs a public no-argument constructor to re-create the fragment, and all
     * state is read back from the arguments bundle in onCreateView.
     */
    public SeasonEpisodesFragment() {

    }

    /**
     * Same arguments as ProgramFragment.newInstance; seasonNumber is the season whose episodes
     * are listed (null lists them all).
     */
    public static SeasonEpisodesFragment newInstance(String programId, NewProgramDetails p, String seasonNumber) {
        Bundle args = new Bundle();
        args.putSerializable("PROGRAMA", p);
        args.putString("programId", programId);
        args.putString("seasonNumber", seasonNumber);
        SeasonEpisodesFragment fragment = new SeasonEpisodesFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.program_layout, container, false);

        Bundle bundle = getArguments();
        if (bundle != null) {
            program = (NewProgramDetails) bundle.getSerializable("PROGRAMA");
            programId = bundle.getString("programId");
            seasonNumber = bundle.getString("seasonNumber");

            if (program != null) {
                // The id passed separately overwrites whatever id the deserialized program
                // carries, so the program object and programId agree.
                program.setId(programId);
                title = program.getTitulo();
            }
        }

        // The cast requires the host to be ProgramActivity; any other host throws
        // ClassCastException here.
        activity = ((ProgramActivity) getActivity());

        // The share button belongs to the activity's layout, not this fragment's, so it is hidden
        // while this list is shown.
        final Button buttonShare = ((Button) activity.findViewById(R.id.buttonPartilhar));
        if (buttonShare != null)
            buttonShare.setVisibility(View.GONE);

        // The adapter starts with no episodes; its items come only from updateEpisodes.
        adapter = new ProgramAdapter(activity, activity, title, program, null, null, this, null, true);

        RecyclerView programs = rootView.findViewById(R.id.nonScrollListView);

        if (programs != null) {
            programs.setAdapter(adapter);
            final LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
            programs.setLayoutManager(layoutManager);
            programs.setNestedScrollingEnabled(true);

            programs.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);

                    // Only downward scrolls can trigger a load; upward scrolls and layout passes
                    // with dy of 0 are ignored.
                    if (dy > 0) {
                        int visibleItemCount = layoutManager.getChildCount();
                        int totalItemCount = layoutManager.getItemCount();
                        int pastVisibleItems = layoutManager.findFirstVisibleItemPosition();

                        if (!loadingMore) {
                            // Loads when the last visible position comes within two items of the
                            // end, counting ad slots. Example: 20 items, first visible 12, 6
                            // visible gives 18 >= 18, so the next page loads.
                            if ((pastVisibleItems + visibleItemCount) >= (totalItemCount - 2) && !lastPageReached) {
                                // Set before the request starts, so further onScrolled events
                                // cannot start a second request while this one is in flight.
                                loadingMore = true;
                                loadMore();
                            }
                        }
                    }
                }
            });
        }

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {

        // Requests the first page once the view exists, because the callbacks need rootView for
        // updateEpisodes and showNoResultsMessage.
        APITVIPlayerV2.INSTANCE.loadProgramPaginationAndSeason(programId, "episodios", String.valueOf(page), null, seasonNumber, new Callback<MultimediaPagination>() {
            @Override
            public void onFailure(Call<MultimediaPagination> call, Throwable t) {
                showNoResultsMessage();
            }

            @Override
            public void onResponse(Call<MultimediaPagination> call, Response<MultimediaPagination> response) {

                // The response can arrive after the fragment has been removed; returning here
                // keeps the callback away from views and context it no longer has.
                if (!isAdded() || getContext() == null)
                    return;

                // A non-200 or empty-body response leaves the list as it is and shows no message.
                if (response.isSuccessful() && response.body() != null && response.code() == 200) {
                    List<Multimedia> episodes = response.body().getMultimedias();
                    List<ItemProgramaView> added = new LinkedList<>();

                    // Example: 7 episodes become E0 E1 E2 Ad E3 E4 E5 Ad E6, 9 items, and the list
                    // never starts with an ad slot.
                    for (int i = 0; episodes != null && i < episodes.size(); i++) {
                        // an ad slot before every third episode
                        if (i > 0 && i % 3 == 0) {
                            ItemProgramaView adapterView = new ItemProgramaView("", true);
                            added.add(adapterView);
                        }

                        ItemProgramaView adapterView =
                                new ItemProgramaView(episodes.get(i), ItemProgramaView.Tipo.EPISODIO_ULTIMOS);

                        added.add(adapterView);
                    }

                    // Called before the empty check so the progress bar is hidden even when
                    // nothing was returned.
                    updateEpisodes(added, true);

                    // The list is empty when getMultimedias returned null or an empty list.
                    if (added.isEmpty()) {
                        showNoResultsMessage();
                    }
                }
            }
        });
    }

    /**
     * Ignores null items and ad slots; any other episode goes to Utils.checkVodAccess with its own
     * id and its program id.
     */
    public void playMultimedia(Multimedia multimedia) {

        if (multimedia == null || multimedia.isAd())
            return;

        Utils.checkVodAccess(activity, multimedia.getId(), multimedia.getProgramId(), true, false, false);
    }

    public final void showNoResultsMessage() {
        // Does nothing if the layout has no such view.
        TextView watchFirstNoResults = rootView.findViewById(R.id.watchFirstNoResults);
        if (watchFirstNoResults != null) {
            watchFirstNoResults.setVisibility(View.VISIBLE);
            watchFirstNoResults.setTypeface(Utils.getLightFont(getContext()));
        }
    }

    /**
     * clearAll true replaces every item, which the first page uses; false appends, which later
     * pages use. Each call hides the progress bar.
     */
    public final void updateEpisodes(List<ItemProgramaView> added, boolean clearAll) {
        if (rootView.findViewById(R.id.myprogressbar) != null)
            rootView.findViewById(R.id.myprogressbar).setVisibility(View.GONE);

        if (analyticsPending) {
            if (program != null) {
                // The flag is cleared only when a program is present, so with a null program
                // tracking is tried again on later calls.
                analyticsPending = false;

                String screenLabel = title;
                if (seasonNumber != null)
                    screenLabel = seasonNumber + " " + title;

                TVIPlayerApp.getInstance().getAnalyticsManager().trackScreenDetail(AnalyticsConstants.Screen.SEASON, screenLabel);
                TVIPlayerApp.getInstance().getFirebaseAnalyticsManager().logPageview(new FirebaseAnalyticsEvent(AnalyticsConstants.Screen.SEASON + " " + screenLabel, FirebaseAnalyticsEvent.ContentType.LIST.getLabel()));
                TVIPlayerApp.getInstance().sendAdTrackingPing(AnalyticsConstants.Screen.SEASON + " " + screenLabel);
            }
        }

        if (clearAll) {
            if (added != null) {
                if (adapter != null)
                    adapter.replaceItems(added);
            }

        } else {
            // Unlike the replace branch, this one calls the adapter without a null check and
            // passes added even when it is empty.
            adapter.addItems(added);
        }

        // Refreshes the whole list rather than only the inserted range.
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    public final void loadMore() {
        // page is incremented before the call; a non-200 response steps it back so that page is
        // requested again.
        APITVIPlayerV2.INSTANCE.loadProgramPaginationAndSeason(programId, "episodios", String.valueOf(++page), null, seasonNumber, new Callback<MultimediaPagination>() {
            @Override
            public void onFailure(Call<MultimediaPagination> call, Throwable t) {
                // A network failure stops paging for the rest of this fragment's life, because
                // lastPageReached is never reset.
                loadingMore = false;
                lastPageReached = true;
            }

            @Override
            public void onResponse(Call<MultimediaPagination> call, Response<MultimediaPagination> response) {
                if (response.isSuccessful() && response.body() != null && response.code() == 200) {
                    List<Multimedia> episodes = response.body().getMultimedias();
                    List<ItemProgramaView> added = new LinkedList<>();

                    if (episodes != null) {
                        for (int i = 0; i < episodes.size(); i++) {
                            // an ad slot before every third episode
                            if (i > 0 && i % 3 == 0) {
                                ItemProgramaView adapterView = new ItemProgramaView("", true);
                                added.add(adapterView);
                            }
                            ItemProgramaView adapterView = new ItemProgramaView(episodes.get(i), ItemProgramaView.Tipo.EPISODIO_ULTIMOS);
                            added.add(adapterView);
                        }

                        // An empty page marks the end, and updateEpisodes still runs with the
                        // empty list.
                        if (episodes.size() == 0) {
                            lastPageReached = true;
                        }

                    } else {
                        lastPageReached = true;
                    }

                    updateEpisodes(added, false);
                } else {
                    page--;
                }
                // Cleared after success and after a non-200 response alike, so the next qualifying
                // scroll can send another request.
                loadingMore = false;
            }
        });
    }
}
