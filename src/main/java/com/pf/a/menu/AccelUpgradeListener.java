package com.pf.a.menu;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.pf.track.Car;
import com.pf.track.RaceScreen;

final class AccelUpgradeListener extends ClickListener
{
   final GarageScreen screen;
   private final float posX;
   private final float posY;
   private final float dialogWidth;
   
   AccelUpgradeListener( GarageScreen screen, float posX, float posY, float dialogWidth )
   {
      this.screen = screen;
      this.posX = posX;
      this.posY = posY;
      this.dialogWidth = dialogWidth;
   }

   @Override
   public final void clicked( InputEvent e, float a, float b )
   {
      // Level 4 is the cap. The price of the next step depends on the current level sp.
      final int sp = RaceScreen.profile.getUpgradeLevel( Car.id( screen.carSelection.decode() ), "acc" );
      if ( sp == 4 )
      {
         GarageScreen.showDialog( screen.stage, 
         "Can't be improved more!", 
         posX, 
         posY, 
         dialogWidth, 
         null );
      }
      else if ( RaceScreen.profile.cash.decode() < Car.scaledPower( screen.carSelection.decode(), sp ) )
      {
         // A balance exactly equal to the price still passes.
         GarageScreen.showDialog( screen.stage, "Not enough money!", posX, posY, dialogWidth, null );
      }
      else
      {
         // The purchase listener receives sp, so the confirm charges the level-sp price and stores
         // sp + 1.
         GarageScreen.showDialog( screen.stage, 
         "Do you want to increase the accelleration of the " +
         Car.getCarName( screen.carSelection.decode() ) +
         " for " + 
         Car.scaledPower( screen.carSelection.decode(), sp ) +
         "?", 
         posX, posY, 
         dialogWidth, 
         new AccelPurchaseListener( screen, sp ) );
      }
   }
}
