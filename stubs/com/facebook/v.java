/*
 * Stand-in for the Facebook SDK's FacebookSdk (obfuscated name com.facebook.v): a(Context) initializes
 * the SDK; it takes the context and connects nowhere.
 */
package com.facebook;

import android.content.Context;

public final class v {
	private v () {
	}

	public static void a (final Context context) {
	}
}
