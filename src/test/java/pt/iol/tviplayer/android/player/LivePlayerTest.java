package pt.iol.tviplayer.android.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.text.Html;

import com.jwplayer.pub.api.JWPlayer;
import com.jwplayer.pub.api.PlayerState;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pt.iol.iolservice2.android.Backend;
import pt.iol.tviplayer.android.R;
import pt.iol.tviplayer.android.utils.Utils;

@RunWith(RobolectricTestRunner.class)
public class LivePlayerTest {

    @Rule
    public Backend backend = new Backend();

    private FragmentVideoLive openLive(String channel) {
        Activity home = Screens.host();
        Utils.checkAccess(home, channel);
        FragmentVideoLive live = Screens.player(home).get().liveFragment;
        Screens.until(() -> live.liveChannelsRecyclerView != null && live.liveChannelsRecyclerView.getChildCount() == 3
                && live.timelineAdapter.getCount() > 0);
        return live;
    }

    /** The live access check opens the player on the channel's stream, with the day's timeline and the channels. */
    @Test
    public void liveChannelPlaysWithTimeline() {
        FragmentVideoLive live = openLive("TVI");

        JWPlayer player = live.playerView.getPlayer();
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

        live.liveChannelsRecyclerView.getChildAt(1).performClick();
        Screens.until(() -> player.getPlaylistItem().getFile().endsWith("CNN.m3u8"));
        assertEquals(backend.server.url() + "/hls/CNN.m3u8", player.getPlaylistItem().getFile());

        live.liveChannelsRecyclerView.getChildAt(2).performClick(); // a subscribers' channel, nobody signed in
        assertEquals(Html.fromHtml(live.getString(R.string.content_not_authorized_login)).toString(), Screens.dialogMessage());
        assertEquals(1, live.selectedChannelIndex);
        assertEquals(backend.server.url() + "/hls/CNN.m3u8", player.getPlaylistItem().getFile());
        assertEquals(PlayerState.PLAYING, player.getState());
    }
}
