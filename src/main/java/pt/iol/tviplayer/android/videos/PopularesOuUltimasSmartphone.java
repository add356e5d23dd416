/*
 * Shows a home page as a sticky-header list: a rails header inflated from R.layout.destaques sits
 * above a grid adapter of latest items. onCreateView finds the list, clears the saved header and
 * wires item clicks. onActivityCreated then either calls the inherited refreshHomePage or shows
 * the error layout, depending on network availability. renderRails fills the header and attaches
 * it at most once, while setUltimos replaces the whole adapter and loadTabContent swaps only its
 * items.
 */
package pt.iol.tviplayer.android.videos;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import java.util.List;

import pt.iol.tviplayer.android.R;
import pt.iol.tviplayer.android.adapters.PopularesGridAdapter;
import pt.iol.tviplayer.android.utils.EdgeToEdgeUtils;
import pt.iol.tviplayer.android.utils.Utils;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class PopularesOuUltimasSmartphone extends PopularesOuUltimasGridSmartphone {

    public StickyListHeadersListView listView;
    public PopularesGridAdapter adapter;
    /**
     * The header already added to the list, reused by later renders; it is reset whenever a new
     * view hierarchy is created.
     */
    public View headerView;

    public static PopularesOuUltimasSmartphone newInstance() {
        return new PopularesOuUltimasSmartphone();
    }

    @Override
    public void setUltimos(List ultimos) {

        // A new adapter is built on each call, with this fragment as its tab-selection listener;
        // if there is no list yet it is stored but not attached here.
        adapter = new PopularesGridAdapter(activity, activity, ultimos, false, false);
        adapter.setTabSelectedListener(this);

        if (listView != null)
            listView.setAdapter(adapter);

    }

    @Override
    public void renderRails(List destaques, List ultimos, List lives,
            List myitems, boolean refresh) {
        LayoutInflater inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflated without a parent because it is attached later as a list header; later renders
        // rebind the header already in the list.
        View contentView = headerView != null ? headerView : inflater.inflate(R.layout.destaques, null);

        // Margins and padding are applied on every render, including when the existing header is
        // reused.
        EdgeToEdgeUtils.applyHorizontalMargins(
                contentView.findViewById(R.id.channelsLayoutHeader), true, true);
        EdgeToEdgeUtils.applyHorizontalMargins(contentView.findViewById(R.id.ultimosTitle), true,
                true);
        EdgeToEdgeUtils.applySelectivePadding(contentView.findViewById(R.id.channelsList), false,
                true, true);
        EdgeToEdgeUtils.applySelectivePadding(contentView.findViewById(R.id.ultimos_horizontal_view),
                false, true, true);

        setupRails(contentView, destaques, ultimos, lives, myitems);

        // The header is attached only on a non-refresh render when the list has none yet, so
        // repeated renders never stack headers; headerView is recorded only at this point.
        if (!refresh) {
            if (listView != null && listView.getHeaderViewsCount() < 1) {
                listView.addHeaderView(contentView);
                headerView = contentView;
            }
        }
    }

    @Override
    public void setContentVisibility(int visibility) {
        if (listView != null) {
            listView.setVisibility(visibility);
        }
    }

    @Override
    public void loadTabContent(int pos, List items) {
        if (adapter != null) {
            adapter.setItems(items);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (Utils.isNetworkAvailable(activity))
            refreshHomePage(false);
        else
            showErrorLayout(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = createContentView(inflater, container);
        // The freshly created list has no header, so the next render must inflate a new one
        // instead of reusing the previous list's view.
        headerView = null;

        listView = (StickyListHeadersListView) view.findViewById(R.id.stickyListView);

        if (listView != null) {
            // Autofill exclusion for the list and its descendants is only available from API 26
            // (O).
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                    && listView != null) {
                listView.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO_EXCLUDE_DESCENDANTS);
            }
            // Tapping the first row under the header gives pos 1, which opens item 0.
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                    // The list position is offset by the header view.
                    openUltimoVideo((int) pos - 1);
                }

            });
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Rebinds the visible rows so they reflect data changed while the fragment was paused.
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

}
