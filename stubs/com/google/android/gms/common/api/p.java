/*
 * Stand-in for Play Services' GoogleApiClient (obfuscated name `p`): e() connects, g() disconnects.
 * Both are accepted; no player is ever signed in, so the client never reports a connection.
 */
package com.google.android.gms.common.api;

public final class p {
	p () {
	}

	public void e () {
	}

	public void g () {
	}
}
