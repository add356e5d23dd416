/*
 * Holds one shared Retrofit client for the public services base URL and exposes asynchronous
 * channel-schedule requests. The enum constant builds Gson, an OkHttp client with a
 * BackendUrlInterceptor and fixed timeouts, and the Retrofit instance once, when the class is
 * initialized. The REST service proxy is created lazily on the first request. Each public method
 * enqueues a call and reports the raw JSON list through the caller's Callback.
 */
package pt.iol.iolservice2.android.retrofit.client;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import pt.iol.iolservice2.android.retrofit.client.apiservices.RestAPIService;
import pt.iol.iolservice2.android.retrofit.interceptors.BackendUrlInterceptor;

import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public enum APIClientPublic {

    INSTANCE;

    private static final int NETWORK_READ_WRITE_TIMEOUT_IN_SECONDS = 60;
    private static final int NETWORK_CONNECT_TIMEOUT_IN_SECONDS = 15;

    private final Gson gson;
    private final Retrofit retrofit;
    /**
     * Lazily created proxy that stays null until the first request goes through getAPIService.
     */
    private RestAPIService apiService = null;

    APIClientPublic() {
        gson = new GsonBuilder().create();
        retrofit = createAPIRetrofit(gson);
    }

    private static Retrofit createAPIRetrofit(Gson gson) {
        OkHttpClient httpClient = createHttpClientBuilder().build();

        return new Retrofit.Builder()
                .baseUrl(APIUrls.BASE_URL)
                .client(httpClient)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();
    }

    private static OkHttpClient.Builder createHttpClientBuilder() {
        // Reads and writes may each take up to 60 seconds, while connecting gives up after 15.
        return new OkHttpClient.Builder().addInterceptor(new BackendUrlInterceptor())
                .readTimeout(NETWORK_READ_WRITE_TIMEOUT_IN_SECONDS, TimeUnit.SECONDS)
                .writeTimeout(NETWORK_READ_WRITE_TIMEOUT_IN_SECONDS, TimeUnit.SECONDS)
                .connectTimeout(NETWORK_CONNECT_TIMEOUT_IN_SECONDS, TimeUnit.SECONDS);
    }

    public void getChannelProgramsByDay(String channelCode, String date, Callback<List<JsonObject>> callback) {
        // enqueue runs the request off the calling thread, so results and failures arrive only
        // through the callback.
        getAPIService().getChannelProgramsByDay(channelCode, date).enqueue(callback);
    }

    public void getChannelsPrograms(Callback<List<JsonObject>> callback) {
        getAPIService().getChannelsPrograms().enqueue(callback);
    }

    private RestAPIService getAPIService() {
        if (apiService == null)
            apiService = retrofit.create(RestAPIService.class);
        return apiService;
    }
}
