/*
 * Removes the selected height key of the selected point, unless it is the only key or is not below
 * the point's length. It then selects whichever key the map's key set yields first.
 */
package com.pf.a.editor;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

final class PointRemover extends ClickListener {
    final TrackEditorBase owner;

    PointRemover(final TrackEditorBase host) { owner = host; }

    @Override
    public final void clicked(final InputEvent event, final float x, final float y) {
        if (owner.editor.spline.heights.get(owner.editor.selectedIndex).size() > 1 && owner.selectedKey < owner.editor.spline.getLength(owner.editor.selectedIndex)) {
            owner.editor.spline.heights.get(owner.editor.selectedIndex).remove(owner.selectedKey);
            owner.selectedKey = owner.editor.spline.heights.get(owner.editor.selectedIndex).keySet().iterator().next();
        }
    }
}
