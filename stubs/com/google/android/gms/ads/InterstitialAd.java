/*
 * Stand-in for Google Mobile Ads' InterstitialAd: the code only declares a field of this type, so it
 * has no members.
 */
package com.google.android.gms.ads;

public final class InterstitialAd {
}
