/*
 * Stand-in for Play Services' Api: the type of an API added to the client (Games.API).
 */
package com.google.android.gms.common.api;

public final class Api {
	public Api () {
	}
}
