/*
 * Stand-in for Google Analytics' Tracker (obfuscated name `j`): b() turns on advertising id
 * collection, a(String) sets the screen name, a(Map) sends a hit. It accepts them and sends nothing; it
 * keeps the hits it was given (sent).
 */
package com.google.android.gms.analytics;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public final class j {
	/** The hits sent through this tracker, for a test to read. */
	public final List<Map<String, String>> sent = new CopyOnWriteArrayList<Map<String, String>>();

	j () {
	}

	public void b () {
	}

	public void a (final String screenName) {
	}

	public void a (final Map<String, String> hit) {
		sent.add(hit);
	}
}
