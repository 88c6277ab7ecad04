/*
 * Stand-in for Play Services' Api: the type of an API added to the client (Games' API `c.c`).
 */
package com.google.android.gms.common.api;

public final class Api {
	public Api () {
	}
}
