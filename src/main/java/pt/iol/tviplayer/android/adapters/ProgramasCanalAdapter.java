/*
 * Backs a ListView of one channel's programmes grouped by letter, where each ItemPrograma is a
 * letter header, a footer or a card row of up to three NewProgramModel covers. getItemViewType
 * turns the item's Tipo into a view type, so getView can reuse convertView knowing it came from
 * the same layout. Header cells show the letter unless hideHeaders is set, the footer links to the
 * channel's full programme list, and each card cover opens its programme. Through Scrollable it
 * feeds the quick-scroll bar, returning the item's letter as the indicator and the list position
 * unchanged.
 */
package pt.iol.tviplayer.android.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.andraskindler.quickscroll.Scrollable;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

import pt.iol.iolservice2.android.new_models.NewProgramModel;
import pt.iol.iolservice2.android.publicity.Publicity;
import pt.iol.tviplayer.android.MainActivity;
import pt.iol.tviplayer.android.R;
import pt.iol.tviplayer.android.events.InterstitialCounterIncremented;
import pt.iol.tviplayer.android.model.ItemPrograma;
import pt.iol.tviplayer.android.programas.ProgramasCanal;
import pt.iol.tviplayer.android.utils.Utils;

public class ProgramasCanalAdapter extends ProgramasCustomAdapter<ItemPrograma> implements Scrollable {
    public static class ViewHolder {
        public CardView firstLayout;
        public CardView secondLayout;
        public CardView thirdLayout;
        public ImageView firstCover;
        public ImageView secondCover;
        public ImageView thirdCover;

        private ViewHolder() {}
    }

    /**
     * When true, header cells stay in the list but their letter text is hidden.
     */
    public final boolean hideHeaders;
    public final MainActivity activity;
    public final ProgramasCanal programasCanal;
    /**
     * Letter last returned by getIndicatorForPosition.
     */
    public String sectionTitle;

    /**
     * isTablet becomes the parent's large flag, which makes each cover a fifth of the screen width
     * instead of a third.
     */
    public ProgramasCanalAdapter(final MainActivity activity, final ProgramasCanal programasCanal, final List objects, final boolean isTablet, final boolean hideHeaders) {
        super(activity, objects, isTablet);
        this.activity = activity;
        this.hideHeaders = hideHeaders;
        this.programasCanal = programasCanal;
    }

    @Override
    public int getItemViewType(final int position) {
        // ListView recycles cells only between positions of the same view type, which lets each
        // branch of getView reuse convertView without checking its layout.
        return ((ItemPrograma) getItem(position)).getTipo().ordinal();
    }

    @Override
    public int getViewTypeCount() {
        // ListView needs every value from getItemViewType to be below this count, so the count
        // must cover every Tipo ordinal that reaches this adapter.
        return 3;
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {

        View currentCell = convertView;

        if (getItemViewType(position) == ItemPrograma.Tipo.HEADER.ordinal()) {

            if (currentCell == null) {
                currentCell = inflater.inflate(R.layout.programalist_header, parent, false);
            }

            final TextView letra = (TextView) currentCell.findViewById(R.id.plh_letra);
            letra.setTypeface(typeface);

            // Visibility is set in both branches because a recycled header may have been hidden or
            // shown before.
            if (hideHeaders) {
                ((TextView) currentCell.findViewById(R.id.plh_letra)).setVisibility(View.GONE);
            } else {
                ((TextView) currentCell.findViewById(R.id.plh_letra)).setVisibility(View.VISIBLE);
                ((TextView) currentCell.findViewById(R.id.plh_letra)).setText(((ItemPrograma) getItem(position)).getLetra().toUpperCase());
            }

            return currentCell;
        }

        if (getItemViewType(position) == ItemPrograma.Tipo.FOOTER.ordinal()) {

            if (currentCell == null) {
                currentCell = inflater.inflate(R.layout.programalist_footer, parent, false);
            }

            // A label equal to EXCLUSIVOS, ignoring case, is mapped to the token that the
            // exclusives branch below tests; every other label passes through as is.
            final String channelLabel = (programasCanal.getLabelUpper().equalsIgnoreCase("EXCLUSIVOS") ? "TVI_PLAYER" : programasCanal.getLabelUpper());
            TextView footerTextView = (TextView) currentCell.findViewById(R.id.plh_footer);

            // The footer caption comes from the mapped label: the shared prefix string plus a
            // channel name, or plus the translated exclusives name in upper case, while FILMES
            // gets no footer text at all.
            if ("TVI24".equals(channelLabel)) {
                footerTextView.setText(this.context.getString(R.string.all_programas) + " Canal 24");
            } else if ("TVI_PLAYER".equals(channelLabel)) {
                footerTextView.setText(this.context.getString(R.string.all_programas) + " " + this.context.getString(R.string.exclusivos).
                        toUpperCase());
            } else if ("FILMES".equals(channelLabel)) {
                footerTextView.setVisibility(View.GONE);
            } else if ("CNN".equals(channelLabel)) {
                footerTextView.setText(this.context.getString(R.string.all_programas) + " CNN");
            } else {
                // Any other label gets the prefix plus the channel's upper label, upper-cased
                // again.
                footerTextView.setText(this.context.getString(R.string.all_programas) + " " + programasCanal.getLabelUpper().toUpperCase());
            }

            // Each click bumps the interstitial counter and posts that event on the EventBus
            // before it opens the channel's A-Z programme list.
            footerTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    Publicity.incrementAdCounter();
                    EventBus.getDefault().post(new InterstitialCounterIncremented());
                    // The list is opened by the raw upper label, not by the mapped channelLabel.
                    Utils.openProgramsList(activity, programasCanal.getLabelUpper());
                }
            });

            return currentCell;
        }

        // A card row holds the programmes for one row of covers, and only the first three are
        // read.
        final List listaProgramas = ((ItemPrograma) getItem(position)).getNewPrograms();

        ViewHolder viewHolder;

        // A cell is inflated and its views looked up only once; the ViewHolder kept in the tag
        // serves every later reuse.
        if (currentCell == null) {
            currentCell = inflater.inflate(R.layout.programalist_card, parent, false);

            viewHolder = new ViewHolder();
            viewHolder.firstLayout = (CardView) currentCell.findViewById(R.id.programa1_layout);
            viewHolder.firstCover = (ImageView) currentCell.findViewById(R.id.programa1_capa);
            viewHolder.secondLayout = (CardView) currentCell.findViewById(R.id.programa2_layout);
            viewHolder.secondCover = (ImageView) currentCell.findViewById(R.id.programa2_capa);
            viewHolder.thirdLayout = (CardView) currentCell.findViewById(R.id.programa3_layout);
            viewHolder.thirdCover = (ImageView) currentCell.findViewById(R.id.programa3_capa);

            currentCell.setTag(viewHolder);
        }

        // Fill it...
        viewHolder = (ViewHolder) currentCell.getTag();

        // The first slot is filled on every card row, and its click listener is replaced on each
        // bind so a recycled cell opens the programme it now shows.
        final NewProgramModel first = (NewProgramModel) listaProgramas.get(0);
        loadPortraitCover(first, viewHolder.firstCover);
        viewHolder.firstLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Tapping a programme that is null or has no id does nothing.
                if (first != null && first.getProgramId() != null) {
                    Utils.openProgramActivity(context, first.getProgramId(), true, false, null);
                }
            }
        });

        // The second and third slots start hidden so a cell recycled from a fuller row shows no
        // stale covers; in a row of two, the third slot stays hidden.
        viewHolder.secondLayout.setVisibility(View.GONE);
        viewHolder.thirdLayout.setVisibility(View.GONE);
        if (listaProgramas.size() > 1) {
            viewHolder.secondLayout.setVisibility(View.VISIBLE);
            final NewProgramModel programa1 = (NewProgramModel) listaProgramas.get(1);

            loadPortraitCover(programa1, viewHolder.secondCover);

            viewHolder.secondLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    if (programa1 != null && programa1.getProgramId() != null) {
                        Utils.openProgramActivity(context, programa1.getProgramId(), true, false, null);
                    }
                }
            });

            // The third slot is shown only when the row has at least three programmes.
            if (listaProgramas.size() > 2) {
                viewHolder.thirdLayout.setVisibility(View.VISIBLE);
                final NewProgramModel programa2 = (NewProgramModel) listaProgramas.get(2);

                loadPortraitCover(programa2, viewHolder.thirdCover);

                viewHolder.thirdLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        if (programa2 != null && programa2.getProgramId() != null) {
                            Utils.openProgramActivity(context, programa2.getProgramId(), true, false, null);
                        }
                    }
                });
            }
        } else {
            viewHolder.secondLayout.setVisibility(View.GONE);
            viewHolder.thirdLayout.setVisibility(View.GONE);
        }
        return currentCell;
    }

    @Override
    public String getIndicatorForPosition(final int childPosition, final int groupPosition) {
        // The quick-scroll label is the letter of the item at childPosition, cached in
        // sectionTitle; groupPosition is not used.
        this.sectionTitle = ((ItemPrograma) getItem(childPosition)).getLetra();
        return this.sectionTitle;
    }

    @Override
    public int getScrollPosition(final int childPosition, final int groupPosition) {
        // List positions pass through unchanged as scroll positions.
        return childPosition;
    }
}
