/*
 * Moves the race-select screen one page forward, but never past maxPage, then updates the arrow
 * buttons and refills the race grid.
 */
package com.pf.a.menu;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

final class NextPageListener extends ClickListener {
	final RaceSelectScreen screen;
	private final RaceSelectScreen target;

	NextPageListener(RaceSelectScreen screen, RaceSelectScreen target) {
		this.screen = screen;
		this.target = target;
	}

	@Override
	public void clicked(InputEvent event, float x, float y) {
		if (screen.currentPage < screen.maxPage) {
			screen.currentPage++;
		}
		// This test runs after the increment, so the click that reaches maxPage hides the next
		// arrow; previous is shown because any page reached this way is past page 0.
		if (screen.currentPage == screen.maxPage) {
			screen.nextButton.setVisible(false);
		}
		screen.previousButton.setVisible(true);
		target.populateRaceTable();
	}
}
