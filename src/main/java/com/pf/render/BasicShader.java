/*
 * Draws textured renderables with optional fog, a single directional light and up to three shadow
 * cascades. init puts #define lines chosen by the flags ahead of both shader sources, compiles
 * them and looks up uniform locations. begin uploads camera data and sets depth, cull and stencil
 * state. render uploads the world transform for each draw, uploads color, light and texture only
 * when the material changes, picks a shadow cascade, and rebinds the mesh only when it changes.
 * end unbinds the mesh and clears the per-pass caches. Light and ambient values come from the
 * static RaceScreen.environment.
 */
package com.pf.render;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g3d.Renderable;
import com.badlogic.gdx.graphics.g3d.Shader;
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.TextureAttribute;
import com.badlogic.gdx.graphics.g3d.Material;
import com.badlogic.gdx.graphics.g3d.environment.DirectionalLight;
import com.badlogic.gdx.graphics.g3d.utils.RenderContext;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.pf.track.TrackBuilder;
import com.pf.track.RaceScreen;

public final class BasicShader extends BaseShader implements Shader {
	/**
	 * Shared by every BasicShader; when true it turns off face culling, but only for cullMode
	 * values other than 0, 1 and 3.
	 */
	public static boolean cullFlag = false;
	public int cullMode = 4;
	public boolean lighting = true;
	public boolean shadows = false;
	/**
	 * Only the three-argument constructor sets this; otherwise it stays false and no antialias
	 * define is added.
	 */
	private boolean antialias;

	/**
	 * Static counters shared by all instances and never reset here: skipCount counts draws that
	 * reuse the mesh already bound, renderCount counts every draw.
	 */
	public static int skipCount;
	public static int renderCount;

	public BasicShader(boolean lighting, boolean shadows) {
		this.shadows = shadows;
		this.lighting = lighting;
	}
	
	/**
	 * With this constructor the lighting flag keeps its default of true.
	 */
	public BasicShader(boolean shadows, boolean antialias, byte x_son_nessuno_hahaha) {
		this.shadows = shadows;
		this.antialias = antialias;
		this.shadows = shadows;
	}

	@Override
	public final void init() {
		final String vert = Gdx.files.internal("shaders/basic-vert.glsl").readString();
		final String frag = Gdx.files.internal("shaders/basic-frag.glsl").readString();
		String def="";
		
		// The defines go ahead of both sources. lighting, shadows and fogEnabled must keep their
		// init values afterwards, because the matching uniform locations are looked up only here.
		if(shadows) def+= "#define shadow = 1;\n";
		if(lighting) def+= "#define luce = 1;\n";
		if(antialias) def+= "#define u_antialias = 1;\n";
		if(fogEnabled) {
			def += "#define darken =  1;\n";
			def += "#define FOG_COLOR "+fogColor+"\n";
		}
		
		program = new ShaderProgram(def+vert, def+frag);

		if (!program.isCompiled())
			throw new GdxRuntimeException(program.getLog());
		projTransLoc = program.getUniformLocation("u_projTrans");
		worldTransLoc = program.getUniformLocation("u_worldTrans");
		diffuseTexLoc = program.getUniformLocation("u_diffuseTexture");
		colorLoc = program.getUniformLocation("u_color");
		if (shadows)
			shadowTransLoc = program.getUniformLocation("u_shadowTrans");
		if (shadows)
			shadowTexLoc = program.getUniformLocation("u_shadowTexture");
		if (lighting)
			colorLightLoc = program.getUniformLocation("colorL");
		if (lighting)
			directionLoc = program.getUniformLocation("directionL");   
		if (lighting)
			ambientLoc = program.getUniformLocation("ambient");	 
		if (lighting)
			normalMatrixLoc = program.getUniformLocation("u_NormalMatrix");
		if (fogEnabled)   
			camPosLoc = program.getUniformLocation("camPos"); 
	}

	@Override
	public final void begin(Camera camera, RenderContext context) {
		this.camera = camera;
		this.renderContext = context;

		program.begin();
		program.setUniformMatrix(projTransLoc, camera.combined);
		if(fogEnabled) program.setUniformf(camPosLoc, this.camera.position);
		// Inverse transpose of the camera's projection matrix. cpy comes first because tra and inv
		// change a Matrix4 in place.
		if (lighting)
			program.setUniformMatrix(this.normalMatrixLoc, this.camera.projection.cpy().tra().inv());
		
		context.setDepthTest(GL20.GL_LESS);

		// Modes 0 and 1 cull front or back faces while every fragment passes the stencil test and
		// increments or decrements it; mode 3 culls front faces and decrements. Any other value, 4
		// by default, culls back faces unless cullFlag is set.
		if (cullMode == 0) {
			context.setCullFace(GL20.GL_FRONT);

			GlStateCache.setStencilAlways();
			GlStateCache.setStencilOp(GL20.GL_INCR);

		} else if (cullMode == 1) {
			context.setCullFace(GL20.GL_BACK);

			GlStateCache.setStencilAlways();
			GlStateCache.setStencilOp(GL20.GL_DECR);
		} else if(cullMode == 3) {
			context.setCullFace(GL20.GL_FRONT);

			GlStateCache.setStencilAlways();
			GlStateCache.setStencilOp(GL20.GL_DECR);
			
		} else {
			context.setCullFace(cullFlag ? GL20.GL_NONE : GL20.GL_BACK);
		}
	}

	/**
	 * Compared by identity in render so that material uniforms and textures are uploaded only when
	 * the material changes; end resets it so the first draw of each pass uploads them again.
	 */
	private Material lastMaterial;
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

		if (lastMaterial != renderable.material) {
			lastMaterial = renderable.material;

			if(lighting){
				Array<DirectionalLight> lightList = directionalLights(RaceScreen.environment);				
				// RaceScreen.environment must hold at least one directional light and an ambient
				// ColorAttribute, because only light 0 is read and neither lookup is null-checked.
				program.setUniformf(colorLightLoc, lightList.get(0).color.r,lightList.get(0).color.g,lightList.get(0).color.b);
				program.setUniformf(directionLoc, lightList.get(0).direction.cpy().nor());

				ColorAttribute ambient = (ColorAttribute) RaceScreen.environment.get(ColorAttribute.AmbientLight);
				program.setUniformf(ambientLoc, ambient.color.r, ambient.color.g, ambient.color.b, 1f);

				// The tint is the renderable's own ambient color scaled by 1.5 with alpha forced
				// to 1; for example, an ambient of 0.4 gives 0.6.
				Color tint = ((ColorAttribute) renderable.environment.get(ColorAttribute.AmbientLight)).color.cpy().mul(1.5f);

				program.setUniformf(colorLoc, tint.r, tint.g, tint.b, 1);
			}
			else {
				Color tint = ((ColorAttribute) RaceScreen.environment.get(ColorAttribute.AmbientLight)).color.cpy().mul(1.5f);
				program.setUniformf(colorLoc, tint.r, tint.g, tint.b, 1);}
			
			// renderable.material must carry a diffuse TextureAttribute.Diffuse entry.
			TextureAttribute diffuse = ((TextureAttribute) renderable.material.get(TextureAttribute.Diffuse));
			Texture textura = diffuse.textureDescription.texture;
			// With directBinding the diffuse texture skips the shared table and goes to unit 7,
			// and end clears the table after each pass.
			if (directBinding) {
				textura.bind(7);
				program.setUniformi(diffuseTexLoc, 7);
			} else {
				bindTexture(textura);
				program.setUniformi(diffuseTexLoc, boundTextures.indexOf(textura) + 1);
			}
		}

		if (shadows && ShadowRenderer.getNearShadowCamera() != null) {
			ShaderInput input = (ShaderInput) (renderable.userData);
			// pick the shadow cascade by squared horizontal distance to the car
			int level = 1;
			// Example: with cellSize 2, level 3 starts beyond 120 units and level 2 beyond 80.
			// Without a ShaderInput or position, the near cascade is used.
			if (TrackBuilder.shadowCascades > 2 && input != null && input.position != null && new Vector2(input.position.x, input.position.z).sub(new Vector2(RaceScreen.car.getPosition().x, RaceScreen.car.getPosition().z)).len2() > RaceScreen.track.cellSize * 60*60*RaceScreen.track.cellSize) {
				level = 3;
			} else if (TrackBuilder.shadowCascades > 1 && input!= null && input.position != null && new Vector2(input.position.x, input.position.z).sub(new Vector2(RaceScreen.car.getPosition().x, RaceScreen.car.getPosition().z)).len2() > RaceScreen.track.cellSize * 40*40*RaceScreen.track.cellSize) {
				level = 2;
			}
			// The chosen cascade's matrix and texture are set on every draw, not only when the
			// material changes, because the level depends on where each object is.
			program.setUniformMatrix(shadowTransLoc, (level == 1 ? ShadowRenderer.getNearShadowCamera() : 
				(level == 2 ? ShadowRenderer.getMidShadowCamera() : ShadowRenderer.getFarShadowCamera())).combined);
			bindTexture(level == 1 ? TrackBuilder.shadowTextureA
					: (level == 2 ? TrackBuilder.shadowTextureB
							: TrackBuilder.shadowTextureC));
			program.setUniformi(shadowTexLoc, boundTextures.indexOf(level == 1 ? TrackBuilder.shadowTextureA
							: (level == 2 ? TrackBuilder.shadowTextureB
									: TrackBuilder.shadowTextureC)) + 1);

		}
		// Consecutive draws of the same mesh skip unbind and bind, so the attribute pointers set
		// for the first draw are reused.
		if (mesh != renderable.meshPart.mesh) {
			if (mesh != null) {
				mesh.unbind(program, attributeLocations.items);
			}
			mesh = renderable.meshPart.mesh;
			mesh.bind(program, getAttributeLocations(renderable));
		} else {
			skipCount++;
		}
		renderCount++;
		// autoBind is false because the mesh was already bound above with this program's attribute
		// locations.
		renderable.meshPart.mesh.render(program, renderable.meshPart.primitiveType,
				renderable.meshPart.offset, renderable.meshPart.size, false);
	}

	@Override
	public final void end() {
		if (mesh != null) {
			mesh.unbind(program, attributeLocations.items);
			mesh = null;
		}
		lastMaterial = null;
		program.end();
		if (directBinding)
			boundTextures.clear();
	}

	@Override
	public final void dispose() {
		program.dispose();
	}

	/**
	 * Uniform locations filled in init; the shadow, lighting and fog locations are looked up only
	 * when their flags are set and otherwise stay 0.
	 */
	int projTransLoc, worldTransLoc, diffuseTexLoc, colorLoc, shadowTexLoc, shadowTransLoc;
	int colorLightLoc, directionLoc, ambientLoc, normalMatrixLoc;
	int camPosLoc;
}
