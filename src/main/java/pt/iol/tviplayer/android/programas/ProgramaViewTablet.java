/*
 * Shows one programme on a tablet: its title, text and HTML synopsis, a share button, a banner, a
 * live-broadcast card, and a two-column grid of videos switched by three tabs (latest episodes,
 * popular, clips). Video data arrives through overridden callbacks: each before* method resets its
 * list, each get* method fills it and builds a fresh grid adapter via setAdapter, and
 * getOldEpisodiosUltimos and getOldClips append more items to the list the current adapter holds.
 * The tipo field is the shared state naming the visible list, and the grid's click listener, the
 * adapter's refresh listener, onResume and getClips all read it. onStart creates a publicity Timer
 * and onStop cancels it.
 */
package pt.iol.tviplayer.android.programas;

import android.annotation.SuppressLint;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

import pt.iol.iolservice2.android.model.Video;
import pt.iol.iolservice2.android.model.tvi.Emissao;
import pt.iol.iolservice2.android.model.tvi.Programa;
import pt.iol.tviplayer.android.R;
import pt.iol.tviplayer.android.adapters.ProgramaViewTabletAdapter;
import pt.iol.tviplayer.android.listeners.RefreshListener;
import pt.iol.tviplayer.android.model.ItemProgramaView;
import pt.iol.tviplayer.android.model.ItemProgramaView.Tipo;
import pt.iol.tviplayer.android.utils.Analytics;
import pt.iol.tviplayer.android.utils.Utils;

/**
 * Fields such as activity, view, programa, imageLoader and isFilme are not declared here and come
 * from ProgramaViewCustom, which also drives the data callbacks overridden below.
 */
public class ProgramaViewTablet extends ProgramaViewCustom {

    private Button btPopulares;

    private Button btEpisodios;

    private Button btClips;

    /**
     * Names the list shown in the grid. Tab clicks, clipsAdapter and getEpisodiosPopulares change
     * it, and it decides which list a grid position indexes into.
     */
    private ItemProgramaView.Tipo tipo;

    private int corBranca;

    /**
     * Unselected tabs get this state list, while the selected tab gets the plain corBranca colour.
     */
    private ColorStateList corAzul;

    /**
     * These lists stay null until their before* callback replaces them with an empty list, and the
     * tab handlers test for that to decide whether to fetch.
     */
    private List<Video> episodios;

    private ProgramaViewTabletAdapter adapter;

    /**
     * The first adapter sends a programme-screen hit carrying the title, and every later adapter
     * sends sendAnalytics(tipo) instead.
     */
    private boolean isFirstAdapterSet = true;

    /**
     * The first onResume sends nothing, because the first setAdapter already reports the screen.
     */
    private boolean isFirstResume = true;

    private GridView gridView;

    private List<Video> populares;

    private List<Video> clips;

    private WebView webView;

    /**
     * A new Timer is made in each onStart and cancelled and nulled in onStop, so each started
     * period has its own timer.
     */
    private Timer timerShowPub;

    private Typeface fontNormal;

    private Typeface font;

    /**
     * The programme travels in the arguments Bundle under "PROGRAMA" instead of a constructor,
     * because the framework keeps arguments when it recreates a fragment.
     */
    public static ProgramaViewTablet getInstance(Programa programa) {

        Bundle arg = new Bundle();
        arg.putSerializable("PROGRAMA", programa);

        ProgramaViewTablet programaView = new ProgramaViewTablet();
        programaView.setArguments(arg);

        return programaView;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Runs before anything else here touches view, which every lookup below goes through.
        initFragment(inflater, container);

        font = Utils.getFont(activity);
        fontNormal = Utils.getFontNormal(activity);

        corAzul = activity.getResources().getColorStateList(R.color.azulbranco);
        corBranca = activity.getResources().getColor(R.color.branco);
        gridView = (GridView) view.findViewById(R.id.gridview);
        // Two columns by default; getEpisodiosUltimos and clipsAdapter drop to one column when
        // their list holds exactly one video.
        gridView.setNumColumns(2);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The adapter is built from the same list the current tipo names, so a grid
                // position indexes straight into that list.
                if (tipo.equals(Tipo.EPISODIO_ULTIMOS))
                    onEpisodioClick(episodios.get(position));
                if (tipo.equals(Tipo.EPISODIO_POPULARES))
                    onEpisodioClick(populares.get(position));
                else if (tipo.equals(Tipo.CLIPS))
                    onEpisodioClick(clips.get(position));

            }
        });

        // Starts on the latest-episodes tab; no click can reach the listener above before this
        // assignment.
        tipo = Tipo.EPISODIO_ULTIMOS;

        setSobre();
        setBarra();
        ((RelativeLayout)view.findViewById(R.id.pubtabletlayout)).addView(activity.getTabletBanner(programa.getTitulo()));

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Later resumes, such as coming back from another screen, report the visible tab again.
        if(isFirstResume)
            isFirstResume=false;
        else if(tipo!=null)
            sendAnalytics(tipo);
    }

    @Override
    public void onStart() {
        super.onStart();
        setPublicity();
    }

    @Override
    public void onStop() {
        super.onStop();
        // A cancelled java.util.Timer cannot schedule again, so it is dropped here and onStart
        // builds a new one.
        if (timerShowPub != null) {
            timerShowPub.cancel();
            timerShowPub = null;
        }
    }

    private void setPublicity() {
        timerShowPub = new Timer();
        Utils.setPublicity(activity, timerShowPub, view);
    }

    private void setSobre() {

        TextView titulo = (TextView) view.findViewById(R.id.pvs_sobre);
        titulo.setTypeface(fontNormal);
        titulo.setText(programa.getTitulo());
        setTextView(R.id.pvs_texto, programa.getTexto());
        webView = (WebView) view.findViewById(R.id.pvs_sinopse2);
        // With no synopsis the WebView is hidden; otherwise addHeaderHTML wraps the fragment into
        // a full page first.
        if (programa.getSinopse() != null) {
            webView.setVisibility(View.VISIBLE);
            createWebView(addHeaderHTML(programa.getSinopse()));
        } else
            webView.setVisibility(View.GONE);

        Button backPartilhar = (Button) view.findViewById(R.id.pvs_partilhar);
        backPartilhar.setVisibility(View.VISIBLE);
        backPartilhar.setTypeface(Utils.getFontIcones(activity));
        backPartilhar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.partilhaPrograma(activity, programa);
            }
        });

    }

    private void setTextView(int id, String text) {
        TextView textView = (TextView) view.findViewById(id);
        // A null text hides the view. Otherwise the HTML is converted to styled text, keeping its links.
        if (text != null) {
            textView.setText(Html.fromHtml(text));
            textView.setTypeface(font);
            textView.setLinkTextColor(activity.getResources().getColor(R.color.azul));
            textView.setMovementMethod(LinkMovementMethod.getInstance());
        } else
            textView.setVisibility(View.GONE);
    }

    private void setBarra() {
        // All three tab handlers follow the same steps: show the spinner, highlight the tab, move
        // the underline, set tipo, then reuse the cached list or fetch it.
        btEpisodios = getButton(view, R.id.pvh_buttonultimos);
        btEpisodios.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                hideGridView();
                setColorTextButton(view, R.id.pvh_buttonultimos, R.id.pvh_buttonpopulares, R.id.pvh_buttonclips);
                setVisibleGoneView(view, R.id.pvh_linhaultimos, R.id.pvh_linhapopulares, R.id.pvh_linhaclips);
                tipo = Tipo.EPISODIO_ULTIMOS;
                // A null or empty list triggers a fetch. The popular tab below refetches only when
                // its list is null, so an empty list left by beforeGetEpisodiosPopulares is shown
                // as is.
                if ((episodios == null) || (episodios.isEmpty()))
                    getEpisodiosUltimos();
                else
                    setAdapter(episodios, tipo);
            }

        });

        btPopulares = getButton(view, R.id.pvh_buttonpopulares);
        btPopulares.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                hideGridView();
                setColorTextButton(view, R.id.pvh_buttonpopulares, R.id.pvh_buttonultimos, R.id.pvh_buttonclips);
                setVisibleGoneView(view, R.id.pvh_linhapopulares, R.id.pvh_linhaultimos, R.id.pvh_linhaclips);
                tipo = Tipo.EPISODIO_POPULARES;
                if (populares == null)
                    getPopulares();
                else
                    setAdapter(populares, tipo);
            }

        });

        btClips = getButton(view, R.id.pvh_buttonclips);
        // For films the clips tab takes the film label, but it still loads clips.
        if (isFilme)
            btClips.setText(R.string.filme);
        btClips.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                hideGridView();
                setColorTextButton(view, R.id.pvh_buttonclips, R.id.pvh_buttonpopulares, R.id.pvh_buttonultimos);
                setVisibleGoneView(view, R.id.pvh_linhaclips, R.id.pvh_linhapopulares, R.id.pvh_linhaultimos);
                tipo = Tipo.CLIPS;
                if ((clips == null) || (clips.isEmpty()))
                    getClips();
                else
                    setAdapter(clips, tipo);
            }

        });
    }

    private void hideGridView() {
        // The spinner stays up and the grid stays hidden until setAdapter calls showGridView once
        // data arrives.
        view.findViewById(R.id.myprogressbar).setVisibility(View.VISIBLE);
        gridView.setVisibility(View.GONE);
    }

    private void showGridView() {
        if (view.findViewById(R.id.myprogressbar) != null)
            view.findViewById(R.id.myprogressbar).setVisibility(View.GONE);
        gridView.setVisibility(View.VISIBLE);
    }

    private Button getButton(View view, int id) {
        Button textView = (Button) view.findViewById(id);
        textView.setTypeface(fontNormal);
        return textView;
    }

    /**
     * Exactly one of the three underline views is shown; the first id passed is the visible one.
     */
    private void setVisibleGoneView(View view, int idVisible, int idGone, int idGone2) {
        view.findViewById(idVisible).setVisibility(View.VISIBLE);
        view.findViewById(idGone).setVisibility(View.GONE);
        view.findViewById(idGone2).setVisibility(View.GONE);
    }

    /**
     * The selected tab turns white and the other two take the blue state list.
     */
    private void setColorTextButton(View view, int idWhite, int idBlue, int idBlue2) {
        ((Button) view.findViewById(idWhite)).setTextColor(corBranca);
        ((Button) view.findViewById(idBlue)).setTextColor(corAzul);
        ((Button) view.findViewById(idBlue2)).setTextColor(corAzul);
    }

    // DIRETO
    @Override
    public void getEmissaoDireto(Emissao emissao) {
        // The broadcast can arrive after the view is gone, hence the checks before adding the live
        // card to the cover layout.
        if (emissao != null && view != null && view.findViewById(R.id.pv_capalayout) != null)
            ((RelativeLayout) view.findViewById(R.id.pv_capalayout)).addView(setDireto(emissao));
    }

    // EPISODIOS ULTIMOS
    @Override
    public void beforeGetEpisodiosUltimos() {
        // A fresh empty list lets getOldEpisodiosUltimos append to it and makes the tab handler
        // fetch again until results arrive.
        episodios = new ArrayList<Video>();
    }

    @Override
    public void getEpisodiosUltimos(List<Video> videos) {

        // A single episode gets a one-column grid. With no episodes the screen falls back to the
        // clips tab when containsClips() holds, and to the no-content panel when it does not.
        if ((videos != null) && (!videos.isEmpty())) {
            episodios = videos;
            if (episodios.size() == 1)
                gridView.setNumColumns(1);
            setAdapter(episodios, Tipo.EPISODIO_ULTIMOS);
        } else {
            if (containsClips())
                clipsAdapter();
            else
                setSemConteudo();
        }
    }

    /**
     * Switches the whole bar to clips and hides the latest and popular tab layouts. For example, a
     * programme with no episodes but some clips ends up with only the clips tab.
     */
    private void clipsAdapter() {
        setColorTextButton(view, R.id.pvh_buttonclips, R.id.pvh_buttonpopulares, R.id.pvh_buttonultimos);
        setVisibleGoneView(view, R.id.pvh_linhaclips, R.id.pvh_linhapopulares, R.id.pvh_linhaultimos);
        tipo = Tipo.CLIPS;
        hideButton(R.id.pvh_layoutultimos);
        hideButton(R.id.pvh_layoutpopulares);
        if (clips.size() == 1)
            gridView.setNumColumns(1);
        setAdapter(clips, Tipo.CLIPS);
    }

    private void setSemConteudo() {
        // Replaces the whole video area with the no-content message and sets its icon font.
        view.findViewById(R.id.pvt_videoslayout).setVisibility(View.GONE);
        view.findViewById(R.id.pvt_layoutsemconteudo).setVisibility(View.VISIBLE);
        ((TextView)view.findViewById(R.id.pvs_iconesemdireitos)).setTypeface(Utils.getFontIcones(activity));
        ((TextView) view.findViewById(R.id.pvs_errosemconteudo)).setTypeface(font);
    }

    @Override
    public void getOldEpisodiosUltimos(List<Video> videos) {
        if ((videos != null) && (!videos.isEmpty())) {
            // Appends to the same list object the adapter was built with, so notifyDataSetChanged
            // shows the new items without making a new adapter.
            episodios.addAll(videos);
            Analytics.sendScreen(Analytics.Screen.PROGRAMA, "Scroll", activity);
            adapter.notifyDataSetChanged();
        }
    }

    // COLUNAS
    @Override
    public int getWidthDevice() {
        // One third of the screen width: on a 1200-pixel-wide screen this returns 400, which
        // setCardHeight uses for the side panel width.
        return Utils.getScreenWidth(activity) / 3;
    }

    // ALTURA O VIDEO
    @Override
    public void setCardHeight(ImageView capa, int height) {
        // The about panel takes the column width and full height, and the cover layout takes the
        // full width and the given height.
        view.findViewById(R.id.pvt_sobrelayout).setLayoutParams(new LinearLayout.LayoutParams(getWidthDevice(), LinearLayout.LayoutParams.MATCH_PARENT));
        view.findViewById(R.id.pv_capalayout).setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height));
    }

    // SEM DIREITOS
    @Override
    public void setSemDireitos() {
        // With clips available, the grid switches to clips and a small notice appears in the about
        // panel; otherwise the full no-rights panel is shown.
        if (containsClips()) {
            clipsAdapter();
            view.findViewById(R.id.pvs_layoutsemdireitos).setVisibility(View.VISIBLE);
            ((TextView) view.findViewById(R.id.pvsobre_iconesemdireitos)).setTypeface(Utils.getFontIcones(activity));
            ((TextView) view.findViewById(R.id.pvsobre_semdireitos)).setTypeface(fontNormal);
        } else {
            view.findViewById(R.id.pvt_layoutsemdireitos).setVisibility(View.VISIBLE);
            ((TextView) view.findViewById(R.id.pvs_iconesemdireitos)).setTypeface(Utils.getFontIcones(activity));
            ((TextView) view.findViewById(R.id.pvs_semdireitos)).setTypeface(fontNormal);
        }

    }

    // EPISODIOS POPULARES
    @Override
    public void getEpisodiosPopulares(List<Video> videos) {
        // The list is replaced only by a non-empty result, then the popular tab is marked current
        // and its adapter is built.
        if ((videos != null) && (!videos.isEmpty()))
            populares = videos;
        tipo = Tipo.EPISODIO_POPULARES;
        setAdapter(populares, Tipo.EPISODIO_POPULARES);
    }

    // CLIPS
    @Override
    public void getClips(List<Video> videos) {
        // Clips are appended, and the grid is redrawn only if the clips tab is the one showing;
        // when containsClips() is false, the clips tab is hidden.
        if (containsClips()) {
            clips.addAll(videos);
            if (tipo.equals(Tipo.CLIPS))
                setAdapter(clips, Tipo.CLIPS);
        } else {
            hideButton(R.id.pvh_layoutclips);
        }
    }

    @Override
    public void getOldClips(List<Video> videos) {
        // Same append pattern as getOldEpisodiosUltimos, applied to the clips list.
        if ((videos != null) && (!videos.isEmpty())) {
            clips.addAll(videos);
            Analytics.sendScreen(Analytics.Screen.PROGRAMA, "Scroll", activity);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Does nothing when view or the requested layout is absent.
     */
    private void hideButton(int idButton) {
        if (view != null && view.findViewById(idButton) != null)
            view.findViewById(idButton).setVisibility(View.GONE);
    }

    @Override
    public void beforeGetEpisodiosPopulares() {
        populares = new ArrayList<Video>();
    }

    @Override
    public void beforeGetClips() {
        clips = new ArrayList<Video>();
    }

    /**
     * Builds a new adapter on each call. The refresh listener reads the field tipo at refresh
     * time, not the tipo parameter, so loading more follows the tab then visible; the popular tab
     * never loads more.
     */
    private void setAdapter(List<Video> videos, Tipo tipo) {
        if (view.findViewById(R.id.pvt_videoslayout) != null) {
            showGridView();
            view.findViewById(R.id.pvt_videoslayout).setVisibility(View.VISIBLE);
            adapter = new ProgramaViewTabletAdapter(activity, imageLoader, videos, false, new RefreshListener() {

                @Override
                public void refresh() {
                    if (ProgramaViewTablet.this.tipo.equals(Tipo.EPISODIO_ULTIMOS))
                        getOldEpisodiosUltimos();
                    else if (ProgramaViewTablet.this.tipo.equals(Tipo.CLIPS))
                        getOldClips();
                }
            }, programa.showNumeroEpisodio());

            gridView.setAdapter(adapter);

            // The first adapter reports the programme screen with its title, and later ones report
            // the tab type.
            if (isFirstAdapterSet) {
                isFirstAdapterSet = false;
                Analytics.sendScreen(Analytics.Screen.PROGRAMA, "- " + programa.getTitulo(), activity);
            } else
                sendAnalytics(tipo);
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void createWebView(String content) {
        // Plugins, JavaScript and DOM storage are switched on for the synopsis HTML.
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // The page is loaded from a string with an empty base URL and an empty history URL.
        webView.loadDataWithBaseURL("", content, "text/html", "UTF-8", "");
    }

    private String addHeaderHTML(String sinopse) {
        // Wraps the synopsis in a minimal page with left-aligned text, a transparent background
        // and a fixed font size, sets a link attribute on the body and adds two line breaks at the
        // end.
        String header = "<html><head><title></title></head>" + "<style type=\"text/css\"> body { text-align: left; background:transparent; font-size:17 }</style><body link='EA6C27'>" + sinopse + "<br><br></body></html>";
        return header;
    }

}
