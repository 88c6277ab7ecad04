package com.pf.a.menu;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

final class CloseListener extends ClickListener
{
   final GarageScreen screen;
   
   CloseListener( GarageScreen screen )
   {
      this.screen = screen;
   }
   
   @Override
   public final void clicked( InputEvent e, float x, float y )
   {
      // Hides the video button and dismisses any pending reward before notifying adBridge.
      // super.clicked runs last.
      screen.watchVideoButton.setVisible( false );
      if ( screen.adReward != null ) screen.adReward.dismiss();

      this.screen.game.adBridge.onClose();
      super.clicked( e, x, y );
   }
}
