/*
 * Stand-in for Play Services' GoogleApiClient.ConnectionCallbacks (obfuscated name `r`).
 */
package com.google.android.gms.common.api;

import android.os.Bundle;

public interface r {
	void onConnected (Bundle connectionHint);

	void onConnectionSuspended (int cause);
}
