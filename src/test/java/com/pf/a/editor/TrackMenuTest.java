package com.pf.a.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.pf.elrracing.GameRun;
import com.pf.track.RaceScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The track menu: the editor, a random race, back to the garage; a circuit saved, listed, reopened and raced. */
@RunWith(RobolectricTestRunner.class)
public class TrackMenuTest {
	private GameRun run;

	private Object input () {
		return run.onLoop(() -> Gdx.input.getInputProcessor());
	}

	@Test
	public void theMenuOpensTheEditorARandomRaceAndTheGarage () throws Exception {
		CircuitEditorTest.clearSavedCircuits();
		GameRun.freshProfile();
		run = new GameRun();
		final RaceScreen game = RaceScreen.instance;
		// No button leads to the track menu: it is reached through the member that shows it.
		run.onLoop(() -> {
			game.finish();
			return null;
		});
		run.waitFrames(2);
		final Array<String> labels = run.labels();
		assertTrue(labels.toString(), labels.contains("Corsa random", false) && labels.contains("Menu", false));
		assertFalse(labels.contains("Start", false));

		// with no saved circuit, "Modifica" (touched on its icon) opens the editor on a new one
		CircuitEditorTest.tapIcon(run, "Modifica");
		assertSame(game.trackEditor.stage, input());
		assertTrue(game.editorOpen);
		assertEquals(1, game.trackEditor.spline.pointCount());
		assertEquals("nome circuito", game.trackEditor.nameField.getText());
		// the editor's "Menu" leads back, the menu's "Menu" to the garage
		run.tap("Menu");
		assertSame(game.trackMenu.stage, input());
		run.tap("Menu");
		assertSame(game.garageScreen.stage, input());
		assertFalse(game.menuOpen);

		// "Corsa random": a race on a random track
		run.onLoop(() -> {
			game.finish();
			return null;
		});
		CircuitEditorTest.tapIcon(run, "Corsa random");
		assertSame(game.raceInput, input());
		assertFalse(game.inMainMenu || game.editorOpen);
	}

	@Test
	public void aCircuitIsSavedListedReopenedAndRaced () throws Exception {
		run = CircuitEditorTest.openEditor();
		final RaceScreen game = RaceScreen.instance;
		final CircuitEditor editor = game.trackEditor;
		for (int[] p : new int[][] {{200, 100}, {200, 300}, {400, 400}, {600, 300}, {600, 100}})
			CircuitEditorTest.press(run, p[0], p[1]);
		run.tap("Elimina");
		run.tap("unDo");
		run.tap("reDo");
		assertEquals(6, editor.spline.pointCount());
		run.tap(IncreaseCheckListener.class);
		CircuitEditorTest.press(run, 300, 300);
		run.tap(IncreaseCheckListener.class);
		run.tap("Dettaglio");
		CircuitEditorTest.hold(run, CircuitEditorTest.at(run, CircuitEditorTest.actorWith(run, HoldIncreaseListener.class), 10, 10), 200);
		run.tap(ExitListener.class);
		final List<Vector2> points = new ArrayList<Vector2>();
		for (int i = 0; i < editor.spline.pointCount(); i++)
			points.add(editor.spline.getPoint(i));
		final List<Map<Integer, Float>> heights = editor.spline.heights;
		assertTrue(heights.get(editor.selectedIndex).values().iterator().next() > 0);

		// "Salva" asks, SI writes the circuit and its picture, and the dialog closes
		run.onLoop(() -> {
			editor.nameField.setText("my track");
			return null;
		});
		run.tap("Salva");
		assertTrue(run.labels().contains("salvare il percorso: my track?", false));
		run.tap("            SI            ");
		// (the dialog fades out in 0.4 s)
		run.waitFrames(40);
		final FileHandle circuit = run.onLoop(() -> Gdx.files.external("ELRacing/my_track.circ"));
		assertTrue(circuit.length() > 0);
		assertTrue(run.onLoop(() -> Gdx.files.external("ELRacing/my_track.png").length() > 0));
		assertFalse(run.labels().contains("salvare il percorso: my track?", false));

		// "Menu": the track menu lists it; a touch selects it, "Modifica" opens it again
		run.tap("Menu");
		assertTrue(run.labels().toString(), run.labels().contains("my track", false));
		run.tap("my track");
		run.tap("Modifica");
		assertSame(editor.stage, input());
		assertEquals("my track", editor.nameField.getText());
		assertEquals(points.size(), editor.spline.pointCount());
		for (int i = 0; i < points.size(); i++)
			assertEquals(points.get(i), editor.spline.getPoint(i));
		assertEquals(heights, editor.spline.heights);

		// "Start" races it
		run.tap("Menu");
		run.tap("Start");
		assertSame(game.raceInput, input());
		assertFalse(game.inMainMenu || game.editorOpen);
	}
}
