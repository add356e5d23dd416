/*
 * Adapts a list of ItemProgramaView rows for a sticky-header list on a programme page. Each row's
 * Tipo picks how it is drawn: a blank spacer, a consent-gated ad, an "about" block with a synopsis
 * WebView, a progress row, or an episode card from the superclass. Every position reports the same
 * header id, so a single tab bar (about, latest, popular, clips) stays pinned above the list.
 * Tapping a tab recolours the bar and passes the chosen Tipo to HeaderListener. Binding the row
 * three from the end calls RefreshListener to ask for more items.
 */
package pt.iol.tviplayer.android.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

import java.util.ArrayList;
import java.util.List;

import pt.iol.iolservice2.android.model.tvi.Programa;
import pt.iol.iolservice2.android.model.tvi.Programa.Categoria;
import pt.iol.iolservice2.android.publicity.PublicityTags;
import pt.iol.tviplayer.android.CustomActivity;
import pt.iol.tviplayer.android.R;
import pt.iol.tviplayer.android.listeners.HeaderListener;
import pt.iol.tviplayer.android.listeners.RefreshListener;
import pt.iol.tviplayer.android.model.ItemProgramaView;
import pt.iol.tviplayer.android.model.ItemProgramaView.Tipo;
import pt.iol.tviplayer.android.utils.Utils;
import pt.iol.utils.UtilsService;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class ProgramaViewAdapter extends CustomAdapter<ItemProgramaView> implements StickyListHeadersAdapter {

	private ColorStateList corAzul;
	/**
	 * getCount reads this reference, while getItem comes from the superclass; the constructor
	 * hands the same list to both.
	 */
	private List<ItemProgramaView> videos = new ArrayList<ItemProgramaView>();
	private int corBranca;

	private CustomActivity activity;
	private WebView webView;
	private HeaderListener headerListener;
	private boolean containsEpisodios;
	private boolean containsClips;
	/**
	 * Tab chosen when the adapter was built. Clicks on this tab return early, and it is only
	 * assigned in the constructor.
	 */
	private pt.iol.tviplayer.android.model.ItemProgramaView.Tipo tipoHeader;
	private RefreshListener refreshListener;
	/**
	 * When true, the header's pb_barra is set to full alpha. It is updated through
	 * notifyDataSetChanged(boolean).
	 */
	private boolean isBarraPosition;
	private boolean showNumEpisodio;
	private boolean isFilme;
	private Programa programa;
	private String titulo;
	SharedPreferences sharedPreferences;
    private static final int AD_INTERVAL = 3;


    /**
     * programa must be non-null, because getPrograma() is called on it unconditionally. titulo and
     * the nested programa feed the ad unit and the ad content URL.
     */
    public ProgramaViewAdapter(CustomActivity activity, Context context,
                               List<ItemProgramaView> videos, Tipo tipoHeader, HeaderListener headerListener, RefreshListener refreshListener, boolean containsEpisodios, boolean containsClips, boolean isBarraPosition, boolean showNumEpisodio, boolean isFilme, String titulo, Programa programa) {
		super(context, videos,false);
		sharedPreferences = Utils.getMySharedPreferences(context);

        corAzul = context.getResources().getColorStateList(R.color.azulbranco);
		corBranca = context.getResources().getColor(R.color.branco);
		this.headerListener  = headerListener;
		this.tipoHeader = tipoHeader;
		this.refreshListener = refreshListener;
		this.containsEpisodios = containsEpisodios;
		this.containsClips = containsClips;
		this.isBarraPosition = isBarraPosition;
		this.showNumEpisodio = showNumEpisodio;
		this.isFilme = isFilme;
		this.programa = programa.getPrograma();
		// Gives a 16:9 card height with integer division, e.g. imageWidth 320 gives 320*9/16 =
		// 180.
		cardHeight = imageWidth*9/16;
		this.activity = activity;
		this.titulo = titulo;
		this.videos = videos;
	}
	
	/**
	 * Stores the flag before notifying, so headers rebuilt during the refresh already see the new
	 * value.
	 */
	public void notifyDataSetChanged(boolean isBarraPosition){
		this.isBarraPosition = isBarraPosition;
		super.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return videos.size();
	}

	@Override
	public int getViewTypeCount() {
		// One view type per Tipo constant. getItemViewType returns the ordinal, so values fall in
		// 0..count-1 and recycled views only come back for rows of the same Tipo.
		return Tipo.values().length;
	}

	@Override
	public int getItemViewType(int position) {
		return getItem(position).getTipo().ordinal();
	}

	@Override
	public View getHeaderView(int position, View view, ViewGroup parent) {
		// Ignores the recycled view and inflates a new bar on each call, so the bar's state is
		// rebuilt from the fields every time.
		return getBarra();
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
        ItemProgramaView item = getItem(position);
        
        // A BARRA row is an empty layout; the visible bar comes from getHeaderView.
        if (getItemViewType(position) == Tipo.BARRA.ordinal()) {
        	return new LinearLayout(context);
        }
        // Ad rows ignore the recycled view, so each bind inflates a new ad view and sends a new
        // request.
        if(getItemViewType(position) == Tipo.AD.ordinal()) {
        	return getAd(position);
        }

        // A recycled SOBRE view is returned unchanged. Otherwise ATUALIZAR inflates a progress
        // bar. Any other row at count-3 (e.g. position 17 of 20) calls refresh() on every bind
        // before it is drawn as an episode.
        if (getItemViewType(position) == Tipo.SOBRE.ordinal()) {
        	if (view == null) {
        		return getSobre(item);
        	} else return view;
        }
        else if (getItemViewType(position) == Tipo.ATUALIZAR.ordinal())
        	return layoutInflater.inflate(R.layout.progressbar, parent, false);
        else if(position == this.getCount()-3)
        	refreshListener.refresh();
        // Popular-episode cards hide the title; every other episode-like Tipo shows it.
        boolean showTitulo = getItemViewType(position) != Tipo.EPISODIO_POPULARES.ordinal();
        return getEpisodio(false, false,view,item.getMultimedia(),parent, showTitulo,showNumEpisodio);
	}
	
	/**
	 * Hides tab layouts that have no content, wires a listener to each tab button and highlights
	 * tipoHeader.
	 */
	private View getBarra () {
		View view = layoutInflater.inflate(R.layout.programaview_barra, null);
		if(isBarraPosition)
			view.findViewById(R.id.pb_barra).setAlpha(1);
		view.findViewById(R.id.pvh_layoutultimos).setVisibility(containsEpisodios?View.VISIBLE:View.GONE);
		view.findViewById(R.id.pvh_layoutpopulares).setVisibility(containsEpisodios?View.VISIBLE:View.GONE);
		view.findViewById(R.id.pvh_layoutclips).setVisibility(containsClips?View.VISIBLE:View.GONE);
		// The about tab is always enabled. The other tabs depend on whether episodes or clips
		// exist.
		getButton(view,R.id.pvh_buttonsobre, true).setOnClickListener(getOnClickButton(view, Tipo.SOBRE));
		getButton(view,R.id.pvh_buttonultimos, containsEpisodios).setOnClickListener(getOnClickButton(view, Tipo.EPISODIO_ULTIMOS));
		getButton(view,R.id.pvh_buttonpopulares, containsEpisodios).setOnClickListener(getOnClickButton(view, Tipo.EPISODIO_POPULARES));
		getButton(view,R.id.pvh_buttonclips, containsClips).setOnClickListener(getOnClickButton(view, Tipo.CLIPS));
		getHeader(view, tipoHeader);
		// This has to run after getHeader, which would otherwise make the about underline visible.
		// With only the about tab left, no underline is shown.
		if(!containsClips && !containsEpisodios)
			view.findViewById(R.id.pvh_linhasobre).setVisibility(View.GONE);
		Categoria categoria = programa!= null?programa.getCategoria():null;
		if(categoria!=null && categoria.equals(Categoria.FILME)) {
		}
		return view;
	}
	
	/**
	 * Disabled tabs become INVISIBLE instead of GONE, so they keep their space and the remaining
	 * tabs don't shift.
	 */
	public Button getButton(View view, int ID, boolean condition){
		Button item = (Button) view.findViewById(ID);
		item.setTypeface(fontNormal);
		if(!condition) {  
			item.setVisibility(View.INVISIBLE);
			item.setClickable(false); 
		}
		return item;
	}
	
	/**
	 * Captures the header view so the click can restyle that same bar before it notifies the
	 * listener.
	 */
	private android.view.View.OnClickListener getOnClickButton(final View view, final pt.iol.tviplayer.android.model.ItemProgramaView.Tipo tipo) {
		return new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(tipoHeader.equals(tipo))
					return;
				getHeader(view, tipo);
				headerListener.setAction(tipo);
			}
		};
	}
	
	/**
	 * Makes the chosen tab's text white and shows only its underline. Any Tipo other than these
	 * four leaves the bar as it is.
	 */
	private void getHeader (View view, Tipo tipo) {
		if (tipo.equals(Tipo.SOBRE)) {
			setColorTextButton(view,R.id.pvh_buttonsobre,R.id.pvh_buttonultimos,R.id.pvh_buttonpopulares, R.id.pvh_buttonclips);
			setVisibleGoneView(view, R.id.pvh_linhasobre,R.id.pvh_linhaultimos,R.id.pvh_linhapopulares, R.id.pvh_linhaclips);
		} else if (tipo.equals(Tipo.EPISODIO_ULTIMOS)) {
			setColorTextButton(view,R.id.pvh_buttonultimos,R.id.pvh_buttonsobre,R.id.pvh_buttonpopulares, R.id.pvh_buttonclips);
			setVisibleGoneView(view, R.id.pvh_linhaultimos,R.id.pvh_linhasobre,R.id.pvh_linhapopulares, R.id.pvh_linhaclips);
		} else if (tipo.equals(Tipo.EPISODIO_POPULARES)) {
			setColorTextButton(view,R.id.pvh_buttonpopulares,R.id.pvh_buttonultimos,R.id.pvh_buttonsobre, R.id.pvh_buttonclips);
			setVisibleGoneView(view, R.id.pvh_linhapopulares,R.id.pvh_linhaultimos,R.id.pvh_linhasobre, R.id.pvh_linhaclips);
		} else if (tipo.equals(Tipo.CLIPS)) {
			setColorTextButton(view,R.id.pvh_buttonclips,R.id.pvh_buttonpopulares,R.id.pvh_buttonultimos, R.id.pvh_buttonsobre);
			setVisibleGoneView(view, R.id.pvh_linhaclips,R.id.pvh_linhapopulares,R.id.pvh_linhaultimos, R.id.pvh_linhasobre);
		} 
	}
	
	/**
	 * The first id is shown and the other three are hidden, so exactly one underline remains.
	 */
	private void setVisibleGoneView (View view, int viewVisible, int viewGone1, int viewGone2, int viewGone3) {
		view.findViewById(viewVisible).setVisibility(View.VISIBLE);
		view.findViewById(viewGone1).setVisibility(View.GONE);
		view.findViewById(viewGone2).setVisibility(View.GONE);
		view.findViewById(viewGone3).setVisibility(View.GONE);
	}
	
	/**
	 * The parameters shadow the colour fields, which is why this. is needed to reach the actual
	 * colours.
	 */
	private void setColorTextButton(View view, int corBranca, int corAzul1, int corAzul2, int corAzul3) {
		((Button) view.findViewById(corBranca)).setTextColor(this.corBranca);
		((Button) view.findViewById(corAzul1)).setTextColor(this.corAzul);
		((Button) view.findViewById(corAzul2)).setTextColor(this.corAzul);
		((Button) view.findViewById(corAzul3)).setTextColor(this.corAzul);
	}

	/**
	 * Shows the title as plain text and the synopsis as HTML in a WebView. Without a synopsis, the
	 * "no rights" notice is shown instead.
	 */
	private View getSobre(ItemProgramaView item) {
		String title = item.getTexto();
		String sinopse = item.getSinopse();
		View sobreView = layoutInflater.inflate(R.layout.programaview_sobre, null);
		setTextViewNormal(sobreView, R.id.pvs_texto, title);
		if(sinopse != null){
			// The field keeps the WebView of the last about view built; createWebView reads it.
			webView = (WebView) sobreView.findViewById(R.id.pvs_sinopse2);
			createWebView(addHeaderHTML(sinopse));
			sobreView.findViewById(R.id.pvs_layoutsemdireitos).setVisibility(View.GONE);
		} 
		else {
			sobreView.findViewById(R.id.pvs_layoutsemdireitos).setVisibility(View.VISIBLE);
			setTextView((TextView) sobreView.findViewById(R.id.pvs_semdireitos), context.getResources().getString(R.string.semdireitos));
			((TextView)sobreView.findViewById(R.id.pvs_iconesemdireitos)).setTypeface(fontIcones);
		}
		// Runs after the synopsis branch, so the notice is shown whenever multimedia is disabled,
		// even if a synopsis exists.
		if(!item.isShowMultimedias()) {
			sobreView.findViewById(R.id.pvs_layoutsemdireitos).setVisibility(View.VISIBLE);
			setTextView((TextView) sobreView.findViewById(R.id.pvs_semdireitos), context.getResources().getString(R.string.semdireitos));
			((TextView)sobreView.findViewById(R.id.pvs_iconesemdireitos)).setTypeface(fontIcones);
		}

		return sobreView;
	}
	
	/**
	 * Reads the "consent" preference, which defaults to false when missing or when there are no
	 * preferences. Without consent the row collapses; with consent an ad view is built and loaded.
	 */
	private View getAd(int position) {
    	View view = layoutInflater.inflate(R.layout.ad_view, null);

        //CHECK CONSENT
        boolean hasConsent = (sharedPreferences != null) ? sharedPreferences.getBoolean("consent", false) : false;

        final FrameLayout containerFrameLayout = (FrameLayout) view.findViewById(R.id.view_list_item_ad_container);

        if (hasConsent) {

            final FrameLayout placeholderFrameLayoutBanner = (FrameLayout) view.findViewById(R.id.view_list_item_ad_placeholder_banner);
            final FrameLayout placeholderFrameLayoutMreq = (FrameLayout) view.findViewById(R.id.view_list_item_ad_placeholder_mreq);

            // Built in code and added at index 0 of the container, so the placeholder frames are
            // drawn over it until one is hidden.
            final PublisherAdView publisherAdView = new PublisherAdView(containerFrameLayout.getContext());
            publisherAdView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            AdSize adSize;

            if(activity.isTabletMode()) {
                adSize = AdSize.MEDIUM_RECTANGLE;
                publisherAdView.setAdSizes(adSize);
                placeholderFrameLayoutBanner.setVisibility(View.GONE);
                placeholderFrameLayoutMreq.setVisibility(View.VISIBLE);
            } else {
                adSize = AdSize.MEDIUM_RECTANGLE;
                publisherAdView.setAdSizes(adSize);
                placeholderFrameLayoutMreq.setVisibility(View.GONE);
                placeholderFrameLayoutBanner.setVisibility(View.VISIBLE);
            }

            containerFrameLayout.addView(publisherAdView,0);
            containerFrameLayout.setBackgroundColor(context.getResources().getColor(R.color.cinza_claro));
            // Stays hidden until onAdLoaded shows it and hides both placeholders. On a load
            // failure the whole container is hidden.
            publisherAdView.setVisibility(View.GONE);
            publisherAdView.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                }

                @Override
                public void onAdFailedToLoad(int i) {
                    super.onAdFailedToLoad(i);
                    containerFrameLayout.setVisibility(View.GONE);
                }

                @Override
                public void onAdLeftApplication() {
                    super.onAdLeftApplication();
                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    publisherAdView.setVisibility(View.VISIBLE);
                    placeholderFrameLayoutBanner.setVisibility(View.GONE);
                    placeholderFrameLayoutMreq.setVisibility(View.GONE);
                }

                @Override
                public void onAdClicked() {
                    super.onAdClicked();
                }

                @Override
                public void onAdImpression() {
                    super.onAdImpression();
                }
            });

            boolean showThumbnails;
            // Only the ad at position 3 asks getAdUnitBanner for the thumbnail variant of the
            // "listagem" unit.
            if(position == 3) showThumbnails = true;
            else showThumbnails = false;

            publisherAdView.setAdUnitId(PublicityTags.getAdUnitBanner(titulo, "listagem",showThumbnails));
            PublisherAdRequest.Builder builder = new PublisherAdRequest.Builder();

            if(programa != null){
                // The content URL is formatted from a string resource using the normalised
                // programme title and id. It is only set when the result is non-empty.
                String deepLink = context.getResources().getString(R.string.partilhaPrograma,UtilsService.normalizeString(programa.getTitulo()), programa.getId());
                if(deepLink!= null && !deepLink.isEmpty())
                    builder.setContentUrl(deepLink);
            }
            PublisherAdRequest request = builder.build();
            publisherAdView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

            publisherAdView.loadAd(request);

        } else {
            // Zero-size layout params together with GONE make the row take no height in the list.
            containerFrameLayout.setLayoutParams(new FrameLayout.LayoutParams(0, 0));
            view.setLayoutParams(new ViewGroup.LayoutParams(0, 0));
            view.setVisibility(View.GONE);
            containerFrameLayout.setVisibility(View.GONE);
        }

        return view;

	}
	/**
	 * Html.fromHtml(...).toString() reduces the text to plain characters. A null text hides the
	 * TextView.
	 */
	private void setTextViewNormal (View view, int id, String text) {
		TextView textview = (TextView) view.findViewById(id);
		if(text != null){
			textview.setText(Html.fromHtml(text).toString());

			textview.setTypeface(font);
			textview.setLinkTextColor(azul);
			textview.setMovementMethod(LinkMovementMethod.getInstance());
		}
		else
			textview.setVisibility(View.GONE);
	}
	
	/**
	 * Does nothing if no WebView was found. The content is loaded as UTF-8 HTML with an empty base
	 * URL.
	 */
	private void createWebView(String htmlText) {
		if (webView!=null){
			webView.getSettings().setPluginState(WebSettings.PluginState.ON);
			webView.getSettings().setJavaScriptEnabled(true);
			webView.getSettings().setDomStorageEnabled(true);
			webView.loadDataWithBaseURL("",htmlText,"text/html","UTF-8",""); 
		}
	}
	
	/**
	 * Wraps the fragment in a full document with left-aligned text, a transparent background, a
	 * fixed font size and a link colour, plus two trailing line breaks.
	 */
	private String addHeaderHTML(String html) {
		html="<html><head><title></title></head><style type=\"text/css\"> body { text-align: left; background:transparent; font-size:14 }</style><body link='EA6C27'>"+html+"<br><br></body></html>";
		return html;
	}

	@Override
	public long getHeaderId(int position) {
		return 1;
	}

}
