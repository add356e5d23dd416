/*
 * Feeds a sticky-header list shown next to the video player. It has a single header bar with two
 * tabs, then one row per item whose kind is picked from the item's Tipo: episode, ad, loading
 * spinner, error message or empty bar. The list given to the constructor is kept in items2 and
 * grown by addItems, and getView asks refreshListener for more items as binding nears the end. A
 * tab click restyles the header and passes the chosen Tipo to barraListener. Ad rows build a fresh
 * Ad Manager view on every bind and load it only with stored consent and no subscription.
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

public class FragmentVideoAdapter extends CustomVODAdapter<ItemFragmentMultimedia> implements StickyListHeadersAdapter {

    /**
     * Read for the "consent" flag each time an ad row is built; a null value counts as no consent.
     */
    public SharedPreferences preferences;
    /**
     * The selected tab's text takes this colour state list and the other tab takes
     * unselectedColor; setTabColors applies both in one call.
     */
    public ColorStateList selectedColor;
    public int unselectedColor;
    /**
     * Tab styled as selected whenever a header is built, and the value a tab click compares
     * against; only the constructor sets it.
     */
    public ItemFragmentMultimedia.Tipo tipo;
    public BarraItemVideoListener barraListener;
    public RefreshListener refreshListener;
    /**
     * The video currently open. Its id decides which episode card is hidden on non-tablet layouts,
     * and it feeds the ad content URL and the program targeting.
     */
    public Multimedia multimedia;
    public FragmentActivity activity;
    public boolean darkBackground;

    /**
     * Backs getCount and receives addItems. The constructor replaces this empty list with the
     * caller's list itself, so additions made here also appear in the caller's list.
     */
    public List<ItemFragmentMultimedia> items2 = new ArrayList<>();

    /**
     * programName goes into an inherited field and becomes the main path of every ad unit id.
     * darkBackground is passed to the parent and also kept here.
     */
    public FragmentVideoAdapter(FragmentActivity activity, Context context, Multimedia m, List<ItemFragmentMultimedia> items, ItemFragmentMultimedia.Tipo tipo, BarraItemVideoListener barraListener, RefreshListener refreshListener, boolean darkBackground, String programName) {
        super(context, items, darkBackground);
        this.preferences = Utils.getPreferences(context);
        this.multimedia = m;
        selectedColor = context.getResources().getColorStateList(R.color.azulbranco);
        unselectedColor = context.getResources().getColor(R.color.branco);
        this.tipo = tipo;
        this.barraListener = barraListener;
        this.refreshListener = refreshListener;
        this.darkBackground = darkBackground;
        this.activity = activity;
        this.programName = programName;

        items2 = items;
    }

    /**
     * Ignores convertView and builds a new bar on every call, so the tab styling always follows
     * the current tipo field.
     */
    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {

        return createBarra();
    }

    /**
     * Every position shares id 1, so the list shows a single sticky header above all rows.
     */
    @Override
    public long getHeaderId(int position) {
        return 1;
    }

    @Override
    public int getCount() {
        return items2.size();
    }

    /**
     * The Tipo ordinal serves as the view type. getViewTypeCount returns the number of Tipo
     * values, so each ordinal is a valid type.
     */
    @Override
    public int getItemViewType(int position) {

        return getItem(position).getTipo().ordinal();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // ask for more items when the list is close to its end
        if (position == getCount() - 3) {
            // Fires on equality, not on a range. With 20 items it fires when position 17 is bound,
            // and again each time that row is rebound. With fewer than 3 items the target is
            // negative and it never fires.
            refreshListener.refresh();
        }
        // Each branch compares the view type with one Tipo ordinal; any Tipo not listed here falls
        // through to the episode row.
        if (getItemViewType(position) == ItemFragmentMultimedia.Tipo.BARRA.ordinal()) {
            // Bar items render as an empty layout; the tab bar the user sees is the sticky header.
            return new LinearLayout(context);
        } else if (getItemViewType(position) == ItemFragmentMultimedia.Tipo.AD.ordinal()) {
            // Ad rows are not reused. The ad in a recycled row is destroyed, then each bind
            // inflates a new layout and sends a new ad request.
            if (convertView != null) {
                Utils.destroyAdView(convertView);
            }
            return createAdView(position);
        } else if (getItemViewType(position) == ItemFragmentMultimedia.Tipo.ATUALIZAR.ordinal()) {
            return inflater.inflate(R.layout.progressbar, parent, false);
        } else if (getItemViewType(position) == ItemFragmentMultimedia.Tipo.ERRO.ordinal()) {
            // ListView only hands back a convertView of the same view type, so a non-null one here
            // is already an error layout with the same fixed text.
            if (convertView == null) {
                return createErrorView();
            } else {
                return convertView;
            }
        } else {
            // Episode rows do reuse convertView, which is why both visibility branches below set
            // the card: a recycled row may still carry a hidden card from its previous item.
            View v = getEpisodeView(false, false, convertView, getItem(position).getMultimedia(), parent, false);

            // hide the card of the episode that is currently playing
            if (!isTablet) {
                // Compares the row's video id with the open video's id; a row with no multimedia
                // keeps its card visible.
                if (getItem(position).getMultimedia() != null && (getItem(position).getMultimedia().getId()).equals(multimedia.getId())) {
                    v.findViewById(R.id.episodio_card).setVisibility(View.GONE);
                } else {
                    v.findViewById(R.id.episodio_card).setVisibility(View.VISIBLE);
                }
            }

            return v;
        }
    }

    private View createBarra() {
        // Inflated with a null parent, so layout params on the XML root are not applied.
        View barraLayout = this.inflater.inflate(R.layout.playervideo_barra, null);

        TextView button = barraLayout.findViewById(R.id.pvb_buttonepisodios);
        button.setTypeface(Utils.getSemiBoldFont(context));
        button.setText(R.string.program_episode);
        // Both tab listeners capture this same barraLayout, so a click restyles the header it
        // belongs to.
        button.setOnClickListener(createTabListener(barraLayout, ItemFragmentMultimedia.Tipo.EPISODIOS));

        TextView button2 = barraLayout.findViewById(R.id.pvb_buttonpopulares);
        button2.setTypeface(Utils.getSemiBoldFont(context));
        button2.setText(context.getString(R.string.populares));
        button2.setOnClickListener(createTabListener(barraLayout, ItemFragmentMultimedia.Tipo.POPULARES));
        updateTabStyle(barraLayout,tipo);
        return barraLayout;
    }

    @NonNull
    public final View.OnClickListener createTabListener(View view, ItemFragmentMultimedia.Tipo tipo) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(getTipo(FragmentVideoAdapter.this).equals(tipo)){
                    return;
                }
                updateTabs(FragmentVideoAdapter.this, view, tipo);
                getBarraListener(FragmentVideoAdapter.this).onTipoSelected(tipo);

            }
        };
    }

    /**
     * For EPISODIOS or POPULARES, swaps the background drawables of the two tab containers and the
     * text colours. The popular tab's container is pvh_layoutpopulares and the episodes tab's is
     * pvh_layoutultimos. Any other Tipo leaves the bar as inflated.
     */
    public final void updateTabStyle(View barraLayout,ItemFragmentMultimedia.Tipo tipo) {

        if (tipo.equals(ItemFragmentMultimedia.Tipo.EPISODIOS)) {
            barraLayout.findViewById(R.id.pvh_layoutpopulares).setBackground(context.getResources().getDrawable(R.drawable.unselected_card_rounded));
            barraLayout.findViewById(R.id.pvh_layoutultimos).setBackground(context.getResources().getDrawable(R.drawable.program_season_tab_shape));
            setTabColors(barraLayout, R.id.pvb_buttonepisodios, R.id.pvb_buttonpopulares);
        } else if (tipo.equals(ItemFragmentMultimedia.Tipo.POPULARES)) {
            barraLayout.findViewById(R.id.pvh_layoutultimos).setBackground(context.getResources().getDrawable(R.drawable.unselected_card_rounded));
            barraLayout.findViewById(R.id.pvh_layoutpopulares).setBackground(context.getResources().getDrawable(R.drawable.program_season_tab_shape));
            setTabColors(barraLayout, R.id.pvb_buttonpopulares, R.id.pvb_buttonepisodios);
        }

    }

    public final void setTabColors(View view, @IdRes int idSelected, @IdRes int idUnselected) {
        ((TextView) view.findViewById(idSelected)).setTextColor(selectedColor);
        ((TextView) view.findViewById(idUnselected)).setTextColor(unselectedColor);
    }

    /**
     * Appends to the shared list and ignores null. It does not call notifyDataSetChanged itself.
     */
    public void addItems(List<ItemFragmentMultimedia> items) {
        if (items != null) {
            items2.addAll(items);
        }
    }

    /**
     * Builds a new ad row on every call. With no stored consent, null preferences or a subscribed
     * user, it returns a 0 by 0 layout marked GONE and sends no request. Otherwise an Ad Manager
     * view is added hidden to the container, and a placeholder stays visible until the ad loads.
     */
    public final View createAdView(int position) {
        View adLayout = this.inflater.inflate(R.layout.ad_view, null);

        // check if user consent
        boolean consent = preferences != null ? preferences.getBoolean("consent", false) : false;

        FrameLayout containerView = adLayout.findViewById(R.id.view_list_item_ad_container);
        if (!consent || UserService.isSubscribed()) {
            // user didn't consent or is subscribed so should remove the view from the layout
            containerView.setLayoutParams(new FrameLayout.LayoutParams(0, 0));
            adLayout.setLayoutParams(new ViewGroup.LayoutParams(0, 0));
            adLayout.setVisibility(View.GONE);
            containerView.setVisibility(View.GONE);
            return adLayout;
        }

        final FrameLayout bannerAdHolder = adLayout.findViewById(R.id.view_list_item_ad_placeholder_banner);
        final FrameLayout rectangleAdHolder = adLayout.findViewById(R.id.view_list_item_ad_placeholder_mreq);

        AdManagerAdView mAdView = new AdManagerAdView(containerView.getContext());
        mAdView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        // Every branch sets MEDIUM_RECTANGLE; they differ only in the placeholder shown. Wide or
        // tablet layouts show the rectangle placeholder, the others show the banner. For any other
        // activity no size is set and both placeholders keep their inflated visibility.
        if (activity instanceof PlayerMobileActivity) {
            if (((PlayerMobileActivity) activity).isWideLayout()) {

                mAdView.setAdSizes(AdSize.MEDIUM_RECTANGLE);
                bannerAdHolder.setVisibility(View.GONE);
                rectangleAdHolder.setVisibility(View.VISIBLE);
            } else {

                mAdView.setAdSizes(AdSize.MEDIUM_RECTANGLE);
                bannerAdHolder.setVisibility(View.VISIBLE);
                rectangleAdHolder.setVisibility(View.GONE);
            }
        } else if (activity instanceof PlayerActivity) {
            if (((PlayerActivity) activity).isTablet()) {

                mAdView.setAdSizes(AdSize.MEDIUM_RECTANGLE);
                bannerAdHolder.setVisibility(View.GONE);
                rectangleAdHolder.setVisibility(View.VISIBLE);

            } else {

                mAdView.setAdSizes(AdSize.MEDIUM_RECTANGLE);
                bannerAdHolder.setVisibility(View.VISIBLE);
                rectangleAdHolder.setVisibility(View.GONE);
            }
        }

        containerView.addView(mAdView, 0);
        // Stays hidden until onAdLoaded swaps it in for both placeholders. No failure callback is
        // overridden, so if loading fails the placeholder stays as set above.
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

        // The ad unit path is built from the program name and the fixed section "listagem"; the
        // last argument is true only when this ad row sits at position 3.
        mAdView.setAdUnitId(PublicityTags.bannerPath(mainPath, "listagem", position == 3 ? true : false));

        AdManagerAdRequest.Builder builder = new AdManagerAdRequest.Builder();

        if (multimedia != null) {
            // The content URL is the partilhaVideo string formatted with the open video's id.
            String url = context.getResources().getString(R.string.partilhaVideo, multimedia.getId());

            if (url != null && !url.isEmpty()) {
                builder.setContentUrl(url);
            }

            if (multimedia != null && !TextUtils.isEmpty(multimedia.getProgramTitle())) {
                // The program title is normalized and lowercased before being sent as the
                // "programa" targeting value; an empty or null title sends no key.
                builder.addCustomTargeting("programa", UtilsService.normalize(multimedia.getProgramTitle(), true).toLowerCase());
            }
        }

        AdManagerAdRequest adRequest = builder.build();

        mAdView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        mAdView.loadAd(adRequest);
        return adLayout;
    }

    @Override
    public int getViewTypeCount() {
        return ItemFragmentMultimedia.Tipo.values().length;
    }


    /**
     * Inflates a fresh error row with the refresh control hidden and the fixed service message in
     * the light typeface. getView only calls it when no error view can be recycled.
     */
    public final View createErrorView() {
        final View errorLayout = this.inflater.inflate(R.layout.errormessage, null);
        errorLayout.setVisibility(View.VISIBLE);
        errorLayout.findViewById(R.id.errorrefresh).setVisibility(View.GONE);
        TextView errorMessage = (TextView) errorLayout.findViewById(R.id.errormessage);
        errorMessage.setTypeface(this.lightTypeface);
        errorMessage.setText(R.string.service_message2);
        return errorLayout;
    }

    /**
     * These static accessors let the anonymous tab listener reach the adapter's tipo, tab
     * restyling and barra listener.
     */
    public static ItemFragmentMultimedia.Tipo getTipo(FragmentVideoAdapter adapter) {
        return adapter.tipo;
    }

    public static void updateTabs(FragmentVideoAdapter adapter, View view, ItemFragmentMultimedia.Tipo tipo) {
        adapter.updateTabStyle(view, tipo);
    }

    public static BarraItemVideoListener getBarraListener(FragmentVideoAdapter adapter) {
        return adapter.barraListener;
    }
}
