/*
 * Stand-in for the Google Analytics HitBuilders: the analytics service is not rebuilt here. The
 * builders make a plain map of the hit's fields.
 */
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {

    public static class ScreenViewBuilder {

        public Map<String, String> build() {
            Map<String, String> hit = new HashMap<String, String>();
            hit.put("type", "screenview");
            return hit;
        }
    }

    public static class EventBuilder {

        private final Map<String, String> mHit = new HashMap<String, String>();

        public EventBuilder setCategory(String category) {
            mHit.put("category", category);
            return this;
        }

        public EventBuilder setAction(String action) {
            mHit.put("action", action);
            return this;
        }

        public Map<String, String> build() {
            mHit.put("type", "event");
            return new HashMap<String, String>(mHit);
        }
    }
}
