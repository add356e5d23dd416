/*
 * Sends a form-encoded registration POST with a Basic Authorization header built from two string
 * resources. The caller fills the body with addBodyMessageField, which leaves keys as given and
 * percent-encodes values with Uri.encode, or replaces it with setBodyMessage. getBody converts the
 * current string to bytes when Volley sends the request. Headers are fixed in the constructor.
 */
package pt.iol.iolservice2.android.requests;

import android.content.Context;
import android.net.Uri;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import pt.iol.iolservice2.android.R$string;

public class UserRegisterRequest extends StringRequest {

    private final Map<String, String> headers;
    private String bodyMessage = "";


    private String getBodyMessage(){
        return bodyMessage;
    }


    public static String[] getServices(Context cx){
        return new String[]{cx.getString(R$string.servicel1), (cx.getString(R$string.servicel2))};
    }

    /**
     * No "&" is written before the first field. Keys are not encoded, so a key with "&" or "="
     * would break the pairing. Example: ("email", "a b") then ("pais", "PT") gives
     * "email=a%20b&pais=PT".
     */
    public void addBodyMessageField(String key, String value){
        if(bodyMessage.equals("")){
            bodyMessage = key+"="+Uri.encode(value);
            android.util.Log.w("userRegRequest","bodymessage field -> " + key);
        }else{
            bodyMessage += "&" + key +"="+Uri.encode(value);
            android.util.Log.w("userRegRequest","bodymessage field -> " + key);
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


    public UserRegisterRequest(Context cx, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(Method.POST, url, listener, errorListener);
        String[] services = getServices(cx);
        // The two resource strings are joined by ":" and then Base64-encoded with NO_WRAP, giving
        // a single-line header value.
        String credentials = services[0] + ":" + services[1];

        //Generating headers
        headers = new HashMap<>();
        headers.put("Authorization", "Basic " + android.util.Base64.encodeToString(credentials.getBytes(), android.util.Base64.NO_WRAP));
        headers.put("Content-Type", "application/x-www-form-urlencoded;charset=utf-8;");

        android.util.Log.w("userRegRequest","headersmessage -> " + headers.keySet().toString());
    }



    /**
     * Replaces the body with raw, unencoded text. Earlier fields are discarded, and later fields
     * are appended to it with "&".
     */
    public void setBodyMessage(String bodyMessage) {
        this.bodyMessage = bodyMessage;
    }


}
