/*
 * A click on the home button leaves race selection by calling showMainMenu on the target screen's
 * game; it changes no paging or selection state.
 */
package com.pf.a.menu;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

final class RaceSelectBackListener extends ClickListener {
	final RaceSelectScreen screen;
	private final RaceSelectScreen target;

	RaceSelectBackListener(RaceSelectScreen screen, RaceSelectScreen target) {
		this.screen = screen;
		this.target = target;
	}

	@Override
	public void clicked(InputEvent event, float x, float y) {
		// back to normal menu
		target.game.showMainMenu();
	}
}
