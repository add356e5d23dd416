/*
 * Provides a process-wide Retrofit client, held by the single enum constant, for the
 * recommendations endpoint. It uses the same timeouts as the other clients but only the URL
 * interceptor, with no credentials interceptor. The service proxy is created on the first call to
 * getApiService and reused afterwards.
 */
package pt.iol.iolservice2.android.retrofit.client;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import pt.iol.iolservice2.android.retrofit.client.apiservices.RestAPIServiceFrontAPI;
import pt.iol.iolservice2.android.retrofit.interceptors.BackendUrlInterceptor;

import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public enum APIFrontAPI {
    INSTANCE;
    private static final int NETWORK_CONNECT_TIMEOUT_IN_SECONDS = 15;
    private static final int NETWORK_READ_WRITE_TIMEOUT_IN_SECONDS = 60;
    private final Gson gson = new GsonBuilder().create();
    /**
     * Relies on gson being declared first, because instance fields initialise in the order
     * written.
     */
    private final Retrofit retrofit = createRetrofit(this.gson);
    private RestAPIServiceFrontAPI apiService;

    public static APIFrontAPI[] getInstances() {
        // Returns a new array on each call, holding only INSTANCE.
        return new APIFrontAPI[]{INSTANCE};
    }

    public static Retrofit createRetrofit(Gson gson) {
        return new Retrofit.Builder().baseUrl("https://frontend.example/api/v1/").client(createHttpClientBuilder().build()).addConverterFactory(GsonConverterFactory.create(gson)).build();
    }

    public static OkHttpClient.Builder createHttpClientBuilder() {
        // No authentication interceptor is added here, so requests carry only what the service
        // interface and BackendUrlInterceptor put on them.
        return new OkHttpClient.Builder().addInterceptor(new BackendUrlInterceptor()).readTimeout(NETWORK_READ_WRITE_TIMEOUT_IN_SECONDS, TimeUnit.SECONDS).writeTimeout(NETWORK_READ_WRITE_TIMEOUT_IN_SECONDS, TimeUnit.SECONDS).connectTimeout(NETWORK_CONNECT_TIMEOUT_IN_SECONDS, TimeUnit.SECONDS);
    }

    public final RestAPIServiceFrontAPI getApiService() {
        if (this.apiService == null) {
            this.apiService = this.retrofit.create(RestAPIServiceFrontAPI.class);
        }
        return this.apiService;
    }

    public void getRecommendedItems2(String itemId, Callback callback) {
        // A fixed site identifier is passed as the first argument; only the item id comes from the
        // caller.
        getApiService().getRecommendedItems("tviplayer", itemId).enqueue(callback);
    }
}
