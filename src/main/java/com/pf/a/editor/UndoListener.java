/*
 * Undo over the editor's spline history: while the index is above 0 it steps back one, puts copy()
 * of that snapshot in place as the live spline, clamps the selection, re-enables redo and disables
 * undo on reaching entry 0.
 */
package com.pf.a.editor;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

final class UndoListener extends ClickListener {
	final CircuitEditor editor;

	UndoListener(CircuitEditor circuitEditor) {
		this.editor = circuitEditor;
	}

	@Override
	public final void clicked(InputEvent event, float x, float y) {
		if (editor.historyIndex > 0) {
			editor.historyIndex -= 1;
			editor.spline = editor.history.get(editor.historyIndex).copy();
			// With 5 points restored and selectedIndex 6, the selection becomes 4.
			if (editor.selectedIndex > editor.spline.pointCount() - 1) {
				editor.selectedIndex = (editor.spline.pointCount() - 1);
			}
			editor.redoButton.setDisabled(false);
			if (editor.historyIndex <= 0) {
				editor.undoButton.setDisabled(true);
			}
			System.out.println("Undo. Dimensione: " + editor.history.size() + " - indice: " + editor.historyIndex);
		}
	}
}
