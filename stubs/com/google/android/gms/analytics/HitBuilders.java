// Stand-in for Google Analytics' HitBuilders: the builders collect a hit's values into a map.
package com.google.android.gms.analytics;

import java.util.LinkedHashMap;
import java.util.Map;

public class HitBuilders {

    public static class EventBuilder {

        private final Map<String, String> values = new LinkedHashMap<>();

        public EventBuilder() {
            // Plain key names here; the library keys hit values by protocol parameters such as
            // "&t" and "&ec".
            values.put("hitType", "event");
        }

        public EventBuilder setCategory(String category) {
            values.put("category", category);
            return this;
        }

        public EventBuilder setAction(String action) {
            values.put("action", action);
            return this;
        }

        public EventBuilder setLabel(String label) {
            values.put("label", label);
            return this;
        }

        public Map<String, String> build() {
            return new LinkedHashMap<>(values);
        }
    }

    public static class ScreenViewBuilder {

        public Map<String, String> build() {
            Map<String, String> values = new LinkedHashMap<>();
            values.put("hitType", "screenview");
            return values;
        }
    }
}
