/*
 * Stand-in for Google Mobile Ads' RewardItem (obfuscated name `a`, written `a_2` in these sources):
 * what a rewarded ad hands its listener when the reward is earned. The code reads nothing from it.
 */
package com.google.android.gms.ads.b;

public final class a_2 {
}
