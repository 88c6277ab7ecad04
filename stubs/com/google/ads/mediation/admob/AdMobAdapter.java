/*
 * Stand-in for Google Mobile Ads' AdMobAdapter: the code only names the class, to key the extras it
 * adds to an ad request.
 */
package com.google.ads.mediation.admob;

public final class AdMobAdapter {
}
