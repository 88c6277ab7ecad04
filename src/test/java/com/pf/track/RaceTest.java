package com.pf.track;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.Array;
import com.pf.elrracing.GameRun;
import com.pf.race.data.LapRecord;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;


/** The race: started from the race list, driven with the race's input, its edge, traffic (none in the tutorial), collisions, scoring and finish. */
@RunWith(RobolectricTestRunner.class)
public class RaceTest {
	private GameRun run;

	private GameRun start () {
		GameRun.freshProfile();
		run = new GameRun();
		return run;
	}

	@After
	public void end () {
		if (run != null) run.stop();
	}

	/** The garage's race icon, then the image of the race at this place of the list, then its start icon. */
	static void startFromList (GameRun run, int index) throws Exception {
		run.tap(listener("RaceClickListener"));
		run.waitFrames(5);
		final int[] at = run.onLoop(() -> {
			final Stage stage = (Stage)Gdx.input.getInputProcessor();
			final Array<Actor> all = new Array<Actor>(stage.getActors());
			int found = 0;
			for (int i = 0; i < all.size; i++) {
				final Actor image = all.get(i);
				if (image instanceof Group) all.addAll(((Group)image).getChildren());
				for (EventListener l : image.getListeners())
					if (l.getClass().getSimpleName().equals("RaceSelectListener") && found++ == index) {
						final Vector2 c = image.localToStageCoordinates(new Vector2(image.getWidth() / 2, image.getHeight() / 2));
						stage.stageToScreenCoordinates(c);
						return new int[] {(int)c.x, (int)c.y};
					}
			}
			throw new AssertionError("no race " + index + " in the list");
		});
		run.tap(at[0], at[1]);
		run.tap(listener("StartRaceListener"));
	}

	@SuppressWarnings("unchecked")
	static Class<? extends EventListener> listener (String name) throws ClassNotFoundException {
		return (Class<? extends EventListener>)Class.forName("com.pf.a.menu." + name);
	}

	/** Frames until the condition holds (at most the given number). */
	static void framesUntil (GameRun run, int most, java.util.concurrent.Callable<Boolean> condition) {
		for (int i = 0; i < most && !run.onLoop(condition); i += 5)
			run.waitFrames(5);
	}

	static void press (GameRun run, int x, int pointer) {
		run.onLoop(() -> Gdx.input.getInputProcessor().touchDown(x, 360, pointer, 0));
	}

	@Test
	public void aRaceFromTheListIsDrivenWithTheRaceInput () throws Exception {
		final GameRun run = start();
		run.onLoop(() -> {
			RaceScreen.profile.setTiltControl(false);
			return null;
		});
		startFromList(run, 1);
		final RaceScreen game = RaceScreen.instance;
		assertSame(game.raceInput, run.onLoop(() -> Gdx.input.getInputProcessor()));
		assertEquals(1, (int)run.onLoop(() -> RaceScreen.track.settings.lastLap.startOffset));
		final float startDistance = run.onLoop(() -> RaceScreen.trackOffset);

		// the throttle zone of the button layout (x 140-280 of 1000), held
		press(run, 270, 0);
		run.waitFrames(40);
		final float speed = run.onLoop(() -> RaceScreen.car.speed);
		assertTrue("speed " + speed, speed > 50);
		final float offset = run.onLoop(() -> RaceScreen.car.steerInput);
		// steer left (x 760-880 of 1000) for a while: the car leaves the centre line
		press(run, 1000, 1);
		run.waitFrames(15);
		final float left = run.onLoop(() -> RaceScreen.car.steerInput);
		assertTrue(offset + " -> " + left, Math.abs(left - offset) > 3);
		// then right (x above 880): it comes back the other way
		run.onLoop(() -> Gdx.input.getInputProcessor().touchUp(1000, 360, 1, 0));
		press(run, 270, 0);
		press(run, 1250, 1);
		framesUntil(run, 200, () -> (RaceScreen.car.steerInput - left) * Math.signum(left - offset) < -3);
		final float right = run.onLoop(() -> RaceScreen.car.steerInput);
		assertTrue(left + " -> " + right, Math.signum(right - left) == -Math.signum(left - offset));
		run.onLoop(() -> Gdx.input.getInputProcessor().touchUp(1250, 360, 1, 0));
		// the keys steer as well (left and right arrows): straight along the road again
		for (int i = 0; i < 100; i++) {
			final float off = run.onLoop(() -> 90 - RaceScreen.car.steerAngle - RaceScreen.track.interpolateAngle(RaceScreen.car.lapPosition, 0));
			if (Math.abs(off) < 3) break;
			final int key = off > 0 ? Input.Keys.DPAD_LEFT : Input.Keys.DPAD_RIGHT;
			run.onLoop(() -> Gdx.input.getInputProcessor().keyDown(key));
			run.waitFrames(1);
			run.onLoop(() -> Gdx.input.getInputProcessor().keyUp(key));
		}

		// the keys: space holds the throttle until the top speed of the car and its upgrades
		run.onLoop(() -> Gdx.input.getInputProcessor().keyDown(Input.Keys.SPACE));
		framesUntil(run, 900, () -> RaceScreen.car.speed >= RaceScreen.car.getStatOneWithDamage() * 5 * 0.99f);
		assertTrue(run.onLoop(() -> RaceScreen.trackOffset) > startDistance + 3000);
		// nitro (O): the flame shows and the car goes past its top speed
		final java.util.List<Float> cells = flameCells(run);
		run.onLoop(() -> Gdx.input.getInputProcessor().keyDown(Input.Keys.O));
		run.waitFrames(30);
		assertTrue(run.onLoop(() -> RaceScreen.car.nitroFired && RaceScreen.car.boostActive));
		assertTrue(run.onLoop(() -> RaceScreen.car.speed > RaceScreen.car.getStatOneWithDamage() * 5));
		// the flame's frames are cells of its sprite grid: column and row in [0, 1)
		assertFalse(cells.isEmpty());
		for (float cell : cells)
			assertTrue(cells.toString(), cell >= 0 && cell < 1);

		// the camera follows; traffic of both ways drives on the track
		final Vector3 car = run.onLoop(() -> RaceScreen.car.getPosition());
		assertTrue(run.onLoop(() -> RaceScreen.sceneCamera.position.dst(car)) < 120);
		final java.util.concurrent.Callable<Boolean> bothWays = () -> {
			boolean ahead = false, oncoming = false;
			for (Car other : RaceScreen.track.activeObjects) {
				ahead |= other.finished;
				oncoming |= !other.finished;
			}
			return ahead && oncoming;
		};
		framesUntil(run, 900, bothWays);
		assertTrue(run.onLoop(bothWays));
	}

	/** The floats the nitro flame's program is given from now on (its sprite cell, u_x1 and u_y1), read from the GL calls. */
	static java.util.List<Float> flameCells (GameRun run) {
		final java.util.List<Float> cells = new java.util.concurrent.CopyOnWriteArrayList<Float>();
		run.onLoop(() -> {
			final java.lang.reflect.Field program = com.pf.render.BaseShader.class.getDeclaredField("program");
			program.setAccessible(true);
			final int flame = ((ShaderProgram)program.get(Car.flameShader)).getHandle();
			final GL20 gl = Gdx.gl20;
			final int[] used = new int[1];
			Gdx.gl = Gdx.gl20 = (GL20)Proxy.newProxyInstance(GL20.class.getClassLoader(), new Class<?>[] {GL20.class}, (proxy, method, args) -> {
				if (method.getName().equals("glUseProgram")) used[0] = (Integer)args[0];
				if (method.getName().equals("glUniform1f") && used[0] == flame) cells.add((Float)args[1]);
				return method.invoke(gl, args);
			});
			return null;
		});
		return cells;
	}

	/** A car of the traffic set on the road just ahead of the player's car, standing. */
	static Car carAhead (GameRun run, int pitStopState) {
		return run.onLoop(() -> {
			Car other = new Car(0, true, true, false);
			other.finished = true;
			other.lapPosition = RaceScreen.car.lapPosition;
			if (pitStopState >= 0) other.setPitStop(pitStopState);
			float heading = 90 - RaceScreen.car.steerAngle;
			other.updatePose(RaceScreen.car.getPosition().add(20 * com.badlogic.gdx.math.MathUtils.cosDeg(heading), 0,
				20 * com.badlogic.gdx.math.MathUtils.sinDeg(heading)), RaceScreen.car.orientation.cpy());
			RaceScreen.track.activeObjects.add(other);
			return other;
		});
	}

	@Test
	public void hittingCarsScoresAsTheRaceTypeSays () throws Exception {
		final GameRun run = start();
		// against time: a car hit costs 2 s once, a marked car gives 5 s once
		startFromList(run, 1);
		run.onLoop(() -> Gdx.input.getInputProcessor().keyDown(Input.Keys.SPACE));
		run.waitFrames(20);
		final Car plain = carAhead(run, -1);
		run.waitFrames(6);
		assertEquals(-2000, (long)run.onLoop(() -> RaceScreen.track.settings.bonusTime));
		assertEquals(2, plain.pitStopState);
		assertTrue(run.onLoop(() -> RaceScreen.cameraShake.intensity) > 0);
		carAhead(run, 0);
		run.waitFrames(6);
		assertEquals(3000, (long)run.onLoop(() -> RaceScreen.track.settings.bonusTime));
		assertEquals(2, (int)run.onLoop(() -> RaceScreen.track.settings.passCount));

		// hit N cars (race 2 of the list, as its start icon starts it): each car hit counts once, the time stays
		run.tap(1270, 10);
		run.tap("MENU");
		run.waitFrames(5);
		assertSame(RaceScreen.instance.garageScreen.stage, run.onLoop(() -> Gdx.input.getInputProcessor()));
		run.onLoop(() -> {
			RaceScreen.track.settings = new com.pf.race.data.CarConfig();
			RaceScreen.instance.startRace(135341L, new LapRecord(2, "race3.jpg", 0, 530, 2, 135341L, 1, 200, new float[] {}, 5, null, 3));
			return null;
		});
		assertEquals(0, (int)run.onLoop(() -> RaceScreen.track.settings.passCount));
		run.onLoop(() -> Gdx.input.getInputProcessor().keyDown(Input.Keys.SPACE));
		run.waitFrames(20);
		final Car hit = carAhead(run, -1);
		run.waitFrames(6);
		assertEquals(1, (int)run.onLoop(() -> RaceScreen.track.settings.passCount));
		assertEquals(1, hit.pitStopState);
		assertEquals(0, (long)run.onLoop(() -> RaceScreen.track.settings.bonusTime));
	}

	@Test
	public void theFinishKeepsTheStarsAndLeavesForTheMenu () {
		final GameRun run = start();
		final RaceScreen game = RaceScreen.instance;
		run.onLoop(() -> {
			Gdx.app.getPreferences("profile").clear();
			RaceScreen.profile.starsPerLap.get(1).stars = 0;
			RaceScreen.track.settings = new com.pf.race.data.CarConfig();
			// race 1 of the list (against time), shortened
			game.startRace(244451L, new LapRecord(1, "race2.jpg", 0, 0, 1, 244451L, 1, 4500, new float[] {40000, 80000}, 0, null, 0));
			Gdx.input.getInputProcessor().keyDown(Input.Keys.SPACE);
			return null;
		});
		framesUntil(run, 900, () -> Gdx.input.getInputProcessor() != game.raceInput);
		assertSame(game.resultStage, run.onLoop(() -> Gdx.input.getInputProcessor()));
		assertTrue(run.labels().toString(), run.labels().toString().contains("3 stars"));
		assertEquals(3, RaceScreen.profile.starsPerLap.get(1).getStars());
		assertEquals(3, (int)run.onLoop(() -> Gdx.app.getPreferences("profile").getInteger("stars1")));
		final float stopped = run.onLoop(() -> RaceScreen.trackOffset);
		run.waitFrames(10);
		assertEquals(stopped, run.onLoop(() -> RaceScreen.trackOffset), 0);
		run.tap("MENU");
		run.waitFrames(5);
		assertSame(game.garageScreen.stage, run.onLoop(() -> Gdx.input.getInputProcessor()));

		// time over: as many stars as splits passed
		run.onLoop(() -> {
			RaceScreen.track.settings = new com.pf.race.data.CarConfig();
			game.startRace(244451L, new LapRecord(1, "race2.jpg", 0, 0, 1, 244451L, 1, 1e7f, new float[] {3000, 1e6f}, 0, null, 0));
			Gdx.input.getInputProcessor().keyDown(Input.Keys.SPACE);
			return null;
		});
		framesUntil(run, 600, () -> RaceScreen.trackOffset > 3000);
		run.onLoop(() -> RaceScreen.track.settings.elapsedMs = RaceScreen.track.settings.timeLimitMs);
		run.waitFrames(5);
		assertTrue(run.labels().toString(), run.labels().contains("Time over   1 stars", false));
		assertEquals(3, RaceScreen.profile.starsPerLap.get(1).getStars());

		// a race against the grid: the place among the cars gives the stars
		run.onLoop(() -> {
			RaceScreen.track.settings = new com.pf.race.data.CarConfig();
			game.startRace(543453L, new LapRecord(0, "race1.jpg", 0, 529, 0, 543453L, 0, 3000, new float[0], 0, null, 0));
			return null;
		});
		assertEquals(5, (int)run.onLoop(() -> RaceScreen.track.activeObjects.size()));
		run.onLoop(() -> Gdx.input.getInputProcessor().keyDown(Input.Keys.SPACE));
		framesUntil(run, 600, () -> Gdx.input.getInputProcessor() != game.raceInput);
		assertTrue(run.labels().toString(), run.labels().contains("Position 6   0 stars", false));
	}

	@Test
	public void aListRaceHasTrafficAndTheTutorialNone () throws Exception {
		final GameRun run = start();
		startFromList(run, 1);
		assertFalse(RaceScreen.tutorialMode);
		run.onLoop(() -> Gdx.input.getInputProcessor().keyDown(Input.Keys.SPACE));
		framesUntil(run, 900, () -> !RaceScreen.track.activeObjects.isEmpty());
		final float traffic = run.onLoop(() -> RaceScreen.trackOffset);
		assertFalse(run.onLoop(() -> RaceScreen.track.activeObjects.isEmpty()));

		// pause, MENU; options, Tutorial: a race of the same kind, twice as far without a car
		run.tap(1270, 10);
		run.tap("MENU");
		run.waitFrames(5);
		run.tap(listener("OptionsListener"));
		run.tap("Tutorial");
		assertTrue(RaceScreen.tutorialMode);
		run.onLoop(() -> Gdx.input.getInputProcessor().keyDown(Input.Keys.SPACE));
		framesUntil(run, 1800, () -> RaceScreen.trackOffset > 2 * traffic);
		assertTrue(run.onLoop(() -> RaceScreen.trackOffset) > 2 * traffic);
		assertTrue(run.onLoop(() -> RaceScreen.track.activeObjects.isEmpty()));
	}

	@Test
	public void theRoadsEdgeSlowsTheCar () throws Exception {
		final GameRun run = start();
		startFromList(run, 1);
		// the car at 1000, past the edge, moved as the race moves it (RaceScreen.driveCar)
		final float speed = run.onLoop(() -> {
			final Car car = RaceScreen.car;
			final TrackBuilder track = RaceScreen.track;
			final int row = car.lapPosition;
			final Vector3 center = track.blendFrame(row, track.columnCount / 2, 0f, 0f);
			final Vector3 side = track.blendFrame(row, track.columnCount / 2 - track.laneWidth / 2, 0f, 0f);
			car.speed = 1000;
			car.steerInput = 2 * center.dst(side);
			car.moveCar(car.getPosition(), center.dst(side), track.interpolateAngle(row, 0), side, center, row, track, true,
				RaceScreen.timeStep);
			return car.speed;
		});
		assertEquals(1000 / 1.0012f, speed, 0.01f);
	}

	@Test
	public void endlessTrafficLeavesOnceItIsPassedSoNewTrafficComes () {
		final GameRun run = start();
		final RaceScreen game = RaceScreen.instance;
		final java.util.Set<Car> first = new java.util.HashSet<Car>();
		run.onLoop(() -> {
			RaceScreen.track.settings = new com.pf.race.data.CarConfig();
			game.startRace(1L, new LapRecord(8, "race3.jpg", 0, 0, 3, 0L, 0, 0, new float[0], 0, null, 0));
			Gdx.input.getInputProcessor().keyDown(Input.Keys.SPACE);
			return null;
		});
		framesUntil(run, 900, () -> RaceScreen.track.activeObjects.size() >= 3);
		run.onLoop(() -> first.addAll(RaceScreen.track.activeObjects));
		assertFalse(first.isEmpty());
		framesUntil(run, 3000, () -> !RaceScreen.track.activeObjects.containsAll(first));
		assertFalse(run.onLoop(() -> RaceScreen.track.activeObjects.containsAll(first)));
	}

	@Test
	public void theTrackKeepsItsDecorGroupsApartAndLooksUpHeightsAtItsFirstRow () {
		final GameRun run = start();
		final RaceScreen game = RaceScreen.instance;
		// each far-object group holds its own three meshes
		for (int group : TrackBuilder.farObjectCategoryIndexes.get("ALL"))
			assertEquals(3, TrackBuilder.farObjectGroups.get(group).size());
		run.onLoop(() -> {
			RaceScreen.track.settings = new com.pf.race.data.CarConfig();
			game.startRace(1L, new LapRecord(8, "race3.jpg", 0, 0, 3, 0L, 0, 0, new float[0], 0, null, 0));
			return null;
		});
		// a height looked up at the first row, whose row below is not built, is the point's own
		assertEquals(7f, run.onLoop(() -> RaceScreen.track.sampleHeightAt(new Vector3(0, 7, 0), 0, 0, 4)), 0);
	}
}
