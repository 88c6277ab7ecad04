package com.pf.a.menu;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

final class EditTrackListener extends ClickListener {

	final MenuScreen menu;
	
	EditTrackListener(MenuScreen menu){
		this.menu = menu;
	}
	
	@Override
	public void clicked(InputEvent event, float x, float y) {
		// Menu flags are cleared before loading the editor.
		menu.game.inMainMenu = false;
		menu.game.menuOpen = false;
		menu.game.trackEditor.setSpline(menu.terrain);
		// Label text drops ".circ" and turns underscores into spaces: "my_track.circ" becomes "my
		// track". With no saved circuit the name stays as it is.
		if (menu.tracks.length > 0) menu.game.trackEditor.nameField.setText(menu.tracks[menu.selectedIndex].name().replace("_", " ").replace(".circ", ""));
		menu.game.openTrack(true);

	}
	
}
