/*
 * Sends account requests to the auth service through RestAPIService: password, Google, social and
 * refresh-token logins, registration, profile update and deletion. The enum constructor builds a
 * Retrofit whose client runs BackendUrlInterceptor and then an interceptor that stamps each
 * request with a Basic Authorization header and a JSON Content-Type. That interceptor picks the
 * credential pair per request from the URL path. getApiService lazily creates and caches the
 * proxy, and each request method builds a new Call and enqueues it, reporting only through the
 * given Callback.
 */
package pt.iol.iolservice2.android.retrofit.client;

import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import pt.iol.iolservice2.android.model.NewUser;
import pt.iol.iolservice2.android.model.User;
import pt.iol.iolservice2.android.retrofit.client.apiservices.RestAPIService;
import pt.iol.iolservice2.android.retrofit.interceptors.BackendUrlInterceptor;
import pt.iol.iolservice2.android.retrofit.models.responses.LoginResponseModel;
import pt.iol.iolservice2.android.retrofit.models.responses.RegisterResponseModel;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The single constant means the interceptor-equipped client and the service proxy are built once
 * and shared app-wide.
 */
public enum AuthAPIClient {

    INSTANCE();

    private static final String BASE_URL = "https://services.example/";

    private static final int NETWORK_READ_WRITE_TIMEOUT_IN_SECONDS = 60;
    private static final int NETWORK_CONNECT_TIMEOUT_IN_SECONDS = 15;

    private final Gson gson;
    private final Retrofit retrofit;

    private RestAPIService apiService;


    AuthAPIClient() {
        gson = new GsonBuilder().create();
        retrofit = createRetrofit(gson);
    }

    public static Retrofit createRetrofit(Gson gson) {
        // This interceptor is added after the builder's BackendUrlInterceptor, so OkHttp runs it
        // second and it sees the request as that interceptor passes it on.
        OkHttpClient client = createHttpClientBuilder()
                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        Request originalRequest = chain.request();
                        final HttpUrl originalHttpUrl = originalRequest.url();
                        final Request.Builder newRequestBuilder = originalRequest.newBuilder();
                        HttpUrl newHttpUrl = originalHttpUrl.newBuilder().build();
                        newRequestBuilder.url(newHttpUrl);
                        // the token endpoint uses its own basic credentials
                        final String secret = (
                                originalHttpUrl.url().getPath().contains("oauth/token") ?
                                        "OAUTH_CLIENT_ID:OAUTH_CLIENT_SECRET" :
                                        "API_CLIENT_ID:API_CLIENT_SECRET");

                        //add the header
                        newRequestBuilder
                                .addHeader("Authorization", "Basic " + Base64.encodeToString(secret.getBytes(), Base64.NO_WRAP))
                                .addHeader("Content-Type", "application/json");

                        // Carries the original verb and body over, so form-encoded token posts and
                        // JSON bodies go out intact.
                        newRequestBuilder.method(originalRequest.method(), originalRequest.body());

                        // Passes the rebuilt request on to the next stage and returns its response
                        // unchanged.
                        return chain.proceed(newRequestBuilder.build());

                    }
                })
                .build();

        return new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();
    }

    public static OkHttpClient.Builder createHttpClientBuilder() {

        OkHttpClient.Builder builder = new OkHttpClient.Builder().addInterceptor(new BackendUrlInterceptor());

        return builder.readTimeout(NETWORK_READ_WRITE_TIMEOUT_IN_SECONDS, TimeUnit.SECONDS)
                .writeTimeout(NETWORK_READ_WRITE_TIMEOUT_IN_SECONDS, TimeUnit.SECONDS)
                .connectTimeout(NETWORK_CONNECT_TIMEOUT_IN_SECONDS, TimeUnit.SECONDS);
    }

    /**
     * Created on first use and cached, so all request methods share one proxy.
     */
    public final RestAPIService getApiService() {
        if (apiService == null) {
            apiService = retrofit.create(RestAPIService.class);
        }

        return apiService;
    }

    /**
     * The access token travels as a query parameter, not a header.
     */
    public void deleteUser2(String accessToken, Callback callback) {
        Call<User> responseCall = getApiService().deleteUser(accessToken);
        responseCall.enqueue(callback);
    }

    /**
     * The grant_type "password" with username and password form fields selects the password grant
     * on oauth/token.
     */
    public void login2(String userName, String password, Callback callback) {
        Call<LoginResponseModel> responseCall = getApiService().login("password", userName, password);
        responseCall.enqueue(callback);
    }

    /**
     * Both social logins send grant_type "social"; the os argument fills the network form field,
     * and the Google variant also sends the access token.
     */
    public void loginGoogle2(String socialToken, String accessToken, String os, Callback callback) {
        Call<LoginResponseModel> responseCall = getApiService().loginGoogle("social", socialToken, accessToken, os);
        responseCall.enqueue(callback);
    }

    public void loginSocial2(String socialToken, String os, Callback callback) {
        Call<LoginResponseModel> responseCall = getApiService().loginSocial("social", socialToken, os);
        responseCall.enqueue(callback);
    }

    /**
     * The grant_type "refresh_token" exchanges the stored refresh token for a new
     * LoginResponseModel.
     */
    public void refreshToken2(String refreshToken, Callback callback) {
        Call<LoginResponseModel> responseCall = getApiService().refreshToken("refresh_token", refreshToken);
        responseCall.enqueue(callback);
    }

    /**
     * The clientId query parameter is the fixed string "OAUTH_CLIENT_ID"; Gson serializes newUser
     * as the JSON body.
     */
    public void register2(NewUser newUser, Callback callback) {
        Call<RegisterResponseModel> responseCall = getApiService().register("OAUTH_CLIENT_ID", newUser);
        responseCall.enqueue(callback);
    }

    public void updateUser2(String accessToken, User user, Callback callback) {
        Call<User> responseCall = getApiService().updateUser(accessToken, user);
        responseCall.enqueue(callback);
    }

}
