/*
 * Fills a list-style grid in which some Multimedia entries are ad slots, mixing episode cards with
 * ad cells. getView sorts each position by isAd, building ad cells fresh through createAdView and
 * handing cards to the inherited bindCardView. It also asks the RefreshListener for more data when
 * the third-from-last position is drawn. New data arrives through appendItems, which grows the
 * same list that getCount measures. An ad is requested only when the stored consent flag is true
 * and the user is not subscribed; otherwise the ad cell collapses to zero size.
 */
package pt.iol.tviplayer.android.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.admanager.AdManagerAdView;

import java.util.ArrayList;
import java.util.List;

import pt.iol.iolservice2.android.UserService;
import pt.iol.iolservice2.android.new_models.Multimedia;
import pt.iol.iolservice2.android.publicity.PublicityTags;
import pt.iol.tviplayer.android.MainActivity;
import pt.iol.tviplayer.android.R;
import pt.iol.tviplayer.android.listeners.RefreshListener;
import pt.iol.tviplayer.android.utils.Utils;

public class UltimosGridAdapter extends PesquisaCustomAdapter<Multimedia> {


    /**
     * Points at the very list passed to the constructor, so appendItems also adds to the caller's
     * list, and getCount reflects every change to it.
     */
    public List items5 = new ArrayList();
    public final RefreshListener refreshListener;
    public final MainActivity activity;
    public SharedPreferences preferences;
    /**
     * Position whose ad cell is flagged when the ad unit path is built; the constructor replaces
     * the default with its argument.
     */
    public int adPosition = 3;

    public UltimosGridAdapter(MainActivity activity, Context context, List items, RefreshListener refreshListener, int adPosition) {
        super(context, items, false);
        // createAdView checks this for null and treats a missing store as no consent.
        preferences = Utils.getPreferences(context);
        this.refreshListener = refreshListener;
        this.activity = activity;
        this.adPosition = adPosition;
        this.items5 = items;
    }

    private static final int VIEW_TYPE_ITEM = 0;
    private static final int VIEW_TYPE_AD = 1;

    @Override
    public int getCount() {
        return items5.size();
    }

    @Override
    public int getViewTypeCount() {
        // Two view types keep ad cells and episode cards in separate recycling pools, so the list
        // only offers a convertView of the same type as the position.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Every item must be a Multimedia; any other element throws ClassCastException here.
        if (((Multimedia) getItem(position)).isAd()) return VIEW_TYPE_AD;
        else return VIEW_TYPE_ITEM;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        int viewType = getItemViewType(position);
        // With 20 items, drawing position 17 calls refresh. It fires again each time that position
        // is redrawn, and never for lists under 3 items, because the target index is then
        // negative.
        if (position == items5.size() - 3) {
            refreshListener.refresh();
        }
        if (viewType == VIEW_TYPE_AD) {
            // Ad cells are not reused. The ad in a recycled cell is destroyed, then each redraw
            // builds a fresh cell and starts a new ad request.
            if (convertView != null) {
                Utils.destroyAdView(convertView);
            }
            return createAdView(position);
        } else {
            return bindCardView(convertView, parent, (Multimedia) getItem(position));
        }
    }

    /**
     * Adding items moves the refresh threshold to the new third-from-last position.
     */
    public void appendItems(List list) {
        items5.addAll(list);
        notifyDataSetChanged();
    }

    public final View createAdView(int position) {
        // Inflated without a parent, so the root's layout params from the XML are not applied.
        View convertView = inflater.inflate(R.layout.ad_view, null);
        final View rootLayout = convertView;
        boolean hasConsent = false;
        if(preferences!=null)
            hasConsent = preferences.getBoolean("consent", false);
        final FrameLayout adMGettContainer = convertView.findViewById(R.id.view_list_item_ad_container);
        // A null preferences store leaves hasConsent false, which also takes the collapsed branch.
        if (hasConsent && !UserService.isSubscribed()) {
            final FrameLayout placeholderHorizontal =
                    convertView.findViewById(R.id.view_list_item_ad_placeholder_banner);
            final FrameLayout placeholderMrecReq =
                    convertView.findViewById(R.id.view_list_item_ad_placeholder_mreq);
            final AdManagerAdView adView = new AdManagerAdView(adMGettContainer.getContext());
            adView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            // Both branches request a medium rectangle and differ only in the placeholder they
            // hide: tablets keep the mrec placeholder, phones keep the banner one.
            if (activity.isTablet()) {
                adView.setAdSizes(AdSize.MEDIUM_RECTANGLE);
                placeholderHorizontal.setVisibility(View.GONE);
            } else {
                adView.setAdSizes(AdSize.MEDIUM_RECTANGLE);
                placeholderMrecReq.setVisibility(View.GONE);
            }
            // Inserted at index 0 and kept GONE until onAdLoaded, so the remaining placeholder
            // fills the cell while the request runs.
            adMGettContainer.addView(adView, 0);
            adView.setVisibility(View.GONE);

            adView.setAdListener(new AdListener() {

                @Override
                public void onAdClicked() {
                    super.onAdClicked();
                }

                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                }

                @Override
                public void onAdFailedToLoad(@NonNull LoadAdError adError) {
                    super.onAdFailedToLoad(adError);
                    // Hides the container holding the ad view; the root cell's own visibility is
                    // left unchanged.
                    adMGettContainer.setVisibility(View.GONE);
                }

                @Override
                public void onAdImpression() {
                    super.onAdImpression();
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    // Reveals the root and the ad, then hides both placeholders, whichever one the
                    // size branch left visible.
                    rootLayout.setVisibility(View.VISIBLE);
                    adView.setVisibility(View.VISIBLE);
                    placeholderHorizontal.setVisibility(View.GONE);
                    placeholderMrecReq.setVisibility(View.GONE);
                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                }
            });
            // The third argument is true only for the cell at adPosition, so every other ad cell
            // gets the unflagged path.
            adView.setAdUnitId(PublicityTags.bannerPath("ultimos", "listagem", position == adPosition));
            AdManagerAdRequest adRequest;
            adRequest = new AdManagerAdRequest.Builder().build();
            adView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            adView.loadAd(adRequest);

        } else {
            // Zero-size params together with GONE make the cell take no room in the list when no
            // ad may be shown.
            adMGettContainer.setLayoutParams(new FrameLayout.LayoutParams(0, 0));
            rootLayout.setLayoutParams(new ViewGroup.LayoutParams(0, 0));
            rootLayout.setVisibility(View.GONE);
            adMGettContainer.setVisibility(View.GONE);

        }

        return convertView;
    }
}
