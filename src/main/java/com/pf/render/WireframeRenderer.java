/*
 * Draws meshes in one flat colour per material with depth test LESS, and writes stencil values
 * according to the per-instance stencilMode. begin sets the projection and, from stencilMode, the
 * cull face and stencil ops. render sends the world transform on every draw and the colour only
 * when the material object changes, and end unbinds the last mesh and clears the shared material.
 * The static draw counters are only ever incremented.
 */
package com.pf.render;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.g3d.Material;
import com.badlogic.gdx.graphics.g3d.Renderable;
import com.badlogic.gdx.graphics.g3d.Shader;
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute;
import com.badlogic.gdx.graphics.g3d.utils.RenderContext;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.utils.GdxRuntimeException;

/**
 * lastMaterial is static and shared by every WireframeRenderer. The counters are static across
 * instances.
 */
public final class WireframeRenderer extends BaseShader implements Shader {

	public static int reuseCount, drawCount;
	
	Camera camera;
	RenderContext renderContext;
	int projTransLoc;
	int worldTransLoc;
	int colorLoc;
	Mesh currentMesh;
	/**
	 * Only modes 0, 1 and 3 change culling and stencil ops; any other value, including the default
	 * 4, leaves culling off and the stencil state as it was.
	 */
	public int stencilMode = 4;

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

		// Set GL state
		context.setCullFace(GL20.GL_NONE);
		context.setDepthTest(GL20.GL_LESS);
		context.setCullFace(GL20.GL_NONE);
		if (stencilMode == 0) {
			context.setCullFace(GL20.GL_FRONT);
			// GL_ALWAYS makes every fragment pass the stencil test, and the ops are ordered
			// stencil fail, depth fail, depth pass; so mode 0 increments where back faces fail the
			// depth test, with front faces culled.
			Gdx.gl.glStencilFunc(GL20.GL_ALWAYS, 0x0, 0xFF);
			Gdx.gl.glStencilOp(GL20.GL_KEEP,  GL20.GL_INCR , GL20.GL_KEEP);
		} else if (stencilMode == 1) {
			// Mode 1 culls back faces and decrements where front faces fail the depth test.
			context.setCullFace(GL20.GL_BACK);
			Gdx.gl.glStencilFunc(GL20.GL_ALWAYS, 0x0, 0xFF);
			Gdx.gl.glStencilOp(GL20.GL_KEEP,  GL20.GL_DECR , GL20.GL_KEEP);
		} else if (stencilMode == 3) {
			// Mode 3 keeps mode 0's front-face culling but decrements instead of incrementing.
			context.setCullFace(GL20.GL_FRONT);
			Gdx.gl.glStencilFunc(GL20.GL_ALWAYS, 0x0, 0xFF);
			Gdx.gl.glStencilOp(GL20.GL_KEEP,  GL20.GL_DECR , GL20.GL_KEEP);		
	}
	}

	@Override
	public void render(final Renderable renderable) {
		// Set transform
		program.setUniformMatrix(worldTransLoc, renderable.worldTransform);
		
		// Set shader params
		if (lastMaterial != renderable.material) {
			lastMaterial = renderable.material;
						
			// A material without a Diffuse ColorAttribute draws white, and alpha is always sent as
			// 1, so the attribute's own alpha is never used.
			Color color = lastMaterial.get(ColorAttribute.Diffuse) == null ? new Color(1,1,1,1) : ((ColorAttribute)lastMaterial.get(ColorAttribute.Diffuse)).color;
 
			program.setUniformf(colorLoc, color.r, color.g, color.b, 1);
		}
		
		// Apply mesh immediately?
		if (currentMesh != renderable.meshPart.mesh) {
			// The mesh is rebound only when it changes; draws that keep the same mesh count toward
			// reuseCount.
			if (currentMesh != null) currentMesh.unbind(program, attributeLocations.items);
			currentMesh = renderable.meshPart.mesh;
			currentMesh.bind(program, getAttributeLocations(renderable));
		} else {
			reuseCount++;
		}
		drawCount++;
		
		// Render
		renderable.meshPart.mesh.render(program, renderable.meshPart.primitiveType, renderable.meshPart.offset, renderable.meshPart.size, false);
	}

	@Override
	public void end() {
		if (currentMesh != null) {
			currentMesh.unbind(program, attributeLocations.items);
			currentMesh = null;
		}
		// Because lastMaterial is static, clearing it here also makes the next draw by any
		// WireframeRenderer re-send its colour.
		lastMaterial = null;
		program.end();
	}

	@Override
	public void dispose() {
		program.dispose();
	}

	@Override
	public void init() {
		String vert = Gdx.files.internal("shaders/wireframe-vert.glsl").readString();
		String frag = Gdx.files.internal("shaders/wireframe-frag.glsl").readString();
		String prefix = "";
		
		program = new ShaderProgram(prefix + vert, prefix + frag);
		if (!program.isCompiled())
			throw new GdxRuntimeException(program.getLog());

		projTransLoc = program.getUniformLocation("u_projTrans");
		worldTransLoc = program.getUniformLocation("u_worldTrans");
		colorLoc = program.getUniformLocation("u_color");
	}

	private static Material lastMaterial;
}
