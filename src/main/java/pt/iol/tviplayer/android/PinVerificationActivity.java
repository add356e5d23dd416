/*
 * Shows a four-digit PIN screen for the current profile and reports the outcome back to whichever
 * screen opened it. The intent extras set a group of from* flags, and every success or cancel path
 * notifies each caller whose flag is set. Each digit field's text watcher stores the typed digit
 * in a String field, masks the field with "*" and calls submitOrFocus, which moves focus on or
 * starts verifyPin once all four digits are present. verifyPin compares the joined digits with
 * expectedPin through Utils.matchesEncoded, then either finishes or clears the fields for a retry.
 * The recover button requests a PIN reset and then reloads the stored current profile.
 */
package pt.iol.tviplayer.android;

import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.SystemClock;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.window.OnBackInvokedCallback;
import android.window.OnBackInvokedDispatcher;

import androidx.activity.EdgeToEdge;
import androidx.activity.OnBackPressedCallback;
import androidx.activity.SystemBarStyle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.bumptech.glide.Glide;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.List;

import okhttp3.ResponseBody;

import pt.iol.iolservice2.android.retrofit.client.APIMultiProfileClient;
import pt.iol.iolservice2.android.retrofit.models.responses.MultiProfilesResponse;
import pt.iol.tviplayer.android.menus.MenuProfiles;
import pt.iol.tviplayer.android.player.FragmentVideoCustom;
import pt.iol.tviplayer.android.player.FragmentVideoCustomTablet;
import pt.iol.tviplayer.android.utils.EdgeToEdgeUtils;
import pt.iol.tviplayer.android.utils.Utils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PinVerificationActivity extends AppCompatActivity {

    public TextView cancelButton;
    public TextView confirmButton;
    public TextView recoverPinButton;
    /**
     * The four input fields only ever show "*" once a digit is typed; the real digits live in the
     * matching *DigitValue fields.
     */
    public EditText firstDigitField;
    public EditText secondDigitField;
    public EditText thirdDigitField;
    public EditText fourthDigitField;
    public TextView topBarTitle;
    public RoundedImageView profilePhoto;
    public CardView closeDialog;
    public FrameLayout loadingOverlay;
    /**
     * The encoded value verifyPin compares against; it is set in onCreate and replaced from stored
     * preferences in each onResume.
     */
    public String expectedPin;

    /**
     * Caller flags read from the intent extras of the same names in onCreate, each defaulting to
     * false; more than one may be true, and then each matching caller is notified.
     */
    public Boolean fromVod = false;
    public Boolean fromVodTablet = false;
    public Boolean fromMultiProfile = false;
    public Boolean fromProfileMenu = false;
    public Boolean fromProfileLogoutMenu = false;
    public Boolean fromAreaPessoal = false;
    public Boolean fromAreaPessoalTablet = false;

    public InputMethodManager inputMethodManager;

    public TextView pinBodyText;

    /**
     * tabletFull comes from the tablet_full boolean resource; isTablet is also true for
     * tablet_seven, and when it is false the screen is locked to portrait.
     */
    public boolean tabletFull;
    public boolean isTablet;

    /**
     * The digits typed so far, one per field; an empty string means that position is still missing
     * and stops submitOrFocus from verifying.
     */
    public String firstDigitValue = "";
    public String secondDigitValue = "";
    public String thirdDigitValue = "";
    public String fourthDigitValue = "";

    /**
     * Builds the platform back callback that onCreate registers only on API 33 and above; it sends
     * back events to the same handleBack as the androidx callback.
     */
    public OnBackInvokedCallback createBackInvokedCallback(boolean enabled) {
        return new OnBackInvokedCallback() {
            @Override
            public void onBackInvoked() {
                handleBack();
            }
        };
    }

    /**
     * Builds the androidx back callback that onCreate adds to the activity's
     * OnBackPressedDispatcher, passing enabled through so it handles back as soon as it is added.
     */
    public OnBackPressedCallback createBackPressedCallback(boolean enabled) {
        return new OnBackPressedCallback(enabled) {
            @Override
            public void handleOnBackPressed() {
                handleBack();
            }
        };
    }

    /**
     * closeOpenScreens always returns false, so every back press first notifies the flagged
     * callers that the PIN was cancelled and then finishes the activity.
     */
    private void handleBack() {
        try {
            if (!closeOpenScreens()) {
                finish();
            }
        } catch (IllegalStateException e) {
            // An IllegalStateException raised while notifying or finishing is logged and
            // swallowed, so the activity stays open in that case.
            Log.e("VideoApp", "PinVerificationActivity onBackPressed IllegalStateException", e);
        }
    }

    /**
     * Undoes the disabled, half-transparent state that recoverPin sets while a reset request is
     * pending.
     */
    private void enableRecoverButton() {
        recoverPinButton.setEnabled(true);
        recoverPinButton.setAlpha(1f);
    }

    private void hideLoading() {
        loadingOverlay.setVisibility(View.GONE);
    }

    /**
     * Requests a PIN reset for the current profile. The button stays disabled while the request
     * runs, and on success it stays disabled and shows the success text.
     */
    private void recoverPin() {
        // Disabling and dimming the button first stops repeated taps from sending several reset
        // requests.
        recoverPinButton.setEnabled(false);
        recoverPinButton.setAlpha(0.5f);
        // The token comes from the "accessToken" preference; when it is absent the header is just
        // "Bearer " with an empty token.
        String auth = "Bearer " + Utils.getPreferences(PinVerificationActivity.this).getString("accessToken", "");
        MultiProfilesResponse profile = Utils.getCurrentProfile(PinVerificationActivity.this);
        // Without a profile or profile id no request is sent and no loading overlay is shown; the
        // button is simply enabled again.
        if (profile != null && profile.getId() != null) {
            showLoading();
            APIMultiProfileClient.getInstance().resetPin2(auth, profile.getId(), new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    if (response.isSuccessful()) {
                        // The button is not re-enabled here, so a successful reset can't be
                        // requested twice from the same screen.
                        recoverPinButton.setText(R.string.pin_recovery_success_tv);
                        fetchProfiles();
                    } else {
                        enableRecoverButton();
                    }
                    // This runs right after fetchProfiles starts its request, so the overlay is
                    // hidden while the profile refresh is still in progress; fetchProfiles hides
                    // it again when it completes.
                    hideLoading();
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    enableRecoverButton();
                    hideLoading();
                }
            });
        } else {
            enableRecoverButton();
        }
    }

    private void showLoading() {
        loadingOverlay.setVisibility(View.VISIBLE);
    }

    /**
     * Reloads all profiles and saves the one whose id matches the current profile as the new
     * current profile, so the next onResume reads its updated encoded PIN.
     */
    private void fetchProfiles() {
        MultiProfilesResponse profile = Utils.getCurrentProfile(this);
        String auth = "Bearer " + Utils.getPreferences(this).getString("accessToken", "");
        APIMultiProfileClient.getInstance().getAllProfiles2(auth, new Callback<List<MultiProfilesResponse>>() {
            @Override
            public void onResponse(Call<List<MultiProfilesResponse>> call, Response<List<MultiProfilesResponse>> response) {
                if (response.isSuccessful() && response.body() != null) {
                    // Only the first profile with a matching id is saved; with no match, or with a
                    // failed or empty response, the stored profile stays as it was.
                    for (MultiProfilesResponse item : response.body()) {
                        if (item.getId().equals(profile.getId())) {
                            Utils.saveCurrentProfile(item, PinVerificationActivity.this);
                            break;
                        }
                    }
                }
                hideLoading();
            }

            @Override
            public void onFailure(Call<List<MultiProfilesResponse>> call, Throwable t) {
                hideLoading();
            }
        });
    }

    /**
     * Called by each digit watcher after it stores its digit. For example, with digits "1", "2",
     * "" and "" the third field is empty, so focus moves to next; with "1", "2", "3" and "4" it
     * calls verifyPin("1234").
     */
    public final void submitOrFocus(EditText next) {
        String pin = firstDigitValue + secondDigitValue + thirdDigitValue + fourthDigitValue;
        // All four positions are checked, not just the one just typed, so filling the digits out
        // of order still submits once the last gap is filled.
        if (!TextUtils.isEmpty(firstDigitValue)
                && !TextUtils.isEmpty(secondDigitValue)
                && !TextUtils.isEmpty(thirdDigitValue)
                && !TextUtils.isEmpty(fourthDigitValue)) {
            verifyPin(pin);
        } else if (next != null) {
            // The fourth field passes null, so when it is filled while an earlier digit is missing
            // nothing happens until that digit is entered.
            next.requestFocus();
        }
    }

    /**
     * Resets the screen after a wrong PIN so the user starts again from the first field.
     */
    public final void clearPinFields() {
        firstDigitField.setText("");
        secondDigitField.setText("");
        thirdDigitField.setText("");
        fourthDigitField.setText("");

        // Clearing the text makes the watchers see length 0, where neither branch runs, so the
        // stored digits have to be reset here as well.
        firstDigitValue = "";
        secondDigitValue = "";
        thirdDigitValue = "";
        fourthDigitValue = "";

        firstDigitField.requestFocus();
    }

    /**
     * Sends a cancellation to each caller whose flag is set. It never reports a screen as closed,
     * so handleBack always goes on to finish.
     */
    public boolean closeOpenScreens() {
        if (fromVod) {
            FragmentVideoCustom.notifyPinCancelled();
        }
        if (fromVodTablet) {
            FragmentVideoCustomTablet.notifyPinCancelled();
        }
        if (fromMultiProfile) {
            MultiProfileActivity.cancelPinVerification();
        }
        if (fromProfileMenu || fromProfileLogoutMenu) {
            MenuProfiles.onPinCancelled();
        }
        if (fromAreaPessoal) {
            AreaPessoalFragment.notifyPinCancelled();
        }
        if (fromAreaPessoalTablet) {
            AreaPessoalTabletFragment.notifyPinCancelled();
        }
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The status bar gets the same fixed colour in light and dark mode, and the navigation bar
        // stays transparent in both.
        SystemBarStyle statusBarStyle = SystemBarStyle.auto(Color.parseColor("#F21A1C22"), Color.parseColor("#F21A1C22"));
        SystemBarStyle navigationBarStyle = SystemBarStyle.auto(Color.TRANSPARENT, Color.TRANSPARENT);
        EdgeToEdge.enable(this, statusBarStyle, navigationBarStyle);
        setContentView(R.layout.pin_verification_activity);

        View rootView = findViewById(R.id.pin_verification_activity_root);
        // Edge-to-edge drawing puts content under the system bars, so the root view is padded by
        // their heights at top and bottom.
        EdgeToEdgeUtils.applyVerticalSystemPadding(rootView, true);

        // The androidx dispatcher handles back on all versions; on API 33 and above the platform
        // dispatcher also gets a callback, and both paths end in handleBack.
        getOnBackPressedDispatcher().addCallback(this, createBackPressedCallback(true));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getOnBackInvokedDispatcher().registerOnBackInvokedCallback(
                    OnBackInvokedDispatcher.PRIORITY_DEFAULT,
                    createBackInvokedCallback(true)
            );
        }
        tabletFull = getResources().getBoolean(R.bool.tablet_full);
        // For example, a device with tablet_seven true and tablet_full false gets isTablet true
        // and tabletFull false, so its orientation is left free.
        isTablet = tabletFull || getResources().getBoolean(R.bool.tablet_seven);
        if (!isTablet) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

        // Each flag decides which caller is notified on success, cancel or back, and the vod and
        // logout flags also pick the body text further down.
        fromVod = getIntent().getBooleanExtra("fromVod", false);
        fromVodTablet = getIntent().getBooleanExtra("fromVodTablet", false);
        fromMultiProfile = getIntent().getBooleanExtra("fromMultiProfile", false);
        fromProfileMenu = getIntent().getBooleanExtra("fromProfileMenu", false);
        fromProfileLogoutMenu = getIntent().getBooleanExtra("fromProfileLogoutMenu", false);
        fromAreaPessoal = getIntent().getBooleanExtra("fromAreaPessoal", false);
        fromAreaPessoalTablet = getIntent().getBooleanExtra("fromAreaPessoalTablet", false);

        firstDigitField = findViewById(R.id.pinCodeText1);
        secondDigitField = findViewById(R.id.pinCodeText2);
        thirdDigitField = findViewById(R.id.pinCodeText3);
        fourthDigitField = findViewById(R.id.pinCodeText4);
        // Every field accepts numbers only and selects its whole content on focus or tap, so a new
        // digit replaces the "*" mask instead of being appended.
        for (EditText field : new EditText[]{firstDigitField, secondDigitField, thirdDigitField, fourthDigitField}) {
            field.setOnClickListener(v -> field.setSelection(0, field.length()));
            field.setInputType(InputType.TYPE_CLASS_NUMBER);
            field.setSelectAllOnFocus(true);
        }
        cancelButton = findViewById(R.id.cancelButton);
        confirmButton = findViewById(R.id.confirmButton);
        recoverPinButton = findViewById(R.id.recoverPin);
        closeDialog = findViewById(R.id.close_dialog);
        topBarTitle = findViewById(R.id.top_bar_title);
        loadingOverlay = findViewById(R.id.loading_overlay);

        profilePhoto = findViewById(R.id.profile_photo);
        float cornerRadius = 10f;
        profilePhoto.setScaleType(ImageView.ScaleType.CENTER_CROP);
        profilePhoto.setCornerRadius(cornerRadius);
        profilePhoto.setBorderWidth(0f);
        // The profile photo is drawn as an oval with no border on a grey-black background, which
        // shows until Glide loads the avatar or its placeholder.
        profilePhoto.mutateBackground(true);
        profilePhoto.setOval(true);
        profilePhoto.setBackgroundResource(R.drawable.cinza_preto);

        pinBodyText = findViewById(R.id.pin_body_text);
        pinBodyText.setTypeface(Utils.getRegularFont(this));
        confirmButton.setTypeface(Utils.getBoldFont(this));
        cancelButton.setTypeface(Utils.getBoldFont(this));
        recoverPinButton.setTypeface(Utils.getBoldFont(this));
        MultiProfilesResponse aux = Utils.getCurrentProfile(this);
        // The avatar URL is built from the current profile's avatar id; Glide crops the image to a
        // circle and shows default_profile_image while it loads.
        String url = "http://cdn.media.example/img/avatar/" + aux.getAvatar() + ".png";
        Glide.with(this)
                .load(url)
                .circleCrop()
                .placeholder(R.drawable.default_profile_image)
                .into(profilePhoto);

        // The expected PIN is the encoded value the caller sent as "storedPIN" (the current
        // profile's), else the stored current profile's. onResume reads it again from storage.
        expectedPin = getIntent().hasExtra("storedPIN") ? getIntent().getStringExtra("storedPIN") : aux.getPct();
        topBarTitle.setText(aux.getName());
        topBarTitle.setTypeface(Utils.getSemiBoldFont(this));

        // Video callers take priority; for example, fromProfileLogoutMenu alone gives the logout
        // text, while fromProfileMenu alone falls through to the profile text.
        if (fromVod || fromVodTablet) {
            pinBodyText.setText(R.string.pin_body_video_content);
        } else if (fromAreaPessoal || fromAreaPessoalTablet || fromProfileLogoutMenu) {
            pinBodyText.setText(R.string.pin_body_logout);
        } else {
            pinBodyText.setText(R.string.pin_body_profile);
        }

        // With no transformation method each field shows its literal text, which is the "*" mask
        // the watchers write.
        firstDigitField.setTransformationMethod(null);
        secondDigitField.setTransformationMethod(null);
        thirdDigitField.setTransformationMethod(null);
        fourthDigitField.setTransformationMethod(null);
        firstDigitField.requestFocus();
        // Asks for the soft keyboard to be visible when the window gains focus; the delayed
        // simulated tap below backs this up.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        // Simulate a tap on the first field so the keyboard opens
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                firstDigitField.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
                        MotionEvent.ACTION_DOWN, 0, 0, 0));
                firstDigitField.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
                        MotionEvent.ACTION_UP, 0, 0, 0));
            }
        }, 200);
        // The watchers are attached only after the fields have their initial state, so the setup
        // above does not trigger digit handling.
        setupListeners();
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume follows onCreate before the user can type, so the stored current profile's
        // value is the one compared from the start, and it is read again each time the screen
        // returns to the foreground.
        expectedPin = Utils.getCurrentProfile(this).getPct();
    }

    /**
     * Wires the digit watchers, the delete-key handlers on fields two to four, and the cancel,
     * close, recover and confirm buttons.
     */
    public final void setupListeners() {
        firstDigitField.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Length 1 means a single digit typed into an empty field; for example, typing "5"
                // stores "5", rewrites the text as "*" and moves focus to the second field.
                if (firstDigitField.getText().toString().length() == 1) {
                    firstDigitValue = s.toString();
                    // The watcher is detached while the mask is written; otherwise setText("*")
                    // would call this method again and store "*" as the digit.
                    firstDigitField.removeTextChangedListener(this);
                    firstDigitField.setText("*");
                    firstDigitField.addTextChangedListener(this);
                    submitOrFocus(secondDigitField);
                } else if (firstDigitField.getText().toString().length() >= 2) {
                    // If nothing is left once the mask is removed, the stored value is
                    // kept and only the mask is rewritten.
                    if (!s.toString().replace("*", "").isEmpty()) {
                        // For example, if the field holds "*7" the stored digit becomes "7" and
                        // the text is set back to a single "*".
                        firstDigitValue = s.toString().replace("*", "");
                        firstDigitField.removeTextChangedListener(this);
                        firstDigitField.setText("*");
                        firstDigitField.addTextChangedListener(this);
                    } else {
                        firstDigitField.removeTextChangedListener(this);
                        firstDigitField.setText("*");
                        firstDigitField.addTextChangedListener(this);
                    }
                    submitOrFocus(secondDigitField);
                }
            }
        });
        secondDigitField.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Same handling as the first field, storing secondDigitValue and moving focus on
                // to the third field.
                if (secondDigitField.getText().toString().length() == 1) {
                    secondDigitValue = s.toString();
                    secondDigitField.removeTextChangedListener(this);
                    secondDigitField.setText("*");
                    secondDigitField.addTextChangedListener(this);
                    submitOrFocus(thirdDigitField);
                } else if (secondDigitField.getText().toString().length() >= 2) {
                    if (!s.toString().replace("*", "").isEmpty()) {
                        secondDigitValue = s.toString().replace("*", "");
                        secondDigitField.removeTextChangedListener(this);
                        secondDigitField.setText("*");
                        secondDigitField.addTextChangedListener(this);
                    } else {
                        secondDigitField.removeTextChangedListener(this);
                        secondDigitField.setText("*");
                        secondDigitField.addTextChangedListener(this);
                    }
                    submitOrFocus(thirdDigitField);
                }
            }
        });
        // Backspace clears the previous digit and moves focus back to it
        secondDigitField.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // The timer waits 200 ms before clearing and focusing the previous field, which
                // gives the delete key time to act on this field first.
                if (keyCode == KeyEvent.KEYCODE_DEL) {
                    new CountDownTimer(200, 100) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                        }

                        @Override
                        public void onFinish() {
                            firstDigitValue = "";
                            firstDigitField.setText("");
                            firstDigitField.requestFocus();
                        }
                    }.start();
                }
                // Returning false leaves the key event unconsumed, so the field's own delete
                // handling still runs.
                return false;
            }
        });
        thirdDigitField.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (thirdDigitField.getText().toString().length() == 1) {
                    thirdDigitValue = s.toString();
                    thirdDigitField.removeTextChangedListener(this);
                    thirdDigitField.setText("*");
                    thirdDigitField.addTextChangedListener(this);
                    submitOrFocus(fourthDigitField);
                } else if (thirdDigitField.getText().toString().length() >= 2) {
                    // Same handling as the first field, storing thirdDigitValue and moving focus
                    // on to the fourth field.
                    if (!s.toString().replace("*", "").equals("")) {
                        thirdDigitValue = s.toString().replace("*", "");
                        thirdDigitField.removeTextChangedListener(this);
                        thirdDigitField.setText("*");
                        thirdDigitField.addTextChangedListener(this);
                    } else {
                        thirdDigitField.removeTextChangedListener(this);
                        thirdDigitField.setText("*");
                        thirdDigitField.addTextChangedListener(this);
                    }
                    submitOrFocus(fourthDigitField);
                }
            }
        });
        thirdDigitField.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_DEL) {
                    new CountDownTimer(200, 100) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                        }

                        @Override
                        public void onFinish() {
                            secondDigitValue = "";
                            secondDigitField.setText("");
                            secondDigitField.requestFocus();
                        }
                    }.start();
                }
                return false;
            }
        });
        fourthDigitField.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (fourthDigitField.getText().toString().length() == 1) {
                    fourthDigitValue = s.toString();
                    fourthDigitField.removeTextChangedListener(this);
                    fourthDigitField.setText("*");
                    fourthDigitField.addTextChangedListener(this);
                    // The fourth field has no next field, so it only triggers verification when
                    // all four digits are present.
                    submitOrFocus(null);
                } else if (fourthDigitField.getText().toString().length() >= 2) {
                    if (!s.toString().replace("*", "").equals("")) {
                        fourthDigitValue = s.toString().replace("*", "");
                        fourthDigitField.removeTextChangedListener(this);
                        fourthDigitField.setText("*");
                        fourthDigitField.addTextChangedListener(this);
                    } else {
                        fourthDigitField.removeTextChangedListener(this);
                        fourthDigitField.setText("*");
                        fourthDigitField.addTextChangedListener(this);
                    }
                    submitOrFocus(null);
                }
            }
        });
        fourthDigitField.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_DEL) {
                    new CountDownTimer(200, 100) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                        }

                        @Override
                        public void onFinish() {
                            thirdDigitValue = "";
                            thirdDigitField.setText("");
                            thirdDigitField.requestFocus();
                        }
                    }.start();
                }
                return false;
            }
        });
        cancelButton.setOnClickListener((view) -> {
            if (fromVod) {
                FragmentVideoCustom.notifyPinCancelled();
            }
            if (fromVodTablet) {
                FragmentVideoCustomTablet.notifyPinCancelled();
            }
            if (fromMultiProfile) {
                MultiProfileActivity.cancelPinVerification();
            }
            if (fromProfileMenu || fromProfileLogoutMenu) {
                MenuProfiles.onPinCancelled();
            }
            if (fromAreaPessoal) {
                AreaPessoalFragment.notifyPinCancelled();
            }
            if (fromAreaPessoalTablet) {
                AreaPessoalTabletFragment.notifyPinCancelled();
            }
            finish();
        });
        recoverPinButton.setOnClickListener(v -> recoverPin());
        // Shared by the cancel button and the close card: it sends the same cancellation
        // notifications as closeOpenScreens and then finishes.
        View.OnClickListener closeListener = (view) -> {
            if (fromVod) {
                FragmentVideoCustom.notifyPinCancelled();
            }
            if (fromVodTablet) {
                FragmentVideoCustomTablet.notifyPinCancelled();
            }
            if (fromMultiProfile) {
                MultiProfileActivity.cancelPinVerification();
            }
            if (fromProfileMenu || fromProfileLogoutMenu) {
                MenuProfiles.onPinCancelled();
            }
            if (fromAreaPessoal) {
                AreaPessoalFragment.notifyPinCancelled();
            }
            if (fromAreaPessoalTablet) {
                AreaPessoalTabletFragment.notifyPinCancelled();
            }
            finish();
        };
        // Setting this listener replaces the one set on cancelButton earlier in this method, so
        // cancel and close behave the same way.
        cancelButton.setOnClickListener(closeListener);
        closeDialog.setOnClickListener(closeListener);
        // The digits are read when the button is pressed, not when the listener is set.
        confirmButton.setOnClickListener((view) -> verifyPin(firstDigitValue + secondDigitValue + thirdDigitValue + fourthDigitValue));
    }

    /**
     * Checks the entered digits against expectedPin and, on a match, reports success to each
     * flagged caller before finishing.
     */
    public final void verifyPin(String pin) {
        // An incomplete entry from the confirm button is passed through as is; for example, "12"
        // goes to matchesEncoded unchanged.
        boolean access = Utils.matchesEncoded(pin, expectedPin);
        if (access) {
            // access is always true inside this block, so every flagged caller is told the check
            // passed.
            if (fromVod) {
                FragmentVideoCustom.notifyPinResult(access);
            }
            if (fromVodTablet) {
                FragmentVideoCustomTablet.notifyPinResult(access);
            }
            if (fromMultiProfile) {
                MultiProfileActivity.completePinVerification(access);
            }
            if (fromProfileMenu || fromProfileLogoutMenu) {
                MenuProfiles.onPinVerified(access);
            }
            if (fromAreaPessoal) {
                AreaPessoalFragment.notifyPinResult(access);
            }
            if (fromAreaPessoalTablet) {
                AreaPessoalTabletFragment.notifyPinResult(access);
            }
            finish();
        } else {
            // On a mismatch the activity stays open, shows the incorrect-PIN dialog and clears all
            // four fields so the whole PIN has to be entered again.
            Utils.showOkDialog(PinVerificationActivity.this, R.string.pin_incorrect_default, null);
            clearPinFields();
        }
    }
}
