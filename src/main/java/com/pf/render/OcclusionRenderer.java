/*
 * Draws geometry, sending each renderable's world transform and a colour from its material's
 * Reflection attribute, plus a diffuse texture and a not-discard level when
 * ShadowRenderer.diffuseEnabled is set. Calls run init, then begin, any number of render calls,
 * then end. render skips material and mesh setup when they match the previous renderable, and end
 * clears both so the next pass starts fresh.
 */
package com.pf.render;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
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

public final class OcclusionRenderer extends BaseShader implements Shader {
	/**
	 * Both counters are static, so they add up across all instances and are never reset here;
	 * reusedCount counts renders whose mesh was already bound, and renderCalls counts every
	 * render.
	 */
	public static int reusedCount = 0;
	public static int renderCalls = 0;

	/**
	 * Static, so every OcclusionRenderer shares one remembered material; end() clears it.
	 */
	private static Material lastMaterial;
	public static Map<Shader, Shader> shaderOverrides = new HashMap<Shader, Shader>();

	int diffuseTextureLoc;
	int worldTransLoc;
	int projTransLoc;
	int colorLoc;
	int notDiscardLoc;

	Mesh currentMesh;

	Camera camera;
	RenderContext renderContext;

	@Override
	public void init() {
		String vert = Gdx.files.internal("shaders/occ-vert.glsl").readString();
		String frag = Gdx.files.internal("shaders/occ-frag.glsl").readString();

		String prefix = "";
		// diffuseEnabled is read here and again in render(), so it must hold the same value at
		// both times for the texture uniforms to have locations.
		if (ShadowRenderer.diffuseEnabled)
			prefix += "#define detShadow = 1;\n";

		program = new ShaderProgram(prefix + vert, prefix + frag);
		if (!program.isCompiled())
			throw new GdxRuntimeException(program.getLog());

		projTransLoc = program.getUniformLocation("u_projTrans");
		worldTransLoc = program.getUniformLocation("u_worldTrans");
		colorLoc = program.getUniformLocation("u_color");

		if (ShadowRenderer.diffuseEnabled) {
			diffuseTextureLoc = program.getUniformLocation("u_diffuseTexture");
			notDiscardLoc = program.getUniformLocation("u_notDiscard");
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

		program.begin();
		program.setUniformMatrix(projTransLoc, camera.combined);

		renderContext.setDepthTest(GL20.GL_LESS);
		renderContext.setCullFace(GL20.GL_BACK);
	}

	@Override
	public void render(Renderable renderable) {
		program.setUniformMatrix(worldTransLoc, renderable.worldTransform);

		// Material uniforms are rewritten only when the material object changes, so consecutive
		// renderables sharing a material reuse the colour and texture already set.
		if (lastMaterial != renderable.material) {
			lastMaterial = renderable.material;

			// A missing Reflection attribute gives black, and alpha is forced to 1 either way, so
			// a Reflection colour of (0.2, 0.5, 0.8, 0.3) is sent as (0.2, 0.5, 0.8, 1).
			Color color = lastMaterial.get(ColorAttribute.Reflection) == null ? new Color(0, 0, 0, 0) : ((ColorAttribute)lastMaterial.get(ColorAttribute.Reflection)).color;
			program.setUniformf(colorLoc, color.r, color.g, color.b, 1f);

			if (ShadowRenderer.diffuseEnabled){
				if (renderable.material.get(TextureAttribute.Diffuse) != null) {
					Texture diffuseTexture = ((TextureAttribute)renderable.material.get(TextureAttribute.Diffuse)).textureDescription.texture;
					bindTexture(diffuseTexture);
					// The sampler gets the texture's position in boundTextures plus one, so the
					// first entry (index 0) maps to unit 1.
					program.setUniformi(diffuseTextureLoc, boundTextures.indexOf(diffuseTexture) + 1);
				}

				Attribute notDiscardAttribute = lastMaterial.get(NotDiscardShadowAttribute.TYPE);
				// A material without a NotDiscardShadowAttribute gets a level of 0.
				if(notDiscardAttribute == null)
					program.setUniformf(notDiscardLoc, 0f);
				else{
					float notDiscard = ((NotDiscardShadowAttribute)notDiscardAttribute).value;
					program.setUniformf(notDiscardLoc, notDiscard);
				}
			}
		}

		// The previous mesh is unbound with its stored attribute locations before the new one is
		// bound; a repeated mesh skips both steps.
		if (currentMesh != renderable.meshPart.mesh) {
			if (currentMesh != null)
				currentMesh.unbind(program, attributeLocations.items);
			currentMesh = renderable.meshPart.mesh;
			currentMesh.bind(program, getAttributeLocations(renderable));
		} else
			reusedCount++;

		renderCalls++;

		renderable.meshPart.mesh.render(program, renderable.meshPart.primitiveType, renderable.meshPart.offset, renderable.meshPart.size, false);
	}

	@Override
	public void end() {
		if (currentMesh != null)
			currentMesh.unbind(program, attributeLocations.items);
		currentMesh = null;
		// Clearing both makes the next pass rebind its first mesh and resend its first material.
		lastMaterial = null;

		program.end();
	}

	@Override
	public void dispose() {
		program.dispose();
	}
}
