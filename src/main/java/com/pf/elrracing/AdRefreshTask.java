/*
 * Runnable that DelayedAdRefresh posts to the UI thread so the activity loads another rewarded ad.
 */
package com.pf.elrracing;

final class AdRefreshTask implements Runnable {
	private final DelayedAdRefresh thread;
	
	AdRefreshTask(final DelayedAdRefresh refreshThread) {
		super();	
		this.thread = refreshThread;
	}
	
	@Override
	public final void run() {
		thread.activity.loadRewardedAd();
	}
}
