/*
 * On a click, clears the game's menuOpen flag and then asks the game to show the main menu.
 */
package com.pf.a.menu;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

final class MainMenuListener extends ClickListener  {
	final MenuScreen menu;

	MainMenuListener(MenuScreen menu){
		this.menu = menu;
	}

	@Override
	public void clicked(InputEvent event, float x, float y) {			
		menu.game.menuOpen = false;
		menu.game.showMainMenu();
	}

}
