/*
 * Drives the live player in Robolectric against the Backend rule's server. Each test starts the
 * live access check from a bare host activity and follows it through Screens.player to the live
 * fragment. It then waits until the channel strip shows three children and the timeline holds
 * entries. Assertions read the JW player's playlist file and state, the switcher's selected index
 * and the access dialog's message. The tablet test binds the day the phone adapter already loaded,
 * so it relies on openLive having waited for a non-empty timeline.
 */
package pt.iol.tviplayer.android.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.text.Html;
import android.view.View;
import android.widget.FrameLayout;

import com.jwplayer.pub.api.JWPlayer;
import com.jwplayer.pub.api.PlayerState;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pt.iol.iolservice2.android.Backend;
import pt.iol.iolservice2.android.model.tvi.Emissao;
import pt.iol.tviplayer.android.R;
import pt.iol.tviplayer.android.adapters.DiretoTimelineTabletAdapter;
import pt.iol.tviplayer.android.utils.Utils;

@RunWith(RobolectricTestRunner.class)
public class LivePlayerTest {

    @Rule
    public Backend backend = new Backend();

    /**
     * Returns once the channel strip has exactly three laid-out children and the timeline has at
     * least one item. Screens.until gives up after 10 s without failing, so a slow load surfaces
     * later as a failed assertion or an exception.
     */
    private FragmentVideoLive openLive(String channel) {
        Activity home = Screens.host();
        Utils.checkAccess(home, channel);
        // Screens.player asserts that the started intent targets PlayerActivity, then builds the
        // PlayerMobileActivity that the trampoline starts.
        FragmentVideoLive live = Screens.player(home).get().liveFragment;
        // The null check comes first because the recycler view may not be bound yet when polling
        // starts.
        Screens.until(() -> live.liveChannelsRecyclerView != null && live.liveChannelsRecyclerView.getChildCount() == 3
                && live.timelineAdapter.getCount() > 0);
        return live;
    }

    /** The live access check opens the player on the channel's stream, with the day's timeline and the channels. */
    @Test
    public void liveChannelPlaysWithTimeline() {
        FragmentVideoLive live = openLive("TVI");

        JWPlayer player = live.playerView.getPlayer();
        // The expected file is the server URL plus "/hls/" plus the channel plus ".m3u8", so "TVI"
        // gives url/hls/TVI.m3u8.
        assertEquals(backend.server.url() + "/hls/TVI.m3u8", player.getPlaylistItem().getFile());
        assertEquals(PlayerState.PLAYING, player.getState());
        assertTrue(live.timelineAdapter.getCount() > 0);
        assertEquals(3, live.liveChannelsRecyclerView.getAdapter().getItemCount());
    }

    /** A channel picked in the switcher is checked again: a free one plays, a refused one shows its dialog and the current one goes on. */
    @Test
    public void channelSwitcherChecksAccess() {
        FragmentVideoLive live = openLive("TVI");
        JWPlayer player = live.playerView.getPlayer();

        // The access check answers asynchronously, so the test polls the playlist file until it
        // ends in CNN.m3u8 before asserting the full URL.
        live.liveChannelsRecyclerView.getChildAt(1).performClick();
        Screens.until(() -> player.getPlaylistItem().getFile().endsWith("CNN.m3u8"));
        assertEquals(backend.server.url() + "/hls/CNN.m3u8", player.getPlaylistItem().getFile());

        live.liveChannelsRecyclerView.getChildAt(2).performClick(); // a subscribers' channel, nobody signed in
        // Html.fromHtml strips the string resource's markup so that it compares with the dialog's
        // plain message; dialogMessage first waits past the progress dialog.
        assertEquals(Html.fromHtml(live.getString(R.string.content_not_authorized_login)).toString(), Screens.dialogMessage());
        // The index stays at 1, the channel already playing, so the switcher does not move to the
        // refused channel.
        assertEquals(1, live.selectedChannelIndex);
        assertEquals(backend.server.url() + "/hls/CNN.m3u8", player.getPlaylistItem().getFile());
        assertEquals(PlayerState.PLAYING, player.getState());
    }

    /** The tablet's timeline binds the same day: the selected card shows its bar, the others their strip. */
    @Test
    public void theTabletTimelineBindsItsCards() {
        FragmentVideoLive live = openLive("TVI");
        List<Emissao> day = new ArrayList<>();
        // Copies the phone adapter's items so that the tablet adapter binds exactly the same day.
        for (int i = 0; i < live.timelineAdapter.getCount(); i++) day.add(live.timelineAdapter.getItem(i));
        DiretoTimelineTabletAdapter tablet = new DiretoTimelineTabletAdapter(live.requireActivity(), day, 0, true);
        FrameLayout parent = new FrameLayout(live.requireActivity());

        // A null convertView inflates each card fresh, so the selected and the other card never
        // share a recycled view; the test treats position 0 as the selected card.
        View selected = tablet.getView(0, null, parent);
        assertEquals(View.VISIBLE, selected.findViewById(R.id.dtlc_progressbar).getVisibility());
        assertEquals(View.VISIBLE, selected.findViewById(R.id.dltc_progresslayout).getVisibility());
        assertEquals(View.GONE, selected.findViewById(R.id.dtlc_strip).getVisibility());
        View other = tablet.getView(1, null, parent);
        assertEquals(View.GONE, other.findViewById(R.id.dtlc_progressbar).getVisibility());
        assertEquals(View.VISIBLE, other.findViewById(R.id.dtlc_strip).getVisibility());
    }
}
