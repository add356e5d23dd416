/*
 * Backs a letter-indexed ListView of Programa items, where each ItemPrograma is either a letter
 * header or a card row of up to three covers from getProgramas. Headers show the letter as given,
 * while card rows bind their covers with loadCover and open a programme by id when tapped. Through
 * Scrollable it gives the quick-scroll bar the item's letter and keeps the last letter in
 * sectionTitle for getSectionTitle.
 */
package pt.iol.tviplayer.android.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.andraskindler.quickscroll.Scrollable;

import java.util.List;

import pt.iol.iolservice2.android.model.tvi.Programa;
import pt.iol.tviplayer.android.R;
import pt.iol.tviplayer.android.model.ItemPrograma;
import pt.iol.tviplayer.android.utils.Utils;

public class ProgramasListAdapter extends ProgramasCustomAdapter<ItemPrograma> implements Scrollable {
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
     * Letter last returned by getIndicatorForPosition; null until the first call.
     */
    public String sectionTitle;

    /**
     * isTablet becomes the parent's large flag, so tablets get covers a fifth of the screen width.
     */
    public ProgramasListAdapter(final Context context, final List objects, final boolean isTablet) {
        super(context, objects, isTablet);
    }

    @Override
    public int getItemViewType(final int position) {
        // The item's Tipo ordinal is the view type, so any convertView passed in comes from a cell
        // of the same kind.
        return ((ItemPrograma) getItem(position)).getTipo().ordinal();
    }

    @Override
    public int getViewTypeCount() {
        // ListView requires each view type returned above to be below this count.
        return 2;
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {

        View currentCell = convertView;

        if (getItemViewType(position) == ItemPrograma.Tipo.HEADER.ordinal()) {

            if (currentCell == null) {
                currentCell = inflater.inflate(R.layout.programalist_header, parent, false);
            }

            // The header letter is set as given, without the upper-casing or hiding that the
            // channel adapter applies.
            final TextView letra = (TextView) currentCell.findViewById(R.id.plh_letra);
            letra.setTypeface(typeface);

            ((TextView) currentCell.findViewById(R.id.plh_letra)).setText(((ItemPrograma) getItem(position)).getLetra());

            return currentCell;
        }

        // A card row holds up to three Programa objects, and the first is always read.
        final List listaProgramas = ((ItemPrograma) getItem(position)).getProgramas();

        ViewHolder viewHolder;

        // A cell is inflated from programalist_card_old and its views looked up only once, then
        // kept in the tag for later reuse.
        if (currentCell == null) {
            currentCell = inflater.inflate(R.layout.programalist_card_old, parent, false);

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

        // The first slot is bound on every row, and its listener is set again each time so a
        // recycled cell opens the programme it now shows.
        final Programa first = (Programa) listaProgramas.get(0);
        loadCover(first, viewHolder.firstCover);
        viewHolder.firstLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Tapping a programme with a null id does nothing.
                if (first.getId() != null) {
                    Utils.openProgramActivity(context, first.getId(), true, false, null);
                }
            }
        });

        // Hiding both extra slots first clears covers left by a recycled fuller row; each is shown
        // again only when the row has enough programmes.
        viewHolder.secondLayout.setVisibility(View.GONE);
        viewHolder.thirdLayout.setVisibility(View.GONE);
        if (listaProgramas.size() > 1) {
            viewHolder.secondLayout.setVisibility(View.VISIBLE);
            final Programa programa1 = (Programa) listaProgramas.get(1);

            loadCover(programa1, viewHolder.secondCover);

            viewHolder.secondLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    if (programa1.getId() != null) {
                        Utils.openProgramActivity(context, programa1.getId(), true, false, null);
                    }
                }
            });

            // The third slot appears only in a row of three.
            if (listaProgramas.size() > 2) {
                viewHolder.thirdLayout.setVisibility(View.VISIBLE);
                final Programa programa2 = (Programa) listaProgramas.get(2);

                loadCover(programa2, viewHolder.thirdCover);

                viewHolder.thirdLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        if (programa2 != null && programa2.getId() != null) {
                            Utils.openProgramActivity(context, programa2.getId(), true, false, null);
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
        // The indicator is the letter of the item at childPosition; groupPosition is ignored.
        this.sectionTitle = ((ItemPrograma) getItem(childPosition)).getLetra();
        return this.sectionTitle;
    }

    /**
     * Returns the letter cached by the last quick-scroll lookup, not one computed for any given
     * position.
     */
    public String getSectionTitle() {
        return this.sectionTitle;
    }

    @Override
    public int getScrollPosition(final int childPosition, final int groupPosition) {
        // Positions pass through unchanged as scroll targets.
        return childPosition;
    }
}
