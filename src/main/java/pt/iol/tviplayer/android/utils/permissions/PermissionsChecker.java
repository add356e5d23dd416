/*
 * Reports whether runtime permissions are denied for the held context, one at a time or across a
 * list; with a null context every check reports not denied.
 */
package pt.iol.tviplayer.android.utils.permissions;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

public class PermissionsChecker {

    public final Context context;

    public PermissionsChecker(Context context) {
        this.context = context;
    }

    public final boolean isPermissionDenied(String permission) {
        return context != null
                && ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_DENIED;
    }

    /**
     * Stops at the first denied permission; an empty argument list returns false.
     */
    public boolean anyPermissionDenied(String... permissions) {
        for (String permission : permissions) {
            if (isPermissionDenied(permission)) {
                return true;
            }
        }
        return false;
    }
}
