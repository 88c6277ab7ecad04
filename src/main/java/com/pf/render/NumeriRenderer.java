package com.pf.render;

import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g3d.d_2;

/**
 * Works like NitroRenderer, but the offsets come from material attributes instead of the clock.
 */
public final class NumeriRenderer extends BaseRenderer implements com.badlogic.gdx.graphics.g3d.k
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
			"shaders/numeri-vert.glsl").o();
		final String fragment = com.badlogic.gdx.g.e.b(
			"shaders/numeri-frag.glsl").o();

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
			// Texture and offsets are re-sent only when the material object changes. Editing the
			// offsets on the same material takes effect only after end().
			lastMaterial = renderable.f;

			final Texture tex0 = ((com.badlogic.gdx.graphics.g3d.a.g) renderable.f
				.a(com.badlogic.gdx.graphics.g3d.a.g.b)).g.a;
			bindTexture(tex0);
			program.a(diffuseTextureLoc, boundTextures.indexOf(tex0) + 1);

			// The offsets are stored in material attributes of type 50 and 51
			program.a(x1Loc, ((OffsetAttribute) renderable.f.a(50L))
				.d);
			program.a(y1Loc, ((OffsetAttribute) renderable.f.a(51L))
				.d);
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
	public void dispose()
	{
		program.dispose();
	}
}
