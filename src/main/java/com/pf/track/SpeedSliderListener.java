/*
 * Forwards each change of the speed slider to the race screen as its new speed limit, reading the
 * slider's value at the moment of the change.
 */
package com.pf.track;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.ui.Slider;

final class SpeedSliderListener extends ChangeListener {
   final RaceScreen screen;
   private final Slider speedSlider;

   SpeedSliderListener(RaceScreen screen, Slider speedSlider) {
      this.screen = screen;
      this.speedSlider = speedSlider;
   }

   @Override
   public final void changed(ChangeEvent event, Actor actor) {
      this.screen.setSpeedLimit(this.speedSlider.getValue());
   }
}
