/*
 * Shows the profiles in a RecyclerView, one row per MultiProfilesResponse with avatar, name and
 * lock icon, and highlights the row whose id matches selectedId. The caller supplies the list and
 * the current id through the constructor or later through updateProfiles, which redraws every row.
 * Tapping a row passes that row's profile to the listener set through setClickListener; with no
 * listener set, taps do nothing.
 */
package pt.iol.tviplayer.android.adapters;

import android.content.Context;
import android.content.res.ColorStateList;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.List;

import pt.iol.iolservice2.android.retrofit.models.responses.MultiProfilesResponse;
import pt.iol.tviplayer.android.R;
import pt.iol.tviplayer.android.utils.Utils;

public class ProfilesMenuAdapter extends RecyclerView.Adapter<ProfilesMenuAdapter.ProfileViewHolder> {
    public interface OnProfileClickListener {
        void onProfileSelected(MultiProfilesResponse profile);
    }

    /**
     * Raw list whose elements are cast to MultiProfilesResponse when bound, so an element of any
     * other type fails at bind time.
     */
    public List profiles;
    public Context context;
    /**
     * Id of the highlighted profile; null highlights no row.
     */
    public String selectedId;
    public OnProfileClickListener clickListener;

    public ProfilesMenuAdapter(Context context, List profiles, String selectedId) {
        this.context = context;
        this.profiles = profiles;
        this.selectedId = selectedId;
    }

    public List getProfiles() {
        return profiles;
    }

    public void setClickListener(OnProfileClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Replaces the list and the selected id together, then redraws all rows, since either change
     * can move the highlight.
     */
    public void updateProfiles(List newProfiles, String currentProfileId) {
        profiles = newProfiles;
        this.selectedId = currentProfileId;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the adapter can exist before any data arrives.
        return profiles != null ? profiles.size() : 0;
    }

    @Override
    public void onBindViewHolder(ProfileViewHolder holder, int position) {
        final MultiProfilesResponse profile = (MultiProfilesResponse) profiles.get(position);
        // Null and empty names both show as empty text.
        holder.name.setText(TextUtils.isEmpty(profile.getName()) ? "" : profile.getName());

        // The avatar image URL is the profile's avatar value plus a .png suffix on a fixed base
        // path.
        String absoluteUrl = "http://cdn.example/media/img/avatar/" + profile.getAvatar() + ".png";

        // Crops the avatar to a circle and shows the default profile drawable until the image
        // loads.
        Glide.with(context).load(absoluteUrl).circleCrop()
                .placeholder(R.drawable.default_profile_image)
                .into(holder.avatar);

        // The lock icon shows whenever getPc() is not empty.
        if(!profile.getPc().isEmpty()) {
            holder.lockIcon.setVisibility(View.VISIBLE);
        } else {
            holder.lockIcon.setVisibility(View.GONE);
        }

        // Both branches set the background, text colour, font and lock tint, because a recycled
        // row keeps the styling of the profile it showed before.
        if(selectedId != null && selectedId.equals(profile.getId())) {
            holder.itemView.setBackgroundResource(R.color.branco);
            holder.name.setTextColor(context.getResources().getColor(R.color.preto));
            holder.name.setTypeface(Utils.getSemiBoldFont(context));
            holder.lockIcon.setImageTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.preto)));
        } else {
            holder.itemView.setBackgroundResource(android.R.color.transparent);
            holder.name.setTextColor(context.getResources().getColor(R.color.branco));
            holder.name.setTypeface(Utils.getLightFont(context));
            holder.lockIcon.setImageTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.branco)));
        }

        // The listener is read at click time, so a listener set after binding still receives taps.
        holder.itemView.setOnClickListener(v -> {
            if (clickListener != null) {
                clickListener.onProfileSelected(profile);
            }
        });
    }

    @Override
    public ProfileViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.item_profile_menu, parent, false);
        return new ProfileViewHolder(v);
    }

    public static class ProfileViewHolder extends RecyclerView.ViewHolder {
        public RoundedImageView avatar;
        public TextView name;
        public ImageView lockIcon;

        public ProfileViewHolder(View itemView) {
            super(itemView);
            avatar = (RoundedImageView) itemView.findViewById(R.id.profile_image);
            name = (TextView) itemView.findViewById(R.id.profile_name);
            lockIcon = (ImageView) itemView.findViewById(R.id.profile_lock_icon);

            // The light font is only the starting face; onBindViewHolder picks semibold or light
            // for each row.
            name.setTypeface(Utils.getLightFont(itemView.getContext()));
        }
    }
}
