/*
 * Fills the horizontal strip of program results that PesquisaAdapter shows in its programs row.
 * Each cell has a cover, a title and, on phones only, a production year, and the views are cached
 * in a ViewHolder stored in the tag. Binding the cell five places from the end calls
 * refreshListener to load more programs. The constructor sets cardWidth to one sixth of the screen
 * width.
 */
package pt.iol.tviplayer.android.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import pt.iol.iolservice2.android.new_models.NewProgramModel;
import pt.iol.tviplayer.android.R;
import pt.iol.tviplayer.android.listeners.RefreshListener;
import pt.iol.tviplayer.android.utils.Utils;

public class PesquisaProgramasAdapter extends CustomAdapter<NewProgramModel>{
	public RefreshListener refreshListener;
	
	public PesquisaProgramasAdapter(Context context, List programas, RefreshListener refreshListener) {
		super(context, programas, false);
		this.refreshListener = refreshListener;
		cardWidth = Utils.getScreenWidth((Activity) context) / 6;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Ask for more programs when approaching the end of the list
		if (position == getCount() - 5) {
			refreshListener.refresh();
		}
		
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.pesquisa_programa, parent, false);
			ViewHolder holder = new ViewHolder();
			holder.cover = (ImageView) convertView.findViewById(R.id.pp_capa);
			holder.titleView = (TextView) convertView.findViewById(R.id.pp_titulo);
			holder.yearView = (TextView) convertView.findViewById(R.id.pp_ano);
			convertView.setTag(holder);
		}
		
		ViewHolder holder = (ViewHolder) convertView.getTag();
		
		NewProgramModel programa = (NewProgramModel) getItem(position);
		
		loadProgramCover(programa, holder.cover);
		
		// An empty title clears the recycled view's previous title.
		if (programa.getTitle() != null && !programa.getTitle().isEmpty()) {
			setBoldText(holder.titleView, programa.getTitle());
			holder.titleView.setTypeface(Utils.getSemiBoldFont(context));
		} else {
			holder.titleView.setText("");
		}

		// On large screens the year view is never touched.
		if (!isLargeScreen) {
			if (programa.getAnoProducao() != null && !programa.getAnoProducao().isEmpty()) {
				setBoldText(holder.yearView, programa.getAnoProducao());
				holder.yearView.setTypeface(Utils.getRegularFont(context));
			} else {
				holder.yearView.setVisibility(View.GONE);
			}
		}
			
		return convertView;
	}
	
	public static class ViewHolder {
		public ImageView cover;
		public TextView titleView;
		public TextView yearView;

		/**
		 * The constructor is private, but the enclosing adapter can still create holders.
		 */
		private ViewHolder() {}
	}

}
