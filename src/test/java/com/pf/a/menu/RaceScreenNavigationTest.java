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

/** From the start: the garage with its tutorial prompt, its race icon to the race list, the list's Home back. */
@RunWith(RobolectricTestRunner.class)
public class RaceScreenNavigationTest {
	@Test
	public void garageToRaceListAndBackHandsTheInputEachWay () {
		// a first start: no saved profile, so the garage asks about the tutorial
		GameRun.freshProfile();
		RaceScreen.profile.showTutorial = true;
		final GameRun run = new GameRun();
		final RaceScreen game = RaceScreen.instance;
		assertSame(game.garageScreen.stage, run.onLoop(() -> Gdx.input.getInputProcessor()));
		run.until(() -> run.labels().contains("CANCEL", false));
		run.tap("CANCEL");
		run.until(() -> !run.labels().contains("ELRacing", false));
		assertFalse(RaceScreen.profile.showTutorial);

		run.tap(RaceClickListener.class);
		assertSame(game.raceSelectScreen.stage, run.onLoop(() -> Gdx.input.getInputProcessor()));
		assertTrue(game.inMainMenu && game.raceListOpen);
		run.waitFrames(3);

		run.tap(RaceSelectBackListener.class);
		assertSame(game.garageScreen.stage, run.onLoop(() -> Gdx.input.getInputProcessor()));
		assertTrue(game.inMainMenu && !game.raceListOpen);
		// the garage takes touches again
		run.tap(RaceClickListener.class);
		assertSame(game.raceSelectScreen.stage, run.onLoop(() -> Gdx.input.getInputProcessor()));
	}
}
