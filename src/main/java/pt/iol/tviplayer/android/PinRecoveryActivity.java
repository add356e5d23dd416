/*
 * Lets the user ask the server to reset the PIN of the stored current profile. Confirm disables
 * its button, shows the loading overlay and calls resetPin2 with a bearer token built from the
 * saved access token. On success it shows a toast, refetches all profiles, saves the fresh copy of
 * the matching profile as current, and finishes. A failed reset re-enables the button and hides
 * the overlay, leaving the screen open for another try. Close, cancel and back all finish with
 * RESULT_CANCELED.
 */
package pt.iol.tviplayer.android;

import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.window.OnBackInvokedCallback;
import android.window.OnBackInvokedDispatcher;

import androidx.activity.EdgeToEdge;
import androidx.activity.OnBackPressedCallback;
import androidx.activity.SystemBarStyle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import java.util.List;

import okhttp3.ResponseBody;

import pt.iol.iolservice2.android.retrofit.client.APIMultiProfileClient;
import pt.iol.iolservice2.android.retrofit.models.responses.MultiProfilesResponse;
import pt.iol.tviplayer.android.utils.Utils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PinRecoveryActivity extends AppCompatActivity {

    public TextView titleView, recoverPinText, confirmButton, cancelButton;
    public CardView closeDialog;

    public FrameLayout loadingOverlay;
    public boolean isTabletFull, isTablet;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The status bar gets a fixed color parsed from an ARGB string for both light and dark
        // themes, while the navigation bar stays transparent.
        EdgeToEdge.enable(this, SystemBarStyle.auto(Color.parseColor("#F21A1C22"), Color.parseColor("#F21A1C22")),
                SystemBarStyle.auto(Color.TRANSPARENT,Color.TRANSPARENT));
        setContentView(R.layout.recover_pin_screen);

        // Check if tablet and its orientation
        isTabletFull = getResources().getBoolean(R.bool.tablet_full);
        isTablet = isTabletFull || getResources().getBoolean(R.bool.tablet_seven);

        // Phones are locked to portrait; a device flagged as either tablet size keeps the system's
        // orientation.
        if (!isTablet) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }


        // bindViews must run first because setupClickListeners attaches listeners to the fields it
        // assigns; reversing the order would throw on the null views.
        bindViews();
        setupClickListeners();
        loadCurrentProfile();

        // Back presses and, on API 33 and above, system back-invoked events both lead to
        // handleBackNavigation.
        getOnBackPressedDispatcher().addCallback(this, createBackPressedCallback(true));
        if (Build.VERSION.SDK_INT >= 33) {
            getOnBackInvokedDispatcher().registerOnBackInvokedCallback(OnBackInvokedDispatcher.PRIORITY_DEFAULT, createBackInvokedCallback(true));
        }
    }

    public final void bindViews() {
        titleView = findViewById(R.id.top_bar_title);
        closeDialog=findViewById(R.id.close_dialog);
        recoverPinText = findViewById(R.id.recoverPinText);
        confirmButton = findViewById(R.id.confirmButton);
        cancelButton = findViewById(R.id.cancelButton);

        loadingOverlay = findViewById(R.id.loading_overlay);

        titleView.setText(R.string.recover_pin);

        titleView.setTypeface(Utils.getSemiBoldFont(this));
        confirmButton.setTypeface(Utils.getBoldFont(this));
        cancelButton.setTypeface(Utils.getBoldFont(this));
        recoverPinText.setTypeface(Utils.getSemiBoldFont(this));
    }

    /**
     * The returned profile is not stored here; confirmRecovery and restoreCurrentProfile each read
     * it again when they need it.
     */
    public final void loadCurrentProfile() {
        Utils.getCurrentProfile(this);
    }

    private void setupClickListeners() {
        // Cancel button and close dialog cancel and close the screen

        closeDialog.setOnClickListener(v -> {
            setResult(RESULT_CANCELED);
            finish();
        });

        cancelButton.setOnClickListener(v -> {
            setResult(RESULT_CANCELED);
            finish();
        });

        confirmButton.setOnClickListener(v -> {
            confirmRecovery();
        });
    }

    public final void confirmRecovery() {
        // Disable the confirm button to prevent multiple clicks
        confirmButton.setEnabled(false);

        // Get auth token
        String authToken = "Bearer " + Utils.getPreferences(this)
                .getString("accessToken", "");

        // Get current profile
        MultiProfilesResponse currentProfile = Utils.getCurrentProfile(this);
        // Without a stored profile or profile id there is nothing to reset, so the button is
        // re-enabled and no request is made.
        if (currentProfile == null || currentProfile.getId() == null) {
            enableConfirmButton();
            return;
        }

        // The overlay is shown only after the profile check, so the early return above never
        // leaves it visible.
        showLoading();

        // Call API to reset PIN
        APIMultiProfileClient.getInstance().resetPin2(
            authToken,
            currentProfile.getId(),
            new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    if (response.isSuccessful()) {
                        // Show success message
                        Toast.makeText(PinRecoveryActivity.this,
                                R.string.pin_recovery_success,
                                Toast.LENGTH_SHORT).show();

                        // Update current profile and restore it
                        restoreCurrentProfile();
                    } else {
                        // A non-2xx reset response re-enables the button so the user can retry; no
                        // message is shown.
                        enableConfirmButton();

                    }
                    // This runs on both branches; on success the overlay is hidden while the
                    // profile refresh is still pending, and that callback hides it again before
                    // finishing.
                    hideLoading();
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    enableConfirmButton();
                    hideLoading();
                }
            }
        );
    }


    /**
     * Refreshes and restores the current profile after PIN recovery
     */
    public final void restoreCurrentProfile() {
        // The profile is read before the request starts, and its id is compared by equals against
        // each fetched profile, so every fetched profile needs a non-null id.
        MultiProfilesResponse currentProfile = Utils.getCurrentProfile(this);
        String authToken = "Bearer " + Utils.getPreferences(this).getString("accessToken", "");

        APIMultiProfileClient.getInstance().getAllProfiles2(authToken, new Callback<List<MultiProfilesResponse>>() {
            @Override
            public void onResponse(Call<List<MultiProfilesResponse>> call, Response<List<MultiProfilesResponse>> response) {
                if (response.isSuccessful() && response.body() != null) {
                    // Find and restore current profile
                    for (MultiProfilesResponse profile : response.body()) {
                        // The first profile with the same id replaces the stored current profile,
                        // so its updated fields take effect; if none matches, the stored profile
                        // is left as it was.
                        if (profile.getId().equals(currentProfile.getId())) {
                            Utils.saveCurrentProfile(profile, PinRecoveryActivity.this);
                            break;
                        }
                    }
                }

                // Close activity regardless of result
                hideLoading();
                // The screen closes whether or not a matching profile was found, and also on a
                // failed refresh below.
                finish();
            }

            @Override
            public void onFailure(Call<List<MultiProfilesResponse>> call, Throwable t) {
                // Still close activity
                hideLoading();
                finish();
            }
        });
    }

    private void showLoading() {
        loadingOverlay.setVisibility(View.VISIBLE);
    }

    private void hideLoading() {
        loadingOverlay.setVisibility(View.GONE);
    }

    // Helper methods
    public final void enableConfirmButton() {
        // Every path that does not end with finish() calls this, so the button is never left
        // disabled on an open screen.
        confirmButton.setEnabled(true);

    }


    /**
     * Handles cancel/back navigation
     */
    private void handleBackNavigation() {
        // Back ends the screen the same way the close and cancel buttons do; an
        // IllegalStateException from finishing is logged rather than thrown.
        try {
            setResult(RESULT_CANCELED);
            finish();
        } catch (IllegalStateException e) {
            Log.e("TVI Player", "PinRecoveryActivity onBackPressed IllegalStateException", e);
        }
    }

    /**
     * Creates a OnBackInvokedCallback for Android 13+ (API 33+)
     */
    public OnBackInvokedCallback createBackInvokedCallback(boolean enabled) {
        return new OnBackInvokedCallback() {
            @Override
            public void onBackInvoked() {
                handleBackNavigation();
            }
        };
    }

    /**
     * Creates the OnBackPressedCallback
     */
    public OnBackPressedCallback createBackPressedCallback(boolean enabled) {
        // With enabled true this callback intercepts back, so the dispatcher's default finish
        // never runs and RESULT_CANCELED is always set first.
        return new OnBackPressedCallback(enabled) {
            @Override
            public void handleOnBackPressed() {
                handleBackNavigation();
            }
        };
    }

}
