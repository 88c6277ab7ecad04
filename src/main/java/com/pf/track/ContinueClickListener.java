/*
 * Dismisses the help overlay. It hides the help stage, clears the intro flag and records the help
 * as dismissed for the current start mode. It then either starts the race with the stored seed and
 * config, or hands input back to a garage stage.
 */
package com.pf.track;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.pf.a.menu.GarageScreen;

final class ContinueClickListener extends ClickListener {
   final RaceScreen screen;

   ContinueClickListener(RaceScreen screen) {
      this.screen = screen;
   }

   @Override
   public final void clicked(InputEvent event, float x, float y) {
      GarageScreen.setActorsVisible(this.screen.helpStage, false);
      this.screen.raceIntroShown = false;
      RaceScreen.profile.dismissHelp(this.screen.raceStartMode);
      if(this.screen.raceStartMode > 0) {
         this.screen.startRace(this.screen.raceSeed, this.screen.raceConfig);
      } else if(this.screen.returnToGarage) {
         Gdx.input.setInputProcessor(this.screen.garageScreen.uiStage);
      } else {
         Gdx.input.setInputProcessor(this.screen.garageScreen.stage);
      }

      // This is reset after every dismissal, so a later dismissal goes to the garage's main stage
      // unless the flag is set again.
      this.screen.returnToGarage = false;
   }
}
