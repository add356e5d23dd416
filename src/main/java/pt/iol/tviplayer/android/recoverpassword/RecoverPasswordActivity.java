/*
 * Lets the user request a password-recovery email. onCreate binds the views, prefills the field
 * from the optional EXTRA_EMAIL that createIntent sets, styles the texts, then wires the field and
 * the send button. The button is enabled only while the text matches an email pattern, and this is
 * re-checked after every edit. A click shows a blocking progress dialog and calls
 * APIClient.recoverPassword2. Both callbacks dismiss the dialog, then show either a success dialog
 * that finishes the activity or an error dialog. For one specific server message, the error dialog
 * offers registration instead, possibly after an interstitial ad.
 */
package pt.iol.tviplayer.android.recoverpassword;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.interstitial.InterstitialAd;

import java.io.IOException;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import pt.iol.iolservice2.android.publicity.Publicity;
import pt.iol.iolservice2.android.retrofit.client.APIClient;
import pt.iol.iolservice2.android.retrofit.models.responses.RecoverPasswordResponseModel;
import pt.iol.tviplayer.android.CustomActivity;
import pt.iol.tviplayer.android.R;
import pt.iol.tviplayer.android.RegisterActivity;
import pt.iol.tviplayer.android.TVIPlayerApp;
import pt.iol.tviplayer.android.utils.EdgeToEdgeUtils;
import pt.iol.tviplayer.android.utils.Utils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

public class RecoverPasswordActivity extends CustomActivity {

    //UI
    public EditText emailField;
    /**
     * Both views are bound in onCreate and are null before setContentView runs.
     */
    public TextView sendButton;

    //Data
    private static final String EXTRA_EMAIL = "EXTRA_EMAIL";
    /**
     * The prefill value: the extra when present, otherwise ""; it stays null only if getIntent()
     * returned null.
     */
    public String email;


    //Creators

    /**
     * Creates an Activity Intent.
     *
     * @param context The context.
     * @param email   (Optional) A email to be pre-set.
     * @return An Intent to navigate to this activity.
     */
    public static Intent createIntent(Context context, String email) {
        Intent intent = new Intent(context, RecoverPasswordActivity.class);

        // An empty email is not stored, so readEmailExtra sees null and falls back to "": the
        // outcome is the same as passing "".
        if (email != null && !email.isEmpty()) {
            intent.putExtra(EXTRA_EMAIL, email);
        }

        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recover_password);

        // Inicializar UI
        emailField = findViewById(R.id.activity_recover_password_email_edittext);
        sendButton = findViewById(R.id.activity_recover_password_send_button);
        EdgeToEdgeUtils.applySystemBarsPadding(findViewById(R.id.recoverPassword_activity_container), false);

        CardView card = findViewById(R.id.back);
        card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Ler intent extras
        readEmailExtra();

        // Configurar textos
        TextView title = findViewById(R.id.activity_recover_password_title);
        title.setTypeface(Utils.getBoldFont(this));
        title.setText(R.string.recover_password);

        sendButton.setText(R.string.send);
        sendButton.setTypeface(Utils.getBoldFont(this));

        TextView subtitle = findViewById(R.id.activity_recover_password_subtitle);
        subtitle.setTypeface(Utils.getRegularFont(this));
        subtitle.setText(R.string.please_insert_your_email_to_recover_password);

        emailField.setTypeface(Utils.getLightFont(this));

        // readEmailExtra must run before this, because initEmailField writes email into the field;
        // setupSendButton comes last so that its final updateSendButton sees the prefilled text.
        initEmailField();
        setupSendButton();
    }

    /**
     * Enable/Disable the button according to the email field text.
     */
    public final void updateSendButton() {
        Editable emailText = emailField.getText();

        if (Patterns.EMAIL_ADDRESS.matcher(emailText).matches()) {
            // Enable button
            sendButton.setEnabled(true);
            sendButton.setAlpha(1f);

        } else {
            // Disable button
            sendButton.setEnabled(false);
            sendButton.setAlpha(0.5f);
        }
    }

    /**
     * Read the Email extra from the Intent (if exists).
     */
    public final void readEmailExtra() {
        Intent intent = getIntent();

        if (intent != null) {
            // getStringExtra returns null when the extra is absent, which the check below turns
            // into "".
            email = intent.getStringExtra(EXTRA_EMAIL);

            //Instanciate with empty string if not exists
            if (email == null) {
                email = "";
            }
        }
    }

    /**
     * Initialize the email field.
     */
    public final void initEmailField() {
        // The text is set before the watcher is added, so this prefill triggers no
        // updateSendButton; setupSendButton calls it explicitly afterwards.
        emailField.setText(email);

        emailField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                updateSendButton();
            }
        });
    }

    /**
     * Setup the click listener on the send button.
     */
    public final void setupSendButton() {
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The text is sent untrimmed; the enabled state means it matched the email pattern
                // when clicked.
                String newEmail = emailField.getText().toString();

                // The indeterminate dialog cannot be cancelled, which blocks further clicks until
                // a callback dismisses it.
                final ProgressDialog progressDialog = ProgressDialog.show(v.getContext(), "A carregar", "Por favor, aguarde...", true, false);

                APIClient.INSTANCE.recoverPassword2(newEmail, new Callback<RecoverPasswordResponseModel>() {
                    @Override
                    public void onResponse(Call<RecoverPasswordResponseModel> call, Response<RecoverPasswordResponseModel> response) {
                        if (progressDialog != null) progressDialog.dismiss();
                        // Success needs both a 2xx status and a body whose error flag is false. A
                        // 2xx with a null or error-flagged body still goes to showErrorDialog,
                        // where errorBody() is null for a successful response, so the generic
                        // dialog appears.
                        if (response.isSuccessful()) {
                            // Response ain't error?
                            RecoverPasswordResponseModel body = response.body();

                            if (body != null && !body.isError()) {
                                // Success!
                                showSuccessDialog();

                            } else {
                                // Error!
                                showErrorDialog(response.errorBody());
                            }
                        } else {

                            //Error!
                            showErrorDialog(response.errorBody());
                        }
                    }

                    @Override
                    public void onFailure(Call<RecoverPasswordResponseModel> call, Throwable t) {
                        // Network or conversion failures carry no body, so only the generic error
                        // dialog is shown.
                        Timber.d(t, "recoverPassword onFailure");
                        if (progressDialog != null) progressDialog.dismiss();
                        showErrorDialog(null);
                    }
                });
            }
        });

        updateSendButton();
    }

    /**
     * Shows the error dialog.
     *
     * @param errorBody The error body.
     */
    public final void showErrorDialog(ResponseBody errorBody) {
        // errorBody.string() consumes the body, so it is read once. A missing "message" key throws
        // JSONException, which falls through to the generic dialog.
        if (errorBody != null) {
            try {
                //Error body is not null, retrieve it from json
                JSONObject errorJson = new JSONObject(errorBody.string());
                String errorMessage = errorJson.getString("message");


                //If the email inserted does not exists
                if (errorMessage != null && errorMessage.contains("Erro: 403047")) {

                    //Show dialog asking the user to create an account with this email
                    new AlertDialog.Builder(this)
                            .setTitle(R.string.recover_password)
                            .setMessage(R.string.login_mail_error_message)
                            .setCancelable(false)
                            .setPositiveButton(R.string.create, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    // The intent is built once, so every branch below opens the
                                    // same registration screen.
                                    final Intent intent = new Intent(RecoverPasswordActivity.this, RegisterActivity.class);
                                    // Without an eligible ad, or without an ad object,
                                    // registration opens at once. With an ad that is not ready, a
                                    // reload is started only if the last load failed, and
                                    // registration still opens at once. With a ready ad,
                                    // registration waits for the dismissal or show-failure
                                    // callback.
                                    if(Publicity.shouldShowInterstitial(RecoverPasswordActivity.this)) {
                                        InterstitialAd interstitialAd = Publicity.getInterstitialIfReady();
                                        if(interstitialAd != null) {
                                            if (Publicity.isInterstitialReady()) {
                                                interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                                                    @Override
                                                    public void onAdDismissedFullScreenContent() {
                                                        super.onAdDismissedFullScreenContent();
                                                        startActivity(intent);
                                                    }

                                                    @Override
                                                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                                                        super.onAdFailedToShowFullScreenContent(adError);
                                                        startActivity(intent);
                                                    }

                                                    @Override
                                                    public void onAdImpression() {
                                                        super.onAdImpression();
                                                        // Called when the ad records an impression; it tells
                                                        // the analytics manager to skip its next screen.
                                                        TVIPlayerApp.getInstance().getAnalyticsManager().suppressNextScreen();

                                                    }
                                                });
                                                Publicity.showInterstitial(RecoverPasswordActivity.this);
                                                // The ad counter restarts and the next one is
                                                // requested right after the show call, so a later
                                                // check finds a fresh ad.
                                                Publicity.resetAdCounter();
                                                Publicity.loadInterstitial("hp", "hp");
                                            } else {
                                                if (Publicity.isAdLoadFailed()) {
                                                    Publicity.loadInterstitial("hp", "hp");
                                                }
                                                startActivity(intent);
                                            }
                                        }else{
                                            startActivity(intent);
                                        }
                                    }else{
                                        startActivity(intent);
                                    }
                                }
                            })
                            .setNegativeButton(R.string.cancel, null)
                            .show();
                    // Returning here keeps the generic error dialog from appearing on top of the
                    // create-account dialog.
                    return;
                }

            } catch (IOException | JSONException e) {
                // Nothing
            }
        }

        // Simple Error Dialog
        new AlertDialog.Builder(this)
                .setTitle(R.string.recover_password)
                .setMessage(R.string.recover_password_fail_message)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /**
     * Shows the success dialog.
     */
    public final void showSuccessDialog() {
        // Not cancelable, so only OK closes it, and OK finishes the activity, returning to the
        // previous screen.
        new AlertDialog.Builder(this)
                .setTitle(R.string.recover_password)
                .setMessage(R.string.recover_password_success_message)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .show();
    }
}
