/*
 * Stand-in for Google Mobile Ads' RewardedVideoAdListener (obfuscated name `c`). The obfuscated names
 * are read from how MainActivity answers them: a(int) the ad failed to load, a(a_2) the reward was
 * earned, x_() the ad was closed (the game's callback hears close()), y_() the video started (logged
 * "Start"), v_() the user left the ad ("Aborted", reload); w_() the ad was loaded; z_() (opened) gets no answer.
 */
package com.google.android.gms.ads.b;

public interface c {
	void a (int errorCode);

	void a (a_2 reward);

	void v_ ();

	void w_ ();

	void x_ ();

	void y_ ();

	void z_ ();
}
