/*
 * Opens the generator preview by handing RaceScreen.showStage the preview's input processor. The
 * test checks the layout of the generated building's mesh and that the building's world transform
 * changes between frames. "Genera" must put a new TrackData in preview.building, and "Home" must
 * give input back to the garage stage.
 */
package com.pf.a.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.VertexAttribute;
import com.pf.elrracing.GameRun;
import com.pf.particle.batch.TrackData;
import com.pf.track.RaceScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** The generator preview: a generated building turns; "Genera" makes another, "Home" goes back. */
@RunWith(RobolectricTestRunner.class)
public class GeneratorPreviewTest {
	@Test
	public void previewShowsATurningBuildingGeneraMakesAnotherHomeGoesBack () {
		final GameRun run = new GameRun();
		final RaceScreen game = RaceScreen.instance;
		final GameScreen preview = game.generatorScreen;
		// no button leads here: it is opened through RaceScreen's own member for it
		run.onLoop(() -> { game.showStage(preview.inputProcessor); return null; });
		run.waitFrames(2);
		assertTrue(run.labels().contains("Genera", false));
		// The first building is kept, so the one "Genera" makes can be told apart from it.
		final TrackData first = preview.building;
		assertMeshMatchesItsAttributes(run, first);
		// The values are cloned on the loop, because getValues() returns the matrix's live array,
		// which later frames keep changing.
		final float[] before = run.onLoop(() -> first.model.worldTransform.getValues().clone());
		run.waitFrames(5);
		assertFalse("the building turns", Arrays.equals(before, run.onLoop(() -> first.model.worldTransform.getValues().clone())));

		run.tap("Genera");
		// The new building can arrive some frames after the tap, hence until().
		run.until(() -> run.onLoop(() -> preview.building) != first);
		assertNotSame(first, preview.building);
		assertMeshMatchesItsAttributes(run, preview.building);

		run.tap("Home");
		assertSame(game.garageScreen.stage, run.onLoop(() -> Gdx.input.getInputProcessor()));
	}

	/** Every quad has 4 vertices and 6 indices, each vertex the floats its attributes declare, and every index names one of them. */
	private static void assertMeshMatchesItsAttributes (GameRun run, TrackData track) {
		final Mesh mesh = track.model.meshPart.mesh;
		int floats = 0;
		// Sums the floats each vertex carries across its attributes.
		for (VertexAttribute attribute : mesh.getVertexAttributes()) floats += attribute.numComponents;
		assertEquals(5, floats);
		// getVertexSize() is in bytes, 4 per float: 5 floats give 20.
		assertEquals(floats * 4, mesh.getVertexSize());
		assertTrue(mesh.getNumVertices() > 0);
		// Two triangles per quad: 8 vertices give 12 indices.
		assertEquals(mesh.getNumVertices() / 4 * 6, mesh.getNumIndices());
		assertEquals(mesh.getNumIndices(), track.model.meshPart.size);
		final short[] indices = new short[mesh.getNumIndices()];
		// Indices are copied out on the game loop, where the mesh lives.
		run.onLoop(() -> { mesh.getIndices(indices); return null; });
		for (short index : indices) assertTrue(index >= 0 && index < mesh.getNumVertices());
	}
}
