/*
 * On a click, asks the stepper GarageScreen to select the car one step ahead by calling selectCar
 * with 1; StepDownListener passes -1.
 */
package com.pf.a.menu;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

/** Selects the next car */
final class StepUpListener extends ClickListener {
	private final GarageScreen stepper;
	final GarageScreen menu;
	StepUpListener(GarageScreen menu, GarageScreen stepper){
		this.menu = menu;
		this.stepper = stepper;
	}
	@Override
	public void clicked(InputEvent event, float x, float y) {
		stepper.selectCar(1);
	}
}
