/*
 * Runs when a maximum speed upgrade is confirmed: charges Car.scaledBreaking for the level it was
 * built with, stores level + 1 under "maxSp", saves the profile and refreshes the garage buttons.
 * The key must match the one SpeedUpgradeListener reads.
 */
package com.pf.a.menu;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.pf.track.Car;
import com.pf.track.RaceScreen;

final class MaxSpeedPurchaseListener extends ClickListener
{
   final GarageScreen screen;
   private final int level;
   
   MaxSpeedPurchaseListener( GarageScreen screen, int level )
   {
      this.screen = screen;
      this.level = level;
   }
   
   @Override
   public final void clicked( InputEvent e, float x, float y )
   {
      RaceScreen.profile.cash.addToValue( 0 - Car.scaledBreaking( screen.carSelection.decode(), level ) );
      RaceScreen.profile.setUpgradeLevel( Car.id( screen.carSelection.decode() ), "maxSp", level + 1 );
      RaceScreen.profile.save();
      
      screen.updateButtonVisibility();
   }
}
