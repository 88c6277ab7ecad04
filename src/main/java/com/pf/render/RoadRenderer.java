package com.pf.render;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Camera;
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
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.BufferUtils;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.pf.track.Car;
import com.pf.track.RaceScreen;
import com.pf.track.TrackBuilder;

import java.nio.IntBuffer;

public final class RoadRenderer extends BaseShader implements Shader {
	public static boolean lightingEnabled = false;

	public static boolean antialiasEnabled = true;
	public static float shadowBlend = 0;

	public static boolean fallbackShaderUsed;

	int projTransLoc;
	int worldTransLoc;
	int shadowTransLoc;

	int normalMatrixLoc;

	int colorLightLoc;
	int directionLightLoc;
	int ambientLoc;
	int sunPointLoc;

	int shadowA1Loc;
	int shadowA2Loc;
	int shadowA3Loc;
	int shadowA4Loc;
	int shadowA5Loc;
	int shadowA6Loc;
	int shadowB1Loc;
	int shadowB2Loc;
	int shadowB3Loc;
	int shadowB4Loc;
	int shadowB5Loc;
	int shadowB6Loc;

	int diffuseTextureLoc;
	int signTextureLoc;
	int shadowTextureLoc;

	int camPosLoc;
	int simpleLoc;
	int shadowFadeLoc;

	int[] shadowALocs = new int[6];
	int[] shadowBLocs = new int[6];

	private Material lastMaterial;

	Camera camera;
	RenderContext renderContext;
	Mesh currentRenderable;
	private boolean shadowsEnabled = false;

	/**
	 * Shadow support is fixed per instance and decides which defines and locations init sets up.
	 */
	public RoadRenderer(boolean enableShadows) {
		this.shadowsEnabled = enableShadows;
	}

	@Override
	public void init() {
		IntBuffer temp = BufferUtils.b(16);
		// GL_MAX_VARYING_VECTORS
		Gdx.g.glGetIntegerv(36348, temp);
		int maxVaryingVectors = temp.get(0);

		String vert = Gdx.e.b("shaders/road_vertex.glsl").o();
		String frag = Gdx.e.b("shaders/road_fragment.glsl").o();
		String prefix = "";
		if (lightingEnabled)
			prefix += "#define luce = 1;\n";
		if (shadowsEnabled)
			prefix += "#define shadow = 1;\n";
		if (antialiasEnabled)
			prefix += "#define u_antialias = 1;\n";
		// Devices reporting fewer than 16 varying vectors get the mali400 define.
		if (maxVaryingVectors < 16)
			prefix += "#define mali400 = 1;\n";
		if (fogEnabled) {
			prefix += "#define darken =  1;\n";
			prefix += "#define FOG_COLOR " + fogColor + "\n";
		}

		program = new ShaderProgram(prefix + vert, prefix + frag);

		// If the main road shader fails to compile, the second pair is tried with the same
		// defines. fallbackShaderUsed is static and is only ever set to true here. A second
		// failure throws with the program log.
		if (!program.b()) {
			fallbackShaderUsed = true;

			vert = Gdx.e.b("shaders/road_vertex2.glsl").o();
			frag = Gdx.e.b("shaders/road_fragment2.glsl").o();

			program = new ShaderProgram(prefix + vert, prefix + frag);
			if (!program.b()) {
				throw new GdxRuntimeException(program.a());
			}
		}

		
		projTransLoc = program.c("u_projTrans");
		if (shadowsEnabled)
			shadowTransLoc = program.c("u_shadowTrans");
		worldTransLoc = program.c("u_worldTrans");

		if (lightingEnabled)
			normalMatrixLoc = program.c("u_NormalMatrix");
		
		if (lightingEnabled)
			colorLightLoc = program.c("colorL");
		
		if (lightingEnabled)
			directionLightLoc = program.c("directionL");
		
		if (lightingEnabled)
			ambientLoc = program.c("ambient");
		if (lightingEnabled)
			sunPointLoc = program.c("sunPoint");

		diffuseTextureLoc = program.c("u_diffuseTexture");
		signTextureLoc = program.c("u_signTexture");
		if (shadowsEnabled)
			shadowTextureLoc = program.c("u_shadowTexture");
		if (shadowsEnabled)
			shadowFadeLoc = program.c("shadowFLevel");

		simpleLoc = program.c("u_simple");

		shadowA1Loc = program.c("u_pShadow1a");
		shadowA2Loc = shadowALocs[1] = program.c("u_pShadow2a");
		shadowA3Loc = shadowALocs[2] = program.c("u_pShadow3a");
		shadowA4Loc = shadowALocs[3] = program.c("u_pShadow4a");
		shadowA5Loc = shadowALocs[4] = program.c("u_pShadow5a");
		shadowA6Loc = shadowALocs[5] = program.c("u_pShadow6a");
		shadowB1Loc = program.c("u_pShadow1b");
		shadowB2Loc = shadowBLocs[1] = program.c("u_pShadow2b");
		shadowB3Loc = shadowBLocs[2] = program.c("u_pShadow3b");
		shadowB4Loc = shadowBLocs[3] = program.c("u_pShadow4b");
		shadowB5Loc = shadowBLocs[4] = program.c("u_pShadow5b");
		shadowB6Loc = shadowBLocs[5] = program.c("u_pShadow6b");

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

		if (fogEnabled)
			program.a(camPosLoc, camera.a);

		if (lightingEnabled) {
			program.a(normalMatrixLoc, camera.d.a().b().d());
			Vector3 t = camera.a.a().b(50, 0, 50);
			program.a(sunPointLoc, t);

		}

		// GL_LEQUAL
		renderContext.a(515);
		// GL_BACK
		renderContext.b(1029);

		Vector3 carPos = RaceScreen.car.getPosition();
		// The shadow quad spans w = length × 6.5 × weightFactor, centred on the car along its
		// heading. A length of 4 and a factor of 1 give w = 26, so corners sit 13 units either
		// side.
		float w = RaceScreen.car.length * 6.5f * RaceScreen.car.weightFactor;
		Vector3 corner1 = carPos.a()
				.b(w / 2 * MathUtils.c(RaceScreen.car.heading.angle), 0, w / 2 * MathUtils.d(RaceScreen.car.heading.angle));
		Vector3 corner2 = carPos.a()
				.c(w / 2 * MathUtils.c(RaceScreen.car.heading.angle), 0, w / 2 * MathUtils.d(RaceScreen.car.heading.angle));

		program.a(shadowA1Loc, corner1.a, corner1.b, corner1.c);
		program.a(shadowB1Loc, corner2.a, corner2.b, corner2.c);
		setShadowCorners(RaceScreen.car, shadowA1Loc, shadowB1Loc);

		// pick the next nearest cars, ordered by distance from the player's car
		float previousDistance = 0;
		// Each pass takes the nearest car strictly farther than the previous pick. The player's
		// own car, at distance 0, is never chosen. Cars at exactly equal distance yield only one
		// pick. Once no farther car remains, closest stays the player's car and the distance stays
		// at Float.MAX_VALUE, so the remaining slots repeat the player's shadow.
		for (int i = 1; i < 6; i++) {
			Car closest = RaceScreen.car;
			float closestDistance = Float.MAX_VALUE;

			for (Car v : RaceScreen.track.activeObjects) {
				float dist = v.getPosition().c(carPos).c();
				if (dist > previousDistance && dist < closestDistance) {
					closest = v;
					closestDistance = dist;
				}
			}
			setShadowCorners(closest, shadowALocs[i], shadowBLocs[i]);
			previousDistance = closestDistance;
		}
	}

	@Override
	public void render(Renderable renderable) {
		program.a(worldTransLoc, renderable.a);

		if (lastMaterial != renderable.f) {
			lastMaterial = renderable.f;

			if (lightingEnabled) {
				Array<DirectionalLight> lights = renderable.g.e;

				program.a(colorLightLoc, lights.a(0).a.u, lights.a(0).a.v, lights.a(0).a.w);
				program.a(directionLightLoc, lights.a(0).b.a().d());

				ColorAttribute colorAttribute = (ColorAttribute)renderable.g.a(ColorAttribute.g);

				program.a(ambientLoc, colorAttribute.j.u, colorAttribute.j.v, colorAttribute.j.w, 1f);
			}

			// Every road material must carry both texture attributes; neither lookup is
			// null-checked.
			Texture diffuseTexture = ((TextureAttribute)renderable.f.a(TextureAttribute.b)).g.a;
			bindTexture(diffuseTexture);
			program.a(diffuseTextureLoc, boundTextures.indexOf(diffuseTexture) + 1);

			Texture signTexture = ((TextureAttribute)renderable.f.a(TextureAttribute.d)).g.a;
			bindTexture(signTexture);
			program.a(signTextureLoc, boundTextures.indexOf(signTexture) + 1);

			boolean simple = lastMaterial.b(SimpleAttribute.TYPE);
			program.a(simpleLoc, simple ? 1f : 0f);
		}

		// This runs per renderable, not per material, because the cascade depends on each
		// renderable's own bounding box.
		if (shadowsEnabled && ShadowRenderer.getNearShadowCamera() != null) {
			ShaderInput input = (ShaderInput)renderable.j;

			// choose the shadow cascade by distance from the player's car
			int quadLevel;
			// The threshold is (cellSize·95)²; with cellSize 2 that is 36100, and the 52 band
			// gives 10816. Renderables with no ShaderInput or bounding box always use the near
			// cascade. A band is only used when shadowCascades allows it.
			if (TrackBuilder.shadowCascades > 2 && input != null && input.boundingBox != null
					&& new Vector2(input.boundingBox.a, input.boundingBox.c)
							.b(new Vector2(RaceScreen.car.getPosition().a, RaceScreen.car.getPosition().c))
							.c() > RaceScreen.track.cellSize * 95 * 95 * RaceScreen.track.cellSize)
				quadLevel = 3;
			else if (TrackBuilder.shadowCascades > 1 && input != null && input.boundingBox != null
					&& new Vector2(input.boundingBox.a, input.boundingBox.c)
							.b(new Vector2(RaceScreen.car.getPosition().a, RaceScreen.car.getPosition().c))
							.c() > RaceScreen.track.cellSize * 52 * 52 * RaceScreen.track.cellSize)
				quadLevel = 2;
			else
				quadLevel = 1;

			// The shadow matrix and the shadow texture must come from the same cascade level.
			program.a(shadowTransLoc, quadLevel == 1 ? ShadowRenderer.getNearShadowCamera().f
					: quadLevel == 2 ? ShadowRenderer.getMidShadowCamera().f : ShadowRenderer.getFarShadowCamera().f);
			bindTexture(quadLevel == 1 ? TrackBuilder.roadTextureA
					: quadLevel == 2 ? TrackBuilder.glowTexture : TrackBuilder.borderTexture);
			program.a(shadowTextureLoc,
					boundTextures.indexOf(quadLevel == 1 ? TrackBuilder.roadTextureA
							: quadLevel == 2 ? TrackBuilder.glowTexture : TrackBuilder.borderTexture) + 1);
		}

		if (currentRenderable != renderable.b) {
			if (currentRenderable != null)
				currentRenderable.b(program, indexArray.a);
			currentRenderable = renderable.b;
			currentRenderable.a(program, getTextureIndices(renderable));
		}
		renderable.b.a(program, renderable.e, renderable.c, renderable.d, false);
	}

	private void setShadowCorners(Car c, int locA, int locB) {
		Vector3 carPos = c.getPosition();
		float w = c.length * 6.5f * c.weightFactor;

		Vector3 corner1 = carPos.a()
				.b(w / 2 * MathUtils.c(c.heading.angle), 0, w / 2 * MathUtils.d(c.heading.angle));
		Vector3 corner2 = carPos.a()
				.c(w / 2 * MathUtils.c(c.heading.angle), 0, w / 2 * MathUtils.d(c.heading.angle));

		program.a(locA, corner1.a, corner1.b, corner1.c);
		program.a(locB, corner2.a, corner2.b, corner2.c);

		// The fade level is written with every car's corners, using the same shadowBlend value
		// each time.
		program.a(shadowFadeLoc, shadowBlend);
	}

	@Override
	public void end() {
		if (currentRenderable != null)
			currentRenderable.b(program, indexArray.a);
		currentRenderable = null;
		ShaderProgram.d();
		lastMaterial = null;
		// With directBinding, the bound-texture list starts empty for the next pass.
		if (directBinding)
			boundTextures.clear();
	}

	@Override
	public void dispose() {
		program.dispose();
	}
}
