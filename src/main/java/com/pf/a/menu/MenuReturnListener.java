package com.pf.a.menu;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

/**
 * A click has the owning GameScreen's generator start a new building.
 */
final class MenuReturnListener extends ClickListener {
	final GameScreen owner;

	MenuReturnListener(GameScreen gameScreen) {
		owner = gameScreen;
	}

	@Override
	public void clicked(InputEvent event, float x, float y) {
		owner.generator.startGenerating();
	}
}
