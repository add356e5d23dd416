/*
 * Shows programmes as cover cards in a grid, with an optional letter header on some cards; the
 * letter list runs parallel to the programme list by position. getView reuses a recycled card's
 * ViewHolder and loads the cover through the base class. It shows the letter layout only where the
 * letter at that position is non-null.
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

import pt.iol.iolservice2.android.model.tvi.Programa;
import pt.iol.tviplayer.android.R;
import pt.iol.tviplayer.android.utils.Utils;

public class ProgramasGridAdapter extends ProgramasCustomAdapter<Programa> {

    /**
     * Must hold an entry for every programme position, or the lookup in getView throws; a null
     * entry means no letter on that card.
     */
    private List<Character> letras;
    private Typeface fontNormal;

    public ProgramasGridAdapter(Context context, List<Programa> programas, List<Character> letras, boolean isTabletMode) {
        super(context, programas, isTabletMode);
        this.letras = letras;
        this.fontNormal = Utils.getRegularFont(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        if (convertView == null) {
            // A new card stores its holder as the tag, and both paths then read it back from the
            // tag.
            convertView = inflater.inflate(R.layout.programalist_card_old, parent, false);
            vh = new ViewHolder();
            vh.capa = convertView.findViewById(R.id.programa_capa);
            vh.titulo = convertView.findViewById(R.id.programa_titulo);
            vh.letra = convertView.findViewById(R.id.programa_letra);
            vh.letraLayout = convertView.findViewById(R.id.programa_letralayout);
            convertView.setTag(vh);
        }
        vh = (ViewHolder) convertView.getTag();

        loadCover(getItem(position), vh.capa);

        // For letras [A, null, null, B], the first card shows "A", the fourth shows "B", and the
        // two between hide the letter layout.
        if (letras.get(position) != null) {
            setTextView(vh.letra,letras.get(position).toString());
            vh.letraLayout.setVisibility(View.VISIBLE);
        } else
            vh.letraLayout.setVisibility(View.GONE);

        return convertView;
    }

    private static class ViewHolder {
        ImageView capa;
        TextView titulo;
        TextView letra;
        RelativeLayout letraLayout;
    }

    /**
     * The font is reapplied on every bind along with the text.
     */
    private void setTextView(TextView view, String text) {
        view.setText(text);
        view.setTypeface(fontNormal);
    }
}
