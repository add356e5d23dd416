/*
 * A Firebase Provider whose get always returns the shared, immutable empty set.
 */
package app.provider;

import com.google.firebase.inject.Provider;

import java.util.Collections;

public final class EmptySetProvider implements Provider {

    @Override
    public final Object get() {
        return Collections.EMPTY_SET;
    }
}
