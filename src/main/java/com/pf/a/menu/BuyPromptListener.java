/*
 * Handles the buy button: if cash is below the selected car's Car.getAccelerationScore it shows a
 * shortage message, otherwise it asks for confirmation with that same value as the price and hands
 * BuyListener as the confirm action. The car selection is decoded again for each use.
 */
package com.pf.a.menu;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.pf.track.Car;
import com.pf.track.RaceScreen;

final class BuyPromptListener extends ClickListener
{
   final GarageScreen screen;
   private final float width;
   private final float height;
   private final float widthRatio;
   
   BuyPromptListener( GarageScreen screen, float width, float height, float widthRatio )
   {
      this.screen = screen;
      this.width = width;
      this.height = height;
      this.widthRatio = widthRatio;
   }
   
   @Override
   public final void clicked( InputEvent e, float x, float y )
   {
      // Cash equal to the price is enough; only a strictly smaller amount is refused.
      if ( RaceScreen.profile.cash.decode() < Car.getAccelerationScore( screen.carSelection.decode() ) )
      {

         GarageScreen.showDialog( screen.stage,
            "Not enough money!",
            width,
            height,
            widthRatio,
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
            width,
            height,
            widthRatio,
            new BuyListener( screen ) );
      }
   }
}
