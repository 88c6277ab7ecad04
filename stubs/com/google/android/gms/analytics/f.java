/*
 * Stand-in for Google Analytics' HitBuilders.EventBuilder (obfuscated name `f`): category a(String),
 * action b(String), a parameter a(String, String), and a() builds the hit's parameters.
 */
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public final class f {
	private final Map<String, String> hit = new HashMap<String, String>();

	public f () {
		hit.put("&t", "event");
	}

	public f a (final String category) {
		return a("&ec", category);
	}

	public f b (final String action) {
		return a("&ea", action);
	}

	public f a (final String name, final String value) {
		hit.put(name, value);
		return this;
	}

	public Map<String, String> a () {
		return new HashMap<String, String>(hit);
	}
}
