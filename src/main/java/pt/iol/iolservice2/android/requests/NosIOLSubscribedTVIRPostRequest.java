/*
 * Sends a form-encoded POST with a Basic Authorization header built from two string resources and
 * a body the caller assembles field by field. Keys go into the body as given, and only values pass
 * through Uri.encode. setBodyMessage replaces the body wholesale. getBody reads the body only when
 * Volley asks for it, so only fields added before that point are sent.
 */
package pt.iol.iolservice2.android.requests;

import android.content.Context;
import android.net.Uri;
import android.util.Base64;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import pt.iol.iolservice2.android.R$string;

public class NosIOLSubscribedTVIRPostRequest extends StringRequest {

    private final Map<String, String> headers;
    private String bodyMessage = "";


    private String getBodyMessage() {
        return bodyMessage;
    }

    public static String[] getServices(Context cx) {
        return new String[]{cx.getString(R$string.servicel1), (cx.getString(R$string.servicel2))};
    }

    /**
     * Keys are not encoded, so they must already be safe inside a form body: a key containing "&"
     * or "=" would split the pair. Uri.encode percent-encodes the value and turns a space into
     * %20. For example, ("k", "a b") on an empty body gives "k=a%20b", and a further ("n", "1")
     * appends "&n=1".
     */
    public void addBodyMessageField(String key, String value) {
        if (bodyMessage.equals("")) {
            bodyMessage = key+"="+Uri.encode(value);
            android.util.Log.w("Login_Partner","subscribed service bodymessage field ---------- " + key);
        } else {
            bodyMessage += "&" + key +"="+Uri.encode(value);
            android.util.Log.w("Login_Partner","subscribed service bodymessage field ---------- " + key);
        }
    }


    @Override
    public byte[] getBody() throws AuthFailureError {
        return getBodyMessage().getBytes();
    }

    @Override
    public String getBodyContentType() {
        return super.getBodyContentType();
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        return headers;
    }


    public NosIOLSubscribedTVIRPostRequest(Context cx, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(Method.POST, url, listener, errorListener);
        String[] services = getServices(cx);
        // The two resource strings are joined by ":" before Base64 encoding. NO_WRAP keeps the
        // header value on a single line.
        String credentials = services[0] + ":" + services[1];


        //Generating headers
        headers = new HashMap<>();
        headers.put("Authorization", "Basic " + Base64.encodeToString(credentials.getBytes(), Base64.NO_WRAP));
        headers.put("Content-Type", "application/x-www-form-urlencoded;charset=utf-8;");

        Log.w("Login_Partner", "subscribed service headersmessage ---------- " + headers.keySet().toString());
    }


    /**
     * Replaces the body with raw text and no encoding. Fields added earlier are lost, and later
     * fields are appended after it with "&".
     */
    public void setBodyMessage(String bodyMessage) {
        this.bodyMessage = bodyMessage;
    }

}
