/*
 * Exercises the VOD player in Robolectric. openVod runs the VOD access check for v101 of program
 * p1 from a bare host activity and follows it to PlayerMobileActivity. It waits until the player
 * leaves IDLE or the screen starts another activity, the latter being the PIN gate. Tests share
 * the app's preferences through prefs, seeding or reading keys such as CAV_PROGRESS, pcav_updated,
 * _tviplayer_pcav and _tviplayer_cav around the screen's lifecycle. Profiles are saved with
 * Utils.saveCurrentProfile before openVod, so they are in place when the access check runs.
 */
package pt.iol.tviplayer.android.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.widget.EditText;

import com.jwplayer.pub.api.PlayerState;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import pt.iol.iolservice2.android.Backend;
import pt.iol.iolservice2.android.new_models.RecommendedItem;
import pt.iol.iolservice2.android.retrofit.client.APIFrontAPI;
import pt.iol.iolservice2.android.retrofit.models.responses.MultiProfilesResponse;
import pt.iol.tviplayer.android.PinVerificationActivity;
import pt.iol.tviplayer.android.PlayerMobileActivity;
import pt.iol.tviplayer.android.R;
import pt.iol.tviplayer.android.TVIPlayerApp;
import pt.iol.tviplayer.android.utils.Utils;

@RunWith(RobolectricTestRunner.class)
public class VodPlayerTest {

    @Rule
    public Backend backend = new Backend();

    /**
     * The tests rely on this being the store the app reads and writes: values put here before
     * openVod are what the player sees, and what it writes is read back here.
     */
    private final SharedPreferences prefs = Utils.getPreferences(RuntimeEnvironment.getApplication());

    private ActivityController<PlayerMobileActivity> openVod() {
        Activity home = Screens.host();
        // Starts the access check as an app screen would; Screens.player then requires the next
        // started activity to be PlayerActivity.
        Utils.checkVodAccess(home, "v101", "p1", false, false, false);
        ActivityController<PlayerMobileActivity> screen = Screens.player(home);
        // Ends when playback starts or when the player screen starts another activity.
        // parentalPinGate needs the second case, because a blocked VOD does not play until the PIN
        // is entered. After 10 s it returns without failing.
        Screens.until(() -> screen.get().vodFragment.player.getState() != PlayerState.IDLE
                || shadowOf(screen.get()).peekNextStartedActivity() != null);
        return screen;
    }

    /**
     * For "v101" this gives the server URL plus "/hls/v101.m3u8", the file the playlist item is
     * expected to carry.
     */
    private String stream(String id) {
        return backend.server.url() + "/hls/" + id + ".m3u8";
    }

    /** The VOD access check opens the player on the VOD's stream, from the position saved for resuming, used once. */
    @Test
    public void vodPlaysFromSavedPosition() {
        // Seeded before the screen opens: the player is expected to start from 600 and then drop
        // the key, which the last assertion checks.
        prefs.edit().putInt("CAV_PROGRESS", 600).commit();
        FragmentVideoVod vod = openVod().get().vodFragment;

        assertEquals(stream("v101"), vod.player.getPlaylistItem().getFile());
        assertEquals(PlayerState.PLAYING, vod.player.getState());
        // The check uses >= rather than equality because the looper keeps the clock moving after
        // the start position is applied.
        assertTrue(vod.player.getPosition() >= 600);
        assertFalse(prefs.contains("CAV_PROGRESS"));
    }

    /** The watched position is written when the player leaves the screen, and the continue-watching sync uploads it. */
    @Test
    public void progressIsWrittenForTheSync() {
        // The profile is signed in and saved before the player opens, so the progress belongs to
        // it and the sync has the tokens Screens.logIn stored.
        Utils.saveCurrentProfile(Screens.logIn(RuntimeEnvironment.getApplication(), "rui@example.com", "segredo2", "Rui"),
                RuntimeEnvironment.getApplication());
        ActivityController<PlayerMobileActivity> screen = openVod();
        // Runs 30 000 ms of looper time in 300 steps of 100 ms, so there is watched progress to
        // write.
        Screens.run(30_000);
        // Pausing the controller takes the player off screen, which is what writes the progress
        // and sets pcav_updated.
        screen.pause();

        assertTrue(prefs.getBoolean("pcav_updated", false));
        // The sync is started by hand; it counts as done once the pending _tviplayer_pcav entry is
        // gone, and _tviplayer_cav is then expected to list v101.
        TVIPlayerApp.getInstance().syncContinueWatching2();
        Screens.until(() -> !prefs.contains("_tviplayer_pcav"));
        assertTrue(prefs.getString("_tviplayer_cav", "").contains("v101"));
    }

    /** At the end of a VOD, reached by a seek during play, the first recommended item plays. */
    @Test
    public void nextRecommendedPlaysAtTheEnd() {
        FragmentVideoVod vod = openVod().get().vodFragment;
        Screens.run(1_000);
        // Seeking to 2 before the duration lets the player reach the end during the following 3
        // 000 ms of looper time.
        vod.player.seek(vod.player.getDuration() - 2);
        // The recommended list comes from the same backend, so its first item's id is the VOD the
        // player should switch to.
        String next = Backend.<List<RecommendedItem>>body(cb -> APIFrontAPI.INSTANCE.getRecommendedItems2("v101", cb)).get(0).getId();
        Screens.run(3_000);
        // Polls past the fixed 3 s in case the switch needs more looper time.
        Screens.until(() -> vod.player.getPlaylistItem().getFile().equals(stream(next)));
        assertEquals(stream(next), vod.player.getPlaylistItem().getFile());
        assertEquals(PlayerState.PLAYING, vod.player.getState());
    }

    /** Landscape puts the player fullscreen; back leaves fullscreen before it leaves the screen. */
    @Test
    public void fullscreenOnAndOff() {
        ActivityController<PlayerMobileActivity> screen = openVod();
        FragmentVideoVod vod = screen.get().vodFragment;

        // "+land" changes only the orientation qualifier; configurationChange delivers it to the
        // running activity as a rotation would.
        RuntimeEnvironment.setQualifiers("+land");
        screen.configurationChange();
        assertTrue(vod.isFullscreen);
        assertEquals(View.GONE, vod.stickyListView.getVisibility());

        // Back goes through the OnBackPressedDispatcher; isFinishing staying false shows that the
        // first back only leaves fullscreen.
        screen.get().getOnBackPressedDispatcher().onBackPressed();
        assertFalse(vod.isFullscreen);
        assertEquals(View.VISIBLE, vod.stickyListView.getVisibility());
        assertFalse(screen.get().isFinishing());
    }

    /** A VOD opened while the device is held in landscape still asks for portrait, not for the current orientation. */
    @Test
    public void vodOpenedInLandscapeAsksForPortrait() {
        // The qualifier is set before openVod, so the activity is created already in landscape.
        RuntimeEnvironment.setQualifiers("+land");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, openVod().get().getRequestedOrientation());
    }

    /** A VOD rated above the profile waits for the profile's PIN: a wrong PIN keeps it blocked, the right one plays it. */
    @Test
    public void parentalPinGate() {
        MultiProfilesResponse kids = Screens.logIn(RuntimeEnvironment.getApplication(), "ana@example.com", "segredo1", "Miúdos");
        // The profile's pct holds 2468 in Utils.encodeDigits form, so 2468 is the right PIN and
        // 1357 a wrong one.
        kids.setPct(Utils.encodeDigits("2468"));
        Utils.saveCurrentProfile(kids, RuntimeEnvironment.getApplication());
        ActivityController<PlayerMobileActivity> screen = openVod(); // rated AP12, the profile AP10
        FragmentVideoVod vod = screen.get().vodFragment;
        // The PIN screen is the activity the player started; building it from that intent gives it
        // the extras the player passed.
        Intent ask = shadowOf(screen.get()).getNextStartedActivity();
        assertEquals(PinVerificationActivity.class.getName(), ask.getComponent().getClassName());
        PinVerificationActivity pin = Robolectric.buildActivity(PinVerificationActivity.class, ask).setup().get();

        enter(pin, "1357");
        assertEquals(pin.getString(R.string.pin_incorrect_default), Screens.dialogMessage());
        assertFalse(pin.isFinishing());
        assertNotEquals(PlayerState.PLAYING, vod.player.getState());
        // The block view stays visible while the PIN is refused.
        assertEquals(View.VISIBLE, vod.blockView.getVisibility());

        enter(pin, "2468");
        // These checks follow the fourth digit with no wait in between.
        assertTrue(pin.isFinishing());
        assertEquals(PlayerState.PLAYING, vod.player.getState());
        assertEquals(View.GONE, vod.blockView.getVisibility());
    }

    /** Types the PIN; the fourth digit submits it. */
    private static void enter(PinVerificationActivity pin, String digits) {
        // The field order matters: character i of the PIN goes to field i.
        EditText[] fields = {pin.firstDigitField, pin.secondDigitField, pin.thirdDigitField, pin.fourthDigitField};
        for (int i = 0; i < 4; i++) {
            // substring(i, i + 1) takes one character, so digits must have at least four
            // characters or substring throws.
            fields[i].setText(digits.substring(i, i + 1));
        }
    }
}
