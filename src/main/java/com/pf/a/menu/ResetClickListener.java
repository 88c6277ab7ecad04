/*
 * Calls gamesBridge.reset, then closes the dialog layer: dialogStage actors are hidden,
 * raceListVisible is cleared and input goes back to the main stage.
 */
package com.pf.a.menu;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

final class ResetClickListener extends ClickListener {
    final GarageScreen screen;

    ResetClickListener(final GarageScreen screen) {
        this.screen = screen;
    }

    @Override
    public final void clicked(final InputEvent event, final float x, final float y) {
        this.screen.game.gamesBridge.reset();
        GarageScreen.setActorsVisible(this.screen.dialogStage, false);
        // Cleared alongside hiding dialogStage, so the flag matches what is shown.
        this.screen.raceListVisible = false;
        Gdx.input.setInputProcessor(this.screen.stage);
    }
}
