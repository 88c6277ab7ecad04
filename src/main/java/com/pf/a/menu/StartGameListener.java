/*
 * On a click, starts a race on the menu's current terrain, which selectTrack last read from a
 * saved circuit.
 */
package com.pf.a.menu;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

final class StartGameListener extends ClickListener {
	final MenuScreen menu;
	
	StartGameListener(MenuScreen menu){
		this.menu = menu;
	}
	
	@Override
	public void clicked(InputEvent event, float x, float y) {
		menu.game.startRace(menu.terrain);
	}
	
}
