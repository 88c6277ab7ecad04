/*
 * Stand-in for the Facebook SDK's FacebookSdk: sdkInitialize(Context) initializes the SDK; it takes the
 * context and connects nowhere.
 */
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
	private FacebookSdk () {
	}

	public static void sdkInitialize (final Context context) {
	}
}
