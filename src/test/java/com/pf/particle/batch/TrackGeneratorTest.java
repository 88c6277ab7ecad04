package com.pf.particle.batch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The rules of the building generator's outline: commands, corners and detours. */
public class TrackGeneratorTest {

	/** The heading change generate gives a command string, in degrees. */
	private static float netTurn (String commands) {
		float turn = 0;
		for (char c : commands.toCharArray())
			turn += "ABCDIJLMNO".indexOf(c) < 0 ? 0 : new float[] {30, -30, 90, -90, 12, -12, 45, -45, 6.5f, -6.5f}["ABCDIJLMNO".indexOf(c)];
		return turn;
	}

	@Test
	public void detoursKeepEveryCornerOfThePolygon () {
		// 4 to 8 sides: the corners turn 3 x 90, 4 x 72, 5 x 60, 6 x 51.5 or 7 x 45; a detour (D..C..C..D) turns 0
		final TrackGenerator generator = new TrackGenerator();
		int mutated = 0;
		for (int seed = 0; seed < 200; seed++) {
			generator.setSeed(seed);
			final String commands = generator.buildCommandString(6 + seed % 4, seed % 2 == 0);
			if (commands.contains("D")) mutated++;
			final float turn = netTurn(commands);
			assertTrue(commands + " turns " + turn, turn == 270 || turn == 288 || turn == 300 || turn == 309 || turn == 315);
		}
		assertTrue(mutated > 50);
	}

	@Test
	public void anOutlineThatComesBackOnItselfGivesNoTrack () {
		final TrackGenerator generator = new TrackGenerator();
		assertNull(generator.generate("EEECCEEE", "0FK", 2, true));
		final TrackData building = generator.generate("EEEECEECEEDEECEECEEE", "FK", 2, true);
		assertEquals(2, building.level);
		assertNull(building.model);
	}
}
