/*
 * Tests of the garage's options layer, opened with OptionsListener and worked by label, by slider
 * position, or by tapping screen coordinates. Results are checked in RaceScreen.profile, in the
 * static switches of TrackBuilder and BaseShader, and in the fragment source of shaders read
 * through reflection. startAgain stops the run, writes other values into memory, and starts a new
 * Garage, so whatever shows afterwards was loaded from what was saved. developerMode is static and
 * is cleared after each test so it doesn't reach the next.
 */
package com.pf.a.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.CheckBox;
import com.badlogic.gdx.scenes.scene2d.ui.Slider;
import com.badlogic.gdx.utils.Array;
import com.pf.effects.SoundWrapper;
import com.pf.elrracing.GameRun;
import com.pf.render.BaseShader;
import com.pf.track.RaceScreen;
import com.pf.track.TrackBuilder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;

/** The garage's options layer from README's start: sliders, graphics levels, controls, fog, DEMO and its buttons. */
@RunWith(RobolectricTestRunner.class)
public class OptionsTest {
	private Garage garage;

	@Before
	public void firstStart () {
		GameRun.freshProfile();
	}

	@After
	public void developerModeOff () {
		// A static flag: left set, it would carry into the next test run in this JVM.
		RaceScreen.developerMode = false;
	}

	@Test
	public void theSlidersSetTheSoundsAndTheMusicAndAreKept () {
		garage = new Garage();
		// a sound that plays while the slider moves gets the new volume
		final float[] volume = new float[1];
		// A Sound proxy that records the volume argument of setVolume(id, volume). It returns 1L
		// for methods that return long, as play does, and null for the others.
		final Sound played = (Sound)Proxy.newProxyInstance(Sound.class.getClassLoader(), new Class<?>[] {Sound.class}, (proxy, method, args) -> {
			if (method.getName().equals("setVolume")) volume[0] = (Float)args[1];
			return method.getReturnType() == long.class ? 1L : null;
		});
		final SoundWrapper sound = garage.run.onLoop(() -> new SoundWrapper(played));
		// Plays once, so the wrapper has a sound going while the slider moves.
		garage.run.onLoop(() -> sound.play(1f));
		garage.run.tap(OptionsListener.class);
		final Slider[] sliders = sliders();
		slide(sliders[0], 0.8f);
		slide(sliders[1], 0.3f);
		// Tapping at 0.8 and 0.3 of the sliders' widths lands within 0.1 of those values.
		final float sounds = sliders[0].getValue(), music = sliders[1].getValue();
		assertEquals(0.8f, sounds, 0.1f);
		assertEquals(0.3f, music, 0.1f);
		// The profile and the playing sound take the slider's exact value.
		assertEquals(sounds, RaceScreen.profile.soundVolume, 0f);
		assertEquals(sounds, volume[0], 0f);
		assertEquals(music, RaceScreen.profile.musicVolume, 0f);
		// The wrapper is released before the layer closes.
		garage.run.onLoop(() -> { sound.dispose(); return null; });
		garage.run.tap("OK");

		// startAgain puts both volumes at 1 in memory, so equal values after the restart come from
		// storage.
		startAgain();
		assertEquals(sounds, RaceScreen.profile.soundVolume, 0f);
		assertEquals(music, RaceScreen.profile.musicVolume, 0f);
		garage.run.tap(OptionsListener.class);
		assertEquals(sounds, sliders()[0].getValue(), 0f);
		assertEquals(music, sliders()[1].getValue(), 0f);
	}

	@Test
	public void eachGraphicsLevelChecksItsBoxAloneAndIsKept () {
		// Level 4 is set before the start, so the HI box starts checked.
		RaceScreen.profile.graphicsLevel = 4;
		garage = new Garage();
		garage.run.tap(OptionsListener.class);
		assertChecked(4);
		// Indexed by level - 1; level 2 has no box.
		final String[] boxes = {"LOW", null, "NOR", "HI", "ULTRA"};
		int programs = 0;
		// Visits LOW, NOR, ULTRA, HI, then LOW again; each tap checks only its own box.
		for (int level : new int[] {1, 3, 5, 4, 1}) {
			garage.run.tap(boxes[level - 1]);
			// each level builds the shaders again and releases the programs they had: none are left behind
			if (programs == 0) programs = garage.run.onLoop(ShaderProgram::getNumManagedShaderPrograms);
			// The level is set from the box tapped.
			assertEquals(level, RaceScreen.profile.graphicsLevel);
			assertChecked(level);
			if (level == 5) {
				// ULTRA: every shadow map, redrawn each frame, the whole ocean, the terrain smoothed
				assertSwitches(3, 1);
				assertFalse(trackShaderSource("oceanShader").contains("#define simple"));
				assertTrue(trackShaderSource("terrainShader").contains("#define u_antialias"));
			}
		}
		// The program count after the last tap equals the count after the first, so no rebuild
		// added programs.
		assertEquals(programs, (int)garage.run.onLoop(ShaderProgram::getNumManagedShaderPrograms));
		assertLow();
		garage.run.tap("OK");

		// MainActivity sets level 3's switches again; the saved level is applied over them
		startAgain();
		// startAgain sets level 3 in memory; the saved LOW comes back.
		assertEquals(1, RaceScreen.profile.graphicsLevel);
		assertLow();
		garage.run.tap(OptionsListener.class);
		assertChecked(1);
	}

	/** LOW: one shadow map, redrawn one frame in four, the simple ocean, the terrain not smoothed. */
	private void assertLow () {
		assertSwitches(1, 4);
		assertTrue(trackShaderSource("oceanShader").contains("#define simple"));
		assertFalse(trackShaderSource("terrainShader").contains("#define u_antialias"));
	}

	/**
	 * Reads TrackBuilder's static shadow switches.
	 */
	private static void assertSwitches (int shadowMaps, int framesPerShadowPass) {
		assertEquals(shadowMaps, TrackBuilder.shadowCascades);
		assertEquals(framesPerShadowPass, TrackBuilder.framesPerShadowPass);
	}

	/**
	 * For level 2 all four boxes would be unchecked.
	 */
	private void assertChecked (int level) {
		final GarageScreen screen = garage.screen;
		assertEquals(level == 1, screen.lowCheck.isChecked());
		assertEquals(level == 3, screen.norCheck.isChecked());
		assertEquals(level == 4, screen.hiCheck.isChecked());
		assertEquals(level == 5, screen.ultraCheck.isChecked());
	}

	@Test
	public void tiltAndButtonExcludeEachOtherAndFarFogIsSavedAndKept () {
		garage = new Garage();
		final GarageScreen screen = garage.screen;
		garage.run.tap(OptionsListener.class);
		// Tilt is checked on a fresh profile; "BUTTON (experimental)" clears it, and "TILT" clears
		// the button box.
		assertTrue(screen.tiltCheck.isChecked());
		garage.run.tap("BUTTON (experimental)");
		assertFalse(RaceScreen.profile.tiltControl);
		assertFalse(screen.tiltCheck.isChecked());
		garage.run.tap("TILT");
		assertTrue(RaceScreen.profile.tiltControl);
		assertFalse(screen.buttonCheck.isChecked());
		// The test ends on button control, so the restart has something to restore.
		garage.run.tap("BUTTON (experimental)");
		assertFalse(RaceScreen.profile.tiltControl);

		// With fog on, both the default shader and the road shader define darken.
		assertTrue(screen.fogCheck.isChecked());
		assertTrue(shaderSource(RaceScreen.defaultShader).contains("#define darken"));
		assertTrue(trackShaderSource("roadShader").contains("#define darken"));
		// The fog box's label is "enable"; unchecking it rebuilds the shaders without darken and
		// saves false under "fog".
		garage.run.tap("enable");
		assertFalse(BaseShader.fogEnabled);
		assertFalse("the shaders are built again without fog", shaderSource(RaceScreen.defaultShader).contains("#define darken"));
		assertFalse("the road's too", trackShaderSource("roadShader").contains("#define darken"));
		// The default of true means a missing key reads as fog on.
		assertFalse(garage.run.onLoop(() -> Gdx.app.getPreferences("profile").getBoolean("fog", true)));
		garage.run.tap("OK");

		// startAgain turns tilt and fog back on in memory; both come back off from storage.
		startAgain();
		assertFalse(RaceScreen.profile.tiltControl);
		assertFalse(BaseShader.fogEnabled);
		garage.run.tap(OptionsListener.class);
		assertTrue(garage.screen.buttonCheck.isChecked());
		assertFalse(garage.screen.tiltCheck.isChecked());
		assertFalse(garage.screen.fogCheck.isChecked());
	}

	@Test
	public void demoOkAndTutorialDoWhatTheirListenersSay () {
		// demoMode starts false, so the first DEMO tap turns it on and the second off.
		RaceScreen.developerMode = true;
		RaceScreen.demoMode = false;
		garage = new Garage();
		final GarageScreen screen = garage.screen;
		final RaceScreen game = RaceScreen.instance;
		garage.run.tap(OptionsListener.class);
		// While the options layer shows, uiStage has the input.
		assertSame(screen.uiStage, garage.run.onLoop(() -> Gdx.input.getInputProcessor()));
		garage.run.tap("DEMO");
		assertTrue(RaceScreen.demoMode);
		garage.run.tap("DEMO");
		assertFalse(RaceScreen.demoMode);

		garage.run.tap("OK");
		assertFalse(screen.optionsVisible);
		assertSame(screen.stage, garage.run.onLoop(() -> Gdx.input.getInputProcessor()));

		garage.run.tap(OptionsListener.class);
		// Tutorial closes the layer and starts a race with id "9999" and the seed asserted below.
		garage.run.tap("Tutorial");
		assertFalse(screen.optionsVisible);
		assertEquals("9999", RaceScreen.current.raceId);
		assertEquals(244451L, game.raceSeed);
		assertFalse(game.inMainMenu);
		assertSame(game.raceInput, garage.run.onLoop(() -> Gdx.input.getInputProcessor()));
	}

	@Test
	public void theHelpShowsBeforeTheFirstRaceOfAKindAndRestoreHelpBringsItBack () {
		// No help is dismissed, so the tutorial's help shows before its race.
		RaceScreen.profile.helpDismissed.clear();
		garage = new Garage();
		final RaceScreen game = RaceScreen.instance;
		final String help = "9999) Mountain urban district.Run angainst time (3.16 Km). Suggested level:0";
		// First "Tutorial" shows the help; the second round uses "Restore Help", which must bring
		// the help back even though the first round dismissed it.
		for (String button : new String[] {"Tutorial", "Restore Help"}) {
			// the tutorial, a race against time: its help, in the race list's words, then the race
			garage.run.tap(OptionsListener.class);
			garage.run.tap(button);
			assertSame(game.helpStage, garage.run.onLoop(() -> Gdx.input.getInputProcessor()));
			assertTrue(garage.run.labels().toString(), garage.run.labels().contains(help, false));
			garage.run.tap("CONTINUE");
			assertSame(game.raceInput, garage.run.onLoop(() -> Gdx.input.getInputProcessor()));
			// After CONTINUE, the saved helpDismissed string contains "2".
			assertTrue(garage.run.onLoop(() -> Gdx.app.getPreferences("profile").getString("helpDismissed")).contains("2"));
			// pause, MENU: the garage, with the input of what it draws
			garage.run.tap(1270, 10);
			garage.run.tap("MENU");
			garage.run.waitFrames(5);
			assertFalse(garage.screen.optionsVisible);
			assertSame(garage.screen.stage, garage.run.onLoop(() -> Gdx.input.getInputProcessor()));
			// the next race of that kind starts at once
			garage.run.tap(OptionsListener.class);
			// Help already dismissed: the race takes the input straight away.
			garage.run.tap("Tutorial");
			assertSame(game.raceInput, garage.run.onLoop(() -> Gdx.input.getInputProcessor()));
			// Returns to the menu before the next round.
			garage.run.onLoop(() -> { game.showMainMenu(); return null; });
		}
	}

	/** The player leaves the game and starts it again; in memory the settings are changed, so what shows is what was saved. */
	private void startAgain () {
		// The run is stopped first, so the values below change memory only.
		garage.run.stop();
		RaceScreen.profile.soundVolume = 1;
		RaceScreen.profile.musicVolume = 1;
		RaceScreen.profile.graphicsLevel = 3;
		RaceScreen.profile.tiltControl = true;
		BaseShader.fogEnabled = true;
		garage = new Garage();
	}

	/** The fragment source of a shader's program. */
	private String shaderSource (final Object shader) {
		// program is a private field of BaseShader, read on the game loop.
		return garage.run.onLoop(() -> {
			final Field program = BaseShader.class.getDeclaredField("program");
			program.setAccessible(true);
			return ((ShaderProgram)program.get(shader)).getFragmentShaderSource();
		});
	}

	/** The fragment source of a shader the track builds (its field in TrackBuilder). */
	private String trackShaderSource (final String name) {
		try {
			// The track's shaders are static fields, hence get(null).
			final Field field = TrackBuilder.class.getDeclaredField(name);
			field.setAccessible(true);
			return shaderSource(field.get(null));
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	/** The options layer's sliders: sound, then music. */
	private Slider[] sliders () {
		final Array<Slider> sliders = new Array<Slider>();
		// Each actor on uiStage is a Group, and the sliders are collected in the order found:
		// sound first, then music.
		for (Actor table : garage.screen.uiStage.getActors())
			for (Actor actor : ((Group)table).getChildren())
				if (actor instanceof Slider) sliders.add((Slider)actor);
		return sliders.toArray(Slider.class);
	}

	/** Touches the slider at the given fraction of its width. */
	private void slide (final Slider slider, final float fraction) {
		// Local to stage, then stage to screen coordinates, which flip y to match the taps. A
		// slider 200 wide at 0.8 is touched 160 from its left edge.
		final int[] at = garage.run.onLoop(() -> {
			final Vector2 point = slider.localToStageCoordinates(new Vector2(slider.getWidth() * fraction, slider.getHeight() / 2));
			slider.getStage().stageToScreenCoordinates(point);
			return new int[] {(int)point.x, (int)point.y};
		});
		garage.run.tap(at[0], at[1]);
	}
}
