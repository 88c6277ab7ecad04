/*
 * Stand-in for Google Mobile Ads' RewardedVideoAd (obfuscated name `b`): a(c) registers the listener,
 * a(String, d) loads an ad (it always loads here, and the listener hears w_(), loaded, afterwards on the
 * main thread, as from the SDK). isLoaded() and show() (real names: the shell's own code never called
 * them) show a loaded ad: the listener hears it open (z_), start (y_), the reward (a(a_2)) and the
 * close (x_), as when a video is watched to its end.
 */
package com.google.android.gms.ads.b;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.d;

public final class b {
	private c listener;
	private boolean loaded;

	public void a (final c listener) {
		this.listener = listener;
	}

	public void a (final String adUnitId, final d request) {
		loaded = true;
		if (listener != null) new Handler(Looper.getMainLooper()).post(listener::w_);
	}

	public boolean isLoaded () {
		return loaded;
	}

	public void show () {
		if (!loaded) return;
		loaded = false;
		if (listener == null) return;
		listener.z_();
		listener.y_();
		listener.a(new a_2());
		listener.x_();
	}
}
