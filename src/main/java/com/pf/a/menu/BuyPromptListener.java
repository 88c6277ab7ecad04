package com.pf.a.menu;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.pf.track.Car;
import com.pf.track.RaceScreen;

final class BuyPromptListener extends ClickListener
{
   final GarageScreen screen;
   private final float posX;
   private final float posY;
   private final float dialogWidth;
   
   BuyPromptListener( GarageScreen screen, float posX, float posY, float dialogWidth )
   {
      this.screen = screen;
      this.posX = posX;
      this.posY = posY;
      this.dialogWidth = dialogWidth;
   }
   
   @Override
   public final void clicked( InputEvent e, float a, float b )
   {
      // An equal balance is enough. The confirm action is a BuyListener, which deducts the price
      // and adds the car, rereading the selected index when it runs.
      if ( RaceScreen.profile.cash.decode() < Car.getAccelerationScore( screen.carSelection.decode() ) )
      {

         GarageScreen.showDialog( screen.stage,
            "Not enough money!",
            posX,
            posY,
            dialogWidth,
            null );
         }
      else
      {
         GarageScreen.showDialog( screen.stage,
            "Do you want to buy the " +
               Car.getCarName( screen.carSelection.decode() ) +
               " for " +
               Car.getAccelerationScore( screen.carSelection.decode() ) +
               "?",
            posX,
            posY,
            dialogWidth,
            new BuyListener( screen ) );
      }
   }
}
