package com.pf.track;

import com.badlogic.gdx.scenes.scene2d.f;

final class RateClickListener extends com.badlogic.gdx.scenes.scene2d.b.h {
   final RaceScreen screen;

   RateClickListener(RaceScreen screen) {
      this.screen = screen;
   }

   @Override
   public final void clicked(f event, float x, float y) {
      // The click is logged before the check, so every click is recorded whether or not canRate()
      // allows it.
      this.screen.eventTracker.logEventDetailed("RATE", "CLICK", "0");
      if(this.screen.rateManager.canRate()) {
         RaceScreen.profile.enableRealtimeClock();
      }

   }
}
