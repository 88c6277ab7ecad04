/*
 * Starts the selected race when the race button is clicked, checking the star requirement again
 * against selectedRace. It clears ghost playback, marks every menu closed, turns gameplay off and
 * puts a new CarConfig on the shared track, then passes startRace a seed and the race.
 */
package com.pf.a.menu;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.pf.track.RaceScreen;
import com.pf.race.data.CarConfig;

import java.util.Random;

final class StartRaceListener extends ClickListener {
	final RaceSelectScreen screen;

	StartRaceListener(RaceSelectScreen screen) {
		this.screen = screen;
	}

	@Override
	public void clicked(InputEvent event, float x, float y) {
		// selectedRace must be set here; the race button is only shown after RaceSelectListener
		// has set it.
		if (RaceScreen.profile.progress.getTotalStars() >= screen.selectedRace.seed) {
			screen.game.debugLog.log("" + screen.selectedRace.lapNumber);
			screen.game.ghostPlayback = null;

			// go into gameplay!
			screen.game.inMainMenu = false;
			screen.game.menuOpen = false;
			screen.game.raceListOpen = false;
			screen.game.setGameplayEnabled(false);

			// initialize car specs
			RaceScreen.track.settings = new CarConfig();

			// a value of -1 means a random race
			screen.game.startRace(
					screen.selectedRace.totalTimeMs == -1L ? new Random().nextLong()
							: screen.selectedRace.totalTimeMs, screen.selectedRace);
		}
	}
}
