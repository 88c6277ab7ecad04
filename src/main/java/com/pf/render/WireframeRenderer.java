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
 * lastAttributes is static and shared by every WireframeRenderer. The counters are static across
 * instances.
 */
public final class WireframeRenderer extends BaseShader implements Shader {

	public static int reuseCount, drawCount;
	
	Camera camera;
	RenderContext renderContext;
	int projTransLoc;
	int worldTransLoc;
	int colorLoc;
	Mesh currentShader;
	/**
	 * 0, 1 and 3 set up the stencil below; any other value, including the default 4, leaves the
	 * stencil function and op untouched.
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
		program.c();
		program.a(projTransLoc, camera.f);

		// Set GL state
		context.b(0);
		context.a(GL20.GL_LESS);
		context.b(0);
		// glStencilOp takes stencil-fail, depth-fail and pass actions. Mode 0 increments on depth
		// fail, modes 1 and 3 decrement. This method never enables the stencil test itself.
		if (stencilMode == 0) {
			context.b(GL20.GL_FRONT);
			Gdx.g.glStencilFunc(GL20.GL_ALWAYS, 0x0, 0xFF);
			Gdx.g.glStencilOp(GL20.GL_KEEP,  GL20.GL_INCR , GL20.GL_KEEP);
		} else if (stencilMode == 1) {
			context.b(GL20.GL_BACK);
			Gdx.g.glStencilFunc(GL20.GL_ALWAYS, 0x0, 0xFF);
			Gdx.g.glStencilOp(GL20.GL_KEEP,  GL20.GL_DECR , GL20.GL_KEEP);
		} else if (stencilMode == 3) {
			context.b(GL20.GL_FRONT);
			Gdx.g.glStencilFunc(GL20.GL_ALWAYS, 0x0, 0xFF);
			Gdx.g.glStencilOp(GL20.GL_KEEP,  GL20.GL_DECR , GL20.GL_KEEP);		
	}
	}

	@Override
	public void render(final Renderable renderable) {
		// Set transform
		program.a(worldTransLoc, renderable.a);
		
		// Set shader params
		if (lastAttributes != renderable.f) {
			lastAttributes = renderable.f;
						
			// A material without this ColorAttribute draws white; alpha is always sent as 1.
			Color color = lastAttributes.a(ColorAttribute.b) == null ? new Color(1,1,1,1) : ((ColorAttribute)lastAttributes.a(ColorAttribute.b)).j;
 
			program.a(colorLoc, color.u, color.v, color.w, 1);
		}
		
		// Apply mesh immediately?
		if (currentShader != renderable.b) {
			// reuseCount counts draws that kept the same mesh; drawCount counts every draw.
			if (currentShader != null) currentShader.b(program, indexArray.a);
			currentShader = renderable.b;
			currentShader.a(program, getTextureIndices(renderable));
		} else {
			reuseCount++;
		}
		drawCount++;
		
		// Render
		renderable.b.a(program, renderable.e, renderable.c, renderable.d, false);
	}

	@Override
	public void end() {
		if (currentShader != null) {
			currentShader.b(program, indexArray.a);
			currentShader = null;
		}
		// Cleared so the next pass re-sends the colour, even for the same material.
		lastAttributes = null;
		ShaderProgram.d();
	}

	@Override
	public void dispose() {
	}

	@Override
	public void init() {
		String vert = Gdx.e.b("shaders/wireframe-vert.glsl").o();
		String frag = Gdx.e.b("shaders/wireframe-frag.glsl").o();
		String prefix = "";
		
		program = new ShaderProgram(prefix + vert, prefix + frag);
		if (!program.b())
			throw new GdxRuntimeException(program.a());

		projTransLoc = program.c("u_projTrans");
		worldTransLoc = program.c("u_worldTrans");
		colorLoc = program.c("u_color");
	}

	private static Material lastAttributes;
}
