/*
 * Stand-in for Google Analytics' GoogleAnalytics (Play Services analytics, obfuscated name `d`):
 * a(Context) gives the instance, a(String) a tracker for a property id. Nothing is sent anywhere.
 */
package com.google.android.gms.analytics;

import android.content.Context;

public final class d {
	private static d instance;

	private d () {
	}

	public static synchronized d a (final Context context) {
		if (instance == null) instance = new d();
		return instance;
	}

	public j a (final String trackingId) {
		return new j();
	}
}
