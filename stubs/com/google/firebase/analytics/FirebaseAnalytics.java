/*
 * Stand-in for FirebaseAnalytics: getInstance(Context) gives the instance, logEvent(String, Bundle)
 * logs an event. It accepts the events and sends nothing.
 */
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

public final class FirebaseAnalytics {
	private static FirebaseAnalytics instance;

	private FirebaseAnalytics () {
	}

	public static synchronized FirebaseAnalytics getInstance (final Context context) {
		if (instance == null) instance = new FirebaseAnalytics();
		return instance;
	}

	public void logEvent (final String name, final Bundle parameters) {
	}
}
