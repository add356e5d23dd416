package pt.iol.tviplayer.android.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.Html;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pt.iol.iolservice2.android.Backend;
import pt.iol.tviplayer.android.PlayerActivity;
import pt.iol.tviplayer.android.R;
import pt.iol.tviplayer.android.player.Screens;

/** The rights check before the live and VOD players: each refusal code's dialog, and what falls through to play. */
@RunWith(RobolectricTestRunner.class)
public class AccessCheckTest {

    @Rule
    public Backend backend = new Backend();

    private static final String[] CODES = {"100", "101", "200", "201", "300"};
    private static final int[] MESSAGES = {R.string.content_not_authorized_geoblock0, R.string.content_not_authorized_geoblock1,
            R.string.content_not_authorized_login, R.string.content_not_authorized_subscribe, R.string.content_not_authorized_block};

    /** Each refusal code shows its own dialog, for a channel and for a VOD, and no player opens. */
    @Test
    public void refusalCodesShowTheirDialogs() {
        Activity home = Screens.host();
        for (int i = 0; i < CODES.length; i++) {
            String expected = Html.fromHtml(home.getString(MESSAGES[i])).toString();
            backend.server.setRights("TVI", CODES[i]);
            Utils.checkAccess(home, "TVI");
            assertEquals("live " + CODES[i], expected, Screens.dialogMessage());

            backend.server.setRights("v101", CODES[i]);
            Utils.checkVodAccess(home, "v101", "p1", false, false, false);
            assertEquals("vod " + CODES[i], expected, Screens.dialogMessage());
        }
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    /** A refusal with any other code falls through to the player, as the app has it. */
    @Test
    public void otherRefusalFallsThroughToPlay() {
        Activity home = Screens.host();
        backend.server.setRights("TVI", "999");
        Utils.checkAccess(home, "TVI");
        Screens.until(() -> shadowOf(home).peekNextStartedActivity() != null);
        Intent live = shadowOf(home).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), live.getComponent().getClassName());
        assertNotNull(live.getSerializableExtra("CANALEMISSAO"));

        backend.server.setRights("v101", "999");
        Utils.checkVodAccess(home, "v101", "p1", false, false, false);
        Screens.until(() -> shadowOf(home).peekNextStartedActivity() != null);
        assertNotNull(shadowOf(home).getNextStartedActivity().getSerializableExtra("EPISODIO"));
    }
}
