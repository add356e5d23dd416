/*
 * Base fragment for the program screens. initView must run first, since it inflates rootView and
 * sets activity, service and an upper-cased channelLabel from the arguments. loadGrid fetches the
 * channel grid through Retrofit, caches each channel under its upper-cased title in gridItems and
 * builds the channel bar; the chosen channel's elements go to the subclass through
 * showGridElements. loadPrograms fetches a program list through the Volley service and hands it to
 * showPrograms. Failures from either path end in showError, whose retry calls loadGrid, and
 * onResume reports the screen to the analytics trackers according to channelLabel.
 */
package pt.iol.tviplayer.android.programas;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.chartbeat.androidsdk.Tracker;

import java.text.Normalizer;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import pt.iol.iolservice2.android.IOLService2Volley;
import pt.iol.iolservice2.android.URLService;
import pt.iol.iolservice2.android.listeners.tvi.ProgramasListener;
import pt.iol.iolservice2.android.new_models.CategoryGridElem;
import pt.iol.iolservice2.android.new_models.GridChannelItem;
import pt.iol.iolservice2.android.new_models.NewProgramsGridElems;
import pt.iol.iolservice2.android.retrofit.client.APITVIPlayerV2;
import pt.iol.tviplayer.android.MainActivity;
import pt.iol.tviplayer.android.R;
import pt.iol.tviplayer.android.TVIPlayerApp;
import pt.iol.tviplayer.android.analytics.AnalyticsConstants;
import pt.iol.tviplayer.android.analytics.AnalyticsManager;
import pt.iol.tviplayer.android.analytics.FirebaseAnalyticsEvent;
import pt.iol.tviplayer.android.listeners.CanalOnClickListener;
import pt.iol.tviplayer.android.listeners.ErrorMessageListener;
import pt.iol.tviplayer.android.utils.EdgeToEdgeUtils;
import pt.iol.tviplayer.android.utils.Utils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Subclasses supply the list view, the content hiding and the rendering of grid elements and
 * programs; the loading, caching and tracking flow stays here.
 */
public abstract class ProgramasServices extends Fragment {

	public MainActivity activity;
	public IOLService2Volley service;
	public View rootView;
	public Typeface tf;

	public AnalyticsManager analyticsManager;

	/**
	 * Position in channelItems of the channel shown; loadGrid sets it by matching titles and
	 * channel taps move it.
	 */
	public int selectedIndex = 0;
	/**
	 * Raw grid entries in server order, untitled or null ones included, so indexes match the
	 * channel bar positions.
	 */
	public List channelItems = new LinkedList();
	/**
	 * Null until the first successful grid response; keys are upper-cased titles, and a present
	 * key lets loadGrid skip the request.
	 */
	public Map gridItems;
	/**
	 * Upper-cased in initView; a tap on a titled channel replaces it with that title upper-cased.
	 */
	public String channelLabel;

	/**
	 * The first resume tracks general channels as the base programs screen; later resumes track
	 * them as a channel detail.
	 */
	public boolean firstResume = true;
	public boolean showChannelsBar = false;

	/**
	 * Read from the arguments; on a first resume for a general channel it suppresses tracking
	 * once.
	 */
	public boolean showProgramDetail = false;

	/**
	 * A screen being replaced cancels its pending requests here, so their callbacks do not reach
	 * it. Not in onDestroy: the requests share one tag, and the next screen has made its own by then.
	 */
	@Override
	public void onStop() {
		super.onStop();
		if (isRemoving())
			activity.getVolleyService().cancelAll();
	}

	@Override
	public void onDestroy(){
		super.onDestroy();
		// rootView is not nulled here, so later calls still reach the recycled tree.
		Utils.recycleView(rootView);
		System.gc();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (firstResume) {
			firstResume = false;

			// "TVI_PLAYER" and "EXCLUSIVOS" are reported as the same Exclusivos screen to all four
			// trackers.
			if (channelLabel.equals("TVI_PLAYER")) {
				analyticsManager.trackScreen(AnalyticsConstants.Screen.EXCLUSIVOS);
				TVIPlayerApp.getInstance().getFirebaseAnalyticsManager().logPageview(new FirebaseAnalyticsEvent(AnalyticsConstants.Screen.PROGRAMAS.getName() + " - " + AnalyticsConstants.Screen.EXCLUSIVOS.getName(), FirebaseAnalyticsEvent.ContentType.LIST.getLabel()));
				TVIPlayerApp.getInstance().sendAdTrackingPing(AnalyticsConstants.Screen.EXCLUSIVOS.getName());
				if(activity!=null && activity.getBaseContext()!=null)
					Tracker.trackView(activity.getBaseContext(), AnalyticsConstants.Screen.EXCLUSIVOS.getName(), AnalyticsConstants.Screen.EXCLUSIVOS.getName());
			} else if(channelLabel.toUpperCase().equals("FILMES")) {
				analyticsManager.trackScreen(AnalyticsConstants.Screen.FILMES);
				TVIPlayerApp.getInstance().getFirebaseAnalyticsManager().logPageview(new FirebaseAnalyticsEvent(AnalyticsConstants.Screen.PROGRAMAS.getName() + " - " + AnalyticsConstants.Screen.FILMES.getName(), FirebaseAnalyticsEvent.ContentType.LIST.getLabel()));
				TVIPlayerApp.getInstance().sendAdTrackingPing(AnalyticsConstants.Screen.FILMES.getName());
				if(activity!=null && activity.getBaseContext()!=null)
					Tracker.trackView(activity.getBaseContext(), AnalyticsConstants.Screen.FILMES.getName(), AnalyticsConstants.Screen.FILMES.getName());
			} else if(channelLabel.toUpperCase().equals("EXCLUSIVOS")) {
				analyticsManager.trackScreen(AnalyticsConstants.Screen.EXCLUSIVOS);
				TVIPlayerApp.getInstance().getFirebaseAnalyticsManager().logPageview(new FirebaseAnalyticsEvent(AnalyticsConstants.Screen.PROGRAMAS.getName() + " - " + AnalyticsConstants.Screen.EXCLUSIVOS.getName(), FirebaseAnalyticsEvent.ContentType.LIST.getLabel()));
				TVIPlayerApp.getInstance().sendAdTrackingPing(AnalyticsConstants.Screen.EXCLUSIVOS.getName());
				if(activity!=null && activity.getBaseContext()!=null)
					Tracker.trackView(activity.getBaseContext(), AnalyticsConstants.Screen.EXCLUSIVOS.getName(), AnalyticsConstants.Screen.EXCLUSIVOS.getName());
			} else{
				// Nothing is sent, and firstResume is re-armed, so the resume after leaving the
				// program detail is tracked as the first view of this screen.
				if(showProgramDetail){
					firstResume = true;
					showProgramDetail = false;
					return;
				}
				analyticsManager.trackScreen(AnalyticsConstants.Screen.PROGRAMAS);
				if(channelLabel!=null) {
					TVIPlayerApp.getInstance().getFirebaseAnalyticsManager().logPageview(new FirebaseAnalyticsEvent(AnalyticsConstants.Screen.PROGRAMAS.getName() + " - " + channelLabel, FirebaseAnalyticsEvent.ContentType.LIST.getLabel()));
				}
				TVIPlayerApp.getInstance().sendAdTrackingPing(AnalyticsConstants.Screen.PROGRAMAS.getName());
				if(activity!=null && activity.getBaseContext()!=null)
					Tracker.trackView(activity.getBaseContext(), AnalyticsConstants.Screen.PROGRAMAS.getName(), AnalyticsConstants.Screen.PROGRAMAS.getName());
			}
		}else {
			// Later resumes: for the label "TVI", the Chartbeat title becomes the programs screen
			// name followed by " - TVI".
			if (channelLabel.equals("TVI_PLAYER")) {
				analyticsManager.trackScreen(AnalyticsConstants.Screen.EXCLUSIVOS);
				TVIPlayerApp.getInstance().getFirebaseAnalyticsManager().logPageview(new FirebaseAnalyticsEvent(AnalyticsConstants.Screen.PROGRAMAS.getName() + " - " + AnalyticsConstants.Screen.EXCLUSIVOS.getName(), FirebaseAnalyticsEvent.ContentType.LIST.getLabel()));
				TVIPlayerApp.getInstance().sendAdTrackingPing(AnalyticsConstants.Screen.EXCLUSIVOS.getName());
				if(activity!=null && activity.getBaseContext()!=null)
					Tracker.trackView(activity.getBaseContext(), AnalyticsConstants.Screen.EXCLUSIVOS.getName(), AnalyticsConstants.Screen.EXCLUSIVOS.getName());
			} else if(channelLabel.toUpperCase().equals("FILMES")) {
				analyticsManager.trackScreen(AnalyticsConstants.Screen.FILMES);
				TVIPlayerApp.getInstance().getFirebaseAnalyticsManager().logPageview(new FirebaseAnalyticsEvent(AnalyticsConstants.Screen.PROGRAMAS.getName() + " - " + AnalyticsConstants.Screen.FILMES.getName(), FirebaseAnalyticsEvent.ContentType.LIST.getLabel()));
				TVIPlayerApp.getInstance().sendAdTrackingPing(AnalyticsConstants.Screen.FILMES.getName());
				if(activity!=null && activity.getBaseContext()!=null)
					Tracker.trackView(activity.getBaseContext(), AnalyticsConstants.Screen.FILMES.getName(), AnalyticsConstants.Screen.FILMES.getName());
			} else {
				analyticsManager.trackScreenDetail(AnalyticsConstants.Screen.PROGRAMAS, channelLabel);
				TVIPlayerApp.getInstance().getFirebaseAnalyticsManager().logPageview(new FirebaseAnalyticsEvent(AnalyticsConstants.Screen.PROGRAMAS.getName() + " - " + channelLabel, FirebaseAnalyticsEvent.ContentType.LIST.getLabel()));
				TVIPlayerApp.getInstance().sendAdTrackingPing(AnalyticsConstants.Screen.PROGRAMAS.getName());
				if(activity!=null && activity.getBaseContext()!=null)
					Tracker.trackView(activity.getBaseContext(), AnalyticsConstants.Screen.PROGRAMAS.getName() + " - " + channelLabel, AnalyticsConstants.Screen.PROGRAMAS.getName() + " - " + channelLabel);
			}
		}
	}

	/**
	 * Shows the spinner and hides the list and content before the request; a null or empty result
	 * shows the error with the list removed, anything else goes to showPrograms.
	 */
	public void  loadPrograms(){
		rootView.findViewById(R.id.myprogressbar).setVisibility(View.VISIBLE);
		if(getListView() !=null)
			getListView().setVisibility(View.GONE);
		hideContent();

		service.fetchProgramas(buildUrlService(), new ProgramasListener() {
			@Override
			public void onProgramsLoaded(List programas) {
				if (programas == null || programas.isEmpty()) {
					showError(true);
					return;
				}
				showPrograms(programas);
			}
		});
	}

	/**
	 * From a fresh response the list can be null, since only the cached path in loadGrid checks
	 * getElems.
	 */
	public abstract void showGridElements(List<CategoryGridElem> proGridElems);

	/**
	 * May return null; every caller here checks before use.
	 */
	public abstract View getListView();

	public abstract void showPrograms(List programas);

	public abstract void hideContent();

	/**
	 * "EXCLUSIVOS" is sent as "TVI_PLAYER", so both labels query the same channel; any other
	 * label, such as "TVI", is sent unchanged. Results are ordered by title with no quantity
	 * limit.
	 */
	public final URLService buildUrlService() {
		String canal;
		if (channelLabel.toUpperCase().equals("EXCLUSIVOS"))
			canal = "TVI_PLAYER";
		else
			canal = channelLabel;
		URLService urlService = new URLService(activity, "tv.Programa");
		urlService.appendParam("canais", canal);
		urlService.appendOrder("tituloPortugues.untouched");
		urlService.appendUnlimitedQuantity();
		return urlService;
	}

	/**
	 * The cast requires the host activity to be a MainActivity.
	 */
	public void initView(LayoutInflater inflater, ViewGroup container){
		rootView = inflater.inflate(R.layout.programalist, container, false);

		EdgeToEdgeUtils.applySelectivePadding(rootView.findViewById(R.id.listview_canais), false, true, true);

		analyticsManager = TVIPlayerApp.getInstance().getAnalyticsManager();
		activity = (MainActivity) getActivity();
		service = activity.getVolleyService();
		tf = Utils.getLightFont(activity);
		channelLabel = getArguments().getString("CANALLABEL");

		// Upper-casing here lets the later exact comparisons with "TVI_PLAYER" and with
		// upper-cased grid titles match.
		if(channelLabel!=null) {
			channelLabel = channelLabel.toUpperCase();
		}

		showChannelsBar = getArguments().getBoolean("key_show_channels_bar");
		showProgramDetail = getArguments().getBoolean("key_show_program_detail");
	}

	/**
	 * Also called by the channel tap handler, so after the first response a tap usually hits the
	 * cache.
	 */
	public void loadGrid() {
		if(rootView.findViewById(R.id.myprogressbar)!=null)
			rootView.findViewById(R.id.myprogressbar).setVisibility(View.VISIBLE);

		if( getListView() !=null)
			getListView().setVisibility(View.GONE);

		hideContent();

		// A present key returns without a request even when its entry or elements are null.
		if(gridItems != null && gridItems.containsKey(channelLabel.toUpperCase())) { //Já os temos
			if (channelLabel != null && gridItems != null && gridItems.get(channelLabel.toUpperCase()) != null &&
					((GridChannelItem) gridItems.get(channelLabel.toUpperCase())).getElems() != null) {
				showGridElements(((GridChannelItem) gridItems.get(channelLabel.toUpperCase())).getElems());
			}
			return;
		}

		APITVIPlayerV2.INSTANCE.loadProgramasGrid(new Callback<NewProgramsGridElems>() {
			@Override
			public void onResponse(Call<NewProgramsGridElems> call, final Response<NewProgramsGridElems> response) {

				// Any other response, or a failed call, shows the error with the list removed.
				if (response != null && response.body() != null) {
					// The map and channelItems are rebuilt on each response. channelItems keeps the
					// server order, entries with no title included, so grid positions and
					// selectedIndex refer to the same items.
					gridItems = new HashMap();
					channelItems.clear();
					if(response.body()!=null && response.body().getElems()!=null) {
						for (GridChannelItem gItem : response.body().getElems()) {
							if (gItem != null && gItem.getTitle() != null) {
								gridItems.put(gItem.getTitle().toUpperCase(), gItem);
							}
							channelItems.add(gItem);
						}
						// Picks the first title equal to the label; with no match selectedIndex
						// keeps its old value. Example: entries [null, "Tvi", "Filmes"] and label
						// "FILMES" give index 2, because the null entry keeps its place in
						// channelItems.
						for (int i = 0; i < response.body().getElems().size(); i++) {
							GridChannelItem gridChannelItem = response.body().getElems().get(i);
							if (gridChannelItem != null && gridChannelItem.getTitle() != null) {
								if (channelLabel.equals(gridChannelItem.getTitle().toUpperCase())) {
									selectedIndex = i;
									break;
								}
							}
						}
					}


					// The channel bar is rebuilt from channelItems on each response, with
					// selectedIndex highlighted.
					final View listView = Utils.setupChannelsGrid(activity, rootView, channelItems, selectedIndex, activity.isTablet(), new CanalOnClickListener() {

						@Override
						public boolean onCanalClick(int position) {
							TextView tvFooter = rootView.findViewById(R.id.plh_footer);
							if(tvFooter != null){
								tvFooter.setVisibility(View.GONE);
							}

							// A tap on the channel already shown returns false and reloads
							// nothing.
							if (selectedIndex == position)
								return false;

							selectedIndex = position;
							if (channelItems != null) {
								// An untitled entry leaves channelLabel unchanged, so the index
								// moves but the previous channel is reloaded.
								if(channelItems.get(selectedIndex) != null && ((GridChannelItem) channelItems.get(selectedIndex)).getTitle() != null) {
									channelLabel = ((GridChannelItem) channelItems.get(selectedIndex)).getTitle().toUpperCase();
								}
								if(channelLabel.toUpperCase().equals("FILMES")) {
									analyticsManager.trackScreen(AnalyticsConstants.Screen.FILMES);
									TVIPlayerApp.getInstance().sendAdTrackingPing(AnalyticsConstants.Screen.FILMES.getName());
								} else {
									analyticsManager.trackScreenDetail(AnalyticsConstants.Screen.PROGRAMAS, channelLabel);
									TVIPlayerApp.getInstance().sendAdTrackingPing(AnalyticsConstants.Screen.PROGRAMAS.getName());
								}
								if("EXCLUSIVOS".equalsIgnoreCase(channelLabel)) {
									TVIPlayerApp.getInstance().getFirebaseAnalyticsManager().logPageview(new FirebaseAnalyticsEvent(AnalyticsConstants.Screen.PROGRAMAS.getName() + " - " + AnalyticsConstants.Screen.EXCLUSIVOS.getName(), FirebaseAnalyticsEvent.ContentType.LIST.getLabel()));
								} else if("FILMES".equalsIgnoreCase(channelLabel)) {
									TVIPlayerApp.getInstance().getFirebaseAnalyticsManager().logPageview(new FirebaseAnalyticsEvent(AnalyticsConstants.Screen.PROGRAMAS.getName() + " - " + AnalyticsConstants.Screen.FILMES.getName(), FirebaseAnalyticsEvent.ContentType.LIST.getLabel()));
								} else {
									TVIPlayerApp.getInstance().getFirebaseAnalyticsManager().logPageview(new FirebaseAnalyticsEvent(AnalyticsConstants.Screen.PROGRAMAS.getName() + " - " + channelLabel, FirebaseAnalyticsEvent.ContentType.LIST.getLabel()));
								}
								if(activity!=null && activity.getBaseContext()!=null)
									Tracker.trackView(activity.getBaseContext(), AnalyticsConstants.Screen.PROGRAMAS.getName() + " - " + channelLabel, AnalyticsConstants.Screen.PROGRAMAS.getName() + " - " + channelLabel);
							}

							// With the label already in gridItems this shows the cached elements
							// without a request; offline, the error keeps the list.
							if (Utils.isNetworkAvailable(activity))
								loadGrid();
							else
								showError(false);

							return true;
						}
					});

					if (listView != null) {
						// The bar's visibility follows the "key_show_channels_bar" argument read
						// in initView.
						if (showChannelsBar) {
							listView.setVisibility(View.VISIBLE);
						} else {
							listView.setVisibility(View.GONE);
						}
					}

					// When the label is missing from the new map, no elements are shown.
					if(gridItems !=null && channelLabel != null && gridItems.containsKey(channelLabel.toUpperCase()) && gridItems.get(channelLabel.toUpperCase()) != null) {
						showGridElements(((GridChannelItem) gridItems.get(channelLabel.toUpperCase())).getElems());
					}
				} else {
					showError(true);
				}
			}

			@Override
			public void onFailure(Call<NewProgramsGridElems> call, Throwable t) {
				showError(true);
			}
		});
	}

	/**
	 * NFD splits each accented letter into a base letter and a combining mark, and the pattern
	 * then drops every non-ASCII character, so "Programação" becomes "Programacao". Characters
	 * with no ASCII base are dropped entirely.
	 */
	public String removeAccents(String str) {
		return Normalizer.normalize(str, Normalizer.Form.NFD)
				.replaceAll("[^\\p{ASCII}]", "");
	}

	/**
	 * Undoes the loading state set by loadPrograms and loadGrid: the list becomes visible and the
	 * spinner is hidden.
	 */
	public void hideLoading() {
		if (getListView() != null)
			getListView().setVisibility(View.VISIBLE);
		if (rootView != null && rootView.findViewById(R.id.myprogressbar)!=null)
			rootView.findViewById(R.id.myprogressbar).setVisibility(View.GONE);
	}

	/**
	 * removeList is passed on to Utils.showErrorMessage; the first listener hides the list once
	 * the error shows, the second handles a retry.
	 */
	public void showError(final boolean removeList) {
		Utils.showErrorMessage(activity, rootView, true, removeList, new ErrorMessageListener() {

			@Override
			public void onErrorShown() {
				// An IllegalStateException from getListView is ignored so the error message still
				// shows.
				try {
					if (getListView() != null) {
						getListView().setVisibility(View.GONE);
					}
				}catch(IllegalStateException e){
					// ignore
				}
			}
		}, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Offline, a retry does nothing and the error stays on screen.
				if (!Utils.isNetworkAvailable(activity))
					return;

				try {
					if (getListView() != null)
						getListView().setVisibility(View.VISIBLE);
				}catch(IllegalStateException e){
					// ignore
				}
				rootView.findViewById(R.id.errorlayout).setVisibility(View.GONE);

				// A retry reloads the grid (ProgramasList loads its programs instead).
				loadGrid();
			}
		});
	}
}
