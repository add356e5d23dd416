/*
 * Shows Multimedia items as fixed-width episodio_card cards in a RecyclerView, with cover, program
 * title, video title and an episode label for integra items. Each ViewHolder sets the card's
 * width, padding and background once, when it is created, and hides the premium badge, date and
 * duration. bind then fills only the texts, the cover and the episode label. onBindViewHolder
 * passes the item at the given position to bind and, if a listener is set, reports taps on the
 * card view with a null parent and id 0. The context must be an Activity, because the holder
 * constructor casts it to one.
 */
package pt.iol.tviplayer.android.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import it.sephiroth.android.library.widget.AdapterView;

import java.util.List;

import pt.iol.iolservice2.android.IOLService2Volley;
import pt.iol.iolservice2.android.new_models.Multimedia;
import pt.iol.tviplayer.android.R;
import pt.iol.tviplayer.android.utils.Utils;

public class UltimosAdapter
        extends RecyclerView.Adapter<UltimosAdapter.ViewHolder> {

    public Context context;
    /**
     * Raw list of Multimedia; onBindViewHolder casts each element and getItemCount reads its size.
     */
    public List items;
    public AdapterView.OnItemClickListener itemClickListener;

    public UltimosAdapter(Context context, List items) {
        this.context = context;
        this.items = items;
    }

    public void setItemClickListener(AdapterView.OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.episodio_card, parent, false));
    }

    public Context getContext() {
        return context;
    }


    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
        // The same position argument fetches the item and is captured by the click handler, so the
        // reported index matches the item bound here.
        holder.bind((Multimedia) items.get(position));

        if (itemClickListener != null) {
            // Attached only when a listener exists; the handler keeps this bind's position until
            // the card is bound again.
            holder.card.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    itemClickListener.onItemClick(null, view, position, 0);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView cover, premium;
        public TextView title, programTitle, date, duration, episodeNumber;
        public ConstraintLayout card;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            cover = itemView.findViewById(R.id.vc_capa);
            programTitle = itemView.findViewById(R.id.vc_programa_titulo);
            title = itemView.findViewById(R.id.vc_video_titulo);
            card = itemView.findViewById(R.id.episodio_card);
            episodeNumber = itemView.findViewById(R.id.vc_numepisodio);
            premium = itemView.findViewById(R.id.vc_botaopremium);
            // Premium badge, date and duration are hidden here and bind never makes them visible,
            // so these cards never show them.
            premium.setVisibility(View.GONE);
            date = itemView.findViewById(R.id.vc_data);
            date.setVisibility(View.GONE);
            duration = itemView.findViewById(R.id.vc_hora);
            duration.setVisibility(View.GONE);
            // Casts the context to Activity, so creating a holder with any other kind of Context
            // throws ClassCastException.
            Utils.shouldShowAdView((Activity) context);
            // Width is 300 dp truncated to pixels and padding is 10 dp rounded to the nearest
            // pixel: at density 1.5 the card is 450 px wide with 15 px padding (15.5 truncated),
            // and at density 2.0 it is 600 px with 20 px. With no layout params yet, both steps
            // are skipped.
            if (card.getLayoutParams() != null) {
                int px = (int) (300 * getContext().getResources().getDisplayMetrics().density);
                card.getLayoutParams().width = px;
                final int paddingPx = (int) (10 * context.getResources().getDisplayMetrics().density + 0.5f);
                card.setPadding(paddingPx, paddingPx, paddingPx, paddingPx);
            }
            // The second call replaces the first, so the card ends up with the transparente color
            // as its background.
            card.setBackgroundResource(R.color.bg_base);
            card.setBackgroundResource(R.color.transparente);
        }

        public void bind(Multimedia multimedia) {
            // Each field is set only when its value is present, so a null title, program title or
            // cover leaves what a recycled holder showed before.
            if (multimedia != null && multimedia.getTitle() != null)
                title.setText(multimedia.getTitle());
            if (multimedia != null && multimedia.getProgramTitle() != null)
                programTitle.setText(multimedia.getProgramTitle());

            if (multimedia != null && multimedia.getCover() != null) {
                Glide.with(context).load(IOLService2Volley.getImageUrl(context, multimedia.getCover(), 400)).placeholder(R.drawable.cinza_placeholdervideos).into(cover);
            }
            // For integra items, the label is "Ep N" when N > 0 and is cleared when N is 0 or
            // less. Other items hide the label.
            if (multimedia != null && multimedia.getIntegra()) {
                episodeNumber.setVisibility(View.VISIBLE);
                String episodeLabel = null;
                // Episode 12 gives "Ep 12"; episode 0 leaves the label null, which empties the
                // text while the view stays visible.
                if (multimedia.getEpisodeNumber() > 0) {
                    episodeLabel = "Ep " + multimedia.getEpisodeNumber();
                }
                episodeNumber.setText(episodeLabel);
            } else {
                episodeNumber.setVisibility(View.GONE);
            }
            // Title and program title get different fonts, reapplied on every bind after the
            // content is set.
            title.setTypeface(Utils.getRegularFont(context));
            programTitle.setTypeface(Utils.getSemiBoldFont(context));
        }
    }
}
