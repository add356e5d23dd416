/*
 * Shows saved videos as episode cards with a cover, a program title and a video title, each card
 * with an options menu that reports remove or share through OnVodClickListener. Each bind hides
 * the layout's premium, shadow, date and time parts and shows the options button and description,
 * so the shared card layout fits this list. Card width, padding and menu labels are set once per
 * holder from a static application context that the constructor stores. An adapter must therefore
 * be built before any of its holders. A card tap closes an open menu, and otherwise calls
 * onItemClick.
 */
package pt.iol.tviplayer.android.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.List;

import pt.iol.iolservice2.android.retrofit.models.responses.MyListMultimedia;
import pt.iol.tviplayer.android.R;
import pt.iol.tviplayer.android.utils.Utils;

public class MyListVodsAdapter extends RecyclerView.Adapter<MyListVodsAdapter.ViewHolder> {

    /**
     * Neither the constructor nor setItems checks for null, and getItemCount counts a null list as
     * zero items.
     */
    public List<MyListMultimedia> items;
    public OnVodClickListener clickListener;
    /**
     * The context is static and shared by every instance, and the static ViewHolder reads it.
     * It holds the application context, so holders never keep a screen alive.
     */
    public static Context context;

    /**
     * Each new adapter overwrites the shared static context. The context passed in must be
     * non-null.
     */
    public MyListVodsAdapter(Context context, List<MyListMultimedia> items) {
        this.context = context.getApplicationContext();
        this.items = items;
    }

    public static Context getContext() {
        return context;
    }

    public static Context getAppContext() {
        return context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View rowItem = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.episodio_card, viewGroup, false);

        ViewHolder viewHolder = new ViewHolder(rowItem);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, int i) {
        // Fonts, images and colours in this method use the row's own context. This local hides the
        // static field.
        final Context context = viewHolder.itemView.getContext();
        final MyListMultimedia episodio = items.get(i);

        // These visibilities are set on every bind, so a recycled holder always shows the same
        // layout.
        viewHolder.shadowLayout.setVisibility(View.GONE);
        viewHolder.premiumButton.setVisibility(View.GONE);
        viewHolder.premiumBackground.setVisibility(View.GONE);
        viewHolder.exclusiveText.setVisibility(View.GONE);
        viewHolder.dateText.setVisibility(View.GONE);
        viewHolder.timeText.setVisibility(View.GONE);
        viewHolder.optionsButtonContainer.setVisibility(View.VISIBLE);
        viewHolder.descriptionLayout.setVisibility(View.VISIBLE);

        // getCapa() is passed to Glide as given, with no size formatting. A null cover starts no
        // request.
        if (episodio.getCapa() != null)
            Glide.with(context).load(episodio.getCapa()).into(viewHolder.coverImage);

        viewHolder.programTitle.setTypeface(Utils.getSemiBoldFont(context));
        // Each title line is hidden when its value is null, so a card with neither shows only the
        // cover.
        if (episodio.getProgramTitle() != null) {
            viewHolder.programTitle.setVisibility(View.VISIBLE);
            viewHolder.programTitle.setText(episodio.getProgramTitle());
        } else {
            viewHolder.programTitle.setVisibility(View.GONE);
        } // end if

        viewHolder.videoTitle.setTypeface(Utils.getRegularFont(context));
        if (episodio.getTitle() != null) {
            viewHolder.videoTitle.setVisibility(View.VISIBLE);
            viewHolder.videoTitle.setText(episodio.getTitle());
        } else {
            viewHolder.videoTitle.setVisibility(View.GONE);
        } // end if

        viewHolder.itemView.setOnClickListener(view -> {
            if (clickListener != null)
                clickListener.onItemClick(episodio);
        });

        /// VIEW CLICKS
        viewHolder.optionsButtonContainer.setOnClickListener(view -> {
            // A visible menu is hidden and the button returns to search_background. A hidden menu
            // is shown with a black button.
            boolean open = viewHolder.floatingMenu.getVisibility() == View.VISIBLE;
            viewHolder.floatingMenu.setVisibility(open ? View.GONE : View.VISIBLE);
            viewHolder.optionsButtonCard.setCardBackgroundColor(context.getResources().getColor(open ? R.color.search_background : android.R.color.black));
        });

        // If a listener is set, it receives the item before the menu closes.
        viewHolder.removeOption.setOnClickListener(view -> {
            if (clickListener != null)
                clickListener.onRemove(episodio);
            viewHolder.floatingMenu.setVisibility(View.GONE);
            viewHolder.optionsButtonCard.setCardBackgroundColor(context.getResources().getColor(R.color.search_background));
        });

        viewHolder.shareOption.setOnClickListener(view -> {
            if (clickListener != null)
                clickListener.onShare(episodio);
            viewHolder.floatingMenu.setVisibility(View.GONE);
            viewHolder.optionsButtonCard.setCardBackgroundColor(context.getResources().getColor(R.color.search_background));
        });

        // This listener replaces the one set above. With the menu open, the first tap only closes
        // it and restores the button colour. With the menu closed, the tap reaches onItemClick.
        viewHolder.itemView.setOnClickListener(view -> {
            if (viewHolder.floatingMenu.getVisibility() == View.VISIBLE) {
                viewHolder.floatingMenu.setVisibility(View.GONE);
                viewHolder.optionsButtonCard.setCardBackgroundColor(context.getResources().getColor(R.color.search_background));
            } else {
                if (clickListener != null)
                    clickListener.onItemClick(episodio);
            } // end if
        });
    } // end onBindViewHolder

    @Override
    public int getItemCount() {
        // A null list counts as zero items.
        return items != null ? items.size() : 0;
    } // end getItemCount

    public void setClickListener(OnVodClickListener itemClickListener) {
        this.clickListener = itemClickListener;
    }

    /**
     * Accepts null, which shows an empty list. notifyDataSetChanged binds every visible card
     * again.
     */
    public void setItems(List items) {
        this.items = items;
        notifyDataSetChanged();
    } // end setItems

    /**
     * Its constructor reads the static adapter context, so an adapter must have been constructed
     * first.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        public ImageView coverImage, optionsMenu;
        public TextView videoTitle, programTitle, exclusiveText, dateText, timeText;
        public View floatingMenu, removeOption, shareOption;
        public ConstraintLayout cardLayout, descriptionLayout;
        public CardView optionsButtonCard;
        public FrameLayout optionsButtonContainer, premiumBackground;
        public LinearLayout shadowLayout;
        public ImageView premiumButton;

        public ViewHolder(View itemView) {
            super(itemView);
            coverImage = itemView.findViewById(R.id.vc_capa);
            videoTitle = itemView.findViewById(R.id.vc_video_titulo);
            optionsMenu = itemView.findViewById(R.id.options_menu);
            programTitle = itemView.findViewById(R.id.vc_programa_titulo);
            floatingMenu = itemView.findViewById(R.id.floating_menu);
            removeOption = itemView.findViewById(R.id.remove_option);
            shareOption = itemView.findViewById(R.id.share_option);
            descriptionLayout = itemView.findViewById(R.id.vc_video_description_layout);
            optionsButtonCard = itemView.findViewById(R.id.options_button_card);
            optionsButtonContainer = itemView.findViewById(R.id.options_button_container);
            shadowLayout = itemView.findViewById(R.id.layoutsombra);
            premiumButton = itemView.findViewById(R.id.vc_botaopremium);
            premiumBackground = itemView.findViewById(R.id.vc_fundopremium);
            exclusiveText = itemView.findViewById(R.id.vc_exclusico);
            dateText = itemView.findViewById(R.id.vc_data);
            timeText = itemView.findViewById(R.id.vc_hora);
            cardLayout = itemView.findViewById(R.id.episodio_card);

            if (cardLayout.getLayoutParams() != null) {
                // getAppContext and getContext return the same static context. The width is 300dp
                // truncated to pixels, so density 3.0 gives 900px. Padding is 10dp left, right and
                // bottom, rounded, so 10*3+0.5=30.5 gives 30px.
                cardLayout.getLayoutParams().width = (int) (300 * getAppContext().getResources().getDisplayMetrics().density);

                float scale = getContext().getResources().getDisplayMetrics().density;
                int px = (int) (10 * scale + 0.5f);

                cardLayout.setPadding(px, 0, px, px);
            }

            cardLayout.setBackgroundResource(R.color.cinza_escuro);
            cardLayout.setBackgroundResource(R.color.transparente);
            cardLayout.getLayoutParams().height = ConstraintLayout.LayoutParams.WRAP_CONTENT;

            TextView remove = itemView.findViewById(R.id.remove_option_text);
            TextView share = itemView.findViewById(R.id.share_option_text);
            remove.setTypeface(Utils.getSemiBoldFont(getContext()));
            share.setTypeface(Utils.getSemiBoldFont(getContext()));

            remove.setText(getContext().getResources().getString(R.string.mylist_remove));
            share.setText(getContext().getResources().getString(R.string.mylist_share));
        }
    } // end class

    /**
     * Each method receives the item bound to the card whose control was tapped.
     */
    public interface OnVodClickListener {
        void onItemClick(MyListMultimedia mm);
        void onRemove(MyListMultimedia mm);
        void onShare(MyListMultimedia mm);
    } // end inner interface

} // end adapter
