/*
 * Handles the yes button of the quit confirmation: it turns off the race screen's debug drawing
 * and then restarts the race, reaching the screen through the quit listener that opened the
 * dialog.
 */
package com.pf.track;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

final class ConfirmYesClickListener extends ClickListener {
   final ConfirmQuitClickListener restartListener;

   ConfirmYesClickListener(ConfirmQuitClickListener restartListener) {
      this.restartListener = restartListener;
   }

   @Override
   public final void clicked(InputEvent event, float x, float y) {
      this.restartListener.screen.debugDraw = false;
      this.restartListener.screen.restartRace();
   }
}
