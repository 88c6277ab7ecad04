/*
 * Stand-in for libGDX's AndroidApplicationConfiguration (gdx-backend-android): the fields the game
 * sets, under their names in the libGDX 1.3-1.5 backend the game was built with. The colour and depth
 * bits make the screen's buffer format; the three flags have nothing to act on here.
 */
package com.badlogic.gdx.backends.android;

public class AndroidApplicationConfiguration {
	public int r = 8, g = 8, b = 8, a = 0;
	public int depth = 16;
	public boolean hideStatusBar = false;
	public boolean useImmersiveMode = false;
	public boolean useGLSurfaceView20API18 = false;
}
