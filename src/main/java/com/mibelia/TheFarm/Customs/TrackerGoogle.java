package com.mibelia.TheFarm.Customs;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.EnumMap;

/**
 * Google Analytics trackers of the app, one per TrackerName, created on first use.
 */
public class TrackerGoogle {

    // Placeholder, like the other keys of the app
    private static final String PROPERTY_ID = "YOUR_GA_TRACKING_ID";

    public enum TrackerName {
        APP_TRACKER,        // used by the app's screens
        GLOBAL_TRACKER,     // shared by several apps of the company
        ECOMMERCE_TRACKER   // purchases
    }

    private static final EnumMap<TrackerName, Tracker> trackers = new EnumMap<>(TrackerName.class);

    public static synchronized Tracker getTracker(TrackerName trackerName, Context context) {
        Tracker tracker = trackers.get(trackerName);
        if (tracker == null) {
            tracker = GoogleAnalytics.getInstance(context).newTracker(PROPERTY_ID);
            trackers.put(trackerName, tracker);
        }
        return tracker;
    }
}
