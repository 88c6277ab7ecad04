package com.pf.a.editor;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

final class HoldDecreaseListener extends ClickListener {
	final TrackEditorBase owner;
	boolean running = true;

	HoldDecreaseListener(TrackEditorBase trackEditorBase) {
		this.owner = trackEditorBase;
	}

	/**
	 * Each press starts a new DecreaseRunnable thread. Release clears running, which that thread
	 * checks every 150 ms.
	 */
	@Override
	public final boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
		this.running = true;
		new Thread(new DecreaseRunnable(this)).start();
		return true;
	}

	@Override
	public final void touchUp(InputEvent event, float x, float y, int pointer, int button) {
		this.running = false;
	}
}
