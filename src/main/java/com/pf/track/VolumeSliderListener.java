package com.pf.track;

import com.badlogic.gdx.scenes.scene2d.b.f;
import com.badlogic.gdx.scenes.scene2d.ui.Slider;

final class VolumeSliderListener extends f {
   final RaceScreen screen;
   private final Slider volumeSlider;

   VolumeSliderListener(RaceScreen screen, Slider volumeSlider) {
      this.screen = screen;
      this.volumeSlider = volumeSlider;
   }

   @Override
   public final void a(com.badlogic.gdx.scenes.scene2d.b_2 event) {
      // On every change event this reads the slider and passes its current value to the static
      // updateAudio.
      RaceScreen.updateAudio(this.volumeSlider.getValue());
   }
}
