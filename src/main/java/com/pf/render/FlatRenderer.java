package com.pf.render;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g3d.d_2;
import com.badlogic.gdx.math.am;
import com.badlogic.gdx.utils.a_2;
import com.pf.game.GameData;
import com.pf.game.Scene;

/**
 * Shader features are chosen by #define lines at init(). The flags must not change afterwards,
 * since begin() and render() read them again to decide which uniforms to send.
 */
public final class FlatRenderer extends BaseRenderer implements com.badlogic.gdx.graphics.g3d.k
{
	public static int sameRenderableCount;
	public static int renderCount;

	/**
	 * These static flags apply to every FlatRenderer whose init() runs after they are set.
	 */
	public static boolean fogEnabled2 = false;
	public static boolean lightingEnabled = false;

	public int blendMode = 4;

	public boolean shadowEnabled = false;
	public boolean cameraPosEnabled = true;

	public FlatRenderer(final boolean shadow, final boolean cp)
	{
		shadowEnabled = shadow;
		// cameraPosEnabled stays false unless BaseRenderer.fogSupported is true, whatever cp says.
		cameraPosEnabled = BaseRenderer.fogSupported && cp;
	}

	com.badlogic.gdx.graphics.a camera;

	com.badlogic.gdx.graphics.g3d.f.k renderContext;

	int projTransLoc, worldTransLoc, diffuseTextureLoc, colorLoc, shadowTransLoc, shadowTextureLoc;

	int colorLightLoc, directionLightLoc, ambientLoc, normalMatrixLoc;

	int camPosLoc;

	com.badlogic.gdx.graphics.h lastRenderable;

	private d_2 lastMaterial;
	private Color lastColor;

	@Override
	public void begin(final com.badlogic.gdx.graphics.a camera, final com.badlogic.gdx.graphics.g3d.f.k renderContext)
	{
		this.camera = camera;
		this.renderContext = renderContext;
		program.c();
		program.a(projTransLoc, camera.f);
		if (lightingEnabled)
		{
			program.a(normalMatrixLoc, this.camera.d.a().b()
				.d());
		}
		if (cameraPosEnabled)
		{
			program.a(camPosLoc, this.camera.a);
		}
		renderContext.a(GL20.GL_LESS);
		// Modes 0, 1 and 3 set up stencil passes: 0 increments with GL_FRONT, 1 decrements with
		// GL_BACK, and 3 decrements with GL_FRONT. Any other value, including the default 4,
		// leaves the stencil alone.
		if (blendMode == 0)
		{
			renderContext.b(GL20.GL_FRONT);
			GlStateCache.enableStencil();
			GlStateCache
				.setStencilOperation(GL20.GL_INCR);
		}
		else if (blendMode == 1)
		{
			renderContext.b(GL20.GL_BACK);
			GlStateCache.enableStencil();
			GlStateCache
				.setStencilOperation(GL20.GL_DECR);
		}
		else if (blendMode == 3)
		{
			renderContext.b(GL20.GL_FRONT);
			GlStateCache.enableStencil();
			GlStateCache
				.setStencilOperation(GL20.GL_DECR);
		}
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
			"shaders/flat-vert.glsl").o();
		final String fragment = com.badlogic.gdx.g.e.b(
			"shaders/flat-frag.glsl").o();

		// The same prefix goes in front of both sources, so both stages see the same defines.
		String prefix = "";
		if (fogEnabled2)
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

		program = new com.badlogic.gdx.graphics.glutils.m(prefix
			+ vertex,
			prefix + fragment);
		if (!program.b())
		{
			throw new com.badlogic.gdx.utils.m(program.a());
		}
		projTransLoc = program.c("u_projTrans");
		worldTransLoc = program.c("u_worldTrans");
		diffuseTextureLoc = program.c("u_diffuseTexture");
		colorLoc = program.c("u_color");
		// Locations of disabled features keep their default of 0.
		if (shadowEnabled)
		{
			shadowTransLoc = program.c("u_shadowTrans");
		}
		if (shadowEnabled)
		{
			shadowTextureLoc = program.c("u_shadowTexture");
		}
		if (lightingEnabled)
		{
			colorLightLoc = program.c("colorL");
		}
		if (lightingEnabled)
		{
			directionLightLoc = program.c("directionL");
		}
		if (lightingEnabled)
		{
			ambientLoc = program.c("ambient");
		}
		if (lightingEnabled)
		{
			normalMatrixLoc = program.c("u_NormalMatrix");
		}
		if (cameraPosEnabled)
		{
			camPosLoc = program.c("camPos");
		}
	}

	@Override
	public void render(final com.badlogic.gdx.graphics.g3d.i renderable)
	{
		program.a(worldTransLoc, renderable.a);

		Color vertexCol = null;
		if (renderable.j != null)
		{
			vertexCol = ((ShaderInput) renderable.j).color;
		}

		// Colors are compared by reference, so a new Color object with the same value still
		// triggers an upload.
		if (lastMaterial != renderable.f
			|| (vertexCol != null && lastColor == null)
			|| (vertexCol == null && lastColor != null)
			|| vertexCol != lastColor)
		{
			lastColor = vertexCol;

			// The environment must carry this attribute or this line throws. Alpha is always sent
			// as 1.0.
			final Color col = ((com.badlogic.gdx.graphics.g3d.a.b) renderable.g
				.a(com.badlogic.gdx.graphics.g3d.a.b.g)).j
				.b().a(1.5f);

			if (vertexCol != null)
			{

				col.b(vertexCol);
			}

			program.a(colorLoc,
				col.u,
				col.v,
				col.w, 1.0f);
		}

		if (shadowEnabled && ShadowCascades.near() != null)
		{
			// Pick the shadow cascade by the squared horizontal distance from the player
			final ShaderInput input = (ShaderInput) renderable.j;
			int cascade;
			// With track scale 2 the far threshold is 2*60*60*2 = 14400, which means beyond 120
			// units; the middle threshold is 6400, beyond 80 units. Renderables without a position
			// always use cascade 1.
			if (GameData.shadowDetail > 2 && input != null && input.position != null
				&& new am(input.position.a, input.position.c)
					.b(new am(Scene.player.getPosition().a, Scene.player.getPosition().c)).c()
					> Scene.track.scale * 60 * 60 * Scene.track.scale)
			{
				cascade = 3;
			}
			else if (GameData.shadowDetail > 1 && input != null && input.position != null
				&& new am(input.position.a, input.position.c)
					.b(new am(Scene.player.getPosition().a, Scene.player.getPosition().c)).c()
					> Scene.track.scale * 40 * 40 * Scene.track.scale)
			{
				cascade = 2;
			}
			else
			{
				cascade = 1;
			}

			// The matrix and the texture are always taken from the same cascade, chosen anew on
			// every draw.
			program.a(shadowTransLoc, cascade == 1 ? ShadowCascades.near().f
				: cascade == 2 ? ShadowCascades.middle().f : ShadowCascades.far().f);
			bindTexture(cascade == 1 ? GameData.shadowTextureNear
				: cascade == 2 ? GameData.shadowTextureMiddle : GameData.shadowTextureFar);
			program.a(shadowTextureLoc, boundTextures.indexOf(cascade == 1 ? GameData.shadowTextureNear
				: cascade == 2 ? GameData.shadowTextureMiddle : GameData.shadowTextureFar) + 1);
		}

		// Material uniforms are only uploaded when the material changes
		if (lastMaterial != renderable.f)
		{
			lastMaterial = renderable.f;

			final Texture tex0 = ((com.badlogic.gdx.graphics.g3d.a.g) renderable.f
				.a(com.badlogic.gdx.graphics.g3d.a.g.b)).g.a;
			bindTexture(tex0);
			program.a(diffuseTextureLoc, boundTextures.indexOf(tex0) + 1);

			if (lightingEnabled)
			{
				// Only the first directional light is read, so Scene.environment must hold at
				// least one. These uniforms follow material changes only.
				final a_2<com.badlogic.gdx.graphics.g3d.b.c> dirLights = Scene.environment.e;

				program.a(colorLightLoc,
					dirLights.a(0).a.u,
					dirLights.a(0).a.v,
					dirLights.a(0).a.w);
				program.a(directionLightLoc,
					dirLights.a(0).b.a().d());

				final com.badlogic.gdx.graphics.g3d.a.b lightMat =
					(com.badlogic.gdx.graphics.g3d.a.b) Scene.environment
						.a(com.badlogic.gdx.graphics.g3d.a.b.g);

				program.a(ambientLoc, lightMat.j.u, lightMat.j.v, lightMat.j.w, 1.0f);

			}
		}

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
			sameRenderableCount++;
		}

		renderCount++;
		renderable.b.a(program,
			renderable.e,
			renderable.c, renderable.d, false);
	}

	@Override
	public void end()
	{
		if (lastRenderable != null)
		{
			lastRenderable.b(program, attributeLocations.a);
			lastRenderable = null;
		}

		lastMaterial = null;
		lastColor = null;
		com.badlogic.gdx.graphics.glutils.m.d();

		// With directBinding the list is emptied, so the next pass assigns positions from 0 again.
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
