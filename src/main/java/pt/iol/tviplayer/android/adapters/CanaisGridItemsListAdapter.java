/*
 * Supplies ImageView cells for a horizontal list of channel icons. Each item's title picks a local
 * drawable, and the index held in selectedPosition gets the selected variant. getView gives each
 * cell the fixed height itemHeight and a width derived from the drawable's aspect ratio. itemWidth
 * is used only when no drawable is found. setSelectedPosition stores the new index and redraws
 * every cell, so only that cell shows its selected icon.
 */
package pt.iol.tviplayer.android.adapters;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;

import it.sephiroth.android.library.widget.AbsHListView;

import java.util.List;

import pt.iol.iolservice2.android.new_models.GridChannelItem;
import pt.iol.tviplayer.android.MainActivity;
import pt.iol.tviplayer.android.R;
import pt.iol.tviplayer.android.utils.Utils;

public class CanaisGridItemsListAdapter extends ArrayAdapter<GridChannelItem> {

    public int itemWidth;
    public int itemHeight;

    public boolean wide;

    public MainActivity activity;

    public int selectedPosition;

    public CanaisGridItemsListAdapter(MainActivity activity, List<GridChannelItem> list, int selectedPosition, boolean wide) {
        super(activity,R.layout.program_channels_list, list);

        this.activity = activity;
        this.selectedPosition = selectedPosition;

        this.wide = wide;

        // Both sizes come from Utils.scaleByDensity. The wide flag chooses 146 or 110 as the input
        // for the fallback width, and the height always starts from 55.
        itemWidth = (int) Utils.scaleByDensity(wide? 146 : 110, activity);
        itemHeight = (int) Utils.scaleByDensity(55, activity);

    }

    public final int getIconResource(String channelId, boolean isSelected){
        // The title is lowercased before matching, so "CNN" and "cnn" pick the same pair. Any
        // title outside the four cases gets the default pair. getView checks the title for null
        // before calling this.
        switch (channelId.toLowerCase()){
            case "tvi" :
                return isSelected? R.drawable.tvi_selected : R.drawable.tvi;
            case "cnn" :
                return isSelected? R.drawable.cnn_selected : R.drawable.cnn;
            case "filmes" :
                return isSelected? R.drawable.exclusivos_movies_selected : R.drawable.exclusivos_movies;
            case "exclusivos" :
                return isSelected? R.drawable.exclusivos_tvi_player_selected : R.drawable.exclusivos_tvi_player;

            default:
                return isSelected? R.drawable.vmais_selected_prg : R.drawable.vmais_unselected_prg;
        }
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        super.notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ImageView v;
        // Reusing convertView assumes the list only hands back ImageViews that this method
        // created.
        if(convertView == null) {
            v = new ImageView(activity);
            v.setScaleType(ImageView.ScaleType.FIT_CENTER);
        } else
            v = (ImageView) convertView;

        GridChannelItem item = getItem(position);
        if(item != null && item.getTitle() != null) {
            // selectedPosition == position picks the selected or plain drawable for this cell.
            Drawable drawable = ContextCompat.getDrawable(activity, getIconResource(item.getTitle(), selectedPosition == position));
            Glide.with(v)
                    .load(drawable)
                    .into(v);
            if (drawable != null) {
                // The width follows the drawable's proportions. An icon 200 wide and 100 high
                // gives a ratio of 2.0, so with itemHeight 110 px the cell is 220 px wide.
                float ratio = (float) drawable.getIntrinsicWidth() / (float) drawable.getIntrinsicHeight();

                int width = (int) ((float) itemHeight * ratio);

                v.setLayoutParams(new AbsHListView.LayoutParams(width, itemHeight));
            } else {
                // Without a drawable, the cell falls back to the fixed density-scaled size.
                v.setLayoutParams(new AbsHListView.LayoutParams(itemWidth, itemHeight));
            }
        }

        return v;
    }

}
