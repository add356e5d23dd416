/*
 * Runs the personal-area screen: a sticky-header list whose adapter setupAdapter rebuilds for
 * either the settings tab or the profile tab. Edits are tracked in hasChanges, imageChanged and
 * picturePath, and they end in saveChanges or discardChanges, chosen through yes/no dialogs or a
 * SaveCancelEvent. On creation, loadUserData refreshes the session tokens and fetches the user,
 * and only a successful fetch builds the profile tab. Logout runs from a LogoutEvent through an
 * optional PIN screen, whose answer comes back through the static pinListener, then confirmLogout
 * and logoutUser. logoutUser clears stored session keys and opens LoginActivity, sometimes after
 * an interstitial ad.
 */
package pt.iol.tviplayer.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.interstitial.InterstitialAd;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import pt.iol.iolservice2.android.UserService;
import pt.iol.iolservice2.android.model.User;
import pt.iol.iolservice2.android.publicity.Publicity;
import pt.iol.iolservice2.android.retrofit.client.APIClient;
import pt.iol.iolservice2.android.retrofit.client.AuthAPIClient;
import pt.iol.iolservice2.android.retrofit.models.responses.LoginResponseModel;
import pt.iol.iolservice2.android.retrofit.models.responses.MultiProfilesResponse;
import pt.iol.tviplayer.android.adapters.AreaPessoalFragmentAdapter;
import pt.iol.tviplayer.android.events.LogoutEvent;
import pt.iol.tviplayer.android.events.SaveCancelEvent;
import pt.iol.tviplayer.android.listeners.AfterChangesListener;
import pt.iol.tviplayer.android.listeners.BarraItemAreaPessoalListener;
import pt.iol.tviplayer.android.model.ItemAreaPessoal;
import pt.iol.tviplayer.android.utils.CancelSubscriptionDialog;
import pt.iol.tviplayer.android.utils.Utils;
import pt.iol.tviplayer.android.utils.permissions.PermissionsActivity;
import pt.iol.tviplayer.android.utils.permissions.PermissionsChecker;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import timber.log.Timber;

public class AreaPessoalFragment extends Fragment {

    /**
     * Static, so the static notify methods can reach whichever instance called
     * showPinVerification; the listener clears itself after a result or a cancel, and while it is
     * null the notify methods do nothing.
     */
    public static PinVerificationListener pinListener;
    public View rootView;
    public MainActivity mainActivity;
    public StickyListHeadersListView listView;
    public AreaPessoalFragmentAdapter adapter;
    /**
     * Raw lists of ItemAreaPessoal built in onCreateView; whichever one is passed to setupAdapter
     * is the tab the user sees.
     */
    public List definicoesItems;
    public List perfilItems;

    /**
     * Set by the scroll listener once the first visible row is past 0 and cleared when it returns
     * to 0; setupAdapter uses it to keep a rebuilt list scrolled to position 1.
     */
    public boolean hasScrolled = false;
    public ConstraintLayout buttonsLayout;
    /**
     * Becomes true only after a picked image has been decoded and written to the internal file;
     * saveChanges uploads the image only while it is true.
     */
    public boolean imageChanged = false;

    /**
     * True while the adapter reports unsaved edits; it decides whether tab changes, logout and
     * handleUnsavedChanges ask the save-or-discard question first.
     */
    public boolean hasChanges;
    public String picturePath;
    /**
     * Registered only on API 33 and up; the photo-click handler and onActivityResult launch it
     * only behind the same API check.
     */
    public ActivityResultLauncher pickImageLauncher;
    public String[] storagePermissions;
    /**
     * Created by refreshSession; the cancel-subscription dismiss handler also closes it if it is
     * still open.
     */
    public ProgressDialog progressDialog;


    /**
     * Receives the outcome of the PIN screen started by showPinVerification: onResult with the
     * check result, or onCancel when the user backs out.
     */
    public interface PinVerificationListener {
        void onResult(boolean isValid);
        void onCancel();
    }

    /**
     * Forwards a PIN check result to the pending listener; with no verification pending the call
     * is ignored.
     */
    public static void notifyPinResult(boolean isValid) {
        if (pinListener != null) {
            pinListener.onResult(isValid);
        }
    }

    public static void notifyPinCancelled() {
        if (pinListener != null) {
            pinListener.onCancel();
        }
    }


    /**
     * Returns true when a save/discard dialog was shown, so the caller should let the listener run
     * its action after either choice; false means nothing is pending and the caller goes on
     * directly.
     */
    public boolean handleUnsavedChanges(AfterChangesListener listener) {
        if (hasChanges) {
            Utils.showYesNoDialog(mainActivity, R.string.dialog_guardar, (dialog, which) -> {
                saveChanges();
                if (listener != null) listener.afterChanges();
            }, (dialog, which) -> {
                discardChanges();
                if (listener != null) listener.afterChanges();
            });
            return true;
        }
        return false;
    }

    /**
     * Like handleUnsavedChanges, but after the choice it rebuilds the list for tipoBarra, unless
     * isLogout is set. On discard, discardChanges first rebuilds the current tab and the following
     * setupAdapter then replaces it with the target tab.
     */
    public boolean handleBarraChange(boolean currentHasChanges, ItemAreaPessoal.TipoBarra tipoBarra,  boolean isLogout) {
        if (currentHasChanges) {
            Utils.showYesNoDialog(mainActivity, R.string.dialog_guardar, (dialog, which) -> {
                saveChanges();
                if (!isLogout){
                    if (tipoBarra.equals(ItemAreaPessoal.TipoBarra.DEFINICOES))
                        setupAdapter(tipoBarra, definicoesItems);
                    else
                        setupAdapter(tipoBarra, perfilItems);
                }
            }, (dialog, which) -> {
                discardChanges();
                if (!isLogout){
                    if (tipoBarra.equals(ItemAreaPessoal.TipoBarra.DEFINICOES))
                        setupAdapter(tipoBarra, definicoesItems);
                    else
                        setupAdapter(tipoBarra, perfilItems);
                }

            });
            return true;
        }
        return false;
    }

    /**
     * Resets the edit state before rebuilding, because setupAdapter copies imageChanged and
     * picturePath into the new adapter; clearing them first makes the photo preview fall back to
     * the stored one. Locking the menu again marks the screen as clean.
     */
    public final void discardChanges() {
        adapter.hideButtons();
        hasChanges = false;
        mainActivity.setMenuLocked(true);
        imageChanged = false;
        picturePath = null;

        if (adapter.getBarraType().equals(ItemAreaPessoal.TipoBarra.PERFIL))
            setupAdapter(ItemAreaPessoal.TipoBarra.PERFIL, perfilItems);
        else
            setupAdapter(ItemAreaPessoal.TipoBarra.DEFINICOES, definicoesItems);


    }

    /**
     * The dialog's outcome is read from the shared-preferences flag "fromCancelSubDialog": when it
     * is set on dismiss, the profile tab is rebuilt. The flag is reset to false on every dismiss
     * that still has a context, so a later dismiss does not rebuild again.
     */
    public void showCancelSubscriptionDialog() {
        CancelSubscriptionDialog cancelSubscriptionDialog = new CancelSubscriptionDialog();
        if(mainActivity == null || mainActivity.getSupportFragmentManager() == null) {
            return;
        }

        cancelSubscriptionDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if(getContext() != null) {
                    SharedPreferences preferences = Utils.getPreferences(getContext());
                    if(preferences.getBoolean("fromCancelSubDialog", false)) {
                        if(progressDialog != null)
                            progressDialog.dismiss();
                        setupAdapter(ItemAreaPessoal.TipoBarra.PERFIL, perfilItems);
                    }
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putBoolean("fromCancelSubDialog", false);
                    editor.commit();
                }
            }
        });
        cancelSubscriptionDialog.show(mainActivity.getSupportFragmentManager(), "DIALOG_FRAGMENT_TAG");
    }

    /**
     * Pending edits take priority: when the save/discard dialog is shown this returns without
     * asking about logout, so logout has to be requested again afterwards.
     */
    public final void confirmLogout() {
        boolean unsavedChanges = handleBarraChange(hasChanges, ItemAreaPessoal.TipoBarra.PERFIL, true);
        if (unsavedChanges) return;

        Utils.showYesNoDialog(mainActivity, R.string.dialog_logout, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // Each login type first signs out of its own provider, then all types end in the
                // same logoutUser; a type that is not listed only runs logoutUser.
                User.TipoLogin loginType = UserService.getCurrentUser().getTipoLogin();

                if (User.TipoLogin.IOL.equals(loginType)) {
                    logoutUser();
                } else if (User.TipoLogin.FACEBOOK.equals(loginType)) {
                    mainActivity.logOutFacebook();
                    logoutUser();
                } else if (User.TipoLogin.GOOGLEPLUS.equals(loginType)) {
                    mainActivity.logOutGoogle();
                    logoutUser();
                } else if (User.TipoLogin.NOS.equals(loginType)) {
                    // A NOS login has its web cookies cleared; the null callback means completion
                    // is not awaited.
                    CookieManager.getInstance().removeAllCookies(null);
                    logoutUser();
                } else {
                    logoutUser();
                }
            }
        }, null);
    }

    /**
     * Removes the stored tokens, current profile, list and the two cookie-like keys with commit,
     * which writes synchronously, so they are gone before UserService.logout runs and
     * LoginActivity starts. MainActivity is finished on every path.
     */
    private void logoutUser() {
        Log.w("Login_NOS", "DELETE USER");

        SharedPreferences preferences = Utils.getPreferences(mainActivity);
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove("accessToken");
        editor.remove("refreshToken");
        editor.remove("currentProfile");
        editor.remove("_tviplayer_cav");
        editor.remove("_tviplayer_pcav");
        editor.remove("myList");
        editor.commit();

        UserService.logout(mainActivity);
        Intent loginIntent = new Intent(mainActivity, LoginActivity.class);
        boolean shouldShowAds = !mainActivity.getResources().getBoolean(R.bool.tablet_full) && !mainActivity.getResources().getBoolean(R.bool.tablet_seven);
        // The ad counter advances on every logout, before shouldShowInterstitial decides whether
        // an interstitial is due.
        Publicity.incrementAdCounter();


        // Three outcomes: no interstitial due, or no ad / detached fragment, navigate at once; ad
        // ready, navigation waits for the ad callback; otherwise navigate at once, reloading the
        // ad only if the last load failed.
        if (Publicity.shouldShowInterstitial(getContext())) {
            InterstitialAd ad = Publicity.getInterstitialIfReady();
            if (ad == null || getActivity() == null) {
                mainActivity.startActivity(loginIntent);
                mainActivity.finish();
                return;
            }
            if (Publicity.isInterstitialReady()) {
                // The login screen is opened once the interstitial is closed or fails to show
                ad.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        super.onAdDismissedFullScreenContent();
                        startActivity(loginIntent);
                        mainActivity.finish();
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        super.onAdFailedToShowFullScreenContent(adError);
                        startActivity(loginIntent);
                        mainActivity.finish();
                    }

                    @Override
                    public void onAdImpression() {
                        super.onAdImpression();
                        // Tells analytics to skip the next screen event, so the screen behind the
                        // ad is not counted while the ad is showing.
                        TVIPlayerApp.getInstance().getAnalyticsManager().suppressNextScreen();
                    }
                });

                // After showing, the counter restarts and the next interstitial is requested right
                // away, so a later logout can find one ready.
                Publicity.showInterstitial(getActivity());
                Publicity.resetAdCounter();
                Publicity.loadInterstitial("hp", "hp");
            } else {
                if (Publicity.isAdLoadFailed()) {
                    Publicity.loadInterstitial("hp", "hp");
                }
                startActivity(loginIntent);
                mainActivity.finish();
            }
        } else {
            mainActivity.startActivity(loginIntent);
            mainActivity.finish();
        }
    }

    /**
     * Reads the current user and hands it to refreshSession; a null user stops there, and no
     * adapter is built.
     */
    public final void loadUserData() {
        User user = UserService.getCurrentUser();
        refreshSession(user);
    }

    /**
     * Exchanges the stored refresh token for new tokens, stores both, then fetches the user with
     * the new access token. Only a fully successful fetch updates the user, the menus and the
     * profile list. A failed refresh response logs out, a failed or erroneous fetch logs out after
     * an error dialog, and a network failure on refresh only closes the wait dialog.
     */
    public final void refreshSession(User user) {
        if(user == null) {
            return;
        }
        Log.w("AreaPessoalFragment", " ------- APOS LOGIN ");
        progressDialog = new ProgressDialog(mainActivity);
        progressDialog.setMessage("Aguarde...");
        progressDialog.show();

        // Captured before the calls so the user returned by getUser2 is given the same login type
        // that was current before the refresh.
        User.TipoLogin tipoLogin = UserService.getCurrentUser().getTipoLogin();
        SharedPreferences preferences = Utils.getPreferences(getContext());
        // With no stored token the empty string is sent as the refresh token.
        String userRefreshToken = preferences.getString("refreshToken", "");
        Callback<LoginResponseModel> loginCallback = new Callback<LoginResponseModel>() {
            @Override
            public void onResponse(Call<LoginResponseModel> call, Response<LoginResponseModel> response) {
                if(response.isSuccessful()) {
                    LoginResponseModel loginResponse = response.body();
                    // A successful response with a null or error body stores nothing and does not
                    // log out; only the wait dialog is closed below.
                    if(loginResponse != null && !loginResponse.isError()) {
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putString("accessToken", loginResponse.getAccessToken());
                        editor.putString("refreshToken", loginResponse.getRefreshToken());
                        editor.commit();
                        APIClient.INSTANCE.getUser2(loginResponse.getAccessToken(), new Callback<User>() {
                            @Override
                            public void onResponse(Call<User> call, Response<User> response) {
                                if(progressDialog != null)
                                    progressDialog.dismiss();
                                if(response.isSuccessful()) {
                                    User user = response.body();
                                    if(user != null && !user.isError()) {
                                        user.setTipoLogin(tipoLogin);
                                        UserService.updateUser(user);
                                        mainActivity.updateMainMenu();
                                        mainActivity.reloadMainMenu();
                                        setupAdapter(ItemAreaPessoal.TipoBarra.PERFIL, perfilItems);
                                        return;
                                    }
                                }

                                new AlertDialog.Builder(mainActivity)
                                        .setTitle(R.string.generic_error_title)
                                        .setMessage(R.string.generic_error_message)
                                        .setNeutralButton(R.string.ok, (dialog1, which) -> {
                                            dialog1.dismiss();
                                            logoutUser();
                                        }).show();
                            }

                            @Override
                            public void onFailure(Call<User> call, Throwable t) {
                                new AlertDialog.Builder(mainActivity)
                                        .setTitle(R.string.generic_error_title)
                                        .setMessage(R.string.generic_error_message)
                                        .setNeutralButton(R.string.ok, (dialog1, which) -> {
                                            dialog1.dismiss();
                                            logoutUser();
                                        }).show();
                                Timber.d(t, "getUser onFailure");
                            }
                        });
                    }
                }
                else {
                    logoutUser();
                }
                // Closes the wait dialog on every outcome of the refresh response, including the
                // one that has just started getUser2.
                if(progressDialog != null)
                    progressDialog.dismiss();
            }

            @Override
            public void onFailure(Call<LoginResponseModel> call, Throwable t) {
                Timber.d(t, "login onFailure");
                if(progressDialog != null)
                    progressDialog.dismiss();
            }
        };
        AuthAPIClient.INSTANCE.refreshToken2(userRefreshToken, loginCallback);
    }

    public final void saveChanges() {

        // The adapter decides whether the profile fields can be saved; on false nothing is reset,
        // so the buttons, the dirty flag and the unlocked menu stay as they are.
        boolean profileSaved = adapter.onSaveRequested(imageChanged);

        if (!profileSaved) {
            return;
        } else {
            if (imageChanged) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // Decodes at a quarter of the width and height: a 4000x3000 photo becomes a
                // 1000x750 bitmap before it is passed to UserService.
                options.inSampleSize = 4;
                Bitmap bitmap = BitmapFactory.decodeFile(picturePath, options);
                Log.w("AreaPessoalFragment", "picturePath: " + picturePath);
                UserService.saveProfilePicture(bitmap);
                mainActivity.updateMainMenu();

            }

            adapter.hideButtons();
            hasChanges = false;
            mainActivity.setMenuLocked(true);
            // picturePath is left as it is here, unlike in discardChanges; with imageChanged
            // false, later rebuilds still receive the old path.
            imageChanged = false;

            mainActivity.reloadMainMenu();

        }
    }
    /**
     * The settings tab starts with a BARRA item, then newsletter and privacy rows; the profile tab
     * has only the personal-data row.
     */
    public final void initDefinicoesItems() {
        definicoesItems = new ArrayList<>();
        definicoesItems.add(new ItemAreaPessoal(ItemAreaPessoal.Tipo.BARRA));
        definicoesItems.add(new ItemAreaPessoal(ItemAreaPessoal.Tipo.NEWSLETTER));
        definicoesItems.add(new ItemAreaPessoal(ItemAreaPessoal.Tipo.PRIVACIDADE));
    }

    public final void initPerfilItems() {
        perfilItems = new ArrayList();
        perfilItems.add(new ItemAreaPessoal(ItemAreaPessoal.Tipo.DADOSPESSOAIS));
    }

    /**
     * Writes the bitmap as JPEG at quality 95 to one fixed file in app storage, overwriting the
     * previous pick. picturePath is set only after compress returns; a null bitmap or an
     * unopenable file leaves it unchanged. The finally block flushes and closes the stream
     * whenever it was opened.
     */
    public final void saveProfileImage(Bitmap bitmap) {
        if (bitmap != null) {
            FileOutputStream fos = null;
            File s = new File(mainActivity.getFilesDir(), "FotoPerfiL.jpg");
            try {
                fos = new FileOutputStream(s);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 95, fos);
                picturePath = s.getAbsolutePath();
                Log.w("AreaPessoalFragment", "-------------------- SAVE IMAGE "+ picturePath);
            } catch (FileNotFoundException fileNotFoundException) {
                fileNotFoundException.printStackTrace();
            } finally {
                if (fos != null) {
                    try {
                        fos.flush();
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Every call makes a new adapter with three callbacks (tab selection, photo click and edit
     * notice) and passes the current image state, so a rebuild keeps an unsaved photo on screen.
     */
    public final void setupAdapter(ItemAreaPessoal.TipoBarra barraItem, List items) {
        adapter = new AreaPessoalFragmentAdapter(mainActivity, this, items, barraItem, new BarraItemAreaPessoalListener() {
            @Override
            public boolean onBarraItemSelected(ItemAreaPessoal.TipoBarra barraItem, boolean hasChangesView) {
                hasChanges = hasChangesView;
                boolean unsavedChanges = handleBarraChange(hasChangesView, barraItem,  false);
                if (unsavedChanges) return false;
                if(barraItem.equals(ItemAreaPessoal.TipoBarra.DEFINICOES))
                    setupAdapter(barraItem, definicoesItems);
                else
                    setupAdapter(barraItem, perfilItems);
                return true;
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If any needed permission is denied, the permissions screen is opened with
                // request code 0, the code handled by the first case of onActivityResult;
                // otherwise a picker opens directly.
                PermissionsChecker checker = new PermissionsChecker(getActivity());
                if (checker.anyPermissionDenied(storagePermissions)) {
                    askStoragePermission();
                } else {
                    // API 33 and up use the system photo picker through the registered launcher.
                    // Older versions use ACTION_PICK with request code 9111, and a missing picker
                    // app is silently ignored.
                    if (Build.VERSION.SDK_INT >= 33)
                    {
                        Intent  photoPickerIntent = new Intent(MediaStore.ACTION_PICK_IMAGES);
                        photoPickerIntent.setType("image/*");
                        pickImageLauncher.launch(photoPickerIntent);
                    }
                    else
                    {
                        try {
                            Intent photoPicker = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                            photoPicker.setType("image/*");
                            startActivityForResult(photoPicker, 9111);
                        } catch (ActivityNotFoundException anfe) {

                        }
                    }
                }
            }
        },
        new AfterChangesListener() {
            @Override
            public void afterChanges() {
                // Called when the adapter reports an edit: it marks the screen dirty, shows the
                // save/cancel buttons and unlocks the menu, the reverse of what saveChanges and
                // discardChanges do.
                hasChanges = true;
                adapter.showButtons();
                mainActivity.setMenuLocked(false);
            }
        }, imageChanged, picturePath);

        listView.setAdapter(adapter);

        if (hasScrolled) {
            // Keeps the list scrolled past its first row after a rebuild, matching where the user
            // was.
            listView.setSelection(1);
        }
    }

    public final void askStoragePermission() {
        PermissionsActivity.startForResult(getActivity(), 0, storagePermissions);
    }

    /**
     * Delivered on the main thread, and only between onStart and onStop, while the fragment is
     * registered.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLogoutEvent(LogoutEvent event) {
        showPinVerification();
    }

    /**
     * Installs pinListener before anything else, so a result from the PIN screen finds it. With no
     * stored current profile, or a profile whose getPc is null or empty, logout confirmation
     * follows directly. Otherwise the PIN screen opens with the profile's getPct value as the
     * stored PIN.
     */
    public final void showPinVerification() {

        pinListener = new PinVerificationListener() {
            @Override
            public void onResult(boolean isValid) {
                if (isValid) {
                    confirmLogout();
                } else {
                    if (getActivity() != null) {
                        Toast.makeText(getActivity(), R.string.pin_incorrect_default, Toast.LENGTH_SHORT).show();
                    }
                }
                // Cleared after each result, so later notify calls are ignored until the next
                // verification.
                pinListener = null;
            }

            @Override
            public void onCancel() {
                pinListener = null;
            }
        };
        SharedPreferences preferences = Utils.getPreferences(getContext());
        Object currentProfileIndex = preferences.getString("currentProfile", null);
        if(currentProfileIndex == null) {
            confirmLogout();
            return;
        }
        MultiProfilesResponse selectedProfile = Utils.getCurrentProfile(getContext());
        if (selectedProfile != null && selectedProfile.getPc() != null && !selectedProfile.getPc().isEmpty()) {

            Intent i = new Intent(getContext(), PinVerificationActivity.class);
            i.putExtra("fromAreaPessoal", true);
            i.putExtra("storedPIN", selectedProfile.getPct());
            // Request code 1002 falls through onActivityResult with no action; the outcome arrives
            // through notifyPinResult or notifyPinCancelled.
            startActivityForResult(i, 1002);
        } else {

            confirmLogout();
        }
    }




    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Called for every request code; some branches below call it a second time.
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 0: {
                // Returning from the permissions screen opens the image picker
                if (resultCode == Activity.RESULT_CANCELED) {
                    if (Build.VERSION.SDK_INT >= 33)
                    {
                        Intent  photoPickerIntent = new Intent(MediaStore.ACTION_PICK_IMAGES);
                        photoPickerIntent.setType("image/*");
                        pickImageLauncher.launch(photoPickerIntent);
                    } else {
                        try {
                            Intent photoPicker = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                            photoPicker.setType("image/*");
                            startActivityForResult(photoPicker, 9111);
                        } catch (ActivityNotFoundException anfe) {

                        }
                    }
                } else {
                    super.onActivityResult(requestCode, resultCode, data);
                }
                break;
            }

            // Result of the picker used below API 33; any exception, such as a null result Intent
            // or an unreadable image, ends in the error toast.
            case 9111:
                if (resultCode == Activity.RESULT_OK) {
                    try {

                        // picturePath is set before decoding. If decoding fails an error toast is
                        // shown and imageChanged stays false, so saveChanges won't upload the
                        // file.
                        final Uri imageUri = data.getData();
                        File s = new File(mainActivity.getFilesDir(), "FotoPerfiL.jpg");
                        picturePath = s.getAbsolutePath();
                        saveProfileImage(MediaStore.Images.Media.getBitmap(
                                getContext().getContentResolver(), imageUri));
                        Log.w("AreaPessoalFragment", "-------------------- RESULT CROP IMAGE " + picturePath);
                        imageChanged = true;
                        adapter.showButtons();
                        hasChanges = true;
                        mainActivity.setMenuLocked(false);
                        // Gives the new path to the current adapter so the preview updates without
                        // rebuilding the list.
                        adapter.updatePhotoPath(imageChanged, picturePath);
                    } catch (Exception e) {
                        Toast.makeText(getActivity(), R.string.generic_error_message, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    super.onActivityResult(requestCode, resultCode, data);
                }
                break;
            case 1002:
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The list view and both item lists are set up before loadUserData, because its callback
        // calls setupAdapter with listView and perfilItems.
        rootView = inflater.inflate(R.layout.areapessoal_fragment, container, false);

        mainActivity = (MainActivity) getActivity();
        listView = (StickyListHeadersListView) rootView.findViewById(R.id.stickyListView);

        if (Build.VERSION.SDK_INT >= 26) {
            // Keeps the list and all its rows out of autofill on API 26 and up.
            listView.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO_EXCLUDE_DESCENDANTS);
        }

        listView.setDrawingListUnderStickyHeader(true);
        listView.setAreHeadersSticky(true);
        listView.setFastScrollEnabled(false);
        // Item clicks do nothing at the list level.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScroll(AbsListView arg0, int firstVisibleItem, int arg2, int arg3) {
                // Waits until at least two rows are laid out. Then, with hasScrolled false,
                // first=3 sets it true; later calls with first=5 skip the block; first=0 sets it
                // false again.
                if (listView.getChildAt(1) == null)
                    return;
                if ((firstVisibleItem == 0 || !hasScrolled)) {
                    Timber.tag("ProgramaView").d("firstVisibleItem - " + firstVisibleItem);
                    hasScrolled = !(firstVisibleItem == 0);
                }

            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // When a touch starts scrolling, whichever view has focus loses it.
                if(AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL == scrollState){
                    View curFocus = mainActivity.getCurrentFocus();
                    if(curFocus != null){
                        curFocus.clearFocus();
                    }
                }
            }
        });

        initDefinicoesItems();
        initPerfilItems();

        // Starts the asynchronous session refresh; the profile list appears only when it succeeds.
        loadUserData();
        mainActivity.updateMainMenu();
        buttonsLayout = (ConstraintLayout) rootView.findViewById(R.id.apldp_bts);

        if (Build.VERSION.SDK_INT >= 33)
        {
            // On API 33 and up only media read permission is asked for, and the photo-picker
            // result is handled by the callback registered here.
            storagePermissions = new String[] {"android.permission.READ_MEDIA_IMAGES"};
            pickImageLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                    result -> {
                        // Mirrors the 9111 case: on a failed decode it shows a toast and returns
                        // before any flag is set, so imageChanged stays false and nothing is
                        // marked dirty.
                        if (result.getResultCode() == Activity.RESULT_OK)
                        {
                            final Uri imageUri = result.getData().getData();
                            File s = new File(mainActivity.getFilesDir(), "FotoPerfiL.jpg");
                            picturePath = s.getAbsolutePath();
                            try {
                                Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContext().getContentResolver(), imageUri);
                                saveProfileImage(bitmap);
                            } catch (IOException e) {
                                Timber.d(e, "pick image failed");
                                Toast.makeText(getActivity(), R.string.generic_error_message, Toast.LENGTH_SHORT).show();
                                return;
                            }
                            Log.w("AreaPessoalFragment", "-------------------- RESULT CROP IMAGE " + picturePath);
                            imageChanged = true;
                            adapter.showButtons();
                            hasChanges = true;
                            mainActivity.setMenuLocked(false);
                            adapter.updatePhotoPath(imageChanged, picturePath);
                        }
                    });
        }

        else
        {
            // Below API 33 the permission check uses external-storage write access.
            storagePermissions = new String[] {"android.permission.WRITE_EXTERNAL_STORAGE"};
        }

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with unregister in onStop, so logout and save/cancel events reach the fragment
        // only while it is started.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        // Both onResume and onPause leave the activity title visible.
        super.onResume();
        ((MainActivity) requireActivity()).setTitleHidden(false);
    }

    @Override
    public void onPause() {
        super.onPause();
        ((MainActivity) requireActivity()).setTitleHidden(false);
    }

    /**
     * Routes a save or cancel request posted on the event bus to saveChanges or discardChanges, on
     * the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSaveCancelEvent(SaveCancelEvent event) {
        if (event.isSave()) {
            saveChanges();
        } else {
            discardChanges();
        }
    }

}
