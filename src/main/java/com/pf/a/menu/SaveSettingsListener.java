/*
 * On any change, copies fogCheck's state into BaseShader.fogEnabled, saves the profile's settings,
 * then reapplies the profile's graphics level, passing true.
 */
package com.pf.a.menu;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.pf.render.BaseShader;
import com.pf.track.RaceScreen;

final class SaveSettingsListener extends com.badlogic.gdx.scenes.scene2d.utils.ChangeListener {

	final GarageScreen menu;
	
	SaveSettingsListener(GarageScreen menu) {
		this.menu = menu;
	}

	@Override
	public void changed(ChangeEvent event, Actor actor) {
		BaseShader.fogEnabled = menu.fogCheck.isChecked();
		RaceScreen.profile.saveSettings();
		menu.game.applyQuality(RaceScreen.profile.graphicsLevel, true);
		
	}

}
