/*
 * A sprite batch whose shader receives the scene light's screen position: begin projects the
 * track's light position with the scene camera, clamps it to the window and sends it as 0–1
 * fractions of width and height.
 */
package com.pf.render;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Vector3;
import com.pf.track.RaceScreen;

public final class ScatterRenderer extends SpriteBatch {
	int screenLightPosLoc;

	public ScatterRenderer() {
		super(1000, new ShaderProgram(Gdx.files.internal("shaders/scatter-vert.glsl").readString(),
				Gdx.files.internal("shaders/scatter-frag.glsl").readString()));
		screenLightPosLoc = getShader().getUniformLocation("screenLightPos");
	}

	@Override
	public void begin() {
		super.begin();
		Vector3 screenPos = RaceScreen.sceneCamera.project(RaceScreen.track.lightPosition.cpy());

		// clamp the projected light position to the screen
		if (screenPos.x > Gdx.graphics.getWidth())
			screenPos.set(Gdx.graphics.getWidth(), screenPos.y, screenPos.z);
		if (screenPos.y > Gdx.graphics.getHeight())
			screenPos.set(screenPos.x, Gdx.graphics.getHeight(), screenPos.z);

		if (screenPos.x < 0)
			screenPos.set(0, screenPos.y, screenPos.z);
		if (screenPos.y < 0)
			screenPos.set(screenPos.x, 0, screenPos.z);

		// With a 1280×720 window, a projection at (1500, 360) is clamped to (1280, 360) and sent
		// as (1.0, 0.5).
		getShader().setUniformf(screenLightPosLoc, screenPos.x / Gdx.graphics.getWidth(), screenPos.y / Gdx.graphics.getHeight());
	}
}
