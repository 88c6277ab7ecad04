/*
 * Handles a click on the lock drawn over a race the player cannot enter yet: the info label shows
 * the race's seed as the needed star count, and the race button is hidden.
 */
package com.pf.a.menu;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.pf.race.data.LapRecord;

final class LockedRaceListener extends ClickListener {
	final RaceSelectScreen screen;
	private final LapRecord race;

	LockedRaceListener(RaceSelectScreen screen, LapRecord race) {
		this.screen = screen;
		this.race = race;
	}

	@Override
	public void clicked(InputEvent event, float x, float y) {
		screen.infoLabel.setText("You need " + race.seed + " stars to play this!");
		screen.raceButton.setVisible(false);
	}
}
