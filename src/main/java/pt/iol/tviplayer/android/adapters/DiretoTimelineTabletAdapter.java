/*
 * Tablet version of the broadcast timeline, binding Emissao entries to cards that fill the
 * parent's height in a horizontal list, with one selected position. getView fills in the title,
 * hour, replay button and card click handler, and leaves the progress area to bindProgress. The
 * selected card gets a highlighted background, a bold title, a progress bar and a Portuguese time
 * label. Other cards hide the bar and label and show a coloured strip instead, whose colour
 * depends on whether they sit before or after the selection. setSelectedPosition triggers a full
 * rebind so all of these states follow the selection.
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
import android.widget.FrameLayout;
import android.widget.ImageView;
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

public class DiretoTimelineTabletAdapter extends ArrayAdapter<Emissao> {
    /**
     * Index of the highlighted card. The value -2 is treated specially by bindProgress's strip
     * colouring, and any value that matches no index leaves every card unselected.
     */
    public int selectedPosition;
    public final LayoutInflater inflater;
    public final Context context;
    public final Typeface typefaceIcon;
    public final Typeface typefaceDefault;
    public final Typeface typefaceBold;
    public final Typeface typefaceLight;
    /**
     * Same list passed to the ArrayAdapter superclass. It is raw, so each entry is cast to Emissao
     * when read.
     */
    public final List emissoes;
    public final int cardWidth;

    /**
     * The context is cast to Activity to measure the screen, so passing any other Context throws
     * ClassCastException.
     */
    public DiretoTimelineTabletAdapter(final Context context, List emissoes, int selectedPosition, boolean isOnPhone) {
        super(context, R.layout.diretotimeline_card, emissoes);
        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.emissoes = emissoes;
        this.typefaceDefault = Utils.getLightFont(context);
        this.typefaceBold = Utils.getRegularFont(context);
        this.typefaceLight = Utils.getMonospaceFont(context);
        this.typefaceIcon = Utils.getClipFont(context);
        this.selectedPosition = selectedPosition;
        // Phones fit four cards across the screen; otherwise a card takes the screen width less
        // 60.
        if (isOnPhone) {
            cardWidth = Utils.getScreenWidth((Activity) context) / 4;
        } else {
            cardWidth = Utils.getScreenWidth((Activity) context) - 60;
        }
    }

    /**
     * Truncates seconds to hours and minutes and words them as time left to finish. For example,
     * 5400 gives "1h 30min para terminar", 3600 gives "1h para terminar", and under 120 seconds
     * gives "A terminar...".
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
     * Uses the same arithmetic as formatTempoFalta with start wording: 4500 seconds gives h=1,
     * m=15 and "1h 15min para começar".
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
     * notifyDataSetChanged is needed so the list calls getView again and restyles both the
     * previously and the newly selected cards.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        super.notifyDataSetChanged();
    }


    /**
     * Inflates a card and caches its child views in a holder stored in the tag, or reuses that
     * holder for a recycled card. Backgrounds, fonts, texts, visibility and listeners are
     * reapplied every time, because a recycled card keeps whatever the last position set. The hour
     * and episode lines read the entry without a null check.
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
            h.progressLayout = (FrameLayout) convertView.findViewById(R.id.dtlc_strip);

            h.iconButton.setTypeface(typefaceIcon);

            h.circleImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            h.circleImage.setCornerRadius(10f);
            h.circleImage.setBorderWidth(0f);
            h.circleImage.mutateBackground(true);
            h.circleImage.setOval(true);

            // Width is the fixed cardWidth and height matches the parent, using the params class
            // of the horizontal list widget.
            convertView.setLayoutParams(
                    new AbsHListView.LayoutParams(cardWidth, ViewGroup.LayoutParams.MATCH_PARENT)
            );

            convertView.setTag(h);
        } else {
            h = (ViewHolder) convertView.getTag();
        }

        // The selected card uses the selected background drawable and typefaceBold; other cards
        // get the other drawable, and applyTypefaceAndText gives them typefaceDefault.
        if (selectedPosition == position) {
            h.rootLayout.setBackgroundResource(R.drawable.cinzapreto_cinzaescuroselected);
            h.titleText.setTypeface(typefaceBold);

            if (emissoes != null && emissoes.get(position) != null && ((Emissao) emissoes.get(position)).getPrograma() != null && ((Emissao) emissoes.get(position)).getPrograma().getTitulo() != null) {
                h.titleText.setText(((Emissao) emissoes.get(position)).getPrograma().getTitulo());
            } else {
                h.titleText.setText("");
            }
        } else {
            h.rootLayout.setBackgroundResource(R.drawable.cinzaescuro_cinzaescuroselected);
            String title = "";

            // This branch also requires containsPrograma() before reading the title, which the
            // selected branch does not check; a missing title becomes an empty string.
            if (emissoes != null && emissoes.get(position) != null && ((Emissao) emissoes.get(position)).containsPrograma() && ((Emissao) emissoes.get(position)).getPrograma() != null && ((Emissao) emissoes.get(position)).getPrograma().getTitulo() != null) {
                title = ((Emissao) emissoes.get(position)).getPrograma().getTitulo();
            }
            applyTypefaceAndText(h.titleText, title);
        }

        bindProgress(position, (Emissao) emissoes.get(position), h.progressBar, h.timeText, h.progressLayout);


        // Hour text uses the font loaded from Utils.getMonospaceFont.
        h.hourText.setTypeface(typefaceLight);

        h.hourText.setText(((Emissao) emissoes.get(position)).getHora());

        // The replay area is visible only for entries whose episode contains a video. The click
        // handler looks the entry up again at click time by the captured position.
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
                            // A video without a programme or programme id is checked with an empty
                            // programme id.
                            Utils.checkVodAccess(context, video.getId(), programaId, true, false, false);
                        }
                    }
                }
            });
        } else {
            h.reverseLayout.setVisibility(View.GONE);
        }

        // A card tap opens the programme screen only when the entry has a programme with an id.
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
     * Converts millisecond durations to whole minutes by truncation: 2,700,000 ms total with
     * 600,000 ms left gives max 45, timeLeft 10 and progress 35.
     */
    public void bindProgress(int position, Emissao emissao, ProgressBar progressBar, TextView timeText, FrameLayout progressLayout) {
        if (selectedPosition == position) {
            int progressMax;
            int timeLeft;
            int progress;

            progressMax = (int) ((emissao.getLongDuracaoPrograma() / 1000) / 60);
            timeLeft = (int) ((emissao.getLongDuracaoFalta() / 1000) / 60);
            progress = progressMax - timeLeft;

            progressBar.setVisibility(View.VISIBLE);
            progressBar.setMax(progressMax);
            progressBar.setProgress(progress);
            progressBar.setAlpha(1f);
            // The strip and the progress bar never show together: the selected card shows the bar,
            // and every other card shows the strip.
            progressLayout.setVisibility(View.GONE);
            timeText.setVisibility(View.VISIBLE);

            // Running or ended entries count down to the end, and others count to the start. The
            // extra minute makes up for truncation, so 10 minutes left is shown as 11, giving
            // "11min para terminar".
            if (emissao.isNow() || emissao.isEnded()) {
                timeLeft++;
                applyTypefaceAndText(timeText, formatTempoFalta((timeLeft * 60)));
            } else {
                int timeUntilStart = (int) (emissao.getLongDuracaoComecar() / 1000 / 60);
                applyTypefaceAndText(timeText, formatTempoFaltaComecar(((timeUntilStart + 1) * 60)));
            }
        } else {
            timeText.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            progressLayout.setVisibility(View.VISIBLE);
            // Emissões anteriores à selecionada (ou todas, sem seleção -2) ficam a amarelo
            if (position >= selectedPosition && selectedPosition != -2) {
                // Reached when a selection exists and the position is at or after it: with
                // selectedPosition 3, positions 4 and up get the opaque dark grey strip. Positions
                // below 3, or every position when selectedPosition is -2, get the yellow strip at
                // 30% alpha.
                progressLayout.setBackgroundResource(R.drawable.cinza_escuro);
                progressLayout.setAlpha(1f);
            } else {
                progressLayout.setBackgroundResource(R.drawable.amarelo);
                progressLayout.setAlpha(0.3f);
            }
        }
    }

    /**
     * Applies the light typeface loaded at construction, then the text.
     */
    public final void applyTypefaceAndText(TextView textView, String text) {
        textView.setTypeface(typefaceDefault);
        textView.setText(text);
    }

    /**
     * Holds the child views found once at inflation so that rebinding a recycled card skips
     * findViewById.
     */
    public static class ViewHolder {
        public ConstraintLayout rootLayout;
        public RelativeLayout reverseLayout;
        public FrameLayout progressLayout;
        public RoundedImageView circleImage;
        public Button iconButton;
        public TextView titleText;
        public TextView timeText;
        public TextView hourText;
        public ProgressBar progressBar;

        private ViewHolder() {}
    }
}
