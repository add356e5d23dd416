/*
 * Lays out a day's TV schedule, one row per broadcast, with its start time and programme title.
 * When the adapter is built for "HOJE", the broadcast currently on air gets a second view type: a
 * freshly inflated row whose progress bar and time-left area are shown and filled by
 * setProgressBar. All other rows use a recycled ViewHolder with those parts hidden. Keeping two
 * view types stops the list from handing an on-air row to the normal binding path.
 */
package pt.iol.tviplayer.android.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.List;

import pt.iol.iolservice2.android.model.tvi.Emissao;
import pt.iol.tviplayer.android.R;
import pt.iol.tviplayer.android.utils.Utils;

public class GrelhaListAdapter extends CustomAdapter<Emissao>{

	/**
	 * Caches a row's child views so that recycled rows skip findViewById; getView fills in only
	 * hora, titulo, progress, timeLeft and timeLayout.
	 */
	private static class ViewHolder {
    	TextView hora;
		TextView titulo;
		TextView subtitulo;
		TextView filme;
		TextView estreia;
		TextView vodRightsLabel;
		TextView vodRightsIcon;
		LinearLayout vodRights;
		ImageView iconePremium;
		TextView iconeRever;
		ProgressBar progress;
		TextView timeLeft;
		LinearLayout timeLayout;
	}
	
	private final boolean isToday;
	private final boolean isOntem;
	private final int corAzulEscuro;
	private final int corCinzaTF;
	
	public GrelhaListAdapter(Context context, List<Emissao> list, String dia) {
		super(context, list, false);
		// dia is matched against fixed labels, so the on-air row type can appear only for "HOJE";
		// a null dia throws here.
		isToday = (dia.equals("HOJE"));
		isOntem = (dia.equals("ONTEM"));
		corAzulEscuro = context.getResources().getColor(R.color.azulescuro);
		corCinzaTF = context.getResources().getColor(R.color.cinza_tempofalta);
	}
	
	@Override
	public int getViewTypeCount() {
		// Two types, 0 for normal rows and 1 for the on-air row, so the list keeps a separate
		// recycle pool for each.
		return 2;
	}
	
	// type 1 is the programme currently on air today
	@Override
	public int getItemViewType(int position) {
		// A null item is treated as a normal row.
		Emissao e = getItem(position);
		return (isToday && e != null && e.isNow()) ? 1 : 0; 
	}

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
		Emissao e = getItem(position);
		// A null item gets convertView back unchanged rather than a bound row.
		if(e == null) return convertView;
		
		// The on-air row is built fresh on every call and never goes through the holder path.
		if (getItemViewType(position) == 1)
			return getViewAgora(parent, e);

        GrelhaListAdapter.ViewHolder holder;         
	    if (convertView == null) {
	       convertView = layoutInflater.inflate(R.layout.guiatv_channel_item, parent, false);

	       holder = new GrelhaListAdapter.ViewHolder();
	       holder.hora = (TextView) convertView.findViewById(R.id.gdrt_hora);
	       holder.titulo = (TextView) convertView.findViewById(R.id.gdrt_titulo);
	        holder.progress = (ProgressBar) convertView.findViewById(R.id.gdrt_progressbar);
	        holder.timeLeft = (TextView) convertView.findViewById(R.id.gdrt_programa_tempo);
	        holder.timeLayout = (LinearLayout) convertView.findViewById(R.id.gdrt_progressbar_layout);
	        // The progress area is hidden once at inflation, and normal rows never show it.
	        holder.timeLayout.setVisibility(View.GONE);
	        holder.hora.setTypeface(Utils.getLightFont(context));
	        convertView.setTag(holder);
	    } else {
	        holder = (GrelhaListAdapter.ViewHolder) convertView.getTag();
	    }
	    
	    return getView(convertView, holder, e, position);
	}
	
	/**
	 * Every field is rebound on each call so a recycled row keeps nothing from its previous
	 * broadcast: the progress bar and time text are hidden again, and a missing programme clears
	 * the title.
	 */
	private View getView(View view, GrelhaListAdapter.ViewHolder holder, Emissao e, int position){
		if(holder != null){
			holder.hora.setText(e.getHora());
			holder.progress.setVisibility(View.GONE);
			holder.timeLeft.setVisibility(View.GONE);

			holder.titulo.setTypeface(Utils.getSemiBoldFont(context));
			
			if(e.getPrograma() != null){
		        holder.titulo.setText(e.getPrograma().getTitulo());
			} else {
				holder.titulo.setText("");
			}
		}
		
	    return view;
	}
	
	
	private View getViewAgora(ViewGroup parent, Emissao e){
		// Inflated on every call without using convertView, so each on-air row is a new view.
		View view = layoutInflater.inflate(R.layout.guiatv_channel_item, parent, false);
		
		TextView hora = (TextView) view.findViewById(R.id.gdrt_hora);
		TextView titulo = (TextView) view.findViewById(R.id.gdrt_titulo);
		
    	hora.setText(e.getHora());
    	hora.setTypeface(Utils.getLightFont(context));
		// As in the normal row path, the title is set only when a programme is attached.
		if (e.getPrograma() != null)
			titulo.setText(e.getPrograma().getTitulo());
		titulo.setTypeface(fontNormal);
		
 		// These parts are hidden in normal rows, so they are made visible before setProgressBar
 		// fills them.
 		view.findViewById(R.id.gdrt_progressbar_layout).setVisibility(View.VISIBLE);
 		view.findViewById(R.id.gdrt_programa_tempo).setVisibility(View.VISIBLE);
 		view.findViewById(R.id.gdrt_progressbar).setVisibility(View.VISIBLE);
 		
		ProgressBar pb = (ProgressBar) view.findViewById(R.id.gdrt_progressbar);
		TextView timeLeft = (TextView) view.findViewById(R.id.gdrt_programa_tempo);
		
		setProgressBar(e, pb, timeLeft);
		return view;
	}
}
