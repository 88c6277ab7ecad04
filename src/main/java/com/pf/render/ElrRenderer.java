package com.pf.render;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g3d.c_2;
import com.badlogic.gdx.graphics.g3d.d_2;
import com.badlogic.gdx.math.an;
import com.badlogic.gdx.utils.a_2;

/**
 * Draws with the elr shader pair. Environment and material uniforms are cached by reference and
 * re-sent only when the renderable's g or f object changes, so editing a cached object in place
 * reaches the shader only after end() clears the caches.
 */
public final class ElrRenderer extends BaseRenderer implements com.badlogic.gdx.graphics.g3d.k
{
	/**
	 * These counters are static and never reset here, so they add up across all instances and
	 * passes.
	 */
	public static int sameRenderableCount = 0;
	public static int renderCount = 0;

	/**
	 * These caches are static, so every ElrRenderer shares them. A pass in one instance can skip
	 * uploads in another until end() sets them back to null.
	 */
	private static d_2 lastMaterial = null;
	private static c_2 lastEnvironment = null;

	int pointPositionOffset, pointIntensityOffset, pointLightStride, dirColorLoc, dirDirectionLoc, dirLight1ColorLoc, pointLight0ColorLoc, pointPositionLoc, pointIntensityLoc, pointLight1ColorLoc;

	com.badlogic.gdx.graphics.h lastRenderable;

	public com.badlogic.gdx.graphics.glutils.d textureBinder;
	public boolean toggleDepthTest = false;

	com.badlogic.gdx.graphics.a camera;

	com.badlogic.gdx.graphics.g3d.f.k renderContext;

	int projTransLoc, worldTransLoc, diffuseColorLoc, numDirLightsLoc, numPointLightsLoc, diffuseTextureLoc, lightDiffuseLoc, specularFlagLoc, shininessLoc, specularColorLoc, cameraPositionLoc, ambientCubemapFlagLoc, ambientCubemapLoc;
	int specularTextureFlagLoc, specularTextureLoc, noiseSpecLoc;
	int dirBaseOffset, dirColorStride, dirDirectionOffset, dirLightStride, pointBaseOffset, pointColorStride;

	private boolean cameraPositionSet;

	@Override
	public void begin(final com.badlogic.gdx.graphics.a camera, final com.badlogic.gdx.graphics.g3d.f.k renderContext)
	{
		this.camera = camera;
		this.renderContext = renderContext;
		program.c();
		program.a(projTransLoc, camera.f);
		// begin() sets the defaults; render() replaces the GL_BACK mode per material.
		renderContext.a(GL20.GL_LESS);
		renderContext.b(GL20.GL_BACK);
	}

	@Override
	public boolean canRender(final com.badlogic.gdx.graphics.g3d.i renderable)
	{
		return true;
	}

	@Override
	public void init()
	{
		final String vertex = com.badlogic.gdx.g.e.b(
			"shaders/elrvertex.glsl").o();
		final String fragment = com.badlogic.gdx.g.e.b(
			"shaders/elrfragment.glsl").o();

		program = new com.badlogic.gdx.graphics.glutils.m(vertex,
			fragment);
		if (!program.b())
		{
			throw new com.badlogic.gdx.utils.m(program.a());
		}
		projTransLoc = program.c("u_projTrans");
		worldTransLoc = program.c("u_worldTrans");
		diffuseColorLoc = program.c("u_diffuseColor");
		numDirLightsLoc = program.c("numDirectionalLights");
		numPointLightsLoc = program.c("numPointLights");
		diffuseTextureLoc = program.c("u_diffuseTexture");
		lightDiffuseLoc = program.c("u_lightDiffuse");
		specularFlagLoc = program.c("specularFlag");
		shininessLoc = program.c("u_shininess");
		specularColorLoc = program.c("u_specularColor");
		cameraPositionLoc = program.c("u_cameraPosition");
		ambientCubemapFlagLoc = program.c("ambientCubemapFlag");
		ambientCubemapLoc = program.c("u_ambientCubemap");
		specularTextureFlagLoc = program.c("u_specularFlag");
		specularTextureLoc = program.c("u_specularTexture");
		noiseSpecLoc = program.c("u_noiseSpec");

		dirColorLoc = program.c("u_dirLights[0].color");
		dirDirectionLoc = program.c("u_dirLights[0].direction");

		dirLight1ColorLoc = program.c("u_dirLights[1].color");
		pointLight0ColorLoc = program.c("u_pointLights[0].color");
		pointPositionLoc = program.c("u_pointLights[0].position");
		pointIntensityLoc = program.c("u_pointLights[0].intensity");
		pointLight1ColorLoc = program.c("u_pointLights[1].color");

		// Array elements are reached from the [0] and [1] entries, so the shader must declare
		// u_dirLights[1] and u_pointLights[1]. Element i sits i * stride past element 0: with
		// [0].color at 10 and [1].color at 13, the stride is 3 and element 2's color is at 16.
		dirBaseOffset = program.a("u_dirLights[0].color", false);
		dirColorStride = program.a("u_dirLights[0].color", false) - dirBaseOffset;
		dirDirectionOffset = program.a("u_dirLights[0].direction", false)
			- dirBaseOffset;
		dirLightStride = program.a("u_dirLights[1].color", false) - dirBaseOffset;
		pointBaseOffset = program.a("u_pointLights[0].color", false);
		pointColorStride = program.a("u_pointLights[0].color", false) - pointBaseOffset;
		pointPositionOffset = program.a("u_pointLights[0].position", false)
			- pointBaseOffset;
		pointIntensityOffset = program.a("u_pointLights[0].intensity", false)
			- pointBaseOffset;
		pointLightStride = program.a("u_pointLights[1].color", false) - pointBaseOffset;
	}

	@Override
	public void render(final com.badlogic.gdx.graphics.g3d.i renderable)
	{
		program.a(worldTransLoc, renderable.a);

		// The camera position is uploaded once per begin/end pass
		if (!cameraPositionSet)
		{
			// This flag is cleared in end(), so each pass sends the position of the camera given
			// to begin() once.
			cameraPositionSet = true;
			program.a(cameraPositionLoc,
				camera.a.a,
				camera.a.b,
				camera.a.c);
		}

		// This is an identity test, so a different environment object with equal contents still
		// causes a full upload.
		if (lastEnvironment != renderable.g)
		{
			lastEnvironment = renderable.g;
			final c_2 env = renderable.g;

			final a_2<com.badlogic.gdx.graphics.g3d.b.c> dirLights = env.e;
			final a_2<com.badlogic.gdx.graphics.g3d.b.d> pointLights = env.f;

			final com.badlogic.gdx.graphics.g3d.a.b lightMat = (com.badlogic.gdx.graphics.g3d.a.b) renderable.g
				.a(com.badlogic.gdx.graphics.g3d.a.b.b);

			if (lightMat == null)
			{
				// An environment without this attribute gets a mid-gray light diffuse of 0.5 per
				// channel.
				program.a(lightDiffuseLoc, 0.5f, 0.5f, 0.5f);
			}
			else
			{
				program.a(lightDiffuseLoc, lightMat.j.u, lightMat.j.v, lightMat.j.w);
			}

			// The light count is sent as a float.
			program.a(numDirLightsLoc, (float) (dirLights.b));
			for (int i = 0; i < dirLights.b; i++)
			{
				program.a(dirBaseOffset + dirColorStride
					+ (i * dirLightStride),
					((com.badlogic.gdx.graphics.g3d.b.c) dirLights.a(i)).a.u,
					((com.badlogic.gdx.graphics.g3d.b.c) dirLights.a(i)).a.v,
					((com.badlogic.gdx.graphics.g3d.b.c) dirLights.a(i)).a.w);
				program.a(dirBaseOffset + dirDirectionOffset
					+ (i * dirLightStride),
					((com.badlogic.gdx.graphics.g3d.b.c) dirLights.a(i)).b);
			}

			program.a(numPointLightsLoc, (float) (pointLights.b));
			for (int i = 0; i < pointLights.b; i++)
			{
				program.a(pointBaseOffset + pointColorStride
					+ (i * pointLightStride),
					((com.badlogic.gdx.graphics.g3d.b.d) pointLights.a(i)).a.u,
					((com.badlogic.gdx.graphics.g3d.b.d) pointLights.a(i)).a.v,
					((com.badlogic.gdx.graphics.g3d.b.d) pointLights.a(i)).a.w);
				program.a(pointBaseOffset + pointPositionOffset
					+ (i * pointLightStride),
					((com.badlogic.gdx.graphics.g3d.b.d) pointLights.a(i)).b);
				// Intensity is written only when init() gave a non-negative offset.
				if (pointIntensityOffset >= 0)
				{
					program.a(pointBaseOffset + pointIntensityOffset
						+ (i * pointLightStride),
						((com.badlogic.gdx.graphics.g3d.b.d) pointLights.a(i)).c);
				}
			}

			// Each environment change that carries this attribute allocates a new cubemap object
			// and matrix.
			if (renderable.g.b(com.badlogic.gdx.graphics.g3d.a.b.g))
			{

				final an worldTransform = new an();
				renderable.a.b(worldTransform);
				program.a(ambientCubemapFlagLoc, 1.0f);
				final com.badlogic.gdx.graphics.g3d.b.a envCube = new com.badlogic.gdx.graphics.g3d.b.a();
				envCube
					.a(((com.badlogic.gdx.graphics.g3d.a.b) renderable.g
						.a(com.badlogic.gdx.graphics.g3d.a.b.g)).j);
				envCube.a();
				program.a(ambientCubemapLoc, envCube.a, envCube.a.length);
			}
			else
			{
				program.a(ambientCubemapFlagLoc, 0.0f);
			}
		}

		// Material uniforms are only uploaded when the material changes
		if (lastMaterial != renderable.f)
		{
			lastMaterial = renderable.f;

			Color col = Color.b;
			if (renderable.f.a(com.badlogic.gdx.graphics.g3d.a.b.b) != null)
			{
				col = ((com.badlogic.gdx.graphics.g3d.a.b) renderable.f
					.a(com.badlogic.gdx.graphics.g3d.a.b.b)).j;
			}

			program.a(diffuseColorLoc, col.u, col.v, col.w);

			final com.badlogic.gdx.graphics.g3d.a.b matCol = (com.badlogic.gdx.graphics.g3d.a.b) renderable.f
				.a(com.badlogic.gdx.graphics.g3d.a.b.b);
			// Without a color attribute the material is drawn in white, 1.0 per channel.
			if (matCol == null)
			{
				program.a(diffuseColorLoc, 1.0f, 1.0f, 1.0f);
			}
			else
			{
				program.a(diffuseColorLoc, matCol.j.u, matCol.j.v, matCol.j.w);
			}

			// Every material must carry this texture attribute; without it this dereference throws
			// a NullPointerException.
			final Texture tex0 = ((com.badlogic.gdx.graphics.g3d.a.g) renderable.f
				.a(com.badlogic.gdx.graphics.g3d.a.g.b)).g.a;
			bindTexture(tex0);
			// The unit is the texture's position in boundTextures plus one, so position 0 maps to
			// 1.
			program.a(diffuseTextureLoc, boundTextures.indexOf(tex0) + 1);

			// spec sets both the specular and the noise flag. It is 1.0 only when the material has
			// a specular color.
			float spec = 0.0f;
			final com.badlogic.gdx.graphics.g3d.a.b msCol = (com.badlogic.gdx.graphics.g3d.a.b) renderable.f
				.a(com.badlogic.gdx.graphics.g3d.a.b.c);
			if (msCol != null)
			{
				program.a(specularColorLoc,
					msCol.j.u, msCol.j.v, msCol.j.w);
				spec = 1.0f;
			}
			else
			{
				program.a(specularColorLoc, 0.0f, 0.0f, 0.0f);
			}

			if (renderable.f.b(com.badlogic.gdx.graphics.g3d.a.e.b))
			{
				program.a(shininessLoc,
					((com.badlogic.gdx.graphics.g3d.a.e) renderable.f
						.a(com.badlogic.gdx.graphics.g3d.a.e.b)).d);
			}
			else
			{
				// Materials without a shininess attribute default to 20.
				program.a(shininessLoc, 20.0f);
			}
			program.a(specularFlagLoc, spec);
			program.a(noiseSpecLoc, spec);

			// This state is set only inside this block, so it stays in force for the following
			// renderables until the material changes.
			if (!renderable.f.b(com.badlogic.gdx.graphics.g3d.a.a.b))
			{
				// No blending attribute: opaque

				renderContext.a(false, GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);

				// Opaque materials replace the GL_BACK mode set in begin() with GL_NONE.
				renderContext.b(GL20.GL_NONE);

				// Depth test is touched only when toggleDepthTest is set. Opaque materials then
				// switch it on and blended ones switch it off.
				if (toggleDepthTest)
				{
					com.badlogic.gdx.g.g.glEnable(GL20.GL_DEPTH_TEST);
				}
			}
			else
			{
				// Blending attribute present

				final com.badlogic.gdx.graphics.g3d.a.a blending = ((com.badlogic.gdx.graphics.g3d.a.a) renderable.f
					.a(com.badlogic.gdx.graphics.g3d.a.a.b));
				renderContext.a(true, blending.d,
					blending.e);

				renderContext.b(GL20.GL_BACK);

				if (toggleDepthTest)
				{
					com.badlogic.gdx.g.g.glDisable(GL20.GL_DEPTH_TEST);
				}
			}

			if (renderable.f
				.b(com.badlogic.gdx.graphics.g3d.a.g.c))
			{
				// The specular source is bound on texture unit 7
				textureBinder.c().a(7);

				// Unit 7 is fixed, so the units handed out through boundTextures must not reach
				// it.
				program.a(specularTextureLoc, 7);
				program.a(specularTextureFlagLoc, 1.0f);

			}
			else
			{
				program.a(specularTextureFlagLoc, 0.0f);
			}
		}

		// When the mesh changes, the previous one gets its b call before the new one gets its a
		// call. end() makes the same b call so none is left pending.
		if (lastRenderable != renderable.b)
		{
			if (lastRenderable != null)
			{
				lastRenderable.b(program,
					attributeLocations.a);
			}

			lastRenderable = renderable.b;
			lastRenderable.a(program,
				getTextureIndices(renderable));
		}
		else
		{
			// Counts draws that reuse the previous renderable.b.
			sameRenderableCount++;
		}

		renderCount++;
		renderable.b.a(program,
			renderable.e, renderable.c, renderable.d, false);
	}

	@Override
	public void end()
	{
		// Clearing every cache here makes the next pass re-send all uniforms.
		if (lastRenderable != null)
		{
			lastRenderable.b(program, attributeLocations.a);
			lastRenderable = null;
		}

		cameraPositionSet = false;
		lastMaterial = null;
		lastEnvironment = null;
		com.badlogic.gdx.graphics.glutils.m.d();
	}

	@Override
	public void dispose()
	{
		program.dispose();
	}

}
