/*
 * Stand-in for Play Services' GoogleApiAvailability: getInstance() gives the instance;
 * isGooglePlayServicesAvailable(Context) says Play Services are there (0, SUCCESS), so the games client
 * is built; a(...) and b(...), the error dialogs, have none (null), so the code's own fallback shows.
 */
package com.google.android.gms.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

public final class GoogleApiAvailability {
	private static final GoogleApiAvailability instance = new GoogleApiAvailability();

	private GoogleApiAvailability () {
	}

	public static GoogleApiAvailability getInstance () {
		return instance;
	}

	public int isGooglePlayServicesAvailable (final Context context) {
		return 0;
	}

	public Dialog a (final Activity activity, final int errorCode, final int requestCode) {
		return null;
	}

	public Dialog b (final Activity activity, final int errorCode, final int requestCode) {
		return null;
	}
}
