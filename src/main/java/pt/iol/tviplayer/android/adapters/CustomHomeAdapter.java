/*
 * Binds Multimedia items into episode cards for the home screen, reusing the episodio_card layout
 * with an extra description block and a clip episode label. Unlike CustomAdapter, every card is
 * sized to the full screen width and shares one placeholder, whatever the device or compactMode.
 * bindEpisodeView inflates or recycles a card through this class's own ViewHolder, then sets the
 * duration, badges, title block, date, program title and episode labels, and finally sizes the
 * card. Subclasses must still implement getCount, getItem and getView, since BaseAdapter leaves
 * them abstract. A card tagged by CustomAdapter's holder cannot be recycled here, because the
 * holder cast would fail.
 */
package pt.iol.tviplayer.android.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.bumptech.glide.Glide;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import pt.iol.iolservice2.android.IOLService2Volley;
import pt.iol.iolservice2.android.new_models.Multimedia;
import pt.iol.tviplayer.android.R;
import pt.iol.tviplayer.android.utils.Utils;

public abstract class CustomHomeAdapter<T> extends BaseAdapter {
    // Used for generating dates
    public static SimpleDateFormat dateFormat = new SimpleDateFormat("E, d MMM yyyy", new Locale("PT"));
    /**
     * Not final, so a subclass may swap the list, which CustomAdapter does not allow.
     */
    public List items;
    public long oneMonthAgoMillis;
    public Context context;
    public LayoutInflater inflater;
    public Resources resources;
    public Typeface titleTypeface;
    public Typeface subtitleTypeface;
    public Typeface boldTypeface;
    public Typeface captionTypeface;


    public boolean isFullTablet;
    public boolean isSevenInchTablet;
    public boolean isLargeScreen;

    public boolean compactMode;

    public int cardWidth;
    public int cardHeight;

    public int primaryColor;
    public int accentColor;

    public int placeholderResId;

    /**
     * Requires an Activity, for the same casts as in CustomAdapter.
     */
    public CustomHomeAdapter(Context context, List items, boolean compactMode) {
        super();
        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.resources = context.getResources();
        this.items = items;
        this.titleTypeface = Utils.getLightFont(context);
        this.subtitleTypeface = Utils.getClipFont(context);
        this.boldTypeface = Utils.getRegularFont(context);
        this.captionTypeface = Utils.getMonospaceFont(context);

        isFullTablet = context.getResources().getBoolean(R.bool.tablet_full);
        isSevenInchTablet = context.getResources().getBoolean(R.bool.tablet_seven);
        isLargeScreen = (isSevenInchTablet || isFullTablet);


        this.compactMode = compactMode;


        // Every card takes the full screen width; compactMode is stored but plays no part in
        // sizing here.
        cardWidth = Utils.getScreenWidth((Activity) context);
        cardHeight = Utils.calculateVideoHeight((Activity) context, cardWidth);


        this.primaryColor = context.getResources().getColor(R.color.azul);
        this.accentColor = context.getResources().getColor(R.color.vermelho);

        placeholderResId = R.drawable.cinza_placeholdervideos;


        // Lenient Calendar: in January the month index -1 rolls back to December of the previous
        // year.
        Calendar calendar = Calendar.getInstance();
        //Back  one month
        calendar.set(Calendar.MONTH, (calendar.get(Calendar.MONTH) - 1));
        oneMonthAgoMillis = calendar.getTimeInMillis();

    }

    public Context getContext() {
        return context;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Fails on an empty string, since charAt(0) throws.
     */
    public String capitalize(String string) {
        StringBuilder sb = new StringBuilder(string.toLowerCase(new Locale("PT")));
        sb.setCharAt(0, Character.toUpperCase(sb.charAt(0)));
        return sb.toString();
    }

    /**
     * Unlike CustomAdapter, integra is not required here, so clips with a non-zero episode number
     * also request a label.
     */
    public View getEpisodeView(boolean isFullWidthCard, boolean isRelated, View convertView, Multimedia video, ViewGroup parent, boolean isSingleRelated) {
        return bindEpisodeView(isFullWidthCard, isRelated, convertView, video, parent, isSingleRelated, video != null && video.getEpisodeNumber() != 0);
    }

    /**
     * The video must be non-null; isRelated is not read.
     */
    public View bindEpisodeView(boolean isFullWidthCard, boolean isRelated, View convertView, Multimedia video, ViewGroup parent, boolean isSingleRelated, boolean showEpisode) {
        ViewHolder holder;

        ImageView image;
        ImageView premium;
        ConstraintLayout description_layout;
        TextView suportTextView;
        TextView exclusico;
        TextView episodio;
        TextView secundarioTextView;
        TextView hora_video;
        TextView programa;
        TextView video_titulo;
        FrameLayout premiumLayout;

        holder = new ViewHolder();
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.episodio_card, parent, false);

            image = convertView.findViewById(R.id.vc_capa);
            episodio = convertView.findViewById(R.id.vc_numepisodio);
            suportTextView = convertView.findViewById(R.id.vc_clip_numep);
            exclusico = convertView.findViewById(R.id.vc_exclusico);
            secundarioTextView = convertView.findViewById(R.id.vc_data);
            hora_video = convertView.findViewById(R.id.vc_hora);
            programa = convertView.findViewById(R.id.vc_programa_titulo);
            video_titulo = convertView.findViewById(R.id.vc_video_titulo);
            premium = convertView.findViewById(R.id.vc_botaopremium);
            premiumLayout = convertView.findViewById(R.id.vc_fundopremium);
            description_layout = convertView.findViewById(R.id.vc_video_description_layout);

            holder = new ViewHolder(image, premium, episodio, suportTextView,
                    exclusico, secundarioTextView, hora_video, programa,
                    video_titulo, premiumLayout, description_layout);

            convertView.setTag(holder);
        }
        // Reads the holder for both fresh and recycled cards, so any recycled card must carry this
        // class's ViewHolder.
        holder = (ViewHolder) convertView.getTag();

        image = holder.multimediaCover;
        premium = holder.premiumIcon;
        exclusico = holder.exclusiveText;
        episodio = holder.episodeText;
        secundarioTextView = holder.episodeDate;
        hora_video = holder.episodeDuration;
        programa = holder.programTitle;
        video_titulo = holder.mediaTitle;
        premiumLayout = holder.premiumLayout;
        description_layout = holder.descriptionLayout;
        suportTextView = holder.clipEpisodeText;

        // setBoldText then replaces this typeface and decides the final visibility: a duration of
        // 0 hides the field, and any other value shows it in boldTypeface.
        hora_video.setTypeface(Utils.getLightFont(context));

        if (video.getDuration() > 0)
            hora_video.setVisibility(View.VISIBLE);
        setBoldText(hora_video, formatDuration(video.getDuration()));

        // Each branch resets the icon, the overlay and the alpha so that recycled cards do not
        // keep the dimmed state.
        if (video.isPremium()) {
            premium.setVisibility(View.VISIBLE);
            premiumLayout.setVisibility(View.VISIBLE);
            image.setAlpha(0.2f);
        } else {
            premium.setVisibility(View.GONE);
            premiumLayout.setVisibility(View.GONE);
            image.setAlpha(1f);
        }

        if (video.isExclusivo()) {
            exclusico.setVisibility(View.VISIBLE);
            exclusico.setTypeface(boldTypeface);
        } else {
            exclusico.setVisibility(View.GONE);
        }

        // Same choice as in CustomAdapter: integra falls back from the title to the program title,
        // and other videos fall back to the episode number as text.
        String case_type = null;
        if (video.getIntegra()) {
            if (video.getTitle() != null) {
                case_type = video.getTitle();
            } else if (video.getProgramTitle() != null) {
                case_type = video.getProgramTitle();
            }
        } else {
            case_type = video.getTitle();
            if (case_type == null) {
                case_type = String.valueOf(video.getEpisodeNumber());
            }
        }

        loadCover(video, cardWidth, image);

        // A null or empty title hides the whole description block instead of just the title view.
        if (!TextUtils.isEmpty(case_type)) {
            description_layout.setVisibility(View.VISIBLE);
            setBoldText(video_titulo, case_type);
        } else {
            description_layout.setVisibility(View.GONE);
        }

        // The date is hidden when getDate() is 0. If formatting throws NumberFormatException, the
        // value is formatted again without that check.
        if (!isSingleRelated) {
            try {
                setBoldText(secundarioTextView, video.getDate() != 0 ? formatDate(video.getDate()) : null);
            } catch (NumberFormatException e) {
                setBoldText(secundarioTextView, formatDate(video.getDate()));
            }

            setTitleText(programa, video.getProgramTitle());
        } else {
            // Here a zero date hides the field instead of being formatted.
            long date = 0;
            if (video.getDate() != 0) {
                date = video.getDate();
            }
            setBoldText(secundarioTextView, date != 0 ? formatDate(date) : null);

            programa.setVisibility(View.GONE);
        }

        // Runs after setTitleText, so the program title ends in the semi-bold font rather than
        // titleTypeface.
        programa.setTypeface(Utils.getSemiBoldFont(context));

        // For episode 7, an integra video shows "Ep 7" and any other video shows "Clipe Ep 7".
        // Without showEpisode, or with a number that is not positive, neither label is visible.
        if (showEpisode && video.getIntegra()) {
            setBoldText(episodio, video.getEpisodeNumber() > 0 ? "Ep " + video.getEpisodeNumber() : null);
            suportTextView.setVisibility(View.GONE);
        } else if (showEpisode) {
            setBoldText(suportTextView, video.getEpisodeNumber() > 0 ? "Clipe Ep " + video.getEpisodeNumber() : null);
            episodio.setVisibility(View.GONE);
        } else {
            episodio.setVisibility(View.GONE);
            suportTextView.setVisibility(View.GONE);
        }

        // Full-width cards get 300dp of width (600px at density 2), but their height is left as
        // inflated or as the recycled card had it.
        if (isFullWidthCard) {
            if (convertView.getLayoutParams() != null) {
                convertView.getLayoutParams().width = (int) (getContext().getResources().getDisplayMetrics().density * 300);
            }
        } else {
            if (convertView.getLayoutParams() != null)
                convertView.getLayoutParams().height = cardHeight;
        }

        return convertView;
    }

    /**
     * Year plus day-of-year comparison, with yesterday built by add, handles the year boundary
     * correctly.
     */
    public String formatDate(long timestamp) {
        Calendar itemDate = Calendar.getInstance();
        itemDate.setTimeInMillis(timestamp);

        Calendar today = Calendar.getInstance();
        if (today.get(Calendar.YEAR) == itemDate.get(Calendar.YEAR) && today.get(Calendar.DAY_OF_YEAR) == itemDate.get(Calendar.DAY_OF_YEAR))
            return "Hoje";
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_YEAR, -1);
        if (yesterday.get(Calendar.YEAR) == itemDate.get(Calendar.YEAR) && yesterday.get(Calendar.DAY_OF_YEAR) == itemDate.get(Calendar.DAY_OF_YEAR))
            return "Ontem";

        return capitalize(dateFormat.format(new Date(timestamp)));
    }

    /**
     * Seconds in: 3725 gives "1:02:05" and 125 gives "2:05". Zero returns null so the field is
     * hidden.
     */
    public String formatDuration(int duration) {
        if (duration == 0) return null;
        int hours = duration / 3600;
        int minutes = (duration % 3600) / 60;
        int seconds = duration % 60;

        String timeString;

        if (hours > 0)
            timeString = hours + String.format(new Locale("pt"), ":%02d:%02d", minutes, seconds);
        else
            timeString = minutes + String.format(new Locale("pt"), ":%02d", seconds);
        return timeString;
    }

    /**
     * The cover URL is requested at cardWidth, the full screen width. Without a cover, the
     * placeholder is loaded as the image itself.
     */
    public void loadCover(Multimedia video, int cardWidth, ImageView imageView) {
        if (video.getCover() != null) {
            Glide.with(context).load(IOLService2Volley.getImageUrl(context, video.getCover(), cardWidth))
                    .placeholder(placeholderResId)
                    .into(imageView);
        } else {
            Glide.with(context).load(placeholderResId)
                    .placeholder(R.drawable.cinza_preto)
                    .into(imageView);
        }
    }

    public void setTitleText(TextView tv, String text) {
        setTextOrHide(tv, text, titleTypeface);
    }

    /**
     * Null or "Programa a Designar" in any case hides the view. Otherwise visibility is restored,
     * because recycled views may arrive hidden.
     */
    public final void setTextOrHide(TextView tv, String text, Typeface typeface) {
        if (text == null || text.equalsIgnoreCase("Programa a Designar")) {
            tv.setVisibility(View.GONE);
        } else {
            tv.setText(text);
            tv.setTypeface(typeface);
            tv.setVisibility(View.VISIBLE);
        }
    }

    public void setBoldText(TextView tv, String text) {
        setTextOrHide(tv, text, boldTypeface);
    }


    /**
     * Holds the card's child views, including the description block and the clip label that
     * CustomAdapter's holder lacks. The no-argument constructor leaves every field null.
     */
    public static class ViewHolder {
        public ImageView multimediaCover;
        public ImageView premiumIcon;
        public TextView episodeText;
        public TextView exclusiveText;
        public TextView episodeDate;
        public TextView episodeDuration;
        public TextView programTitle;
        public TextView mediaTitle;
        public TextView clipEpisodeText;
        public ConstraintLayout descriptionLayout;
        public FrameLayout premiumLayout;


        /**
         * The argument order differs from the field order: the clip label comes second, and the
         * layout params come last.
         */
        ViewHolder(ImageView multimediaCover,
                   ImageView premiumIcon,
                   TextView episodeText,
                   TextView clipEpisodeText,
                   TextView exclusiveText,
                   TextView episodeDate,
                   TextView episodeDuration,
                   TextView programTitle,
                   TextView mediaTitle,
                   FrameLayout premiumLayout,
                   ConstraintLayout description_layout) {
            this.multimediaCover = multimediaCover;
            this.premiumIcon = premiumIcon;
            this.episodeText = episodeText;
            this.exclusiveText = exclusiveText;
            this.episodeDate = episodeDate;
            this.episodeDuration = episodeDuration;
            this.programTitle = programTitle;
            this.mediaTitle = mediaTitle;
            this.clipEpisodeText = clipEpisodeText;
            this.premiumLayout = premiumLayout;
            this.descriptionLayout = description_layout;
        }

        ViewHolder() {
        }
    }
}
