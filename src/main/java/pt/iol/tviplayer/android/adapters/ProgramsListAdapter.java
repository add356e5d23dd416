/*
 * Feeds a RecyclerView with NewProgramModel cover cards, preceded by one extra image row at
 * position 0 once showExtra has been called. While the extra row is shown, every later position is
 * shifted down by one to index the programs list. All cards share one click listener, which finds
 * its programme through the card's tag.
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

import java.util.List;

import pt.iol.iolservice2.android.new_models.NewProgramModel;
import pt.iol.tviplayer.android.R;

public class ProgramsListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public final Context context;
    public View.OnClickListener clickListener;
    public List programs;
    /**
     * Image URL for the extra row, read only when hasExtra is true.
     */
    public String extraImageUrl;
    public boolean hasExtra = false;

    public ProgramsListAdapter(Context context, List programs) {
        this.context = context;
        this.programs = programs;
    }

    /**
     * Turns on the extra row but does not notify the adapter, so the row appears on the next
     * notify or layout pass.
     */
    public void showExtra(String url) {
        this.extraImageUrl = url;
        this.hasExtra = true;
    }

    public void setItemClickListener(View.OnClickListener listener) {
        this.clickListener = listener;
    }

    @Override
    public int getItemCount() {
        // The extra row adds one item, so four programmes plus the extra make five items.
        return programs.size() + (hasExtra ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        // View type 0 is the extra row and 1 a programme card, and onCreateViewHolder relies on
        // the same numbers.
        return hasExtra && position == 0 ? 0 : 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ExtraViewHolder) {
            ((ExtraViewHolder) holder).bindExtra(extraImageUrl);
        } else if (holder instanceof ViewHolder) {
            // Skips the extra row: with the extra shown, position 3 reads programs[2].
            int dataPosition = hasExtra ? position - 1 : position;
            NewProgramModel program = (NewProgramModel) programs.get(dataPosition);
            ((ViewHolder) holder).bind(program, clickListener);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        if (viewType == 0) {
            View v = inflater.inflate(R.layout.homeprogram_extra_row, parent, false);
            return new ExtraViewHolder(v);
        } else {
            View v = inflater.inflate(R.layout.homeprogram_row, parent, false);
            return new ViewHolder(v);
        }
    }

    private void loadCover(ImageView imageView, String url) {
        // Appends /300 to the URL before loading, so a cover URL u becomes u/300.
        Glide.with(context).load(url + "/300")
                .placeholder(R.drawable.cinza_preto)
                .into(imageView);
    }

    /**
     * Inner and non-static so that bind can call the adapter's loadCover, which uses the adapter's
     * context.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout cardLayout;
        public TextView title;
        public ImageView cover;

        public ViewHolder(View itemView) {
            super(itemView);
            this.cardLayout = (RelativeLayout) itemView.findViewById(R.id.cardProgramLayout);
            this.title = (TextView) itemView.findViewById(R.id.mdr_programa);
            this.cover = (ImageView) itemView.findViewById(R.id.mdr_programa_capa);
        }

        /**
         * The cover loads only for a programme that has an id; the shared listener reads the
         * program from cardLayout's tag and is attached only when both program and listener are
         * non-null.
         */
        public void bind(NewProgramModel program, View.OnClickListener clickListener) {
            if (program != null && program.getProgramId() != null) {
                loadCover(this.cover, program.getPortraitCover());
            }


            if (program != null && clickListener != null) {
                this.cardLayout.setTag(program);
                this.cardLayout.setOnClickListener(clickListener);
            }
        }
    }

    public class ExtraViewHolder extends RecyclerView.ViewHolder {
        public ImageView cover;

        public ExtraViewHolder(View itemView) {
            super(itemView);
            this.cover = (ImageView) itemView.findViewById(R.id.mdr_programa_capa);
        }

        /**
         * A null URL leaves the cover as it is.
         */
        public void bindExtra(String url) {
            if (url != null) {
                loadCover(cover, url);
            }

        }
    }
}
