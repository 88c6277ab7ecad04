/*
 * Stand-in for Google Mobile Ads' RewardedVideoAdListener: what a rewarded video ad tells the
 * activity (MainActivity answers each).
 */
package com.google.android.gms.ads.reward;

public interface RewardedVideoAdListener {
	void onRewardedVideoAdFailedToLoad (int errorCode);

	void onRewarded (RewardItem reward);

	void onRewardedVideoAdLeftApplication ();

	void onRewardedVideoAdLoaded ();

	void onRewardedVideoAdClosed ();

	void onRewardedVideoStarted ();

	void onRewardedVideoAdOpened ();
}
