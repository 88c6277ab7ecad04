/*
 * Stand-in for Play Games' Games (obfuscated name `c`): its API `c` and scope `b`, added to the
 * client; and, under their real names (the shell's own code never named them), Leaderboards and
 * Achievements, which give the Play Games screens' intents.
 */
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.GoogleApiClient;

public final class c {
	public static final Scope b = new Scope();
	public static final Api c = new Api();
	public static final LeaderboardsApi Leaderboards = new LeaderboardsApi();
	public static final AchievementsApi Achievements = new AchievementsApi();

	private c () {
	}

	public static final class LeaderboardsApi {
		public Intent getAllLeaderboardsIntent (final GoogleApiClient client) {
			return new Intent("com.google.android.gms.games.VIEW_LEADERBOARDS");
		}
	}

	public static final class AchievementsApi {
		public Intent getAchievementsIntent (final GoogleApiClient client) {
			return new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS");
		}
	}
}
