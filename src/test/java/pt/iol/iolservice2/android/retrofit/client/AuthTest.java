/*
 * Exercises the login grants of AuthAPIClient against the test server: a password login followed
 * by a refresh, two social entry points that share one social id, and a rejected password. Tokens
 * from the grants are checked by using them on APIClient.getUser2, so a grant only passes if its
 * token is accepted by another client.
 */
package pt.iol.iolservice2.android.retrofit.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static pt.iol.iolservice2.android.Backend.body;

import com.google.gson.Gson;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pt.iol.iolservice2.android.Backend;
import pt.iol.iolservice2.android.model.User;
import pt.iol.iolservice2.android.retrofit.models.responses.LoginErrorResponseModel;
import pt.iol.iolservice2.android.retrofit.models.responses.LoginResponseModel;

/**
 * The OAuth grants of AuthAPIClient: password, refresh and social, with the client's Basic pair.
 */
@RunWith(RobolectricTestRunner.class)
public class AuthTest {

    /**
     * AuthAPIClient is a shared singleton, reused across tests; each test's server comes from the
     * rule.
     */
    private static final AuthAPIClient AUTH = AuthAPIClient.INSTANCE;

    @Rule
    public final Backend backend = new Backend();

    @Test
    public void passwordLoginThenRefreshGivesAWorkingToken() {
        LoginResponseModel login = Backend.login("rui@example.com", "segredo2");

        // The refresh grant takes only the refresh token from the first login.
        LoginResponseModel refreshed = body(cb -> AUTH.refreshToken2(login.getRefreshToken(), cb));
        // A refresh must issue a new access token but keep the same refresh token.
        assertNotEquals(login.getAccessToken(), refreshed.getAccessToken());
        assertEquals(login.getRefreshToken(), refreshed.getRefreshToken());
        // The refreshed token has to work on another client, and it must resolve to the same
        // login.
        User user = body(cb -> APIClient.INSTANCE.getUser2(refreshed.getAccessToken(), cb));
        assertEquals("rui@example.com", user.getEmail());
    }

    @Test
    public void socialLoginKeepsOneAccountPerSocialId() {
        // Both entry points get the same social id and platform string. The extra "google-access"
        // argument goes only to the Google variant.
        LoginResponseModel first = body(cb -> AUTH.loginSocial2("google-42", "android", cb));
        LoginResponseModel again = body(cb -> AUTH.loginGoogle2("google-42", "google-access", "android", cb));
        User a = body(cb -> APIClient.INSTANCE.getUser2(first.getAccessToken(), cb));
        User b = body(cb -> APIClient.INSTANCE.getUser2(again.getAccessToken(), cb));
        // Equal ids show that the second login reused the account the first one created, and did
        // not create a second one.
        assertEquals(a.getId(), b.getId());
    }

    @Test
    public void wrongPasswordGivesTheErrorDescription() throws Exception {
        // A wrong password answers 400. The description is read from the error body, not from a
        // successful response.
        String error = Backend.error(400, cb -> AUTH.login2("ana@example.com", "errada", cb));
        assertEquals("Bad credentials", new Gson().fromJson(error, LoginErrorResponseModel.class).getErrorDescription());
    }
}
