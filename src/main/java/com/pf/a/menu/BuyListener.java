/*
 * Completes a car purchase after confirmation: subtracts Car.getAccelerationScore of the selected
 * car from cash, adds the car's id to the profile, saves and refreshes the garage buttons.
 */
package com.pf.a.menu;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.pf.track.Car;
import com.pf.track.RaceScreen;

final class BuyListener extends ClickListener
{
   final GarageScreen screen;

   BuyListener( GarageScreen screen )
   {
      this.screen = screen;
   }

   @Override
   public final void clicked( InputEvent e, float x, float y )
   {
      RaceScreen.profile.cash.addToValue( 0 - Car.getAccelerationScore( screen.carSelection.decode() ) );
      RaceScreen.profile.addCar( Car.id( screen.carSelection.decode() ) );
      RaceScreen.profile.save();

      screen.updateButtonVisibility();
   }
}
