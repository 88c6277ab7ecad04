package com.pf.track;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.math.Vector2;
import com.pf.effects.GameOptions;
import com.pf.race.data.CarConfig;
import com.pf.race.data.LapRecord;

import org.junit.Test;

/** A circuit's copies (the editor's undo snapshots) and its saved bytes hold the whole circuit. */
public class TrackProfileTest {
	@Test
	public void aRacedCircuitIsCopiedAndSavedWhole () {
		final TrackProfile circuit = new TrackProfile();
		circuit.radius = 4;
		circuit.insertPoint(1, 0, 30, new Vector2(120, 0));
		circuit.insertPoint(2, 90, 30, new Vector2(120, 120));
		circuit.insertPoint(3, 180, 30, new Vector2(0, 120));
		circuit.heights.get(2).put(10, 5f);
		circuit.addToGrid(3, 4, 9);
		circuit.adjustSlope(2, 3);
		// a race has stepped it: its last sample holds the race's lap record and setting
		final CarConfig sample = circuit.nextFrame();
		sample.lastLap = new LapRecord(1, "race1.jpg", 0, 1, 0, 0L, 0, 0f, new float[0], 0, new GameOptions(), 0);

		final byte[] bytes = circuit.toBytes();
		assertArrayEquals(bytes, circuit.copy().toBytes());
		final TrackProfile saved = TrackProfile.fromBytes(bytes);
		assertArrayEquals(bytes, saved.toBytes());
		saved.zoom = 1;
		assertEquals(4, saved.pointCount());
		assertEquals(circuit.getPoint(2), saved.getPoint(2));
		assertEquals(5f, saved.heights.get(2).get(10), 0);
		// the copy races on from its own start
		saved.reset();
		assertEquals(circuit.startHeight(), saved.startHeight(), 0);
		saved.nextFrame();
	}

	@Test
	public void aTurnThatEndsTheLapKeepsItsRateToTheEnd () {
		final TrackProfile circuit = new TrackProfile();
		circuit.insertPoint(1, 0, 30, new Vector2(120, 0));
		circuit.insertPoint(2, 0, 30, new Vector2(120, 120));
		// the last segment turns at one rate, a step being spacing frames
		circuit.adjustSlope(2, 3);
		circuit.reset();
		final int steps = circuit.totalLength();
		float rate = 0;
		for (int frame = 0; frame < steps * circuit.spacing; frame++) {
			final CarConfig sample = circuit.nextFrame();
			if (frame == (steps - 10) * circuit.spacing) rate = sample.maxSpeed;
			if (frame >= (steps - 6) * circuit.spacing) assertEquals("frame " + frame, rate, sample.maxSpeed, 1e-5f);
		}
		assertTrue(rate > 0);
	}
}
