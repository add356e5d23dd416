/*
 * Tests the main screen: its drawers, menu entries, consent and permission on first launch,
 * profiles, the premium check, the live menu, and the interstitial counter. Interstitial state in
 * `Publicity` and the current user in `UserService` are static, so `fresh` resets them before and
 * after every test. The helpers wait on the main looper. `main()` waits for the first content
 * fragment. `started` drains started activities until one of the wanted class appears. `run` draws
 * frames between idles, and `frame` reports which fragment ends up shown.
 */
package pt.iol.tviplayer.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pt.iol.tviplayer.android.AccountSteps.until;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;

import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.interstitial.InterstitialAd;

import java.time.Duration;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import backend.BackendServer;
import pt.iol.iolservice2.android.Backend;
import pt.iol.iolservice2.android.UserService;
import pt.iol.iolservice2.android.model.tvi.CanalEmissao;
import pt.iol.iolservice2.android.new_models.LiveItem;
import pt.iol.iolservice2.android.publicity.Publicity;
import pt.iol.iolservice2.android.retrofit.client.APIMultiProfileClient;
import pt.iol.tviplayer.android.about.FaqFragment;
import pt.iol.tviplayer.android.about.SupportFragment;
import pt.iol.tviplayer.android.events.ConsentReceivedEvent;
import pt.iol.tviplayer.android.guiatv.GuiaTVActivity;
import pt.iol.tviplayer.android.menus.MenuPrincipal;
import pt.iol.tviplayer.android.pesquisa.PesquisaSmartphone;
import pt.iol.tviplayer.android.programas.ProgramasCanal;
import pt.iol.tviplayer.android.programas.ProgramasList;
import pt.iol.tviplayer.android.store.StoreActivity;
import pt.iol.tviplayer.android.utils.Utils;
import pt.iol.tviplayer.android.videos.PopularesOuUltimasSmartphone;
import pt.iol.tviplayer.android.videos.UltimosGrid;

/**
 * The main screen as the splash opens it.
 */
@RunWith(RobolectricTestRunner.class)
public class MainSmartphoneTest {

    /**
     * A fresh backend per test. The live-menu test stops and replaces its server.
     */
    @Rule
    public Backend backend = new Backend();

    /**
     * Set only through `onConsent`, and only while this test instance is registered on the default
     * EventBus.
     */
    private boolean consented;

    @Before
    @After
    public void fresh() {
        // Resetting before and after keeps one test's counter, ad or user from changing another's
        // assertions, several of which expect the counter at 0.
        UserService.currentUser = null;
        Publicity.adCounter = 0;
        Publicity.interstitialAd = null;
        Publicity.interstitialReady = false;
    }

    static MainSmartphone main() {
        // Built, set up and made visible. It waits for a fragment in `R.id.frame`, which is added
        // only after looper work.
        MainSmartphone main = Robolectric.buildActivity(MainSmartphone.class).setup().visible().get();
        until(() -> main.getSupportFragmentManager().findFragmentById(R.id.frame) != null);
        return main;
    }

    /** The next activity of class cls that a started (others, such as the permission prompt, skipped). */
    static Intent started(Activity a, Class<?> cls) {
        // A one-element array holds the match, because the lambda cannot assign a local variable.
        Intent[] found = new Intent[1];
        until(() -> {
            // Each poll consumes one started intent. Non-matching ones, including intents without
            // a component such as VIEW intents, are dropped for good.
            Intent i = shadowOf(a).getNextStartedActivity();
            found[0] = i != null && i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName()) ? i : null;
            return found[0] != null;
        });
        return found[0];
    }

    /** Runs the looper, drawing a's frames as a display would (the drawers slide while drawn). */
    static void run(Activity a, long ms) {
        // Steps of 50 ms, each drawing once and then idling, so 1000 ms gives 20 steps; 1010 ms
        // would give 21.
        for (long t = 0; t < ms; t += 50) {
            // The canvas size does not matter; the draw only has to run.
            a.getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    static Class<?> frame(MainSmartphone main) {
        // Two seconds leaves time for fragment transactions and drawer slides to finish before the
        // frame's fragment is read.
        run(main, 2000);
        return main.getSupportFragmentManager().findFragmentById(R.id.frame).getClass();
    }

    /** Makes an interstitial due (the 8th count) and ready; showing it dismisses it. */
    static void adDue() {
        // At 7, the next counted action is the eighth, which the app treats as due.
        Publicity.adCounter = 7;
        Publicity.interstitialReady = true;
        // A fake ad that keeps the callback it is given. `show` dismisses at once, so the action
        // that follows dismissal runs within the same click.
        Publicity.interstitialAd = new InterstitialAd() {
            FullScreenContentCallback callback;

            public void setImmersiveMode(boolean immersiveMode) {
            }

            public void setFullScreenContentCallback(FullScreenContentCallback callback) {
                this.callback = callback;
            }

            public void show(Activity activity) {
                if (callback != null) callback.onAdDismissedFullScreenContent();
            }
        };
    }

    @Subscribe
    public void onConsent(ConsentReceivedEvent event) {
        consented = true;
    }

    @Test
    public void shellOpensTheDrawersFromTheActionBar() {
        MainSmartphone main = main();
        assertEquals(PopularesOuUltimasSmartphone.class, frame(main));
        // The profiles block stays hidden here, where no one has logged in.
        assertEquals(View.GONE, main.findViewById(R.id.blockViewProfiles).getVisibility());
        main.findViewById(R.id.buttonMenu).performClick();
        run(main, 1000);
        assertTrue(main.drawerLayout.isDrawerOpen(GravityCompat.START));
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.menu_left) instanceof MenuPrincipal);
        // The TV button closes the left drawer and opens the right one.
        main.findViewById(R.id.buttonMenuTV).performClick();
        run(main, 1000);
        assertFalse(main.drawerLayout.isDrawerOpen(GravityCompat.START));
        assertTrue(main.drawerLayout.isDrawerOpen(GravityCompat.END));
        assertEquals(View.GONE, main.findViewById(R.id.menu_profiles).getVisibility());
        // back with a drawer open only closes it, and does not count toward an interstitial
        main.getOnBackPressedDispatcher().onBackPressed();
        run(main, 1000);
        assertFalse(main.drawerLayout.isDrawerOpen(GravityCompat.END));
        assertEquals(0, Publicity.adCounter);
        assertFalse(main.isFinishing());
    }

    @Test
    public void firstLaunchAsksConsentAndTheNotificationPermissionOnce() {
        // Registering before `main()` keeps the consent event from being posted before anyone
        // listens.
        EventBus.getDefault().register(this);
        MainSmartphone main = main();
        // The first activity started is the notification-permission request.
        Intent ask = shadowOf(main).getNextStartedActivity();
        assertEquals("android.permission.POST_NOTIFICATIONS", ask.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES")[0]);
        until(() -> consented);
        EventBus.getDefault().unregister(this);
        assertTrue(Utils.getPreferences(main).getBoolean("consent", false));
        assertEquals(View.GONE, main.findViewById(R.id.blockView).getVisibility());
        assertTrue(main.createBannerAd("hp", "hp", true, -1, null) != null);
        // A second main screen starts nothing, so both questions are asked once.
        assertNull(shadowOf(main()).getNextStartedActivity());
    }

    @Test
    public void severalProfilesOpenThePicker() {
        MainSmartphone main = AccountSteps.login("ana@example.com", "segredo1");
        // The picker receives the account's two profiles in the "profiles" extra.
        assertEquals(2, started(main, MultiProfileActivity.class).getParcelableArrayListExtra("profiles").size());
    }

    @Test
    public void oneProfileIsSavedAndNoneLeavesTheScreenUsable() {
        MainSmartphone main = AccountSteps.login("rui@example.com", "segredo2");
        SharedPreferences prefs = Utils.getPreferences(main);
        // With a single profile no picker appears, and that profile is stored as current.
        until(() -> prefs.getString("currentProfile", "").contains("2003"));
        main.findViewById(R.id.button_fotoperfil).performClick();
        run(main, 1000);
        assertEquals(View.VISIBLE, main.findViewById(R.id.menu_profiles).getVisibility());
        String bearer = "Bearer " + prefs.getString("accessToken", "");
        // Deletes the only profile on the server. A new main screen must then hide the profiles
        // block, leaving the screen usable with no profile.
        Backend.body(cb -> APIMultiProfileClient.getInstance().deleteProfile2(bearer, "2003", cb));
        MainSmartphone next = main();
        until(() -> next.findViewById(R.id.blockViewProfiles).getVisibility() == View.GONE);
    }

    @Test
    public void premiumStatusIsCheckedAfterTheSplashAtMostOncePerInterval() {
        MainSmartphone main = AccountSteps.login("rui@example.com", "segredo2");
        Utils.getPreferences(main).edit().putBoolean("consent", true).commit();
        UserService.setSubscribed(false);
        // The splash starts the main screen, and that main screen runs the check which sets the
        // user as subscribed and stops banners.
        Splashscreen splash = Robolectric.buildActivity(Splashscreen.class).setup().get();
        MainSmartphone next = Robolectric.buildActivity(MainSmartphone.class, started(splash, MainSmartphone.class)).setup().get();
        until(UserService::isSubscribed);
        assertNull(next.createBannerAd("hp", "hp", true, -1, null));
        // The flag is cleared again. A main screen built right after does not recheck within the
        // interval, so it is still false after a second.
        UserService.setSubscribed(false);
        MainSmartphone again = main();
        until(() -> again.findViewById(R.id.blockViewProfiles).getVisibility() == View.GONE);
        run(again, 1000);
        assertFalse(UserService.isSubscribed());
    }

    @Test
    public void searchAndBackCountTowardTheInterstitial() {
        MainSmartphone main = main();
        // Opening search counts once toward the interstitial.
        main.findViewById(R.id.buttonPesquisar).performClick();
        started(main, PesquisaSmartphone.class);
        assertEquals(1, Publicity.adCounter);
        adDue();
        main.findViewById(R.id.buttonPesquisar).performClick();
        assertEquals(0, Publicity.adCounter); // shown, then search opens as it is dismissed
        started(main, PesquisaSmartphone.class);
        adDue();
        // Back with an interstitial due shows it, resets the counter and finishes the screen.
        main.getOnBackPressedDispatcher().onBackPressed();
        assertEquals(0, Publicity.adCounter);
        assertTrue(main.isFinishing());
    }

    @Test
    public void menuEntriesOpenTheirScreens() {
        MainSmartphone main = main();
        View menu = main.mainMenu.rootView;
        // Parallel arrays: clicking `ids[i]` must put `shown[i]` in the frame.
        int[] ids = {R.id.menu_ultimos, R.id.menu_programasaz, R.id.menu_support, R.id.menu_perguntas, R.id.menu_populares};
        Class<?>[] shown = {UltimosGrid.class, ProgramasCanal.class, SupportFragment.class, FaqFragment.class, PopularesOuUltimasSmartphone.class};
        for (int i = 0; i < ids.length; i++) {
            menu.findViewById(ids[i]).performClick();
            assertEquals(shown[i], frame(main));
        }
        menu.findViewById(R.id.menu_pesquisa).performClick();
        started(main, PesquisaSmartphone.class);
        menu.findViewById(R.id.menu_loja).performClick();
        started(main, StoreActivity.class);
        menu.findViewById(R.id.menu_guiatv).performClick();
        started(main, GuiaTVActivity.class);
        menu.findViewById(R.id.menu_canais).performClick();
        // The live-channel entry passes the channel's LiveItem to the player under "CANALEMISSAO".
        assertEquals("554a58200cf203057812d86b", ((LiveItem) started(main, PlayerActivity.class).getSerializableExtra("CANALEMISSAO")).getId());
        until(() -> main.mainMenu.destaquesView.destaquesLayout.getChildCount() == 2); // the highlighted programs
        menu.findViewById(R.id.menu_terms).performClick();
        // The terms intent is read directly: it has no component, so `started` would drop it.
        assertEquals("https://www.player.example/termos-e-condicoes", shadowOf(main).getNextStartedActivity().getDataString());
        // logged out, my list and my account ask to log in or register
        menu.findViewById(R.id.menu_mylist).performClick();
        // Logged out, "my list" opens a dialog whose login button starts the login screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.loginButton).performClick();
        started(main, LoginActivity.class);
        menu.findViewById(R.id.menu_ultimos).performClick();
        menu.findViewById(R.id.menu_myaccount).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.registerButton).performClick();
        started(main, RegisterActivity.class);
        menu.findViewById(R.id.menu_populares).performClick(); // POPULARES still opens after that dialog
        assertEquals(PopularesOuUltimasSmartphone.class, frame(main));
        // the "Programas CNN" link of the programs block; a channel row from the channels feed
        main.mainMenu.destaquesView.getChildAt(2).performClick();
        assertEquals(ProgramasCanal.class, frame(main));
        ViewGroup rows = menu.findViewById(R.id.menu_layout);
        // The second-to-last row of the menu layout is a channel row; its tag holds the channel.
        View channel = rows.getChildAt(rows.getChildCount() - 2);
        assertTrue(channel.getTag() instanceof CanalEmissao);
        channel.performClick();
        assertEquals(ProgramasList.class, frame(main));
        // The login row opens the login screen and finishes the main screen.
        menu.findViewById(R.id.login_layout).performClick();
        started(main, LoginActivity.class);
        assertTrue(main.isFinishing());
    }

    @Test
    public void liveMenuRetriesAfterAnErrorAndOpensALive() throws Exception {
        // With the server stopped, the live menu fails to load and shows its error layout with the
        // service message.
        backend.server.stop();
        MainSmartphone main = main();
        View tv = main.tvMenu.getView();
        until(() -> tv.findViewById(R.id.errorlayout).getVisibility() == View.VISIBLE);
        assertEquals(main.getString(R.string.service_message), ((TextView) tv.findViewById(R.id.errormessage)).getText().toString());
        // A new server gets a new URL, so the system property is updated before retrying.
        backend.server = BackendServer.start();
        System.setProperty("backend.url", backend.server.url());
        tv.findViewById(R.id.errorrefresh).performClick();
        until(() -> main.tvMenu.getListAdapter() != null);
        assertEquals(View.GONE, tv.findViewById(R.id.errorlayout).getVisibility());
        ListView list = main.tvMenu.getListView();
        assertEquals(4, list.getAdapter().getCount()); // three lives and the guide row
        // The row's view comes from the adapter itself, so the click goes through the list's item
        // listener as a real tap would.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        started(main, PlayerActivity.class);
    }
}
