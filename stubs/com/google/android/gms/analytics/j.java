/*
 * Stand-in for Google Analytics' Tracker (obfuscated name `j`): b() turns on advertising id
 * collection, a(String) sets the screen name, a(Map) sends a hit. It accepts them and sends nothing.
 */
package com.google.android.gms.analytics;

import java.util.Map;

public final class j {
	j () {
	}

	public void b () {
	}

	public void a (final String screenName) {
	}

	public void a (final Map<String, String> hit) {
	}
}
