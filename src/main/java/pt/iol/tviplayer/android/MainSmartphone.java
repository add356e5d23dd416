package pt.iol.tviplayer.android;

import android.os.Bundle;
import android.view.View;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import org.greenrobot.eventbus.EventBus;

import pt.iol.iolservice2.android.new_models.LiveItem;
import pt.iol.iolservice2.android.publicity.Publicity;
import pt.iol.tviplayer.android.events.InterstitialCounterIncremented;
import pt.iol.tviplayer.android.events.MenuItemSelectedEvent;
import pt.iol.tviplayer.android.menus.MenuDireto;
import pt.iol.tviplayer.android.programas.ProgramasList;
import pt.iol.tviplayer.android.utils.Utils;
import pt.iol.tviplayer.android.videos.PopularesOuUltimasSmartphone;

/**
 * The main screen: the main menu on the start drawer, and on the end drawer either the live
 * channels menu or the profiles menu. The home page is the first fragment, unless the screen was
 * opened to show the user's list.
 */
public class MainSmartphone extends MainActivity {

	public MenuDireto tvMenu;

	/**
	 * An open drawer consumes the back press before the superclass counts it.
	 */
	@Override
	public boolean notifyInterstitialCounter() {
		if (drawerLayout != null && (drawerLayout.isDrawerOpen(GravityCompat.START) || drawerLayout.isDrawerOpen(GravityCompat.END))) {
			drawerLayout.closeDrawers();
			return true;
		}
		return super.notifyInterstitialCounter();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (drawerLayout != null) {
			drawerLayout.setScrimColor(getResources().getColor(R.color.transparente));
			drawerLayout.setDrawerShadow(R.drawable.shadowright, GravityCompat.START);
			drawerLayout.setDrawerShadow(R.drawable.shadowleft, GravityCompat.END);
			drawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
				@Override
				public void onDrawerSlide(View drawerView, float slideOffset) {
					// The shadow's alpha is half the slide offset; it is hidden at 0.
					View shadow = findViewById(R.id.frameshadow);
					if (shadow != null) {
						shadow.setAlpha(slideOffset / 2);
						shadow.setVisibility(slideOffset == 0 ? View.GONE : View.VISIBLE);
					}
				}
			});
		}

		// MainActivity.onCreate has already shown the user's list for OPEN_MY_LIST.
		if (!getIntent().getBooleanExtra("OPEN_MY_LIST", false)) {
			titleText.setVisibility(View.GONE);
			showFragment2(PopularesOuUltimasSmartphone.newInstance());
		}

		tvMenu = MenuDireto.newInstance();
		tvMenu.setOnClickListener(new MenuDireto.MenuDiretoClickListener() {
			@Override
			public void onCanalClick(LiveItem emissao, int position) {
				closeMenu();
				Utils.checkAccessWithDialog(MainSmartphone.this, emissao.getId(), false, true);
			}
		});
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.replace(R.id.menu_right, tvMenu);
		ft.commit();

		addProfilesMenu(R.id.menu_profiles);
		addMainMenu(R.id.menu_left);
	}

	@Override
	public void openMenu() {
		// Closes the opposite drawer first, so only one side is ever open.
		if (drawerLayout.isDrawerOpen(GravityCompat.END)) {
			drawerLayout.closeDrawer(GravityCompat.END);
		}
		drawerLayout.openDrawer(GravityCompat.START);
	}

	/**
	 * The end drawer holds the live channels menu and the profiles menu; only one is shown.
	 */
	public final void openEndMenu(int shownId, int hiddenId) {
		findViewById(shownId).setVisibility(View.VISIBLE);
		findViewById(hiddenId).setVisibility(View.GONE);
		if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
			drawerLayout.closeDrawer(GravityCompat.START);
		}
		drawerLayout.openDrawer(GravityCompat.END);
	}

	@Override
	public void openTvMenu() {
		openEndMenu(R.id.menu_right, R.id.menu_profiles);
	}

	@Override
	public void openProfiles() {
		openEndMenu(R.id.menu_profiles, R.id.menu_right);
	}

	@Override
	public void setMenuLocked(boolean locked) {
		// LOCKED_CLOSED closes any open drawer and blocks swipe opening.
		drawerLayout.setDrawerLockMode(locked ? DrawerLayout.LOCK_MODE_LOCKED_CLOSED : DrawerLayout.LOCK_MODE_UNLOCKED);
	}

	/**
	 * Called once the user's list is in the frame: the title and the menu selection follow it.
	 */
	@Override
	public void onSubscriptionReady() {
		setTitle("A MINHA LISTA", View.VISIBLE);
		EventBus.getDefault().postSticky(new MenuItemSelectedEvent(R.id.menu_mylist));
		closeMenu();
	}

	@Override
	public void closeMenu() {
		if (drawerLayout != null) {
			drawerLayout.closeDrawers();
		}
	}

	@Override
	public void setTitle(String title, int visibility) {
		titleText.setText(title);
		titleText.setVisibility(visibility);
	}

	@Override
	public void showFragment(Fragment f) {
		// Every shown fragment counts toward the interstitial threshold.
		Publicity.incrementAdCounter();
		EventBus.getDefault().post(new InterstitialCounterIncremented());
		// The menu is locked only while a ProgramasList is shown.
		setMenuLocked(f instanceof ProgramasList);
		showFragment2(f);
	}

	@Override
	public void openMyAccount() {
		showAreaPessoal();
	}
}
