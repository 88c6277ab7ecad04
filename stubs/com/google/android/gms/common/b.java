/*
 * Stand-in for Play Services' GoogleApiAvailability (obfuscated name com.google.android.gms.common.b):
 * a() gives the instance; a(Context) says Play Services are there (0, SUCCESS), so the games client is
 * built; a(...) and b(...), the error dialogs, have none (null), so the code's own fallback shows.
 */
package com.google.android.gms.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

public final class b {
	private static final b instance = new b();

	private b () {
	}

	public static b a () {
		return instance;
	}

	public int a (final Context context) {
		return 0;
	}

	public Dialog a (final Activity activity, final int errorCode, final int requestCode) {
		return null;
	}

	public Dialog b (final Activity activity, final int errorCode, final int requestCode) {
		return null;
	}
}
