package com.pf.a.menu;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

/**
 * Steps one page forward, never past maxPage. Next is hidden on arriving there, and previous is
 * always shown.
 */
final class NextPageListener extends ClickListener {
	final RaceSelectScreen screen;
	private final RaceSelectScreen screen2;

	NextPageListener(RaceSelectScreen screen, RaceSelectScreen screen2) {
		this.screen = screen;
		this.screen2 = screen2;
	}

	@Override
	public void clicked(InputEvent event, float x, float y) {
		if (screen.currentPage < screen.maxPage) {
			screen.currentPage++;
		}
		if (screen.currentPage == screen.maxPage) {
			screen.nextButton.setVisible(false);
		}
		screen.previousButton.setVisible(true);
		// Refills the grid, while the earlier selection and race button stay as they were.
		screen2.populateRaceTable();
	}
}
