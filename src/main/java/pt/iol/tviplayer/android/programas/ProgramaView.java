/*
 * Shows a programme's page as one sticky-header list that switches between latest episodes,
 * popular episodes, clips and an about text. Each before callback resets its list to a single bar
 * item at index 0, and the matching get callback appends video rows, plus a trailing refresh row
 * when a page holds exactly 15. setAdapter builds a fresh adapter for the chosen list: its header
 * listener switches sections through reloadLista, and its refresh listener loads the next page,
 * which the getOld callbacks append in place. The tipo field records the section on show and
 * drives clicks, paging and analytics.
 */
package pt.iol.tviplayer.android.programas;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

import pt.iol.iolservice2.android.model.Video;
import pt.iol.iolservice2.android.model.tvi.Emissao;
import pt.iol.iolservice2.android.model.tvi.Programa;
import pt.iol.tviplayer.android.R;
import pt.iol.tviplayer.android.adapters.ProgramaViewAdapter;
import pt.iol.tviplayer.android.listeners.HeaderListener;
import pt.iol.tviplayer.android.listeners.RefreshListener;
import pt.iol.tviplayer.android.model.ItemProgramaView;
import pt.iol.tviplayer.android.utils.Analytics;
import pt.iol.tviplayer.android.utils.Utils;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class ProgramaView extends ProgramaViewCustom {


	/**
	 * Bar item followed by one item with the programme's text, synopsis and rights flag.
	 */
	private List<ItemProgramaView> listaSobre;

	private ProgramaViewAdapter adapter;
	private List<ItemProgramaView> listaEpisodios;
	private List<ItemProgramaView> listaPopulares;

	private StickyListHeadersListView stickyListView;

	private List<ItemProgramaView> listaClips;


	/**
	 * Section currently in the adapter; it stays null until a section is chosen, which onResume
	 * checks.
	 */
	private ItemProgramaView.Tipo tipo;
	/**
	 * True once the list has scrolled past its first item; it is passed to each new adapter and
	 * makes setAdapter jump to position 1.
	 */
	private boolean isBarraPosition = false;

	/**
	 * Lets only the first setAdapter call send the programme-title screen event.
	 */
	private Boolean isFirstTime = true;

	/**
	 * Passes the programme through the arguments Bundle, which Android keeps when it re-creates
	 * the fragment.
	 */
	public static ProgramaView getInstance(Programa programa) {
		Bundle bundle = new Bundle();
		bundle.putSerializable("PROGRAMA", programa);
		ProgramaView programaView = new ProgramaView();
		programaView.setArguments(bundle);
		return programaView;
	}	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		initFragment(inflater, container);		

		listaSobre = new ArrayList<ItemProgramaView>();
		listaSobre.add(new ItemProgramaView(ItemProgramaView.Tipo.BARRA));
		listaSobre.add(new ItemProgramaView(programa.getTexto(), programa.getSinopse(), programa.vodHasRights()));

		listaPopulares = new ArrayList<ItemProgramaView>();
		// Holding only the bar (size 1), this list fails reloadLista's size check, so the first
		// switch to popular episodes fetches them.
		listaPopulares.add(new ItemProgramaView(ItemProgramaView.Tipo.BARRA));

		stickyListView = (StickyListHeadersListView) view.findViewById(R.id.stickyListView);

		stickyListView.setDrawingListUnderStickyHeader(true);
		stickyListView.setAreHeadersSticky(true);

		stickyListView.setFastScrollEnabled(false);

		stickyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position 0 is ignored; other positions map to list index position-1, e.g.
				// position 3 opens item 2 of the current section's list.
				if (position >= 1) {
					if (tipo.equals(ItemProgramaView.Tipo.EPISODIO_ULTIMOS)) {
						onItemListClick(listaEpisodios, position);
					} else if (tipo.equals(ItemProgramaView.Tipo.EPISODIO_POPULARES)) {
						onItemListClick(listaPopulares, position);
					} else if (tipo.equals(ItemProgramaView.Tipo.CLIPS)) {
						onItemListClick(listaClips, position);
					}
				} 
			}
		});

		
		stickyListView.setOnScrollListener( new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				
				// Nothing happens until the list has at least two child views laid out.
				if (stickyListView.getChildAt(1) != null) {
					// Past the top, the flag turns true once and later scroll events change
					// nothing; at the top it is reset to false and the adapter notified on every
					// callback.
					if (firstVisibleItem == 0 || !isBarraPosition) {
						Log.w("ProgramaView", "firstVisibleItem - "+firstVisibleItem);
						if (firstVisibleItem == 0)
							isBarraPosition = false;
						else
							isBarraPosition = true;
						adapter.notifyDataSetChanged(isBarraPosition);

						Log.d("ProgramaView", "isBarraPosition - "+isBarraPosition);
					}
				}
			}
		});

		if (!activity.isTabletMode()) {
			((LinearLayout)view).addView(activity.getSmartphoneBanner(programa.getTitulo()));
		}

		return view;
	} 

	@Override
	public void onResume() {
		super.onResume();
		// With no section chosen yet there is nothing to report.
		if (tipo!=null) sendAnalytics(tipo);
	}

	/**
	 * Empty or null lists are ignored; the one-position offset matches the click handler above.
	 */
	public void onItemListClick(List<ItemProgramaView> lista, int position) {
		if ((lista != null) && (!lista.isEmpty())) {
			Video video = lista.get(position-1).getVideo();
			onEpisodioClick(video);
		}
	}	

	@Override
	public int getWidthDevice() {
		return Utils.getScreenWidth(activity);
	}

	@Override
	public void setCardHeight(ImageView capa, int cardHeight) {
		// Full width, with the height the caller computed.
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, cardHeight);
		capa.setLayoutParams(layoutParams);
	}

	@Override
	public void setSemDireitos() {
		if (containsClips()) {
			tipo = ItemProgramaView.Tipo.CLIPS;
			setAdapter(ItemProgramaView.Tipo.CLIPS, listaClips);			
		} else {
			tipo = ItemProgramaView.Tipo.SOBRE;
			setAdapter(ItemProgramaView.Tipo.SOBRE, listaSobre);
			view.setBackgroundResource(R.drawable.branco);
		}
	}
	/**
	 * Runs when a section header is picked: a list that already holds content is shown directly,
	 * otherwise its items are requested again.
	 */
	private void reloadLista(ItemProgramaView.Tipo tipo) {
		if (tipo.equals(ItemProgramaView.Tipo.SOBRE)) {
			this.tipo = ItemProgramaView.Tipo.SOBRE;
			setAdapter(ItemProgramaView.Tipo.SOBRE, listaSobre);
			view.setBackgroundResource(R.drawable.branco);
		}
		else if (tipo.equals(ItemProgramaView.Tipo.EPISODIO_ULTIMOS)) {
			view.setBackgroundResource(R.drawable.cinza_claro);
			// Episodes need more than the bar and one video (size above 2); with size 2 they are
			// fetched again.
			if (listaEpisodios.size() > 2) {
				if (listaEpisodios.size() < 3)
					isBarraPosition = false;
				this.tipo = ItemProgramaView.Tipo.EPISODIO_ULTIMOS;
				setAdapter(ItemProgramaView.Tipo.EPISODIO_ULTIMOS, listaEpisodios);
			} else {
				getEpisodiosUltimos();
			}
		}
		else if (tipo.equals(ItemProgramaView.Tipo.EPISODIO_POPULARES)) {
			view.setBackgroundResource(R.drawable.cinza_claro);
			if (listaPopulares.size() > 2) {
				if (listaPopulares.size() < 3)
					isBarraPosition = false;
				this.tipo=ItemProgramaView.Tipo.EPISODIO_POPULARES;
				setAdapter(ItemProgramaView.Tipo.EPISODIO_POPULARES, listaPopulares);
			} else {
				getPopulares();
			}
		}
		else if (tipo.equals(ItemProgramaView.Tipo.CLIPS)) {
			view.setBackgroundResource(R.drawable.cinza_claro);
			// Clips need only one clip beyond the bar; at size 2 (bar plus one clip) the flag is
			// reset so the new adapter starts at the top.
			if (listaClips.size() > 1) {
				if (listaClips.size() < 3)
					isBarraPosition = false;
				this.tipo = ItemProgramaView.Tipo.CLIPS;
				setAdapter(ItemProgramaView.Tipo.CLIPS, listaClips);
			} else {
				getClips();
			}
		}
	}


	@Override
	public void getEmissaoDireto(Emissao emissaoDireto) {
		if (emissaoDireto != null) {
			stickyListView.addHeaderView(setDireto(emissaoDireto));
		}
		else {
			stickyListView.addHeaderView(setBlankLine());
		}
	}

	@Override
	public void beforeGetEpisodiosUltimos() {
		// The bar item always sits at index 0, ahead of any videos.
		listaEpisodios = new ArrayList<ItemProgramaView>();
		listaEpisodios.add(new ItemProgramaView(ItemProgramaView.Tipo.BARRA));
	}

	@Override
	public void getEpisodiosUltimos(List<Video> videos) {
		// Empty results fall back to clips if there are any, otherwise to the about text.
		if ((videos != null) && (!videos.isEmpty())) {				
			for (Video video: videos)
				listaEpisodios.add(new ItemProgramaView(video,ItemProgramaView.Tipo.EPISODIO_ULTIMOS));

			// A page of exactly 15 is treated as full, so a refresh row is added for loading the
			// next page.
			if (videos.size() == 15) {
				listaEpisodios.add(new ItemProgramaView(ItemProgramaView.Tipo.ATUALIZAR));
			}

			tipo = ItemProgramaView.Tipo.EPISODIO_ULTIMOS;
			setAdapter(ItemProgramaView.Tipo.EPISODIO_ULTIMOS, listaEpisodios);
		}
		else if (containsClips()) {
			tipo = ItemProgramaView.Tipo.CLIPS;
			setAdapter(ItemProgramaView.Tipo.CLIPS, listaClips);
		} else {
			view.setBackgroundResource(R.drawable.branco);
			tipo = ItemProgramaView.Tipo.SOBRE;
			setAdapter(ItemProgramaView.Tipo.SOBRE, listaSobre);
		}
	}

	@Override
	public void getOldEpisodiosUltimos(List<Video> list) {
		// Drops the last item before appending; after a 15-video page that item is the refresh row
		// added earlier.
		listaEpisodios.remove(listaEpisodios.size()-1);

		if ((list != null) && (!list.isEmpty())) {
			for (Video video: list)
				listaEpisodios.add(new ItemProgramaView(video,ItemProgramaView.Tipo.EPISODIO_ULTIMOS));

			if (list.size() == 15) {				
				listaEpisodios.add(new ItemProgramaView(ItemProgramaView.Tipo.ATUALIZAR));
			}
		}
		Analytics.sendScreen(Analytics.Screen.PROGRAMA, "Scroll", activity);
		// The list is changed in place, so the current adapter only needs notifying.
		adapter.notifyDataSetChanged();
	}

	/**
	 * Callers must set this.tipo first, because the adapter receives the field; tipoAdapter is
	 * used only for analytics.
	 */
	private void setAdapter(ItemProgramaView.Tipo tipoAdapter, List<ItemProgramaView> lista) {
		if (view.findViewById(R.id.myprogressbar) != null)
			view.findViewById(R.id.myprogressbar).setVisibility(View.GONE);

		adapter = new ProgramaViewAdapter(activity, imageLoader, lista, tipo, 
				new HeaderListener() {			
			@Override
			public void setAction(ItemProgramaView.Tipo tipo) {
				reloadLista(tipo);
			}
		}, new RefreshListener() {
			@Override
			public void refresh() {
				// Only latest episodes and clips have paging; popular episodes never load more.
				if (tipo.equals(ItemProgramaView.Tipo.EPISODIO_ULTIMOS)) {					
					getOldEpisodiosUltimos();
				}
				else if (tipo.equals(ItemProgramaView.Tipo.CLIPS)) {					
					getOldClips();
				}
			}
		}, containsEpisodios(), containsClips(), isBarraPosition, programa.showNumeroEpisodio(), isFilme);
		stickyListView.setAdapter(adapter);

		// After the adapter swap, the list returns to position 1 if the user had scrolled away
		// from the top.
		if (isBarraPosition) {
			stickyListView.setSelection(1);
		}

		if (isFirstTime) {
			isFirstTime = false;
			Analytics.sendScreen(Analytics.Screen.PROGRAMA, "- " + programa.getTitulo(), activity);
		} else {			
			sendAnalytics(tipoAdapter);
		}
		Log.w("ProgramaView", " ----- FirstVisiblePosition: "+ stickyListView.getFirstVisiblePosition());
	}


	@Override
	public void getEpisodiosPopulares(List<Video> videos) {
		// Popular episodes get no refresh row and no fallback: an empty result leaves the screen
		// unchanged.
		if ((videos != null) && (!videos.isEmpty())) {				
			for (Video video: videos)
				listaPopulares.add(new ItemProgramaView(video,ItemProgramaView.Tipo.EPISODIO_POPULARES));
			tipo = ItemProgramaView.Tipo.EPISODIO_POPULARES;
			setAdapter(ItemProgramaView.Tipo.EPISODIO_POPULARES, listaPopulares);
		}		
	}

	@Override
	public void getClips(List<Video> videos) {
		if ((videos != null) && (!videos.isEmpty())) {				
			for (Video video: videos)
				listaClips.add(new ItemProgramaView(video,ItemProgramaView.Tipo.CLIPS));
			if (videos.size() == 15) {
				listaClips.add(new ItemProgramaView(ItemProgramaView.Tipo.ATUALIZAR));
			}
		}	
	}

	@Override
	public void beforeGetEpisodiosPopulares() {
		listaPopulares = new ArrayList<ItemProgramaView>();
		listaPopulares.add(new ItemProgramaView(ItemProgramaView.Tipo.BARRA));
	}

	@Override
	public void beforeGetClips() {
		listaClips = new ArrayList<ItemProgramaView>();
		listaClips.add(new ItemProgramaView(ItemProgramaView.Tipo.BARRA));
	}

	@Override
	public void getOldClips(List<Video> list) {
		// Same in-place paging as the episodes: the last item is dropped, the new clips are
		// appended, and a refresh row follows a full page of 15.
		listaClips.remove(listaClips.size()-1);

		if ((list != null) && (!list.isEmpty())) {
			for (Video video: list)
				listaClips.add(new ItemProgramaView(video,ItemProgramaView.Tipo.CLIPS));

			if (list.size() == 15) {
				listaClips.add(new ItemProgramaView(ItemProgramaView.Tipo.ATUALIZAR));
			}
		}
		Analytics.sendScreen(Analytics.Screen.PROGRAMA, "Scroll", activity);
		adapter.notifyDataSetChanged();
	}	
}
