/*
 * Manages one account's profiles on the test server with the Bearer value from @Before. The first
 * test creates a profile, resets its PIN value and deletes it, checking the full list after each
 * step. The second test shows that profiles of another account can be neither deleted nor seen.
 */
package pt.iol.iolservice2.android.retrofit.client;

import static org.junit.Assert.assertEquals;
import static pt.iol.iolservice2.android.Backend.body;

import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pt.iol.iolservice2.android.Backend;
import pt.iol.iolservice2.android.retrofit.models.responses.MultiProfilesResponse;

/**
 * The profiles of an account: list, create, PIN reset and delete, with the caller's Bearer value.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfilesTest {

    private static final APIMultiProfileClient PROFILES = APIMultiProfileClient.getInstance();

    @Rule
    public final Backend backend = new Backend();

    private String bearer;

    @Before
    public void login() {
        bearer = "Bearer " + Backend.login("ana@example.com", "segredo1").getAccessToken();
    }

    @Test
    public void createResetPinAndDeleteAProfile() {
        // Saving returns the account's whole profile list, with the new profile placed after the
        // two existing ones.
        List<MultiProfilesResponse> all = body(cb -> PROFILES.saveProfile2(bearer, new MultiProfilesResponse("Avó", "avatar3", "TP", "1234"), cb));
        assertEquals("[Ana, Miúdos, Avó]", names(all));
        MultiProfilesResponse created = all.get(2);
        // The owner id and the fourth constructor value, read through getPct, come back as
        // strings.
        assertEquals("1001", created.getUserId());
        assertEquals("1234", created.getPct());

        // The reset's response is not checked; its effect is read back through a fresh list.
        body(cb -> PROFILES.resetPin2(bearer, created.getId(), cb));
        // After the reset, the created profile, still at index 2, reports an empty string from
        // getPct.
        assertEquals("", Backend.<List<MultiProfilesResponse>>body(cb -> PROFILES.getAllProfiles2(bearer, cb)).get(2).getPct());

        // Delete also answers with the remaining list.
        assertEquals("[Ana, Miúdos]", names(body(cb -> PROFILES.deleteProfile2(bearer, created.getId(), cb))));
    }

    @Test
    public void anotherAccountsProfileIsNotFound() throws Exception {
        // The profile id belongs to the other account, and the request answers 404, not 403.
        Backend.error(404, cb -> PROFILES.deleteProfile2(bearer, "2003", cb));
        String rui = "Bearer " + Backend.login("rui@example.com", "segredo2").getAccessToken();
        // The second account's list holds only its own profile, so the first account's profiles
        // stay separate from it.
        assertEquals("[Rui]", names(body(cb -> PROFILES.getAllProfiles2(rui, cb))));
    }

    private static String names(List<MultiProfilesResponse> profiles) {
        return profiles.stream().map(MultiProfilesResponse::getName).toList().toString();
    }
}
