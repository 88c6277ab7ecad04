/*
 * Stand-in for Google Analytics' HitBuilders.ScreenViewBuilder (obfuscated name `h`): a() builds the
 * screen view hit's parameters.
 */
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public final class h {
	public Map<String, String> a () {
		final Map<String, String> hit = new HashMap<String, String>();
		hit.put("&t", "screenview");
		return hit;
	}
}
