/*
 * Stand-in for Play Services' ConnectionResult: hasResolution() says whether it has a resolution (none
 * here), startResolutionForResult(Activity, int) starts it (there is none to start), getErrorCode()
 * gives the error code.
 */
package com.google.android.gms.common;

import android.app.Activity;
import android.content.IntentSender;

public final class ConnectionResult {
	private int errorCode;

	public boolean hasResolution () {
		return false;
	}

	public void startResolutionForResult (final Activity activity, final int requestCode) throws IntentSender.SendIntentException {
		throw new IntentSender.SendIntentException("no resolution");
	}

	public int getErrorCode () {
		return errorCode;
	}
}
