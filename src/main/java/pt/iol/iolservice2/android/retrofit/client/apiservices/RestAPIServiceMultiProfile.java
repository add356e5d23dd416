/*
 * Declares the Retrofit calls for viewer profiles, each profile's saved list, continue-watching
 * progress and episode lists. Every method takes the Authorization header value from the caller
 * and sends it exactly as given. Most paths start with "/" and so resolve from the host root of
 * the owning Retrofit. Two methods carry absolute URLs, which replace the base URL entirely.
 * Bodies and replies are JSON, converted by that Retrofit's converter.
 */
package pt.iol.iolservice2.android.retrofit.client.apiservices;

import java.util.List;

import okhttp3.ResponseBody;

import pt.iol.iolservice2.android.new_models.NewEpisodesProgramElems;
import pt.iol.iolservice2.android.retrofit.models.responses.MultiProfilesResponse;
import pt.iol.iolservice2.android.retrofit.models.responses.MyListDTO;
import pt.iol.iolservice2.android.retrofit.models.responses.MyListMultimedia;
import pt.iol.iolservice2.android.retrofit.models.responses.SyncVideoProgressBody;
import pt.iol.iolservice2.android.retrofit.models.responses.VideoProgressResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface RestAPIServiceMultiProfile {

    /**
     * Saving returns the whole updated profile list, not just the saved profile.
     */
    @Headers({"Accept: application/json", "Content-Type: application/json"})
    @POST("/perfis/save")
    Call<List<MultiProfilesResponse>> saveProfile(@Header("Authorization") String authorization, @Body MultiProfilesResponse body);

    @Headers({"Accept: application/json", "Content-Type: application/json"})
    @GET("/perfis/all")
    Call<List<MultiProfilesResponse>> getAllProfiles(@Header("Authorization") String authorization);

    /**
     * The profile id goes in the query string; the remaining profiles come back as a list.
     */
    @Headers({"Accept: application/json", "Content-Type: application/json"})
    @DELETE("/perfis/delete")
    Call<List<MultiProfilesResponse>> deleteProfile(@Header("Authorization") String authorization,
                                                    @Query("id") String profileId);

    /**
     * An absolute URL here ignores the Retrofit base URL, so this request always goes to the
     * player host's v1 path, whatever client builds the proxy.
     */
    @Headers({"Accept: application/json", "Content-Type: application/json"})
    @POST("https://player.example/v1/perfis/{perfilId}/reset-pin")
    Call<ResponseBody> resetPin(@Header("Authorization") String authorization,
                            @Path("perfilId") String id);

    /**
     * The list is chosen by the perfilId query parameter, not by a path segment.
     */
    @Headers({"Accept: application/json", "Content-Type: application/json"})
    @GET("/perfis/minha-lista")
    Call<MyListDTO> getMyList(@Header("Authorization") String authorization,
                              @Query("perfilId") String perfilId);

    /**
     * The id query parameter selects whose progress to fetch.
     */
    @Headers({"Accept: application/json", "Content-Type: application/json"})
    @GET("/cav")
    Call<VideoProgressResponse> getContinueWatching(@Header("Authorization") String authorization,
                                                    @Query("id") String id);

    /**
     * Progress entries go up in one PUT as a JSON array, and the merged progress comes back.
     */
    @Headers({"Accept: application/json", "Content-Type: application/json"})
    @PUT("/cav/sync")
    Call<VideoProgressResponse> syncContinueWatching(@Header("Authorization") String authorization,
                                                     @Body List<SyncVideoProgressBody> videoCurrentProgressList);

    /**
     * Add, delete and clear-all on the saved list share one path and differ by verb and by path
     * suffix; each returns the updated list.
     */
    @Headers({"Accept: application/json", "Content-Type: application/json"})
    @PUT("/perfis/minha-lista")
    Call<MyListDTO> addToMyList(@Header("Authorization") String authorization,
                                @Query("perfilId") String perfilId,
                                @Body MyListMultimedia myListMultimedia);

    @Headers({"Accept: application/json", "Content-Type: application/json"})
    @DELETE("/perfis/minha-lista")
    Call<MyListDTO> deleteFromMyList(@Header("Authorization") String authorization,
                                     @Query("perfilId") String perfilId,
                                     @Query("itemId") String itemId);

    /**
     * The type query parameter limits which entries are removed.
     */
    @Headers({"Accept: application/json", "Content-Type: application/json"})
    @DELETE("/perfis/minha-lista/all")
    Call<MyListDTO> deleteAllFromMyList(@Header("Authorization") String authorization,
                                        @Query("perfilId") String perfilId,
                                        @Query("type") String type);

    /**
     * An absolute URL, so episodes are always fetched from the player v2 host, with the show id in
     * the path.
     */
    @Headers({"Accept: application/json", "Content-Type: application/json"})
    @GET("https://player.example/api/v2/programas/{showId}/episodios")
    Call<NewEpisodesProgramElems> getEpisodes(@Header("Authorization") String authorization,
                                             @Path("showId") String showId);

}
