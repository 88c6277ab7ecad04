/*
 * Implements a libGDX Shader that draws textured renderables with the nitro GLSL pair, animating
 * them with a sprite-sheet cell offset derived from wall-clock time. begin() binds the program
 * with a GL_LEQUAL depth test and back-face culling. render() sends the world transform on every
 * draw, and sends the texture and frame offset only when the material changes. end() unbinds the
 * last mesh and resets the material tracker.
 */
package com.pf.render;

import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g3d.Material;

import java.util.Date;

public final class NitroRenderer extends BaseShader implements com.badlogic.gdx.graphics.g3d.Shader
{
	com.badlogic.gdx.graphics.Camera camera;

	com.badlogic.gdx.graphics.g3d.utils.RenderContext renderContext;

	int projTransLoc, worldTransLoc, diffuseTextureLoc, x1Loc, y1Loc;

	com.badlogic.gdx.graphics.Mesh lastMesh;

	private Material lastMaterial;

	@Override
	public void begin(final com.badlogic.gdx.graphics.Camera camera, final com.badlogic.gdx.graphics.g3d.utils.RenderContext renderContext)
	{
		this.camera = camera;
		this.renderContext = renderContext;
		program.begin();
		program.setUniformMatrix(projTransLoc, camera.combined);
		renderContext.setDepthTest(GL20.GL_LEQUAL);
		renderContext.setCullFace(GL20.GL_BACK);
	}

	/**
	 * Accepts everything, although render() needs a diffuse TextureAttribute on the material.
	 */
	@Override
	public boolean canRender(final com.badlogic.gdx.graphics.g3d.Renderable renderable)
	{
		return true;
	}

	@Override
	public void init()
	{
		final String vertex = com.badlogic.gdx.Gdx.files.internal(
			"shaders/nitro-vert.glsl").readString();
		final String fragment = com.badlogic.gdx.Gdx.files.internal(
			"shaders/nitro-frag.glsl").readString();

		program = new com.badlogic.gdx.graphics.glutils.ShaderProgram(vertex,
			fragment);
		if (!program.isCompiled())
		{
			throw new com.badlogic.gdx.utils.GdxRuntimeException(program.getLog());
		}
		projTransLoc = program.getUniformLocation("u_projTrans");
		worldTransLoc = program.getUniformLocation("u_worldTrans");
		diffuseTextureLoc = program.getUniformLocation("u_diffuseTexture");
		x1Loc = program.getUniformLocation("u_x1");
		y1Loc = program.getUniformLocation("u_y1");
	}

	@Override
	public void render(final com.badlogic.gdx.graphics.g3d.Renderable renderable)
	{
		program.setUniformMatrix(worldTransLoc, renderable.worldTransform);

		// Material uniforms are only uploaded when the material changes
		if (lastMaterial != renderable.material)
		{
			// The frame is computed only on a material change, so each renderable sharing one
			// material in a pass shows the same frame; because end() clears lastMaterial, the next
			// pass computes a fresh frame.
			lastMaterial = renderable.material;

			final Texture texture = ((com.badlogic.gdx.graphics.g3d.attributes.TextureAttribute) renderable.material
				.get(com.badlogic.gdx.graphics.g3d.attributes.TextureAttribute.Diffuse)).textureDescription.texture;
			bindTexture(texture);
			program.setUniformi(diffuseTextureLoc, boundTextures.indexOf(texture) + 1);

			// Animation frame on an 11-column sprite grid, advancing every 10 ms
			final long ticks = new Date().getTime() / 10;
			// The cycle is 4*30 = 120 frames. Frame 25 gives column 25 % 11 = 3 and row 25 / 11 = 2,
			// which are sent as 3/11 and 2/11.
			int frame = (int) (ticks % (4 * 30));
			// Frames run from 0 to 119. The last frame, 119, gives column 9 and row 10, so rows 0
			// through 10 are used.
			final int x1 = frame % 11;
			final int y1 = frame / 11;

			program.setUniformf(x1Loc, x1 / 11.0f);
			program.setUniformf(y1Loc, y1 / 11.0f);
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

		// With autoBind false, the draw relies on the mesh bound above; end() does the last
		// unbind.
		renderable.meshPart.mesh.render(program,
			renderable.meshPart.primitiveType, renderable.meshPart.offset, renderable.meshPart.size, false);
	}

	/**
	 * When directBinding is set, boundTextures is emptied so texture tracking starts over on the
	 * next pass.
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
		program.end();

		if (directBinding)
		{
			boundTextures.clear();
		}
	}

	@Override
	public void dispose() {
		program.dispose();
	}

}
