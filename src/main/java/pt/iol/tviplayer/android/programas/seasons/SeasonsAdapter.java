/*
 * Binds seasons to single-text rows in the season picker dialog. The row whose id matches
 * selectedSeason gets highlight colours and a tab background, and every other row gets the plain
 * look. Tapping a row passes that season to the listener and then dismisses the dialog. Colours
 * come from the dialog's resources.
 */
package pt.iol.tviplayer.android.programas.seasons;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import pt.iol.iolservice2.android.new_models.NewSeason;
import pt.iol.tviplayer.android.R;
import pt.iol.tviplayer.android.utils.Utils;

public class SeasonsAdapter extends RecyclerView.Adapter<SeasonsAdapter.ViewHolder> {
    public final List<NewSeason> seasons;
    public final SeasonsDialogFragment.SeasonDialogListener listener;
    public final DialogFragment dialog;
    public final NewSeason selectedSeason;

    public SeasonsAdapter(List<NewSeason> seasons, DialogFragment dialog, SeasonsDialogFragment.SeasonDialogListener listener, NewSeason selectedSeason) {
        this.seasons = seasons;
        this.dialog = dialog;
        this.listener = listener;
        this.selectedSeason = selectedSeason;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();

        LayoutInflater inflater = LayoutInflater.from(context);

        // Inflate the custom layout
        View contactView = inflater.inflate(R.layout.item_season_carrousel, parent, false);

        // Return a new holder instance
        return new ViewHolder(contactView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // Seasons are matched by id, not by object identity, so a different instance of the
        // selected season is still highlighted. Each season's id must be non-null.
        if (selectedSeason != null && selectedSeason.getId().equals(seasons.get(position).getId())) {
            // Both branches set colour and background because holders are recycled; without the
            // else, a reused row could keep the highlight.
            holder.titleView.setTextColor(dialog.getResources().getColor(R.color.azul));
            holder.titleView.setBackgroundResource(R.drawable.program_season_tab_shape);
        } else {
            holder.titleView.setTextColor(dialog.getResources().getColor(R.color.branco));
            holder.titleView.setBackgroundResource(R.drawable.search_background);
        }

        holder.titleView.setText(seasons.get(position).getTitle());
        // The position is captured when the row is bound. The listener runs before dismiss, so it
        // gets the season while the dialog is still showing.
        holder.titleView.setOnClickListener(v -> {
            listener.onSeasonSelected(seasons.get(position));
            dialog.dismiss();
        });
    }

    @Override
    public int getItemCount() {
        return seasons.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public final TextView titleView;

        public ViewHolder(View itemView) {
            super(itemView);

            titleView = itemView.findViewById(R.id.season_tv);
            // The font is set once when the holder is created, not on every bind.
            titleView.setTypeface(Utils.getSemiBoldFont(itemView.getContext()));
        }
    }
}
