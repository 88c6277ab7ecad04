/*
 * Passes the slider's value to game.setVolume each time it changes; libGDX also fires these change
 * events while the knob is being dragged.
 */
package com.pf.a.menu;

import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Slider;

final class SliderListener extends ChangeListener {
    final GarageScreen screen;
    private final Slider slider;

    SliderListener(final GarageScreen screen, final Slider slider) {
        this.screen = screen;
        this.slider = slider;
    }

    @Override
    public final void changed(final ChangeEvent event, final Actor actor) {
        this.screen.game.setVolume(this.slider.getValue());
    }
}
