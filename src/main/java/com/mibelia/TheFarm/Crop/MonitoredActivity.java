/*
 * Activity base class that lets other objects follow its lifecycle and, on creation, runs banner,
 * ad and analytics hooks. Listeners are kept in a list. Each lifecycle override first calls the
 * superclass method, then notifies every registered listener in the order they were added. A
 * listener registered after onCreate never receives the created event, and the hooks run after the
 * listeners have been told of creation.
 */
package com.mibelia.TheFarm.Crop;

import android.os.Bundle;

import com.mibelia.TheFarm.Aspect.GetBannerAspect;
import com.mibelia.TheFarm.Aspect.GetBannerAspectAds;
import com.mibelia.TheFarm.Aspect.SendStatsGoogleAspect;

import java.util.ArrayList;

/**
 * A simple activity that support listener for life cycle events.
 */
public class MonitoredActivity extends NoSearchActivity {

    public static interface LifeCycleListener {
        public void onActivityCreated(MonitoredActivity activity);
        public void onActivityDestroyed(MonitoredActivity activity);
        public void onActivityStarted(MonitoredActivity activity);
        public void onActivityStopped(MonitoredActivity activity);
    }

    /**
     * No-op implementation, so a listener can extend it and override only the callbacks it needs.
     */
    public static class LifeCycleAdapter implements LifeCycleListener {
        public void onActivityCreated(MonitoredActivity activity) {}
        public void onActivityDestroyed(MonitoredActivity activity) {}
        public void onActivityStarted(MonitoredActivity activity) {}
        public void onActivityStopped(MonitoredActivity activity) {}
    }

    /**
     * Listeners are held strongly here until removed, so any that outlive the activity should be
     * removed.
     */
    private final ArrayList<LifeCycleListener> mListeners =
            new ArrayList<LifeCycleListener>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        for (LifeCycleListener listener : mListeners) {
            listener.onActivityCreated(this);
        }

        // Banner and analytics hooks, keyed by the declaring class name
        String className = MonitoredActivity.class.getSimpleName();
        new GetBannerAspect().dameBaner(className, this);
        new GetBannerAspectAds().dameBaner(className, this);
        new SendStatsGoogleAspect().sendTrack(className, this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        for (LifeCycleListener listener : mListeners) {
            listener.onActivityDestroyed(this);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        for (LifeCycleListener listener : mListeners) {
            listener.onActivityStarted(this);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        for (LifeCycleListener listener : mListeners) {
            listener.onActivityStopped(this);
        }
    }

    public void addLifeCycleListener(LifeCycleListener listener) {
        // Adding a listener already present (by equals) is ignored, so each listener receives each
        // event once.
        if (mListeners.contains(listener)) return;
        mListeners.add(listener);
    }

    public void removeLifeCycleListener(LifeCycleListener listener) {
        // Removing a listener that was never added has no effect.
        mListeners.remove(listener);
    }

}
