/*
 * Drives a whole account cycle against the test server: register, log in with the new credentials,
 * read and update the user, upload a photo, ask for password recovery, and a refused delete. Each
 * call goes through Backend.body or Backend.error, which wait for the Retrofit callback and check
 * the HTTP status. The later steps depend on the token and user id produced by the earlier ones.
 */
package pt.iol.iolservice2.android.retrofit.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static pt.iol.iolservice2.android.Backend.body;

import com.google.gson.Gson;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pt.iol.iolservice2.android.Backend;
import pt.iol.iolservice2.android.model.NewUser;
import pt.iol.iolservice2.android.model.User;
import pt.iol.iolservice2.android.retrofit.models.responses.PastSubsModel;
import pt.iol.iolservice2.android.retrofit.models.responses.RecoverPasswordResponseModel;
import pt.iol.iolservice2.android.retrofit.models.responses.RegisterResponseModel;

/**
 * The account jobs: register, read, update, photo, password recovery and delete.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * A fresh server for each test keeps a registration from one test out of the other.
     */
    @Rule
    public final Backend backend = new Backend();

    @Test
    public void registeredUserReadsAndUpdatesTheAccount() {
        // The two trailing nulls are optional fields left empty. The long value is checked again
        // after the read-back.
        NewUser newUser = new NewUser("marta@example.com", "segredo3", "Marta", "Reis", "f", "1995-01-31",
                "APP_TVI_PLAYER", 1700000000L, null, null);
        // A successful registration is expected to carry no message. Registration must come first,
        // because the login that follows uses these same credentials.
        assertNull(Backend.<RegisterResponseModel>body(cb -> AuthAPIClient.INSTANCE.register2(newUser, cb)).getMessage());
        String token = Backend.login("marta@example.com", "segredo3").getAccessToken();

        // The static import of body lets the compiler infer the response type from the assignment,
        // so no explicit type witness is needed here.
        User user = body(cb -> APIClient.INSTANCE.getUser2(token, cb));
        assertEquals("Marta", user.getFirstName());
        // The timestamp given at registration must come back unchanged as a long.
        assertEquals(1700000000L, user.getNonioTermsDate());
        user.setLastName("Sousa");
        // The whole User that was read is sent back with one field changed. The response echoes
        // the stored user.
        assertEquals("Sousa", Backend.<User>body(cb -> AuthAPIClient.INSTANCE.updateUser2(token, user, cb)).getLastName());

        // The form field is named "picture"; the three bytes are just something to upload.
        MultipartBody.Part photo = MultipartBody.Part.createFormData("picture", "me.jpg",
                RequestBody.create(MediaType.parse("image/jpeg"), new byte[]{1, 2, 3}));
        // The upload's own response body is ignored. The effect is checked through a fresh read of
        // the user.
        body(cb -> APIClient.INSTANCE.updatePicture2(token, photo, cb));
        // The picture URL is built from the server's base URL, "/photos/" and the user's id.
        assertEquals(backend.server.url() + "/photos/" + user.getId(),
                Backend.<User>body(cb -> APIClient.INSTANCE.getUser2(token, cb)).getProfilePicture());

        // Recovery is asked for the address registered above, so the answer is expected not to be
        // an error.
        assertFalse(Backend.<RecoverPasswordResponseModel>body(cb -> APIClient.INSTANCE.recoverPassword2("marta@example.com", cb)).isError());
    }

    @Test
    public void deleteIsRefusedWhileSubscribed() throws Exception {
        // This account comes from the server's initial data, not from registration.
        String token = Backend.login("rui@example.com", "segredo2").getAccessToken();
        // Backend.error checks the 403 status and returns the raw error body, which Gson then
        // reads as PastSubsModel.
        String error = Backend.error(403, cb -> AuthAPIClient.INSTANCE.deleteUser2(token, cb));
        assertEquals(101, new Gson().fromJson(error, PastSubsModel.class).getErrorCode());
    }
}
