/*
 * Passes each volume slider change to the static RaceScreen.updateAudio, reading the slider's
 * value at the moment of the change.
 */
package com.pf.track;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.ui.Slider;

final class VolumeSliderListener extends ChangeListener {
   final RaceScreen screen;
   private final Slider volumeSlider;

   VolumeSliderListener(RaceScreen screen, Slider volumeSlider) {
      this.screen = screen;
      this.volumeSlider = volumeSlider;
   }

   @Override
   public final void changed(ChangeEvent event, Actor actor) {
      RaceScreen.updateAudio(this.volumeSlider.getValue());
   }
}
