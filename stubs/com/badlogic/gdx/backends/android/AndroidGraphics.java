/*
 * Stand-in for libGDX's AndroidGraphics (gdx-backend-android): a landscape phone's 1280x720 screen
 * with the configured buffer format. The headless loop's own graphics (0x0) keep counting the time
 * and the frames; this one reports them.
 */
package com.badlogic.gdx.backends.android;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.backends.headless.mock.graphics.MockGraphics;

final class AndroidGraphics extends MockGraphics {
	private final MockGraphics loop;
	private final BufferFormat format;

	AndroidGraphics (final MockGraphics loop, final AndroidApplicationConfiguration config) {
		this.loop = loop;
		format = new BufferFormat(config.r, config.g, config.b, config.a, config.depth, 0, 0, false);
	}

	@Override
	public int getWidth () {
		return 1280;
	}

	@Override
	public int getHeight () {
		return 720;
	}

	@Override
	public int getBackBufferWidth () {
		return 1280;
	}

	@Override
	public int getBackBufferHeight () {
		return 720;
	}

	@Override
	public BufferFormat getBufferFormat () {
		return format;
	}

	@Override
	public GL20 getGL20 () {
		return Gdx.gl20;
	}

	@Override
	public long getFrameId () {
		return loop.getFrameId();
	}

	@Override
	public float getDeltaTime () {
		return loop.getDeltaTime();
	}

	@Override
	public int getFramesPerSecond () {
		return loop.getFramesPerSecond();
	}
}
