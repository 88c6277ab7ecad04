/*
 * Stand-in for Google Analytics' HitBuilders: an EventBuilder takes the category setCategory(String),
 * the action setAction(String) and a parameter set(String, String); a ScreenViewBuilder takes nothing;
 * build() builds the hit's parameters.
 */
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public final class HitBuilders {
	private HitBuilders () {
	}

	public static final class EventBuilder {
		private final Map<String, String> hit = new HashMap<String, String>();

		public EventBuilder () {
			hit.put("&t", "event");
		}

		public EventBuilder setCategory (final String category) {
			return set("&ec", category);
		}

		public EventBuilder setAction (final String action) {
			return set("&ea", action);
		}

		public EventBuilder set (final String name, final String value) {
			hit.put(name, value);
			return this;
		}

		public Map<String, String> build () {
			return new HashMap<String, String>(hit);
		}
	}

	public static final class ScreenViewBuilder {
		public Map<String, String> build () {
			final Map<String, String> hit = new HashMap<String, String>();
			hit.put("&t", "screenview");
			return hit;
		}
	}
}
