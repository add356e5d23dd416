package pt.iol.iolservice2.android.retrofit.interceptors;

import com.android.volley.toolbox.HurlStack;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * The backend setting: when the system property backend.url (for example http://127.0.0.1:8080)
 * is set, every request keeps its path and query but goes to that scheme, host and port. Without
 * it, requests go to the app's own URLs.
 */
public class BackendUrlInterceptor implements Interceptor, HurlStack.UrlRewriter {

    private static HttpUrl backend() {
        String url = System.getProperty("backend.url");
        return url == null || url.isEmpty() ? null : HttpUrl.parse(url);
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        HttpUrl backend = backend();
        if (backend == null) {
            return chain.proceed(chain.request());
        }
        HttpUrl url = chain.request().url().newBuilder().scheme(backend.scheme()).host(backend.host()).port(backend.port()).build();
        return chain.proceed(chain.request().newBuilder().url(url).build());
    }

    @Override
    public String rewriteUrl(String originalUrl) {
        HttpUrl backend = backend();
        HttpUrl url = HttpUrl.parse(originalUrl);
        if (backend == null || url == null) {
            return originalUrl;
        }
        return url.newBuilder().scheme(backend.scheme()).host(backend.host()).port(backend.port()).build().toString();
    }
}
