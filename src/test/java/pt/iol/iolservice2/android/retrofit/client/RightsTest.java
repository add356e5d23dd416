/*
 * Asks the test server whether a user may play a live channel or a video through APIClient. An
 * allowed request answers with the detail "authorized"; a refusal answers 403 with a JSON body
 * holding a code. The video test changes a video's rights on the server during the test and checks
 * that the refusal code follows the change.
 */
package pt.iol.iolservice2.android.retrofit.client;

import static org.junit.Assert.assertEquals;
import static pt.iol.iolservice2.android.Backend.body;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pt.iol.iolservice2.android.Backend;
import pt.iol.iolservice2.android.retrofit.models.responses.CheckUserAuthorizationResponseModel;

/**
 * The rights checks of live channels and videos, by the user id the app sends.
 */
@RunWith(RobolectricTestRunner.class)
public class RightsTest {

    private static final APIClient API = APIClient.INSTANCE;

    @Rule
    public final Backend backend = new Backend();

    @Test
    public void subscriberChannelPlaysForTheSubscriberOnly() throws Exception {
        // The user id goes in as a plain string, with no token, and this user is allowed on this
        // channel.
        assertEquals("authorized", Backend.<CheckUserAuthorizationResponseModel>body(cb -> API.checkLiveUserAccess2("1002", "TVI_FICCAO", cb)).getDetail());
        // the app reads the refusal code from the 403 body: 201 asks for a subscription
        assertEquals("201", new JSONObject(Backend.error(403, cb -> API.checkLiveUserAccess2("1001", "TVI_FICCAO", cb))).getString("code"));
    }

    @Test
    public void videoRefusalCodeFollowsItsRights() throws Exception {
        // A null user id is still authorized for this video before its rights change.
        assertEquals("authorized", Backend.<CheckUserAuthorizationResponseModel>body(cb -> API.checkVodUserAccess2(null, "v113", cb)).getDetail());
        // After setRights even a user id is refused, and the refusal code is exactly the value
        // given to setRights.
        backend.server.setRights("v113", "300");
        assertEquals("300", new JSONObject(Backend.error(403, cb -> API.checkVodUserAccess2("1002", "v113", cb))).getString("code"));
    }
}
