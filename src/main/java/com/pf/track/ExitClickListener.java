package com.pf.track;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.pf.a.menu.GarageScreen;

final class ExitClickListener extends ClickListener {
   final RaceScreen screen;

   ExitClickListener(RaceScreen screen) {
      this.screen = screen;
   }

   @Override
   public final void clicked(InputEvent event, float x, float y) {
      // The race input's two toggles and debug drawing are reset before the switch, so the race
      // takes the input back with both toggles off.
      this.screen.raceInput.toggleOne = false;
      RaceScreen.profile.incrementGamesPlayed();
      this.screen.raceInput.toggleTwo = false;
      GarageScreen.setActorsVisible(RaceScreen.dialogStage, false);
      this.screen.debugDraw = false;
      Gdx.input.setInputProcessor(this.screen.raceInput);
   }
}
