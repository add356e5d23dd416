/*
 * Plays a video on demand on phones, with a program-info header above a sticky list of
 * ItemFragmentMultimedia rows shown by a FragmentVideoAdapter. selectTipo switches between the
 * episodes and popular sections: it resets items to one BARRA row, rebuilds the adapter through
 * loadSection and setupAdapter, starts the section load and sends analytics. In the episodes
 * section the adapter's refresh listener fetches further pages from APITVIPlayerV2. Those requests
 * are serialized by isRequestPending and tracked by currentPage, totalPages and lastPageReached.
 * Orientation changes resize the player container and toggle fullscreen, and a return to portrait
 * rebuilds the list.
 */
package pt.iol.tviplayer.android.player;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.chartbeat.androidsdk.Tracker;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.List;

import pt.iol.iolservice2.android.new_models.Multimedia;
import pt.iol.iolservice2.android.new_models.MultimediaPagination;
import pt.iol.iolservice2.android.retrofit.client.APITVIPlayerV2;
import pt.iol.tviplayer.android.R;
import pt.iol.tviplayer.android.TVIPlayerApp;
import pt.iol.tviplayer.android.adapters.FragmentVideoAdapter;
import pt.iol.tviplayer.android.analytics.AnalyticsConstants;
import pt.iol.tviplayer.android.analytics.AnalyticsManager;
import pt.iol.tviplayer.android.analytics.FirebaseAnalyticsEvent;
import pt.iol.tviplayer.android.listeners.BarraItemVideoListener;
import pt.iol.tviplayer.android.listeners.RefreshListener;
import pt.iol.tviplayer.android.model.ItemFragmentMultimedia;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FragmentVideoVod extends FragmentVideoCustom {

    public View headerView;

    public List episodes;
    public FragmentVideoAdapter adapter;

    /**
     * True once the list has scrolled past its first row. setupAdapter then reselects position 1
     * after a rebuild, and loadContent resets it.
     */
    public boolean scrolled = false;

    public ItemFragmentMultimedia.Tipo currentTipo;

    /**
     * Page 1 counts as already shown, so the first refresh asks for page 2. A failed request steps
     * the value back.
     */
    public int currentPage = 1;
    public boolean isRequestPending = false; // Indica se uma requisição está em andamento
    /**
     * Staying -1 until the first successful response lets the first page request through the
     * guard.
     */
    public int totalPages = -1; // Número total de páginas disponíveis
    public boolean lastPageReached = false; // Indica se a última página foi alcançada

    /**
     * Compared with each new configuration in onConfigurationChanged.
     */
    public Configuration lastConfiguration = null;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        inflateView(inflater, container);
        if (activity != null && activity.getResources() != null) {
            lastConfiguration = activity.getResources().getConfiguration();
        }

        stickyListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The flag changes only when at least two children are laid out. Once true, it
                // stays true until row 0 is visible again. For example, firstVisibleItem 3 sets
                // it, and it clears when the user scrolls back to 0.
                if (stickyListView.getChildAt(1) != null) {
                    if (firstVisibleItem == 0 || !scrolled) {
                        Log.w("ProgramaView", "firstVisibleItem - " + firstVisibleItem);
                        scrolled = (firstVisibleItem != 0);
                    }
                }
            }
        });

        LayoutInflater activityInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        headerView = activityInflater.inflate(R.layout.playervideo_header, null);
        // bindView's return value is kept, because it may differ from the inflated view.
        headerView = bindView(headerView);

        // As a header, this view is list position 0, which is why setupAdapter selects 1 to skip
        // past it.
        stickyListView.addHeaderView(headerView);

        return view;
    }

    @Override
    public void loadSection(ItemFragmentMultimedia.Tipo section) {
        currentTipo = section;
        // Rebuilds the list from the current items for the given section.
        setupAdapter(section, items);
        //alterar o fundo para cinza claro
        view.setBackgroundResource(R.drawable.cinza_claro);
    }

    /**
     * Titles the list with "video" by default, then with getTitleProgram, and for an integra
     * multimedia with getProgramTitle. For example, title program "A" with integra program title
     * "B" gives "B". Only rows with a multimedia and BARRA or AD rows without one reach the
     * adapter.
     */
    public final void setupAdapter(ItemFragmentMultimedia.Tipo section, List socialItems) {
        currentTipo = section;
        String listTitle = "video";
        if (multimedia != null && multimedia.getTitleProgram() != null) {
            listTitle = multimedia.getTitleProgram();
        }
        if (multimedia != null && multimedia.getIntegra() && multimedia.getProgramTitle() != null) {
            listTitle = multimedia.getProgramTitle();
        }

        // A new list, so the filtering leaves items unchanged.
        List<ItemFragmentMultimedia> visibleItems = new ArrayList<>();
        for (Object itemSocial : socialItems) {
            if (((ItemFragmentMultimedia) itemSocial).getMultimedia() != null) {
                visibleItems.add((ItemFragmentMultimedia) itemSocial);
            } else {
                if (((ItemFragmentMultimedia) itemSocial).getTipo().equals(ItemFragmentMultimedia.Tipo.BARRA)) {
                    visibleItems.add((ItemFragmentMultimedia) itemSocial);
                } else if (((ItemFragmentMultimedia) itemSocial).getTipo().equals(ItemFragmentMultimedia.Tipo.AD)) {
                    visibleItems.add((ItemFragmentMultimedia) itemSocial);
                }
            }
        }

        adapter = new FragmentVideoAdapter(activity, activity, multimedia, visibleItems, section, new BarraItemVideoListener() {
            @Override
            public void onTipoSelected(ItemFragmentMultimedia.Tipo tipo) {
                selectTipo(tipo);
                if (tipo.equals(ItemFragmentMultimedia.Tipo.EPISODIOS)) {
                    // Runs after selectTipo has rebuilt the adapter, so episode paging starts
                    // again from page 2.
                    currentPage = 1;
                }
            }
        }, new RefreshListener() {
            @Override
            public void refresh() {
                // section is the one this adapter was built for, so only an episodes adapter
                // pages.
                if (section.equals(ItemFragmentMultimedia.Tipo.EPISODIOS)) {
                    if (!isRequestPending) {
                        currentPage++; // Incrementa a página para a próxima requisição
                        final int requestedPage = currentPage;
                        // Captured so the callback fills the adapter that asked, even if
                        // setupAdapter has replaced adapter since. The rollback also applies only
                        // if nothing else moved currentPage. For example, if the section is
                        // reselected, currentPage drops to 1, and a failure for page 3 leaves it
                        // at 1.
                        final FragmentVideoAdapter pageAdapter = adapter;

                        // Passes while totals are unknown, while the page is within totalPages, or
                        // while no empty page has been seen. For example, with totalPages 4, page
                        // 5 is still requested until an empty page sets lastPageReached.
                        if (totalPages == -1 || currentPage <= totalPages || !lastPageReached) {
                            isRequestPending = true; // Marca que uma requisição está em andamento

                            APITVIPlayerV2.INSTANCE.loadProgramEpisodesPagination(multimedia.getProgramId(), currentPage, new Callback<MultimediaPagination>() {
                                @Override
                                public void onResponse(Call<MultimediaPagination> call, Response<MultimediaPagination> response) {
                                    // Only a 200 with a body updates the page state. Any other
                                    // response steps the page back and releases the flag below.
                                    if (response.isSuccessful() && response.body() != null && response.code() == 200) {
                                        // Atualiza o número total de páginas
                                        totalPages = response.body().getTotalPages();

                                        // Verifica se a resposta tem multimídias
                                        if (response.body().getMultimedias().size() > 0) {
                                            // Cria uma lista temporária de episódios com base na resposta
                                            List<Multimedia> multimedias = response.body().getMultimedias();
                                            // Converts the page into EPISODIOS rows for the
                                            // adapter. An empty page instead marks the end.
                                            List episodesTemp = buildItemList(multimedias, ItemFragmentMultimedia.Tipo.EPISODIOS);

                                            // Adiciona os novos episódios ao adaptador
                                            pageAdapter.addItems(episodesTemp);
                                            //alterar o fundo para cinza claro
                                            view.setBackgroundResource(R.drawable.cinza_claro);
                                        } else {
                                            // Atualiza o status de carregamento para indicar que não há mais episódios a serem carregados
                                            lastPageReached = true;
                                        }
                                        // Atualiza a UI
                                        pageAdapter.notifyDataSetChanged();
                                    } else if (currentPage == requestedPage) {
                                        // Undoes the increment, so the next refresh retries the
                                        // same page.
                                        currentPage--;
                                    }

                                    // Cleared on every response path, so a later refresh can
                                    // request again.
                                    isRequestPending = false;
                                }

                                @Override
                                public void onFailure(Call<MultimediaPagination> call, Throwable t) {
                                    if (currentPage == requestedPage) {
                                        currentPage--;
                                    }
                                    isRequestPending = false; // Libera a trava mesmo em caso de erro
                                }
                            });

                        }
                    }
                }
            }
        }, false, listTitle);

        stickyListView.setAdapter(adapter);
        if (scrolled) {
            stickyListView.setSelection(1);
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        // When the playing multimedia reports isAoAlto, portrait is requested and none of the
        // fullscreen handling runs.
        if (playerManagerView.getMultimedia() != null && playerManagerView.getMultimedia().isAoAlto()) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            super.onConfigurationChanged(newConfig);
        } else {
            // Configurar fullscreen ao virar para modo horizontal
            playerManagerView.setFullscreen(newConfig);
            // Replaced only when the orientation differs.
            if (lastConfiguration.orientation != newConfig.orientation) {
                lastConfiguration = newConfig;
            }
            adjustPlayerHeight(newConfig.orientation);

            // Gerenciar fullscreen e retorno ao modo anterior
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                enterFullscreen();
            } else {
                // Returning to portrait rebuilds the list for the current section before leaving
                // fullscreen.
                setupAdapter(currentTipo, items);
                exitFullscreen();
            }

            super.onConfigurationChanged(newConfig);
        }
    }

    public void enterFullscreen() {
        playerManagerView.enterFullscreen();
    }

    public void exitFullscreen() {
        playerManagerView.exitFullscreen();
    }

    /**
     * In landscape the height is fixed at 300dp converted to pixels, where the 0.5 rounds to
     * nearest. At density 2.0 that is 300 × 2 + 0.5 = 600.5, which truncates to 600 px. In
     * portrait, height 0 with ratio 16:9 lets ConstraintLayout derive the height from the width.
     * Any other orientation value reapplies the params unchanged.
     */
    public final void adjustPlayerHeight(int orientation) {
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) playerViewContainer.getLayoutParams();
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            params.height = (int) (300 * getResources().getDisplayMetrics().density + 0.5f); // Altura fixa
            params.dimensionRatio = null;
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            params.height = 0; // Altura dinâmica
            params.dimensionRatio = "16:9"; // Proporção 16:9
        }
        playerViewContainer.setLayoutParams(params);
    }

    /**
     * Only EPISODIOS and POPULARES start a load and send analytics. Any other type just updates
     * currentTipo. Analytics are sent after the load starts, under the program title.
     */
    public final void selectTipo(ItemFragmentMultimedia.Tipo tipo) {

        AnalyticsManager analyticsManager = TVIPlayerApp.getInstance().getAnalyticsManager();

        currentTipo = tipo;
        if (tipo.equals(ItemFragmentMultimedia.Tipo.EPISODIOS)) {
            // Leaves only the bar row, so the list shows the section bar while the content loads.
            items = new ArrayList<>();
            items.add(new ItemFragmentMultimedia(ItemFragmentMultimedia.Tipo.BARRA));
            loadSection(tipo);

            loadEpisodes();

            // Analytics
            analyticsManager.trackScreenDetail(AnalyticsConstants.Screen.EPISODIOS, multimedia.getTitleProgram());

            // Firebase
            TVIPlayerApp.getInstance().getFirebaseAnalyticsManager()
                    .logPageview(new FirebaseAnalyticsEvent(multimedia.getTitleProgram(), FirebaseAnalyticsEvent.ContentType.LIST.getLabel()));

            // Chartbeat
            TVIPlayerApp.getInstance().sendAdTrackingPing(multimedia.getTitleProgram());
            // The tracker needs a context, so the view is skipped when the activity or its base
            // context is missing.
            if (activity != null && activity.getBaseContext() != null) {
                Tracker.trackView(activity.getBaseContext(), multimedia.getTitleProgram(), multimedia.getTitleProgram());
            }
        } else if (tipo.equals(ItemFragmentMultimedia.Tipo.POPULARES)) {
            items = new ArrayList<>();
            items.add(new ItemFragmentMultimedia(ItemFragmentMultimedia.Tipo.BARRA));
            loadSection(tipo);

            loadPopular();

            // Analytics
            analyticsManager.trackScreenDetail(AnalyticsConstants.Screen.POPULARES, multimedia.getTitleProgram());

            // Firebase
            TVIPlayerApp.getInstance().getFirebaseAnalyticsManager()
                    .logPageview(new FirebaseAnalyticsEvent(multimedia.getTitleProgram(), FirebaseAnalyticsEvent.ContentType.LIST.getLabel()));

            // Chartbeat
            TVIPlayerApp.getInstance().sendAdTrackingPing(multimedia.getTitleProgram());
            if (activity != null && activity.getBaseContext() != null) {
                Tracker.trackView(activity.getBaseContext(), multimedia.getTitleProgram(), multimedia.getTitleProgram());
            }
        }
    }

    @Override
    public void loadContent() {
        // A new video starts at the top, so the next rebuild doesn't jump past the header.
        scrolled = false;
        bindProgramInfo(headerView);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Ajuste inicial da altura com base na orientação
        adjustPlayerHeight(getResources().getConfiguration().orientation);
    }

    /**
     * Writes into the caller's bundle and uses that same bundle as the arguments, so it must be
     * non-null. isIntegra is stored under the IS_FULLSCREEN key.
     */
    public static FragmentVideoVod newInstance(Multimedia multimedia, boolean playSelected, boolean isIntegra, Bundle savedInstanceState) {
        FragmentVideoVod f = new FragmentVideoVod();
        savedInstanceState.putSerializable("multimedia", multimedia);
        savedInstanceState.putBoolean("AUTO_PLAY", playSelected);
        savedInstanceState.putBoolean("IS_FULLSCREEN", isIntegra);
        f.setArguments(savedInstanceState);
        return f;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        episodes = new ArrayList<>();
        // Seeds the episodes list with one EPISODIOS row before playback starts.
        episodes.add(new ItemFragmentMultimedia(ItemFragmentMultimedia.Tipo.EPISODIOS));
        playVideo(false);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

}
