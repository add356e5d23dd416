/*
 * Base screen for social sign-in that turns a Facebook or Google login into app access and refresh
 * tokens, loads the user, and then opens the main screen. onCreate prepares the Facebook callback
 * manager, Firebase auth and a Google sign-in client. On the Google path, startGoogleSignIn opens
 * the chooser and onActivityResult fetches an ID token and an OAuth token off the UI thread, then
 * passes them to loginWithProvider; loginWithToken serves callers that already hold a social ID
 * and token. Both lead to saveTokensAndFetchUser, which stores the tokens, loads the user, may ask
 * for consent, and calls checkUserStatus to refresh tokens, record subscription status and start
 * the main screen. One progressDialog field is shared by these asynchronous steps, so each step
 * dismisses the previous dialog before showing its own dialog or an error.
 */
package pt.iol.tviplayer.android;

import android.accounts.Account;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;

import java.io.IOException;
import java.util.Date;

import pt.iol.iolservice2.android.UserService;
import pt.iol.iolservice2.android.model.User;
import pt.iol.iolservice2.android.retrofit.client.APIClient;
import pt.iol.iolservice2.android.retrofit.client.AuthAPIClient;
import pt.iol.iolservice2.android.retrofit.models.responses.LoginResponseModel;
import pt.iol.tviplayer.android.analytics.AnalyticsConstants;
import pt.iol.tviplayer.android.utils.AreaPessoalCheckBox;
import pt.iol.tviplayer.android.utils.Utils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

/**
 * Abstract, so concrete login screens provide the layout while inheriting the whole token flow;
 * the paths that reach the main screen call finish so this screen leaves the back stack.
 */
public abstract class SocialActivity extends CustomActivity {

    public final boolean socialLoginEnabled = true;
    /**
     * Created in onCreate and given every activity result at the end of onActivityResult, so
     * results for requests registered with the Facebook SDK reach it.
     */
    public CallbackManager callbackManager;
    public FirebaseAuth firebaseAuth;
    public GoogleSignInClient googleSignInClient;
    /**
     * signInStarted is set when the Google chooser is launched and cleared by logOutGoogle or when
     * the chooser result code is not RESULT_OK; loginInProgress is only ever assigned false in
     * this class.
     */
    public boolean loginInProgress, signInStarted;
    /**
     * Single shared reference across asynchronous callbacks; showing a new dialog overwrites it,
     * which is why each step dismisses the current one before creating another.
     */
    public ProgressDialog progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Initialised before the CallbackManager is created and before LoginManager is used by
        // logOutFacebook.
        FacebookSdk.sdkInitialize(this);

        callbackManager = CallbackManager.Factory.create();
        firebaseAuth = FirebaseAuth.getInstance();
        // Requests an ID token for the client ID in resources, plus email and profile; that ID
        // token later becomes the userID sent to the backend by loginWithProvider.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.google_client_id))
                .requestEmail()
                .requestProfile()
                .build();
        // Kept in a field because startGoogleSignIn builds its intent from it and logOutGoogle
        // signs out through the same client.
        googleSignInClient = GoogleSignIn.getClient(this, gso);
        UserService.create(this);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.w("SocialActivity", " ------- onStop ");
    }

    /**
     * Request code 124 is the value onActivityResult checks to recognise the chooser result, so
     * the two must stay equal.
     */
    public void startGoogleSignIn() {
        Intent signInIntent = googleSignInClient.getSignInIntent();
        startActivityForResult(signInIntent, 124);
        signInStarted = true;
    }

    /**
     * Used when the token refresh after consent gets a non-successful response: the local session
     * is cleared through UserService, the login screen is opened, and finish keeps Back from
     * returning to this half-logged-in screen.
     */
    private void deleteUser() {
        Log.w("Login_NOS", "DELETE USER");
        UserService.logout(this);
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
        finish();
    }

    public void logOutFacebook() {
        LoginManager.getInstance().logOut();
    }

    /**
     * Clears signInStarted and signs out of both Firebase and the Google client; the completion
     * listener only logs, so callers continue without waiting for sign-out to finish.
     */
    public void logOutGoogle() {
        signInStarted = false;
        FirebaseAuth.getInstance().signOut();
        googleSignInClient.signOut()
                .addOnCompleteListener(this, new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        Log.i("SocialActivity", " ------------------ LOGOUT ");
                    }
                });
    }

    /**
     * Shows a non-cancelable spinner, then sends the Google ID token, OAuth token and provider
     * name to loginGoogle2. On a successful response with a non-error body, the tokens go to
     * saveTokensAndFetchUser, which replaces the spinner itself. An HTTP error, a null body or an
     * error body dismisses the spinner and shows a generic error. A network failure also signs out
     * of the provider recorded on the current user.
     */
    public void loginWithProvider(String userID, String token, String tipo, final User.TipoLogin tipoLogin) {
        progressDialog = ProgressDialog.show(this, "A entrar", "Por favor, aguarde...", true, false);
        AuthAPIClient.INSTANCE.loginGoogle2(userID, token, tipo, new Callback<LoginResponseModel>() {
            @Override
            public void onResponse(Call call, Response response) {
                if (response.isSuccessful()) {
                    LoginResponseModel responseModel = (LoginResponseModel) response.body();
                    if (responseModel != null && !responseModel.isError()) {
                        saveTokensAndFetchUser(responseModel.getAccessToken(), responseModel.getRefreshToken(), tipoLogin);
                        // Returning here skips the error dialog below and leaves the spinner for
                        // saveTokensAndFetchUser to dismiss.
                        return;
                    }
                }

                // Reached for a non-2xx status, a missing body or a body flagged as an error, so
                // all three give the same generic message.
                if (progressDialog != null)
                    progressDialog.dismiss();
                new AlertDialog.Builder(SocialActivity.this)
                        .setTitle(R.string.generic_error_title)
                        .setMessage(R.string.generic_error_message)
                        .setCancelable(false)
                        .setPositiveButton(android.R.string.ok, null)
                        .show();
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                if (progressDialog != null)
                    progressDialog.dismiss();
                Timber.d(t, "login social onFailure");

                // The provider is chosen from the stored user's login type: FACEBOOK signs out of
                // Facebook, and any other non-null type signs out of Google. With no current user
                // or no type, nothing is signed out and only the error dialog appears.
                if (UserService.getCurrentUser() != null && UserService.getCurrentUser().getTipoLogin() != null) {
                    if (UserService.getCurrentUser().getTipoLogin().equals(User.TipoLogin.FACEBOOK))
                        logOutFacebook();
                    else
                        logOutGoogle();
                }
                new AlertDialog.Builder(SocialActivity.this)
                        .setTitle(R.string.generic_error_title)
                        .setMessage(R.string.generic_error_message)
                        .setCancelable(false)
                        .setNeutralButton(R.string.ok, (dialog, which) -> dialog.dismiss())
                        .show();
            }
        });
    }

    /**
     * Same flow as loginWithProvider, but it calls loginSocial2 with the social ID and token and
     * no provider name; tipoLogin is only carried forward to be stored on the user.
     */
    public void loginWithToken(final String socialID, String token, final User.TipoLogin tipoLogin) {
        progressDialog = ProgressDialog.show(this, "A entrar", "Por favor, aguarde...", true, false);
        AuthAPIClient.INSTANCE.loginSocial2(socialID, token, new Callback<LoginResponseModel>() {
            @Override
            public void onResponse(Call call, Response response) {
                if (response.isSuccessful()) {
                    LoginResponseModel responseModel = (LoginResponseModel) response.body();
                    if (responseModel != null && !responseModel.isError()) {
                        // As in loginWithProvider, the spinner stays up for saveTokensAndFetchUser
                        // to replace.
                        saveTokensAndFetchUser(responseModel.getAccessToken(), responseModel.getRefreshToken(), tipoLogin);
                        return;
                    }
                }

                if (progressDialog != null)
                    progressDialog.dismiss();
                new AlertDialog.Builder(SocialActivity.this)
                        .setTitle(R.string.generic_error_title)
                        .setMessage(R.string.generic_error_message)
                        .setCancelable(false)
                        .setPositiveButton(android.R.string.ok, null)
                        .show();
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                if (progressDialog != null)
                    progressDialog.dismiss();
                Timber.d(t, "login social onFailure");
                // Same provider choice as in loginWithProvider: FACEBOOK means Facebook logout,
                // another non-null type means Google logout, and a missing user or type means no
                // sign-out.
                if (UserService.getCurrentUser() != null && UserService.getCurrentUser().getTipoLogin() != null)
                {
                    if(UserService.getCurrentUser().getTipoLogin().equals(User.TipoLogin.FACEBOOK))
                        logOutFacebook();
                    else
                        logOutGoogle();
                }

                new AlertDialog.Builder(SocialActivity.this)
                        .setTitle(R.string.generic_error_title)
                        .setMessage(R.string.generic_error_message)
                        .setCancelable(false)
                        .setNeutralButton(R.string.ok, (dialog, which) -> dialog.dismiss())
                        .show();
            }
        });
    }

    /**
     * Saves both tokens, then loads the user with the access token. An unverified user gets a
     * verification error. A verified user whose terms timestamp is zero must pass the consent
     * dialog before the profile is updated. Any other verified user is stored with its login type
     * and goes straight to checkUserStatus.
     */
    public void saveTokensAndFetchUser(String accessToken, String refreshToken, final User.TipoLogin tipoLogin) {

        Log.w("SocialActivity", " ------- APOS LOGIN ");

        if (progressDialog != null)
            progressDialog.dismiss();
        // Replaces the login spinner with a loading spinner for the user fetch.
        progressDialog = ProgressDialog.show(this, "A carregar", "Por favor, aguarde...", true, false);

        SharedPreferences.Editor editor = Utils.getPreferences(this).edit();
        editor.putString("accessToken", accessToken);
        editor.putString("refreshToken", refreshToken);
        // commit writes synchronously, so the refresh token read back later in the consent
        // callback and in checkUserStatus is the one stored here.
        editor.commit();

        // Final copy so the nested callbacks can use the login access token; the profile update
        // below sends this value rather than the refreshed token.
        final String accessToken_n = accessToken;

        APIClient.INSTANCE.getUser2(accessToken_n, new Callback<User>() {
            @Override
            public void onResponse(Call call, Response response) {
                // Dismissed before branching because every outcome below either shows its own
                // dialog or moves to another step.
                if (progressDialog != null)
                    progressDialog.dismiss();

                if (response.isSuccessful()) {
                    final User user = (User) response.body();
                    if (user != null && !user.isError()) {
                        if (user.isVerified()) {
                            // A zero terms timestamp marks a user who has not yet accepted the
                            // terms, so the consent dialog is required.
                            if (user.getNonioTermsDate() == 0L) {

                                View termsView = View.inflate(SocialActivity.this, R.layout.terms_layout, null);

                                // Passing -1 keeps each box's layout text; the helper also forces
                                // every box unchecked, so consent always starts cleared.
                                final AreaPessoalCheckBox checkBox1 = findTermsCheckBox(termsView, R.id.apr_aceito1, -1);
                                final AreaPessoalCheckBox checkBox2 = findTermsCheckBox(termsView, R.id.apr_aceito2, -1);
                                final AreaPessoalCheckBox checkBox3 = findTermsCheckBox(termsView, R.id.apr_aceito3, -1);

                                TextView acp1 = termsView.findViewById(R.id.apr_aceito1bt);
                                acp1.setTypeface(titleTypeface);

                                // For each URL span in the terms text, an underline span that
                                // disables underlining is laid over the same range, so the links
                                // show without underline; LinkMovementMethod below keeps them
                                // clickable.
                                Spannable text = (Spannable) Html.fromHtml(getResources().getString(R.string.nonioTermsDate));
                                for (URLSpan span : text.getSpans(0, text.length(), URLSpan.class)) {
                                    text.setSpan(new UnderlineSpan() {
                                        @Override
                                        public void updateDrawState(TextPaint ds) {
                                            ds.setUnderlineText(false);
                                        }
                                    }, text.getSpanStart(span), text.getSpanEnd(span), 0);
                                }
                                acp1.setMovementMethod(LinkMovementMethod.getInstance());
                                acp1.setText(text);

                                TextView acp2 = termsView.findViewById(R.id.apr_aceito2bt);
                                acp2.setTypeface(titleTypeface);
                                acp2.setText(getResources().getString(R.string.nonioTratamentoDados));

                                TextView acp3 = termsView.findViewById(R.id.apr_aceito3bt);
                                acp3.setTypeface(titleTypeface);
                                acp3.setText(getResources().getString(R.string.nonioMCD));

                                // Non-cancelable, so the user must pick a button. The positive
                                // button, labelled cancel, signs out of Facebook; the negative
                                // button, labelled continue, runs the consent checks.
                                AlertDialog.Builder termsDialog = new AlertDialog.Builder(SocialActivity.this, R.style.CustomAlertDialog);
                                termsDialog.setTitle(R.string.terms_conditions)
                                        .setView(termsView)
                                        .setCancelable(false)
                                        .setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                logOutFacebook();
                                            }
                                        })
                                        .setNegativeButton(R.string.continue_terms, new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                // codigo validacao
                                                if (checkBox1.isChecked()) {
                                                    // Stores the login type and the local user before
                                                    // the server round trip, so the local copy is
                                                    // updated even if the later calls fail.
                                                    user.setTipoLogin(tipoLogin);
                                                    UserService.updateUser(user);

                                                    // Terms and consent dates are sent in seconds, as
                                                    // registration and the personal area send them.
                                                    Date userDate = new Date();
                                                    // Integer division truncates to whole seconds, so
                                                    // 5,999 ms becomes 5.
                                                    long userTime = userDate.getTime() / 1000;
                                                    user.setNonioTermsDate(userTime);

                                                    // Each optional consent gets the same timestamp as
                                                    // the terms when checked, and null when unchecked.
                                                    if (checkBox2.isChecked()) {
                                                        user.setAllowComMCD(userTime);
                                                    } else {
                                                        user.setAllowComMCD(null);
                                                    }

                                                    if (checkBox3.isChecked()) {
                                                        user.setAllowComThirdParty(userTime);
                                                    } else {
                                                        user.setAllowComThirdParty(null);
                                                    }

                                                    // A missing refresh token is read as an empty string
                                                    // and still sent to the server.
                                                    final SharedPreferences preferences = Utils.getPreferences(SocialActivity.this);
                                                    String refreshToken = preferences.getString("refreshToken", "");
                                                    // The new token pair is stored before the profile
                                                    // update is sent.
                                                    AuthAPIClient.INSTANCE.refreshToken2(refreshToken, new Callback<LoginResponseModel>() {
                                                        @Override
                                                        public void onResponse(Call call, Response response) {
                                                            if (response.isSuccessful()) {
                                                                LoginResponseModel responseModel = (LoginResponseModel) response.body();
                                                                if (responseModel != null && !responseModel.isError()) {
                                                                    SharedPreferences.Editor editor = preferences.edit();
                                                                    editor.putString("accessToken", responseModel.getAccessToken());
                                                                    editor.putString("refreshToken", responseModel.getRefreshToken());
                                                                    editor.commit();

                                                                    AuthAPIClient.INSTANCE.updateUser2(accessToken_n, user, new Callback<User>() {

                                                                        @Override
                                                                        public void onResponse(Call call, Response response) {
                                                                            // Runs on any server response, success or not;
                                                                            // checkUserStatus then continues to the main screen.
                                                                            checkUserStatus(user.getId());
                                                                            finish();
                                                                        }

                                                                        @Override
                                                                        public void onFailure(Call call, Throwable t) {
                                                                            Timber.d(t, "updatePhoto onFailure");
                                                                        }
                                                                    });
                                                                }
                                                            } else {
                                                                // Only a non-2xx refresh response clears the
                                                                // session; a 2xx response with a null or error body
                                                                // stops here with no dialog.
                                                                deleteUser();
                                                            }
                                                        }

                                                        @Override
                                                        public void onFailure(Call call, Throwable t) {
                                                            Timber.d(t, "login onFailure");
                                                        }
                                                    });
                                                } else {
                                                    // Without the required box the user sees the terms
                                                    // error and is signed out of Facebook, staying on
                                                    // this screen.
                                                    new AlertDialog.Builder(SocialActivity.this)
                                                            .setTitle(R.string.generic_error_title)
                                                            .setMessage(R.string.error_terms)
                                                            .setCancelable(false)
                                                            .setPositiveButton(android.R.string.ok, null)
                                                            .show();
                                                    logOutFacebook();
                                                }

                                            }
                                        });
                                AlertDialog dialog = termsDialog.create();
                                dialog.show();
                            } else {
                                // Terms already accepted, so the dialog is skipped.
                                user.setTipoLogin(tipoLogin);
                                UserService.updateUser(user);
                                checkUserStatus(user.getId());
                            }

                        } else {
                            // The tokens saved above stay in preferences; only the message is
                            // shown.
                            new AlertDialog.Builder(SocialActivity.this)
                                    .setTitle(R.string.generic_error_title)
                                    .setMessage(R.string.erronoregistoverified)
                                    .setCancelable(false)
                                    .setPositiveButton(android.R.string.ok, null)
                                    .show();
                        }
                    } else {
                        new AlertDialog.Builder(SocialActivity.this)
                                .setTitle(R.string.generic_error_title)
                                .setMessage(R.string.generic_error_message)
                                .setCancelable(false)
                                .setPositiveButton(android.R.string.ok, null)
                                .show();
                    }
                } else {
                    new AlertDialog.Builder(SocialActivity.this)
                            .setTitle(R.string.generic_error_title)
                            .setMessage(R.string.generic_error_message)
                            .setCancelable(false)
                            .setPositiveButton(android.R.string.ok, null)
                            .show();
                }
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                if (progressDialog != null)
                    progressDialog.dismiss();
                Timber.d(t, "recoverPassword onFailure");
                // A network failure shows the same generic error as an HTTP error.
                new AlertDialog.Builder(SocialActivity.this)
                        .setTitle(R.string.generic_error_title)
                        .setMessage(R.string.generic_error_message)
                        .setCancelable(false)
                        .setPositiveButton(android.R.string.ok, null)
                        .show();
            }
        });
    }

    /**
     * Refreshes the stored tokens, asks the server whether the current user is active or
     * suspended, records the result, and always ends by opening the main screen and finishing. A
     * failed refresh or an error body sets the analytics status to ANONIMO. A refreshed session
     * with no current user gets LOGIN. A true status answer gets PAID and subscribed; false, a
     * non-2xx response or a null body gets LOGIN and not subscribed. A network failure on the
     * status call gets LOGIN and leaves the subscription flag unchanged.
     */
    public final void checkUserStatus(String id) {

        SharedPreferences preferences = Utils.getPreferences(SocialActivity.this);
        String refreshToken = "";
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            // Stored in milliseconds, unlike the seconds used for the consent timestamps.
            editor.putLong("lastPremiumCheckedTs", (new Date().getTime()));
            editor.commit();

            refreshToken = preferences.getString("refreshToken", "");
        }
        // Uses the refresh token read above, or an empty string if preferences were null.
        AuthAPIClient.INSTANCE.refreshToken2(refreshToken, new Callback<LoginResponseModel>() {
            @Override
            public void onResponse(Call call, Response response) {
                if (response.isSuccessful()) {
                    LoginResponseModel responseModel = (LoginResponseModel) response.body();
                    if (responseModel != null && !responseModel.isError()) {
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putString("accessToken", responseModel.getAccessToken());
                        editor.putString("refreshToken", responseModel.getRefreshToken());
                        editor.commit();
                        if (UserService.getCurrentUser() != null) {
                            // The user ID comes from UserService's current user, and the access
                            // token is the one just refreshed.
                            APIClient.INSTANCE.checkIfActiveOrSuspended2(UserService.getCurrentUser().getId(), responseModel.getAccessToken(), new Callback<Boolean>() {
                                @Override
                                public void onResponse(Call call, Response response) {
                                    if (response.isSuccessful() && response.body() != null) {
                                        if ((Boolean) response.body()) {
                                            ((TVIPlayerApp) getApplication()).getFirebaseAnalyticsManager().setUserProperty("statusUtilizador", AnalyticsConstants.UserStatusType.PAID.getValue());
                                        } else {
                                            ((TVIPlayerApp) getApplication()).getFirebaseAnalyticsManager().setUserProperty("statusUtilizador", AnalyticsConstants.UserStatusType.LOGIN.getValue());
                                        }
                                        // The subscription flag changes only after a successful
                                        // response with a non-null body.
                                        UserService.setSubscribed(((Boolean) response.body()));
                                    } else {
                                        ((TVIPlayerApp) getApplication()).getFirebaseAnalyticsManager().setUserProperty("statusUtilizador", AnalyticsConstants.UserStatusType.LOGIN.getValue());
                                        UserService.setSubscribed(false);
                                    }
                                    // Starts the main screen and finishes this one for either
                                    // answer, so the status check never blocks entry.
                                    startActivity(getMainIntent());
                                    finish();
                                }

                                @Override
                                public void onFailure(Call call, Throwable t) {
                                    ((TVIPlayerApp) getApplication()).getFirebaseAnalyticsManager().setUserProperty("statusUtilizador", AnalyticsConstants.UserStatusType.LOGIN.getValue());
                                    startActivity(getMainIntent());
                                    finish();
                                }
                            });
                        } else {
                            ((TVIPlayerApp) getApplication()).getFirebaseAnalyticsManager().setUserProperty("statusUtilizador", AnalyticsConstants.UserStatusType.LOGIN.getValue());
                            startActivity(getMainIntent());
                            finish();
                        }
                    } else {
                        // nulo ou com erro
                        ((TVIPlayerApp) getApplication()).getFirebaseAnalyticsManager().setUserProperty("statusUtilizador", AnalyticsConstants.UserStatusType.ANONIMO.getValue());
                        startActivity(getMainIntent());
                        finish();
                    }
                } else {
                    ((TVIPlayerApp) getApplication()).getFirebaseAnalyticsManager().setUserProperty("statusUtilizador", AnalyticsConstants.UserStatusType.ANONIMO.getValue());
                    startActivity(getMainIntent());
                    finish();
                }
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                ((TVIPlayerApp) getApplication()).getFirebaseAnalyticsManager().setUserProperty("statusUtilizador", AnalyticsConstants.UserStatusType.ANONIMO.getValue());
                startActivity(getMainIntent());
                finish();
            }
        });
    }

    /**
     * Finds a checkbox in the terms view. A resString of -1 keeps the layout's text; other values
     * replace it. The box is always made white and unchecked.
     */
    public AreaPessoalCheckBox findTermsCheckBox(View termsView, int id, int resString) {
        AreaPessoalCheckBox checkBox = termsView.findViewById(id);
        if (resString != -1)
            checkBox.setText(resString);
        checkBox.setTextColor(getResources().getColor(R.color.branco));
        checkBox.setChecked(false);

        return checkBox;
    }

    /**
     * The main screen is always MainSmartphone; checkUserStatus and launchMainActivity both start
     * it through this method.
     */
    public final Intent getMainIntent() {
        return new Intent(this, MainSmartphone.class);
    }

    /**
     * Extras are copied only when a bundle is given. finish removes this login screen from the
     * back stack.
     */
    public void launchMainActivity(Bundle bundle) {
        Intent intent = getMainIntent();
        if (bundle != null)
            intent.putExtras(bundle);

        Log.w("SocialActivity", " ------- APOS LOGIN ");

        startActivity(intent);
        finish();
    }

    /**
     * Handles the Google chooser result for request code 124, then gives every result, including
     * 124, to the Facebook callback manager.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 124) {
            // Clears any spinner left showing before the Google result is handled.
            if (progressDialog != null)
                progressDialog.dismiss();

            // The Task returned from this call is always completed,
            // no need to attach a listener.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);

            try {
                // Throws ApiException when sign-in failed or was cancelled; the catch below only
                // logs its status code, and no dialog is shown.
                final GoogleSignInAccount googleAccount = task.getResult(ApiException.class);

                if (googleAccount != null) {
                    // The platform Account is needed to request the OAuth token; a null account
                    // ends the flow silently.
                    final Account account = googleAccount.getAccount();
                    if (account != null) {
                        // The token request blocks, so it runs off the UI thread
                        AsyncTask.execute(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // This is the ID token requested in onCreate, sent as the user
                                    // ID to the backend.
                                    final String userID = googleAccount.getIdToken();
                                    // Asks for an OAuth token with email and profile scopes; the
                                    // call blocks, which is why it runs in the background.
                                    final String token = GoogleAuthUtil.getToken(getApplicationContext(), account, "oauth2:email profile", new Bundle());

                                    // Both tokens must be non-empty; otherwise nothing happens and
                                    // the user stays on this screen.
                                    if (userID != null && !userID.isEmpty()
                                            && token != null && !token.isEmpty()) {
                                        // loginWithProvider creates dialogs, so it is posted to
                                        // the UI thread.
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                loginWithProvider(userID, token, "google", User.TipoLogin.GOOGLEPLUS);
                                            }
                                        });

                                        // Runs on the background thread right after posting the
                                        // login, without waiting for it to finish.
                                        if (resultCode != RESULT_OK) {
                                            signInStarted = false;
                                        }
                                        loginInProgress = false;
                                    }
                                } catch (IOException e) {
                                    // Token errors are only printed, and the user gets no message.
                                    e.printStackTrace();
                                } catch (GoogleAuthException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                }

            } catch (ApiException e) {

                // The ApiException status code indicates the detailed failure reason.
                // Please refer to the GoogleSignInStatusCodes class reference for more information.
                Log.e("ApiException", "signInResult:failed code=" + e.getStatusCode());
            }
        }
        // Runs for every request code, so Facebook SDK requests started from this activity get
        // their results.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // For request code 26, an empty grant array means the request was cancelled, and it is
        // handled like a denial.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 26: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                } else {
                    // Only a denial shows a message; when permission is granted nothing further
                    // happens here.
                    Toast.makeText(this, "Precisamos da sua permiss\u00e3o para fazer login com GooglePlus", Toast.LENGTH_SHORT).show();
                }
            }

        }
    }

}
