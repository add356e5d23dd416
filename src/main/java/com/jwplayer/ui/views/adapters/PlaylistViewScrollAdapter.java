/*
 * Adapter for a scrolling playlist strip that mixes three kinds of rows: poster cards for items, a
 * trailing more-videos card, and a next-up card with a countdown. The flags circular,
 * offsetFirstItem, showMoreVideos and showNextUp decide the row count, each row's type and which
 * list item a row shows, so getItemCount, getItemViewType and onBindViewHolder must stay in step.
 * Clicks go back to the playlist view model, which selects an item in circular mode and plays it
 * otherwise.
 */
package com.jwplayer.ui.views.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.RecyclerView;

import com.jwplayer.pub.api.media.playlists.PlaylistItem;
import com.jwplayer.ui.media.ImageLoader;
import com.jwplayer.ui.viewmodel.PlaylistViewModel;
import com.jwplayer.ui.views.PlaylistItemNextUpView;
import com.jwplayer.ui.views.PlaylistMoreVideosView;
import com.jwplayer.ui.views.PlaylistPosterView;
import com.longtailvideo.jwplayer.utils.ValueDefaults;

import java.util.ArrayList;
import java.util.List;

public class PlaylistViewScrollAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View type codes returned by getItemViewType and switched on in onCreateViewHolder and
     * onBindViewHolder.
     */
    public final int posterViewType = 0;
    public final int moreVideosViewType = 1;
    public final int nextUpViewType = 2;
    public ImageLoader imageLoader;
    public PlaylistViewModel playlistPresenter;
    public boolean shouldLoadImages;
    public LifecycleOwner lifecycleOwner;
    public List items = new ArrayList();
    public Runnable moreVideosClickAction;
    public boolean viewHolderCreated = false;
    public ImageView posterView;
    /**
     * Index of the playing item. It is -1 in circular mode, where setCurrentPosition leaves it
     * unchanged.
     */
    public int currentPosition;
    public boolean showMoreVideos = false;
    public boolean offsetFirstItem;
    public boolean circular;
    public boolean showNextUp = false;

    public PlaylistViewScrollAdapter(PlaylistViewModel playlistPresenter, ImageLoader imageLoader, LifecycleOwner lifecycleOwner, Runnable moreVideosClickAction, ImageView posterView, boolean shouldLoadImages) {
        this.imageLoader = imageLoader;
        this.playlistPresenter = playlistPresenter;
        this.lifecycleOwner = lifecycleOwner;
        this.shouldLoadImages = shouldLoadImages;
        this.moreVideosClickAction = moreVideosClickAction;
        this.posterView = posterView;
    }

    private void refresh() {
        this.notifyDataSetChanged();
    }

    public boolean isViewHolderCreated() {
        return viewHolderCreated;
    }

    public int getNextPosition() {
        // Wraps to 0 after the last item. With 5 items, current 4 gives 0 and current 2 gives 3.
        // In circular mode current is -1, so the result is 0.
        if ((items.size() - 1) == currentPosition) {
            return 0;
        }

        return currentPosition + 1;
    }

    @Override
    public int getItemCount() {
        // Lists of one item or fewer show nothing unless circular. The more-videos card adds a
        // row, and the circular offset drops the first item: 5 items, circular with offset, gives
        // 4 rows.
        if (items == null || (items.size() <= 1 && !circular)) {
            return 0;
        }

        int size = items.size();
        size = showMoreVideos ? size + 1 : size;
        size = circular && offsetFirstItem ? size - 1 : size;

        return size;
    }

    @Override
    public int getItemViewType(int position) {
        // Next-up only appears in circular mode, without the more-videos card or the offset. The
        // more-videos card only sits one past the last item, outside circular mode.
        if (circular && position == getNextPosition() && !showMoreVideos && !offsetFirstItem && showNextUp) {
            return nextUpViewType;
        }
        if (position == items.size() && showMoreVideos && !circular) {
            return moreVideosViewType;
        }
        return posterViewType;
    }

    public void setOffsetFirstItem(boolean offsetFirstItem) {
        this.offsetFirstItem = offsetFirstItem;
        refresh();
    }

    public void setPlaylist(List playlist, boolean isCircular) {
        // Circular playlists start at -1 so getNextPosition points at row 0. The loader also gets
        // a null image for the shared poster view.
        items = playlist != null ? playlist : new ArrayList();
        circular = isCircular;
        currentPosition = isCircular ? -1 : 0;
        imageLoader.load(posterView, null);
        refresh();
    }

    public void setCurrentPosition(int currentPosition) {
        if (!circular) {
            this.currentPosition = currentPosition;
            refresh();
        }
    }

    /**
     * Neither this setter nor setShowNextUp notifies the adapter. The new flag shows once
     * something else triggers a rebind.
     */
    public void setShowMoreVideos(boolean showMoreVideos) {
        this.showMoreVideos = showMoreVideos;
    }

    public void setShowNextUp(boolean showNextUp) {
        this.showNextUp = showNextUp;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final int viewType = getItemViewType(position);
        // With the circular offset every row shows the item one further on, so row 0 shows
        // items[1]. The more-videos row has no item.
        int offset = offsetFirstItem && circular ? 1 : 0;
        final PlaylistItem item = viewType == moreVideosViewType ? null : (PlaylistItem) items.get(position + ((offset == 0) ? 0 : 1));
        // The row at the next position also loads the shared poster view. With the offset it takes
        // the unshifted item, so row 0 shows items[1] while the poster gets items[0].
        if (position == getNextPosition() && circular) {
            imageLoader.load(posterView, !offsetFirstItem ? item.getImage() : ((PlaylistItem) items.get(position)).getImage());
        }

        switch (viewType) {
            case posterViewType:
                PlaylistPosterView posterHolder = (PlaylistPosterView) holder.itemView;
                posterHolder.bindItem(ValueDefaults.stripHtml(item.getTitle()), position, false);
                posterHolder.loadImage(imageLoader, item.getImage());
                posterHolder.setDuration(ValueDefaults.orDefaultInt(item.getDuration(), 0));
                posterHolder.setOnClickListener(v -> {
                    if (circular) {
                        // Adds the offset back so the view model receives the list index.
                        playlistPresenter.selectItem(offsetFirstItem ? position + 1 : position);
                    } else {
                        playlistPresenter.playItemAt(position);
                    }
                });

                // The just-watched badge marks the row whose position equals the view model's
                // current item, and only outside circular mode.
                posterHolder.setJustWatchedVisibility(!circular && playlistPresenter.getCurrentItemLive().getValue() == position);
                break;
            case moreVideosViewType:
                PlaylistMoreVideosView moreVideosHolder = (PlaylistMoreVideosView) holder.itemView;
                moreVideosHolder.setOnClickListener(v -> {
                    if (moreVideosClickAction != null) {
                        moreVideosClickAction.run();
                    }
                });
                break;
            case nextUpViewType:
                final PlaylistItemNextUpView nextUpHolder = (PlaylistItemNextUpView) holder.itemView;
                nextUpHolder.setTitle(ValueDefaults.stripHtml(item.getTitle()));

                // Clearing the observers tied to lifecycleOwner first keeps rebinds from stacking
                // them. removeObservers drops every observer bound to that owner on each LiveData.
                playlistPresenter.getNextUpVisibleLive().removeObservers(lifecycleOwner);
                playlistPresenter.getNextUpVisibleLive().observe(lifecycleOwner, isVisible -> {
                    if (isVisible) {
                        nextUpHolder.startCountdown(playlistPresenter.getRelatedCountdown(), playlistPresenter.getRemainingSeconds());
                    } else {
                        nextUpHolder.cancelCountdown();
                    }
                });

                playlistPresenter.getTitleLive().removeObservers(lifecycleOwner);
                playlistPresenter.getTitleLive().observe(lifecycleOwner, title -> {
                    nextUpHolder.setNextUpText(title);
                });

                nextUpHolder.setOnClickListener(v -> {
                    if (circular) {
                        playlistPresenter.selectItem(position);
                    } else {
                        playlistPresenter.playItemAt(position);
                    }
                });

                break;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;

        switch (viewType) {
            case posterViewType:
                viewHolder = new SingleItemViewHolder(new PlaylistPosterView(parent.getContext()));
                break;
            case nextUpViewType:
                viewHolder = new SingleItemViewHolder(new PlaylistItemNextUpView(parent.getContext()));
                break;

            // Unknown view types fall through to the more-videos card.
            default:
            case moreVideosViewType:
                viewHolder = new SingleItemViewHolder(new PlaylistMoreVideosView(parent.getContext()));
                break;
        }

        // Set on the first creation and never reset here. isViewHolderCreated reports it.
        viewHolderCreated = true;
        return viewHolder;
    }

    public class SingleItemViewHolder extends RecyclerView.ViewHolder {
        public SingleItemViewHolder(View itemView) {
            super(itemView);
        }
    }
}
