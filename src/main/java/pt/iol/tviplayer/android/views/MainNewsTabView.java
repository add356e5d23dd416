/*
 * A black LinearLayout that inflates the news-tab layout into itself, gives its last tab label the
 * app's regular font, and tracks the selected tab index. Selection goes through selectTab, which
 * stores the index and, when asked, reports it to the one registered OnTabSelectedListener;
 * setSelectedTabItem always asks, so it triggers the listener.
 */
package pt.iol.tviplayer.android.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import pt.iol.tviplayer.android.R;
import pt.iol.tviplayer.android.utils.Utils;

/**
 * This view shows the main tabs of the news feed feature.
 */
public class MainNewsTabView extends LinearLayout {

	public interface OnTabSelectedListener {
		public void onTabSelected(int newOptionSelectedPosition);
	}
	
	public int selectedTab = 0;
	public FrameLayout lastTabFrame;
	public TextView lastTabText;
	
	public OnTabSelectedListener onTabSelectedListener;

	public MainNewsTabView(Context context) {
		super(context);
		initView();
	}

	public final void initView() {
		LayoutInflater layoutInflater = LayoutInflater.from(getContext());
		View view = layoutInflater.inflate(R.layout.view_main_news_tabs, this);
		lastTabFrame = view.findViewById(R.id.view_main_news_tabs_last);
		lastTabText = view.findViewById(R.id.view_main_news_tabs_last_textview);
		
		setBackgroundColor(Color.BLACK);
		// 38.4 dp is converted to pixels for the screen density; at density 2.0 this gives 76.8,
		// truncated to 76 px.
		setMinimumHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 38.4f, getResources().getDisplayMetrics()));

		Typeface myTypeface = Utils.getRegularFont(getContext());
		lastTabText.setTypeface(myTypeface);
	}
	
	
	/**
	 * No range check is made, so any int is stored as the selected index.
	 */
	public void selectTab(int position, boolean callback) {
		selectedTab = position;	
		// With callback false, or with no listener set, the index is still stored but nobody is
		// notified.
		if(callback &&  onTabSelectedListener != null) {
			onTabSelectedListener.onTabSelected(position);
		}
	}

	public int getSelectedTabItem() {
		return selectedTab;
	}

    public void setOnTabSelectedListener(OnTabSelectedListener listener) {
		this.onTabSelectedListener = listener;
	}

    public void setSelectedTabItem(int position) {
		this.selectTab(position, true);
	}
}
