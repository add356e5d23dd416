/*
 * Binds one day's TV schedule (Emissao entries) to list rows for tablets, with a larger layout for
 * the entry on air in today's grid. getItemViewType picks the layout and getView dispatches on it.
 * Type 1 goes to getViewAgora, which inflates a fresh today row. Type 0 uses a recycled row whose
 * child views are cached in a ViewHolder tag and filled by the private getView overload. The day
 * label given at construction decides whether the on-air row can appear ("HOJE") and whether every
 * row takes the past style ("ONTEM").
 */
package pt.iol.tviplayer.android.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;

import java.util.List;

import pt.iol.iolservice2.android.model.tvi.Emissao;
import pt.iol.iolservice2.android.model.tvi.Programa;
import pt.iol.tviplayer.android.R;

public class GrelhaListTabletAdapter extends CustomAdapter<Emissao> {

    /**
     * isToday enables the on-air layout; isOntem forces the past style (grey hour, rever icon
     * rule) on every standard row whatever the entry's own state.
     */
    private final boolean isToday;
    private final boolean isOntem;
    private final int corAzulEscuro;
    private final int corCinzaTF;

    /**
     * dia must be non-null because equals is called on it; any label other than "HOJE" or "ONTEM"
     * leaves both flags false, so rows are styled only by each entry's isActive.
     */
    public GrelhaListTabletAdapter(Context context, List<Emissao> emissoes, String dia) {
        super(context, emissoes, false);
        this.isToday = dia.equals("HOJE");
        this.isOntem = dia.equals("ONTEM");
        // Both colours are resolved once here so row binding can reuse them.
        corAzulEscuro = context.getResources().getColor(R.color.azulescuro);
        corCinzaTF = context.getResources().getColor(R.color.cinza_tempofalta);
    }

    @Override
    public int getItemViewType(int position) {
        // Type 1 needs today's grid and an entry with a programme that reports isNow. Every
        // other row, including on-air entries on other days or without a programme, uses type 0.
        Emissao emissao = getItem(position);
        if (isToday && emissao != null && emissao.containsPrograma() && emissao.isNow()) {
            return 1;
        }
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        // Two layouts, 0 for the standard row and 1 for the on-air row; ListView keeps a recycle
        // pool per type, so a type 0 view is never passed back for a type 1 position.
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Emissao emissao = getItem(position);
        // A null item returns the passed recycled view without binding it.
        if (emissao == null)
            return convertView;
        int type = getItemViewType(position);

        if (type == 1) {
            // The recycled convertView is not used for this type; getViewAgora builds a new row on
            // every call.
            return getViewAgora(parent, emissao);
        } else {
            ViewHolder vh;
            // First use of a standard view: inflate it, look up the children once, apply the fixed
            // fonts and store the holder in the tag so later binds skip findViewById.
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.grelhadia_row, parent, false);
                vh = new ViewHolder();
                vh.hora = convertView.findViewById(R.id.gdr_hora);
                vh.titulo = convertView.findViewById(R.id.gdr_titulo);
                vh.subtitulo = convertView.findViewById(R.id.gdr_subtitulo);
                vh.estreia = convertView.findViewById(R.id.gdr_estreia);
                vh.filme = convertView.findViewById(R.id.gdr_filme);
                vh.iconeRever = convertView.findViewById(R.id.gdr_iconerever);
                vh.iconePremium = convertView.findViewById(R.id.gdr_iconepremium);
                vh.estreia.setTypeface(font);
                vh.filme.setTypeface(font);
                vh.hora.setTypeface(fontHoras);
                vh.iconeRever.setTypeface(fontIcones);
                vh.vodRights = convertView.findViewById(R.id.gdr_direitos);
                // The rights icon and label are looked up inside the vodRights container, not the
                // whole row.
                vh.vodRightsIcon = vh.vodRights.findViewById(R.id.gdr_direitos_icon);
                vh.vodRightsLabel = vh.vodRights.findViewById(R.id.gdr_direitos_label);
                convertView.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }
            return getView(convertView, vh, emissao, position);
        }
    }

    /**
     * Fills a standard row. Each branch sets the visibility of every optional view it touches,
     * because a recycled view still carries the previous entry's state.
     */
    private View getView(View convertView, ViewHolder vh, Emissao emissao, int position) {
        if (vh != null) {
            vh.hora.setText(emissao.getHora());
            vh.subtitulo.setTypeface(font);
            vh.subtitulo.setTextColor(corCinzaTF);

            // Past rows (yesterday's grid or an inactive entry) get the grey hour, the plain font
            // on the title, and the rever icon only when the entry has an episode with a video.
            // Other rows get the dark hour, the fontNormal title and no icon.
            if (isOntem || !emissao.isActive()) {
                vh.hora.setTextColor(context.getResources().getColor(R.color.cinza_hora));
                vh.titulo.setTypeface(font);

                if (emissao.containsEpisodio() && emissao.getEpisodio().containsVideo()) {
                    vh.iconeRever.setVisibility(View.VISIBLE);
                } else {
                    vh.iconeRever.setVisibility(View.GONE);
                }
            } else {
                vh.hora.setTextColor(context.getResources().getColor(R.color.preto_hora));
                vh.titulo.setTypeface(fontNormal);
                vh.iconeRever.setVisibility(View.GONE);
            }

            if (!emissao.isEstreia()) {
                vh.estreia.setVisibility(View.GONE);
            } else {
                vh.estreia.setVisibility(View.VISIBLE);
            }

            // The rights notice shows only when a programme exists and reports no VOD rights; with
            // no programme it is hidden.
            if (emissao.getPrograma() != null && !emissao.getPrograma().vodHasRights()) {
                vh.vodRights.setVisibility(View.VISIBLE);
                vh.vodRightsIcon.setTypeface(fontIcones);
                vh.vodRightsLabel.setTypeface(font);
            } else {
                vh.vodRights.setVisibility(View.GONE);
            }

            String subtext = null;

            // Without a programme the title is blanked and greyed, and subtext stays null, so the
            // subtitle is hidden even if the entry has text.
            if (!emissao.containsPrograma()) {
                vh.filme.setVisibility(View.GONE);
                vh.titulo.setText("");
                vh.titulo.setTextColor(corCinzaTF);
            } else {
                String title = emissao.getPrograma().getTitulo();
                // Whitespace-only text counts as absent; for example "  " trims to "" and leaves
                // subtext null.
                if (emissao.getTexto() != null && !emissao.getTexto().trim().isEmpty())
                    subtext = emissao.getTexto().trim();
                vh.titulo.setTextColor(corAzulEscuro);
                vh.titulo.setText(title);

                Programa.Categoria category = emissao.getPrograma().getCategoria();
                // Only the FILME category shows the film label; a null category hides it.
                if (category != null && category.equals(Programa.Categoria.FILME))
                    vh.filme.setVisibility(View.VISIBLE);
                else
                    vh.filme.setVisibility(View.GONE);
            }

            if (subtext != null && !subtext.isEmpty()) {
                vh.subtitulo.setText(subtext);
                vh.subtitulo.setVisibility(View.VISIBLE);
            } else
                vh.subtitulo.setVisibility(View.GONE);

        }
        return convertView;
    }

    /**
     * Binds the on-air row. An entry without a programme gets no title and no film label.
     */
    private View getViewAgora(ViewGroup parent, Emissao emissao) {

        View convertView;
        // This layout is always freshly inflated, so the estreia and filme labels start from their
        // layout defaults and are only ever switched on below.
        convertView = layoutInflater.inflate(R.layout.grelhadia_row_today, parent, false);

        TextView hora = convertView.findViewById(R.id.gdrt_hora);
        TextView titulo = convertView.findViewById(R.id.gdrt_titulo);
        TextView subtitulo = convertView.findViewById(R.id.gdrt_subtitulo);
        RoundedImageView capa = convertView.findViewById(R.id.gdrt_programa_capa);
        // The cover is drawn as a centre-cropped oval with no border.
        capa.setScaleType(ImageView.ScaleType.CENTER_CROP);
        capa.setCornerRadius(10);
        capa.setBorderWidth(0);
        capa.mutateBackground(true);
        capa.setOval(true);

        hora.setText(emissao.getHora());
        hora.setTypeface(fontHoras);

        subtitulo.setTypeface(font);
        subtitulo.setTextColor(corCinzaTF);
        // Unlike the standard row, the text is not trimmed here, so whitespace-only text still
        // shows the subtitle.
        if (emissao.getTexto() != null && !emissao.getTexto().isEmpty()) {
            subtitulo.setText(emissao.getTexto());
            subtitulo.setVisibility(View.VISIBLE);
        } else
            subtitulo.setVisibility(View.GONE);

        if (emissao.containsPrograma())
            titulo.setText(emissao.getPrograma().getTitulo());
        titulo.setTypeface(fontNormal);

        LinearLayout vodRights = convertView.findViewById(R.id.gdr_direitos);
        // On air, the notice checks liveHasRights rather than vodHasRights.
        if (emissao.containsPrograma() && !emissao.getPrograma().liveHasRights()) {
            vodRights.setVisibility(View.VISIBLE);

            TextView icone = convertView.findViewById(R.id.gdr_direitos_icon);
            icone.setTypeface(fontIcones);

            TextView label = convertView.findViewById(R.id.gdr_direitos_label);
            label.setTypeface(font);
        } else {
            vodRights.setVisibility(View.GONE);
        }

        if (emissao.isEstreia()) {
            TextView estreia = convertView.findViewById(R.id.gdrt_estreia);
            estreia.setTypeface(font);
            estreia.setVisibility(View.VISIBLE);
        }

        Programa.Categoria category = emissao.containsPrograma() ? emissao.getPrograma().getCategoria() : null;
        if (category != null && category.equals(Programa.Categoria.FILME)) {
            TextView filme = convertView.findViewById(R.id.gdrt_filme);
            filme.setTypeface(font);
            filme.setVisibility(View.VISIBLE);
        }

        // The cover comes from the base-class helper; setProgressBar then fills both the progress
        // bar and the time text from the entry.
        setImageCanal(emissao.getPrograma(), capa);

        ProgressBar progressBar = convertView.findViewById(R.id.gdrt_progressbar);
        TextView texto = convertView.findViewById(R.id.gdrt_programa_tempo);
        setProgressBar(emissao, progressBar, texto);

        return convertView;
    }

    /**
     * Caches a standard row's child views so rebinding a recycled row avoids repeated lookups.
     */
    private static class ViewHolder {
        TextView hora;
        TextView estreia;
        TextView filme;
        TextView titulo;
        TextView subtitulo;
        TextView iconeRever;
        ImageView iconePremium;
        LinearLayout vodRights;
        TextView vodRightsIcon;
        TextView vodRightsLabel;
    }

}
