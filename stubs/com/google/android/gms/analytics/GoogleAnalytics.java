/*
 * Stand-in for Google Analytics' GoogleAnalytics (Play Services analytics): getInstance(Context) gives
 * the instance, newTracker(String) a tracker for a property id. Nothing is sent anywhere.
 */
package com.google.android.gms.analytics;

import android.content.Context;

public final class GoogleAnalytics {
	private static GoogleAnalytics instance;

	private GoogleAnalytics () {
	}

	public static synchronized GoogleAnalytics getInstance (final Context context) {
		if (instance == null) instance = new GoogleAnalytics();
		return instance;
	}

	public Tracker newTracker (final String trackingId) {
		return new Tracker();
	}
}
