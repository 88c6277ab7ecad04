package com.pf.a.menu;

import com.badlogic.gdx.scenes.scene2d.b.f;
import com.badlogic.gdx.scenes.scene2d.b_2;

/**
 * Acts only while medium is checked: it sets effects level 2 and unchecks the other four.
 * Unchecking medium changes nothing.
 */
final class FilterGroupListener extends f {
	final GarageScreen screen;

	FilterGroupListener(GarageScreen screen) {
		this.screen = screen;
	}

	@Override
	public void a(b_2 event) {
		// medium effects
		if (screen.medCheck.isChecked()) {
			screen.game.setEffectsLevel(2);

			screen.lowCheck.setChecked(false);
			screen.norCheck.setChecked(false);
			screen.hiCheck.setChecked(false);
			screen.ultraCheck.setChecked(false);
		}
	}
}
