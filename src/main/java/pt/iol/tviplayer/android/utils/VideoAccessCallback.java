/*
 * Receives the answer to an on-demand access check started by Utils.checkVodAccess. A 200 answer
 * with a body keeps the progress dialog open and calls requestAuthorization. That call loads the
 * video details into a VideoPlaybackCallback, which reads this object's fields. Other answers
 * close the dialog first, then map a 403 error code to a dialog or fall back to loading the
 * details. A network failure also closes the dialog and loads the details.
 */
package pt.iol.tviplayer.android.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

import org.json.JSONObject;

import pt.iol.iolservice2.android.retrofit.client.APITVIPlayerV2;
import pt.iol.iolservice2.android.retrofit.models.responses.CheckUserAuthorizationResponseModel;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class VideoAccessCallback implements Callback<CheckUserAuthorizationResponseModel> {

    public final ProgressDialog dialog;
    public final Context context;
    public final String productId;
    public final String contentId;
    public final boolean showAd;
    /**
     * autoPlay and fullScreen go into the player intent as AUTO_PLAY and IS_FULLSCREEN. showAd
     * decides whether an interstitial may come first.
     */
    public final boolean fullScreen;
    public final boolean autoPlay;

    public VideoAccessCallback(ProgressDialog dialog, Context context, String productId, String contentId, boolean autoPlay, boolean fullScreen, boolean showAd) {
        this.dialog = dialog;
        this.context = context;
        this.productId = productId;
        this.contentId = contentId;
        this.showAd = showAd;
        this.autoPlay = autoPlay;
        this.fullScreen = fullScreen;
    }

    /**
     * The details are always loaded by contentId. The answer's outcome decides only the dialog,
     * not whether this request is sent.
     */
    public final void requestAuthorization() {
        APITVIPlayerV2.INSTANCE.loadVodDetails(this.contentId, new VideoPlaybackCallback(this));
    }

    @Override
    public void onFailure(Call<CheckUserAuthorizationResponseModel> call, Throwable t) {
        if (context != null) {
            if(dialog != null && ((Activity)context) != null && !((Activity)context).isDestroyed() && dialog.isShowing())
                dialog.dismiss();
            requestAuthorization();
        }
    }

    @Override
    public void onResponse(Call<CheckUserAuthorizationResponseModel> call, Response<CheckUserAuthorizationResponseModel> response) {
      // Any exception thrown while handling the answer ends the callback with no further action.
      try {
        // The dialog stays up on success. VideoAdCallback or Utils.startActivitySafely closes it
        // later on the playback path.
        if (response.isSuccessful() && response.body() != null && response.code() == 200) {
          requestAuthorization();
        } else {
          if(dialog != null && ((Activity)context) != null && !((Activity)context).isDestroyed() && dialog.isShowing())
            dialog.dismiss();
          // Code "100" goes through showGeoblockDialog with the product id, so the message can
          // depend on the product. "101", "200", "201" and "300" map to geoblock1, login,
          // subscribe and block. Other codes, or an unreadable body, load the details instead.
          if (response.code() == 403 && response.errorBody() != null) {
            try {
              JSONObject error = new JSONObject(response.errorBody().string());
              if ("100".equals(error.getString("code"))) {
                Utils.showGeoblockDialog(context, "geoblock0", (productId == null ? "" : productId));
              } else if ("101".equals(error.getString("code"))) {
                Utils.showAuthorizationDialog(context, "geoblock1");
              } else if ("200".equals(error.getString("code"))) {
                Utils.showAuthorizationDialog(context, "login");
              } else if ("201".equals(error.getString("code"))) {
                Utils.showAuthorizationDialog(context, "subscribe");
              } else if ("300".equals(error.getString("code"))) {
                Utils.showAuthorizationDialog(context, "block");
              } else {
                requestAuthorization();
              }
            } catch (Exception ex) {
              requestAuthorization();
            }
          } else {
            requestAuthorization();
          }
        }
      } catch (Exception e){
      }
    }
}
