/*
 * Stand-in for Google Mobile Ads' MobileAds (Play Services ads, under its obfuscated name `i`):
 * a(Context, String) initializes (nothing to do here), a(Context) gives the rewarded video ad.
 */
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.reward.RewardedVideoAd;

public final class i {
	private i () {
	}

	public static void a (final Context context, final String applicationId) {
	}

	public static RewardedVideoAd a (final Context context) {
		return new RewardedVideoAd();
	}
}
