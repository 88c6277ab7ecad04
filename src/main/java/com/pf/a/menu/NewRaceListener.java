/*
 * On a click, clears the ghost playback and both menu flags, opens the track with false (where
 * EditTrackListener passes true), then gives the race track a new CarConfig.
 */
package com.pf.a.menu;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.pf.race.data.CarConfig;
import com.pf.track.RaceScreen;

final class NewRaceListener extends ClickListener {		
	final MenuScreen menu;
	
	NewRaceListener(MenuScreen menu){
		this.menu = menu;
	}
	
	@Override
	public void clicked(InputEvent event, float x, float y) {
		menu.game.ghostPlayback = null;
		menu.game.inMainMenu = false;
		menu.game.menuOpen = false;
		menu.game.openTrack(false);
		RaceScreen.track.settings = new CarConfig();
	}
}
