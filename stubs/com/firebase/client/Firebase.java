/*
 * Stand-in for the Firebase client (com.firebase.client.Firebase): setAndroidContext(Context) is the
 * only call; it takes the context and connects nowhere.
 */
package com.firebase.client;

import android.content.Context;

public final class Firebase {
	private Firebase () {
	}

	public static void setAndroidContext (final Context context) {
	}
}
