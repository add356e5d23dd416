/*
 * Runs a screen that creates a new viewing profile or edits an existing one, sends it to the
 * multi-profile service through Retrofit, and returns RESULT_OK to the caller on success. onCreate
 * reads the edit flag, binds views, sets the starting parental-control visibility and only then
 * attaches listeners. In edit mode, binding also fills the form from the profile in the intent.
 * The fields pinEnabled, ageLevel, avatar and profile are written by the listeners and read by
 * validateForm and saveProfile. PIN digits go into eight masked fields whose PinTextWatcher
 * instances hold the real digits, and getPin and getConfirmPin join them for checking.
 */
package pt.iol.tviplayer.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.window.OnBackInvokedCallback;
import android.window.OnBackInvokedDispatcher;

import androidx.activity.EdgeToEdge;
import androidx.activity.OnBackPressedCallback;
import androidx.activity.SystemBarStyle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.cardview.widget.CardView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;

import java.util.List;

import pt.iol.iolservice2.android.retrofit.client.APIMultiProfileClient;
import pt.iol.iolservice2.android.retrofit.models.responses.MultiProfilesResponse;
import pt.iol.tviplayer.android.utils.EdgeToEdgeUtils;
import pt.iol.tviplayer.android.utils.Utils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CreateProfileActivity extends AppCompatActivity {

    /**
     * Shared-preferences key of the selected profile; the delete handler removes it after this
     * profile is deleted.
     */
    static final String PREF_CURRENT_PROFILE = "currentProfile";

    /**
     * Receives the outcome of validateParentalControl: true when turning parental control on is
     * allowed, false on denial or on any failed request.
     */
    public interface ProfileValidationCallback {
        void onResult(boolean canUseParentalControl);
    }

    /**
     * True while the PIN entry fields are in use, which means saveProfile builds a new PIN from
     * them. False means an existing PIN is kept in edit mode, or, with parental control on and no
     * stored PIN, that validateForm fails.
     */
    public boolean pinEnabled = false;
    /**
     * Read from the IS_EDIT_MODE extra in onCreate before bindViews, which branches on it.
     */
    public boolean editMode;
    /**
     * Age rating sent as pc. It is "TP", "AP10", "AP12" or "AP16" from the touch handler, or the
     * profile's stored value in edit mode. The initial click in setupAgeLevelTouch sets it to
     * "TP", so the empty start value is replaced during bindViews.
     */
    public String ageLevel = "";
    /**
     * Avatar id sent for a new profile; replaced by the id returned from the avatar picker in
     * onActivityResult.
     */
    public String avatar = "0";
    /**
     * Profile being edited, taken from the PROFILE_CLICKED extra. It stays null in create mode,
     * and the edit-only branches check it for null before use.
     */
    public MultiProfilesResponse profile;

    /**
     * Source of the access token that each request reads and prefixes with "Bearer ".
     */
    public SharedPreferences prefs;

    public TextView titleText;
    public EditText nameEdit;
    public ImageView profileImage;
    public SwitchCompat parentalControlSwitch;
    public TextView parentalControlDescription;
    public TextView ageLevelTitle;
    public TextView ageLevelDescription;
    public LinearLayout pinFieldsContainer;
    public CardView editPinButton;
    public LinearLayout deleteProfileContainer;
    public TextView confirmButton;
    public TextView cancelButton;
    public CardView closeDialogCard;
    public View loadingOverlay;

    public ImageView profileActionIcon;

    public EditText pinField1, pinField2, pinField3, pinField4;
    public EditText confirmPinField1, confirmPinField2, confirmPinField3, confirmPinField4;

    /**
     * One watcher per PIN field. Each keeps the real digit while its field shows only a mask, so
     * the PIN is read from these watchers and not from the field text.
     */
    public PinTextWatcher pinWatcher1, pinWatcher2, pinWatcher3, pinWatcher4;
    public PinTextWatcher confirmPinWatcher1, confirmPinWatcher2, confirmPinWatcher3, confirmPinWatcher4;

    public View profileOverlay;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Order matters here: bindViews runs before updateParentalVisibility and setupListeners
        // because both use the bound views. Listeners come last, so a switch state set while
        // loading a profile does not fire the check-change listener.
        super.onCreate(savedInstanceState);
        // Draws behind transparent status and navigation bars; the root then gets vertical padding
        // for the system bars so content is not covered.
        EdgeToEdge.enable(this,
                SystemBarStyle.auto(android.graphics.Color.TRANSPARENT, android.graphics.Color.TRANSPARENT),
                SystemBarStyle.auto(android.graphics.Color.TRANSPARENT, android.graphics.Color.TRANSPARENT)
        );
        setContentView(R.layout.activity_create_edit_profile);
        EdgeToEdgeUtils.setLightSystemBarIcons(getWindow(), false, false);
        EdgeToEdgeUtils.applyVerticalSystemPadding(findViewById(R.id.create_edit_profile_activity_root), true);
        
        // Back navigation goes through the AndroidX dispatcher. On API 33 and above an
        // OnBackInvokedCallback is registered as well, and both just finish the screen.
        getOnBackPressedDispatcher().addCallback(this, createBackPressedCallback(true));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getOnBackInvokedDispatcher().registerOnBackInvokedCallback(
                OnBackInvokedDispatcher.PRIORITY_DEFAULT,
                createBackInvokedCallback(true)
            );
        }
        
        editMode = getIntent().getBooleanExtra("IS_EDIT_MODE", false);
        prefs = Utils.getPreferences(this);
        bindViews();
        // Applies the switch state to the age-level and PIN sections. In edit mode the switch was
        // already set from the profile inside bindViews.
        updateParentalVisibility(parentalControlSwitch.isChecked());
        setupListeners();

        // A new profile that starts with parental control on also starts with PIN entry enabled,
        // so saving it requires a PIN.
        if (!editMode && parentalControlSwitch.isChecked()) {
            pinEnabled = true;
        }

        // Puts the cursor in the name field and asks for the keyboard so typing can start at once.
        focusAndShowKeyboard(nameEdit);
    }

    /**
     * Builds the AndroidX back callback; enabled decides whether the dispatcher calls it.
     */
    public OnBackPressedCallback createBackPressedCallback(boolean enabled) {
        return new OnBackPressedCallback(enabled) {
            @Override
            public void handleOnBackPressed() {
                closeActivity();
            }
        };
    }

    /**
     * Platform back callback, registered in onCreate only on API 33 and above.
     */
    public OnBackInvokedCallback createBackInvokedCallback(boolean enabled) {
        return new OnBackInvokedCallback() {
            @Override
            public void onBackInvoked() {
                closeActivity();
            }
        };
    }

    /**
     * Looks up and styles every view, then branches on editMode. Edit mode shows the edit-PIN
     * button and delete section and fills the form from the intent profile; create mode shows the
     * default avatar and the PIN fields. It also wires the age-level dots and the PIN fields, so
     * it must run before anything that reads them.
     */
    public final void bindViews() {
        titleText = findViewById(R.id.top_bar_title);
        closeDialogCard = findViewById(R.id.close_dialog);
        titleText.setText(editMode ? R.string.edit_profile : R.string.create_profile);
        titleText.setTypeface(Utils.getSemiBoldFont(this));

        View profileContainer = findViewById(R.id.profile_container);
        profileImage = profileContainer.findViewById(R.id.profile_image);
        // The overlay and action icon mark the avatar as tappable. The name label under the avatar
        // is hidden because the name is typed into nameEdit.
        profileOverlay = findViewById(R.id.profile_overlay);
        profileActionIcon = profileContainer.findViewById(R.id.perfil_action_icon);

        TextView profileNameText = profileContainer.findViewById(R.id.profile_name);
        profileNameText.setVisibility(View.GONE);
        profileOverlay.setVisibility(View.VISIBLE);
        profileActionIcon.setVisibility(View.VISIBLE);

        nameEdit = findViewById(R.id.nome_edittext);
        parentalControlSwitch = findViewById(R.id.parental_control_switch);
        parentalControlDescription = findViewById(R.id.parental_control_description);
        ageLevelTitle = findViewById(R.id.age_level_title);
        ageLevelDescription = findViewById(R.id.age_level_description);
        pinFieldsContainer = findViewById(R.id.pin_fields_container);
        editPinButton = findViewById(R.id.edit_pin_btn);
        deleteProfileContainer = findViewById(R.id.delete_profile_container);

        TextView editPinTextView = findViewById(R.id.edit_pin_text);
        editPinTextView.setTypeface(Utils.getBoldFont(this));
        editPinTextView.setText(R.string.edit_pin);

        TextView changePinTextView = findViewById(R.id.change_pin_text);
        changePinTextView.setTypeface(Utils.getMediumFont(this));
        changePinTextView.setText(R.string.change_pin);

        TextView confirmPinTextView = findViewById(R.id.confirm_pin_text);
        confirmPinTextView.setTypeface(Utils.getMediumFont(this));
        confirmPinTextView.setText(R.string.confirm_pin);

        ageLevelTitle.setTypeface(Utils.getMediumFont(this));
        parentalControlDescription.setTypeface(Utils.getLightFont(this));
        parentalControlDescription.setText(R.string.parental_control_description);
        ageLevelDescription.setTypeface(Utils.getLightFont(this));
        ageLevelDescription.setText(R.string.all_age_description);
        TextView parentalControlTextLabel = findViewById(R.id.parental_control_text_label);
        parentalControlTextLabel.setTypeface(Utils.getMediumFont(this));

        TextView aplcText = deleteProfileContainer.findViewById(R.id.aplc_text);
        aplcText.setTypeface(Utils.getLightFont(this));
        TextView deleteBtn = deleteProfileContainer.findViewById(R.id.delete_btn);
        deleteBtn.setTypeface(Utils.getBoldFont(this));

        TextView todosLabel = findViewById(R.id.todos_label);
        TextView ap10Label = findViewById(R.id.ap10_label);
        TextView ap12Label = findViewById(R.id.ap12_label);
        TextView ap16Label = findViewById(R.id.ap16_label);

        // Runs before loadProfileForEdit, so the default "TP" selection it applies can then be
        // overwritten by the profile's stored age level.
        setupAgeLevelTouch();

        if (editMode) {
            profileActionIcon.setImageResource(R.drawable.profile_photo_edit);
            pinFieldsContainer.setVisibility(View.GONE);
            editPinButton.setVisibility(View.VISIBLE);
            deleteProfileContainer.setVisibility(View.VISIBLE);
            // Fills the form at once and starts a request that decides whether the delete section
            // stays visible.
            loadProfileForEdit();
        } else {
            // With either tablet resource flag set, Glide loads the default image with circleCrop;
            // on phones the drawable is set directly.
            if (getResources().getBoolean(R.bool.tablet_full) || getResources().getBoolean(R.bool.tablet_seven)) {
                Glide.with(this)
                        .load(R.drawable.new_default_profile)
                        .circleCrop()
                        .into(profileImage);
            } else {
                profileImage.setImageResource(R.drawable.new_default_profile);
            }
            profileActionIcon.setImageResource(R.drawable.ic_plus);

            pinFieldsContainer.setVisibility(View.VISIBLE);
            editPinButton.setVisibility(View.GONE);
            deleteProfileContainer.setVisibility(View.GONE);
        }

        todosLabel.setTypeface(Utils.getLightFont(this));
        ap10Label.setTypeface(Utils.getLightFont(this));
        ap12Label.setTypeface(Utils.getLightFont(this));
        ap16Label.setTypeface(Utils.getLightFont(this));

        confirmButton = findViewById(R.id.confirmButton);
        cancelButton = findViewById(R.id.cancelButton);
        cancelButton.setTypeface(Utils.getBoldFont(CreateProfileActivity.this));
        confirmButton.setTypeface(Utils.getBoldFont(this));

        // Creates the PIN fields and their watchers; getPin and getConfirmPin read those watchers.
        setupPinFields();

        loadingOverlay = findViewById(R.id.loading_overlay);

        // loadProfileForEdit may already have set the name, and the watcher added below reacts
        // only to later edits, so the button's starting state is computed here. A disabled button
        // is dimmed to 65% opacity.
        if (nameEdit.getText().toString().trim().isEmpty()) {
            confirmButton.setEnabled(false);
            confirmButton.setAlpha(0.65f);
        } else {
            confirmButton.setEnabled(true);
            confirmButton.setAlpha(1.0f);
        }
        nameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                // Enabled only for names with at least one non-space character, matching the
                // trimmed check in validateForm.
                confirmButton.setEnabled(!s.toString().trim().isEmpty());
                if (s.toString().trim().isEmpty()) {
                    confirmButton.setAlpha(0.65f);
                } else {
                    confirmButton.setAlpha(1.0f);
                }
            }
        });

        // Keeps the soft keyboard shown when the window opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    /**
     * When the delete key reaches currentField, the listener waits 200 ms, then clears
     * previousField and moves focus to it. Returning false lets currentField handle the key too,
     * so its own mask is removed and its watcher resets the stored digit to empty. Example: delete
     * on the third PIN field empties it, and after the delay empties the second one and leaves the
     * cursor there.
     */
    public final void setupBackspaceListener(EditText currentField, EditText previousField) {
        currentField.setOnKeyListener((v, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_DEL) {
                // The 100 ms tick interval has no effect because onTick is empty; only onFinish
                // acts.
                new CountDownTimer(200, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                    }

                    @Override
                    public void onFinish() {
                        previousField.setText("");
                        previousField.requestFocus();
                    }
                }.start();
            }
            return false;
        });
    }

    public final void focusAndShowKeyboard(View view) {
        view.requestFocus();

        // Ask for the keyboard only after the view has actually taken focus.
        view.post(new Runnable() {
            @Override
            public void run() {
                // SHOW_IMPLICIT asks for the keyboard without forcing it, so the system may
                // decline.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
            }
        });
    }

    /**
     * loadProfileForEdit calls this from inside bindViews before loadingOverlay is assigned, so
     * the null check turns that early call into a no-op instead of a crash.
     */
    public final void showLoadingOverlay() {
        if (loadingOverlay != null) {
            loadingOverlay.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Each network callback calls this before anything else, whether the request succeeded or
     * failed.
     */
    public final void hideLoadingOverlay() {
        if (loadingOverlay != null) {
            loadingOverlay.setVisibility(View.GONE);
        }
    }

    /**
     * Binds four PIN fields and four confirmation fields and gives all eight the same behaviour.
     * Each uses a number keypad and selects its whole text on focus or tap, so a typed digit
     * replaces the mask character.
     */
    public final void setupPinFields() {
        pinField1 = findViewById(R.id.pinCodeText1);
        pinField2 = findViewById(R.id.pinCodeText2);
        pinField3 = findViewById(R.id.pinCodeText3);
        pinField4 = findViewById(R.id.pinCodeText4);
        confirmPinField1 = findViewById(R.id.pinCodeText1_2);
        confirmPinField2 = findViewById(R.id.pinCodeText2_2);
        confirmPinField3 = findViewById(R.id.pinCodeText3_2);
        confirmPinField4 = findViewById(R.id.pinCodeText4_2);

        EditText[] pinFields = {
                pinField1, pinField2, pinField3, pinField4,
                confirmPinField1, confirmPinField2, confirmPinField3, confirmPinField4
        };

        for (EditText field : pinFields) {
            field.setOnClickListener(v -> field.setSelection(0, field.length()));
            field.setInputType(android.text.InputType.TYPE_CLASS_NUMBER);
            field.setSelectAllOnFocus(true);
        }

        // Watchers are attached only after the loop above; setupPinWatchers uses the field
        // references assigned here.
        setupPinWatchers();
    }

    public final void setupListeners() {
        // Close and cancel finish without setting a result, so the caller receives
        // RESULT_CANCELED.
        closeDialogCard.setOnClickListener(v -> finish());

        // Opens the avatar picker with request code 100, the code that onActivityResult checks
        // for.
        findViewById(R.id.profile_container).setOnClickListener(v -> {
            Intent intent = new Intent(CreateProfileActivity.this, AvatarSelectionActivity.class);
            startActivityForResult(intent, 100);
        });

        // Toggles PIN entry: the card uses the preto colour while the fields are open and
        // search_button_bg when they are closed. updateParentalVisibility also triggers this
        // through callOnClick to close the fields.
        editPinButton.setOnClickListener(v -> {
            pinEnabled = !pinEnabled;
            pinFieldsContainer.setVisibility(pinEnabled ? View.VISIBLE : View.GONE);
            editPinButton.setCardBackgroundColor(getResources().getColor(pinEnabled ? R.color.preto : R.color.search_button_bg));
        });

        // Only one change needs a server check: turning the switch on in edit mode for a profile
        // whose pc is empty, since that removes one profile without parental control. Every other
        // change updates the sections at once.
        parentalControlSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            boolean needsValidation = isChecked
                    && editMode
                    && profile != null
                    && (profile.getPc() == null || profile.getPc().isEmpty());

            if (needsValidation) {
                // The switch already shows on while the check runs. On denial, setChecked(false)
                // fires this listener again with isChecked false, which skips validation and hides
                // the sections.
                validateParentalControl(canUseParentalControl -> {
                    if (!canUseParentalControl) {
                        parentalControlSwitch.setChecked(false);
                        return;
                    }
                    updateParentalVisibility(isChecked);
                });
                return;
            }

            updateParentalVisibility(isChecked);
        });

        // These lookups return the same views that bindViews already bound.
        confirmButton = findViewById(R.id.confirmButton);
        cancelButton = findViewById(R.id.cancelButton);
        confirmButton.setOnClickListener(v -> saveProfile());
        cancelButton.setOnClickListener(v -> finish());

        TextView deleteBtn = findViewById(R.id.delete_btn);
        // Delete needs a loaded profile. After the user confirms, the overlay is shown and the
        // delete request is sent with the bearer token.
        deleteBtn.setOnClickListener(v -> {
            if (profile == null) return;

            Utils.showDeleteConfirm(CreateProfileActivity.this,
                    R.string.delete_profile_confirmation, (dialog, which) -> {

                        showLoadingOverlay();
                        String token = "Bearer " + prefs.getString("accessToken", "");

                        APIMultiProfileClient.getInstance().deleteProfile2(token, profile.getId(),
                                new Callback<List<MultiProfilesResponse>>() {
                                    @Override
                                    public void onResponse(Call<List<MultiProfilesResponse>> call, Response<List<MultiProfilesResponse>> response) {
                                        hideLoadingOverlay();
                                        // On success the caller gets RESULT_OK and the stored
                                        // current-profile key is removed, so the deleted profile
                                        // is no longer recorded as selected. An error response
                                        // keeps the screen open and shows a message.
                                        if (response.isSuccessful()) {
                                            setResult(Activity.RESULT_OK);
                                            SharedPreferences.Editor prefsEditor = prefs.edit();
                                            prefsEditor.remove(PREF_CURRENT_PROFILE);
                                            prefsEditor.apply();
                                            finish();
                                        } else {
                                            Toast.makeText(CreateProfileActivity.this, R.string.delete_profile_error, Toast.LENGTH_SHORT).show();
                                        }
                                    }

                                    @Override
                                    public void onFailure(Call<List<MultiProfilesResponse>> call, Throwable t) {
                                        hideLoadingOverlay();
                                        Toast.makeText(CreateProfileActivity.this, R.string.failed_request, Toast.LENGTH_SHORT).show();
                                    }
                                });
                    }, null);
        });
    }

    /**
     * Reads the profile passed in the intent and fills the form from it immediately. A separate
     * request for all profiles decides only whether the delete section stays visible. With no
     * profile in the intent, nothing is filled and no request is made.
     */
    public final void loadProfileForEdit() {
        profile = getIntent().getParcelableExtra("PROFILE_CLICKED");
        String token = "Bearer " + prefs.getString("accessToken", "");
        Gson gson = new Gson();

        if (profile != null) {
            showLoadingOverlay();
            APIMultiProfileClient.getInstance().getAllProfiles2(token, new Callback<List<MultiProfilesResponse>>() {
                @Override
                public void onResponse(Call<List<MultiProfilesResponse>> call, Response<List<MultiProfilesResponse>> response) {
                    hideLoadingOverlay();
                    if (response.isSuccessful() && response.body() != null) {
                        List<MultiProfilesResponse> profiles = response.body();
                        
                        // Counts profiles with no age level, meaning pc is null or empty.
                        int countWithoutPC = 0;
                        for (MultiProfilesResponse p : profiles) {
                            if (p.getPc() == null || p.getPc().isEmpty()) {
                                countWithoutPC++;
                            }
                        }
                        boolean canDeleteBecauseOfOthers = countWithoutPC > 1;

                        // Deleting is only offered while another profile without parental control remains.
                        boolean isProfileWithoutPC = (CreateProfileActivity.this.profile.getPc() == null || CreateProfileActivity.this.profile.getPc().isEmpty());
                        // Example: two profiles, A without and B with parental control. Editing A
                        // gives a count of 1 with isProfileWithoutPC true, so delete is hidden.
                        // Editing B shows it because B has parental control. With a single
                        // profile, delete is always hidden.
                        boolean shouldShowDelete = (profiles.size() > 1) && (canDeleteBecauseOfOthers || !isProfileWithoutPC);

                        // An unsuccessful response or a null body leaves the section as bindViews
                        // set it, visible; only a failed call hides it.
                        deleteProfileContainer.setVisibility(shouldShowDelete ? View.VISIBLE : View.GONE);
                    }
                }

                @Override
                public void onFailure(Call<List<MultiProfilesResponse>> call, Throwable t) {
                    hideLoadingOverlay();
                    deleteProfileContainer.setVisibility(View.GONE);
                }
            });

            if (profile != null) {
                // The avatar image URL is built from the stored avatar id; an empty id skips the
                // load.
                nameEdit.setText(profile.getName());
                if (!TextUtils.isEmpty(profile.getAvatar())) {
                    Glide.with(this)
                            .load("http://cdn.app.example/img/avatar/" + profile.getAvatar() + ".png")
                            .circleCrop()
                            .placeholder(R.drawable.default_profile_image)
                            .into(profileImage);
                }
                // The switch and the age-level views follow whether pc is non-empty. The switch
                // listener is not attached yet, so setChecked here starts no validation.
                boolean hasParentalControl = profile.getPc() != null && !profile.getPc().isEmpty();
                parentalControlSwitch.setChecked(hasParentalControl);
                int vBool = (hasParentalControl ? View.VISIBLE : View.GONE);
                ageLevelTitle.setVisibility(vBool);
                ageLevelDescription.setVisibility(vBool);
                findViewById(R.id.dots_container).setVisibility(vBool);
                findViewById(R.id.labels_container).setVisibility(vBool);
                if (hasParentalControl) {
                    // updateAgeLevel also copies the stored code into ageLevel, so saveProfile
                    // sends it back unless the user picks another level.
                    updateAgeLevel(profile.getPc());
                    if (profile.getPct() != null && !profile.getPct().isEmpty()) {
                        editPinButton.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

    /**
     * Fetches all profiles and counts those without an age level, stopping at two because only
     * "more than one" matters. With at most one such profile, the user is told parental control is
     * not allowed and the callback gets false. A failed or unsuccessful request also gives false
     * after a toast. Example: pc values null, "AP12" and "" give a count of 2, so the callback
     * gets true.
     */
    public final void validateParentalControl(ProfileValidationCallback callback) {
        showLoadingOverlay();
        String token = "Bearer " + prefs.getString("accessToken", "");
        APIMultiProfileClient.getInstance().getAllProfiles2(token, new Callback<List<MultiProfilesResponse>>() {
            @Override
            public void onResponse(Call<List<MultiProfilesResponse>> call, Response<List<MultiProfilesResponse>> response) {
                hideLoadingOverlay();
                if (response.isSuccessful() && response.body() != null) {
                    List<MultiProfilesResponse> profiles = response.body();
                    int cont = 0;
                    for (MultiProfilesResponse p : profiles) {
                        if (p.getPc() == null || p.getPc().isEmpty()) {
                            cont++;
                            if (cont > 1) break;
                        }
                    }
                    if (cont <= 1) {
                        Utils.showOkDialog(CreateProfileActivity.this, R.string.no_parental_control_allowed, null);
                        callback.onResult(false);
                    } else {
                        callback.onResult(true);
                    }
                } else {
                    Toast.makeText(CreateProfileActivity.this, R.string.failed_request, Toast.LENGTH_SHORT).show();
                    callback.onResult(false);
                }
            }

            @Override
            public void onFailure(Call<List<MultiProfilesResponse>> call, Throwable t) {
                hideLoadingOverlay();
                Toast.makeText(CreateProfileActivity.this, R.string.failed_request, Toast.LENGTH_SHORT).show();
                callback.onResult(false);
            }
        });
    }

    /**
     * Shows or hides the age-level title, description, dots and labels together, then chooses
     * between the PIN fields and the edit-PIN button. In edit mode a profile with no stored PIN
     * must get a new one, so turning control on opens the fields and sets pinEnabled; with a
     * stored PIN only the button shows. In create mode pinEnabled follows show.
     */
    public final void updateParentalVisibility(boolean show) {
        View vTitle = findViewById(R.id.age_level_title);
        View vDesc = findViewById(R.id.age_level_description);
        View vDots = findViewById(R.id.dots_container);
        View vEdit = findViewById(R.id.edit_pin_btn);
        View vPin = findViewById(R.id.pin_fields_container);
        View vLabels = findViewById(R.id.labels_container);

        int vis = show ? View.VISIBLE : View.GONE;
        vTitle.setVisibility(vis);
        vDesc.setVisibility(vis);
        vDots.setVisibility(vis);
        vLabels.setVisibility(vis);

        // Hiding while PIN entry is open clicks the edit-PIN button, whose listener flips
        // pinEnabled to false, hides the fields and resets the card colour.
        if (vis == View.GONE && pinEnabled) editPinButton.callOnClick();

        if (editMode) {
            boolean hasPct = (profile != null && profile.getPct() != null && !profile.getPct().isEmpty());
            if (show && !hasPct) {
                vPin.setVisibility(View.VISIBLE);
                vEdit.setVisibility(View.GONE);
                pinEnabled = true;
            } else if (show) {
                vEdit.setVisibility(View.VISIBLE);
                vPin.setVisibility(View.GONE);
            } else {
                // Turning control off in edit mode hides both the PIN fields and the edit-PIN
                // button.
                vEdit.setVisibility(View.GONE);
                vPin.setVisibility(View.GONE);
            }
        } else {
            pinEnabled = show;
            vPin.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Builds one click handler shared by the four touch areas. Levels are cumulative: choosing a
     * level fills its dot and every dot and connecting line before it, sets ageLevel to the
     * matching code and shows that level's description.
     */
    public final void setupAgeLevelTouch() {
        View touchTodos = findViewById(R.id.touch_todos);
        View touchAp10 = findViewById(R.id.touch_ap10);
        View touchAp12 = findViewById(R.id.touch_ap12);
        View touchAp16 = findViewById(R.id.touch_ap16);

        ImageView dotTodos = findViewById(R.id.dot_todos);
        ImageView dotAp10 = findViewById(R.id.dot_ap10);
        ImageView dotAp12 = findViewById(R.id.dot_ap12);
        ImageView dotAp16 = findViewById(R.id.dot_ap16);

        View line1 = findViewById(R.id.line_1);
        View line2 = findViewById(R.id.line_2);
        View line3 = findViewById(R.id.line_3);

        int colorActive = getResources().getColor(R.color.azulescuro);
        int colorInactive = getResources().getColor(R.color.toggle_off_bg);

        GradientDrawable activeDrawable = new GradientDrawable();
        activeDrawable.setShape(GradientDrawable.OVAL);
        activeDrawable.setColor(colorActive);

        GradientDrawable inactiveDrawable = new GradientDrawable();
        inactiveDrawable.setShape(GradientDrawable.OVAL);
        inactiveDrawable.setColor(colorInactive);

        dotTodos.setImageDrawable(inactiveDrawable);
        dotAp10.setImageDrawable(inactiveDrawable);
        dotAp12.setImageDrawable(inactiveDrawable);
        dotAp16.setImageDrawable(inactiveDrawable);

        // Each click first resets all dots and lines to the inactive colour, then paints the
        // chosen range; every dot gets its own drawable copy from the constant state.
        View.OnClickListener touchListener = v -> {
            dotTodos.setImageDrawable(inactiveDrawable.getConstantState().newDrawable());
            dotAp10.setImageDrawable(inactiveDrawable.getConstantState().newDrawable());
            dotAp12.setImageDrawable(inactiveDrawable.getConstantState().newDrawable());
            dotAp16.setImageDrawable(inactiveDrawable.getConstantState().newDrawable());
            line1.setBackgroundColor(colorInactive);
            line2.setBackgroundColor(colorInactive);
            line3.setBackgroundColor(colorInactive);

            String description;
            if (v.getId() == R.id.touch_todos) {
                dotTodos.setImageDrawable(activeDrawable.getConstantState().newDrawable());
                description = getString(R.string.all_age_description);
                ageLevel = "TP";
            } else if (v.getId() == R.id.touch_ap10) {
                dotTodos.setImageDrawable(activeDrawable.getConstantState().newDrawable());
                dotAp10.setImageDrawable(activeDrawable.getConstantState().newDrawable());
                line1.setBackgroundColor(colorActive);
                description = getString(R.string.AP10_description);
                ageLevel = "AP10";
            } else if (v.getId() == R.id.touch_ap12) {
                dotTodos.setImageDrawable(activeDrawable.getConstantState().newDrawable());
                dotAp10.setImageDrawable(activeDrawable.getConstantState().newDrawable());
                dotAp12.setImageDrawable(activeDrawable.getConstantState().newDrawable());
                line1.setBackgroundColor(colorActive);
                line2.setBackgroundColor(colorActive);
                description = getString(R.string.AP12_description);
                ageLevel = "AP12";
            } else if (v.getId() == R.id.touch_ap16) {
                dotTodos.setImageDrawable(activeDrawable.getConstantState().newDrawable());
                dotAp10.setImageDrawable(activeDrawable.getConstantState().newDrawable());
                dotAp12.setImageDrawable(activeDrawable.getConstantState().newDrawable());
                dotAp16.setImageDrawable(activeDrawable.getConstantState().newDrawable());
                line1.setBackgroundColor(colorActive);
                line2.setBackgroundColor(colorActive);
                line3.setBackgroundColor(colorActive);
                description = getString(R.string.AP16_description);
                ageLevel = "AP16";
            } else {
                description = getString(R.string.age_level_all_description);
                ageLevel = "TP";
            }

            ageLevelDescription.setText(description);
        };

        touchTodos.setOnClickListener(touchListener);
        touchAp10.setOnClickListener(touchListener);
        touchAp12.setOnClickListener(touchListener);
        touchAp16.setOnClickListener(touchListener);

        // The simulated click selects "TP" on start, so a new profile defaults to all ages.
        touchTodos.performClick();
    }

    /**
     * Draws the same cumulative selection as the touch handler for a stored code, without a click,
     * and stores the code in ageLevel. age must not be null or the switch throws;
     * loadProfileForEdit calls this only with a non-empty pc.
     */
    public final void updateAgeLevel(String age) {
        ImageView dotTodos = findViewById(R.id.dot_todos);
        ImageView dotAp10 = findViewById(R.id.dot_ap10);
        ImageView dotAp12 = findViewById(R.id.dot_ap12);
        ImageView dotAp16 = findViewById(R.id.dot_ap16);

        View line1 = findViewById(R.id.line_1);
        View line2 = findViewById(R.id.line_2);
        View line3 = findViewById(R.id.line_3);

        int colorActive = getResources().getColor(R.color.azulescuro);
        int colorInactive = getResources().getColor(R.color.toggle_off_bg);

        GradientDrawable activeDrawable = new GradientDrawable();
        activeDrawable.setShape(GradientDrawable.OVAL);
        activeDrawable.setColor(colorActive);

        GradientDrawable inactiveDrawable = new GradientDrawable();
        inactiveDrawable.setShape(GradientDrawable.OVAL);
        inactiveDrawable.setColor(colorInactive);

        dotTodos.setImageDrawable(inactiveDrawable);
        dotAp10.setImageDrawable(inactiveDrawable);
        dotAp12.setImageDrawable(inactiveDrawable);
        dotAp16.setImageDrawable(inactiveDrawable);
        line1.setBackgroundColor(colorInactive);
        line2.setBackgroundColor(colorInactive);
        line3.setBackgroundColor(colorInactive);

        String description;
        ageLevel = age;

        switch (age) {
            case "AP16":
                dotTodos.setImageDrawable(activeDrawable);
                dotAp10.setImageDrawable(activeDrawable);
                dotAp12.setImageDrawable(activeDrawable);
                dotAp16.setImageDrawable(activeDrawable);
                line1.setBackgroundColor(colorActive);
                line2.setBackgroundColor(colorActive);
                line3.setBackgroundColor(colorActive);
                description = getString(R.string.AP16_description);
                break;
            case "AP12":
                dotTodos.setImageDrawable(activeDrawable);
                dotAp10.setImageDrawable(activeDrawable);
                dotAp12.setImageDrawable(activeDrawable);
                line1.setBackgroundColor(colorActive);
                line2.setBackgroundColor(colorActive);
                description = getString(R.string.AP12_description);
                break;
            case "AP10":
                dotTodos.setImageDrawable(activeDrawable);
                dotAp10.setImageDrawable(activeDrawable);
                line1.setBackgroundColor(colorActive);
                description = getString(R.string.AP10_description);
                break;
            // "TP" and any unrecognised code light only the first dot and show the all-ages
            // description, while ageLevel keeps the code exactly as given.
            default:
                dotTodos.setImageDrawable(activeDrawable);
                description = getString(R.string.all_age_description);
                break;
        }

        ageLevelDescription.setText(description);
    }

    /**
     * Masks one PIN field. After each change the field is reset to a single "*", the typed digit
     * is kept in pinValue, and focus moves to nextField. The watcher removes itself around each
     * setText so its own change does not call onTextChanged again.
     */
    public class PinTextWatcher implements android.text.TextWatcher {
        public final EditText pinField;
        public final EditText previousField;
        public final EditText nextField;
        public String pinValue = "";

        public PinTextWatcher(EditText pinField, EditText previous, EditText next){
            this.pinField = pinField;
            this.previousField = previous;
            this.nextField = next;
        }

        public String getPinValue() {
            return pinValue;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            int length = pinField.getText().toString().length();
            // One character means the field was empty or its selected mask was replaced by typing,
            // so s is the new digit.
            if (length == 1) {
                pinValue = s.toString();
                pinField.removeTextChangedListener(this);
                pinField.setText("*");
                pinField.addTextChangedListener(this);
                if (nextField != null) nextField.requestFocus();
            } else if (length >= 2) {
                if (!s.toString().replace("*", "").equals("")) {
                    pinValue = s.toString().replace("*", "");
                    pinField.removeTextChangedListener(this);
                    pinField.setText("*");
                    pinField.addTextChangedListener(this);
                } else {
                    pinField.removeTextChangedListener(this);
                    pinField.setText("*");
                    pinField.addTextChangedListener(this);
                }
                if (nextField != null) nextField.requestFocus();
            } else {
                pinValue = "";
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

        @Override
        public void afterTextChanged(android.text.Editable s) { }
    }

    /**
     * Chains the eight fields in order. The fourth PIN field passes focus to the first
     * confirmation field, and the last confirmation field has no next field. Backspace links run
     * the same chain in reverse, including from the first confirmation field back to the fourth
     * PIN field. The first PIN field has no previous field and gets no backspace listener.
     */
    public final void setupPinWatchers() {
        pinWatcher1 = new PinTextWatcher(pinField1, null, pinField2);
        pinWatcher2 = new PinTextWatcher(pinField2, pinField1, pinField3);
        pinWatcher3 = new PinTextWatcher(pinField3, pinField2, pinField4);
        pinWatcher4 = new PinTextWatcher(pinField4, pinField3, confirmPinField1);

        pinField1.addTextChangedListener(pinWatcher1);
        pinField2.addTextChangedListener(pinWatcher2);
        pinField3.addTextChangedListener(pinWatcher3);
        pinField4.addTextChangedListener(pinWatcher4);

        confirmPinWatcher1 = new PinTextWatcher(confirmPinField1, pinField4, confirmPinField2);
        confirmPinWatcher2 = new PinTextWatcher(confirmPinField2, confirmPinField1, confirmPinField3);
        confirmPinWatcher3 = new PinTextWatcher(confirmPinField3, confirmPinField2, confirmPinField4);
        confirmPinWatcher4 = new PinTextWatcher(confirmPinField4, confirmPinField3, null);

        confirmPinField1.addTextChangedListener(confirmPinWatcher1);
        confirmPinField2.addTextChangedListener(confirmPinWatcher2);
        confirmPinField3.addTextChangedListener(confirmPinWatcher3);
        confirmPinField4.addTextChangedListener(confirmPinWatcher4);

        setupBackspaceListener(pinField2, pinField1);
        setupBackspaceListener(pinField3, pinField2);
        setupBackspaceListener(pinField4, pinField3);
        setupBackspaceListener(confirmPinField1, pinField4);
        setupBackspaceListener(confirmPinField2, confirmPinField1);
        setupBackspaceListener(confirmPinField3, confirmPinField2);
        setupBackspaceListener(confirmPinField4, confirmPinField3);
    }

    /**
     * Joins the four confirmation digits. An empty field adds nothing, so the result has fewer
     * than four characters until every field is filled.
     */
    public final String getConfirmPin() {
        return confirmPinWatcher1.getPinValue() + confirmPinWatcher2.getPinValue() + confirmPinWatcher3.getPinValue() + confirmPinWatcher4.getPinValue();
    }

    /**
     * Runs validateForm, then derives pc and pct. With the switch off both stay null, so parental
     * control is cleared. With it on, pc is ageLevel, and pct comes from the new PIN through
     * Utils.encodeDigits, or from the stored profile when PIN entry is closed in edit mode. Edit
     * mode updates and sends the intent profile; create mode sends a new one with the chosen
     * avatar.
     */
    public final void saveProfile() {
        if (!validateForm()) return;

        showLoadingOverlay();

        String name = nameEdit.getText().toString().trim();
        String pc = null, pct = null;

        if (parentalControlSwitch.isChecked()) {
            pc = ageLevel;
            if (pinEnabled) {
                pct = Utils.encodeDigits(getPin());
            } else if (editMode && profile != null) {
                pct = profile.getPct();
            }
            
            if (profile != null) {
                profile.getId();
            }
        }

        String token = "Bearer " + prefs.getString("accessToken", "");
        MultiProfilesResponse profileToSave;

        if (editMode && profile != null) {
            profile.setName(name);
            profile.setAvatar(profile != null ? profile.getAvatar() : avatar);
            profile.setPc(pc);
            profile.setPct(pct);
            profileToSave = profile;
        } else {
            profileToSave = new MultiProfilesResponse(name, avatar, pc, pct);
        }

        // On success the caller gets RESULT_OK and the screen closes. On an error response or a
        // failed call, the screen stays open with a message and the entered data intact.
        APIMultiProfileClient.getInstance().saveProfile2(token, profileToSave, new Callback<List<MultiProfilesResponse>>() {
            @Override
            public void onResponse(Call<List<MultiProfilesResponse>> call, Response<List<MultiProfilesResponse>> response) {
                hideLoadingOverlay();
                if (response.isSuccessful()) {
                    setResult(Activity.RESULT_OK);
                    finish();
                } else {
                    Toast.makeText(CreateProfileActivity.this, R.string.save_profile_error, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<List<MultiProfilesResponse>> call, Throwable t) {
                hideLoadingOverlay();
                Toast.makeText(CreateProfileActivity.this, R.string.failed_request, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Checks run in order, and the first failure shows its message and returns false: empty name,
     * then, with parental control on, PIN presence, length and match. Closed PIN entry passes only
     * in edit mode for a profile that already has a stored PIN. Example: PIN "1234" with
     * confirmation "1243" passes the length check but fails the match.
     */
    public final boolean validateForm() {
        if (nameEdit.getText().toString().trim().isEmpty()) {
            Toast.makeText(this, R.string.no_name_message, Toast.LENGTH_SHORT).show();
            return false;
        }
        if (parentalControlSwitch.isChecked()) {
            if (!pinEnabled) {
                if (editMode && profile != null && profile.getPct() != null && !profile.getPct().isEmpty()) return true;
                Toast.makeText(this, "PIN obrigatório para controlo parental", Toast.LENGTH_SHORT).show();
                return false;
            }
            String pin = getPin();
            String confirm = getConfirmPin();
            // Both strings must be exactly four characters, which requires every field in both
            // rows to hold one digit.
            if (pin.length() != 4 || confirm.length() != 4) {
                Toast.makeText(this, R.string.invalid_pin, Toast.LENGTH_SHORT).show();
                return false;
            }
            if (!pin.equals(confirm)) {
                Toast.makeText(this, R.string.mismatch_pins, Toast.LENGTH_SHORT).show();
                return false;
            }
        }
        return true;
    }

    /**
     * Joins the four PIN digits from the watchers. Example: digits 1, 2 and 3 with an empty fourth
     * field give "123", which validateForm rejects for its length.
     */
    public final String getPin() {
        return pinWatcher1.getPinValue() + pinWatcher2.getPinValue() + pinWatcher3.getPinValue() + pinWatcher4.getPinValue();
    }

    /**
     * Shared exit for both back callbacks. Finishing leaves the result as RESULT_CANCELED unless a
     * save or delete has already set RESULT_OK.
     */
    public final void closeActivity() { finish(); }

    /**
     * Handles only the avatar picker, request code 100, returning RESULT_OK with data; a null
     * SELECTED_AVATAR changes nothing. The new id is stored in avatar and, in edit mode, in the
     * profile, so saveProfile sends it.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100 && resultCode == Activity.RESULT_OK && data != null) {
            String selectedAvatar = data.getStringExtra("SELECTED_AVATAR");
            if (selectedAvatar != null) {
                Glide.with(this)
                        .load("http://cdn.app.example/img/avatar/" + selectedAvatar + ".png")
                        .circleCrop()
                        .placeholder(R.drawable.default_profile_image)
                        .into(profileImage);
                avatar = selectedAvatar;
                if (profile != null) profile.setAvatar(avatar);
            }
        }
    }
}
