/*
 * Handles the acceleration upgrade button by reading the selected car's "acc" level and showing
 * one of three dialogs: a cap notice, a shortage notice, or a confirm whose action is
 * AccelPurchaseListener. The stored width, height and widthRatio are only passed on to
 * GarageScreen.showDialog.
 */
package com.pf.a.menu;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.pf.track.Car;
import com.pf.track.RaceScreen;

final class AccelUpgradeListener extends ClickListener
{
   final GarageScreen screen;
   private final float width;
   private final float height;
   private final float widthRatio;
   
   AccelUpgradeListener( GarageScreen screen, float width, float height, float widthRatio )
   {
      this.screen = screen;
      this.width = width;
      this.height = height;
      this.widthRatio = widthRatio;
   }

   @Override
   public final void clicked( InputEvent e, float x, float y )
   {
      // Level 4 is the cap. The price of the next step depends on the current level.
      final int level = RaceScreen.profile.getUpgradeLevel( Car.id( screen.carSelection.decode() ), "acc" );
      // From level 3 a confirmed purchase stores 4, after which this branch stops any further
      // upgrade.
      if ( level == 4 )
      {
         GarageScreen.showDialog( screen.stage, 
         "Can't be improved more!", 
         width, 
         height, 
         widthRatio, 
         null );
      }
      else if ( RaceScreen.profile.cash.decode() < Car.scaledPower( screen.carSelection.decode(), level ) )
      {
         // The comparison is strict, so cash equal to the price goes on to the confirm: cash 500
         // against a price of 500 passes.
         GarageScreen.showDialog( screen.stage, "Not enough money!", width, height, widthRatio, null );
      }
      else
      {
         // The purchase listener receives level, so the confirm charges that level's price and stores
         // level + 1.
         GarageScreen.showDialog( screen.stage, 
         "Do you want to increase the accelleration of the " +
         Car.getCarName( screen.carSelection.decode() ) +
         " for " + 
         Car.scaledPower( screen.carSelection.decode(), level ) +
         "?", 
         width, height, 
         widthRatio, 
         new AccelPurchaseListener( screen, level ) );
      }
   }
}
