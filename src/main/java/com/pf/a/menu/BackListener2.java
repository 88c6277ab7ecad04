package com.pf.a.menu;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

/**
 * Returns to the main menu. The page and selected race on the screen stay as they are.
 */
final class BackListener2 extends ClickListener {
	final RaceSelectScreen screen;
	private final RaceSelectScreen screen2;

	BackListener2(RaceSelectScreen screen, RaceSelectScreen screen2) {
		this.screen = screen;
		this.screen2 = screen2;
	}

	@Override
	public void clicked(InputEvent event, float x, float y) {
		// back to normal menu
		screen2.game.showMainMenu();
	}
}
