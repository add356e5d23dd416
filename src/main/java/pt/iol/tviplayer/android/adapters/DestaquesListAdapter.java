/*
 * Backs an AdapterView with a list of DestaqueItem, reading its count and items straight from the
 * list it was given.
 */
package pt.iol.tviplayer.android.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

import pt.iol.iolservice2.android.new_models.DestaqueItem;

public class DestaquesListAdapter extends BaseAdapter {

	private final List<DestaqueItem> destaqueList;

	public DestaquesListAdapter(List<DestaqueItem> destaqueList) {
		// The list is held by reference, so changes made to it later show up in getCount and
		// getItem.
		this.destaqueList = destaqueList;
	}

	@Override
	public int getCount() {
		return destaqueList.size();
	}

	@Override
	public Object getItem(int position) {
		return destaqueList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
        return view;
	}
}
