/*
 * Drives the game through GameRun on Robolectric and checks three flows: the rewarded video's
 * payout and button, the race icon's video before the race list, and the Play Games buttons before
 * and after sign-in. Each test starts from GameRun.freshProfile and a new GameRun, then taps
 * labels or listener classes. It polls with until or waitFrames because the game answers on its
 * loop thread. Game state is read through run.onLoop, and analytics hits are matched by logged
 * against the activity's tracker.
 */
package com.pf.elrracing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.pf.track.ConfirmListener;
import com.pf.track.RaceScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.Map;

/** The rewarded video, Play Games' buttons and the analytics events, through their stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class VideoAndPlayGamesTest {
	/**
	 * Exact label texts searched for among the visible labels, so any change of wording in the
	 * game breaks the contains checks.
	 */
	private static final String WATCH = "Watch a video for 2000 cash", NO_PLAY = "You need google play for this";
	/**
	 * A field rather than a local, because the first test replaces it with a second GameRun and
	 * the lambda in until reads it live.
	 */
	private GameRun run;

	@Test
	public void theVideoPays2000OnceKeepsItAndTheButtonComesBackWithTheNextVideo () {
		GameRun.freshProfile();
		run = new GameRun();
		final MainActivity activity = run.activity.get();
		// Cash is read before the tap so the payout is checked as a difference, e.g. 1990 before
		// must become 3990.
		final int cash = RaceScreen.profile.cash.decode();
		assertTrue(run.labels().contains(WATCH, false));

		run.tap(WATCH);
		// The reward arrives asynchronously, so the test polls until the in-memory cash has risen
		// by exactly 2000.
		run.until(() -> RaceScreen.profile.cash.decode() == cash + 2000);
		// Reading the "profile" preferences on the loop thread shows the new cash was also
		// written, not only held in memory.
		assertEquals(cash + 2000, (int)run.onLoop(() -> Gdx.app.getPreferences("profile").getInteger("cash")));
		assertFalse(run.labels().contains(WATCH, false));
		assertTrue(logged(activity, "ADSREW", "Start") && logged(activity, "ADSREW", "Rewarded"));

		// the next video loads (the shell's reload, three minutes later)
		activity.loadRewardedAd();
		run.until(() -> run.labels().contains(WATCH, false));

		// Stopping and building a new GameRun reloads the profile, so an unchanged cash + 2000
		// shows the payout survived the restart.
		run.stop();
		run = new GameRun();
		assertEquals(cash + 2000, RaceScreen.profile.cash.decode());
	}

	@Test
	public void theRaceIconShowsTheVideoAndTheRaceListGoesOnWithOrWithoutOne () {
		GameRun.freshProfile();
		run = new GameRun();
		final MainActivity activity = run.activity.get();
		// with this flag, the first race shows the video
		RaceScreen.profile.adFree = true;
		run.tap(listener("RaceClickListener"));
		run.until(() -> logged(activity, "ADSREW", "Start"));
		assertTrue(logged(activity, "Action", "RACELIST"));
		// Once the video has started, the ad no longer reports loaded, yet the race list stage
		// still takes input.
		assertFalse(activity.rewardedAd.isLoaded());
		assertTrue(run.onLoop(() -> Gdx.input.getInputProcessor() == RaceScreen.instance.raceSelectScreen.stage));

		// nothing to show: the answer still comes, on the loop thread
		final Thread loop = run.onLoop(Thread::currentThread);
		// A one-element array lets the anonymous listener record its thread, since a captured
		// local must be effectively final.
		final Thread[] answered = new Thread[1];
		run.onLoop(() -> {
			RaceScreen.instance.adBridge.show(new ConfirmListener() {
				@Override
				public void onResult (final boolean accept) {
					answered[0] = Thread.currentThread();
				}
			});
			return null;
		});
		run.until(() -> answered[0] != null);
		// assertSame checks that the callback ran on the loop thread itself even though no video
		// was shown.
		assertSame(loop, answered[0]);
	}

	@Test
	public void playGamesButtonsAskForGooglePlayUntilTheShellIsSignedIn () {
		GameRun.freshProfile();
		run = new GameRun();
		final MainActivity activity = run.activity.get();
		run.tap(listener("LeaderboardClickListener"));
		// Before sign-in, leaderboard and achievements each show the NO_PLAY message; the OK tap
		// and 40 frames let the dialog close before the next tap.
		assertTrue(run.labels().contains(NO_PLAY, false));
		run.tap("OK");
		run.waitFrames(40);
		run.tap(listener("AchievementsClickListener"));
		assertTrue(run.labels().contains(NO_PLAY, false));
		run.tap("OK");
		run.waitFrames(40);
		run.tap(listener("MarketClickListener"));
		assertTrue(logged(activity, "Action", "Market"));
		run.until(() -> run.labels().contains("OK", false));
		run.tap("OK");
		run.waitFrames(40);
		run.tap("CLOSE");

		// onConnected(null) marks the shell signed in; the same taps then start activities for
		// result, read through Robolectric's ShadowActivity, with request codes 5001 and 5002.
		activity.onConnected(null);
		final ShadowActivity shell = shadowOf(activity);
		run.tap(listener("LeaderboardClickListener"));
		assertEquals(5001, shell.getNextStartedActivityForResult().requestCode);
		run.tap(listener("AchievementsClickListener"));
		assertEquals(5002, shell.getNextStartedActivityForResult().requestCode);
		assertFalse(run.labels().contains(NO_PLAY, false));
	}

	@SuppressWarnings("unchecked")
	private static Class<? extends EventListener> listener (final String name) {
		try {
			return (Class<? extends EventListener>)Class.forName("com.pf.a.menu." + name);
		} catch (final ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** An event the analytics tracker was sent, by its category and action or id. */
	private static boolean logged (final MainActivity activity, final String category, final String what) {
		// A hit matches when "&ec" equals category and either "&ea" or "id" equals what. Calling
		// equals on the given strings means a hit without one of those keys simply does not match.
		for (final Map<String, String> hit : activity.analyticsTracker.sent)
			if (category.equals(hit.get("&ec")) && (what.equals(hit.get("&ea")) || what.equals(hit.get("id")))) return true;
		return false;
	}
}
