/*
 * RecyclerView adapter that shows one chip per Grelha day, with the weekday above a short "day
 * MON" label. The selected row is styled blue, the row whose weekday equals the today string gets
 * its own tint, and all others are grey. A click reports the position to OnDateClickListener first
 * and then moves the selection, which rebinds every row.
 */
package pt.iol.tviplayer.android.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import pt.iol.iolservice2.android.model.tvi.Grelha;
import pt.iol.tviplayer.android.R;
import pt.iol.tviplayer.android.utils.Utils;

import timber.log.Timber;

public class DatesAdapter extends RecyclerView.Adapter<DatesAdapter.ViewHolder> {

    public List<Grelha> dates;
    public OnDateClickListener listener;
    /**
     * -1 means nothing is selected, so no row is blue until setSelectedPosition is called.
     */
    public int selectedPosition = -1;
    public DatesAdapter(List<Grelha> dates, OnDateClickListener listener) {
        this.dates = dates;
        this.listener = listener;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewholder, final int position) {

        Grelha grelhaDate = dates.get(position);
        Timber.tag("DATEADAPTER").d("Day -> " + grelhaDate.getDiaSemana());

        viewholder.dayOfWeekView.setText(grelhaDate.getDiaSemana());
        viewholder.dayOfWeekView.setTypeface(Utils.getBoldFont(viewholder.itemView.getContext()));

        // getDiaMes must hold at least two space-separated tokens, with a month of three or more
        // characters, or split or substring throws; "15 Janeiro" becomes "15 JAN", uppercased in
        // the default locale.
        String fullDate = grelhaDate.getDiaMes();
        String monthString = fullDate.split(" ")[1];
        String month = monthString.substring(0, 3).toUpperCase();
        String day = fullDate.split(" ")[0];
        viewholder.dateView.setText(day + " " + month);
        viewholder.dateView.setTypeface(Utils.getLightFont(viewholder.itemView.getContext()));

        // Every branch sets the background and both text colours, since a recycled holder keeps
        // the previous row's styling.
        if ( position == selectedPosition ) {
            viewholder.cardLayout.setBackgroundResource(R.drawable.program_season_tab_shape);
            viewholder.dayOfWeekView.setTextColor(viewholder.itemView.getContext().getResources().getColor(R.color.azul));
            viewholder.dateView.setTextColor(viewholder.itemView.getContext().getResources().getColor(R.color.azul));
        } else {
            if (grelhaDate.getDiaSemana().equalsIgnoreCase(viewholder.itemView.getContext().getString(R.string.tv_guide_today_date))) {
                viewholder.cardLayout.setBackgroundResource(R.drawable.channel_today_rounded);
                viewholder.dayOfWeekView.setTextColor(viewholder.itemView.getContext().getResources().getColor(R.color.program_ep_tag));
                viewholder.dateView.setTextColor(viewholder.itemView.getContext().getResources().getColor(R.color.program_ep_tag));
            }
            else {
                viewholder.cardLayout.setBackgroundResource(R.drawable.channel_unselected_rounded);
                viewholder.dayOfWeekView.setTextColor(viewholder.itemView.getContext().getResources().getColor(R.color.cinza_claro));
                viewholder.dateView.setTextColor(viewholder.itemView.getContext().getResources().getColor(R.color.cinza_claro));
            }
        }

        // The lambda captures the position at bind time; a click calls notifyDataSetChanged, so
        // every row is rebound and captures its position again.
        viewholder.itemView.setOnClickListener(view -> {
            listener.onDateClick(position);
            setSelectedPosition(position);
        });
    }

    @Override
    public DatesAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_item_date, parent, false);

        return new ViewHolder(itemView);

    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
        // A full refresh is needed because both the old and the new selected rows change style,
        // and the old position is not kept.
        notifyDataSetChanged();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView dayOfWeekView;
        public TextView dateView;
        public LinearLayout cardLayout;

        public ViewHolder(View view) {
            super(view);
            dayOfWeekView = (TextView) view.findViewById(R.id.text_view_day_of_week);
            dateView = (TextView) view.findViewById(R.id.text_view_date);
            cardLayout = (LinearLayout) view.findViewById(R.id.cardview_layout_date);
        }
    }

    @Override
    public int getItemCount() {
        return dates.size();
    }

    public interface OnDateClickListener {
        void onDateClick(int position);
    }

}
