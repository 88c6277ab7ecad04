/*
 * Race button: once a track has loaded, it prepares the race, may show an ad handled by
 * RaceAdCallback, clears ready and logs RACELIST.
 */
package com.pf.a.menu;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.pf.track.RaceScreen;

import java.util.Random;

final class RaceClickListener extends ClickListener {
    final GarageScreen screen;

    RaceClickListener(final GarageScreen screen) {
        this.screen = screen;
    }

    @Override
    public final void clicked(final InputEvent event, final float x, final float y) {
        // Clicks made before a track has loaded do nothing.
        if (RaceScreen.trackLoaded) {
            this.screen.game.prepareRace();
            // Shown on the first race when the flag is set, otherwise with a 16 in 20 chance
            if ((this.screen.ready && RaceScreen.profile.adFree) || new Random().nextInt(20) > 3) {
                this.screen.game.adBridge.show(new RaceAdCallback(this));
            }
            // Because ready is cleared after the check, the ready-and-adFree branch holds only for
            // the first race after ready is set.
            this.screen.ready = false;
            this.screen.game.analyticsListener.logEvent("RACELIST");
        }
    }
}
