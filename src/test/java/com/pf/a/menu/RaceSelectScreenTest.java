package com.pf.a.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.pf.elrracing.GameRun;
import com.pf.track.RaceScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The race list: opened from the garage's race icon, paged, locked by stars, laid out again for a new size, starting a race, Home. */
@RunWith(RobolectricTestRunner.class)
public class RaceSelectScreenTest {
	/** Starts the game with a fresh profile: no stars, the tutorial and the news seen, so no dialog covers the garage. */
	private static GameRun start () {
		GameRun.freshProfile();
		return new GameRun();
	}

	private static boolean hasInput (final GameRun run, final Object processor) {
		return run.onLoop(() -> Gdx.input.getInputProcessor() == processor);
	}

	/** The race list's cell of the n-th race on the page: the stack of its image and lock. */
	private static Stack stackOf (final RaceSelectScreen list, final int n) {
		return (Stack)((Table)list.raceTable.getCells().get(n).getActor()).getCells().get(0).getActor();
	}

	private static void tapActor (final GameRun run, final Actor actor) {
		final Vector2 at = run.onLoop(() -> actor.getStage()
			.stageToScreenCoordinates(actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() / 2))));
		run.tap((int)at.x, (int)at.y);
	}

	@Test
	public void theListOpensFromTheGaragePagesThroughEveryRaceAndStartsATouchedRace () throws Exception {
		final GameRun run = start();
		final RaceScreen game = RaceScreen.instance;
		final RaceSelectScreen list = game.raceSelectScreen;

		run.tap(RaceClickListener.class);
		run.waitFrames(5);
		assertTrue(hasInput(run, list.stage));
		run.tap(RaceSelectBackListener.class);
		assertTrue(hasInput(run, game.garageScreen.stage));
		assertFalse(game.raceListOpen);

		run.tap(RaceClickListener.class);
		run.waitFrames(5);
		assertTrue(hasInput(run, list.stage));
		assertTrue(game.raceListOpen);
		final int textures = run.onLoop(Texture::getNumManagedTextures);
		// the pages together show every race
		int shown = list.raceTable.getCells().size;
		while (list.nextButton.isVisible()) {
			run.tap(NextPageListener.class);
			shown += list.raceTable.getCells().size;
		}
		assertEquals(5, list.currentPage);
		assertEquals(list.races.size(), shown);

		// the first race of the last page needs 122 stars
		run.tap(LockedRaceListener.class);
		assertEquals("You need 122 stars to play this!", list.infoLabel.getText().toString());
		assertFalse(list.raceButton.isVisible());

		while (list.previousButton.isVisible())
			run.tap(PreviousPageListener.class);
		assertEquals(0, list.currentPage);
		assertTrue(list.nextButton.isVisible());
		// the images of the pages left are released
		assertEquals(textures, (int)run.onLoop(Texture::getNumManagedTextures));

		// the screen had another height a frame ago, the same width: the list is laid out again
		final Stage shownStage = list.stage;
		run.onLoop(() -> list.lastHeight = 600);
		run.waitFrames(2);
		assertNotSame(shownStage, list.stage);
		assertTrue(hasInput(run, list.stage));

		run.tap(RaceSelectListener.class);
		assertEquals("0) Mountain urban district. Race (7.89 Km). Suggested level:529", list.infoLabel.getText().toString());
		run.tap(StartRaceListener.class);
		assertEquals(0, game.raceConfig.lapNumber);
		assertEquals(543453L, game.raceSeed);
		assertFalse(game.inMainMenu);
		assertTrue(hasInput(run, game.raceInput));
	}

	@Test
	public void starsWonUnlockRacesAndARandomRaceGetsASeed () throws Exception {
		final GameRun run = start();
		final RaceScreen game = RaceScreen.instance;
		final RaceSelectScreen list = game.raceSelectScreen;
		// races won after the list was built: 5 stars, enough for race 3 (5) but not race 4 (7)
		run.onLoop(() -> {
			RaceScreen.profile.starsPerLap.get(0).stars = 3;
			RaceScreen.profile.starsPerLap.get(1).stars = 2;
			return null;
		});

		run.tap(RaceClickListener.class);
		run.waitFrames(5);
		assertEquals(1, stackOf(list, 3).getChildren().size);
		assertEquals(2, stackOf(list, 4).getChildren().size);

		// race 3 is a random race: seed -1
		tapActor(run, stackOf(list, 3).getChildren().get(0));
		assertEquals(3, list.selectedRace.lapNumber);
		assertEquals("3) Mountain urban district. Race (7.89 Km). Random race.  Suggested level:540", list.infoLabel.getText().toString());
		assertTrue(list.raceButton.isVisible());
		run.tap(StartRaceListener.class);
		assertSame(list.selectedRace, game.raceConfig);
		assertNotEquals(-1L, game.raceSeed);
		assertTrue(hasInput(run, game.raceInput));
	}
}
