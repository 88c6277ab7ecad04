/*
 * Stand-in for Google Analytics' Tracker: b(), called on a new tracker, setScreenName(String), which
 * sets the screen name, and send(Map), which sends a hit. It accepts them and sends nothing; it keeps
 * the hits it was given (sent).
 */
package com.google.android.gms.analytics;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public final class Tracker {
	/** The hits sent through this tracker, for a test to read. */
	public final List<Map<String, String>> sent = new CopyOnWriteArrayList<Map<String, String>>();

	Tracker () {
	}

	public void b () {
	}

	public void setScreenName (final String screenName) {
	}

	public void send (final Map<String, String> hit) {
		sent.add(hit);
	}
}
