/*
 * Runs the account sign-up screen: it collects first and last name, email, password, a gender
 * choice, an optional birth date and three consent boxes, then sends them to the auth service.
 * onCreate binds each widget to a public field and attaches listeners. Those listeners clear a
 * field's warning when it is edited and check email and password when the field loses focus.
 * Tapping register runs validateForm, which marks every failing field at once, and only a fully
 * valid form reaches submitRegistration. submitRegistration builds a NewUser, sends it with a
 * blocking progress dialog, and ends in an error dialog or a success dialog that closes the
 * activity.
 */
package pt.iol.tviplayer.android;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.text.style.UnderlineSpan;
import android.util.Patterns;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.chartbeat.androidsdk.Tracker;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

import pt.iol.iolservice2.android.model.NewUser;
import pt.iol.iolservice2.android.model.User;
import pt.iol.iolservice2.android.retrofit.client.AuthAPIClient;
import pt.iol.iolservice2.android.retrofit.models.responses.RegisterResponseModel;
import pt.iol.tviplayer.android.analytics.AnalyticsConstants;
import pt.iol.tviplayer.android.analytics.FirebaseAnalyticsEvent;
import pt.iol.tviplayer.android.listeners.OnAPCheckBoxChanged;
import pt.iol.tviplayer.android.utils.AreaPessoalCheckBox;
import pt.iol.tviplayer.android.utils.AreaPessoalEditText;
import pt.iol.tviplayer.android.utils.EdgeToEdgeUtils;
import pt.iol.tviplayer.android.utils.RegisterCheckButton;
import pt.iol.tviplayer.android.utils.Utils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

/**
 * The public widget fields are shared by all setup methods, listeners, validateForm and
 * submitRegistration, so each one must be assigned in onCreate before the user can interact.
 */
public class RegisterActivity extends CustomActivity {

    public AreaPessoalEditText firstName;
    public AreaPessoalEditText lastName;
    public AreaPessoalEditText email;
    public AreaPessoalEditText password;
    public TextView emailInfo;
    public TextView passwordInfo;
    public TextView registerButton;
    public AreaPessoalCheckBox marketingCheckBox;
    public AreaPessoalCheckBox termsCheckBox;
    public AreaPessoalCheckBox dataCheckBox;
    public RegisterCheckButton maleButton;
    public RegisterCheckButton femaleButton;
    public RegisterCheckButton unknownGenderButton;
    /**
     * Null until the user picks a date; afterwards holds the string produced by
     * User.generateNovaData, which the picker and submitRegistration turn back into milliseconds
     * with User.getTimeInMiliseconds.
     */
    public String birthDate;
    public boolean submitRequested = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.areapessoal_registo);
        EdgeToEdgeUtils.applyStatusBarPadding(findViewById(R.id.register_activity_container), false);
        EdgeToEdgeUtils.applyBottomNavPadding(findViewById(R.id.registo_form), false);

        // setupEditTexts runs before emailInfo and passwordInfo are assigned further down. This
        // works because its watchers and focus listeners read those views only when the user edits
        // or leaves a field, which happens after onCreate has finished.
        setupEditTexts();
        setupCheckBoxes();
        setupGenderButtons();
        setupBirthDatePicker();
        setupTermsAndRegister();

        CardView back = (CardView)findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });


        TextView tv = (TextView)findViewById(R.id.activity_register_title);
        tv.setTypeface(Utils.getBoldFont(this));


        tv = (TextView)findViewById(R.id.apldp_datanascimento_text);
        tv.setTypeface(Utils.getLightFont(this));

        // The two hint views start out as whatever the layout sets. The field listeners and
        // validateForm switch them between VISIBLE and GONE.
        emailInfo = setupInfoText(R.id.apr_emailinfo);
        passwordInfo = setupInfoText(R.id.apr_passinfo);

        emailInfo.setTypeface(Utils.getBoldFont(this));
        passwordInfo.setTypeface(Utils.getBoldFont(this));


        tv = (TextView)findViewById(R.id.apr_genero);
        tv.setTypeface(Utils.getRegularFont(this));
    }

    /**
     * Runs on every return to the screen, not just on first creation. Each resume reports one
     * screen view to four trackers: the app analytics manager, Firebase, the ad ping and
     * Chartbeat.
     */
    @Override
    public void onResume() {
        super.onResume();
        TVIPlayerApp.getInstance().getAnalyticsManager().trackScreen(AnalyticsConstants.Screen.REGISTO);
        TVIPlayerApp.getInstance().getFirebaseAnalyticsManager().logPageview(
                new FirebaseAnalyticsEvent(AnalyticsConstants.Screen.REGISTO.getScreenName())
        );
        TVIPlayerApp.getInstance().sendAdTrackingPing(AnalyticsConstants.Screen.REGISTO.getScreenName());
        // Chartbeat is called only when a base context exists. The other three trackers need no
        // context from this activity.
        if (getBaseContext() != null)
            Tracker.trackView(getBaseContext(), AnalyticsConstants.Screen.REGISTO.getScreenName(), AnalyticsConstants.Screen.REGISTO.getScreenName());

    }

    /**
     * All three boxes pass -1, so setupCheckBox never sets their text. The visible wording comes
     * from the separate TextViews filled in setupTermsAndRegister.
     */
    public final void setupCheckBoxes() {
        termsCheckBox = setupCheckBox(R.id.apr_aceito1, -1);
        // The listener is attached only after setupCheckBox has reset the box, so that reset
        // cannot reach it. Each toggle clears focus from all four text fields. That fires their
        // focus listeners, so the email and password checks also run when the user taps a box
        // straight from a field.
        termsCheckBox.setOnAPCheckBoxChanged(new OnAPCheckBoxChanged() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                termsCheckBox.setCheckWarning(false);
                firstName.getEditText().clearFocus();
                lastName.getEditText().clearFocus();
                email.getEditText().clearFocus();
                password.getEditText().clearFocus();
                onFocusChanged();
            }
        });

        dataCheckBox = setupCheckBox(R.id.apr_aceito2, -1);
        dataCheckBox.setOnAPCheckBoxChanged(new OnAPCheckBoxChanged() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                dataCheckBox.setCheckWarning(false);
                firstName.getEditText().clearFocus();
                lastName.getEditText().clearFocus();
                email.getEditText().clearFocus();
                password.getEditText().clearFocus();
                onFocusChanged();
            }
        });

        // The marketing box is optional and validateForm never warns on it, so unlike the other
        // two boxes its listener has no warning to clear.
        marketingCheckBox = setupCheckBox(R.id.apr_aceito3, -1);
        marketingCheckBox.setOnAPCheckBoxChanged(new OnAPCheckBoxChanged() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                firstName.getEditText().clearFocus();
                lastName.getEditText().clearFocus();
                email.getEditText().clearFocus();
                password.getEditText().clearFocus();
                onFocusChanged();
            }
        });
    }

    /**
     * The three buttons act as a radio group that starts with nothing selected. validateForm
     * requires one of them to be checked before submitting.
     */
    public final void setupGenderButtons() {
        maleButton = setupGenderButton(R.id.apldp_sexom, R.string.sexomasculino, false);
        femaleButton = setupGenderButton(R.id.apldp_sexof, R.string.sexofeminino, false);
        unknownGenderButton = setupGenderButton(R.id.apldp_sexon, R.string.sexoprefironaoresponder, false);


        maleButton.setButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The warning is cleared before the early return, so tapping the button that is
                // already selected still removes a red state. The early return also means a
                // selected button cannot be unchecked by tapping it again.
                setCheckButtonsWarning(false);
                if (maleButton.isChecked()) return;
                else {
                    maleButton.setChecked(true);
                    femaleButton.setChecked(false);
                    unknownGenderButton.setChecked(false);
                }
            }
        });

        femaleButton.setButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setCheckButtonsWarning(false);
                if (femaleButton.isChecked()) return;
                else {
                    maleButton.setChecked(false);
                    femaleButton.setChecked(true);
                    unknownGenderButton.setChecked(false);
                }
            }
        });

        unknownGenderButton.setButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setCheckButtonsWarning(false);
                if (unknownGenderButton.isChecked()) return;
                else {
                    maleButton.setChecked(false);
                    femaleButton.setChecked(false);
                    unknownGenderButton.setChecked(true);
                }
            }
        });

    }

    /**
     * Each text field clears its warning as soon as its text starts to change. Email and password
     * also hide their hint text at that point and strip spaces after each edit.
     */
    public final void setupEditTexts() {
        firstName = setupEditText(R.id.apr_first_name, R.string.first_name, InputType.TYPE_TEXT_FLAG_CAP_WORDS);
        firstName.addTextWatcher(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                firstName.setEditTextWarning(false);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        firstName.setEditTextOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                onFocusChanged();
            }
        });


        lastName = setupEditText(R.id.apr_last_name, R.string.last_name, InputType.TYPE_TEXT_FLAG_CAP_WORDS);
        lastName.addTextWatcher(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                lastName.setEditTextWarning(false);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        lastName.setEditTextOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                onFocusChanged();
            }
        });

        // Email is the only field whose input type adds no text class. The class bits for text
        // fields are left to AreaPessoalEditText.setEditTextInputType.
        email = setupEditText(R.id.apr_email, R.string.email2, InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);

        email.addTextWatcher(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                email.setEditTextWarning(false);
                emailInfo.setVisibility(View.GONE);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String result = s.toString().replaceAll(" ", "");
                if (!s.toString().equals(result)) {
                    email.getEditText().setText(result);
                    email.getEditText().setSelection(result.length());
                }
            }
        });

        email.setEditTextOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The format check runs only when the field loses focus and already holds text. An
                // empty email is left for validateForm to flag, so tabbing through a blank form
                // shows no red state.
                if(!hasFocus) {
                    if(email.getText().length() > 0 && !isValidEmail(email.getText())) {
                            email.setEditTextWarning(true);
                            emailInfo.setVisibility(View.VISIBLE);
                    }
                }
                onFocusChanged();
            }
        });



        // The password field gets the same space stripping as email, a hard cap of 100 characters
        // from the LengthFilter, and a minimum of 8 characters checked on focus loss and again in
        // validateForm.
        password = setupEditText(R.id.apr_pass, R.string.palavrachave, InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        password.setPasswordField(true);
        password.addTextWatcher(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                password.setEditTextWarning(false);
                passwordInfo.setVisibility(View.GONE);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String result = s.toString().replaceAll(" ", "");
                if (!s.toString().equals(result)) {
                    password.getEditText().setText(result);
                    password.getEditText().setSelection(result.length());
                }
            }
        });

        password.getEditText().setFilters(new InputFilter[]{new InputFilter.LengthFilter(100)});

        password.setEditTextOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    // Example: a 5-character password shows the warning and the hint when focus
                    // leaves the field. Zero characters or eight or more show nothing here.
                    if(password.getText().length() > 0 && password.getText().length() < 8){
                        password.setEditTextWarning(true);
                        passwordInfo.setVisibility(View.VISIBLE);
                    }
                }
                onFocusChanged();
            }
        });
    }

    /**
     * The picker opens on the stored birth date if one exists, otherwise on today. Its maximum
     * date is the current moment, so a future date cannot be picked.
     */
    public final void setupBirthDatePicker() {
        findViewById(R.id.apldp_datanascimento).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar c = Calendar.getInstance();
                if (birthDate == null) {
                    c.setTimeInMillis(System.currentTimeMillis());
                } else {
                    c.setTimeInMillis(User.getTimeInMiliseconds(birthDate));
                }

                DatePickerDialog dialog = new DatePickerDialog(RegisterActivity.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        // DatePicker months are 0-based, the same as Calendar.MONTH, so the values
                        // go in unchanged. The time of day stays at the current time, because only
                        // year, month and day are overwritten.
                        Calendar c = Calendar.getInstance();
                        c.set(Calendar.YEAR, year);
                        c.set(Calendar.MONTH, month);
                        c.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                        String data = User.generateNovaData(c.getTimeInMillis());
                        // The view is refreshed only when the formatted value actually changes.
                        // Picking the same day again leaves both birthDate and the label
                        // untouched.
                        if (birthDate == null || !birthDate.equals(data)) {
                            birthDate = data;
                            updateBirthDateView(birthDate);
                        }
                    }
                }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
                dialog.getDatePicker().setMaxDate(Calendar.getInstance().getTimeInMillis());
                dialog.show();
            }
        });
    }

    /**
     * Fills the three consent labels and wires the register button. The first label is HTML from
     * resources, and LinkMovementMethod makes the links inside it tappable.
     */
    public final void setupTermsAndRegister() {
        TextView tv = (TextView) findViewById(R.id.apr_aceito1bt);
        tv.setTypeface(Utils.getRegularFont(this));

        String nonioTermsDate = getResources().getString(R.string.nonioTermsDate);
        Spannable spans = (Spannable) Html.fromHtml(nonioTermsDate);

        // Links in the terms text are shown without underline
        for (URLSpan ll : spans.getSpans(0, spans.length(), URLSpan.class)) {
            // The non-underlining span covers exactly the start and end of each URLSpan, and the
            // link span itself stays in place so its click still works.
            spans.setSpan(new UnderlineSpan() {
                public void updateDrawState(TextPaint tp) {
                    tp.setUnderlineText(false);

                }
            }, spans.getSpanStart(ll), spans.getSpanEnd(ll), 0);
        }

        tv.setMovementMethod(LinkMovementMethod.getInstance());
        tv.setText(spans);

        tv = (TextView) findViewById(R.id.apr_aceito2bt);
        tv.setTypeface(Utils.getRegularFont(this));
        tv.setText(getResources().getString(R.string.nonioTratamentoDados));

        tv = (TextView) findViewById(R.id.apr_aceito3bt);
        tv.setTypeface(titleTypeface);
        tv.setText(getResources().getString(R.string.nonioMCD));

        registerButton = (TextView) findViewById(R.id.apr_btregistar);
        registerButton.setTypeface(Utils.getBoldFont(this));
        // The form is submitted only when validateForm passes. When it fails, validateForm has
        // already marked every failing field.
        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitRequested = true;
                if (validateForm()) {
                    submitRegistration();
                }
            }
        });
    }

    /**
     * A textResourceId of -1 means the text is left as the layout set it. Every box is forced to
     * unchecked, so nothing starts pre-consented.
     */
    public final AreaPessoalCheckBox setupCheckBox(int id, int textResourceId) {
        AreaPessoalCheckBox checkBox = (AreaPessoalCheckBox) findViewById(id);
        if (textResourceId != -1)
            checkBox.setText(textResourceId);
        checkBox.setTextColor(getResources().getColor(R.color.branco));
        checkBox.setChecked(false);
        return checkBox;
    }

    public final RegisterCheckButton setupGenderButton(int id, int nameId, boolean checked) {
        RegisterCheckButton view = (RegisterCheckButton) findViewById(id);
        view.setChecked(checked);
        view.setText(nameId);
        return view;
    }

    public final AreaPessoalEditText setupEditText(int id, int hint, int inputType) {
        AreaPessoalEditText edit = (AreaPessoalEditText) findViewById(id);
        edit.setEditTextColor(getResources().getColor(R.color.branco));
        edit.setEditTextHint(hint);
        edit.setEditTextInputType(inputType);
        return edit;
    }

    public final TextView setupInfoText(int id) {
        TextView tv = (TextView) findViewById(id);
        tv.setTypeface(titleTypeface);
        return tv;
    }

    /**
     * Applies or clears the same warning on all three buttons together, because the gender choice
     * is validated as one group.
     */
    public final void setCheckButtonsWarning(boolean error) {
        maleButton.setCheckButtonWarning(error);
        femaleButton.setCheckButtonWarning(error);
        unknownGenderButton.setCheckButtonWarning(error);
    }

    /**
     * Clearing focus first fires the focused field's focus listener, so its own email or password
     * check runs before the checks below.
     */
    public final boolean validateForm() {
        firstName.getEditText().clearFocus();
        lastName.getEditText().clearFocus();
        email.getEditText().clearFocus();
        password.getEditText().clearFocus();

        boolean result = true;
        if (firstName.getText().length() == 0) {
            firstName.setEditTextWarning(true);
            result = false;
        }
        if (lastName.getText().length() == 0) {
            lastName.setEditTextWarning(true);
            result = false;
        }

        // An invalid email is tracked in emailOk and not in result. Every failing check still sets
        // its warning instead of returning early, so the user sees every problem at once. The
        // final return is false if any of result, emailOk or passwordOk is false.
        final boolean emailOk;
        if (email.getText().length() == 0) {
            email.setEditTextWarning(true);
            result = false;
            emailInfo.setVisibility(View.VISIBLE);
            emailOk = true;
        } else if (!isValidEmail(email.getText())) {
            email.setEditTextWarning(true);
            emailInfo.setVisibility(View.VISIBLE);
            emailOk = false;
        } else {
            emailOk = true;
        }

        // Same split as the email check. Example: a 5-character password keeps result true but
        // sets passwordOk to false, so the method returns false. An empty password sets result to
        // false and leaves passwordOk true.
        boolean passwordOk = true;
        if (password.getText().length() == 0) {
            password.setEditTextWarning(true);
            result = false;
            passwordInfo.setVisibility(View.VISIBLE);
        } else if(password.getText().length() < 8) {
            password.setEditTextWarning(true);
            passwordInfo.setVisibility(View.VISIBLE);
            passwordOk = false;
        }

        if (!maleButton.isChecked() && !femaleButton.isChecked() && !unknownGenderButton.isChecked()) {
            setCheckButtonsWarning(true);
            result = false;
        }

        if (!termsCheckBox.isChecked()) {
            termsCheckBox.setCheckWarning(true);
            result = false;
        }

        return result && emailOk && passwordOk;
    }

    /**
     * Accepts only text that the whole Android EMAIL_ADDRESS pattern matches, because matches()
     * checks the full string and not a substring. Null always fails.
     */
    public final boolean isValidEmail(CharSequence email) {
        if (email == null)
            return false;
        else
            return (Patterns.EMAIL_ADDRESS.matcher(email).matches());
    }


    /**
     * Reads every field again at send time, because validateForm only checks values and stores
     * none of them.
     */
    public final void submitRegistration() {
        String emailString = email.getText().toString();
        String passwordString = password.getText().toString();
        String firstNameString = firstName.getText().toString();
        String lastNameString = lastName.getText().toString();
        String gender = "";
        String birthDateString = "";


        // The gender is sent as a one-letter code, "m", "f" or "u". It would stay empty only if no
        // button were checked, which validateForm already rejects.
        if (maleButton.isChecked())
            gender = "m";
        else if (femaleButton.isChecked())
            gender = "f";
        else if (unknownGenderButton.isChecked())
            gender = "u";


        // The stored date string is turned back into milliseconds and re-formatted as year,
        // zero-padded month and day with a dash between each part. For example, day 5 of the
        // picker's month index 2 becomes a string ending in "-03-05". With no birth date picked,
        // an empty string is sent.
        if (birthDate != null && !birthDate.isEmpty()) {
            long timeInMiliseconds = User.getTimeInMiliseconds(birthDate);
            Date d = new Date(timeInMiliseconds);
            SimpleDateFormat sdf = new SimpleDateFormat(
                    "yyyy-MM-dd",
                    Locale.getDefault());
            birthDateString = sdf.format(d);
        }

        boolean termsChecked = termsCheckBox.isChecked();
        // A second guard on the terms box: without it, the method returns before any request or
        // dialog is made.
        if(!termsChecked) return;


        // The consent times are Unix seconds, so 12,345,678 ms becomes 12,345. Marketing and data
        // consent are sent as null when their boxes are unchecked, and the terms time is always
        // set.
        long lastTimeTerms = System.currentTimeMillis() / 1000;

        Long lastTimeMarketingNullable = null;
        if (marketingCheckBox.isChecked()) {
            lastTimeMarketingNullable = System.currentTimeMillis() / 1000;
        }

        boolean dataNotGDPRAgreement = dataCheckBox.isChecked();

        Long lastTimeDataGDPR = dataNotGDPRAgreement ? Long.valueOf(System.currentTimeMillis() / 1000) : null;

        NewUser newUser = new NewUser(emailString, passwordString, firstNameString, lastNameString, gender, birthDateString, "APP_TVI_PLAYER", lastTimeTerms, lastTimeMarketingNullable,lastTimeDataGDPR);

        // The progress dialog cannot be cancelled, which blocks a second tap on register. Both
        // callbacks dismiss it before showing any other dialog.
        ProgressDialog progressDialog = ProgressDialog.show(RegisterActivity.this, "A registar", "Por favor, aguarde...", true, false);
        AuthAPIClient.INSTANCE.register2(newUser, new Callback<RegisterResponseModel>() {
            @Override
            public void onResponse(Call<RegisterResponseModel> call, Response<RegisterResponseModel> response) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                // A reply counts as a failure when the HTTP status is not successful, when there
                // is no body, or when the body carries a message.
                if (!response.isSuccessful() || response.body() == null || response.body().getMessage() != null) {
                    try {
                        if (response.errorBody() != null) {
                            // The error body is expected to be JSON with an "errorMessage" key. A
                            // parse error or a missing key throws, and the catch below then shows
                            // the generic error text.
                            JSONObject json = new JSONObject(response.errorBody().string());
                            new AlertDialog.Builder(RegisterActivity.this).setTitle(R.string.generic_error_title)
                                    .setMessage(json.getString("errorMessage"))
                                    .setCancelable(false)
                                    .setPositiveButton(android.R.string.ok, null).show();
                        } else if (response.body() != null && response.body().getMessage() != null) {
                            new AlertDialog.Builder(RegisterActivity.this).setTitle(R.string.generic_error_title)
                                    .setMessage(String.valueOf(response.body().getMessage()))
                                    .setCancelable(false)
                                    .setPositiveButton(android.R.string.ok, null).show();
                        }
                    } catch (Exception e) {
                        new AlertDialog.Builder(RegisterActivity.this).setTitle(R.string.generic_error_title)
                                .setMessage(R.string.generic_error_message)
                                .setCancelable(false)
                                .setPositiveButton(android.R.string.ok, null).show();
                    }

                } else {
                    // On success the four trackers get a "Registo Sucesso" variant of the screen
                    // name. Closing the confirmation dialog with its button finishes the activity
                    // and returns to the previous screen.
                    TVIPlayerApp.getInstance().getAnalyticsManager().trackScreenDetail(AnalyticsConstants.Screen.REGISTO, "Registo Sucesso");
                    TVIPlayerApp.getInstance().getFirebaseAnalyticsManager().logPageview(
                            new FirebaseAnalyticsEvent(AnalyticsConstants.Screen.REGISTO.getScreenName() + " - " + "Registo Sucesso")
                    );
                    TVIPlayerApp.getInstance().sendAdTrackingPing(AnalyticsConstants.Screen.REGISTO.getScreenName());
                    if (getBaseContext() != null)
                        Tracker.trackView(getBaseContext(), AnalyticsConstants.Screen.REGISTO.getScreenName() + " - " + "Registo Sucesso", AnalyticsConstants.Screen.REGISTO.getScreenName() + " - " + "Registo Sucesso");

                    new AlertDialog.Builder(RegisterActivity.this).setMessage(R.string.mensagemdeok).setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            finish();
                        }
                    }).show();
                }

            }

            @Override
            public void onFailure(Call<RegisterResponseModel> call, Throwable t) {
                Timber.d(t, "login onFailure");
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                new AlertDialog.Builder(RegisterActivity.this).setTitle(R.string.generic_error_title)
                        .setMessage(R.string.generic_error_message)
                        .setCancelable(false)
                        .setPositiveButton(android.R.string.ok, null).show();
            }
        });
    }


    /**
     * A null date restores the light font. Any other value shows the text in the regular font and
     * white color. It is only called from the picker with a non-null value.
     */
    public final void updateBirthDateView(String dateString) {
        TextView tv = (TextView) findViewById(R.id.apldp_datanascimento_text);
        if (dateString == null) {
            tv.setTypeface(Utils.getLightFont(this));
        } else {
            tv.setText(dateString);
            tv.setTypeface(Utils.getRegularFont(this));
            tv.setTextColor(getResources().getColor(R.color.branco));
        }
    }

    public final void onFocusChanged() {
    }
}
