package com.pf.a.menu;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

final class OptionsListener extends ClickListener
{
   final GarageScreen screen;
   
   OptionsListener( GarageScreen screen )
   {
      this.screen = screen;
   }
   
   @Override
   public final void clicked( InputEvent e, float x, float y )
   {
      // Logs the event, then sets optionsVisible and shows the uiStage actors before passing
      // uiStage to Gdx.input.setInputProcessor.
      this.screen.game.analyticsListener.logEventDetailed( "Action", "Options", "0" );
      screen.optionsVisible = true;
      GarageScreen.setActorsVisible( screen.uiStage, true );

      Gdx.input.setInputProcessor( screen.uiStage );
   }
}
