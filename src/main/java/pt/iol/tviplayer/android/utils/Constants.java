package pt.iol.tviplayer.android.utils;

/**
 * Constants shared by several screens.
 */
public abstract class Constants {

    public abstract static class Subscription {
        /**
         * Minimum time between two premium status checks, in milliseconds (one day). It must stay
         * below the 100 days that the splash screen backdates lastPremiumCheckedTs, so the first
         * check after a launch always runs.
         */
        public static final long PREMIUM_CHECK_INTERVAL = 24 * 60 * 60 * 1000L;
    }
}
