/*
 * Sends the app's HTTP requests through one shared Volley queue and hands each parsed answer to a
 * listener. The constructor, normally reached through getInstance, builds the queue over a disk
 * cache and a URL-rewriting network stack and starts it. Every request then goes through
 * addToQueue, which logs its headers and sets a retry policy. Most builders make a MyObjectRequest
 * whose success callback runs a JSON parser and whose error callback logs through logError and
 * reports null or an error to the listener. The context, the instance and the queue are static, so
 * all callers share them.
 */
package pt.iol.iolservice2.android;

import android.content.Context;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pt.iol.iolservice2.android.listeners.AppControlListener;
import pt.iol.iolservice2.android.listeners.ArtigoListener;
import pt.iol.iolservice2.android.listeners.DestaquesListener;
import pt.iol.iolservice2.android.listeners.UserListener;
import pt.iol.iolservice2.android.listeners.nos_login.SubscribedChannelsListener;
import pt.iol.iolservice2.android.listeners.nos_login.TokenInfoListener;
import pt.iol.iolservice2.android.listeners.tvi.CanaisEmissaoListener;
import pt.iol.iolservice2.android.listeners.tvi.ProgramasListener;
import pt.iol.iolservice2.android.model.AppControl;
import pt.iol.iolservice2.android.model.tvi.CanalEmissao;
import pt.iol.iolservice2.android.model.tvi.Programa;
import pt.iol.iolservice2.android.parsers.JSONParser;
import pt.iol.iolservice2.android.parsers.JSONParserAppControl;
import pt.iol.iolservice2.android.parsers.JSONParserArtigo;
import pt.iol.iolservice2.android.parsers.JSONParserDestaques;
import pt.iol.iolservice2.android.parsers.JSONParserNOSTokenInfo;
import pt.iol.iolservice2.android.parsers.JSONParserUser;
import pt.iol.iolservice2.android.parsers.tvi.JSONParserCanalEmissao;
import pt.iol.iolservice2.android.parsers.tvi.JSONParserPrograma;
import pt.iol.iolservice2.android.requests.MyObjectRequest;
import pt.iol.iolservice2.android.requests.NosIOLLoginPostRequest;
import pt.iol.iolservice2.android.retrofit.interceptors.BackendUrlInterceptor;

public class IOLService2Volley {
    /**
     * Shared by every instance and overwritten by each construction; the request builders pass it
     * to MyObjectRequest and read resources from it.
     */
    public static Context context;
    /**
     * The single instance handed out by getInstance.
     */
    public static IOLService2Volley instance;
    /**
     * The one queue every request is added to; running the constructor again replaces it for all
     * callers.
     */
    public static RequestQueue requestQueue;

    public IOLService2Volley(Context appContext) {
        // Set before the cache is built, because the cache directory is read from this context.
        context = appContext;
        DiskBasedCache diskBasedCache = new DiskBasedCache(context.getCacheDir(), 16777216); // 16 MB
        // The URL rewriter sends every request to the backend setting when it is set.
        BasicNetwork network = new BasicNetwork(new HurlStack(new BackendUrlInterceptor()));
        requestQueue = new RequestQueue(diskBasedCache, network);
        // A RequestQueue built by hand does no work until started; without this call queued
        // requests would never be sent.
        requestQueue.start();
    }

    //-----------------------------------------------------------------------------------
    // getInstance

    public static IOLService2Volley getInstance(Context context) {
        // Only the first caller's context is used; once the instance exists, later context
        // arguments are ignored.
        if (instance == null) {
            instance = new IOLService2Volley(context);
        }
        return instance;
    }

    //-----------------------------------------------------------------------------------
    // Basic Get Request

    public void sendRequest(URLService urlService) {
        String url = urlService.getUrl();
        // Both listeners are null, so the answer and any error are dropped and this only fires the
        // GET.
        StringRequest request = new StringRequest(Request.Method.GET, url, null, null);
        addToQueue(request);
    }

    //-----------------------------------------------------------------------------------
    // Common requests and configuration
    public final void addToQueue(Request<?> request) {
        // A null request skips the header log and the retry policy.
        if (request != null) {
            // Headers are read here before queueing, so getHeaders runs once now and again when
            // Volley sends the request.
            logHeaders(request);
            // Each attempt starts with a 5000 ms timeout; Volley's DefaultRetryPolicy retries up
            // to its default count and grows the timeout by the default backoff multiplier on each
            // retry.
            request.setRetryPolicy(new DefaultRetryPolicy(
                    5 * 1000,
                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        }
        // With no queue yet the request is dropped without any report.
        if (requestQueue != null) {
            requestQueue.add(request);
        }
    }

    //-----------------------------------------------------------------------------------
    // Public methods for fetching data

    public void fetchAppControl(String appVersion, AppControlListener listener) {
        // The URL is built from appVersion alone; see requestAppControl.
        requestAppControl(appVersion, listener);
    }

    /**
     * Make a GET request and return a parsed object from JSON
     */
    public void fetchDestaques(URLService urlServiceGetDestaques, DestaquesListener listener) {
        requestDestaques(urlServiceGetDestaques.getUrl(), listener);
    }

    /**
     * Make a GET request and return a parsed object from JSON
     */
    public void fetchCanaisEmissao(URLService urlServiceGetCanaisEmissao, CanaisEmissaoListener listener) {
        // getUrl is called twice here, and URLService.getUrl logs the URL on each call.
        Log.w("IOLService2Volley", "Canal emissão URL: " + urlServiceGetCanaisEmissao.getUrl());
        requestCanaisEmissao(urlServiceGetCanaisEmissao.getUrl(), listener);
    }

    /**
     * Make a GET request and return a parsed object from JSON
     */
    public void fetchProgramas(URLService urlServiceGetProgramas, ProgramasListener listener) {
        requestProgramas(urlServiceGetProgramas.getUrl(), listener);
    }

    /**
     * The one article that the URL points at; an error or an answer without it gives null.
     */
    public void addRequest(URLService urlService, final ArtigoListener listener) {
        addToQueue(new MyObjectRequest(context, urlService.getUrl(), null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                listener.getArtigo(new JSONParserArtigo(response).parseOne());
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The error is logged first, then the listener gets null, the same value it gets
                // for an answer without an article.
                logError(error);
                listener.getArtigo(null);
            }
        }));
    }

    //-----------------------------------------------------------------------------------
    // Operator (NOS) login: token info and channel subscription from the operator, then the user

    public void addRequest(String url, final TokenInfoListener listener) {
        addToQueue(new MyObjectRequest(context, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Whatever parseOne gives is passed on unchanged; an error gives null after
                // logging.
                listener.getTokenInfo(new JSONParserNOSTokenInfo(response).parseOne());
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                logError(error);
                listener.getTokenInfo(null);
            }
        }));
    }

    /**
     * The channel is subscribed when the operator answers with it; an error gives null.
     */
    public void addRequest(String url, final SubscribedChannelsListener listener) {
        addToQueue(new MyObjectRequest(context, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Three outcomes: a non-empty object gives true, an empty object {} or a null body
                // gives false, and an error gives null, so the listener's parameter must accept
                // null.
                listener.getsubscribedChannels(response != null && response.length() > 0);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                logError(error);
                listener.getsubscribedChannels(null);
            }
        }));
    }

    /**
     * Posts the operator's user fields to the users service and answers with the IOL user, or
     * with the error.
     */
    public void nosIOLRequest(Map<String, String> params, final UserListener listener) {
        // The target URL is the usersocial string resource; the body fields are added below,
        // before queueing.
        NosIOLLoginPostRequest request = new NosIOLLoginPostRequest(context, context.getString(R$string.usersocial), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // A body that is not a JSON object lands in the catch and gives the generic
                    // OTHER error instead of a user.
                    listener.getUser(new JSONParserUser(new JSONObject(response)).getUser(), null);
                } catch (JSONException e) {
                    listener.getUser(null, new UserError(UserError.OTHER));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                logError(error);
                // UserError.OTHER(error) maps the Volley error; a null result falls back to the
                // generic OTHER error, so the listener always gets a non-null error on failure.
                UserError userError = UserError.OTHER(error);
                listener.getUser(null, userError != null ? userError : new UserError(UserError.OTHER));
            }
        });
        // Every map entry becomes a body field, and all of them are added before addToQueue, since
        // a started queue may send the request at once.
        for (Map.Entry<String, String> param : params.entrySet()) {
            request.addBodyMessageField(param.getKey(), param.getValue());
        }
        addToQueue(request);
    }

    //-----------------------------------------------------------------------------------
    // Cache and Cancel methods

    public void clearCache() {
        try {
            // Checking both the queue and its cache makes this do nothing before construction;
            // only NegativeArraySizeException is caught, and any other exception reaches the
            // caller.
            if (requestQueue != null && requestQueue.getCache() != null) requestQueue.getCache().clear();
        } catch (NegativeArraySizeException exception) {
            // failure to clear the cache is ignored
        }
    }

    public void cancelAll() {
        // The cache is cleared first; then only requests whose tag is this string are cancelled,
        // and requests with another tag or none keep running.
        clearCache();
        if (requestQueue != null) {
            requestQueue.cancelAll("IOLService2Volley");
        }
    }

    //-----------------------------------------------------------------------------------
    // Request Methods

    public final void requestAppControl(String appVersion, final AppControlListener listener) {

        URLService url = new URLService();
        url.setAppControlUrl(appVersion);
        // Unlike the other builders, this uses the MyObjectRequest constructor without a context,
        // and its URL comes from setAppControlUrl rather than a resource.
        MyObjectRequest jsonObjectRequest = new MyObjectRequest(url.getUrl(), null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // A null listener still sends the request; the answer is just dropped.
                if (listener != null) {
                    AppControl appControl = new JSONParserAppControl().parse(response);
                    listener.onAppControlReceived(appControl);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                logError(error);
                if (listener != null) listener.onError();
            }
        });
        addToQueue(jsonObjectRequest);
    }

    public final void requestCanaisEmissao(String url, final CanaisEmissaoListener listener) {
        MyObjectRequest jsonObjectRequest = new MyObjectRequest(context, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                JSONParser<CanalEmissao> parser = new JSONParserCanalEmissao(response);
                // The parsed list goes to the listener as is, empty or not; only an error gives
                // null.
                List<CanalEmissao> list = parser.parseList();
                listener.onChannelsLoaded(list);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                logError(error);
                if (listener != null) listener.onChannelsLoaded(null);
            }
        });

        addToQueue(jsonObjectRequest);
    }

    public final void requestDestaques(String url, final DestaquesListener listener) {

        MyObjectRequest jsonObjectRequest = new MyObjectRequest(context, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // An empty list becomes null, so the listener gets null both for no destaques and
                // for a failed request.
                List list = new JSONParserDestaques(response).parseList();
                if (!list.isEmpty()) {
                    listener.onDestaquesLoaded(list);
                } else {
                    listener.onDestaquesLoaded(null);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                logError(error);
                if (listener != null) listener.onDestaquesLoaded(null);
            }
        });

        addToQueue(jsonObjectRequest);
    }

    public final void requestProgramas(String url, final ProgramasListener listener) {
        MyObjectRequest jsonObjectRequest = new MyObjectRequest(context, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                JSONParser<Programa> parser = new JSONParserPrograma(response);
                List<Programa> list = parser.parseList();
                // As with channels, the parsed list is passed as is; only an error gives null.
                listener.onProgramsLoaded(list);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                logError(error);
                if (listener != null) listener.onProgramsLoaded(null);
            }
        });
        addToQueue(jsonObjectRequest);
    }

    //-----------------------------------------------------------------------------------
    // Utils

    public final String getStringOrNull(JSONObject json, String key) {
        try {
            // A missing key, or any other JSONException from getString, gives null instead of
            // throwing; logError uses this to read optional error fields.
            return json.getString(key);
        } catch (JSONException exception) {
        }
        return null;
    }

    /**
     * The image at url, asked in the given width: "url/width".
     */
    public static String getImageUrl(Context context, String url, int width) {
        // The width is always appended, even 0: ("img/a", 0) gives "img/a/0". The context is not
        // read.
        return url + "/" + width;
    }

    public static String formatPath(Context context, String key, int number) {
        // Example: ("news", 2) gives "news/2". ("news", 0) stays "news". The context is not read.
        String path = key;
        if (number != 0) path = path + "/" + number;
        return path;
    }

    //-----------------------------------------------------------------------------------
    // Logs

    public final void logHeaders(Request<?> request) {
        try {
            // getHeaders may throw AuthFailureError; it is printed, and addToQueue still queues
            // the request.
            Map<String, String> headers = request.getHeaders();
            for (String key : headers.keySet()) {
                Log.w("HEADERS", key + " - " + headers.get(key));
            }
        } catch (AuthFailureError e) {
            e.printStackTrace();
        }
    }

    public final void logError(VolleyError error) {
        // The rest sits in a catch-all, so logging never throws into a Volley callback; a failure
        // such as a body that is not JSON only ends the logging early.
        Log.w("IOLService2Volley", "onErrorResponse - " + error);
        try {
            // In Volley, NoConnectionError is a subclass of NetworkError, so it must be tested
            // before NetworkError or it would be logged as a plain network error; types not listed
            // log no category line.
            if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                Log.w("IOLService2Volley", "onErrorResponse TimeoutError || NoConnectionError ");
            } else if (error instanceof AuthFailureError) {
                Log.w("IOLService2Volley", "onErrorResponse AuthFailureError ");
            } else if (error instanceof ServerError) {
                Log.w("IOLService2Volley", "onErrorResponse ServerError ");
            } else if (error instanceof NetworkError) {
                Log.w("IOLService2Volley", "onErrorResponse NetworkError ");
            } else if (error instanceof ParseError) {
                Log.w("IOLService2Volley", "onErrorResponse ParseError ");
            }

            Log.w("IOLService2Volley", "onErrorResponse localizedMessage- " + error.getLocalizedMessage());
            Log.w("IOLService2Volley", "onErrorResponse message- " + error.getMessage());
            Log.w("IOLService2Volley", "onErrorResponse cause  - " + error.getCause());
            // An error raised before any HTTP answer arrives, such as a timeout, can carry no
            // networkResponse.
            if (error.networkResponse == null) {
                Log.w("IOLService2Volley", "onErrorResponse networkResponse - IS NULL");
            } else {
                Log.w("IOLService2Volley", "onErrorResponse code   - " + error.networkResponse.statusCode);
                // Decoded with the platform default charset, UTF-8 on Android; if the body is not
                // a JSON object, the constructor below throws and the outer catch skips the
                // remaining lines.
                String err = new String(error.networkResponse.data);
                JSONObject e = new JSONObject(err);

                String errorType = getStringOrNull(e, "error");
                String errorDescription = getStringOrNull(e, "error_description");
                Log.w("IOLService2Volley", "onErrorResponse data error - " + errorType);
                Log.w("IOLService2Volley", "onErrorResponse data errorDescription - " + errorDescription);

                // Only the first validationErrors entry is logged; a missing array throws
                // JSONException, which is printed here without leaving the outer try.
                try {
                    JSONArray errors = e.getJSONArray("validationErrors");

                    if (errors.length() != 0) {
                        JSONObject errorContent = errors.getJSONObject(0);
                        String title = getStringOrNull(errorContent, "title");
                        String description = getStringOrNull(errorContent, "description");

                        Log.w("IOLService2Volley", " ------- TITLE: " + title);
                        Log.w("IOLService2Volley", " ------- DESCR: " + description);
                    }
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
            }
        } catch (Exception ex) {
        }
    }

}
