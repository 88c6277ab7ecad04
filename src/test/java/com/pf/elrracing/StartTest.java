/*
 * Starts the game through GameRun with whatever profile is in memory and checks that the loop
 * thread's application listener is RaceScreen.instance. After five frames it prints the texts on
 * the input stage and requires at least one.
 */
package com.pf.elrracing;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.Array;
import com.pf.track.RaceScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** README's start: MainActivity starts the game, create() runs, frames follow; prints the first screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Test
	public void mainActivityStartsTheGameAndShowsTheFirstScreen () {
		final GameRun run = new GameRun();
		assertSame(RaceScreen.instance, run.onLoop(() -> Gdx.app.getApplicationListener()));
		run.waitFrames(5);
		final Array<String> labels = run.labels();
		System.out.println("First screen: " + labels);
		assertFalse(labels.isEmpty());
	}
}
