/*
 * Forwards a click to the menu as a track selection, passing the index given when this listener
 * was built for one saved circuit.
 */
package com.pf.a.menu;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

final class TrackSelectListener extends ClickListener {
	final MenuScreen menu;
	final int index;

	TrackSelectListener(MenuScreen menu, int index){
		this.menu = menu;
		this.index = index;
	}

	@Override
	public void clicked(InputEvent event, float x, float y) {
		// A touch on a saved circuit selects it.
		menu.selectTrack(index);
	}

}
