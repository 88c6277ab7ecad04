/*
 * Stand-in for Google Mobile Ads' RewardItem: what a rewarded ad hands its listener when the reward is
 * earned. The code reads nothing from it.
 */
package com.google.android.gms.ads.reward;

public final class RewardItem {
}
