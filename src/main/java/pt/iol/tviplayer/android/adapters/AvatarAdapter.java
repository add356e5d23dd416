/*
 * Fills a grid with a fixed number of avatar images. Each cell is a square a quarter of the
 * parent's width. Glide loads each image by its position number, crops it to a circle and falls
 * back to the default profile drawable while loading or on error. A tap reports that same position
 * number to the listener, which is all a caller needs to identify the chosen avatar.
 */
package pt.iol.tviplayer.android.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import pt.iol.tviplayer.android.R;

public class AvatarAdapter extends RecyclerView.Adapter<AvatarAdapter.ViewHolder> {

    public AvatarClickListener clickListener;

    public AvatarAdapter(AvatarClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_avatar_grid, parent, false);

        // Set the width and height to 1/4th of the parent's width
        int columnWidth = parent.getWidth() / 4;
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        layoutParams.width = columnWidth;
        layoutParams.height = columnWidth;
        view.setLayoutParams(layoutParams);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The file name is the position itself, so position 5 loads "5.png". Valid names therefore
        // run from 0 to 116.
        String url = "http://cdn.streamhub.example/img/avatar/" + position + ".png";
        Glide.with(holder.itemView.getContext())
                .load(url)
                .circleCrop()
                .placeholder(R.drawable.default_profile_image)
                .error(R.drawable.default_profile_image)
                .into(holder.avatarImage);

        // Capturing position at bind time is enough here because the item count never changes.
        holder.itemView.setOnClickListener(v -> {
            if (clickListener != null) {
                clickListener.onAvatarClick(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        // Fixed count, not backed by a list. It must match the numbered images the URL pattern
        // above expects.
        return 117;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public ImageView avatarImage;

        public ViewHolder(View itemView) {
            super(itemView);
            avatarImage = itemView.findViewById(R.id.avatar_image);
        }
    }

    public interface AvatarClickListener {
        void onAvatarClick(int position);
    }
}
