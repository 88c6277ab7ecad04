package com.pf.elrracing;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.utils.Array;
import com.pf.track.RaceScreen;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

/** The garage as a player reaches it: the game started, the start's tutorial question or news closed. */
public final class Garage {
	private Garage () {
	}

	public static GameRun start () {
		// a game an earlier test left running ends first, as its activity would
		if (Gdx.app instanceof HeadlessApplication) end((HeadlessApplication)Gdx.app);
		final GameRun run = new GameRun();
		if (RaceScreen.profile.showTutorial) until(run, () -> run.labels().contains("CANCEL", false));
		final Array<String> labels = run.labels();
		if (labels.contains("CANCEL", false)) run.tap("CANCEL");
		else if (labels.contains("OK", false)) run.tap("OK");
		run.waitFrames(40);
		return run;
	}

	/** Ends the game as Android does (the activity destroyed) and waits for its loop to finish, so the next start is alone. */
	public static void stop (final GameRun run) {
		try {
			final Field loop = AndroidApplication.class.getDeclaredField("loop");
			loop.setAccessible(true);
			final HeadlessApplication app = (HeadlessApplication)loop.get(run.activity.get());
			run.activity.pause().stop().destroy();
			end(app);
		} catch (final ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	private static void end (final HeadlessApplication app) {
		try {
			final Field thread = HeadlessApplication.class.getDeclaredField("mainLoopThread");
			thread.setAccessible(true);
			app.exit();
			((Thread)thread.get(app)).join(20000);
		} catch (final ReflectiveOperationException | InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	/** Lets frames run until the condition holds (at most 20 s). */
	public static void until (final GameRun run, final BooleanSupplier condition) {
		final long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) throw new AssertionError("never came");
			run.waitFrames(2);
		}
	}
}
