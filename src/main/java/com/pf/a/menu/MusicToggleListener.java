/*
 * When buttonCheck is checked, turns tilt control off in the profile and unchecks tiltCheck,
 * mirroring SoundToggleListener; unchecking buttonCheck does nothing.
 */
package com.pf.a.menu;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.pf.track.RaceScreen;

final class MusicToggleListener extends com.badlogic.gdx.scenes.scene2d.utils.ChangeListener {
final GarageScreen menu;
	
	MusicToggleListener(GarageScreen menu){
		this.menu = menu;
	}
	@Override
	public void changed(ChangeEvent event, Actor actor) {
		if (menu.buttonCheck.isChecked()) {
			RaceScreen.profile.setTiltControl(false);
			menu.tiltCheck.setChecked(false);
		}
	}


}
