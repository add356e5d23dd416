/*
 * Tablet screen that shows every program of a channel in one grid, merging all rails in order.
 * onCreateView sets up the grid and a large banner, and onActivityCreated loads the grid data or
 * shows the error state. showGridElements then fills the footer, replaces the programs list and
 * attaches the adapter. Between onStart and onStop the fragment receives consent events, which add
 * another large banner, and on tablets it runs a timer handed to Utils.schedulePublicityHide.
 */
package pt.iol.tviplayer.android.programas;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.admanager.AdManagerAdView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import pt.iol.iolservice2.android.new_models.CategoryGridElem;
import pt.iol.iolservice2.android.new_models.NewProgramModel;
import pt.iol.iolservice2.android.publicity.Publicity;
import pt.iol.tviplayer.android.R;
import pt.iol.tviplayer.android.adapters.ProgramasCanalGridAdapter;
import pt.iol.tviplayer.android.events.ConsentReceivedEvent;
import pt.iol.tviplayer.android.events.InterstitialCounterIncremented;
import pt.iol.tviplayer.android.utils.Utils;

/**
 * Fragment that shows all programs of a channel in a grid on tablets.
 */
public class ProgramasCanalGridTablet extends ProgramasServices {


    public GridView gridView;
    /**
     * Backs both the adapter and item clicks, so click positions index into it. It starts empty in
     * onCreateView and is replaced on each load.
     */
    public List<NewProgramModel> programs;
    public Timer refreshTimer;

    public static ProgramasCanalGridTablet newInstance(String channel, boolean showChannelsBar,boolean showProgramDetail){
        Bundle args = new Bundle();
        args.putString("CANALLABEL", channel);
        args.putBoolean("key_show_channels_bar",showChannelsBar);
        args.putBoolean("key_show_program_detail",showProgramDetail);
        ProgramasCanalGridTablet fragment = new ProgramasCanalGridTablet();
        fragment.setArguments(args);
        return fragment;
    }

    private void startRefreshTimer(){
        // A new Timer is made on every start; onStop cancels and clears it, so each start and stop
        // pair owns one timer.
        refreshTimer = new Timer();
        Utils.schedulePublicityHide(activity, refreshTimer, rootView);
    }


    /**
     * Returns the grid under the list-view name the base class expects; hideContent does nothing
     * here.
     */
    @Override public GridView getListView(){return gridView;}
    @Override public void hideContent(){}

    /**
     * {@link Fragment#onActivityCreated(Bundle)}
     */
    @Override public void onActivityCreated(Bundle inState){
        super.onActivityCreated(inState);
        if(Utils.isNetworkAvailable(activity))
            loadGrid();
        else showError(false);

    }


    @Subscribe
    public void onConsentReceivedEvent(ConsentReceivedEvent event) {
        AdManagerAdView bView = activity.createLargeBannerAd("programas","listagem",true,R.drawable.preto, "");
        if(bView!=null){
            // The banner is added only when the layout has the ad container, and that container
            // must be a RelativeLayout for the cast to succeed.
            if(rootView.findViewById(R.id.pubtabletlayout) != null) {
                ((RelativeLayout) rootView.findViewById(R.id.pubtabletlayout)).addView(bView);
            }
        }
    }


    /**
     * {@link Fragment#onCreateView(LayoutInflater, ViewGroup, Bundle)}
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        initView(inflater,container);

        gridView = (GridView) rootView.findViewById(R.id.gridview);

        if(gridView!=null) {

            // Full-size tablets get five columns and others four; the 30-pixel side padding
            // applies in both cases.
            if (activity.isTabletFull())
                gridView.setNumColumns(5);
            else
                gridView.setNumColumns(4);
            gridView.setPadding(30, 0, 30, 0);

            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Ignores taps until programs holds an item with a program id at that
                    // position.
                    if (getPrograms() != null && getPrograms().get(position) != null && getPrograms().get(position).getProgramId() != null)
                        Utils.openProgramActivity(activity, getPrograms().get(position).getProgramId(), true, false, null);
                }
            });
        }
        programs = new ArrayList<>();
        AdManagerAdView bView = activity.createLargeBannerAd("programas","listagem",true,R.drawable.preto, "");
        if(bView!=null){
            if(rootView.findViewById(R.id.pubtabletlayout) != null) {
                ((RelativeLayout) rootView.findViewById(R.id.pubtabletlayout)).addView(bView);
            }
        }
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
        if(activity.isTablet())
            startRefreshTimer();
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
        if(refreshTimer!=null) {
            refreshTimer.cancel();
            refreshTimer = null;
        }
    }

    @Override
    public void showGridElements(List<CategoryGridElem> elemList) {
        setupFooter();

        List mItems = new ArrayList<>();
        programs = new ArrayList<>();
        for (CategoryGridElem currentElem : elemList) {
            // Example: rails holding four and six programs give ten grid cells, with the first
            // rail's programs first.
            programs.addAll(currentElem.getElems());
        }


        // The second list passed to the adapter is always empty here.
        ProgramasCanalGridAdapter adapter = new ProgramasCanalGridAdapter(activity, programs, mItems, activity.isTablet());

        // getListView returns gridView, so both branches attach the same grid; nothing is attached
        // when the layout has no grid.
        if(getListView()!=null){
            getListView().setAdapter(adapter);
        }else if(gridView!=null){
            gridView.setAdapter(adapter);
        }
        hideLoading();
    }

    public final void setupFooter(){
        // A label of EXCLUSIVOS in any case gets the exclusives footer. The checks below are
        // case-sensitive, so "tvi24" falls to the generic branch and reads as the all-programs
        // text plus "TVI24".
        String label = channelLabel.equalsIgnoreCase("EXCLUSIVOS") ? "TVI_PLAYER" : channelLabel;
        TextView footer = (TextView) rootView.findViewById(R.id.plh_footer);
        if(footer!= null){
            footer.setVisibility(View.VISIBLE);
            if ("TVI24".equals(label)) {
                footer.setText(getContext().getString(R.string.all_programas) + " TVI 24");
            } else if ("TVI_PLAYER".equals(label)) {
                footer.setText(getContext().getString(R.string.all_programas) + " " + getContext().getString(R.string.exclusivos).toUpperCase());
            }else if ("CNN".equals(label)) {
                footer.setText(getContext().getString(R.string.all_programas) + " CNN");
            }else if ("FILMES".equals(label)) {
                // Films hide the footer but keep its space, since an INVISIBLE view still takes
                // part in layout.
                footer.setVisibility(View.INVISIBLE);
            }else
                footer.setText(getContext().getString(R.string.all_programas)+" "+channelLabel.toUpperCase());

            footer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap counts toward the interstitial ad counter and announces that on the
                    // event bus. It then opens the full list for the original channel label, not
                    // the mapped one.
                    Publicity.incrementAdCounter();
                    EventBus.getDefault().post(new InterstitialCounterIncremented());
                    Utils.openProgramsList(activity, channelLabel);
                }
            });


        }
    }

    @Override
    public void showPrograms(List liveProgramsList) {

    }

    /**
     * Private accessor the click listener uses to read the current programs list.
     */
    private List<NewProgramModel> getPrograms() {
        return programs;
    }
}
