/*
 * Phone layout of the popular-videos screen: videos go into a sticky-header list, and the
 * highlights pager is inflated separately and added as that list's header view. Data loading
 * starts in onActivityCreated through the base class chain, or the connection error is shown when
 * offline. On phones a banner from the activity is appended below the content.
 */
package pt.iol.tviplayer.android.videos;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import java.util.List;

import pt.iol.iolservice2.android.model.Pagina;
import pt.iol.iolservice2.android.model.Video;
import pt.iol.tviplayer.android.R;
import pt.iol.tviplayer.android.adapters.PopularesGridAdapter;
import pt.iol.tviplayer.android.utils.Utils;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class PopularesSmartphone extends PopularesGrid {

    protected StickyListHeadersListView stickyListView;
    protected PopularesGridAdapter adapter;

    public static PopularesSmartphone getInstance() {
        return new PopularesSmartphone();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        initFragment(inflater, container);

        stickyListView = (StickyListHeadersListView) view.findViewById(R.id.stickyListView);
        stickyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Subtracts one because the highlights header added by setDestaques takes list
                // position 0; position 1 opens videos index 0.
                onItemListClick(position - 1);
            }
        });

        // The layout's root must be a LinearLayout for this cast; the banner is appended after the
        // existing children.
        if (!activity.isTablet())
            ((LinearLayout) view).addView(activity.getSmartphoneBanner());

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (Utils.isNetworkAvailable(activity)) {
            // Runs after the base class set up swipe-to-refresh, so a later refresh finds the
            // layout ready.
            setupDestaquesAndPopulares(false);
        } else {
            showErrorMessage(false);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Cancels any running highlights timer whenever the fragment leaves the screen.
        cancelTimer();
    }

    // region Adapter
    @Override
    public void setAdapter() {
        // Builds a new adapter over the shared videos list on each call, replacing any earlier
        // one.
        adapter = new PopularesGridAdapter(activity, videos, imageLoader);
        stickyListView.setAdapter(adapter);
    }

    @Override
    protected void updatePopularesList(List<Video> videos) {
        if (adapter != null) {
            adapter.updateList(videos);
        }
    }
    // endregion

    @Override
    public void setViewsVisibility(int visibility) {
        stickyListView.setVisibility(visibility);
    }

    // region Destaques

    @Override
    @SuppressLint("InflateParams")
    public void setDestaques(List<Pagina.Destaque> destaques) {
        // Inflated without a parent because the list owns header placement and layout once the
        // view is added as a header.
        LayoutInflater li = (LayoutInflater) activity.getSystemService(activity.LAYOUT_INFLATER_SERVICE);
        View headerView = li.inflate(R.layout.destaques, null);
        setViewPagerDestaques(headerView, destaques);
        stickyListView.addHeaderView(headerView);
    }

    // endregion


}
