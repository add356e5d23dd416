/*
 * Tablet VOD player fragment that pairs the player with a synopsis WebView and a sticky list of
 * related videos. onCreateView sets up and binds the player view, then fills the synopsis, and
 * onActivityCreated then calls refreshVideo(false). addSection attaches the related-items adapter
 * to the sticky list. The synopsis path runs through showSinopse, which picks the text, wraps it
 * with buildHtml and hands it to loadHtml.
 */
package pt.iol.tviplayer.android.player;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import pt.iol.iolservice2.android.new_models.Multimedia;
import pt.iol.tviplayer.android.PlayerActivity;
import pt.iol.tviplayer.android.R;
import pt.iol.tviplayer.android.adapters.FragmentVideoAdapterTablet;
import pt.iol.tviplayer.android.listeners.BarraItemVideoListener;
import pt.iol.tviplayer.android.listeners.RefreshListener;
import pt.iol.tviplayer.android.model.ItemFragmentMultimedia;

/**
 * Class that represents a PlayerFragment for VOD with the unique characteristic that it's a tablet
 */

public class FragmentVideoVodTablet extends FragmentVideoCustomTablet {

    public WebView sinopseView;
    public FragmentVideoAdapterTablet adapter;
    /**
     * Fixed per-instance settings assigned in the constructor: view type 1 and autoplay off.
     */
    public final int viewType;
    public final boolean autoPlay;

    public FragmentVideoVodTablet() {
        viewType = 1;
        autoPlay = false;
    }

    /**
     * Creates the adapter with the related items and sets it on the list
     */
    @Override
    public void addSection(ItemFragmentMultimedia.Tipo type) {
        // The adapter is built with the POPULARES type and listeners that do nothing. Its title
        // falls back from getTitleProgram to getProgramTitle to "video", skipping null or empty
        // values, so a title program of "" with a program title of "News" yields "News".
        adapter = new FragmentVideoAdapterTablet(activity, activity, multimedia, listItems,
                ItemFragmentMultimedia.Tipo.POPULARES,
                new BarraItemVideoListener() {
                    @Override
                    public void onTipoSelected(ItemFragmentMultimedia.Tipo tipo) {
                    }
                },
                new RefreshListener() {
                    @Override
                    public void refresh() {
                    }
                },
                activity.isTablet(),
                multimedia != null && multimedia.getTitleProgram()!=null && !multimedia.getTitleProgram().isEmpty() ? multimedia.getTitleProgram() : multimedia!=null && multimedia.getProgramTitle()!=null && !multimedia.getProgramTitle().isEmpty() ? multimedia.getProgramTitle() : "video");
        stickyListView.setAdapter(adapter);
    }

    /**
     * Wraps the given fragment in a full page whose inline CSS sets left-aligned light grey text
     * at size 17 on black, adds two trailing line breaks, and sets the body link colour.
     */
    public final String buildHtml(String xhtml) {
        return "<html><head><title></title></head><style type=\"text/css\"> body { text-align: left; background:transparent; font-size:17; background-color:black; color:#D9D9D9; }</style><body link='EA6C27'>" + xhtml + "<br><br></body></html>";
    }

    public final void loadHtml(String rawhtml) {
        // Does nothing when showSinopse found no synopsis WebView in the layout.
        if (sinopseView != null) {
            sinopseView.getSettings().setPluginState(WebSettings.PluginState.ON);
            sinopseView.getSettings().setJavaScriptEnabled(true);
            sinopseView.getSettings().setDomStorageEnabled(true);
            sinopseView.loadDataWithBaseURL("", rawhtml, "text/html", "UTF-8", "");
        }
    }

    public final void updateSinopse(){
        showSinopse();
    }

    public final void showSinopse() {
        // Uses the synopsis when it is non-empty and the program title otherwise; the WebView is
        // looked up again on each call, so it follows whatever view is current.
        String sinopse = multimedia.getSinopse()!=null && !multimedia.getSinopse().isEmpty() ? multimedia.getSinopse() : multimedia.getTitleProgram();
        sinopseView = view.findViewById(R.id.pvs_sinopse2);
        loadHtml(buildHtml(sinopse));
        // Only a null title fallback reaches this branch, which hides the WebView; otherwise the
        // WebView is made visible and loaded with the wrapped text.
        if (sinopse == null) {
            activity.getString(R.string.seminformacao);
            if (sinopseView != null)
                sinopseView.setVisibility(View.GONE);
        } else {
            if (sinopseView != null)
                sinopseView.setVisibility(View.VISIBLE);
            loadHtml(buildHtml(sinopse));
        }
    }

    /**
     * {@link Fragment#onActivityCreated(Bundle)}
     */
    @Override
    public void onActivityCreated(Bundle inState) {
        super.onActivityCreated(inState);
        refreshVideo(false);
    }

    /**
     * {@link Fragment#onCreateView(LayoutInflater, ViewGroup, Bundle)}
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        // Sets up and binds the player layout before showSinopse searches the view field for the
        // synopsis WebView, then darkens the list background.
        initPlayerView(inflater,viewGroup);
        bindView(view);
        updateSinopse();
        stickyListView.setBackgroundResource(R.color.cinza_escuro);
        return view;
    }

    /**
     * Rebinds the title views and reloads the synopsis so the header content matches the current
     * multimedia.
     */
    @Override
    public void addHeaderItems(){
        bindTitles(view);
        updateSinopse();
    }


}
