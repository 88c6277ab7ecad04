package com.pf.a.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.utils.BufferUtils;
import com.pf.elrracing.GameRun;
import com.pf.track.RaceScreen;
import com.pf.track.TrackProfile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;

/** The circuit editor as a player uses it: from the track menu, touching its buttons and its drawing area. */
@RunWith(RobolectricTestRunner.class)
public class CircuitEditorTest {

	private GameRun run;

	/** No circuit saved yet (the game lists them when it starts). */
	static void clearSavedCircuits () {
		new FileHandle(new File(System.getProperty("user.home"), "ELRacing")).deleteDirectory();
	}

	/** The game started, no circuit saved, the track menu shown, then "Modifica": the editor on a new circuit. */
	static GameRun openEditor () throws Exception {
		clearSavedCircuits();
		GameRun.freshProfile();
		final GameRun run = new GameRun();
		// No button leads to the track menu: it is reached through the member that
		// shows it (the one the editor's "Menu" calls).
		run.onLoop(() -> {
			RaceScreen.instance.finish();
			return null;
		});
		run.waitFrames(2);
		run.tap("Modifica");
		assertSame(RaceScreen.instance.trackEditor.stage, run.onLoop(() -> Gdx.input.getInputProcessor()));
		return run;
	}

	/** A touch held over a few frames, as a finger does (the editor reads it while it is down). */
	static void press (final GameRun run, final int x, final int y) {
		run.onLoop(() -> Gdx.input.getInputProcessor().touchDown(x, y, 0, 0));
		run.waitFrames(2);
		run.onLoop(() -> Gdx.input.getInputProcessor().touchUp(x, y, 0, 0));
		run.waitFrames(2);
	}

	static void hold (final GameRun run, final int[] at, final long millis) throws InterruptedException {
		hold(run, at[0], at[1], millis);
	}

	/** Holds a touch for about the given time. */
	static void hold (final GameRun run, final int x, final int y, final long millis) throws InterruptedException {
		run.onLoop(() -> Gdx.input.getInputProcessor().touchDown(x, y, 0, 0));
		Thread.sleep(millis);
		run.onLoop(() -> Gdx.input.getInputProcessor().touchUp(x, y, 0, 0));
		run.waitFrames(2);
	}

	/** Screen position of a point in the actor (local coordinates). */
	static int[] at (final GameRun run, final Actor actor, final float x, final float y) {
		return run.onLoop(() -> {
			final Vector2 c = actor.getStage().stageToScreenCoordinates(actor.localToStageCoordinates(new Vector2(x, y)));
			return new int[] {(int)c.x, (int)c.y};
		});
	}

	/** The button of the input stage with this text. */
	static TextButton button (final GameRun run, final String text) {
		return run.onLoop(() -> {
			for (Actor a : ((Stage)Gdx.input.getInputProcessor()).getActors())
				if (a instanceof TextButton && text.equals(((TextButton)a).getText().toString())) return (TextButton)a;
			throw new AssertionError("no " + text);
		});
	}

	/** A tap on the icon drawn over the left end of the button with this text. */
	static void tapIcon (final GameRun run, final String text) {
		final int[] p = at(run, button(run, text), 20, 20);
		run.tap(p[0], p[1]);
	}

	/** The actor of the input stage that carries a listener of this class. */
	static Actor actorWith (final GameRun run, final Class<?> listener) {
		return run.onLoop(() -> {
			for (Actor a : ((Stage)Gdx.input.getInputProcessor()).getActors())
				for (com.badlogic.gdx.scenes.scene2d.EventListener l : a.getListeners())
					if (listener.isInstance(l)) return a;
			throw new AssertionError("no " + listener.getSimpleName());
		});
	}

	@SuppressWarnings("unchecked")
	static <T> T field (final TrackProfile track, final String name) throws Exception {
		final Field f = TrackProfile.class.getDeclaredField(name);
		f.setAccessible(true);
		return (T)f.get(track);
	}

	@Test
	public void pointsAreAddedSelectedDeletedUndoneAndRedone () throws Exception {
		run = openEditor();
		final CircuitEditor editor = RaceScreen.instance.trackEditor;
		assertEquals(1, editor.spline.pointCount());
		// "modo: add": each tap in the drawing area adds a point and the circuit closes on point 0;
		// the first one is 26 units (60 px) from the start, a circuit shorter than the bounds' window
		for (int[] p : new int[][] {{124, 72}, {200, 300}, {400, 400}, {600, 300}, {600, 100}})
			press(run, p[0], p[1]);
		assertEquals(7, editor.spline.pointCount());
		assertEquals(editor.spline.getPoint(0), editor.spline.getPoint(6));
		assertEquals(6, editor.selectedIndex);
		// too close to the last point: nothing is added
		press(run, 600, 110);
		assertEquals(7, editor.spline.pointCount());

		// "Precedente"/"Prossimo" move the selection, skipping point 0
		run.tap("Precedente");
		assertEquals(5, editor.selectedIndex);
		run.tap("Prossimo");
		run.tap("Prossimo");
		assertEquals(1, editor.selectedIndex);
		run.tap("Precedente");
		assertEquals(6, editor.selectedIndex);

		// "Elimina" through its icon: one point less
		final Vector2 kept = editor.spline.getPoint(4).cpy();
		tapIcon(run, "Elimina");
		assertEquals(6, editor.spline.pointCount());
		assertEquals(kept, editor.spline.getPoint(4));

		// unDo brings the point back, reDo deletes it again
		tapIcon(run, "unDo");
		assertEquals(7, editor.spline.pointCount());
		run.tap("Prossimo");
		assertEquals(6, editor.selectedIndex);
		tapIcon(run, "reDo");
		assertEquals(6, editor.spline.pointCount());
		// the selection stays on the circuit: a tap adds the next point
		press(run, 450, 80);
		assertEquals(7, editor.spline.pointCount());
		// undone states do not come back after a new edit: undo then goes to the state it was made on
		run.tap("unDo");
		assertEquals(6, editor.spline.pointCount());
		run.tap("unDo");
		assertEquals(7, editor.spline.pointCount());
		press(run, 300, 600);
		assertEquals(8, editor.spline.pointCount());
		assertEquals(editor.history.size() - 1, editor.historyIndex);
		run.tap("reDo");
		assertEquals(8, editor.spline.pointCount());
		run.tap("unDo");
		assertEquals(7, editor.spline.pointCount());
		run.tap("unDo");
		assertEquals(6, editor.spline.pointCount());
		run.tap("reDo");
		assertEquals(7, editor.spline.pointCount());

		// "modo: edit": a tap on a handle selects its point, and adds none
		run.tap("modo: add");
		assertFalse(editor.appendMode);
		assertTrue(run.labels().contains("modo: edit", false));
		// (the path's last dot before the selected point's segment, where the drawing leaves posX/posY)
		final Vector2 dot = run.onLoop(() -> new Vector2(editor.spline.posX, editor.spline.posY));
		final int selected = editor.selectedIndex;
		run.tap("Prossimo");
		press(run, (int)dot.x, 720 - (int)dot.y);
		assertEquals(selected - 1, editor.selectedIndex);
		assertEquals(7, editor.spline.pointCount());

		// "Menu" leaves the editor for the track menu
		run.tap("Menu");
		assertSame(RaceScreen.instance.trackMenu.stage, run.onLoop(() -> Gdx.input.getInputProcessor()));
		assertFalse(RaceScreen.instance.editorOpen);
	}

	@Test
	public void theCircuitIsDrawnWithoutGrowingMemoryAndItsClosingSegmentTouched () throws Exception {
		run = openEditor();
		final CircuitEditor editor = RaceScreen.instance.trackEditor;
		// the frames that draw the circuit keep no native memory
		final long memory = run.onLoop(() -> BufferUtils.getAllocatedBytesUnsafe());
		run.waitFrames(30);
		assertEquals(memory, (long)run.onLoop(() -> BufferUtils.getAllocatedBytesUnsafe()));
		for (int[] p : new int[][] {{124, 72}, {200, 300}, {400, 400}, {600, 300}, {600, 100}})
			press(run, p[0], p[1]);
		run.tap("modo: add");
		run.tap("Precedente");
		assertEquals(5, editor.selectedIndex);
		// halfway along the segment that closes the circuit, from the last point back to the start
		press(run, 332, 86);
		assertEquals(6, editor.selectedIndex);
	}

	@Test
	public void heightsAreRaisedAndLoweredAndSlopesChangedWhileHeld () throws Exception {
		run = openEditor();
		final CircuitEditor editor = RaceScreen.instance.trackEditor;
		// point 0 has no segment to detail: "Dettaglio" opens nothing
		run.tap("Dettaglio");
		assertTrue(editor.screen.hidden);
		assertSame(editor.stage, run.onLoop(() -> Gdx.input.getInputProcessor()));
		press(run, 200, 100);
		press(run, 200, 300);
		press(run, 400, 400);

		// Increase: a drag paints the height grid up, Decrease paints it down
		final List<List<Integer>> grid = field(editor.spline, "grid");
		run.tap(IncreaseCheckListener.class);
		assertTrue(editor.dragMode);
		run.onLoop(() -> Gdx.input.getInputProcessor().touchDown(300, 300, 0, 0));
		run.onLoop(() -> Gdx.input.getInputProcessor().touchDragged(305, 300, 0));
		run.waitFrames(3);
		run.onLoop(() -> Gdx.input.getInputProcessor().touchUp(305, 300, 0, 0));
		final int col = (int)((305 - 25) / editor.spline.cellWidth), row = (int)((300 - 25) / editor.spline.cellHeight);
		final int raised = grid.get(col).get(row);
		assertTrue(raised >= 9 && raised % 3 == 0);
		run.tap(DecreaseCheckListener.class);
		assertFalse(editor.increaseButton.isChecked());
		run.onLoop(() -> Gdx.input.getInputProcessor().touchDown(305, 300, 0, 0));
		run.waitFrames(1);
		run.onLoop(() -> Gdx.input.getInputProcessor().touchUp(305, 300, 0, 0));
		assertTrue(grid.get(col).get(row) < raised);
		run.tap(DecreaseCheckListener.class);
		assertFalse(editor.dragging);

		// Curvatura: held add/remove change the selected point's slope, on the thread that draws
		final List<Float> offsets = field(editor.spline, "offsets");
		final int point = editor.selectedIndex;
		final int[] add = at(run, actorWith(run, HoldCurvatureIncreaseListener.class), 10, 10);
		hold(run, add[0], add[1], 700);
		final float slope = offsets.get(point);
		assertTrue(slope >= 3);
		Thread.sleep(300);
		assertEquals(slope, offsets.get(point), 0);
		final int[] remove = at(run, actorWith(run, HoldCurvatureDecreaseListener.class), 10, 10);
		hold(run, remove[0], remove[1], 250);
		assertTrue(offsets.get(point) < slope);

		// "Dettaglio": the height panel of the selected segment
		run.tap("Dettaglio");
		assertFalse(editor.screen.hidden);
		assertSame(editor.screen.stage, run.onLoop(() -> Gdx.input.getInputProcessor()));
		final java.util.Map<Integer, Float> keys = editor.spline.heights.get(point);
		final int end = editor.spline.getLength(point);
		assertEquals(end, editor.screen.selectedKey);
		final int[] up = at(run, actorWith(run, HoldIncreaseListener.class), 10, 10);
		hold(run, up[0], up[1], 250);
		final float height = keys.get(end);
		assertTrue(height >= 1);
		// add: a key halfway, with the selected key's height; a touch on its marker in the graph selects it
		run.tap(MidpointInserter.class);
		final int mid = end / 2;
		assertEquals(height, keys.get(mid), 0);
		final float step = (float)end / (editor.screen.panelX - editor.screen.margin * 5);
		press(run, 100 + (int)(mid / step), 101 + 3 * editor.screen.buttonSize - (int)height);
		assertEquals(mid, editor.screen.selectedKey);
		// right/left move the selected key, down lowers it, remove deletes it
		final int[] right = at(run, actorWith(run, HoldRightListener.class), 10, 10);
		hold(run, right[0], right[1], 100);
		final int moved = editor.screen.selectedKey;
		assertTrue(moved > mid);
		assertEquals(height, keys.get(moved), 0);
		assertFalse(keys.containsKey(mid));
		final int[] left = at(run, actorWith(run, HoldLeftListener.class), 10, 10);
		hold(run, left[0], left[1], 100);
		assertTrue(editor.screen.selectedKey < moved);
		final int[] down = at(run, actorWith(run, HoldDecreaseListener.class), 10, 10);
		hold(run, down[0], down[1], 250);
		assertTrue(keys.get(editor.screen.selectedKey) < height);
		// released and pressed again at once, then held: the key goes down one step each 150 ms, not two
		final float low = keys.get(editor.screen.selectedKey);
		final long pressed = System.currentTimeMillis();
		run.onLoop(() -> {
			Gdx.input.getInputProcessor().touchDown(down[0], down[1], 0, 0);
			Gdx.input.getInputProcessor().touchUp(down[0], down[1], 0, 0);
			return Gdx.input.getInputProcessor().touchDown(down[0], down[1], 0, 0);
		});
		Thread.sleep(900);
		run.onLoop(() -> Gdx.input.getInputProcessor().touchUp(down[0], down[1], 0, 0));
		final long held = System.currentTimeMillis() - pressed;
		run.waitFrames(2);
		assertTrue(low - keys.get(editor.screen.selectedKey) <= held / 150 + 2);
		run.tap(PointRemover.class);
		assertEquals(1, keys.size());
		// cancel closes the panel
		run.tap(ExitListener.class);
		assertTrue(editor.screen.hidden);
		assertSame(editor.stage, run.onLoop(() -> Gdx.input.getInputProcessor()));
	}
}
