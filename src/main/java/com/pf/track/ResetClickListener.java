package com.pf.track;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.pf.a.menu.GarageScreen;

final class ResetClickListener extends ClickListener {
   final RaceScreen screen;

   ResetClickListener(RaceScreen screen) {
      this.screen = screen;
   }

   @Override
   public final void clicked(InputEvent event, float x, float y) {
      // The HUD actors are hidden and hornParam is cleared before the end-of-race panel takes the input.
      GarageScreen.setActorsVisible(this.screen.hudActors, false);
      this.screen.hornParam = 0;
      Gdx.input.setInputProcessor(this.screen.resultStage);
   }
}
