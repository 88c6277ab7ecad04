package com.pf.render;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.v;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Vector3;
import com.pf.track.RaceScreen;

public final class ScatterRenderer extends v {
	int screenLightPosLoc;

	public ScatterRenderer() {
		super(new ShaderProgram(Gdx.e.b("shaders/scatter-vert.glsl").o(),
				Gdx.e.b("shaders/scatter-frag.glsl").o()));
		screenLightPosLoc = a_3.c("screenLightPos");
	}

	@Override
	public void a() {
		// The base step runs first, so the light position is set on top of its state.
		super.a();
		Vector3 screenPos = RaceScreen.sceneCamera.c(RaceScreen.track.boundsCache.a());

		// clamp the projected light position to the screen
		if (screenPos.a > Gdx.b.a())
			screenPos.a(Gdx.b.a(), screenPos.b, screenPos.c);
		if (screenPos.b > Gdx.b.b())
			screenPos.a(screenPos.a, Gdx.b.b(), screenPos.c);

		if (screenPos.a < 0)
			screenPos.a(0, screenPos.b, screenPos.c);
		if (screenPos.b < 0)
			screenPos.a(screenPos.a, 0, screenPos.c);

		a_3.a(screenLightPosLoc, screenPos.a / Gdx.b.a(), screenPos.b / Gdx.b.b());
	}
}
