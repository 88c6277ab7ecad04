package com.pf.a.menu;

import com.badlogic.gdx.scenes.scene2d.b.f;
import com.badlogic.gdx.scenes.scene2d.b_2;
import com.badlogic.gdx.scenes.scene2d.ui.Slider;

final class SliderListener extends f {
    final GarageScreen screen;
    private final Slider slider;

    SliderListener(final GarageScreen this$0, final Slider slider) {
        this.screen = this$0;
        this.slider = slider;
    }

    @Override
    public final void a(final b_2 event) {
        // Forwards the raw slider value to the game's volume on every change event.
        this.screen.game.setVolume(this.slider.getValue());
    }
}
