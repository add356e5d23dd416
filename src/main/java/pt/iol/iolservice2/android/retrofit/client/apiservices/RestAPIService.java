/*
 * Declares, as one Retrofit interface, the HTTP calls for accounts, OAuth tokens, subscriptions
 * and purchases, user data, and TVI Player media feeds and access rights. Each method maps to one
 * request: annotations fix the verb and path, and parameters become query strings, form fields,
 * path segments, headers or a Gson-serialized body. Retrofit turns the interface into a proxy
 * whose methods return an unstarted Call, parsed with whatever converter the owning Retrofit has.
 * Relative paths resolve against that Retrofit's base URL, while paths starting with "/" resolve
 * from the host root.
 */
package pt.iol.iolservice2.android.retrofit.client.apiservices;

import com.google.gson.JsonObject;

import java.util.List;

import okhttp3.MultipartBody;
import okhttp3.ResponseBody;

import pt.iol.iolservice2.android.model.NewUser;
import pt.iol.iolservice2.android.model.SeasonsDTO;
import pt.iol.iolservice2.android.model.User;
import pt.iol.iolservice2.android.model.Video;
import pt.iol.iolservice2.android.model.store.GoogleSubscription;
import pt.iol.iolservice2.android.model.store.LogUserSubscription;
import pt.iol.iolservice2.android.model.store.ProductSubscription;
import pt.iol.iolservice2.android.retrofit.models.responses.ChannelPopularResponseModel;
import pt.iol.iolservice2.android.retrofit.models.responses.ChannelProgramsResponseModel;
import pt.iol.iolservice2.android.retrofit.models.responses.CheckUserAuthorizationResponseModel;
import pt.iol.iolservice2.android.retrofit.models.responses.HomePopularResponseModel;
import pt.iol.iolservice2.android.retrofit.models.responses.LoginResponseModel;
import pt.iol.iolservice2.android.retrofit.models.responses.MoviesResponseModel;
import pt.iol.iolservice2.android.retrofit.models.responses.PastSubsModel;
import pt.iol.iolservice2.android.retrofit.models.responses.RecoverPasswordResponseModel;
import pt.iol.iolservice2.android.retrofit.models.responses.RegisterResponseModel;
import pt.iol.iolservice2.android.retrofit.models.responses.UpdatePictureResponseModel;
import pt.iol.iolservice2.android.retrofit.models.responses.UserSubscriptionResponseModel;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.PATCH;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface RestAPIService {

    /**
     * The token goes in the query string, and the deleted User comes back parsed from the
     * response.
     */
    @DELETE("user")
    Call<User> deleteUser(@Query("access_token") String accessToken);

    /**
     * FormUrlEncoded sends the fields as an application/x-www-form-urlencoded body. Four methods
     * share POST oauth/token and differ only in the grant_type value and the fields they add.
     */
    @FormUrlEncoded
    @POST("oauth/token")
    Call<LoginResponseModel> login(@Field("grant_type") String grantType,
                                   @Field("username") String userName,
                                   @Field("password") String password);

    /**
     * Same token endpoint as login, but it sends a social token plus a separate access token and
     * the network name instead of credentials.
     */
    @FormUrlEncoded
    @POST("oauth/token")
    Call<LoginResponseModel> loginGoogle(@Field("grant_type") String grantType,
                                         @Field("social_token") String socialToken,
                                         @Field("access_token") String accessToken,
                                         @Field("network") String network);

    /**
     * Like loginGoogle without the access_token field.
     */
    @FormUrlEncoded
    @POST("oauth/token")
    Call<LoginResponseModel> loginSocial(@Field("grant_type") String grantType,
                                         @Field("social_token") String socialToken,
                                         @Field("network") String network);

    /**
     * Both the client id and email go in the query string, and the caller supplies the origin
     * header value for each call.
     */
    @GET("recover/request")
    Call<RecoverPasswordResponseModel> recoverPassword(@Query("clientId") String clientId,
                                                       @Query("email") String email,
                                                       @Header("origin") String origin);

    /**
     * Sends only the grant type and the refresh token; the reply has the same shape as a login.
     */
    @FormUrlEncoded
    @POST("oauth/token")
    Call<LoginResponseModel> refreshToken(@Field("grant_type") String grantType,
                                          @Field("refresh_token") String refreshToken);

    /**
     * The client id travels in the query string and the NewUser object as the JSON body.
     */
    @POST("register")
    Call<RegisterResponseModel> register(@Query("clientId") String clientId,
                                         @Body NewUser newUser);

    /**
     * It is a POST to the same path DELETE and GET use, with the edited User as the body.
     */
    @POST("user")
    Call<User> updateUser(@Query("access_token") String accessToken,
                          @Body User user);

    //<editor-fold desc="PURCHASE CYCLE METHODS">
    @GET("Subscription-Services/subscription/visible")
    Call<List<GoogleSubscription>> getUserSubscriptions(@Query("access_token") String accessToken,
                                                        @Query("userId") String emailP8P);

    /**
     * Gson parses the bare JSON true or false in the response into the Boolean.
     */
    @GET("Subscription-Services/subscription/ativeAndSuspended")
    Call<Boolean> checkIfActiveOrSuspended(@Query("userId") String userId,
                                           @Query("access_token") String accessToken);

    @POST("/user/checkPastSubs")
    Call<PastSubsModel> checkPastSubs(@Query("access_token") String accessToken);

    /**
     * The literal segment 7 is fixed in the path, and the country code fills the last segment,
     * URL-encoded by Retrofit.
     */
    @GET("Subscription-Services/product/active/7/{country}")
    Call<Boolean> getUserAllowSubscription(@Path("country") String countryCode,
                                           @Query("access_token") String accessToken);

    /**
     * Starts a subscription for the posted ProductSubscription; the created state returns as
     * UserSubscriptionResponseModel.
     */
    @POST("Subscription-Services/subscription")
    Call<UserSubscriptionResponseModel> createProductSubscription(@Query("access_token") String accessToken,
                                                                  @Body ProductSubscription body);

    /**
     * The subscription id goes into the path, and the GoogleSubscription body carries the purchase
     * data to confirm.
     */
    @POST("Subscription-Services/subscription/{subscriptionId}/payment/googlepay/confirm")
    Call<UserSubscriptionResponseModel> confirmUserSubscription(@Path("subscriptionId") String subscriptionId,
                                                                @Query("access_token") String accessToken,
                                                                @Body GoogleSubscription body);

    /**
     * Uses PUT, with the cancel reason sent as a query parameter rather than in a body.
     */
    @PUT("Subscription-Services/subscription/{id}/cancel")
    Call<UserSubscriptionResponseModel> cancelUserSubscription(@Path("id") String subscriptionId,
                                                               @Query("access_token") String accessToken,
                                                               @Query("cancelMotive") String cancelMotive);

    /**
     * The subscription id is sent as the whole request body and serialized by the converter, not
     * placed in the path.
     */
    @PATCH("Subscription-Services/subscription/abort")
    Call<UserSubscriptionResponseModel> abortProductSubscription(@Query("access_token") String accessToken,
                                                                 @Body String productSubscriptionId);

    /**
     * Returns the raw ResponseBody, so the caller must read or close it itself.
     */
    @POST("Subscription-Services/app/android/log/create")
    Call<ResponseBody> createUserSubscriptionLog(@Query("access_token") String accessToken,
                                                 @Body LogUserSubscription body);

    //</editor-fold>

    @POST("user/updatePhoto")
    @Multipart
    Call<UpdatePictureResponseModel> updatePicture(@Query("access_token") String accessToken,
                                                   @Part MultipartBody.Part photo);


    /**
     * Same path as deleteUser and updateUser; only the GET verb tells them apart.
     */
    @GET("user")
    Call<User> getUser(@Query("access_token") String accessToken);

    /**
     * Takes no parameters; the country code comes back as an unparsed ResponseBody, which the
     * caller must read and close.
     */
    @GET("getgcc/countrycode")
    Call<ResponseBody> getCountry();

    /**
     * The user id goes in the query string, and the token body is returned raw.
     */
    @GET("matrix")
    Call<ResponseBody> getWMSToken(@Query("userId") String userId);


    //<editor-fold desc="MEDIA ENDPOINTS">

    /**
     * SMARTTOP
     */
    @Headers({"Referer: tviplayer-app-android", "Accept: application/json",
            "Content-Type: application/json; charset=utf-8"})
    @GET
    Call<Void>smartTopEncoded(@Url String url,
                                 @Query("token") String token);

    /**
     * The channel name fills the {canal} path segment, and the response is one object rather than
     * a list.
     */
    @Headers({"Accept: application/json", "Content-Type: application/json; charset=utf-8"})
    @GET("authFeeds/tviplayer/destaques/programas/todos/{canal}")
    Call<ChannelProgramsResponseModel> getChannelProgramsMap(@Path("canal") String channelName);

    /**
     * The entertainment, fiction, information and exclusives lists share the same headers and
     * element type and differ only in the fixed path.
     */
    @Headers({"Accept: application/json", "Content-Type: application/json; charset=utf-8"})
    @GET("authFeeds/tviplayer/destaques/home/prgentretenimento")
    Call<List<ChannelPopularResponseModel>> getEntertainmentList();

    @Headers({"Accept: application/json", "Content-Type: application/json; charset=utf-8"})
    @GET("authFeeds/tviplayer/destaques/home/prgficcao")
    Call<List<ChannelPopularResponseModel>> getFictionList();

    @Headers({"Accept: application/json", "Content-Type: application/json; charset=utf-8"})
    @GET("authFeeds/tviplayer/filmes")
    Call<MoviesResponseModel> getMoviesList();

    @Headers({"Accept: application/json", "Content-Type: application/json; charset=utf-8"})
    @GET("authFeeds/tviplayer/destaques/home/prginformacao")
    Call<List<ChannelPopularResponseModel>> getInformationList();

    @Headers({"Accept: application/json", "Content-Type: application/json; charset=utf-8"})
    @GET("authFeeds/tviplayer/programas/EXCLUSIVOS")
    Call<List<ChannelPopularResponseModel>> getExclusivesList();

    /**
     * Retrofit writes the boolean and int with toString, for example integra=true&page=2, and
     * leaves out any String parameter passed as null.
     */
    @Headers({"Accept: application/json", "Content-Type: application/json; charset=utf-8"})
    @GET("authFeeds/tviplayer/procura")
    Call<List<Video>> searchProgram(@Query("idPrograma") String id, @Query("titulo") String title,
                                    @Query("integra") boolean filterIntegra, @Query("page") int page,
                                    @Query("idTemporada") String season);

    @Headers({"Accept: application/json", "Content-Type: application/json; charset=utf-8"})
    @GET("authFeeds/tviplayer/temporadas?")
    Call<SeasonsDTO> getSeasons(@Query("programaId") String programId);

    /**
     * The current broadcast comes back as generic JsonObject elements, so callers read the fields
     * by name.
     */
    @Headers({"Accept: application/json", "Content-Type: application/json; charset=utf-8"})
    @GET("authFeeds/public/emissao/atual")
    Call<List<JsonObject>> getChannelsPrograms();

    /**
     * The channel fills the path and the date the data query parameter; elements stay untyped
     * JsonObjects.
     */
    @Headers({"Accept: application/json", "Content-Type: application/json; charset=utf-8"})
    @GET("authFeeds/public/emissao/dia/{canal}")
    Call<List<JsonObject>> getChannelProgramsByDay(@Path("canal") String channel,
                                                   @Query("data") String date);
    //</editor-fold>

    @GET("authFeeds/tops/populares")
    @Headers({"Accept: application/json", "Content-Type: application/json; charset=utf-8"})
    Call<List<HomePopularResponseModel>> getHomePopular(@Query("projecto") String project,
                                                        @Query("contentType") String contentType);

    /**
     * It uses the same path prefix as getExclusivesList, with the channel name in place of the
     * fixed EXCLUSIVOS segment.
     */
    @Headers({"Accept: application/json", "Content-Type: application/json; charset=utf-8"})
    @GET("authFeeds/tviplayer/programas/{canal}")
    Call<List<ChannelPopularResponseModel>> getExclusiveChannelPrograms(@Path("canal") String channelName);

    /**
     * The user id goes in a header, while the content id and host go in the query string.
     */
    @GET("direitos/rights/vod")
    @Headers({"Accept: application/json", "Content-Type: application/json; charset=utf-8"})
    Call<CheckUserAuthorizationResponseModel> checkVodUserAccess(@Header("userid") String userId,
                                                                 @Query("id") String channelName,
                                                                 @Query("host") String host);

    /**
     * Same shape as checkVodUserAccess, but it asks about live rights instead of VOD rights.
     */
    @GET("direitos/rights/live")
    @Headers({"Accept: application/json", "Content-Type: application/json; charset=utf-8"})
    Call<CheckUserAuthorizationResponseModel> checkLiveUserAccess(@Header("userid") String userId,
                                                                  @Query("id") String channelName,
                                                                  @Query("host") String host);
}
