/*
 * Backs a popular-videos list that has one sticky header, because every position returns header id
 * 1. The header holds a MainNewsTabView. Rows are either ad rows or episode views that
 * CustomHomeAdapter builds. getCount and getItem read items4, the adapter's own copy of the list,
 * which setItems replaces. The chosen tab is kept in selectedTab, starting at 3, and is applied
 * again each time the header is bound. Tab clicks are passed to tabSelectedListener.
 */
package pt.iol.tviplayer.android.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.admanager.AdManagerAdView;

import it.sephiroth.android.library.widget.AbsHListView;

import java.util.ArrayList;
import java.util.List;

import pt.iol.iolservice2.android.UserService;
import pt.iol.iolservice2.android.new_models.Multimedia;
import pt.iol.iolservice2.android.publicity.PublicityTags;
import pt.iol.tviplayer.android.MainActivity;
import pt.iol.tviplayer.android.R;
import pt.iol.tviplayer.android.utils.EdgeToEdgeUtils;
import pt.iol.tviplayer.android.utils.Utils;
import pt.iol.tviplayer.android.views.MainNewsTabView;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class PopularesGridAdapter extends CustomHomeAdapter<Multimedia> implements StickyListHeadersAdapter {
    /**
     * The constructor replaces this list with a copy of the items it is given, so later changes to
     * the caller's list are not seen here.
     */
    public List items4 = new ArrayList<>();
    public boolean isHighlighted;
    public SharedPreferences preferences;
    public boolean isCompact;
    public final MainActivity mainActivity;
    public int selectedTab;
    public MainNewsTabView.OnTabSelectedListener tabSelectedListener;

    public PopularesGridAdapter(MainActivity mainActivity, Context context, List items, boolean compact, boolean isHighlighted) {
        super(context, items, true);
        this.isCompact = compact;
        this.isHighlighted = isHighlighted;
        preferences = Utils.getPreferences(context);

        this.mainActivity = mainActivity;
        this.items4 = new ArrayList(items);
        this.selectedTab = 3;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            HeaderViewHolder holder = new HeaderViewHolder(parent);
            convertView = holder.asView();
            convertView.setTag(holder);
        }

        HeaderViewHolder holder = (HeaderViewHolder) convertView.getTag();

        // The listener is set again on each bind, so a click always updates this adapter's
        // selectedTab before it is passed on.
        holder.getTabView().setOnTabSelectedListener(new MainNewsTabView.OnTabSelectedListener() {
            @Override
            public void onTabSelected(int clickedTab) {
                selectedTab = clickedTab;
                if (tabSelectedListener != null) {
                    tabSelectedListener.onTabSelected(clickedTab);
                }
            }
        });

        // Applies the stored tab again so that a rebuilt or recycled header shows the last choice.
        holder.getTabView().selectTab(selectedTab, false);

        return convertView;
    }

    @Override
    public long getHeaderId(int position) {
        // Because the id is constant, every row falls under the same header.
        return 1;
    }

    public static class HeaderViewHolder {

        public final MainNewsTabView tabView;

        public HeaderViewHolder(ViewGroup parent) {
            this.tabView = new MainNewsTabView(parent.getContext());
        }

        public MainNewsTabView getTabView() {
            return tabView;
        }

        public View asView() {
            return tabView;
        }
    }

    @Override
    public int getViewTypeCount() {
        // Type 0 is an episode and type 1 is an ad, matching getItemViewType.
        return 2;
    }


    @Override
    public int getCount() {
        return items4.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (getItem(position).isAd())
            return 1;
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (getItemViewType(position) == 1) {
            // Ad rows are not reused. The ad in a recycled row is destroyed, then each bind builds
            // and loads a new ad. isCompact is passed as isGridMode.
            if (convertView != null) {
                Utils.destroyAdView(convertView);
            }
            // The position is passed on so that createAdView can choose the ad unit.
            return createAdView(isCompact, position);
        }
        return getEpisodeView(isHighlighted, isCompact, convertView, getItem(position), parent, false);
    }

    public final View createAdView(boolean isGridMode, int position) {
        View view = inflater.inflate(R.layout.ad_view, null);
        // The horizontal margins are applied before the consent check, so they are set even on
        // collapsed rows.
        EdgeToEdgeUtils.applyHorizontalMargins(view, true, true);

        // Consent is read from the "consent" preference. If there are no preferences or the key is
        // missing, this counts as no consent.
        boolean consent = preferences != null ? preferences.getBoolean("consent", false) : false;

        final FrameLayout adContainer = (FrameLayout) view.findViewById(R.id.view_list_item_ad_container);
        // Without consent, or for subscribed users, the ad row collapses to nothing
        if (!consent || UserService.isSubscribed()) {
            // Zero-size params on both the container and the root, along with GONE, make the row
            // take no space.
            adContainer.setLayoutParams(new FrameLayout.LayoutParams(0, 0));

            view.setLayoutParams(new AbsHListView.LayoutParams(0, 0));
            view.setVisibility(View.GONE);
            adContainer.setVisibility(View.GONE);

            return view;
        }

        final FrameLayout bannerPlaceholder = (FrameLayout) view.findViewById(R.id.view_list_item_ad_placeholder_banner);
        final FrameLayout mreqPlaceholder = (FrameLayout) view.findViewById(R.id.view_list_item_ad_placeholder_mreq);

        final AdManagerAdView adView = new AdManagerAdView(adContainer.getContext());

        adView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        // Both branches request MEDIUM_RECTANGLE. Tablets show the mreq placeholder and get a
        // black background only outside grid mode. Phones show the banner placeholder on light
        // grey.
        if (mainActivity.isTablet()) {
            adView.setAdSizes(AdSize.MEDIUM_RECTANGLE);
            if (!isGridMode) {
                adContainer.setBackgroundColor(context.getResources().getColor(R.color.preto));
            }
            bannerPlaceholder.setVisibility(View.GONE);
            mreqPlaceholder.setVisibility(View.VISIBLE);
        } else {
            adView.setAdSizes(AdSize.MEDIUM_RECTANGLE);
            adContainer.setBackgroundColor(context.getResources().getColor(R.color.cinza_claro));
            bannerPlaceholder.setVisibility(View.VISIBLE);
            mreqPlaceholder.setVisibility(View.GONE);
        }

        // The new ad view becomes the container's first child and stays hidden until onAdLoaded.
        adContainer.addView(adView, 0);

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
            public void onAdFailedToLoad(LoadAdError errorCode) {
                super.onAdFailedToLoad(errorCode);
                // On failure the whole container is hidden, placeholder included.
                adContainer.setVisibility(View.GONE);
            }

            @Override
            public void onAdImpression() {
                super.onAdImpression();
            }

            public void onAdLoaded() {
                super.onAdLoaded();

                // On success the ad is shown and both placeholders are hidden.
                adView.setVisibility(View.VISIBLE);
                bannerPlaceholder.setVisibility(View.GONE);
                mreqPlaceholder.setVisibility(View.GONE);
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }
        });


        // The last argument is true only for the ad at position 3.
        adView.setAdUnitId(PublicityTags.bannerPath("hp", "hp", position == 3));

        final AdManagerAdRequest adRequest = new AdManagerAdRequest.Builder()
                .build();

        adView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        adView.loadAd(adRequest);

        return view;
    }

    @Override
    public Multimedia getItem(int position) {
        // The cast throws if items4 holds anything other than Multimedia.
        return (Multimedia) items4.get(position);
    }

    public void setTabSelectedListener(MainNewsTabView.OnTabSelectedListener tabSelectedListener) {
        this.tabSelectedListener = tabSelectedListener;
    }

    /**
     * Clears the list and refills it in place, then notifies so the list rebinds its visible rows.
     */
    public void setItems(List popularVideos) {
        items4.clear();
        items4.addAll(popularVideos);
        notifyDataSetChanged();
    }
}
