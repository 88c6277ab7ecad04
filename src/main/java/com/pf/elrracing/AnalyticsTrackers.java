package com.pf.elrracing;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Used to access the tracker objects used to record analytics for an application.
 */
public final class AnalyticsTrackers {

    private static AnalyticsTrackers instance;


    private final Map<TrackerTarget, com.google.android.gms.analytics.Tracker> trackers = new HashMap<TrackerTarget, com.google.android.gms.analytics.Tracker>();
    private final Context appContext;


    private AnalyticsTrackers(final Context context) {
        appContext = context.getApplicationContext();
    }

    /**
     * Initializes the singleton instance of AnalyticsTracker. This <em>must</em> be called during
     * application startup, e.g. from the onCreate() method of an Activity.
     */
    public static synchronized void initialize(Context context) {
        if (AnalyticsTrackers.instance == null) {
            AnalyticsTrackers.instance = new AnalyticsTrackers(context);
        }
    }

    public static synchronized AnalyticsTrackers getInstance() {
        if (AnalyticsTrackers.instance == null) {
            throw new IllegalStateException("Call initialize() before getInstance()");
        }

        return AnalyticsTrackers.instance;
    }

    /**
     * Gets the tracker with the specified {@link TrackerTarget}, creating a new one of that
     * type if none exists.
     *
     * @param target enum identifying which tracker to return.
     * @return tracker for the specified target.
     */
    public final synchronized com.google.android.gms.analytics.Tracker getTracker(final TrackerTarget target) {
        if (!this.trackers.containsKey(target)) {
            switch (target) {
            case APP:
                com.google.android.gms.analytics.Tracker tracker = com.google.android.gms.analytics.GoogleAnalytics.getInstance(appContext).newTracker("UA-00000000-0");
	            tracker.b();
            	trackers.put(target, tracker);
                break;
                
            default:
                throw new IllegalArgumentException("Unhandled analytics target " + target);
            }
        }

        return this.trackers.get(target);
    }
}
