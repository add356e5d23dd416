/*
 * Shows programme cards (title and cover) in a RecyclerView, with larger covers and text in tablet
 * mode. onCreateViewHolder inflates the card and reads the tablet flag from the hosting
 * MainActivity. onBindViewHolder fills the title and cover and attaches the shared click listener,
 * with the bound programme as the view tag. clearAll and addAll replace the list reference, and
 * neither notifies RecyclerView of the change.
 */
package pt.iol.tviplayer.android.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import pt.iol.iolservice2.android.model.tvi.Programa;
import pt.iol.tviplayer.android.MainActivity;
import pt.iol.tviplayer.android.R;
import pt.iol.tviplayer.android.utils.Utils;

public class MoviesListAdapter extends RecyclerView.Adapter<MoviesListAdapter.ViewHolder> {
    private final Context context;
    private List<Programa> programs;
    /**
     * Optional; while it is null, bound cards get no tag and no click handler.
     */
    private View.OnClickListener programListener;

    public MoviesListAdapter(Context context, List<Programa> programas) {
        this.context = context;
        this.programs = programas;
    }

    public void setProgramListener(View.OnClickListener clickListener) {
        this.programListener = clickListener;
    }

    @Override
    public int getItemCount() {
        return programs.size();
    }

    /**
     * Swaps in a new empty list and leaves the old list object untouched.
     */
    public void clearAll() {
        programs = new ArrayList<>();
    }

    /**
     * The given list itself becomes the backing list, replacing the previous one rather than
     * appending to it.
     */
    public void addAll(List<Programa> newData) {
        this.programs = newData;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();

        View view = LayoutInflater.from(this.context).inflate(R.layout.homeprogram_row, parent, false);
        // The adapter's context must be a MainActivity, or this cast throws ClassCastException.
        boolean isTablet = ((MainActivity) this.context).isTablet;

        return new ViewHolder(view, isTablet);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        // The bound object is whatever getPrograma returns on the list element, and the same
        // object becomes the click tag.
        Programa programa = programs.get(position).getPrograma();

        setTextView(viewHolder.programa, programa.getTitulo());

        setImageView(viewHolder.capaPrograma, programa);

        if (programListener != null) {
            // The listener reads the clicked programme back from this tag.
            viewHolder.cardProgramLayout.setTag(programa);
            viewHolder.cardProgramLayout.setOnClickListener(programListener);
        }
    }

    public void setTextView(TextView view, String text) {
        // A null title hides the view; an empty string still shows it.
        if (text != null) {
            view.setText(text);
            view.setTypeface(Utils.getLightFont(context));
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.GONE);
        }
    }

    private void setImageView(ImageView img, Programa programa) {
        // With a second cover, its absolute path plus "/300" is loaded. Otherwise the grey
        // drawable itself is loaded, so a recycled card does not keep the previous cover.
        if (programa.containsCapa2()) {
            Glide.with(context).load(programa.getCapa2().getCaminhoAbsoluto() + "/300").placeholder(R.drawable.cinza_preto).into(img);
        } else {
            Glide.with(context).load(Integer.valueOf(R.drawable.cinza_preto)).placeholder(R.drawable.cinza_preto).into(img);
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView programa;
        ImageView capaPrograma;
        RelativeLayout cardProgramLayout;
        public ViewHolder(View itemView, boolean isTabletMode) {
            super(itemView);

            cardProgramLayout = itemView.findViewById(R.id.cardProgramLayout);
            programa = itemView.findViewById(R.id.mdr_programa);
            capaPrograma = itemView.findViewById(R.id.mdr_programa_capa);

            // Tablet mode fixes the cover at 185 by 260 dp scaled by screen density; at density
            // 2.0 that is 370 by 520 pixels. The title is set to 22, which setTextSize takes as
            // sp.
            if (isTabletMode) {
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        (int) (185F * itemView.getContext().getResources().getDisplayMetrics().density),
                        (int) (260F * itemView.getContext().getResources().getDisplayMetrics().density));
                capaPrograma.setLayoutParams(params);
                programa.setTextSize(22);
            }
        }
    }
}
