/*
 * On a click, asks the game of the given GameScreen to show the main menu and does nothing else.
 */
package com.pf.a.menu;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

final class BackListener extends ClickListener {
	final GameScreen screen;
	
	BackListener(GameScreen screen){
		this.screen = screen;
	}
	
	@Override
	public void clicked(InputEvent event, float x, float y) {
		screen.game.showMainMenu();
	}
}
