package com.pf.a.menu;

import com.badlogic.gdx.Gdx;
import com.pf.track.TreeNode;

/** Hands a completed purchase back to the garage on the game thread. */
final class PurchaseResultListener extends TreeNode {
    final GarageScreen screen;

    PurchaseResultListener(final GarageScreen screen) {
        this.screen = screen;
    }

    @Override
    public final boolean matches(final String sku, final String token) {
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                screen.onPurchaseCompleted(sku, token);
            }
        });
        return true;
    }
}
