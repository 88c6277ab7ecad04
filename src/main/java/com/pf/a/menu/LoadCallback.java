/*
 * Forwards each key/value pair it gets through setOptions to onPurchaseCompleted on the garage
 * screen, which it reaches through the ShowListClickListener that created it.
 */
package com.pf.a.menu;

import com.pf.track.TreeNode;

import java.util.Map;

final class LoadCallback extends TreeNode {
    final ShowListClickListener owner;

    LoadCallback(final ShowListClickListener this$0) {
        this.owner = this$0;
    }

    @Override
    public final void setOptions(final Map<String, String> data) {
        // An empty map makes no calls.
        for (final String key : data.keySet()) {
            this.owner.screen.onPurchaseCompleted(key, data.get(key));
        }
    }
}
