/*
 * Stand-in for Play Services' ConnectionResult: a() says whether it has a resolution (none here),
 * a(Activity, int) starts it (there is none to start), c() gives the error code.
 */
package com.google.android.gms.common;

import android.app.Activity;
import android.content.IntentSender;

public final class ConnectionResult {
	private int errorCode;

	public boolean a () {
		return false;
	}

	public void a (final Activity activity, final int requestCode) throws IntentSender.SendIntentException {
		throw new IntentSender.SendIntentException("no resolution");
	}

	public int c () {
		return errorCode;
	}
}
