/*
 * Covers the program grids: the phone grid per channel (ProgramasCanal), the tablet grid
 * (ProgramasCanalGridTablet) and the A-Z list (ProgramasList), all shown inside MainSmartphone
 * through Steps' main, shown and next. rows flattens an adapter into "letter: ids" text, so one
 * assertEquals checks both grouping and order. tap builds a row through the adapter to click a
 * cover. Tests move between screens by menu entries, the channel strip, row footers and the back
 * key. The last test stops the server to reach the error views and starts a new one for the retry.
 */
package pt.iol.tviplayer.android.programas;

import static org.junit.Assert.assertEquals;
import static pt.iol.tviplayer.android.programas.Steps.*;

import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;
import it.sephiroth.android.library.widget.HListView;
import pt.iol.iolservice2.android.Backend;
import pt.iol.iolservice2.android.model.tvi.Programa;
import pt.iol.iolservice2.android.new_models.NewProgramModel;
import pt.iol.tviplayer.android.CustomActivity;
import pt.iol.tviplayer.android.MainSmartphone;
import pt.iol.tviplayer.android.R;
import pt.iol.tviplayer.android.model.ItemPrograma;
import pt.iol.tviplayer.android.utils.Utils;

/** The program grids by channel (phone and tablet) and the A-Z list, opened from the main screen. */
@RunWith(RobolectricTestRunner.class)
public class ProgramasCanalTest {

    @Rule
    public Backend backend = new Backend();

    /** The rows of a grid or list once it shows: each section's letter, then its programs' ids. */
    private static String rows(ListView list) {
        // Loads are asynchronous, so this waits for the adapter before reading every item.
        until(() -> list.getAdapter() != null);
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            ItemPrograma item = (ItemPrograma) list.getAdapter().getItem(i);
            // A header adds its letter and a colon, with a space before it except at the start;
            // content rows then add " p1" and so on, giving "N: p1 E: p2 I: p3".
            if (item.getTipo() == ItemPrograma.Tipo.HEADER) b.append(b.length() == 0 ? "" : " ").append(item.getLetra()).append(':');
            if (item.getTipo() != ItemPrograma.Tipo.CONTENT) continue;
            // A content row holds either NewProgramModel or Programa entries; the new list wins
            // whenever it is non-null.
            for (Object p : item.getNewPrograms() != null ? item.getNewPrograms() : item.getProgramas()) {
                b.append(' ').append(p instanceof Programa ? ((Programa) p).getId() : ((NewProgramModel) p).getProgramId());
            }
        }
        return b.toString();
    }

    /** Taps a cover of a row, as the list lays it out. */
    private static void tap(ListView list, int row, int cover) {
        // The row is built afresh through getView with no convertView, so it can be clicked even
        // when it is not on screen.
        list.getAdapter().getView(row, null, list).findViewById(cover).performClick();
    }

    @Test
    public void menuOpensTheChannelGridThenAnotherChannelAProgramAndTheList() {
        MainSmartphone main = main();
        main.findViewById(R.id.menu_programasaz).performClick();
        ProgramasCanal grid = shown(main, ProgramasCanal.class);
        assertEquals("N: p1 E: p2 I: p3", rows(grid.listView));

        // Child 1 of the channel strip is expected to be CNN, the channel whose grid the wait
        // below checks.
        View cnn = ((ViewGroup) grid.rootView.findViewById(R.id.listview_canais)).getChildAt(1);
        long t = SystemClock.uptimeMillis();
        // A down and an up at the same time, one pixel inside the child's left edge, act as a tap
        // on the HListView.
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            ((View) cnn.getParent()).dispatchTouchEvent(MotionEvent.obtain(t, t, action, cnn.getLeft() + 1, 1, 0));
        }
        // CNN's grid groups p3 and p5 under I, and p6 under D.
        until(() -> rows(grid.listView).equals("I: p3 p5 D: p6"));
        tap(grid.listView, 1, R.id.programa2_layout);
        assertEquals("p5", next(main).getStringExtra("PROGRAM_ID"));

        // The last row holds the footer that opens the A-Z list for the same channel.
        tap(grid.listView, grid.listView.getAdapter().getCount() - 1, R.id.plh_footer);
        assertEquals("C: p5 J: p3 M: p6", rows(shown(main, ProgramasList.class).listView));
    }

    @Test
    public void menuChannelOpensTheAToZListWhoseBackKeyGoesToTheGrid() {
        MainSmartphone main = main();
        menuEntry(main, "TVI").performClick();
        ProgramasList list = shown(main, ProgramasList.class);
        assertEquals("A: p1 C: p2 J: p3", rows(list.listView));
        // Row 3 is C's content row: it follows the A header, p1's row and the C header.
        tap(list.listView, 3, R.id.programa1_layout);
        assertEquals("p2", next(main).getStringExtra("PROGRAM_ID"));

        // A back key-up on the list's own view returns to the TVI grid.
        list.getView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals("N: p1 E: p2 I: p3", rows(shown(main, ProgramasCanal.class).listView));
    }

    @Test
    public void onATabletTheChannelOpensAsOneGrid() {
        MainSmartphone main = main();
        ((CustomActivity) main).isTablet = true; // as set from the tablet resources, which this build has none of
        Utils.openChannelPrograms(main, "CNN");
        ProgramasCanalGridTablet grid = shown(main, ProgramasCanalGridTablet.class);
        until(() -> grid.gridView.getAdapter() != null && grid.gridView.getAdapter().getCount() == 3);
        // A null view at position 2 clicks the grid's third item, p6.
        grid.gridView.performItemClick(null, 2, 0);
        assertEquals("p6", next(main).getStringExtra("PROGRAM_ID"));
        grid.rootView.findViewById(R.id.plh_footer).performClick();
        assertEquals("C: p5 J: p3 M: p6", rows(shown(main, ProgramasList.class).listView));
    }

    /** A grid loaded again, here for a channel the grid has no entry for, shows each channel once. */
    @Test
    public void aGridLoadedAgainListsEachChannelOnce() {
        MainSmartphone main = main();
        // "OUTRO" matches no channel entry in the strip.
        Utils.openChannelPrograms(main, "OUTRO");
        ProgramasCanal grid = shown(main, ProgramasCanal.class);
        HListView channels = grid.rootView.findViewById(R.id.listview_canais);
        until(() -> channels.getChildCount() > 0);
        View first = channels.getChildAt(0);
        // Reloading replaces the strip's views; the wait watches for a new first child, and a
        // count of 3 shows nothing was appended twice.
        grid.loadGrid();
        until(() -> channels.getChildAt(0) != first);
        assertEquals(3, channels.getChildCount());
    }

    @Test
    public void aFailedRequestShowsTheRetryWhichLoadsAgain() throws Exception {
        MainSmartphone main = main();
        // With the server stopped, both the grid's and the list's requests fail and show their
        // error layouts.
        backend.server.stop();
        main.findViewById(R.id.menu_programasaz).performClick();
        View gridError = shown(main, ProgramasCanal.class).rootView.findViewById(R.id.errorlayout);
        until(gridError::isShown);
        menuEntry(main, "TVI").performClick();
        ProgramasList list = shown(main, ProgramasList.class);
        View error = list.rootView.findViewById(R.id.errorlayout);
        until(error::isShown);

        backend.server = BackendServer.start();
        // The property is updated with the new server's address before the retry requests it.
        System.setProperty("backend.url", backend.server.url());
        error.findViewById(R.id.errorrefresh).performClick();
        // rows waits for the adapter that the retry's successful load sets.
        assertEquals("A: p1 C: p2 J: p3", rows(list.listView));
    }
}
