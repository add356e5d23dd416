package pt.iol.iolservice2.android.requests;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONObject;

/**
 * A JSON object request, GET without a body and POST with one, tagged so that
 * IOLService2Volley.cancelAll cancels it.
 */
public class MyObjectRequest extends JsonObjectRequest {

    public MyObjectRequest(String url, JSONObject body, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(url, body, listener, errorListener);
        setTag("IOLService2Volley");
    }

    public MyObjectRequest(Context cx, String url, JSONObject body, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        this(url, body, listener, errorListener);
    }
}
