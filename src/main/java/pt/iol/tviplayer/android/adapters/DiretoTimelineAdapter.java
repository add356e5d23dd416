/*
 * Binds a list of Emissao broadcast entries to fixed-size cards in a horizontal list, with one
 * position highlighted as selected. getView inflates or reuses a card and fills in its title and
 * start hour. For the selected card only, bindProgress adds a progress bar and a Portuguese time
 * label built by formatTempoFalta or formatTempoFaltaComecar. Tapping a card opens the programme
 * screen, and a second button, shown only when the entry's episode has a video, starts the
 * on-demand access check. setSelectedPosition moves the highlight and redraws the cards, because
 * every selection-dependent state is recomputed on each bind.
 */
package pt.iol.tviplayer.android.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.makeramen.roundedimageview.RoundedImageView;

import it.sephiroth.android.library.widget.AbsHListView;

import java.util.List;
import java.util.Locale;

import pt.iol.iolservice2.android.model.Video;
import pt.iol.iolservice2.android.model.tvi.Emissao;
import pt.iol.tviplayer.android.R;
import pt.iol.tviplayer.android.utils.Utils;

public class DiretoTimelineAdapter extends ArrayAdapter<Emissao> {
    /**
     * Index of the highlighted entry. getView and bindProgress compare it with each position, so a
     * value that matches no index leaves every card unselected.
     */
    public int selectedPosition;
    public final LayoutInflater inflater;
    public final Context context;
    public final Typeface typefaceIcon;
    public final Typeface typefaceDefault;
    public final Typeface typefaceBold;
    public final Typeface typefaceLight;
    /**
     * Same list handed to the ArrayAdapter superclass. It is a raw List, so each read is cast to
     * Emissao.
     */
    public final List emissoes;
    /**
     * Card width used in every card's layout params, fixed once at construction.
     */
    public final int cardWidth;

    /**
     * The context must be an Activity, because it is cast to one to read the screen width; any
     * other Context makes the cast throw ClassCastException.
     */
    public DiretoTimelineAdapter(final Context context, List emissoes, int selectedPosition, boolean isOnPhone) {
        super(context, R.layout.diretotimeline_card, emissoes);
        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.emissoes = emissoes;
        this.typefaceDefault = Utils.getLightFont(context);
        this.typefaceBold = Utils.getRegularFont(context);
        this.typefaceLight = Utils.getMonospaceFont(context);
        this.typefaceIcon = Utils.getClipFont(context);
        this.selectedPosition = selectedPosition;

        // On phones four cards share the screen width; otherwise one card spans the screen width
        // less 60.
        if (isOnPhone) {
            cardWidth = Utils.getScreenWidth((Activity) context) / 4;
        } else {
            cardWidth = Utils.getScreenWidth((Activity) context) - 60;
        }
    }

    /**
     * Turns a count of seconds into a Portuguese "time until end" label, truncating to whole hours
     * and minutes. For example, 3900 gives h=1, m=5 and "1h 05min para terminar", 7200 gives "2h
     * para terminar", and anything under 120 seconds gives "A terminar...".
     */
    public String formatTempoFalta(int segundos) {
        int h = (segundos / 3600);
        int m = ((segundos % 3600) / 60);
        if (h > 0) {
            if (m > 0) {
                return String.format(new Locale("pt"), "%dh %02dmin para terminar", h, m);
            } else {
                return String.format(new Locale("pt"), "%dh para terminar", h);
            }
        } else {
            if (m < 2) {
                return ("A terminar...");
            } else {
                return String.format(new Locale("pt"), "%dmin para terminar", m);
            }
        }
    }

    /**
     * Follows the same rules as formatTempoFalta but with "time until start" wording: 600 seconds
     * gives "10min para começar" and 90 gives "A começar...".
     */
    public String formatTempoFaltaComecar(int segundos) {
        int h = (segundos / 3600);
        int m = ((segundos % 3600) / 60);
        if (h > 0) {
            if (m > 0) {
                return String.format(new Locale("pt"), "%dh %02dmin para começar", h, m);
            } else {
                return String.format(new Locale("pt"), "%dh para começar", h);
            }
        } else {
            if (m < 2) {
                return ("A começar...");
            } else {
                return String.format(new Locale("pt"), "%dmin para começar", m);
            }
        }
    }

    /**
     * Changing the field alone would not redraw anything. notifyDataSetChanged makes the list call
     * getView again, so both the old and the new selected cards restyle.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        super.notifyDataSetChanged();
    }


    /**
     * Uses the view-holder pattern: a new card is inflated, its child views are looked up once and
     * stored in the tag, and a recycled card reuses that holder. A recycled card may still carry
     * another position's state, so alpha, colours, text, visibility and click listeners are set
     * again on every call. The hour and episode lines read the entry without a null check.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder h;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.diretotimeline_card, parent, false);

            h = new ViewHolder();

            h.rootLayout = (ConstraintLayout) convertView.findViewById(R.id.dtlc_layout);
            h.reverseLayout = (RelativeLayout) convertView.findViewById(R.id.dtlc_layoutrever);
            h.circleImage = (RoundedImageView) convertView.findViewById(R.id.dtlc_circulorever);
            h.iconButton = (Button) convertView.findViewById(R.id.dtlc_iconerever);
            h.titleText = (TextView) convertView.findViewById(R.id.dtlc_programa);
            h.timeText = (TextView) convertView.findViewById(R.id.dtlc_programa_tempo);
            h.hourText = (TextView) convertView.findViewById(R.id.dtlc_hora);
            h.progressBar = (ProgressBar) convertView.findViewById(R.id.dtlc_progressbar);
            h.mainLayout = (LinearLayout) convertView.findViewById(R.id.mainLayout);
            h.progressLayout = (RelativeLayout) convertView.findViewById(R.id.dltc_progresslayout);

            h.iconButton.setTypeface(typefaceIcon);

            // One-time styling of the round image, kept in the holder and not changed per
            // position.
            h.circleImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            h.circleImage.setCornerRadius(10f);
            h.circleImage.setBorderWidth(0f);
            h.circleImage.mutateBackground(true);
            h.circleImage.setOval(true);

            // Height is 135 scaled by screen density and width is cardWidth; the params type
            // belongs to the horizontal list widget that hosts the cards.
            convertView.setLayoutParams(
                    new AbsHListView.LayoutParams(cardWidth, (int) (Utils.scaleByDensity(135f, context)))
            );

            convertView.setTag(h);
        } else {
            h = (ViewHolder) convertView.getTag();
        }

        h.titleText.setTypeface(Utils.getSemiBoldFont(context));
        // The selected card is fully opaque with a blue title, while other cards are dimmed to
        // half alpha with a white title.
        if (selectedPosition == position) {
            h.mainLayout.setAlpha(1f);
            h.titleText.setTextColor(context.getResources().getColor(R.color.azul));

            if (emissoes != null && emissoes.get(position) != null && ((Emissao) emissoes.get(position)).getPrograma() != null && ((Emissao) emissoes.get(position)).getPrograma().getTitulo() != null) {
                h.titleText.setText(((Emissao) emissoes.get(position)).getPrograma().getTitulo());
            } else {
                h.titleText.setText("");
            }
        } else {
            h.mainLayout.setAlpha(0.5f);
            h.titleText.setTextColor(context.getResources().getColor(R.color.branco));

            String title = "";

            // Unlike the selected branch, this branch also requires containsPrograma() before
            // reading the title, and falls back to an empty title.
            if (emissoes != null && emissoes.get(position) != null && ((Emissao) emissoes.get(position)).containsPrograma() && ((Emissao) emissoes.get(position)).getPrograma() != null && ((Emissao) emissoes.get(position)).getPrograma().getTitulo() != null) {
                title = ((Emissao) emissoes.get(position)).getPrograma().getTitulo();
            }

            h.titleText.setText(title);
        }


        h.timeText.setTypeface(Utils.getLightFont(context));
        bindProgress(position, (Emissao) emissoes.get(position), h.progressBar, h.timeText, h.progressLayout);

        h.hourText.setTypeface(Utils.getLightFont(context));
        h.hourText.setText(((Emissao) emissoes.get(position)).getHora());

        // The replay button shows only when the entry has an episode holding a video. Its listener
        // reads the list again at click time, using the position captured in this call.
        if (((Emissao) emissoes.get(position)).containsEpisodio() && ((Emissao) emissoes.get(position)).getEpisodio().containsVideo()) {
            h.reverseLayout.setVisibility(View.VISIBLE);
            h.iconButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    if (emissoes != null && emissoes.get(position) != null) {
                        if (((Emissao) emissoes.get(position)).getEpisodio().getVideo() != null) {
                            Video video = ((Emissao) emissoes.get(position)).getEpisodio().getVideo();
                            String programaId = "";
                            if (video.getPrograma() != null && video.getPrograma().getId() != null) {
                                programaId = video.getPrograma().getId();
                            }
                            // The programme id falls back to an empty string when the video has no
                            // programme or no id.
                            Utils.checkVodAccess(context, video.getId(), programaId, true, false, false);
                        }
                    }
                }
            });
        } else {
            h.reverseLayout.setVisibility(View.GONE);
        }

        // A card tap opens the programme screen only when the entry has a programme with an id;
        // otherwise the tap does nothing.
        h.rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (emissoes != null && emissoes.get(position) != null) {
                    if (((Emissao) emissoes.get(position)).getPrograma() != null && ((Emissao) emissoes.get(position)).getPrograma().getId() != null) {
                        Log.i("DiretoTimelineAdapter", " --- CLICOU EM " + ((Emissao) emissoes.get(position)).getPrograma().getTitulo());
                        Utils.openProgramActivity(context, ((Emissao) emissoes.get(position)).getPrograma().getId(), true, false, null);

                    }
                }
            }
        });
        return (convertView);
    }

    /**
     * Only the selected card shows progress. Durations arrive in milliseconds and are truncated to
     * whole minutes, so a 3,600,000 ms programme with 1,500,000 ms left gives max 60, timeLeft 25
     * and progress 35.
     */
    public void bindProgress(int position, Emissao emissao, ProgressBar progressBar, TextView timeText, RelativeLayout progressLayout) {
        if (selectedPosition == position) {
            int progressMax;
            int timeLeft;
            int progress;

            progressMax = (int) ((emissao.getLongDuracaoPrograma() / 1000) / 60);
            timeLeft = (int) ((emissao.getLongDuracaoFalta() / 1000) / 60);
            progress = progressMax - timeLeft;

            progressLayout.setVisibility(View.VISIBLE);
            progressBar.setMax(progressMax);
            progressBar.setProgress(progress);
            progressBar.setAlpha(1f);
            timeText.setVisibility(View.VISIBLE);

            // Running or ended entries show the time remaining, and later entries show the time
            // until start. One minute is added before converting back to seconds so the
            // part-minute dropped by truncation still counts: 25 becomes 26, giving "26min para
            // terminar".
            if (emissao.isNow() || emissao.isEnded()) {
                timeLeft++;
                applyTypefaceAndText(timeText, formatTempoFalta((timeLeft * 60)));
            } else {
                int timeUntilStart = (int) (emissao.getLongDuracaoComecar() / 1000 / 60);
                applyTypefaceAndText(timeText, formatTempoFaltaComecar(((timeUntilStart + 1) * 60)));
            }
        } else {
            timeText.setVisibility(View.GONE);
            progressLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Sets the light typeface loaded at construction together with the text.
     */
    public final void applyTypefaceAndText(TextView textView, String text) {
        textView.setTypeface(typefaceDefault);
        textView.setText(text);
    }

    public static class ViewHolder {
        public ConstraintLayout rootLayout;
        public RelativeLayout reverseLayout;
        public RelativeLayout progressLayout;
        public RoundedImageView circleImage;
        public Button iconButton;
        public TextView titleText;
        public TextView timeText;
        public TextView hourText;
        public ProgressBar progressBar;
        public LinearLayout mainLayout;

        private ViewHolder() {}
    }
}
