/*
 * Renders Multimedia items as episode cards for adapter-backed lists and grids; subclasses supply
 * the items and their own getView. The constructor reads the device class and compactMode once to
 * fix the card size, the placeholder and the fonts that every later bind reuses. bindEpisodeView
 * either inflates episodio_card or reuses a recycled card through its ViewHolder tag, then fills
 * the cover, badges, titles, date, episode number and duration. It finally sizes the card. The
 * Context must be an Activity, because the constructor and the full-width branch cast it.
 */
package pt.iol.tviplayer.android.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import pt.iol.iolservice2.android.IOLService2Volley;
import pt.iol.iolservice2.android.new_models.Multimedia;
import pt.iol.iolservice2.android.new_models.NewProgramModel;
import pt.iol.tviplayer.android.R;
import pt.iol.tviplayer.android.utils.Utils;

public abstract class CustomAdapter<T> extends BaseAdapter {
    // Used for generating dates
    public static SimpleDateFormat dateFormat = new SimpleDateFormat("E, d MMM yyyy", new Locale("PT"));
    /**
     * Kept by reference, so getCount and getItem see later changes the caller makes to this list.
     */
    public final List items;
    public final long oneMonthAgoMillis;
    public Context context;
    public String text;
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
     * Any Context that is not an Activity fails with ClassCastException at the getScreenWidth
     * casts below.
     */
    public CustomAdapter(Context context, List items, boolean compactMode) {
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

        // With a 1200px screen, a full tablet gives 300px cards in compact mode and 400px
        // otherwise. A seven-inch tablet gives 1200/7*2 = 171*2 = 342px, because integer division
        // runs first, or 400px otherwise. Phones use the full 1200px.
        if (isFullTablet) {
            if (compactMode) {
                cardWidth = Utils.getScreenWidth((Activity) context) / 4;
            } else {
                cardWidth = Utils.getScreenWidth((Activity) context) / 3;
            }
        } else if (isSevenInchTablet) {
            if (compactMode) {
                cardWidth = Utils.getScreenWidth((Activity) context) / 7 * 2;
            } else {
                cardWidth = Utils.getScreenWidth((Activity) context) / 3;
            }
        } else {
            cardWidth = Utils.getScreenWidth((Activity) context);
        }
        // Fixed once here and applied to every non-full-width card in bindEpisodeView.
        cardHeight = Utils.calculateVideoHeight((Activity) context, cardWidth);

        this.primaryColor = context.getResources().getColor(R.color.azul);
        this.accentColor = context.getResources().getColor(R.color.vermelho);

        // Only compact cards on tablets get the dark placeholder; the same id is also used while a
        // cover URL is loading.
        if (isLargeScreen && compactMode) {
            placeholderResId = R.drawable.cinza_preto;
        } else {
            placeholderResId = R.drawable.cinza_placeholdervideos;
        }

        // Calendar.getInstance is lenient, so in January MONTH becomes -1 and rolls to December of
        // the previous year. A day such as the 31st that the earlier month lacks spills forward
        // into the following month.
        Calendar calendar = Calendar.getInstance();
        //Back  one month
        calendar.set(Calendar.MONTH, (calendar.get(Calendar.MONTH) - 1));
        oneMonthAgoMillis = calendar.getTimeInMillis();

    }

    /**
     * Both null and the case-insensitive text "Programa a Designar" hide the view. The visible
     * branch resets visibility because recycled cards may arrive hidden.
     */
    private void setTextOrHide(TextView tv, String text, Typeface typeface) {
        if (text == null || text.equalsIgnoreCase("Programa a Designar")) {
            tv.setVisibility(View.GONE);
        } else {
            tv.setText(text);
            tv.setTypeface(typeface);
            tv.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns null without touching the typeface when the id is not found under parent.
     */
    public final Button findButtonWithTypeface(View parent, int resourceId, Typeface typeface) {
        Button button = parent.findViewById(resourceId);
        if (button != null)
            button.setTypeface(typeface);
        return button;
    }

    public Button findButton(View parent, int resourceId) {
        return findButtonWithTypeface(parent, resourceId, boldTypeface);
    }

    public Context getContext() {
        return context;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        return view;
    }

    /**
     * Expects a non-empty string, since charAt(0) throws on an empty one; "SEG, 3 MAR" becomes
     * "Seg, 3 mar".
     */
    public String capitalize(String string) {
        StringBuilder sb = new StringBuilder(string.toLowerCase(new Locale("PT")));
        sb.setCharAt(0, Character.toUpperCase(sb.charAt(0)));
        return sb.toString();
    }

    /**
     * The episode label is requested only for integra videos with a non-zero episode number.
     */
    public View getEpisodeView(boolean isFullWidthCard, boolean isRelated, View convertView, Multimedia video, ViewGroup parent, boolean isSingleRelated) {
        return bindEpisodeView(isFullWidthCard, isRelated, convertView, video, parent, isSingleRelated, video != null && video.getIntegra() && video.getEpisodeNumber() != 0);
    }

    public int getCount() {
        return items.size();
    }

    /**
     * An index equal to the size maps to the last item: with 3 items, getItem(3) returns
     * items.get(2). Any other out-of-range index throws from the List.
     */
    public Object getItem(int i) {
        if (i == items.size() && items.size() > 0) return items.get(i - 1);
        return items.get(i);
    }

    /**
     * The parameter isRelated is not read. The video must be non-null, because it is dereferenced
     * right after the holder lookup.
     */
    public View bindEpisodeView(boolean isFullWidthCard, boolean isRelated, View convertView, Multimedia video, ViewGroup parent, boolean isSingleRelated, boolean showEpisode) {
        ViewHolder holder;

        ImageView multimediaCover;
        ImageView premiumIcon;
        TextView exclusiveText;
        TextView episodeText;
        TextView episodeDate;
        TextView episodeDuration;
        TextView programTitle;
        TextView multimediaTitle;
        FrameLayout premiumLayout;

        holder = new ViewHolder();
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.episodio_card, parent, false);

            multimediaCover = convertView.findViewById(R.id.vc_capa);
            episodeText = convertView.findViewById(R.id.vc_numepisodio);
            exclusiveText = convertView.findViewById(R.id.vc_exclusico);
            episodeDate = convertView.findViewById(R.id.vc_data);
            episodeDuration = convertView.findViewById(R.id.vc_hora);
            programTitle = convertView.findViewById(R.id.vc_programa_titulo);
            multimediaTitle = convertView.findViewById(R.id.vc_video_titulo);
            premiumIcon = convertView.findViewById(R.id.vc_botaopremium);
            premiumLayout = convertView.findViewById(R.id.vc_fundopremium);

            // Applied only at inflate time, so a recycled card keeps the sizes it was created with
            // by this same adapter.
            if (isFullTablet && !compactMode) {
                episodeDate.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                episodeDuration.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                programTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                multimediaTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            }

            holder = new ViewHolder(multimediaCover, premiumIcon, episodeText, exclusiveText, episodeDate, episodeDuration, programTitle, multimediaTitle, premiumLayout);

            convertView.setTag(holder);
        }
        // Runs for both new and recycled cards. A recycled card must carry this class's ViewHolder
        // tag, or the cast throws.
        holder = (ViewHolder) convertView.getTag();

        multimediaCover = holder.multimediaCover;
        premiumIcon = holder.premiumIcon;
        exclusiveText = holder.exclusiveText;
        episodeText = holder.episodeText;
        episodeDate = holder.episodeDate;
        episodeDuration = holder.episodeDuration;
        programTitle = holder.programTitle;
        multimediaTitle = holder.multimediaTitle;
        premiumLayout = holder.premiumLayout;

        // Each branch sets all three properties, so a recycled premium card does not stay dimmed
        // when it shows a free video.
        if (video.isPremium()) {
            premiumIcon.setVisibility(View.VISIBLE);
            premiumLayout.setVisibility(View.VISIBLE);
            multimediaCover.setAlpha(0.2f);
        } else {
            premiumIcon.setVisibility(View.GONE);
            premiumLayout.setVisibility(View.GONE);
            multimediaCover.setAlpha(1f);
        }

        if (video.isExclusivo()) {
            exclusiveText.setVisibility(View.VISIBLE);
            exclusiveText.setTypeface(boldTypeface);
        } else {
            exclusiveText.setVisibility(View.GONE);
        }

        // Integra videos use the title, then the program title, and are otherwise null, which
        // hides the field. Other videos fall back to the episode number as text, for example "0".
        String titleof = null;
       if(video.getIntegra())
        {
            if(video.getTitle() != null){
                titleof = video.getTitle();
            }
            else if(video.getProgramTitle() != null)
            {
                titleof = video.getProgramTitle();
            }
        }
        else
            {
                titleof = video.getTitle();
                if (titleof == null) {
                    titleof = String.valueOf(video.getEpisodeNumber());
                }
            }

        loadMultimediaCover(video, cardWidth, multimediaCover);
        setTitleText(multimediaTitle, titleof);


        // The date is hidden when getDate() is 0. If formatting throws NumberFormatException, the
        // value is formatted again without that check.
        if (!isSingleRelated) {
            try {
                setBoldText(episodeDate, video.getDate() != 0 ? formatDate(video.getDate()) : null);
            } catch (NumberFormatException e) {
                setBoldText(episodeDate, formatDate(video.getDate()));
            }

            setTitleText(programTitle, video.getProgramTitle());
            //prevent title repetition
            if (video.getProgramTitle() != null) {
                if (video.getProgramTitle().replace(" ", "").equals(titleof.replace(" ", "")))
                    multimediaTitle.setVisibility(View.GONE);
            }
        } else {


            // Unlike the branch above, a zero date is still formatted here, so the epoch instant
            // is shown rather than hiding the field.
            long date = 0;
            if (video.getDate() != 0) {
                date = video.getDate();
            }
            setBoldText(episodeDate, formatDate(date));

            programTitle.setVisibility(View.GONE);
        }

        // A positive number gives "Ep 12"; zero or negative hides the label. The typeface is then
        // replaced with a freshly loaded regular font.
        if (showEpisode && video.getIntegra())
        {
            setBoldText(episodeText, video.getEpisodeNumber() > 0 ? "Ep " + video.getEpisodeNumber() : null);
            episodeText.setTypeface(Utils.getRegularFont(context));
        } else {
            episodeText.setVisibility(View.GONE);
        }

        // A duration of 0 hides this field.
        setBoldText(episodeDuration, formatDuration(video.getDuration()));

        // Layout params exist whenever inflation was given a parent. At density 2 the card is
        // 600px wide, and the padding is (int)(20 + 0.5) = 20px.
        if (isFullWidthCard) {
            if (convertView.getLayoutParams() != null) {
                convertView.getLayoutParams().width = (int) (getContext().getResources().getDisplayMetrics().density * 300);
                convertView.getLayoutParams().height = Utils.calculateVideoHeight((Activity) context, convertView.getLayoutParams().width);
                int padding = (int) (10 * context.getResources().getDisplayMetrics().density + 0.5f);
                convertView.setPadding(padding, padding, padding, padding);
            }
            convertView.setBackgroundResource(R.color.cinza_escuro);
        } else {
            // Grid cards get the height computed once in the constructor.
            if (convertView.getLayoutParams() != null)
                convertView.getLayoutParams().height = cardHeight;
        }

        return convertView;
    }

    /**
     * Comparing year plus day-of-year, with yesterday built by add, keeps 1 January to 31 December
     * correct across the year boundary.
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
     * Seconds in: 3725 gives 1h, 2m, 5s and so "1:02:05", while 125 gives "2:05". Zero returns
     * null so the caller hides the field.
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
     * Prefers the landscape cover, then the portrait cover, and otherwise shows the adapter's
     * placeholder; the dark drawable stays visible while loading.
     */
    public void loadProgramCover(NewProgramModel program, ImageView imageView) {
        if (program.getLandscapeCover() != null) {
            Glide.with(context).load(program.getLandscapeCover())
                    .placeholder(R.drawable.cinza_preto)
                    .into(imageView);
        } else if (program.getPortraitCover() != null) {
            Glide.with(context).load(program.getPortraitCover())
                    .placeholder(R.drawable.cinza_preto)
                    .into(imageView);
        } else {
            Glide.with(context).load(placeholderResId)
                    .placeholder(R.drawable.cinza_preto)
                    .into(imageView);
        }
    }


    /**
     * The image URL is requested at the given width, and bindEpisodeView always passes the
     * constructor's cardWidth, even for full-width cards.
     */
    public void loadMultimediaCover(Multimedia video, int cardWidth, ImageView imageView) {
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

    public void setBoldText(TextView tv, String text) {
        setTextOrHide(tv, text, boldTypeface);
    }


    /**
     * Caches the card's child views once per inflation. The no-argument constructor leaves every
     * field null.
     */
    public static class ViewHolder {
        public ImageView multimediaCover;
        public ImageView premiumIcon;
        public TextView episodeText;
        public TextView exclusiveText;
        public TextView episodeDate;
        public TextView episodeDuration;
        public TextView programTitle;
        public TextView multimediaTitle;
        public FrameLayout premiumLayout;

        ViewHolder(ImageView multimediaCoverimg, ImageView premiumIconimg, TextView episodeText, TextView exclusiveText, TextView episodeDate, TextView episodeDuration, TextView programTitle, TextView mediaTitle, FrameLayout premiumLayout) {
            this.multimediaCover = multimediaCoverimg;
            this.premiumIcon = premiumIconimg;
            this.exclusiveText = exclusiveText;
            this.episodeText = episodeText;
            this.episodeDate = episodeDate;
            this.episodeDuration = episodeDuration;
            this.programTitle = programTitle;
            this.multimediaTitle = mediaTitle;
            this.premiumLayout = premiumLayout;
        }

        ViewHolder() {
        }
    }
}
