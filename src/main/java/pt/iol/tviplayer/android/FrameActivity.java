/*
 * Shows the details screen for one program, whose id, a flag and a season number come from the
 * launching intent. onCreate asks the API for the program details asynchronously. Only a
 * successful response with HTTP 200 and a body stores the details, puts the phone or tablet
 * program fragment into the frame and then sets up the action bar. On tablets the screen is also
 * locked to landscape, and a right-hand drawer holding the live-channel menu is built at once,
 * before any response arrives. The back button closes that drawer before leaving the screen.
 */
package pt.iol.tviplayer.android;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import pt.iol.iolservice2.android.new_models.NewProgramDetails;
import pt.iol.iolservice2.android.retrofit.client.APITVIPlayerV2;
import pt.iol.tviplayer.android.menus.MenuDireto;
import pt.iol.tviplayer.android.programas.ProgramFragment;
import pt.iol.tviplayer.android.programas.ProgramTabletFragment;
import pt.iol.tviplayer.android.utils.TextViewRegular;
import pt.iol.tviplayer.android.utils.Utils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FrameActivity extends CustomActivity {


    private String programaId;
    private NewProgramDetails programDetails;
    /**
     * Assigned only in setMenu, which runs only on tablets, so it stays null on phones.
     */
    private DrawerLayout drawerLayout;
    /**
     * Read from the "SEASON_EPISODES" extra. When true, phones hide the share button, and tablets
     * hide the logo, search and TV-menu buttons and centre the title.
     */
    private boolean watchFirst = false;
    private String seasonNumber = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (isTablet()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        setContentView(R.layout.frameactivity);

        programaId = getIntent().getStringExtra("PROGRAM_ID");
        watchFirst = getIntent().getBooleanExtra("SEASON_EPISODES", false);
        seasonNumber = getIntent().getStringExtra("seasonNumber");

        // The callback runs after onCreate has returned, so setMenu below has already run by the
        // time the fragment is added. A non-200 status or an empty body leaves the frame empty
        // with no message; only a transport failure shows the toast.
        APITVIPlayerV2.INSTANCE.loadProgramDetails(programaId, new Callback<NewProgramDetails>() {
            @Override
            public void onResponse(Call<NewProgramDetails> call, Response<NewProgramDetails> response) {
                if ((response.isSuccessful())) {
                    if (response.body() != null && response.code() == 200) {
                        programDetails = response.body();
                        // The fragment is placed before the action bar is configured, and both
                        // need programDetails, which is set just above.
                        performTransaction(getFragment(watchFirst));
                        setActionBar();
                    }
                }
            }

            @Override
            public void onFailure(Call<NewProgramDetails> call, Throwable t) {
                Toast.makeText(getApplicationContext(), "N\u00e2o foi poss\u00edvel obter o programa selecionado", Toast.LENGTH_LONG).show();
            }
        });

        if (isTablet()) {
            setMenu();
        }
    }

    @Override
    public void onBackPressed() {
        if (drawerLayout != null && drawerLayout.isDrawerOpen(Gravity.END)) {
            drawerLayout.closeDrawers();
            return;
        }
        super.onBackPressed();
    }

    /**
     * Tablets pass a null title, so only phones show the program title in the bar.
     */
    private void setActionBar() {
        String title = null;
        if (!isTablet() && programDetails != null) {
            title = programDetails.getTitulo();
        }

        setupActionBar(title, true, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.openDrawer(Gravity.END);
            }
        });


        if (!isTablet()) {

            final Button buttonPartilhar = findButton(R.id.buttonPartilhar);

            if (buttonPartilhar != null) {
                if (watchFirst) {
                    buttonPartilhar.setVisibility(View.GONE);
                } else {
                    buttonPartilhar.setVisibility(View.VISIBLE);
                    buttonPartilhar.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // This re-checks the state when the button is tapped, because the
                            // listener outlives this call.
                            if (programaId != null && !watchFirst) {
                                Utils.partilhaPrograma(FrameActivity.this, programaId, programDetails);
                            }
                        }
                    });
                }
            }
        }  else if (isTablet() && watchFirst){
            ImageView tvi = (ImageView) findViewById(  R.id.ac_logotipo  );
            Button pesquisar = (Button) findViewById( R.id.buttonPesquisar );
            Button menuTV = (Button) findViewById( R.id.buttonMenuTV );

            if (tvi != null){
                tvi.setVisibility(View.GONE);
            }

            if (pesquisar != null) {
                pesquisar.setVisibility(View.GONE);
            }

            if (menuTV != null) {
                menuTV.setVisibility(View.GONE);
            }

            TextViewRegular tt = (TextViewRegular) findViewById( R.id.actionbar2_title );

            // Center the title once the side buttons are hidden
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tt.getLayoutParams();
            params.removeRule( RelativeLayout.LEFT_OF );
            params.removeRule( RelativeLayout.RIGHT_OF );
            // The value -1 is RelativeLayout.TRUE, which turns the rule on.
            params.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
            tt.setLayoutParams(params);

        }
    }


    /**
     * commitAllowingStateLoss lets this run from the network callback even after the activity has
     * saved its state, without an IllegalStateException; the cost is that such a change may not
     * survive a restore.
     */
    public void performTransaction(Fragment fragment) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();        
        ft.replace(R.id.frameactivity, fragment);
        ft.commitAllowingStateLoss();
    }



    private Fragment getFragment(boolean watchFirst) {
        if (isTablet()) {
            return ProgramTabletFragment.getInstance(programaId, programDetails, seasonNumber);
        } else {
            return ProgramFragment.newInstance(programaId, programDetails, seasonNumber);
        }
    }

    /**
     * Configures the right-edge drawer with a transparent scrim and a shadow view that fades in
     * with the slide. It also installs the live-channel menu in the drawer's container.
     */
    private void setMenu() {
        drawerLayout = (DrawerLayout) findViewById(R.id.drawerlayout);
        if (drawerLayout != null) {
            drawerLayout.setScrimColor(getResources().getColor(R.color.transparente));
            drawerLayout.setDrawerShadow(R.drawable.shadowleft, Gravity.END);
            drawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {

                @Override
                public void onDrawerStateChanged(int i) {

                }

                @Override
                public void onDrawerSlide(View arg0, float arg1) {
                    // The shadow view may be missing from the layout, in which case the slide
                    // effect is skipped.
                    if (findViewById(R.id.frameshadow) == null) {
                        return;
                    }
                    // Alpha is half the slide offset, so a drawer that is 0.6 open gives an alpha
                    // of 0.3. At offset 0 the view is hidden entirely.
                    findViewById(R.id.frameshadow).setAlpha(arg1 / 2);
                    if (arg1 == 0) {
                        findViewById(R.id.frameshadow).setVisibility(View.GONE);
                    } else {
                        findViewById(R.id.frameshadow).setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onDrawerOpened(View arg0) {
                    findViewById(R.id.frameshadow).setVisibility(View.VISIBLE);
                }

                @Override
                public void onDrawerClosed(View arg0) {
                    findViewById(R.id.frameshadow).setVisibility(View.GONE);
                }
            });
        }
        MenuDireto tvMenu = MenuDireto.newInstance();
        // Picking a channel closes the drawer first, then checks access to that channel's id
        // before playing it.
        tvMenu.setOnClickListener((emissao, position) -> {
            drawerLayout.closeDrawers();
            Utils.checkAccessWithDialog(FrameActivity.this, emissao.getId(), false, true);
        });
        getSupportFragmentManager().beginTransaction().replace(R.id.menu_right, tvMenu).commit();
    }
}
