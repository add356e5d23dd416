/*
 * Shows a grid of multimedia items fetched from the TVI Player API. After the view is inflated and
 * the grid configured, onActivityCreated starts a load that shows a progress bar and either
 * requests the items or shows a no-network error. A successful response is copied into the shared
 * multimedias list, with extra entries inserted at a fixed interval, and then handed to a new
 * adapter. A failed or empty response shows an error layout instead. On start, tablets schedule a
 * publicity-hide timer and the fragment subscribes to consent events; both are undone on stop.
 */
package pt.iol.tviplayer.android.videos;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import pt.iol.iolservice2.android.IOLService2Volley;
import pt.iol.iolservice2.android.new_models.Multimedia;
import pt.iol.iolservice2.android.retrofit.client.APITVIPlayerV2;
import pt.iol.tviplayer.android.MainActivity;
import pt.iol.tviplayer.android.R;
import pt.iol.tviplayer.android.TVIPlayerApp;
import pt.iol.tviplayer.android.adapters.UltimosGridAdapter;
import pt.iol.tviplayer.android.analytics.AnalyticsConstants;
import pt.iol.tviplayer.android.analytics.AnalyticsManager;
import pt.iol.tviplayer.android.analytics.FirebaseAnalyticsEvent;
import pt.iol.tviplayer.android.events.ConsentReceivedEvent;
import pt.iol.tviplayer.android.listeners.ErrorMessageListener;
import pt.iol.tviplayer.android.listeners.RefreshListener;
import pt.iol.tviplayer.android.utils.Utils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

public class ImperdiveisGrid extends Fragment {

	protected MainActivity activity;
	protected RelativeLayout view;
	protected IOLService2Volley service;
	protected GridView gridView;
	/**
	 * Backs the adapter and the click handler, so grid positions index this list directly,
	 * including the inserted Multimedia(true) entries.
	 */
	protected List<Multimedia> multimedias;
	protected boolean isRefresh, isOldRefresh;
	/**
	 * Set back to true at each load and cleared when a response does not hold exactly 15 items.
	 */
	protected boolean hadOldEpisodios = true;
	/**
	 * Makes onResume send the screen analytics only once per fragment instance.
	 */
	private boolean isFirstTime = true;
	protected UltimosGridAdapter adapter;
	protected SwipeRefreshLayout swipeRefreshLayout;
	private AnalyticsManager analyticsManager;

	/**
	 * Only created on tablets, so it stays null on phones and onStop checks for that.
	 */
	private Timer timerShowPub;

	public ImperdiveisGrid() {
		super();
	}

	public static ImperdiveisGrid getInstance() {
		return new ImperdiveisGrid();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = (RelativeLayout) inflater.inflate(R.layout.imperdiveisgrid, container, false);
		analyticsManager = TVIPlayerApp.getInstance().getAnalyticsManager();
		gridView = (GridView) view.findViewById(R.id.mygrid);

		activity = (MainActivity) getActivity();
		service = activity.getVolleyService();
		swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
		swipeRefreshLayout.setColorSchemeResources(R.color.branco);
		swipeRefreshLayout.setProgressBackgroundColorSchemeResource(R.color.amarelo);
		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				if (!isRefresh) {
					isRefresh = true;
				}
			}
		});

		// Gives setGridView's first setAdapter call a non-null, empty list before any data
		// arrives.
		multimedias = new ArrayList<>();

		setGridView();

		return view;
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		startEmissoes();
	}

	@Override
	public void onResume() {
		super.onResume();

		// Later resumes, such as returning from another screen, are not tracked again.
		if(isFirstTime){
			analyticsManager.trackScreen(AnalyticsConstants.Screen.IMPERDIVEIS);
			TVIPlayerApp.getInstance().getFirebaseAnalyticsManager().trackScreenEvent(new FirebaseAnalyticsEvent(
					AnalyticsConstants.Screen.IMPERDIVEIS.getLabel(),FirebaseAnalyticsEvent.ContentType.LIST.getLabel()
			));
			isFirstTime = false;
		}

	}

	@Override
	public void onStart() {
		super.onStart();

		setPublicity();

		// Paired with unregister in onStop; greenrobot EventBus throws if the same subscriber is
		// registered twice, so the two calls must stay balanced.
		EventBus.getDefault().register(this);
	}

	private void setPublicity() {
		if (activity.isTablet()) {
			timerShowPub = new Timer();
			Utils.schedulePublicityHide(activity, timerShowPub, view);
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		if (timerShowPub != null) {
			timerShowPub.purge();
			// A cancelled java.util.Timer cannot schedule again, so the field is cleared and
			// onStart builds a new one.
			timerShowPub.cancel();
			timerShowPub = null;
		}
		EventBus.getDefault().unregister(this);
	}

	private void startEmissoes() {
		view.findViewById(R.id.myprogressbar).setVisibility(View.VISIBLE);

		// Each load starts from an empty list with the flag reset, so results from an earlier load
		// do not carry over.
		multimedias = new ArrayList<>();
		hadOldEpisodios = true;

		swipeRefreshLayout.setVisibility(View.GONE);
		view.findViewById(R.id.errorlayout).setVisibility(View.GONE);
		// Without a network no request is made and the error is shown with isUnknown false, while
		// a failed request passes true.
		if (Utils.isNetworkAvailable(activity))
			getVideos();
		else
			showErrorMessage(false);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		((MainActivity) activity).getService().clearCache();

		Utils.recycleView(view);
		System.gc();
	}

	protected void getVideos() {
		APITVIPlayerV2.INSTANCE.getImperdiveis(new Callback<Multimedia>() {
			@Override
			public void onResponse(Call<Multimedia> call, Response<Multimedia> response) {
				List<Multimedia> mMultimedias = new ArrayList<>();
				if (response != null && response.body() != null)
					if (response.body().getElems() != null)
						mMultimedias = response.body().getElems();

				// A null body, a null elems list and an empty list all end in the empty-message
				// branch.
				if (mMultimedias != null && !mMultimedias.isEmpty()) {
					// On a phone, 7 items (indices 0 to 6) gain extra entries before indices 3 and
					// 6, giving 9 entries. On a tablet the interval is 7.
					int splitEveryElement = 3;
					if (activity.isTablet())
						splitEveryElement = 7;
					multimedias = new ArrayList<>();

					for (int i = 0; i < mMultimedias.size(); i++) {
						// An item already in the list is skipped, but i still advances, so the
						// spacing follows source indices, not the number of items added.
						if (!multimedias.contains(mMultimedias.get(i))) {
							if (i > 0 && i % splitEveryElement == 0)
								multimedias.add(new Multimedia(true));
							multimedias.add(mMultimedias.get(i));
						}
					}

					if (mMultimedias.size() != 15)
						hadOldEpisodios = false;

					setAdapter();

					swipeRefreshLayout.setVisibility(View.VISIBLE);
				} else {
					if (swipeRefreshLayout != null)
						swipeRefreshLayout.setVisibility(View.GONE);
					showErrorMessageEmpty();
				}
			}

			@Override
			public void onFailure(Call<Multimedia> call, Throwable t) {
				showErrorMessage(true);
			}

		});

	}

	private void setGridView() {
		if (activity.isTablet()) 
			((GridView) gridView).setNumColumns(3);

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (!Utils.isNetworkAvailable(activity)) {
					showErrorMessage(false);
					return;
				}

				// Get the data location of the clicked item
				Multimedia multimedia = null;
				if (multimedias != null && multimedias.size() > 0)
					multimedia = multimedias.get(position);

				if (multimedia == null)
					return;

				// Opens the item through the shared VOD access check with the item's id.
				Utils.checkVodAccess(activity, multimedia.getId(), null, true, false, false);

				if (!multimedia.isPremium())
					Utils.checkVodAccess(activity, multimedia.getId(), null, true, false, false);
			}
		});

		gridView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
			@Override
			public void onScrollChanged() {
				// Past 40 pixels of grid scroll the action bar is hidden, and it is shown again at
				// or below that value.
				if (gridView.getScrollY() > 40){
					activity.hideActionBar();
				}else {
					activity.showActionBar();
				}
			}
		});

		setAdapter();
	}

	@Subscribe
	public void onConsentReceivedEvent(ConsentReceivedEvent event){
		// Redraws the existing rows so they reflect the new consent state without refetching.
		adapter.notifyDataSetChanged();
	}

	private void setAdapter() {
		// Returns early when the view or the progress bar is absent, so no adapter is built then.
		if (view == null || view.findViewById(R.id.myprogressbar) == null)
			return;

		view.findViewById(R.id.myprogressbar).setVisibility(View.GONE);

		// Same 3 or 7 value as the insertion interval in getVideos, passed to the adapter.
		int numColumns = 3;
		if (activity.isTablet())
			numColumns = 7;

		adapter = new UltimosGridAdapter(activity, activity, multimedias, new RefreshListener() {
			@Override
			public void refresh() {
				if (hadOldEpisodios)
					return;
			}
		}, numColumns);
		gridView.setAdapter(adapter);
	}

	private void showErrorMessage(final boolean isUnknown) {
		Utils.showErrorMessage(activity, view, false, isUnknown, new ErrorMessageListener() {
			@Override
			public void onErrorShown() {
				swipeRefreshLayout.setVisibility(View.GONE);
			}
		}, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The retry does nothing while offline, which keeps the error layout visible.
				if (!Utils.isNetworkAvailable(activity))
					return;
				getVideos();
				view.findViewById(R.id.errorlayout).setVisibility(View.GONE);
			}
		});
	}
	
	public void showErrorMessageEmpty() {
		if (swipeRefreshLayout != null)
			swipeRefreshLayout.setVisibility(View.GONE);
		// The empty-result message reuses the error layout, but hides its refresh button so no
		// retry is offered.
		View errorLayout = view.findViewById(R.id.errorlayout);
		if (errorLayout != null) {
			errorLayout.setVisibility(View.VISIBLE);
		}
		// Each view lookup is null-checked, so a layout without one of these ids only skips that
		// step.
		TextView messageTV = ((TextView) view.findViewById(R.id.errormessage));
		if (messageTV != null) {
			messageTV.setTypeface(Utils.getLightFont(activity));
			messageTV.setText(R.string.service_message2);
		}
		else
			Timber.e("messageTV is null");

		Button refreshButton = ((Button) view.findViewById(R.id.errorrefresh));
		if (refreshButton != null) {
			refreshButton.setVisibility(View.GONE);
		}
	}
}
