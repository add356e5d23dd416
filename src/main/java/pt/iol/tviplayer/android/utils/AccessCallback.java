/*
 * Receives the answer to a live-channel access check started by Utils.checkAccessWithDialog and
 * decides what comes next. When a context is set, it first closes the progress dialog. It then
 * either calls requestAuthorization, which asks for the live item's details and passes them to a
 * LiveAccessCallback built around this object, or shows the authorization dialog that matches a
 * 403 error code. LiveAccessCallback later reads the context, dialog, finishActivity and showAd
 * values kept here.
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

class AccessCallback implements Callback<CheckUserAuthorizationResponseModel> {
    public final Context context;
    public final ProgressDialog dialog;
    public final String channelId;
    /**
     * Set from the caller's fullScreen flag. When it is true, LiveAccessCallback finishes the
     * calling activity.
     */
    public final boolean finishActivity;
    public final boolean showAd;

    public AccessCallback(Context context, ProgressDialog dialog, String channel, boolean fullScreen, boolean isShowAd) {
        this.context = context;
        this.dialog = dialog;
        this.channelId = channel;
        this.finishActivity = fullScreen;
        this.showAd = isShowAd;
    }

    public final void requestAuthorization() {
        APITVIPlayerV2.INSTANCE.loadLiveItemInfo(this.channelId, new LiveAccessCallback(this));
    }

    @Override
    public void onFailure(Call<CheckUserAuthorizationResponseModel> call, Throwable t) {
        if (context != null) {
            // The context is cast to Activity, so callers must pass one. The dialog is dismissed
            // only while that activity is alive and the dialog is still on screen.
            if(dialog != null && !((Activity)context).isDestroyed() && dialog.isShowing())
                dialog.dismiss();
            // A failed network call for the check still moves on to loading the live item, as do
            // the unrecognised errors below.
            requestAuthorization();
        }
    }

  @Override
  public void onResponse(Call<CheckUserAuthorizationResponseModel> call,
      Response<CheckUserAuthorizationResponseModel> response) {
    try {
      if (context != null) {
        if(dialog != null && !((Activity)context).isDestroyed() && dialog.isShowing())
          dialog.dismiss();
        if (response.isSuccessful() && response.body() != null && response.code() == 200) {
          requestAuthorization();
        } else {
          // Only a 403 with a JSON error body picks a dialog: code "100" gives geoblock0, "101"
          // geoblock1, "200" login, "201" subscribe and "300" block. For example, {"code":"201"}
          // opens the subscribe dialog. Any other code, or a body that fails to parse, falls back
          // to requestAuthorization.
          if (response.code() == 403 && response.errorBody() != null) {
            try {
              JSONObject error = new JSONObject(response.errorBody().string());
              if ("100".equals(error.getString("code"))) {
                Utils.showAuthorizationDialog(context, "geoblock0");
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
      }
    } catch (Exception ex) {

    }
  }
}
