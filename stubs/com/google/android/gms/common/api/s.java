/*
 * Stand-in for Play Services' GoogleApiClient.OnConnectionFailedListener (obfuscated name `s`).
 */
package com.google.android.gms.common.api;

import com.google.android.gms.common.ConnectionResult;

public interface s {
	void onConnectionFailed (ConnectionResult result);
}
