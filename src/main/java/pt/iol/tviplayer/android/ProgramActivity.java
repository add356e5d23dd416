/*
 * Shows one program's page. onCreate puts the live-channel menu into the end drawer when the
 * layout has one, then reads the program id, season-episodes flag and season number from the
 * intent. It then loads the program details asynchronously. Only a 200 response with a body builds
 * the season-episodes or program fragment and sets the action bar title. A failure shows a toast,
 * and any other response leaves the frame empty.
 */
package pt.iol.tviplayer.android;

import android.os.Bundle;
import android.widget.Toast;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import pt.iol.iolservice2.android.new_models.NewProgramDetails;
import pt.iol.iolservice2.android.retrofit.client.APITVIPlayerV2;
import pt.iol.tviplayer.android.menus.MenuDireto;
import pt.iol.tviplayer.android.programas.ProgramFragment;
import pt.iol.tviplayer.android.utils.Utils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ProgramActivity extends CustomActivity {
    public String programId;
    /**
     * Reads the programDetails and seasonNumber fields, so it must run after both are set, as
     * onResponse does.
     */
    public final Fragment createFragment(boolean seasonEpisodes) {
        if (seasonEpisodes) {
            // Opened from a season rail: the list of that season's episodes.
            return pt.iol.tviplayer.android.programas.SeasonEpisodesFragment.newInstance(programId, programDetails, seasonNumber);
        }
        return ProgramFragment.newInstance(programId, programDetails, seasonNumber);
    }

    /**
     * This screen always shows a program, never a channel.
     */
    public boolean isChannel() {
        return false;
    }

    public void showFragment(Fragment f) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // Replaces whatever occupies the main frame. commitAllowingStateLoss lets it run from the
        // network callback even after state is saved.
        ft.replace(R.id.frameactivity, f);
        ft.commitAllowingStateLoss();
    }

    public DrawerLayout drawerLayout;
    public boolean seasonEpisodes = false;
    public String seasonNumber = null;
    public NewProgramDetails programDetails;

    @Override
    public boolean notifyInterstitialCounter() {
        // Only an open end drawer is handled here. Every other case goes to CustomActivity.
        if(drawerLayout != null && drawerLayout.isDrawerOpen(GravityCompat.END)) {
            drawerLayout.closeDrawers();
            return true;
        }
        return super.notifyInterstitialCounter();
    }

    public final void setupToolbar() {
        // The title is null until the details have loaded.
        String title = programDetails != null ? programDetails.getTitulo() : null;
        setupActionBar(title, true, v -> drawerLayout.openDrawer(GravityCompat.END));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.frameactivity);
        // The end drawer holds the live channels menu, opened from the action bar.
        drawerLayout = (DrawerLayout) findViewById(R.id.drawerlayout);
        // The menu is installed only when the layout contains the drawer.
        if (drawerLayout != null) {
            MenuDireto tvMenu = MenuDireto.newInstance();
            tvMenu.setOnClickListener((emissao, position) -> {
                drawerLayout.closeDrawers();
                // A tapped channel closes the drawer, then Utils checks access for that channel
                // id, with a dialog.
                Utils.checkAccessWithDialog(ProgramActivity.this, emissao.getId(), false, true);
            });
            getSupportFragmentManager().beginTransaction().replace(R.id.menu_right, tvMenu).commit();
        }
        programId = getIntent().getStringExtra("PROGRAM_ID");
        seasonEpisodes = getIntent().getBooleanExtra("SEASON_EPISODES", false);
        // Stays null when the extra is absent, and is handed as is to either fragment.
        seasonNumber = getIntent().getStringExtra("seasonNumber");
        // On Android, Retrofit delivers these callbacks on the main thread, so the fragment
        // transaction and toolbar setup in onResponse run there.
        APITVIPlayerV2.INSTANCE.loadProgramDetails(programId, new Callback<NewProgramDetails>() {
            @Override
            public void onFailure(Call call, Throwable error) {
                // The failure case only shows a long toast. No fragment is shown and the toolbar
                // is not set.
                Toast.makeText(getApplicationContext(), "N\u00e2o foi poss\u00edvel obter o programa selecionado", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onResponse(Call call, Response response) {
                // The 200 check is stricter than isSuccessful, which accepts any 2xx. A 204, for
                // example, fails here and the screen stays empty.
                if (response.isSuccessful() && response.body() != null && response.code() == 200) {
                    programDetails = (NewProgramDetails) response.body();
                    // programDetails is assigned just above, so createFragment and setupToolbar
                    // both see the loaded details.
                    showFragment(createFragment(seasonEpisodes));
                    setupToolbar();
                }
            }
        });
    }
}
