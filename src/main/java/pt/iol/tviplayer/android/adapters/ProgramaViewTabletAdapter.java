/*
 * Lists a programme's videos on a tablet, mixing video cards with advert rows wherever an item
 * reports isAd. getView asks the refresh listener for more data when the sixth-from-last position
 * is drawn, then builds either an episode card through the base getEpisodio or a newly inflated ad
 * row. Ad rows load an Ad Manager banner only when stored consent is true and the user is not
 * subscribed, targeted by the programme's title and share URL; otherwise the row collapses to zero
 * size. With exactly one video the card is widened.
 */
package pt.iol.tviplayer.android.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.admanager.AdManagerAdView;

import java.util.ArrayList;
import java.util.List;

import pt.iol.iolservice2.android.UserService;
import pt.iol.iolservice2.android.model.tvi.Programa;
import pt.iol.iolservice2.android.new_models.Multimedia;
import pt.iol.iolservice2.android.publicity.PublicityTags;
import pt.iol.tviplayer.android.CustomActivity;
import pt.iol.tviplayer.android.R;
import pt.iol.tviplayer.android.listeners.RefreshListener;
import pt.iol.tviplayer.android.utils.Utils;
import pt.iol.utils.UtilsService;

public class ProgramaViewTabletAdapter extends CustomAdapter<Multimedia> {

    /**
     * View type ids; ITEM_MAX is the number of types reported to the list.
     */
    private static final int ITEM_VIDEO = 0;
    private static final int ITEM_AD = 1;
    private static final int ITEM_MAX = 2;
    private static final int AD_INTERVAL = 5;
    /**
     * Holds the same list passed to the base class, and getCount reads its size.
     */
    private List<Multimedia> videos = new ArrayList<>();
    SharedPreferences sharedPreferences;

    private RefreshListener refreshListener;
    private CustomActivity activity;
    private String titulo;
    private Programa programa;
    private boolean showNumEpisodio;

    public ProgramaViewTabletAdapter(CustomActivity activity, Context context, List<Multimedia> videos, boolean isTablet, RefreshListener refreshListener, boolean showNumEpisodio, String tituloPrograma, Programa programa) {
        super(context, videos, isTablet);
        sharedPreferences = Utils.getMySharedPreferences(context);
        this.refreshListener = refreshListener;
        this.activity = activity;
        this.titulo = tituloPrograma;
        this.programa = programa;
        this.showNumEpisodio = showNumEpisodio;

        // A single video gets a wide card of screen width minus 400 dp. At density 2.0 that is
        // 1920 - 800 = 1120 px, and the card height is derived from that width.
        if (videos.size() == 1) {
            imageWidth = Utils.getScreenWidth((Activity) context) - (int) Utils.convertDpToPixel(400, context);
            cardHeight = Utils.getCardHeight((Activity) context, imageWidth);
        }
        this.videos = videos;
    }

    @Override
    public int getItemViewType(int position) {
        // getItem must not return null here, since isAd is called on it.
        final Multimedia media = getItem(position);
        if (media.isAd()) {
            return ITEM_AD;
        } else {
            return ITEM_VIDEO;
        }
    }

    @Override
    public int getViewTypeCount() {
        return ITEM_MAX;
    }

    @Override
    public int getCount() {
        return videos.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        // The trigger is count minus 6, for example position 14 of 20; a list with fewer than six
        // items never triggers it.
        if (position == getCount() - 6)
            refreshListener.refresh();
        if (type == ITEM_AD) {
            // Ad rows ignore convertView and are inflated anew on every call, so a loaded ad view
            // is never reused for another row.
            return getAd(position);
        } else {
            return getEpisodio(false, false, convertView, getItem(position), parent, true, showNumEpisodio);
        }
    }


    private View getAd(int position) {
        // Inflated without a parent, so no layout params come from a root; the collapse branch
        // sets them explicitly.
        View convertView = layoutInflater.inflate(R.layout.ad_view, null);
        boolean consent = false;
        // Missing preferences count as no consent.
        if (sharedPreferences != null)
            consent = sharedPreferences.getBoolean("consent", false);

        final FrameLayout containerFrameLayout = convertView.findViewById(R.id.view_list_item_ad_container);
        final FrameLayout placeholderFrameLayoutBanner = convertView.findViewById(R.id.view_list_item_ad_placeholder_banner);
        final FrameLayout placeholderFrameLayoutMreq = convertView.findViewById(R.id.view_list_item_ad_placeholder_mreq);

        // An ad needs both stored consent and a non-subscribed user; otherwise the row is
        // collapsed.
        if (consent && !UserService.isSubscribed()) {
            final AdManagerAdView publisherAdView = new AdManagerAdView(containerFrameLayout.getContext());
            publisherAdView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            if (activity.isTabletMode())
                publisherAdView.setAdSizes(AdSize.MEDIUM_RECTANGLE);
            else
                publisherAdView.setAdSizes(AdSize.MEDIUM_RECTANGLE);
            // The ad view is inserted at index 0 of the container and stays hidden until
            // onAdLoaded, while the placeholder for the current mode fills the slot.
            containerFrameLayout.addView(publisherAdView, 0);
            publisherAdView.setVisibility(View.GONE);

            if (activity.isTabletMode()) {
                placeholderFrameLayoutBanner.setVisibility(View.GONE);
                placeholderFrameLayoutMreq.setVisibility(View.VISIBLE);
            } else {
                placeholderFrameLayoutBanner.setVisibility(View.VISIBLE);
                placeholderFrameLayoutMreq.setVisibility(View.GONE);
            }

            publisherAdView.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                }

                @Override
                public void onAdFailedToLoad(LoadAdError errorCode) {
                    // On failure the whole container is hidden, placeholders included.
                    super.onAdFailedToLoad(errorCode);
                    // Hide the whole ad block
                    containerFrameLayout.setVisibility(View.GONE);
                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    // Once loaded, the ad is shown and both placeholders are hidden.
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

            // The last argument is true only for position 5: an ad there gets the flag, an ad at
            // 11 does not.
            publisherAdView.setAdUnitId(PublicityTags.getAdUnitBanner(titulo, "listagem", position == 5));

            AdManagerAdRequest.Builder builder = new AdManagerAdRequest.Builder();

            if (programa != null) {
                // The content URL is formatted from the partilhaPrograma string with the
                // normalised title and the id, and is applied only when non-empty.
                final String contentUrl = context.getResources().getString(R.string.partilhaPrograma, UtilsService.normalizeString(programa.getTitulo()), programa.getId());
                if (contentUrl != null && !contentUrl.isEmpty())
                    builder.setContentUrl(contentUrl);

                // Adds the "programa" targeting key with the normalised, lower-cased title,
                // skipped when the title is null or empty.
                if (!TextUtils.isEmpty(programa.getTitulo()))
                    builder.addCustomTargeting("programa", UtilsService.normalizeString(programa.getTitulo(), true).toLowerCase());
            }

            AdManagerAdRequest request = builder.build();
            publisherAdView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            publisherAdView.loadAd(request);
        } else {
            // Zero-size params on both container and row, plus GONE, keep a consent-less row from
            // taking space in the list.
            containerFrameLayout.setLayoutParams(new FrameLayout.LayoutParams(0, 0));
            convertView.setLayoutParams(new ViewGroup.LayoutParams(0, 0));
            convertView.setVisibility(View.GONE);
            containerFrameLayout.setVisibility(View.GONE);
        }
        return convertView;
    }
}
