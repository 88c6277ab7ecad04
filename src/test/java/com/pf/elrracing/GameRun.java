package com.pf.elrracing;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.provider.Settings;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.utils.Array;
import com.pf.particle.batch.ScrambledInt;
import com.pf.render.BaseShader;
import com.pf.track.PlayerProfile;
import com.pf.track.RaceScreen;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

/** Starts the game as a player does (MainActivity under Robolectric) and acts on its loop thread. */
public final class GameRun {
	public final ActivityController<MainActivity> activity;
	/** The game's loop thread (Android's GL thread). */
	private final Thread loop;
	/** The game started last, while it runs: a device runs one game at a time. */
	private static GameRun running;

	/** Starts the game; one that an earlier test left running ends first, as its activity is destroyed (it pauses, saving the profile, and is disposed). */
	public GameRun () {
		if (running != null) running.stop();
		// a device always has an ANDROID_ID; Robolectric's settings start without one
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "5f3a9c0e7d21b4a8");
		activity = Robolectric.buildActivity(MainActivity.class).setup();
		running = this;
		loop = onLoop(Thread::currentThread);
		waitFrames(3);
	}

	/** The player leaves: the activity is paused, stopped and destroyed, so the game pauses (saving the profile) and is disposed; returns when its loop has ended, so that the next game runs alone. */
	public void stop () {
		if (running != this) return;
		running = null;
		activity.pause().stop().destroy();
		try {
			loop.join(60000);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
		if (loop.isAlive()) throw new AssertionError("the game loop did not end");
	}

	/**
	 * A first start: no saved profile, and in memory the values of a new one (the profile is a static that
	 * an earlier start in this process filled), with the tutorial question, the news and the help before each
	 * kind of race answered, so that no dialog covers the garage or a race. A game still running ends first:
	 * it saves the profile when it pauses.
	 */
	@SuppressWarnings("unchecked")
	public static void freshProfile () {
		if (running != null) running.stop();
		new File(System.getProperty("user.home"), ".prefs/profile").delete();
		final PlayerProfile fresh = new PlayerProfile();
		try {
			for (Field field : PlayerProfile.class.getDeclaredFields()) {
				if (Modifier.isStatic(field.getModifiers()) || field.isSynthetic()) continue;
				field.setAccessible(true);
				final Object value = field.get(fresh), kept = field.get(RaceScreen.profile);
				if (value instanceof ScrambledInt) ((ScrambledInt)kept).setValue(((ScrambledInt)value).decode());
				else if (value instanceof Collection) {
					((Collection<?>)kept).clear();
					((Collection<Object>)kept).addAll((Collection<?>)value);
				} else if (value instanceof Map) {
					((Map<?, ?>)kept).clear();
					((Map<Object, Object>)kept).putAll((Map<?, ?>)value);
				} else if (!Modifier.isFinal(field.getModifiers())) field.set(RaceScreen.profile, value);
			}
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
		RaceScreen.profile.showTutorial = false;
		RaceScreen.profile.newsShown = 1;
		RaceScreen.profile.helpDismissed.addAll(java.util.Arrays.asList(1, 2, 3, 4));
		BaseShader.fogEnabled = true;
	}

	/** Runs the call on the game's loop thread and returns its result, letting the UI thread run meanwhile. */
	public <T> T onLoop (final Callable<T> call) {
		final FutureTask<T> task = new FutureTask<T>(call);
		Gdx.app.postRunnable(task);
		try {
			long end = System.currentTimeMillis() + 60000;
			while (!task.isDone()) {
				if (System.currentTimeMillis() > end) throw new AssertionError("the game loop did not answer");
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(5);
			}
			shadowOf(Looper.getMainLooper()).idle();
			return task.get(1, TimeUnit.SECONDS);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public void waitFrames (final int frames) {
		final long until = onLoop(() -> Gdx.graphics.getFrameId()) + frames;
		while (onLoop(() -> Gdx.graphics.getFrameId()) < until) {
		}
	}

	/** Lets frames run until the condition holds (at most 30 s). */
	public void until (final BooleanSupplier condition) {
		final long end = System.currentTimeMillis() + 30000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) throw new AssertionError("never came; the screen shows " + labels());
			waitFrames(2);
		}
	}

	/** A tap at screen coordinates, handed to the input processor the game has set, then a few frames. */
	public void tap (final int x, final int y) {
		onLoop(() -> {
			final InputProcessor in = Gdx.input.getInputProcessor();
			in.touchDown(x, y, 0, 0);
			in.touchUp(x, y, 0, 0);
			return null;
		});
		waitFrames(2);
	}

	/** Taps the centre of the first visible actor of the input stage whose text is the given one. */
	public void tap (final String text) {
		tapWhere(a -> text.equals(textOf(a)), "\"" + text + "\"");
	}

	/** Taps the centre of the first visible actor of the input stage that has a listener of the given class (an icon). */
	public void tap (final Class<? extends EventListener> listener) {
		tapWhere(a -> {
			for (EventListener l : a.getListeners())
				if (listener.isInstance(l)) return true;
			return false;
		}, listener.getSimpleName());
	}

	private void tapWhere (final Predicate<Actor> which, final String what) {
		final int[] at = onLoop(() -> {
			final Stage stage = (Stage)Gdx.input.getInputProcessor();
			for (Actor a : all(stage.getRoot(), new Array<Actor>()))
				if (which.test(a)) {
					final com.badlogic.gdx.math.Vector2 c = a.localToStageCoordinates(new com.badlogic.gdx.math.Vector2(a.getWidth() / 2, a.getHeight() / 2));
					stage.stageToScreenCoordinates(c);
					return new int[] {(int)c.x, (int)c.y};
				}
			throw new AssertionError("no " + what + " on the screen: " + texts());
		});
		tap(at[0], at[1]);
	}

	/** The texts of the visible buttons and labels on the stage that has input. */
	public Array<String> labels () {
		return onLoop(GameRun::texts);
	}

	private static Array<String> texts () {
		final Array<String> texts = new Array<String>();
		if (!(Gdx.input.getInputProcessor() instanceof Stage)) return texts;
		for (Actor a : all(((Stage)Gdx.input.getInputProcessor()).getRoot(), new Array<Actor>()))
			if (textOf(a) != null) texts.add(textOf(a));
		return texts;
	}

	private static Array<Actor> all (final Group group, final Array<Actor> into) {
		for (Actor a : group.getChildren()) {
			if (!a.isVisible()) continue;
			into.add(a);
			if (a instanceof Group && !(a instanceof TextButton)) all((Group)a, into);
		}
		return into;
	}

	private static String textOf (final Actor a) {
		if (a instanceof TextButton) return ((TextButton)a).getText().toString();
		if (a instanceof Label && !(a.getParent() instanceof TextButton)) return ((Label)a).getText().toString();
		return null;
	}
}
