/*
 * Hosts playback on phones. onCreate picks a live fragment when a channel extra is present, else a
 * VOD fragment for an episode, else shows the error layout. Both back dispatchers route through
 * backPressedAction to handleBack and consumeBackPress. That path bumps the ad counter and posts
 * an InterstitialCounterIncremented event, which this activity receives while registered on the
 * EventBus between onStart and onStop. Then a fragment may consume the press; if none does, the
 * activity finishes. The static volleyService cache is cleared on create and on destroy.
 */
package pt.iol.tviplayer.android;

import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.window.OnBackInvokedCallback;
import android.window.OnBackInvokedDispatcher;

import androidx.activity.EdgeToEdge;
import androidx.activity.OnBackPressedCallback;
import androidx.activity.SystemBarStyle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.chartbeat.androidsdk.Tracker;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import pt.iol.iolservice2.android.IOLService2Volley;
import pt.iol.iolservice2.android.new_models.LiveItem;
import pt.iol.iolservice2.android.new_models.Multimedia;
import pt.iol.iolservice2.android.publicity.Publicity;
import pt.iol.tviplayer.android.events.InterstitialCounterIncremented;
import pt.iol.tviplayer.android.player.FragmentVideoLive;
import pt.iol.tviplayer.android.player.FragmentVideoVod;
import pt.iol.tviplayer.android.utils.EdgeToEdgeUtils;
import pt.iol.tviplayer.android.utils.Utils;

public class PlayerMobileActivity extends FragmentActivity {

    public FragmentVideoVod vodFragment;
    public FragmentVideoLive liveFragment;

    /**
     * Read from resource booleans. wideLayout is true when either flag is set: tablet_full false
     * and tablet_seven true gives tabletFullLayout false and wideLayout true.
     */
    public boolean tabletFullLayout, wideLayout;
    public Typeface primaryTypeface, secondaryTypeface;

    public Publicity pub;
    public final String className = PlayerMobileActivity.class.getSimpleName();
    /**
     * Static, so it is shared by every instance and reassigned in each onCreate. onDestroy depends
     * on onCreate having set it.
     */
    public static IOLService2Volley volleyService;

    /**
     * Both back callbacks call this single entry point, so the two dispatch paths behave the same.
     */
    public static void backPressedAction(PlayerMobileActivity a) {
        a.handleBack();
    }

    private void handleBack() {
        // An IllegalStateException from consuming or finishing is logged and swallowed, so it does
        // not escape the back callback.
        try {
            if (consumeBackPress())
                return;
            finish();
        } catch (IllegalStateException illegalStateException) {
            Log.e("TVI Player", "PlayerMobileActivity onBackPressed IllegalStateException", illegalStateException);
        }
    }

    public boolean isWideLayout() {
        return wideLayout;
    }

    /**
     * Reads the layout flags again from the resources, which can differ by screen configuration.
     */
    public void updateLayout() {
        tabletFullLayout = getResources().getBoolean(R.bool.tablet_full);
        wideLayout = tabletFullLayout || getResources().getBoolean(R.bool.tablet_seven);
    }

    public boolean consumeBackPress() {
        // The counter rises on every back press, including presses a fragment consumes below. With
        // EventBus's default posting thread mode, the subscriber below runs synchronously here,
        // before the fragments are asked.
        Publicity.incrementAdCounter();
        EventBus.getDefault().post(new InterstitialCounterIncremented());
        // The live fragment is asked only when the VOD fragment is absent or declines. A false
        // result makes handleBack finish the activity.
        if (vodFragment != null && vodFragment.handleBackPressed())
            return true;
        return liveFragment != null && liveFragment.exitFullscreenIfPlaying();
    }

    public void replaceFragment(Fragment f) {
        // commitAllowingStateLoss lets the replace run even after state is saved, at the cost that
        // the transaction may not survive a state restore.
        getSupportFragmentManager().beginTransaction().replace(R.id.frameactivity_bc, f).commitAllowingStateLoss();
    }

    /**
     * Platform callback used on Android 13+ for back dispatch. It goes to the same handler as the
     * AndroidX callback.
     */
    public OnBackInvokedCallback createBackInvokedCallback(boolean isEnabled) {
        return new OnBackInvokedCallback() {
            @Override
            public void onBackInvoked() {
                backPressedAction(PlayerMobileActivity.this);
            }
        };
    }

    /**
     * AndroidX callback whose initial enabled state is the argument.
     */
    public OnBackPressedCallback createBackPressedCallback(boolean isEnabled) {
        return new OnBackPressedCallback(isEnabled) {
            @Override
            public void handleOnBackPressed() {
                backPressedAction(PlayerMobileActivity.this);
            }
        };
    }

    @Override
    public void onCreate(Bundle savedInstanceState) { // edge-to-edge
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this, SystemBarStyle.auto(Color.parseColor("#F21A1C22"), Color.parseColor("#F21A1C22")), SystemBarStyle.auto(Color.TRANSPARENT, Color.TRANSPARENT));
        Log.i("PlayerMobileActivity", "Creating activity ...");
        setContentView(R.layout.frameactivity_bc_live);
        pub = new Publicity(this);
        // The singleton's cache is cleared when the player opens and again in onDestroy.
        volleyService = IOLService2Volley.getInstance(this);
        volleyService.clearCache();
        // Same computation as updateLayout.
        tabletFullLayout = getResources().getBoolean(R.bool.tablet_full);
        wideLayout = tabletFullLayout || getResources().getBoolean(R.bool.tablet_seven);
        primaryTypeface = Utils.getLightFont(this);
        secondaryTypeface = Utils.getClipFont(this);

        // The intent must carry extras, since bundle is dereferenced directly. The whole bundle is
        // passed on to whichever fragment is created.
        Bundle bundle = getIntent().getExtras();
        LiveItem liveItem = (LiveItem) bundle.getSerializable("CANALEMISSAO");
        Multimedia multimedia = (Multimedia) bundle.getSerializable("EPISODIO");
        boolean isAutoPlay = bundle.getBoolean("AUTO_PLAY", false);
        boolean isFullscreen = bundle.getBoolean("IS_FULLSCREEN", false);

        // When both extras are present the channel wins and the episode is ignored.
        if (liveItem != null) { // live program
            liveFragment = FragmentVideoLive.newInstance(bundle);
            replaceFragment(liveFragment);
        } else if (multimedia != null) { // vod program
            if(multimedia.isAoAlto()) {
                // A fixed portrait request keeps it portrait.
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            vodFragment = FragmentVideoVod.newInstance(multimedia, isAutoPlay, isFullscreen, bundle);
            replaceFragment(vodFragment);
        } else {
            // Neither extra present: no fragment is added, only the error layout is shown.
            LinearLayout errorLayout = findViewById(R.id.error_layout);
            errorLayout.setVisibility(View.VISIBLE);
        }

        // The AndroidX callback is tied to this activity's lifecycle. On API 33+ a platform
        // callback is also registered at default priority.
        getOnBackPressedDispatcher().addCallback(this, createBackPressedCallback(true));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getOnBackInvokedDispatcher().registerOnBackInvokedCallback(OnBackInvokedDispatcher.PRIORITY_DEFAULT, createBackInvokedCallback(true));
        }
    }

    @Override
    public void onDestroy() {
        Log.w("testeseekto", "destroy");
        volleyService.clearCache();
        super.onDestroy();
    }

    /**
     * Called only while registered, from onStart to onStop, so posts made while stopped reach no
     * handler here.
     */
    @Subscribe
    public void onInterstitialCounterIncremented(InterstitialCounterIncremented event) {
        Publicity.showInterstitialIfDue(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Must stay paired with the unregister in onStop, because EventBus throws if the same
        // subscriber is registered twice.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        // Each touch or key interaction is reported to the Chartbeat tracker.
        Tracker.userInteracted();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The bar icon appearance is applied again each time the window regains focus.
        if(hasFocus)
            EdgeToEdgeUtils.setLightSystemBarIcons(getWindow(), false, false);
    }
}
