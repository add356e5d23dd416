/*
 * Shows the no-internet layout with the regular font. On tablets it locks orientation to sensor
 * landscape before the window is set up. It registers itself with Activities and reports each user
 * interaction to the Chartbeat tracker.
 */
package pt.iol.tviplayer.android;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.chartbeat.androidsdk.Tracker;

import pt.iol.tviplayer.android.utils.Activities;
import pt.iol.tviplayer.android.utils.Utils;

public class OfflineActivity extends Activity {

	@Override
	public void onUserInteraction() {
		super.onUserInteraction();
		Tracker.userInteracted();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Landscape mode on tablets.
		if (this.getResources().getBoolean(R.bool.tablet_full)
				|| this.getResources().getBoolean(R.bool.tablet_seven))
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.errorinternet);
		findViewById(R.id.errorinternet_layout).setVisibility(View.VISIBLE);
		TextView offlineTv = (TextView) findViewById(R.id.offlinemessage);
		offlineTv.setTypeface(Utils.getRegularFont(this));
		Activities.addActivity(this);
	}


	/**
	 * The empty override means back never finishes this screen, so the user stays on it until
	 * something else closes it.
	 */
	@Override
	public void onBackPressed() {
		// Back navigation is disabled
	}
}
