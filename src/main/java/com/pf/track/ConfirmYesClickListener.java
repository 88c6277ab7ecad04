package com.pf.track;

import com.badlogic.gdx.scenes.scene2d.f;

final class ConfirmYesClickListener extends com.badlogic.gdx.scenes.scene2d.b.h {
   final ConfirmQuitClickListener quitListener;

   ConfirmYesClickListener(ConfirmQuitClickListener quitListener) {
      this.quitListener = quitListener;
   }

   @Override
   public final void clicked(f event, float x, float y) {
      // Debug drawing is switched off before the restart, the same as in RestartClickListener.
      this.quitListener.screen.debugDraw = false;
      this.quitListener.screen.restartRace();
   }
}
