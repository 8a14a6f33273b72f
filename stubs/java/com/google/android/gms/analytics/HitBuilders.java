package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Google Analytics' HitBuilders (not served): only the screen view hit.
 */
public class HitBuilders {

    public static class ScreenViewBuilder {

        /** A screen view hit: hit type "&t" = "screenview". */
        public Map<String, String> build() {
            Map<String, String> hit = new HashMap<>();
            hit.put("&t", "screenview");
            return hit;
        }
    }
}
