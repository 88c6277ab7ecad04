/*
 * When tiltCheck is checked, turns tilt control on in the profile and unchecks buttonCheck, the
 * reverse of MusicToggleListener; unchecking tiltCheck does nothing.
 */
package com.pf.a.menu;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.pf.track.RaceScreen;

final class SoundToggleListener extends com.badlogic.gdx.scenes.scene2d.utils.ChangeListener {
final GarageScreen menu;
	
	SoundToggleListener(GarageScreen menu){
		this.menu = menu;
	}
	
	@Override
	public void changed(ChangeEvent event, Actor actor) {
		if (menu.tiltCheck.isChecked()) {
			RaceScreen.profile.setTiltControl(true);
			menu.buttonCheck.setChecked(false);
		}
	}

}
