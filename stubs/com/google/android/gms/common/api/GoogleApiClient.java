/*
 * Stand-in for Play Services' GoogleApiClient: connect() connects, disconnect() disconnects. Both are
 * accepted; no player is ever signed in, so the client never reports a connection. Its Builder takes
 * the callbacks (ConnectionCallbacks, OnConnectionFailedListener), the APIs and scopes, and build()
 * builds the client.
 */
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;

public final class GoogleApiClient {
	GoogleApiClient () {
	}

	public void connect () {
	}

	public void disconnect () {
	}

	public static final class Builder {
		public Builder (final Context context) {
		}

		public Builder addConnectionCallbacks (final ConnectionCallbacks callbacks) {
			return this;
		}

		public Builder addOnConnectionFailedListener (final OnConnectionFailedListener listener) {
			return this;
		}

		public Builder addApi (final Api api) {
			return this;
		}

		public Builder addScope (final Scope scope) {
			return this;
		}

		public GoogleApiClient build () {
			return new GoogleApiClient();
		}
	}

	public interface ConnectionCallbacks {
		void onConnected (Bundle connectionHint);

		void onConnectionSuspended (int cause);
	}

	public interface OnConnectionFailedListener {
		void onConnectionFailed (ConnectionResult result);
	}
}
