/*
 * Shows a channel's TV guide as a swipeable pager of fifteen days, from seven days before today to
 * seven after, with a horizontal strip of date tabs kept in step with it. onCreateView builds the
 * day list through loadGrelhas and the recursive buildDays, hands it to the pager and date
 * adapters, then jumps to today's page at index 7. Paging and tab clicks drive each other:
 * selecting a page logs analytics and centres its tab, and clicking a tab moves the pager. A
 * bottom banner ad is added at creation or, if that returned none, when a consent event arrives
 * while the fragment is started.
 */
package pt.iol.tviplayer.android.guiatv;

import static java.util.Calendar.DAY_OF_YEAR;
import static pt.iol.tviplayer.android.analytics.AnalyticsConstants.Screen.GUIATV;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.chartbeat.androidsdk.Tracker;
import com.google.android.gms.ads.admanager.AdManagerAdView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import pt.iol.iolservice2.android.IOLService2Volley;
import pt.iol.iolservice2.android.UserService;
import pt.iol.iolservice2.android.model.tvi.CanalEmissao;
import pt.iol.iolservice2.android.model.tvi.Grelha;
import pt.iol.tviplayer.android.R;
import pt.iol.tviplayer.android.TVIPlayerApp;
import pt.iol.tviplayer.android.adapters.DatesAdapter;
import pt.iol.tviplayer.android.analytics.FirebaseAnalyticsEvent;
import pt.iol.tviplayer.android.events.ConsentReceivedEvent;
import pt.iol.tviplayer.android.utils.EdgeToEdgeUtils;
import pt.iol.tviplayer.android.utils.Utils;

public class GrelhaViewPager extends Fragment {

    private ViewPager2 viewPager;
    private RecyclerView datesRecycler;
    private DatesAdapter datesAdapter;
    private GuiaTVActivity activity;
    private SharedPreferences prefs;
	/**
	 * Shared by every instance of the fragment; formats a day as a two-digit day and a Portuguese
	 * month name.
	 */
	private static final SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMMM", new Locale("PT"));
    private Typeface fontRegular;
    private Typeface fontBold;
    private IOLService2Volley service;
	private List<Grelha> grelhas;

	/**
	 * Holds its own copy of the day list, so changes to grelhas reach the pager only through
	 * setGrelhas.
	 */
	private MyPageFragmentAdapter pagerAdapter;
    private boolean isTablet;
	private CanalEmissao canal;
    private Timer timer;
	private AdManagerAdView adView;
	private View rootView;

	/**
	 * The channel travels in the arguments bundle under CANALGUIATV and is read back in
	 * onCreateView, which also works after the system recreates the fragment.
	 */
	public static GrelhaViewPager newInstance(CanalEmissao canal) {
		Bundle bundle = new Bundle();
		bundle.putSerializable("CANALGUIATV", canal);
		GrelhaViewPager fragment = new GrelhaViewPager();
		fragment.setArguments(bundle);
		return fragment;
	}

	/**
	 * Creates one GrelhaListRecyclerView page per day and gives each page a stable id built from
	 * the day's start time and channel, so the pager keeps or rebuilds page fragments by day
	 * rather than by position.
	 */
	public class MyPageFragmentAdapter extends FragmentStateAdapter {
		private List<Grelha> grelhas;

        public MyPageFragmentAdapter(Fragment fragment, List<Grelha> grelhas) {
            super(fragment);
			this.grelhas = new ArrayList<>(grelhas);
        }

		/**
		 * Permite passar a Grelha de forma dinâmica
		 */
		public synchronized void setGrelhas(List<Grelha> grelhas) {
			// Copying stops later edits to the caller's list from changing the pages behind the
			// adapter's back; notifyDataSetChanged then makes the pager check its ids again
			// through containsItem.
			this.grelhas = new ArrayList<>(grelhas);
			notifyDataSetChanged();
		}

		@Override
		public boolean containsItem(long itemId) {
			// Must compute the same hash as getItemId for every current day; an id not found here
			// makes the pager discard that page's fragment.
			for(Grelha grelha : grelhas) {
				if((grelha.getDataInicio() + grelha.getCanal()).hashCode() == itemId) {
					return true;
				}
			}
			return false;
		}

		@Override
        public Fragment createFragment(int position) {
            return GrelhaListRecyclerView.newInstance(grelhas.get(position));
        }

        @Override
        public int getItemCount() {
            return grelhas.size();
        }

		/**
		 * Generates the item id from the start date of the grelha and the channel id.
		 */
		@Override
		public long getItemId(int position) {
			Grelha grelha = grelhas.get(position);
			// The start time and the channel are joined as a string and hashed to an int, which
			// widens to the long id.
			return (grelha.getDataInicio() + grelha.getCanal()).hashCode();
		}
	}

	private void resetToToday() {
		pagerAdapter.notifyDataSetChanged();

		// Index 7 is the entry built for today, seven days after the first one; false skips the
		// swipe animation across the earlier pages.
		viewPager.setCurrentItem(7, false);

		datesAdapter.notifyDataSetChanged();
	}

	/**
	 * Fills entry index of grelhas with one day's window from initialTime to finalTime, then moves
	 * both calendars on by a day and recurses until index 14, which gives fifteen entries. Entries
	 * are appended, so grelhas must hold exactly index items on entry.
	 */
	private void buildDays(int index, Calendar initialTime, Calendar finalTime) {
        Grelha grelha = new Grelha();

		// The first day is seven days back, so index 7 is today and gets the fixed HOJE label
		// instead of a weekday name.
		if (index == 7) {
			grelha.setDiaSemana("HOJE");
		} else {
			grelha.setDiaSemana(Utils.getWeekdayLabel(initialTime));
		}

		grelhas.add(grelha);

        // E.g. 15 March formats to "15 março" and is upper-cased to "15 MARÇO".
        grelhas.get(index).setDiaMes(dateFormat.format(new Date(initialTime.getTimeInMillis())).toUpperCase(new Locale("pt")));
        // Without a channel the day gets no channel id, and that missing value also enters the
        // page id.
        if (canal != null) {
            grelhas.get(index).setCanal(canal.getId());
        }
        grelhas.get(index).setDataInicio(initialTime.getTimeInMillis());
        grelhas.get(index).setDataFim(finalTime.getTimeInMillis());

        if (index == 14) {
            return;
        }

        // Both calendars are changed in place and shared across the recursion; a lenient Calendar
        // carries a day past the end of the year into the next year.
        initialTime.set(DAY_OF_YEAR, initialTime.get(DAY_OF_YEAR) + 1);
        finalTime.set(DAY_OF_YEAR, finalTime.get(DAY_OF_YEAR) + 1);

        buildDays(index + 1, initialTime, finalTime);
    }

    // Adiciona o banner ad quando o consentimento é recebido
    @Subscribe
    public void onConsentReceivedEvent(ConsentReceivedEvent event) {
        // Builds the same bottom-centred banner as onCreateView, once. This event is only
        // delivered while registered, between onStart and onStop.
        if (adView != null)
            return;
        adView = activity.createBannerAd("guiatv", "listagem",
            true, R.drawable.preto, "");

        if (adView != null) {
            ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            );

            // Configura o layout do anúncio
            layoutParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
            // Pinning both start and end to the parent centres the banner horizontally at the
            // bottom.
            layoutParams.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
            layoutParams.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID;
            // The root view is cast to ConstraintLayout for the add, so the grelhaviewpager layout
            // root must be one.
            adView.setLayoutParams(layoutParams);

			((ConstraintLayout) rootView).addView(adView);

            // Aplica o padding inferior para o anúncio
            EdgeToEdgeUtils.applyBottomMargin(adView, false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Order matters here. The pager and date adapters exist before the days are built, and the
		// channel argument is read before loadGrelhas so buildDays can stamp its id. setGrelhas
		// must follow loadGrelhas because the pager adapter copied the list while it was still
		// empty.
		rootView = inflater.inflate(R.layout.grelhaviewpager, container, false);
		prefs = Utils.getPreferences(getActivity());

		activity = (GuiaTVActivity) getActivity();
		isTablet = activity.isTablet();
		service = activity.getVolleyService();
		// The capacity is only a hint; buildDays adds fifteen entries.
		grelhas = new ArrayList<>(14);
		fontRegular = Utils.getLightFont(activity);
		fontBold = Utils.getRegularFont(activity);

		this.viewPager = rootView.findViewById(R.id.myviewpager);
		this.viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
			@Override
			public void onPageSelected(int position) {
				// Skipped until the channel argument is read and the list exists; the tab
				// selection below is updated either way.
				if (canal != null && grelhas != null) {
					TVIPlayerApp.getInstance().getAnalyticsManager().trackScreenDetail(GUIATV, canal.getIdCanal() + " - " + grelhas.get(position).getDiaSemana());
					TVIPlayerApp.getInstance().getFirebaseAnalyticsManager().logPageview(
						new FirebaseAnalyticsEvent(GUIATV.getName() + " - " + canal.getIdCanal() + " - " + grelhas.get(position).getDiaSemana(),
								FirebaseAnalyticsEvent.ContentType.INFO.getLabel()));
					TVIPlayerApp.getInstance().sendAdTrackingPing(GUIATV.getName() + " - " + canal.getIdCanal() + " - " + grelhas.get(position).getDiaSemana());
					if (activity != null && activity.getBaseContext() != null) {
						Tracker.trackView(activity.getBaseContext(), GUIATV.getName() + " - " + canal.getIdCanal() + " - " + grelhas.get(position).getDiaSemana(), GUIATV.getName() + " - " + canal.getIdCanal() + " - " + grelhas.get(position).getDiaSemana());
					}

					RecyclerView.ViewHolder viewHolder = datesRecycler.findViewHolderForAdapterPosition(position);
					// Uses the tab's measured width when its view is laid out, otherwise 95dp in
					// pixels, rounded to nearest: e.g. 95 × 2.0 + 0.5 = 190.5, truncated to 190.
					int itemWidth = viewHolder != null ? viewHolder.itemView.getWidth() : (int) (95 * getResources().getDisplayMetrics().density + 0.5f);

					// Shifts the tab so its centre meets the strip's centre; e.g. a 1080px strip
					// and a 190px tab give 540 − 95 = 445.
					int offset = (datesRecycler.getWidth() / 2) - (itemWidth / 2);
					LinearLayoutManager layoutManager = (LinearLayoutManager) datesRecycler.getLayoutManager();
					layoutManager.scrollToPositionWithOffset(position, offset);
				}
				datesAdapter.setSelectedPosition(position);
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}
		});

		// Built over the still-empty list; the real days arrive through setGrelhas after
		// loadGrelhas.
		pagerAdapter = new MyPageFragmentAdapter(this, grelhas);
		viewPager.setAdapter(pagerAdapter);
		// Keeps one page on each side of the current one alive.
		viewPager.setOffscreenPageLimit(1);

		// Configuração da lista de datas
		LinearLayoutManager layoutManager = new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false);
		datesRecycler = rootView.findViewById(R.id.recycler_view_dates);
		EdgeToEdgeUtils.applySelectivePadding(datesRecycler, false, true, true);
		datesRecycler.setLayoutManager(layoutManager);

		// The date adapter receives the same grelhas instance that loadGrelhas later fills. A tab
		// click only moves the pager, and onPageSelected then updates the selection and the
		// scroll.
		datesAdapter = new DatesAdapter(grelhas, new DatesAdapter.OnDateClickListener() {
			@Override
			public void onDateClick(int position) {
				viewPager.setCurrentItem(position);
			}
		});
		datesRecycler.setAdapter(datesAdapter);

		// Posted so it runs after layout, when the strip and tab widths are known; it centres the
		// selected tab once and returns if the fragment was detached in the meantime.
		datesRecycler.post(new Runnable() {
			@Override
			public void run() {
				Context context = getContext();
				if (!isAdded() || context == null) return;

				int selected = datesAdapter.getSelectedPosition();
				RecyclerView.ViewHolder viewHolder = datesRecycler.findViewHolderForAdapterPosition(selected);
				int itemWidth = viewHolder != null ? viewHolder.itemView.getWidth() : (int) (95 * context.getResources().getDisplayMetrics().density + 0.5f);

				int offset = (datesRecycler.getWidth() / 2) - (itemWidth / 2);
				layoutManager.scrollToPositionWithOffset(selected, offset);
			}
		});

		canal = (CanalEmissao) getArguments().getSerializable("CANALGUIATV");

		loadGrelhas();

		pagerAdapter.setGrelhas(grelhas);

		resetToToday();

		// Carrega o banner ad diretamente
		adView = activity.createBannerAd("guiatv", "listagem",
			true, R.drawable.preto, "");

		// A null result leaves the banner to onConsentReceivedEvent, which builds one only while
		// adView is null.
		if (adView != null) {
			ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT
			);

			// Configura o layout do anúncio
			layoutParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
			layoutParams.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
			layoutParams.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID;
			adView.setLayoutParams(layoutParams);

			((ConstraintLayout) rootView).addView(adView);

			// Aplica o padding inferior para o anúncio
			EdgeToEdgeUtils.applyBottomMargin(adView, false);
		}

		return rootView;
    }
    
    @Override
	public void onResume() {
		super.onResume();
		// Checked on every resume, so a banner already added is hidden once the user is
		// subscribed; nothing here shows it again.
		if(adView != null && UserService.isSubscribed()) {
			adView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onStart() {
		super.onStart();

		// Paired with the unregister in onStop, so consent events arrive only while the fragment
		// is started.
		EventBus.getDefault().register(this);

		// Only tablets get the timer, which goes to Utils.schedulePublicityHide together with the
		// root view.
		if (activity.isTablet()) {
            startTimer();
        }
	}

	@Override
	public void onStop() {
		super.onStop();

		EventBus.getDefault().unregister(this);

        // A cancelled Timer cannot schedule again, so it is dropped and onStart creates a fresh
        // one.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
	}

    /**
	 * Constrói a lista de dias (7 antes e 7 depois de hoje) com as respetivas datas
	 */
	private void loadGrelhas() {
        Calendar initialTime = Calendar.getInstance();
        Calendar finalTime = Calendar.getInstance();

		// The start time is stored as HH-MM, and the default 06-30 gives 6 and 30; a value with no
		// dash or with non-digits throws here.
		String msHora = prefs.getString("HORAINICIO", "06-30");
		
		String[] hora = msHora.split("-");
		int horaI = Integer.parseInt(hora[0]);
		int minI = Integer.parseInt(hora[1]);
		
		Log.w("GrelhaViewPager"," --- AM_PM: " + initialTime.get(Calendar.AM_PM));
		Log.w("GrelhaViewPager"," --- HOUR: " + initialTime.get(Calendar.HOUR));
		Log.w("GrelhaViewPager"," --- HOUR_OF_DAY: " + initialTime.get(Calendar.HOUR_OF_DAY));

        // E.g. on 15 March with 06-30, the first window runs from 8 March 06:30 to 9 March 06:30,
        // and the last one, index 14, starts on 22 March at 06:30.
        initialTime.set(DAY_OF_YEAR, initialTime.get(DAY_OF_YEAR) - 7);
        initialTime.set(Calendar.HOUR_OF_DAY, horaI);
        initialTime.set(Calendar.MINUTE, minI);

        finalTime.setTimeInMillis(initialTime.getTimeInMillis());
        finalTime.add(DAY_OF_YEAR, 1);
        // Set again after adding the day so the end keeps the same wall-clock time as the start.
        finalTime.set(Calendar.HOUR_OF_DAY, horaI);
        finalTime.set(Calendar.MINUTE, minI);

        buildDays(0, initialTime, finalTime);
    }

    private void startTimer() {
        // Replaces the previous reference; onStop cancels the timer held here.
        timer = new Timer();
        Utils.schedulePublicityHide(activity, timer, rootView);
    }
}
