/*
 * Stand-in for Play Games' Leaderboards (Games.Leaderboards): the intent of the leaderboards screen.
 */
package com.google.android.gms.games.leaderboard;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

public interface Leaderboards {
	default Intent getAllLeaderboardsIntent (final GoogleApiClient client) {
		return new Intent("com.google.android.gms.games.VIEW_LEADERBOARDS");
	}
}
