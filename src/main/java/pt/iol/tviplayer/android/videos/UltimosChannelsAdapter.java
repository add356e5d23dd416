/*
 * Binds a row of channel buttons in a RecyclerView, with one of them shown as selected. Each bind
 * picks the channel icon from the item's title and the selected state, then sets a selected or
 * deselected tab background on the container. A click asks the listener first. Only when the
 * listener returns true does selectedPosition move to the clicked row and every row rebind.
 */
package pt.iol.tviplayer.android.videos;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import pt.iol.iolservice2.android.new_models.UltimosGridChannelItem;
import pt.iol.tviplayer.android.R;
import pt.iol.tviplayer.android.listeners.CanalOnClickListener;

public class UltimosChannelsAdapter
        extends RecyclerView.Adapter<UltimosChannelsAdapter.CanaisViewHolder> {

    public Context context;
    /**
     * Index of the highlighted row, set by the constructor and by accepted clicks; it is never
     * range-checked, so a value outside the list highlights nothing.
     */
    public int selectedPosition;
    public List<UltimosGridChannelItem> items;
    public CanalOnClickListener listener;

    public UltimosChannelsAdapter(
            Context context, List<UltimosGridChannelItem> items, int selectedPosition, boolean isEnabled,
            CanalOnClickListener listener
    ) {
        this.context = context;
        this.items = items;
        this.selectedPosition = selectedPosition;
        this.listener = listener;
    }

    /**
     * Looks up the icon and its container once per inflated row, so later binds do not search the
     * view tree again.
     */
    public static class CanaisViewHolder extends RecyclerView.ViewHolder {
        public ImageView icon;
        public LinearLayout container;

        public CanaisViewHolder(View itemView) {
            super(itemView);
            this.icon = itemView.findViewById(R.id.image_view_channel_icon);
            this.container = itemView.findViewById(R.id.card_view_channel_icon);
        }
    }

    @Override
    public CanaisViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The parent supplies layout parameters, but attachToRoot is false because RecyclerView
        // adds the row itself.
        View view = LayoutInflater.from(context)
                .inflate(R.layout.guiatv_channel_button, parent, false);
        return new CanaisViewHolder(view);
    }

    /**
     * Every case sets an image for both the selected and unselected states, so each rebind
     * replaces whatever the holder showed before.
     */
    public final void bindChannelIcon(UltimosGridChannelItem item, boolean isSelected, CanaisViewHolder holder) {
        // Titles are matched exactly, including case and accents. A null title throws in the
        // string switch. An unlisted title clears the image, so a recycled holder shows no
        // icon.
        switch (item.getTitle()) {
            case "TVI Ficção":
                if (isSelected) {
                    holder.icon.setImageResource(R.drawable.tvi_ficcao_selected_guiatv);
                } else {
                    holder.icon.setImageResource(R.drawable.tvi_ficcao_unselected_guiatv);
                }
                break;
            case "TVI Reality":
                if (isSelected) {
                    holder.icon.setImageResource(R.drawable.tvi_reality_selected_guiatv);
                } else {
                    holder.icon.setImageResource(R.drawable.tvi_reality_unselected_guiatv);
                }
                break;
            case "TVI Internacional":
                if (isSelected) {
                    holder.icon.setImageResource(R.drawable.tvi_internacional_selected_guiatv);
                } else {
                    holder.icon.setImageResource(R.drawable.tvi_internacional_unselected_guiatv);
                }
                break;
            case "TVI África":
                if (isSelected) {
                    holder.icon.setImageResource(R.drawable.tvi_africa_selected_guiatv);
                } else {
                    holder.icon.setImageResource(R.drawable.tvi_africa_unselected_guiatv);
                }
                break;
            case "CNN Portugal":
                if (isSelected) {
                    holder.icon.setImageResource(R.drawable.cnn_selected_guiatv);
                } else {
                    holder.icon.setImageResource(R.drawable.cnn_unselected_guiatv);
                }
                break;
            // Both titles map to the same pair of V+ icons.
            case "vmais":
            case "V+ TVI":
                if (isSelected) {
                    holder.icon.setImageResource(R.drawable.vmais_selected);
                } else {
                    holder.icon.setImageResource(R.drawable.vmais_unselected);
                }
                break;
            case "TVI":
                if (isSelected) {
                    holder.icon.setImageResource(R.drawable.tvi_selected_guiatv);
                } else {
                    holder.icon.setImageResource(R.drawable.tvi_unselected_guiatv);
                }
                break;
            default:
                holder.icon.setImageDrawable(null);
                break;
        }
    }

    @Override
    public void onBindViewHolder(CanaisViewHolder holder, int position) {
        UltimosGridChannelItem item = items.get(position);
        // Both branches set the icon and the background, since a recycled holder may still show
        // the other state.
        if (selectedPosition == position) {
            bindChannelIcon(item, true, holder);
            holder.container.setBackground(
                    context.getResources().getDrawable(R.drawable.program_season_tab_shape)
            );
        } else {
            bindChannelIcon(item, false, holder);
            holder.container.setBackground(
                    context.getResources()
                            .getDrawable(R.drawable.program_season_tab_deselected_shape)
            );
        }

        // The click listener is replaced on every bind and reads the position at click time,
        // because the bound position can be stale after items move. NO_POSITION, reported while
        // the holder has no current adapter position, is ignored.
        holder.itemView.setOnClickListener(view -> {
            int pos = holder.getAdapterPosition();
            // If the listener returns false, the highlight stays where it was.
            if (pos != RecyclerView.NO_POSITION && listener.onCanalClick(pos)) {
                selectedPosition = pos;
                // A full refresh rebinds both the old and the new selected rows; for example,
                // moving the selection from 0 to 2 redraws both backgrounds.
                notifyDataSetChanged();
            }
        });

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

}
