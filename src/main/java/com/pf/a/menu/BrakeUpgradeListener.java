package com.pf.a.menu;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.pf.track.Car;
import com.pf.track.RaceScreen;

final class BrakeUpgradeListener extends ClickListener
{
   final GarageScreen screen;
   private final float posX;
   private final float posY;
   private final float dialogWidth;
   
   BrakeUpgradeListener( GarageScreen screen, float posX, float posY, float dialogWidth )
   {
      this.screen = screen;
      this.posX = posX;
      this.posY = posY;
      this.dialogWidth = dialogWidth;
   }

   @Override
   public final void clicked( InputEvent e, float a, float b )
   {
      // The key "break" must match the one BrakePurchaseListener writes. Level 4 is the cap.
      final int sp = RaceScreen.profile.getUpgradeLevel( Car.id( screen.carSelection.decode() ), "break" );
      if ( sp == 4 )
      {
         GarageScreen.showDialog( screen.stage, 
         "Can't be improved more!", 
         posX, 
         posY, 
         dialogWidth, 
         null );
      }
      else if ( RaceScreen.profile.cash.decode() < Car.scaledPrice( screen.carSelection.decode(), sp ) )
      {
         // Only a balance strictly below the price is refused.
         GarageScreen.showDialog( screen.stage, "Not enough money!", posX, posY, dialogWidth, null );
      }
      else
      {
         // The confirm action gets sp, so it charges the level-sp price and stores sp + 1.
         GarageScreen.showDialog( screen.stage, 
            "Do you want to increase the traction of the " +
            Car.getCarName( screen.carSelection.decode() ) +
            " for " + 
            Car.scaledPrice( screen.carSelection.decode(), sp ) +
            "?", 
            posX, posY, 
            dialogWidth, 
            new BrakePurchaseListener( screen, sp ) );
      }
   }
}
