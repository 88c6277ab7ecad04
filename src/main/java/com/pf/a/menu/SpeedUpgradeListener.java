package com.pf.a.menu;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.pf.track.Car;
import com.pf.track.RaceScreen;

final class SpeedUpgradeListener extends ClickListener
{
   final GarageScreen screen;
   private final float posX;
   private final float posY;
   private final float dialogWidth;
   
   SpeedUpgradeListener( GarageScreen screen, float posX, float posY, float dialogWidth )
   {
      this.screen = screen;
      this.posX = posX;
      this.posY = posY;
      this.dialogWidth = dialogWidth;
   }
   
   @Override
   public final void clicked( InputEvent e, float a, float b )
   {
      // Level 4 is the cap. The price of the next step is looked up by the current level sp.
      final int sp = RaceScreen.profile.getUpgradeLevel( Car.id( screen.carSelection.decode() ), "maxSp" );
      if ( sp == 4 ) 
      {
         GarageScreen.showDialog( screen.stage, 
            "Can't be improved more!", 
            posX, 
            posY, 
            dialogWidth, 
            null );
      }
      else if ( RaceScreen.profile.cash.decode() < Car.scaledBreaking( screen.carSelection.decode(), sp ) )
      {
         // An equal balance is enough; only a strictly smaller one is refused.
         GarageScreen.showDialog( screen.stage, "Not enough money!", posX, posY, dialogWidth, null );
      }
      else
      {
         // Passing sp lets the purchase listener charge this same price and store sp + 1 on
         // confirm.
         GarageScreen.showDialog( screen.stage,
            "Do you want to increase the maximum speed of the " +
               Car.getCarName( screen.carSelection.decode() ) +
               " for " + 
               Car.scaledBreaking( screen.carSelection.decode(), sp ) +
               "?", 
            posX, posY, 
            dialogWidth, 
            new MaxSpeedPurchaseListener( screen, sp ) );
      }
   }
}
