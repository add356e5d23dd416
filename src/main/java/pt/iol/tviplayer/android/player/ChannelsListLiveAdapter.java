/*
 * Shows live channels as a row of buttons, one per LiveItem, and highlights the one at
 * selectedPosition with the selected background and icon. A tap first asks the
 * CanalOnClickListener, and the highlight moves only when it returns true, after which every row
 * is rebound. setSelectedPosition moves the highlight from outside and refreshes just the old and
 * new rows.
 */
package pt.iol.tviplayer.android.player;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import pt.iol.iolservice2.android.new_models.LiveItem;
import pt.iol.tviplayer.android.R;
import pt.iol.tviplayer.android.listeners.CanalOnClickListener;

public class ChannelsListLiveAdapter extends RecyclerView.Adapter<ChannelsListLiveAdapter.CanaisViewHolder> {

    public Context context;
    public List<LiveItem> items;
    /**
     * Index into items of the highlighted channel. The constructor doesn't range-check it, and a
     * value outside 0..size-1 matches no row, so nothing is highlighted.
     */
    public int selectedPosition;
    /**
     * Its boolean result decides whether a tap changes the selection.
     */
    public CanalOnClickListener listener;

    public ChannelsListLiveAdapter(Context context, List<LiveItem> items, int selectedPosition, boolean hasEPG, CanalOnClickListener listener) {
        this.context = context;
        // The caller's list reference is kept, so later changes to it appear after a notify call.
        this.items = items;
        this.selectedPosition = selectedPosition;
        this.listener = listener;
    }

    @NonNull
    @Override
    public CanaisViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;

        // Passing parent with attachToRoot false gives the view its layout params, and
        // RecyclerView attaches it itself.
        view = LayoutInflater.from(context).inflate(R.layout.guiatv_channel_button, parent, false);


        return new CanaisViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CanaisViewHolder holder, int position) {
        LiveItem item = items.get(position);
        // The selected row gets the selected icon and tab shape, and every other row gets the
        // deselected pair. Because both branches set both, a recycled holder never keeps a stale
        // look.
        if (selectedPosition == position) {
            bindChannelIcon(item, true, holder);
            holder.card.setBackground(context.getResources().getDrawable(R.drawable.program_season_tab_shape));
        } else {
            bindChannelIcon(item, false, holder);
            holder.card.setBackground(context.getResources().getDrawable(R.drawable.program_season_tab_deselected_shape));
        }

        holder.itemView.setOnClickListener(v -> {
            // The position is read at click time rather than captured at bind, because the holder
            // may since show another item. NO_POSITION means the item is gone or a layout is
            // pending.
            int clickedPosition = holder.getAdapterPosition();
            if (clickedPosition != RecyclerView.NO_POSITION) {
                if (listener.onCanalClick(clickedPosition)) {
                    // The old selection isn't remembered here, so the whole list is rebound to
                    // clear it. For example, with 0 selected, a tap on 3 that the listener accepts
                    // redraws both.
                    selectedPosition = clickedPosition;
                    notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * onBindViewHolder passes inverse as true for the highlighted row, which picks the selected
     * drawable, and false picks the unselected one. Seven titles have icons.
     */
    public final void bindChannelIcon(LiveItem item, boolean inverse, CanaisViewHolder holder){
        // Icons are matched on the exact title string. A title not listed here clears the
        // ImageView. A null title throws NullPointerException in the switch.
        switch (item.getTitulo()) {
            case "TVI Internacional":
                if (inverse) {
                    holder.icon.setImageResource(R.drawable.tvi_internacional_selected_guiatv);
                } else {
                    holder.icon.setImageResource(R.drawable.tvi_internacional_unselected_guiatv);
                }
                break;
            case "TVI":
                if (inverse) {
                    holder.icon.setImageResource(R.drawable.tvi_selected_guiatv);
                } else {
                    holder.icon.setImageResource(R.drawable.tvi_unselected_guiatv);
                }
                break;
            case "CNN Portugal":
                if (inverse) {
                    holder.icon.setImageResource(R.drawable.cnn_selected_guiatv);
                } else {
                    holder.icon.setImageResource(R.drawable.cnn_unselected_guiatv);
                }
                break;
            case "TVI Reality":
                if (inverse) {
                    holder.icon.setImageResource(R.drawable.tvi_reality_selected_guiatv);
                } else {
                    holder.icon.setImageResource(R.drawable.tvi_reality_unselected_guiatv);
                }
                break;
            case "TVI África":
                if (inverse) {
                    holder.icon.setImageResource(R.drawable.tvi_africa_selected_guiatv);
                } else {
                    holder.icon.setImageResource(R.drawable.tvi_africa_unselected_guiatv);
                }
                break;
            case "TVI Ficção":
                if (inverse) {
                    holder.icon.setImageResource(R.drawable.tvi_ficcao_selected_guiatv);
                } else {
                    holder.icon.setImageResource(R.drawable.tvi_ficcao_unselected_guiatv);
                }
                break;
            case "V+ TVI":
                if (inverse) {
                    holder.icon.setImageResource(R.drawable.vmais_selected);
                } else {
                    holder.icon.setImageResource(R.drawable.vmais_unselected);
                }
                break;
            default:
                // Clearing matters for recycled holders, which would otherwise keep an earlier
                // channel's icon.
                holder.icon.setImageDrawable(null);
                break;
        }
    }

    /**
     * Out-of-range or unchanged positions are ignored. Moving from 2 to 5 notifies only rows 2 and
     * 5, whose rebind swaps their icon and background.
     */
    public void setSelectedPosition(int newPos) {
        if (newPos >= 0 && newPos < items.size() && newPos != selectedPosition) {
            int oldPos = selectedPosition;
            selectedPosition = newPos;
            notifyItemChanged(oldPos);
            notifyItemChanged(newPos);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Looks up the icon and card views once per inflated view, so binding doesn't search the
     * hierarchy.
     */
    public static class CanaisViewHolder extends RecyclerView.ViewHolder {
        public ImageView icon;
        public LinearLayout card;

        public CanaisViewHolder(@NonNull View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.image_view_channel_icon);
            card = itemView.findViewById(R.id.card_view_channel_icon);
        }
    }
}
