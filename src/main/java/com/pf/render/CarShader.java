/*
 * Draws car bodies with a layered paint model, a reflection source and optional shadows. init
 * loads a noise texture and a shared environment cubemap, picks a shader source pair from the
 * flags, falls back to a simpler pair if that one fails to compile, and looks up uniform
 * locations. begin uploads camera matrices and the near shadow cascade. render uploads the
 * transforms and the car's body color on every draw, binds the reflection, normal, diffuse and
 * noise textures and fixed paint constants when the material changes, and rebinds the mesh when it
 * changes. Each renderable's userData must be a Car.
 */
package com.pf.render;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Cubemap;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.Texture.TextureFilter;
import com.badlogic.gdx.graphics.g3d.Renderable;
import com.badlogic.gdx.graphics.g3d.Shader;
import com.badlogic.gdx.graphics.g3d.attributes.TextureAttribute;
import com.badlogic.gdx.graphics.g3d.Material;
import com.badlogic.gdx.graphics.g3d.utils.RenderContext;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.pf.track.TrackBuilder;
import com.pf.track.Car;

public final class CarShader extends BaseShader implements Shader {
	/**
	 * Set only by the three-argument constructor; when cubemaps are on it selects the "New" shader
	 * sources.
	 */
	private boolean newShader = false;
	/**
	 * Static, so every CarShader instance shares one material cache and the end of any instance's
	 * pass resets it.
	 */
	private static Material lastMaterial;
	public static Cubemap envCubemap;
	private boolean useCubemap = false;
	private boolean shadows;

	public CarShader(boolean shadows, boolean cubemap) {
		this.shadows = shadows;
		this.useCubemap = cubemap;
	}
	
	public CarShader(boolean shadows, boolean cubemap, byte x_son_nessuno_hahaha) {
		this.shadows = shadows;
		this.newShader = true;
		this.useCubemap = cubemap;
	}
	
	@Override
	public final void init() {
		// Caching is off so that the attribute locations are rebuilt whenever a different mesh is
		// bound, which lets meshes with different vertex layouts share this shader.
		cacheEnabled = false;
		noiseTexture = new Texture(
				Gdx.files
						.internal("data/car_noise.png"));
		noiseTexture.setFilter(TextureFilter.Linear, TextureFilter.Linear);
		// The shared static cubemap is replaced, and the one it replaces disposed, whenever any
		// instance initializes.
		if (envCubemap != null)
			envCubemap.dispose();
		envCubemap = new Cubemap(
				Gdx.files.internal("data/carpx.png"),
				Gdx.files.internal("data/carnx.png"),
				Gdx.files.internal("data/carpy.png"),
				Gdx.files.internal("data/carny.png"),
				Gdx.files.internal("data/carpz.png"),
				Gdx.files.internal("data/carnz.png"));
		envCubemap.setFilter(TextureFilter.Linear, TextureFilter.Linear);

		// Example: without cubemap this reads car_vertex_nocubemap.glsl; with cubemap and
		// newShader it reads car_vertexNew.glsl; with cubemap alone it reads car_vertex.glsl. The
		// fragment file follows the same rule.
		String vert = Gdx.files.internal(
				"shaders/car_vertex"+(!useCubemap?"_nocubemap":(newShader?"New":""))+".glsl").readString();
		String frag = Gdx.files.internal(
				"shaders/car_fragment"+(!useCubemap?"_nocubemap":(newShader?"New":""))+".glsl").readString();

		String def="";
		
		if(shadows) def+= "#define shadow = 1;\n";
		
		program = new ShaderProgram(def+vert, def+frag);
		if (!program.isCompiled()) {
			// fall back to the basic car shader
			program.dispose();
			vert = Gdx.files.internal(
					"shaders/car_vertex.glsl")
					.readString();

			frag = Gdx.files.internal(
					"shaders/car_fragment_basic.glsl")
					.readString();

			// The fallback keeps the same defines, so the shadow define still applies; if this
			// program also fails, init throws with its log.
			program = new ShaderProgram(def+vert, def+frag);
			if (!program.isCompiled()) {
				throw new GdxRuntimeException(program.getLog());
			}
		}
		
		projTransLoc = program.getUniformLocation("u_projTrans");
		worldTransLoc = program.getUniformLocation("u_worldTrans");
		camPosLoc = program.getUniformLocation("cam_pos");
		microflakePerturbationLoc = program.getUniformLocation("microflakePerturbation");
		brightnessLoc = program.getUniformLocation("brightnessFactor");
		glossLoc = program.getUniformLocation("glossLevel");
		paintColorMidLoc = program.getUniformLocation("paintColorMid");
		paintColor2Loc = program.getUniformLocation("paintColor2");
		flakeLayerColorLoc = program.getUniformLocation("flakeLayerColor");
		normalPerturbationLoc = program.getUniformLocation("normalPerturbation");
		microflakePerturbationALoc = program.getUniformLocation("microflakePerturbationA");
		paintColor0Loc = program.getUniformLocation("paintColor0");
		normalMapLoc = program.getUniformLocation("normalMap");
		microflakeNMapLoc = program.getUniformLocation("microflakeNMap");
		riflessoLoc = program.getUniformLocation("riflesso");
		worldTransILoc = program.getUniformLocation("u_worldTransI");
		diffuseTexLoc = program.getUniformLocation("u_diffuseTexture");
		cColorLoc = program.getUniformLocation("c_color");
		
		if (shadows)
			shadowTransLoc = program.getUniformLocation("u_shadowTrans");
		if (shadows)
			shadowTexLoc = program.getUniformLocation("u_shadowTexture");
		if (shadows && !useCubemap)
			shadowFLevelLoc = program.getUniformLocation("shadowFLevel");

	}

	@Override
	public final void begin(Camera camera, RenderContext context) {
		this.camera = camera;
		this.renderContext = context;

		program.begin();

		program.setUniformMatrix(projTransLoc, camera.combined);
		// cam_pos receives a matrix, the inverse of camera.combined, and not a position vector;
		// cpy keeps the camera's matrix intact because inv works in place.
		program.setUniformMatrix(camPosLoc, this.camera.combined.cpy().inv());
		if(shadows){
			if(ShadowRenderer.getNearShadowCamera()!=null){
				program.setUniformMatrix(shadowTransLoc, ShadowRenderer.getNearShadowCamera().combined);
				bindTexture(TrackBuilder.shadowTextureA);
				program.setUniformi(shadowTexLoc, boundTextures.indexOf(TrackBuilder.shadowTextureA) + 1);
			}
		}
		// Uploaded each pass only for the non-cubemap shadow variant, the only case in which init
		// looked up its location.
		if (shadows && !useCubemap) {			
			program.setUniformf(shadowFLevelLoc, RoadRenderer.shadowBlend);
		}

		// LEQUAL, unlike the LESS the other shaders use, also lets fragments at exactly the stored
		// depth pass.
		context.setDepthTest(GL20.GL_LEQUAL);
		context.setCullFace(GL20.GL_BACK);

	}

	Mesh mesh;
	Camera camera;
	RenderContext renderContext;

	@Override
	public final boolean canRender(Renderable renderable) {
		return true;
	}

	@Override
	public final void render(Renderable renderable) {

		program.setUniformMatrix(worldTransLoc, renderable.worldTransform);
		// The inverse world transform is computed on every draw with cpy, so the renderable's own
		// matrix is left unchanged.
		program.setUniformMatrix(worldTransILoc, renderable.worldTransform.cpy().inv());
		// renderable.userData must be a Car. Its paint color is uploaded on every draw, outside the
		// material check, so cars sharing one material still get their own color.
		Car car = (Car) renderable.userData;
		program.setUniformf(cColorLoc, car.bodyColor.r, car.bodyColor.g, car
				.bodyColor.b);
		
		if (lastMaterial != renderable.material) {
			lastMaterial = renderable.material;
			
			// the reflection map goes to the unit just past the round-robin texture units
			if (!useCubemap) {
				// When sceneTexture is null, the reflection sampler keeps whatever unit it had
				// before.
				if (TrackBuilder.sceneTexture != null) { 
					// With the default capacity of 10 this is unit 11, one past the highest unit
					// the shared table hands out, so round-robin reuse never overwrites the
					// reflection texture.
					TrackBuilder.sceneTexture.bind(BaseShader.maxBoundTextures + 1);
					program.setUniformi(riflessoLoc, maxBoundTextures + 1);
				}
			} else {
				envCubemap.bind(maxBoundTextures + 1);
				program.setUniformi(riflessoLoc, maxBoundTextures + 1);
			}
			// renderable.material must carry both a normal map (TextureAttribute.Normal) and a diffuse texture
			// (TextureAttribute.Diffuse).
			TextureAttribute normalMap = ((TextureAttribute) renderable.material
					.get(TextureAttribute.Normal));
			Texture normalTexture = normalMap.textureDescription.texture;
			// Each texture goes through the shared table and its sampler is set to table index
			// plus one; the noise texture is bound the same way as the material textures.
			bindTexture(normalTexture);
			program.setUniformi(normalMapLoc, boundTextures.indexOf(normalTexture) + 1);
			TextureAttribute diffuse = ((TextureAttribute) renderable.material
					.get(TextureAttribute.Diffuse));
			Texture diffuseTexture = diffuse.textureDescription.texture;
			bindTexture(diffuseTexture);
			program.setUniformi(diffuseTexLoc, boundTextures.indexOf(diffuseTexture) + 1);
			bindTexture(noiseTexture);
			program.setUniformi(microflakeNMapLoc, boundTextures.indexOf(noiseTexture) + 1);
			// The paint constants are fixed and uploaded only when the material changes.
			program.setUniformf(this.paintColorMidLoc, new Color(0.4f, 0.4f, 0, 0));
			program.setUniformf(paintColor2Loc, new Color(0.04f, 0.04f, 0, 0));
			program.setUniformf(flakeLayerColorLoc,new Color(0.11f, 0.11f, 0, 0));
			program.setUniformf(paintColor0Loc, new Color(0.15f, 0.15f, 0, 0));
			program.setUniformf(microflakePerturbationLoc, 0.44f);
			program.setUniformf(brightnessLoc, 2.5f);
			program.setUniformf(glossLoc, 0.3f);
			program.setUniformf(normalPerturbationLoc, 1.0f);
			program.setUniformf(microflakePerturbationALoc, 0.07f);
		}

		if (mesh != renderable.meshPart.mesh) {
			if (mesh != null) {
				mesh.unbind(program, attributeLocations.items);
			}
			mesh = renderable.meshPart.mesh;
			// Unlike the other shaders, no counter records draws that reuse the bound mesh.
			mesh.bind(program, getAttributeLocations(renderable));
		}

		renderable.meshPart.mesh.render(program, renderable.meshPart.primitiveType,
				renderable.meshPart.offset, renderable.meshPart.size, false);

	}

	@Override
	public final void end() {
		if (mesh != null) {
			mesh.unbind(program, attributeLocations.items);
			mesh = null;
		}
		// lastMaterial is static, so this also forces the next pass of any CarShader instance to
		// upload its textures and paint constants again.
		lastMaterial = null;
		program.end();
		if (directBinding)
			boundTextures.clear();
	}

	@Override
	public final void dispose() {
		// envCubemap is static and is not disposed here; it is disposed only when a later init
		// replaces it.
		program.dispose();
		noiseTexture.dispose();
	}

	/**
	 * Uniform locations filled in init; the shadow locations are looked up only when shadows is
	 * set, and shadowFLevelLoc only when cubemaps are also off, otherwise they stay 0.
	 */
	int projTransLoc, worldTransLoc,diffuseTexLoc, camPosLoc,  normalPerturbationLoc, normalMapLoc, microflakePerturbationLoc,
			microflakeNMapLoc, microflakePerturbationALoc, brightnessLoc, glossLoc, paintColorMidLoc, paintColor2Loc,
			flakeLayerColorLoc, paintColor0Loc, worldTransILoc, riflessoLoc, cColorLoc, shadowTexLoc, shadowTransLoc, shadowFLevelLoc;

	Texture noiseTexture;
}
