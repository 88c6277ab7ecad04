package com.pf.elrracing;

import com.pf.track.AdBridge;
import com.pf.track.ConfirmListener;

/**
 * The rewarded videos of the ads SDK, offered to the game (RaceScreen.adBridge).
 */
final class RoadBridge extends AdBridge {
	final MainActivity activity;
	final MainActivity owner;

	RoadBridge(final MainActivity activity, final MainActivity owner) {
		this.activity = activity;
		this.owner = owner;
	}

	/** Shows a video: the listener hears confirm() on the reward and close() at its end, or at once if none is ready. */
	@Override
	public final void show(final ConfirmListener listener) {
		MainActivity.runVideoShowTask(activity, listener);
	}

	@Override
	public final void addListener(final ConfirmListener listener) {
		super.addListener(listener);
		announce(listener);
	}

	/** Loads a new video unless one is ready, and tells the listeners whether one is. */
	@Override
	public final void refresh() {
		MainActivity.runVideoLoadTask(owner);
		for (final ConfirmListener listener : listeners) {
			announce(listener);
		}
	}

	/** The watch-video button: shows the video to the registered listeners. */
	@Override
	public final void onClose() {
		for (final ConfirmListener listener : listeners) {
			show(listener);
		}
	}

	private void announce(final ConfirmListener listener) {
		if (activity.rewardedAd != null && activity.rewardedAd.isLoaded()) {
			listener.available = true;
			listener.pause();
		} else {
			listener.available = false;
			listener.resume();
		}
	}
}
