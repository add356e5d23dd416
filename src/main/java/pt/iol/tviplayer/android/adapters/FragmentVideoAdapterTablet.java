/*
 * Feeds a sticky-header list beside the player in the same way as FragmentVideoAdapter: one header
 * bar with an episodes tab and a popular tab, then one row per item chosen by its Tipo. This
 * version shows the open video's episode count in the first tab and changes only text colours on a
 * tab switch. It never hides the current episode, and it paints episode and error rows with
 * cinza_escuro when darkBackground is set. Ad rows follow the same consent and subscription rule,
 * building and loading a new Ad Manager view on each bind. A tab click restyles the header and
 * reports the Tipo to barraListener. Binding near the end asks refreshListener for more.
 */
package pt.iol.tviplayer.android.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.admanager.AdManagerAdView;

import java.util.ArrayList;
import java.util.List;

import pt.iol.iolservice2.android.UserService;
import pt.iol.iolservice2.android.new_models.Multimedia;
import pt.iol.iolservice2.android.publicity.PublicityTags;
import pt.iol.tviplayer.android.PlayerActivity;
import pt.iol.tviplayer.android.PlayerMobileActivity;
import pt.iol.tviplayer.android.R;
import pt.iol.tviplayer.android.listeners.BarraItemVideoListener;
import pt.iol.tviplayer.android.listeners.RefreshListener;
import pt.iol.tviplayer.android.model.ItemFragmentMultimedia;
import pt.iol.tviplayer.android.utils.Utils;
import pt.iol.utils.UtilsService;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class FragmentVideoAdapterTablet extends CustomAdapter<ItemFragmentMultimedia> implements StickyListHeadersAdapter{

    public SharedPreferences preferences;
    public ColorStateList selectedColor;
    public int unselectedColor;
    public ItemFragmentMultimedia.Tipo tipo;
    public BarraItemVideoListener barraListener;
    public RefreshListener refreshListener;
    /**
     * The open video. Building a header reads its episode list size, so it has to be non-null by
     * then. It also feeds the ad content URL and targeting.
     */
    public Multimedia multimedia;
    public FragmentActivity activity;
    public boolean darkBackground;

    /**
     * Backs getCount. The constructor swaps this empty list for the caller's list itself, so
     * changes the caller makes to that list change the count.
     */
    public List<ItemFragmentMultimedia> items3 = new ArrayList<>();
    /**
     * Set from the constructor's text argument and used as the main path of each ad unit id.
     */
    public String programName;

    public FragmentVideoAdapterTablet(FragmentActivity activity, Context context, Multimedia m, List<ItemFragmentMultimedia> items, ItemFragmentMultimedia.Tipo tipo, BarraItemVideoListener barraListener, RefreshListener refreshListener, boolean darkBackground, String text) {
        super(context, items, darkBackground);
        this.preferences = Utils.getPreferences(context);
        this.multimedia = m;
        selectedColor = context.getResources().getColorStateList(R.color.azulbranco);
        unselectedColor = context.getResources().getColor(R.color.branco);
        this.tipo = tipo;
        this.barraListener = barraListener;
        this.refreshListener = refreshListener;
        this.darkBackground = darkBackground;
        this.programName = text;
        this.activity = activity;
        items3 = items;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {

        // Ignores convertView and builds a new bar on each call, so the label and the tab colours
        // follow the current episode count and tipo field.
        return createBarra();

    }

    @Override
    public long getHeaderId(int position) {
        // One id for every position, so a single sticky header covers the whole list.
        return 1;
    }

    @Override
    public int getCount() {
        return items3.size();
    }

    @Override
    public ItemFragmentMultimedia getItem(int position) {
        // Narrows the parent's item to ItemFragmentMultimedia so getView can read its Tipo and
        // multimedia without casting at each use.
        return (ItemFragmentMultimedia) super.getItem(position);
    }

    @Override
    public int getItemViewType(int position) {

        // The Tipo ordinal is the view type; getViewTypeCount comes from the parent here.
        return getItem(position).getTipo().ordinal();
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // ask for more items when the list is close to its end
        if (position == getCount() - 3) {
            // Fires only when exactly the third-from-last position is bound. With 10 items that is
            // position 7, and it fires again on every rebind; with fewer than 3 items it never
            // fires.
            refreshListener.refresh();
        }
        if (getItemViewType(position) == ItemFragmentMultimedia.Tipo.BARRA.ordinal()) {
            // Bar items render as an empty layout, since the tabs live in the sticky header.
            return new LinearLayout(context);

        } else if(getItemViewType(position) == ItemFragmentMultimedia.Tipo.AD.ordinal()) {
            // Ad rows are not reused. The ad in a recycled row is destroyed, then each bind
            // inflates a new layout and sends a new ad request.
            if (convertView != null) {
                // Ad rows are never reused: the old ad is destroyed and createAdView builds and
                // requests a new one.
                Utils.destroyAdView(convertView);
            }
            return createAdView(position);

        } else if (getItemViewType(position) == ItemFragmentMultimedia.Tipo.ATUALIZAR.ordinal()) {
            return inflater.inflate(R.layout.progressbar, parent, false);
        } else if (getItemViewType(position) == ItemFragmentMultimedia.Tipo.ERRO.ordinal()) {
            // A recycled convertView for this type is already an error layout, so it is returned
            // unchanged.
            if (convertView == null) {
                return createErrorView();
            } else {
                return convertView;
            }

        }else{
            // Episode rows keep every card visible. With a dark background the row is painted
            // cinza_escuro; nothing resets this background on a recycled row.
            View v =  getEpisodeView(false, false, convertView, getItem(position).getMultimedia(), parent, false);
            if(darkBackground) {
                v.setBackgroundResource(R.color.cinza_escuro);
            }
            return v;

        }
    }

    private View createBarra(){
        View barraLayout = this.inflater.inflate(R.layout.playervideo_barra, null);

        TextView button = barraLayout.findViewById(R.id.pvb_buttonepisodios);
        button.setTypeface(Utils.getSemiBoldFont(context));
        // The label is program_episodes formatted with the episode count as a string, for example
        // 12 episodes pass "12".
        button.setText(context.getResources().getString(R.string.program_episodes,""+multimedia.getEpisodios().size()));
        // Both listeners capture this barraLayout, so a click restyles the header it was built
        // for.
        button.setOnClickListener(createTabListener(barraLayout, ItemFragmentMultimedia.Tipo.EPISODIOS));

        TextView button2 = barraLayout.findViewById(R.id.pvb_buttonpopulares);
        button2.setTypeface(Utils.getSemiBoldFont(context));
        button2.setText(context.getString(R.string.populares));
        button2.setOnClickListener(createTabListener(barraLayout, ItemFragmentMultimedia.Tipo.POPULARES));

        updateTabStyle(barraLayout,tipo);
        return barraLayout;
    }

    @NonNull
    private View.OnClickListener createTabListener(final View barraLayout, final ItemFragmentMultimedia.Tipo tipo) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(getTipo(FragmentVideoAdapterTablet.this).equals(tipo)){
                    return;
                }
                updateTabs(FragmentVideoAdapterTablet.this, barraLayout, tipo);
                getBarraListener(FragmentVideoAdapterTablet.this).onTipoSelected(tipo);

            }
        };
    }

    /**
     * Only the text colours change; the tab containers keep their inflated backgrounds. Any Tipo
     * other than EPISODIOS or POPULARES leaves the colours as they are.
     */
    private void updateTabStyle(View barraLayout, ItemFragmentMultimedia.Tipo tipo) {

        if (tipo.equals(ItemFragmentMultimedia.Tipo.EPISODIOS)) {
            setTabColors(barraLayout, R.id.pvb_buttonepisodios, R.id.pvb_buttonpopulares);
        } else if (tipo.equals(ItemFragmentMultimedia.Tipo.POPULARES)) {
            setTabColors(barraLayout, R.id.pvb_buttonpopulares, R.id.pvb_buttonepisodios);
        }

    }

    private void setTabColors(View view,@IdRes int idSelected,@IdRes int idUnselected){
        ((TextView)view.findViewById(idSelected)).setTextColor(selectedColor);
        ((TextView)view.findViewById(idUnselected)).setTextColor(unselectedColor);
    }

    /**
     * Same rule as the other adapter, with the positive case first. An ad is requested only with a
     * stored consent flag and no subscription; a null preferences object counts as no consent.
     */
    private View createAdView(int position){
        View adLayout = this.inflater.inflate(R.layout.ad_view, null);

        boolean consent = preferences != null ? preferences.getBoolean("consent", false) : false;

        FrameLayout containerView = adLayout.findViewById(R.id.view_list_item_ad_container);
        if (consent && !UserService.isSubscribed()) {
            final FrameLayout bannerAdHolder = adLayout.findViewById(R.id.view_list_item_ad_placeholder_banner);
            final FrameLayout rectangleAdHolder = adLayout.findViewById(R.id.view_list_item_ad_placeholder_mreq);
            AdManagerAdView mAdView = new AdManagerAdView(containerView.getContext());
            mAdView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

            // All four branches use MEDIUM_RECTANGLE and only pick the visible placeholder:
            // rectangle for wide or tablet layouts, banner otherwise. Any other activity sets no
            // size.
            if (activity instanceof PlayerMobileActivity) {
                if(((PlayerMobileActivity) activity).isWideLayout()){

                    mAdView.setAdSizes(AdSize.MEDIUM_RECTANGLE);
                    bannerAdHolder.setVisibility(View.GONE);
                    rectangleAdHolder.setVisibility(View.VISIBLE);
                }else{

                    mAdView.setAdSizes(AdSize.MEDIUM_RECTANGLE);
                    bannerAdHolder.setVisibility(View.VISIBLE);
                    rectangleAdHolder.setVisibility(View.GONE);
                }
            }else if (activity instanceof PlayerActivity) {
                if(((PlayerActivity) activity).isTablet()){

                    mAdView.setAdSizes(AdSize.MEDIUM_RECTANGLE);
                    bannerAdHolder.setVisibility(View.GONE);
                    rectangleAdHolder.setVisibility(View.VISIBLE);
                }else{

                    mAdView.setAdSizes(AdSize.MEDIUM_RECTANGLE);
                    bannerAdHolder.setVisibility(View.VISIBLE);
                    rectangleAdHolder.setVisibility(View.GONE);
                }
            }

            containerView.addView(mAdView, 0);
            // Hidden until onAdLoaded shows it and hides both placeholders; without a failure
            // callback, a failed load leaves the placeholder showing.
            mAdView.setVisibility(View.GONE);
            mAdView.setAdListener(new AdListener() {
                public void onAdClicked() {
                    super.onAdClicked();
                }

                public void onAdImpression() {
                    super.onAdImpression();
                }

                public void onAdLoaded() {
                    super.onAdLoaded();
                    mAdView.setVisibility(View.VISIBLE);
                    bannerAdHolder.setVisibility(View.GONE);
                    rectangleAdHolder.setVisibility(View.GONE);
                }

                public void onAdOpened() {
                    super.onAdOpened();
                }
            });

            String mainPath = programName;

            // The flag passed to bannerPath is true only for the ad row at position 3.
            mAdView.setAdUnitId(PublicityTags.bannerPath(mainPath, "listagem", position == 3 ? true : false));

            AdManagerAdRequest.Builder builder = new AdManagerAdRequest.Builder();
            if(multimedia != null) {
                String url = context.getResources().getString(R.string.partilhaVideo, multimedia.getId());
                if(url != null && !url.isEmpty()) {
                    builder.setContentUrl(url);
                }

                if(multimedia != null && !TextUtils.isEmpty(multimedia.getProgramTitle())) {
                    // Sends the normalized, lowercased program title as "programa" targeting; an
                    // empty title sends no key.
                    builder.addCustomTargeting("programa", UtilsService.normalize(multimedia.getProgramTitle(), true).toLowerCase());
                }
            }
            AdManagerAdRequest adRequest = builder.build();

            mAdView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            mAdView.loadAd(adRequest);

        }else{
            // no consent or subscribed user: collapse the ad view
            containerView.setLayoutParams(new FrameLayout.LayoutParams(0, 0));
            adLayout.setLayoutParams(new ViewGroup.LayoutParams(0, 0));
            adLayout.setVisibility(View.GONE);
            containerView.setVisibility(View.GONE);
        }

        return adLayout;
    }

    /**
     * Builds an error row with the refresh control hidden and the fixed service message in the
     * title typeface. With a dark background the layout is painted cinza_escuro and the text takes
     * unselectedColor, the same colour as the unselected tab.
     */
    private View createErrorView() {
        final View errorLayout = this.inflater.inflate(R.layout.errormessage, null);
        errorLayout.setVisibility(View.VISIBLE);
        errorLayout.findViewById(R.id.errorrefresh).setVisibility(View.GONE);
        TextView errorMessage = (TextView) errorLayout.findViewById(R.id.errormessage);
        errorMessage.setTypeface(this.titleTypeface);
        errorMessage.setText(R.string.service_message2);

        if(darkBackground) {
            errorLayout.setBackgroundResource(R.color.cinza_escuro);
            errorMessage.setTextColor(unselectedColor);
        }
        return errorLayout;
    }

    /**
     * These static accessors give the anonymous tab listener the adapter's tipo, tab restyling and
     * barra listener.
     */
    public static ItemFragmentMultimedia.Tipo getTipo(FragmentVideoAdapterTablet tablet) {
        return tablet.tipo;
    }

    public static void updateTabs(FragmentVideoAdapterTablet tablet, View view, ItemFragmentMultimedia.Tipo tipo) {
        tablet.updateTabStyle(view, tipo);
    }

    public static BarraItemVideoListener getBarraListener(FragmentVideoAdapterTablet tablet) {
        return tablet.barraListener;
    }

}
