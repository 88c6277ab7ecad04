/*
 * Confirmation callback that adds 2000 to the profile's cash and saves progress each time run is
 * called; while paused it skips the button updates, and pause shows the video button again.
 */
package com.pf.a.menu;

import com.pf.track.ConfirmListener;
import com.pf.track.RaceScreen;

final class LoadingTask extends ConfirmListener {

	final GarageScreen menu;
	
	LoadingTask(GarageScreen menu) {
		this.menu = menu;
	}

	@Override
	public void run() {
		if(!paused){
			menu.watchVideoButton.setVisible(false);
		}
		RaceScreen.profile.cash.addToValue(2000);
		RaceScreen.profile.saveProgress();
		if(!paused){
			menu.updateButtonVisibility();
		}
	}
	@Override
	public void pause() {
		paused=true;
		menu.watchVideoButton.setVisible(true);
	}
	@Override
	public void resume() {
		paused=false;
	}

}
