/*
 * Stand-in for Play Services' GoogleApiClient.Builder (obfuscated name `q`): takes the callbacks,
 * the APIs and scopes, and b() builds the client `p`.
 */
package com.google.android.gms.common.api;

import android.content.Context;

public final class q {
	public q (final Context context) {
	}

	public q a (final r callbacks) {
		return this;
	}

	public q a (final s listener) {
		return this;
	}

	public q a (final Api api) {
		return this;
	}

	public q a (final Scope scope) {
		return this;
	}

	public p b () {
		return new p();
	}
}
