package com.pf.a.editor;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

final class ResetListener extends ClickListener {
	final CircuitEditor editor;

	ResetListener(CircuitEditor circuitEditor) {
		this.editor = circuitEditor;
	}

	@Override
	public final void clicked(InputEvent event, float x, float y) {
		// All delete work is in the static CircuitEditor.deleteSelectedPoint for this editor.
		CircuitEditor.deleteSelectedPoint(editor);
	}
}
