/*
 * Declares the backend's read-only GET endpoints as a Retrofit interface. They cover the homepage,
 * live channels, program info and episode pages, VOD and channel details, daily schedules and
 * search. Each method returns an unexecuted Retrofit Call, so the caller decides between execute()
 * and enqueue(). Each method also sends a platform query parameter. The relative paths are
 * resolved against the base URL of the Retrofit instance that builds the proxy.
 */
package pt.iol.iolservice2.android.retrofit.client.apiservices;

import com.google.gson.JsonObject;

import java.util.List;

import pt.iol.iolservice2.android.new_models.HomePageContentArrayResponse;
import pt.iol.iolservice2.android.new_models.HomePageContentElem;
import pt.iol.iolservice2.android.new_models.LiveItem;
import pt.iol.iolservice2.android.new_models.Multimedia;
import pt.iol.iolservice2.android.new_models.MultimediaPagination;
import pt.iol.iolservice2.android.new_models.NewProgramDetails;
import pt.iol.iolservice2.android.new_models.NewProgramsGridElems;
import pt.iol.iolservice2.android.new_models.ProgramPagination;
import pt.iol.iolservice2.android.new_models.SearchDetails;
import pt.iol.iolservice2.android.new_models.UltimosGridChannelItem;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface RestAPIServiceTVIPlayerV2 {

  /**
   * Only the homepage request declares explicit Accept and Content-Type headers in this interface;
   * the other methods declare none here.
   */
  @Headers({"Accept: application/json", "Content-Type: application/json; charset=utf-8"})
  @GET("app/homepage") Call<HomePageContentArrayResponse> getHomePrograms(
      @Query("platform") String platform);

  @GET("lives") Call<HomePageContentElem> getLives(@Query("platform") String platform);

  @GET("programas/{programId}/info") Call<NewProgramDetails> getProgramDetails(
      @Path("programId") String programId, @Query("platform") String platform);

  /**
   * page is a primitive int, so a page query value is always present in the URL, starting from
   * whatever numbering the backend uses.
   */
  @GET("programas/{programId}/episodios") Call<MultimediaPagination> getProgramEpisodesPagination(
      @Path("programId") String programId, @Query("page") int page,
      @Query("platform") String platform);

  @GET("programas/{programId}/{listType}") Call<MultimediaPagination> getProgramPaginationAndSeason(
      @Path("programId") String programId, @Path("listType") String listType,
      @Query("page") String page, @Query("query") String typeOfRequest,
      @Query("nTemporada") String seasonNumber, @Query("platform") String platform);

  @GET("vodInfo/{vodId}") Call<Multimedia> getVodDetails(@Path("vodId") String vodId,
      @Query("platform") String platform);

  @GET("channelInfo/{channelId}") Call<LiveItem> getLiveItemInfo(
      @Path("channelId") String channelId, @Query("platform") String platform);

  @GET("programas/todos") Call<NewProgramsGridElems> getProgramasGrid(
      @Query("platform") String platform);

  /**
   * The response body is a bare JSON array, hence a List rather than a wrapper model.
   */
  @GET("channel/todos/ultimos") Call<List<UltimosGridChannelItem>> getUltimosGrid(
      @Query("platform") String platform);

  @GET("channel/{channelId}/ultimos") Call<MultimediaPagination> getUltimosPaginationByChannel(
      @Path("channelId") String channelId, @Query("page") int page,
      @Query("platform") String platform);

  /**
   * Schedule entries come back as raw Gson JsonObjects, so each caller extracts its own fields.
   */
  @GET("emissao/atual") Call<List<JsonObject>> getChannelsPrograms(
      @Query("platform") String platform);

  /**
   * The date string is sent as the data query value unchanged; no format is checked here.
   */
  @GET("emissao/dia/{canal}") Call<List<JsonObject>> getChannelProgramsByDay(
      @Path("canal") String channelId, @Query("data") String date,
      @Query("platform") String platform);

  @GET("search") Call<SearchDetails> getSearchByQuery(@Query("query") String searchField,
      @Query("platform") String platform);

  @GET("search/vod") Call<MultimediaPagination> getSearchVodsPagination(
      @Query("query") String searchField, @Query("page") int page,
      @Query("platform") String platform);

  @GET("search/programas") Call<ProgramPagination> getSearchProgramsPagination(
      @Query("query") String searchField, @Query("page") int page,
      @Query("platform") String platform);
}
