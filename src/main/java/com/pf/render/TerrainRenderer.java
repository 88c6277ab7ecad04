/*
 * Draws terrain with a diffuse texture, plus a sign texture taken from the material's Bump
 * attribute, with optional directional lighting, fog and cascaded shadow lookup. The static
 * lightingEnabled and antialiasEnabled, BaseShader.fogEnabled and the per-instance shadowsEnabled
 * decide in init which #define lines prefix the shader source and which uniform locations are
 * fetched. begin and render check the same flags before setting those uniforms, so the flags must
 * not change between init and drawing. For shadows, render picks one of ShadowRenderer's cascade
 * cameras and TrackBuilder's shadow textures for each renderable from its horizontal distance to
 * the car.
 */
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
 * Unlike the other renderers here, lastMaterial is per instance. shadowsEnabled is fixed by the
 * constructor and read again in init.
 */
public final class TerrainRenderer extends BaseShader implements Shader {

	/**
	 * Read in init, begin and render, and it must hold the same value at all three, because the
	 * lighting locations are fetched only when it is true.
	 */
	public static boolean lightingEnabled = false;
	/**
	 * Only adds the u_antialias define in init; no uniform depends on it.
	 */
	public static boolean antialiasEnabled = true;
	Camera camera;
	RenderContext renderContext;
	Mesh currentMesh;
	int projTransLoc;
	int worldTransLoc;
	int normalMatrixLoc;
	int shadowTransLoc;

	int colorLoc;
	int directionLoc;
	int ambientLoc;

	/**
	 * signTexLoc samples the texture from the material's Bump attribute; shadowTexLoc is fetched
	 * only when shadowsEnabled.
	 */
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
		program.begin();
		program.setUniformMatrix(projTransLoc, camera.combined);
		if (lightingEnabled) {
			// The normal matrix is the inverse of the transposed projection, built on a copy, and
			// is sent only when the lighting uniforms exist.
			program.setUniformMatrix(normalMatrixLoc, this.camera.projection.cpy().tra().inv());
		}

		if (BaseShader.fogEnabled) {
			// The camera position feeds camPos, which init fetches only when fog is on.
			program.setUniformf(camPosLoc, camera.position);
		}
		// Set GL state
		context.setDepthTest(GL20.GL_LEQUAL);
		context.setCullFace(GL20.GL_BACK);
	}

	@Override
	public void render(final Renderable renderable) {
		// Set transform
		program.setUniformMatrix(worldTransLoc, renderable.worldTransform);

		// Compared by identity; because lastMaterial is per instance, another TerrainRenderer
		// drawing in between does not force a re-send here.
		if (lastMaterial != renderable.material) {
			lastMaterial = renderable.material;

			if (lightingEnabled) {
				// Needs at least one directional light and an AmbientLight attribute in the
				// environment; only light 0 is used, and ambient alpha is fixed at 1.
				final Array<DirectionalLight> lights = directionalLights(renderable.environment);
				program.setUniformf(colorLoc, lights.get(0).color.r, lights.get(0).color.g, lights.get(0).color.b);
				program.setUniformf(directionLoc, lights.get(0).direction.cpy().nor());

				ColorAttribute ambientProp = (ColorAttribute)renderable.environment.get(ColorAttribute.AmbientLight);
				program.setUniformf(ambientLoc, ambientProp.color.r, ambientProp.color.g, ambientProp.color.b, 1);
			}

			// Texture
			Texture tex = ((TextureAttribute)renderable.material.get(TextureAttribute.Diffuse)).textureDescription.texture;
			// The material must hold both a Diffuse and a Bump TextureAttribute; each sampler
			// receives that texture's boundTextures index plus one.
			bindTexture(tex);
			program.setUniformi(diffuseTexLoc, boundTextures.indexOf(tex) + 1);

			// Texture
			tex = ((TextureAttribute)renderable.material.get(TextureAttribute.Bump)).textureDescription.texture;
			bindTexture(tex);
			program.setUniformi(signTexLoc, boundTextures.indexOf(tex) + 1);

			// Simple?
			program.setUniformf(simpleLoc, lastMaterial.has(SimpleAttribute.TYPE) ? 1f : 0f);

		}
		// Shadow uniforms are sent for every renderable, outside the material check, because the
		// cascade depends on each object's position; nothing is sent until ShadowRenderer has a
		// near or override camera.
		if (shadowsEnabled)
			if (ShadowRenderer.getNearShadowCamera() != null) {
				int map = 1;
				// userData must be a ShaderInput or null, and a null input or null position keeps
				// map 1. Only x and z count, so height is ignored. With cellSize 10, an object 500
				// away along x has len2 250000, which fails the far limit and passes the near one,
				// giving map 2 when shadowCascades is 2 or more.
				ShaderInput input = (ShaderInput)(renderable.userData);
				// The far test runs first, so a renderable past both limits gets map 3. Limits are
				// (60·cellSize)² and (40·cellSize)²; with cellSize 10 these are 360000 and 160000.
				// Map 3 needs shadowCascades above 2, map 2 above 1; otherwise map 1.
				if (TrackBuilder.shadowCascades > 2 && input != null && input.position != null
						&& new Vector2(input.position.x, input.position.z).sub(new Vector2(RaceScreen.car.getPosition().x, RaceScreen.car
								.getPosition().z)).len2() > RaceScreen.track.cellSize * 60 * 60 * RaceScreen.track.cellSize) {
					map = 3;
				} else if (TrackBuilder.shadowCascades > 1 && input != null && input.position != null
						&& new Vector2(input.position.x, input.position.z).sub(new Vector2(RaceScreen.car.getPosition().x, RaceScreen.car
								.getPosition().z)).len2() > RaceScreen.track.cellSize * 40 * 40 * RaceScreen.track.cellSize) {
					map = 2;
				}
				// Maps 2 and 3 use the mid and far getters, which return the near camera while
				// those slots are empty; textures A, B and C pair with maps 1, 2 and 3.
				program.setUniformMatrix(shadowTransLoc,
						map == 1 ? ShadowRenderer.getNearShadowCamera().combined : map == 2 ? ShadowRenderer.getMidShadowCamera().combined
								: ShadowRenderer.getFarShadowCamera().combined);
				Texture tex = map == 1 ? TrackBuilder.shadowTextureA : map == 2 ? TrackBuilder.shadowTextureB
						: TrackBuilder.shadowTextureC;
				bindTexture(tex);
				program.setUniformi(shadowTexLoc, boundTextures.indexOf(tex) + 1);
			}

		// Apply mesh immediately?
		if (currentMesh != renderable.meshPart.mesh) {
			if (currentMesh != null) currentMesh.unbind(program, attributeLocations.items);
			currentMesh = renderable.meshPart.mesh;
			currentMesh.bind(program, getAttributeLocations(renderable));
		}

		// Render
		renderable.meshPart.mesh.render(program, renderable.meshPart.primitiveType, renderable.meshPart.offset, renderable.meshPart.size, false);
	}

	@Override
	public void end() {
		if (currentMesh != null) {
			currentMesh.unbind(program, attributeLocations.items);
			currentMesh = null;
		}
		program.end();
		lastMaterial = null;
		// When directBinding is set, the bound-texture list is emptied so the next pass starts its
		// sampler indices afresh.
		if (directBinding) boundTextures.clear();
	}

	@Override
	public void dispose() {
		program.dispose();
	}

	@Override
	public void init() {
		// The fallback flag from RoadRenderer selects the "_fallback" variant of both shader files.
		String prefix = "", suffix = RoadRenderer.fallbackShaderUsed ? "_fallback" : "";
		String vert = Gdx.files.internal("shaders/terr_vertex" + suffix + ".glsl").readString();
		String frag = Gdx.files.internal("shaders/terr_fragment" + suffix + ".glsl").readString();

		// Each enabled flag prepends #define lines to both the vertex and the fragment source;
		// these must agree with the flags checked in begin and render.
		if (lightingEnabled) prefix += "#define luce = 1;\n";
		if (shadowsEnabled) prefix += "#define shadow = 1;\n";
		if (antialiasEnabled) prefix += "#define u_antialias = 1;\n";
		// GL_MAX_VARYING_VECTORS is queried into a 16-int buffer and only its first entry is read;
		// a GPU reporting fewer than 16, say 8, gets the mali400 define.
		IntBuffer buf = BufferUtils.newIntBuffer(16);
		Gdx.gl.glGetIntegerv(GL20.GL_MAX_VARYING_VECTORS, buf);
		int maxVaryings = buf.get(0);
		if (maxVaryings < 16) prefix += "#define mali400 = 1;\n";

		if (BaseShader.fogEnabled) {
			prefix += "#define darken =  1;\n";
			// The fog colour is inserted as its string form, so that text must read as a valid
			// GLSL expression after FOG_COLOR.
			prefix += "#define FOG_COLOR " + BaseShader.fogColor + "\n";
		}
		program = new ShaderProgram(prefix + vert, prefix + frag);
		if (!program.isCompiled())
			throw new GdxRuntimeException(program.getLog());

		projTransLoc = program.getUniformLocation("u_projTrans");
		// These conditional lookups mirror the define flags; a skipped location keeps its previous
		// value, which is 0 on a fresh instance.
		if (shadowsEnabled) shadowTransLoc = program.getUniformLocation("u_shadowTrans");
		worldTransLoc = program.getUniformLocation("u_worldTrans");
		if (lightingEnabled) normalMatrixLoc = program.getUniformLocation("u_NormalMatrix");

		if (lightingEnabled) colorLoc = program.getUniformLocation("colorL");
		if (lightingEnabled) directionLoc = program.getUniformLocation("directionL");
		if (lightingEnabled) ambientLoc = program.getUniformLocation("ambient");

		diffuseTexLoc = program.getUniformLocation("u_diffuseTexture");
		signTexLoc = program.getUniformLocation("u_signTexture");
		if (shadowsEnabled) shadowTexLoc = program.getUniformLocation("u_shadowTexture");
		simpleLoc = program.getUniformLocation("u_simple");

		if (BaseShader.fogEnabled) camPosLoc = program.getUniformLocation("camPos");
	}

	private Material lastMaterial;
}
