/*
 * Shows phone search results as a flat list of ItemPesquisa rows in a ListView, through a
 * PesquisaAdapter. showProgramResults starts a fresh list with a count title row and a programs
 * row at the top. showMultimediaResults appends a video title row and the videos, while
 * addPrograms and addMultimedias extend the list with later pages. rebuildAdapter binds a new
 * adapter to the current items list, and its two refresh listeners ask for the next page of videos
 * or programs. onCreate must run before the other methods, because it creates items and finds
 * listView.
 */
package pt.iol.tviplayer.android.pesquisa;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import pt.iol.iolservice2.android.new_models.Multimedia;
import pt.iol.tviplayer.android.R;
import pt.iol.tviplayer.android.adapters.PesquisaAdapter;
import pt.iol.tviplayer.android.listeners.RefreshListener;
import pt.iol.tviplayer.android.model.ItemPesquisa;

public class PesquisaSmartphone extends PesquisaCustom {

    public PesquisaAdapter adapter;
    /**
     * Rows in display order. The adapter holds this same list, so in-place additions followed by
     * notifyDataSetChanged reach the screen, while assigning a new list needs rebuildAdapter.
     */
    public List items;
    public ListView listView;
    public EditText searchEditText2;


    /**
     * GONE removes the list from layout entirely when false.
     */
    @Override
    public void setSearching(boolean visible) {
        listView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }


    @Override
    public void addPrograms(List programas) {
        // An empty list means no program results were shown, so there is no programs row to
        // extend.
        if (items.isEmpty()) {
            return;
        }

        // Index 1 is the programs row, because showProgramResults puts the title row at 0 and the
        // programs row at 1.
        if (((ItemPesquisa) items.get(1)).getProgramas() != null) {
            ((ItemPesquisa) items.get(1)).getProgramas().addAll(programas);
        }
        setAdapterLoading(true);
    }

    @Override
    public void addMultimedias(List multimedias) {
        // A trailing row with no video, such as the ATUALIZAR row, is dropped so the next page
        // continues the videos and any new load-more row ends up last again.
        if (!items.isEmpty() && ((ItemPesquisa) items.get(items.size() - 1)).getVideo() == null) {
            items.remove(items.size() - 1);
        }
        addItemsWithAds(multimedias);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void showProgramResults(List programas, int count, String searchTerm) {
        // The old adapter still holds the old list, so a fresh list gets its own adapter before
        // rows are added.
        if (!items.isEmpty()) {
            items = new ArrayList();
            rebuildAdapter();
        }
        if (programas != null && !programas.isEmpty()) {
            // Both rows are inserted at index 0, so the title ends first and the programs second.
            // For example, count 12 gives the title "12" at 0 and the programs at 1. Null or empty
            // programas adds no rows.
            items.add(0, new ItemPesquisa(programas));
            items.add(0, new ItemPesquisa(count + "", searchTerm, ItemPesquisa.Tipo.TITULO_PROGRAMA));
        }
        rebuildAdapter();
    }

    @Override
    public void showMultimediaResults(List multimedias, int count, String searchTerm) {
        // The title is appended, so the videos follow any program rows already in the list.
        items.add(new ItemPesquisa(count + "", searchTerm, ItemPesquisa.Tipo.TITULO_VIDEO));
        addItemsWithAds(multimedias);
        rebuildAdapter();
    }

    // An ad slot goes in before every seventh result; a full page gets a "load more" row
    public final void addItemsWithAds(List multimedias) {
        for (int i = 0; i < multimedias.size(); i++) {
            // The index counts within this batch only. With 16 results, ads go before indexes 7
            // and 14, giving 16 videos, 2 ads and an ATUALIZAR row, which is 19 rows.
            if (i > 0 && i % 7 == 0) {
                items.add(new ItemPesquisa(ItemPesquisa.Tipo.AD));
            }
            items.add(new ItemPesquisa((Multimedia) multimedias.get(i)));
        }

        // Only a batch of exactly 16 gets the load-more row. Fewer results are taken as the last
        // page.
        if (multimedias.size() == 16) {
            items.add(new ItemPesquisa(ItemPesquisa.Tipo.ATUALIZAR));
        }
    }

    public void setAdapterLoading(boolean loading) {
        adapter.notifyProgramsChanged(loading);
    }

    /**
     * The first listener pages videos and the second pages programs. Each skips the request while
     * a load is running or that source is exhausted, so repeated refresh calls don't stack
     * requests.
     */
    public void rebuildAdapter() {
        adapter = new PesquisaAdapter(this, wordToSearch, items, new RefreshListener() {
            @Override
            public void refresh() {
                if (!loadingMultimedia && !multimediaExhausted) {
                    loadMoreMultimedia();
                }
            }
        }, new RefreshListener() {
            @Override
            public void refresh() {
                if (!loadingPrograms && !programsExhausted) {
                    loadMorePrograms();
                }
            }
        });

        listView.setAdapter(adapter);
        listView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here so the show and add methods always find a list.
        items = new ArrayList();

        listView = findViewById(android.R.id.list);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView parent, View view,
                                    int position, long id) {

                // The position indexes items directly. Title, ad, ATUALIZAR and programs rows have
                // no video, so clicks on them do nothing.
                if (items.get(position) != null) {
                    if (((ItemPesquisa) items.get(position)).getVideo() != null) {
                        openVideo(((ItemPesquisa) items.get(position)).getVideo());
                    }
                }
            }
        });

        searchEditText2 = findViewById(R.id.pesquisa_edittext);
        // Focuses the search field and asks for the soft keyboard implicitly. getSystemService may
        // return null, hence the check.
        searchEditText2.requestFocus();
        InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (mgr != null) {
            mgr.showSoftInput(searchEditText2, InputMethodManager.SHOW_IMPLICIT);
        }
    }
}
