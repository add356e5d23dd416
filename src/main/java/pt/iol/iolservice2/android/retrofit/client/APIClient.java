/*
 * Provides one process-wide Retrofit client, held by the single enum constant, for account,
 * subscription and access-check endpoints. Gson and Retrofit are built when INSTANCE is
 * initialised, and getApiService creates the RestAPIService proxy on first use. Every method
 * ending in 2 forwards its arguments to that proxy and enqueues the call, so it returns at once
 * and the result arrives through the given Callback. Requests pass through a URL interceptor and
 * then a Basic-auth interceptor, with a 15-second connect timeout and 60-second read and write
 * timeouts.
 */
package pt.iol.iolservice2.android.retrofit.client;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.concurrent.TimeUnit;

import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;

import pt.iol.iolservice2.android.model.store.GoogleSubscription;
import pt.iol.iolservice2.android.model.store.LogUserSubscription;
import pt.iol.iolservice2.android.model.store.ProductSubscription;
import pt.iol.iolservice2.android.retrofit.client.apiservices.RestAPIService;
import pt.iol.iolservice2.android.retrofit.interceptors.BackendUrlInterceptor;
import pt.iol.iolservice2.android.retrofit.interceptors.BasicAuthInterceptor;

import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public enum APIClient {
    INSTANCE;
    /**
     * These are compile-time constants, so they can be read while INSTANCE is still being built. A
     * non-constant static field would not yet be set at that point.
     */
    private static final int NETWORK_CONNECT_TIMEOUT_IN_SECONDS = 15;
    private static final int NETWORK_READ_WRITE_TIMEOUT_IN_SECONDS = 60;
    private final Gson gson = new GsonBuilder().create();
    /**
     * Instance fields initialise in the order written, so gson must stay above this line. If the
     * two were swapped, createRetrofit would receive null.
     */
    private final Retrofit retrofit = createRetrofit(gson);
    private RestAPIService apiService;

    /**
     * Returns a new one-element array on every call, holding only INSTANCE.
     */
    public static APIClient[] getInstances() {
        return new APIClient[]{INSTANCE};
    }

    public static Retrofit createRetrofit(Gson gson) {
        OkHttpClient httpClient = createHttpClientBuilder().build();
        // Retrofit rejects a base URL that does not end in "/". Relative endpoint paths from the
        // service interface are resolved against this one.
        return new Retrofit.Builder().baseUrl("https://api.example/").client(httpClient).addConverterFactory(GsonConverterFactory.create(gson)).build();
    }

    public static OkHttpClient.Builder createHttpClientBuilder() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder().addInterceptor(new BackendUrlInterceptor());
        // OkHttp builder methods return the same builder, so builder and clientBuilder are one
        // object, and both interceptors end up on it.
        OkHttpClient.Builder clientBuilder = builder.readTimeout(NETWORK_READ_WRITE_TIMEOUT_IN_SECONDS, TimeUnit.SECONDS).writeTimeout(NETWORK_READ_WRITE_TIMEOUT_IN_SECONDS, TimeUnit.SECONDS).connectTimeout(NETWORK_CONNECT_TIMEOUT_IN_SECONDS, TimeUnit.SECONDS);
        // Added after BackendUrlInterceptor. Application interceptors run in the order they are
        // added, so this one sees each request after the URL interceptor has handled it.
        clientBuilder.interceptors().add(new BasicAuthInterceptor("androidtviplayer", "YOUR_API_PASSWORD"));
        return clientBuilder;
    }

    public void abortProductSubscription2(String token, ProductSubscription productSubscription, Callback callback) {
        // Only the subscription id is taken from the ProductSubscription; its other fields are not
        // sent by this call.
        getApiService().abortProductSubscription(token, productSubscription.getSubscriptionId()).enqueue(callback);
    }

    public void cancelUserSubscription2(String token, String id, String content, Callback callback) {
        // The service method receives id first, then token, then content, which is a different
        // order from this wrapper's parameters.
        getApiService().cancelUserSubscription(id, token, content).enqueue(callback);
    }

    public void checkIfActiveOrSuspended2(String token, String id, Callback callback) {
        getApiService().checkIfActiveOrSuspended(token, id).enqueue(callback);
    }

    public void checkLiveUserAccess2(String token, String id, Callback callback) {
        // A fixed client name is passed as the third argument, and checkVodUserAccess2 does the
        // same; only the token and id come from the caller.
        getApiService().checkLiveUserAccess(token, id, "androidtviplayer").enqueue(callback);
    }

    public void checkVodUserAccess2(String token, String id, Callback callback) {
        getApiService().checkVodUserAccess(token, id, "androidtviplayer").enqueue(callback);
    }

    public void confirmUserSubscription2(String token, String id, GoogleSubscription googleSubscription, Callback callback) {
        getApiService().confirmUserSubscription(token, id, googleSubscription).enqueue(callback);
    }

    public void createProductSubscription2(String token, ProductSubscription productSubscription, Callback callback) {
        getApiService().createProductSubscription(token, productSubscription).enqueue(callback);
    }

    public void createUserSubscriptionLog2(String token, LogUserSubscription logUserSubscription, Callback callback) {
        getApiService().createUserSubscriptionLog(token, logUserSubscription).enqueue(callback);
    }

    public final RestAPIService getApiService() {
        // The proxy is created only on the first call and reused after that.
        if (this.apiService == null) {
            this.apiService = this.retrofit.create(RestAPIService.class);
        }
        return this.apiService;
    }

    public void getCountry2(Callback callback) {
        getApiService().getCountry().enqueue(callback);
    }

    public void getUser2(String token, Callback callback) {
        getApiService().getUser(token).enqueue(callback);
    }

    public void getUserAllowSubscription2(String id, String token, Callback callback) {
        // The wrapper takes id before token but passes token first to the service method.
        getApiService().getUserAllowSubscription(token, id).enqueue(callback);
    }

    public void getUserSubscriptions2(String token, String id, Callback callback) {
        getApiService().getUserSubscriptions(token, id).enqueue(callback);
    }

    public void getWMSToken2(String token, Callback callback) {
        getApiService().getWMSToken(token).enqueue(callback);
    }

    public void recoverPassword2(String email, Callback callback) {
        // A fixed client identifier and a fixed return address are sent with the email; only the
        // email comes from the caller.
        getApiService().recoverPassword("YOUR_CLIENT_ID", email, "https://player.example").enqueue(callback);
    }

    public void smartTopEncoded2(String encodedData, Callback callback) {
        // The first argument is a fixed absolute address rather than a path relative to the base
        // URL; only the encoded data comes from the caller.
        getApiService().smartTopEncoded("https://popular.example/default/mais-vistos-producer", encodedData).enqueue(callback);
    }

    public void updatePicture2(String token, MultipartBody.Part part, Callback callback) {
        getApiService().updatePicture(token, part).enqueue(callback);
    }
}
