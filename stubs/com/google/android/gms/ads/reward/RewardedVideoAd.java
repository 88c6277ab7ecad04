/*
 * Stand-in for Google Mobile Ads' RewardedVideoAd: setRewardedVideoAdListener registers the listener,
 * loadAd loads an ad (it always loads here, and the listener hears onRewardedVideoAdLoaded afterwards on
 * the main thread, as from the SDK). isLoaded() and show() show a loaded ad: the listener hears it open,
 * start, the reward and the close, as when a video is watched to its end.
 */
package com.google.android.gms.ads.reward;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;

public final class RewardedVideoAd {
	private RewardedVideoAdListener listener;
	private boolean loaded;

	public void setRewardedVideoAdListener (final RewardedVideoAdListener listener) {
		this.listener = listener;
	}

	public void loadAd (final String adUnitId, final AdRequest request) {
		loaded = true;
		if (listener != null) new Handler(Looper.getMainLooper()).post(listener::onRewardedVideoAdLoaded);
	}

	public boolean isLoaded () {
		return loaded;
	}

	public void show () {
		if (!loaded) return;
		loaded = false;
		if (listener == null) return;
		listener.onRewardedVideoAdOpened();
		listener.onRewardedVideoStarted();
		listener.onRewarded(new RewardItem());
		listener.onRewardedVideoAdClosed();
	}
}
