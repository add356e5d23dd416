/*
 * Shows a program's episode cards on tablets as a RecyclerView list, with ad rows mixed in. Each
 * ItemProgramaView's Tipo ordinal is its view type. AD rows inflate ad_view and bind through
 * AdViewHolder. Every other type inflates episodio_card and binds through VideoViewHolder. Items
 * arrive through addNew, which replaces the list, or addMore, which appends to it. Neither method
 * signals RecyclerView, so the caller does that afterwards. A card click is passed to the owning
 * fragment's onEpisodioClick when that fragment is a ProgramTabletFragment or a
 * SeasonEpisodesTabletFragment.
 */
package pt.iol.tviplayer.android.programas;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.admanager.AdManagerAdView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import pt.iol.iolservice2.android.IOLService2Volley;
import pt.iol.iolservice2.android.UserService;
import pt.iol.iolservice2.android.new_models.Multimedia;
import pt.iol.iolservice2.android.new_models.NewProgramDetails;
import pt.iol.iolservice2.android.publicity.PublicityTags;
import pt.iol.tviplayer.android.CustomActivity;
import pt.iol.tviplayer.android.R;
import pt.iol.tviplayer.android.model.ItemProgramaView;
import pt.iol.tviplayer.android.utils.Utils;
import pt.iol.utils.UtilsService;

/**
 * Layout sizes, fonts and colours are all resolved once in the constructor and reused by every
 * bind.
 */
public class ProgramTabletAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final CustomActivity activity;
    private final String titulo;
    private final Context context;
    /**
     * Positions from RecyclerView index this list directly, so its order is the on-screen order,
     * ad rows included.
     */
    private List<ItemProgramaView> programItems = new ArrayList<>();

    private final Fragment fragment;
    private final ColorStateList corAzul;
    private final int corBranca;
    protected int azul;
    protected Typeface font;
    protected Typeface fontIcones;
    protected Typeface fontNormal;
    /**
     * darkTheme is set to false in the constructor and never changed here, so every check on it
     * takes the light-theme branch.
     */
    protected boolean isFirst, isTabletFull, isTabletSeven, darkTheme, isTabletMode;
    protected int imageWidth;
    protected int placeHolder;
    protected int cardHeightImage;
    protected int cardHeightEpisode;
    boolean showNumEpisodio;
    ItemProgramaView.Tipo tipo;
    /**
     * Static and shared by all instances, with a Portuguese locale; its output passes through
     * getDataMaiuscula, so month and weekday casing comes from that method rather than the locale.
     */
    public static SimpleDateFormat sdfData = new SimpleDateFormat("E, d MMM yyyy", new Locale("PT"));
    /**
     * Used only to compare against an ad row's position when choosing the ad unit id; it does not
     * place ads in the list, whose ad rows come from the supplied items.
     */
    private static final int AD_INTERVAL = 4;
    private final NewProgramDetails programa;
    private String editTextString;

    /**
     * The context is cast to Activity for screen measurement, so it must be an Activity. The
     * fragment's type decides both tipo and where card clicks are sent.
     */
    public ProgramTabletAdapter(CustomActivity act, Context context, boolean showNumEpisodio, String titulo, NewProgramDetails programa, Fragment fragment) {
        super();
        this.context = context;
        this.activity = act;
        this.fragment = fragment;
        this.isFirst = true;
        this.titulo = titulo;
        this.programItems = new ArrayList<>();
        this.programa = programa;
        this.showNumEpisodio = showNumEpisodio;
        // For any other fragment type, tipo stays null.
        if (fragment instanceof ProgramTabletFragment) {
            this.tipo = ((ProgramTabletFragment) fragment).tipo;
        }

        this.azul = context.getResources().getColor(R.color.azul);
        this.font = Utils.getFont(context);
        this.fontIcones = Utils.getFontIcones(context);
        this.fontNormal = Utils.getFontNormal(context);

        corAzul = act.getResources().getColorStateList(R.color.azulbranco);
        corBranca = act.getResources().getColor(R.color.branco);

        isTabletFull = context.getResources().getBoolean(R.bool.tablet_full);
        isTabletSeven = context.getResources().getBoolean(R.bool.tablet_seven);
        isTabletMode = isTabletFull || isTabletSeven;
        darkTheme = false;

        // Both tablet classes use half the screen width for covers, and phones use the full width;
        // a 1200 px wide screen gives 600 px on a tablet. The same width is used for the card
        // height and the Glide image URL.
        if (isTabletFull) {
            imageWidth = Utils.getScreenWidth((Activity) this.context) / 2;
        } else {
            if (isTabletSeven) {
                imageWidth = Utils.getScreenWidth((Activity) this.context) / 2;
            } else {
                imageWidth = Utils.getScreenWidth((Activity) this.context);
            }
        }
        cardHeightEpisode = Utils.getCardHeight((Activity) this.context, imageWidth);
        // Since darkTheme is false here, placeHolder resolves to cinza_placeholdervideos.
        if (isTabletMode && darkTheme) {
            placeHolder = R.drawable.cinza_preto;
        } else {
            placeHolder = R.drawable.cinza_placeholdervideos;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // An ordinal is returned so onCreateViewHolder and onBindViewHolder can compare it with
        // Tipo.AD.ordinal(); reordering the Tipo enum changes these numbers, but both sides stay
        // consistent.
        return programItems.get(position).getTipo().ordinal();
    }

    @Override
    public int getItemCount() {
        return programItems.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final Context context = parent.getContext();
        final LayoutInflater inflater = LayoutInflater.from(context);
        // Only AD gets the ad layout; every other Tipo, including EPISODIO_POPULARES, shares the
        // episode card.
        if (viewType == ItemProgramaView.Tipo.AD.ordinal()) {
            final View adView = inflater.inflate(R.layout.ad_view, parent, false);
            return new AdViewHolder(adView);
        } else {
            final View videoView = inflater.inflate(R.layout.episodio_card, parent, false);

            return new VideoViewHolder(videoView, context);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final ItemProgramaView item = programItems.get(position);
        // The cast relies on the holder having been created from this same item type in
        // onCreateViewHolder.
        if (item.getTipo().ordinal() == ItemProgramaView.Tipo.AD.ordinal()) {
            final AdViewHolder adViewHolder = (AdViewHolder) holder;
            adViewHolder.setDataOnView(position);
        } else {
            final VideoViewHolder videoViewHolder = (VideoViewHolder) holder;
            videoViewHolder.setDataOnView(item, position);
        }
    }


    /**
     * The items are copied into a fresh list, so later changes to the caller's list do not reach
     * the adapter.
     */
    public void addNew(List<ItemProgramaView> programItems) {
        this.programItems = new ArrayList<>();
        this.programItems.addAll(programItems);
    }

    /**
     * This appends to whatever list addNew last installed.
     */
    public void addMore(List<ItemProgramaView> list) {
        this.programItems.addAll(list);
    }

    public class VideoViewHolder extends RecyclerView.ViewHolder {

        private final View view;

        public VideoViewHolder(View itemView, Context context) {
            super(itemView);
            this.view = itemView;
        }

        /**
         * The card's child views are looked up again on every bind and stored as the view's tag,
         * then read straight back. Every view is set to a definite state on each bind, because
         * recycled cards keep whatever an earlier item left.
         */
        public void setDataOnView(final ItemProgramaView programaView, final int position) {
            // Only EPISODIO_POPULARES turns this false. That branch shows a date only when it is
            // nonzero, plus a program title. Every other type always formats the date and hides
            // the program title.
            boolean showDataHora = programaView.getTipo().ordinal() != ItemProgramaView.Tipo.EPISODIO_POPULARES.ordinal();

            VViewHolder holder = new VViewHolder();
            holder.episodioCard = (ConstraintLayout) view.findViewById(R.id.episodio_card);
            holder.capa = (ImageView) view.findViewById(R.id.vc_capa);
            holder.numEpisodio = (TextView) view.findViewById(R.id.vc_numepisodio);
            holder.exclusivo = (TextView) view.findViewById(R.id.vc_exclusico);
            holder.data = (TextView) view.findViewById(R.id.vc_data);
            holder.duracao = (TextView) view.findViewById(R.id.vc_hora);
            holder.tituloPrograma = (TextView) view.findViewById(R.id.vc_programa_titulo);
            holder.tituloVideo = (TextView) view.findViewById(R.id.vc_video_titulo);
            holder.botaoPremium = (ImageView) view.findViewById(R.id.vc_botaopremium);
            holder.fundoPremium = (FrameLayout) view.findViewById(R.id.vc_fundopremium);
            // This only ever enlarges text. That is consistent because isTabletFull and darkTheme
            // are fixed for the adapter's lifetime.
            if (isTabletFull && !darkTheme) {
                holder.data.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f);
                holder.duracao.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f);
                holder.tituloPrograma.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);
                holder.tituloVideo.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f);
            }
            view.setTag(holder);

            VViewHolder videoHolder = (VViewHolder) view.getTag();

            final Multimedia item = programaView.getMultimedia();

            // Premium items dim the cover to 20% and show the badge and backing. The else branch
            // restores full opacity for recycled views.
            if (item.isPremium()) {
                videoHolder.botaoPremium.setVisibility(View.VISIBLE);
                videoHolder.fundoPremium.setVisibility(View.VISIBLE);
                videoHolder.capa.setAlpha(0.2f);
            } else {
                videoHolder.botaoPremium.setVisibility(View.GONE);
                videoHolder.fundoPremium.setVisibility(View.GONE);
                videoHolder.capa.setAlpha(1f);
            }

            if (item.isExclusivo()) {
                videoHolder.exclusivo.setVisibility(View.VISIBLE);
                videoHolder.exclusivo.setTypeface(fontNormal);
            } else {
                videoHolder.exclusivo.setVisibility(View.GONE);
            }
            // Whether or not the item is integra, the title wins and the program title is the
            // fallback. When both are null, texto stays null and setTextView hides the video
            // title.
            String texto = null;

            if (item.getIntegra()) {
                if (item.getTitle() != null) {
                    texto = item.getTitle();
                } else {
                    if (item.getProgramTitle() != null) {
                        texto = item.getProgramTitle();
                    }
                }
            } else if (item.getTitle() != null) {
                texto = item.getTitle();
            } else {
                if (item.getProgramTitle() != null) {
                    texto = item.getProgramTitle();
                }
            }

            setImageLoader(item, imageWidth, videoHolder.capa);
            setTextView(videoHolder.tituloVideo, texto);

            if (!showDataHora) {
                // A zero date becomes null, which hides the date view.
                setTextViewNormal(videoHolder.data, (item.getDate() != 0 ? getFormattedDate(item.getDate()) : null));
                if (item.getProgramTitle() != null) {
                    setTextView(videoHolder.tituloPrograma, item.getProgramTitle());
                } else if (item.getTitleProgram() != null) {
                    setTextView(videoHolder.tituloPrograma, item.getTitleProgram());
                } else if (item.getTitle() != null) {
                    setTextView(videoHolder.tituloPrograma, item.getTitle());
                } else {
                    videoHolder.tituloPrograma.setVisibility(View.GONE);
                }
            } else {
                // A zero date passes through unchanged and is formatted as the epoch instant
                // rather than hidden.
                long date = item.getDate() != 0 ? item.getDate() : 0;
                setTextViewNormal(videoHolder.data, getFormattedDate(date));
                videoHolder.tituloPrograma.setVisibility(View.GONE);
            }

            // An episode number appears only when the adapter enables it, the number is nonzero
            // and the item is integra. For example, 12 shows "Ep 12", while a negative number
            // yields null and hides the view.
            if (showNumEpisodio && item.getEpisodeNumber() != 0 && item.getIntegra()) {
                setTextViewNormal(videoHolder.numEpisodio, item.getEpisodeNumber() > 0 ? "Ep " + item.getEpisodeNumber() : null);
            } else {
                videoHolder.numEpisodio.setVisibility(View.GONE);
            }

            // A zero duration formats to null and hides the view.
            setTextViewNormal(videoHolder.duracao, getFormattedTime(item.getDuration()));

            // The listener is replaced on every bind and captures this bind's item, so a recycled
            // card reports the item it currently shows.
            videoHolder.episodioCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (fragment instanceof ProgramTabletFragment) {
                        ((ProgramTabletFragment) fragment).onEpisodioClick(item);
                    } else if (fragment instanceof SeasonEpisodesTabletFragment) {
                        ((SeasonEpisodesTabletFragment) fragment).onEpisodioClick(item);
                    }
                }
            });
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    /**
     * The row view's tag is set to "loaded" once a request is made. That stops the same view from
     * building a second ad when it is rebound.
     */
    public class AdViewHolder extends RecyclerView.ViewHolder {
        private final View view;

        public AdViewHolder(@NonNull View itemView) {
            super(itemView);
            this.view = itemView;
        }

        public void setDataOnView(final int position) {
            // The untagged path runs on the first bind, and again after any bind that collapsed
            // the row, because the collapse path never sets the tag.
            if (!"loaded".equals(view.getTag())) {
                boolean cookieValue = false;
                // Consent is read from the "consent" preference; a missing preferences object or a
                // missing key both count as no consent.
                SharedPreferences mySharedPreferences = Utils.getMySharedPreferences(context);
                if (mySharedPreferences != null) {
                    cookieValue = mySharedPreferences.getBoolean("consent", false);
                }

                final FrameLayout containerFrameLayout = view.findViewById(R.id.view_list_item_ad_container);

                // An ad is requested only with consent and for a user who is not subscribed;
                // otherwise the row is collapsed.
                if (cookieValue && !UserService.isSubscribed()) {
                    FrameLayout placeholderFrameLayoutBanner = view.findViewById(R.id.view_list_item_ad_placeholder_banner);
                    FrameLayout placeholderFrameLayoutMreq = view.findViewById(R.id.view_list_item_ad_placeholder_mreq);
                    final AdManagerAdView publisherAdView = new AdManagerAdView(containerFrameLayout.getContext());
                    publisherAdView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                    // Both branches request MEDIUM_RECTANGLE. They differ only in which
                    // placeholder is shown while loading: the mreq one in tablet mode, the banner
                    // one otherwise.
                    if (activity.isTabletMode()) {
                        publisherAdView.setAdSizes(AdSize.MEDIUM_RECTANGLE);
                        placeholderFrameLayoutBanner.setVisibility(View.GONE);
                        placeholderFrameLayoutMreq.setVisibility(View.VISIBLE);
                    } else {
                        publisherAdView.setAdSizes(AdSize.MEDIUM_RECTANGLE);
                        placeholderFrameLayoutBanner.setVisibility(View.VISIBLE);
                        placeholderFrameLayoutMreq.setVisibility(View.GONE);
                    }
                    // The ad view sits at index 0 of the container and stays hidden until
                    // onAdLoaded. onAdLoaded reveals it and hides both placeholders, while a
                    // failed load hides the whole container.
                    containerFrameLayout.addView(publisherAdView, 0);
                    publisherAdView.setVisibility(View.GONE);
                    publisherAdView.setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {
                            super.onAdClosed();
                        }

                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                            super.onAdFailedToLoad(loadAdError);
                            containerFrameLayout.setVisibility(View.GONE);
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

                    // The third argument is true only for the row at position 4, so that row can
                    // receive a different ad unit from the other ad rows.
                    publisherAdView.setAdUnitId(PublicityTags.getAdUnitBanner(titulo, "listagem", position == AD_INTERVAL));

                    AdManagerAdRequest.Builder request = new AdManagerAdRequest.Builder();
                    // Without programa, the request goes out with no content URL and no "programa"
                    // targeting.
                    if (programa != null) {
                        // The content URL is the partilhaPrograma string resource, filled with the
                        // normalised program title and the program id.
                        String contentURL = context.getResources().getString(R.string.partilhaPrograma, UtilsService.normalizeString(programa.getTitulo()), programa.getId());
                        if (contentURL != null && !contentURL.isEmpty()) {
                            request.setContentUrl(contentURL);
                        }
                        if (programa.getTitulo() != null && !TextUtils.isEmpty(programa.getTitulo())) {
                            request.addCustomTargeting("programa", UtilsService.normalizeString(programa.getTitulo(), true).toLowerCase());
                        }
                    }
                    AdManagerAdRequest build = request.build();
                    publisherAdView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                    publisherAdView.loadAd(build);
                    // The tag is set after loadAd, so a later rebind of this view skips the whole
                    // request block.
                    view.setTag("loaded");
                } else {
                    // Zero-size layout params together with GONE make the row take no space in the
                    // list.
                    containerFrameLayout.setLayoutParams(new FrameLayout.LayoutParams(0, 0));
                    view.setLayoutParams(new ViewGroup.LayoutParams(0, 0));
                    view.setVisibility(View.GONE);
                    containerFrameLayout.setVisibility(View.GONE);
                }
            } else {
                // An already loaded row is collapsed on rebind if the user has subscribed since
                // the ad was requested.
                if (UserService.isSubscribed()) {
                    FrameLayout containerFrameLayout = view.findViewById(R.id.view_list_item_ad_container);
                    if (containerFrameLayout != null) {
                        containerFrameLayout.setLayoutParams(new FrameLayout.LayoutParams(0, 0));
                        containerFrameLayout.setVisibility(View.GONE);
                    }

                    view.setLayoutParams(new ViewGroup.LayoutParams(0, 0));
                    view.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * This is a plain holder for the card's child views, kept as the card view's tag.
     */
    public static class VViewHolder {
        ImageView capa;
        TextView data;
        TextView duracao;
        TextView tituloPrograma;
        TextView tituloVideo;
        ImageView botaoPremium;
        FrameLayout fundoPremium;
        ConstraintLayout episodioCard;
        TextView numEpisodio;
        TextView exclusivo;
    }


    /**
     * Whole seconds are split into hours, minutes and seconds. For example, 3725 gives "1:02:05"
     * and 125 gives "2:05". Zero returns null so the caller hides the view.
     */
    public String getFormattedTime(int seconds) {
        if (seconds == 0) return null;
        int hours = seconds / 3600;
        int minutes = (seconds % 3600) / 60;
        int segundos = seconds % 60;
        String formatedHorasSecs;
        if (hours > 0) {
            formatedHorasSecs = hours + String.format(new Locale("pt"), ":%02d:%02d", minutes, segundos);
        } else {
            formatedHorasSecs = minutes + String.format(new Locale("pt"), ":%02d", segundos);
        }
        return formatedHorasSecs;
    }

    /**
     * Today gives "Hoje" and the day before today, also across a month or year boundary, gives
     * "Ontem". Anything else uses sdfData with a capitalised first letter.
     */
    public String getFormattedDate(long millis) {
        Calendar dateToConvert = Calendar.getInstance();
        dateToConvert.setTimeInMillis((millis));

        Calendar currentDate = Calendar.getInstance();
        // The clone gives "yesterday" the same instant as "now" without moving currentDate.
        // Comparing YEAR as well as DAY_OF_YEAR keeps the same day number in another year from
        // matching.
        Calendar yesterday = (Calendar) currentDate.clone();
        yesterday.add(Calendar.DAY_OF_YEAR, -1);
        String formattedDate;
        if (currentDate.get(Calendar.YEAR) == dateToConvert.get(Calendar.YEAR) && currentDate.get(Calendar.DAY_OF_YEAR) == dateToConvert.get(Calendar.DAY_OF_YEAR)) {
            formattedDate = "Hoje";
        } else if (yesterday.get(Calendar.YEAR) == dateToConvert.get(Calendar.YEAR) && yesterday.get(Calendar.DAY_OF_YEAR) == dateToConvert.get(Calendar.DAY_OF_YEAR)) {
            formattedDate = "Ontem";
        } else {
            Date date = new Date(millis);
            formattedDate = sdfData.format(date);
            formattedDate = getDataMaiuscula(formattedDate);
        }
        return formattedDate;
    }

    /**
     * The whole string is lowercased in Portuguese and then only its first character is
     * uppercased. The input must be non-empty, or charAt(0) throws.
     */
    public String getDataMaiuscula(String str) {

        StringBuilder stringBuilder = new StringBuilder(str.toLowerCase(new Locale("PT")));
        stringBuilder.setCharAt(0, Character.toUpperCase(stringBuilder.charAt(0)));

        return stringBuilder.toString();
    }

    /**
     * The ImageView's tag holds the id of the item whose cover it shows. Rebinding the same item
     * skips a new Glide load, while a different item replaces the tag before loading.
     */
    public void setImageLoader(final Multimedia item, final int imagewidth, ImageView capa) {
        if (capa.getTag() != null && capa.getTag().equals(item.getId())) {
            return;
        } else {
            capa.setTag(item.getId());

            // Without a cover, the placeholder drawable is set directly. The Glide URL is built
            // for the given width, which callers pass as imageWidth.
            if (item.getCover() != null) {
                RequestBuilder requestBuilder = Glide.with(context)
                        .load(IOLService2Volley.getImageUrl(context, item.getCover(), imagewidth))
                        .placeholder(placeHolder);
                requestBuilder.into(capa);
            } else {
                capa.setImageResource(placeHolder);
            }
        }
    }

    /**
     * setTextViewNormal applies fontNormal, while the public setTextView applies font; both share
     * the null-hides rule below.
     */
    public void setTextViewNormal(final TextView textView, String input) {
        setTextView(textView, input, fontNormal);
    }

    public void setTextView(final TextView textView, String input) {
        setTextView(textView, input, font);
    }

    /**
     * Only null hides the view; an empty string is still shown, with the given typeface.
     */
    private void setTextView(final TextView textView, String input, Typeface typeface) {
        if (input != null) {
            textView.setText(input);
            textView.setTypeface(typeface);
            textView.setVisibility(View.VISIBLE);
        } else {
            textView.setVisibility(View.GONE);
        }
    }
}
