/*
 * Shows saved program covers as cards in a RecyclerView, each with an options menu that reports
 * remove or share through OnProgramClickListener. When showAddItem is true, one extra card after
 * the last item shows a plus icon and "see more" text. If the context is a MainActivity, tapping
 * that card posts a sticky menu-selection event and replaces the main frame with MyListFragment.
 * On each card the options button toggles a floating menu, and a card tap closes an open menu
 * before it would open the item. setItems swaps the list and redraws every row.
 */
package pt.iol.tviplayer.android.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import pt.iol.iolservice2.android.IOLService2Volley;
import pt.iol.iolservice2.android.retrofit.models.responses.MyListMultimedia;
import pt.iol.tviplayer.android.MainActivity;
import pt.iol.tviplayer.android.MyListFragment;
import pt.iol.tviplayer.android.R;
import pt.iol.tviplayer.android.events.MenuItemSelectedEvent;
import pt.iol.tviplayer.android.utils.Utils;

public class MyListProgramsAdapter extends RecyclerView.Adapter<MyListProgramsAdapter.ViewHolder> {

    /**
     * Never null after construction or setItems. Entries may be null, and those render as blank
     * cards with no clicks.
     */
    public List<MyListMultimedia> items;
    /**
     * May stay null. Every call on it is guarded, so without a listener taps only toggle menus.
     */
    public OnProgramClickListener clickListener;
    public Context context;

    /**
     * Adds one position at items.size(). getItemCount, getItemViewType and onBindViewHolder all
     * use that same position for the add card.
     */
    public boolean showAddItem = false;

    /**
     * Without showAddItem, only the saved items are shown. A null list becomes empty.
     */
    public MyListProgramsAdapter(Context context, List<MyListMultimedia> items) {
        this.context = context;
        this.items = items == null ? new ArrayList() : items;
    } // end constructor

    public MyListProgramsAdapter(Context context, List<MyListMultimedia> items, boolean showAddItem) {
        this.context = context;
        this.items = items == null ? new ArrayList() : items;
        this.showAddItem = showAddItem;
    } // end constructor

    public Context getContext() {
        return context;
    }

    /**
     * Looks up every card view once. Padding and menu labels are set here, not on bind, because
     * they do not depend on the item.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public CardView cardView, optionsButtonCard;
        public ImageView coverImage, optionsMenu;
        public RelativeLayout cardRelativeLayout, programLayout;
        public View floatingMenu, removeOption, shareOption;
        public LinearLayout optionsLayout;
        public TextView seeMoreText;
        public ImageView plusIcon;

        public ViewHolder(View itemView) {
            super(itemView);

            cardView = itemView.findViewById(R.id.cardProgramLayoutCV);
            coverImage = itemView.findViewById(R.id.mdr_programa_capa);

            optionsLayout = itemView.findViewById(R.id.mylist_options);
            optionsMenu = itemView.findViewById(R.id.options_menu);
            floatingMenu = itemView.findViewById(R.id.floating_menu);
            removeOption = itemView.findViewById(R.id.remove_option);
            shareOption = itemView.findViewById(R.id.share_option);
            optionsButtonCard = itemView.findViewById(R.id.options_button_card);

            seeMoreText = itemView.findViewById(R.id.ver_mais_text);
            plusIcon = itemView.findViewById(R.id.programa_plus_icon);

            cardRelativeLayout = itemView.findViewById(R.id.cardProgramLayoutRL);

            programLayout = itemView.findViewById(R.id.cardProgramLayout);
            // Padding is 10dp left and top, 2dp right and none at the bottom, rounded to pixels.
            // For example, at density 2.0, 10*2+0.5=20.5 gives 20px and 2*2+0.5=4.5 gives 4px.
            if (programLayout.getLayoutParams() != null) {

                float scale = itemView.getContext().getResources().getDisplayMetrics().density;
                int px = (int) (10 * scale + 0.5f);
                int px2 = (int) (2 * scale + 0.5f);

                programLayout.setPadding(px, px, px2, 0);
            }

            TextView remove = itemView.findViewById(R.id.remove_option_text);
            TextView share = itemView.findViewById(R.id.share_option_text);
            remove.setTypeface(Utils.getSemiBoldFont(itemView.getContext()));
            share.setTypeface(Utils.getSemiBoldFont(itemView.getContext()));

            remove.setText(itemView.getContext().getResources().getString(R.string.mylist_remove));
            share.setText(itemView.getContext().getResources().getString(R.string.mylist_share));
        }

    } // end inner class ViewHolder

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View rowItem = LayoutInflater.from(context).inflate(R.layout.homeprogram_row, viewGroup, false);

        ViewHolder viewHolder = new ViewHolder(rowItem);
        return viewHolder;
    } // end onCreateViewHolder

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, int i) {
        // The extra trailing item opens the full list
        if (showAddItem && i == items.size()) {
            // Does nothing when the context is not a MainActivity. Because the event is sticky, a
            // subscriber that registers later still receives the menu_mylist selection.
            viewHolder.cardView.setOnClickListener(view -> {
                if (context instanceof MainActivity) {
                    EventBus.getDefault().postSticky(new MenuItemSelectedEvent(R.id.menu_mylist));
                    FragmentTransaction fragmentTransaction = ((MainActivity) context).getSupportFragmentManager().beginTransaction();
                    fragmentTransaction.replace(R.id.frame, new MyListFragment());
                    fragmentTransaction.commit();
                } // end if
            });

            // The add card hides the options, shows the plus icon and the see-more text instead of
            // a cover, and gets a bordered, transparent card.
            viewHolder.optionsLayout.setVisibility(View.GONE);
            viewHolder.cardRelativeLayout.setBackground(context.getResources().getDrawable(R.drawable.border_card));
            viewHolder.plusIcon.setVisibility(View.VISIBLE);
            viewHolder.coverImage.setVisibility(View.INVISIBLE);
            viewHolder.cardView.setCardBackgroundColor(context.getResources().getColor(android.R.color.transparent));
            viewHolder.seeMoreText.setVisibility(View.VISIBLE);
            viewHolder.seeMoreText.setTypeface(Utils.getLightFont(context));

            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) viewHolder.cardView.getLayoutParams();
            // The right margin is 10dp truncated to whole pixels, so density 1.5 gives 15px.
            layoutParams.rightMargin = (int) (10 * context.getResources().getDisplayMetrics().density);
            viewHolder.cardView.setLayoutParams(layoutParams);
        } else {
            final MyListMultimedia multimedia = items.get(i);

            // Null entries get no cover and no listeners when binding.
            if (multimedia != null) {
                // These set the program card's views and close any options menu left open by the
                // item this holder showed before.
                viewHolder.optionsLayout.setVisibility(View.VISIBLE);
                viewHolder.seeMoreText.setVisibility(View.GONE);
                viewHolder.coverImage.setVisibility(View.VISIBLE);
                viewHolder.floatingMenu.setVisibility(View.GONE);
                viewHolder.optionsButtonCard.setCardBackgroundColor(context.getResources().getColor(R.color.search_background));

                // capa2 is preferred over capa. When both are null, no image is requested. The
                // requested width is a third of the screen, and it needs the adapter's context to be
                // an Activity.
                if (multimedia.getCapa2() != null) {
                    Glide.with(context)
                            .load(IOLService2Volley.formatPath(context, multimedia.getCapa2(), Utils.getScreenWidth((Activity) getContext()) / 3))
                            .placeholder(R.drawable.cinza_preto).into(viewHolder.coverImage);
                } else if (multimedia.getCapa() != null) {
                    Glide.with(context)
                            .load(IOLService2Volley.formatPath(context, multimedia.getCapa(), Utils.getScreenWidth((Activity) getContext()) / 3))
                            .placeholder(R.drawable.cinza_preto).into(viewHolder.coverImage);
                } else {
                    // Clearing cancels any load still running for the item this holder showed
                    // before, so that image cannot land on this card.
                    Glide.with(context).clear(viewHolder.coverImage);
                }

                viewHolder.cardView.setOnClickListener(view -> {
                    if (clickListener != null)
                        clickListener.onItemClick(multimedia);
                });

                /// VIEW CLICKS
                viewHolder.cardView.setOnClickListener(view -> {
                    // With the options menu open, a card tap only closes it and resets the button
                    // colour. Only a tap with the menu closed reaches onItemClick.
                    if (viewHolder.floatingMenu.getVisibility() == View.VISIBLE) {
                        viewHolder.floatingMenu.setVisibility(View.GONE);
                        viewHolder.optionsButtonCard.setCardBackgroundColor(context.getResources().getColor(R.color.search_background));
                    } else {
                        if (clickListener != null)
                            clickListener.onItemClick(multimedia);
                    } // end if
                });

                viewHolder.optionsLayout.setOnClickListener(view -> {
                    // The options button turns black while the menu is open and returns to
                    // search_background when the menu closes.
                    boolean open = viewHolder.floatingMenu.getVisibility() == View.VISIBLE;
                    viewHolder.floatingMenu.setVisibility(open ? View.GONE : View.VISIBLE);
                    viewHolder.optionsButtonCard.setCardBackgroundColor(context.getResources().getColor(open ? R.color.search_background : android.R.color.black));
                });

                // Remove and share both report the item first and then close the menu, whether or
                // not a listener is set.
                viewHolder.removeOption.setOnClickListener(view -> {
                    if (clickListener != null)
                        clickListener.onRemove(multimedia);
                    viewHolder.floatingMenu.setVisibility(View.GONE);
                    viewHolder.optionsButtonCard.setCardBackgroundColor(context.getResources().getColor(R.color.search_background));
                });

                viewHolder.shareOption.setOnClickListener(view -> {
                    if (clickListener != null)
                        clickListener.onShare(multimedia);
                    viewHolder.floatingMenu.setVisibility(View.GONE);
                    viewHolder.optionsButtonCard.setCardBackgroundColor(context.getResources().getColor(R.color.search_background));
                });
            } else {
                // Clearing the image and all four listeners stops a recycled holder from showing
                // or acting on the item it held before.
                Glide.with(context).clear(viewHolder.coverImage);
                viewHolder.cardView.setOnClickListener(null);
                viewHolder.optionsLayout.setOnClickListener(null);
                viewHolder.removeOption.setOnClickListener(null);
                viewHolder.shareOption.setOnClickListener(null);
            } // end if
        } // end if
    } // end onBindViewHolder

    @Override
    public int getItemViewType(int position) {
        // Returns 1 only for the trailing add card and 0 for every saved item. For example, 4
        // items with showAddItem give types 0,0,0,0,1.
        return showAddItem && position == items.size() ? 1 : 0;
    }

    @Override
    public int getItemCount() {
        // For example, 4 items give 5 positions with showAddItem and 4 without.
        return showAddItem ? items.size() + 1 : items.size();
    } // end getItemCount

    public void setClickListener(OnProgramClickListener itemClickListener) {
        this.clickListener = itemClickListener;
    }

    /**
     * Takes a raw List. Elements that are not MyListMultimedia fail when bound.
     * notifyDataSetChanged binds every row again, which also closes any open menu on non-null
     * items.
     */
    public void setItems(List items) {
        this.items = items == null ? new ArrayList() : items;
        notifyDataSetChanged();
    } // end setItems

    /**
     * Each callback receives the non-null item bound to the card whose control was tapped.
     */
    public interface OnProgramClickListener {
        void onItemClick(MyListMultimedia mm);
        void onRemove(MyListMultimedia mm);
        void onShare(MyListMultimedia mm);
    } // end inner interface

} // end adapter
