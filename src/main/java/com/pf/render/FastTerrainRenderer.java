/*
 * Draws terrain meshes through the "_fast" shader pair with one directional light and ambient
 * light. init compiles the program and caches uniform locations, and begin sets the camera
 * matrices and depth and cull state. render sends each object's world transform, and re-sends
 * light, diffuse texture and simple-flag uniforms only when the material object changes. end
 * unbinds the last mesh and clears the cached material, so calls must run init, then begin, any
 * number of render calls, then end.
 */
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
 * Lighting is always on, and there is no shadow or sign texture. lastMaterial is static and
 * shared by every FastTerrainRenderer.
 */
public final class FastTerrainRenderer extends BaseShader implements Shader {
	Camera camera;
	RenderContext renderContext;
	Mesh currentMesh;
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
		program.begin();
		program.setUniformMatrix(projTransLoc, camera.combined);
		// The normal matrix is the inverse of the transposed camera projection, built on a copy so
		// the camera's own projection matrix is left unchanged.
		program.setUniformMatrix(normalMatrixLoc, this.camera.projection.cpy().tra().inv());

		// Set GL state
		context.setDepthTest(GL20.GL_LEQUAL);
		context.setCullFace(GL20.GL_BACK);
	}

	@Override
	public void render(final Renderable renderable) {
		// Set transform
		program.setUniformMatrix(worldTransLoc, renderable.worldTransform);

		// Materials are compared by identity, not equality, so consecutive renderables sharing one
		// Material object skip all of the uniform uploads below.
		if (lastMaterial != renderable.material) {
			lastMaterial = renderable.material;
			
			// Only light 0 is read, so the environment must hold at least one directional light
			// and an AmbientLight ColorAttribute; the ambient alpha is always sent as 1.
			final Array<DirectionalLight> lights = directionalLights(renderable.environment);
			program.setUniformf(colorLoc, lights.get(0).color.r, lights.get(0).color.g, lights.get(0).color.b);
			program.setUniformf(directionLoc, lights.get(0).direction.cpy().nor());
			
			 ColorAttribute ambientProp = (ColorAttribute)renderable.environment.get(ColorAttribute.AmbientLight);
			 program.setUniformf(ambientLoc, ambientProp.color.r, ambientProp.color.g, ambientProp.color.b, 1); 
			
			// Texture
			final Texture tex = ((TextureAttribute)renderable.material.get(TextureAttribute.Diffuse)).textureDescription.texture;
			// The material must carry a Diffuse TextureAttribute for the lookup above; the sampler
			// uniform receives the texture's position in boundTextures plus one, read after
			// bindTexture.
			bindTexture(tex);
			program.setUniformi(diffuseTexLoc, boundTextures.indexOf(tex) + 1);

			// Simple?
			program.setUniformf(simpleLoc, lastMaterial.has(SimpleAttribute.TYPE) ? 1f : 0f);

		}


		// Apply mesh immediately?
		if (currentMesh != renderable.meshPart.mesh) {
			// The previous mesh gets unbind(...) before the next one gets bind(...).
			if (currentMesh != null) currentMesh.unbind(program, attributeLocations.items);
			// Binding happens only when the mesh object changes, so a run of renderables sharing
			// one mesh binds it once, and end later unbinds it with attributeLocations.items.
			currentMesh = renderable.meshPart.mesh;
			currentMesh.bind(program, getAttributeLocations(renderable));
		}

		// Render
		renderable.meshPart.mesh.render(program, renderable.meshPart.primitiveType, renderable.meshPart.offset, renderable.meshPart.size, false);
	}

	@Override
	public void end() {
		if (currentMesh != null) {
			currentMesh.unbind(program, attributeLocations.items);
			currentMesh = null;
		}
		program.end();
		// Clearing the shared material makes the first render after the next begin re-send every
		// material uniform, even for the same Material object.
		lastMaterial = null;
	}

	@Override
	public void dispose() {
		program.dispose();
	}

	@Override
	public void init() {
		// The empty prefix adds no #define lines, unlike TerrainRenderer; only the "_fast" file
		// suffix selects the shader variant, and a failed compile throws with the shader log.
		String prefix = "", suffix = "_fast";
		String vert = Gdx.files.internal("shaders/terr_vertex" + suffix + ".glsl").readString();
		String frag = Gdx.files.internal("shaders/terr_fragment" + suffix + ".glsl").readString();

		program = new ShaderProgram(prefix + vert, prefix + frag);
		if (!program.isCompiled())
			throw new GdxRuntimeException(program.getLog());

		projTransLoc = program.getUniformLocation("u_projTrans");
		worldTransLoc = program.getUniformLocation("u_worldTrans");
		normalMatrixLoc = program.getUniformLocation("u_NormalMatrix");

		colorLoc = program.getUniformLocation("colorL");
		directionLoc = program.getUniformLocation("directionL");
		ambientLoc = program.getUniformLocation("ambient");

		diffuseTexLoc = program.getUniformLocation("u_diffuseTexture");
		simpleLoc = program.getUniformLocation("u_simple");
	}

	private static Material lastMaterial;
}
