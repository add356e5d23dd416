/*
 * Hosts the store screen. onCreate sets the frame layout and the action bar, then creates a
 * StoreFragment and places it in R.id.frameactivity through showFragment. The activity keeps a
 * reference to that fragment so notifyInterstitialCounter can close its plans panel. Until
 * onCreate assigns the field, that override falls through to the base class.
 */
package pt.iol.tviplayer.android.store;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import pt.iol.tviplayer.android.CustomActivity;
import pt.iol.tviplayer.android.R;

public class StoreActivity extends CustomActivity {
	public static final String TAG = "StoreActivity";

	public StoreFragment storeFragment;

	/**
	 * Hides the plans panel when it is visible and returns true so the base handling is skipped.
	 * Only when the panel is not showing does it defer to super.
	 */
	@Override
	public boolean notifyInterstitialCounter() {
		if (this.storeFragment != null && this.storeFragment.plansScrollView != null
				&& this.storeFragment.plansScrollView.getVisibility() == View.VISIBLE) {

			this.storeFragment.plansScrollView.setVisibility(View.GONE);
			return true;
		}
		return super.notifyInterstitialCounter();
	}

	public void showFragment(final Fragment fragment) {
		// A replace on a destroyed activity is skipped. commitAllowingStateLoss lets the
		// transaction go ahead even after the activity state has been saved, so such a late change
		// is simply not restored later.
		if (isDestroyed())
			return;
		final FragmentManager fm = getSupportFragmentManager();
		final FragmentTransaction transaction = fm.beginTransaction();
		transaction.replace(R.id.frameactivity, fragment);
		transaction.commitAllowingStateLoss();
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Log.i(TAG, "Creating activity ...");

		setContentView(R.layout.frameactivity);

		setupActionBar(getResources().getString(R.string.store), true, null);

		// The instance is stored before it is shown so notifyInterstitialCounter can reach its
		// plansScrollView.
		this.storeFragment = new StoreFragment();
		showFragment(this.storeFragment);
	}

	@Override
	public void onDestroy() {
		// Outstanding requests on the Volley service are cancelled before the base teardown runs.
		getVolleyService().cancelAll();
		super.onDestroy();
	}
}
