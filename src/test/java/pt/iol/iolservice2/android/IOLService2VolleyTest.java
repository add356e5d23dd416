/*
 * Checks three paths that go through IOLService2Volley: the app-control answer that decides
 * whether the app may run, a programme list requested through a URLService built from parameters,
 * and the cover URL for a width. A parser-only check of a programme feed sits here too. Each
 * asynchronous job hands its result to a listener on the main looper, so every test parks a
 * one-shot latch and lets Backend.await idle that looper until the listener counts down.
 */
package pt.iol.iolservice2.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pt.iol.iolservice2.android.listeners.AppControlListener;
import pt.iol.iolservice2.android.model.AppControl;
import pt.iol.iolservice2.android.model.tvi.Programa;
import pt.iol.iolservice2.android.parsers.tvi.JSONParserPrograma;

/**
 * The Volley jobs: the app-control gate of the splash screen, a channel's programmes feed and the
 * cover URLs.
 */
@RunWith(RobolectricTestRunner.class)
public class IOLService2VolleyTest {

    /**
     * The rule starts the test server before each test and points backend.url at it, then stops it
     * afterwards, so every test starts from the server's initial data.
     */
    @Rule
    public final Backend backend = new Backend();

    /**
     * JUnit builds a new test object for each test method, so each test gets its own instance
     * bound to the Robolectric application.
     */
    private final IOLService2Volley volley = new IOLService2Volley(RuntimeEnvironment.getApplication());

    @Test
    public void appControlBlocksWhenTheServerSaysSo() {
        // The first call sees the server's initial state, so it must come before setAppStatus. The
        // second call then proves the answer is read again on each fetch and not kept from the
        // first one.
        assertEquals(AppControl.AppStatus.RUNNING, appControl().getAppStatus());
        backend.server.setAppStatus("BLOCKED", "Atualize a aplicação");
        AppControl blocked = appControl();
        assertEquals(AppControl.AppStatus.BLOCKED, blocked.getAppStatus());
        assertEquals("Atualize a aplicação", blocked.getMessage());
    }

    @Test
    public void programsOfAChannelComeSortedWithTheirRights() {
        URLService url = new URLService(RuntimeEnvironment.getApplication(), "tv.Programa");
        url.appendParam("canais", "CNN");
        url.appendOrder("tituloPortugues.untouched");
        url.appendUnlimitedQuantity();
        // A one-element array gives the lambda something it may write into, since captured locals
        // must be effectively final.
        List<?>[] programs = new List<?>[1];
        CountDownLatch latch = new CountDownLatch(1);
        // The list reaches the lambda through the main looper, so it is still null until
        // Backend.await has idled that looper.
        volley.fetchProgramas(url, list -> {
            programs[0] = list;
            latch.countDown();
        });
        Backend.await(latch);
        // The expected order follows the title field passed to appendOrder. With the channel
        // filter, the server returns exactly these three titles.
        assertEquals("[CNN Dia, Jornal das 8, Missão Mundo]", programs[0].stream().map(p -> ((Programa) p).getTitulo()).toList().toString());
        // Index 2 is the third title, which the server data lists without VOD rights.
        assertFalse(((Programa) programs[0].get(2)).vodHasRights());
    }

    @Test
    public void aProgramWithAnUnknownGenreIsStillListed() throws Exception {
        // The genre value is not one the parser knows, yet the item must still be parsed and kept.
        JSONObject feed = new JSONObject("{\"elem\":[{\"id\":\"9\",\"titulo\":\"Novo\",\"genero\":\"Documentario\"}]}");
        List<Programa> programs = new JSONParserPrograma(feed).parseList();
        assertEquals("Novo", programs.get(0).getTitulo());
        assertNull(programs.get(0).getGenero());
    }

    @Test
    public void aCoverIsAskedInTheGivenWidth() {
        assertEquals("http://img/capa.jpg/360", IOLService2Volley.formatPath(RuntimeEnvironment.getApplication(), "http://img/capa.jpg", 360));
    }

    /**
     * onError counts down without setting the slot, so a failed fetch returns null quickly and the
     * caller's assertion fails, instead of waiting out the ten-second timeout.
     */
    private AppControl appControl() {
        AppControl[] out = new AppControl[1];
        CountDownLatch latch = new CountDownLatch(1);
        volley.fetchAppControl("2.0", new AppControlListener() {
            @Override
            public void onAppControlReceived(AppControl appControl) {
                out[0] = appControl;
                latch.countDown();
            }

            @Override
            public void onError() {
                latch.countDown();
            }
        });
        Backend.await(latch);
        return out[0];
    }
}
