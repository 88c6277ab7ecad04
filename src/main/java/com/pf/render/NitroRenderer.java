package com.pf.render;

import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g3d.d_2;

import java.util.Date;

/**
 * Uses GL_LEQUAL, so fragments at equal depth also pass.
 */
public final class NitroRenderer extends BaseRenderer implements com.badlogic.gdx.graphics.g3d.k
{
	com.badlogic.gdx.graphics.a camera;

	com.badlogic.gdx.graphics.g3d.f.k renderContext;

	int projTransLoc, worldTransLoc, diffuseTextureLoc, x1Loc, y1Loc;

	com.badlogic.gdx.graphics.h lastRenderable;

	private d_2 lastMaterial;

	@Override
	public void begin(final com.badlogic.gdx.graphics.a camera, final com.badlogic.gdx.graphics.g3d.f.k renderContext)
	{
		this.camera = camera;
		this.renderContext = renderContext;
		program.c();
		program.a(projTransLoc, camera.f);
		renderContext.a(GL20.GL_LEQUAL);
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
			"shaders/nitro-vert.glsl").o();
		final String fragment = com.badlogic.gdx.g.e.b(
			"shaders/nitro-frag.glsl").o();

		program = new com.badlogic.gdx.graphics.glutils.m(vertex,
			fragment);
		if (!program.b())
		{
			throw new com.badlogic.gdx.utils.m(program.a());
		}
		projTransLoc = program.c("u_projTrans");
		worldTransLoc = program.c("u_worldTrans");
		diffuseTextureLoc = program.c("u_diffuseTexture");
		x1Loc = program.c("u_x1");
		y1Loc = program.c("u_y1");
	}

	@Override
	public void render(final com.badlogic.gdx.graphics.g3d.i renderable)
	{
		program.a(worldTransLoc, renderable.a);

		// Material uniforms are only uploaded when the material changes
		if (lastMaterial != renderable.f)
		{
			// The frame is read only on a material change, so every renderable sharing one
			// material in a pass shows the same frame.
			lastMaterial = renderable.f;

			final Texture tex0 = ((com.badlogic.gdx.graphics.g3d.a.g) renderable.f
				.a(com.badlogic.gdx.graphics.g3d.a.g.b)).g.a;
			bindTexture(tex0);
			program.a(diffuseTextureLoc, boundTextures.indexOf(tex0) + 1);

			// Animation frame on an 11-column sprite grid, advancing every 10 ms
			final long t = new Date().getTime() / 10;
			// The cycle is 4*30 = 120 frames. i = 25 gives column 25 % 11 = 3 and row 25 / 11 = 2,
			// which are sent as 3/11 and 2/11.
			int i = (int) t % (4 * 30);
			final int x1 = i % 11;
			final int y1 = i / 11;

			program.a(x1Loc, x1 / 11.0f);
			program.a(y1Loc, y1 / 11.0f);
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

		renderable.b.a(program,
			renderable.e, renderable.c, renderable.d, false);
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
		com.badlogic.gdx.graphics.glutils.m.d();

		// Emptying the list makes the next pass assign texture positions from 0 again.
		if (directBinding)
		{
			boundTextures.clear();
		}
	}

	@Override
	public void dispose() {}

}
