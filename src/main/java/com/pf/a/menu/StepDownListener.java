/*
 * On a click, asks the stepper GarageScreen to select the car one step back by calling selectCar
 * with -1; StepUpListener passes 1.
 */
package com.pf.a.menu;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

/** Selects the previous car */
final class StepDownListener extends ClickListener {
	private final GarageScreen stepper;
	final GarageScreen menu;
	StepDownListener(GarageScreen menu, GarageScreen stepper){
		this.menu = menu;
		this.stepper = stepper;
	}
	
	@Override
	public void clicked(InputEvent event, float x, float y) {
		stepper.selectCar(-1);
	}
}
