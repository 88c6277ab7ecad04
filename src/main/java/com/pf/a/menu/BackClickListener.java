package com.pf.a.menu;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

final class BackClickListener extends ClickListener {
    final GarageScreen screen;

    BackClickListener(final GarageScreen screen) {
        this.screen = screen;
    }

    @Override
    public final void clicked(final InputEvent event, final float x, final float y) {
        // Same steps as OK, then the tutorial is advanced once input is back on the main
        // stage.
        GarageScreen.setActorsVisible(this.screen.uiStage, false);
        this.screen.optionsVisible = false;
        Gdx.input.setInputProcessor(this.screen.stage);
        this.screen.startTutorial();
    }
}
