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
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.GdxRuntimeException;

/**
 * Lighting is always on, and there is no shadow or sign texture. lastAttributes is static and
 * shared by every FastTerrainRenderer.
 */
public final class FastTerrainRenderer extends BaseShader implements Shader {
	Camera camera;
	RenderContext renderContext;
	Mesh currentShader;
	int projTransLoc;
	int worldTransLoc;
	int normalMatrixLoc;

	int colorLoc;
	int directionLoc;
	int ambientLoc;

	int diffuseTexLoc;
	int simpleLoc;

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
		// Sent on every begin, since the normal matrix comes from the current camera.
		program.a(normalMatrixLoc, this.camera.d.a().b().d());

		// Set GL state
		context.a(GL20.GL_LEQUAL);
		context.b(GL20.GL_BACK);
	}

	@Override
	public void render(final Renderable renderable) {
		// Set transform
		program.a(worldTransLoc, renderable.a);

		if (lastAttributes != renderable.f) {
			lastAttributes = renderable.f;
			
			// Light 0 is read, so the lights array needs at least one entry. The ambient
			// ColorAttribute must also be present.
			final Array<DirectionalLight> lights = renderable.g.e;
			program.a(colorLoc, lights.a(0).a.u, lights.a(0).a.v, lights.a(0).a.w);
			program.a(directionLoc, lights.a(0).b.a().d());
			
			 ColorAttribute ambientProp = (ColorAttribute)renderable.g.a(ColorAttribute.g);
			 program.a(ambientLoc, ambientProp.j.u, ambientProp.j.v, ambientProp.j.w, 1); 
			
			// Texture
			final Texture tex = ((TextureAttribute)renderable.f.a(TextureAttribute.b)).g.a;
			bindTexture(tex);
			// The unit sent is the texture's position in boundTextures plus one.
			program.a(diffuseTexLoc, boundTextures.indexOf(tex) + 1);

			// Simple?
			program.a(simpleLoc, lastAttributes.b(SimpleAttribute.TYPE) ? 1f : 0f);

		}


		// Apply mesh immediately?
		if (currentShader != renderable.b) {
			// The previous mesh gets b(...) before the next one gets a(...).
			if (currentShader != null) currentShader.b(program, indexArray.a);
			currentShader = renderable.b;
			currentShader.a(program, getTextureIndices(renderable));
		}

		// Render
		renderable.b.a(program, renderable.e, renderable.c, renderable.d, false);
	}

	@Override
	public void end() {
		if (currentShader != null) {
			currentShader.b(program, indexArray.a);
			currentShader = null;
		}
		ShaderProgram.d();
		// Cleared so the next pass re-sends material uniforms, even for the same material.
		lastAttributes = null;
	}

	@Override
	public void dispose() {
		program.dispose();
	}

	@Override
	public void init() {
		String prefix = "", suffix = "_fast";
		String vert = Gdx.e.b("shaders/terr_vertex" + suffix + ".glsl").o();
		String frag = Gdx.e.b("shaders/terr_fragment" + suffix + ".glsl").o();

		program = new ShaderProgram(prefix + vert, prefix + frag);
		if (!program.b())
			throw new GdxRuntimeException(program.a());

		projTransLoc = program.c("u_projTrans");
		worldTransLoc = program.c("u_worldTrans");
		normalMatrixLoc = program.c("u_NormalMatrix");

		colorLoc = program.c("colorL");
		directionLoc = program.c("directionL");
		ambientLoc = program.c("ambient");

		diffuseTexLoc = program.c("u_diffuseTexture");
		simpleLoc = program.c("u_simple");
	}

	private static Material lastAttributes;
}
