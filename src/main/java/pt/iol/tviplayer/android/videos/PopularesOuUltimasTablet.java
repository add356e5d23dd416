/*
 * Tablet screen fragment that builds on the grid fragment and shows video items in horizontal
 * scrolling lists with a highlights pager. onCreateView inflates the layout through initFragment,
 * keeps its root in v, attaches click handlers and sets title fonts. onActivityCreated then starts
 * loading, or shows an error when offline. The overridden setAdapter, updatePopularesOuUltimasList
 * and setDestaques fill the lists and pager by looking up views in v, so they depend on
 * onCreateView having run first.
 */
package pt.iol.tviplayer.android.videos;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import it.sephiroth.android.library.widget.AdapterView;
import it.sephiroth.android.library.widget.HListView;

import java.util.List;

import pt.iol.iolservice2.android.new_models.DestaqueItem;
import pt.iol.iolservice2.android.new_models.LiveItem;
import pt.iol.iolservice2.android.new_models.Multimedia;
import pt.iol.iolservice2.android.new_models.NewRail;
import pt.iol.tviplayer.android.R;
import pt.iol.tviplayer.android.adapters.DestaquesListAdapter;
import pt.iol.tviplayer.android.adapters.PopularesGridAdapter;
import pt.iol.tviplayer.android.utils.Utils;

public class PopularesOuUltimasTablet extends PopularesOuUltimasGrid {

	protected PopularesGridAdapter ultimos_adapter;
	protected HListView ultimos_horizontalListView;

	protected HListView horizontalListView;
	protected PopularesGridAdapter adapter;

	protected DestaquesListAdapter destaques_adapter;
	protected HListView destaques_horizontalListView;

	/**
	 * Root view kept from onCreateView so later data callbacks can find child views.
	 */
	private View v; 

	public static PopularesOuUltimasTablet getInstance() {
		return new PopularesOuUltimasTablet();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		v = initFragment(inflater, container);
		ultimos_horizontalListView = (HListView) v.findViewById(R.id.ultimos_listview_horizontal);
		// A given layout may not contain this list, so the listener is attached only when the view
		// is found.
		if (ultimos_horizontalListView != null) {
			ultimos_horizontalListView
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(
								AdapterView<?> parent, View view, int pos,
								long id) {
							onItemUltimosClick(pos);
						}
					});
		}
		horizontalListView = (HListView) v.findViewById(R.id.listview_horizontal);
		if (horizontalListView != null) {
			horizontalListView
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(
								AdapterView<?> parent, View view, int pos,
								long id) {
							onItemListClick(pos);
						}
					});
		}

		// Titles are optional in the layout, so each one is null-checked before its font is set.
		if (v.findViewById(R.id.titulo) != null)
			((TextView) v.findViewById(R.id.titulo))
					.setTypeface(Utils.getRegularFont(activity));

		if (v.findViewById(R.id.titulo_ultimos) != null)
			((TextView) v.findViewById(R.id.titulo_ultimos))
					.setTypeface(Utils.getRegularFont(activity));

		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Loading starts only when a network is available; otherwise the error message is shown
		// instead.
		if (Utils.isNetworkAvailable(activity)) {
			setupDestaquesAndPopulares(false);
		} else {
			showErrorMessage(false);
		}
	}

	@Override
	public void setAdapter(List<Multimedia> destaques) {
		
		// Built from the multimediaUltimos field; the destaques argument is not used here. The
		// title is shown only when the list exists to hold the adapter.
		ultimos_adapter = new PopularesGridAdapter(super.activity, super.activity, multimediaUltimos, true, false);
		if (ultimos_horizontalListView != null) {
			ultimos_horizontalListView.setAdapter(ultimos_adapter);
			TextView title = ((TextView) v.findViewById(R.id.titulo_ultimos));
			if (title != null)
				title.setVisibility(View.VISIBLE);
		}

		destaques_adapter = new DestaquesListAdapter(destaquesList);
		if (destaques_horizontalListView != null) {
			destaques_horizontalListView.setAdapter(destaques_adapter);
		}
	}

	@Override
	protected void updatePopularesOuUltimasList(int exibicao, List<Multimedia> multimedia) {
		// Only an exibicao value of 3 is handled, and only after setAdapter has created
		// ultimos_adapter; any other call does nothing.
		if (exibicao == 3 && ultimos_adapter != null) {
			ultimos_adapter.updateList(multimedia);
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
			ultimos_adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void setViewsVisibility(int visibility) {
		// Only the highlights pager is shown or hidden, and only if the layout contains it.
		if (v.findViewById(R.id.destaques_viewpager) != null)
			v.findViewById(R.id.destaques_viewpager).setVisibility(visibility);
	}

	@Override
	public void setDestaques(List<NewRail> rails,
			List<LiveItem> liveT_channels, List<DestaqueItem> destaques, boolean success) {
		// Skips the update when the view has not been created yet.
		if (v != null) {
			setViewPagerDestaques(v, rails, liveT_channels, destaques);
		}
	}

}
