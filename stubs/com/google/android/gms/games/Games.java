/*
 * Stand-in for Play Games' Games: its API and scope (SCOPE_GAMES), added to the client, and its
 * Leaderboards and Achievements, which give the Play Games screens' intents.
 */
package com.google.android.gms.games;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.games.leaderboard.Leaderboards;

public final class Games {
	public static final Scope SCOPE_GAMES = new Scope();
	public static final Api API = new Api();
	public static final Leaderboards Leaderboards = new Leaderboards() {
	};
	public static final Achievements Achievements = new Achievements() {
	};

	private Games () {
	}
}
