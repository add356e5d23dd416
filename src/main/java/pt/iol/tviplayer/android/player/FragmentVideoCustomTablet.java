/*
 * Runs a tablet video-on-demand screen that checks access, plays a clip and builds the list of
 * related items under the player. initPlayerView reads the clip from the fragment arguments, wires
 * the player, error view and sticky list, and logs analytics. A clip chosen from the list or from
 * a recommended-click event goes through validateAccess: a server access check, a details load, an
 * optional interstitial, then playVideo and refreshVideo. refreshVideo leads to loadView and
 * loadRecommendations, whose playVod is followed by the parental-control check that either calls
 * playClip or opens the PIN or profile flow. The multimedia field is shared and overwritten along
 * the way, and subclasses supply the header and section rows.
 */
package pt.iol.tviplayer.android.player;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.chartbeat.androidsdk.Tracker;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.jwplayer.pub.api.JWPlayer;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

import pt.iol.iolservice2.android.UserService;
import pt.iol.iolservice2.android.model.User;
import pt.iol.iolservice2.android.new_models.Multimedia;
import pt.iol.iolservice2.android.new_models.RecommendedItem;
import pt.iol.iolservice2.android.publicity.Publicity;
import pt.iol.iolservice2.android.retrofit.client.APIClient;
import pt.iol.iolservice2.android.retrofit.client.APIFrontAPI;
import pt.iol.iolservice2.android.retrofit.client.APIMultiProfileClient;
import pt.iol.iolservice2.android.retrofit.client.APITVIPlayerV2;
import pt.iol.iolservice2.android.retrofit.models.responses.CheckUserAuthorizationResponseModel;
import pt.iol.iolservice2.android.retrofit.models.responses.MultiProfilesResponse;
import pt.iol.tviplayer.android.MultiProfileActivity;
import pt.iol.tviplayer.android.PinVerificationActivity;
import pt.iol.tviplayer.android.R;
import pt.iol.tviplayer.android.TVIPlayerApp;
import pt.iol.tviplayer.android.adapters.CustomAdapter;
import pt.iol.tviplayer.android.analytics.AnalyticsConstants;
import pt.iol.tviplayer.android.analytics.FirebaseAnalyticsEvent;
import pt.iol.tviplayer.android.events.OnRecommendedClickEvent;
import pt.iol.tviplayer.android.model.ItemFragmentMultimedia;
import pt.iol.tviplayer.android.utils.Utils;
import pt.iol.utils.UtilsService;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import timber.log.Timber;

/**
 * Subclasses must implement addHeaderItems and addSection. loadView calls them after the
 * recommendations request has started and before the popular items are appended.
 */
public abstract class FragmentVideoCustomTablet extends FragmentPlayerTablet {




    /**
     * The clip being shown. It is replaced by list clicks, by each successful details load in
     * checkAuthorization, and at init from the arguments, so callbacks read whichever value is
     * current when they run.
     */
    public Multimedia multimedia;
    public JWPlayer player;
    public PlayerManagerView playerView;
    public VideoErrorView errorView;
    /**
     * Raw list of ItemFragmentMultimedia rows. loadView creates a new list each time, and the item
     * click handler casts each entry back to ItemFragmentMultimedia.
     */
    public List listItems;
    /**
     * Shown by the PIN callbacks when verification fails or is cancelled, and hidden when it
     * succeeds; initPlayerView starts it hidden.
     */
    public ConstraintLayout pinMessageContainer;
    /**
     * Starts visible in initPlayerView and covers the player until a parental check, PIN success
     * or a profile-load error hides it.
     */
    public View blockView;

    public StickyListHeadersListView stickyListView;
    public Typeface titleTypeface;
    public Typeface textTypeface;

    /**
     * Set to true on a list click and on back press, and cleared again by refreshVideo.
     */
    public boolean pinPending = false;

    // Variável para controlar se a orientação foi forçada para landscape
    public boolean orientationForced = false;




    /**
     * With limite7Dias set, only the error view and message are shown, with no fetch and no
     * playback. Otherwise it fetches recommendations for the current clip id, and only when
     * playerView exists.
     */
    public void loadRecommendations(boolean limite7Dias,String message, boolean isAutoPlay){
        if (limite7Dias) {
            errorView.setVisibility(View.VISIBLE);
            errorView.setErrorMessage(message);
        } else {
            if (playerView != null)
                APIFrontAPI.INSTANCE.getRecommendedItems2(multimedia.getId(), new Callback<List<RecommendedItem>>() {
                    @Override
                    public void onResponse(Call<List<RecommendedItem>> call, Response<List<RecommendedItem>> response) {

                        // The response can arrive after the fragment is detached, so nothing
                        // touches the views unless it is still added and has a context.
                        if (isAdded() && getContext() != null) {

                            // A missing response or body still starts playback, just with an empty
                            // recommendation list.
                            if (response == null || response.body() == null) {
                                playerView.playVod(multimedia, new LinkedList<>(), isAutoPlay);
                            } else {
                                // Drops the current clip from its own recommendations by id; for
                                // ids [A, B, C] while B is playing, playVod receives [A, C].
                                List<RecommendedItem> filtereditems = new LinkedList<>();
                                for (int i = 0; i < response.body().size(); i++) {
                                    if (!response.body().get(i).getId().equals(multimedia.getId()))
                                        filtereditems.add(response.body().get(i));
                                }
                                playerView.playVod(multimedia, filtereditems, isAutoPlay);
                            }


                            // Runs after playVod in both branches; checkParentalControl is what
                            // calls playClip or starts the PIN or profile flow.
                            checkRecommendations(FragmentVideoCustomTablet.this, multimedia, isAutoPlay);
                        }
                    }


                    @Override
                    public void onFailure(Call<List<RecommendedItem>> call, Throwable t) {

                        // A network failure is treated like an empty response: playback with no
                        // recommendations, then the same parental check.
                        if (isAdded() && getContext() != null) {
                            playerView.playVod(multimedia, new LinkedList<>(), isAutoPlay);
                            checkRecommendations(FragmentVideoCustomTablet.this, multimedia, isAutoPlay);
                        }
                    }
                });
        }
    }

    /**
     * Rebuilds the whole list with no 7-day limit and no message, passing the autoplay flag
     * through.
     */
    private void reloadContent(boolean isAutoPlay) {
        loadView(false,null, isAutoPlay);

    }

    /**
     * Runs on every playVideo call, so the list reference and its click listener are fetched and
     * attached again each time a clip is tracked.
     */
    private void setupListView() {

        stickyListView = view.findViewById(R.id.stickyListView);

        // The autofill exclusion API exists only from API 26, so older devices skip it.
        if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            stickyListView.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO_EXCLUDE_DESCENDANTS);
        }

        stickyListView.setDrawingListUnderStickyHeader(true);
        stickyListView.setAreHeadersSticky(true);
        stickyListView.setFastScrollEnabled(false);

        stickyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> av, View v, int i, long id) {
                // When the activity does not report itself as a tablet, the clicked position is
                // reduced by one before indexing; a tap at position 3 then reads listItems[2].
                if (!activity.isTablet())
                    i -= 1;

                // Rows whose getMultimedia is null are ignored, so only clip rows start a new
                // access check.
                if (listItems.get(i) != null) {
                    if (((ItemFragmentMultimedia) listItems.get(i)).getMultimedia() != null) {

                        multimedia = ((ItemFragmentMultimedia) listItems.get(i)).getMultimedia();

                        // List clicks request an interstitial (showAd true) and pass isPause
                        // false.
                        pinPending = true;
                        if (multimedia != null) validateAccess(getContext(), multimedia.getId(), true, false);

                    }
                }
            }
        });
    }

    /**
     * Static entry point that forwards to the private parental check; the isPause argument becomes
     * checkParentalControl's isAutoPlay.
     */
    public static void checkRecommendations(FragmentVideoCustomTablet fragmentVideoTablet, Multimedia multimedia, boolean isPause) {

        fragmentVideoTablet.checkParentalControl(multimedia, isPause);

    }

    private ConstraintLayout getPinMessageContainer() {
        return pinMessageContainer;
    }



    private View getBlockView() {
        return blockView;
    }



    /**
     * Records analytics for a clip and refreshes the list view setup; it does not start playback
     * itself.
     */
    private void playVideo(Multimedia multimedia, boolean isAutoPlay) {
        if (multimedia != null) {
            setupListView();

            // Utils.createdAt is a shared timestamp in milliseconds for the last screen record. It
            // is compared with now, so a manual play always records, and an autoplay records only
            // if at least 180000 ms have passed; for example, an autoplay 200000 ms after the last
            // record is recorded.
            long clipSeconds = Utils.getInstance().createdAt;
            long now = new Date().getTime();
            long diff = now - clipSeconds;
            // regista de novo se já passaram 3 minutos
            boolean is3min = diff >= 180000L;

            //nao esta a fazer auto play gravar no inicio
            if(!isAutoPlay || is3min) {
                Utils.getInstance().createdAt = new Date().getTime();

                TVIPlayerApp.getInstance().getAnalyticsManager().trackScreenDetail(AnalyticsConstants.Screen.VOD, multimedia.getTitle());

            }

            // The Firebase pageview is logged on every call, even when the screen-detail record
            // above is skipped.
            TVIPlayerApp.getInstance().getFirebaseAnalyticsManager().logPageview(new FirebaseAnalyticsEvent(multimedia.getTitle(), FirebaseAnalyticsEvent.ContentType.VIDEO.getLabel()));

            // The share text, which is description plus link, is passed to the Chartbeat tracker
            // as the view path together with the clip title.
            String text = buildShareText();

            if (activity != null && activity.getBaseContext() != null) {
                Tracker.trackView(activity.getBaseContext(), text, multimedia.getTitle());
            }

            TVIPlayerApp.getInstance().sendAdTrackingPing(multimedia.getTitle());
        }
    }

    /**
     * Styles an optional RoundedImageView as a center-cropped oval without a border; a missing
     * view is skipped.
     */
    private void styleRoundedImage(View view, int id) {
        RoundedImageView roundedImage = view.findViewById(id);
        if (roundedImage != null) {
            roundedImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            roundedImage.setCornerRadius(10.0F);
            roundedImage.setBorderWidth(0.0F);
            roundedImage.mutateBackground(true);
            roundedImage.setOval(true);
        }
    }

    /**
     * Fills the title rows, then wires the share button when the layout has one. It returns the
     * same view it was given.
     */
    public View bindView(View view) {

        bindTitles(view);

        Button share = view.findViewById(R.id.pvh_share);

        if (share != null) {

            share.setTypeface(titleTypeface);

            share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (multimedia != null) {
                        // A clip with both a program id and a program title is shared as an
                        // episode only when it is an integra with an episode number above 0,
                        // otherwise as a program clip. A clip missing either value is shared as a
                        // plain video.
                        if (multimedia.getProgramId() != null && multimedia.getTitleProgram() != null) {
                            if (multimedia.getProgramId() != null && multimedia.getTitleProgram() != null &&
                                    multimedia.getIntegra() && multimedia.getEpisodeNumber() > 0) {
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
        }

        styleRoundedImage(view, R.id.pvh_favorito_circulo);

        return view;
    }

    /**
     * Needs an Activity context, because it is cast to Activity on every callback path. A null or
     * destroyed context, or a null or empty id, returns without showing anything.
     */
    public void validateAccess(Context context, String contentId, boolean showAd, boolean isPause) {
        if (context == null || ((Activity) context).isDestroyed()) return;
        if (contentId == null || contentId.isEmpty()) return;

        // The dialog is non-cancelable and kept in a one-element array so the nested anonymous
        // callbacks can reach it. Each later path closes it before playback or before an error
        // dialog.
        final ProgressDialog[] progressDialog = {ProgressDialog.show(context, null, "A validar acesso ao conteúdo", true, false)};

        User loggedUser = UserService.getCurrentUser();
        // A null user id is sent when nobody is logged in, so anonymous users still get an access
        // verdict.
        final String[] userId = {loggedUser != null ? loggedUser.getId() : null};

        APIClient.INSTANCE.checkVodUserAccess2(userId[0], contentId, new Callback<CheckUserAuthorizationResponseModel>() {
            @Override
            public void onResponse(@NonNull Call<CheckUserAuthorizationResponseModel> call, @NonNull Response<CheckUserAuthorizationResponseModel> response) {
                try {

                    // A 200 response with a body goes straight to the details load while the
                    // dialog stays up.
                    if (response.isSuccessful() && response.body() != null && response.code() == 200) {
                        checkAuthorization(isPause);

                    } else {

                        // The dialog is closed before any authorization dialog appears, unless the
                        // activity was destroyed.
                        if (progressDialog[0] != null && !((Activity) context).isDestroyed()) {
                            if (progressDialog[0].isShowing()) {
                                progressDialog[0].dismiss();
                            }
                        }


                        // Only a 403 whose JSON error body has a recognised "code" value stops
                        // here with an authorization dialog. Unknown codes, unparsable bodies and
                        // any other error status fall back to checkAuthorization.
                        if (response.code() == 403 && response.errorBody() != null) {

                            try {


                                JSONObject jObjError = new JSONObject(response.errorBody().string());


                                if ("100".equals(jObjError.getString("code"))) {

                                    Utils.showAuthorizationDialog(context, "geoblock0");

                                } else if ("101".equals(jObjError.getString("code"))) {

                                    Utils.showAuthorizationDialog(context, "geoblock1");

                                } else if ("200".equals(jObjError.getString("code"))) {

                                    Utils.showAuthorizationDialog(context, "login");

                                } else if ("201".equals(jObjError.getString("code"))) {

                                    Utils.showAuthorizationDialog(context, "subscribe");

                                }  else if ("300".equals(jObjError.getString("code"))) {


                                    Utils.showAuthorizationDialog(context, "block");


                                } else {

                                    checkAuthorization(isPause);
                                }
                            } catch (Exception e) {

                                checkAuthorization(isPause);
                            }


                        } else {

                            checkAuthorization(isPause);
                        }
                    }

                } catch (Exception e) {

                }
            }

            // A network failure of the access check does not block the clip; it closes the dialog
            // and loads the details anyway.
            @Override
            public void onFailure(@NonNull Call<CheckUserAuthorizationResponseModel> call, @NonNull Throwable t) {
                if (progressDialog[0] != null && !((Activity) context).isDestroyed()) {
                    if (progressDialog[0].isShowing()) {
                        progressDialog[0].dismiss();
                    }
                }

                if (!((Activity) context).isDestroyed()) {
                    if (progressDialog[0].isShowing()) {
                        progressDialog[0].dismiss();
                    }
                }

                checkAuthorization(isPause);

            }

            // Loads full details for contentId and replaces the multimedia field with the result.
            // It then plays, optionally after an interstitial; every success path ends with
            // playVideoStatic and refreshVideo(true).
            private void checkAuthorization(boolean isPause) {

                APITVIPlayerV2.INSTANCE.loadVodDetails(contentId, new Callback<Multimedia>() {
                    @Override
                    public void onResponse(@NonNull Call<Multimedia> call, @NonNull Response<Multimedia> response) {

                        // A detached fragment or a failed or empty details response shows the
                        // "generic" authorization dialog and plays nothing.
                        if (!isAdded() || getContext() == null || !response.isSuccessful() || response.body() == null || response.code() != 200) {
                            if (progressDialog[0] != null && !((Activity) context).isDestroyed()) {
                                if (progressDialog[0].isShowing()) {
                                    progressDialog[0].dismiss();
                                }
                            }
                            Utils.showAuthorizationDialog(context, "generic");
                            return;
                        }
                        multimedia = response.body();

                        // The ad counter grows on every details load that allows ads.
                        // Publicity.shouldShowInterstitial decides from it whether an interstitial
                        // is due.
                        if (showAd) {
                            Publicity.incrementAdCounter();

                            if(Publicity.shouldShowInterstitial(context)) {
                                InterstitialAd ad = Publicity.getInterstitialIfReady();
                                if(ad != null) {
                                    if (Publicity.isInterstitialReady() && getActivity() != null) {

                                        // While an ad is shown, playback is deferred until the ad
                                        // is dismissed or fails to show, so the video never starts
                                        // under the ad.
                                        ad.setFullScreenContentCallback(new FullScreenContentCallback() {
                                            @Override
                                            public void onAdDismissedFullScreenContent() {
                                                super.onAdDismissedFullScreenContent();
                                                if (!((Activity) context).isDestroyed()) {
                                                    if (progressDialog[0].isShowing()) {
                                                        progressDialog[0].dismiss();
                                                    }
                                                }

                                                playVideoStatic(FragmentVideoCustomTablet.this, multimedia, isPause);
                                                refreshVideo(true);
                                            }

                                            @Override
                                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                                super.onAdFailedToShowFullScreenContent(adError);
                                                if (!((Activity) context).isDestroyed()) {
                                                    if (progressDialog[0].isShowing()) {
                                                        progressDialog[0].dismiss();
                                                    }
                                                }

                                                playVideoStatic(FragmentVideoCustomTablet.this, multimedia, isPause);
                                                refreshVideo(true);
                                            }

                                            @Override
                                            public void onAdImpression() {
                                                super.onAdImpression();
                                                // An ad impression suppresses the next screen record
                                                // in the analytics manager.
                                                TVIPlayerApp.getInstance().getAnalyticsManager().suppressNextScreen();
                                            }
                                        });
                                        Publicity.showInterstitial(FragmentVideoCustomTablet.this.getActivity());

                                        // After showing, the counter is reset and another
                                        // interstitial is loaded right away for the next time one
                                        // is due.
                                        Publicity.resetAdCounter();
                                        Publicity.loadInterstitial("hp", "hp");

                                    } else {
                                        // If an ad is not ready, a new load starts only when the
                                        // previous one failed, and the clip plays at once without
                                        // an ad.
                                        if (Publicity.isAdLoadFailed()) {
                                            Publicity.loadInterstitial("hp", "hp");
                                        }

                                        //AD LOAD FALHOU OU AINDA NAO CARREGOU
                                        if (!((Activity) context).isDestroyed()) {
                                            if (progressDialog[0].isShowing()) {
                                                progressDialog[0].dismiss();
                                            }
                                        }

                                        playVideoStatic(FragmentVideoCustomTablet.this, multimedia, isPause);
                                        refreshVideo(true);
                                    }
                                } else {
                                    //AD LOAD FALHOU OU AINDA NAO CARREGOU
                                    if (!((Activity) context).isDestroyed()) {
                                        if (progressDialog[0].isShowing()) {
                                            progressDialog[0].dismiss();
                                        }
                                    }

                                    playVideoStatic(FragmentVideoCustomTablet.this, multimedia, isPause);
                                    refreshVideo(true);
                                }


                            } else {

                                if (!((Activity) context).isDestroyed()) {
                                    if (progressDialog[0].isShowing()) {
                                        progressDialog[0].dismiss();
                                    }
                                }

                                playVideoStatic(FragmentVideoCustomTablet.this, multimedia, isPause);
                                refreshVideo(true);
                            }
                        } else {

                            if (!((Activity) context).isDestroyed()) {
                                if (progressDialog[0].isShowing()) {
                                    progressDialog[0].dismiss();
                                }
                            }

                            playVideoStatic(FragmentVideoCustomTablet.this, multimedia, isPause);
                            refreshVideo(true);
                        }

                    }

                    @Override
                    public void onFailure(@NonNull Call<Multimedia> call, @NonNull Throwable t) {
                        if (progressDialog[0] != null && !((Activity) context).isDestroyed()) {
                            if (progressDialog[0].isShowing()) {
                                progressDialog[0].dismiss();
                            }
                        }
                        Utils.showAuthorizationDialog(context, "generic");
                    }
                });

            }
        });
    }

    /**
     * An integra with an episode number above 0 shows, for example, "Ep. 5" for episode 5; any
     * other clip hides the episode row. A date of 0 hides the date row, and other dates go through
     * formatDate.
     */
    public void bindTitles(View view) {

        if (multimedia.getIntegra()) {
            setTitleText((TextView) view.findViewById(R.id.pvh_tituloepisodio), multimedia.getTitle());
            if (multimedia.getEpisodeNumber() > 0) {
                setBodyText((TextView) view.findViewById(R.id.pvh_numepisodio), "Ep. " + multimedia.getEpisodeNumber());
            } else {
                setBodyText((TextView) view.findViewById(R.id.pvh_numepisodio), null);
            }
        } else {
            setTitleText((TextView) view.findViewById(R.id.pvh_tituloepisodio), multimedia.getTitle());
            setBodyText((TextView) view.findViewById(R.id.pvh_numepisodio), null);
        }

        setBodyText((TextView) view.findViewById(R.id.pvh_data),
                multimedia.getDate() != 0 ? formatDate(multimedia.getDate()) : null);

    }

    /**
     * Skips the current clip. An AD row is inserted before each kept item whose source index is a
     * positive multiple of 3; with 7 items and none current, this gives 0,1,2,AD,3,4,5,AD,6. The
     * index counts skipped items too, and a skipped item at a multiple of 3 gets no AD.
     */
    public void addMultimediaItems(List array, ItemFragmentMultimedia.Tipo t) {
        for (int i = 0; i < array.size(); i++) {
            if (!((Multimedia) array.get(i)).equals(multimedia)) {
                if (i > 0 && i % 3 == 0) {
                    listItems.add(new ItemFragmentMultimedia(ItemFragmentMultimedia.Tipo.AD));
                }
                listItems.add(new ItemFragmentMultimedia((Multimedia) array.get(i), t));
            }
        }
    }

    //----------------------------------------------------------------------------------------

    private void setTitleText(TextView textView, String text) {
        // Uses the inherited typeface field, while body text uses textTypeface. A null text sets
        // the view to GONE, and this method never makes it visible again.
        if (textView != null) {
            if (text != null) {
                textView.setText(text);
                textView.setTypeface(typeface);
            } else {
                textView.setVisibility(View.GONE);
            }
        }
    }

    private void setBodyText(TextView textView, String text) {
        if (textView != null) {
            if (text != null) {
                textView.setText(text);
                textView.setTypeface(textTypeface);
            } else {
                textView.setVisibility(View.GONE);
            }
        }
    }



    //----------------------------------------------------------------------------------------

    private void requestPinVerification(Multimedia multimedia, String controlo, String controloParental,String pctFromP,boolean isAutoPlay) {
        // Define o listener antes de chamar a Activity
        pinListener = new PinVerificationListener() {
            // The listener is stored in the static pinListener before the PIN activity starts, and
            // the static notify methods reach it through that field. On success it plays the
            // multimedia field, not the method parameter, and hides both overlays; on failure it
            // shows a toast and the PIN message.
            @Override
            public void onPinResult(boolean sucesso) {
                if (sucesso) {
                    // Verificação bem-sucedida: faz o play do conteúdo

                    playerView.playClip(FragmentVideoCustomTablet.this.multimedia);

                    getPinMessageContainer().setVisibility(View.GONE);
                    getBlockView().setVisibility(View.GONE);
                } else {

                    if(getActivity() != null) {
                        // Verificação falhou: apenas mostra a mensagem de erro
                        Toast.makeText(getActivity(), R.string.pin_incorrect_default, Toast.LENGTH_SHORT).show();
                    }
                    getPinMessageContainer().setVisibility(View.VISIBLE);
                    getBlockView().setVisibility(View.GONE);

                }
                // Limpa o listener
                pinListener = null;
            }

            @Override
            public void onPinCancelled() {
                // Sempre limpa o listener
                pinListener = null;

                // Verificação cancelada: mostra a mensagem de erro

                getPinMessageContainer().setVisibility(View.VISIBLE);
                getBlockView().setVisibility(View.GONE);
            }
        };

        // Chama a Activity PIN
        Intent intent = new Intent(getContext(), PinVerificationActivity.class);
        // The activity receives a tablet flag, the profile's stored value pctFromP and the clip
        // itself as extras.
        intent.putExtra("fromVodTablet", true);
        intent.putExtra("storedPIN",pctFromP);
        intent.putExtra("extraContent",multimedia);
        getContext().startActivity(intent);
    }

    /**
     * Static, so only one PIN request can be pending, and a new request replaces the previous
     * listener. It holds the fragment through the anonymous class until a result or a cancel
     * clears it.
     */
    public static PinVerificationListener pinListener;

    public interface PinVerificationListener {
        void onPinResult(boolean verificado);
        void onPinCancelled();
    }

    /**
     * Does nothing when no PIN request is pending.
     */
    public static void notifyPinResult(boolean sucesso) {
        if (pinListener != null) {
            pinListener.onPinResult(sucesso);
        }
    }

    public static void notifyPinCancelled() {
        if (pinListener != null) {
            pinListener.onPinCancelled();
        }
    }

    //----------------------------------------------------------------------------------------

    public static void playVideoStatic(FragmentVideoCustomTablet fragment, Multimedia multimedia, boolean isPause) {
        // The isPause argument is passed on as playVideo's isAutoPlay.
        fragment.playVideo(multimedia, isPause);
    }

    /**
     * Without a stored access token the clip plays straight away with the block view hidden. With
     * a token, the current profile is read from the JSON stored in preferences. If there is no
     * profile, the profiles are fetched and this check runs again later.
     */
    private void checkParentalControl(Multimedia multimedia, boolean isAutoPlay) {

        if (getContext() == null) {
            return;
        }

        SharedPreferences preferences = Utils.getPreferences(getContext());

        String token = preferences.getString("accessToken", "");

        if (TextUtils.isEmpty(token)) {
            blockView.setVisibility(View.GONE);
            playerView.playClip(this.multimedia);
            return;
        }

        String currentProfileFromP = preferences.getString("currentProfile", "");

        MultiProfilesResponse currentProfile = null;

        if (!currentProfileFromP.isEmpty()) {

            Gson gson = new Gson();

            currentProfile = gson.fromJson(currentProfileFromP, MultiProfilesResponse.class);
        }

        if(currentProfile == null) {
            // sem perfil atual: carrega os perfis do utilizador
            fetchProfiles(token);
            return;
        }

        // Null pins become empty strings before Utils.isAccessAllowed compares the profile's pin
        // with the clip's control value. A refusal opens PIN verification with the profile's
        // stored pct value.
        String contentPin = multimedia.getControloParental();
        String userPin = ( currentProfile ).getPc();
        String pctFromP = currentProfile.getPct();

        if (userPin == null) {
            userPin = "";
        }

        if (contentPin == null) {
            contentPin = "";
        }

        if (!Utils.isAccessAllowed(userPin, contentPin)) {
            requestPinVerification(multimedia, userPin, contentPin, pctFromP, isAutoPlay);
        } else {
            blockView.setVisibility(View.GONE);
            // Pin Correto reproduz o clip
            playerView.playClip(this.multimedia);
        }
    }

    /**
     * Compares year and day of year, so a date from today returns "Hoje" and one from yesterday
     * returns "Ontem". Cloning today before subtracting a day keeps year boundaries correct; on 1
     * January, yesterday is 31 December of the previous year.
     */
    private String formatDate(long timestamp) {
        Calendar settedDate = Calendar.getInstance();

        settedDate.setTimeInMillis(timestamp);

        Calendar today = Calendar.getInstance();

        Calendar yesterday = (Calendar) today.clone();
        yesterday.add(Calendar.DAY_OF_YEAR, -1);

        if (today.get(Calendar.YEAR) == settedDate.get(Calendar.YEAR) && today.get(Calendar.DAY_OF_YEAR) == settedDate.get(Calendar.DAY_OF_YEAR)) {
            return "Hoje";
        } else if (yesterday.get(Calendar.YEAR) == settedDate.get(Calendar.YEAR) && yesterday.get(Calendar.DAY_OF_YEAR) == settedDate.get(Calendar.DAY_OF_YEAR)) {
            return "Ontem";
        }

        // Any other date uses the shared adapter format, is lowercased, and then gets only its
        // first character uppercased.
        String date = CustomAdapter.dateFormat.format(new Date(timestamp));

        StringBuilder newDate = new StringBuilder(date.toLowerCase());
        char c = newDate.charAt(0);
        newDate.setCharAt(0, Character.toUpperCase(c));
        return newDate.toString();
    }

    /**
     * Builds description plus link from string resources, using the same episode, program-clip and
     * video branches as the share button. It returns an empty string when the fragment is not
     * added, has no context or has no clip.
     */
    private String buildShareText() {
        String textDescription = null;
        String link = "";
        if (isAdded() && getContext() != null && multimedia != null) {
            if (multimedia.getProgramId() != null && multimedia.getTitleProgram() != null) {
                if (multimedia.getProgramId() != null && multimedia.getTitleProgram() != null &&
                        multimedia.getIntegra() && multimedia.getEpisodeNumber() > 0) {
                    if (getContext() != null && getContext().getResources() != null) {
                        link = getContext().getResources().getString(R.string.partilhaEpisodio, UtilsService.normalizeForUrl(multimedia.getTitleProgram()), multimedia.getProgramId(), String.valueOf(multimedia.getEpisodeNumber()));
                    }
                    textDescription = getResources().getString(R.string.partilhaTextoEpisodio, multimedia.getTitle(), multimedia.getTitleProgram());
                } else {
                    textDescription = getResources().getString(R.string.partilhaTextoClipPrograma, multimedia.getTitle(), multimedia.getTitleProgram());
                    link = getResources().getString(R.string.partilhaClipPrograma, UtilsService.normalizeForUrl(multimedia.getTitleProgram()), multimedia.getProgramId(), multimedia.getId());
                }
            } else {
                textDescription = getResources().getString(R.string.partilhaTextoVideo, multimedia.getTitle());
                link = getResources().getString(R.string.partilhaVideo, multimedia.getId());
            }

            return textDescription != null ? textDescription + link : link;
        }

        return link;
    }




    /**
     * The token is sent with a "Bearer " prefix. More than one profile opens the profile picker
     * with NO_PROFILE set. Exactly one profile is saved as current and the parental check runs
     * again, now finding a profile. An empty list changes nothing.
     */
    private void fetchProfiles(String accessToken) {


        String accessTokenWithPrefix = "Bearer " + accessToken;

        APIMultiProfileClient.getInstance().getAllProfiles2(accessTokenWithPrefix, new Callback<List<MultiProfilesResponse>>() {

                    @Override
                    public void onResponse(Call<List<MultiProfilesResponse>> call,
                                           Response<List<MultiProfilesResponse>> response) {

                        if (response.isSuccessful() && response.body() != null) {

                            List<MultiProfilesResponse> profilesList = response.body();

                            // --- Lógica de redirecionamento ---
                            if (profilesList.size() > 1) {
                                // Múltiplos perfis: Vai para a MultiProfileActivity
                                Intent intent = new Intent(getContext(), MultiProfileActivity.class);

                                intent.putParcelableArrayListExtra("profiles", new ArrayList<>(profilesList));

                                intent.putExtra("NO_PROFILE", true);

                                startActivity(intent);

                            } else if (profilesList.size() == 1) {
                                // Apenas 1 perfil: guarda-o como perfil atual
                                Utils.saveCurrentProfile(profilesList.get(0), getContext());
                                checkParentalControl(multimedia, false);
                            }
                        } else {
                            // A failed or empty profiles response hides the block view and plays
                            // the clip without a parental check.
                            blockView.setVisibility(View.GONE);
                            playerView.playClip(multimedia);
                        }
                    }

                    @Override
                    public void onFailure(Call<List<MultiProfilesResponse>> call, Throwable t) {
                        // A network failure also plays the clip; the block view's visibility is
                        // left as it is here.
                        playerView.playClip(multimedia);
                    }
                });
    }


    /**
     * Requires arguments holding a Serializable "multimedia", with optional AUTO_PLAY and
     * IS_FULLSCREEN flags. The player view is given its fragment, parent, activity, error view and
     * list before anything else uses it.
     */
    public void initPlayerView(LayoutInflater inflater, ViewGroup container) {

        Timber.e("Init Fragment FragmentVideoCustomTablet");

        view = inflater.inflate(R.layout.fragment_vod_video, container, false);

        playerView = view.findViewById(R.id.fragment_vod_player_view);

        errorView = view.findViewById(R.id.ed_player);
        stickyListView = view.findViewById(R.id.stickyListView);

        if (playerView != null) {
            player = playerView.getPlayer();
            playerView.setFragment(FragmentVideoCustomTablet.this);

            playerView.setLayoutParent((ConstraintLayout) view.findViewById(R.id.playerviewContainer));

            playerView.setActivity(getActivity());

            playerView.setErrorView(errorView);

            playerView.setStickyListView(stickyListView);
        }

        pinMessageContainer = view.findViewById(R.id.pin_incorrect_msg_container);
        blockView = view.findViewById(R.id.block_view_pin);

        // The PIN message starts hidden and the block view visible, so nothing is watchable until
        // a parental check or PIN result clears the block.
        pinMessageContainer.setVisibility(View.GONE);
        blockView.setVisibility(View.VISIBLE);


        if (playerView != null) {
            // Registers a listener that relies only on the interface's own defaults.
            playerView.setOnFullscreenListener(new PlayerManagerView.OnFullscreenListener() {});
        }

        setupTablet();

        textTypeface = Utils.getRegularFont(activity);
        titleTypeface = Utils.getClipFont(activity);

        // The clip comes from the arguments here, while later clips come from details loads.
        multimedia = (Multimedia) getArguments().getSerializable("multimedia");

        boolean isAutoPlay = getArguments().getBoolean("AUTO_PLAY", false);

        playVideo(multimedia, isAutoPlay);

        boolean isFullscreen = getArguments().getBoolean("IS_FULLSCREEN", false);

        if (playerView != null && isFullscreen) {
            playerView.enterFullscreen();
        }
    }



    /**
     * Always starts the list with a BARRA row. The recommendations request is asynchronous, so
     * header, section and popular rows are added before its callback runs.
     */
    private void loadView(boolean limite7Dias, String message, boolean isAutoPlay) {
        Log.w("FragmentVideoTablet", " --- loadView --- ");

        listItems = new ArrayList<>();

        listItems.add(new ItemFragmentMultimedia(ItemFragmentMultimedia.Tipo.BARRA));

        loadRecommendations(limite7Dias, message, isAutoPlay);

        addHeaderItems();

        addSection(ItemFragmentMultimedia.Tipo.POPULARES);
        addPopularItems();
    }







    /**
     * A NullPointerException from pausing the player is reported to Crashlytics instead of
     * crashing, and super.onPause still runs.
     */
    @Override
    public void onPause() {
        try {
            if (playerView != null) {
                playerView.pauseLifecycle();
            }
        } catch (NullPointerException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        super.onPause();
    }

    /**
     * Stops the player service before resuming the in-fragment lifecycle.
     */
    @Override
    public void onResume() {
        if (playerView != null) {
            playerView.stopPlayerService();
            playerView.resumeLifecycle();
        }
        super.onResume();
    }

    /**
     * Registering only between onStart and onStop means recommended-click events reach this
     * fragment only while it is started; the isRegistered checks prevent a double register or
     * unregister.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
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
     * Releases the player before the fragment is destroyed.
     */
    @Override
    public void onDestroy() {
        if (playerView != null) {
            playerView.releasePlayer();
        }
        super.onDestroy();
    }


    /**
     * Releases the current player first, then validates the new id with no interstitial, passing
     * the event's autoplay flag as isPause.
     */
    @Subscribe
    public void onRecommendedClickEvent(OnRecommendedClickEvent event) {

        if(playerView != null){
            playerView.releasePlayer();
        }
        validateAccess(getContext(),event.getId(), false, event.isAutoPlay());
    }


    //=================================================================================================================
    // VISUAL CHANGE
    //=================================================================================================================

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        // Forcing landscape from portrait causes another configuration change, and
        // orientationForced marks it. In portrait, setFullscreen runs, the flag is set and
        // landscape is requested; on the following landscape change setFullscreen is skipped and
        // the flag is reset.
        boolean isPortrait = newConfig.orientation == Configuration.ORIENTATION_PORTRAIT;

        if (playerView != null) {
            if (!orientationForced) {
                playerView.setFullscreen(newConfig);
            }
        }

        if (orientationForced) {
            orientationForced = false;
        }

        if (isPortrait) {

            orientationForced = true;
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }

        super.onConfigurationChanged(newConfig);
    }

    /**
     * Clears pinPending. An integra always reloads with autoplay false; other clips rebuild the
     * list with the given flag.
     */
    public void refreshVideo(boolean isPause) {
        pinPending = false;

        if (multimedia.getIntegra()) {
            reloadContent(false);
        } else {
            loadView(false,null, isPause);
        }
    }


    /**
     * Sets pinPending. Once initialized, it exits fullscreen and consumes the back press; before
     * that it returns false so the caller handles it.
     */
    public boolean handleBackPress() {
        pinPending = true;

        if (isInitialized) {
            if (playerView != null) {
                playerView.exitFullscreen();
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Non-empty populares become rows, with AD rows inserted, and change the view background.
     * Otherwise a single ERRO row is appended.
     */
    public void addPopularItems() {
        if (multimedia.getPopulares() != null && multimedia.getPopulares().size() > 0) {
            addMultimediaItems(multimedia.getPopulares(), ItemFragmentMultimedia.Tipo.POPULARES);
            view.setBackgroundResource(R.drawable.cinza_claro);
            return;
        }
        listItems.add(new ItemFragmentMultimedia(ItemFragmentMultimedia.Tipo.ERRO));
    }

    //=================================================================================================================
    // ABSTRACT METHODS
    //=================================================================================================================

    public abstract void addHeaderItems();

    /**
     * Called by loadView with POPULARES, right before the popular rows are added.
     */
    public abstract void addSection(ItemFragmentMultimedia.Tipo popularmente);

}
