/*
 * Static helper that builds and returns a new android.util.CloseGuard on each call.
 */
package app.io.guard;

import android.util.CloseGuard;

public abstract class CloseGuardFactory {

    public static CloseGuard create() {
        return new CloseGuard();
    }
}
