package com.pf.a.menu;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.pf.elrracing.GameRun;
import com.pf.track.RaceScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** From the start: the garage with its tutorial prompt, its race icon to the race list, the list's Home back. */
@RunWith(RobolectricTestRunner.class)
public class RaceScreenNavigationTest {
	@Test
	public void garageToRaceListAndBackHandsTheInputEachWay () {
		// a first start: no saved profile, so the garage asks about the tutorial
		new File(System.getProperty("user.home"), ".prefs/profile").delete();
		RaceScreen.profile.showTutorial = true;
		final GameRun run = new GameRun();
		final RaceScreen game = RaceScreen.instance;
		assertSame(game.garageScreen.stage, run.onLoop(() -> Gdx.input.getInputProcessor()));
		waitFor(run, "CANCEL", true);
		run.tap("CANCEL");
		waitFor(run, "ELRacing", false);
		assertFalse(RaceScreen.profile.showTutorial);

		run.tap(RaceClickListener.class);
		assertSame(game.raceSelectScreen.stage, run.onLoop(() -> Gdx.input.getInputProcessor()));
		assertTrue(game.inMainMenu && game.statsOpen);
		run.waitFrames(3);

		run.tap(BackListener2.class);
		assertSame(game.garageScreen.stage, run.onLoop(() -> Gdx.input.getInputProcessor()));
		assertTrue(game.inMainMenu && !game.statsOpen);
		// the garage takes touches again
		run.tap(RaceClickListener.class);
		assertSame(game.raceSelectScreen.stage, run.onLoop(() -> Gdx.input.getInputProcessor()));
	}

	/** Waits until a text shows (or has gone) on the stage that has the input; dialogs fade in and out. */
	private static void waitFor (final GameRun run, final String text, final boolean shown) {
		final long end = System.currentTimeMillis() + 10000;
		while (run.labels().contains(text, false) != shown)
			if (System.currentTimeMillis() > end) throw new AssertionError(text + (shown ? " never showed: " : " never went: ") + run.labels());
	}
}
