/*
 * Stand-in for FirebaseAnalytics (obfuscated name com.google.firebase.a.a): a(Context) gives the
 * instance, a(String, Bundle) logs an event. It accepts the events and sends nothing.
 */
package com.google.firebase.a;

import android.content.Context;
import android.os.Bundle;

public final class a {
	private static a instance;

	private a () {
	}

	public static synchronized a a (final Context context) {
		if (instance == null) instance = new a();
		return instance;
	}

	public void a (final String name, final Bundle parameters) {
	}
}
