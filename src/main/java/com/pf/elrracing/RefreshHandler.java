package com.pf.elrracing;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Message 0, sent 300 ms after the window gains focus, hides the system bars again.
 */
final class RefreshHandler extends Handler {
	private final MainActivity activity;

	RefreshHandler(final MainActivity activity) {
		super(Looper.getMainLooper());
		this.activity = activity;
	}

	@Override
	public final void handleMessage(final Message msg) {
		if (msg.what == 0) {
			MainActivity.hideSystemUi(activity);
		}
	}
}
