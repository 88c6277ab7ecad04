package com.pf.a.menu;

import com.pf.track.TreeNode;

final class PropertyCallback extends TreeNode {
    final GarageScreen screen;

    PropertyCallback(final GarageScreen screen) {
        this.screen = screen;
    }

    @Override
    public final boolean matches(final String key, final String value) {
        // Applies every pair offered and always returns true, so none is rejected.
        this.screen.onPurchaseCompleted(key, value);
        return true;
    }
}
