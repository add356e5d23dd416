/*
 * Works with one profile's saved list and its watch progress on the test server, using a Bearer
 * value obtained in @Before. The my-list test adds a programme and a video, then checks what
 * remains after each delete. The progress test syncs two entries and reads them back in a fixed
 * order. The last test shows that an unknown token is refused.
 */
package pt.iol.iolservice2.android.retrofit.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static pt.iol.iolservice2.android.Backend.body;

import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pt.iol.iolservice2.android.Backend;
import pt.iol.iolservice2.android.retrofit.models.responses.MyListDTO;
import pt.iol.iolservice2.android.retrofit.models.responses.MyListMultimedia;
import pt.iol.iolservice2.android.retrofit.models.responses.SyncVideoProgressBody;
import pt.iol.iolservice2.android.retrofit.models.responses.VideoProgressInfoDTO;
import pt.iol.iolservice2.android.retrofit.models.responses.VideoProgressResponse;

/**
 * A profile's my list and its continue-watching progress.
 */
@RunWith(RobolectricTestRunner.class)
public class MyListAndProgressTest {

    /**
     * A shared singleton client; the Bearer value is passed on every call rather than stored in
     * the client.
     */
    private static final APIMultiProfileClient PROFILES = APIMultiProfileClient.getInstance();

    @Rule
    public final Backend backend = new Backend();

    /**
     * Set again before every test, because each test runs against a new server that knows nothing
     * of earlier tokens.
     */
    private String bearer;

    @Before
    public void login() {
        bearer = "Bearer " + Backend.login("ana@example.com", "segredo1").getAccessToken();
    }

    @Test
    public void myListKeepsProgramsAndVideos() {
        // The callback sits in the middle of the argument list, so every call is wrapped in a
        // lambda. The first item is the programme; the second, added next, is a video of that
        // programme.
        body(cb -> PROFILES.addToMyList2(bearer, cb, "2001", new MyListMultimedia("p1", "Amor à Vista", "c", null, "PRG")));
        body(cb -> PROFILES.addToMyList2(bearer, cb, "2001", new MyListMultimedia("v113", "A cheia", "c", "VOD", "Amor à Vista", 2720)));
        // A delete answers with the updated list, so no extra read is needed to see that the
        // programme is gone while the video stays.
        MyListDTO list = body(cb -> PROFILES.deleteFromMyList2(bearer, cb, "2001", "p1"));
        assertTrue(list.getProgramas().isEmpty());
        // Videos can also be looked up by id through getVideosMap.
        assertEquals("Amor à Vista", list.getVideosMap().get("v113").getProgramTitle());
        assertEquals("2001", list.getPerfilId());

        assertEquals(1, Backend.<MyListDTO>body(cb -> PROFILES.getMyList2(bearer, cb, "2001")).getVideos().size());
        // The all-items delete takes null as its last argument, and afterwards the list has no
        // videos left.
        assertTrue(Backend.<MyListDTO>body(cb -> PROFILES.deleteAllFromMyList2(bearer, cb, "2001", null)).getVideos().isEmpty());
    }

    @Test
    public void syncedProgressIsReadBackNewestFirst() {
        // The older entry is built with 1000 and an extra episode value 2, the newer one with 2000
        // and no episode. Both belong to the same programme.
        VideoProgressInfoDTO older = new VideoProgressInfoDTO(1000, "A carta", "c", 600, "v102", 0.25, "u", 2, "p1", 2580, "d");
        VideoProgressInfoDTO newer = new VideoProgressInfoDTO(2000, "A cheia", "c", 900, "v113", 0.33, "u", "p1", 2720, "d");
        // Both entries go in one sync request for profile 2001. The sync response body is not
        // checked.
        Backend.<VideoProgressResponse>body(cb -> PROFILES.syncContinueWatching(bearer, cb, List.of(new SyncVideoProgressBody("2001", new VideoProgressInfoDTO[]{older, newer}))));

        VideoProgressResponse progress = body(cb -> PROFILES.getContinueWatching2(bearer, cb, "2001"));
        assertEquals(1001, progress.getUserId());
        // The entry built with 2000 comes back first, ahead of the one built with 1000.
        assertEquals("v113", progress.getVideos().get(0).getId());
        // A delta of zero asks for an exact match of 600.0.
        assertEquals(600.0, progress.getVideos().get(1).getProgresso(), 0);
        // getEp returns an Integer, so the expected value is boxed to compare objects, not
        // primitives.
        assertEquals(Integer.valueOf(2), progress.getVideos().get(1).getEp());
    }

    @Test
    public void aTokenTheServerNeverIssuedIsRefused() throws Exception {
        // Only the 401 status matters here; the error body is read but not checked.
        Backend.error(401, cb -> PROFILES.getMyList2("Bearer expired", cb, "2001"));
    }
}
