package com.pf.render;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g3d.Material;
import com.badlogic.gdx.graphics.g3d.Renderable;
import com.badlogic.gdx.graphics.g3d.Shader;
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.TextureAttribute;
import com.badlogic.gdx.graphics.g3d.environment.DirectionalLight;
import com.badlogic.gdx.graphics.g3d.utils.RenderContext;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.BufferUtils;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.pf.track.RaceScreen;
import com.pf.track.TrackBuilder;

import java.nio.IntBuffer;

/**
 * Unlike the other renderers here, lastAttributes is per instance. shadowsEnabled is fixed by the
 * constructor and read again in init.
 */
public final class TerrainRenderer extends BaseShader implements Shader {

	public static boolean lightingEnabled = false;
	public static boolean antialiasEnabled = true;
	Camera camera;
	RenderContext renderContext;
	Mesh currentShader;
	int projTransLoc;
	int worldTransLoc;
	int normalMatrixLoc;
	int shadowTransLoc;

	int colorLoc;
	int directionLoc;
	int ambientLoc;

	int diffuseTexLoc, signTexLoc, shadowTexLoc;
	int simpleLoc;
	int camPosLoc;

	private boolean shadowsEnabled = false;

	public TerrainRenderer(boolean shadowsEnabled) {
		this.shadowsEnabled = shadowsEnabled;
	}

	@Override
	public boolean canRender(final Renderable renderable) {
		return true;
	}

	@Override
	public void begin(final Camera camera, final RenderContext context) {
		this.camera = camera;
		this.renderContext = context;
		program.c();
		program.a(projTransLoc, camera.f);
		if (lightingEnabled) {
			// Runs only with lightingEnabled, whose value must match the one used at init, where
			// normalMatrixLoc is looked up.
			program.a(normalMatrixLoc, this.camera.d.a().b().d());
		}

		if (BaseShader.fogEnabled) {
			program.a(camPosLoc, camera.a);
		}
		// Set GL state
		context.a(GL20.GL_LEQUAL);
		context.b(GL20.GL_BACK);
	}

	@Override
	public void render(final Renderable renderable) {
		// Set transform
		program.a(worldTransLoc, renderable.a);

		if (lastAttributes != renderable.f) {
			lastAttributes = renderable.f;

			if (lightingEnabled) {
				// Only light 0 is read, so the lights array needs at least one entry. Ambient
				// alpha is always sent as 1.
				final Array<DirectionalLight> lights = renderable.g.e;
				program.a(colorLoc, lights.a(0).a.u, lights.a(0).a.v, lights.a(0).a.w);
				program.a(directionLoc, lights.a(0).b.a().d());

				ColorAttribute ambientProp = (ColorAttribute)renderable.g.a(ColorAttribute.g);
				program.a(ambientLoc, ambientProp.j.u, ambientProp.j.v, ambientProp.j.w, 1);
			}

			// Texture
			Texture tex = ((TextureAttribute)renderable.f.a(TextureAttribute.b)).g.a;
			bindTexture(tex);
			program.a(diffuseTexLoc, boundTextures.indexOf(tex) + 1);

			// Texture
			tex = ((TextureAttribute)renderable.f.a(TextureAttribute.d)).g.a;
			bindTexture(tex);
			program.a(signTexLoc, boundTextures.indexOf(tex) + 1);

			// Simple?
			program.a(simpleLoc, lastAttributes.b(SimpleAttribute.TYPE) ? 1f : 0f);

		}
		// Shadow uniforms are set on every draw, not per material, because the map choice depends
		// on this renderable's bounds relative to the car.
		if (shadowsEnabled)
			if (ShadowRenderer.getNearShadowCamera() != null) {
				int map = 1;
				ShaderInput input = (ShaderInput)(renderable.j);
				// The far test runs first, so a renderable past both limits gets map 3. Limits are
				// (60·cellSize)² and (40·cellSize)²; with cellSize 10 these are 360000 and 160000.
				// Map 3 needs laneCount above 2, map 2 above 1; otherwise map 1.
				if (TrackBuilder.laneCount > 2 && input != null && input.boundingBox != null
						&& new Vector2(input.boundingBox.a, input.boundingBox.c).b(new Vector2(RaceScreen.car.d().a, RaceScreen.car
								.d().c)).c() > RaceScreen.track.cellSize * 60 * 60 * RaceScreen.track.cellSize) {
					map = 3;
				} else if (TrackBuilder.laneCount > 1 && input != null && input.boundingBox != null
						&& new Vector2(input.boundingBox.a, input.boundingBox.c).b(new Vector2(RaceScreen.car.d().a, RaceScreen.car
								.d().c)).c() > RaceScreen.track.cellSize * 40 * 40 * RaceScreen.track.cellSize) {
					map = 2;
				}
				program.a(shadowTransLoc,
						map == 1 ? ShadowRenderer.getNearShadowCamera().f : map == 2 ? ShadowRenderer.getMidShadowCamera().f
								: ShadowRenderer.getFarShadowCamera().f);
				// The texture for map n must stay paired with the camera for map n chosen above.
				Texture tex = map == 1 ? TrackBuilder.roadTextureA : map == 2 ? TrackBuilder.glowTexture
						: TrackBuilder.borderTexture;
				bindTexture(tex);
				program.a(shadowTexLoc, boundTextures.indexOf(tex) + 1);
			}

		// Apply mesh immediately?
		if (currentShader != renderable.b) {
			if (currentShader != null) currentShader.b(program, indexArray.a);
			currentShader = renderable.b;
			currentShader.a(program, getTextureIndices(renderable));
		}

		// Render
		renderable.b.a(program, renderable.e, renderable.c, renderable.d, false);
	}

	@Override
	public void end() {
		if (currentShader != null) {
			currentShader.b(program, indexArray.a);
			currentShader = null;
		}
		ShaderProgram.d();
		lastAttributes = null;
		// boundTextures is cleared here only when directBinding is set.
		if (directBinding) boundTextures.clear();
	}

	@Override
	public void dispose() {
		program.dispose();
	}

	@Override
	public void init() {
		// The fallback flag from RoadRenderer selects the "2" variant of both shader files.
		String prefix = "", suffix = RoadRenderer.fallbackShaderUsed ? "2" : "";
		String vert = Gdx.e.b("shaders/terr_vertex" + suffix + ".glsl").o();
		String frag = Gdx.e.b("shaders/terr_fragment" + suffix + ".glsl").o();

		if (lightingEnabled) prefix += "#define luce = 1;\n";
		if (shadowsEnabled) prefix += "#define shadow = 1;\n";
		if (antialiasEnabled) prefix += "#define u_antialias = 1;\n";
		IntBuffer buf = BufferUtils.b(16);
		Gdx.g.glGetIntegerv(GL20.GL_MAX_VARYING_VECTORS, buf);
		int maxVaryings = buf.get(0);
		// Devices reporting fewer than 16 varying vectors get the mali400 define.
		if (maxVaryings < 16) prefix += "#define mali400 = 1;\n";

		if (BaseShader.fogEnabled) {
			prefix += "#define darken =  1;\n";
			// fogColor is inserted as raw text, so its string form must be a valid GLSL
			// expression.
			prefix += "#define FOG_COLOR " + BaseShader.fogColor + "\n";
		}
		program = new ShaderProgram(prefix + vert, prefix + frag);
		if (!program.b())
			throw new GdxRuntimeException(program.a());

		projTransLoc = program.c("u_projTrans");
		// Each location is looked up only when its feature flag is on. These flags must not change
		// after init, or render and begin write to location 0.
		if (shadowsEnabled) shadowTransLoc = program.c("u_shadowTrans");
		worldTransLoc = program.c("u_worldTrans");
		if (lightingEnabled) normalMatrixLoc = program.c("u_NormalMatrix");

		if (lightingEnabled) colorLoc = program.c("colorL");
		if (lightingEnabled) directionLoc = program.c("directionL");
		if (lightingEnabled) ambientLoc = program.c("ambient");

		diffuseTexLoc = program.c("u_diffuseTexture");
		signTexLoc = program.c("u_signTexture");
		if (shadowsEnabled) shadowTexLoc = program.c("u_shadowTexture");
		simpleLoc = program.c("u_simple");

		if (BaseShader.fogEnabled) camPosLoc = program.c("camPos");
	}

	private Material lastAttributes;
}
