/*
 * Handles the traction upgrade button by reading the selected car's "break" level, the same key
 * BrakePurchaseListener writes, and showing either a cap notice, a shortage notice when cash is
 * below Car.scaledPrice for that level, or a confirm that hands the level to
 * BrakePurchaseListener. The stored sizes only feed GarageScreen.showDialog.
 */
package com.pf.a.menu;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.pf.track.Car;
import com.pf.track.RaceScreen;

final class BrakeUpgradeListener extends ClickListener
{
   final GarageScreen screen;
   private final float width;
   private final float height;
   private final float widthRatio;
   
   BrakeUpgradeListener( GarageScreen screen, float width, float height, float widthRatio )
   {
      this.screen = screen;
      this.width = width;
      this.height = height;
      this.widthRatio = widthRatio;
   }

   @Override
   public final void clicked( InputEvent e, float x, float y )
   {
      final int level = RaceScreen.profile.getUpgradeLevel( Car.id( screen.carSelection.decode() ), "break" );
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
      else if ( RaceScreen.profile.cash.decode() < Car.scaledPrice( screen.carSelection.decode(), level ) )
      {
         // Cash equal to the price passes the strict comparison and reaches the confirm.
         GarageScreen.showDialog( screen.stage, "Not enough money!", width, height, widthRatio, null );
      }
      else
      {
         // The confirm action gets level, so it charges that level's price and stores level + 1.
         GarageScreen.showDialog( screen.stage, 
            "Do you want to increase the traction of the " +
            Car.getCarName( screen.carSelection.decode() ) +
            " for " + 
            Car.scaledPrice( screen.carSelection.decode(), level ) +
            "?", 
            width, height, 
            widthRatio, 
            new BrakePurchaseListener( screen, level ) );
      }
   }
}
