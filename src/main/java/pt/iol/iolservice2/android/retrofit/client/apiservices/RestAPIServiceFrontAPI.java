/*
 * Declares one Retrofit GET to the relative path "recomended", sending project and mid as query
 * parameters and parsing a JSON list of RecommendedItem.
 */
package pt.iol.iolservice2.android.retrofit.client.apiservices;

import java.util.List;

import pt.iol.iolservice2.android.new_models.RecommendedItem;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface RestAPIServiceFrontAPI {

    @GET("recomended")
    Call<List<RecommendedItem>> getRecommendedItems(@Query("project") String project,
                                                    @Query("mid") String mid);
}
