/*
 * Drives the latest-videos screen against the test backend: it opens the screen from the menu and
 * checks the first channel's paged list with its ad cells. It then switches to the second channel,
 * checks that list, and taps a video to check which one the player gets.
 */
package pt.iol.tviplayer.android.videos;

import static org.junit.Assert.*;
import static pt.iol.tviplayer.android.AccountSteps.until;
import static pt.iol.tviplayer.android.videos.ContentSteps.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import pt.iol.iolservice2.android.Backend;
import pt.iol.iolservice2.android.new_models.Multimedia;
import pt.iol.tviplayer.android.MainSmartphone;
import pt.iol.tviplayer.android.R;

/** "Últimos" from the main menu: the latest videos of one channel at a time, a page at a time. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h2000dp")
public class UltimosGridTest {

    @Rule
    public final Backend backend = new Backend();

    @Test
    public void latestVideosPageInAndSwitchChannels() {
        // Set before home() starts the app, so that every page the grid loads holds 5 items; the
        // counts asserted below depend on it.
        backend.server.setPageSize(5);
        MainSmartphone main = home();
        main.findViewById(R.id.menu_ultimos).performClick();
        // Waits for the frame to hold an UltimosGrid, because the cast below would throw while
        // another fragment is shown.
        until(() -> main.getSupportFragmentManager().findFragmentById(R.id.frame) instanceof UltimosGrid);
        UltimosGrid grid = (UltimosGrid) main.getSupportFragmentManager().findFragmentById(R.id.frame);
        // the first channel's 14 videos come in three pages of 5, with an ad cell after each page's third
        until(() -> grid.currentMultimedias.size() == 17);
        assertEquals("[v203, v221, v302, ad, v321, v113, v122, v112, v111, ad, v121, v201, v131, v103, v102, ad, v101]", ids(grid));
        tap(grid.channelsRecycler.getChildAt(1));
        // The second channel's 6 videos come in pages of 5 and 1, and only the first page gets an
        // ad, after its third video.
        until(() -> grid.currentMultimedias.size() == 7);
        assertEquals("[v302, v321, v501, ad, v521, v602, v601]", ids(grid));
        tap(withText(main, "Patagónia"));
        assertEquals("v601", playerVideo(main));
    }

    private static String ids(UltimosGrid grid) {
        List<String> ids = new ArrayList<>();
        // Writes an ad as "ad" and any other entry as its id, so that the List's toString gives
        // the bracketed form the assertions compare.
        for (Object m : grid.currentMultimedias) ids.add(((Multimedia) m).isAd() ? "ad" : ((Multimedia) m).getId());
        return ids.toString();
    }
}
