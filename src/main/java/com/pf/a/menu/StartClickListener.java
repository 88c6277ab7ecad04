package com.pf.a.menu;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.pf.track.RaceScreen;

final class StartClickListener extends ClickListener {
    final GarageScreen screen;

    StartClickListener(final GarageScreen this$0) {
        this.screen = this$0;
    }

    @Override
    public final void clicked(final InputEvent event, final float x, final float y) {
        // Saves the profile first, then sets the flag and starts the race, in that order.
        RaceScreen.profile.saveProfile();
        this.screen.game.deckBoundsC = true;
        this.screen.game.startRace();
    }
}
