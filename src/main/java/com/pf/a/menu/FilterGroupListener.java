package com.pf.a.menu;

import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.Actor;

/**
 * Acts only while medium is checked: it sets quality 2 and unchecks the other four.
 * Unchecking medium changes nothing.
 */
final class FilterGroupListener extends ChangeListener {
	final GarageScreen screen;

	FilterGroupListener(GarageScreen screen) {
		this.screen = screen;
	}

	@Override
	public void changed(ChangeEvent event, Actor actor) {
		// medium effects
		if (screen.medCheck.isChecked()) {
			screen.game.setQuality(2);

			screen.lowCheck.setChecked(false);
			screen.norCheck.setChecked(false);
			screen.hiCheck.setChecked(false);
			screen.ultraCheck.setChecked(false);
		}
	}
}
