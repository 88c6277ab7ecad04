/*
 * Implements a libGDX Shader that draws textured renderables with the numeri GLSL pair, sending
 * two float values read from the material as u_x1 and u_y1. begin() binds the program with a
 * GL_LEQUAL depth test and back-face culling. render() sends the world transform on every draw,
 * and sends the texture and the two values only on a material change. end() unbinds the last mesh
 * and resets the tracker.
 */
package com.pf.render;

import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g3d.Material;

public final class NumeriRenderer extends BaseShader implements com.badlogic.gdx.graphics.g3d.Shader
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
	 * Accepts everything, yet render() requires a diffuse TextureAttribute and attributes of types
	 * 50 and 51 on the material.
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
			"shaders/numeri-vert.glsl").readString();
		final String fragment = com.badlogic.gdx.Gdx.files.internal(
			"shaders/numeri-frag.glsl").readString();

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
			// The values follow the material alone, so two renderables sharing one material always
			// get the same u_x1 and u_y1.
			lastMaterial = renderable.material;

			final Texture texture = ((com.badlogic.gdx.graphics.g3d.attributes.TextureAttribute) renderable.material
				.get(com.badlogic.gdx.graphics.g3d.attributes.TextureAttribute.Diffuse)).textureDescription.texture;
			bindTexture(texture);
			program.setUniformi(diffuseTextureLoc, boundTextures.indexOf(texture) + 1);

			// The offsets are stored in material attributes of type 50 and 51
			program.setUniformf(x1Loc, ((FloatAttribute) renderable.material.get(50L))
				.value);
			// Attributes.get(long) looks up this exact type, so a material lacking either
			// attribute fails here when .value is read.
			program.setUniformf(y1Loc, ((FloatAttribute) renderable.material.get(51L))
				.value);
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

		// With autoBind false, the draw uses the mesh bound above instead of binding it again.
		renderable.meshPart.mesh.render(program,
			renderable.meshPart.primitiveType, renderable.meshPart.offset, renderable.meshPart.size, false);
	}

	/**
	 * When directBinding is set, boundTextures is emptied and lastMaterial is cleared, so the next
	 * pass rebinds the texture and re-sends the values.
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
	public void dispose()
	{
		program.dispose();
	}
}
