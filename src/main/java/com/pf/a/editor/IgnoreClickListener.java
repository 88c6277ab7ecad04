/*
 * Keeps a reference to a TrackScreen but has an empty click handler, so clicks it receives cause
 * no action.
 */
package com.pf.a.editor;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

final class IgnoreClickListener extends ClickListener {
	final TrackScreen screen;

	IgnoreClickListener(TrackScreen trackScreen) {
		this.screen = trackScreen;
	}

	@Override
	public final void clicked(InputEvent event, float x, float y) {
	}
}
