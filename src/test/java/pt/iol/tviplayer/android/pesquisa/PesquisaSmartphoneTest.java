package pt.iol.tviplayer.android.pesquisa;

import static org.junit.Assert.*;
import static pt.iol.tviplayer.android.AccountSteps.next;
import static pt.iol.tviplayer.android.AccountSteps.until;
import static pt.iol.tviplayer.android.videos.ContentSteps.*;

import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import pt.iol.iolservice2.android.Backend;
import pt.iol.tviplayer.android.MainSmartphone;
import pt.iol.tviplayer.android.R;

/** The search the main menu opens: programs and videos, the videos a page at a time. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h2000dp")
public class PesquisaSmartphoneTest {

    @Rule
    public final Backend backend = new Backend();

    @Test
    public void searchFindsProgramsAndPagesOfVideos() {
        backend.server.setPageSize(5);
        MainSmartphone main = home();
        main.findViewById(R.id.menu_pesquisa).performClick();
        PesquisaSmartphone search = next(main, PesquisaSmartphone.class);
        TextView field = search.findViewById(R.id.pesquisa_edittext);
        field.setText("amor");
        // titles, the programs strip and the 9 videos: 5 from the first page, 4 from the second
        until(() -> search.items.size() == 12);
        assertTrue(texts(search).containsAll(List.of("1", "Programa", "Amor à Vista", "9", "Vídeos")));
        tap(withText(search, "2024"));
        assertEquals("p1", programPage(search));
        tap(withText(search, "A cheia"));
        assertEquals("v113", playerVideo(search));

        field.setText("zzz");
        until(() -> search.noResultsView.isShown());
        assertTrue(search.items.isEmpty());
    }

    /** The search key searches the field's text, also when it is too short for the search as you type. */
    @Test
    public void searchKeySearchesTheFieldText() {
        MainSmartphone main = home();
        main.findViewById(R.id.menu_pesquisa).performClick();
        PesquisaSmartphone search = next(main, PesquisaSmartphone.class);
        TextView field = search.findViewById(R.id.pesquisa_edittext);
        field.setText("amor");
        until(() -> !search.items.isEmpty());
        field.setText("zz");
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        until(() -> search.noResultsView.isShown());
        assertTrue(search.items.isEmpty());
    }
}
