/*
 * Stand-in for Google Mobile Ads' MobileAds: initialize(Context, String) initializes (nothing to do
 * here), getRewardedVideoAdInstance(Context) gives the rewarded video ad.
 */
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.reward.RewardedVideoAd;

public final class MobileAds {
	private MobileAds () {
	}

	public static void initialize (final Context context, final String applicationId) {
	}

	public static RewardedVideoAd getRewardedVideoAdInstance (final Context context) {
		return new RewardedVideoAd();
	}
}
