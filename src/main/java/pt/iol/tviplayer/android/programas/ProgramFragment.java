/*
 * Shows one program's media in a RecyclerView with sticky headers, switching between latest
 * episodes, popular episodes and clips. Each list starts from the embedded program details passed
 * as arguments and grows through paged network requests as the user scrolls near the end.
 * onCreateView reads the arguments, builds the first rows and wires the scroll listener.
 * onActivityCreated then builds the seasons and looks up the country before setupAdapter creates
 * the adapter and picks the first tab. The tab in current, the per-list page counters and
 * exhausted flags, the loadingMore guard, filterURL and currentSelectedSeason are shared by every
 * request path. onResume rechecks the subscription status and redraws the rows.
 */
package pt.iol.tviplayer.android.programas;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.chartbeat.androidsdk.Tracker;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.jay.widget.StickyHeadersLinearLayoutManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

import pt.iol.iolservice2.android.IOLService2Volley;
import pt.iol.iolservice2.android.UserService;
import pt.iol.iolservice2.android.model.tvi.CanalEmissao;
import pt.iol.iolservice2.android.model.tvi.Emissao;
import pt.iol.iolservice2.android.new_models.Multimedia;
import pt.iol.iolservice2.android.new_models.MultimediaPagination;
import pt.iol.iolservice2.android.new_models.NewProgramDetails;
import pt.iol.iolservice2.android.new_models.NewSeason;
import pt.iol.iolservice2.android.parsers.tvi.JSONParserEmissao;
import pt.iol.iolservice2.android.retrofit.client.APIClient;
import pt.iol.iolservice2.android.retrofit.client.APITVIPlayerV2;
import pt.iol.iolservice2.android.retrofit.client.AuthAPIClient;
import pt.iol.iolservice2.android.retrofit.models.responses.LoginResponseModel;
import pt.iol.tviplayer.android.ProgramActivity;
import pt.iol.tviplayer.android.R;
import pt.iol.tviplayer.android.TVIPlayerApp;
import pt.iol.tviplayer.android.analytics.AnalyticsConstants;
import pt.iol.tviplayer.android.analytics.FirebaseAnalyticsEvent;
import pt.iol.tviplayer.android.events.ShowSpinnerEvent;
import pt.iol.tviplayer.android.model.ItemProgramaView;
import pt.iol.tviplayer.android.utils.Constants;
import pt.iol.tviplayer.android.utils.EdgeToEdgeUtils;
import pt.iol.tviplayer.android.utils.Utils;
import pt.iol.utils.UtilsService;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ProgramFragment extends Fragment implements ProgramAdapter.OnSeasonSelected {

    /**
     * Created in onCreateView and attached in setupAdapter. The scroll listener reads its child
     * count, item count and first visible position to decide when to request the next page.
     */
    StickyHeadersLinearLayoutManager layoutManager;
    /**
     * Overlay toggled by onShowSpinnerEvent; it stays null until onCreateView has run.
     */
    FrameLayout mLoadingView;
    /**
     * Inflated layout. Many methods look up the progress bar through it, so none of them may run
     * before onCreateView.
     */
    View rootView;
    /**
     * Cast from getActivity in onCreateView, so a host that is not a ProgramActivity fails there
     * with a ClassCastException.
     */
    private ProgramActivity parentActivity;
    /**
     * Taken from the host activity in onCreateView.
     */
    private IOLService2Volley iolService;
    private boolean isChannel;
    /**
     * Program details read from the arguments. They supply the first page of every list, the
     * seasons, the title, the background image and the category that setupAdapter tests.
     */
    private NewProgramDetails programa;
    /**
     * Sent with every paged request, and also copied into programa's id in onCreateView.
     */
    private String programId;
    /**
     * Tab currently shown. It is null until showTab, setEpisodes or setClips sets it. The scroll
     * listener and refreshCurrentList call equals on it, so they need a non-null value.
     */
    ItemProgramaView.Tipo current;
    /**
     * Each of these three row lists holds media rows with a spacer row before every third item;
     * see setEpisodes for a worked example.
     */
    private List<ItemProgramaView> episodios;
    private List<ItemProgramaView> populares;
    private List<ItemProgramaView> clips;
    /**
     * Created only in setupAdapter, after the country lookup returns. Until then it is null, which
     * is why updateAdapterList and checkPremiumStatus test it.
     */
    private ProgramAdapter programAdapter;
    private RecyclerView lstEpisodios;
    /**
     * Season whose episodes are shown. An id of "-1" or a number of -1 marks the synthetic
     * all-seasons entry and is treated as no season filter.
     */
    private NewSeason currentSelectedSeason;
    /**
     * Set in onCreateView to the season numbered 0 when an initial season number is given and that
     * season does not match it.
     */
    private NewSeason defaultSeason;
    /**
     * Becomes true after the first onSeasonSelected call. From then on, selecting the already
     * current season again returns at once.
     */
    private boolean firstLoaded;
    /**
     * Built in loadProgramInfo; it stays empty when the program has fewer than two seasons.
     */
    List<NewSeason> seasons;
    /**
     * Guard so the scroll listener starts at most one page request at a time. Every page callback
     * clears it, and so does showTab.
     */
    private boolean loadingMore;
    /**
     * Lets the first updateAdapterList call skip screen tracking, because setupAdapter tracks the
     * first tab itself.
     */
    private boolean isFirstTime = true;

    // Pagination tracking for EPISODIO_ULTIMOS
    private int currentEpisodePage = 1;
    /**
     * A list is marked exhausted on request failure or on an empty page; episodes are also marked
     * on a null page. A refresh, a season change or a tab switch resets the page to 1 and clears
     * the flag.
     */
    private boolean episodesExhausted = false;

    // Pagination tracking for CLIPS
    private int currentClipPage = 1;
    /**
     * Same rules as the episode paging, applied to the clips tab.
     */
    private boolean clipsExhausted = false;

    // Pagination tracking for EPISODIO_POPULARES
    private int currentPopularPage = 1;
    /**
     * Set only by loadPopularesPage callbacks and cleared by showTab.
     */
    private boolean popularesExhausted = false;

    /**
     * Live broadcast of this program found by loadCurrentEmissao; when it is set, refreshHeader
     * rebinds adapter row 0.
     */
    Emissao header;
    /**
     * When non-empty it is sent as the discover URL on episode, clip and season requests. It also
     * makes refreshEpisodes and refreshClips load from the network. A tab click clears it.
     */
    String filterURL = "";

    /**
     * Packs the arguments under the keys "PROGRAMA", "programId" and "seasonNumber", which
     * onCreateView reads back, so the keys must match. putSerializable requires NewProgramDetails
     * to be Serializable. The season number is compared as text against String.valueOf of each
     * season's number.
     */
    public static ProgramFragment newInstance(String programId, NewProgramDetails p, String seasonNumberInitial) {
        Bundle args = new Bundle();
        args.putSerializable("PROGRAMA", p);
        args.putString("programId", programId);
        args.putString("seasonNumber", seasonNumberInitial);
        ProgramFragment fragment = new ProgramFragment();
        fragment.setArguments(args);
        return fragment;

    }

    /**
     * Throttled subscription check. When the stored timestamp is older than PREMIUM_CHECK_INTERVAL
     * and a user is logged in, it stores the new timestamp and refreshes the tokens with the saved
     * refresh token. After saving the new tokens it asks whether the user is active, stores the
     * answer with UserService.setSubscribed and sets the statusUtilizador analytics property to
     * PAID, LOGIN or ANONIMO. Each branch ends by redrawing the adapter so rows reflect access. In
     * most failure branches the flag and the redraw happen only when the adapter already exists.
     */
    public void checkPremiumStatus() {

        if (getContext() != null) {
            SharedPreferences pref = Utils.getPreferences(getContext());
            // A missing timestamp reads as 0, so the elapsed time equals the current epoch time
            // and the first call checks unless the interval is larger than that. When the
            // preferences are null the check always runs.
            if (pref == null || new Date().getTime() - pref.getLong("lastPremiumCheckedTs", 0) >= Constants.Subscription.PREMIUM_CHECK_INTERVAL) {


                if (UserService.getCurrentUser() != null) {
                    String refreshtoken = "";

                    if (pref != null) {
                        // The timestamp is stored before the request is sent. A resume inside the
                        // interval then sends no second refresh, even while this one is pending or
                        // after it fails. commit writes synchronously.
                        pref.edit().putLong("lastPremiumCheckedTs", new Date().getTime()).commit();
                        refreshtoken = pref.getString("refreshToken", "");
                    }

                    // With no preferences the refresh token stays the empty string.
                    AuthAPIClient.INSTANCE.refreshToken2(refreshtoken, new Callback<LoginResponseModel>() {
                        @Override
                        public void onFailure(@NonNull Call<LoginResponseModel> call, @NonNull Throwable t) {

                            if (getActivity() != null) {
                                ((TVIPlayerApp) getActivity().getApplication()).getFirebaseAnalyticsManager().setUserProperty("statusUtilizador", AnalyticsConstants.UserStatusType.ANONIMO.getLabel());
                            }

                            // A network failure on the token refresh is treated as anonymous and
                            // not subscribed.
                            if (ProgramFragment.this.getAdapter(ProgramFragment.this) != null) {
                                UserService.setSubscribed(false);
                                ProgramFragment.this.getAdapter(ProgramFragment.this).notifyDataSetChanged();
                                return;
                            }

                        }

                        @Override
                        public void onResponse(@NonNull Call<LoginResponseModel> call, @NonNull Response<LoginResponseModel> response) {

                            if (response.isSuccessful()) {
                                LoginResponseModel tviId = response.body();
                                // A null body or a body flagged as an error is handled like a
                                // failed refresh.
                                if (tviId == null || tviId.isError()) {
                                    if (ProgramFragment.this.getAdapter(ProgramFragment.this) != null) {
                                        if (getActivity() != null) {
                                            ((TVIPlayerApp) getActivity().getApplication()).getFirebaseAnalyticsManager().setUserProperty("statusUtilizador", AnalyticsConstants.UserStatusType.ANONIMO.getLabel());
                                        }
                                        UserService.setSubscribed(false);
                                        ProgramFragment.this.getAdapter(ProgramFragment.this).notifyDataSetChanged();
                                        return;
                                    }
                                } else {
                                    // The new access and refresh tokens are stored before the
                                    // status check, so later checks start from the refreshed
                                    // refresh token.
                                    SharedPreferences.Editor editor = pref.edit();
                                    editor.putString("accessToken", tviId.getAccessToken());
                                    editor.putString("refreshToken", tviId.getRefreshToken());
                                    editor.commit();

                                    // The user is checked again because it can change while the
                                    // refresh request is in flight.
                                    if (UserService.getCurrentUser() != null) {
                                        // Asks for the active status with the freshly issued
                                        // access token and the current user's id.
                                        APIClient.INSTANCE.checkIfActiveOrSuspended2(UserService.getCurrentUser().getId(), tviId.getAccessToken(), new Callback<Boolean>() {

                                            // The user is still logged in here, so the property is
                                            // LOGIN while the subscription flag is cleared.
                                            @Override
                                            public void onFailure(@NonNull Call<Boolean> call, @NonNull Throwable t) {

                                                if (getActivity() != null) {
                                                    ((TVIPlayerApp) getActivity().getApplication()).getFirebaseAnalyticsManager().setUserProperty("statusUtilizador", AnalyticsConstants.UserStatusType.LOGIN.getLabel());
                                                }

                                                if (ProgramFragment.this.getAdapter(ProgramFragment.this) != null) {
                                                    UserService.setSubscribed(false);
                                                    ProgramFragment.this.getAdapter(ProgramFragment.this).notifyDataSetChanged();
                                                    return;
                                                }

                                            }

                                            @Override
                                            public void onResponse(@NonNull Call<Boolean> call, @NonNull Response<Boolean> response) {

                                                // A true body maps to PAID and a false body to
                                                // LOGIN. A failed response or a null body leaves the
                                                // subscription flag unchanged, but the rows are
                                                // still redrawn below.
                                                if (response.isSuccessful()) {
                                                    if (response.body() != null) {
                                                        if (getActivity() != null) {
                                                            if (response.body()) {
                                                                ((TVIPlayerApp) getActivity().getApplication()).getFirebaseAnalyticsManager().setUserProperty("statusUtilizador", AnalyticsConstants.UserStatusType.PAID.getLabel());
                                                            } else {
                                                                ((TVIPlayerApp) getActivity().getApplication()).getFirebaseAnalyticsManager().setUserProperty("statusUtilizador", AnalyticsConstants.UserStatusType.LOGIN.getLabel());
                                                            }
                                                        }

                                                        // The flag is stored only if a user is still logged
                                                        // in when the answer arrives.
                                                        if (UserService.getCurrentUser() != null) {
                                                            UserService.setSubscribed(response.body());
                                                        }
                                                    }
                                                }

                                                // Redraws in every outcome of the status request, so
                                                // access badges follow the stored flag.
                                                if (ProgramFragment.this.getAdapter(ProgramFragment.this) != null) {
                                                    ProgramFragment.this.getAdapter(ProgramFragment.this).notifyDataSetChanged();
                                                    return;
                                                }

                                            }
                                        });
                                    } else {
                                        // The refresh worked but the user was gone by then, so the
                                        // property is LOGIN while the flag is cleared.
                                        if (ProgramFragment.this.getAdapter(ProgramFragment.this) != null) {
                                            if (getActivity() != null) {
                                                ((TVIPlayerApp) getActivity().getApplication()).getFirebaseAnalyticsManager().setUserProperty("statusUtilizador", AnalyticsConstants.UserStatusType.LOGIN.getLabel());
                                            }
                                            UserService.setSubscribed(false);
                                            ProgramFragment.this.getAdapter(ProgramFragment.this).notifyDataSetChanged();
                                            return;
                                        }
                                    }
                                }
                            } else {

                                // A non-success HTTP response on the refresh counts as anonymous.
                                if (ProgramFragment.this.getAdapter(ProgramFragment.this) != null) {
                                    if (getActivity() != null) {
                                        ((TVIPlayerApp) getActivity().getApplication()).getFirebaseAnalyticsManager().setUserProperty("statusUtilizador", AnalyticsConstants.UserStatusType.ANONIMO.getLabel());
                                    }
                                    UserService.setSubscribed(false);
                                    ProgramFragment.this.getAdapter(ProgramFragment.this).notifyDataSetChanged();
                                    return;
                                }
                            }
                        }
                    });
                } else {
                    // No logged-in user means anonymous without any network request.
                    if (ProgramFragment.this.getAdapter(ProgramFragment.this) != null) {
                        if (getActivity() != null) {
                            ((TVIPlayerApp) getActivity().getApplication()).getFirebaseAnalyticsManager().setUserProperty("statusUtilizador", AnalyticsConstants.UserStatusType.ANONIMO.getLabel());
                        }
                        UserService.setSubscribed(false);
                        ProgramFragment.this.getAdapter(ProgramFragment.this).notifyDataSetChanged();
                        return;
                    }

                }
            } else {
                // Inside the interval no request is made and the subscription flag keeps its last
                // value. The analytics property is set only when no user is logged in, and the rows are redrawn.
                if (ProgramFragment.this.getAdapter(ProgramFragment.this) != null) {
                    if (getActivity() != null && UserService.getCurrentUser() == null) {
                        ((TVIPlayerApp) getActivity().getApplication()).getFirebaseAnalyticsManager().setUserProperty("statusUtilizador", AnalyticsConstants.UserStatusType.ANONIMO.getLabel());
                    }
                    ProgramFragment.this.getAdapter(ProgramFragment.this).notifyDataSetChanged();
                    return;
                }

            }

        } else {
            // Without a context the preferences cannot be read, so the user is treated as
            // anonymous.
            if (ProgramFragment.this.getAdapter(ProgramFragment.this) != null) {
                if (getActivity() != null) {
                    ((TVIPlayerApp) getActivity().getApplication()).getFirebaseAnalyticsManager().setUserProperty("statusUtilizador", AnalyticsConstants.UserStatusType.ANONIMO.getLabel());
                }
                UserService.setSubscribed(false);
                ProgramFragment.this.getAdapter(ProgramFragment.this).notifyDataSetChanged();
                return;
            }

        }
    }


    /**
     * Resets the clips rows and paging. With a filter URL or a concrete season it reloads page 1
     * from the network through loadClipsPage. Otherwise it rebuilds the rows from the embedded
     * clips through setClips. The progress bar is shown and then hidden again in both branches
     * before any request is sent.
     */
    public void refreshClips(boolean loadByURL) {
        clips = new ArrayList<>();
        currentClipPage = 1;
        clipsExhausted = false;

        if (rootView.findViewById(R.id.myprogressbar) != null)
            rootView.findViewById(R.id.myprogressbar).setVisibility(View.VISIBLE);

        String idTemporada = null;
        // The season id only chooses the network path here; loadClipsPage itself sends no season.
        if (currentSelectedSeason != null && !currentSelectedSeason.getId().equals("-1")) {
            idTemporada = currentSelectedSeason.getId();
        }

        if ((filterURL != null && !filterURL.isEmpty()) || idTemporada != null) {
            if (rootView.findViewById(R.id.myprogressbar) != null)
                rootView.findViewById(R.id.myprogressbar).setVisibility(View.GONE);

            loadClipsPage(true, loadByURL);
        } else {
            if (rootView.findViewById(R.id.myprogressbar) != null)
                rootView.findViewById(R.id.myprogressbar).setVisibility(View.GONE);

            if (programa != null) {
                // Recomputed from the embedded clips so setupAdapter's tab choice reflects the
                // current program data.
                programHasClips = programa.getClips() != null && programa.getClips().getMultimedias() != null && !programa.getClips().getMultimedias().isEmpty();
            }
            if (programHasContent && programa.getEpisodes().getMultimedias() != null) {
                for (Multimedia m : programa.getEpisodes().getMultimedias()) {
                }
            }
            // A null list is allowed; setClips then shows the empty-list notifier row.
            setClips(programa != null && programa.getClips() != null ? programa.getClips().getMultimedias() : null);
        }
    }

    boolean programHasContent = false;

    /**
     * Turns media into clip rows with the same spacer layout as setEpisodes, then makes clips the
     * current tab. Because it replaces all rows, a null or empty input leaves a single
     * EMPTY_LIST_NOTIFIER row.
     */
    public void setClips(final List<Multimedia> multimedias) {

        List<ItemProgramaView> clips = new ArrayList<>();

        if (multimedias != null && !multimedias.isEmpty()) {
            for (int i = 0; i < multimedias.size(); i++) {
                if (i > 0 && i % 3 == 0) {
                    clips.add(new ItemProgramaView("", true));
                }
                clips.add(new ItemProgramaView(multimedias.get(i), ItemProgramaView.Tipo.CLIPS));
            }
        }

        // Setting current here makes the scroll listener page clips from now on.
        this.current = ItemProgramaView.Tipo.CLIPS;
        this.clips = clips;
        updateAdapterList(ItemProgramaView.Tipo.CLIPS, clips, true, false);
    }

    /**
     * Fetches the current broadcast of every channel and parses each entry with JSONParserEmissao,
     * skipping entries that throw or parse to null. The first broadcast whose program id equals
     * this program's id becomes header, with its title replaced by R.string.agoraemdireto.
     * refreshHeader runs even when nothing matches. A failed request is ignored and header keeps
     * its previous value.
     */
    public void loadCurrentEmissao() {
        APITVIPlayerV2.INSTANCE.loadChannelsPrograms(new Callback<List<JsonObject>>() {
            @Override
            public void onResponse(Call<List<JsonObject>> call, Response<List<JsonObject>> response) {

                if (!response.isSuccessful() || response.body() == null || !(response.code() == 200)) {
                    return;
                }

                ArrayList<Emissao> emissoes = new ArrayList<>();

                for (JsonElement json : response.body()) {

                    try {
                        // Each Gson element is re-serialized to text because the parser takes an
                        // org.json object.
                        JSONObject canal = new JSONObject(json.toString());
                        JSONParserEmissao parser = new JSONParserEmissao(canal);
                        Emissao emissao = parser.parseEmissao(canal);
                        if (emissao != null) {
                            emissoes.add(emissao);
                        }

                    } catch (JSONException ignored) {
                    }
                }

                if (emissoes != null && !emissoes.isEmpty()) {
                    for (Emissao emissao : emissoes) {
                        if (programa != null && emissao.getPrograma() != null && emissao.getPrograma().getId().equals(programa.getId())) {
                            // Uses parentActivity, which is set in onCreateView, so this callback
                            // relies on the view having been created.
                            emissao.getPrograma().setTitulo(ProgramFragment.this.parentActivity.getString(R.string.agoraemdireto));
                            header = emissao;
                            break;
                        }
                    }
                }
                refreshHeader();
            }

            @Override
            public void onFailure(Call<List<JsonObject>> call, Throwable t) {
            }
        });
    }

    /**
     * Same flow as refreshClips for the episodes tab, except that when programa has no episodes
     * object nothing is redrawn in the embedded branch.
     */
    public void refreshEpisodes(boolean loadByURL) {
        episodios = new ArrayList<>();
        currentEpisodePage = 1;
        episodesExhausted = false;

        if (rootView.findViewById(R.id.myprogressbar) != null)
            rootView.findViewById(R.id.myprogressbar).setVisibility(View.VISIBLE);

        String idTemporada = null;
        if (currentSelectedSeason != null && !currentSelectedSeason.getId().equals("-1")) {
            idTemporada = currentSelectedSeason.getId();
        }

        if ((filterURL != null && !filterURL.isEmpty()) || idTemporada != null) {
            if (rootView.findViewById(R.id.myprogressbar) != null)
                rootView.findViewById(R.id.myprogressbar).setVisibility(View.GONE);

            loadEpisodesPage(true, loadByURL);
        } else {
            if (rootView.findViewById(R.id.myprogressbar) != null)
                rootView.findViewById(R.id.myprogressbar).setVisibility(View.GONE);

            if (programa != null) {
                // Recomputed so setupAdapter chooses the episodes tab only when embedded episodes
                // exist.
                programHasContent = programa.getEpisodes() != null && programa.getEpisodes().getMultimedias() != null && !programa.getEpisodes().getMultimedias().isEmpty();

                if (programa.getEpisodes() != null) {
                    if (programHasContent && programa.getEpisodes().getMultimedias() != null) {
                        for (Multimedia m : programa.getEpisodes().getMultimedias()) {
                        }
                    }
                    setEpisodes(programa.getEpisodes().getMultimedias());
                }
            }
        }
    }

    /**
     * Worked example of the row layout shared by all lists: a spacer goes before index 3, 6 and so
     * on. Seven media give m0 m1 m2 spacer m3 m4 m5 spacer m6, which is nine rows. The method then
     * makes episodes current and replaces all rows, so an empty input shows the empty-list
     * notifier.
     */
    public void setEpisodes(List<Multimedia> multimedias) {

        List<ItemProgramaView> es = new ArrayList<>();

        if (multimedias != null && !multimedias.isEmpty()) {
            for (int i = 0; i < multimedias.size(); i++) {
                if (i > 0 && i % 3 == 0) {
                    es.add(new ItemProgramaView("", true));
                }
                es.add(new ItemProgramaView(multimedias.get(i), ItemProgramaView.Tipo.EPISODIO_ULTIMOS));
            }
        }
        this.current = ItemProgramaView.Tipo.EPISODIO_ULTIMOS;
        this.episodios = es;
        updateAdapterList(ItemProgramaView.Tipo.EPISODIO_ULTIMOS, es, true, false);
    }

    /**
     * Requests one clips page. With refresh it asks for page 1; otherwise it increments the
     * counter first. Example: after the first page the counter is 1, so the first scroll load asks
     * for page 2 and the next for page 3. With loadByURL it first rebuilds clips from the embedded
     * data. A successful refresh replaces that list, so the rebuilt list remains only when the
     * request fails.
     */
    private void loadClipsPage(boolean refresh, boolean loadByURL) {
        if (loadByURL) {
            clips = new ArrayList<>();
            if (programa != null) {
                if (programa.getClips() != null) {
                    if (programa.getClips().getMultimedias() != null && !programa.getClips().getMultimedias().isEmpty()) {
                        for (int i = 0; i < programa.getClips().getMultimedias().size(); i++) {
                            if (i > 0 && i % 3 == 0) {
                                clips.add(new ItemProgramaView("", true));
                            }
                            clips.add(new ItemProgramaView(programa.getClips().getMultimedias().get(i), ItemProgramaView.Tipo.CLIPS));
                        }
                        if (!programa.getClips().getMultimedias().isEmpty()) {
                            programHasClips = true;
                        }
                    }
                }
            }
            currentClipPage = 1;
            clipsExhausted = false;
        }
        if (refresh) {
            currentClipPage = 1;
            clipsExhausted = false;
        } else {
            // The counter stays incremented even if the request fails, but failure also marks the
            // list exhausted, so nothing more loads until a reset.
            currentClipPage++;
        }

        String discoverURL = null;
        if (filterURL != null && !filterURL.isEmpty()) {
            discoverURL = filterURL;
        }

        // Clip requests send the filter URL as the discover URL and never a season.
        APITVIPlayerV2.INSTANCE.loadProgramPaginationAndSeason(programId, "clips", String.valueOf(currentClipPage), discoverURL, null,
                new Callback<MultimediaPagination>() {
                    @Override
                    public void onFailure(Call<MultimediaPagination> call, Throwable t) {
                        clipsExhausted = true;
                        loadingMore = false;
                    }

                    @Override
                    public void onResponse(Call<MultimediaPagination> call, Response<MultimediaPagination> response) {
                        if (response.isSuccessful() && response.body() != null && response.code() == 200) {
                            // On refresh the rows start over; otherwise the new page is appended
                            // to what was already loaded.
                            if (refresh) {
                                clips = new ArrayList<>();
                            }
                            List<Multimedia> listAPI = response.body().getMultimedias();
                            List<ItemProgramaView> loadedMore = new LinkedList<>();

                            // The spacer count restarts for each page. A page of three appended
                            // after three rows therefore gets no spacer between them.
                            for (int i = 0; i < listAPI.size(); i++) {
                                if (i > 0 && i % 3 == 0) {
                                    loadedMore.add(new ItemProgramaView("", true));
                                }
                                loadedMore.add(new ItemProgramaView(listAPI.get(i), ItemProgramaView.Tipo.CLIPS));
                            }

                            // The adapter is updated before clips is extended. On a refresh that
                            // returns no items, updateAdapterList shows the empty-list notifier.
                            updateList(ProgramFragment.this, ItemProgramaView.Tipo.CLIPS, loadedMore, refresh, false);
                            clips.addAll(loadedMore);
                            // Only an empty page stops paging. A short but non-empty page still
                            // allows one more request.
                            if (listAPI.isEmpty()) {
                                clipsExhausted = true;
                            }

                        } else {
                            clipsExhausted = true;
                        }
                        loadingMore = false;
                    }
                });
    }

    /**
     * Episode version of loadClipsPage. It also sends the selected season's number unless that
     * number is -1, and it accepts a null page list, which marks the list exhausted. A non-success
     * response clears loadingMore without marking the list exhausted, so a later scroll asks for
     * the following page number.
     */
    private void loadEpisodesPage(boolean refresh, boolean loadByURL) {
        if (loadByURL) {
            episodios = new ArrayList<>();
            if (programa != null) {
                if (programa.getEpisodes() != null) {
                    if (programa.getEpisodes().getMultimedias() != null && !programa.getEpisodes().getMultimedias().isEmpty()) {
                        for (int i = 0; i < programa.getEpisodes().getMultimedias().size(); i++) {
                            if (i > 0 && i % 3 == 0) {
                                episodios.add(new ItemProgramaView("", true));
                            }
                            episodios.add(new ItemProgramaView(programa.getEpisodes().getMultimedias().get(i), ItemProgramaView.Tipo.EPISODIO_ULTIMOS));
                        }
                        if (!programa.getEpisodes().getMultimedias().isEmpty()) {
                            programHasContent = true;
                        }
                    }
                }
            }
            currentEpisodePage = 1;
            episodesExhausted = false;
        }
        if (refresh) {
            currentEpisodePage = 1;
            episodesExhausted = false;
        } else {
            currentEpisodePage++;
        }

        String season = null;
        // The all-seasons entry has number -1 and sends no season, so episodes from every season
        // are returned.
        if (currentSelectedSeason != null && currentSelectedSeason.getNumero() != -1) {
            season = String.valueOf(currentSelectedSeason.getNumero());
        }

        String discoverURL = null;
        if (filterURL != null && !filterURL.isEmpty()) {
            discoverURL = filterURL;
        }

        APITVIPlayerV2.INSTANCE.loadProgramPaginationAndSeason(programId, "episodios", String.valueOf(currentEpisodePage), discoverURL, season,
                new Callback<MultimediaPagination>() {
                    @Override
                    public void onFailure(Call<MultimediaPagination> call, Throwable t) {
                        loadingMore = false;
                        episodesExhausted = true;
                    }

                    @Override
                    public void onResponse(Call<MultimediaPagination> call, Response<MultimediaPagination> response) {
                        if (response.isSuccessful() && response.body() != null && response.code() == 200) {
                            if (refresh) {
                                episodios = new ArrayList<>();
                            }
                            List<Multimedia> listAPI = response.body().getMultimedias();
                            List<ItemProgramaView> loadedMore = new LinkedList<>();

                            if (listAPI != null) {
                                for (int i = 0; i < listAPI.size(); i++) {
                                    if (i > 0 && i % 3 == 0) {
                                        loadedMore.add(new ItemProgramaView("", true));
                                    }
                                    loadedMore.add(new ItemProgramaView(listAPI.get(i), ItemProgramaView.Tipo.EPISODIO_ULTIMOS));
                                }
                                if (listAPI.isEmpty()) {
                                    episodesExhausted = true;
                                }
                            } else {
                                episodesExhausted = true;
                            }

                            updateList(ProgramFragment.this, ItemProgramaView.Tipo.EPISODIO_ULTIMOS, loadedMore, refresh, false);
                            episodios.addAll(loadedMore);
                        }
                        loadingMore = false;
                    }
                });
    }

    /**
     * Requests the next popular page. It is reached only from the scroll listener, so it always
     * increments first: after showTab resets the counter to 1, the first load asks for page 2. It
     * sends no season and no discover URL, and it only appends. An empty page or a failure stops
     * further loads until the tab is shown again.
     */
    private void loadPopularesPage() {
        currentPopularPage++;

        String season = null;

        APITVIPlayerV2.INSTANCE.loadProgramPaginationAndSeason(programId, "populares", String.valueOf(currentPopularPage), null, season,
                new Callback<MultimediaPagination>() {
                    @Override
                    public void onFailure(Call<MultimediaPagination> call, Throwable t) {
                        loadingMore = false;
                        popularesExhausted = true;
                    }

                    @Override
                    public void onResponse(Call<MultimediaPagination> call, Response<MultimediaPagination> response) {
                        if (response.isSuccessful() && response.body() != null && response.code() == 200) {
                            List<Multimedia> listAPI = response.body().getMultimedias();
                            List<ItemProgramaView> loadedMore = new LinkedList<>();
                            if (!listAPI.isEmpty()) {

                                for (int i = 0; i < listAPI.size(); i++) {
                                    if (i > 0 && i % 3 == 0) {
                                        loadedMore.add(new ItemProgramaView("", true));
                                    }
                                    loadedMore.add(new ItemProgramaView(listAPI.get(i), ItemProgramaView.Tipo.EPISODIO_POPULARES));
                                }

                                updateList(ProgramFragment.this, ItemProgramaView.Tipo.EPISODIO_POPULARES, loadedMore, false, false);
                                // populares must be non-null here; onCreateView and showTab always
                                // assign it.
                                populares.addAll(loadedMore);
                            } else {
                                popularesExhausted = true;
                            }
                        } else {
                            popularesExhausted = true;
                        }
                        loadingMore = false;
                    }
                });
    }

    /**
     * Builds a tab listener that acts only when the clicked type differs from current. It then
     * clears the filter, hides the keyboard and switches tabs; a click on the tab already shown
     * does nothing.
     */
    public View.OnClickListener createTabClickListener(View content, ItemProgramaView.Tipo tipo) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (current == null || !current.equals(tipo)) {
                    filterURL = "";
                    Utils.hideKeyboard(parentActivity);
                    selectType(ProgramFragment.this, tipo);
                }
            }
        };
    }


    /**
     * Builds seasons and the title, then looks up the country. Both the success and the failure
     * callback call setupAdapter, with "" on failure, so the adapter exists only after this
     * network round trip. When programa is null nothing is created.
     */
    public void loadProgramInfo() {
        if (programa != null) {
            seasons = new LinkedList<>();
            if (programa.getSeasons() != null) {
                // Example: three seasons give four entries, with the all-seasons entry (id "-1",
                // number -1) first. A single season gives an empty list, so the adapter gets no
                // season picker.
                if (programa.getSeasons().size() > 1) {
                    seasons.add(new NewSeason("-1", "Todas as temporadas", -1));
                    seasons.addAll(programa.getSeasons());
                }
                if (programa != null) {
                    if (programa.getTitulo() != null) {
                        // The title is taken only when the program's seasons list is non-null.
                        titulo = programa.getTitulo();
                    }
                }
            }
            APIClient.INSTANCE.getCountry2(new Callback<ResponseBody>() {
                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    reloadAdapter(ProgramFragment.this, "");
                }

                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                    String country = "";
                    // The body text is read once with string(); an IOException leaves the country
                    // as "".
                    if (response != null && response.body() != null && response.body().toString() != null) {
                        try {
                            country = response.body().string();
                        } catch (IOException e) {
                        }
                    }
                    reloadAdapter(ProgramFragment.this, country);
                }
            });


        }
    }

    /**
     * Static entry point used from the anonymous country callback to build the adapter on this
     * fragment.
     */
    private static void reloadAdapter(ProgramFragment programFragment, String country) {
        programFragment.setupAdapter(country);
    }

    /**
     * Ad rows are ignored. Any other media goes through the shared VOD access check with its media
     * id and program id.
     */
    public void onMultimediaClick(final Multimedia m) {
        if (m != null && !m.isAd()) {
            Utils.checkVodAccess(parentActivity, m.getId(), m.getProgramId(), true, false, false);
        }
    }

    /**
     * Delegates to showTab.
     */
    private void selectType(ProgramFragment programFragment, ItemProgramaView.Tipo tipo) {
        showTab(tipo);
    }

    /**
     * Switches the shown list. loadingMore is cleared so the new tab can page at once. The
     * episodes tab reuses episodios as it stands, including pages or a season already loaded, but
     * restarts the page counter at 1. The popular and clips tabs are rebuilt from the embedded
     * data, which drops previously paged rows. The popular and clips branches need programa to be
     * non-null.
     */
    private void showTab(ItemProgramaView.Tipo tipo) {
        loadingMore = false;
        current = tipo;

        if (tipo.equals(ItemProgramaView.Tipo.EPISODIO_ULTIMOS)) {
            //Do nothing, use the same list
            currentEpisodePage = 1;
            episodesExhausted = false;
            current = ItemProgramaView.Tipo.EPISODIO_ULTIMOS;
            updateAdapterList(ItemProgramaView.Tipo.EPISODIO_ULTIMOS, episodios, true, false);
        } else if (tipo.equals(ItemProgramaView.Tipo.EPISODIO_POPULARES)) {
            currentPopularPage = 1;
            popularesExhausted = false;
            current = ItemProgramaView.Tipo.EPISODIO_POPULARES;
            populares = new ArrayList<>();
            if (programa.getPopulares() != null) {
                if (programa.getPopulares().getMultimedias() != null && !programa.getPopulares().getMultimedias().isEmpty()) {
                    for (int i = 0; i < programa.getPopulares().getMultimedias().size(); i++) {
                        if (i > 0 && i % 3 == 0) {
                            populares.add(new ItemProgramaView("", true));
                        }
                        populares.add(new ItemProgramaView(programa.getPopulares().getMultimedias().get(i), ItemProgramaView.Tipo.EPISODIO_POPULARES));
                    }
                    if (!programa.getPopulares().getMultimedias().isEmpty()) {
                        programHasPopulares = true;
                    }
                }
            }
            updateAdapterList(ItemProgramaView.Tipo.EPISODIO_POPULARES, populares, true, false);
        } else if (tipo.equals(ItemProgramaView.Tipo.CLIPS)) {
            currentClipPage = 1;
            clipsExhausted = false;
            current = ItemProgramaView.Tipo.CLIPS;
            clips = new ArrayList<>();
            if (programa.getClips() != null) {
                if (programa.getClips().getMultimedias() != null && !programa.getClips().getMultimedias().isEmpty()) {
                    for (int i = 0; i < programa.getClips().getMultimedias().size(); i++) {
                        if (i > 0 && i % 3 == 0) {
                            clips.add(new ItemProgramaView("", true));
                        }
                        clips.add(new ItemProgramaView(programa.getClips().getMultimedias().get(i), ItemProgramaView.Tipo.CLIPS));
                    }
                    if (!programa.getClips().getMultimedias().isEmpty()) {
                        programHasClips = true;
                    }
                }
            }
            updateAdapterList(ItemProgramaView.Tipo.CLIPS, clips, true, false);
        }

        // Each tab switch starts at the top of the list.
        lstEpisodios.scrollToPosition(0);
    }

    /**
     * Only the episodes and clips tabs can be refreshed. On the popular tab this only scrolls to
     * the top. It needs current to be non-null.
     */
    public void refreshCurrentList(boolean byFilterValue) {
        lstEpisodios.scrollToPosition(0);
        if (current.equals(ItemProgramaView.Tipo.EPISODIO_ULTIMOS)) {
            refreshEpisodes(byFilterValue);
        } else if (current.equals(ItemProgramaView.Tipo.CLIPS)) {
            refreshClips(byFilterValue);
        }
    }

    /**
     * Maps a tab type to an analytics screen, with null meaning the program screen. Types not
     * listed leave the screen null. The view is then sent to the analytics manager, a Firebase
     * page view, the ad tracking ping and the Chartbeat tracker. The seasons screen prefixes the
     * program title with the screen label. Nothing is sent when programa is null.
     */
    public void trackScreen(ItemProgramaView.Tipo t) {
        AnalyticsConstants.Screen s = null;
        String type = FirebaseAnalyticsEvent.ContentType.LIST.getLabel();
        if (t == null) {
            s = AnalyticsConstants.Screen.PROGRAMA;
            type = FirebaseAnalyticsEvent.ContentType.LIST.getLabel();
        } else {
            if (t.equals(ItemProgramaView.Tipo.EPISODIO_ULTIMOS)) {
                s = AnalyticsConstants.Screen.EPISODIOS;
            } else if (t.equals(ItemProgramaView.Tipo.EPISODIO_POPULARES)) {
                s = AnalyticsConstants.Screen.POPULARES;
            } else if (t.equals(ItemProgramaView.Tipo.CLIPS)) {
                s = AnalyticsConstants.Screen.CLIPES;
            } else if (t.equals(ItemProgramaView.Tipo.SOBRE)) {
                s = AnalyticsConstants.Screen.INFO;
                type = FirebaseAnalyticsEvent.ContentType.INFO.getLabel();
            } else if (t.equals(ItemProgramaView.Tipo.TEMPORADAS)) {
                s = AnalyticsConstants.Screen.TEMPORADAS;
            }
        }
        if (this.programa != null) {

            if (s == AnalyticsConstants.Screen.TEMPORADAS) {
                TVIPlayerApp.getInstance().getAnalyticsManager().trackScreenDetail(s, s.getLabel() + " - " + this.programa.getTitulo());
                TVIPlayerApp.getInstance().getFirebaseAnalyticsManager().logPageview(new FirebaseAnalyticsEvent(s.getLabel() + " - " + this.programa.getTitulo(), type));
                TVIPlayerApp.getInstance().sendAdTrackingPing(s.getLabel() + " - " + this.programa.getTitulo());
                if (parentActivity != null && parentActivity.getBaseContext() != null) {
                    // The Chartbeat path is formatted from R.string.partilhaPrograma with the
                    // slugified title and the program id.
                    Tracker.trackView(parentActivity.getBaseContext(), parentActivity.getBaseContext().getResources().getString(R.string.partilhaPrograma, UtilsService.slugify(this.programa.getTitulo()), this.programa.getId()), s.getLabel() + " - " + this.programa.getTitulo());
                }
            } else {
                TVIPlayerApp.getInstance().getAnalyticsManager().trackScreenDetail(s, this.programa.getTitulo());
                TVIPlayerApp.getInstance().getFirebaseAnalyticsManager().logPageview(new FirebaseAnalyticsEvent(this.programa.getTitulo(), type));
                TVIPlayerApp.getInstance().sendAdTrackingPing(this.programa.getTitulo());
                if (parentActivity != null && parentActivity.getBaseContext() != null) {
                    Tracker.trackView(parentActivity.getBaseContext(), parentActivity.getBaseContext().getResources().getString(R.string.partilhaPrograma, UtilsService.slugify(this.programa.getTitulo()), this.programa.getId()), this.programa.getTitulo());
                }
            }
        }
    }

    /**
     * Creates the adapter, with the first season entry as the selection when seasons exist, and
     * attaches it. It then chooses the first tab. Category "filme" (any case) shows episodes only
     * when embedded episodes exist. Otherwise embedded episodes show the episodes tab, and failing
     * that embedded clips show the clips tab. If none apply, current stays null and nothing is
     * tracked. seasons must already be built by loadProgramInfo.
     */
    private void setupAdapter(String country) {
        if (seasons.isEmpty()) {
            programAdapter = new ProgramAdapter(parentActivity, parentActivity, titulo, programa, seasons, null, this, country, false);
        } else {
            programAdapter = new ProgramAdapter(parentActivity, parentActivity, titulo, programa, seasons, seasons.get(0), this, country, false);
        }

        if (lstEpisodios != null) {
            lstEpisodios.setAdapter(programAdapter);
            lstEpisodios.setLayoutManager(layoutManager);
        }

        if (programa != null && programa.getCategory() != null && programa.getCategory().equalsIgnoreCase("filme")) {
            if (programa.getEpisodes() != null && programa.getEpisodes().getMultimedias() != null && programa.getEpisodes().getMultimedias().size() > 0) {
                showTab(ItemProgramaView.Tipo.EPISODIO_ULTIMOS);
            }
        } else if (programa != null && programHasContent) {
            if (currentSelectedSeason != null) {
                // The list is emptied before the season request because its callback clears and
                // refills episodios. Until the response arrives, showTab below shows the
                // empty-list notifier.
                episodios = new LinkedList<>();
                onSeasonSelected(currentSelectedSeason);
            }
            showTab(ItemProgramaView.Tipo.EPISODIO_ULTIMOS);
        } else if (programa != null && programHasClips) {
            showTab(ItemProgramaView.Tipo.CLIPS);
        }

        if (current != null) {
            trackScreen(current);
        }

    }

    /**
     * Single point that writes rows into the adapter. A full replace with items swaps all rows. A
     * full replace with a null or empty list shows one EMPTY_LIST_NOTIFIER row. An append
     * (refreshall false) adds the items even when the list is empty. The append path calls the
     * adapter without a null check, so it needs programAdapter to exist. The progress bar is
     * hidden in every case.
     */
    private void updateAdapterList(ItemProgramaView.Tipo tipo, List<ItemProgramaView> items, boolean refreshall, boolean seasonchanged) {

        if (rootView.findViewById(R.id.myprogressbar) != null)
            rootView.findViewById(R.id.myprogressbar).setVisibility(View.GONE);

        // The first call after the program is known only clears the flag, so that list is not
        // tracked twice.
        if (isFirstTime && programa != null) {
            isFirstTime = false;
        } else {

            // Season changes redraw the same tab, so they are not sent as a new screen view.
            if (!seasonchanged) {
                trackScreen(tipo);
            }
        }


        if ((items != null && !items.isEmpty()) || !refreshall) {

            if (refreshall) {
                if (items != null) {
                    if (programAdapter != null) {
                        programAdapter.replaceItems(items);
                    }

                }
            } else {
                programAdapter.addItems(items);
            }

            if (programAdapter != null) {
                programAdapter.notifyDataSetChanged();
            }
        } else {
            if (programAdapter != null) {
                ItemProgramaView empty = new ItemProgramaView(ItemProgramaView.Tipo.EMPTY_LIST_NOTIFIER);
                programAdapter.replaceItems(Collections.singletonList(empty));
                programAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Rebinds row 0 so the adapter can show a newly found live broadcast; nothing happens before
     * the adapter exists or while header is null.
     */
    public void refreshHeader() {
        if (this.programAdapter != null && this.header != null) {
            programAdapter.notifyItemChanged(0);
        }
    }

    /**
     * Program title handed to ProgramAdapter; onCreateView sets it to "" and loadProgramInfo fills
     * it.
     */
    private String titulo;

    /**
     * Loads page 1 of the chosen season with the current filter and replaces the episode rows
     * without screen tracking. It resets the episode paging and updates the season label and the
     * adapter selection before the request is sent. A season number of -1 sends no season. current
     * is not changed, so the loaded rows appear whichever tab is shown.
     */
    @Override
    public void onSeasonSelected(NewSeason seasonSelected) {

        // Compared by reference, so another object with the same season data is loaded again.
        if (seasonSelected == currentSelectedSeason && firstLoaded) {
            return;
        }
        if (rootView.findViewById(R.id.myprogressbar) != null)
            rootView.findViewById(R.id.myprogressbar).setVisibility(View.VISIBLE);

        programAdapter.setSelectedSeason(seasonSelected);
        currentSelectedSeason = seasonSelected;
        lstEpisodios.scrollToPosition(0);

        episodesExhausted = false;
        currentEpisodePage = 1;

        String season = null;
        if (seasonSelected.getNumero() != -1) {
            season = String.valueOf(seasonSelected.getNumero());
        }

        TextView tv = rootView.findViewById(R.id.season_selected);
        if (tv != null) {
            tv.setText(seasonSelected.getTitle());
        }

        String discoverURL = null;
        if (filterURL != null && !filterURL.isEmpty()) {
            discoverURL = filterURL;
        }

        APITVIPlayerV2.INSTANCE.loadProgramPaginationAndSeason(programId, "episodios", String.valueOf(currentEpisodePage), discoverURL, season,
                new Callback<MultimediaPagination>() {
                    @Override
                    public void onFailure(Call<MultimediaPagination> call, Throwable t) {
                        loadingMore = false;
                        if (rootView.findViewById(R.id.myprogressbar) != null)
                            rootView.findViewById(R.id.myprogressbar).setVisibility(View.GONE);
                    }

                    @Override
                    public void onResponse(Call<MultimediaPagination> call, Response<MultimediaPagination> response) {
                        // The response can arrive after the fragment is detached, so rows are
                        // touched only while it is added and has a context.
                        if (isAdded() && getContext() != null && response.isSuccessful() && response.body() != null && response.code() == 200) {

                            List<Multimedia> listAPI = response.body().getMultimedias();
                            List<ItemProgramaView> loadedMore = new LinkedList<>();
                            episodios.clear();
                            for (int i = 0; i < listAPI.size(); i++) {
                                if (i > 0 && i % 3 == 0) {
                                    loadedMore.add(new ItemProgramaView("", true));
                                }
                                loadedMore.add(new ItemProgramaView(listAPI.get(i), ItemProgramaView.Tipo.EPISODIO_ULTIMOS));
                            }

                            updateList(ProgramFragment.this, ItemProgramaView.Tipo.EPISODIO_ULTIMOS, loadedMore, true, true);
                            episodios.clear();
                            episodios.addAll(loadedMore);
                        }
                        loadingMore = false;
                        if (rootView.findViewById(R.id.myprogressbar) != null)
                            rootView.findViewById(R.id.myprogressbar).setVisibility(View.GONE);
                    }
                });
        // Set when the request is sent, not when it completes, so a repeat tap of the same season
        // during the request is already ignored.
        firstLoaded = true;
    }


    /**
     * Opens the channel carrying a broadcast. It searches Utils.getAllChannels for a channel whose
     * getIdCanal equals the broadcast's channel label and does nothing when none matches. A
     * country lookup then decides between a warning dialog and Utils.checkAccess. Each dialog
     * branch returns only while parentActivity is alive; with a destroyed activity it falls
     * through to checkAccess.
     */
    public void openEmissao(Emissao emissao) {

        List<CanalEmissao> todosCanais = Utils.getAllChannels();
        CanalEmissao canal = null;
        if (todosCanais != null && !todosCanais.isEmpty()) {

            for (CanalEmissao c : todosCanais) {
                if (c != null) {
                    if (c.getIdCanal().equals(emissao.getLabelCanal())) {
                        canal = c;
                        break;
                    }
                }
            }

            if (canal != null) {
                final CanalEmissao finalCanal = canal;
                APIClient.INSTANCE.getCountry2(new Callback<ResponseBody>() {
                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {

                        // When the country is unknown, the TVI_REALITY channel gets the
                        // not-authorized dialog instead of the access check.
                        if ("TVI_REALITY".equals(finalCanal.getIdCanal())) {
                            if (parentActivity != null && !parentActivity.isDestroyed()) {
                                new AlertDialog.Builder(parentActivity)
                                        .setTitle(R.string.vod_not_authorized_title)
                                        .setMessage(R.string.content_not_authorized_generic)
                                        .setPositiveButton(R.string.vod_not_authorized_ok_btn, (dialog, which) -> dialog.dismiss())
                                        .show();
                                return;
                            }
                        }
                        Utils.checkAccess(parentActivity, finalCanal.getId());
                    }

                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                        String country = "";
                        if (response.isSuccessful() && response.body() != null && response.code() == 200) {
                            try {
                                country = response.body().string();

                                // Only the exact body "pt" triggers the channel warnings below;
                                // any other value goes straight to the access check.
                                if ("pt".equals(country)) {

                                    if ("TVI_REALITY".equals(finalCanal.getIdCanal())) {
                                        if (parentActivity != null && !parentActivity.isDestroyed()) {
                                            new AlertDialog.Builder(parentActivity)
                                                    .setTitle(R.string.channels_tvi_reality_warn_title)
                                                    .setMessage(R.string.channels_tvi_reality_warn_desc)
                                                    .setPositiveButton(R.string.ok, (dialog, which) -> dialog.dismiss())
                                                    .show();
                                            return;
                                        }
                                    }

                                    // One channel, matched by this fixed id, gets its own warning
                                    // dialog instead of the access check.
                                    if ("66a29e4cd34ea1acf26cab28".equals(finalCanal.getId())) {
                                        if (parentActivity != null && !parentActivity.isDestroyed()) {
                                            new AlertDialog.Builder(parentActivity)
                                                    .setTitle(R.string.channels_tvi_vmais_warn_title)
                                                    .setMessage(R.string.channels_tvi_vmais_warn_desc)
                                                    .setPositiveButton(R.string.ok, (dialog, which) -> dialog.dismiss())
                                                    .show();
                                            return;
                                        }
                                    }
                                }
                                Utils.checkAccess(parentActivity, finalCanal.getId());
                            } catch (IOException e) {
                                // A body that cannot be read is treated like an unknown country.
                                if ("TVI_REALITY".equals(finalCanal.getIdCanal())) {
                                    if (parentActivity != null && !parentActivity.isDestroyed()) {
                                        new AlertDialog.Builder(parentActivity)
                                                .setTitle(R.string.vod_not_authorized_title)
                                                .setMessage(R.string.content_not_authorized_generic)
                                                .setPositiveButton(R.string.vod_not_authorized_ok_btn, (dialog, which) -> dialog.dismiss())
                                                .show();
                                        return;
                                    }
                                }
                                Utils.checkAccess(parentActivity, finalCanal.getId());
                            }
                        } else {
                            // A non-success response follows the same path as a network failure.
                            if ("TVI_REALITY".equals(finalCanal.getIdCanal())) {
                                if (parentActivity != null && !parentActivity.isDestroyed()) {
                                    new AlertDialog.Builder(parentActivity)
                                            .setTitle(R.string.vod_not_authorized_title)
                                            .setMessage(R.string.content_not_authorized_generic)
                                            .setPositiveButton(R.string.vod_not_authorized_ok_btn, (dialog, which) -> dialog.dismiss())
                                            .show();
                                    return;
                                }
                            }
                            Utils.checkAccess(parentActivity, finalCanal.getId());
                        }
                    }
                });

            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Runs after onCreateView, so rootView, lstEpisodios and layoutManager exist before
        // loadProgramInfo and setupAdapter use them.
        super.onActivityCreated(savedInstanceState);

        loadProgramInfo();
        if (programa != null) {
            // The live broadcast lookup needs the program id, so it runs only when program details
            // were passed.
            loadCurrentEmissao();

        } else {
            refreshHeader();
        }

    }

    /**
     * Regular font loaded once from the host activity in onCreateView.
     */
    Typeface proxima;

    /**
     * Reads the arguments, builds the embedded episode, popular and clip rows and loads the
     * background. It then wires the list's scroll listener for parallax and paging. The fragment
     * must be hosted by ProgramActivity.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup view, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.program_layout, view, false);
        parentActivity = (ProgramActivity) getActivity();
        iolService = parentActivity.getVolleyService();
        isChannel = parentActivity.isChannel();
        layoutManager = new StickyHeadersLinearLayoutManager<>(getContext());

        proxima = Utils.getRegularFont(parentActivity);

        if (getArguments() != null) {
            programa = (NewProgramDetails) getArguments().getSerializable("PROGRAMA");
            programId = getArguments().getString("programId");

            if (programa != null) {
                // The program id argument overrides whatever id the serialized details carry.
                programa.setId(programId);
            }
            String seasonNumberInitial = getArguments().getString("seasonNumber");

            // Example: with argument "2" and seasons numbered 0, 1 and 2, season 2 becomes
            // currentSelectedSeason and season 0 becomes defaultSeason. Without the argument
            // neither is set.
            if (seasonNumberInitial != null) {
                if (programa != null && programa.getSeasons() != null) {
                    for (NewSeason s : programa.getSeasons()) {
                        if (String.valueOf(s.getNumero()).equals(seasonNumberInitial)) {
                            currentSelectedSeason = s;
                        } else {
                            if (s.getNumero() == 0) {
                                defaultSeason = s;
                            }
                        }
                    }
                }
            }
        }

        episodios = new ArrayList<>();
        if (programa != null && programa.getEpisodes() != null && programa.getEpisodes().getMultimedias() != null) {
            for (int i = 0; i < programa.getEpisodes().getMultimedias().size(); i++) {
                if (i > 0 && i % 3 == 0) {
                    episodios.add(new ItemProgramaView("", true));
                }
                episodios.add(new ItemProgramaView(programa.getEpisodes().getMultimedias().get(i), ItemProgramaView.Tipo.EPISODIO_ULTIMOS));
            }
            if (!programa.getEpisodes().getMultimedias().isEmpty()) {
                // These flags feed setupAdapter's choice of the first tab.
                programHasContent = true;
            }
        }

        populares = new ArrayList<>();
        if (programa != null && programa.getPopulares() != null && programa.getPopulares().getMultimedias() != null) {
            for (int i = 0; i < programa.getPopulares().getMultimedias().size(); i++) {
                if (i > 0 && i % 3 == 0) {
                    populares.add(new ItemProgramaView("", true));
                }
                populares.add(new ItemProgramaView(programa.getPopulares().getMultimedias().get(i), ItemProgramaView.Tipo.EPISODIO_POPULARES));
            }
            if (!programa.getPopulares().getMultimedias().isEmpty()) {
                programHasPopulares = true;
            }
        }

        clips = new ArrayList<>();
        if (programa != null && programa.getClips() != null && programa.getClips().getMultimedias() != null) {
            for (int i = 0; i < programa.getClips().getMultimedias().size(); i++) {
                if (i > 0 && i % 3 == 0) {
                    clips.add(new ItemProgramaView("", true));
                }
                clips.add(new ItemProgramaView(programa.getClips().getMultimedias().get(i), ItemProgramaView.Tipo.CLIPS));
            }
            if (!programa.getClips().getMultimedias().isEmpty()) {
                programHasClips = true;
            }
        }

        // Background image layering
        ImageView mBackground = rootView.findViewById(R.id.programBackground);
        View mBackgroundVG = rootView.findViewById(R.id.backgroundVG);
        View mBackgroundHG = rootView.findViewById(R.id.backgroundHG);
        if (mBackground != null) {
            // The background is the first embedded episode's cover when it has one, otherwise the
            // program's vertical cover.
            if (programa != null && programa.getEpisodes() != null && programa.getEpisodes().getMultimedias() != null && programa.getEpisodes().getMultimedias().size() > 0) {
                Multimedia m = programa.getEpisodes().getMultimedias().get(0);
                if (m != null && !TextUtils.isEmpty(m.getCover())) {
                    Glide.with(parentActivity).load(m.getCover()).into(mBackground);
                } else {
                    Glide.with(parentActivity).load(programa.getCapaVertical()).into(mBackground);
                }
            } else {
                Glide.with(parentActivity).load(programa.getCapaVertical()).into(mBackground);
            }
        }

        lstEpisodios = rootView.findViewById(R.id.nonScrollListView);
        EdgeToEdgeUtils.applyNavAndStatusPadding(lstEpisodios, false);
        if (lstEpisodios != null) {
            lstEpisodios.setNestedScrollingEnabled(true);

            lstEpisodios.addOnScrollListener(new RecyclerView.OnScrollListener() {

                @Override
                public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                }

                @Override
                public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);

                    // Child count, item count and first visible position feed the paging test
                    // below.
                    int num = ProgramFragment.this.getLayoutManager(ProgramFragment.this).getChildCount();
                    int total = ProgramFragment.this.getLayoutManager(ProgramFragment.this).getItemCount();
                    int first = ProgramFragment.this.getLayoutManager(ProgramFragment.this).findFirstVisibleItemPosition();
                    Log.d("asdasds", num + " " + total + " " + first);

                    // Parallax: fade and shift the background as the list scrolls
                    int scrollY = recyclerView.computeVerticalScrollOffset();
                    // Example: at scrollY 200 the alpha is 1 - min(200/400, 1) = 0.5 and the
                    // layers shift up by 200 × 1.2 = 240 px. From 400 px on, the alpha stays 0.
                    float parallaxFactor = 1.2f;
                    float fadeRange = 400f;
                    float alpha = 1f - Math.min(scrollY / fadeRange, 1f);
                    if (mBackground != null) mBackground.setAlpha(alpha);
                    if (mBackgroundVG != null) mBackgroundVG.setAlpha(alpha);
                    if (mBackgroundHG != null) mBackgroundHG.setAlpha(alpha);
                    if (mBackground != null) mBackground.setTranslationY(-scrollY * parallaxFactor);
                    if (mBackgroundVG != null) mBackgroundVG.setTranslationY(-scrollY * parallaxFactor);
                    if (mBackgroundHG != null) mBackgroundHG.setTranslationY(-scrollY * parallaxFactor);
                    // The background layers are hidden once the first visible row is past row 0
                    // and shown again when row 0 returns.
                    if (first > 0) {
                        if (mBackground != null) mBackground.setVisibility(View.GONE);
                        if (mBackgroundVG != null) mBackgroundVG.setVisibility(View.GONE);
                        if (mBackgroundHG != null) mBackgroundHG.setVisibility(View.GONE);
                    } else {
                        if (mBackground != null) mBackground.setVisibility(View.VISIBLE);
                        if (mBackgroundVG != null) mBackgroundVG.setVisibility(View.VISIBLE);
                        if (mBackgroundHG != null) mBackgroundHG.setVisibility(View.VISIBLE);
                    }

                    if (dy > 0) {
                        // Scrolling down
                        if (!loadingMore && first + num >= total - 2) {
                            loadingMore = true;
                            // loadingMore is set before the list is checked. If the current list
                            // is exhausted, no request starts and the flag stays true until
                            // showTab or another request callback clears it.
                            if (current.equals(ItemProgramaView.Tipo.EPISODIO_ULTIMOS) && !episodesExhausted) {
                                ProgramFragment.this.loadEpisodesPage(false, false);
                            } else if (current.equals(ItemProgramaView.Tipo.CLIPS) && !clipsExhausted) {
                                ProgramFragment.this.loadClipsPage(false, false);
                            } else if (current.equals(ItemProgramaView.Tipo.EPISODIO_POPULARES) && !popularesExhausted) {
                                ProgramFragment.this.loadPopularesPage();
                            }
                        }
                    }
                }
            });
        }

        // onActivityCreated runs after this method and fills titulo in loadProgramInfo. This
        // reset must stay here, before that call, or the title would be blanked.
        titulo = "";
        // Overlay used by onShowSpinnerEvent; it is null if the layout has no loading_overlay.
        mLoadingView = rootView.findViewById(R.id.loading_overlay);
        return rootView;
    }

    /**
     * Set from the embedded populares in onCreateView and again by showTab.
     */
    boolean programHasPopulares = false;
    /**
     * Decides in setupAdapter whether clips become the first tab when there are no embedded
     * episodes.
     */
    boolean programHasClips = false;

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Clears the host activity's Volley cache, recycles the inflated views and requests a
        // garbage collection.
        parentActivity.getVolleyService().clearCache();
        Utils.recycleView(rootView);
        System.gc();
    }

    @Override
    public void onResume() {
        // Each resume tracks the current tab again, redraws the rows and runs the subscription
        // check, which is throttled inside.
        super.onResume();

        if (current != null) {
            trackScreen(current);
        }

        if (programAdapter != null) {
            programAdapter.notifyDataSetChanged();
        }

        checkPremiumStatus();

    }

    /**
     * Static helper so the anonymous page callbacks can reach updateAdapterList on this fragment.
     */
    private static void updateList(ProgramFragment programFragment, ItemProgramaView.Tipo tipo, List<ItemProgramaView> loadedItems, boolean refreshall, boolean seasonchanged) {
        programFragment.updateAdapterList(tipo, loadedItems, refreshall, seasonchanged);
    }

    /**
     * Read by the scroll listener for its position counts.
     */
    private static StickyHeadersLinearLayoutManager getLayoutManager(ProgramFragment programFragment) {

        return programFragment.layoutManager;
    }

    /**
     * Used by checkPremiumStatus to test for and redraw the adapter.
     */
    private static ProgramAdapter getAdapter(ProgramFragment programFragment) {

        return programFragment.programAdapter;
    }

    /**
     * Shows or hides the loading overlay. Events arrive only between onStart and onStop, while the
     * fragment is registered.
     */
    @Subscribe
    public void onShowSpinnerEvent(ShowSpinnerEvent event) {
        if (mLoadingView != null) {
            if (event.shouldShow()) {
                mLoadingView.setVisibility(View.VISIBLE);
            } else {
                mLoadingView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration must stay paired with the unregister in onStop, because EventBus rejects
        // registering the same subscriber twice.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Unregistered on stop, so spinner events sent while the fragment is in the background are
        // not received.
        EventBus.getDefault().unregister(this);
    }
}
