/*
 * Shows user profiles in a RecyclerView, each row with a name, an avatar and an optional
 * parental-control badge, and marks the profile that Utils.getCurrentProfile reports with a border
 * and a bold font. In edit mode, rows get an overlay and an edit icon, and clicks go to
 * onProfileEdit instead of onProfileSelected. Also in edit mode, while there are fewer than three
 * profiles, one extra row at position profiles.size() is bound by showCreateProfileItem and calls
 * onCreateProfile. getItemCount and onBindViewHolder must agree on that extra position.
 */
package pt.iol.tviplayer.android.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import pt.iol.iolservice2.android.retrofit.models.responses.MultiProfilesResponse;
import pt.iol.tviplayer.android.R;
import pt.iol.tviplayer.android.utils.Utils;

public class MultiProfileAdapter extends RecyclerView.Adapter<MultiProfileAdapter.ProfileViewHolder> {

    /**
     * Holds raw MultiProfilesResponse objects, and onBindViewHolder casts each one, so any other
     * element type fails with a ClassCastException when bound.
     */
    public List profiles;
    public Context context;
    /**
     * Changes the item count, how rows look and which listener method a click calls.
     */
    public boolean editMode = false;

    public OnProfileClickListener clickListener;

    /**
     * A null list becomes an empty one, so in edit mode only the create row is shown. Clicks call
     * clickListener without a null check, so it must be set before any row is tapped.
     */
    public MultiProfileAdapter(List profiles, boolean editMode, Context context, OnProfileClickListener clickListener) {
        this.profiles = profiles == null ? new ArrayList() : profiles;
        this.context = context;
        this.clickListener = clickListener;
        this.editMode = editMode;
    }

    @Override
    public ProfileViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View rowItem = LayoutInflater.from(context).inflate(R.layout.perfil_row_item, parent, false);

        ProfileViewHolder viewHolder = new ProfileViewHolder(rowItem);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ProfileViewHolder holder, int position) {

        // This position exists only when getItemCount added it. For example, 2 profiles in edit
        // mode give 3 items, and position 2 lands here.
        if (editMode && position == profiles.size()) {
            showCreateProfileItem(holder);
            holder.profileContainer.setBackground(null);
            holder.profileName.setTypeface(Utils.getLightFont(context));
        } else {
            final MultiProfilesResponse profile = (MultiProfilesResponse) profiles.get(position);

            // Looked up on every bind, so a change of current profile shows only after rows are
            // bound again.
            MultiProfilesResponse currentProfile = Utils.getCurrentProfile(context);

            holder.profileName.setText(profile.getName());

            // A null or empty getPc() means no parental control (a profile created with the switch
            // off has none). Any non-empty value not listed below gets the ic_pc_profile_todos
            // icon.
            if (profile.getPc() != null && !profile.getPc().isEmpty()) {
                holder.parentalControlIcon.setVisibility(View.VISIBLE);

                switch (profile.getPc()) {
                    case "AP12":
                        holder.parentalControlIcon.setImageResource(R.drawable.ic_pc_profile_ap12);
                        break;
                    case "AP16":
                        holder.parentalControlIcon.setImageResource(R.drawable.ic_pc_profile_ap16);
                        break;
                    case "AP10":
                        holder.parentalControlIcon.setImageResource(R.drawable.ic_pc_profile_ap10);
                        break;
                    default:
                        holder.parentalControlIcon.setImageResource(R.drawable.ic_pc_profile_todos);
                }
            } else {
                // Holders are recycled, so a row that showed a parental icon hides it again.
                holder.parentalControlIcon.setVisibility(View.GONE);
            }

            // The avatar address is a fixed base path plus getAvatar() and ".png".
            // default_profile_image shows while the image loads, and circleCrop clips the image to
            // a circle.
            Glide.with(context)
                    .load("http://cdn.example/app/img/avatar/" + profile.getAvatar() + ".png")
                    .circleCrop().
                    placeholder(R.drawable.default_profile_image).into(holder.profileImage);

            // A row counts as current only when both ids are non-null and equal, so a null current
            // profile or id leaves every row plain. Both branches set the background and the font,
            // so a recycled holder does not keep the previous row's style.
            if (currentProfile == null || currentProfile.getId() == null || !currentProfile.getId().equals(profile.getId())) {
                holder.profileContainer.setBackground(null);
                holder.profileName.setTypeface(Utils.getLightFont(context));
            } else {
                // Edit mode uses the overlay variant of the border to match the overlay shown
                // below.
                holder.profileContainer.setBackgroundResource(editMode ? R.drawable.profile_border_circle_overlay : R.drawable.profile_border_circle);
                holder.profileName.setTypeface(Utils.getBoldFont(context));
            }

            holder.profileOverlay.setVisibility(editMode ? View.VISIBLE : View.GONE);
            holder.actionIcon.setVisibility(editMode ? View.VISIBLE : View.GONE);

            if (editMode) {
                holder.actionIcon.setImageResource(R.drawable.profile_photo_edit);
            }

            // Captures the profile bound now, and each bind replaces the listener, so a recycled
            // row calls back with its new profile. editMode is read when the click happens.
            holder.itemView.setOnClickListener(view -> {
                if (editMode) {
                    clickListener.onProfileEdit(profile);
                } else {
                    clickListener.onProfileSelected(profile);
                } // end if
            });
        } // end if
    }

    /**
     * With 3 or more profiles no create row is added, so 3 profiles in edit mode give exactly 3
     * items.
     */
    @Override
    public int getItemCount() {
        // In edit mode an extra "create profile" item is shown while there are fewer than three profiles
        return (editMode && profiles.size() < 3) ? (profiles.size() + 1) : (profiles != null ? profiles.size() : 0);
    }

    /**
     * Looks up the row views once per holder. profileName is used at once, so perfil_row_item must
     * contain that id.
     */
    public static class ProfileViewHolder extends RecyclerView.ViewHolder {

        public ImageView profileImage;
        public TextView profileName;
        public View profileContainer, profileOverlay;
        public ImageView actionIcon;
        public ImageView parentalControlIcon;

        public ProfileViewHolder(View itemView) {
            super(itemView);
            profileImage = itemView.findViewById(R.id.profile_image);
            profileName = itemView.findViewById(R.id.profile_name);
            profileName.setTypeface(Utils.getLightFont(itemView.getContext()));
            profileContainer = itemView.findViewById(R.id.profile_container);
            profileOverlay = itemView.findViewById(R.id.profile_overlay);
            actionIcon = itemView.findViewById(R.id.perfil_action_icon);
            parentalControlIcon = itemView.findViewById(R.id.parental_control_icon);
        }
    }

    /**
     * Turns a holder into the create-profile row: a plus icon over the default image, no parental
     * badge, no border, and a click that calls onCreateProfile. When either tablet flag is set,
     * the image goes through Glide with a circle crop. Otherwise any Glide request on the view is
     * cleared first, so an avatar load started for an earlier row cannot overwrite the resource
     * set here.
     */
    public final void showCreateProfileItem(ProfileViewHolder holder) {

        boolean isLarge = context.getResources().getBoolean(R.bool.tablet_full) || context.getResources().getBoolean(R.bool.tablet_seven);

        holder.profileImage.setClipToOutline(true);
        holder.profileImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        if (isLarge) {
            Glide.with(context)
                    .load(R.drawable.new_default_profile)
                    .circleCrop()
                    .into(holder.profileImage);
        } else {
            Glide.with(context).clear(holder.profileImage);
            holder.profileImage.setImageResource(R.drawable.new_default_profile);
        }
        holder.profileName.setText(R.string.create_profile);
        holder.profileName.setTypeface(Utils.getLightFont(context));
        holder.profileOverlay.setVisibility(View.VISIBLE);
        holder.actionIcon.setImageResource(R.drawable.ic_plus);
        holder.actionIcon.setVisibility(View.VISIBLE);
        holder.parentalControlIcon.setVisibility(View.GONE);

        holder.profileContainer.setBackground(null);

        holder.itemView.setOnClickListener(view -> {
            clickListener.onCreateProfile();
        });

    }

    /**
     * Which of the three methods fires depends on editMode and on whether the create row was
     * tapped.
     */
    public interface OnProfileClickListener {
        void onProfileSelected(MultiProfilesResponse profileResponse);

        void onProfileEdit(MultiProfilesResponse profileResponse);

        void onCreateProfile();
    }
}
