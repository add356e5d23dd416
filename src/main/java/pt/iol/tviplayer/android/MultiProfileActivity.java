package pt.iol.tviplayer.android;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.window.OnBackInvokedCallback;
import android.window.OnBackInvokedDispatcher;

import androidx.activity.EdgeToEdge;
import androidx.activity.OnBackPressedCallback;
import androidx.activity.SystemBarStyle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import pt.iol.iolservice2.android.UserService;
import pt.iol.iolservice2.android.retrofit.client.APIMultiProfileClient;
import pt.iol.iolservice2.android.retrofit.models.responses.MultiProfilesResponse;
import pt.iol.tviplayer.android.adapters.MultiProfileAdapter;
import pt.iol.tviplayer.android.utils.EdgeToEdgeUtils;
import pt.iol.tviplayer.android.utils.Utils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Lists the profiles from the "profiles" extra in a horizontal row. NO_PROFILE and MANAGE_MODE
 * extras decide whether back and close finish or log out, and whether clicks edit or select. A
 * selection is returned to the caller with RESULT_OK under "currentProfile", the key
 * MainActivity.onActivityResult reads.
 */
public class MultiProfileActivity extends AppCompatActivity {

    public RecyclerView recyclerView;
    public List<MultiProfilesResponse> profiles;
    public MultiProfileAdapter adapter;
    public SharedPreferences prefs;
    public LinearLayout limitIndicatorLayout;
    public TextView limitIndicatorText;
    public CardView closeDialog;
    public TextView titleView;
    public boolean isTabletFull, isTablet;


    /**
     * These initial values are always overwritten in onCreate from the intent extras, which
     * default to false.
     */
    public boolean noProfileMode = true, manageMode = false;

    // Pending profile selection after PIN verification
    public MultiProfilesResponse pendingProfile;

    // Listener this instance installed, and a PIN outcome kept for a recreated instance
    private PinVerificationListener ownPinListener;
    private static Boolean heldPinResult;

    // Static listener for PIN verification results
    public static PinVerificationListener pinListener;

    /**
     * startPinVerification implements this. Results reach it only through the static
     * completePinVerification and cancelPinVerification, never through onActivityResult.
     */
    public interface PinVerificationListener {
        void onPinResult(boolean success);
        void onPinCancelled();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this, SystemBarStyle.auto(Color.TRANSPARENT, Color.TRANSPARENT),
                SystemBarStyle.auto(Color.TRANSPARENT,Color.TRANSPARENT));
        setContentView(R.layout.activity_profile_selection);
        EdgeToEdgeUtils.setLightSystemBarIcons(getWindow(), false, false);
        View rootLayout = findViewById(R.id.multi_profile_activity_root);
        EdgeToEdgeUtils.applyVerticalSystemPadding(rootLayout,true);

        // Back goes to onBackNavigation through the AndroidX dispatcher and, on API 33 and up,
        // also through the platform dispatcher.
        getOnBackPressedDispatcher().addCallback(this, createBackPressedCallback(true));
        if (Build.VERSION.SDK_INT >= 33) {
            getOnBackInvokedDispatcher().registerOnBackInvokedCallback(OnBackInvokedDispatcher.PRIORITY_DEFAULT, 
                createBackInvokedCallback(true));
        }

        isTabletFull = getResources().getBoolean(R.bool.tablet_full);
        isTablet = isTabletFull || getResources().getBoolean(R.bool.tablet_seven);

        prefs = Utils.getPreferences(this);
        // A missing extra gives an empty list. The list is cleared and refilled in place after an
        // edit, so it must stay mutable.
        profiles = getIntent().getParcelableArrayListExtra("profiles");
        if (profiles == null) {
            profiles = new ArrayList<>();
        }
        if (savedInstanceState != null) {
            pendingProfile = savedInstanceState.getParcelable("pendingProfile");
        }

        noProfileMode = getIntent().getBooleanExtra("NO_PROFILE",false);
        recyclerView = findViewById(R.id.profiles_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));

        manageMode = getIntent().getBooleanExtra("MANAGE_MODE", false);

        if (manageMode) {
            // The limit indicator views are looked up only in manage mode; outside it these fields
            // stay null.
            limitIndicatorLayout = findViewById(R.id.profile_limit_indicator_layout);
            limitIndicatorText = findViewById(R.id.profile_limit_indicator_tv);
            limitIndicatorLayout.setVisibility(View.VISIBLE);
            // Update limit indicator text
            limitIndicatorText.setText(String.format(getString(R.string.account_profiles_limit_count), 3));

            limitIndicatorText.setTypeface(Utils.getRegularFont(this));

        }

        String authTokenDebug = prefs.getString("accessToken", "");
        Log.d("MultiProfileActivity", "User token present: " + !authTokenDebug.isEmpty());

        adapter = new MultiProfileAdapter(profiles, manageMode, this, new MultiProfileAdapter.OnProfileClickListener() {
            @Override
            public void onProfileEdit(MultiProfilesResponse profile) {
                MultiProfilesResponse currentProfile = Utils.getCurrentProfile(MultiProfileActivity.this);
                // A profile counts as parental-controlled when pc is non-null and non-empty. In
                // manage mode such a current profile gets a warning dialog instead of the editor.
                boolean isKidsProfile = currentProfile != null
                        && currentProfile.getPc() != null
                        && !currentProfile.getPc().isEmpty();

                if (manageMode && isKidsProfile) {
                    Utils.showOkDialog(MultiProfileActivity.this,
                            R.string.parental_control_profile_management_warning,
                            null);
                    return;
                }

                Intent intent = new Intent(MultiProfileActivity.this, CreateProfileActivity.class);
                intent.putExtra("IS_EDIT_MODE", true);
                intent.putExtra("PROFILE_CLICKED", profile);
                // Create and edit share request code 1002; onActivityResult reloads the list on
                // RESULT_OK for either.
                startActivityForResult(intent, 1002);
            }

            @Override
            public void onCreateProfile() {
                Intent intent = new Intent(MultiProfileActivity.this, CreateProfileActivity.class);
                intent.putExtra("IS_EDIT_MODE", false);
                startActivityForResult(intent, 1002);
            }

            @Override
            public void onProfileSelected(MultiProfilesResponse profile) {
                selectProfile(profile);
            }
        });

        recyclerView.setAdapter(adapter);

        titleView = findViewById(R.id.top_bar_title);
        titleView.setText(manageMode ? R.string.manage_profiles:R.string.select_profile);
        titleView.setTypeface(Utils.getSemiBoldFont(this));
        
        closeDialog = findViewById(R.id.close_dialog);
        closeDialog.setVisibility(manageMode ? View.VISIBLE : View.GONE);

        // The close button is visible only in manage mode. Outside no-profile mode it just
        // finishes; in no-profile mode it finishes in manage mode and logs out otherwise.
        if (!noProfileMode) {
            closeDialog.setOnClickListener(v -> closeActivity());
        } else {
            closeDialog.setOnClickListener(v -> {
                if (manageMode) {
                    // Manage mode: just close
                    finish();
                } else {
                    // Otherwise close means logout
                    logout();
                }
            });
        }

    }

    /**
     * Handle profile selection
     */
    private void selectProfile(MultiProfilesResponse profile) {

        // Get current profile from preferences
        String jsonProfile = prefs.getString("currentProfile", "");
        MultiProfilesResponse currentProfile = null;

        // An empty stored string means no current profile, so selection goes straight through.
        if (!jsonProfile.isEmpty()) {
            currentProfile = new Gson().fromJson(jsonProfile, MultiProfilesResponse.class);
        }


        // If no current profile exists, just select the new one
        if (currentProfile == null) {
            returnSelectedProfile(profile);
            return;
        }

        // If selecting the same profile, do nothing
        if (currentProfile.getId().equals(profile.getId())) {
            // Reselecting the current id sets no result and keeps the screen open. The stored
            // profile must have a non-null id here.
            return;
        }

        // If switching profiles and current profile has parental control, require PIN
        if (currentProfile.getPc() != null && !currentProfile.getPc().isEmpty()) {
            // User is in a parental control profile, require PIN to switch
            pendingProfile = profile;
            // The PIN checked is the current profile's pct, sent as storedPIN, not the target
            // profile's. pendingProfile must be set before this call because the listener reads
            // it.
            startPinVerification(currentProfile);
        } else {
            // Not in parental control profile, switch directly
            returnSelectedProfile(profile);
        }
    }


    /**
     * Start PIN verification with the current profile's stored PIN
     */
    public final void startPinVerification(MultiProfilesResponse currentProfile) {
        // Set up static listener
        heldPinResult = null;
        pinListener = ownPinListener = new PinVerificationListener() {
            @Override
            public void onPinResult(boolean success) {
                if (success) {
                    // Returns the profile saved in pendingProfile by selectProfile. The listener
                    // is cleared after either outcome, so later static calls do nothing.
                    returnSelectedProfile(pendingProfile);
                } else {
                    Toast.makeText(MultiProfileActivity.this,
                            R.string.pin_incorrect_default,
                            Toast.LENGTH_SHORT).show();
                }
                // Clear listener after use
                pinListener = null;
            }

            @Override
            public void onPinCancelled() {
                // User cancelled, clear listener
                pinListener = null;
            }
        };

        // Use the current profile's PIN
        String parentPin = currentProfile.getPct();

        // Launch PIN verification activity for result
        Intent pinIntent = new Intent(this, PinVerificationActivity.class);
        pinIntent.putExtra("fromMultiProfile", true);
        pinIntent.putExtra("storedPIN", parentPin);
        // The outcome arrives via completePinVerification or cancelPinVerification;
        // onActivityResult for 1001 ends the verification and applies an outcome held for a
        // recreated instance.
        startActivityForResult(pinIntent, 1001);
    }

    /**
     * Handle PIN verification result
     */
    public static void completePinVerification(boolean success) {
        // This is a no-op when no verification is pending or the listener was already used.
        if (pinListener != null) {
            pinListener.onPinResult(success);
        }
    }

    /**
     * Cancel PIN verification
     */
    public static void cancelPinVerification() {
        if (pinListener != null) {
            pinListener.onPinCancelled();
        }
    }

    /**
     * Keeps a PIN outcome reported while no live instance exists, without holding an activity
     */
    private static PinVerificationListener createHoldingPinListener() {
        return new PinVerificationListener() {
            @Override
            public void onPinResult(boolean success) {
                heldPinResult = success;
                pinListener = null;
            }

            @Override
            public void onPinCancelled() {
                pinListener = null;
            }
        };
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("pendingProfile", pendingProfile);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Release this screen's PIN listener; an outcome reported before the next instance
        // exists is kept for its onActivityResult.
        if (pinListener != null && pinListener == ownPinListener) {
            pinListener = createHoldingPinListener();
        }
    }

    /**
     * Return selected profile to the caller
     */
    private void returnSelectedProfile(MultiProfilesResponse profile) {
        // Save profile to preferences
        saveCurrentProfile(profile);

        // Sync watching info
        Utils.syncWatchingInfo(this, true);

        // Return the result to the caller
        Intent resultIntent = new Intent();
        resultIntent.putExtra("currentProfile", profile);
        setResult(RESULT_OK, resultIntent);
        // The profile is stored in preferences before finishing, so the saved copy stays even if
        // the caller ignores the result.
        finish();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 1001) {
            // The PIN screen has closed: end the verification and apply any held outcome.
            pinListener = null;
            Boolean result = heldPinResult;
            heldPinResult = null;
            if (result != null && pendingProfile != null) {
                if (result) {
                    returnSelectedProfile(pendingProfile);
                } else {
                    Toast.makeText(this, R.string.pin_incorrect_default, Toast.LENGTH_SHORT).show();
                }
            }
        }

        if (requestCode == 1002) {
            // Handle profile modification result
            if (resultCode == RESULT_OK) {
                // Refresh profiles list from server after creation/edit
                String authToken = "Bearer " + prefs.getString("accessToken", "");
                // An empty token still sends "Bearer ". A failed or unsuccessful refresh leaves
                // the list as it was, with no message.
                APIMultiProfileClient.getInstance().getAllProfiles2(authToken, new Callback<List<MultiProfilesResponse>>() {
                    @Override
                    public void onResponse(Call<List<MultiProfilesResponse>> call, Response<List<MultiProfilesResponse>> response) {
                        if (response.isSuccessful() && response.body() != null) {
                            profiles.clear();
                            profiles.addAll(response.body());
                            adapter.notifyDataSetChanged();


                            // Update the stored current profile if it was edited
                            String currentProfileJson = prefs.getString("currentProfile", "");

                            // The stored profile is rewritten only in manage mode, and only when
                            // the fresh copy still has parental control. A profile whose pc was
                            // cleared keeps its old stored JSON.
                            if (!currentProfileJson.isEmpty() &&   (manageMode) ) {

                                MultiProfilesResponse currentProfile = new Gson().fromJson(currentProfileJson, MultiProfilesResponse.class);

                                // Find updated version in fresh list
                                for (MultiProfilesResponse profile : profiles) {
                                    if (profile.getId().equals(currentProfile.getId())) {
                                        // Only save if still has parental control
                                        if (profile.getPc() != null && !profile.getPc().isEmpty()) {
                                            saveCurrentProfile(profile);
                                        }
                                        break;
                                    }
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<List<MultiProfilesResponse>> call, Throwable t) {
                    }
                });
            }
        }
    }

    /**
     * An IllegalStateException while finishing or logging out is logged and swallowed, so that
     * back press does nothing.
     */
    private void onBackNavigation(){
        try {
            if (!handleBackNavigation()) {
                finish();
            }
        } catch (IllegalStateException e) {
            Log.e("TVI Player", "MultiprofileActivity onBackPressed IllegalStateException", e);
        }
    }

    /**
     * Handles back navigation based on mode
     * @return true if back navigation was handled, false otherwise
     */
    public boolean handleBackNavigation() {
        // In no-profile mode back clears the session and opens LoginActivity. Otherwise the screen
        // finishes without setting a result, so the caller receives RESULT_CANCELED.
        if (noProfileMode ) {
            // Exit without selecting profile
            logout();
        } else {
            finish();
        }
        return true;
    }

    /**
     * Save current profile to preferences
     */
    public final void saveCurrentProfile(MultiProfilesResponse profile) {
        // apply() writes to disk asynchronously; the in-memory preferences are updated at once.
        SharedPreferences.Editor  editor = Utils.getPreferences(this).edit();

        Gson gson = new Gson();
        String profileJson = gson.toJson(profile);
        editor.putString("currentProfile", profileJson);
        editor.apply();
    }


    public final void closeActivity(){
        finish();
    }

    public final void logout() {
        // Clear all user data
        SharedPreferences.Editor  editor = prefs.edit();
        // The tokens and the current profile are removed before UserService.logout runs.
        editor.remove("accessToken");
        editor.remove("refreshToken");
        editor.remove("currentProfile");
        editor.apply();

        // Clear UserService
        UserService.logout(this);

        if (!getResources().getBoolean(R.bool.tablet_full)) {
            getResources().getBoolean(R.bool.tablet_seven);
        }

        // Navigate to LoginActivity
        Intent intent = new Intent(MultiProfileActivity.this, LoginActivity.class);
        // NEW_TASK with CLEAR_TASK removes every activity in the task, so back cannot return to
        // the profile screens.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();

    }

    /**
     * Creates a OnBackInvokedCallback for Android 13+ (API 33+)
     */
    public OnBackInvokedCallback createBackInvokedCallback(boolean enabled) {
        return new OnBackInvokedCallback() {
            @Override
            public void onBackInvoked() {
                onBackNavigation();
            }
        };
    }

    /**
     * Creates the OnBackPressedCallback
     */
    public OnBackPressedCallback createBackPressedCallback(boolean enabled) {
        return new OnBackPressedCallback(enabled) {
            @Override
            public void handleOnBackPressed() {
                onBackNavigation();
            }
        };
    }

}
