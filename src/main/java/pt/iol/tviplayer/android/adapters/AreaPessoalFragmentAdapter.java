/*
 * Builds the rows of a personal-area screen (a tab bar, personal data, newsletter and privacy
 * consents) as list views with one shared sticky header, and pushes the user's edits to the
 * server. Edits flow from checkboxes, text fields, gender buttons and a date picker into
 * showButtonsAndNotify, which reveals a confirm/cancel strip and tells the AfterChangesListener.
 * Confirm and cancel are posted as SaveCancelEvents on the EventBus; the save itself runs when
 * onSaveRequested is called. Saving, subscription checks and account deletion each first refresh
 * the token pair kept in shared preferences, then make the account call with the new access token.
 * The view fields are assigned only while rows are inflated, so the save and photo methods need
 * those rows to exist first.
 */
package pt.iol.tviplayer.android.adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.makeramen.roundedimageview.RoundedImageView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;

import pt.iol.iolservice2.android.UserService;
import pt.iol.iolservice2.android.model.User;
import pt.iol.iolservice2.android.model.store.GoogleSubscription;
import pt.iol.iolservice2.android.retrofit.client.APIClient;
import pt.iol.iolservice2.android.retrofit.client.AuthAPIClient;
import pt.iol.iolservice2.android.retrofit.models.responses.LoginResponseModel;
import pt.iol.iolservice2.android.retrofit.models.responses.PastSubsModel;
import pt.iol.iolservice2.android.retrofit.models.responses.UpdatePictureResponseModel;
import pt.iol.tviplayer.android.AreaPessoalFragment;
import pt.iol.tviplayer.android.LoginActivity;
import pt.iol.tviplayer.android.R;
import pt.iol.tviplayer.android.events.LogoutEvent;
import pt.iol.tviplayer.android.events.SaveCancelEvent;
import pt.iol.tviplayer.android.listeners.AfterChangesListener;
import pt.iol.tviplayer.android.listeners.BarraItemAreaPessoalListener;
import pt.iol.tviplayer.android.listeners.OnAPCheckBoxChanged;
import pt.iol.tviplayer.android.model.ItemAreaPessoal;
import pt.iol.tviplayer.android.store.StoreActivity;
import pt.iol.tviplayer.android.utils.AreaPessoalCheckBox;
import pt.iol.tviplayer.android.utils.AreaPessoalEditText;
import pt.iol.tviplayer.android.utils.EdgeToEdgeUtils;
import pt.iol.tviplayer.android.utils.RegisterCheckButton;
import pt.iol.tviplayer.android.utils.Utils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

import timber.log.Timber;

/**
 * List adapter for one tab of the personal area; the tab is fixed by barraType for the adapter's
 * lifetime, and rows are chosen by each item's Tipo.
 */
public class AreaPessoalFragmentAdapter extends
        CustomAdapter<ItemAreaPessoal> implements
        StickyListHeadersAdapter {

    /**
     * Colours resolved once in the constructor: white marks active tabs and filled text, hint is
     * used for placeholder text.
     */
    private final int whiteColor, blackColor, hintColor;
    /**
     * Colour list applied to the inactive tab's label and button.
     */
    private final ColorStateList selectedColors;
    /**
     * Text size for edit fields: 17 on large screens, 13 otherwise.
     */
    private final float textSize;
    /**
     * Asked before switching tabs; its boolean answer decides whether the bar's highlight moves.
     */
    private final BarraItemAreaPessoalListener barraListener;
    private final View.OnClickListener photoClickListener;
    private final AfterChangesListener changesListener;
    /**
     * The tab this adapter serves; it selects the save path in onSaveRequested and the highlighted
     * tab in each header bar.
     */
    private final ItemAreaPessoal.TipoBarra barraType;
    /**
     * Owner fragment; it supplies hasChanges, the cancel-subscription dialog and the activity used
     * when sending the user back to login.
     */
    private final AreaPessoalFragment fragment;
    /**
     * Consent checkboxes; the first two belong to the personal-data row, the others to the privacy
     * and newsletter rows, and each is null until its row is built.
     */
    private AreaPessoalCheckBox mcdCheckBox, thirdPartyCheckBox,
            marketingMcmCheckBox, marketingOthersCheckBox, newsletterCheckBox;
    private RegisterCheckButton maleButton, femaleButton, unknownButton;
    private AreaPessoalEditText firstNameField, lastNameField;
    private EditText emailField;
    private TextView nameView, mcdLabel, thirdPartyLabel;
    private RoundedImageView photoView, circleView;
    /**
     * Path of a locally chosen photo file; it is decoded for the preview and uploaded when a save
     * reports changed data.
     */
    private String photoPath;
    /**
     * When true, a decoded local photo takes priority over the remote profile picture in
     * loadPhoto.
     */
    private boolean hasLocalPhoto;
    /**
     * Working copy of the account that saves write into; it is never null, since the constructor
     * falls back to an empty User.
     */
    private User user;
    /**
     * Birthdate in milliseconds being edited, with 0 meaning no date; it is copied to user only on
     * save.
     */
    private long birthdate;
    /**
     * Confirm/cancel strip of the personal-data row; its visibility marks pending unsaved edits,
     * and it stays null when that row has never been built.
     */
    private ConstraintLayout buttonsLayout;

    public AreaPessoalFragmentAdapter(Context context, AreaPessoalFragment areaPessoalFragment, List<ItemAreaPessoal> list,
                                      ItemAreaPessoal.TipoBarra barraType, BarraItemAreaPessoalListener barraItemAreaPessoalListener,
                                      View.OnClickListener photoLayout, AfterChangesListener changesListener,
                                      boolean hasLocalPhoto, String photoPath) {
        // The false argument is passed through to CustomAdapter unchanged.
        super(context, list, false);
        fragment = areaPessoalFragment;
        selectedColors = resources.getColorStateList(R.color.azulbranco);
        whiteColor = resources.getColor(R.color.branco);
        blackColor = resources.getColor(R.color.preto);
        hintColor = resources.getColor(R.color.cinza_progressbar);
        barraListener = barraItemAreaPessoalListener;
        this.photoClickListener = photoLayout;
        this.changesListener = changesListener;
        this.barraType = barraType;
        this.photoPath = photoPath;
        this.hasLocalPhoto = hasLocalPhoto;

        // Large screens get 17 and the rest get 13; the value is later passed to each edit field.
        textSize = isLargeScreen ? 17 : 13;

        // With no logged-in user an empty User stands in, so later getters do not run on null.
        user = UserService.getCurrentUser();
        if (user == null)
            user = new User();

        // The edit copy of the birthdate starts from the stored value, so reopening the picker
        // starts at the saved date.
        birthdate = user.getBirthdate();
    }

    /**
     * Decides whether the cancel-subscription title and button are shown, using the user's
     * subscription list fetched with the given access token.
     */
    private void fetchSubscriptions(View view, String token) {
        // Called from setupSubscriptionViews only after the server reports an active or suspended
        // subscription; failures leave the views as they were.
        APIClient.INSTANCE.getUserSubscriptions2(token, user.getId(), new Callback<List<GoogleSubscription>>() {
            @Override
            public void onResponse(Call<List<GoogleSubscription>> call, Response<List<GoogleSubscription>> response) {
                if (response.isSuccessful() && response.body() != null) {
                    List<GoogleSubscription> subscriptions = response.body();
                    List<String> subscriptionIds = new ArrayList<>();
                    // Set once any subscription was paid through Apple Pay; once true, later items
                    // no longer change it.
                    boolean isApplePay = false;

                    for (GoogleSubscription subscription : subscriptions) {
                        if (subscription != null) {
                            if (!isApplePay) {
                                // String comparison with the constant first stays false, without
                                // throwing, when getPayBy is null.
                                isApplePay = "APPLE_PAY".equals(subscription.getPayBy());
                            }
                            // Only ACTIVE and SUSPENDED subscriptions count as cancellable; any
                            // other status is skipped, as are null list entries.
                            if ("ACTIVE".equals(subscription.getStatus())
                                    || "SUSPENDED".equals(subscription.getStatus())) {
                                subscriptionIds.add(subscription.getId());
                            }
                        }
                    }

                    // Looked up inside the row passed in; the null checks below keep a missing
                    // view from stopping the rest of the update.
                    TextView cancelButton = view.findViewById(R.id.aplc_cancel_subscription);
                    TextView titulo3 = view.findViewById(R.id.aplc_titulo3);

                    // Cancel is shown only when no subscription was paid through Apple Pay and at
                    // least one is cancellable. For example, [Google ACTIVE] shows it, [Apple
                    // ACTIVE, Google ACTIVE] hides it, and [Google EXPIRED] hides it.
                    if (isApplePay) {
                        if (cancelButton != null) cancelButton.setVisibility(View.GONE);
                        if (titulo3 != null) titulo3.setVisibility(View.GONE);
                    } else if (subscriptionIds.isEmpty()) {
                        if (cancelButton != null) cancelButton.setVisibility(View.GONE);
                        if (titulo3 != null) titulo3.setVisibility(View.GONE);
                    } else {
                        if (cancelButton != null) cancelButton.setVisibility(View.VISIBLE);
                        if (titulo3 != null) titulo3.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onFailure(Call<List<GoogleSubscription>> call, Throwable t) {
            }
        });
    }

    /**
     * Called after a successful token refresh in saveProfile, so the next save does not treat the
     * same text as a new edit.
     */
    private void clearEditFocus(AreaPessoalEditText editText) {
        editText.clearFocus();
        editText.setEditTextChanged(false);
    }

    /**
     * Builds the two-tab header bar (settings and profile) and highlights the tab this adapter
     * serves; a new bar is inflated on each call.
     */
    private View createLoginBar() {
        View barraView = inflater.inflate(R.layout.areapessoal_login_barra, null);

        barraView.findViewById(R.id.ap_definicoes).setOnClickListener(createBarraClickListener(barraView, ItemAreaPessoal.TipoBarra.DEFINICOES));
        barraView.findViewById(R.id.ap_perfil).setOnClickListener(createBarraClickListener(barraView, ItemAreaPessoal.TipoBarra.PERFIL));

        updateBarraSelection(barraView, barraType);
        return barraView;
    }

    /**
     * Inflates the personal-data row, fills it from the current user, and wires each control so
     * that a change reveals the confirm/cancel strip. It also assigns most view fields that
     * saveProfile and the photo methods read.
     */
    private View createPersonalDataView() {
        View layoutDadosPessoais = inflater.inflate(R.layout.areapessoal_login_dadospessoais, null);
        setTitleStyle(layoutDadosPessoais, R.id.apldp_titulo);
        ((TextView) layoutDadosPessoais.findViewById(R.id.apldp_titulo)).setTypeface(Utils.getSemiBoldFont(context));
        View imageLayout = layoutDadosPessoais.findViewById(R.id.imageLayout);
        // Extra padding from the edge-to-edge helper, so the image block and profile container
        // keep clear of the system bars.
        EdgeToEdgeUtils.applySelectivePadding(imageLayout, false, true, true);
        View profileContainerLayout = layoutDadosPessoais.findViewById(R.id.profileContainerLayout);
        EdgeToEdgeUtils.applySelectivePadding(profileContainerLayout, false, true, true);


        // Reads the stored user again rather than the user field; the code here assumes a
        // logged-in user and dereferences it without a null check.
        User currentUser = UserService.getCurrentUser();

        String firstName = currentUser.getFirstName();
        String lastName = currentUser.getLastName();

        // Null and empty names both become "", so the string joins below never include the word
        // null.
        firstName = firstName == null || firstName.isEmpty() ? "" : firstName;
        // The given name alone is kept for the first-name field before firstName is extended into
        // the full display name.
        String givenName = firstName;

        // Builds the header name as "first last". For example, "Ana" and "Silva" give "Ana Silva",
        // while "" and "Silva" give "Silva" with no leading space.
        if (lastName == null || lastName.isEmpty()) {
            lastName = "";
        } else {
            if (!firstName.isEmpty()) {
                firstName += " ";
            }
            firstName += lastName;
        }
        firstName = firstName.isEmpty() ? "" : firstName;

        firstNameField = createEditText(layoutDadosPessoais, R.id.apldp_first_name, InputType.TYPE_TEXT_FLAG_CAP_WORDS, R.string.first_name, givenName);
        lastNameField = createEditText(layoutDadosPessoais, R.id.apldp_last_name, InputType.TYPE_TEXT_FLAG_CAP_WORDS, R.string.last_name, lastName);
        // The email is shown read-only; createPlainEditText disables the field.
        emailField = createPlainEditText(layoutDadosPessoais, R.id.apldp_email, InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS, R.string.email, currentUser.getEmail());

        // circleView and, further down, photoView both point to the apl_circulo view, so
        // refreshPhoto at the end sets the final image over the Glide load below.
        circleView = createCircleImage(layoutDadosPessoais, R.id.apl_circulo);
        nameView = (TextView) layoutDadosPessoais.findViewById(R.id.apl_nome);
        mcdCheckBox = (AreaPessoalCheckBox) layoutDadosPessoais.findViewById(R.id.apr_aceito1);
        mcdLabel = (TextView) layoutDadosPessoais.findViewById(R.id.apr_aceito1bt);
        thirdPartyCheckBox = (AreaPessoalCheckBox) layoutDadosPessoais.findViewById(R.id.apr_aceito2);
        thirdPartyLabel = (TextView) layoutDadosPessoais.findViewById(R.id.apr_aceito2bt);

        nameView.setTypeface(Utils.getBoldFont(context));
        mcdLabel.setTypeface(Utils.getRegularFont(context));
        thirdPartyLabel.setTypeface(Utils.getRegularFont(context));
        nameView.setText(firstName);
        mcdLabel.setText(R.string.nonioTratamentoDados);
        thirdPartyLabel.setText(R.string.nonioMCD);

        if (currentUser.getProfilePicture() != null && !currentUser.getProfilePicture().isEmpty()) {
            Glide.with(context).load(currentUser.getProfilePicture()).into(circleView);
        } else {
            Glide.with(context).load(R.drawable.userdefault).into(circleView);
        }

        // Must run before any change can happen, since it assigns buttonsLayout, which showButtons
        // and the tab listener read.
        setupConfirmCancelButtons(layoutDadosPessoais);

        TextView buttonConfirm = (TextView) layoutDadosPessoais.findViewById(R.id.apr_btconfirm);
        buttonConfirm.setText(R.string.btn_confirm);
        buttonConfirm.setTypeface(Utils.getBoldFont(context));
        TextView buttonCancel = (TextView) layoutDadosPessoais.findViewById(R.id.apr_btcancel);
        buttonCancel.setText(R.string.cancel);
        buttonCancel.setTypeface(Utils.getBoldFont(context));


        // Opens a date picker over the edited birthdate; a confirmed new date marks the row as
        // changed and updates the visible text.
        layoutDadosPessoais.findViewById(R.id.apldp_datanascimento).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar c = Calendar.getInstance();
                // A birthdate of 0 means none is set, so the picker opens on today.
                if (birthdate == 0)
                    c.setTimeInMillis(System.currentTimeMillis());
                else
                    c.setTimeInMillis(birthdate);

                DatePickerDialog datePickerDialog = new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        Calendar newDate = Calendar.getInstance();
                        // With an existing date, the time of day is kept from it, so picking the
                        // same day gives exactly the same millisecond value and the equality check
                        // below holds.
                        if (birthdate != 0)
                            newDate.setTimeInMillis(birthdate);
                        newDate.set(Calendar.YEAR, year);
                        newDate.set(Calendar.MONTH, month);
                        newDate.set(Calendar.DATE, dayOfMonth);

                        long newBirthDate = newDate.getTimeInMillis();
                        if (birthdate != 0 && birthdate == newBirthDate) // Dialog opened and closed without change
                            return;
                        // Only the edit copy changes here; saveProfile copies it into user.
                        birthdate = newBirthDate;
                        showButtonsAndNotify();
                        String formattedStringDate = User.generateNovaData(newDate.getTimeInMillis());
                        setBirthdateText(layoutDadosPessoais, formattedStringDate);
                    }
                }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DATE));
                // Dates in the future cannot be picked; the upper limit is the moment the dialog
                // opens.
                datePickerDialog
                        .getDatePicker()
                        .setMaxDate(Calendar.getInstance().getTimeInMillis());
                datePickerDialog.show();
            }
        });

        // Shows the stored date when the row is built; setBirthdateText leaves the text unchanged
        // if the formatter returns null.
        setBirthdateText(layoutDadosPessoais, User.generateNovaData(birthdate));

        // Maps the stored gender code to one pressed button: "m" male, "f" female, "u" prefer not
        // to say; a null or any other code leaves all three unpressed.
        boolean isMale = false;
        boolean isFemale = false;
        boolean isUnknow = false;
        if (currentUser.getGender() != null && currentUser.getGender().equals("m")) {
            isMale = true;
        } else if (currentUser.getGender() != null && currentUser.getGender().equals("f")) {
            isFemale = true;
        } else if (currentUser.getGender() != null && currentUser.getGender().equals("u")) {
            isUnknow = true;
        }

        // Consent fields hold a timestamp or null; any value above 0 counts as given.
        mcdCheckBox.setChecked(currentUser.getAllowComMCD() != null && currentUser.getAllowComMCD() > 0);
        thirdPartyCheckBox.setChecked(currentUser.getAllowComThirdparty() != null && currentUser.getAllowComThirdparty() > 0);

        ((TextView) layoutDadosPessoais.findViewById(R.id.apldp_genero_title)).setTypeface(Utils.getRegularFont(context));
        maleButton = createRegisterButton(layoutDadosPessoais, R.id.apldp_sexom, R.string.sexomasculino, isMale);
        femaleButton = createRegisterButton(layoutDadosPessoais, R.id.apldp_sexof, R.string.sexofeminino, isFemale);
        unknownButton = createRegisterButton(layoutDadosPessoais, R.id.apldp_sexon, R.string.sexoprefironaoresponder, isUnknow);


        // The three gender buttons act as a radio group: pressing one clears the other two, and
        // pressing the one already pressed returns early so no change is reported.
        maleButton.setButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (maleButton.isChecked())
                    return;
                maleButton.setChecked(true);
                femaleButton.setChecked(false);
                unknownButton.setChecked(false);
                showButtonsAndNotify();
            }
        });

        femaleButton.setButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (femaleButton.isChecked())
                    return;
                maleButton.setChecked(false);
                femaleButton.setChecked(true);
                unknownButton.setChecked(false);
                showButtonsAndNotify();
            }
        });

        unknownButton.setButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (unknownButton.isChecked())
                    return;
                maleButton.setChecked(false);
                femaleButton.setChecked(false);
                unknownButton.setChecked(true);
                showButtonsAndNotify();
            }
        });

        // Any toggle of the two consent boxes counts as an edit, even one that returns to the
        // starting state.
        mcdCheckBox.setOnAPCheckBoxChanged(new OnAPCheckBoxChanged() {
            @Override
            public void onCheckedChanged(boolean checked) {
                showButtonsAndNotify();
            }
        });

        thirdPartyCheckBox.setOnAPCheckBoxChanged(new OnAPCheckBoxChanged() {
            @Override
            public void onCheckedChanged(boolean checked) {
                showButtonsAndNotify();
            }
        });

        ((TextView) layoutDadosPessoais.findViewById(R.id.note_text)).setTypeface(Utils.getBoldFont(context));

        // Logout, delete and subscription controls live inside this same row.
        setupLogoutButton(layoutDadosPessoais);
        setupDeleteButton(layoutDadosPessoais);
        setupSubscriptionViews(layoutDadosPessoais);

        // The transparent overlay circle gets the same oval, zero-border shape as the photo so the
        // two line up.
        RoundedImageView imgCircVia = (RoundedImageView) layoutDadosPessoais.findViewById(R.id.apl_circulo_transparente);
        imgCircVia.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imgCircVia.setCornerRadius(10);
        imgCircVia.setBorderWidth(0f);
        imgCircVia.mutateBackground(true);
        imgCircVia.setOval(true);
        photoView = (RoundedImageView) layoutDadosPessoais.findViewById(R.id.apl_circulo);
        photoView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        photoView.setCornerRadius(10);
        photoView.setBorderWidth(0f);
        photoView.mutateBackground(true);
        photoView.setOval(true);
        // Decodes any local photo and sets it, which replaces the Glide load into the same view
        // made above.
        refreshPhoto();
        photoView.setOnClickListener(photoClickListener);
        return layoutDadosPessoais;

    }

    /**
     * Inflates the newsletter row; the checkbox label is HTML built from a string resource with
     * the user's email filled in.
     */
    private View createNewsletterView() {
        View newsView = inflater.inflate(R.layout.areapessoal_login_newsletter, null);
        setTitleStyle(newsView, R.id.apln_titulo);
        newsletterCheckBox = ((AreaPessoalCheckBox) newsView.findViewById(R.id.apln_checkNewsletter));
        newsletterCheckBox.setChecked(user.hasNewsletter());
        newsletterCheckBox.setText(Html.fromHtml(String.format(resources.getString(R.string.checknewsletter), user.getEmail())));

        // Newsletter changes only tell the changes listener; unlike the personal-data row, they do
        // not reveal the confirm/cancel strip.
        newsletterCheckBox.setOnAPCheckBoxChanged(new OnAPCheckBoxChanged() {
            @Override
            public void onCheckedChanged(boolean checked) {
                changesListener.afterChanges();
            }
        });
        return newsView;
    }

    /**
     * Switches tabs only when a different tab is tapped and the bar listener accepts; tapping the
     * active tab does nothing.
     */
    private View.OnClickListener createBarraClickListener(final View barraView, final ItemAreaPessoal.TipoBarra tipoBarra) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!barraType.equals(tipoBarra)) {
                    // buttonsLayout.isShown() tells the listener whether unsaved edits are
                    // pending. buttonsLayout is assigned only when the personal-data row is built;
                    // the settings tab has none, so there the fragment's flag tells.
                    if (barraListener.onBarraItemSelected(tipoBarra, buttonsLayout != null ? buttonsLayout.isShown() : fragment.hasChanges)) {
                        updateBarraSelection(barraView, tipoBarra);
                    }
                }
            }
        };
    }

    /**
     * Inflates the privacy row: links to the terms and privacy documents, plus two marketing
     * consent boxes filled from the user.
     */
    private View createPrivacyView() {
        View layoutPrivacidade = inflater.inflate(R.layout.areapessoal_login_privacidade, null);

        setTitleStyle(layoutPrivacidade, R.id.aplp_titulo);
        // The link buttons are optional in the layout, so each is wired only when found.
        if (findButton(layoutPrivacidade, R.id.aplp_condicoes) != null)
            findButton(layoutPrivacidade, R.id.aplp_condicoes).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Utils.openDocumentViewer(context, context.getResources().getString(R.string.urlcondicoes));
                }
            });

        if (findButton(layoutPrivacidade, R.id.aplp_politica) != null)
            findButton(layoutPrivacidade, R.id.aplp_politica).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Utils.openDocumentViewer(context, context.getResources().getString(R.string.urlprivacidade));
                }
            });
        // As in the newsletter row, toggles here notify the changes listener without showing the
        // confirm/cancel strip.
        marketingMcmCheckBox = createCheckBox(layoutPrivacidade, R.id.aplp_desejo1, resources.getString(R.string.desejo1), user.hasMarketingMCM());
        marketingMcmCheckBox.setOnAPCheckBoxChanged(new OnAPCheckBoxChanged() {
            @Override
            public void onCheckedChanged(boolean checked) {
                changesListener.afterChanges();
            }
        });
        marketingOthersCheckBox = createCheckBox(layoutPrivacidade, R.id.aplp_desejo2, resources.getString(R.string.desejo2), user.hasMarketingOutros());
        marketingOthersCheckBox.setOnAPCheckBoxChanged(new OnAPCheckBoxChanged() {
            @Override
            public void onCheckedChanged(boolean checked) {
                changesListener.afterChanges();
            }
        });

        return layoutPrivacidade;
    }

    public ItemAreaPessoal.TipoBarra getBarraType() {
        return barraType;
    }

    /**
     * Routes a save to the profile or the preferences path, depending on this adapter's tab; each
     * path reads fields set only when its rows were built. dataChanged is passed on to say a new
     * photo should be uploaded.
     */
    public boolean onSaveRequested(boolean dataChanged) {
        if (barraType.equals(ItemAreaPessoal.TipoBarra.PERFIL)) {
            return saveProfile(dataChanged, circleView);
        } else
            return saveMarketingPreferences();
    }

    /**
     * Copies the three preference checkboxes into user and stores it through UserService; it
     * always returns true.
     */
    private boolean saveMarketingPreferences() {
        user.setMarketingMCM(marketingMcmCheckBox.isChecked());
        user.setMarketingOutros(marketingOthersCheckBox.isChecked());
        user.setNewsletter(newsletterCheckBox.isChecked());

        // The attribute map is built from the saved flags, with both marketing values negated, and
        // is not passed to any call in this method.
        Map<String, String> attributes = new HashMap<>();
        attributes.put("marketing", String.valueOf(!user.hasMarketingMCM()));
        attributes.put("marketingOutros", String.valueOf(!user.hasMarketingOutros()));
        attributes.put("tviPlayerNewsletter", String.valueOf(user.hasNewsletter()));

        UserService.updateUser(user);
        return true;
    }

    /**
     * Copies the edited profile into user, stores it locally at once, and sends it to the server
     * after refreshing the token. It returns true right away, before any network reply.
     */
    private boolean saveProfile(final boolean dataChanged, final RoundedImageView circleView) {

        // An edited field left empty does not clear the name; the field is reset to the stored
        // value instead.
        if (firstNameField.isEdited()) {
            String changedText = firstNameField.getText().toString();
            if (!changedText.isEmpty()) {
                user.setFirstName(changedText);
            } else {
                firstNameField.setEditTextText(user.getFirstName());
            }
        }

        if (lastNameField.isEdited()) {
            String changedText = lastNameField.getText().toString();
            if (!changedText.isEmpty()) {
                user.setLastName(changedText);
            } else {
                lastNameField.setEditTextText(user.getLastName());
            }
        }

        // A birthdate of 0 never overwrites the stored one, so an unset picker cannot erase a
        // date.
        if (birthdate != 0 && birthdate != user.getBirthdate()) {
            user.setBirthdate(birthdate);
        }

        // With no gender button pressed, the stored gender is left as it was.
        if (maleButton.isChecked()) {
            user.setGender("m");
        } else if (femaleButton.isChecked()) {
            user.setGender("f");
        } else if (unknownButton.isChecked()) {
            user.setGender("u");
        }

        // Consent timestamps are stored in seconds
        if (mcdCheckBox.isChecked()) {
            // Each save while checked stamps the consent with the current time in seconds, e.g.
            // 1,700,000,000,123 ms becomes 1,700,000,000; unchecking stores null.
            user.setAllowComMCD(System.currentTimeMillis() / 1000);
        } else {
            user.setAllowComMCD(null);
        }

        if (thirdPartyCheckBox.isChecked()) {
            user.setAllowComThirdParty(System.currentTimeMillis() / 1000);
        } else {
            user.setAllowComThirdParty(null);
        }

        final SharedPreferences pref = Utils.getPreferences(getContext());
        // An empty string is passed when no refresh token is stored; the server reply then decides
        // what follows.
        String refreshToken = pref.getString("refreshToken", "");

        AuthAPIClient.INSTANCE.refreshToken2(refreshToken, new Callback<LoginResponseModel>() {
            @Override
            public void onFailure(Call<LoginResponseModel> call, Throwable t) {
                Timber.d(t, "login onFailure");
            }

            @Override
            public void onResponse(Call<LoginResponseModel> call, Response<LoginResponseModel> response) {
                // All server writes depend on this refresh; on failure or an error body only the
                // local UserService update further down takes effect.
                if (response.isSuccessful()) {
                    final LoginResponseModel loginResponseModel = response.body();
                    if (loginResponseModel != null && !loginResponseModel.isError()) {
                        // The rotated token pair is written before the account calls, so later
                        // requests read the new refresh token.
                        SharedPreferences.Editor editor = pref.edit();
                        editor.putString("accessToken", loginResponseModel.getAccessToken());
                        editor.putString("refreshToken", loginResponseModel.getRefreshToken());
                        editor.commit();

                        // With a new photo, the file at photoPath is uploaded as multipart field
                        // "picture", and the profile update is chained inside the upload callback,
                        // which runs whatever the upload's status.
                        if (dataChanged) {
                            File f = new File(photoPath);
                            final MultipartBody.Part body = MultipartBody.Part.createFormData("picture", f.getName(), RequestBody.create(MediaType.parse("image/*"), f));

                            APIClient.INSTANCE.updatePicture2(loginResponseModel.getAccessToken(), body, new Callback<UpdatePictureResponseModel>() {
                                @Override
                                public void onFailure(Call<UpdatePictureResponseModel> call, Throwable t) {
                                    Timber.d(t, "updatePhoto onFailure");
                                }

                                @Override
                                public void onResponse(Call<UpdatePictureResponseModel> call, Response<UpdatePictureResponseModel> response) {
                                    AuthAPIClient.INSTANCE.updateUser2(loginResponseModel.getAccessToken(), user, new Callback<User>() {
                                        @Override
                                        public void onFailure(Call<User> call, Throwable t) {
                                            Timber.d(t, "updatePhoto onFailure");
                                        }

                                        @Override
                                        public void onResponse(Call<User> call, Response<User> response) {
                                            if (!response.isSuccessful())
                                                return;

                                            new AlertDialog.Builder(getContext())
                                                    .setTitle(R.string.generic_error_title)
                                                    .setMessage(R.string.profile_update)
                                                    .setCancelable(true)
                                                    .setPositiveButton(android.R.string.ok, null)
                                                    .show();

                                            // Reloads the circle from the user's picture URL if
                                            // one is set.
                                            if (user.getProfilePicture() != null && !user.getProfilePicture().isEmpty()) {
                                                Glide.with(context).load(user.getProfilePicture()).into(circleView);
                                            }

                                        }
                                    });
                                }
                            });
                        }
                        // Runs right after the token refresh, before the chained upload or update
                        // replies.
                        clearEditFocus(firstNameField);
                        clearEditFocus(lastNameField);

                        // Without a photo, the profile update is sent directly; on success a
                        // dialog shows and the header name is rebuilt from the stored user.
                        if (!dataChanged) {
                            AuthAPIClient.INSTANCE.updateUser2(loginResponseModel.getAccessToken(), user, new Callback<User>() {
                                @Override
                                public void onFailure(Call<User> call, Throwable t) {
                                    Timber.d(t, "updatePhoto onFailure");
                                }

                                @Override
                                public void onResponse(Call<User> call, Response<User> response) {
                                    if (!response.isSuccessful())
                                        return;
                                    new AlertDialog.Builder(getContext())
                                            .setTitle(R.string.generic_error_title)
                                            .setMessage(R.string.profile_update)
                                            .setCancelable(true)
                                            .setPositiveButton(android.R.string.ok, null)
                                            .show();

                                    nameView.setText(UserService.getCurrentUser().getFirstName() + " " + UserService.getCurrentUser().getLastName());
                                }
                            });
                        }
                    }
                }

            }
        });

        // Runs synchronously, before any of the callbacks above, so the local copy is updated even
        // when the server calls fail.
        UserService.updateUser(user);
        return true;
    }

    /**
     * Deleting the account needs a yes/no confirmation, then a blocking progress dialog, a token
     * refresh and the delete call. Every path through the callbacks dismisses the progress dialog.
     */
    private void setupDeleteButton(View v) {
        TextView buttonDelete = (TextView) v.findViewById(R.id.aplc_delete);
        buttonDelete.setTypeface(Utils.getBoldFont(context));

        buttonDelete.setOnClickListener(view -> Utils.showYesNoDialog((Activity) context, R.string.dialog_delete_profile, ((dialogInterface, i) -> {
            final ProgressDialog progressDialog = ProgressDialog.show(getContext(), "Apagar conta", "Por favor, aguarde...", true, false);
            final SharedPreferences pref = Utils.getPreferences(getContext());
            String refreshToken = pref.getString("refreshToken", "");
            AuthAPIClient.INSTANCE.refreshToken2(refreshToken, new Callback<LoginResponseModel>() {
                @Override
                public void onFailure(Call<LoginResponseModel> call, Throwable t) {
                    if (progressDialog != null)
                        progressDialog.dismiss();
                    Timber.d(t, "login onFailure");
                }

                @Override
                public void onResponse(Call<LoginResponseModel> call, Response<LoginResponseModel> response) {
                    if (response.isSuccessful()) {
                        final LoginResponseModel loginResponseModel = response.body();
                        if (loginResponseModel != null) {
                            if (!loginResponseModel.isError()) {
                                SharedPreferences.Editor editor = pref.edit();
                                editor.putString("accessToken", loginResponseModel.getAccessToken());
                                editor.putString("refreshToken", loginResponseModel.getRefreshToken());
                                editor.commit();
                                // Delete request made with the freshly issued access token.
                                AuthAPIClient.INSTANCE.deleteUser2(loginResponseModel.getAccessToken(), new Callback<User>() {
                                    @Override
                                    public void onFailure(Call<User> call, Throwable t) {
                                        if (progressDialog != null)
                                            progressDialog.dismiss();
                                        Timber.d(t, "deleteUser onFailure");

                                    }

                                    @Override
                                    public void onResponse(Call<User> call, Response<User> response) {

                                        // On success the session is closed locally and the login
                                        // screen replaces this activity.
                                        if (response.isSuccessful()) {
                                            if (progressDialog != null)
                                                progressDialog.dismiss();

                                            UserService.logout(getContext());
                                            Intent intent = new Intent(context, LoginActivity.class);
                                            context.startActivity(intent);
                                            ((Activity) context).finish();

                                        } else if (response.errorBody() != null) {
                                            if (progressDialog != null)
                                                progressDialog.dismiss();
                                            // A 403 body is parsed as PastSubsModel. Error code
                                            // 101 adds a button that opens the store; 102 and any
                                            // other code only show the server's message with a
                                            // close button.
                                            if (response.code() == 403) {
                                                final Gson gson = new GsonBuilder().create();
                                                final PastSubsModel error;
                                                try {
                                                    error = gson.fromJson(response.errorBody().string(), PastSubsModel.class);
                                                    if (error.getErrorCode() == 101) {

                                                        new AlertDialog.Builder(getContext())
                                                                .setTitle(R.string.delete_account_message)
                                                                .setMessage(error.getErrorMessage())
                                                                .setNegativeButton("Ver Subscrições", (dialogInterface1, j) -> {
                                                                    Intent intent = new Intent(context, StoreActivity.class);
                                                                    context.startActivity(intent);
                                                                })
                                                                .setPositiveButton(R.string.fechar_sub, (dialogInterface1, j) -> dialogInterface1.dismiss())
                                                                .show();

                                                    } else if (error.getErrorCode() == 102) {
                                                        new AlertDialog.Builder(getContext())
                                                                .setTitle(R.string.delete_account_message)
                                                                .setMessage(error.getErrorMessage())
                                                                .setPositiveButton(R.string.fechar_sub, (dialogInterface1, j) -> dialogInterface1.dismiss())
                                                                .show();
                                                    } else {
                                                        new AlertDialog.Builder(getContext())
                                                                .setTitle(R.string.delete_account_message)
                                                                .setMessage(error.getErrorMessage())
                                                                .setPositiveButton(R.string.fechar_sub, (dialogInterface1, j) -> dialogInterface1.dismiss())
                                                                .show();
                                                    }
                                                } catch (IOException e) {
                                                    // A body that cannot be read is only printed; the
                                                    // progress dialog has already been dismissed.
                                                    e.printStackTrace();
                                                }
                                            }
                                        } else {
                                            if (progressDialog != null)
                                                progressDialog.dismiss();

                                        }
                                    }
                                });
                            } else {
                                if (progressDialog != null)
                                    progressDialog.dismiss();
                            }
                        } else if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                    } else {
                        // A failed refresh ends the session locally through deleteUser and returns
                        // to login; no delete call is made.
                        if (progressDialog != null)
                            progressDialog.dismiss();
                        deleteUser();
                    }
                }
            });
        }), null));
    }


    /**
     * Logout is delegated: the button only posts a LogoutEvent for the EventBus subscribers to
     * handle.
     */
    private void setupLogoutButton(View view) {
        Button buttonLogout = (Button) view.findViewById(R.id.apl_logoutbt);
        buttonLogout.setTypeface(titleTypeface);
        buttonLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventBus.getDefault().post(new LogoutEvent());
            }
        });
    }

    /**
     * Sets up the subscription section: hidden at first, then shown by fetchSubscriptions when the
     * server reports an active or suspended subscription.
     */
    private void setupSubscriptionViews(View view) {
        TextView titulo = (TextView) view.findViewById(R.id.aplc_titulo);
        titulo.setTypeface(Utils.getSemiBoldFont(context));

        TextView titulo3 = (TextView) view.findViewById(R.id.aplc_titulo3);
        titulo3.setTypeface(Utils.getSemiBoldFont(context));

        TextView cancelSubscription = (TextView) view.findViewById(R.id.aplc_cancel_subscription);

        // Hidden until the network checks prove a cancellable subscription, so nothing flashes
        // while they run.
        titulo3.setVisibility(View.GONE);
        cancelSubscription.setVisibility(View.GONE);

        final SharedPreferences pref = Utils.getPreferences(getContext());
        String refreshToken = pref.getString("refreshToken", "");
        AuthAPIClient.INSTANCE.refreshToken2(refreshToken, new Callback<LoginResponseModel>() {
            @Override
            public void onFailure(Call<LoginResponseModel> call, Throwable t) {
                Timber.d(t, "login onFailure");
            }

            @Override
            public void onResponse(Call<LoginResponseModel> call, Response<LoginResponseModel> response) {
                if (response.isSuccessful()) {
                    final LoginResponseModel loginResponseModel = response.body();
                    if (loginResponseModel != null && !loginResponseModel.isError()) {
                        SharedPreferences.Editor editor = pref.edit();
                        editor.putString("accessToken", loginResponseModel.getAccessToken());
                        editor.putString("refreshToken", loginResponseModel.getRefreshToken());
                        // Records, in milliseconds, when the premium status was last checked,
                        // stored together with the new token pair.
                        editor.putLong("lastPremiumCheckedTs", new Date().getTime());
                        editor.commit();

                        APIClient.INSTANCE.checkIfActiveOrSuspended2(user.getId(), loginResponseModel.getAccessToken(), new Callback<Boolean>() {
                            @Override
                            public void onResponse(Call<Boolean> call, Response<Boolean> response) {
                                if (response.isSuccessful() && response.body() != null) {
                                    // The reported flag is stored in UserService before the views
                                    // react to it.
                                    UserService.setSubscribed(response.body());
                                    if (response.body()) {
                                        fetchSubscriptions(view, loginResponseModel.getAccessToken());
                                    } else {
                                        titulo3.setVisibility(View.GONE);
                                        cancelSubscription.setVisibility(View.GONE);
                                    }
                                }
                            }

                            @Override
                            public void onFailure(Call<Boolean> call, Throwable t) {

                            }
                        });
                    }
                } else {
                    // A refresh response that is not successful logs the user out and returns to
                    // login through deleteUser.
                    deleteUser();
                }
            }
        });
        cancelSubscription.setTypeface(boldTypeface);
        cancelSubscription.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancelling is handed to the fragment's dialog.
                fragment.showCancelSubscriptionDialog();
            }
        });
    }

    /**
     * Each call inflates a fresh bar; convertView is ignored.
     */
    @Override
    public View getHeaderView(int i, View view, ViewGroup viewGroup) {
        return createLoginBar();
    }

    /**
     * Only a VISIBLE strip is hidden; it stays null until the personal-data row is built, and an
     * INVISIBLE strip is left alone.
     */
    public void hideButtons() {
        if (buttonsLayout != null && buttonsLayout.getVisibility() == View.VISIBLE)
            buttonsLayout.setVisibility(View.GONE);
    }

    /**
     * All rows share header id 1, so one tab bar stays pinned over the whole list.
     */
    @Override
    public long getHeaderId(int i) {
        return 1;
    }

    /**
     * Common path for profile edits: reveal the confirm/cancel strip, then report the change.
     */
    private void showButtonsAndNotify() {
        showButtons();
        changesListener.afterChanges();
    }

    /**
     * Ends the session only on the device: logs out through UserService and opens the login screen
     * from the fragment's activity when the fragment is attached. No server call is made.
     */
    private void deleteUser() {
        Log.w("Login_NOS", "DELETE USER");
        UserService.logout(getContext());
        if (fragment != null && fragment.getActivity() != null) {
            Intent intent = new Intent(fragment.getActivity(), LoginActivity.class);
            fragment.getActivity().startActivity(intent);
            fragment.getActivity().finish();
        }
    }

    /**
     * Finds a checkbox in the given root and sets its starting state and label.
     */
    private AreaPessoalCheckBox createCheckBox(View v, int id, String text, boolean value) {
        AreaPessoalCheckBox mcmMarketingCheckBox = (AreaPessoalCheckBox) v.findViewById(id);
        mcmMarketingCheckBox.setChecked(value);
        mcmMarketingCheckBox.setText(text);
        return mcmMarketingCheckBox;
    }

    private RegisterCheckButton createRegisterButton(View v, int id, int text, boolean value) {
        RegisterCheckButton button = (RegisterCheckButton) v.findViewById(id);
        button.setChecked(value);
        button.setText(text);
        return button;
    }

    /**
     * Styles an editable field, sets its preset text, and watches it so that typing swaps the font
     * and reports an edit.
     */
    private AreaPessoalEditText createEditText(View view, int id, int inputType, int hint, String text) {
        final AreaPessoalEditText editText = (AreaPessoalEditText) view.findViewById(id);
        editText.setEditTextInputType(inputType);
        editText.setEditTextColor(whiteColor);
        editText.setEditTextBackground(R.drawable.rectangle_fundoclaro_selected);
        editText.setEditTextBorderColor(R.drawable.rectangle_cinza_hora);
        editText.setEditTextHint(hint);
        editText.setEditTextHintColor(hintColor);
        editText.setEditTextTypeface(Utils.getLightFont(context));
        editText.setEditTextSize(textSize);
        editText.addTextWatcher(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                // Passes the count of characters about to be replaced, not the field length;
                // afterTextChanged below then sets the font from the real length.
                updateEditTypeface(editText, count);
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                updateEditTypeface(editText, editable.length());
                // Only typing in a focused field counts as an edit, so text set from code while
                // unfocused does not reveal the buttons.
                if (editText.hasFocus())
                    showButtonsAndNotify();
            }
        });

        // A null preset keeps the layout's text; otherwise the changed flag is cleared so the
        // preset is not counted as an edit.
        if (text != null) {
            editText.setEditTextText(text);
            editText.setEditTextChanged(false);
        }

        return editText;
    }

    /**
     * Uses the Tipo ordinal as the view type, which lies between 0 and getViewTypeCount() - 1.
     */
    @Override
    public int getItemViewType(int position) {
        ItemAreaPessoal item = (ItemAreaPessoal) getItem(position);
        return item.getTipo().ordinal();
    }

    /**
     * Tab-bar items render as empty layouts, since the bar is drawn as the sticky header. The
     * other known types reuse convertView or build a new row, and any other type falls back to the
     * parent adapter.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (getItemViewType(position) == ItemAreaPessoal.Tipo.BARRA.ordinal())
            return new LinearLayout(context);
        else if (getItemViewType(position) == ItemAreaPessoal.Tipo.NEWSLETTER.ordinal()) {
            // A row is built only when there is no recycled view, so the view fields refer to the
            // last row of each kind that was built.
            if (convertView == null)
                return createNewsletterView();
            else
                return convertView;
        } else if (getItemViewType(position) == ItemAreaPessoal.Tipo.PRIVACIDADE.ordinal()) {
            if (convertView == null)
                return createPrivacyView();
            else
                return convertView;
        } else if (getItemViewType(position) == ItemAreaPessoal.Tipo.DADOSPESSOAIS.ordinal()) {
            if (convertView == null)
                return createPersonalDataView();
            else
                return convertView;
        } else
            return super.getView(position, convertView, parent);
    }

    /**
     * One view type per Tipo value, matching the ordinals returned by getItemViewType.
     */
    @Override
    public int getViewTypeCount() {
        return ItemAreaPessoal.Tipo.values().length;
    }

    /**
     * Builds a display-only field: disabled, not focusable and not clickable, so its text cannot
     * change the user.
     */
    private EditText createPlainEditText(View view, int id, int inputType, int hint, String text) {
        EditText editText = (EditText) view.findViewById(id);
        editText.setInputType(inputType);
        editText.setTextColor(resources.getColor(R.color.search_hint_text));
        editText.setHint(hint);
        editText.setHintTextColor(hintColor);
        editText.setTypeface(Utils.getLightFont(context));
        editText.setTextSize(textSize);
        editText.setText(text);
        editText.setEnabled(false);
        editText.setFocusable(false);
        editText.setClickable(false);
        return editText;
    }

    /**
     * The tab given is drawn active: its label and button turn white and its underline shows,
     * while the other tab uses the selected colour list and hides its underline.
     */
    private void updateBarraSelection(View barraView, ItemAreaPessoal.TipoBarra tipoBarra) {
        if (tipoBarra.equals(ItemAreaPessoal.TipoBarra.DEFINICOES)) {
            setBarraTabs(barraView, R.id.ap_tvdefinicoes, R.id.ap_btdefinicoes, R.id.ap_tvperfil, R.id.ap_btperfil);
            switchUnderline(barraView, R.id.ap_definicoeslinha, R.id.ap_perfillinha);
        } else {
            setBarraTabs(barraView, R.id.ap_tvperfil, R.id.ap_btperfil, R.id.ap_tvdefinicoes, R.id.ap_btdefinicoes);
            switchUnderline(barraView, R.id.ap_perfillinha, R.id.ap_definicoeslinha);
        }
    }

    private void setButtonStyle(View view, int id, boolean enabled) {
        Button button = (Button) view.findViewById(id);
        if (enabled)
            button.setTextColor(whiteColor);
        else
            button.setTextColor(selectedColors);
        button.setTypeface(boldTypeface);
    }

    /**
     * The first id pair is always styled active and the second inactive, whatever the parameter
     * names suggest; updateBarraSelection passes the active tab first.
     */
    private void setBarraTabs(View root, int tvDefinicoeId, int tvDefinicoesBtId, int tvPerfilId, int tvPerfilBtId) {
        setTabStyle(root, tvDefinicoeId, true);
        setButtonStyle(root, tvDefinicoesBtId, true);
        setTabStyle(root, tvPerfilId, false);
        setButtonStyle(root, tvPerfilBtId, false);
    }

    /**
     * A null date keeps the layout's placeholder text and gives it the title font; a real date is
     * shown bold and white.
     */
    private void setBirthdateText(View view, String date) {
        ((TextView) view.findViewById(R.id.apldp_datanascimento_title)).setTypeface(Utils.getRegularFont(context));
        TextView tvDate = (TextView) view.findViewById(R.id.apldp_datanascimento_text);
        if (date == null) {
            tvDate.setTypeface(titleTypeface);
        } else {
            String formattedStringDate = date;
            tvDate.setText(formattedStringDate);
            tvDate.setTypeface(boldTypeface);
            tvDate.setTextColor(whiteColor);
        }
    }

    /**
     * An empty field uses the title font and a filled field the bold one.
     */
    private void updateEditTypeface(AreaPessoalEditText editText, int length) {
        if (length == 0)
            editText.setEditTextTypeface(titleTypeface);
        else
            editText.setEditTextTypeface(boldTypeface);
    }

    /**
     * Replaces the photo source and redraws at once; photoView must already have been set by
     * createPersonalDataView.
     */
    public void updatePhotoPath(boolean hasLocalPhoto, String photoPath) {
        this.photoPath = photoPath;
        this.hasLocalPhoto = hasLocalPhoto;
        refreshPhoto();
    }

    /**
     * Image choice in order: the decoded local bitmap when hasLocalPhoto is set, then the remote
     * picture URL, then the bundled default.
     */
    private void loadPhoto(ImageView imageView, Bitmap bitmap) {
        if (hasLocalPhoto && bitmap != null) {
            imageView.setImageBitmap(bitmap);
        } else if (user != null && user.getProfilePicture() != null && !user.getProfilePicture().isEmpty())
            Glide.with(context).load(user.getProfilePicture()).into(imageView);
        else
            Glide.with(context).load(R.drawable.userdefault).into(imageView);
    }

    /**
     * Subsamples the local file while decoding, to keep the preview's memory low; with no path, or
     * a file that fails to decode, loadPhoto falls back to the remote or default image.
     */
    private void refreshPhoto() {
        Bitmap bmp = null;
        if (photoPath != null) {
            BitmapFactory.Options bo = new BitmapFactory.Options();
            bo.inSampleSize = 3;
            bmp = BitmapFactory.decodeFile(photoPath, bo);
        }
        loadPhoto(photoView, bmp);
    }

    /**
     * Gives the image view a centre-cropped oval shape with no border.
     */
    private RoundedImageView createCircleImage(View view, int id) {
        RoundedImageView imageView = (RoundedImageView) view.findViewById(id);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setCornerRadius(10);
        imageView.setBorderWidth(0f);
        imageView.mutateBackground(true);
        imageView.setOval(true);
        return imageView;
    }

    /**
     * Tab labels use the white or selected colour like the buttons, but with the subtitle font.
     */
    private void setTabStyle(View v, int id, boolean enabled) {
        TextView tvView = (TextView) v.findViewById(id);
        if (enabled)
            tvView.setTextColor(whiteColor);
        else
            tvView.setTextColor(selectedColors);
        tvView.setTypeface(subtitleTypeface);
    }

    private void setTitleStyle(View view, int id) {
        ((TextView) view.findViewById(id)).setTypeface(boldTypeface);
    }

    /**
     * Shows one underline and hides the other, so exactly one tab looks selected.
     */
    private void switchUnderline(View v, int idOn, int idOff) {
        v.findViewById(idOn).setVisibility(View.VISIBLE);
        v.findViewById(idOff).setVisibility(View.GONE);
    }

    /**
     * Assigns buttonsLayout and wires confirm and cancel: each posts a SaveCancelEvent, true to
     * save and false to discard, then hides the strip.
     */
    private void setupConfirmCancelButtons(View v) {
        buttonsLayout = (ConstraintLayout) v.findViewById(R.id.apldp_bts);
        TextView tvConfirm = (TextView) v.findViewById(R.id.apr_btconfirm);
        tvConfirm.setTypeface(Utils.getRegularFont(context));
        tvConfirm.setOnClickListener(view -> {
            EventBus.getDefault().post(new SaveCancelEvent(true));
            hideButtons();
        });

        TextView tvCancel = (TextView) v.findViewById(R.id.apr_btcancel);
        tvCancel.setTypeface(Utils.getRegularFont(context));
        tvCancel.setOnClickListener(view -> {
            EventBus.getDefault().post(new SaveCancelEvent(false));
            hideButtons();
        });
    }

    /**
     * Only a GONE strip is shown, so the method is a no-op until the personal-data row is built.
     */
    public void showButtons() {
        if (buttonsLayout != null && buttonsLayout.getVisibility() == View.GONE)
            buttonsLayout.setVisibility(View.VISIBLE);
    }
}
