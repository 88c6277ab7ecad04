/*
 * Stand-in for libGDX's Android backend (gdx-backend-android's AndroidApplication), whose GL surface
 * can't be made here. initializeForView hands the game on to gdx-backend-headless's
 * HeadlessApplication: its loop thread plays Android's GL thread (create() once, then render() every
 * frame; Gdx.app.postRunnable reaches it). Before create() that thread gets a GL20 that draws nothing
 * (AndroidGL20), a 1280x720 landscape screen (AndroidGraphics) and input that keeps the game's
 * processor (AndroidInput). Only what the game calls.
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

public class AndroidApplication extends Activity {
	protected HeadlessApplication loop;

	public View initializeForView (final ApplicationListener listener, final AndroidApplicationConfiguration config) {
		loop = new HeadlessApplication(listener) {
			@Override
			protected void mainLoop () {
				Gdx.gl = Gdx.gl20 = AndroidGL20.create();
				Gdx.graphics = new AndroidGraphics(graphics, config);
				Gdx.input = new AndroidInput();
				super.mainLoop();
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
	protected void onDestroy () {
		super.onDestroy();
		// as on Android, a destroyed activity ends the game: the loop pauses and disposes it
		if (loop != null) loop.exit();
	}
}
