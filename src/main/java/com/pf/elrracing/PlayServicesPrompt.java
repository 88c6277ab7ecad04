package com.pf.elrracing;

import android.content.DialogInterface;

import com.pf.track.RaceScreen;

/**
 * Answer to "remind me to install Google Play Services": No stops the reminder and saves it.
 */
final class PlayServicesPrompt implements DialogInterface.OnClickListener {
	final MainActivity activity;

	PlayServicesPrompt(final MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		if (which == DialogInterface.BUTTON_NEGATIVE) {
			RaceScreen.profile.playServicesReminder = false;
			RaceScreen.profile.saveProfile();
		}
		dialog.dismiss();
	}
}
