// Stand-in for the Gemius SDK (com.gemius.sdk): what it is given is kept in memory, nothing is sent.
package com.gemius.sdk.utils;

import java.util.concurrent.TimeUnit;

/**
 * A length of time, kept in milliseconds.
 */
public final class Duration {

    public final long millis;

    private Duration(long millis) {
        this.millis = millis;
    }

    public static Duration of(long amount, TimeUnit unit) {
        return new Duration(unit.toMillis(amount));
    }
}
