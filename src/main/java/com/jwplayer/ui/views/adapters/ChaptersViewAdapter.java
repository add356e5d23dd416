/*
 * RecyclerView adapter that lists VttCue chapters, each row showing an optional thumbnail, the
 * chapter text and its start time. Tapping a row asks the fullscreen chapters view model to seek
 * to that chapter and then hide the chapter list. The formatter and string builder are handed in
 * once and reused for every row's timestamp.
 */
package com.jwplayer.ui.views.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.media3.common.util.Util;
import androidx.recyclerview.widget.RecyclerView;

import com.jwplayer.pub.ui.models.VttCue;
import com.jwplayer.ui.viewmodel.FullscreenChaptersViewModel;
import com.longtailvideo.jwplayer.R;

import java.util.ArrayList;
import java.util.Formatter;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class ChaptersViewAdapter extends RecyclerView.Adapter<ChaptersViewAdapter.ChaptersViewHolder> {

    public List chapters;
    public FullscreenChaptersViewModel chapterListener;
    public Formatter formatter;
    public StringBuilder stringBuilder;

    public class ChaptersViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public TextView timestampView;
        public ImageView imageView;

        public ChaptersViewHolder(View view) {
            super(view);
            this.titleView = view.findViewById(R.id.chapter_title);
            this.timestampView = view.findViewById(R.id.chapter_timestamp);
            this.imageView = view.findViewById(R.id.chapter_img);
        }
    }

    public ChaptersViewAdapter(FullscreenChaptersViewModel chapterListener, Formatter formatter, StringBuilder stringBuilder) {
        this.formatter = formatter;
        this.stringBuilder = stringBuilder;
        this.chapters = new ArrayList();
        this.chapterListener = chapterListener;
    }

    @Override
    public ChaptersViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View view = layoutInflater.inflate(R.layout.components_chapters_item, parent, false);
        return new ChaptersViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ChaptersViewHolder viewHolder, int position) {
        final VttCue chapter = (VttCue) chapters.get(position);
        // The cue is stored on the row view so the click listener reads it back from the clicked
        // view rather than from this bind call.
        viewHolder.itemView.setTag(chapter);

        viewHolder.itemView.setOnClickListener(v -> {
            chapterListener.seekToChapter((VttCue) v.getTag());
            chapterListener.hideChapters();
        });

        Bitmap thumb = chapterListener.getThumbnail(chapter);

        // Rows without a thumbnail hide the image with GONE, so it takes no space. Recycled rows
        // show it again when a later bind finds a thumbnail.
        if (thumb != null) {
            viewHolder.imageView.setVisibility(View.VISIBLE);
            viewHolder.imageView.setImageBitmap(thumb);
        } else {
            viewHolder.imageView.setVisibility(View.GONE);
        }

        viewHolder.titleView.setText(chapter.getText());
        // Start times are taken as seconds and converted to milliseconds for formatting. For
        // example, 75 becomes 75000 ms and shows as 1:15.
        viewHolder.timestampView.setText(Util.getStringForTime(stringBuilder, formatter, TimeUnit.SECONDS.toMillis(chapter.getStartTime())));
    }

    @Override
    public int getItemCount() {
        return chapters == null ? 0 : chapters.size();
    }

    public void setChapters(List chapters) {
        // A null list is replaced by an empty one, and the whole list is rebound.
        this.chapters = chapters != null ? chapters : new ArrayList();
        refresh();
    }

    public final void refresh() {
        notifyDataSetChanged();
    }
}
