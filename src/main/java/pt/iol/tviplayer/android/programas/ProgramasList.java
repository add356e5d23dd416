/*
 * Shows a channel's programs as an alphabetic list. showPrograms files each Programa under the
 * first letter of its upper-cased title, and buildLetterSections turns that index into header
 * items and rows of up to three programs. buildContentView then installs the adapter, a
 * QuickScroll and a letter bar inside the pl_layout container. The fields letters and
 * programsByLetter are rebuilt on every showPrograms call and read later by createLetterBar. The
 * fragment listens on EventBus only between onStart and onStop, so a consent event can add a
 * banner, and the back key reopens the channel's program screen.
 */
package pt.iol.tviplayer.android.programas;

import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.andraskindler.quickscroll.QuickScroll;
import com.google.android.gms.ads.admanager.AdManagerAdView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import pt.iol.iolservice2.android.UserService;
import pt.iol.iolservice2.android.model.tvi.Programa;
import pt.iol.iolservice2.android.publicity.Publicity;
import pt.iol.tviplayer.android.R;
import pt.iol.tviplayer.android.adapters.ProgramasListAdapter;
import pt.iol.tviplayer.android.analytics.AnalyticsEvent;
import pt.iol.tviplayer.android.events.ConsentReceivedEvent;
import pt.iol.tviplayer.android.events.InterstitialCounterIncremented;
import pt.iol.tviplayer.android.model.ItemPrograma;
import pt.iol.tviplayer.android.utils.Utils;

public class ProgramasList extends ProgramasServices {


    public ListView listView;
    public View contentView;



    /**
     * Holds Character keys in the order they first appear in the loaded programs, not sorted; it
     * drives the section order, the letter bar order and the row building.
     */
    public List letters;
    /**
     * Maps each Character in letters to its List of Programa; addProgramToIndex creates a key's
     * list together with its letter, so every key in letters has an entry here.
     */
    public HashMap programsByLetter;
    public QuickScroll quickScroll;
    public AdManagerAdView adView;

    /**
     * Stores the channel label and the two display flags in the argument bundle under fixed keys,
     * so they are kept when the fragment is recreated.
     */
    public static ProgramasList newInstance(String canalLabel, boolean show_channels_bar, boolean show_program_detail) {

        Bundle args = new Bundle();
        args.putString("CANALLABEL", canalLabel);
        args.putBoolean("key_show_channels_bar", show_channels_bar);
        args.putBoolean("key_show_program_detail", show_program_detail);

        ProgramasList fragment = new ProgramasList();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Returns the letter bar that buildLetterSections adds to the layout, or null when an
     * IllegalStateException or NullPointerException stops the setup; hideLoading runs before the
     * quick scroll is built, so the loading state still clears if only that part fails.
     */
    public View buildContentView(List<ItemPrograma> lista) {
        View viewLetterBar = null;
        try {
            final ProgramasListAdapter adapter = new ProgramasListAdapter(activity, lista, activity.isTablet());
            listView.setAdapter(adapter);
            getListView().setScrollbarFadingEnabled(false);

            hideLoading();

            try{
                addQuickScroll(adapter);
                viewLetterBar = createLetterBar();

            }catch (NullPointerException ignored){}
        } catch (IllegalStateException ignored){

        }

        return viewLetterBar;
    }

    public final void addQuickScroll(final ProgramasListAdapter adapter) {
        // Recreated on each content build; hideContent removes the previous instance from
        // pl_layout by this reference.
        quickScroll = new QuickScroll(activity);


        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);

        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.addRule(RelativeLayout.ALIGN_TOP, android.R.id.list);
        params.addRule(RelativeLayout.ALIGN_BASELINE, android.R.id.list);

        quickScroll.setLayoutParams(params);

        quickScroll.init(0, getListView(), adapter, 0);
        quickScroll.setFixedSize(2);
        quickScroll.setPopupColor(0, 0, 1, -1, 1.0f);

        if (rootView != null && quickScroll != null) {
            ((RelativeLayout) rootView.findViewById(R.id.pl_layout)).addView(quickScroll);

            // Returning false leaves the touch for QuickScroll's own handling; on release it
            // records the adapter's current section title as a scroll event.
            quickScroll.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        analyticsManager.trackEvent(new AnalyticsEvent(AnalyticsEvent.Category.PROGRAMAS, AnalyticsEvent.Action.SCROLL, adapter.getSectionTitle()));
                    }
                    return false;
                }
            });
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,  Bundle savedInstanceState) {

        initView(inflater, container);

        listView =  rootView.findViewById(android.R.id.list);

        // The root layout must be a ConstraintLayout for the cast below; createBannerAd can return
        // null, in which case no banner is added.
        adView = activity.createBannerAd("programas", "listagem", true, R.drawable.preto,"");

        if(adView != null) {
            ((ConstraintLayout)rootView).addView(adView);
        }

        if (getView() != null) {
            getView().setFocusableInTouchMode(true);
            getView().requestFocus();
        }
        return rootView;

    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with the unregister in onStop, so consent events reach this fragment only while
        // it is started.
        EventBus.getDefault().register(this);
    }



    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onConsentReceivedEvent(ConsentReceivedEvent event) {
        // Replaces the adView reference with a newly created banner, so the subscriber check in
        // onResume applies to this latest one.
        adView = activity.createBannerAd("programas", "listagem", true, R.drawable.preto,"");
        if(adView != null) {
            ((ConstraintLayout)rootView).addView(adView);
        }
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);


        // With no network the error view is shown instead; a retry goes through loadGrid, which
        // calls loadPrograms again.
        if(Utils.isNetworkAvailable(activity)) {
            loadPrograms();
        }else{
            showError(false);
        }


    }

    @Override
    public void onResume() {
        super.onResume();

        // Subscribed users keep the banner in the layout but hidden.
        if(adView != null && UserService.isSubscribed()){
            adView.setVisibility(View.GONE);
        }

        if (getView() != null) {
            getView().setFocusableInTouchMode(true);
            getView().requestFocus();

            getView().setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // Acting only on ACTION_UP counts one back press once; returning true consumes
                    // the key, so the normal back navigation does not also run.
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            Publicity.incrementAdCounter();
                            EventBus.getDefault().post(new InterstitialCounterIncremented());
                            Utils.openChannelPrograms(activity, channelLabel);
                            return true;
                        }
                    }
                    return false;
                }
            });
        }
    }

    public final void addProgramToIndex(Programa programa, Locale locale) {

        // The title is upper-cased with the given locale and its first character becomes the key;
        // for example a title starting with "2" falls outside 'A' to 'Z' and is filed under '#'.
        // An empty title makes charAt(0) throw.
        String titulo = removeAccents(programa.getTitulo());
        titulo = titulo.toUpperCase(locale);
        char key = titulo.charAt(0);
        if(key < 'A' || key > 'Z'){
            key = '#';
        }
        // The char key is boxed to Character for both the list lookup and the map key, so the two
        // collections stay keyed the same way.
        if(!letters.contains(key)){
            letters.add(key);
            List<Programa> list = new ArrayList<>();
            list.add(programa);
            programsByLetter.put(key, list);
            Log.w("ProgramasList", " --- ADD LETRA --- " + key);
        }else{
            List<Programa> list = (List) programsByLetter.get(key);
            list.add(programa);
            Log.w("ProgramasList", " --- ADD PROGRAMA --- ");
        }
    }

    @Override
    public void showGridElements(List programas){

    }

    @Override
    public void showPrograms(List programas) {

        // Both index structures start empty on each call, so reloading after an error or retry
        // does not duplicate programs.
        letters = new ArrayList<>();
        programsByLetter = new HashMap<>();

        Log.w("ProgramasList", " --- SIZE --- " + programas.size());
        // The Portuguese locale is the one passed to toUpperCase for every title.
        Locale locale = new Locale("pt");

        for (Object item : programas) {
            addProgramToIndex((Programa) item, locale);
        }

        buildLetterSections();
    }

    public final void buildLetterSections() {

        List<ItemPrograma> lista = new ArrayList<>();

        for (Iterator iterator = letters.iterator(); iterator.hasNext(); ) {
            char letra = (char) iterator.next();
            // Rows in the '#' group also carry the letter string, while rows of A to Z letters
            // carry only their programs.
            boolean _default = letra == '#';

            Log.w("ProgramasList", " --- Letra --- " + letra);

            List<Programa> programas = (List) programsByLetter.get(letra);

            ItemPrograma letterItem = new ItemPrograma(Character.toString(letra));
            lista.add(letterItem);

            Log.w("ProgramasList", " --- Letra --- " + programas.size());

            // programs are grouped in rows of up to three
            int chunkSize = 3;
            int pos = 0;
            // Each pass takes up to three consecutive programs; for 7 programs the rows start at
            // positions 0, 3 and 6 and hold 3, 3 and 1.
            while (pos < programas.size()) {
                List<Programa> chunk = new ArrayList<>();
                chunk.add(programas.get(pos));
                if (pos + 1 < programas.size()) {
                    chunk.add(programas.get(pos + 1));
                }
                if (pos + 2 < programas.size()) {
                    chunk.add(programas.get(pos + 2));
                }
                pos += chunkSize;

                if (!_default) {
                    ItemPrograma item = new ItemPrograma(chunk);
                    lista.add(item);
                } else {
                    ItemPrograma item = new ItemPrograma(Character.toString(letra), chunk);
                    lista.add(item);
                }
            }
        }

        // contentView is the letter bar returned by buildContentView, or null if setup failed, in
        // which case nothing is added.
        contentView = buildContentView(lista);

        //add the content view to the container
        if (rootView != null && contentView != null) {
            ((RelativeLayout) rootView.findViewById(R.id.pl_layout)).addView(contentView);
        }
    }


    /**
     * The list has no grid: a retry after an error (showError) loads its programs again.
     */
    @Override
    public void loadGrid() {
        loadPrograms();
    }

    public @Override
    ListView getListView() {
        return listView;
    }

   
    @Override
    public void hideContent() {

        // Removes the letter bar and QuickScroll added by a previous build, so a later load does
        // not stack a second copy in pl_layout.
        if (contentView != null) {
            ((RelativeLayout) rootView.findViewById(R.id.pl_layout)).removeView(contentView);
        }

        if (quickScroll != null) {
            ((RelativeLayout) rootView.findViewById(R.id.pl_layout)).removeView(quickScroll);
        }
    }

    public final ViewGroup createLetterBar() {
        LinearLayout v = new LinearLayout(getActivity());

        // Converts 25 dp to pixels; at density 2.0 the bar is 50 pixels wide.
        int width = (int) (25 * getResources().getDisplayMetrics().density);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                width, ViewGroup.LayoutParams.MATCH_PARENT);

        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        v.setLayoutParams(params);


        v.setOrientation(LinearLayout.VERTICAL);
        int total = 0;
        int corInformacaoFoda = activity.getResources().getColor(R.color.cinza_tempofalta);
        for (int i = 0; i < letters.size(); i++) {
            Character letter = (Character) letters.get(i);
            int quantidade = ((List) programsByLetter.get(letter)).size();
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                       ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
               // Each letter's weight is its program count, so its height in the bar is
               // proportional to its list; for A with 6 and B with 2 programs, A takes 6/8 of the
               // height.
               layoutParams.weight = quantidade;


            TextView textView = new TextView(getActivity());
            total += quantidade;



             textView.setLayoutParams(layoutParams);
            textView.setGravity(Gravity.CENTER_HORIZONTAL);
            textView.setText(Character.toString(letter));
            textView.setTypeface(tf);
            textView.setTextColor(corInformacaoFoda);

            v.addView(textView);
        }

        // The weight sum equals the total number of indexed programs, matching the weights given
        // to the letters above.
        v.setWeightSum(total);

        return v;
    }
}
