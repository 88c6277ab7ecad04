/*
 * Runs when an acceleration upgrade is confirmed: charges Car.scaledPower for the level the dialog
 * was built with, stores level + 1 under "acc", saves the profile and refreshes the garage
 * buttons.
 */
package com.pf.a.menu;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.pf.track.Car;
import com.pf.track.RaceScreen;

final class AccelPurchaseListener extends ClickListener
{
   final GarageScreen screen;
   private final int level;

   AccelPurchaseListener( GarageScreen screen, int level )
   {
      this.screen = screen;
      this.level = level;
   }

   @Override
   public final void clicked( InputEvent e, float x, float y )
   {
      RaceScreen.profile.cash.addToValue( 0 - Car.scaledPower( screen.carSelection.decode(), level ) );
      RaceScreen.profile.setUpgradeLevel( Car.id( screen.carSelection.decode() ), "acc", level + 1 );
      RaceScreen.profile.save();

      screen.updateButtonVisibility();
   }
}
