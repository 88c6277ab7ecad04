/*
 * Hands control back to the editor's host by calling its finish method on click; nothing else in
 * the editor is read or changed.
 */
package com.pf.a.editor;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

final class FinishListener extends ClickListener {
	final CircuitEditor editor;

	FinishListener(CircuitEditor circuitEditor) {
		this.editor = circuitEditor;
	}

	@Override
	public final void clicked(InputEvent event, float x, float y) {
		editor.host.finish();
	}
}
