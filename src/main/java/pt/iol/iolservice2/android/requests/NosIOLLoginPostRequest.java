/*
 * Sends a form-encoded POST whose body the caller assembles before the request runs, with a Basic
 * Authorization header built from two string resources. Callers either add fields one at a time
 * with addBodyMessageField, which URL-encodes both key and value and joins pairs with "&", or
 * replace the whole body with setBodyMessage. getBody converts whatever string is held at the
 * moment Volley asks for it. Headers are fixed in the constructor and returned unchanged.
 */
package pt.iol.iolservice2.android.requests;

import android.content.Context;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import pt.iol.iolservice2.android.R$string;

public class NosIOLLoginPostRequest extends StringRequest {

    private final Map<String, String> headers;
    private String bodyMessage = "";


    private String getBodyMessage(){
        return bodyMessage;
    }

    /**
     * String.valueOf turns a null argument into the text "null" before it is encoded. Every Java
     * platform must support UTF-8, so the wrapped exception is not expected in practice.
     */
    private static String encodeField(String s){
        try {
            return URLEncoder.encode(String.valueOf(s), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }


    public static String[] getServices(Context cx){
        return new String[]{cx.getString(R$string.servicel1), (cx.getString(R$string.servicel2))};
    }

    /**
     * An empty body means no field has been added yet, so no leading "&" is written. Example: ("a
     * b", "x&y") on an empty body gives "a+b=x%26y", and a second call with ("c", "1") makes it
     * "a+b=x%26y&c=1". After setBodyMessage(""), the next field again starts without "&".
     */
    public void addBodyMessageField(String key, String value){
        if(bodyMessage.equals("")){
            bodyMessage = encodeField(key)+"="+encodeField(value);
            Log.w("Login_Partner","partner login bodymessage field ---------- " + key);
        }else{
            bodyMessage += "&" + encodeField(key) +"="+encodeField(value);
            Log.w("Login_Partner","partner login bodymessage field ---------- " + key);
        }
    }


    @Override
    public byte[] getBody() throws AuthFailureError {
        // getBytes() with no argument uses the platform default charset, not the one named in the
        // Content-Type header.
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


    public NosIOLLoginPostRequest(Context cx, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(Method.POST, url, listener, errorListener);
        String[] services = getServices(cx);
        // The two resource strings are joined by ":" and Base64-encoded with NO_WRAP, so no line
        // break ends up inside the header value.
        String credentials = services[0] + ":" + services[1];

        //Generating headers
        headers = new HashMap<>();
        headers.put("Authorization", "Basic " + android.util.Base64.encodeToString(credentials.getBytes(), android.util.Base64.NO_WRAP));
        headers.put("Content-Type", "application/x-www-form-urlencoded;charset=utf-8;");

        android.util.Log.w("Login_Partner","partner login headersmessage ---------- " + headers.keySet().toString());
    }



    /**
     * Stores the text exactly as given, with no encoding. Fields added earlier are dropped, and
     * any later addBodyMessageField call appends to this text.
     */
    public void setBodyMessage(String bodyMessage) {
        this.bodyMessage = bodyMessage;
    }


}
