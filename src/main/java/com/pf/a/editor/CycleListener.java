/*
 * Steps the editor's selected spline point forward on each click, wrapping back to index 1 rather
 * than 0, and disables the delete button while point 1 is selected; with two or fewer points a
 * click changes nothing.
 */
package com.pf.a.editor;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

final class CycleListener extends ClickListener {
	final CircuitEditor editor;

	CycleListener(CircuitEditor circuitEditor) {
		this.editor = circuitEditor;
	}

	@Override
	public final void clicked(InputEvent event, float x, float y) {
		if (editor.spline.pointCount() > 2) {
			if (editor.selectedIndex >= editor.spline.pointCount()) {
				editor.selectedIndex = 1;
			} else {
				editor.selectedIndex += 1;
			}
			// With 4 points, index 3 becomes 4, fails this bound and wraps to 1; an index already
			// at or past the count goes straight to 1.
			if (editor.selectedIndex >= editor.spline.pointCount())
				editor.selectedIndex = 1;
			if ((editor.selectedIndex == 1) || (editor.spline.pointCount() < 2))
				editor.deleteButton.setDisabled(true);
			else
				editor.deleteButton.setDisabled(false);
		}
	}
}
