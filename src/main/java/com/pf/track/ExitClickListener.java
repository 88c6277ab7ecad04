package com.pf.track;

import com.badlogic.gdx.g;
import com.badlogic.gdx.scenes.scene2d.f;

final class ExitClickListener extends com.badlogic.gdx.scenes.scene2d.b.h {
   final RaceScreen screen;

   ExitClickListener(RaceScreen screen) {
      this.screen = screen;
   }

   @Override
   public final void clicked(f event, float x, float y) {
      // Menu flags and debug drawing are reset before the switch, so the menu opens with both
      // flags off.
      this.screen.menuScreen.tiltControl = false;
      RaceScreen.gameStats.incrementGamesPlayed();
      this.screen.menuScreen.musicVolume = false;
      RaceScreen.setActorsVisible(RaceScreen.dialogStage, false);
      this.screen.debugDraw = false;
      g.d.a(this.screen.menuScreen);
   }
}
