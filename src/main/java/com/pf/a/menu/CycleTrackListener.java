package com.pf.a.menu;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.pf.track.Car;

/**
 * Advances the shown car to the next paint colour, wrapping back to the first after the last.
 */
final class CycleTrackListener extends ClickListener {
final GarageScreen menu;
	
	CycleTrackListener(GarageScreen menu){
		this.menu = menu;
	}
	
	@Override
	public void clicked(InputEvent event, float x, float y) {
		// Does nothing unless the car model has the flag set.
		if(menu.carScene.turboFlag){
			menu.carScene.colorIndex ++;
			// Wraps around: with 4 colours, index 4 becomes 0.
			if(menu.carScene.colorIndex>= Car.paintColors.length)menu.carScene.colorIndex = 0;
			menu.carScene.bodyColor = Car.paintColors[menu.carScene.colorIndex];
			menu.selectedColor = menu.carScene.colorIndex;
		}
	}
}
