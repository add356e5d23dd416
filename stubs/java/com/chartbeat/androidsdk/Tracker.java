// Stand-in for the Chartbeat SDK (com.chartbeat.androidsdk): what it is given is kept in memory, nothing is sent.
package com.chartbeat.androidsdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Records the account, every view tracked (as {viewId, title} in {@link #VIEWS}) and the number
 * of user interactions.
 */
public final class Tracker {

    public static boolean DEBUG_MODE;
    public static String accountId;
    public static String domain;
    public static final List<String[]> VIEWS = Collections.synchronizedList(new ArrayList<>());
    public static int interactions;

    private Tracker() {
    }

    public static void setupTracker(String accountId, String domain, Context context) {
        Tracker.accountId = accountId;
        Tracker.domain = domain;
    }

    public static void trackView(Context context, String viewId, String title) {
        VIEWS.add(new String[] {viewId, title});
    }

    public static void userInteracted() {
        interactions++;
    }
}
