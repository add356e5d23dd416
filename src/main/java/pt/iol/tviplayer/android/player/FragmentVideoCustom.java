/*
 * Abstract VOD player screen that inflates the player and a sticky-header list, loads
 * recommendations to start playback, and holds playback behind parental-control and server-side
 * access checks. The usual path is loadView, then loadRecommended, then playVod, then checkAccess;
 * checkAccess plays at once, asks for a PIN through PinVerificationActivity, or fetches profiles
 * first. A click on a list row or a recommended item goes through validateAccess instead, which
 * reloads the video details, may show an interstitial ad, tracks the view and calls playVideo to
 * rebuild the screen. Subclasses supply loadContent and loadSection, which work on the shared
 * items list built here. My List state is read from and written back to the "myList" JSON in
 * shared preferences.
 */
package pt.iol.tviplayer.android.player;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;
import androidx.fragment.app.FragmentManager;

import com.bumptech.glide.Glide;
import com.chartbeat.androidsdk.Tracker;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.jwplayer.pub.api.JWPlayer;
import com.makeramen.roundedimageview.RoundedImageView;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

import pt.iol.iolservice2.android.UserService;
import pt.iol.iolservice2.android.model.User;
import pt.iol.iolservice2.android.new_models.Multimedia;
import pt.iol.iolservice2.android.new_models.NewProgramDetails;
import pt.iol.iolservice2.android.new_models.RecommendedItem;
import pt.iol.iolservice2.android.publicity.Publicity;
import pt.iol.iolservice2.android.retrofit.client.APIClient;
import pt.iol.iolservice2.android.retrofit.client.APIFrontAPI;
import pt.iol.iolservice2.android.retrofit.client.APIMultiProfileClient;
import pt.iol.iolservice2.android.retrofit.client.APITVIPlayerV2;
import pt.iol.iolservice2.android.retrofit.models.responses.CheckUserAuthorizationResponseModel;
import pt.iol.iolservice2.android.retrofit.models.responses.MultiProfilesResponse;
import pt.iol.iolservice2.android.retrofit.models.responses.MyListDTO;
import pt.iol.iolservice2.android.retrofit.models.responses.MyListMultimedia;
import pt.iol.tviplayer.android.MultiProfileActivity;
import pt.iol.tviplayer.android.PinVerificationActivity;
import pt.iol.tviplayer.android.PlayerMobileActivity;
import pt.iol.tviplayer.android.R;
import pt.iol.tviplayer.android.TVIPlayerApp;
import pt.iol.tviplayer.android.adapters.CustomAdapter;
import pt.iol.tviplayer.android.analytics.AnalyticsConstants;
import pt.iol.tviplayer.android.analytics.FirebaseAnalyticsEvent;
import pt.iol.tviplayer.android.events.OnRecommendedClickEvent;
import pt.iol.tviplayer.android.model.ItemFragmentMultimedia;
import pt.iol.tviplayer.android.model.ItemFragmentMultimedia.Tipo;
import pt.iol.tviplayer.android.programas.ProgramInfoDialogFragment;
import pt.iol.tviplayer.android.utils.EdgeToEdgeUtils;
import pt.iol.tviplayer.android.utils.Utils;
import pt.iol.utils.UtilsService;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import timber.log.Timber;

public abstract class FragmentVideoCustom extends FragmentPlayer {

    /**
     * The video currently shown. validateAccess replaces it with freshly loaded details, and a
     * list click replaces it with the row's video, so callbacks that read this field see the
     * latest value, not the one they started with.
     */
    public Multimedia multimedia;
    public View playerViewContainer;
    /**
     * Overlay that hides the player until a check decides playback. It is made visible on inflate
     * and in checkAuthorization, and hidden when a clip is allowed to play or the PIN flow ends.
     */
    public View blockView;
    /**
     * Set to true on a list click and on back, and reset to false by playVideo.
     */
    public boolean userSelected = false;
    /**
     * Static, so it is shared by every instance and points at the container of the most recently
     * inflated fragment; the PIN listener and getPinIncorrectContainer both reach it through this
     * field.
     */
    public static ConstraintLayout pinIncorrectContainer;

    /**
     * Raw list of ItemFragmentMultimedia rows for the sticky list. loadView recreates it with a
     * BARRA row at index 0, and buildItemList, loadEpisodes and loadPopular append to it.
     */
    public List items;
    public final int initialState = 1;
    public StickyListHeadersListView stickyListView;

    public VideoErrorView errorView;
    public PlayerManagerView playerManagerView;
    public JWPlayer player;
    public Typeface boldTypeface;
    public Typeface regularTypeface;
    public FrameLayout loadingOverlay;
    public final NewProgramDetails[] programDetailsHolder = new NewProgramDetails[1];

    /**
     * Callback for the outcome of PinVerificationActivity; the static notify methods below forward
     * to the single pending instance.
     */
    public interface PinVerificationListener {
        void onResult(boolean success);
        void onCancel();
    }


    /**
     * Only one PIN verification can be pending at a time, because each showPinDialog call
     * overwrites this static field and the listener clears it once it has handled a result or a
     * cancel.
     */
    public static PinVerificationListener pinVerificationListener;

    /**
     * Does nothing when no verification is pending, so a second result after the listener has
     * cleared itself is dropped.
     */
    public static void notifyPinResult(boolean success) {
        if (pinVerificationListener != null) {
            pinVerificationListener.onResult(success);
        }
    }

    public static void notifyPinCancelled() {
        if (pinVerificationListener != null) {
            pinVerificationListener.onCancel();
        }
    }



    /**
     * Empty public constructor, which Android needs to recreate the fragment after a configuration
     * change or process restart.
     */
    public FragmentVideoCustom() {}

    /**
     * Builds the view hierarchy and wires the player manager. It must run before loadView,
     * toggleMyList or checkAccess, which use the views looked up here. It reads the "multimedia",
     * "AUTO_PLAY" and "IS_FULLSCREEN" arguments, so getArguments() must not be null.
     */
    public void inflateView(LayoutInflater inflater, ViewGroup container) {
        Timber.e("Init Fragment FragmentVideoCustom");
        view = inflater.inflate(R.layout.fragment_vod_video, container, false);

        View playerViewContainer = view.findViewById(R.id.outerPlayerContainer);
        // Pads the player container below the status bar and the list above the navigation bar,
        // for edge-to-edge display.
        EdgeToEdgeUtils.applyStatusBarPadding(playerViewContainer, false);

        stickyListView = view.findViewById(R.id.stickyListView);
        EdgeToEdgeUtils.applyBottomNavPadding(stickyListView, false);

        errorView = view.findViewById(R.id.ed_player);
        stickyListView = view.findViewById(R.id.stickyListView);
        pinIncorrectContainer = view.findViewById(R.id.pin_incorrect_msg_container);
        blockView = view.findViewById(R.id.block_view_pin);
        // Hidden at first and shown only by the PIN listener after a wrong PIN or a cancel, while
        // the block view covers the player until access is decided.
        pinIncorrectContainer.setVisibility(View.GONE); // manually show when needed
        blockView.setVisibility(View.VISIBLE);

        // find the playerManagerView view
        playerManagerView = view.findViewById(R.id.fragment_vod_player_view);
        // The player view may be missing from the layout, so every use of playerManagerView in
        // this method is guarded.
        if (playerManagerView != null) {
            player = playerManagerView.getPlayer();
            playerManagerView.setFragment(this);
            playerManagerView.setLayoutParent(view.findViewById(R.id.playerviewContainer));
            playerManagerView.setActivity(getActivity());
            playerManagerView.setErrorView(errorView);
            playerManagerView.setStickyListView(stickyListView);
        }

        this.playerViewContainer = view.findViewById(R.id.playerviewContainer);
        if (playerManagerView != null) {
            playerManagerView.setOnFullscreenListener(new PlayerManagerView.OnFullscreenListener() {
            });
        }

        // Called after the manager has the fragment, activity, error view and list, and before the
        // back-button listener is set.
        setupPlayer(false);

        if (playerManagerView != null) {
            playerManagerView.setBackButtonListener(new FragmentVideoBackButtonListener(this));
        }

        regularTypeface = Utils.getRegularFont(activity);
        boldTypeface = Utils.getClipFont(activity);

        multimedia = (Multimedia) getArguments().getSerializable("multimedia");
        // The AUTO_PLAY argument is passed on as showInterstitial, which relaxes the three-minute
        // screen-tracking throttle in trackVideoView.
        boolean showInterstitial = getArguments().getBoolean("AUTO_PLAY", false);

        // Setup Chartbeat and Analytics
        trackVideoView(multimedia, showInterstitial);

        // When the caller asks for fullscreen, the activity is locked to sensor landscape before
        // the manager enters fullscreen.
        boolean isFullscreen = getArguments()
                .getBoolean("IS_FULLSCREEN", false);

        if (playerManagerView != null) {
            if (isFullscreen) {
                requireActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                playerManagerView.enterFullscreen();
            }
        }

        // If the device is already in landscape, the player goes straight to fullscreen even when
        // IS_FULLSCREEN was not passed.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {

            if (this.player != null) {
                this.player.setFullscreen(true, true);
            }
        }

        // Looked up last; toggleMyList shows and hides this overlay around its network calls.
        loadingOverlay = view.findViewById(R.id.loading_overlay);
    }



    /**
     * Decides whether the current clip may play. With no context, or no stored access token, it
     * plays at once. With a token and a stored profile it compares the profile's parental level
     * with the content's and plays or asks for a PIN. With a token but no stored profile it
     * fetches profiles first. The parameter is used for the parental check and the PIN intent,
     * while playback always uses the multimedia field.
     */
    public final void checkAccess(Multimedia multimedia, boolean isAutoPlay) {
        if (getContext() != null) {
            SharedPreferences prefs = Utils.getPreferences(getContext());
            String accessToken = prefs.getString("accessToken", "");

            if (!TextUtils.isEmpty(accessToken)) {
                String currentProfileJson = prefs.getString("currentProfile", "");
                MultiProfilesResponse currentProfile = null;
                // A missing "currentProfile" entry leaves the profile null, which sends control to
                // fetchProfiles below.
                if (!currentProfileJson.isEmpty()) {
                    currentProfile = new Gson().fromJson(currentProfileJson, MultiProfilesResponse.class);
                }

                if (currentProfile != null) {
                    String currentUserParental = multimedia.getControloParental();
                    String profileParental = currentProfile.getPc();

                    String savedPin = currentProfile.getPct();

                    // Null levels become empty strings so isAccessAllowed always gets two non-null
                    // values.
                    if (profileParental == null) profileParental = "";
                    if (currentUserParental == null) currentUserParental = "";

                    if (Utils.isAccessAllowed(profileParental, currentUserParental)) {
                        blockView.setVisibility(View.GONE);
                        playerManagerView.playClip(this.multimedia);
                    } else {
                        showPinDialog(multimedia, profileParental, currentUserParental, savedPin, isAutoPlay);
                    }
                } else {
                    fetchProfiles(accessToken);
                }
            } else {
                blockView.setVisibility(View.GONE);
                playerManagerView.playClip(this.multimedia);
            }
        } else {
            blockView.setVisibility(View.GONE);
            playerManagerView.playClip(this.multimedia);
        }
    }


    /**
     * Locks the screen to portrait, installs a one-shot listener for the PIN result and starts
     * PinVerificationActivity with the stored PIN and the content. The block view stays up until
     * the listener runs.
     */
    @SuppressLint("SourceLockedOrientationActivity")
    public final void showPinDialog(Multimedia multimedia, String profileParental, String currentUserParental, String savedPin, boolean isAutoPlay) {
        if (getActivity() != null) {
            // Force portrait
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        pinVerificationListener = new PinVerificationListener() {
            @SuppressLint({"CheckResult", "SourceLockedOrientationActivity"})
            @Override
            public void onResult(boolean success) {
                // A correct PIN plays the clip, clears both overlays and lets the screen rotate
                // again; a wrong PIN shows a toast and the incorrect-PIN message while leaving the
                // orientation locked to portrait.
                if (success) {
                    playerManagerView.playClip(FragmentVideoCustom.this.multimedia );
                    pinIncorrectContainer.setVisibility(View.GONE);
                    blockView.setVisibility(View.GONE);


                    if (getActivity() != null) {
                        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);

                    }

                } else {
                    if (getActivity() != null) {
                        Toast.makeText(getActivity(), R.string.pin_incorrect_default, Toast.LENGTH_SHORT).show();
                    }
                    pinIncorrectContainer.setVisibility(View.VISIBLE);
                    blockView.setVisibility(View.GONE);
                }
                // Cleared after one result, so later notify calls do nothing until showPinDialog
                // installs a new listener.
                pinVerificationListener = null;
            }

            @Override
            public void onCancel() {
                pinVerificationListener = null;
                pinIncorrectContainer.setVisibility(View.VISIBLE);
                blockView.setVisibility(View.GONE);
            }
        };

        Intent pinIntent = new Intent(getContext(), PinVerificationActivity.class);
        pinIntent.putExtra("fromVod", true);
        pinIntent.putExtra("storedPIN", savedPin);
        pinIntent.putExtra("extraContent", multimedia);
        getContext().startActivity(pinIntent);
    }

    public static ConstraintLayout getPinIncorrectContainer() {
        return pinIncorrectContainer;
    }

    /**
     * Sets up the sticky list and its click handler. It is called from trackVideoView each time a
     * view is tracked, so the listener is replaced rather than stacked.
     */
    public final void setupListListeners() {

        // Autofill exclusion needs API 26 (Android O) or later.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            stickyListView.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO_EXCLUDE_DESCENDANTS);

        }
        stickyListView.setDrawingListUnderStickyHeader(true);
        stickyListView.setAreHeadersSticky(true);
        stickyListView.setFastScrollEnabled(false);
        stickyListView.setOnItemClickListener((parent, view, position, id) -> {
            // Clicks with position 0 or id -1 are ignored, as are clicks made while no video is
            // loaded.
            if (multimedia != null && id != -1 && position > 0) {

                boolean isWideLayout = ((PlayerMobileActivity) getActivity()).wideLayout;
                // In the narrow layout the click position is shifted down by one before indexing
                // items; for example position 3 reads items[2] when narrow and items[3] when wide.
                // The activity is cast to PlayerMobileActivity, so the fragment must be hosted
                // there.
                int correctedPos = isWideLayout? position : position - 1;
                if (items.get(correctedPos) != null && ((ItemFragmentMultimedia) items.get(correctedPos)).getMultimedia() != null) {
                    multimedia = ((ItemFragmentMultimedia) items.get(correctedPos)).getMultimedia();
                    userSelected = true;
                    if(multimedia != null){
                        // A list click always goes through validateAccess with showAd true and
                        // showInterstitial false, so it counts towards the interstitial ad
                        // frequency.
                        validateAccess(getContext(), multimedia.getId(), true, false);
                    }
                }
            }
        });
    }

    /**
     * Rebuilds the item list from scratch: a BARRA row first, then recommendations (fetched
     * asynchronously, and the call that starts playback), then the subclass content and section,
     * then the episode rows.
     */
    public final void loadView(boolean shouldShowError, String errorMessage, boolean showInterstitial) {
        Timber.d(" --- loadView --- ");

        items = new ArrayList();

        items.add(new ItemFragmentMultimedia(Tipo.BARRA));

       loadRecommended(shouldShowError,errorMessage, showInterstitial);
       loadContent();
       loadSection(Tipo.EPISODIOS);
       loadEpisodes();
    }

   /**
    * Returns true, consuming the back press, only when the player is fullscreen, in which case it
    * leaves fullscreen; userSelected is set in both cases.
    */
   public boolean handleBackPressed() {
       userSelected = true;
       if (isFullscreen) {
           if (playerManagerView != null) {
               playerManagerView.exitFullscreen();
           }
           return true;
       }
        return false;
    }

    /**
     * Adds the current video to My List or removes it, depending on isUnsubscription. It needs an
     * access token and a stored profile; without them it shows the register/login dialog and sends
     * no request. The loading overlay stays up until the request finishes, and a failed request
     * changes neither the icon nor the stored list.
     */
    public void toggleMyList(boolean isUnsubscription, ImageView myListIcon) {
        SharedPreferences prefs = Utils.getPreferences(getContext());
        String accessToken = prefs.getString("accessToken", "");
        String currentProfileJson = prefs.getString("currentProfile", "");
        MultiProfilesResponse currentProfile = !currentProfileJson.isEmpty()
                ? new Gson().fromJson(currentProfileJson, MultiProfilesResponse.class)
                : null;

        if (!TextUtils.isEmpty(accessToken) && currentProfile != null) {
            String authHeader = "Bearer " + accessToken;
            loadingOverlay.setVisibility(View.VISIBLE);

            if (isUnsubscription) {
                APIMultiProfileClient.getInstance().deleteFromMyList2(authHeader, new Callback<MyListDTO>() {
                    @Override
                    public void onResponse(Call<MyListDTO> call, Response<MyListDTO> response) {
                        loadingOverlay.setVisibility(View.GONE);
                        if (response.isSuccessful() && getContext() != null) {
                            MyListDTO myList = response.body();
                            if (myList != null) {
                                SharedPreferences.Editor editor = Utils.getPreferences(getContext()).edit();
                                editor.putString("myList", new Gson().toJson(myList));
                                editor.apply();
                            }
                            myListIcon.setImageResource(R.drawable.ic_plus);
                            Utils.setIconSize(myListIcon, false, getContext());
                        }
                    }

                    @Override
                    public void onFailure(Call<MyListDTO> call, Throwable t) {
                        loadingOverlay.setVisibility(View.GONE);
                    }
                }, currentProfile.getId(), multimedia.getId());
            } else {
                // Check the My List size limit
                String myListJson = prefs.getString("myList", "");
                // The limit is checked against the locally stored list. With 20 or more videos
                // already stored, for example exactly 20, the limit dialog is shown and no request
                // is sent; with no stored list the check is skipped.
                MyListDTO existingList = new Gson().fromJson(myListJson, MyListDTO.class);
                Map<String, MyListMultimedia> videos = existingList != null ? existingList.getVideosMap() : null;
                if (videos != null && videos.size() >= 20) {
                    loadingOverlay.setVisibility(View.GONE);
                    Utils.showMyListLimitDialog(activity, null, "VOD");
                    return;
                }
                // The entry is built from the current video and tagged "VOD", the same tag passed
                // to the limit dialog.
                MyListMultimedia item = new MyListMultimedia(
                        multimedia.getId(),
                        multimedia.getTitle(),
                        multimedia.getCover(),
                        "VOD",
                        multimedia.getTitleProgram(),
                        multimedia.getDuration()
                );
                APIMultiProfileClient.getInstance().addToMyList2(authHeader, new Callback<MyListDTO>() {
                    @Override
                    public void onResponse(Call<MyListDTO> call, Response<MyListDTO> response) {
                        loadingOverlay.setVisibility(View.GONE);
                        // The check icon and white tint are applied only when the response has a
                        // body, and the same body becomes the new stored list.
                        if (response.isSuccessful() && getContext() != null) {
                            MyListDTO myList = response.body();
                            if (myList != null) {
                                SharedPreferences.Editor editor = Utils.getPreferences(getContext()).edit();
                                editor.putString("myList", new Gson().toJson(myList));
                                editor.apply();
                                myListIcon.setImageResource(R.drawable.check);
                                Utils.setIconSize(myListIcon, true, getContext());
                                ImageViewCompat.setImageTintList(myListIcon, ColorStateList.valueOf(ContextCompat.getColor(getContext(), R.color.branco)));
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<MyListDTO> call, Throwable t) {
                        loadingOverlay.setVisibility(View.GONE);
                    }
                }, currentProfile.getId(), item);
            }



        } else {
            Utils.showRegisterLoginDialog(activity, null);
        }
    }

    /**
     * With shouldShowError set, it shows the error view with the message and returns without
     * fetching anything, so playback is not started. Otherwise it fetches recommendations, hands
     * them to playVod and then runs checkAccess. A failed request still starts playback, with an
     * empty recommendation list.
     */
    public void loadRecommended(boolean shouldShowError, String errorMessage, boolean showInterstitial) {
        if (shouldShowError) {
            errorView.setVisibility(View.VISIBLE);
            errorView.setErrorMessage(errorMessage);
        } else {
            if (playerManagerView != null && multimedia != null) {
                APIFrontAPI.INSTANCE.getRecommendedItems2(multimedia.getId(), new Callback<List<RecommendedItem>>() {
                    @Override
                    public void onResponse(Call<List<RecommendedItem>> call, Response<List<RecommendedItem>> response) {
                        // The callback can arrive after the fragment is detached, in which case it
                        // returns without touching the views.
                        if (!isAdded() || getContext() == null) return;
                        if (response != null && response.body() != null) {
                            List<RecommendedItem> uniqueRecommendedItems = new LinkedList<>();
                            List<RecommendedItem> tempList = response.body();
                            // Items with the same id as the playing video are dropped, so the
                            // video never recommends itself.
                            for (RecommendedItem item : tempList) {
                                // skip the video being played
                                if (!item.getId().equals(multimedia.getId())) {
                                    uniqueRecommendedItems.add(item);
                                }

                            }
                            playerManagerView.playVod(multimedia, uniqueRecommendedItems, showInterstitial);
                        } else {
                            playerManagerView.playVod(multimedia, new LinkedList<>(), showInterstitial);
                        }
                        // checkAccess runs after playVod, with isAutoPlay set to the inverse of
                        // showInterstitial.
                        checkAccess(multimedia, !showInterstitial);
                    }

                    @Override
                    public void onFailure(Call<List<RecommendedItem>> call, Throwable t) {
                        if (!isAdded() || getContext() == null) return;
                        playerManagerView.playVod(multimedia, new LinkedList<>(), showInterstitial);
                        checkAccess(multimedia, !showInterstitial);
                    }
                });
            }
        }
    }



    public void reloadView(boolean showInterstitial) {
        loadView(false, null, showInterstitial);
    }

    /**
     * Records one view of the video with the analytics managers, Chartbeat and the ad-tracking
     * ping, and re-arms the list click listener. It does nothing when the video is null.
     */
    public final void trackVideoView(Multimedia multimedia, boolean showInterstitial) {

        if (multimedia != null) {

        setupListListeners();

        // At least 3 minutes since the last screen tracking
        boolean m3MinutesPassed = new Date().getTime() - Utils.getInstance().createdAt >= 3 * 60 * 1000;
        if (!showInterstitial || m3MinutesPassed) {
            // The stamp is moved only when a screen is actually tracked, so skipped views do not
            // extend the wait.
            Utils.getInstance().createdAt = new Date().getTime();

            TVIPlayerApp.getInstance().getAnalyticsManager().trackScreenDetail(AnalyticsConstants.Screen.VOD, multimedia.getTitle());
        }

        // The Firebase page view, the Chartbeat view and the ad ping are sent on every call,
        // whatever the throttle decided.
        TVIPlayerApp.getInstance().getFirebaseAnalyticsManager().logPageview(new FirebaseAnalyticsEvent(multimedia.getTitle(), FirebaseAnalyticsEvent.ContentType.VIDEO.getLabel()));

        // The share message plus link also serves as the Chartbeat view path.
        String shareText = buildShareText();
        if (activity != null && activity.getBaseContext() != null) {
            Tracker.trackView(activity.getBaseContext(), shareText, multimedia.getTitle());
        }

        TVIPlayerApp.getInstance().sendAdTrackingPing(multimedia.getTitle());
        }
    }

    /**
     * Both branches end in loadView with no error and the same showInterstitial, because
     * reloadView only delegates. userSelected is reset first.
     */
    public void playVideo(boolean showInterstitial){
            userSelected = false;
            if (multimedia.getIntegra()) {
                reloadView(showInterstitial);
            } else {
                loadView(false, null, showInterstitial);
            }

    }

    /**
     * Subclasses add their own content rows to items.
     */
    public abstract void loadContent();

    public abstract void loadSection(Tipo tipo);

    /**
     * Appends the episode rows, with ad slots, and switches to the light grey background; with no
     * episodes it appends one ERRO row instead. loadSection is then called for EPISODIOS.
     */
    public void loadEpisodes() {
        if (multimedia.getEpisodios() != null && multimedia.getEpisodios().size() > 0) {
            buildItemList(multimedia.getEpisodios(), Tipo.EPISODIOS);
            view.setBackgroundResource(R.drawable.cinza_claro);
        } else {
            items.add(new ItemFragmentMultimedia(Tipo.ERRO));
        }
        loadSection(Tipo.EPISODIOS);
    }

    /**
     * Makes the image centre-cropped, borderless and oval, with a 10px corner radius.
     */
    public final void setupRoundedImage(View view, int resId) {
        RoundedImageView imageView = view.findViewById(resId);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setCornerRadius(10.0f);
        imageView.setBorderWidth(0f);
        imageView.mutateBackground(true);
        imageView.setOval(true);
    }

    /**
     * A null string hides the view, while a non-null one sets the text and typeface without
     * changing visibility, so a view hidden earlier stays hidden unless the caller shows it again.
     */
    public final void setBoldText(final TextView textView, final String string) {
        if (string != null) {
            textView.setText(string);
            textView.setTypeface(typeface);
        } else {
            textView.setVisibility(View.GONE);
        }
    }

    public final void setRegularText(final TextView textView, final String string) {
        if (string != null) {
            textView.setText(string);
            textView.setTypeface(regularTypeface);
        } else {
            textView.setVisibility(View.GONE);
        }
    }



    /**
     * Checks on the server whether the user may watch the video with this id, then loads its
     * details and plays it. A progress dialog is shown until a result arrives. The context is cast
     * to Activity, so it must be one. showAd decides whether the interstitial counter is involved,
     * and showInterstitial is passed on as the autoPlay flag for tracking. A null or empty id, or
     * a destroyed activity, does nothing.
     */
    public void validateAccess(final Context context, final String id, final boolean showAd, boolean showInterstitial) {
        if (context != null && !((Activity) context).isDestroyed()) {
            if (id != null && !id.isEmpty()) {
                final ProgressDialog dialogProgress = ProgressDialog.show(context, null, "A validar acesso ao conte\u00fado", true, false);

                // With no signed-in user the check is sent with a null user id.
                String userID = null;
                User currentUser = UserService.getCurrentUser();
                if (currentUser != null) {
                    userID = currentUser.getId();
                }
                APIClient.INSTANCE.checkVodUserAccess2(userID, id, new Callback<CheckUserAuthorizationResponseModel>() {
                    @Override
                    public void onResponse(Call<CheckUserAuthorizationResponseModel> call, final Response<CheckUserAuthorizationResponseModel> authResponse) {
                        // Any exception in this handler is caught and ignored, so a failure here
                        // leaves the dialog in whatever state it reached.
                        try {
                            if (isAdded() && getContext() != null) {
                                // A 200 response with a body goes straight to loading the video
                                // details; the dialog stays up and checkAuthorization dismisses
                                // it.
                                if (authResponse.isSuccessful() && authResponse.body() != null && authResponse.code() == HttpURLConnection.HTTP_OK) {

                                    checkAuthorization(showInterstitial);
                                } else {
                                    if (dialogProgress != null && !((Activity) context).isDestroyed() && dialogProgress.isShowing()) {
                                        dialogProgress.dismiss();
                                    }
                                    // Only a 403 with an error body is inspected. Its JSON "code"
                                    // field picks the dialog: "100" shows the geoblock dialog with
                                    // the program id, or an empty string without a video; "101",
                                    // "200", "201" and "300" show the authorization dialog with
                                    // "geoblock1", "login", "subscribe" and "block". Any other
                                    // code, a parse error or any other status still loads the
                                    // details.
                                    if (authResponse.code() == HttpURLConnection.HTTP_FORBIDDEN && authResponse.errorBody() != null) {
                                        try {
                                            JSONObject jObjError = new JSONObject(authResponse.errorBody().string());
                                            if ("100".equals(jObjError.getString("code"))) {
                                                Utils.showGeoblockDialog(context, "geoblock0",
                                                        multimedia != null ? multimedia.getProgramId() : "");
                                            } else if ("101".equals(jObjError.getString("code"))) {
                                                Utils.showAuthorizationDialog(context, "geoblock1");
                                            } else if ("200".equals(jObjError.getString("code"))) {
                                                Utils.showAuthorizationDialog(context, "login");
                                            } else if ("201".equals(jObjError.getString("code"))) {
                                                Utils.showAuthorizationDialog(context, "subscribe");
                                            } else if ("300".equals(jObjError.getString("code"))) {
                                                Utils.showAuthorizationDialog(context, "block");
                                            } else {
                                                checkAuthorization(showInterstitial);
                                            }
                                        } catch (Exception e2) {
                                            checkAuthorization(showInterstitial);
                                        }
                                    } else {
                                        checkAuthorization(showInterstitial);
                                    }

                                }
                            }
                        } catch (Exception e) { }
                    }

                    // Loads the full details for the id and makes them the current video, then
                    // plays it, possibly after an interstitial. Each successful path dismisses the
                    // dialog, tracks the view with autoPlay and calls playVideo(true). A non-200
                    // response or a network failure shows the "generic" authorization dialog
                    // instead.
                    protected void checkAuthorization(final boolean autoPlay) {
                        APITVIPlayerV2.INSTANCE.loadVodDetails(id, new Callback<Multimedia>() {
                            @Override
                            public void onResponse(Call<Multimedia> call, Response<Multimedia> authResponse) {
                                if (isAdded() && getContext() != null) {
                                    if (authResponse.isSuccessful() && authResponse.body() != null && authResponse.code() == HttpURLConnection.HTTP_OK) {

                                        multimedia = authResponse.body();

                                        // The block view is raised again before playback, so the
                                        // parental check in checkAccess decides when it comes
                                        // down.
                                        blockView.setVisibility(View.VISIBLE);

                                        // Only with showAd is the ad counter incremented and the
                                        // show rule consulted; without it playback starts right
                                        // after dismissing the dialog.
                                        if (showAd) {
                                            Publicity.incrementAdCounter();
                                            if (Publicity.shouldShowInterstitial(context)) {

                                                // The ad is shown only when one is both returned and
                                                // reported ready, and an activity exists; every
                                                // other case falls through to immediate playback.
                                                InterstitialAd mInterstitialAd = Publicity.getInterstitialIfReady();
                                                if (mInterstitialAd != null) {
                                                    if (Publicity.isInterstitialReady() && getActivity() != null) {
                                                        // Whether the ad is closed or fails to show, the
                                                        // same steps follow: dismiss the dialog, track the
                                                        // view, play the video.
                                                        mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                                                            @Override
                                                            public void onAdDismissedFullScreenContent() {
                                                                super.onAdDismissedFullScreenContent();
                                                                if (!((Activity) context).isDestroyed() && dialogProgress.isShowing()) {
                                                                    dialogProgress.dismiss();
                                                                }
                                                                trackVideoView(multimedia, autoPlay);
                                                                playVideo(true);
                                                            }

                                                            @Override
                                                            public void onAdFailedToShowFullScreenContent(AdError p0) {
                                                                super.onAdFailedToShowFullScreenContent(p0);
                                                                if (!((Activity) context).isDestroyed() && dialogProgress.isShowing()) {
                                                                    dialogProgress.dismiss();
                                                                }
                                                                trackVideoView(multimedia, autoPlay);
                                                                playVideo(true);

                                                            }

                                                            @Override
                                                            public void onAdImpression() {
                                                                super.onAdImpression();
                                                                // Called when an impression is recorded for an ad.
                                                                TVIPlayerApp.getInstance().getAnalyticsManager().suppressNextScreen();
                                                            }
                                                        });

                                                        // After showing the ad the counter is reset and the
                                                        // next interstitial is preloaded with the "hp"
                                                        // values.
                                                        Publicity.showInterstitial(getActivity());
                                                        Publicity.resetAdCounter();
                                                        Publicity.loadInterstitial("hp", "hp");
                                                    } else {
                                                        // When no ad is ready, a new load is started only if
                                                        // the previous one failed.
                                                        if (Publicity.isAdLoadFailed()) {
                                                            Publicity.loadInterstitial("hp", "hp");
                                                        }

                                                        if (!((Activity) context).isDestroyed() && dialogProgress.isShowing()) {
                                                            dialogProgress.dismiss();
                                                        }

                                                        trackVideoView(multimedia, autoPlay);
                                                        playVideo(true);
                                                    }
                                                } else {
                                                    if (!((Activity) context).isDestroyed() && dialogProgress.isShowing()) {
                                                        dialogProgress.dismiss();
                                                    }

                                                    trackVideoView(multimedia, autoPlay);
                                                    playVideo(true);

                                                }
                                            } else {
                                                if (!((Activity) context).isDestroyed() && dialogProgress.isShowing()) {
                                                    dialogProgress.dismiss();
                                                }
                                                trackVideoView(multimedia, autoPlay);
                                                playVideo(true);
                                            }
                                        } else {
                                            if (!((Activity) context).isDestroyed() && dialogProgress.isShowing()) {
                                                dialogProgress.dismiss();
                                            }
                                            trackVideoView(multimedia, autoPlay);
                                            playVideo(true);

                                        }
                                    } else {
                                        if (dialogProgress != null && !((Activity) context).isDestroyed() && dialogProgress.isShowing()) {
                                            dialogProgress.dismiss();
                                        }

                                        Utils.showAuthorizationDialog(context, "generic");
                                    }
                                }
                            }

                            @Override
                            public void onFailure(Call<Multimedia> call, Throwable t) {
                                if (isAdded() && getContext() != null) {
                                    if (dialogProgress != null && !((Activity) context).isDestroyed() && dialogProgress.isShowing()) {
                                        dialogProgress.dismiss();
                                    }

                                    Utils.showAuthorizationDialog(context, "generic");
                                }
                            }
                        });
                    }

                    @Override
                    public void onFailure(Call<CheckUserAuthorizationResponseModel> call, Throwable t) {
                        // A network failure of the access check is not treated as a denial: the
                        // dialog is dismissed and the details are still loaded.
                        if( isAdded() && getContext() != null){
                            if (dialogProgress != null && !((Activity) context).isDestroyed() && dialogProgress.isShowing()) {
                                dialogProgress.dismiss();
                            }

                            if (!((Activity) context).isDestroyed() && dialogProgress.isShowing()) {
                                dialogProgress.dismiss();
                            }

                            checkAuthorization(showInterstitial);
                        }
                    }
                });
            }
        }
    }



    /**
     * Same pattern as loadEpisodes, for the popular videos: rows with ad slots or one ERRO row,
     * then loadSection for POPULARES.
     */
    public void loadPopular() {
        if (multimedia.getPopulares() != null && multimedia.getPopulares().size() > 0) {
            buildItemList(multimedia.getPopulares(), Tipo.POPULARES);
            view.setBackgroundResource(R.drawable.cinza_claro);
        } else {
            items.add(new ItemFragmentMultimedia(Tipo.ERRO));
        }
        loadSection(Tipo.POPULARES);
    }

    /**
     * Fills the header card in the given view: synopsis button, vertical cover, episode title and
     * number, date and the My List icon with its click handler. The synopsis and cover are hidden
     * when their data is missing. multimedia must not be null by the time the episode section
     * runs.
     */
    public void bindProgramInfo(View view){
        CardView programInfo = view.findViewById(R.id.programInfoLayout);
        if (multimedia != null && multimedia.getSinopse() != null) {
            // The synopsis opens in a ProgramInfoDialogFragment on the activity's support fragment
            // manager, with an empty second argument.
            programInfo.setOnClickListener(v -> {
                if (activity != null) {
                    FragmentManager fm = activity.getSupportFragmentManager();
                    ProgramInfoDialogFragment
                            .newInstance(multimedia.getSinopse(), "")
                            .show(fm, "program_info_dialog");
                }
            });
            programInfo.setVisibility(View.VISIBLE);
        } else {
            programInfo.setVisibility(View.GONE);
        }
        // cover image
        ImageView coverImage = view.findViewById(R.id.pv_capa);
        CardView coverLayout = view.findViewById(R.id.pv_capaLayout);


            // The cover image and its card are shown or hidden together, depending on whether a
            // vertical program cover exists.
            if (multimedia != null && multimedia.getProgramCoverVertical() != null) {
                coverImage.setVisibility(View.VISIBLE);
                coverLayout.setVisibility(View.VISIBLE);
                Glide.with(activity)
                        .load(multimedia.getProgramCoverVertical())
                        .into(coverImage);
            } else {
                coverImage.setVisibility(View.GONE);
                coverLayout.setVisibility(View.GONE);
            }

        // episode info
        if (multimedia.getIntegra()) {
            setBoldText((TextView) view.findViewById(R.id.pvh_tituloepisodio), multimedia.getTitle());
            if (multimedia.getEpisodeNumber() > 0) {
                view.findViewById(R.id.pvh_numepisodio).setVisibility(View.VISIBLE);
                setRegularText((TextView) view.findViewById(R.id.pvh_numepisodio), "EP " + multimedia.getEpisodeNumber());
            } else {
                setRegularText((TextView) view.findViewById(R.id.pvh_numepisodio), null);
            }
        } else {
            if (multimedia.getTitle() != null) {
                setBoldText((TextView) view.findViewById(R.id.pvh_tituloepisodio), multimedia.getTitle());
            } else if (multimedia.getProgramTitle() != null) {
                setBoldText((TextView) view.findViewById(R.id.pvh_tituloepisodio), multimedia.getProgramTitle());
            } else if (multimedia.getTitleProgram() != null) {
                setBoldText((TextView) view.findViewById(R.id.pvh_tituloepisodio), multimedia.getTitleProgram());
            }

            setRegularText((TextView) view.findViewById(R.id.pvh_numepisodio), null);
        }
        TextView pvhTituloepisodio = view.findViewById(R.id.pvh_tituloepisodio);

        // The title typeface is set again here with the bold font, after setBoldText applied its
        // own typeface.
        pvhTituloepisodio.setTypeface(Utils.getBoldFont(activity));

        /* Date */
        TextView date = view.findViewById(R.id.pvh_data);

        try {
            // A date of 0 hides the date view; any other value is formatted by formatDate.
            setRegularText(date, multimedia.getDate() != 0 ? formatDate(multimedia.getDate()) : null);
            date.setTypeface(Utils.getRegularFont(activity));
        } catch (NumberFormatException e) {
        }

        CardView programInfoMyList = view.findViewById(R.id.pvh_myListLayout);
        ImageView myListIcon = view.findViewById(R.id.pvh_myList_icon);

        // Set initial state based on My List contents (default to PLUS)
        if (myListIcon != null) {
            SharedPreferences prefs = Utils.getPreferences(getContext());
            String myListJson = prefs.getString("myList", "");
            MyListDTO myList = new Gson().fromJson(myListJson, MyListDTO.class);
            Map<String, MyListMultimedia> videos = myList != null ? myList.getVideosMap() : null;
            MyListMultimedia item = videos != null ? videos.get(multimedia.getId()) : null;
            if (item != null) {
                myListIcon.setImageResource(R.drawable.check);
                myListIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                Utils.setIconSize(myListIcon, true, getContext());
                ImageViewCompat.setImageTintList(myListIcon, ColorStateList.valueOf(ContextCompat.getColor(getContext(), R.color.branco)));
            } else {
                myListIcon.setImageResource(R.drawable.ic_plus);
                ImageViewCompat.setImageTintList(myListIcon, null);
                Utils.setIconSize(myListIcon, false, getContext());
            }
        }

        if (programInfoMyList != null) {
            // The stored list is read again at click time, so the add-or-remove choice reflects
            // any toggle made since the view was bound.
            programInfoMyList.setOnClickListener(v -> {
                if (activity != null) {
                    if(multimedia != null && multimedia.getId() != null){
                        SharedPreferences prefs = Utils.getPreferences(getContext());
                        String myListJson = prefs.getString("myList", "");
                        MyListDTO myList = new Gson().fromJson(myListJson, MyListDTO.class);
                        Map<String, MyListMultimedia> videos = myList != null ? myList.getVideosMap() : null;
                        MyListMultimedia item = videos != null ? videos.get(multimedia.getId()) : null;
                        boolean itemIsInMyList = item != null;
                        toggleMyList(itemIsInMyList, myListIcon);
                    }
                }
            });
        }
    }

    /**
     * Returns "Hoje" for a timestamp on today's calendar day, "Ontem" for the previous day and
     * otherwise CustomAdapter's format, lowercased with its first character upper-cased. Year and
     * day-of-year are compared together, so a timestamp on Dec 31 still counts as "Ontem" when
     * today is Jan 1.
     */
    public final String formatDate(long timestamp) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(timestamp);

        Calendar today = Calendar.getInstance();
        Calendar yesterday = (Calendar) today.clone();
        yesterday.add(Calendar.DAY_OF_YEAR, -1);

        if (today.get(Calendar.YEAR) == cal.get(Calendar.YEAR)
                && today.get(Calendar.DAY_OF_YEAR) == cal.get(Calendar.DAY_OF_YEAR)) {
            return "Hoje";
        } else if (yesterday.get(Calendar.YEAR) == cal.get(Calendar.YEAR)
                && yesterday.get(Calendar.DAY_OF_YEAR) == cal.get(Calendar.DAY_OF_YEAR)) {
            return "Ontem";
        }

        String formatted = CustomAdapter.dateFormat.format(new Date(timestamp));
        // For example a formatted value "ABC DEF" becomes "Abc def".
        StringBuilder sb = new StringBuilder(formatted.toLowerCase());
        sb.setCharAt(0, Character.toUpperCase(sb.charAt(0)));
        return sb.toString();
    }

    /**
     * Converts a list of Multimedia into rows, appending each row both to the returned list and to
     * the items field. The current video is skipped, and an AD row is put before every entry whose
     * original index is a positive multiple of 3. For seven videos with none skipped, the order is
     * v0 v1 v2 AD v3 v4 v5 AD v6.
     */
    public List buildItemList(List list, Tipo tipo) {
        List items = new LinkedList();
        for (int i = 0; i < list.size(); i++) {
            Multimedia item = (Multimedia) list.get(i);

            // The skip happens before the ad check, so when the video at index 3 is the current
            // one, its AD row is skipped too.
            if (item.equals(multimedia)) {
                continue;
            }

            // an ad slot before every third entry
            if (i > 0 && i % 3 == 0) {
                items.add(new ItemFragmentMultimedia(Tipo.AD));
                this.items.add(new ItemFragmentMultimedia(Tipo.AD));
            }
            items.add(new ItemFragmentMultimedia((Multimedia) list.get(i), tipo));
            this.items.add(new ItemFragmentMultimedia((Multimedia) list.get(i), tipo));
        }
        return items;
    }

    /**
     * Binds the full header: runs bindProgramInfo, sets up the synopsis card again with the same
     * behaviour, then the favourite and share buttons, the rounded image and the My List icon and
     * toggle. It returns the same view.
     */
    public View bindView(View view) {
        bindProgramInfo(view);

        CardView programInfo = view.findViewById(R.id.programInfoLayout);
        if (multimedia.getSinopse() != null) {
            programInfo.setOnClickListener(v -> {
                if (activity != null) {
                    FragmentManager fm = activity.getSupportFragmentManager();
                    ProgramInfoDialogFragment
                            .newInstance(multimedia.getSinopse(), "")
                            .show(fm, "program_info_dialog");
                }
            });
            programInfo.setVisibility(View.VISIBLE);
        } else {
            programInfo.setVisibility(View.GONE);
        }

        final Button favorito = view.findViewById(R.id.pvh_favorito);
        favorito.setTypeface(boldTypeface);
        favorito.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        CardView shareButton = view.findViewById(R.id.pvh_share);
        // Sharing has three cases, the same ones buildShareText uses: a full episode with a
        // positive number and program data shares the episode; other videos with program id and
        // program title share a clip of that program; anything else is shared as a plain video.
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (multimedia != null) {
                    if (multimedia.getProgramId() != null && multimedia.getTitleProgram() != null) {
                        if (multimedia.getProgramId() != null && multimedia.getTitleProgram() != null && multimedia.getIntegra() && multimedia.getEpisodeNumber() > 0) {
                            Utils.shareEpisode(activity, multimedia);
                        } else {
                            Utils.shareClip(activity, multimedia.getTitleProgram(), multimedia.getProgramId(), multimedia.getTitle(), multimedia.getId());
                        }
                    } else {
                        Utils.shareVideo(activity, multimedia);
                    }


                }
            }
        });

        setupRoundedImage(view, R.id.pvh_favorito_circulo);
        // activity is the host field inherited from FragmentPlayer, used here to refresh the
        // layout after the header is bound.
        activity.updateLayout();

        // My List initial state and toggle
        ImageView myListIcon = view.findViewById(R.id.pvh_myList_icon);
        // These preferences are captured by the click lambda below, which re-reads "myList" from
        // them at click time.
        SharedPreferences prefs = Utils.getPreferences(getContext());
        String myListJson = prefs.getString("myList", "");
        MyListDTO myList = new Gson().fromJson(myListJson, MyListDTO.class);
        Map<String, MyListMultimedia> videos = myList != null ? myList.getVideosMap() : null;
        MyListMultimedia item = videos != null ? videos.get(multimedia.getId()) : null;
        if (myListIcon != null) {
            if (item != null) {
                myListIcon.setImageResource(R.drawable.check);
                myListIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                Utils.setIconSize(myListIcon, true, getContext());
                ImageViewCompat.setImageTintList(myListIcon, ColorStateList.valueOf(ContextCompat.getColor(getContext(), R.color.branco)));
            } else {
                myListIcon.setImageResource(R.drawable.ic_plus);
                Utils.setIconSize(myListIcon, false, getContext());
            }
        }

        CardView programInfoMyList = view.findViewById(R.id.pvh_myListLayout);
        if (programInfoMyList != null) {
            programInfoMyList.setOnClickListener(v -> {
                if (activity != null) {
                   if(multimedia != null && multimedia.getId() != null){
                      String myListJson1 = prefs.getString("myList", "");
                       MyListDTO myList1 = new Gson().fromJson(myListJson1, MyListDTO.class);
                       Map<String, MyListMultimedia> videos1 = myList1 != null ? myList1.getVideosMap() : null;
                       MyListMultimedia item1 = videos1 != null ? videos1.get(multimedia.getId()) : null;
                       boolean itemIsInMyList = item1 != null;

                       toggleMyList(itemIsInMyList, myListIcon);
                   }
                }
            });
        }

        return view;
    }

    /**
     * EventBus delivers this only between onStart and onStop. The current player is released
     * before the new id is validated, with showAd false so the interstitial counter is untouched,
     * and with the event's autoPlay flag.
     */
    @Subscribe
    public void onRecommendedClickEvent(OnRecommendedClickEvent event) {
        if (playerManagerView != null) {
            playerManagerView.releasePlayer();
        }

        validateAccess(getContext(), event.getId(), false, event.isAutoPlay());
    }

    @Override
    public void onStart() {
        super.onStart();
        // The registration check stops a double registration, which EventBus rejects, if onStart
        // runs while this instance is still registered.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onResume() {
        // The player is resumed before super.onResume.
        if (playerManagerView != null) {
            playerManagerView.isPaused();
            playerManagerView.resumeLifecycle();
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        try {
            // A NullPointerException while pausing the player is recorded in Crashlytics instead
            // of crashing, and super.onPause still runs.
            if (playerManagerView != null) {
                playerManagerView.pauseLifecycle();
            }
        } catch (
                NullPointerException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        super.onPause();
    }

    @Override
    public void onDestroy() {
        // The player is released before the fragment is destroyed.
        if (playerManagerView != null) {
            playerManagerView.releasePlayer();
        }
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Lets the activity rotate freely again, lifting any portrait lock from the PIN flow or
        // landscape lock from fullscreen.
        if (getActivity() != null) {
            getActivity().setRequestedOrientation(
                    ActivityInfo.SCREEN_ORIENTATION_SENSOR
            );
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }


    /**
     * Loads every profile for the token. Several profiles open the profile picker with NO_PROFILE
     * set and leave the player blocked. A single profile is saved and checkAccess is run again
     * with it. An unsuccessful response or a network failure plays the clip without a parental
     * check. An empty list matches neither branch, so nothing further happens.
     */
    public final void fetchProfiles(String accessToken) {
        String authHeader = "Bearer " + accessToken;
        APIMultiProfileClient.getInstance().getAllProfiles2(authHeader, new Callback<List<MultiProfilesResponse>>() {
            @Override
            public void onResponse(Call<List<MultiProfilesResponse>> call, Response<List<MultiProfilesResponse>> response) {
                if (!isAdded() || getContext() == null) return;
                if (response.isSuccessful() && response.body() != null) {
                    List<MultiProfilesResponse> profiles = response.body();
                    if (profiles.size() > 1) {
                        Intent intent = new Intent(getContext(), MultiProfileActivity.class);
                        intent.putParcelableArrayListExtra("profiles", new ArrayList<>(profiles));
                        intent.putExtra("NO_PROFILE", true);
                        startActivity(intent);


                    } else if (profiles.size() == 1) {
                        Utils.saveCurrentProfile(profiles.get(0), getContext());
                        checkAccess(multimedia, false);
                    }


                } else {
                    blockView.setVisibility(View.GONE);
                    playerManagerView.playClip(multimedia);
                }
            }

            @Override
            public void onFailure(Call<List<MultiProfilesResponse>> call, Throwable t) {
                blockView.setVisibility(View.GONE);
                playerManagerView.playClip(multimedia);
            }
        });
    }

    /**
     * Builds the share message followed directly by its link, in the same three cases as the share
     * button: full numbered episode, program clip, or plain video. Program titles are normalized
     * for the URL, and a null video gives an empty string.
     */
    public final String buildShareText() {
        if(multimedia != null){
            String shareLink;
            String shareMessage;
            if (multimedia.getProgramId() != null && multimedia.getTitleProgram() != null) {
               if (multimedia.getProgramId() != null && multimedia.getTitleProgram() != null && multimedia.getIntegra() && multimedia.getEpisodeNumber() > 0) {
                  shareLink = getResources().getString(R.string.partilhaEpisodio, UtilsService.normalizeForUrl(multimedia.getTitleProgram()), multimedia.getProgramId(), String.valueOf(multimedia.getEpisodeNumber()));
                  shareMessage = getResources().getString(R.string.partilhaTextoEpisodio, multimedia.getTitle(), multimedia.getTitleProgram());
              } else {
                   shareMessage = getResources().getString(R.string.partilhaTextoClipPrograma, multimedia.getTitle(), multimedia.getTitleProgram());
                   shareLink = getResources().getString(R.string.partilhaClipPrograma, UtilsService.normalizeForUrl(multimedia.getTitleProgram()), multimedia.getProgramId(), multimedia.getId());
              }

            } else {
                shareMessage = getResources().getString(R.string.partilhaTextoVideo, multimedia.getTitle());
                shareLink = getResources().getString(R.string.partilhaVideo, multimedia.getId());
            }
            // The message and link are joined with no separator, so any spacing must come from the
            // string resources.
            return shareMessage != null ? shareMessage + shareLink : shareLink;
        }

        return "";
    }
}
