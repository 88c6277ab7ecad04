/*
 * Stand-in for Play Services' Scope: the type of a scope added to the client (Games.SCOPE_GAMES).
 */
package com.google.android.gms.common.api;

public final class Scope {
	public Scope () {
	}
}
