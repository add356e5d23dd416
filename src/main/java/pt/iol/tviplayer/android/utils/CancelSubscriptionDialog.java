/*
 * Shows a full-screen dialog in which the user picks one of three preset cancellation reasons or
 * types a free-text one, and only then can confirm. Confirming refreshes the access token with the
 * stored refresh token and saves the new token pair. It then fetches the user's subscriptions and
 * sends one cancel request for each whose status is ACTIVE or SUSPENDED, counting replies in
 * pendingCount so that a single result toast appears. The chosen reason lives in the shared motive
 * field, written by both the radio listener and the text watcher. An HTTP error on the refresh
 * logs the user out and opens the login screen, possibly after an interstitial ad.
 */
package pt.iol.tviplayer.android.utils;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.interstitial.InterstitialAd;

import java.util.ArrayList;
import java.util.List;

import pt.iol.iolservice2.android.UserService;
import pt.iol.iolservice2.android.model.User;
import pt.iol.iolservice2.android.model.store.GoogleSubscription;
import pt.iol.iolservice2.android.publicity.Publicity;
import pt.iol.iolservice2.android.retrofit.client.APIClient;
import pt.iol.iolservice2.android.retrofit.client.AuthAPIClient;
import pt.iol.iolservice2.android.retrofit.models.responses.LoginResponseModel;
import pt.iol.iolservice2.android.retrofit.models.responses.UserSubscriptionResponseModel;
import pt.iol.tviplayer.android.LoginActivity;
import pt.iol.tviplayer.android.R;
import pt.iol.tviplayer.android.TVIPlayerApp;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

public class CancelSubscriptionDialog extends DialogFragment implements View.OnClickListener {

    /**
     * Set in onCreateView, and its id selects whose subscriptions are fetched, so the view must be
     * created before cancelSubscription runs.
     */
    private User user;

    private RadioGroup reasonGroup;
    private RadioButton reasonOption1, reasonOption2, reasonOption3;
    private TextView optionFourTitle;
    private EditText optionFourInput;
    private TextView backButton, confirmButton;
    /**
     * Reason sent with every cancel request; it stays empty until a reason is chosen and is
     * replaced by empty_motive at send time if still empty.
     */
    private String motive = "";
    /**
     * Cancel requests still awaiting a reply: set to the number of tags before any request goes
     * out and decremented in each callback, so only the reply that brings it to zero shows a
     * toast. With two tags, the first reply takes it from 2 to 1 with no toast, and the second
     * from 1 to 0 with a toast.
     */
    private int pendingCount = 0;

    /**
     * Kept as a field so the text watcher can detach it while unchecking the presets and attach it
     * again afterwards.
     */
    private RadioGroup.OnCheckedChangeListener checkedChangeListener;
    /**
     * Optional callback set through setOnDismissListener and forwarded from onDismiss.
     */
    private DialogInterface.OnDismissListener dismissListener;

    public CancelSubscriptionDialog() {
    }

    /**
     * Logs the user out and replaces the current activity with LoginActivity, returning without
     * navigating if the fragment has no activity. When an interstitial is due and ready, the
     * launch waits until the ad is dismissed or fails to show; every other branch opens the login
     * screen at once.
     */
    private void logoutAndNavigateToLogin() {
        if (getContext() != null) {
            UserService.logout(getActivity());
        }

        if (getActivity() == null) return;

        // Captured by the ad callbacks below, which launch it after the ad closes.
        Intent intent = new Intent(getActivity(), LoginActivity.class);

        if (!getActivity().getResources().getBoolean(R.bool.tablet_full)) {
            getActivity().getResources().getBoolean(R.bool.tablet_seven);
        }

        // The counter is bumped before asking whether an interstitial is due, so this navigation
        // counts toward the next ad.
        Publicity.incrementAdCounter();
        if (Publicity.shouldShowInterstitial(getActivity())) {
            InterstitialAd interstitialAd = Publicity.getInterstitialIfReady();
            // An ad is due but none is loaded, so navigation goes ahead without one.
            if (interstitialAd == null) {
                startActivity(intent);
                getActivity().finish();
                return;
            }

            if (Publicity.isInterstitialReady()) {
                // The callback is attached before showInterstitial so the login screen is opened
                // only after the ad closes or fails to show.
                interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        super.onAdDismissedFullScreenContent();
                        startActivity(intent);
                        getActivity().finish();
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                        super.onAdFailedToShowFullScreenContent(adError);
                        startActivity(intent);
                        getActivity().finish();
                    }

                    @Override
                    public void onAdImpression() {
                        super.onAdImpression();
                        // Once the ad has actually been shown, the analytics manager is told to
                        // suppress its next screen event.
                        TVIPlayerApp.getInstance().getAnalyticsManager().suppressNextScreen();
                    }
                });

                // Mostra o intersticial
                Publicity.showInterstitial(getActivity());
                // The counter is reset and a new interstitial requested right after showing, so
                // one can be ready next time.
                Publicity.resetAdCounter();
                Publicity.loadInterstitial("hp", "hp");
            } else {
                // When an ad is due but not ready, a reload is requested only if the last load
                // failed, and navigation is not held back.
                if(Publicity.isAdLoadFailed()){
                    Publicity.loadInterstitial("hp", "hp");
                }
                startActivity(intent);
                getActivity().finish();
            }



        } else {
            // Se não for para mostrar o intersticial, lança imediatamente a Activity
            startActivity(intent);
            getActivity().finish();
        }
    }

    @Override
    public void onClick(View v) {
        // Back is always wired; confirm only gets this listener once a reason exists, so
        // cancelSubscription cannot start with no reason selected or typed.
        switch (v.getId()) {
            case R.id.cancelSubBack:
                dismiss();
                break;
            case R.id.cancelSubConfirm:
                cancelSubscription();
                break;
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        if (dialog.getWindow() != null) {
            // The title bar is removed here because requestFeature must be called before the
            // dialog's content is set.
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.cancel_subscription, container, false);

        user = UserService.getCurrentUser();

        //Has to have a user here, sanity check
        if (user == null) {
            user = new User();
        }

        // Initiate views
        reasonGroup = view.findViewById(R.id.cancelSubRadioGroup);
        reasonOption1 = view.findViewById(R.id.cancelSubOption1);
        reasonOption2 = view.findViewById(R.id.cancelSubOption2);
        reasonOption3 = view.findViewById(R.id.cancelSubOption3);
        optionFourTitle = view.findViewById(R.id.cancelSubOption4Title);
        optionFourInput = view.findViewById(R.id.cancelSubOption4);
        backButton = view.findViewById(R.id.cancelSubBack);
        confirmButton = view.findViewById(R.id.cancelSubConfirm);

        backButton.setOnClickListener(this);

        // Confirm starts disabled: not clickable, with no listener and at half opacity.
        confirmButton.setClickable(false);
        confirmButton.setOnClickListener(null);
        confirmButton.setAlpha(0.5f);

        optionFourInput.addTextChangedListener(textWatcher);

        checkedChangeListener = new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // Checking any preset enables confirm and copies that preset's label into motive.
                if (reasonOption1.isChecked() || reasonOption2.isChecked() || reasonOption3.isChecked()) {
                    confirmButton.setClickable(true);
                    confirmButton.setOnClickListener(CancelSubscriptionDialog.this);
                    confirmButton.setAlpha(1);
                    if (reasonOption1.isChecked()) {
                        motive = reasonOption1.getText().toString();
                    }
                    if (reasonOption2.isChecked()) {
                        motive = reasonOption2.getText().toString();
                    }

                    if (reasonOption3.isChecked()) {
                        motive = reasonOption3.getText().toString();
                    }
                }
            }
        };

        reasonGroup.setOnCheckedChangeListener(checkedChangeListener);

        return view;
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        // The caller's listener runs after the fragment's own dismiss handling.
        super.onDismiss(dialog);
        if (dismissListener != null) {
            dismissListener.onDismiss(dialog);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        Dialog dialog = getDialog();

        if (dialog != null && dialog.getWindow() != null) {
            // Stretches the window to the whole screen and clears its background, so only the
            // inflated layout's own drawing shows.
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

    }

    private final TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            // Do nothing...
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            // With non-blank text, the presets are unchecked while the group listener is detached,
            // so the radio listener cannot overwrite motive; the trimmed text then becomes motive.
            // Typing "  too pricey " sets motive to "too pricey".
            if (charSequence.toString().trim().length() > 0) {
                reasonGroup.setOnCheckedChangeListener(null);
                reasonOption1.setChecked(false);
                reasonOption2.setChecked(false);
                reasonOption3.setChecked(false);
                reasonGroup.setOnCheckedChangeListener(checkedChangeListener);
                motive = charSequence.toString().trim();
                confirmButton.setClickable(true);
                confirmButton.setOnClickListener(CancelSubscriptionDialog.this);
                confirmButton.setAlpha(1);
            } else {
                // Blank text leaves confirm enabled only if a preset is still checked, whose label
                // then becomes motive. Since typing unchecks the presets, deleting all typed text
                // disables confirm again.
                if (!(reasonOption1.isChecked() || reasonOption2.isChecked() || reasonOption3.isChecked())) {
                    confirmButton.setClickable(false);
                    confirmButton.setOnClickListener(null);
                    confirmButton.setAlpha(0.5f);
                } else {
                    confirmButton.setClickable(true);
                    confirmButton.setOnClickListener(CancelSubscriptionDialog.this);
                    confirmButton.setAlpha(1);
                    if (reasonOption1.isChecked()) {
                        motive = reasonOption1.getText().toString();
                    }
                    if (reasonOption2.isChecked()) {
                        motive = reasonOption2.getText().toString();
                    }

                    if (reasonOption3.isChecked()) {
                        motive = reasonOption3.getText().toString();
                    }
                }
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Do nothing...
        }
    };

    /**
     * Runs as a chain of callbacks: token refresh, then subscription list, then one cancel per
     * matching subscription, each step starting only inside the success branch of the previous
     * one. Does nothing if the fragment is detached.
     */
    public final void cancelSubscription() {
        if (getContext() == null) return;

        // Indeterminate progress dialog that the user cannot cancel; each exit path below
        // dismisses it.
        final ProgressDialog progressDialog = ProgressDialog.show(getContext(), "A cancelar subscrição", "Por favor, aguarde...", true, false);

        SharedPreferences prefs = Utils.getPreferences(getContext());

        // Defaults to an empty string when no refresh token is stored, and that value is still
        // sent.
        String refreshToken = prefs.getString("refreshToken", "");

        // Refresh Access Token
        AuthAPIClient.INSTANCE.refreshToken2(refreshToken, new Callback<LoginResponseModel>() {
            @Override
            public void onResponse(Call<LoginResponseModel> call, Response<LoginResponseModel> response) {

                if (response.isSuccessful()) {

                    LoginResponseModel body = response.body();

                    if (body != null && !body.isError()) {

                        SharedPreferences.Editor prefsEditor = prefs.edit();

                        prefsEditor.putString("accessToken", body.getAccessToken());
                        prefsEditor.putString("refreshToken", body.getRefreshToken());

                        // commit writes synchronously, so the new token pair is stored before the
                        // subscription list is requested.
                        prefsEditor.commit();

                        // Get all subscriptions
                        APIClient.INSTANCE.getUserSubscriptions2(body.getAccessToken(), user.getId(), new Callback<List<GoogleSubscription>>() {
                            @Override
                            public void onResponse(Call<List<GoogleSubscription>> call, Response<List<GoogleSubscription>> response) {

                                if (response.isSuccessful() && response.body() != null) {
                                    List<String> tagsToCancel = new ArrayList();
                                    for (GoogleSubscription subscription : response.body()) {
                                        // Only subscriptions whose status is ACTIVE or SUSPENDED
                                        // are cancelled; null entries and any other status are
                                        // skipped.
                                        if (subscription != null && ("ACTIVE".equals(subscription.getStatus()) || "SUSPENDED".equals(subscription.getStatus()))) {
                                            tagsToCancel.add(subscription.getId());
                                        }
                                    }

                                    // With nothing to cancel, both dialogs close without a toast.
                                    if (tagsToCancel.isEmpty()) {
                                        if (progressDialog != null) {
                                            progressDialog.dismiss();
                                        }
                                        dismiss();
                                        return;
                                    }

                                    // Set before the first request is sent, so early replies
                                    // decrement the full count.
                                    pendingCount = tagsToCancel.size();

                                    for (String tag : tagsToCancel) {

                                        // Cancelar subscriçao
                                        if (motive == null || motive.isEmpty()) {
                                            // Checked on each pass, but after the first pass
                                            // motive can no longer be empty.
                                            motive = "empty_motive";
                                        }

                                        SharedPreferences.Editor prefsEditor = prefs.edit();

                                        // The same flag is written on every pass of the loop.
                                        prefsEditor.putBoolean("fromCancelSubDialog", true);

                                        prefsEditor.commit();

                                        APIClient.INSTANCE.cancelUserSubscription2(body.getAccessToken(), tag, motive, new Callback<UserSubscriptionResponseModel>() {
                                            @Override
                                            public void onResponse(Call<UserSubscriptionResponseModel> call, Response<UserSubscriptionResponseModel> response) {
                                                // The first reply, success or failure, closes the
                                                // progress dialog even if other requests are still
                                                // pending.
                                                if (progressDialog != null) {
                                                    progressDialog.dismiss();
                                                }
                                                pendingCount--;
                                                // The toast reflects only the last reply: with two
                                                // tags, a failed first reply and a successful second
                                                // give the success toast and close the dialog. A
                                                // failed last reply shows the error and leaves the
                                                // dialog open.
                                                if (response.isSuccessful()) {
                                                    if (pendingCount <= 0) {
                                                        if (getContext() != null) {
                                                            Toast.makeText(getContext(), R.string.dialog_sub_cancel, Toast.LENGTH_SHORT).show();
                                                        }
                                                        dismiss();
                                                    }
                                                } else if (pendingCount <= 0) {
                                                    if (getContext() != null) {
                                                        Toast.makeText(getContext(), R.string.generic_error_message, Toast.LENGTH_SHORT).show();
                                                    }
                                                }
                                            }

                                            @Override
                                            public void onFailure(Call<UserSubscriptionResponseModel> call, Throwable e) {
                                                if (progressDialog != null) {
                                                    progressDialog.dismiss();
                                                }
                                                pendingCount--;
                                                // A transport failure counts as a reply too, so the
                                                // counter still reaches zero.
                                                if (pendingCount <= 0) {
                                                    if (getContext() != null) {
                                                        Toast.makeText(getContext(), R.string.generic_error_message, Toast.LENGTH_SHORT).show();
                                                    }
                                                }
                                            }
                                        });
                                    }
                                } else {
                                    // The list request returned an HTTP error or an empty body;
                                    // the user stays signed in.
                                    if (progressDialog != null) {
                                        progressDialog.dismiss();
                                    }
                                    if (getContext() != null) {
                                        Toast.makeText(getContext(), R.string.generic_error_message, Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }

                            @Override
                            public void onFailure(Call<List<GoogleSubscription>> call, Throwable e) {
                                if (progressDialog != null) {
                                    progressDialog.dismiss();
                                }
                                if (getContext() != null) {
                                    Toast.makeText(getContext(), R.string.generic_error_message, Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                    } else {
                        // The refresh was answered with no body or with its error flag set; an
                        // error is shown, but no logout happens.
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        if (getContext() != null) {
                            Toast.makeText(getContext(), R.string.generic_error_message, Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    // An HTTP error on the refresh is the only case that logs the user out.
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    if (getContext() != null) {
                        Toast.makeText(getContext(), R.string.generic_error_message, Toast.LENGTH_SHORT).show();
                    }
                    logoutAndNavigateToLogin();
                }
            }

            @Override
            public void onFailure(Call<LoginResponseModel> call, Throwable throwable) {
                // A network failure on the refresh only closes the progress dialog and logs the
                // error; no toast is shown.
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                Timber.d(throwable, " onFailure");
            }
        });
    }

    /**
     * Stores the listener that onDismiss forwards; passing null turns forwarding off.
     */
    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        this.dismissListener = listener;
    }

}
