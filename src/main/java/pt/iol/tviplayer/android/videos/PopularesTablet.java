/*
 * Tablet layout of the popular-videos screen: the highlights pager sits directly in the fragment
 * layout, and popular videos scroll in a horizontal list inside a bottom bar. The bar's height is
 * computed from the screen width, with a different ratio when the activity reports a full tablet.
 * Loading goes through the base class chain, which builds the pager and list adapter. When an
 * error message is shown, the pager, bottom bar and title are hidden one by one.
 */
package pt.iol.tviplayer.android.videos;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import it.sephiroth.android.library.widget.AdapterView;
import it.sephiroth.android.library.widget.HListView;

import java.util.List;

import pt.iol.iolservice2.android.model.Pagina;
import pt.iol.iolservice2.android.model.Video;
import pt.iol.tviplayer.android.R;
import pt.iol.tviplayer.android.adapters.PopularesGridAdapter;
import pt.iol.tviplayer.android.utils.Utils;

public class PopularesTablet extends PopularesGrid {

    protected HListView horizontalListView;
    protected PopularesGridAdapter adapter;

    public static PopularesTablet getInstance() {
        return new PopularesTablet();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        initFragment(inflater, container);

        horizontalListView = (HListView) view.findViewById(R.id.listview_horizontal);
        horizontalListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // No offset here: the pager is part of the layout, not a list header, so list
                // positions match videos indexes directly.
                onItemListClick(position);
            }
        });

        TextView titulo = (TextView) view.findViewById(R.id.titulo);
        // Applies the app's regular font to the section title.
        titulo.setTypeface(Utils.getRegularFont(activity));

        RelativeLayout.LayoutParams lp;
        // The base height is screen width / 4 on a full tablet, otherwise width / 7 * 2. For width
        // 1280: 320, or 182 * 2 = 364, because integer division truncates before doubling. The
        // base is passed to Utils.calculateVideoHeight, whose result becomes the bar height.
        if (activity.isTabletFull()) {
            int heightBottomBar = (Utils.getScreenWidth(activity) / 4 );
            lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Utils.calculateVideoHeight(activity, heightBottomBar));
        } else {
            int heightBottomBar = (Utils.getScreenWidth(activity) / 7 * 2);
            lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Utils.calculateVideoHeight(activity, heightBottomBar));
        }
        // Pins the bar to the bottom of the RelativeLayout parent, which is where these params
        // take effect.
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        view.findViewById(R.id.bottombarlayout).setLayoutParams(lp);

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (Utils.isNetworkAvailable(activity)) {
            setupDestaquesAndPopulares(false);
        } else {
            showErrorMessage(false);
        }

    }

    @Override
    public void onStop() {
        super.onStop();
        // Cancels the highlights timer whenever the fragment stops.
        cancelTimer();
    }

    // region Adapter
    @Override
    public void setAdapter() {
        adapter = new PopularesGridAdapter(activity, videos, imageLoader);
        horizontalListView.setAdapter(adapter);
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

        // Each view is looked up and null-checked, so a layout without one of them is skipped
        // rather than failing.
        View destaques = view.findViewById(R.id.destaques_viewpager);
        if(destaques != null){
            destaques.setVisibility(visibility);
        }
        View bottombarlayout = view.findViewById(R.id.bottombarlayout);
        if(bottombarlayout != null){
            bottombarlayout.setVisibility(visibility);
        }

        View titulo = view.findViewById(R.id.titulo);
        if(titulo != null){
            titulo.setVisibility(visibility);
        }
    }

    // region Destaques
    @Override
    public void setDestaques(List<Pagina.Destaque> destaques) {
        // Uses the fragment root, so the pager found is the one in this layout.
        setViewPagerDestaques(view, destaques);
    }
    // endregion
}
