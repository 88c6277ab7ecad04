package com.pf.a.menu;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.pf.track.Car;

/**
 * Advances to the next music track, wrapping back to the first after the last.
 */
final class CycleTrackListener extends ClickListener {
final GarageScreen menu;
	
	CycleTrackListener(GarageScreen menu){
		this.menu = menu;
	}
	
	@Override
	public void clicked(InputEvent event, float x, float y) {
		// Does nothing unless music tracks are enabled.
		if(menu.carScene.musicTracks){
			menu.carScene.trackIndex ++;
			// Wraps around: with 3 names, index 3 becomes 0.
			if(menu.carScene.trackIndex>= Car.trackNames.length)menu.carScene.trackIndex = 0;
			menu.carScene.currentTrack = Car.trackNames[menu.carScene.trackIndex];
			menu.selectedCar = menu.carScene.trackIndex;
		}
	}
}
