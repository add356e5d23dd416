/*
 * Base list adapter that turns Multimedia records into episode and clip cards; subclasses still
 * supply getCount and getView and can call getEpisodeView for each row. The constructor reads the
 * device-class flags, fonts, colours, screen width and card height once, and every bind reuses
 * these fields. Binding inflates or recycles a card, then sets the premium, exclusive, title,
 * episode, date and duration views. Text goes through setTextOrHide, so a missing value collapses
 * its view. Covers load through Glide with a placeholder chosen in the constructor.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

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

public abstract class CustomVODAdapter<T> extends BaseAdapter {
    public Typeface clipTypeface, regularTypeface, lightTypeface, monospaceTypeface;
    public final List<T> items;
    public int cardHeight;
    public boolean isTabletSeven,isTablet,isTabletFull,isCompact;
    public int redColor,blueColor,placeholderDrawable;
    public final long oneMonthAgoMillis;
    /**
     * Static, so every adapter instance shares this one formatter; it yields abbreviated weekday,
     * day, abbreviated month and four-digit year in Portuguese, which formatDateLabel then
     * recapitalises.
     */
    public static SimpleDateFormat dateFormat = new SimpleDateFormat("E, d MMM yyyy", new Locale("PT"));
    public String programName;

    public Context context;
    public Resources resources;
    public LayoutInflater inflater;
    public int screenWidth;
    /**
     * The context must be an Activity, because the screen width and card height are computed by
     * casting it; any other Context throws ClassCastException.
     */
    public CustomVODAdapter(Context context,  List<T> items,boolean isCompact) {
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        resources = context.getResources();
        this.items = items;
        this.lightTypeface = Utils.getLightFont(context);
        this.clipTypeface = Utils.getClipFont(context);
        this.regularTypeface = Utils.getRegularFont(context);
        this.monospaceTypeface = Utils.getMonospaceFont(context);
        this.isTabletFull = context.getResources().getBoolean(R.bool.tablet_full);
        this.isTabletSeven = context.getResources().getBoolean(R.bool.tablet_seven);
        this.isTablet = isTabletSeven || isTabletFull;
        this.isCompact = isCompact;
        screenWidth = Utils.getScreenWidth((Activity) context);
        cardHeight =Utils.calculateVideoHeight((Activity) context,screenWidth);
        blueColor = context.getResources().getColor(R.color.azul);
        redColor = context.getResources().getColor(R.color.vermelho);
        if (isTablet && isCompact)
            placeholderDrawable = R.drawable.cinza_preto;
        else
            placeholderDrawable = R.drawable.cinza_placeholdervideos;
        Calendar cal = Calendar.getInstance();
        // Calendar is lenient by default, so in January the month becomes -1 and rolls back to
        // December of the previous year; the value is fixed once, at construction.
        cal.set(Calendar.MONTH, cal.get(Calendar.MONTH) - 1);
        oneMonthAgoMillis = cal.getTimeInMillis();
    }

    /**
     * Splits a count of seconds into zero-padded hours, minutes and seconds: 3725 gives
     * "01:02:05". Hours are not wrapped, so 360000 gives "100:00:00".
     */
    public static String formatDuration(int duration) {
        return String.format(Locale.getDefault(), "%02d:%02d:%02d",
                duration / 3600, (duration % 3600) / 60, duration % 60);
    }

    public Context getContext() {
        return this.context;
    }

    /**
     * Lowercases the whole string with the Portuguese locale, then uppercases only the first
     * character, so "TERÇA" becomes "Terça"; an empty string makes setCharAt throw.
     */
    public String capitalize(String s) {
        StringBuilder b = new StringBuilder(s.toLowerCase(new Locale("PT")));
        b.setCharAt(0, Character.toUpperCase(b.charAt(0)));
        return b.toString();
    }

    private void setTextOrHide(TextView textView, String text, Typeface typeface) {

        // Null text, or the literal "Programa a Designar" in any case, sets GONE, which also frees
        // the view's space; other text resets VISIBLE because a recycled card may have been hidden
        // by an earlier bind.
        if (text != null && !text.equalsIgnoreCase("Programa a Designar")) {
            textView.setText(text);
            textView.setTypeface(typeface);
            textView.setVisibility(View.VISIBLE);
        } else {
            textView.setVisibility(View.GONE);
        }
    }

    // Caso episodio
    public View getEpisodeView(boolean isDestaque,boolean isRelated, View convertView, Multimedia multimedia, ViewGroup parent, boolean exibirData) {
        // Episode numbers are requested only when multimedia is non-null and its number is not
        // zero; bindEpisodeView then picks the full-episode or the clip label.
        return bindEpisodeView(isDestaque,isRelated,convertView, multimedia, parent, exibirData, multimedia != null && multimedia.getEpisodeNumber() != 0);
    }

    public View bindEpisodeView(boolean isDestaque,boolean isRelated, View convertView, Multimedia multimedia, ViewGroup parent, boolean exibirData, boolean showNumEpisode) {
        //Se for um episodio, cria e inicializa as variaveis para registar views e strings
        ViewHolder holder = new ViewHolder();
        // A fresh card caches its child views in a ViewHolder stored as the tag; a recycled
        // convertView already carries that tag, so the holder is read back from the tag in both
        // cases.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.vod_list_episodio_card, parent, false);
            holder.coverImage = (ImageView) convertView.findViewById(R.id.vc_capa);
            holder.episodeNumberText = (TextView) convertView.findViewById(R.id.vc_numepisodio);
            holder.clipEpisodeNumberText = (TextView) convertView.findViewById(R.id.vc_clip_numep);
            holder.exclusiveText = (TextView) convertView.findViewById(R.id.vc_exclusico);
            holder.durationText = (TextView) convertView.findViewById(R.id.vc_hora);
            holder.titleText = (TextView) convertView.findViewById(R.id.vc_video_titulo);
            holder.premiumIcon = (ImageView) convertView.findViewById(R.id.vc_botaopremium);
            holder.dateText = (TextView) convertView.findViewById(R.id.vc_data);
            convertView.setTag(holder);
        }
        holder = (ViewHolder) convertView.getTag();

        if (isTabletFull && !isCompact) {
            holder.durationText.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
            holder.titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP,18);
        }

        // The date label is filled only on phones; on tablets dateText keeps whatever the layout
        // or an earlier bind left in it.
        if(!isTablet){
            holder.titleText.setTypeface(Utils.getRegularFont(getContext()));
            holder.episodeNumberText.setTypeface(Utils.getRegularFont(getContext()));
            holder.clipEpisodeNumberText.setTypeface(Utils.getRegularFont(getContext()));
            holder.dateText.setTypeface(Utils.getLightFont(context));
            setInfoText( holder.dateText,formatDateLabel(multimedia.getDate()));


        }
        // Both branches set the icon and the alpha because a recycled card keeps the previous
        // item's state; a premium item shows its icon over a cover at 20% opacity.
        if (multimedia.isPremium()) {
            holder.premiumIcon.setVisibility(View.VISIBLE);
            holder.coverImage.setAlpha(0.2f);
        } else {
            holder.premiumIcon.setVisibility(View.GONE);
            holder.coverImage.setAlpha(1f);
        }

        if (multimedia.isExclusivo()) {
            holder.exclusiveText.setVisibility(View.VISIBLE);
            holder.exclusiveText.setTypeface(regularTypeface);
        } else
            holder.exclusiveText.setVisibility(View.GONE);

        //Titulo -> caso "integra" title correspondende ao titulo da data, caso for "Clipe" , number episode.
        String title;
        // Full episodes prefer the item title, then the program title, and may end with null,
        // which hides the title view; a clip with no title and number 7 shows "7".
        if(multimedia.getIntegra()) {
            if (multimedia.getTitle() != null)
                 title = multimedia.getTitle();
            else if(multimedia.getProgramTitle() != null)
                title = multimedia.getProgramTitle();
            else
                title = null;
        } else {
            if (multimedia.getTitle() != null)
                title = multimedia.getTitle();
            else
                title = String.valueOf(multimedia.getEpisodeNumber());
        }


        loadCover(multimedia, screenWidth, holder.coverImage);
        setTitleText(holder.titleText, title);


        //Data a exibir caso não seja programas (em tablet por exemplo!)
        if (exibirData) {
            if (multimedia.getDate() != 0) {
                multimedia.getDate();
            }
        } else
        {
          // Whenever getProgramTitle is non-null, title is non-null too, since both branches above
          // fall back to a non-null value; spaces are stripped first, so "Big Show" matches
          // "BigShow" and the title view is hidden.
          if (multimedia.getProgramTitle() !=null && multimedia.getProgramTitle().replace(" ", "").equals(title.replace(" ", "")))
            holder.titleText.setVisibility(View.GONE);
        }

        //Numero ep
        if (showNumEpisode && multimedia.getIntegra()) {
            // A full episode numbered 5 shows "Ep 5"; a number of zero or below passes null, which
            // hides the view, and the clip label is hidden so only one number shows.
            setInfoText(holder.episodeNumberText, multimedia.getEpisodeNumber() > 0 ? "Ep " + multimedia.getEpisodeNumber() : null);
            holder.clipEpisodeNumberText.setVisibility(View.GONE);
        } else if (showNumEpisode) {
            setInfoText(holder.clipEpisodeNumberText, multimedia.getEpisodeNumber() > 0 ? "Clipe Ep " + multimedia.getEpisodeNumber() : null);
            holder.episodeNumberText.setVisibility(View.GONE);
        } else {
            holder.episodeNumberText.setVisibility(View.GONE);
            holder.clipEpisodeNumberText.setVisibility(View.GONE);
        }


        //Duracao
        holder.durationText.setVisibility(View.VISIBLE);
        setInfoText(holder.durationText, formatDuration(multimedia.getDuration()));

        if (isDestaque) {
            if (convertView.getLayoutParams() != null) {
                // In highlight mode the width is 300 dp converted to pixels with the display
                // density, and the height comes from the same video-height calculation used for
                // cardHeight.
                convertView.getLayoutParams().width = (int) (300 * getContext().getResources().getDisplayMetrics().density);
                convertView.getLayoutParams().height = Utils.calculateVideoHeight((Activity) context, convertView.getLayoutParams().width);
                // Each side gets 10 dp, rounded by adding 0.5 before the int cast; at density 1.5
                // that is 15.5, cast to 15 px.
                convertView.setPadding((int) (10 * context.getResources().getDisplayMetrics().density + 0.5f),
                        (int) (10 * context.getResources().getDisplayMetrics().density + 0.5f),
                        (int) (10 * context.getResources().getDisplayMetrics().density + 0.5f),
                        (int) (10 * context.getResources().getDisplayMetrics().density + 0.5f));

            }

            convertView.setBackgroundResource(R.color.cinza_escuro);
        } else {
            if (convertView.getLayoutParams() != null) {
               convertView.getLayoutParams().height = cardHeight;
            }
        }

        convertView.setLayoutParams(new LinearLayout.LayoutParams
                (LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        convertView.setPadding(2, 10, 13, 20);
        return convertView;
    }

    //AUX
    public String formatDateLabel(long date) {
        Calendar dateStamp = Calendar.getInstance();
        dateStamp.setTimeInMillis(date);
        Calendar now = Calendar.getInstance();
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_YEAR, -1);
        if (now.get(Calendar.YEAR) == dateStamp.get(Calendar.YEAR) && now.get(Calendar.DAY_OF_YEAR) == dateStamp.get(Calendar.DAY_OF_YEAR)) {
            return "Hoje";
        } else if (yesterday.get(Calendar.YEAR) == dateStamp.get(Calendar.YEAR) && yesterday.get(Calendar.DAY_OF_YEAR) == dateStamp.get(Calendar.DAY_OF_YEAR)) {
            return "Ontem";
        } else
            return capitalize(dateFormat.format(new Date(date)));
    }

    /**
     * Asking for the position equal to the size returns the last item instead of throwing,
     * provided the list is not empty; any other out-of-range position still throws from List.get.
     */
    public T getItem(int position) {
        if (position == items.size() && items.size() > 0)
            return items.get(position - 1);
        else
            return items.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * sizeForUrl goes to IOLService2Volley.formatPath to build the image URL; without a cover the
     * placeholder resource itself is loaded, so a recycled ImageView does not keep the previous
     * item's picture.
     */
    public void loadCover(Multimedia vod, int sizeForUrl, ImageView imageView) {
        if (vod.getCover() != null)
            Glide.with(context).load(IOLService2Volley.formatPath(context, vod.getCover(), sizeForUrl)).placeholder(placeholderDrawable).into(imageView);
        else
            Glide.with(context).load(placeholderDrawable).placeholder(placeholderDrawable).into(imageView);
    }

    public void setTitleText(TextView textView, String text) {
        setTextOrHide(textView, text, lightTypeface);
    }

    public void setInfoText(TextView textView, String text) {
        setTextOrHide(textView, text, regularTypeface);
    }


    public static class ViewHolder {
        public TextView episodeNumberText, clipEpisodeNumberText, dateText, durationText, titleText, exclusiveText;
        public ImageView coverImage, premiumIcon;
    }
}
