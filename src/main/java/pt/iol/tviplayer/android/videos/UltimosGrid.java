/*
 * Shows a horizontal strip of channels and, below it, a paged grid of the selected channel's
 * latest videos with placeholder ad entries mixed in. loadChannels fetches the channel list and
 * rebuilds currentMultimedias from the selected channel's first element group. It then calls
 * attachListeners, which wires grid clicks and scrolling and creates the grid adapter, and
 * setupChannelList, which builds the channel strip. Picking another channel rebuilds the list and
 * the adapter, and the adapter's refresh callback fetches the next page and appends it. The
 * channel load and the page load share the loading flag, so only one runs at a time, and
 * currentIndex ties the grid, the page counter and the analytics to one entry of items.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.chartbeat.androidsdk.Tracker;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Timer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import pt.iol.iolservice2.android.IOLService2Volley;
import pt.iol.iolservice2.android.new_models.Multimedia;
import pt.iol.iolservice2.android.new_models.MultimediaGridElem;
import pt.iol.iolservice2.android.new_models.MultimediaPagination;
import pt.iol.iolservice2.android.new_models.UltimosGridChannelItem;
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
import pt.iol.tviplayer.android.utils.EdgeToEdgeUtils;
import pt.iol.tviplayer.android.utils.Utils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

public class UltimosGrid extends Fragment {

	public Timer timer;
	public GridView gridView;

	public LinearLayout rootLayout;
	public MainActivity activity;
	public IOLService2Volley service;

	public SwipeRefreshLayout swipeContainer;

	public UltimosGridAdapter gridAdapter;

	/**
	 * Channel list from the last successful loadChannels response, holding UltimosGridChannelItem
	 * entries; it stays null until a load succeeds.
	 */
	public List items;
	/**
	 * Index into items of the selected channel. A reload keeps it unless the new list is shorter,
	 * so the grid is rebuilt from the same position.
	 */
	public int currentIndex = 0;
	/**
	 * Entries the grid shows for the selected channel, videos plus placeholder ad entries; the
	 * adapter is built over this list, and grid clicks index into it by position.
	 */
	public List currentMultimedias = new LinkedList();
	/**
	 * Channels keyed by upper-cased title, rebuilt on each channel load; channels without a title
	 * are left out, and a later channel with the same upper-cased title replaces the earlier one.
	 */
	public Map channelsByTitle = new HashMap();

	/**
	 * Set while a swipe-started reload runs, so further swipes do not start another one.
	 */
	public boolean refreshing;
	public AnalyticsManager analytics;
	/**
	 * Kept so that a later attachListeners call can remove it before adding a new one.
	 */
	private ViewTreeObserver.OnScrollChangedListener scrollListener;

	public static UltimosGrid newInstance() {
		UltimosGrid fragment = new UltimosGrid();
		return fragment;
	}

	public UltimosGrid() {
		// Required empty public constructor
	}

	public boolean firstLoad = true;
	public boolean firstResume = true;
	/**
	 * Shared by loadChannels and the page fetch in setupAdapter; while it is true, either one
	 * returns without starting a request.
	 */
	public boolean loading = false;
	public RecyclerView channelsRecycler;
	public UltimosChannelsAdapter channelsAdapter;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		rootLayout = (LinearLayout) inflater.inflate(R.layout.episodiosgrid, container, false);
		
		analytics = TVIPlayerApp.getInstance().getAnalyticsManager();

		gridView = rootLayout.findViewById(R.id.mygrid);
		EdgeToEdgeUtils.applyNavAndStatusPadding(gridView, false);
		swipeContainer = rootLayout.findViewById(R.id.swipe_container);

		// The host must be a MainActivity, or this cast throws ClassCastException; the other
		// methods use activity and service set here.
		activity	= (MainActivity) getActivity();
		service		= activity.getVolleyService();

		rootLayout.setBackground(ContextCompat.getDrawable(activity, R.drawable.splash_p));
		return rootLayout;

	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		activity.getVolleyService().clearCache();

		Utils.recycleView(rootLayout);
		System.gc();
	}

	@Override
	public void onResume() {
		super.onResume();

		// The first resume logs a screen-level view; later resumes log the selected channel, using
		// its id for trackScreenDetail and its title for the other trackers.
		if (firstResume) {
			analytics.trackScreen(AnalyticsConstants.Screen.ULTIMOS);
			TVIPlayerApp.getInstance().getFirebaseAnalyticsManager().logPageview(
					new FirebaseAnalyticsEvent(
							AnalyticsConstants.Screen.ULTIMOS.getScreenName(), FirebaseAnalyticsEvent.ContentType.LIST.getLabel()
					));
			TVIPlayerApp.getInstance().sendAdTrackingPing(AnalyticsConstants.Screen.ULTIMOS.getScreenName());
			if (activity != null && activity.getBaseContext() != null) {
				Tracker.trackView(activity.getBaseContext(), AnalyticsConstants.Screen.ULTIMOS.getScreenName(), AnalyticsConstants.Screen.ULTIMOS.getScreenName());
			}
			firstResume = false;
		} else {
			// Detail tracking is skipped while the list is not loaded or currentIndex is past its
			// end.
			if (items != null && items.size() > currentIndex) {
				UltimosGridChannelItem channel = (UltimosGridChannelItem) items.get(currentIndex);
				if (channel != null) {
					analytics.trackScreenDetail(AnalyticsConstants.Screen.ULTIMOS, channel.getId());
					TVIPlayerApp.getInstance().getFirebaseAnalyticsManager().logPageview(new FirebaseAnalyticsEvent(
							AnalyticsConstants.Screen.ULTIMOS.getScreenName() + " - " + channel.getTitle(), FirebaseAnalyticsEvent.ContentType.LIST.getLabel()));
					TVIPlayerApp.getInstance().sendAdTrackingPing(AnalyticsConstants.Screen.ULTIMOS.getScreenName() + " - " + channel.getTitle());
					if (activity != null && activity.getBaseContext() != null) {
						Tracker.trackView(activity.getBaseContext(), AnalyticsConstants.Screen.ULTIMOS.getScreenName() + " - " + channel.getTitle(), AnalyticsConstants.Screen.ULTIMOS.getScreenName() + " - " + channel.getTitle());
					}
				}
			}
		}

		// firstResume was already cleared in the first branch, so this runs on every resume, the
		// first included; before any load gridAdapter is null and nothing happens.
		if (!firstResume) {
			if (gridAdapter != null) {
				gridAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Builds a new UltimosGridAdapter over currentMultimedias and sets it on the grid. It returns
	 * early only when rootLayout is null or has no progress bar view; a bar already set to GONE is
	 * still found, so later calls go on.
	 */
	private void setupAdapter() {
		if (rootLayout == null || rootLayout.findViewById(R.id.myprogressbar) == null) {
			return;
		}

		if (rootLayout.findViewById(R.id.myprogressbar) != null) {
			rootLayout.findViewById(R.id.myprogressbar).setVisibility(View.GONE);
		}

		// Seven columns on tablets and three on phones, per activity.isTablet(); the adapter
		// receives this count.
		int columns;
		if (activity.isTablet()) {
			columns = 7;
		} else {
			columns = 3;
		}
		gridAdapter = new UltimosGridAdapter(activity, activity, currentMultimedias, new RefreshListener() {
			@Override
			public void refresh() {
				// Requests the next page of the selected channel; nothing happens while any load
				// runs or before items exist.
				if (loading || items == null)
					return;

				final UltimosGridChannelItem channel = ((UltimosGridChannelItem) items.get(currentIndex));

				if (channel == null || channel.getId() == null)
					return;

				String channelId = channel.getId();
				loading = true;


				// Asks for page currentPage + 1; the channel is captured so the response can tell
				// whether the user switched channels meanwhile.
				APITVIPlayerV2.INSTANCE.loadUltimosPaginationByChannel(channelId, channel.getCurrentPage() + 1,
						new Callback<MultimediaPagination>() {
							@Override
							public void onResponse(Call<MultimediaPagination> call, Response<MultimediaPagination> response) {
								// The page number advances on every response with a body,
								// including those dropped just below.
								if (response.body() != null)
									channel.setCurrentPage(channel.getCurrentPage() + 1);
								// The page is dropped when the selected channel changed during the
								// request or has no elems.
								if (items.get(currentIndex) != channel || items.get(currentIndex) == null || ((UltimosGridChannelItem) items.get(currentIndex)).getElems() == null) {
									loading = false;
									// Redrawn, so that the channel now shown asks for the page it
									// skipped while this load ran.
									gridAdapter.notifyDataSetChanged();
									return;
								}

								List<Multimedia> multimedias = response.body() != null ? response.body().getMultimedias() : null;

								if (multimedias == null) {
									loading = false;
									return;
								}

								// Ads in fetched pages are spaced by the column count, while the
								// first page built in loadChannels and setupChannelList always
								// spaces them every 3.
								int columns;
								if (activity.isTablet()) {
									columns = 7;
								} else {
									columns = 3;
								}

								LinkedList<Multimedia> nextMultimedias = new LinkedList<>();
								// A placeholder ad goes before each source index that is a
								// positive multiple of columns; i counts the source list, so
								// skipped nulls still advance it, and duplicates are only dropped
								// within this page. With 3 columns and 7 videos: v0 v1 v2 ad v3 v4
								// v5 ad v6.
								for (int i = 0; i < multimedias.size(); i++) {
									Multimedia multimedia = multimedias.get(i);
									if (multimedia == null || nextMultimedias.contains(multimedia))
										continue;
									if (i > 0 && i % columns == 0) {
										nextMultimedias.add(new Multimedia(true));
									} else {
										multimedia.setAd(false);
									}
									nextMultimedias.add(multimedia);
								}

								// The adapter holds currentMultimedias itself, so appending there
								// keeps click positions matching what the grid shows.
								gridAdapter.appendItems(nextMultimedias);

								loading = false;
							}

							@Override
							public void onFailure(Call<MultimediaPagination> call, Throwable t) {
								// A failed page load hides the grid and shows the error layout,
								// whose retry reloads the whole channel list.
								loading = false;
								if (swipeContainer != null) {
									swipeContainer.setVisibility(View.GONE);
									swipeContainer.setRefreshing(false);
								}

								showErrorLayout(false);
							}
						});
			}}, columns);


		if (swipeContainer != null) {
			swipeContainer.setVisibility(View.VISIBLE);
			swipeContainer.setRefreshing(false);
		}

		if (gridView != null) {
			gridView.setAdapter(gridAdapter);
		}
	}

    private void resetState() {
    }

	/**
	 * Shows the shared error view and hides the grid once it appears; its retry button reloads the
	 * channels only when the network is available, and then hides the error layout.
	 */
	private void showErrorLayout(final boolean fromList) {
		Utils.showErrorMessage(activity, rootLayout, false,fromList, new ErrorMessageListener() {

			@Override
			public void onErrorShown() {
				if (swipeContainer != null)
					swipeContainer.setVisibility(View.GONE);
			}
		}, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (Utils.isNetworkAvailable(activity)) {
					loadChannels();

					if (rootLayout.findViewById(R.id.errorlayout) != null)
						rootLayout.findViewById(R.id.errorlayout).setVisibility(View.GONE);
				}
			}
		});
	}

	@Override
	public void onStart() {
		super.onStart();
		resetState();
		// Registered here and unregistered in onStop, so consent events reach the fragment only
		// while it is started.
		EventBus.getDefault().register(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		// Cancels any scheduled tasks and drops the timer, so a later start begins without one.
		if (timer != null) {
			timer.purge();
			timer.cancel();
			timer = null;
		}
		EventBus.getDefault().unregister(this);
	}

	/**
	 * Builds the channel strip over the given list with currentIndex as the starting selection;
	 * isTablet here comes from resource flags, not from activity.isTablet().
	 */
	private void setupChannelList(View rootView, final List items) {
		channelsRecycler = rootView.findViewById(R.id.recycler_view_channels);
		EdgeToEdgeUtils.applySelectivePadding(channelsRecycler, false, true, true);

		if (channelsRecycler == null) {
			return;
		}

		final boolean isTablet = getActivity().getResources().getBoolean(R.bool.tablet_full)
				|| getActivity().getResources().getBoolean(R.bool.tablet_seven);

		LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
		channelsRecycler.setLayoutManager(layoutManager);


		channelsAdapter = new UltimosChannelsAdapter(getActivity(), items, currentIndex, isTablet,
				position -> {

					// Tapping the channel already selected changes nothing and returns false; any
					// other position returns true once the grid is rebuilt.
					if (currentIndex == position)
						return false;

					currentIndex = position;
					// Starting from an empty list means a channel without elems shows an empty
					// grid.
					currentMultimedias = new LinkedList<>();

					// The page counter is reset to 1, so paging for this channel restarts after
					// its first page.
					if (items.get(position) != null && ((UltimosGridChannelItem) items.get(position)).getElems() != null) {
						((UltimosGridChannelItem) items.get(position)).setCurrentPage(1);

						MultimediaGridElem multimediaGridElem = (MultimediaGridElem) ((UltimosGridChannelItem) items.get(position)).getElems().get(0);
						if (multimediaGridElem != null && multimediaGridElem.getElems() != null) {
							currentMultimedias = new LinkedList<>();
							for (int i = 0; i < multimediaGridElem.getElems().size(); i++) {

								Multimedia multimedia = (Multimedia) multimediaGridElem.getElems().get(i);
								if (multimedia == null || currentMultimedias.contains(multimedia))
									continue;
								// Same rule as the first load: an ad before each positive source
								// index divisible by 3, so five videos give v0 v1 v2 ad v3 v4.
								if (i > 0 && i % 3 == 0) {
									Multimedia ad = new Multimedia(true);
									currentMultimedias.add(ad);
								} else {
									multimedia.setAd(false);
								}
								currentMultimedias.add(multimedia);
							}
						}
					}

					// A new adapter is needed because currentMultimedias now refers to a new list
					// that the old adapter does not hold.
					setupAdapter();
					// Channel analytics here are keyed by title; a null channel or title skips
					// them but the switch is still reported as done.
					if (items.get(currentIndex) == null || ((UltimosGridChannelItem) items.get(currentIndex)).getTitle() == null)
						return true;

					analytics.trackScreenDetail(AnalyticsConstants.Screen.ULTIMOS, ((UltimosGridChannelItem) items.get(currentIndex)).getTitle());
					TVIPlayerApp.getInstance().getFirebaseAnalyticsManager().logPageview(new FirebaseAnalyticsEvent(
							AnalyticsConstants.Screen.ULTIMOS.getScreenName() + " - " + ((UltimosGridChannelItem) items.get(currentIndex)).getTitle(), FirebaseAnalyticsEvent.ContentType.LIST.getLabel()));
					TVIPlayerApp.getInstance().sendAdTrackingPing(AnalyticsConstants.Screen.ULTIMOS.getScreenName() + " - " + ((UltimosGridChannelItem) items.get(currentIndex)).getTitle());
					if (activity != null && activity.getBaseContext() != null) {
						Tracker.trackView(activity.getBaseContext(), AnalyticsConstants.Screen.ULTIMOS.getScreenName() + " - " + ((UltimosGridChannelItem) items.get(currentIndex)).getTitle(), AnalyticsConstants.Screen.ULTIMOS.getScreenName() + " - " + ((UltimosGridChannelItem) items.get(currentIndex)).getTitle());
					}
					return true;
				});

		channelsRecycler.setAdapter(channelsAdapter);
	}


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Channels load only once the view exists, because the response fills views found through
        // rootLayout.
        loadChannels();
    }

    @Subscribe
    public void onConsentReceivedEvent(ConsentReceivedEvent ignored){
        // A consent change only redraws the current grid.
        if (gridAdapter != null)
            gridAdapter.notifyDataSetChanged();
    }

    public final void loadChannels() {
		// Returns at once while a channel or page load is in flight.
		if (loading) {
			return;
		}

		loading = true;

        APITVIPlayerV2.INSTANCE.loadUltimosGrid(new Callback<List<UltimosGridChannelItem>>() {
			@Override
			public void onResponse(Call<List<UltimosGridChannelItem>> call, Response<List<UltimosGridChannelItem>> response) {
				// A missing body clears both flags and leaves the current screen as it is.
				if (response == null || response.body() == null) {
					loading = false;
					refreshing = false;
					return;
				}

				// An empty list hides the grid and shows a message with no retry button.
				if (response.body().isEmpty()) {
                    if (swipeContainer != null) {
                        swipeContainer.setVisibility(View.GONE);
                    }
					showErrorMessage();
					loading = false;
					refreshing = false;
					return;
				}

				items = response.body();
				// For example, a saved index of 4 with a new list of 3 channels falls back to 0.
				if (currentIndex >= items.size()) {
					currentIndex = 0;
				}
				channelsByTitle = new HashMap();


				for (UltimosGridChannelItem i : response.body()) {
					// Every channel restarts at page 1, so paging resumes after the first page.
					i.setCurrentPage(1);
					if (i.getTitle() == null) {
						continue;
					}
					channelsByTitle.put(i.getTitle().toUpperCase(), i);
				}

				// A fresh list on each load; the adapter built in attachListeners takes this one.
				currentMultimedias = new LinkedList();

				//carregar a play da lista de ultimos
				if (!items.isEmpty() && items.get(currentIndex) != null
						&& ((UltimosGridChannelItem) items.get(currentIndex)).getElems() != null
						&& ((UltimosGridChannelItem) items.get(currentIndex)).getElems().get(0) != null)
				{
					// Only the channel's first element group seeds the grid.
					MultimediaGridElem multimediaGridElem = (MultimediaGridElem) ((UltimosGridChannelItem) items.get(currentIndex)).getElems().get(0);
					if (multimediaGridElem != null && multimediaGridElem.getElems() != null) {
						for (int i = 0; i < multimediaGridElem.getElems().size(); i++) {

							Multimedia multimedia = (Multimedia) multimediaGridElem.getElems().get(i);
							if (multimedia == null || currentMultimedias.contains(multimedia))
								continue;
							// Ads are spaced every 3 source items here whatever the column count.
							if (i > 0 && i % 3 == 0) {
								Multimedia ad = new Multimedia(true);
								currentMultimedias.add(ad);
							} else {
								multimedia.setAd(false);
							}
							currentMultimedias.add(multimedia);
						}
					}
				}

				if (swipeContainer != null) {
					swipeContainer.setColorSchemeResources(R.color.branco);
					swipeContainer.setProgressBackgroundColorSchemeResource(R.color.amarelo);
					// The swipe listener is set again on each successful load, replacing the
					// previous one.
					swipeContainer
							.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
								@Override
								public void onRefresh() {
									// refreshing blocks repeat swipe triggers until the load
									// finishes.
									if (!refreshing) {
										refreshing = true;
										loadChannels();
									}
								}
							});
					swipeContainer.setRefreshing(false);
				}

				// attachListeners builds the grid adapter before setupChannelList builds the
				// strip; both read the currentIndex and currentMultimedias set above.
				attachListeners();
				refreshing = false;
				loading = false;
				setupChannelList(rootLayout, items);
			}

			@Override
			public void onFailure(Call<List<UltimosGridChannelItem>> call, Throwable t) {
				loading = false;
				refreshing = false;
				if (swipeContainer != null) {
					swipeContainer.setVisibility(View.GONE);
					swipeContainer.setRefreshing(false);
				}

				showErrorLayout(false);
			}
		});
	}

	/**
	 * Wires grid taps and the scroll-driven action bar, then creates the grid adapter through
	 * setupAdapter.
	 */
	public final void attachListeners() {

        if (gridView != null) {
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                        int position, long id) {

                    // Without a network the error layout appears instead of opening the video.
                    if (!Utils.isNetworkAvailable(activity)) {
                        showErrorLayout(false);
                        return;
                    }

                    Multimedia selectedItem = null;
                    // position indexes currentMultimedias directly, ad placeholders included,
                    // which matches the list the adapter shows.
                    if (currentMultimedias != null && currentMultimedias.size() > 0) {
						selectedItem = (Multimedia) currentMultimedias
								.get(position);
					}

                    // Null and premium entries do nothing when tapped.
                    if (selectedItem == null || selectedItem.isPremium()) {
                        return;
                    }

					Utils.checkVodAccess(
							activity,
							selectedItem.getId(),
							selectedItem.getProgramId(),
	                            true,
								false,
								false
                        );
                }
            });

			// Removing the old listener keeps repeated loads from stacking scroll callbacks.
			if (scrollListener != null) {
				gridView.getViewTreeObserver().removeOnScrollChangedListener(scrollListener);
			}
			scrollListener = new ViewTreeObserver.OnScrollChangedListener() {
				@Override
				public void onScrollChanged() {
					int factor = 40;
					View first = gridView.getChildAt(0);
					// Estimates the scroll offset as the full rows above the first visible cell
					// times row height plus spacing, plus top padding, minus the first child's
					// top. Example: first visible 6, 3 columns, height 200, spacing 10, padding 0,
					// top -30 gives 2*210 + 0 + 30 = 450, above 40, so the bar hides. No child
					// gives 0; Math.max keeps the divisor at least 1.
					int scrollY = first == null ? 0 : gridView.getFirstVisiblePosition() / Math.max(1, gridView.getNumColumns())
							* (first.getHeight() + gridView.getVerticalSpacing()) + gridView.getPaddingTop() - first.getTop();
					// The action bar shows within 40 pixels of the top and hides beyond that.
					if (scrollY <= factor) {
						activity.showActionBar();
					} else {
						activity.hideActionBar();
					}
				}
			};
			gridView.getViewTreeObserver().addOnScrollChangedListener(scrollListener);
        }
		setupAdapter();
    }

	// shows the error view when the content list is empty
	public void showErrorMessage() {
		// Shows the empty-content message, hiding the grid and the error view's refresh button;
		// unlike showErrorLayout it offers no retry.
		if (swipeContainer != null) {
			swipeContainer.setVisibility(View.GONE);
		}
		if (rootLayout.findViewById(R.id.errorlayout) != null) {
			rootLayout.findViewById(R.id.errorlayout).setVisibility(
					View.VISIBLE);
		}
		TextView messageTV = (TextView) rootLayout
				.findViewById(R.id.errormessage);
		if (messageTV != null) {
			messageTV
					.setTypeface(Utils.getLightFont(activity));
			messageTV.setText(R.string.service_message2);
		} else {
			// A missing message view is only logged as a warning, and the refresh button is still
			// hidden.
			Timber.w("messageTV is null");
		}
        Button refresh = (Button) rootLayout.findViewById(R.id.errorrefresh);
		if (refresh != null) {
			refresh.setVisibility(View.GONE);
		}
	}
}
