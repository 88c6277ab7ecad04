package com.pf.a.menu;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.pf.elrracing.GameRun;
import com.pf.render.BaseShader;
import com.pf.track.PlayerProfile;
import com.pf.track.RaceScreen;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/** The garage as a player finds it: a first start's profile, dialogs answered, the game left and started again. */
final class Garage {
	final GameRun run;
	final GarageScreen screen;
	/** What the garage's font drew in the frames since the last call of drawn(). */
	private final List<String> drawn = new ArrayList<String>();

	/** Starts the game; the garage's font then records what it draws (names, prices, money, levels). */
	Garage () {
		run = new GameRun();
		screen = RaceScreen.instance.garageScreen;
		run.onLoop(() -> {
			screen.font = new BitmapFont(Gdx.files.internal("font/daggersquare.fnt"), Gdx.files.internal("font/daggersquare.png"), false) {
				@Override
				public GlyphLayout draw (Batch batch, CharSequence text, float x, float y) {
					drawn.add(text.toString());
					return super.draw(batch, text, x, y);
				}
			};
			return null;
		});
	}

	/** No saved profile; in memory the values of a first start (the first car, no money, no upgrades), the tutorial answered. */
	static void firstStart () {
		endRunningGame();
		new File(System.getProperty("user.home"), ".prefs/profile").delete();
		// the profile is a static: what an earlier start in this process owned is still in it
		try {
			for (String owned : new String[] {"cars", "upgrades"}) {
				final Field field = PlayerProfile.class.getDeclaredField(owned);
				field.setAccessible(true);
				final Object value = field.get(RaceScreen.profile);
				if (value instanceof Collection) ((Collection<?>)value).clear();
				else ((Map<?, ?>)value).clear();
			}
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
		RaceScreen.profile.addCar(0);
		RaceScreen.profile.cash.setValue(0);
		RaceScreen.profile.showTutorial = false;
		RaceScreen.profile.newsShown = 1;
		final PlayerProfile defaults = new PlayerProfile();
		RaceScreen.profile.soundVolume = defaults.soundVolume;
		RaceScreen.profile.musicVolume = defaults.musicVolume;
		RaceScreen.profile.graphicsLevel = defaults.graphicsLevel;
		RaceScreen.profile.tiltControl = defaults.tiltControl;
		BaseShader.fogEnabled = true;
	}

	/** A device runs one game: one that an earlier test left running ends (it pauses, saving its profile, and is disposed). */
	private static void endRunningGame () {
		if (Gdx.app == null || Gdx.app == ended) return;
		final FutureTask<Thread> loop = new FutureTask<Thread>(Thread::currentThread);
		Gdx.app.postRunnable(loop);
		try {
			loop.get(5, TimeUnit.SECONDS);
		} catch (Exception e) {
			return;
		}
		ended = Gdx.app;
		ended.exit();
		try {
			loop.get().join(60000);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** The last game that was ended. */
	private static Application ended;

	/** The texts the garage draws in a frame. */
	List<String> drawn () {
		run.onLoop(() -> { drawn.clear(); return null; });
		run.waitFrames(2);
		return run.onLoop(() -> new ArrayList<String>(drawn));
	}

	/** Taps a button of the dialog that shows, and waits until the dialog is gone. */
	void answer (String button) {
		run.tap(button);
		for (int frames = 0; run.labels().contains("ELRacing", false); frames += 2) {
			if (frames > 600) throw new AssertionError("the dialog stays: " + run.labels());
			run.waitFrames(2);
		}
	}

	/** The player leaves: the activity is destroyed, so the game pauses (saving the profile) and ends. */
	void leave () {
		final Thread loop = run.onLoop(Thread::currentThread);
		final Application app = Gdx.app;
		run.activity.pause().stop().destroy();
		try {
			loop.join(60000);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
		ended = app;
	}
}
