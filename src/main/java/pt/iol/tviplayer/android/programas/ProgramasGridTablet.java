/*
 * Shows the channel's programs as a GridView on tablets, on top of the fetching and lifecycle code
 * it inherits from ProgramasServices. onCreateView sets up the grid and a tablet banner.
 * onActivityCreated starts the fetch when online, and the single-list getProgramas callback builds
 * the A–Z letter index and the adapter. Between onStart and onStop the fragment is on EventBus
 * and, in tablet mode, runs a publicity timer. A ConsentReceivedEvent adds the banner again, and
 * the back key opens the programs view for canal.
 */
package pt.iol.tviplayer.android.programas;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.admanager.AdManagerAdView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import pt.iol.iolservice2.android.model.tvi.Programa;
import pt.iol.iolservice2.android.new_models.CategoryGridElem;
import pt.iol.iolservice2.android.publicity.Publicity;
import pt.iol.tviplayer.android.R;
import pt.iol.tviplayer.android.adapters.ProgramasGridAdapter;
import pt.iol.tviplayer.android.events.ConsentReceivedEvent;
import pt.iol.tviplayer.android.events.InterstitialCounterIncremented;
import pt.iol.tviplayer.android.utils.Utils;

/**
 * Fragmento para o GridView dos Programas
 *
 */
public class ProgramasGridTablet extends ProgramasServices {

    private Timer timerShowPub;
    private GridView gridView;
    private List<Programa> programas;

    /**
     * The three values go into the arguments bundle under fixed keys, which must match wherever
     * those arguments are read.
     */
    public static ProgramasGridTablet getInstance(String canallabel, boolean showChannelsBar, boolean showProgramDetail) {
        Bundle arguments = new Bundle();
        arguments.putString("CANALLABEL", canallabel);
        arguments.putBoolean("key_show_channels_bar", showChannelsBar);
        arguments.putBoolean("key_show_program_detail", showProgramDetail);
        ProgramasGridTablet programasGrid = new ProgramasGridTablet();
        programasGrid.setArguments(arguments);

        return programasGrid;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initFragment must run first, because it supplies the view that every following lookup
        // uses.
        initFragment(inflater, container);
        gridView = view.findViewById(R.id.gridview);
        if (view.findViewById(R.id.listview_canais) != null) {
            view.findViewById(R.id.listview_canais).setVisibility(View.GONE);
        }
        if (gridView != null) {
            // Full tablets get five columns and other tablets four, with 30 px of horizontal
            // padding.
            if (activity.isTabletFull()) {
                gridView.setNumColumns(5);
            } else {
                gridView.setNumColumns(4);
            }
            gridView.setPadding(30, 0, 30, 0);
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View clickedView, int position, long id) {
                    // The position indexes this fragment's programas list, which getProgramas
                    // replaces together with the adapter. A click before the first load finds an
                    // empty list.
                    if (programas != null && programas.get(position) != null && programas.get(position).getId() != null)
                        Utils.startProgramaView(activity, programas.get(position).getId(), true, false, null);
                }
            });
        }
        programas = new ArrayList<>();
        // getTabletBanner may return null, and then no banner is added. The same steps run on
        // ConsentReceivedEvent, so a banner can appear once consent arrives.
        AdManagerAdView tabletBanner = activity.getTabletBanner("programas", "listagem", true, R.drawable.preto, "");
        if (tabletBanner != null) {
            if (view.findViewById(R.id.pubtabletlayout) != null) {
                RelativeLayout pubtabletlayout = view.findViewById(R.id.pubtabletlayout);
                pubtabletlayout.addView(tabletBanner);
            }
        }
        return view;
    }

    /**
     * EventBus delivers this only while the fragment is registered, from onStart until onStop.
     */
    @Subscribe
    public void onConsentReceivedEvent(ConsentReceivedEvent event) {
        AdManagerAdView tabletBanner = activity.getTabletBanner("programas", "listagem", true, R.drawable.preto, "");
        if (tabletBanner != null) {
            if (view.findViewById(R.id.pubtabletlayout) != null) {
                RelativeLayout pubtabletlayout = view.findViewById(R.id.pubtabletlayout);
                pubtabletlayout.addView(tabletBanner);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration here pairs with unregistration in onStop, so a stopped fragment receives no
        // events.
        EventBus.getDefault().register(this);
        if (activity.isTabletMode()) {
            setPublicity();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
        // A cancelled Timer cannot be scheduled again, so the field is cleared and setPublicity
        // creates a new one on the next onStart.
        if (timerShowPub != null) {
            timerShowPub.cancel();
            timerShowPub = null;
        }
    }

    private void setPublicity() {
        timerShowPub = new Timer();
        Utils.setPublicity(activity, timerShowPub, view);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Offline, no fetch is started and the error message is shown instead.
        if (Utils.isOnline(activity)) {
            getAllProgramas();
        } else {
            showErrorMessage(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (getView() != null) {
            getView().setFocusableInTouchMode(true);
            getView().requestFocus();
            getView().setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {

                    // Acting only on ACTION_UP handles one back press once. It raises the
                    // interstitial counter, announces that on EventBus, opens the programs view
                    // for canal, and returns true so the press goes no further.
                    if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                        Publicity.incrementCounterInterstitials();
                        EventBus.getDefault().post(new InterstitialCounterIncremented());
                        Utils.startProgramsView(activity, canal);
                        return true;
                    }
                    return false;
                }
            });
        }
    }

    @Override
    protected GridView getListView() {
        return gridView;
    }

    @Override
    protected void getProgramas(List<Programa> programas) {
        // Index letter per program; null when not a new letter A-Z
        List<Character> letras = new ArrayList<>();
        Locale locale = new Locale("pt");

        for (Programa programa : programas) {
            // Titles must normalise to a non-empty string, since charAt(0) is read without a
            // check.
            String titulo = normalizeString(programa.getTitulo()).toUpperCase(locale);
            Character letra = titulo.charAt(0);
            // Codes 65 to 90 are ASCII 'A' to 'Z'. For example, titles "Amor", "Alma", "Baile",
            // "24h" give ['A', null, 'B', null], one entry per program in the same order.
            if ((letra >= 65 && letra <= 90)) {
                if (!letras.contains(letra)) {
                    letras.add(letra);
                }else
                    letras.add(null);
            }else
                letras.add(null);
        }

        // The grid click handler and the adapter share this one copy, so positions from either
        // refer to the same program.
        this.programas = new ArrayList<>(programas);

        ProgramasGridAdapter adapter = new ProgramasGridAdapter(activity,
                this.programas,
                letras,activity.isTabletMode());
        getListView().setAdapter(adapter);
        // afterSetAdapter runs only after the grid has its new adapter.
        afterSetAdapter();
    }

    /**
     * This fragment needs no preparation before a fetch, and it ignores the other program
     * callbacks below.
     */
    @Override
    protected void beforeGetProgramas() {
    }

    @Override
    protected void getProgramas(List<Programa> musicas, List<Programa> noticias, List<Programa> energias) {
    }

    @Override
    protected void getNewProgramas(List<CategoryGridElem> programs) {
    }

}
