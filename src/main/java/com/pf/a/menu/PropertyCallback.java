package com.pf.a.menu;

import com.badlogic.gdx.Gdx;
import com.pf.track.TreeNode;

final class PropertyCallback extends TreeNode {
    final GarageScreen screen;

    PropertyCallback(final GarageScreen screen) {
        this.screen = screen;
    }

    @Override
    public final boolean matches(final String key, final String value) {
        // Applies every pair offered and always returns true, so none is rejected. The shell
        // answers on Android's UI thread: the garage is changed on the game thread.
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                PropertyCallback.this.screen.onPurchaseCompleted(key, value);
            }
        });
        return true;
    }
}
