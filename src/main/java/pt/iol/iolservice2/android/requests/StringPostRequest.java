/*
 * Builds a POST that sends Basic credentials from the service1 and service2 string resources
 * together with identifying headers: origin, device IP, package name and version, and the user's
 * email when known. No body method is overridden, so the body is whatever Volley's StringRequest
 * produces by default. Headers are built once in the constructor and returned unchanged by
 * getHeaders.
 */
package pt.iol.iolservice2.android.requests;

import android.content.Context;
import android.content.pm.PackageManager;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import pt.iol.iolservice2.android.R$string;
import pt.iol.iolservice2.android.UserService;
import pt.iol.iolservice2.android.model.User;
import pt.iol.iolservice2.android.utils.IPUtils;

public class StringPostRequest extends StringRequest {

    private final Map<String, String> headers;

    /**
     * Reads service1 and service2, which are different resources from the servicel1/servicel2 pair
     * that the form requests here use.
     */
    public static String[] getServices(Context cx) {
        return new String[]{cx.getString(R$string.service1), (cx.getString(R$string.service2))};
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        return headers;
    }


    public StringPostRequest(Context cx, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(Method.POST, url, listener, errorListener);
        String[] services = getServices(cx);
        String credentials = services[0] + ":" + services[1];

        headers = new HashMap<>();
        headers.put("Authorization", "Basic " + android.util.Base64.encodeToString(credentials.getBytes(), android.util.Base64.NO_WRAP));
        headers.put("Content-Type", "application/xml ; charset=utf-8");
        headers.put("Origin", "Android");
        headers.put("IP", IPUtils.getIpAddress(true));

        // AppName is stored before the version lookup, so a failed lookup leaves AppName set and
        // AppVersion absent.
        try {
            headers.put("AppName", cx.getPackageName());
            headers.put("AppVersion", cx.getPackageManager().getPackageInfo(cx.getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        User user = UserService.getCurrentUser();
        // userid is added only when a current user exists and has a non-null email.
        if (user != null && user.getEmail() != null) {
            headers.put("userid", user.getEmail());
        }
    }
}
