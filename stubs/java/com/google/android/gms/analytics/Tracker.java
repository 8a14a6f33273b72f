package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Google Analytics' Tracker (not served). send records each hit in hits, with the
 * current screen name under "&cd" as the real tracker adds it; nothing leaves the device.
 */
public class Tracker {

    /** Every hit sent so far, oldest first. */
    public final List<Map<String, String>> hits =
            Collections.synchronizedList(new ArrayList<Map<String, String>>());
    private String screenName;

    Tracker() {
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<>(params);
        if (screenName != null) {
            hit.put("&cd", screenName);
        }
        hits.add(hit);
    }
}
