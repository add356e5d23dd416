/*
 * Binds a list of Multimedia episodes to tv_guide_episode_card cards in a RecyclerView, showing
 * title, cover, relative date and duration. onCreateViewHolder inflates a card and its ViewHolder
 * looks up the child views once. onBindViewHolder hands the item to ViewHolder.bind and, when a
 * listener has been set, sends taps on the whole card to it. Taps are reported through
 * AdapterView.OnItemClickListener with a null parent and id 0, so receivers can rely only on the
 * position argument.
 */
package pt.iol.tviplayer.android.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import it.sephiroth.android.library.widget.AdapterView;

import java.util.List;

import pt.iol.iolservice2.android.IOLService2Volley;
import pt.iol.iolservice2.android.new_models.Multimedia;
import pt.iol.tviplayer.android.R;
import pt.iol.tviplayer.android.utils.Utils;
import pt.iol.utils.TimeUtils;

public class TvGuideEpisodesAdapter
        extends RecyclerView.Adapter<TvGuideEpisodesAdapter.ViewHolder> {
    public Context context;
    /**
     * Raw list in which every element must be a Multimedia, since onBindViewHolder casts each one;
     * getItemCount reads its size, so it must not be null.
     */
    public List items;
    /**
     * Read at bind time, so cards bound while it was null get no click handler until they are
     * bound again.
     */
    public AdapterView.OnItemClickListener itemClickListener;

    public TvGuideEpisodesAdapter(Context context, List items) {
        this.context = context;
        this.items = items;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.tv_guide_episode_card,
                parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        // Fetches the item at the holder's current adapter position, while the click handler below
        // reports the position argument captured for this bind.
        holder.bind((Multimedia) items.get(holder.getBindingAdapterPosition()));

        if (itemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    itemClickListener.onItemClick(null, view, position, 0);
                }
            });
        }
    }

    public void setItemClickListener(AdapterView.OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView cover;
        public TextView title, date, duration;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            cover = itemView.findViewById(R.id.vc_capa);
            title = itemView.findViewById(R.id.vc_video_titulo);
            date = itemView.findViewById(R.id.vc_data);
            duration = itemView.findViewById(R.id.vc_hora);
        }

        public void bind(Multimedia multimedia) {
            // Fonts are applied on every bind, before the null check, so even a null item leaves
            // the texts styled.
            title.setTypeface(Utils.getRegularFont( context));
            date.setTypeface(Utils.getLightFont(context));
            duration.setTypeface(Utils.getLightFont(context));

            // A null item, title or cover sets nothing, so a recycled holder keeps what its
            // previous bind put there.
            if (multimedia != null) {
                if (multimedia.getTitle() != null)
                    title.setText(multimedia.getTitle());

                if (multimedia.getCover() != null) {
                    // Loads the cover from the URL built by the service helper with size 400; the
                    // grey placeholder shows until Glide delivers the image.
                    Glide.with(context).load(IOLService2Volley.getImageUrl(context, multimedia.getCover(), 400)).placeholder(R.drawable.cinza_placeholdervideos).into(cover);
                }
                // Any exception from formatting hides the date. A successful format makes it
                // visible again, so a recycled holder shows it for a valid item.
                try {
                    date.setText(TimeUtils.formatRelativeDate(multimedia.getDate()));
                    date.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    date.setVisibility(View.GONE);
                }
                // Duration follows the same rule as the date: it is shown after a successful
                // format and hidden on any exception.
                try {
                    duration.setText(TimeUtils.formatDuration(multimedia.getDuration()));
                    duration.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    duration.setVisibility(View.GONE);
                }

            }
        }
    }
}
