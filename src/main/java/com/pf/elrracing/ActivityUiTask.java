package com.pf.elrracing;

/**
 * On the UI thread: loads a new rewarded video unless one is ready.
 */
final class ActivityUiTask implements Runnable {
	final MainActivity owner;
	final MainActivity activity;

	ActivityUiTask(final MainActivity owner, final MainActivity activity) {
		this.owner = owner;
		this.activity = activity;
	}

	@Override
	public final void run() {
		if (activity.rewardedAd == null || !activity.rewardedAd.isLoaded()) {
			activity.loadRewardedAd();
		}
	}
}
