/*
 * Builds the rows of a search results list and picks each row's layout from the item's Tipo. A row
 * can be a program header, a video header, a progress bar, a horizontal strip of programs, an ad,
 * or a video card that the base class binds. The view type is the Tipo ordinal, so the list only
 * recycles a row into a row of the same kind. Binding a card or ad row four places from the end
 * calls refreshListener to fetch more results. The program strip gets its own
 * PesquisaProgramasAdapter, which is kept so notifyProgramsChanged can refresh it.
 */
package pt.iol.tviplayer.android.adapters;

import android.app.Activity;
import android.content.SharedPreferences;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.admanager.AdManagerAdView;

import it.sephiroth.android.library.widget.AbsHListView;
import it.sephiroth.android.library.widget.AdapterView;
import it.sephiroth.android.library.widget.HListView;

import java.util.List;

import pt.iol.iolservice2.android.UserService;
import pt.iol.iolservice2.android.new_models.NewProgramModel;
import pt.iol.iolservice2.android.publicity.PublicityTags;
import pt.iol.tviplayer.android.R;
import pt.iol.tviplayer.android.listeners.RefreshListener;
import pt.iol.tviplayer.android.model.ItemPesquisa;
import pt.iol.tviplayer.android.model.ItemPesquisa.Tipo;
import pt.iol.tviplayer.android.utils.Utils;

public class PesquisaAdapter extends PesquisaCustomAdapter<ItemPesquisa> {
	public final Activity activity;
	public final String query;
	public final int blackColor;
	public final int whiteColor;
	public final RefreshListener refreshListener;
	public final RefreshListener programRefreshListener;
	
	/**
	 * Adapter of the most recently built program strip. It is null until createProgramsView runs,
	 * and each new strip replaces it.
	 */
	public PesquisaProgramasAdapter programasAdapter;
	public final SharedPreferences preferences;

	public PesquisaAdapter(Activity activity, String query, List items,
						   RefreshListener refreshListener,
						   RefreshListener programRefreshListener) {
		super(activity, items, false);
		this.activity = activity;
		this.whiteColor = activity.getResources().getColor(R.color.branco);
		this.blackColor = activity.getResources().getColor(R.color.preto);
		this.query = query;
		// context was set by the super constructor, so it is the same activity passed in here.
		this.preferences = Utils.getPreferences(context);
		this.refreshListener = refreshListener;
		this.programRefreshListener = programRefreshListener;
	}

	@Override
	public int getItemViewType(int position) {
		// Ordinals run from 0 to Tipo.values().length - 1, which stays inside the count that
		// getViewTypeCount reports, as the list requires.
		return ((ItemPesquisa) getItem(position)).getTipo().ordinal();
	}
	
	@Override
	public int getViewTypeCount() {
		return Tipo.values().length;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (getItemViewType(position) == Tipo.TITULO_PROGRAMA.ordinal()) {
			// A recycled header view is returned as it is, without binding the item at this
			// position. The same applies to the video header, progress and program rows below.
			return convertView == null ? createProgramTitleView(parent, (ItemPesquisa) getItem(position), false) : convertView;
        } else if (getItemViewType(position) == Tipo.TITULO_VIDEO.ordinal()) {
			return convertView == null ? createVideoTitleView(parent, (ItemPesquisa) getItem(position), true) : convertView;
        } else if (getItemViewType(position) == Tipo.ATUALIZAR.ordinal()) {
			return convertView == null ? inflater.inflate(R.layout.progressbar, parent, false) : convertView;
		} else if (getItemViewType(position) == Tipo.PROGRAMAS.ordinal()) {
			return convertView == null ? createProgramsView(parent, ((ItemPesquisa) getItem(position)).getProgramas()) : convertView;
		} else {
			// Ask for more results when approaching the end of the list
			if (position == getCount() - 4) {
				refreshListener.refresh();
			}
			if (getItemViewType(position) == Tipo.AD.ordinal()) {
				// Ad rows are not reused. The ad in a recycled row is destroyed, then each bind
				// builds and loads a new ad view.
				if (convertView != null) {
					Utils.destroyAdView(convertView);
				}
				// The position is passed on so that createAdView can choose the ad unit.
				return createAdView(position);
			} else {
				return bindCardView(convertView, parent, ((ItemPesquisa) getItem(position)).getVideo());
			}
		}
	}

	public final View createProgramsView(ViewGroup parent, final List<NewProgramModel> programas) {
        HListView view = (HListView) inflater.inflate(R.layout.listview_horizontal, parent, false);
        // Side padding is 5dp on large screens and 3dp otherwise, converted to pixels. Turning off
        // clipToPadding lets the items scroll through the padding.
        int padding = (int) (isLargeScreen ?
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, view.getResources().getDisplayMetrics()) :
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, view.getResources().getDisplayMetrics()));
        view.setPadding(padding, view.getPaddingTop(), padding, view.getPaddingBottom());
        view.setClipToPadding(false);
		view.setBackgroundResource(R.color.cinza_azul);
		view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView parent, View view, int position, long id) {
				// Null checks on the list, the entry and the id. A tap on an entry without a
				// program id does nothing.
				if (programas != null && programas.get(position) != null && programas.get(position).getProgramId() != null) {
					Utils.openProgramActivity(activity, programas.get(position).getProgramId(), true, false, null);
				}

			}
		});
		// The assignment replaces the earlier reference, so notifyProgramsChanged only reaches the
		// newest strip.
		view.setAdapter(programasAdapter = new PesquisaProgramasAdapter(activity, programas, programRefreshListener));
		return view;
	}

	public final View createAdView(int position) {
		View view = inflater.inflate(R.layout.ad_view, null);

		// Consent is read from the "consent" preference. If there are no preferences or the key is
		// missing, this counts as no consent.
		boolean consent = preferences != null ? preferences.getBoolean("consent", false) : false;

		final FrameLayout adContainer = (FrameLayout) view.findViewById(R.id.view_list_item_ad_container);
		// Without consent, or for subscribed users, the ad row collapses to nothing
		if (!consent || UserService.isSubscribed()) {
			// Zero-size layout params on both the container and the root, along with GONE, make
			// the row take no space in the list.
			adContainer.setLayoutParams(new FrameLayout.LayoutParams(0, 0));

			view.setLayoutParams(new AbsHListView.LayoutParams(0, 0));
			view.setVisibility(View.GONE);
			adContainer.setVisibility(View.GONE);

			return view;
		}

		final FrameLayout bannerPlaceholder = (FrameLayout) view.findViewById(R.id.view_list_item_ad_placeholder_banner);
		final FrameLayout mreqPlaceholder = (FrameLayout) view.findViewById(R.id.view_list_item_ad_placeholder_mreq);

		// A new ad view is made on each call. It goes in as the container's first child and stays
		// hidden until onAdLoaded shows it.
		final AdManagerAdView adView = new AdManagerAdView(adContainer.getContext());
		adView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

		adView.setAdSizes(AdSize.MEDIUM_RECTANGLE);

		bannerPlaceholder.setVisibility(View.VISIBLE);
		mreqPlaceholder.setVisibility(View.GONE);

		adContainer.addView(adView, 0);

		adView.setVisibility(View.GONE);

		adView.setAdListener(new AdListener() {
			@Override
			public void onAdClicked() {
				super.onAdClicked();
			}

			@Override
			public void onAdClosed() {
				super.onAdClosed();
			}

			@Override
			public void onAdFailedToLoad(LoadAdError errorCode) {
				super.onAdFailedToLoad(errorCode);
				// On failure the whole container is hidden, placeholder included.
				adContainer.setVisibility(View.GONE);
			}

			@Override
			public void onAdImpression() {
				super.onAdImpression();
			}

			public void onAdLoaded() {
				super.onAdLoaded();

				// On success the ad is shown and both placeholders are hidden.
				adView.setVisibility(View.VISIBLE);

				bannerPlaceholder.setVisibility(View.GONE);
				mreqPlaceholder.setVisibility(View.GONE);
			}

			@Override
			public void onAdOpened() {
				super.onAdOpened();
			}
		});

		// The last argument is true only for the ad at position 10.
		adView.setAdUnitId(PublicityTags.bannerPath("pesquisa", "listagem", position == 10));

		final AdManagerAdRequest adRequest = new AdManagerAdRequest.Builder()
				.build();

		adView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

		adView.loadAd(adRequest);

		return view;
	}

	/**
	 * Setting article to true switches to the video title with black text on white. getView passes
	 * false, so its program headers show the program title on cinza_azul.
	 */
	public final View createProgramTitleView(ViewGroup parent, ItemPesquisa itemPesquisa, boolean article) {
		View view = inflater.inflate(R.layout.pesquisa_titulo, parent, false);
		view.setBackgroundColor(context.getResources().getColor(R.color.cinza_azul));
		TextView titleView = (TextView) view.findViewById(R.id.pt_titulo);
		titleView.setTypeface(Utils.getSemiBoldFont(context));
		TextView countView = (TextView) view.findViewById(R.id.pt_quantidade);
		countView.setTypeface(Utils.getSemiBoldFont(context));

		if (article) {
			view.setBackgroundColor(whiteColor);
			titleView.setTextColor(blackColor);
			countView.setTextColor(blackColor);

			setTitleText(titleView, itemPesquisa.getTituloVideo());
		} else {
			setTitleText(titleView, itemPesquisa.getTituloPrograma());
		}

		setTitleText(countView, itemPesquisa.getTexto());
		return view;
	}

	/**
	 * Video header on a transparent background. The count view gets a semi-bold font only through
	 * setTitleText, which sets it only when the text is non-null.
	 */
	public final View createVideoTitleView(ViewGroup parent, ItemPesquisa itemPesquisa, boolean article) {
		View view = inflater.inflate(R.layout.pesquisa_titulo, parent, false);
		view.setBackgroundColor(context.getResources().getColor(R.color.transparente));
		TextView titleView = (TextView) view.findViewById(R.id.pt_titulo);
		titleView.setTypeface(Utils.getSemiBoldFont(context));
		TextView countView = (TextView) view.findViewById(R.id.pt_quantidade);

		if (article) {
			setTitleText(titleView, itemPesquisa.getTituloVideo());
		} else {
			setTitleText(titleView, itemPesquisa.getTituloPrograma());
		}

		setTitleText(countView, itemPesquisa.getTexto());
		return view;
	}

	/**
	 * When true, only the inner program strip is refreshed and the outer list is not notified.
	 * When false, the outer list is notified and rebinds its visible rows.
	 */
	public void notifyProgramsChanged(boolean changeScrollPosition) {
		if (changeScrollPosition) {
			if (programasAdapter != null) {
				programasAdapter.notifyDataSetChanged();
			}
		} else {
			super.notifyDataSetChanged();
		}
	}

}
