package com.pf.track;

import com.badlogic.gdx.scenes.scene2d.b.f;
import com.badlogic.gdx.scenes.scene2d.ui.Slider;

final class SpeedSliderListener extends f {
   final RaceScreen screen;
   private final Slider speedSlider;

   SpeedSliderListener(RaceScreen screen, Slider speedSlider) {
      this.screen = screen;
      this.speedSlider = speedSlider;
   }

   @Override
   public final void a(com.badlogic.gdx.scenes.scene2d.b_2 event) {
      // Each change event forwards the slider's current value to this screen's speed limit.
      this.screen.setSpeedLimit(this.speedSlider.getValue());
   }
}
