/*
 * Adds a height key for the selected point halfway between the selected key and the nearest key
 * below it, copying the selected key's height. Gaps of 2 or less are left alone; keys 4 and 10
 * give key 7.
 */
package com.pf.a.editor;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

final class MidpointInserter extends ClickListener {
    final TrackEditorBase owner;

    MidpointInserter(final TrackEditorBase host) { owner = host; }

    @Override
    public final void clicked(final InputEvent event, final float x, final float y) {
        final int minIndex = owner.editor.spline.maxKeyBelow(owner.editor.selectedIndex, owner.selectedKey);
        if (owner.selectedKey - minIndex > 2) {
            final int midIndex = (minIndex + owner.selectedKey) / 2;
            final float height = owner.editor.spline.heights.get(owner.editor.selectedIndex).get(owner.selectedKey);
            owner.editor.spline.heights.get(owner.editor.selectedIndex).put(midIndex, height);
        }
    }
}
