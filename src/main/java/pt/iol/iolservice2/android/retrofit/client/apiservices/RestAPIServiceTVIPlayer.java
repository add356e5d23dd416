package pt.iol.iolservice2.android.retrofit.client.apiservices;

import pt.iol.iolservice2.android.retrofit.models.responses.HomeFeatureList;

import retrofit2.Call;
import retrofit2.http.GET;

/**
 * The v1 player API that APITVIPlayer serves.
 */
public interface RestAPIServiceTVIPlayer {

    @GET("home")
    Call<HomeFeatureList> getHomePrograms();
}
