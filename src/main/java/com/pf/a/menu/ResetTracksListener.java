/*
 * When lowCheck is checked, sets the game's quality to 1 and unchecks medCheck, norCheck, hiCheck
 * and ultraCheck, leaving lowCheck as the only checked quality box; unchecking lowCheck does
 * nothing.
 */
package com.pf.a.menu;

import com.badlogic.gdx.scenes.scene2d.Actor;

final class ResetTracksListener extends com.badlogic.gdx.scenes.scene2d.utils.ChangeListener {

	final GarageScreen menu;
	
	ResetTracksListener(GarageScreen menu) {
		this.menu = menu;
	}

	@Override
	public void changed(ChangeEvent event, Actor actor) {
		if (menu.lowCheck.isChecked())
		{
			menu.game.setQuality(1);
			menu.medCheck.setChecked(false);
			menu.norCheck.setChecked(false);
			menu.hiCheck.setChecked(false);
			menu.ultraCheck.setChecked(false);
		}
	}

}
