/*
 * Click handler that opens the achievements view through the game's gamesBridge, gated on the
 * shared profile's googlePlayConnected flag.
 */
package com.pf.a.menu;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.pf.track.RaceScreen;

final class AchievementsClickListener extends ClickListener {
    final GarageScreen screen;

    AchievementsClickListener(final GarageScreen screen) {
        this.screen = screen;
    }

    @Override
    public final void clicked(final InputEvent event, final float x, final float y) {
        // The flag is read on each click, not when the listener is built, so a connection made
        // later takes effect on the next tap.
        if (RaceScreen.profile.googlePlayConnected) {
            this.screen.game.gamesBridge.showAchievements();
        }
        else {
            // Without a Google Play connection a notice is shown instead.
            GarageScreen.showDialog(this.screen.stage, "You need google play for this", Gdx.graphics.getWidth(), Gdx.graphics.getHeight(), Gdx.graphics.getWidth() / 1600f, null);
        }
    }
}
