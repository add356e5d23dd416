/*
 * Builds the tablet program page: a header with cover art and synopsis, a tab bar for latest
 * episodes, clips and popular items, and a two-column grid fed by ProgramTabletAdapter.
 * onCreateView reads the program details from the arguments, turns each embedded media list into
 * grid items with an ad placeholder after every third entry, picks the opening tab and wires the
 * infinite-scroll listener. onActivityCreated then loads the season selector and the
 * live-broadcast lookup. Tab buttons, the search box and the season dialog all go through
 * reloadLista, search or onItemClicked, which reset the paging fields and call updateAdapter.
 * Paged requests share the loading flag and per-tab page counters and exhausted flags, so the
 * scroll listener starts no new page request while one is pending.
 */
package pt.iol.tviplayer.android.programas;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.chartbeat.androidsdk.Tracker;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import pt.iol.iolservice2.android.IOLService2Volley;
import pt.iol.iolservice2.android.model.tvi.CanalEmissao;
import pt.iol.iolservice2.android.model.tvi.Emissao;
import pt.iol.iolservice2.android.new_models.Multimedia;
import pt.iol.iolservice2.android.new_models.MultimediaPagination;
import pt.iol.iolservice2.android.new_models.NewProgramDetails;
import pt.iol.iolservice2.android.new_models.NewSeason;
import pt.iol.iolservice2.android.parsers.tvi.JSONParserEmissao;
import pt.iol.iolservice2.android.retrofit.client.APIClient;
import pt.iol.iolservice2.android.retrofit.client.APITVIPlayerV2;
import pt.iol.tviplayer.android.CustomActivity;
import pt.iol.tviplayer.android.R;
import pt.iol.tviplayer.android.TVIPlayerApp;
import pt.iol.tviplayer.android.analytics.AnalyticsConstants;
import pt.iol.tviplayer.android.analytics.FirebaseAnalyticsEvent;
import pt.iol.tviplayer.android.model.ItemProgramaView;
import pt.iol.tviplayer.android.utils.Utils;
import pt.iol.utils.UtilsService;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as the listener of SeasonsDialogTabletFragment, so a season picked in that dialog comes
 * back through onItemClicked.
 */
public class ProgramTabletFragment extends Fragment implements SeasonsDialogTabletFragment.SeasonDialogListener {


    /**
     * Lets the first onItemClicked call run even when the season passed is the one already
     * selected. onCreateView preselects seasonSelected from the arguments and then calls
     * onItemClicked with that same object, which the identity check alone would skip. It is
     * cleared after that first run.
     */
    private boolean firstSeasonSelect = true;

    /**
     * Packs the program details, the program id and the starting season number (as text) into the
     * arguments that onCreateView reads back under the same keys; a null season number leaves
     * seasonSelected unset.
     */
    public static ProgramTabletFragment getInstance(String id, NewProgramDetails programa, String seasonNumberStartPos) {
        ProgramTabletFragment fragment = new ProgramTabletFragment();

        Bundle args = new Bundle();
        args.putSerializable("PROGRAMA", programa);
        args.putSerializable("programId", id);
        args.putString("seasonNumber", seasonNumberStartPos);
        fragment.setArguments(args);

        return fragment;
    }

    protected NewProgramDetails programa;
    protected boolean isTabletFull;

    /**
     * The channel broadcast currently airing this program, found by getDireto; stays null when no
     * broadcast matches the program id.
     */
    protected Emissao emissaoDireto;

    protected CustomActivity activity;
    protected View view;

    protected Typeface font;
    protected Typeface fontNormal;
    protected Typeface fontIcones;

    protected boolean isOldRefresh;

    private WebView webView;
    /**
     * Cover height after the density-based reduction in setCapaPrograma; the layout itself is
     * sized with the unreduced value.
     */
    private int cardHeight;

    /**
     * Selector entries built by getSeasons: an all-seasons entry with number -1 followed by the
     * program's own seasons. It stays empty when the program has one season or none.
     */
    private List<NewSeason> seasons = new LinkedList<>();


    private RecyclerView videosListView;

    /**
     * Tab button text colours: corBranca marks the active tab, corAzul the other two (see
     * setColorTextButton).
     */
    private ColorStateList corAzul;
    private int corBranca;

    // ultimos episodios
    private List<ItemProgramaView> listEpisodios;
    protected boolean containsEpisodios;
    /**
     * Last page of latest episodes requested. Page 1 is the list embedded in the program details,
     * so the first scroll fetch asks for page 2.
     */
    private int paginaUltimos = 1;

    // clips
    private List<ItemProgramaView> listClips;
    protected boolean containsClips;
    /**
     * Last page of clips requested, counted the same way as paginaUltimos.
     */
    private int paginaClips = 1;

    // populares
    private List<ItemProgramaView> listPopulares;
    protected boolean containsPopulares;
    /**
     * Last page of popular items requested, reset to 1 only by reloadLista.
     */
    private int paginaPopulares = 1;

    private String titulo;
    
    /**
     * True until the first updateAdapter call that has program details, which reports the program
     * screen instead of the tab screen.
     */
    private Boolean isFirstTime = true;

    /**
     * Set by the scroll listener when the end of the grid is reached and cleared by each request
     * callback, by reloadLista and by hideGridView. While it is true the listener starts no new
     * request.
     */
    private boolean loading = false;
    /**
     * Set once a tab's server paging returns an empty page, fails or answers with anything but a
     * 200 with a body. It stops further scroll fetches for that tab until a reload, search or tab
     * switch resets it.
     */
    private boolean emptyBottomResultUltimos = false;
    private boolean emptyBottomResultClips = false;
    private boolean emptyBottomResultPopulares = false;

    private GridLayoutManager gridLayoutManager;

    private String programId;

    private ProgramTabletAdapter adapter;

    private Button btEpisodios;
    private Button btClips;
    private Button btPopulares;
    /**
     * Tab currently shown. It decides which paging method the scroll listener calls, whether the
     * search bar is shown and what search does.
     */
    protected ItemProgramaView.Tipo tipo;
    protected EditText editText;
    /**
     * Search text sent with episode and clip page requests. An empty value means no text filter,
     * and the request methods then send null.
     */
    protected String wordToSearch = "";
    /**
     * Kept so updateSearchBar, which runs on every updateAdapter call, can remove the previous
     * watcher before adding a new one instead of stacking them.
     */
    private TextWatcher searchTextWatcher;

    /**
     * seasonSelected is the active season filter. season0 is the season numbered 0 that the
     * watch-first button opens.
     */
    private NewSeason seasonSelected, season0;

    /**
     * An ad placeholder goes before every media item whose index is a positive multiple of 3. For
     * example, 7 items give m0 m1 m2 ad m3 m4 m5 ad m6, which is 9 entries. Each fetched page is
     * numbered from 0 again, so the pattern restarts per page.
     */
    private static final int AD_INTERVAL = 3;

    /**
     * Country code read in getSeasons. It is empty until that reply arrives, and the watch-first
     * rules treat an empty value like any code other than "pt".
     */
    private String country = "";

    protected IOLService2Volley service;

    /**
     * Builds the whole page synchronously from the arguments: header, tab lists, tab bar, grid and
     * opening tab. Activity-dependent state (service, fonts, colours) is read first because
     * setCapaPrograma, setSobre and setBarra use it. The only request started here is the season
     * fetch in onItemClicked when a starting season was passed.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.program_tablet_layout, container, false);

        // The host must be a CustomActivity; its service and tablet mode are read once here.
        this.activity = (CustomActivity) getActivity();
        this.service = this.activity.getService();
        this.isTabletFull = this.activity.isTabletMode();

        // Two columns. The scroll listener reads its counts, so the same instance is set on the
        // grid further down.
        this.gridLayoutManager = new GridLayoutManager(activity, 2);

        corAzul = activity.getResources().getColorStateList(R.color.azulbranco);
        corBranca = activity.getResources().getColor(R.color.branco);

        font = Utils.getFont(activity);
        fontNormal = Utils.getFontNormal(activity);
        fontIcones = Utils.getFontIcones(activity);

        if (getArguments() != null) {
            programa = (NewProgramDetails) getArguments().getSerializable("PROGRAMA");
            programId = getArguments().getString("programId");

            if (programa != null && programa.getId() != null) {
                programa.setId(programa.getId());
            }

            // Finds the requested season by comparing its number as text. Season 0 is stored in
            // season0 only when it is not itself the requested one, because the else-if is skipped
            // on a match.
            String seasonNumberStartPos = getArguments().getString("seasonNumber");
            if (seasonNumberStartPos != null && programa != null && programa.getSeasons() != null) {
                for (NewSeason season : programa.getSeasons()) {
                    if (String.valueOf(season.getNumero()).equals(seasonNumberStartPos)) {
                        seasonSelected = season;
                    } else if (season.getNumero() == 0) {
                        season0 = season;
                    }
                }
            }
        }

        setCapaPrograma();

        setSobre();

        // The embedded first page of each tab becomes grid items here, with ad placeholders spaced
        // by AD_INTERVAL. The contains flags record which tabs have content and decide which tab
        // buttons and layouts stay visible.
        listEpisodios = new ArrayList<>();

        if (programa != null && programa.getEpisodes() != null && programa.getEpisodes().getMultimedias() != null) {
            for (int i = 0; i < programa.getEpisodes().getMultimedias().size(); i++) {
                if (i > 0 && i % AD_INTERVAL == 0) {
                    listEpisodios.add(new ItemProgramaView("", true));
                }

                listEpisodios.add(new ItemProgramaView(programa.getEpisodes().getMultimedias().get(i), ItemProgramaView.Tipo.EPISODIO_ULTIMOS));
            }

            if (programa.getEpisodes().getMultimedias().size() > 0) {
                containsEpisodios = true;
            }
        }

        listPopulares = new ArrayList<>();

        if (programa != null && programa.getPopulares() != null && programa.getPopulares().getMultimedias() != null) {
            for (int i = 0; i < programa.getPopulares().getMultimedias().size(); i++) {
                if (i > 0 && i % AD_INTERVAL == 0) {
                    listPopulares.add(new ItemProgramaView("", true));
                }

                listPopulares.add(new ItemProgramaView(programa.getPopulares().getMultimedias().get(i), ItemProgramaView.Tipo.EPISODIO_POPULARES));
            }

            if (programa.getPopulares().getMultimedias().size() > 0) {
                containsPopulares = true;
            }
        }


        listClips = new ArrayList<>();

        if (programa != null && programa.getClips() != null && programa.getClips().getMultimedias() != null) {
            for (int i = 0; i < programa.getClips().getMultimedias().size(); i++) {
                if (i > 0 && i % AD_INTERVAL == 0) {
                    listClips.add(new ItemProgramaView("", true));
                }

                listClips.add(new ItemProgramaView(programa.getClips().getMultimedias().get(i), ItemProgramaView.Tipo.CLIPS));
            }

            if (programa.getClips().getMultimedias().size() > 0) {
                containsClips = true;
            }
        }

        // Must run after the three contains flags are set, since it hides tab buttons based on
        // them.
        setBarra();

        videosListView = view.findViewById(R.id.nonScrollListView);

        if (videosListView != null) {

            videosListView.setNestedScrollingEnabled(true);

            // Infinite scroll: when a downward scroll brings the visible rows near the last items,
            // the current tab is asked for its next page.
            videosListView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                }

                @Override
                public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);

                    // Upward and purely horizontal scrolls never trigger paging.
                    if (dy > 0) {
                        int visibleItemCount = gridLayoutManager.getChildCount();
                        int totalItemCount = gridLayoutManager.getItemCount();
                        int pastVisiblesItems = gridLayoutManager.findFirstVisibleItemPosition();

                        boolean endHasBeenReached = false;

                        if (!loading) {
                            // Example: with 20 items, the first visible at 14 and 4 children on
                            // screen, 14 + 4 = 18 >= 20 - 2, so the next page is requested.
                            if ((pastVisiblesItems + visibleItemCount) >= (totalItemCount - 2)) {
                                endHasBeenReached = true;
                            }
                        }

                        if (endHasBeenReached) {
                            //you have reached to the bottom of your recycler view
                            loading = true;

                            // loading is set before this branch. If the current tab is already
                            // exhausted, or is the about tab, no request starts and the flag stays
                            // set until reloadLista or hideGridView clears it.
                            if (tipo.equals(ItemProgramaView.Tipo.EPISODIO_ULTIMOS) && !emptyBottomResultUltimos) {
                                // false, false: advance the page counter and append, without
                                // resetting to the embedded list.
                                getMoreEpisodes(false, false);
                            } else if (tipo.equals(ItemProgramaView.Tipo.CLIPS) && !emptyBottomResultClips) {
                                getMoreClips(false, false);
                            } else if (tipo.equals(ItemProgramaView.Tipo.EPISODIO_POPULARES) && !emptyBottomResultPopulares) {
                                getMorePopulares();
                            }
                        }
                    }
                }
            });
        }

        // Falls back to an empty title so the adapter and the first-screen analytics never receive
        // null.
        titulo = "";

        if (programa != null && programa.getTitulo() != null) {
            titulo = programa.getTitulo();
        }

        adapter = new ProgramTabletAdapter(activity, activity, true, titulo, programa, this);
        if (videosListView != null) {
            videosListView.setAdapter(adapter);


            videosListView.setLayoutManager(gridLayoutManager);
        }

        // Caso nao tenha episodios vai buscar os clips. Se nao tiver clips vai buscar populares
        if (programa != null && programa.getCategory() != null && programa.getCategory().toLowerCase().equals("filme") && containsClips) {
            // For a movie with clips, the episodes tab opens when the embedded list has any items,
            // otherwise the about view. The two colour calls leave the episodes button active and
            // the other two inactive.
            if (programa.getEpisodes() != null && programa.getEpisodes().getMultimedias() != null && programa.getEpisodes().getMultimedias().size() > 0) {
                reloadLista(ItemProgramaView.Tipo.EPISODIO_ULTIMOS);
                setColorTextButton(view, R.id.pvh_buttonclips, R.id.pvh_buttonpopulares, R.id.pvh_buttonultimos);
                setColorTextButton(view, R.id.pvh_buttonultimos, R.id.pvh_buttonpopulares, R.id.pvh_buttonclips);
            } else {
                // SOBRE matches no branch in reloadLista, so only tipo changes and the grid keeps
                // what the adapter already holds.
                reloadLista(ItemProgramaView.Tipo.SOBRE);
            }
        }
        else if (programa != null && containsEpisodios) {
            // A starting season from the arguments replaces the embedded episodes with an empty
            // list that onItemClicked's reply fills with that season's page 1. Until the reply
            // arrives, reloadLista shows an empty grid.
            if (seasonSelected != null) {
                this.listEpisodios = new LinkedList<>();
                this.onItemClicked(seasonSelected);
            }
            reloadLista(ItemProgramaView.Tipo.EPISODIO_ULTIMOS);
        } else if (programa != null && containsClips) {
            setColorTextButton(view, R.id.pvh_buttonclips, R.id.pvh_buttonpopulares, R.id.pvh_buttonultimos);
            reloadLista(ItemProgramaView.Tipo.CLIPS);
        } else {
            reloadLista(ItemProgramaView.Tipo.EPISODIO_POPULARES);
        }

        // Hides the blocks of tabs with no content, whichever tab was chosen above.
        if (!containsEpisodios) {
            view.findViewById(R.id.pvh_layoutultimos).setVisibility(View.GONE);
        }

        if (!containsClips) {
            view.findViewById(R.id.pvh_layoutclips).setVisibility(View.GONE);
        }

        if (!containsPopulares) {
            view.findViewById(R.id.pvh_layoutpopulares).setVisibility(View.GONE);
        }

        LinearLayout linearLayout = view.findViewById(R.id.buttonWatchFirst);
        if(linearLayout != null){

            TextView textViewWatchFirst = view.findViewById(R.id.textViewWatchFirst);
            if(textViewWatchFirst != null){
                textViewWatchFirst.setTypeface(Utils.getFontBold(getContext()));
            }

            // Opens season 0 through the same path as a pick in the dialog.
            linearLayout.setOnClickListener(view -> {
                onItemClicked(season0);
            });
        }

        LinearLayout seasonsLayout = view.findViewById(R.id.search_seasons_tablet);

        if(seasonsLayout != null){
            TextView textView = seasonsLayout.findViewById(R.id.season_selected_tablet);
            if(textView != null){
                textView.setTypeface(Utils.getFont(getContext()));
            }
        }

        return view;
    }

    /**
     * Requests a page of episodes filtered by the current search text and season number.
     * resetSearch first rebuilds listEpisodios from the embedded episodes and resets paging.
     * isSearch asks for page 1 and replaces the grid; otherwise the page counter advances and the
     * reply is appended. For example, after the initial embedded list the first scroll call moves
     * paginaUltimos from 1 to 2.
     */
    private void getMoreEpisodes(boolean isSearch, boolean resetSearch) {
        if (resetSearch) {
            this.listEpisodios = new ArrayList<>();
            if (programa != null && programa.getEpisodes() != null && programa.getEpisodes().getMultimedias() != null) {
                for (int i = 0; i < programa.getEpisodes().getMultimedias().size(); i++) {
                    if (i > 0 && i % AD_INTERVAL == 0) {
                        listEpisodios.add(new ItemProgramaView("", true));
                    }

                    listEpisodios.add(new ItemProgramaView(programa.getEpisodes().getMultimedias().get(i), ItemProgramaView.Tipo.EPISODIO_ULTIMOS));
                }

                if (programa.getEpisodes().getMultimedias().size() > 0) {
                    containsEpisodios = true;
                }
            }
            this.paginaUltimos = 1;
            this.emptyBottomResultUltimos = false;

        }

        if (isSearch) {
            this.paginaUltimos = 1;
            this.emptyBottomResultUltimos = false;
        } else {
            this.paginaUltimos++;
        }

        String seasonId = null;
        // The all-seasons entry has number -1 and sends no season filter.
        if (seasonSelected != null && seasonSelected.getNumero() != -1) {
            seasonId = String.valueOf(seasonSelected.getNumero());
        }

        String text = null;
        if (wordToSearch != null && !wordToSearch.isEmpty()) {
            text = wordToSearch;
        }

        // Effectively-final copies for the anonymous callback.
        final String finalText = text;
        final String finalSeasonId = seasonId;
        APITVIPlayerV2.INSTANCE.getProgramPagination(programId, "episodios", String.valueOf(paginaUltimos), finalText, finalSeasonId, new Callback<MultimediaPagination>() {
            @Override
            public void onResponse(@NonNull Call<MultimediaPagination> call, @NonNull Response<MultimediaPagination> response) {
                // A search reply starts listEpisodios over so it matches what updateAdapter puts
                // in place of the old grid; a paging reply appends to both.
                if (response.isSuccessful() && response.body() != null && response.code() == 200) {
                    if (isSearch) {
                        listEpisodios = new ArrayList<>();
                    }
                    List<Multimedia> multimedias = response.body().getMultimedias();
                    List<ItemProgramaView> lista = new LinkedList<>();

                    for (int i = 0; i < multimedias.size(); i++) {
                        if (i > 0 && i % AD_INTERVAL == 0) {
                            lista.add(new ItemProgramaView("", true));
                        }

                        lista.add(new ItemProgramaView(multimedias.get(i), ItemProgramaView.Tipo.EPISODIO_ULTIMOS));

                    }

                    // An empty page marks the tab exhausted but still goes through updateAdapter,
                    // so a search with no hits empties the grid.
                    if (multimedias.size() == 0) {
                        emptyBottomResultUltimos = true;
                    }

                    updateAdapter(ItemProgramaView.Tipo.EPISODIO_ULTIMOS, lista, isSearch);
                    listEpisodios.addAll(lista);
                } else {
                    // Any reply that is not a 200 with a body also ends paging for this tab.
                    emptyBottomResultUltimos = true;
                }

                // Cleared on every path so the scroll listener can start another request.
                loading = false;
            }

            @Override
            public void onFailure(@NonNull Call<MultimediaPagination> call, @NonNull Throwable t) {
                loading = false;
                emptyBottomResultUltimos = true;
            }
        });
    }

    /**
     * Same flow as getMoreEpisodes for clips, with the same resetSearch and isSearch handling,
     * except that no season filter is sent.
     */
    private void getMoreClips(boolean isSearch, boolean resetSearch) {
        if (resetSearch) {
            listClips = new ArrayList<>();
            if (programa != null && programa.getClips() != null && programa.getClips().getMultimedias() != null) {
                for (int i = 0; i < programa.getClips().getMultimedias().size(); i++) {
                    if (i > 0 && i % AD_INTERVAL == 0) {
                        listClips.add(new ItemProgramaView("", true));
                    }

                    listClips.add(new ItemProgramaView(programa.getClips().getMultimedias().get(i), ItemProgramaView.Tipo.CLIPS));
                }

                if (programa.getClips().getMultimedias().size() > 0) {
                    containsClips = true;
                }
            }
            paginaClips = 1;
            emptyBottomResultClips = false;
        }

        if (isSearch) {
            paginaClips = 1;
            emptyBottomResultClips = false;
        } else {
            paginaClips++;
        }

        String text = null;
        if (wordToSearch != null && !wordToSearch.isEmpty()) {
            text = wordToSearch;
        }

        final String finalText = text;
        APITVIPlayerV2.INSTANCE.getProgramPagination(programId, "clips", String.valueOf(paginaClips), finalText, null, new Callback<MultimediaPagination>() {
            @Override
            public void onResponse(@NonNull Call<MultimediaPagination> call, @NonNull Response<MultimediaPagination> response) {
                if (response.isSuccessful() && response.body() != null && response.code() == 200) {
                    if (isSearch) {
                        listClips = new ArrayList<>();
                    }

                    List<Multimedia> multimedias = response.body().getMultimedias();

                    List<ItemProgramaView> lista = new LinkedList<>();

                    for (int i = 0; i < multimedias.size(); i++) {
                        if (i > 0 && i % AD_INTERVAL == 0) {
                            lista.add(new ItemProgramaView("", true));
                        }

                        lista.add(new ItemProgramaView(multimedias.get(i), ItemProgramaView.Tipo.CLIPS));
                    }
                    // The grid is updated before listClips takes the new items, and the exhausted
                    // flag is set after both.
                    updateAdapter(ItemProgramaView.Tipo.CLIPS, lista, isSearch);
                    listClips.addAll(lista);

                    if (multimedias.size() == 0) {
                        emptyBottomResultClips = true;
                    }
                } else {
                    emptyBottomResultClips = true;
                }

                loading = false;
            }

            @Override
            public void onFailure(@NonNull Call<MultimediaPagination> call, @NonNull Throwable t) {
                emptyBottomResultClips = true;
                loading = false;
            }
        });

    }

    /**
     * Always appends the next popular page, since this tab has no search or season filter. An
     * empty page marks the tab exhausted without touching the grid.
     */
    private void getMorePopulares() {
        this.paginaPopulares++;

        APITVIPlayerV2.INSTANCE.getProgramPagination(programId, "populares", String.valueOf(paginaPopulares), null, null, new Callback<MultimediaPagination>() {
            @Override
            public void onResponse(@NonNull Call<MultimediaPagination> call, @NonNull Response<MultimediaPagination> response) {
                if (response.isSuccessful() && response.body() != null && response.code() == 200) {
                    List<Multimedia> multimedias = response.body().getMultimedias();

                    List<ItemProgramaView> lista = new LinkedList<>();

                    if (multimedias.size() > 0) {
                        for (int i = 0; i < multimedias.size(); i++) {
                            if (i > 0 && i % AD_INTERVAL == 0) {
                                lista.add(new ItemProgramaView("", true));
                            }
                            lista.add(new ItemProgramaView(multimedias.get(i), ItemProgramaView.Tipo.EPISODIO_POPULARES));
                        }
                        updateAdapter(ItemProgramaView.Tipo.EPISODIO_POPULARES, lista, false);
                        listPopulares.addAll(lista);
                    } else {
                        emptyBottomResultPopulares = true;
                    }
                } else {
                    emptyBottomResultPopulares = true;
                }

                loading = false;
            }

            @Override
            public void onFailure(@NonNull Call<MultimediaPagination> call, @NonNull Throwable t) {
                loading = false;
                emptyBottomResultPopulares = true;
            }
        });
    }

    /**
     * Shows the search bar on the episodes and clips tabs and hides it elsewhere, and always for
     * programs whose category is "filme". Each call rebinds the editor, watcher and cancel
     * listeners. The editor and click listeners are replaced by their setters, and the old text
     * watcher is removed explicitly because watchers accumulate.
     */
    public void updateSearchBar() {
        RelativeLayout pesquisaLayout = view.findViewById(R.id.pesquisa_layout);

        if (tipo != null && (tipo.equals(ItemProgramaView.Tipo.EPISODIO_ULTIMOS) || tipo.equals(ItemProgramaView.Tipo.CLIPS))) {
            if (pesquisaLayout != null) {
                pesquisaLayout.setVisibility(View.VISIBLE);
            }

            if (view.findViewById(R.id.iconepesquisa) != null && (TextView) view.findViewById(R.id.iconepesquisa) != null) {
                ((TextView) view.findViewById(R.id.iconepesquisa)).setTypeface(fontIcones);
            }

            // The field is looked up once and reused on later calls.
            if (editText == null) {
                editText = view.findViewById(R.id.pesquisa_edittext);
            }

            final Button cancelPesquisa = view.findViewById(R.id.pesquisa_cancel);

            if (editText != null) {
                editText.setTypeface(font);

                editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        // Only the keyboard's search action runs a query. Other actions return
                        // false, so their default handling continues.
                        if (actionId == EditorInfo.IME_ACTION_SEARCH) {

                            hideKeyboard();

                            // Fazer pesquisa....
                            if (editText != null) {
                                // Non-empty text filters from page 1; empty text restores the
                                // unfiltered list with a reset.
                                if (editText.getText() != null && editText.getText().length() > 0) {
                                    wordToSearch = editText.getText().toString();
                                    search(false);
                                } else {
                                    wordToSearch = "";
                                    search(true);
                                }
                            }
                            return true;
                        }
                        return false;
                    }
                });

                if (searchTextWatcher != null) {
                    editText.removeTextChangedListener(searchTextWatcher);
                }
                searchTextWatcher = new TextWatcher() {

                    @Override
                    public void onTextChanged(CharSequence s, int start,
                                              int before, int count) {
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s,
                                                  int start, int count, int after) {
                    }

                    // Clearing the box by hand while it has focus resets the search at once. The
                    // focus check prevents a second search from the cancel button, whose handler
                    // clears focus in hideKeyboard before setText("") and then calls search(true)
                    // itself.
                    @Override
                    public void afterTextChanged(Editable s) {
                        if (cancelPesquisa != null && editText != null) {
                            if (s.length() > 0) {
                                cancelPesquisa.setVisibility(View.VISIBLE);
                            } else {
                                cancelPesquisa.setVisibility(View.GONE);

                                if (editText.hasFocus()) {
                                        hideKeyboard();
                                        wordToSearch = "";
                                        search(true);
                                }
                            }
                        }
                    }
                };
                editText.addTextChangedListener(searchTextWatcher);
            }

            if (cancelPesquisa != null) {
                cancelPesquisa.setTypeface(fontIcones);

                cancelPesquisa.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        hideKeyboard();

                        if (cancelPesquisa != null && editText != null) {
                            cancelPesquisa.setVisibility(View.GONE);
                            editText.setText("");
                            wordToSearch = "";
                            search(true);
                        }
                    }
                });
            }
        } else {
            if (pesquisaLayout != null) {
                pesquisaLayout.setVisibility(View.GONE);
            }
        }

        if (programa != null && programa.getCategory() != null && programa.getCategory().toLowerCase().equals("filme")) {
            if (pesquisaLayout != null) {
                pesquisaLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Clears focus from the search box, then hides the soft keyboard only when the fragment's view
     * is attached to a window. Without a window token the hide call is skipped.
     */
    private void hideKeyboard() {

        if (editText != null) {
            editText.clearFocus();
        }

        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        if (getView() != null &&
                getView().getRootView() != null &&
                getView().getRootView().getWindowToken() != null &&
                imm != null &&
                view.getWindowToken() != null) {
            imm.hideSoftInputFromWindow(getView().getRootView().getWindowToken(), 0);
        }
    }

    /**
     * Width of the header column, one third of the screen width; for example, 1920 px gives 640.
     */
    public int getWidthDevice() {
        return Utils.getScreenWidth(activity) / 3;
    }

    /**
     * Makes the about column one third of the screen wide and full height, and gives the cover
     * block the height passed in.
     */
    public void setCardHeight(ImageView capa, int cardHeight) {

        if (view.findViewById(R.id.pvt_sobrelayout) != null) {
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(getWidthDevice(), LinearLayout.LayoutParams.MATCH_PARENT);
            view.findViewById(R.id.pvt_sobrelayout).setLayoutParams(lp);
        }

        if (view.findViewById(R.id.pv_capalayout) != null) {
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, cardHeight);
            view.findViewById(R.id.pv_capalayout).setLayoutParams(lp);
        }


    }

    /**
     * Runs only when the program has a horizontal cover. The cover block gets a 16:9 height from
     * the column width, for example 640 * 9 / 16 = 360. Glide shows a dark grey drawable while
     * loading and on error.
     */
    private void setCapaPrograma() {
        if (programa != null && programa.getCapaHorizontal() != null) {
            ImageView capa = view.findViewById(R.id.pv_capa);

            int height = getWidthDevice() * 9 / 16;
            cardHeight = height;
            setCardHeight(capa, height);

            Glide.with(activity)
                    .load(programa.getCapaHorizontal())
                    .error(R.drawable.cinza_escuro)
                    .placeholder(R.drawable.cinza_escuro)
                    .into(capa);

            // cardHeight then drops by an amount that depends on screen density; the layout
            // already set is not changed. With density 2.0, dpi is 320, and 320 * 128 / 320 = 128
            // px is taken off, so 360 becomes 232. A high-density screen subtracts a flat 72
            // instead, which gives 288.
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            int dpi = (int) (metrics.density * 160f);

            if (metrics.densityDpi != DisplayMetrics.DENSITY_HIGH) {
                height = height - (dpi * 128 / 320);
            } else {
                height = height - 72;
            }

            cardHeight = height;
        }
    }

    /**
     * Fills the about column: title, optional pre-title, synopsis in a WebView, share button and a
     * notice when the program has no VOD rights. Does nothing without program details.
     */
    private void setSobre() {
        if (programa != null) {
            TextView sobreTitulo = view.findViewById(R.id.pvs_sobre);
            // The title view is expected in every layout this fragment inflates, since it is used
            // without a null check.
            sobreTitulo.setTypeface(fontNormal);
            sobreTitulo.setText(programa.getTitulo());

            if (programa.getAntetitulo() != null) {
                setTextView(R.id.pvs_texto, programa.getAntetitulo());
            } else {
                if (view.findViewById(R.id.pvs_texto) != null) {
                    view.findViewById(R.id.pvs_texto).setVisibility(View.GONE);
                }
            }

            webView = view.findViewById(R.id.pvs_sinopse2);
            if (programa.getSinopse() != null) {
                if (webView != null) {
                    webView.setVisibility(View.VISIBLE);
                }

                // The synopsis is wrapped in a full HTML page before the WebView loads it.
                String s = addHeaderHTML(programa.getSinopse());

                createWebView(s);
            } else {
                if (webView != null) {
                    webView.setVisibility(View.GONE);
                }
            }

            Button partilhar = view.findViewById(R.id.pvs_partilhar);
            partilhar.setVisibility(View.VISIBLE);

            partilhar.setTypeface(Utils.getFontIcones(activity));

            partilhar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });

            // The notice appears only when rights data exists and reports no VOD rights. Otherwise
            // its layout keeps the visibility set in XML.
            if (programa.getDireitos() != null && programa.getDireitos().vodHasNoRights()) {
                view.findViewById(R.id.pvs_layoutsemdireitos).setVisibility(View.VISIBLE);
                if(getContext() != null){
                    setTextView(R.id.pvsobre_semdireitos, getContext().getResources().getString(R.string.semdireitos));
                }
                ((TextView) view.findViewById(R.id.pvsobre_iconesemdireitos)).setTypeface(Utils.getFontIcones(activity));
            }
        }
    }

    /**
     * Loads the HTML string as UTF-8 text with an empty base URL. Nothing happens when the layout
     * has no WebView.
     */
    private void createWebView(String data) {
        if (webView != null) {
            WebSettings webSettings = webView.getSettings();
            webSettings.setPluginState(WebSettings.PluginState.ON);
            webSettings.setJavaScriptEnabled(true);
            webSettings.setDomStorageEnabled(true);

            webView.loadDataWithBaseURL("", data, "text/html", "UTF-8", "");
        }

    }

    /**
     * Wraps the synopsis in an html/head/body shell with left-aligned text, a transparent
     * background and font size 17, and appends two line breaks after the text.
     */
    private String addHeaderHTML(String data) {
        String head = "<html><head><title></title></head><style type=\"text/css\"> body { text-align: left; background:transparent; font-size:17 }</style><body link='EA6C27'>";
        String foot = "<br><br></body></html>";
        return head.concat(data).concat(foot);
    }

    /**
     * Parses the text as HTML but keeps only its plain text, so tags and their styling are
     * dropped. A null text hides the view instead.
     */
    private void setTextView(int id, String texto) {
        TextView textView = view.findViewById(id);
        if (texto != null) {
            Spanned spanned = Html.fromHtml(texto);
            textView.setText(spanned.toString());
            textView.setTypeface(font);
            textView.setLinkTextColor(activity.getResources().getColor(R.color.azul));
            textView.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            textView.setVisibility(View.GONE);
        }
    }




    /**
     * Shows the season selector only for programs with more than one season. The list is rebuilt
     * from scratch on each call, with the all-seasons entry first, so the dialog can clear the
     * season filter. The country lookup runs alongside and only affects the watch-first button.
     */
    public void getSeasons() {

        if (programa != null && programa.getSeasons() != null && programa.getSeasons().size() > 1) {
            seasons.clear();
            seasons.add(new NewSeason("-1", "Todas as temporadas", -1));
            seasons.addAll(programa.getSeasons());

            APIClient.INSTANCE.getCountry(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                    // If reading the body throws, country keeps its previous value and the
                    // visibility check below still runs.
                    if(response != null && response.body() != null && response.body().toString() != null){

                        try {
                            country = response.body().string();

                        } catch (IOException e) {
                        }

                        LinearLayout linearLayout = view.findViewById(R.id.buttonWatchFirst);
                        if(linearLayout != null){
                            boolean isSeason0 = false;
                            // The watch-first button appears only when a season numbered 0 exists
                            // and the country code is not "pt". The first such season becomes
                            // season0.
                            for(NewSeason season: seasons){
                                if(season != null){
                                    if(season.getNumero() == 0 && !"pt".equals(country)){
                                        season0 = season;
                                        isSeason0 = true;
                                        break;
                                    }
                                }
                            }
                            if(isSeason0){
                                linearLayout.setVisibility(View.VISIBLE);
                            } else {
                                linearLayout.setVisibility(View.GONE);
                            }
                        }


                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {

                }
            });

            if (view != null) {
                LinearLayout seasonsLayout = view.findViewById(R.id.search_seasons_tablet);
                if (seasonsLayout != null) {
                    seasonsLayout.setVisibility(View.VISIBLE);

                    // With no starting season from the arguments, the selector opens on the
                    // all-seasons entry.
                    if (seasonSelected == null) {
                        seasonSelected = seasons.get(0);
                    }

                    TextView seasonSelectedText = view.findViewById(R.id.season_selected_tablet);
                    seasonSelectedText.setText(seasonSelected.getTitle());

                    // The dialog receives the fragment as listener along with the current season,
                    // and the pick arrives in onItemClicked.
                    seasonsLayout.setOnClickListener(view -> {
                        FragmentManager fm = activity.getSupportFragmentManager();
                        SeasonsDialogTabletFragment seasonsDialogFragment = SeasonsDialogTabletFragment.newInstance(seasons, this, seasonSelected);
                        seasonsDialogFragment.show(fm, "season_dialog");

                        sendAnalytics(ItemProgramaView.Tipo.TEMPORADAS);
                    });
                }
            }
        } else {
            if (view != null) {
                LinearLayout seasonsLayout = view.findViewById(R.id.search_seasons_tablet);
                if (seasonsLayout != null) {
                    seasonsLayout.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Runs after onCreateView, when view and programa are set. Seasons come first, then the live
     * lookup. Without program details, updateEmissaoDireto is called directly.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        getSeasons();

        if (programa != null) {
            getDireto();
        } else {
            updateEmissaoDireto();
        }
    }

    /**
     * Clears the service cache, detaches drawables from the view tree and asks the runtime for a
     * garbage collection.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        activity.getService().clearCache();
        Utils.unbindDrawables(view);
        System.gc();
    }

    /**
     * Reports the current tab again on each return to the screen and redraws the grid.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (tipo != null) {
            sendAnalytics(tipo);
        }

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Maps the tab to an analytics screen. Null maps to the program screen, SOBRE to the info
     * screen with the INFO content type, and every other known tab to its own screen with the LIST
     * type. Nothing is sent without program details. The last tracker gets a label formatted from
     * the normalized title and the program id.
     */
    public void sendAnalytics(ItemProgramaView.Tipo tipo) {
        String screen = FirebaseAnalyticsEvent.ContentType.LIST.getLabel();
        AnalyticsConstants.Screen screenSelected = null;

        if (tipo == null) {
            screenSelected = AnalyticsConstants.Screen.PROGRAMA;
            screen = FirebaseAnalyticsEvent.ContentType.LIST.getLabel();
        } else if (tipo.equals(ItemProgramaView.Tipo.EPISODIO_ULTIMOS)) {
            screenSelected = AnalyticsConstants.Screen.EPISODIOS;
        } else if (tipo.equals(ItemProgramaView.Tipo.EPISODIO_POPULARES)) {
            screenSelected = AnalyticsConstants.Screen.POPULARES;
        } else if (tipo.equals(ItemProgramaView.Tipo.CLIPS)) {
            screenSelected = AnalyticsConstants.Screen.CLIPES;
        } else if (tipo.equals(ItemProgramaView.Tipo.SOBRE)) {
            screenSelected = AnalyticsConstants.Screen.INFO;
            screen = FirebaseAnalyticsEvent.ContentType.INFO.getLabel();
        }else if(tipo.equals(ItemProgramaView.Tipo.TEMPORADAS)){
            screenSelected = AnalyticsConstants.Screen.TEMPORADAS;
        }

        if (programa != null) {
            TVIPlayerApp.getTviPlayerApp().getAnalyticsManager()
                    .trackScreen(screenSelected, programa.getTitulo());

            TVIPlayerApp.getTviPlayerApp().getFirebaseAnalyticsManager()
                    .trackScreenEvent(new FirebaseAnalyticsEvent(programa.getTitulo(), screen));

            TVIPlayerApp.getTviPlayerApp().screenViewWeborama(programa.getTitulo());

            if (activity != null && activity.getBaseContext() != null) {
                Tracker.trackView(activity.getBaseContext(),
                        activity.getBaseContext().getResources().getString(R.string.partilhaPrograma,
                                UtilsService.normalizeString(programa.getTitulo()), programa.getId()), programa.getTitulo());
            }
        }
    }


    /**
     * Fetches what each channel is airing and parses every entry to an Emissao, skipping entries
     * that fail to parse. It keeps the first one whose program id equals this program's and
     * retitles it with the now-live string. updateEmissaoDireto runs after any successful reply,
     * matched or not; a failed request does nothing.
     */
    public void getDireto() {
        APITVIPlayerV2.INSTANCE.getChannelsPrograms(new Callback<List<JsonObject>>() {
            @Override
            public void onResponse(@NonNull Call<List<JsonObject>> call, @NonNull Response<List<JsonObject>> response) {
                if (response.isSuccessful() && response.body() != null && response.code() == 200) {

                    List<Emissao> list = new ArrayList<>();
                    for (JsonObject jsonObject : response.body()) {
                        try {
                            JSONObject obj = new JSONObject(jsonObject.toString());
                            JSONParserEmissao parser = new JSONParserEmissao(obj);
                            Emissao emissao = parser.parseEmissao(obj);

                            if (emissao != null) {
                                list.add(emissao);
                            }

                        } catch (JSONException e) {

                        }
                    }

                    if (!list.isEmpty()) {
                        for (Emissao e : list) {
                            if (programa != null && e.getPrograma() != null) {
                                if (e.getPrograma().getId().equals(programa.getId())) {
                                    e.getPrograma().setTitulo(activity.getString(R.string.agoraemdireto));
                                    emissaoDireto = e;
                                    break;
                                }
                            }
                        }
                    }

                    updateEmissaoDireto();
                }
            }

            @Override
            public void onFailure(@NonNull Call<List<JsonObject>> call, @NonNull Throwable t) {
            }
        });
    }


    /**
     * Finds the live channel whose id equals the broadcast's channel label and, after a country
     * lookup, either opens it or shows a dialog. With country "pt", the two channel ids compared
     * below get their own warning dialogs instead of playback. When the lookup fails, cannot be
     * read or is not a 200, the first of those ids gets a not-authorized dialog and every other
     * channel opens. Nothing happens when no channel matches.
     */
    protected void abrirLiveNoAr(Emissao emissao) {
        List<CanalEmissao> listChannels = Utils.getCanaisLive();

        if (listChannels != null && !listChannels.isEmpty()) {

            CanalEmissao canalTemp = null;

            for (CanalEmissao canal : listChannels) {
                if (canal.getIdCanal().equals(emissao.getLabelCanal())) {
                    canalTemp = canal;
                    break;
                }
            }

            if (canalTemp != null) {
                // Effectively-final copy for use inside the callback.
                CanalEmissao finalCanalTemp = canalTemp;

                APIClient.INSTANCE.getCountry(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {


                        if (response.isSuccessful() && response.body() != null && response.code() == 200) {

                            try {

                                // The body can be read only once, so the country is compared here
                                // directly.
                                if("pt".equals(response.body().string())){
                                    if ("TVI_REALITY".equals(finalCanalTemp.getIdCanal())) {
                                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                                        builder.setTitle(R.string.channels_tvi_reality_warn_title)
                                                .setMessage(R.string.channels_tvi_reality_warn_desc)
                                                .setPositiveButton(R.string.ok, (dialog, which) -> dialog.dismiss()).show();
                                    } else if("VMAIS".equals(finalCanalTemp.getIdCanal())){
                                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                                        builder.setTitle(R.string.channels_tvi_vmais_warn_title)
                                                .setMessage(R.string.channels_tvi_vmais_warn_desc)
                                                .setPositiveButton(R.string.ok, (dialog, which) -> dialog.dismiss()).show();
                                    } else {
                                        Utils.startCanalEmDireto(activity, finalCanalTemp.getId());
                                    }
                                } else {
                                    Utils.startCanalEmDireto(activity, finalCanalTemp.getId());
                                }
                            } catch (IOException e) {
                                if ("TVI_REALITY".equals(finalCanalTemp.getIdCanal())) {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                                    builder.setTitle(R.string.vod_not_authorized_title)
                                            .setMessage(R.string.content_not_authorized_generic)
                                            .setPositiveButton(R.string.vod_not_authorized_ok_btn, (dialog, which) -> dialog.dismiss()).show();
                                } else {
                                    Utils.startCanalEmDireto(activity, finalCanalTemp.getId());
                                }
                            }

                        } else {
                            if ("TVI_REALITY".equals(finalCanalTemp.getIdCanal())) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                                builder.setTitle(R.string.vod_not_authorized_title)
                                        .setMessage(R.string.content_not_authorized_generic)
                                        .setPositiveButton(R.string.vod_not_authorized_ok_btn, (dialog, which) -> dialog.dismiss()).show();
                            } else {
                                Utils.startCanalEmDireto(activity, finalCanalTemp.getId());
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        if ("TVI_REALITY".equals(finalCanalTemp.getIdCanal())) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                            builder.setTitle(R.string.vod_not_authorized_title)
                                    .setMessage(R.string.content_not_authorized_generic)
                                    .setPositiveButton(R.string.vod_not_authorized_ok_btn, (dialog, which) -> dialog.dismiss()).show();
                        } else {
                            Utils.startCanalEmDireto(activity, finalCanalTemp.getId());
                        }
                    }
                });

            }
        }

    }

    /* ***************************************************************************************
     *                                       Clipes
     */

    public void getClips(boolean apagarLista) {
        // Resets clip paging. When there is search text or a specific season, it fetches page 1
        // from the server, passing apagarLista on as the reset flag; otherwise it shows the
        // embedded clips. getMoreClips sends no season, so a season alone brings the unfiltered
        // first page from the server.
        listClips = new ArrayList<>();
        paginaClips = 1;
        this.emptyBottomResultClips = false;
        // The progress bar shown here is hidden again on both branches before any request returns.
        if (view.findViewById(R.id.myprogressbar) != null) {
            view.findViewById(R.id.myprogressbar).setVisibility(View.VISIBLE);
        }

        String seasonId = null;
        // Seasons are compared by id here; the all-seasons entry has id "-1".
        if (seasonSelected != null && !seasonSelected.getId().equals("-1")) {
            seasonId = seasonSelected.getId();
        }

        // search
        if ((wordToSearch != null && !wordToSearch.isEmpty()) || seasonId != null) {
            if (view.findViewById(R.id.myprogressbar) != null) {
                view.findViewById(R.id.myprogressbar).setVisibility(View.GONE);
            }
            getMoreClips(true, apagarLista);
        } else {
            if (view.findViewById(R.id.myprogressbar) != null) {
                view.findViewById(R.id.myprogressbar).setVisibility(View.GONE);
            }

            if (programa != null) {
                containsClips = programa.getClips() != null && programa.getClips().getMultimedias() != null && !programa.getClips().getMultimedias().isEmpty();

            }

            if (programa != null) {
                getClipsSearch(programa.getClips().getMultimedias());
            }
        }
    }

    /* ***************************************************************************************
     *                                       Episodios
     */

    // Obter ultimos episodios do servidor
    public void getEpisodiosUltimos(boolean apagarLista) {
        // Episode counterpart of getClips. Search text or a specific season sends a page-1 request
        // to the server with both filters; otherwise the embedded episodes replace the grid
        // through getEpisodiosUltimosSearch.
        listEpisodios = new ArrayList<>();
        paginaUltimos = 1;
        this.emptyBottomResultUltimos = false;
        if (view.findViewById(R.id.myprogressbar) != null) {
            view.findViewById(R.id.myprogressbar).setVisibility(View.VISIBLE);
        }

        String seasonId = null;

        if (seasonSelected != null && !seasonSelected.getId().equals("-1")) {
            seasonId = seasonSelected.getId();
        }

        // search
        if ((wordToSearch != null && !wordToSearch.isEmpty()) || seasonId != null) {
            if (view.findViewById(R.id.myprogressbar) != null) {
                view.findViewById(R.id.myprogressbar).setVisibility(View.GONE);
            }
            getMoreEpisodes(true, apagarLista);
        } else {

            if (view.findViewById(R.id.myprogressbar) != null) {
                view.findViewById(R.id.myprogressbar).setVisibility(View.GONE);
            }

            this.paginaUltimos = 1;

            if (programa != null) {
                containsEpisodios = programa.getEpisodes() != null && programa.getEpisodes().getMultimedias() != null && !programa.getEpisodes().getMultimedias().isEmpty();

            }

            if (programa != null) {
                getEpisodiosUltimosSearch(programa.getEpisodes().getMultimedias());
            }
        }
    }


    /**
     * Turns a media list into episode grid items, stores it as listEpisodios and replaces the
     * grid. A null or empty list empties the grid while staying on the episodes tab.
     */
    public void getEpisodiosUltimosSearch(List<Multimedia> multimedias) {
        List<ItemProgramaView> lista = new ArrayList<>();
        if (multimedias != null && !multimedias.isEmpty()) {
            for (int i = 0; i < multimedias.size(); i++) {
                if (i > 0 && i % AD_INTERVAL == 0) {
                    lista.add(new ItemProgramaView("", true));
                }

                lista.add(new ItemProgramaView(multimedias.get(i), ItemProgramaView.Tipo.EPISODIO_ULTIMOS));
            }
        }
        this.tipo = ItemProgramaView.Tipo.EPISODIO_ULTIMOS;
        listEpisodios = lista;
        updateAdapter(ItemProgramaView.Tipo.EPISODIO_ULTIMOS, lista, true);
    }

    /**
     * Like getEpisodiosUltimosSearch, but without storing listEpisodios. An empty input falls back
     * to the clips tab when it has content, and otherwise to popular items with that tab
     * highlighted.
     */
    public void getEpisodiosUltimos(List<Multimedia> multimedias) {

        List<ItemProgramaView> lista = new ArrayList<>();
        if (multimedias != null && !multimedias.isEmpty()) {
            for (int i = 0; i < multimedias.size(); i++) {
                if (i > 0 && i % AD_INTERVAL == 0) {
                    lista.add(new ItemProgramaView("", true));
                }

                lista.add(new ItemProgramaView(multimedias.get(i), ItemProgramaView.Tipo.EPISODIO_ULTIMOS));
            }

            this.tipo = ItemProgramaView.Tipo.EPISODIO_ULTIMOS;
            updateAdapter(ItemProgramaView.Tipo.EPISODIO_ULTIMOS, lista, true);
        } else {
            if (containsClips) {
                this.tipo = ItemProgramaView.Tipo.CLIPS;
                updateAdapter(ItemProgramaView.Tipo.CLIPS, listClips, true);
            } else {
                this.tipo = ItemProgramaView.Tipo.EPISODIO_POPULARES;
                setColorTextButton(view, R.id.pvh_buttonpopulares, R.id.pvh_buttonultimos, R.id.pvh_buttonclips);
                setVisibleGoneView(view, R.id.pvh_linhapopulares, R.id.pvh_linhaultimos, R.id.pvh_linhaclips);
                getPopulares();
            }
        }
    }

    /**
     * Ignores null, premium and ad items; any other item opens its video using its id and program
     * id.
     */
    public void onEpisodioClick(Multimedia m) {
        if (m == null) {
            return;
        }

        if (!m.isPremium() && !m.isAd()) {
            Utils.startFragmentVideo(activity, m.getId(), m.getProgramId(), true, false, false);
        }
    }

    /* ***************************************************************************************
     *                                    Episodios Populares
     */

    public void getPopulares() {

        // Starts listPopulares over and refills it from the embedded popular items. Without them
        // the list stays empty and the grid is left as it is.
        listPopulares = new ArrayList<>();

        if (programa != null && programa.getPopulares() != null && programa.getPopulares().getMultimedias() != null) {
            getEpisodiosPopulares(programa.getPopulares().getMultimedias());
        }
    }

    /**
     * Appends to listPopulares, so callers reset the list first, as getPopulares does. An empty
     * input changes nothing, not even tipo.
     */
    public void getEpisodiosPopulares(List<Multimedia> multimedias) {
        if (multimedias != null && !multimedias.isEmpty()) {
            for (int i = 0; i < multimedias.size(); i++) {
                if (i > 0 && i % AD_INTERVAL == 0) {
                    listPopulares.add(new ItemProgramaView("", true));
                }

                listPopulares.add(new ItemProgramaView(multimedias.get(i), ItemProgramaView.Tipo.EPISODIO_POPULARES));
            }

            this.tipo = ItemProgramaView.Tipo.EPISODIO_POPULARES;
            updateAdapter(ItemProgramaView.Tipo.EPISODIO_POPULARES, listPopulares, true);
        }
    }

    /**
     * Switches the grid to a tab from page 1: resets loading and that tab's paging and exhausted
     * flags, then replaces the adapter contents. The episodes tab reuses listEpisodios as it
     * stands, which may hold search or season results. The popular and clip tabs are rebuilt from
     * the embedded lists each time. The grid always scrolls back to the top.
     */
    private void reloadLista(ItemProgramaView.Tipo tipo) {

        this.loading = false;
        this.tipo = tipo;

        if (tipo.equals(ItemProgramaView.Tipo.EPISODIO_ULTIMOS)) {
            this.paginaUltimos = 1;
            this.emptyBottomResultUltimos = false;
            view.setBackgroundResource(R.drawable.cinza_claro);
            updateAdapter(ItemProgramaView.Tipo.EPISODIO_ULTIMOS, listEpisodios, true);
            this.tipo = ItemProgramaView.Tipo.EPISODIO_ULTIMOS;
        } else if (tipo.equals(ItemProgramaView.Tipo.EPISODIO_POPULARES)) {
            paginaPopulares = 1;
            this.emptyBottomResultPopulares = false;
            view.setBackgroundResource(R.drawable.cinza_claro);
            this.tipo = ItemProgramaView.Tipo.EPISODIO_POPULARES;
            listPopulares = new ArrayList<>();

            if (programa != null && programa.getPopulares() != null && programa.getPopulares().getMultimedias() != null) {
                for (int i = 0; i < programa.getPopulares().getMultimedias().size(); i++) {
                    if (i > 0 && i % AD_INTERVAL == 0) {
                        listPopulares.add(new ItemProgramaView("", true));
                    }

                    listPopulares.add(new ItemProgramaView(programa.getPopulares().getMultimedias().get(i), ItemProgramaView.Tipo.EPISODIO_POPULARES));
                }

                if (programa.getPopulares().getMultimedias().size() > 0) {
                    containsPopulares = true;
                }
            }

            updateAdapter(this.tipo, listPopulares, true);
        } else if (tipo.equals(ItemProgramaView.Tipo.CLIPS)) {
            paginaClips = 1;
            this.emptyBottomResultClips = false;
            view.setBackgroundResource(R.drawable.cinza_claro);
            this.tipo = ItemProgramaView.Tipo.CLIPS;
            listClips = new ArrayList<>();

            if (programa != null && programa.getClips() != null && programa.getClips().getMultimedias() != null) {
                for (int i = 0; i < programa.getClips().getMultimedias().size(); i++) {
                    if (i > 0 && i % AD_INTERVAL == 0) {
                        listClips.add(new ItemProgramaView("", true));
                    }

                    listClips.add(new ItemProgramaView(programa.getClips().getMultimedias().get(i), ItemProgramaView.Tipo.CLIPS));
                }

                if (programa.getClips().getMultimedias().size() > 0) {
                    containsClips = true;
                }
            }

            updateAdapter(this.tipo, listClips, true);

        }

        videosListView.scrollToPosition(0);
    }


    /**
     * The single path into the adapter. It hides the progress bar, refreshes the search bar for
     * the current tab, reports analytics, then either replaces (apagarLista) or appends the items.
     * The very first call with program details reports the program screen once; every later call
     * reports the tab passed in.
     */
    private void updateAdapter(ItemProgramaView.Tipo type, List<ItemProgramaView> list, boolean apagarLista) {
        if (view.findViewById(R.id.myprogressbar) != null) {
            view.findViewById(R.id.myprogressbar).setVisibility(View.GONE);
        }

        updateSearchBar();

        if (isFirstTime && programa != null) {

            isFirstTime = false;

            TVIPlayerApp.getTviPlayerApp().getAnalyticsManager()
                    .trackScreen(AnalyticsConstants.Screen.PROGRAMA, titulo);

            TVIPlayerApp.getTviPlayerApp().getFirebaseAnalyticsManager()
                    .trackScreenEvent(new FirebaseAnalyticsEvent(titulo, FirebaseAnalyticsEvent.ContentType.LIST.getLabel()));

            TVIPlayerApp.getTviPlayerApp().screenViewWeborama(titulo);

            if (activity != null && activity.getBaseContext() != null) {
                Tracker.trackView(activity.getBaseContext(), titulo, titulo);
            }
        } else {
            sendAnalytics(type);
        }

        // A null list leaves the adapter contents unchanged when replacing.
        if (apagarLista) {
            if (list != null) {
                adapter.addNew(list);
            }
        } else {
            adapter.addMore(list);
        }

        adapter.notifyDataSetChanged();
    }

    /**
     * Turns clips into grid items and replaces the grid; without program details the grid is
     * emptied. multimedias must be non-null whenever program details exist, since isEmpty is
     * called on it.
     */
    public void getClipsSearch(List<Multimedia> multimedias) {

        List<ItemProgramaView> lista = new ArrayList<>();
        if (programa != null && !multimedias.isEmpty()) {
            for (int i = 0; i < multimedias.size(); i++) {
                if (i > 0 && i % AD_INTERVAL == 0) {
                    lista.add(new ItemProgramaView("", true));
                }

                lista.add(new ItemProgramaView(multimedias.get(i), ItemProgramaView.Tipo.CLIPS));
            }
        }
        updateAdapter(ItemProgramaView.Tipo.CLIPS, lista, true);
    }

    /**
     * Reruns the query for the current tab from the top. Only the episodes and clips tabs respond,
     * and apagarLista is passed on as the reset flag.
     */
    protected void search(boolean apagarLista) {
        videosListView.scrollToPosition(0);

        if (tipo.equals(ItemProgramaView.Tipo.EPISODIO_ULTIMOS)) {
            getEpisodiosUltimos(apagarLista);
        } else if (tipo.equals(ItemProgramaView.Tipo.CLIPS)) {
            getClips(apagarLista);
        }
    }


    /**
     * Looks up a button and applies the normal font; returns null when the id is absent.
     */
    private Button getButton(View v, int id) {
        Button b = v.findViewById(id);

        if (b != null) {
            b.setTypeface(fontNormal);
        }

        return b;
    }

    /**
     * Prepares a tab switch: shows the progress bar, clears every tab's paging guards and the
     * search text, and scrolls to the top. Callers follow with reloadLista, whose updateAdapter
     * call hides the bar again.
     */
    private void hideGridView() {

        if (view.findViewById(R.id.myprogressbar) != null) {
            view.findViewById(R.id.myprogressbar).setVisibility(View.VISIBLE);
        }
        loading = false;
        emptyBottomResultClips = false;
        emptyBottomResultPopulares = false;
        emptyBottomResultUltimos = false;
        wordToSearch = "";
        if (editText != null) {
            editText.setText("");
            editText.clearFocus();
        }

        videosListView.scrollToPosition(0);
    }


    /**
     * The first id gets the active colour and the other two the inactive one; missing buttons are
     * skipped.
     */
    private void setColorTextButton(View v, int id1, int id2, int id3) {
        Button b1 = v.findViewById(id1);
        if (b1 != null) {
            b1.setTextColor(corBranca);
        }

        Button b2 = v.findViewById(id2);
        if (b2 != null) {
            b2.setTextColor(corAzul);
        }

        Button b3 = v.findViewById(id3);
        if (b3 != null) {
            b3.setTextColor(corAzul);
        }
    }

    /**
     * Shows the first view and hides the other two; used for the line views paired with each tab
     * button.
     */
    private void setVisibleGoneView(View v, int id1, int id2, int id3) {
        if (v != null) {

            if (v.findViewById(id1) != null) {
                v.findViewById(id1).setVisibility(View.VISIBLE);
            }

            if (v.findViewById(id2) != null) {
                v.findViewById(id2).setVisibility(View.GONE);
            }

            if (v.findViewById(id3) != null) {
                v.findViewById(id3).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Sets up the three tab buttons. A tab without content hides its button and line. The episodes
     * button gets its listener even when hidden, while the other two get theirs only when their
     * tab has content. For a movie, the clips button is relabelled "Filme" and highlighted, and
     * the episodes block is hidden.
     */
    private void setBarra() {
        btEpisodios = getButton(view, R.id.pvh_buttonultimos);

        if (!containsEpisodios) {
            btEpisodios.setVisibility(View.GONE);

            if (view.findViewById(R.id.pvh_linhaultimos) != null) {
                view.findViewById(R.id.pvh_linhaultimos).setVisibility(View.GONE);
            }
        }

        btEpisodios.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicking the tab that is already active does nothing.
                if (!ItemProgramaView.Tipo.EPISODIO_ULTIMOS.equals(tipo)) {

                    hideGridView();

                    setColorTextButton(view, R.id.pvh_buttonultimos, R.id.pvh_buttonpopulares, R.id.pvh_buttonclips);
                    setVisibleGoneView(view, R.id.pvh_linhaultimos, R.id.pvh_linhapopulares, R.id.pvh_linhaclips);

                    // Shows the season selector again, after other tabs hid it, when the program
                    // has more than one season.
                    LinearLayout linearLayout = view.findViewById(R.id.search_seasons_tablet);
                    if (programa != null && linearLayout != null) {
                        if (programa != null && programa.getSeasons() != null && programa.getSeasons().size() > 1) {
                            linearLayout.setVisibility(View.VISIBLE);
                        }
                    }

                    LinearLayout linearLayout1 = view.findViewById(R.id.buttonWatchFirst);
                    if(linearLayout1 != null){
                        // Same rule as getSeasons, but using the stored country. Before that reply
                        // arrives country is empty, so any season 0 shows the button.
                        boolean isSeason0 = false;
                        for(NewSeason season: seasons){
                            if(season != null){
                                if(season.getNumero() == 0 && !"pt".equals(country)){
                                    isSeason0 = true;
                                    break;
                                }
                            }
                        }
                        if(isSeason0){
                            linearLayout1.setVisibility(View.VISIBLE);
                        } else {
                            linearLayout1.setVisibility(View.GONE);
                        }
                    }

                    reloadLista(ItemProgramaView.Tipo.EPISODIO_ULTIMOS);
                }
            }
        });

        btPopulares = getButton(view, R.id.pvh_buttonpopulares);

        if (!containsPopulares) {
            btPopulares.setVisibility(View.GONE);
            if (view.findViewById(R.id.pvh_linhapopulares) != null) {
                view.findViewById(R.id.pvh_linhapopulares).setVisibility(View.GONE);
            }
        } else {
            btPopulares.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The season selector and watch-first button are hidden even when this tab is
                    // already active.
                    LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.search_seasons_tablet);
                    linearLayout.setVisibility(View.GONE);

                    LinearLayout linearLayout1 = view.findViewById(R.id.buttonWatchFirst);
                    if(linearLayout1 != null){
                        linearLayout1.setVisibility(View.GONE);
                    }

                    if (!ItemProgramaView.Tipo.EPISODIO_POPULARES.equals(tipo)) {
                        hideGridView();
                        setColorTextButton(view, R.id.pvh_buttonpopulares, R.id.pvh_buttonultimos, R.id.pvh_buttonclips);
                        setVisibleGoneView(view, R.id.pvh_linhapopulares, R.id.pvh_linhaultimos, R.id.pvh_linhaclips);
                        reloadLista(ItemProgramaView.Tipo.EPISODIO_POPULARES);
                    }
                }
            });
        }

        btClips = getButton(view, R.id.pvh_buttonclips);

        if (!containsClips) {
            btClips.setVisibility(View.GONE);
            if (view.findViewById(R.id.pvh_linhaclips) != null) {
                view.findViewById(R.id.pvh_linhaclips).setVisibility(View.GONE);
            }
        } else {

            boolean isMovie = programa != null && programa.getCategory() != null && programa.getCategory().toLowerCase().equals("filme");

            if (isMovie) {
                btClips.setText("Filme");
                setColorTextButton(view, R.id.pvh_buttonclips, R.id.pvh_buttonpopulares, R.id.pvh_buttonultimos);
                setVisibleGoneView(view, R.id.pvh_linhaclips, R.id.pvh_linhapopulares, R.id.pvh_linhaultimos);
                if (view.findViewById(R.id.pvh_layoutultimos) != null) {
                    view.findViewById(R.id.pvh_layoutultimos).setVisibility(View.GONE);
                }
            }

            btClips.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.search_seasons_tablet);
                    linearLayout.setVisibility(View.GONE);

                    LinearLayout linearLayout1 = view.findViewById(R.id.buttonWatchFirst);
                    if(linearLayout1 != null){
                        linearLayout1.setVisibility(View.GONE);
                    }

                    if (!ItemProgramaView.Tipo.CLIPS.equals(tipo)) {
                        hideGridView();
                        setColorTextButton(view, R.id.pvh_buttonclips, R.id.pvh_buttonpopulares, R.id.pvh_buttonultimos);
                        setVisibleGoneView(view, R.id.pvh_linhaclips, R.id.pvh_linhapopulares, R.id.pvh_linhaultimos);
                        reloadLista(ItemProgramaView.Tipo.CLIPS);
                    }
                }
            });
        }
    }

    /**
     * Applies a season from the dialog, the watch-first button or onCreateView. After the first
     * call a repeat of the current season is skipped. Otherwise the label is updated and page 1 of
     * that season's episodes is fetched with the current search text, replacing both the grid and
     * listEpisodios. A failed or non-200 reply leaves the grid as it was and the progress bar
     * showing.
     */
    @Override
    public void onItemClicked(NewSeason seasonSelectedTemp) {

        if (seasonSelectedTemp != seasonSelected || firstSeasonSelect == true) {

            if (view.findViewById(R.id.myprogressbar) != null) {
                view.findViewById(R.id.myprogressbar).setVisibility(View.VISIBLE);
            }

            videosListView.scrollToPosition(0);
            this.paginaUltimos = 1;

            seasonSelected = seasonSelectedTemp;

            TextView seasonSelectedText = view.findViewById(R.id.season_selected_tablet);
            seasonSelectedText.setText(seasonSelected.getTitle());

            String seasonId = null;
            // The all-seasons entry (number -1) removes the season filter.
            if (seasonSelectedTemp.getNumero() != -1) {
                seasonId = String.valueOf(seasonSelectedTemp.getNumero());
            }

            // search
            String text = null;
            if (wordToSearch != null && !wordToSearch.isEmpty()) {
                text = wordToSearch;
            }

            final String finalText = text;
            final String finalSeasonId = seasonId;

            this.paginaUltimos = 1;
            APITVIPlayerV2.INSTANCE.getProgramPagination(programId, "episodios", String.valueOf(paginaUltimos), finalText, finalSeasonId, new Callback<MultimediaPagination>() {
                @Override
                public void onResponse(@NonNull Call<MultimediaPagination> call, @NonNull Response<MultimediaPagination> response) {
                    if (response.isSuccessful() && response.body() != null && response.code() == 200) {
                        List<Multimedia> multimedias = response.body().getMultimedias();
                        List<ItemProgramaView> lista = new LinkedList<>();
                        // listEpisodios is cleared in place; when called from onCreateView it is
                        // the LinkedList set just before the call.
                        listEpisodios.clear();

                        for (int i = 0; i < multimedias.size(); i++) {
                            if (i > 0 && i % AD_INTERVAL == 0) {
                                lista.add(new ItemProgramaView("", true));
                            }

                            lista.add(new ItemProgramaView(multimedias.get(i), ItemProgramaView.Tipo.EPISODIO_ULTIMOS));
                        }

                        updateAdapter(ItemProgramaView.Tipo.EPISODIO_ULTIMOS, lista, true);
                        listEpisodios.clear();
                        listEpisodios.addAll(lista);
                    }

                    loading = false;
                }

                @Override
                public void onFailure(@NonNull Call<MultimediaPagination> call, @NonNull Throwable t) {
                    loading = false;
                }
            });

            // Cleared as soon as the request is sent, not when it returns.
            firstSeasonSelect = false;
        }
    }

    /**
     * Does nothing in this class. It is called after a successful live lookup and when there are
     * no program details.
     */
    public void updateEmissaoDireto() {
    }
}
