// Stand-in for Google Analytics v4 (com.google.android.gms.analytics): hits are kept in memory, none is sent.
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Records every hit in {@link #HITS}, with the screen name set at that time under "screenName".
 */
public class Tracker {

    public static final List<Map<String, String>> HITS = Collections.synchronizedList(new ArrayList<>());

    private String screenName;

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> hit) {
        Map<String, String> copy = new HashMap<>(hit);
        if (screenName != null) {
            copy.put("screenName", screenName);
        }
        HITS.add(copy);
    }
}
