/*
 * Binds watch-progress records into cards that show title, program, relative date, duration,
 * episode number, cover and a progress bar. onCreateViewHolder sizes each card for tablet or phone
 * before ViewHolder looks up its views, and onBindViewHolder then fills or hides each field.
 * Clicks go through a single View.OnClickListener that setOnItemClickListener builds from an
 * AdapterView listener. That listener reads the row position stored as a tag during binding, so it
 * must be set before rows are bound.
 */
package pt.iol.tviplayer.android.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

import it.sephiroth.android.library.widget.AdapterView;

import java.util.ArrayList;
import java.util.List;

import pt.iol.iolservice2.android.retrofit.models.responses.VideoProgressInfoDTO;
import pt.iol.tviplayer.android.MainActivity;
import pt.iol.tviplayer.android.R;
import pt.iol.tviplayer.android.utils.Utils;
import pt.iol.utils.TimeUtils;

public class ContinueWatchingAdapter extends RecyclerView.Adapter<ContinueWatchingAdapter.ViewHolder> {

    public final Context context;
    public List<VideoProgressInfoDTO> items;
    public View.OnClickListener clickListener;

    /**
     * items may be null; getItemCount then reports no rows.
     */
    public ContinueWatchingAdapter(Context context, List<VideoProgressInfoDTO> items) {
        this.context = context;
        this.items = items;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context)
                .inflate(R.layout.continue_watching_card, parent, false);

        // Tablets show three cards per screen width, phones use a fixed 300dp card
        boolean isTablet = ((MainActivity)context).isTablet;
        // The context must be a MainActivity, or the casts throw ClassCastException. Example: a
        // 1200 px wide tablet gives 400 px cards, while a phone with density 2.0 gives 600 px.
        int width = isTablet ?
                Utils.getScreenWidth((Activity) context) / 3 :
                (int) (300 * context.getResources().getDisplayMetrics().density);
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        layoutParams.width = width;
        view.setLayoutParams(layoutParams);

        return new ViewHolder(view, isTablet);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final VideoProgressInfoDTO progressInfo = items.get(position);

        // A null entry binds nothing, so a recycled holder keeps the content of the row it showed
        // before.
        if (progressInfo != null) {
            holder.titleText.setVisibility(View.VISIBLE);
            holder.programText.setVisibility(View.VISIBLE);
            holder.dateText.setVisibility(View.VISIBLE);
            holder.durationText.setVisibility(View.VISIBLE);

            String title = progressInfo.getTitulo();
            // bindText applies the light font, so the semi-bold font is set after it for the
            // program name.
            if (progressInfo.getPrg() != null) {
                bindText(holder.programText, progressInfo.getPrg());
                holder.programText.setTypeface(Utils.getSemiBoldFont(context));
            }
            else {
                holder.programText.setVisibility(View.GONE);
            }

            if (title != null && !title.isEmpty()) {
                bindText(holder.titleText, title);
            } else {
                holder.titleText.setVisibility(View.GONE);
            }
            // A date of 0 counts as unknown and hides the date line.
            if (progressInfo.getDate() != 0) {
                bindText(holder.dateText, TimeUtils.formatRelativeDate(progressInfo.getDate()));
            } else {
                holder.dateText.setVisibility(View.GONE);
            }
            if (progressInfo.getDuration() > 0) {
                bindText(holder.durationText, TimeUtils.formatDuration(progressInfo.getDuration()));
            } else {
                holder.durationText.setVisibility(View.GONE);
            }

            // The episode view is not cached in ViewHolder, so it is looked up on every bind, and
            // a layout without it is tolerated. Example: episode 3 shows "Ep 3", while null or 0
            // hides the view.
            TextView episodeText = holder.itemView.findViewById(R.id.vc_numepisodio);
            if (episodeText != null) {
                if (progressInfo.getEp() != null && progressInfo.getEp() > 0) {
                    episodeText.setText("Ep " + progressInfo.getEp());
                    episodeText.setTypeface(Utils.getRegularFont(context));
                    episodeText.setVisibility(View.VISIBLE);
                } else {
                    episodeText.setVisibility(View.GONE);
                }
            }

            if (progressInfo.getCapa() != null && !progressInfo.getCapa().isEmpty())
                loadCover(holder.cover, progressInfo.getCapa());
            else {
                // Clearing cancels any load still pending for a recycled view, so it cannot
                // overwrite the fixed placeholder set next.
                Glide.with(context).clear(holder.cover);
                holder.cover.setImageResource(R.drawable.cinza_placeholdervideos);
            }

            holder.progressBar.setMax(100);
            // percent is a fraction: 0.45 becomes 45 of 100. The cast truncates, so 0.999 shows
            // 99.
            holder.progressBar.setProgress((int)(progressInfo.getPercent() * 100));

            if (clickListener != null) {
                // The position is stored as a tag for the listener built in setOnItemClickListener
                // to read back.
                holder.itemView.setTag(R.id.position, position);
                holder.itemView.setOnClickListener(clickListener);
            }
        }
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    /**
     * Appends "/300" to the cover url, so ".../capa" becomes ".../capa/300", and shows the grey
     * placeholder while loading.
     */
    public final void loadCover(ImageView coverImage, String url) {
        RequestBuilder<Drawable> requestBuilder = Glide.with(context)
                .load(url + "/300")
                .placeholder(R.drawable.cinza_placeholdervideos);

        requestBuilder.into(coverImage);
    }

    /**
     * A null text hides the view; otherwise the view is shown with the light font.
     */
    private void bindText(TextView textView, String text) {
        if (text != null) {
            textView.setText(text);
            textView.setTypeface(Utils.getLightFont(context));
            textView.setVisibility(View.VISIBLE);
        } else {
            textView.setVisibility(View.GONE);
        }
    }

    /**
     * A null list is ignored. Otherwise the adapter keeps its own copy, so later additions or
     * removals in the caller's list don't show until setItems runs again, and all rows are
     * rebound.
     */
    public void setItems(List<VideoProgressInfoDTO> items) {
        if (items != null) {
            this.items = new ArrayList<>(items);
            notifyDataSetChanged();
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView cover;
        public TextView titleText, programText, dateText, durationText;
        public ProgressBar progressBar;

        public ViewHolder(@NonNull View itemView, boolean isTablet) {
            super(itemView);
            this.cover = itemView.findViewById(R.id.vc_capa);
            this.titleText = itemView.findViewById(R.id.vc_video_titulo);
            this.programText = itemView.findViewById(R.id.vc_programa_titulo);
            this.progressBar = itemView.findViewById(R.id.mdr_progressbar);
            this.dateText = itemView.findViewById(R.id.vc_data);
            this.durationText = itemView.findViewById(R.id.vc_hora);

            // setTextSize with a plain number uses sp units.
            if (isTablet) {
                titleText.setTextSize(18);
            }
        }
    }

    /**
     * Wraps an AdapterView listener in a View.OnClickListener. The parent argument is null, the
     * position comes from the R.id.position tag set in onBindViewHolder, and the id is the clicked
     * view's resource id. Rows bound before this call have no click listener until they are bound
     * again.
     */
    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        this.clickListener = v -> {
            int position = (int)v.getTag(R.id.position);
            if (listener != null) {
                listener.onItemClick(null, v, position, v.getId());
            }
        };
    }
}
