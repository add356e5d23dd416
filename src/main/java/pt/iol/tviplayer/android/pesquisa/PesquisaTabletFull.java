/*
 * Tablet search results screen: a horizontal strip of matching programs above a two-column grid of
 * videos. PesquisaCustom delivers the first page of each kind through getProgramas and getVideos,
 * and later pages through getMorePrograms and getMoreVods. Each adapter's RefreshListener asks the
 * base class for the next page unless a load is already running or the end was reached. The
 * results area stays hidden until an adapter is bound. If either list view is missing from the
 * layout, the activity finishes.
 */
package pt.iol.tviplayer.android.pesquisa;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import it.sephiroth.android.library.widget.AdapterView;
import it.sephiroth.android.library.widget.HListView;

import java.util.ArrayList;
import java.util.List;

import pt.iol.iolservice2.android.new_models.Multimedia;
import pt.iol.iolservice2.android.new_models.NewProgramModel;
import pt.iol.tviplayer.android.R;
import pt.iol.tviplayer.android.TVIPlayerApp;
import pt.iol.tviplayer.android.adapters.PesquisaProgramasAdapter;
import pt.iol.tviplayer.android.adapters.PesquisaVideosAdapter;
import pt.iol.tviplayer.android.analytics.AnalyticsConstants;
import pt.iol.tviplayer.android.analytics.AnalyticsManager;
import pt.iol.tviplayer.android.listeners.RefreshListener;
import pt.iol.tviplayer.android.utils.Utils;

public class PesquisaTabletFull extends PesquisaCustom {
    protected Typeface fontNormal;

    private PesquisaProgramasAdapter adapterProgramas;
    private PesquisaVideosAdapter adapterVideos;
    private List<Multimedia> listVideos;
    private List<NewProgramModel> listProgramas;
    private HListView programasListView;
    private GridView gridView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final AnalyticsManager analyticsManager = TVIPlayerApp.getInstance().getAnalyticsManager();

        fontNormal = Utils.getRegularFont(this);

        programasListView = (HListView) findViewById(R.id.listview_horizontal);
        // finish plus return skips all later setup, so the lists and listeners are never created.
        if (programasListView == null) {
            finish();
            return;
        }

        programasListView.setBackgroundResource(R.color.cinza_escuro);

        programasListView
                .setOnItemClickListener(new it.sephiroth.android.library.widget.AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(
                            AdapterView<?> parent, View view,
                            int position, long id) {
                        // Entries and their ids can be null, and such taps are ignored.
                        if (listProgramas != null
                                && listProgramas.get(position) != null
                                && listProgramas.get(position).getProgramId() != null) {
                            Utils.openProgramActivity(PesquisaTabletFull.this, listProgramas.get(position).getProgramId(), true, false, null);
                        }

                    }
                });

        gridView = (GridView) findViewById(R.id.gridview);
        if (gridView == null) {
            finish();
            return;
        }
        gridView.setNumColumns(2);
        gridView.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(android.widget.AdapterView<?> parent, View view, int position, long id) {
                onListItemClick(listVideos.get(position));
                // Each video tap records the search screen with the current search term.
                analyticsManager.trackScreen(AnalyticsConstants.Screen.PESQUISA, wordToSearch);
            }
        });

        // The lists start empty, and getProgramas relies on that isEmpty check to tell a first
        // search from a repeat.
        listProgramas = new ArrayList<>();
        listVideos = new ArrayList<>();

        contentVisibility(false);
    }

    @Override
    public void contentVisibility(boolean isToShow) {
        if (isToShow)
            findViewById(R.id.pesquisacontent).setVisibility(View.VISIBLE);
        else
            findViewById(R.id.pesquisacontent).setVisibility(View.GONE);
    }

    /**
     * A new adapter is built on every call and replaces the previous one. Its listener reads the
     * loading and end flags when it fires, not when the adapter is built.
     */
    public void setAdapterProgramas() {
        adapterProgramas = new PesquisaProgramasAdapter(
                this,
                listProgramas,
                new RefreshListener() {
                    @Override
                    public void refresh() {
                        // Skipping while a load is running or the last page is reached stops the
                        // adapter from firing duplicate page requests as the user scrolls.
                        if (isRefreshingPrograms || reachedEndProgramas) {
                            return;
                        }
                        getListProgramsPaginate();
                    }
                });

        programasListView.setAdapter(adapterProgramas);
        contentVisibility(true);
    }

    /**
     * adapterProgramas is null until setAdapterProgramas has run, so this must only follow a first
     * page; the same holds for notifyAdapterVideos.
     */
    public void notifyAdapterProgramas(){
        adapterProgramas.notifyDataSetChanged();
    }

    public void setAdapterVideos() {
        adapterVideos = new PesquisaVideosAdapter(this,
                listVideos, new RefreshListener() {
            @Override
            public void refresh() {
                if (isRefreshingVods || reachedEndVideos) {
                    return;
                }
                getListVideosPaginate();
            }
        });

        gridView.setAdapter(adapterVideos);
        contentVisibility(true);
    }

    public void notifyAdapterVideos() {
        adapterVideos.notifyDataSetChanged();
    }

    @Override
    public void getProgramas(List<NewProgramModel> programs, int numberPrograms, String result) {
        // Earlier results are cleared and an empty adapter is bound, so an empty new search does
        // not leave old programs behind.
        if (!listProgramas.isEmpty()) {
            listProgramas = new ArrayList<>();
            setAdapterProgramas();
        }

        if (programs != null && !programs.isEmpty()) {
            // The results are copied so that later pages appended in getMorePrograms do not modify
            // the caller's list.
            listProgramas = new ArrayList<>(programs);
            setAdapterProgramas();

            findViewById(R.id.pt_cabecalho).setVisibility(View.VISIBLE);
            programasListView.setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.pt_cabecalho).setVisibility(View.GONE);
            programasListView.setVisibility(View.GONE);
        }

        setTextViewTitle(R.id.pt_quantidadeProgramas, R.id.pt_tituloProgramas, numberPrograms, result);
    }

    @Override
    public void getVideos(List<Multimedia> mensagensList, int numberVideos, String result) {
        listVideos = new ArrayList<>(mensagensList);

        setTextViewTitle(R.id.pt_quantidadeVideos, R.id.pt_tituloVideos, numberVideos, result);
        setAdapterVideos();
    }

    @Override
    public void getMoreVods(List<Multimedia> mensagensList) {
        // This appends to the same list the current adapter holds, then notifies it so the new
        // rows are drawn.
        listVideos.addAll(mensagensList);
        notifyAdapterVideos();
    }

    @Override
    public void getMorePrograms(List<NewProgramModel> mensagensList) {
        listProgramas.addAll(mensagensList);
        notifyAdapterProgramas();
    }

    /**
     * Writes the count and the title into their views, and either view may be absent. A count of
     * 12 shows as "12", and a null title shows as the text "null".
     */
    private void setTextViewTitle(int idQuantidade, int idTitulo, int qtd, String titulo){
        TextView tx = (TextView) findViewById(idQuantidade);
        if(tx != null){
            tx.setTypeface(fontNormal);
            tx.setText(String.valueOf(qtd));
        }

        tx = (TextView) findViewById(idTitulo);
        if(tx != null){
            tx.setTypeface(fontNormal);
            tx.setText(String.valueOf(titulo));
        }
    }
}
