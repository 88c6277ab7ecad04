package com.pf.render;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.g3d.Material;
import com.badlogic.gdx.graphics.g3d.Renderable;
import com.badlogic.gdx.graphics.g3d.Shader;
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute;
import com.badlogic.gdx.graphics.g3d.environment.DirectionalLight;
import com.badlogic.gdx.graphics.g3d.utils.RenderContext;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.GdxRuntimeException;

import java.util.Date;

public final class OceanRenderer extends BaseShader implements Shader {
	public static int reusedCount = 0;
	public static int renderCalls = 0;
	public static boolean lightingEnabled = true;
	public static boolean simpleMode = false;

	private static Material lastMaterial;

	int worldTransLoc;
	int projTransLoc;
	int colorLoc;
	int tempoLoc;

	int normalMatrixLoc;

	int colorLightLoc;
	int directionLightLoc;
	int ambientLoc;

	int camPosLoc;

	Mesh currentRenderable;

	Camera camera;
	RenderContext renderContext;

	@Override
	public void init() {
		// simpleMode, lightingEnabled and fogEnabled are read only here and when setting uniforms.
		// Changing any flag requires init to run again so defines and locations match.
		String prefix = "";
		if (simpleMode)
			prefix += "#define simple = 1;\n";
		if (lightingEnabled)
			prefix += "#define luce = 1;\n";
		if (fogEnabled) {
			prefix += "#define darken =  1;\n";
			// Ocean fog colour is fixed, unlike the configurable colour the road shader uses.
			prefix += "#define FOG_COLOR 0,0,0,1\n";
		}

		String vert = Gdx.e.b("shaders/ocean-vert.glsl").o();
		String frag = Gdx.e.b("shaders/ocean-frag.glsl").o();

		program = new ShaderProgram(prefix + vert, prefix + frag);
		if (!program.b())
			throw new GdxRuntimeException(program.a());

		projTransLoc = program.c("u_projTrans");
		worldTransLoc = program.c("u_worldTrans");
		colorLoc = program.c("u_color");
		tempoLoc = program.c("tempo");

		if (lightingEnabled)
			normalMatrixLoc = program.c("u_NormalMatrix");
		if (lightingEnabled)
			colorLightLoc = program.c("colorL");
		if (lightingEnabled)
			directionLightLoc = program.c("directionL");
		if (lightingEnabled)
			ambientLoc = program.c("ambient");
		if (fogEnabled)
			camPosLoc = program.c("camPos");
	}

	@Override
	public boolean canRender(Renderable renderable) {
		return true;
	}

	@Override
	public void begin(Camera camera, RenderContext renderContext) {
		this.camera = camera;
		this.renderContext = renderContext;

		program.c();
		program.a(projTransLoc, camera.f);
		if(lightingEnabled)
			program.a(normalMatrixLoc, camera.d.a().b().d());
		if(lightingEnabled)
			program.a(normalMatrixLoc, camera.d.a().b().d());


		// GL_LESS
		renderContext.a(513);
		// GL_BACK
		renderContext.b(1029);
	}

	@Override
	public void render(Renderable renderable) {
		program.a(worldTransLoc, renderable.a);

		if (lastMaterial != renderable.f) {
			lastMaterial = renderable.f;

			if (lightingEnabled) {
				// With lighting on, the environment must hold at least one directional light; only
				// the first is used.
				Array<DirectionalLight> lights = renderable.g.e;

				program.a(colorLightLoc, lights.a(0).a.u, lights.a(0).a.v, lights.a(0).a.w);
				program.a(directionLightLoc, lights.a(0).b.a().d());

				ColorAttribute colorAttribute = (ColorAttribute)renderable.g.a(ColorAttribute.g);

				program.a(ambientLoc, colorAttribute.j.u, colorAttribute.j.v, colorAttribute.j.w, 1);
			}


			// The environment must always carry this colour attribute, even with lighting off,
			// because the cast has no null check. The colour is derived from it with a factor of
			// 1.5f.
			Color color = ((ColorAttribute)renderable.g.a(ColorAttribute.g)).j.b().a(1.5f);
			program.a(colorLoc, color.u, color.v, color.w, 1f);

			// Milliseconds modulo 1,000,000, so the value wraps every 1000 seconds. The largest
			// value, 999,999, is below 2^24 and stays exact as a float. It only advances when the
			// material changes.
			program.a(tempoLoc, new Date().getTime() % 1000000);
		}

		if (currentRenderable != renderable.b) {
			if (currentRenderable != null)
				currentRenderable.b(program, indexArray.a);
			currentRenderable = renderable.b;
			currentRenderable.a(program, getTextureIndices(renderable));
		} else
			reusedCount++;

		renderCalls++;

		renderable.b.a(program, renderable.e, renderable.c, renderable.d, false);
	}

	@Override
	public void end() {
		if (currentRenderable != null)
			currentRenderable.b(program, indexArray.a);
		currentRenderable = null;
		lastMaterial = null;
		ShaderProgram.d();
		// With directBinding, the bound-texture list starts empty for the next pass.
		if (directBinding)
			boundTextures.clear();
	}

	@Override
	public void dispose() {
		program.dispose();
	}
}
