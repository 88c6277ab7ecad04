package com.pf.track;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

final class ConfirmYesClickListener extends ClickListener {
   final ConfirmQuitClickListener quitListener;

   ConfirmYesClickListener(ConfirmQuitClickListener quitListener) {
      this.quitListener = quitListener;
   }

   @Override
   public final void clicked(InputEvent event, float x, float y) {
      // Debug drawing is switched off before the restart, the same as in RestartClickListener.
      this.quitListener.screen.debugDraw = false;
      this.quitListener.screen.restartRace();
   }
}
