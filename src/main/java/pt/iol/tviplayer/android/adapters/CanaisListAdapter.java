/*
 * Builds one ImageView per channel for a horizontal list, showing the channel logo and
 * highlighting the row at atualPosition. For the "movies" channel the logo is a bundled drawable.
 * Otherwise it comes from the channel's cover URL through Glide, and if there is no cover, from a
 * drawable named after the channel id. notifyDataSetChanged(int) moves the highlight and redraws
 * the rows.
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

import pt.iol.iolservice2.android.model.Capa;
import pt.iol.iolservice2.android.model.tvi.CanalEmissao;
import pt.iol.tviplayer.android.R;
import pt.iol.tviplayer.android.utils.Utils;

public class CanaisListAdapter extends ArrayAdapter<CanalEmissao>{

	private final Context context;
	private int atualPosition;
	private final int imageWidth;
	private final int imageHeight;

	public CanaisListAdapter(Context context, List<CanalEmissao> list, int atualPosition, boolean xlarge) {
		super(context, R.layout.destaques, list);
		this.context = context;
		this.atualPosition = atualPosition;
		// Cell sizes are converted once to pixels: 186 by 45 dp on extra-large screens and 110 by
		// 40 dp otherwise.
		this.imageWidth = (int) Utils.dpToPixels(context, (xlarge) ? 186 : 110);
        this.imageHeight = (int) Utils.dpToPixels(context, (xlarge) ? 45 : 40);
	}
	
	public void notifyDataSetChanged(int atualPoisition){
		// Stores the new selection, and the base notify then redraws the rows so that both the old
		// and the new selection update.
		this.atualPosition = atualPoisition;
		super.notifyDataSetChanged();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent){
		ImageView iv;
		// New views get a fixed size and the horizontal list's layout params, while recycled views
		// are reused as they are.
		if (convertView == null) {
			iv = new ImageView(context);
			iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
			iv.setLayoutParams(new AbsHListView.LayoutParams(imageWidth, imageHeight));
		} else {
			iv = (ImageView) convertView;
		}
		
		CanalEmissao canal = getItem(position);
		if(canal != null){
			// Clearing any Glide load still pending on a recycled view stops an earlier channel's
			// image from landing on this row.
			Glide.with(context).clear(iv);
			if("movies".equals(canal.getIdCanal())){
				iv.setImageResource(context.getResources().getIdentifier("exclusivos_movies" , "drawable", context.getPackageName()));
			} else {
				Capa c = canal.getCapa();
				if(c != null && c.getCaminhoAbsoluto() != null) {
					// request the image at the larger of the two cell dimensions
					int desired = Math.max(imageWidth, imageHeight);
					// For example, at a density of 2 an extra-large cell is 372 by 90 pixels, so
					// the URL is the cover path followed by "/372".
					String url = c.getCaminhoAbsoluto() + "/" + desired;
					if(iv != null && url != null && !url.isEmpty()) {
						Glide.with(context).load(url).centerInside().into(iv);
					}

				} else if(canal.getIdCanal() != null) {
					// For example, an id of "TVI" looks up the drawable named exclusivos_tvi.
					iv.setImageResource(context.getResources().getIdentifier("exclusivos_" + canal.getIdCanal().toLowerCase(), "drawable", context.getPackageName()));
				}
			}
		}
		// Highlight state is set on every call, because recycled views keep the alpha and
		// background they had before.
		if(atualPosition == position){
			iv.setBackgroundResource(R.drawable.cinza_escuro_selected);
			iv.setAlpha(1.0f);
		} else {
			iv.setBackgroundResource(R.drawable.canais_selected);
			iv.setAlpha(0.5f);
		}
		
		return iv;
	}

}
