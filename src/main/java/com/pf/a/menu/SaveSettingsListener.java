package com.pf.a.menu;

import com.badlogic.gdx.scenes.scene2d.b_2;
import com.pf.render.ElrRenderer;
import com.pf.track.RaceScreen;

final class SaveSettingsListener extends com.badlogic.gdx.scenes.scene2d.b.f {

	final GarageScreen menu;
	
	SaveSettingsListener(GarageScreen menu) {
		this.menu = menu;
	}

	@Override
	public void a(b_2 event) {
		// Fog is set before saving so the saved settings include it.
		ElrRenderer.fogEnabled = menu.fogCheck.isChecked();
		RaceScreen.profile.saveSettings();
		// Quality is applied after saving, using the value from the profile.
		menu.game.applyQuality(RaceScreen.profile.quality, true);
		
	}

}
