/*
 * Checks that the activity's pause writes the profile, including an options change and a new cash
 * value, to an XML preferences file under the user's home. It also checks that resume hides a
 * shown loading indicator. The sound is changed through the options slider, cash is set and the
 * indicator shown on the loop thread, then pause and resume are called on run.activity. The
 * finally block restores volume and cash and deletes the file so later tests do not see them.
 */
package com.pf.track;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.ui.Slider;
import com.badlogic.gdx.math.Vector2;
import com.pf.elrracing.GameRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;

/** The activity's pause and resume reach the game: the profile, with the options' settings, is saved; resume hides the loading indicator. */
@RunWith(RobolectricTestRunner.class)
public class RaceScreenLifecycleTest {
	@Test
	public void pauseSavesTheProfileWithItsSettingsAndResumeHidesTheIndicator () throws Exception {
		// no first-start dialog over the garage
		GameRun.freshProfile();
		final File saved = new File(System.getProperty("user.home"), ".prefs/profile");
		final float sound = RaceScreen.profile.soundVolume;
		final GameRun run = new GameRun();
		final RaceScreen game = RaceScreen.instance;
		try {
			// the options' sound slider, touched at its left end: no sound
			run.tap(optionsListener());
			// Walks two levels of the options stage's children to the slider carrying
			// VolumeSliderListener. It turns a point one unit in from the left edge, at half
			// height, into screen coordinates, so the tap sets the lowest value.
			final int[] left = run.onLoop(() -> {
				for (Actor a : game.garageScreen.uiStage.getRoot().getChildren())
					for (Actor s : ((com.badlogic.gdx.scenes.scene2d.Group)a).getChildren())
						if (s instanceof Slider && has(s, "VolumeSliderListener")) {
							final Vector2 at = s.localToStageCoordinates(new Vector2(1, s.getHeight() / 2));
							game.garageScreen.uiStage.stageToScreenCoordinates(at);
							return new int[] {(int)at.x, (int)at.y};
						}
				throw new AssertionError("no sound slider");
			});
			run.tap(left[0], left[1]);
			assertFalse(game.isSoundOn());
			// Before pause, the file must not yet hold "0.0", so the later check shows that pause
			// did the write.
			assertFalse(saved.exists() && load(saved).getProperty("soundVolume", "").equals("0.0"));

			run.onLoop(() -> {
				RaceScreen.profile.cash.setValue(4321);
				game.loadingIndicator.show();
				return null;
			});
			run.activity.pause();
			// loadFromXML yields string properties, hence the comparisons with "0.0" and "4321".
			final Properties prefs = load(saved);
			assertEquals("0.0", prefs.getProperty("soundVolume"));
			assertEquals("4321", prefs.getProperty("cash"));

			run.activity.resume();
			// Two frames let the resume reach the loop thread before visible is read.
			run.waitFrames(2);
			assertFalse(game.loadingIndicator.visible);
		} finally {
			run.onLoop(() -> {
				RaceScreen.updateAudio(sound);
				RaceScreen.profile.cash.setValue(0);
				return null;
			});
			saved.delete();
		}
	}

	/**
	 * Matches by simple class name, so the listener's class never has to be referenced directly.
	 */
	private static boolean has (final Actor actor, final String listener) {
		for (EventListener l : actor.getListeners())
			if (l.getClass().getSimpleName().equals(listener)) return true;
		return false;
	}

	@SuppressWarnings("unchecked")
	private static Class<? extends EventListener> optionsListener () throws Exception {
		return (Class<? extends EventListener>)Class.forName("com.pf.a.menu.OptionsListener");
	}

	private static Properties load (final File file) throws Exception {
		final Properties properties = new Properties();
		// try-with-resources closes the stream even when parsing fails.
		try (FileInputStream in = new FileInputStream(file)) {
			properties.loadFromXML(in);
		}
		return properties;
	}
}
