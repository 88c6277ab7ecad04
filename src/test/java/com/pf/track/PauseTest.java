package com.pf.track;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.math.Vector2;
import com.pf.elrracing.GameRun;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** In the race: pause, continue, restart (a circuit's too), the sliders, quit; the end panel's rate and restart; the music's next track. */
@RunWith(RobolectricTestRunner.class)
public class PauseTest {
	private GameRun run;
	private float sound;

	@After
	public void end () {
		if (run == null) return;
		run.onLoop(() -> {
			RaceScreen.updateAudio(sound);
			return null;
		});
		run.stop();
	}

	private void pause () {
		// the corner under the HUD's pause button
		run.tap(1270, 10);
		assertSame(RaceScreen.dialogStage, run.onLoop(() -> Gdx.input.getInputProcessor()));
	}

	private float distance () {
		return run.onLoop(() -> RaceScreen.trackOffset);
	}

	@Test
	public void pauseContinueRestartSlidersAndQuit () throws Exception {
		GameRun.freshProfile();
		run = new GameRun();
		final RaceScreen game = RaceScreen.instance;
		sound = RaceScreen.profile.soundVolume;
		RaceTest.startFromList(run, 1);
		run.onLoop(() -> Gdx.input.getInputProcessor().keyDown(Input.Keys.SPACE));
		run.waitFrames(30);

		// paused, the race stands still
		pause();
		assertTrue(run.labels().contains("CONTINUE", false));
		final float paused = distance();
		final long time = run.onLoop(() -> RaceScreen.track.settings.elapsedMs);
		run.waitFrames(20);
		assertEquals(paused, distance(), 0);
		assertEquals(time, (long)run.onLoop(() -> RaceScreen.track.settings.elapsedMs));
		// continue: the race's input again, and on it goes
		run.tap("CONTINUE");
		assertSame(game.raceInput, run.onLoop(() -> Gdx.input.getInputProcessor()));
		run.onLoop(() -> Gdx.input.getInputProcessor().keyDown(Input.Keys.SPACE));
		run.waitFrames(20);
		assertTrue(distance() > paused);

		// restart, confirmed: the same race from its start
		pause();
		final long raced = run.onLoop(() -> RaceScreen.track.settings.elapsedMs);
		run.tap("RESTART");
		assertTrue(run.labels().toString(), run.labels().contains("Any progress make during this race will be loose", false));
		run.tap("OK");
		assertSame(game.raceInput, run.onLoop(() -> Gdx.input.getInputProcessor()));
		// the car's row is searched from the row it stands on
		assertTrue(distance() <= (8 + 70 + 1) * RaceScreen.track.cellSize);
		// the clock starts again (it holds the restart's own building time, as a start's holds the start's)
		assertTrue(run.onLoop(() -> RaceScreen.track.settings.elapsedMs) < raced);
		assertEquals(1, (int)run.onLoop(() -> RaceScreen.track.settings.lastLap.lapNumber));
		assertEquals(0, run.onLoop(() -> RaceScreen.car.speed), 0);

		// the sliders: sound, and the car's speed limit
		pause();
		run.tap(VolumeSliderListener.class);
		assertEquals(0.5f, RaceScreen.profile.soundVolume, 0.05f);
		run.tap(SpeedSliderListener.class);
		assertEquals(0.5f, game.speedLimit, 0.05f);
		run.tap("CONTINUE");
		run.onLoop(() -> Gdx.input.getInputProcessor().keyDown(Input.Keys.SPACE));
		RaceTest.framesUntil(run, 600, () -> RaceScreen.car.speed >= RaceScreen.car.getStatOneWithDamage() * 5 * game.speedLimit * 0.99f);
		assertTrue(run.onLoop(() -> RaceScreen.car.speed <= RaceScreen.car.getStatOneWithDamage() * 5 * game.speedLimit));

		// quit: the menu again
		pause();
		run.tap("MENU");
		run.waitFrames(5);
		assertSame(game.garageScreen.stage, run.onLoop(() -> Gdx.input.getInputProcessor()));
		assertTrue(game.inMainMenu);
	}

	@Test
	public void aRestartedCircuitRaceHasTheRoadOfItsFirstStart () {
		GameRun.freshProfile();
		run = new GameRun();
		sound = RaceScreen.profile.soundVolume;
		final TrackProfile circuit = new TrackProfile();
		circuit.radius = 4;
		circuit.insertPoint(1, 0, 30, new Vector2(120, 0));
		circuit.insertPoint(2, 90, 30, new Vector2(120, 120));
		circuit.insertPoint(3, 180, 30, new Vector2(0, 120));
		// the headings of the rows built at the start, as StartGameListener starts a circuit
		final List<Float> road = run.onLoop(() -> {
			RaceScreen.instance.startRace(circuit);
			return headings();
		});
		pause();
		run.tap("RESTART");
		run.tap("OK");
		assertEquals(road, run.onLoop(PauseTest::headings));
	}

	private static List<Float> headings () {
		final List<Float> headings = new ArrayList<Float>();
		for (int row = 0; row < 300; row++)
			headings.add(RaceScreen.track.interpolateAngle(row, 0));
		return headings;
	}

	@Test
	public void theEndPanelRatesAndRestartsAndTheMusicMovesOn () throws Exception {
		GameRun.freshProfile();
		run = new GameRun();
		final RaceScreen game = RaceScreen.instance;
		sound = RaceScreen.profile.soundVolume;
		final List<String> events = new ArrayList<String>();
		final EventTracker tracker = game.analyticsListener;
		game.analyticsListener = new EventTracker() {
			@Override
			public void logEventDetailed (String category, String action, String label) {
				events.add(category + " " + action);
			}
		};
		try {
			RaceTest.startFromList(run, 0);
			pause();
			run.tap("END RACE");
			assertSame(game.resultStage, run.onLoop(() -> Gdx.input.getInputProcessor()));
			assertFalse(run.onLoop(() -> RaceScreen.instance.hudActors.getActors().get(0).isVisible()));
			final boolean rated = run.onLoop(() -> game.rateManager.canRate());
			run.onLoop(() -> {
				RaceScreen.profile.rated = false;
				return null;
			});
			run.tap("RATE");
			assertEquals("[RATE CLICK]", events.toString());
			assertEquals(rated, RaceScreen.profile.rated);
			run.tap("RESTART");
			assertSame(game.raceInput, run.onLoop(() -> Gdx.input.getInputProcessor()));
			assertTrue(run.onLoop(() -> RaceScreen.instance.hudActors.getActors().get(0).isVisible()));
		} finally {
			game.analyticsListener = tracker;
		}

		// a track's end plays the next one; the end of a track no longer playing changes nothing
		final int playing = game.currentMusicIndex;
		run.onLoop(() -> {
			new DelayedAction(game, playing).onCompletion(null);
			return null;
		});
		assertEquals((playing + 1) % 2, game.currentMusicIndex);
		run.onLoop(() -> {
			new DelayedAction(game, playing).onCompletion(null);
			return null;
		});
		assertEquals((playing + 1) % 2, game.currentMusicIndex);
	}
}
