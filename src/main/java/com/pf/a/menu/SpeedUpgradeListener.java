/*
 * Handles the maximum speed upgrade button: reads the selected car's "maxSp" level, then shows a
 * cap message, a shortage message when cash is below Car.scaledBreaking for that level, or a
 * confirm that hands the level to MaxSpeedPurchaseListener. The stored width, height and
 * widthRatio are only passed on to GarageScreen.showDialog.
 */
package com.pf.a.menu;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.pf.track.Car;
import com.pf.track.RaceScreen;

final class SpeedUpgradeListener extends ClickListener
{
   final GarageScreen screen;
   private final float width;
   private final float height;
   private final float widthRatio;
   
   SpeedUpgradeListener( GarageScreen screen, float width, float height, float widthRatio )
   {
      this.screen = screen;
      this.width = width;
      this.height = height;
      this.widthRatio = widthRatio;
   }
   
   @Override
   public final void clicked( InputEvent e, float x, float y )
   {
      // Level 4 is the cap. The price of the next step is looked up by the current level.
      final int level = RaceScreen.profile.getUpgradeLevel( Car.id( screen.carSelection.decode() ), "maxSp" );
      // From level 3 a confirmed purchase stores 4, after which this branch blocks further
      // upgrades.
      if ( level == 4 ) 
      {
         GarageScreen.showDialog( screen.stage, 
            "Can't be improved more!", 
            width, 
            height, 
            widthRatio, 
            null );
      }
      else if ( RaceScreen.profile.cash.decode() < Car.scaledBreaking( screen.carSelection.decode(), level ) )
      {
         // Cash equal to the price passes the strict comparison and reaches the confirm: cash 800
         // against a price of 800 goes through.
         GarageScreen.showDialog( screen.stage, "Not enough money!", width, height, widthRatio, null );
      }
      else
      {
         // Passing level lets the purchase listener charge this same price and store level + 1 on
         // confirm.
         GarageScreen.showDialog( screen.stage,
            "Do you want to increase the maximum speed of the " +
               Car.getCarName( screen.carSelection.decode() ) +
               " for " + 
               Car.scaledBreaking( screen.carSelection.decode(), level ) +
               "?", 
            width, height, 
            widthRatio, 
            new MaxSpeedPurchaseListener( screen, level ) );
      }
   }
}
