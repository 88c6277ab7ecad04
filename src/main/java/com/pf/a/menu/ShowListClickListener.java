/*
 * Each click adds a fresh LoadCallback under the game's purchaseCallbacks, and later pairs reach
 * this screen's onPurchaseCompleted through it.
 */
package com.pf.a.menu;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

final class ShowListClickListener extends ClickListener {
    final GarageScreen screen;

    ShowListClickListener(final GarageScreen this$0) {
        this.screen = this$0;
    }

    @Override
    public final void clicked(final InputEvent event, final float x, final float y) {
        // Earlier callbacks are not removed here.
        this.screen.game.purchaseCallbacks.addChild(new LoadCallback(this));
    }
}
