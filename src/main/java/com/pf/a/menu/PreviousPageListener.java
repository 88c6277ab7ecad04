/*
 * Moves the race-select screen one page back, but never below page 0, then updates the arrow
 * buttons and refills the race grid.
 */
package com.pf.a.menu;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

final class PreviousPageListener extends ClickListener {
	final RaceSelectScreen screen;
	private final RaceSelectScreen target;

	PreviousPageListener(RaceSelectScreen screen, RaceSelectScreen target) {
		this.screen = screen;
		this.target = target;
	}

	@Override
	public void clicked(InputEvent event, float x, float y) {
		if (screen.currentPage > 0) {
			screen.currentPage--;
		}
		// This test runs after the decrement, so the click that reaches page 0 hides the previous
		// arrow; next is shown because the page just left lies after this one.
		if (screen.currentPage == 0) {
			screen.previousButton.setVisible(false);
		}
		screen.nextButton.setVisible(true);
		target.populateRaceTable();
	}
}
