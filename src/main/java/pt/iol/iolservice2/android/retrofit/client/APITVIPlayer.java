/*
 * Holds one shared Retrofit client for the TVI player v1 API, currently exposing the home-programs
 * request. The enum constant builds Gson, an OkHttp client with a BackendUrlInterceptor and
 * 60/15-second timeouts, and Retrofit once, when the class is initialized. The service proxy is
 * created on first use, and each request is enqueued asynchronously with its result delivered to
 * the caller's Callback.
 */
package pt.iol.iolservice2.android.retrofit.client;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import pt.iol.iolservice2.android.retrofit.client.apiservices.RestAPIServiceTVIPlayer;
import pt.iol.iolservice2.android.retrofit.interceptors.BackendUrlInterceptor;
import pt.iol.iolservice2.android.retrofit.models.responses.HomeFeatureList;

import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public enum APITVIPlayer {

    INSTANCE;

    private static final int NETWORK_READ_WRITE_TIMEOUT_IN_SECONDS = 60;
    private static final int NETWORK_CONNECT_TIMEOUT_IN_SECONDS = 15;

    private final Gson gson;
    private final Retrofit retrofit;
    private RestAPIServiceTVIPlayer apiService = null;

    APITVIPlayer() {
        gson = new GsonBuilder().create();
        retrofit = createAPIRetrofit(gson);
    }

    private static Retrofit createAPIRetrofit(Gson gson) {
        OkHttpClient httpClient = createHttpClientBuilder().build();

        // Relative paths resolve against the v1 player base, so this client does not reach the v2
        // or profile URLs.
        return new Retrofit.Builder()
                .baseUrl(APIUrls.BASE_TVIPLAYER_URL)
                .client(httpClient)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();
    }

    private static OkHttpClient.Builder createHttpClientBuilder() {
        return new OkHttpClient.Builder().addInterceptor(new BackendUrlInterceptor())
                .readTimeout(NETWORK_READ_WRITE_TIMEOUT_IN_SECONDS, TimeUnit.SECONDS)
                .writeTimeout(NETWORK_READ_WRITE_TIMEOUT_IN_SECONDS, TimeUnit.SECONDS)
                .connectTimeout(NETWORK_CONNECT_TIMEOUT_IN_SECONDS, TimeUnit.SECONDS);
    }

    public void getHomePrograms(Callback<HomeFeatureList> callback) {
        // Gson converts the response body into a HomeFeatureList before it reaches the callback.
        getAPIService().getHomePrograms().enqueue(callback);
    }

    private RestAPIServiceTVIPlayer getAPIService() {
        if (apiService == null)
            apiService = retrofit.create(RestAPIServiceTVIPlayer.class);
        return apiService;
    }
}
