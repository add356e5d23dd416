/*
 * Wraps a Retrofit client for profile, my-list and watch-progress endpoints. Each instance builds
 * its Gson and Retrofit in the constructor, getInstance lazily creates one shared static instance,
 * and getApiService creates the service proxy on first use. Every wrapper forwards its arguments
 * to that proxy and enqueues the call, so results come back through the Callback. Requests pass
 * through a URL interceptor and then an HTTP logging interceptor.
 */
package pt.iol.iolservice2.android.retrofit.client;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import pt.iol.iolservice2.android.retrofit.client.apiservices.RestAPIServiceMultiProfile;
import pt.iol.iolservice2.android.retrofit.interceptors.BackendUrlInterceptor;
import pt.iol.iolservice2.android.retrofit.models.responses.MultiProfilesResponse;
import pt.iol.iolservice2.android.retrofit.models.responses.MyListMultimedia;
import pt.iol.iolservice2.android.retrofit.models.responses.SyncVideoProgressBody;
import pt.iol.iolservice2.android.retrofit.models.responses.VideoProgressResponse;

import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;

public class APIMultiProfileClient {
    /**
     * This static field is public and assignable. getInstance creates a new client only while the
     * field is null.
     */
    public static APIMultiProfileClient instance;
    public final Retrofit retrofit;
    public final Gson gson;
    public RestAPIServiceMultiProfile apiService;

    /**
     * The constructor is public, so callers can also build separate clients, each with its own
     * Retrofit and HTTP client, besides the shared one from getInstance.
     */
    public APIMultiProfileClient() {
        Gson builtGson = new GsonBuilder().create();
        this.gson = builtGson;
        this.retrofit = createRetrofit(builtGson);
    }

    public static Retrofit createRetrofit(Gson gson) {
        return new Retrofit.Builder().baseUrl("https://profiles.example/").client(createHttpClientBuilder().build()).addConverterFactory(GsonConverterFactory.create(gson)).build();
    }

    public static OkHttpClient.Builder createHttpClientBuilder() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder().addInterceptor(new BackendUrlInterceptor());
        // Same limits as the other clients: 15 seconds to connect, 60 seconds to read and to
        // write.
        builder.connectTimeout(15, TimeUnit.SECONDS);
        builder.readTimeout(60, TimeUnit.SECONDS);
        builder.writeTimeout(60, TimeUnit.SECONDS);
        // BASIC level logs request and response lines (method, URL, status code, timing) but not
        // headers or bodies. Since it is added after BackendUrlInterceptor, it logs each request
        // as that interceptor leaves it.
        HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor();
        httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);
        builder.addInterceptor(httpLoggingInterceptor);
        return builder;
    }

    public static APIMultiProfileClient getInstance() {
        if (instance == null) {
            instance = new APIMultiProfileClient();
        }
        return instance;
    }

    public void addToMyList2(String profileId, Callback callback, String authToken, MyListMultimedia myListMultimedia) {
        // The callback sits second in this wrapper's parameters but is used only for enqueue. The
        // service method receives profile id, token and item, in that order.
        getApiService().addToMyList(profileId, authToken, myListMultimedia).enqueue(callback);
    }

    public void deleteAllFromMyList2(String profileId, Callback callback, String authToken, String contentType) {
        // The content type string is passed through unchanged, along with the profile id and
        // token.
        getApiService().deleteAllFromMyList(profileId, authToken, contentType).enqueue(callback);
    }

    public void deleteFromMyList2(String profileId, Callback callback, String authToken, String videoId) {
        getApiService().deleteFromMyList(profileId, authToken, videoId).enqueue(callback);
    }

    public void deleteProfile2(String profileId, String authToken, Callback callback) {
        getApiService().deleteProfile(profileId, authToken).enqueue(callback);
    }

    public void getAllProfiles2(String authToken, Callback callback) {
        getApiService().getAllProfiles(authToken).enqueue(callback);
    }

    public RestAPIServiceMultiProfile getApiService() {
        if (this.apiService == null) {
            this.apiService = this.retrofit.create(RestAPIServiceMultiProfile.class);
        }
        return this.apiService;
    }

    public void getContinueWatching2(String profileId, Callback callback, String authToken) {
        getApiService().getContinueWatching(profileId, authToken).enqueue(callback);
    }

    public void getEpisodes2(String videoId, String authToken, Callback callback) {
        // Takes a video id, not a profile id, together with the token.
        getApiService().getEpisodes(videoId, authToken).enqueue(callback);
    }

    public void getMyList2(String profileId, Callback callback, String authToken) {
        getApiService().getMyList(profileId, authToken).enqueue(callback);
    }

    public void resetPin2(String videoId, String authToken, Callback callback) {
        // Despite the parameter name, the first value passed to resetPin is whatever string the
        // caller supplies as videoId, followed by the token.
        getApiService().resetPin(videoId, authToken).enqueue(callback);
    }

    public void saveProfile2(String profileId, MultiProfilesResponse multiProfilesResponse, Callback callback) {
        // No auth token is sent here, unlike most wrappers in this class; only the profile id and
        // the profile object go to the service.
        getApiService().saveProfile(profileId, multiProfilesResponse).enqueue(callback);
    }

    public void syncContinueWatching(String profileId, Callback<VideoProgressResponse> callback, @Body List<SyncVideoProgressBody> bodyList) {
        // Sends no token, only the profile id and the list as given. This is the only wrapper here
        // with a typed Callback.
        getApiService().syncContinueWatching(profileId, bodyList).enqueue(callback);
    }
}
