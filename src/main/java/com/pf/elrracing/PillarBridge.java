package com.pf.elrracing;

import com.pf.track.GamesBridge;

/**
 * Play Games' leaderboards and achievements screens, offered to the game (RaceScreen.gamesBridge).
 * The shell has no banner, so hide() and reset() keep the base's nothing.
 */
final class PillarBridge extends GamesBridge {
	final MainActivity activity;

	PillarBridge(final MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void showLeaderboards() {
		activity.startActivityForResult(
			com.google.android.gms.games.Games.Leaderboards.getAllLeaderboardsIntent(activity.apiClient), 5001);
	}

	@Override
	public final void showAchievements() {
		activity.startActivityForResult(
			com.google.android.gms.games.Games.Achievements.getAchievementsIntent(activity.apiClient), 5002);
	}
}
