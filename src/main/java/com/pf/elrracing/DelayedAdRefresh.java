/*
 * Worker thread that waits and then posts an AdRefreshTask to the UI thread, which makes the
 * activity reload its rewarded ad.
 */
package com.pf.elrracing;

final class DelayedAdRefresh extends Thread {
	final MainActivity activity;
	private final boolean immediate;

	DelayedAdRefresh(final MainActivity activity, final boolean immediate) {
		super();
		this.activity = activity;
		this.immediate = immediate;
	}

	@Override
	public final void run() {
		try {

			// Waits 100 ms after a load failure, otherwise 3 * 60 * 1000 = 180000 ms, which is
			// three minutes.
			sleep(immediate ? 100 : 3 * 60 * 1000);

			activity.runOnUiThread(new AdRefreshTask(this));
		} catch (final Exception e) {
			e.printStackTrace();
		}
	}
}
