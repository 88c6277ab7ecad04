/*
 * Stand-in for libGDX's Android backend (gdx-backend-android's AndroidApplication), whose GL surface
 * can't be made here. initializeForView hands the game on to gdx-backend-headless's
 * HeadlessApplication: its loop thread plays Android's GL thread (create() once, then render() every
 * frame; Gdx.app.postRunnable reaches it). Before create() that thread gets a GL20 that draws nothing
 * (AndroidGL20), a 1280x720 landscape screen (AndroidGraphics) and input that keeps the game's
 * processor (AndroidInput). As on Android, the activity's pause and resume reach the game's pause()
 * and resume() on that thread (resume() not on the first start), and only the game of the activity
 * started last draws its frames, as only the foreground one does on a device (several tests start the
 * game in one process; two games drawing at once would share its statics). Only what the game calls.
 */
package com.badlogic.gdx.backends.android;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.View;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.backends.headless.HeadlessApplication;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class AndroidApplication extends Activity {
	protected HeadlessApplication loop;
	private boolean firstResume = true;

	public View initializeForView (final ApplicationListener listener, final AndroidApplicationConfiguration config) {
		final ApplicationListener game = listener;
		loop = new HeadlessApplication(new ApplicationListener() {
			public void create () {
				game.create();
			}

			public void resize (final int width, final int height) {
				game.resize(width, height);
			}

			public void render () {
				if (Gdx.app == loop) game.render();
			}

			public void pause () {
				game.pause();
			}

			public void resume () {
				game.resume();
			}

			public void dispose () {
				game.dispose();
			}
		}) {
			@Override
			protected void mainLoop () {
				Gdx.gl = Gdx.gl20 = AndroidGL20.create();
				Gdx.graphics = new AndroidGraphics(graphics, config);
				Gdx.input = new AndroidInput();
				super.mainLoop();
			}

			@Override
			public ApplicationListener getApplicationListener () {
				return game;
			}

			@Override
			public Graphics getGraphics () {
				return Gdx.graphics;
			}

			@Override
			public Input getInput () {
				return Gdx.input;
			}

			@Override
			public ApplicationType getType () {
				return ApplicationType.Android;
			}

			@Override
			public int getVersion () {
				return Build.VERSION.SDK_INT;
			}
		};
		return new View(this);
	}

	public Context getContext () {
		return this;
	}

	@Override
	protected void onPause () {
		// as on Android, the activity waits (at most 4 s) until the game has paused on its thread
		if (loop != null) {
			final CountDownLatch paused = new CountDownLatch(1);
			loop.postRunnable(() -> {
				loop.getApplicationListener().pause();
				paused.countDown();
			});
			try {
				paused.await(4, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
			}
		}
		super.onPause();
	}

	@Override
	protected void onResume () {
		super.onResume();
		if (loop != null && !firstResume) loop.postRunnable(() -> loop.getApplicationListener().resume());
		firstResume = false;
	}

	@Override
	protected void onDestroy () {
		super.onDestroy();
		// as on Android, a destroyed activity ends the game: the loop pauses and disposes it
		if (loop != null) loop.exit();
	}
}
