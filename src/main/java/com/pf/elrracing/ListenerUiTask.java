package com.pf.elrracing;

import com.badlogic.gdx.Gdx;
import com.pf.track.ConfirmListener;

/**
 * On the UI thread: shows the rewarded video for the game's listener. The ad's events reach it through
 * MainActivity.rewardCallback, handed on to the game's thread: confirm() for the reward, close() when
 * the video closes, or at once when no video is ready.
 */
final class ListenerUiTask implements Runnable {
	final MainActivity activity;
	final ConfirmListener listener;

	ListenerUiTask(final MainActivity activity, final ConfirmListener listener) {
		this.activity = activity;
		this.listener = listener;
	}

	@Override
	public final void run() {
		activity.rewardCallback = new ConfirmListener() {
			@Override
			public void confirm() {
				Gdx.app.postRunnable(listener::confirm);
			}

			@Override
			public void close() {
				Gdx.app.postRunnable(listener::close);
			}
		};
		if (activity.rewardedAd != null && activity.rewardedAd.isLoaded()) {
			activity.rewardedAd.show();
		} else {
			activity.rewardCallback.close();
		}
	}
}
