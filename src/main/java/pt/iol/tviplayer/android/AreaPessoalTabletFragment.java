/*
 * Shows the personal area: a profile header with picture and logout button above a sticky-header
 * list, and it refreshes the tokens and reloads the user as soon as the view is built. Picking a
 * new picture writes it to one fixed JPEG in app storage and shows a save bar, and
 * saveProfilePicture or cancelSaveChanges then clears that pending state. Logout first asks for
 * the profile PIN in a separate activity when the profile has one, with the outcome coming back
 * through the static pinListener. It then confirms, signs out of the login provider, clears the
 * stored tokens and opens LoginActivity, possibly after an interstitial ad.
 */
package pt.iol.tviplayer.android;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.makeramen.roundedimageview.RoundedImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import pt.iol.iolservice2.android.UserService;
import pt.iol.iolservice2.android.model.User;
import pt.iol.iolservice2.android.publicity.Publicity;
import pt.iol.iolservice2.android.retrofit.client.APIClient;
import pt.iol.iolservice2.android.retrofit.client.AuthAPIClient;
import pt.iol.iolservice2.android.retrofit.models.responses.LoginResponseModel;
import pt.iol.iolservice2.android.retrofit.models.responses.MultiProfilesResponse;
import pt.iol.tviplayer.android.listeners.AfterChangesListener;
import pt.iol.tviplayer.android.model.ItemAreaPessoal;
import pt.iol.tviplayer.android.utils.Utils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import timber.log.Timber;

public class AreaPessoalTabletFragment extends Fragment {

	/**
	 * Only registered on Android 13 and later; on older versions it stays null, and
	 * onActivityResult uses it only behind the same version check.
	 */
	public ActivityResultLauncher imagePickerLauncher;
	/**
	 * Holds READ_MEDIA_IMAGES on Android 13 and later, otherwise WRITE_EXTERNAL_STORAGE, chosen at
	 * the end of onCreateView.
	 */
	public String[] permissions;

	public MainActivity mainActivity;
	/**
	 * Becomes true once the list has moved away from its first item, so onScroll logs only at the
	 * top or on the first move away from it.
	 */
	public boolean scrolled = false;
	public List mainItems;
	public List profileItems;

	public StickyListHeadersListView listView;
	public RoundedImageView profileImage;

	public LinearLayout saveBar;
	public View rootView;

	// Tracks whether the profile picture has been changed or not.
	public boolean pictureChanged = false;
	/**
	 * Created anew on each session refresh and dismissed by the refresh and user callbacks.
	 */
	public ProgressDialog progressDialog;
	/**
	 * Absolute path of the fixed profile JPEG in the app files directory; cancelSaveChanges sets
	 * it to null, but the file on disk stays.
	 */
	public String picturePath;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.areapessoal_fragment, container, false);
		mainActivity = (MainActivity) getActivity();
		
		listView = rootView.findViewById(R.id.stickyListView);
		saveBar = rootView.findViewById(R.id.saveBar);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// Excludes the list and all its rows from autofill; the API exists only from Android
			// 8.0, hence the version check.
			listView.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO_EXCLUDE_DESCENDANTS);
		}

		listView.setDrawingListUnderStickyHeader(true);
		listView.setAreHeadersSticky(true);
		listView.setFastScrollEnabled(false);

		listView.setOnItemClickListener((parent, view, position, id) -> {

		});

		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Verifica quando começa o scroll - não me interessa o resto
				if (SCROLL_STATE_TOUCH_SCROLL == scrollState) {
					View focusedView = mainActivity.getCurrentFocus();
					if (focusedView != null)
						focusedView.clearFocus();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Aqui verifica para onde se esta a fazer scroll
				View firstChild = listView.getChildAt(1);
				if ((firstChild != null)) {
					// Example: firstVisibleItem 0 logs and sets scrolled false, 3 logs and sets it
					// true, 4 is skipped, and 0 logs again and resets it.
					if (firstVisibleItem == 0 || !scrolled) {

						Timber.tag("ProgramaView").d("firstVisibleItem - " + firstVisibleItem);
						scrolled = (firstVisibleItem != 0);
					}
				}
			}
		});

		// Em tablets o cabeçalho é fixo e é parte do layout base
		// Em phones o cabeçalho faz scroll e é adicionado à lista
		if (mainActivity.isTablet()) {
			setupProfileHeader(rootView);
		} else {
			LayoutInflater inflater1 = (LayoutInflater) mainActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			listView.addHeaderView(setupProfileHeader(inflater1.inflate(R.layout.areapessoal_login_header, null)));
		}

		// Both item lists are built before the session refresh, because the successful user
		// response hands profileItems to handleBarraFor.
		initMainItems();
		initProfileItems();
		refreshCurrentSession();

		mainActivity.updateMainMenu();

		onLayoutReady();

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			permissions = new String[]{Manifest.permission.READ_MEDIA_IMAGES};
			// Registered during view creation, which is still early enough in the fragment
			// lifecycle for registerForActivityResult.
			imagePickerLauncher = registerForActivityResult(
					new ActivityResultContracts.StartActivityForResult(),
					result -> {
						// A cancelled or failed pick leaves any earlier pending picture and the
						// save bar as they were.
						if (result.getResultCode() != Activity.RESULT_OK) {
							return;
						}
						Intent data = result.getData();
						Uri selectedImage = data.getData();
						// Every pick writes to the same file name, so a new pick replaces the
						// previous unsaved one.
						picturePath = new File(mainActivity.getFilesDir(), "FotoPerfiL" + ".jpg").getAbsolutePath();
						Bitmap imageBitmap;
						try {
							imageBitmap = MediaStore.Images.Media.getBitmap(getContext().getContentResolver(), selectedImage);
						} catch (IOException e) {
							Timber.d(e, "profile picture pick failed");
							Toast.makeText(mainActivity, R.string.generic_error_message, Toast.LENGTH_SHORT).show();
							return;
						}
						saveBitmapToFile(imageBitmap);
						Log.w("AreaPessoalFragment", "-------------------- RESULT CROP IMAGE " +picturePath);
						// Marks the change as pending and unlocks the menu until the user saves or
						// discards.
						pictureChanged = true;
						saveBar.setVisibility(View.VISIBLE);
						mainActivity.setMenuLocked(false);
					});
		} else{
			permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
		}

		return rootView;
	}

	public final void onLayoutReady() {
	}

	// Mostra a foto de perfil e prepara o botão de logout
	public final View setupProfileHeader(View view) {
		profileImage = findProfileImage(view, R.id.apl_circulo);
		Typeface lightFont = Utils.getLightFont(mainActivity);

		User currentUser = UserService.getCurrentUser();

		// A null or empty picture URL falls back to the bundled default image.
		if (currentUser.getProfilePicture() != null && !currentUser.getProfilePicture().isEmpty()) {
			Glide.with(mainActivity).load(currentUser.getProfilePicture()).into(profileImage);
		} else {
			Glide.with(mainActivity).load(R.drawable.userdefault).into(profileImage);
		}

		Button logoutButton = view.findViewById(R.id.apl_logoutbt);
		logoutButton.setTypeface(lightFont);
		logoutButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Logout always goes through the PIN check first, which skips itself when no
				// profile or no PIN is set.
				requestPinVerification();
			}
		});
		return view;
	}

	/**
	 * Casts the found view to RoundedImageView and makes it an oval, centre-cropped image with no
	 * border.
	 */
	public final RoundedImageView findProfileImage(View view, int resId) {
		RoundedImageView imageView = (RoundedImageView) view.findViewById(resId);
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		imageView.setCornerRadius(10f);
		imageView.setBorderWidth(0f);
		imageView.mutateBackground(true);
		imageView.setOval(true);
		return imageView;
	}

	/**
	 * Even when nothing changed, this still hides the save bar, relocks the menu and reloads the
	 * main menu.
	 */
	private void saveProfilePicture() {

		// Applies the new profile picture if it has been changed.
		if (pictureChanged) {
			BitmapFactory.Options o = new BitmapFactory.Options();
			// Decodes at a quarter of each side, so a 4000x3000 file becomes 1000x750, one
			// sixteenth of the pixels.
			o.inSampleSize = 4;

			Bitmap imageBitmap = BitmapFactory.decodeFile(picturePath,o);
			Log.w("AreaPessoalFragment", "picturePath: " +picturePath);
			profileImage.setImageBitmap(imageBitmap);
			UserService.saveProfilePicture(imageBitmap);

			mainActivity.updateMainMenu();
		}

		//Makes the save bar gone
		saveBar.setVisibility(View.GONE);
		mainActivity.setMenuLocked(true);
		pictureChanged = false;
		mainActivity.reloadMainMenu();
	}

		/**
		 * Returns true only when the save bar is on screen and the dialog has been shown, and the
		 * listener then runs after either answer. On false the listener is never called, so the
		 * caller must carry on by itself.
		 */
		public boolean checkUnsavedChanges(final AfterChangesListener changesListener) {
		if (saveBar.isShown()) {
			//Shows dialogs asking to save changes.
			Utils.showYesNoDialog(mainActivity, R.string.dialog_guardar, (dialog, which) -> {
				saveProfilePicture();
				if (changesListener != null)
					changesListener.afterChanges();
			}, (dialog, which) -> {

					cancelSaveChanges();
					if (changesListener != null)
						changesListener.afterChanges();
				
			});
			return true;
		}
		return false;
	}

	/**
	 * Discards the pending change without touching the shown image or deleting the saved file.
	 */
	private void cancelSaveChanges() {
		saveBar.setVisibility(View.GONE);
		mainActivity.setMenuLocked(true);
		pictureChanged = false;
		this.picturePath = null;
	}

	private void refreshCurrentSession() {
		refreshSession(UserService.getCurrentUser());
	}

	/**
	 * Does nothing for a null user. Otherwise it exchanges the stored refresh token for new
	 * tokens, then loads the user with the new access token. A refresh that fails at the network
	 * level only closes the dialog, a non-successful HTTP answer logs out, and a successful answer
	 * with an error or empty body changes nothing.
	 */
	private void refreshSession(User user) {

		if (user == null) {
			//TODO: Log this?
			return;
		}

		Log.w("AreaPessoalFragment", " ------- APOS LOGIN ");

		progressDialog = new ProgressDialog(mainActivity);
		progressDialog.setMessage("Aguarde...");
		progressDialog.show();

		// The login type is read before the requests start and copied onto the user that comes
		// back.
		User.TipoLogin tipoLogin = UserService.getCurrentUser().getTipoLogin();

		SharedPreferences preferences = Utils.getPreferences(getContext());
		// A missing refresh token is sent as an empty string.
		String refreshToken = preferences.getString("refreshToken", "");

		AuthAPIClient.INSTANCE.refreshToken2(refreshToken, new Callback<LoginResponseModel>() {
			@Override
			public void onFailure(Call call, Throwable t) {
				Timber.d(t, "login onFailure");
				if (progressDialog != null)
					progressDialog.dismiss();
			}

			@Override
			public void onResponse(Call call, Response response) {

				if (response.isSuccessful()) {
					LoginResponseModel responseModel = (LoginResponseModel) response.body();

					if (responseModel != null && !responseModel.isError()) {
						// Stores the new tokens
						SharedPreferences.Editor editor = preferences.edit();
						editor.putString("accessToken", responseModel.getAccessToken());
						editor.putString("refreshToken", responseModel.getRefreshToken());
						// commit writes synchronously, so the new tokens are on disk before the
						// user request uses the access token.
						editor.commit();

						String ptelToken = responseModel.getAccessToken();

						APIClient.INSTANCE.getUser2(ptelToken, new Callback<User>() {
							@Override
							public void onFailure(Call<User> call, Throwable t) {

								// A failed user request shows an error, and its OK button logs the
								// user out.
								new AlertDialog.Builder(mainActivity)
										.setTitle(R.string.generic_error_title)
										.setMessage(R.string.generic_error_message)
										.setNeutralButton(R.string.ok, (dialog, whichButton) -> {
											dialog.dismiss();
											logoutUser();
										})
										.show();
								Timber.d(t, "getUser onFailure");
							}

							@Override
							public void onResponse(Call<User> call, Response<User> response) {

								if (progressDialog != null)
									progressDialog.dismiss();

								if (response.isSuccessful()) {
									User user = response.body();
									if (user != null && !user.isError()) {
										// Keeps the login type read before the refresh, so
										// confirmLogout still picks the right provider for this
										// user.
										user.setTipoLogin(tipoLogin);
										UserService.updateUser(user);
										mainActivity.updateMainMenu();
										mainActivity.reloadMainMenu();

										handleBarraFor(ItemAreaPessoal.TipoBarra.PERFIL, profileItems);

										return;
									}
								}

								// A non-successful answer, an empty body or an error flag all end
								// here, with the same logout on OK.
								new AlertDialog.Builder(mainActivity)
										.setTitle(R.string.generic_error_title)
										.setMessage(R.string.generic_error_message)
										.setNeutralButton(R.string.ok, (dialog, whichButton) -> {
											dialog.dismiss();
											logoutUser();
										})
										.show();
							}
						});
					}
				} else {
					logoutUser();
				}

				if (progressDialog != null)
					progressDialog.dismiss();
			}

		});
	}

	private void initMainItems() {
		mainItems = new ArrayList();
		mainItems.add(new ItemAreaPessoal(ItemAreaPessoal.Tipo.BARRA));

		// TODO: Não adicionar itens separadores SVP
		mainItems.add(new ItemAreaPessoal(ItemAreaPessoal.Tipo.NEWSLETTER));
		mainItems.add(new ItemAreaPessoal(ItemAreaPessoal.Tipo.PRIVACIDADE));
	}

	private void initProfileItems() {
		profileItems = new ArrayList<>();
		profileItems.add(new ItemAreaPessoal(ItemAreaPessoal.Tipo.BARRA));
		profileItems.add(new ItemAreaPessoal(ItemAreaPessoal.Tipo.DADOSPESSOAIS));
		profileItems.add(new ItemAreaPessoal(ItemAreaPessoal.Tipo.CONTACTOS));
	}

	private void handleBarraFor(ItemAreaPessoal.TipoBarra tipoBarra, List items) {
	}

	/**
	 * Removes the token and profile preferences before UserService.logout, then either goes
	 * straight to LoginActivity or shows an interstitial first and navigates when it closes or
	 * fails to show.
	 */
	private void logoutUser() {

		Log.w("Login_NOS", "DELETE USER");
		SharedPreferences.Editor editor = Utils.getPreferences(mainActivity).edit();
		editor.remove("accessToken");
		editor.remove("refreshToken");
		editor.remove("currentProfile");
		editor.commit();

		UserService.logout(mainActivity);
		Intent intent = new Intent(mainActivity, LoginActivity.class);

		// Each logout counts towards the ad frequency, whether or not an ad is shown.
		Publicity.incrementAdCounter();
		if (Publicity.shouldShowInterstitial(getContext())) {
			com.google.android.gms.ads.interstitial.InterstitialAd interstitialAd = Publicity.getInterstitialIfReady();
			// With no loaded ad or a detached fragment, it navigates at once through the activity,
			// since the fragment cannot start activities without an activity.
			if (interstitialAd == null || getActivity() == null) {
				mainActivity.startActivity(intent);
				mainActivity.finish();
				return;
			}
			if (Publicity.isInterstitialReady()) {
				interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
					@Override
					public void onAdDismissedFullScreenContent() {
						super.onAdDismissedFullScreenContent();
						startActivity(intent);
						mainActivity.finish();
					}

					@Override
					public void onAdFailedToShowFullScreenContent(AdError adError) {
						super.onAdFailedToShowFullScreenContent(adError);

						startActivity(intent);
						mainActivity.finish();
					}

					@Override
					public void onAdImpression() {
						super.onAdImpression();
						// Keeps the ad impression from being tracked as the next screen view.
						TVIPlayerApp.getInstance().getAnalyticsManager().suppressNextScreen();
					}

				});
				// After showing, the counter restarts and the next interstitial is requested in
				// advance.
				Publicity.showInterstitial(getActivity());
				Publicity.resetAdCounter();
				Publicity.loadInterstitial("hp", "hp");

			} else if (Publicity.isAdLoadFailed()) {
				// After a failed load it retries loading for the next time and navigates without
				// an ad.
				Publicity.loadInterstitial("hp", "hp");
				startActivity(intent);
				mainActivity.finish();
			} else {
				startActivity(intent);
				mainActivity.finish();
			}
		} else {
			mainActivity.startActivity(intent);
			mainActivity.finish();
		}

	}

	/**
	 * Static so that another screen can report the PIN outcome without holding this fragment; does
	 * nothing when no check is pending.
	 */
	public static void notifyPinCancelled() {
		if (pinListener != null)
			pinListener.onPinCancelled();
	}

	public static void notifyPinResult(boolean success) {
		if (pinListener != null)
			pinListener.onPinResult(success);
	}

	public interface PinVerificationListener {
		void onPinResult(boolean success);

		void onPinCancelled();
	}

	/**
	 * Set by requestPinVerification and cleared by the listener itself after a result or a cancel,
	 * so only one check is pending at a time.
	 */
	public static PinVerificationListener pinListener = null;

	/**
	 * Installs the listener before deciding, so a result arriving from PinVerificationActivity
	 * always finds it.
	 */
	private void requestPinVerification() {
		pinListener = new PinVerificationListener() {
			@Override
			public void onPinResult(boolean success) {
				if (success) {
					confirmLogout();
				} else {
					// Show error message if PIN verification failed
					if (getActivity() != null) {
						Toast.makeText(getActivity(),
								R.string.pin_incorrect_default,
								Toast.LENGTH_SHORT).show();
					}
				}
				pinListener = null;
			}

			@Override
			public void onPinCancelled() {
				pinListener = null;
			}
		};

		String currentProfilePref = Utils.getPreferences(getContext()).getString("currentProfile", null);
		// Without a stored current profile there is no PIN to ask for, so it goes straight to the
		// confirmation.
		if (currentProfilePref == null) {
			confirmLogout();
			return;
		}

		// Ask for the profile PIN first when the profile has one
		MultiProfilesResponse currentProfile = Utils.getCurrentProfile(getContext());
		// A PIN is asked for only when the profile's getPc value is non-empty; getPct is passed
		// along as storedPIN.
		if (currentProfile != null && currentProfile.getPc() != null && !currentProfile.getPc().isEmpty()) {
			Intent intent = new Intent(getContext(), PinVerificationActivity.class);
			intent.putExtra("fromAreaPessoalTablet", true);
			intent.putExtra("storedPIN", currentProfile.getPct());
			// The result for request 1002 is ignored in onActivityResult; the outcome arrives
			// through notifyPinResult or notifyPinCancelled.
			startActivityForResult(intent, 1002);
			return;
		}
		confirmLogout();
	}

	// Asks for confirmation and logs out from the account's login provider
	private void confirmLogout() {
		// With unsaved picture changes, the save or discard dialog replaces the logout and is
		// given no listener, so the user must tap logout again.
		if (checkUnsavedChanges(null)) {
			return;
		}
		Utils.showYesNoDialog(mainActivity, R.string.dialog_logout, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Facebook and Google logins are signed out through the activity, a NOS login has
				// all WebView cookies removed, and IOL or any other type only clears the local
				// session.
				User.TipoLogin tipoLogin = UserService.getCurrentUser().getTipoLogin();
				if (User.TipoLogin.IOL.equals(tipoLogin)) {
					logoutUser();
					return;
				}
				if (User.TipoLogin.FACEBOOK.equals(tipoLogin)) {
					mainActivity.logOutFacebook();
					logoutUser();
					return;
				}
				if (User.TipoLogin.GOOGLEPLUS.equals(tipoLogin)) {
					mainActivity.logOutGoogle();
					logoutUser();
					return;
				}
				if (User.TipoLogin.NOS.equals(tipoLogin)) {
					CookieManager.getInstance().removeAllCookies(null);
					logoutUser();
					return;
				}
				logoutUser();
			}
		}, null);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// PIN results are handled by the static listener, not here.
		if (requestCode == 1002) {
			return;
		}
		// A cancelled result for request code 0 opens an image picker: the system photo picker
		// through the launcher on Android 13 and later, otherwise ACTION_PICK with request code
		// 9111.
		if (requestCode == 0 && resultCode == Activity.RESULT_CANCELED) {

			if (Build.VERSION.SDK_INT >=33) {
				Intent intent = new Intent(MediaStore.ACTION_PICK_IMAGES);
				intent.setType("image/*");
				imagePickerLauncher.launch(intent); // Use the new API for Android 13+
			} else {
				try {
					Intent getPictureIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					getPictureIntent.setType("image/*");
					// If no app can handle ACTION_PICK, the exception is swallowed and nothing
					// happens.
					startActivityForResult(getPictureIntent, 9111);
				} catch (ActivityNotFoundException e) {
				}
			}

		} else if (requestCode == 9111 && resultCode == Activity.RESULT_OK) {

			try {
				// A null data intent throws here and ends in the catch below, which shows the
				// generic error toast.
				Uri selectedImage = data.getData();

				picturePath = new File(mainActivity.getFilesDir(), "FotoPerfiL" + ".jpg").getAbsolutePath();
				Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContext().getContentResolver(), selectedImage);
				saveBitmapToFile(bitmap);
				Log.w("AreaPessoalFragment", "-------------------- RESULT CROP IMAGE " +picturePath);
				pictureChanged = true;

				//Shows the save bar.
				saveBar.setVisibility(View.VISIBLE);
				mainActivity.setMenuLocked(false);

			} catch (Exception e) {
				Timber.d(e, "profile picture pick failed");
				Toast.makeText(mainActivity, R.string.generic_error_message, Toast.LENGTH_SHORT).show();
			}

		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * A null bitmap writes nothing and leaves picturePath as the caller set it. Otherwise it
	 * overwrites the fixed profile file as JPEG at quality 95, and the finally block flushes and
	 * closes the stream even if writing fails.
	 */
	private void saveBitmapToFile(Bitmap bitmap) {
		if (bitmap != null) {

			File destination = new File(mainActivity.getFilesDir(), "FotoPerfiL" + ".jpg");
			FileOutputStream fos = null;
			try {
				fos = new FileOutputStream(destination);

				bitmap.compress(Bitmap.CompressFormat.JPEG, 95, fos);
				picturePath = destination.getAbsolutePath();
				Log.w("AreaPessoalFragment", "-------------------- SAVE IMAGE " +picturePath);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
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

}
