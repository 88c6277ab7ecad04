/*
 * Sends the slider's value to the static RaceScreen.updateAudio on every change, instead of going
 * through the game object as SliderListener does.
 */
package com.pf.a.menu;

import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Slider;
import com.pf.track.RaceScreen;

final class VolumeSliderListener extends ChangeListener {
    final GarageScreen screen;
    private final Slider slider;

    VolumeSliderListener(final GarageScreen screen, final Slider slider) {
        this.screen = screen;
        this.slider = slider;
    }

    @Override
    public final void changed(final ChangeEvent event, final Actor actor) {
        RaceScreen.updateAudio(this.slider.getValue());
    }
}
