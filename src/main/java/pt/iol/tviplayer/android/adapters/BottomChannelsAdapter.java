/*
 * Binds live channel entries to cards that show the current program title, the channel logo,
 * progress through the program and the program cover. One selected card is dimmed. items is a raw
 * list whose elements are cast to LiveItem at bind time. setSelectedPosition updates
 * selectedPosition and asks RecyclerView to rebind only the old and new rows. onBindViewHolder
 * reads selectedPosition to choose between dimmed and plain styling. A tap hands the bound
 * LiveItem to the listener, but the adapter does not change the selection itself.
 */
package pt.iol.tviplayer.android.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.List;

import pt.iol.iolservice2.android.new_models.LiveItem;
import pt.iol.tviplayer.android.R;
import pt.iol.tviplayer.android.utils.Utils;

/**
 * Adapter para o carousel de canais na bottom bar de navegação por canais.
 * Reutiliza o layout homedireto_row.
 */
public class BottomChannelsAdapter extends RecyclerView.Adapter<BottomChannelsAdapter.ViewHolder> {

    public final Context context;
    public final ChannelClickListener clickListener;
    /**
     * The list is kept as passed, and every element must be a LiveItem or onBindViewHolder throws
     * ClassCastException. Changes the caller makes to it appear only after a notify call.
     */
    public List items;
    /**
     * -1 means no card is selected. No position ever equals it, so every card is drawn plain until
     * setSelectedPosition is called.
     */
    public int selectedPosition;

    public BottomChannelsAdapter(Context context, List items, ChannelClickListener listener) {
        this.context = context;
        this.items = items;
        this.clickListener = listener;
        this.selectedPosition = -1;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context)
                .inflate(R.layout.homedireto_row, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        LiveItem item = (LiveItem) this.items.get(position);

        // The semi-bold font is set only when a program exists. With no program the text is
        // cleared, so a recycled holder does not keep a previous channel's title.
        if (item.getCurrentProgram() != null) {
            holder.programTitle.setText(item.getCurrentProgram());
            holder.programTitle.setTypeface(Utils.getSemiBoldFont(context));
        } else {
            holder.programTitle.setText("");
        }

        if (item.getLogo() != null) {
            Glide.with(context)
                    .load(item.getLogo())
                    .placeholder(R.drawable.channel_logo)
                    .into(holder.channelLogo);
        } else {
            // Loading the placeholder through Glide, instead of leaving the view alone, replaces
            // any logo from a recycled row. It also replaces any pending Glide request on that
            // view.
            Glide.with(context)
                    .load(R.drawable.channel_logo)
                    .into(holder.channelLogo);
        }

        // With a max of 100, getPercent is read as a percentage: 40 fills 40% of the bar.
        holder.progressBar.setMax(100);
        holder.progressBar.setProgress(item.getPercent());

        // The choice depends on whether a current program exists, not on whether the cover URL is
        // non-null. The cover is requested at 160 by 90 pixels.
        if (item.getCurrentProgram() != null) {
            Glide.with(context)
                    .load(item.getCapaCurrentProgram())
                    .override(160, 90)
                    .placeholder(R.drawable.programa_default)
                    .into(holder.programCover);
        } else {
            Glide.with(context)
                    .load(R.drawable.programa_default)
                    .into(holder.programCover);
        }

        holder.cardView.setOnClickListener(v -> {
            if (clickListener != null) {
                clickListener.onChannelClick(item);
            }
        });
        
        ContextCompat.getColor(context, R.color.branco_semitransparente);
        
        // Both branches set the cover filter, logo filter, progress tint and text color. This way
        // a recycled holder never keeps styling from a row it showed before.
        if (position == selectedPosition) {
            // Item selecionado - overlay escuro
            holder.programCover.setColorFilter(Color.argb(150, 100, 100, 100));
            holder.channelLogo.setColorFilter(Color.argb(150, 100, 100, 100));
            // SRC_IN replaces the progress drawable's color with the same translucent grey used on
            // the images.
            holder.progressBar.getProgressDrawable().setColorFilter(Color.argb(150, 100, 100, 100), PorterDuff.Mode.SRC_IN);
            holder.programTitle.setTextColor(Color.WHITE);
            // The text ends with the semi-transparent color, because this call overrides the white
            // set just before it.
            holder.programTitle.setTextColor(ContextCompat.getColor(context, R.color.text_white_semitraparent));
        } else {
            // Itens não selecionados - sem filtros
            holder.programCover.clearColorFilter();
            holder.channelLogo.clearColorFilter();
            holder.progressBar.getProgressDrawable().clearColorFilter();
            // The text is set back to white because selected rows change it.
            holder.programTitle.setTextColor(Color.WHITE);
        }
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    public void setSelectedPosition(int position) {
        // Out-of-range values, including -1, are ignored. The current selection stays as it was,
        // and this method cannot clear the selection.
        if (position >= 0 && position < items.size()) {
            int oldPosition = selectedPosition;
            selectedPosition = position;
            
            // Only the two affected rows are rebound. Moving from 2 to 5 calls
            // notifyItemChanged(2) then notifyItemChanged(5). The first selection, coming from -1,
            // rebinds only the new row.
            if (oldPosition >= 0) {
                notifyItemChanged(oldPosition);
            }
            notifyItemChanged(selectedPosition);
        }
    }

    public interface ChannelClickListener {
        void onChannelClick(LiveItem item);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public CardView cardView;
        public TextView programTitle;
        public ImageView channelLogo;
        public ProgressBar progressBar;
        public ImageView programCover;
        public View overlay;

        public ViewHolder(View itemView) {
            super(itemView);
            cardView = (CardView) itemView.findViewById(R.id.cardDiretolayout);
            programTitle = (TextView) itemView.findViewById(R.id.mdr_programa);
            channelLogo = (ImageView) itemView.findViewById(R.id.mdr_canal);
            progressBar = (ProgressBar) itemView.findViewById(R.id.mdr_progressbar);
            programCover = (ImageView) itemView.findViewById(R.id.mdr_programa_capa);
            overlay = itemView.findViewById(R.id.item_overlay);
            // The scale type is set once at holder creation, so every bind draws the logo aligned
            // to the start of its view.
            channelLogo.setScaleType(ImageView.ScaleType.FIT_START);
        }
    }
}
