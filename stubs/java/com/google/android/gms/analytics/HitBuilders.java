// Stand-in for Google Analytics v4 (com.google.android.gms.analytics): hits are kept in memory, none is sent.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Builders of hits as plain maps: "hitType" is "event" or "screenview"; events add "category",
 * "action", "label", "dimension" + index and "metric" + index, and the keys given to set.
 */
public class HitBuilders {

    public static class EventBuilder {

        private final Map<String, String> hit = new HashMap<>();

        public EventBuilder() {
            hit.put("hitType", "event");
        }

        public EventBuilder set(String key, String value) {
            hit.put(key, value);
            return this;
        }

        public EventBuilder setCategory(String category) {
            return set("category", category);
        }

        public EventBuilder setAction(String action) {
            return set("action", action);
        }

        public EventBuilder setLabel(String label) {
            return set("label", label);
        }

        public EventBuilder setCustomDimension(int index, String dimension) {
            return set("dimension" + index, dimension);
        }

        public EventBuilder setCustomMetric(int index, float metric) {
            return set("metric" + index, String.valueOf(metric));
        }

        public Map<String, String> build() {
            return new HashMap<>(hit);
        }
    }

    public static class ScreenViewBuilder {

        public Map<String, String> build() {
            Map<String, String> hit = new HashMap<>();
            hit.put("hitType", "screenview");
            return hit;
        }
    }
}
