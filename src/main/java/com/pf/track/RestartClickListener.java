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
      // beforeRestart runs first, then debug drawing is cleared before the race restarts.
      RaceScreen.beforeRestart(this.screen);
      this.screen.debugDraw = false;
      this.screen.restartRace();
   }
}
