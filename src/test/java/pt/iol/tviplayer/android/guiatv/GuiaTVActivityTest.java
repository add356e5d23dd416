/*
 * Drives the TV guide against the test backend: from the home screen it opens the guide, checks
 * its days, picks another date and opens a programme's details, then switches channel. Each step
 * waits with until, which runs the main looper until the expected text or page shows. The day
 * helper reads the day on show from the guide pager's resumed page.
 */
package pt.iol.tviplayer.android.guiatv;

import static org.junit.Assert.*;
import static pt.iol.tviplayer.android.AccountSteps.next;
import static pt.iol.tviplayer.android.AccountSteps.until;
import static pt.iol.tviplayer.android.videos.ContentSteps.*;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import pt.iol.iolservice2.android.Backend;
import pt.iol.iolservice2.android.model.tvi.Grelha;
import pt.iol.tviplayer.android.MainSmartphone;
import pt.iol.tviplayer.android.R;
import pt.iol.tviplayer.android.adapters.DatesAdapter;

/** The TV guide as the home's "Guia TV" card opens it: 15 days per channel, one page a day. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h2000dp")
public class GuiaTVActivityTest {

    @Rule
    public final Backend backend = new Backend();

    @Test
    public void guideSwitchesDaysAndChannels() {
        MainSmartphone main = home();
        tap(withText(main, "Guia TV"));
        GuiaTVActivity guide = next(main, GuiaTVActivity.class);
        until(() -> texts(guide).contains("Casa dos Segredos"));
        ViewPager2 days = guide.findViewById(R.id.myviewpager);
        assertEquals(15, days.getAdapter().getItemCount());
        assertEquals("HOJE", day(guide).getDiaSemana());
        // tomorrow, from the strip of dates
        RecyclerView dates = guide.findViewById(R.id.recycler_view_dates);
        tap(dates.getLayoutManager().findViewByPosition(8));
        // Waits until the resumed page's Grelha is the very object at position 8 of the date
        // strip's list, so the tap has moved the pager to that day.
        until(() -> day(guide) == ((DatesAdapter) dates.getAdapter()).dates.get(8));
        tap(withText(guide, "Jornal das 8"));
        tap(withText(guide, "Detalhes"));
        assertEquals("p3", programPage(guide));
        // the second channel's guide
        tap(((RecyclerView) guide.findViewById(R.id.recycler_view_channels)).getChildAt(1));
        until(() -> texts(guide).contains("Missão Mundo"));
        // The first channel's programme being gone shows the list was replaced rather than added
        // to.
        assertFalse(texts(guide).contains("Casa dos Segredos"));
    }

    /** The day of the page on show. */
    private static Grelha day(GuiaTVActivity guide) {
        Fragment pager = guide.getSupportFragmentManager().findFragmentById(R.id.framelayout_view);
        for (Fragment page : pager.getChildFragmentManager().getFragments()) {
            // Only the resumed page counts, since ViewPager2 keeps neighbouring pages created but
            // not resumed; null comes back while none is resumed.
            if (page.isResumed()) return (Grelha) page.getArguments().getSerializable("GRELHA");
        }
        return null;
    }
}
