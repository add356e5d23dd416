/*
 * Fills the live-TV menu. Each item becomes a channel row showing logo, name and current
 * programme, and the last position becomes a TV-guide button row instead. getItemViewType marks
 * that last position as type 1. getView builds the button only for a newly inflated view and binds
 * channel rows through setEmissaoDireto. The click listener and the guide-selected flag are fixed
 * at construction.
 */
package pt.iol.tviplayer.android.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.List;

import pt.iol.iolservice2.android.new_models.LiveItem;
import pt.iol.tviplayer.android.R;

public class MenuDiretoAdapter extends CustomAdapter<LiveItem> {

    private boolean guiaTVSelected;

    private View.OnClickListener onClickListener;

    public MenuDiretoAdapter(Context context, List<LiveItem> emissoes, boolean guiaTVSelected, View.OnClickListener onClickListener) {
        super(context, emissoes, false);
        this.onClickListener = onClickListener;
        this.guiaTVSelected = guiaTVSelected;
    }

    @Override
    public int getItemViewType(int position) {
        // With 4 items, positions 0 to 2 are channel rows and 3 is the button; with a single item
        // only the button shows.
        if (position == getCount() - 1) {
            return 1;
        }
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        int type = getItemViewType(position);
        if (type == 1) {
            // The button is configured only when a new view is inflated; a recycled type 1 view is
            // returned as is, keeping the selected state it was first given.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.menutv_rowguiatv, parent, false);

                Button buttonGuiaTV = convertView.findViewById(R.id.button_guiaTV);
                buttonGuiaTV.setTypeface(boldTypeface);
                // Tablet-sized devices get the tablet circle background; the flags come from the
                // base class.
                if (isFullTablet || isSevenInchTablet)
                    buttonGuiaTV.setBackgroundResource(R.drawable.circuloselector_tablet);
                buttonGuiaTV.setOnClickListener(onClickListener);
                if (guiaTVSelected)
                    buttonGuiaTV.setSelected(true);
            }
        } else {
            convertView = setEmissaoDireto(getItem(position), convertView, parent);
        }
        return convertView;
    }

    /**
     * A live channel row: the channel's logo and name, and the programme on air.
     */
    public final View setEmissaoDireto(Object item, View convertView, ViewGroup parent) {
        // The cast throws ClassCastException if item is not a LiveItem.
        LiveItem emissao = (LiveItem) item;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.menutv_row, parent, false);
        }
        TextView title = convertView.findViewById(R.id.menutv_title);
        title.setTypeface(boldTypeface);
        title.setText(emissao.getTitulo());
        TextView program = convertView.findViewById(R.id.menutv_program);
        program.setTypeface(titleTypeface);
        program.setText(emissao.getCurrentProgram());
        ImageView logo = convertView.findViewById(R.id.menutv_logo);
        // Glide loads the logo asynchronously into this view, replacing whatever a recycled row
        // showed before.
        Glide.with(context).load(emissao.getLogo()).into(logo);
        return convertView;
    }
}
