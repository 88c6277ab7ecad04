/*
 * Handles a click on a race image in the grid, and builds the one-line summary of a race. If the
 * profile's star total reaches the race's seed, the race becomes the screen's selectedRace, its
 * summary goes to infoLabel and the race button is shown. Otherwise the label gives the needed
 * stars and the button is hidden, so a race chosen earlier can't be started from this state.
 * describe is static and needs only the LapRecord.
 */
package com.pf.a.menu;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.pf.track.RaceScreen;
import com.pf.race.data.LapRecord;

import java.text.DecimalFormat;

public final class RaceSelectListener extends ClickListener {
	final RaceSelectScreen screen;
	private final LapRecord race;

	RaceSelectListener(RaceSelectScreen screen, LapRecord race) {
		this.screen = screen;
		this.race = race;
	}

	@Override
	public void clicked(InputEvent event, float x, float y) {
		// The test is >=, so a race whose seed equals the star total is open: 14 stars unlock a
		// seed of 14.
		if (RaceScreen.profile.progress.getTotalStars() >= race.seed) {
			screen.selectedRace = race;

			screen.infoLabel.setText(describe(screen.selectedRace));

			// you can play it
			screen.raceButton.setVisible(true);
		} else {
			screen.infoLabel.setText("You need " + race.seed + " stars to play this!");
			screen.raceButton.setVisible(false);
		}
	}

	/** The summary of a race, as the list shows it; the help before a race of its kind shows it too. */
	public static String describe(LapRecord race) {
		// The type stays "Mixed" only when layout is null; a layout whose index is outside 1 to 5
		// gives an empty type.
		String type = "Mixed";
		if (race.layout != null) {
			if (race.layout.index == 1) {
				type = "Mountain urban district";
			} else if (race.layout.index == 2) {
				type = "Desert";
			} else if (race.layout.index == 3) {
				type = "Desert urban district";
			} else if (race.layout.index == 4) {
				type = "Mountain";
			} else if (race.layout.index == 5) {
				type = "Giant tree";
			} else {
				type = "";
			}
		}

		// The pattern groups thousands and always prints two decimals, so 7.8947 is shown as 7.89.
		DecimalFormat df = new DecimalFormat("#,###,###,##0.00");

		String string = "";
		// startOffset picks the kind of race: 0 normal, 1 against time, 2 hit cars, 3 endless; any
		// other value returns an empty string.
		if (race.startOffset == 0) {
			// Distance is averageSpeed / 10000 / 1.9: 150000 gives 15 / 1.9, shown as "7.89 Km"; a
			// totalTimeMs of -1 adds the random-race note.
			string = race.lapNumber
					+ ") "
					+ type
					+ ". Race ("
					+ df.format(race.averageSpeed / 10000F
							/ 1.9F)
					+ " Km)."
					+ (race.totalTimeMs == -1L ? " Random race. " : "")
					+ " Suggested level:"
					+ race.sectorCount;
		} else if (race.startOffset == 1) {
			string = race.lapNumber
					+ ") "
					+ type
					+ ".Run angainst time ("
					+ df.format(race.averageSpeed / 10000F
							/ 1.9F)
					+ " Km). Suggested level:" + race.sectorCount;
		} else if (race.startOffset == 2) {
			// Here averageSpeed is printed raw as the time limit and is not formatted: 200 reads
			// "in 200 seconds".
			string = race.lapNumber + ") " + type + ".Hit " + race.pitStops
					+ " cars in " + race.averageSpeed + " seconds. Suggested level:"
					+ race.sectorCount;
		} else if (race.startOffset == 3) {
			string = race.lapNumber + ") " + type + ".Ever lasting racing mode";
		}
		return string;
	}
}
