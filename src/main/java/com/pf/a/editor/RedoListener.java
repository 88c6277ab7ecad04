/*
 * Redo over the editor's spline history: while the index is below the last entry it advances one,
 * puts copy() of that snapshot in place as the live spline, re-enables undo and disables redo once
 * the newest entry is reached.
 */
package com.pf.a.editor;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

final class RedoListener extends ClickListener {
	final CircuitEditor editor;

	RedoListener(CircuitEditor circuitEditor) {
		this.editor = circuitEditor;
	}

	@Override
	public final void clicked(InputEvent event, float x, float y) {
		// With 3 entries and index 1, redo moves to 2 and disables the redo button; at index 2 a
		// click does nothing.
		if (editor.historyIndex < editor.history.size() - 1) {
			editor.historyIndex += 1;
			editor.spline = editor.history.get(editor.historyIndex).copy();
			// As in undo, the selection is clamped to the restored spline's last index.
			if (editor.selectedIndex > editor.spline.pointCount() - 1) {
				editor.selectedIndex = (editor.spline.pointCount() - 1);
			}
			editor.undoButton.setDisabled(false);
			if (editor.historyIndex == editor.history.size() - 1) {
				editor.redoButton.setDisabled(true);
			}
			// Logs the history size and the new index to standard output.
			System.out.println("Redo. Dimensione: " + editor.history.size() + " - indice: " + editor.historyIndex);
		}
	}
}
