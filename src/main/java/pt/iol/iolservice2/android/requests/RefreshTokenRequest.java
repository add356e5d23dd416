/*
 * Posts a password-grant token request. The user and password are kept from construction, and the
 * form body is rebuilt from them each time getBody runs. A Basic Authorization header made from
 * two string resources authenticates the client, and the headers are set once in the constructor.
 */
package pt.iol.iolservice2.android.requests;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import pt.iol.iolservice2.android.R$string;

public class RefreshTokenRequest extends StringRequest {

    private String user;
    private String pass;

    private Map<String, String> headers;


    private String getBodyMessage(){
        return "grant_type=password" + "&username=" + formEncode(user) + "&password=" + formEncode(pass);
    }

    /**
     * String.valueOf turns null into the text "null". UTF-8 is always present on a Java platform,
     * so the RuntimeException wrapper is not expected to fire.
     */
    private static String formEncode(String value){
        try {
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }


    public static String[] getServices(Context cx){
        return new String[]{cx.getString(R$string.servicel1), (cx.getString(R$string.servicel2))};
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


    public RefreshTokenRequest(Context cx, String url, String user, String pass, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(Method.POST, url, listener, errorListener);
        this.user = user;
        this.pass = pass;

        String[] services = getServices(cx);
        String credentials = services[0] + ":" + services[1];

        headers = new HashMap<>();
        headers.put("Authorization", "Basic " + android.util.Base64.encodeToString(credentials.getBytes(), android.util.Base64.NO_WRAP));
        // This Content-Type value has spaces around the first ";", unlike the other form requests
        // in this package. It is sent as this exact string.
        headers.put("Content-Type", "application/x-www-form-urlencoded ; charset=utf-8;");

    }

}
