/*
 * Implements a libGDX Shader that draws any renderable with the flat GLSL pair, tinting by the
 * environment's ambient light and an optional per-renderable color. It can also add directional
 * lighting, camera-position fog and cascaded shadow maps. The features are fixed when init()
 * builds the program from #define lines, chosen by the static foliageEnabled and lightingEnabled
 * flags and the per-instance cameraPosEnabled and shadowEnabled fields. begin() sets camera
 * uniforms and the cull and stencil setup picked by cullMode, render() uploads only what changed
 * since the previous renderable, and end() unbinds the last mesh and resets the trackers. Shadow
 * and lighting data come from RaceScreen, TrackBuilder and ShadowRenderer.
 */
package com.pf.render;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g3d.Material;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.pf.track.RaceScreen;
import com.pf.track.TrackBuilder;

public final class FlatRenderer extends BaseShader implements com.badlogic.gdx.graphics.g3d.Shader
{
	/**
	 * Static, so draws from all FlatRenderer instances add into the same two totals, and nothing
	 * here resets them.
	 */
	public static int sameMeshCount;
	public static int renderCount;

	/**
	 * init() reads both flags to build the program, and begin() and render() read lightingEnabled
	 * on every call. lightingEnabled must therefore keep its init() value, since the lighting
	 * uniform locations are only looked up when it was true then.
	 */
	public static boolean foliageEnabled = false;
	public static boolean lightingEnabled = false;

	/**
	 * Only 0, 1 and 3 change anything in begin(); any other value, such as the default 4, leaves
	 * face culling and the stencil setup as they were.
	 */
	public int cullMode = 4;

	public boolean shadowEnabled = false;
	public boolean cameraPosEnabled = true;

	/**
	 * Both values are read in init() to pick the program's #define lines and uniforms, so they
	 * must not change once the program is built.
	 */
	public FlatRenderer(final boolean shadow, final boolean cameraPos)
	{
		shadowEnabled = shadow;
		// cameraPosEnabled stays false unless BaseShader.fogEnabled is true, whatever cameraPos says.
		cameraPosEnabled = BaseShader.fogEnabled && cameraPos;
	}

	com.badlogic.gdx.graphics.Camera camera;

	com.badlogic.gdx.graphics.g3d.utils.RenderContext renderContext;

	int projTransLoc, worldTransLoc, diffuseTextureLoc, colorLoc, shadowTransLoc, shadowTextureLoc;

	int colorLightLoc, directionLightLoc, ambientLoc, normalMatrixLoc;

	int camPosLoc;

	com.badlogic.gdx.graphics.Mesh lastMesh;

	/**
	 * The previous renderable's material and ShaderInput color, compared by reference; a Color
	 * edited in place is not re-sent until end() clears them.
	 */
	private Material lastMaterial;
	private Color lastColor;

	/**
	 * The normal matrix is the inverse transpose of the camera's projection, computed on a copy so
	 * the camera is left unchanged. Mode 0 culls front faces and increments the stencil, mode 1
	 * culls back faces and decrements, and mode 3 culls front faces and decrements.
	 */
	@Override
	public void begin(final com.badlogic.gdx.graphics.Camera camera, final com.badlogic.gdx.graphics.g3d.utils.RenderContext renderContext)
	{
		this.camera = camera;
		this.renderContext = renderContext;
		program.begin();
		program.setUniformMatrix(projTransLoc, camera.combined);
		if (lightingEnabled)
		{
			program.setUniformMatrix(normalMatrixLoc, this.camera.projection.cpy().tra()
				.inv());
		}
		if (cameraPosEnabled)
		{
			program.setUniformf(camPosLoc, this.camera.position);
		}
		renderContext.setDepthTest(GL20.GL_LESS);
		if (cullMode == 0)
		{
			renderContext.setCullFace(GL20.GL_FRONT);
			GlStateCache.setStencilAlways();
			GlStateCache
				.setStencilOp(GL20.GL_INCR);
		}
		else if (cullMode == 1)
		{
			renderContext.setCullFace(GL20.GL_BACK);
			GlStateCache.setStencilAlways();
			GlStateCache
				.setStencilOp(GL20.GL_DECR);
		}
		else if (cullMode == 3)
		{
			renderContext.setCullFace(GL20.GL_FRONT);
			GlStateCache.setStencilAlways();
			GlStateCache
				.setStencilOp(GL20.GL_DECR);
		}
	}

	@Override
	public boolean canRender(final com.badlogic.gdx.graphics.g3d.Renderable renderable)
	{
		return true;
	}

	/**
	 * Each enabled feature prepends a #define line to both sources, so both stages see the same
	 * set. Locations for a disabled feature are never fetched and stay 0.
	 */
	@Override
	public void init()
	{
		final String vertex = com.badlogic.gdx.Gdx.files.internal(
			"shaders/flat-vert.glsl").readString();
		final String fragment = com.badlogic.gdx.Gdx.files.internal(
			"shaders/flat-frag.glsl").readString();

		String prefix = "";
		if (foliageEnabled)
		{
			prefix += "#define foglie = 1;\n";
		}
		if (lightingEnabled)
		{
			prefix += "#define luce =  1;\n";
		}
		if (cameraPosEnabled)
		{
			prefix += "#define darken =  1;\n";
			prefix += "#define FOG_COLOR " + fogColor + "\n";
		}
		if (shadowEnabled)
		{
			prefix += "#define shadow = 1;\n";
		}

		program = new com.badlogic.gdx.graphics.glutils.ShaderProgram(prefix
			+ vertex,
			prefix + fragment);
		if (!program.isCompiled())
		{
			throw new com.badlogic.gdx.utils.GdxRuntimeException(program.getLog());
		}
		projTransLoc = program.getUniformLocation("u_projTrans");
		worldTransLoc = program.getUniformLocation("u_worldTrans");
		diffuseTextureLoc = program.getUniformLocation("u_diffuseTexture");
		colorLoc = program.getUniformLocation("u_color");
		if (shadowEnabled)
		{
			shadowTransLoc = program.getUniformLocation("u_shadowTrans");
		}
		if (shadowEnabled)
		{
			shadowTextureLoc = program.getUniformLocation("u_shadowTexture");
		}
		if (lightingEnabled)
		{
			colorLightLoc = program.getUniformLocation("colorL");
		}
		if (lightingEnabled)
		{
			directionLightLoc = program.getUniformLocation("directionL");
		}
		if (lightingEnabled)
		{
			ambientLoc = program.getUniformLocation("ambient");
		}
		if (lightingEnabled)
		{
			normalMatrixLoc = program.getUniformLocation("u_NormalMatrix");
		}
		if (cameraPosEnabled)
		{
			camPosLoc = program.getUniformLocation("camPos");
		}
	}

	/**
	 * canRender accepts everything, so the code here assumes three things: the material has a
	 * diffuse TextureAttribute, the environment has an AmbientLight ColorAttribute, and userData
	 * is null or a ShaderInput.
	 */
	@Override
	public void render(final com.badlogic.gdx.graphics.g3d.Renderable renderable)
	{
		program.setUniformMatrix(worldTransLoc, renderable.worldTransform);

		Color inputColor = null;
		if (renderable.userData != null)
		{
			inputColor = ((ShaderInput) renderable.userData).color;
		}

		// The last reference test already covers both null cases, so the tint is re-sent whenever
		// the material or the ShaderInput color object differs from the previous one.
		if (lastMaterial != renderable.material
			|| (inputColor != null && lastColor == null)
			|| (inputColor == null && lastColor != null)
			|| inputColor != lastColor)
		{
			lastColor = inputColor;

			// Example: ambient (0.4, 0.4, 0.4) gives (0.6, 0.6, 0.6), and an input color of (1,
			// 0.5, 0) then gives (0.6, 0.3, 0). cpy() leaves the environment's color untouched.
			final Color tint = ((com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute) renderable.environment
				.get(com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute.AmbientLight)).color
				.cpy().mul(1.5f);

			if (inputColor != null)
			{

				tint.mul(inputColor);
			}

			program.setUniformf(colorLoc,
				tint.r,
				tint.g,
				tint.b, 1.0f);
		}

		// This runs for every renderable, not only on material changes, because the cascade
		// depends on each renderable's own position.
		if (shadowEnabled && ShadowRenderer.getNearShadowCamera() != null)
		{
			// Pick the shadow cascade by the squared horizontal distance from the player
			final ShaderInput input = (ShaderInput) renderable.userData;
			int cascade;
			// With cellSize 2 the far threshold is 2*60*60*2 = 14400, which means beyond 120
			// units; the middle threshold is 6400, beyond 80 units. Renderables without a position
			// always use cascade 1.
			if (TrackBuilder.shadowCascades > 2 && input != null && input.position != null
				&& new Vector2(input.position.x, input.position.z)
					.sub(new Vector2(RaceScreen.car.getPosition().x, RaceScreen.car.getPosition().z)).len2()
					> RaceScreen.track.cellSize * 60 * 60 * RaceScreen.track.cellSize)
			{
				cascade = 3;
			}
			else if (TrackBuilder.shadowCascades > 1 && input != null && input.position != null
				&& new Vector2(input.position.x, input.position.z)
					.sub(new Vector2(RaceScreen.car.getPosition().x, RaceScreen.car.getPosition().z)).len2()
					> RaceScreen.track.cellSize * 40 * 40 * RaceScreen.track.cellSize)
			{
				cascade = 2;
			}
			else
			{
				cascade = 1;
			}

			// Cascades 1, 2 and 3 select the near, mid and far shadow camera, and shadow textures
			// A, B and C, respectively.
			program.setUniformMatrix(shadowTransLoc, cascade == 1 ? ShadowRenderer.getNearShadowCamera().combined
				: cascade == 2 ? ShadowRenderer.getMidShadowCamera().combined : ShadowRenderer.getFarShadowCamera().combined);
			bindTexture(cascade == 1 ? TrackBuilder.shadowTextureA
				: cascade == 2 ? TrackBuilder.shadowTextureB : TrackBuilder.shadowTextureC);
			program.setUniformi(shadowTextureLoc, boundTextures.indexOf(cascade == 1 ? TrackBuilder.shadowTextureA
				: cascade == 2 ? TrackBuilder.shadowTextureB : TrackBuilder.shadowTextureC) + 1);
		}

		// Material uniforms are only uploaded when the material changes
		if (lastMaterial != renderable.material)
		{
			lastMaterial = renderable.material;

			final Texture diffuseTexture = ((com.badlogic.gdx.graphics.g3d.attributes.TextureAttribute) renderable.material
				.get(com.badlogic.gdx.graphics.g3d.attributes.TextureAttribute.Diffuse)).textureDescription.texture;
			bindTexture(diffuseTexture);
			program.setUniformi(diffuseTextureLoc, boundTextures.indexOf(diffuseTexture) + 1);

			if (lightingEnabled)
			{
				// Only the first directional light is read, so RaceScreen.environment must hold at
				// least one. These uniforms follow material changes only.
				final Array<com.badlogic.gdx.graphics.g3d.environment.DirectionalLight> dirLights = directionalLights(RaceScreen.environment);

				program.setUniformf(colorLightLoc,
					dirLights.get(0).color.r,
					dirLights.get(0).color.g,
					dirLights.get(0).color.b);
				// A normalized copy is sent, so the light's own direction vector is not changed.
				program.setUniformf(directionLightLoc,
					dirLights.get(0).direction.cpy().nor());

				final com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute ambient =
					(com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute) RaceScreen.environment
						.get(com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute.AmbientLight);

				// This ambient comes from RaceScreen.environment, not from the renderable's
				// environment used for the tint above.
				program.setUniformf(ambientLoc, ambient.color.r, ambient.color.g, ambient.color.b, 1.0f);

			}
		}

		if (lastMesh != renderable.meshPart.mesh)
		{
			if (lastMesh != null)
			{
				lastMesh.unbind(program,
					attributeLocations.items);
			}

			lastMesh = renderable.meshPart.mesh;
			lastMesh.bind(program,
				getAttributeLocations(renderable));
		}
		else
		{
			sameMeshCount++;
		}

		renderCount++;
		// With autoBind false, the draw relies on the mesh bound above.
		renderable.meshPart.mesh.render(program,
			renderable.meshPart.primitiveType,
			renderable.meshPart.offset, renderable.meshPart.size, false);
	}

	/**
	 * Clearing the trackers makes the next pass re-send the tint and material uniforms. When
	 * directBinding is set, boundTextures is emptied too.
	 */
	@Override
	public void end()
	{
		if (lastMesh != null)
		{
			lastMesh.unbind(program, attributeLocations.items);
			lastMesh = null;
		}

		lastMaterial = null;
		lastColor = null;
		program.end();

		if (directBinding)
		{
			boundTextures.clear();
		}
	}

	@Override
	public void dispose()
	{
		program.dispose();
	}

}
