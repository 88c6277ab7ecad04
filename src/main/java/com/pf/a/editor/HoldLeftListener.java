package com.pf.a.editor;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

final class HoldLeftListener extends ClickListener {
	final TrackEditorBase owner;
	boolean running = true;

	HoldLeftListener(TrackEditorBase trackEditorBase) {
		this.owner = trackEditorBase;
	}

	/**
	 * Each press starts a new LeftRunnable thread. Release clears running, which that thread
	 * checks every 150 ms.
	 */
	@Override
	public final boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
		this.running = true;
		new Thread(new LeftRunnable(this)).start();
		return true;
	}

	@Override
	public final void touchUp(InputEvent event, float x, float y, int pointer, int button) {
		this.running = false;
	}
}
