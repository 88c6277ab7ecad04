/*
 * Logs a RATE click event on every press, and marks the profile as rated only when the rate
 * manager reports that rating is possible.
 */
package com.pf.track;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

final class RateClickListener extends ClickListener {
   final RaceScreen screen;

   RateClickListener(RaceScreen screen) {
      this.screen = screen;
   }

   @Override
   public final void clicked(InputEvent event, float x, float y) {
      this.screen.analyticsListener.logEventDetailed("RATE", "CLICK", "0");
      if(this.screen.rateManager.canRate()) {
         RaceScreen.profile.markRated();
      }

   }
}
