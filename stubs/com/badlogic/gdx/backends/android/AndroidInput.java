/*
 * Stand-in for libGDX's AndroidInput (gdx-backend-android): headless MockInput, except that it keeps
 * the processor the game sets, so that touches can be handed to it on the loop thread.
 */
package com.badlogic.gdx.backends.android;

import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.backends.headless.mock.input.MockInput;

final class AndroidInput extends MockInput {
	private InputProcessor processor;

	@Override
	public void setInputProcessor (final InputProcessor processor) {
		this.processor = processor;
	}

	@Override
	public InputProcessor getInputProcessor () {
		return processor;
	}
}
