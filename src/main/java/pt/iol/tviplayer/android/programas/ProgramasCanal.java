/*
 * Phone list of a channel's programs, grouped by rail title. onActivityCreated loads the grid when
 * the network is up, or shows the error state otherwise. The loaded rails arrive in
 * showGridElements, which fills sectionsMap, and populateAdapter flattens that map into list rows.
 * A bottom banner is added in onCreateView and again when a consent event arrives; such events
 * reach the fragment only between onStart and onStop.
 */
package pt.iol.tviplayer.android.programas;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.gms.ads.admanager.AdManagerAdView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import pt.iol.iolservice2.android.UserService;
import pt.iol.iolservice2.android.new_models.CategoryGridElem;
import pt.iol.iolservice2.android.new_models.NewProgramModel;
import pt.iol.tviplayer.android.R;
import pt.iol.tviplayer.android.adapters.ProgramasCanalAdapter;
import pt.iol.tviplayer.android.events.ConsentReceivedEvent;
import pt.iol.tviplayer.android.model.ItemPrograma;
import pt.iol.tviplayer.android.utils.EdgeToEdgeUtils;
import pt.iol.tviplayer.android.utils.Utils;

/**
 * Fragment that lists the programs of a channel grouped by section.
 */
public class ProgramasCanal extends ProgramasServices {


    /**
     * Maps each rail title to its programs. It is built as a LinkedHashMap so sections keep the
     * order the rails arrived in, and it is null until showGridElements runs.
     */
    public HashMap sectionsMap;
    public AdManagerAdView adView;
    public ListView listView;


    /**
     * Stores the channel label and both display flags as fragment arguments, so they survive
     * fragment recreation.
     */
    public static ProgramasCanal newInstance(String channel, boolean showChannelsBar,boolean showProgramDetail){
        Bundle args = new Bundle();
        args.putString("CANALLABEL", channel);
        args.putBoolean("key_show_channels_bar",showChannelsBar);
        args.putBoolean("key_show_program_detail",showProgramDetail);
        ProgramasCanal fragment = new ProgramasCanal();
        fragment.setArguments(args);
        return fragment;
    }


    @Override public ListView getListView(){return listView;}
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
        adView = activity.createBannerAd("programas","listagem",true, R.drawable.preto,"");
        if(adView!=null) {
            // Anchors the banner to the bottom of the root, centred horizontally, by constraining
            // its bottom, start and end to the parent; rootView must be a ConstraintLayout for the
            // addView cast to succeed.
            ConstraintLayout.LayoutParams f = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
            f.bottomToBottom= ConstraintLayout.LayoutParams.PARENT_ID;
            f.startToStart= ConstraintLayout.LayoutParams.PARENT_ID;
            f.endToEnd= ConstraintLayout.LayoutParams.PARENT_ID;
            adView.setLayoutParams(f);
            // Pads the list bottom by the banner's height each time the banner is laid out.
            adView.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> listView.setPadding(0, 0, 0, v.getHeight()));
            ((ConstraintLayout)rootView).addView(adView);
            EdgeToEdgeUtils.applyBottomMargin( adView, false );
        }

    }


    /**
     * {@link Fragment#onCreateView(LayoutInflater, ViewGroup, Bundle)}
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        initView(inflater,container);

        listView = (ListView) rootView.findViewById(android.R.id.list);
        // Reserves 120 pixels at the bottom before any banner is measured; setPadding takes raw
        // pixels, not dp.
        listView.setPadding(0, 0, 0, 120);
        // Same bottom-centred banner as in the consent handler, but without the listener that
        // resizes the list padding to the banner height.
        adView = activity.createBannerAd("programas","listagem",true,R.drawable.preto,"");
        if(adView!=null){
            ConstraintLayout.LayoutParams f = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
            f.bottomToBottom= ConstraintLayout.LayoutParams.PARENT_ID;
            f.startToStart= ConstraintLayout.LayoutParams.PARENT_ID;
            f.endToEnd= ConstraintLayout.LayoutParams.PARENT_ID;
            adView.setLayoutParams(f);
            ((ConstraintLayout)rootView).addView(adView);
            EdgeToEdgeUtils.applyBottomMargin(adView, false);


        }
        EdgeToEdgeUtils.applyNavAndStatusPadding(listView, false);
        return rootView;
    }
    @Override public void onResume(){
        super.onResume();
        // Hides the banner for subscribers each time the fragment resumes; only the banner
        // currently held in adView is affected.
        if(adView!=null && UserService.isSubscribed())
            adView.setVisibility(View.GONE);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering only while started means consent events posted while the fragment is stopped
        // are not received.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void showGridElements(List<CategoryGridElem> elemList) {
        sectionsMap = new LinkedHashMap<String,LinkedList<NewProgramModel>>();
        for(CategoryGridElem currentElem: elemList){
            // Each rail's programs are copied into a new list. A repeated rail title replaces the
            // earlier list but keeps its first position in the map.
            LinkedList<NewProgramModel> sectionProgramsList = new LinkedList<NewProgramModel>(currentElem.getElems());
            sectionsMap.put(currentElem.getRailTitle(), sectionProgramsList);
        }
        populateAdapter();
    }

    @Override
    public void showPrograms(List liveProgramsList) {

    }

    public final void populateAdapter(){
        List<ItemPrograma> mItems = new ArrayList<>();
        Set mapSet;
        Iterator mapIterator;
        int n_sections = 0;
        boolean fewSections = false;

        // Without a context no section rows are built, so the list gets only the footer and
        // fewSections stays false.
        if(getContext()!=null){
            mapSet = sectionsMap.entrySet();
            mapIterator = mapSet.iterator();
            while (mapIterator.hasNext()) {

                Map.Entry mapEntry = (Map.Entry) mapIterator.next();

                String key = (String) mapEntry.getKey();
                List<NewProgramModel> moviesList = (List<NewProgramModel>) mapEntry.getValue();
                n_sections++;

                mItems.add(new ItemPrograma(key));
                // Each row shows up to three programs
                for (int j = 0; j < moviesList.size(); j = j + 3) {
                    // Example: seven programs give j = 0, 3, 6 and rows of three, three and one,
                    // each tagged with its section title and placed after that section's header
                    // row.
                    List<NewProgramModel> programsLine = new ArrayList<NewProgramModel>();

                    programsLine.add(moviesList.get(j));
                    if (j + 1 < moviesList.size())
                        programsLine.add(moviesList.get(j + 1));
                    if (j + 2 < moviesList.size())
                        programsLine.add(moviesList.get(j + 2));
                    mItems.add(new ItemPrograma(key, programsLine, false));
                }
            }
            // One section or none switches the adapter to its few-sections mode.
            fewSections = n_sections < 2;
        }

        // The footer row is always last, after every section.
        mItems.add(new ItemPrograma(ItemPrograma.Tipo.FOOTER));
        ProgramasCanalAdapter adapter = new ProgramasCanalAdapter(activity, this, mItems, activity.isTablet(),fewSections);
        listView.setAdapter(adapter);
        getListView().setScrollbarFadingEnabled(false);
        hideLoading();
    }



    /**
     * Upper-cases the channel label inherited from the base class, using the default locale.
     */
    public String getLabelUpper(){
        return channelLabel.toUpperCase();
    }

}
