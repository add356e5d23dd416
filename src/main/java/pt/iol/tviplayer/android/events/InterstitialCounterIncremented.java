package pt.iol.tviplayer.android.events;

/**
 * Posted after each bump of the interstitial counter; the subscriber shows an interstitial when
 * one is due.
 */
public class InterstitialCounterIncremented {
}
