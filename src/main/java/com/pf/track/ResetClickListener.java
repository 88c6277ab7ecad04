package com.pf.track;

import com.badlogic.gdx.g;
import com.badlogic.gdx.scenes.scene2d.f;

final class ResetClickListener extends com.badlogic.gdx.scenes.scene2d.b.h {
   final RaceScreen screen;

   ResetClickListener(RaceScreen screen) {
      this.screen = screen;
   }

   @Override
   public final void clicked(f event, float x, float y) {
      // The HUD actors are hidden and hornParam is cleared before the restart screen takes over.
      RaceScreen.setActorsVisible(this.screen.hudActors, false);
      this.screen.hornParam = 0;
      g.d.a(this.screen.restartScreen);
   }
}
