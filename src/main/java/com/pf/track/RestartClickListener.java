package com.pf.track;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

final class RestartClickListener extends ClickListener {
   final RaceScreen screen;

   RestartClickListener(RaceScreen screen) {
      this.screen = screen;
   }

   @Override
   public final void clicked(InputEvent event, float x, float y) {
      // access$3200 runs first, then debug drawing is cleared before the race restarts.
      RaceScreen.access$3200(this.screen);
      this.screen.debugDraw = false;
      this.screen.restartRace();
   }
}
