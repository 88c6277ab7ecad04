package com.pf.a.menu;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.pf.track.RaceScreen;

final class StartClickListener extends ClickListener {
    final GarageScreen screen;

    StartClickListener(final GarageScreen screen) {
        this.screen = screen;
    }

    @Override
    public final void clicked(final InputEvent event, final float x, final float y) {
        // The options layer closes, as Tutorial closes it. Then the profile is saved, the flag set
        // and the race started, in that order.
        GarageScreen.setActorsVisible(this.screen.uiStage, false);
        this.screen.optionsVisible = false;
        RaceScreen.profile.saveProfile();
        this.screen.game.restoreHelp = true;
        this.screen.game.startRace();
    }
}
