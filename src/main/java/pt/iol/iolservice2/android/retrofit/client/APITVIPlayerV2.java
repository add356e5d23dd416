/*
 * Gives the app one shared entry point for asynchronous requests to the player v2 API. The enum
 * constructor builds a Gson instance and a Retrofit whose OkHttpClient carries
 * BackendUrlInterceptor and fixed timeouts. getApiService then lazily turns
 * RestAPIServiceTVIPlayerV2 into a Retrofit proxy and caches it. Each load method asks that proxy
 * for a new Call, appends the "android" platform string as the last argument, and enqueues it, so
 * results reach the caller only through the Callback it passed in.
 */
package pt.iol.iolservice2.android.retrofit.client;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import pt.iol.iolservice2.android.retrofit.client.apiservices.RestAPIServiceTVIPlayerV2;
import pt.iol.iolservice2.android.retrofit.interceptors.BackendUrlInterceptor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The single enum constant makes the JVM build this client once, on first use of the class, and
 * hand the same Gson, Retrofit and cached service to every caller.
 */
public enum APITVIPlayerV2 {

    INSTANCE();

    /**
     * Retrofit needs a base URL ending in "/"; a relative endpoint path p then resolves to this
     * URL followed by p.
     */
    private static final String BASE_URL = "https://player.example/api/v2/";
    private static final String ANDROID_PLATFORM = "android";

    /**
     * Applied to both reads and writes, so a stalled response or upload fails after 60 seconds,
     * while opening the connection may take at most 15.
     */
    private static final int NETWORK_READ_WRITE_TIMEOUT_IN_SECONDS = 60;
    private static final int NETWORK_CONNECT_TIMEOUT_IN_SECONDS = 15;

    private final Gson gson;
    private final Retrofit retrofit;

    /**
     * Stays null until the first getApiService call and is reused after that.
     */
    private RestAPIServiceTVIPlayerV2 apiService;


    APITVIPlayerV2() {
        gson = new GsonBuilder().create();
        retrofit = createRetrofit(gson);
    }

    /**
     * Each call builds a fresh OkHttpClient and Retrofit; the constructor calls it once, so the
     * enum holds exactly one of each.
     */
    public static Retrofit createRetrofit(Gson gson) {
        OkHttpClient client = createHttpClientBuilder()
                .build();

        return new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();
    }

    /**
     * Returning the builder rather than a built client lets a caller add interceptors or change
     * settings before build().
     */
    public static OkHttpClient.Builder createHttpClientBuilder() {

        // Added first, so BackendUrlInterceptor runs before any interceptor a caller adds to this
        // builder later.
        OkHttpClient.Builder builder = new OkHttpClient.Builder().addInterceptor(new BackendUrlInterceptor());

        return builder.readTimeout(NETWORK_READ_WRITE_TIMEOUT_IN_SECONDS, TimeUnit.SECONDS)
                .writeTimeout(NETWORK_READ_WRITE_TIMEOUT_IN_SECONDS, TimeUnit.SECONDS)
                .connectTimeout(NETWORK_CONNECT_TIMEOUT_IN_SECONDS, TimeUnit.SECONDS);
    }

    /**
     * The lazy check avoids creating the proxy until a request is actually made.
     */
    public final RestAPIServiceTVIPlayerV2 getApiService() {
        if (apiService == null) {
            apiService = retrofit.create(RestAPIServiceTVIPlayerV2.class);
        }

        return apiService;
    }

    /**
     * A Retrofit Call can be enqueued only once, so every load method builds a new one; enqueue
     * returns at once and the outcome arrives later in the callback's onResponse or onFailure.
     */
    public void loadChannelProgramsByDay(String channel, String date, Callback callback) {
        Call<?> responseCall = getApiService().getChannelProgramsByDay(channel, date, ANDROID_PLATFORM);
        responseCall.enqueue(callback);
    }

    public void loadChannelsPrograms(Callback callback) {
        Call<?> responseCall = getApiService().getChannelsPrograms(ANDROID_PLATFORM);
        responseCall.enqueue(callback);
    }

    public void loadHomePrograms(Callback callback) {
        Call<?> responseCall = getApiService().getHomePrograms(ANDROID_PLATFORM);
        responseCall.enqueue(callback);
    }

    public void loadLiveItemInfo(String channel, Callback callback) {
        Call<?> responseCall = getApiService().getLiveItemInfo(channel, ANDROID_PLATFORM);
        responseCall.enqueue(callback);
    }

    public void loadLives(Callback callback) {
        Call<?> responseCall = getApiService().getLives(ANDROID_PLATFORM);
        responseCall.enqueue(callback);
    }

    public void loadProgramDetails(String idPrograma, Callback callback) {
        Call<?> responseCall = getApiService().getProgramDetails(idPrograma, ANDROID_PLATFORM);
        responseCall.enqueue(callback);
    }

    public void loadProgramEpisodesPagination(String idPrograma, int page, Callback callback) {
        Call<?> responseCall = getApiService().getProgramEpisodesPagination(idPrograma, page, ANDROID_PLATFORM);
        responseCall.enqueue(callback);
    }

    /**
     * All five paging and sorting values are forwarded unchanged as strings, unlike the int page
     * used by the other paginated loads.
     */
    public void loadProgramPaginationAndSeason(String idPrograma, String sort, String direction, String page, String size, Callback callback) {
        Call<?> responseCall = getApiService().getProgramPaginationAndSeason(idPrograma, sort, direction, page, size, ANDROID_PLATFORM);
        responseCall.enqueue(callback);
    }

    public void loadProgramasGrid(Callback callback) {
        Call<?> responseCall = getApiService().getProgramasGrid(ANDROID_PLATFORM);
        responseCall.enqueue(callback);
    }

    public void loadSearchProgramsPagination(String query, int page, Callback callback) {
        Call<?> responseCall = getApiService().getSearchProgramsPagination(query, page, ANDROID_PLATFORM);
        responseCall.enqueue(callback);
    }

    public void loadSearchByQuery(String query, Callback callback) {
        Call<?> responseCall = getApiService().getSearchByQuery(query, ANDROID_PLATFORM);
        responseCall.enqueue(callback);
    }

    public void loadSearchVodsPagination(String query, int page, Callback callback) {
        Call<?> responseCall = getApiService().getSearchVodsPagination(query, page, ANDROID_PLATFORM);
        responseCall.enqueue(callback);
    }

    public void loadUltimosGrid(Callback callback) {
        Call<?> responseCall = getApiService().getUltimosGrid(ANDROID_PLATFORM);
        responseCall.enqueue(callback);
    }

    public void loadUltimosPaginationByChannel(String channel, int page, Callback callback) {
        Call<?> responseCall = getApiService().getUltimosPaginationByChannel(channel, page, ANDROID_PLATFORM);
        responseCall.enqueue(callback);
    }

    public void loadVodDetails(String idVod, Callback callback) {
        Call<?> responseCall = getApiService().getVodDetails(idVod, ANDROID_PLATFORM);
        responseCall.enqueue(callback);
    }

}
