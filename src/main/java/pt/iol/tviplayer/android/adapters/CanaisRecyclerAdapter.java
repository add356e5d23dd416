/*
 * Shows a row of channel buttons for a guide view. Each button gets a selected or unselected icon,
 * picked by the channel's lowercased id, and a matching tab-shaped background. items is a raw list
 * whose elements are cast to CanalEmissao at bind time. A tap asks CanalOnClickListener whether to
 * proceed. Only when it returns true does the adapter move selectedPosition to the tapped row and
 * rebind every row. The selection is therefore owned by the adapter, and the listener can veto it.
 */
package pt.iol.tviplayer.android.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import pt.iol.iolservice2.android.model.tvi.CanalEmissao;
import pt.iol.tviplayer.android.R;
import pt.iol.tviplayer.android.listeners.CanalOnClickListener;
import pt.iol.tviplayer.android.utils.Utils;

public class CanaisRecyclerAdapter extends RecyclerView.Adapter<CanaisRecyclerAdapter.CanaisViewHolder> {

    public Context context;
    // integer represents the selected so we can change the style
    public int selectedPosition;

    public CanalOnClickListener clickListener;

    public int itemWidth;
    public int itemHeight;

    // items array list
    public List items;

    public CanaisRecyclerAdapter(Context context, List items, int selectedPosition, boolean wide, CanalOnClickListener clickListener) {

        this.context = context;
        this.items = items;
        this.selectedPosition = selectedPosition;
        this.clickListener = clickListener;

        // Both sizes go through Utils.scaleByDensity, with 110 as the input for the width and 40
        // for the height.
        itemWidth = (int) Utils.scaleByDensity(110, context);
        itemHeight = (int) Utils.scaleByDensity(40, context);
    }

    /**
     * Maps the lowercased channel id to a pair of drawables and picks the member by selected. An
     * id outside the seven cases sets no image, so the view keeps the one it currently shows.
     */
    public final void setChannelIcon(CanalEmissao canal, boolean selected, CanaisViewHolder holder) {

        switch (canal.getIdCanal().toLowerCase()) {

            case "vmais":
                if (selected) {
                    holder.channelIcon.setImageResource(R.drawable.vmais_selected);
                } else {
                    holder.channelIcon.setImageResource(R.drawable.vmais_unselected);
                }
                break;

            case "tvi":
                if (selected) {
                    holder.channelIcon.setImageResource(R.drawable.tvi_selected_guiatv);
                } else {
                    holder.channelIcon.setImageResource(R.drawable.tvi_unselected_guiatv);
                }
                break;

            case "tvi_ficcao":
                if (selected) {
                    holder.channelIcon.setImageResource(R.drawable.tvi_ficcao_selected_guiatv);
                } else {
                    holder.channelIcon.setImageResource(R.drawable.tvi_ficcao_unselected_guiatv);
                }
                break;

            case "tvi_reality":
                if (selected) {
                    holder.channelIcon.setImageResource(R.drawable.tvi_reality_selected_guiatv);
                } else {
                    holder.channelIcon.setImageResource(R.drawable.tvi_reality_unselected_guiatv);
                }
                break;

            case "cnn":
                if (selected) {
                    holder.channelIcon.setImageResource(R.drawable.cnn_selected_guiatv);
                } else {
                    holder.channelIcon.setImageResource(R.drawable.cnn_unselected_guiatv);
                }
                break;

            case "tvi_africa":
                if (selected) {
                    holder.channelIcon.setImageResource(R.drawable.tvi_africa_selected_guiatv);
                } else {
                    holder.channelIcon.setImageResource(R.drawable.tvi_africa_unselected_guiatv);
                }
                break;

            case "tvi_internacional":
                if (selected) {
                    holder.channelIcon.setImageResource(R.drawable.tvi_internacional_selected_guiatv);
                } else {
                    holder.channelIcon.setImageResource(R.drawable.tvi_internacional_unselected_guiatv);
                }
                break;

        }

    }

    @Override
    public CanaisViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        View view = LayoutInflater.from(context)
                .inflate(R.layout.guiatv_channel_button, viewGroup, false);

        return new CanaisViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CanaisViewHolder holder, final int position) {

        // Every element of items must be a CanalEmissao, or this cast throws ClassCastException.
        final CanalEmissao canalEmissao = (CanalEmissao) items.get(position);

        // Both branches set both the icon and the background, so a recycled holder is always fully
        // restyled for its new row.
        if (selectedPosition == position) {
            setChannelIcon(canalEmissao, true, holder);
            holder.iconContainer.setBackground(context.getResources().getDrawable(R.drawable.program_season_tab_shape));

        } else {
            setChannelIcon(canalEmissao, false, holder);
            holder.iconContainer.setBackground(context.getResources().getDrawable(R.drawable.program_season_tab_deselected_shape));

        }

        holder.itemView.setOnClickListener(v -> {

            // The position is read when the tap happens, not captured at bind time, so after
            // insertions or removals it still names the row's current index. NO_POSITION means the
            // row has no current adapter position, and the tap is ignored.
            int favChangedPosition = holder.getAdapterPosition();

            if (favChangedPosition != RecyclerView.NO_POSITION) {
                // The listener decides whether the tap changes the selection. When it returns
                // false, the old row stays highlighted and nothing is rebound.
                boolean shouldProceed = clickListener.onCanalClick(favChangedPosition);

                if (shouldProceed) {
                    selectedPosition = favChangedPosition;
                    // Every row is rebound, not just the old and new ones. Moving from 0 to 3
                    // restyles both of those rows and redraws the rest unchanged.
                    notifyDataSetChanged();
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class CanaisViewHolder extends RecyclerView.ViewHolder {

        public ImageView channelIcon;
        public LinearLayout iconContainer;

        public CanaisViewHolder(View itemView) {

            super(itemView);
            // Both views are found once per holder, and every bind reuses them through
            // setChannelIcon and the background calls.
            channelIcon = (ImageView) itemView.findViewById(R.id.image_view_channel_icon);
            iconContainer = (LinearLayout) itemView.findViewById(R.id.card_view_channel_icon);

        }
    }
}
