/*
 * Builds a Volley GET request (the three-argument StringRequest constructor uses GET) whose
 * headers describe the calling app and device: a fixed origin, the device IP from IPUtils, the
 * package name and version, and the current user's email when one is known. Every header is set
 * once in the constructor, and getHeaders hands back that same map.
 */
package pt.iol.iolservice2.android.requests;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import pt.iol.iolservice2.android.UserService;
import pt.iol.iolservice2.android.model.User;
import pt.iol.iolservice2.android.utils.IPUtils;

public class DireitosRequest extends StringRequest {
    private final Map<String, String> headers = new HashMap();

    public DireitosRequest(Context cx, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(url, listener, errorListener);
        this.headers.put("Content-Type", "text/plain");
        this.headers.put("Origin", "Android");
        this.headers.put("IP", IPUtils.getIpAddress(true));
        // AppName is stored before the version lookup, so if that lookup throws, the request still
        // goes out with AppName but without AppVersion.
        try {
            this.headers.put("AppName", cx.getPackageName());
            this.headers.put("AppVersion", cx.getPackageManager().getPackageInfo(cx.getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        User user = UserService.getCurrentUser();
        // The userid header is added only when both the user and its email are non-null; otherwise
        // it is left out entirely.
        if (!(user == null || user.getEmail() == null)) {
            this.headers.put("userid", user.getEmail());
        }
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Log.w("IOLService2Volley", " " + this.headers.keySet());
        return this.headers;
    }
}
