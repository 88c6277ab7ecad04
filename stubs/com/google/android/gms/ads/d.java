/*
 * Stand-in for Google Mobile Ads' AdRequest (obfuscated name `d`), made by the builder `e`.
 */
package com.google.android.gms.ads;

public final class d {
	d () {
	}
}
