package com.pf.render;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g3d.Attribute;
import com.badlogic.gdx.graphics.g3d.Material;
import com.badlogic.gdx.graphics.g3d.Renderable;
import com.badlogic.gdx.graphics.g3d.Shader;
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.TextureAttribute;
import com.badlogic.gdx.graphics.g3d.utils.RenderContext;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.utils.GdxRuntimeException;

import java.util.HashMap;
import java.util.Map;

/**
 * Shares the mesh-bind and material caching pattern of the other renderers. Material state is
 * static, so it is shared across instances and is only reset by end().
 */
public final class OcclusionRenderer extends BaseShader implements Shader {
	public static int reusedCount = 0;
	public static int renderCalls = 0;

	private static Material lastMaterial;
	public static Map<Shader, Shader> shaderOverrides = new HashMap<Shader, Shader>();

	int diffuseTextureLoc;
	int worldTransLoc;
	int projTransLoc;
	int colorLoc;
	int notDiscardLoc;

	Mesh currentRenderable;

	Camera camera;
	RenderContext renderContext;

	@Override
	public void init() {
		String vert = Gdx.e.b("shaders/occ-vert.glsl").o();
		String frag = Gdx.e.b("shaders/occ-frag.glsl").o();

		String prefix = "";
		// ShadowRenderer.diffuseEnabled is read here and again in render(). If it changes after
		// init, render() would use locations that were never looked up, so init must run again.
		if (ShadowRenderer.diffuseEnabled)
			prefix += "#define detShadow = 1;\n";

		program = new ShaderProgram(prefix + vert, prefix + frag);
		if (!program.b())
			throw new GdxRuntimeException(program.a());

		projTransLoc = program.c("u_projTrans");
		worldTransLoc = program.c("u_worldTrans");
		colorLoc = program.c("u_color");

		if (ShadowRenderer.diffuseEnabled) {
			diffuseTextureLoc = program.c("u_diffuseTexture");
			notDiscardLoc = program.c("u_notDiscard");
		}
	}

	@Override
	public boolean canRender(Renderable renderable) {
		return true;
	}

	@Override
	public void begin(Camera camera, RenderContext renderContext) {
		this.camera = camera;
		this.renderContext = renderContext;

		program.c();
		program.a(projTransLoc, camera.f);

		// GL_LESS
		renderContext.a(513);
		// GL_BACK
		renderContext.b(1029);
	}

	@Override
	public void render(Renderable renderable) {
		program.a(worldTransLoc, renderable.a);

		// Uniforms are sent only when the material reference changes. Consecutive renderables
		// sharing a material reuse what is already set.
		if (lastMaterial != renderable.f) {
			lastMaterial = renderable.f;

			// A material without a colour attribute draws black. Alpha is always sent as 1
			// whatever the source colour holds.
			Color color = lastMaterial.a(ColorAttribute.f) == null ? new Color(0, 0, 0, 0) : ((ColorAttribute)lastMaterial.a(ColorAttribute.f)).j;
			program.a(colorLoc, color.u, color.v, color.w, 1f);

			if (ShadowRenderer.diffuseEnabled){
				if (renderable.f.a(TextureAttribute.b) != null) {
					Texture diffuseTexture = ((TextureAttribute)renderable.f.a(TextureAttribute.b)).g.a;
					bindTexture(diffuseTexture);
					// Texture units are counted from one past the texture's position in
					// boundTextures.
					program.a(diffuseTextureLoc, boundTextures.indexOf(diffuseTexture) + 1);
				}

				Attribute temp = lastMaterial.a(NotDiscardShadowAttribute.TYPE);
				// A material without the attribute sends 0.
				if(temp == null)
					program.a(notDiscardLoc, 0f);
				else{
					float notDiscard = ((NotDiscardShadowAttribute)temp).value;
					program.a(notDiscardLoc, notDiscard);
				}
			}
		}

		// The previous mesh is unbound before the next is bound. Runs of renderables on one mesh
		// only bump reusedCount.
		if (currentRenderable != renderable.b) {
			if (currentRenderable != null)
				currentRenderable.b(program, indexArray.a);
			currentRenderable = renderable.b;
			currentRenderable.a(program, getTextureIndices(renderable));
		} else
			reusedCount++;

		renderCalls++;

		renderable.b.a(program, renderable.e, renderable.c, renderable.d, false);
	}

	@Override
	public void end() {
		if (currentRenderable != null)
			currentRenderable.b(program, indexArray.a);
		currentRenderable = null;
		// Clearing the cached mesh and material forces the next begin/render pass to rebind and
		// re-upload everything.
		lastMaterial = null;

		ShaderProgram.d();
	}

	@Override
	public void dispose() {
		program.dispose();
	}
}
