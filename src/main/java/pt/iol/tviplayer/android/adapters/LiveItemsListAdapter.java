/*
 * Shows live channel logos as fixed-size ImageViews in a horizontal list and highlights one
 * selected position. setSelectedPosition changes the highlight and redraws all visible views.
 */
package pt.iol.tviplayer.android.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import it.sephiroth.android.library.widget.AbsHListView;

import java.util.List;

import pt.iol.iolservice2.android.new_models.LiveItem;
import pt.iol.tviplayer.android.R;
import pt.iol.tviplayer.android.utils.Utils;

public class LiveItemsListAdapter extends ArrayAdapter<LiveItem> {

    Context context;
    /**
     * Compared directly with each position in getView, so an index outside the list highlights
     * nothing.
     */
    private int selectedPosition;
    protected int itemWidth;
    protected int itemHeight;

    public LiveItemsListAdapter(Context context, List objects, int selected, boolean large) {
        super(context, R.layout.destaques, objects);

        this.context = context;
        this.selectedPosition = selected;
        // Large items are 186 × 45 and small ones 110 × 40, both scaled for screen density by
        // scaleByDensity.
        itemWidth = (int) Utils.scaleByDensity(large ? 186 : 110, context);
        itemHeight = (int) Utils.scaleByDensity(large ? 45 : 40, context);
    }

    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
        super.notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Integer picture_not_found = R.drawable.channel_logo;
        ImageView imageView;
        // New ImageViews get their size once. Recycled ones are cast back, which holds because
        // this adapter only ever returns ImageViews.
        if (convertView == null) {
            imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageView.setLayoutParams(new AbsHListView.LayoutParams(itemWidth, itemHeight));

        } else {
            imageView = (ImageView) convertView;
        }
        LiveItem item = getItem(position);


        // A missing item or logo falls back to the generic channel logo drawable.
        if (item != null && item.getLogo() != null) {
            Glide.with(context)
                    .load(item.getLogo())
                    .centerInside()
                    .into(imageView);
        } else
            Glide.with(context)
                    .load(picture_not_found)
                    .centerInside()
                    .into(imageView);

        // Background and alpha are set in both branches, so a recycled view loses its old
        // highlight. Unselected logos are drawn at half opacity.
        if (selectedPosition == position) {
            imageView.setBackgroundResource(R.drawable.cinza_escuro_selected);
            imageView.setAlpha(1f);
        } else {
            imageView.setBackgroundResource(R.drawable.canais_selected);
            imageView.setAlpha(0.5f);
        }

        return imageView;

    }
}
