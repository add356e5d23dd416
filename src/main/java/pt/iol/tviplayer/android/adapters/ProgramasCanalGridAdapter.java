/*
 * Fills a grid with programme covers, one NewProgramModel per cell, using the inflater and cover
 * size that ProgramasCustomAdapter sets up from the screen width. Each cell shows the portrait
 * cover of the item at its position.
 */
package pt.iol.tviplayer.android.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import pt.iol.iolservice2.android.new_models.NewProgramModel;
import pt.iol.tviplayer.android.R;
import pt.iol.tviplayer.android.utils.Utils;

public class ProgramasCanalGridAdapter extends ProgramasCustomAdapter<NewProgramModel> {
    public static class ViewHolder {
        public ImageView cover;
        public TextView title;
        public TextView letter;
        public RelativeLayout letterLayout;

        private ViewHolder() {}
    }

    public final Typeface gridTypeface;
    public final List programs;

    /**
     * objects goes to ArrayAdapter and supplies the cells through getItem.
     */
    public ProgramasCanalGridAdapter(final Context context, final List objects, final List programs, final boolean isTablet) {
        super(context, objects, isTablet);
        this.programs = programs;
        gridTypeface = Utils.getRegularFont(context);
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {

        View currentCell = convertView;

        ViewHolder viewHolder;

        // A cell is inflated and its views found only once; later reuses read the ViewHolder back
        // from the tag.
        if (currentCell == null) {
            currentCell = inflater.inflate(R.layout.programalist_card, parent, false);

            viewHolder = new ViewHolder();
            viewHolder.cover = (ImageView) currentCell.findViewById(R.id.programa_capa);
            viewHolder.title = (TextView) currentCell.findViewById(R.id.programa_titulo);
            viewHolder.letter = (TextView) currentCell.findViewById(R.id.programa_letra);
            viewHolder.letterLayout = (RelativeLayout) currentCell.findViewById(R.id.programa_letralayout);

            currentCell.setTag(viewHolder);
        }

        // Fill it...
        viewHolder = (ViewHolder) currentCell.getTag();

        // Binding sets only the cover image, from the item at this position.
        loadPortraitCover((NewProgramModel) getItem(position), viewHolder.cover);

        return currentCell;
    }
}
