package com.pf.a.editor;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

final class HoldRightListener extends ClickListener {
	final TrackEditorBase owner;
	volatile boolean running = true;
	/** The thread of the latest press: a thread of an earlier press stops at its next step. */
	volatile Thread worker;

	HoldRightListener(TrackEditorBase trackEditorBase) {
		this.owner = trackEditorBase;
	}

	/**
	 * Each press starts a new SlideTask thread, and release clears running.
	 */
	@Override
	public final boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
		this.worker = new Thread(new SlideTask(this));
		this.running = true;
		this.worker.start();
		return true;
	}

	@Override
	public final void touchUp(InputEvent event, float x, float y, int pointer, int button) {
		this.running = false;
	}
}
