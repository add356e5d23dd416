/*
 * Tablet home screen built on MainActivity. It sets up two drawers, the main menu at the start
 * edge and the TV menu at the end edge, behind a shared shadow view that fades as either drawer
 * slides. It then loads the first content fragment. Navigation calls from the base class become
 * drawer operations or fragment swaps. Every content change, including the first one, increments
 * the interstitial counter and posts an event. While the activity is registered on EventBus,
 * between onStart and onStop, that event comes back to onInterstitialCounterIncremented, which
 * asks Publicity whether to show an interstitial now.
 */
package pt.iol.tviplayer.android;

import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import pt.iol.iolservice2.android.publicity.Publicity;
import pt.iol.tviplayer.android.events.InterstitialCounterIncremented;
import pt.iol.tviplayer.android.programas.ProgramasList;
import pt.iol.tviplayer.android.videos.PopularesOuUltimasTablet;

public class MainTablet extends MainActivity{

	private static final String TAG = "MainTablet";
	private DrawerLayout drawerLayout;

	@Override
	@Subscribe
	public void onInterstitialCounterIncremented(InterstitialCounterIncremented interstitialCounterIncremented){
		Publicity.checkIfIsToShowInterstitial(this);
	}

	@Override
	public void onStart() {
		super.onStart();
		// The guard avoids registering twice, which EventBus rejects with an exception.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		if (EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().unregister(this);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Publicity.getIntertitalAds("hp","hp");
		
		drawerLayout = (DrawerLayout) findViewById(R.id.drawerlayout);
		if(drawerLayout != null){
			drawerLayout.setScrimColor(getResources().getColor(R.color.transparente));
			// Each edge gets its own shadow drawable, matching the side its drawer slides from.
			drawerLayout.setDrawerShadow(R.drawable.shadowright, Gravity.START);
			drawerLayout.setDrawerShadow(R.drawable.shadowleft, Gravity.END);
			drawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {
				
				@Override
				public void onDrawerStateChanged(int arg0) {
					Log.w(TAG, "--------------- onDrawerStateChanged ");
				}
				
				@Override
				public void onDrawerSlide(View arg0, float arg1) {
					Log.w(TAG, "--------------- onDrawerSlide : "+ arg1);
					// As in the slide handler of the program screen, alpha is half the slide
					// offset, and the view is hidden once the offset returns to 0.
					findViewById(R.id.frameshadow).setAlpha(arg1/2);
					if(arg1 == 0){
						findViewById(R.id.frameshadow).setVisibility(View.GONE);
					}else{
						findViewById(R.id.frameshadow).setVisibility(View.VISIBLE);
					}
				}
				
				@Override
				public void onDrawerOpened(View arg0) {
					Log.w(TAG, "--------------- onDrawerOpened ");
					findViewById(R.id.frameshadow).setVisibility(View.VISIBLE);
				}
				
				@Override
				public void onDrawerClosed(View arg0) {
					Log.w(TAG, "--------------- onDrawerClosed ");
					findViewById(R.id.frameshadow).setVisibility(View.GONE);
				}
			});	
		}

		Publicity.incrementCounterInterstitials();
		EventBus.getDefault().post(new InterstitialCounterIncremented());
		performTransaction(PopularesOuUltimasTablet.getInstance());

		// The title stays hidden until updateActivity sets its text and visibility.
		titulo.setVisibility(View.GONE);

		// The TV menu fills the right drawer and the main menu fills the left, matching the END
		// and START gravities used below.
		performTransactionMenuTV(R.id.menu_right);
		setMenuPrincipal(R.id.menu_left);
	}

	@Override
	public void onBackPressed() {
		// Back first closes whichever drawer is open and consumes the press, so only a press with
		// both drawers closed leaves the screen.
		if(drawerLayout.isDrawerOpen(Gravity.START) || drawerLayout.isDrawerOpen(Gravity.END)){
			drawerLayout.closeDrawers();
			return;
		}
		super.onBackPressed();
	}

	@Override
	public void openMenuPrincipal() {
		// Opening one drawer closes the other first, so the two menus are never open together.
		if(drawerLayout.isDrawerOpen(Gravity.END)){
			drawerLayout.closeDrawer(Gravity.END);
		}
		drawerLayout.openDrawer(Gravity.START);
	}

	@Override
	public void openMenuTV() {
		if(drawerLayout.isDrawerOpen(Gravity.START)){
			drawerLayout.closeDrawer(Gravity.START);
		}
		drawerLayout.openDrawer(Gravity.END);
	}

	@Override
	public void closeMenuPrincipal() {
		drawerLayout.closeDrawers();
	}

	@Override
	public void openGuideMenu() {
		openMenuTV();
	}

	@Override
	public void setMenuSlidingEnabled(boolean enabled) {
		if(enabled){
			drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
		}else{
			// LOCK_MODE_LOCKED_CLOSED closes both drawers and blocks opening them by swipe.
			drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
		}
	}

	@Override
	public void closeMenu() {
		closeMenuPrincipal();
	}

	@Override
	public void showFragment(Fragment f) {
		Publicity.incrementCounterInterstitials();
		EventBus.getDefault().post(new InterstitialCounterIncremented());
		// Outside tablet mode, swiping is disabled while a ProgramasList is shown and re-enabled
		// for any other fragment.
		if(!isTabletMode()){
			setMenuSlidingEnabled(!(f instanceof ProgramasList));
		}
		performTransaction(f);
	}

	@Override
	public void updateActivity(String title, int visibility) {
		titulo.setText(title);
		titulo.setVisibility(visibility);
	}

	@Override
	public void showAreaPessoal() {
		performTransactionAreaPessoal();
	}
}
