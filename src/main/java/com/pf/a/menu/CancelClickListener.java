/*
 * Closes the options layer and does nothing else: uiStage's actors are hidden and optionsVisible
 * is cleared, with no save and no race started.
 */
package com.pf.a.menu;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

final class CancelClickListener extends ClickListener {
    final GarageScreen screen;

    CancelClickListener(final GarageScreen screen) {
        this.screen = screen;
    }

    @Override
    public final void clicked(final InputEvent event, final float x, final float y) {
        GarageScreen.setActorsVisible(this.screen.uiStage, false);
        this.screen.optionsVisible = false;
        // The main stage gets input again once the layer is closed.
        Gdx.input.setInputProcessor(this.screen.stage);
    }
}
