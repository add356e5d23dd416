/*
 * Hosts the TV guide screen: a horizontal bar of the channels from Utils.getGridChannels, and one
 * GrelhaViewPager showing the chosen channel's days. The starting channel index comes from the
 * intent extra atualPosition, 0 by default; an index past the end shows an error dialog instead of
 * the bar and the guide. Clicking a different channel records its index and replaces the guide
 * fragment.
 */
package pt.iol.tviplayer.android.guiatv;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import pt.iol.iolservice2.android.model.tvi.CanalEmissao;
import pt.iol.tviplayer.android.CustomActivity;
import pt.iol.tviplayer.android.R;
import pt.iol.tviplayer.android.adapters.CanaisRecyclerAdapter;
import pt.iol.tviplayer.android.utils.EdgeToEdgeUtils;
import pt.iol.tviplayer.android.utils.Utils;

public class GuiaTVActivity extends CustomActivity {

	DrawerLayout drawerLayout;
	RecyclerView channelsRecycler;
	CanaisRecyclerAdapter channelsAdapter;
	
	List<CanalEmissao> canais;
	int currentPosition = 0;

    @Override
    public boolean notifyInterstitialCounter() {
        // While the end-side drawer is open, this closes it and returns true instead of delegating
        // to the superclass.
        if (drawerLayout != null && drawerLayout.isDrawerOpen(Gravity.END)) {
            drawerLayout.closeDrawers();
            return true;
        }
        return super.notifyInterstitialCounter();
    }

	private void showGrelha(CanalEmissao canal) {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		// Replace keeps a single guide fragment in the container, each one built by newInstance
		// for its channel.
		ft.replace(R.id.framelayout_view, GrelhaViewPager.newInstance(canal));
		ft.commit();
	}
	
	private void setupChannels() {
		channelsRecycler = findViewById(R.id.recycler_view_channels);

		// If the layout has no channel list, the bar is skipped, but onCreate still shows the
		// guide.
		if (channelsRecycler == null) {
			return;
		}

		LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
		channelsRecycler.setLayoutManager(layoutManager);

		EdgeToEdgeUtils.applySelectivePadding(channelsRecycler, false, true, true);

		channelsAdapter = new CanaisRecyclerAdapter(this, canais, currentPosition, this.isTablet(), positionClicked -> {
			// Returns false for the channel already shown, so the guide is not rebuilt; returns
			// true after switching.
			if (currentPosition == positionClicked) {
				return false;
			}

			currentPosition = positionClicked;
			showGrelha(canais.get(positionClicked));
			return true;
		});

		channelsRecycler.setAdapter(channelsAdapter);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_guiatv);

		EdgeToEdgeUtils.applyStatusBarPadding(findViewById(R.id.actionbar_layout), false);

		if (getIntent() != null && getIntent().getExtras() != null) {
			currentPosition = getIntent().getExtras().getInt("atualPosition", 0);
		}

		setupActionBar(getResources().getString(R.string.guiatv), true, new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (drawerLayout != null) {
					drawerLayout.openDrawer(Gravity.END);
				}
			}
		});
		
		canais = Utils.getGridChannels();
		if (currentPosition < canais.size()) {
			this.setupChannels();
			this.showGrelha(canais.get(currentPosition));
        } else {
        	Utils.showErrorDialog(this, getResources().getString(R.string.service_message));
        }
	}
}
