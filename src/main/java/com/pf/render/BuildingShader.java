/*
 * Draws textured renderables with an optional material color, optional fog, an optional
 * directional light, and the near shadow cascade only. init puts fog defines ahead of both
 * sources, compiles them and looks up uniform locations. begin binds the near shadow map once for
 * the pass and sets camera, depth, cull and stencil state. render uploads the world transform for
 * each draw and the color, texture and light uniforms when the material changes, and rebinds the
 * mesh only when it changes. end unbinds the mesh and resets the material cache.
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
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.pf.track.TrackBuilder;
import com.pf.track.RaceScreen;

public final class BuildingShader extends BaseShader implements Shader {
	/**
	 * Here true keeps back-face culling and false turns culling off for cullMode values other than
	 * 0, 1 and 3.
	 */
	public static boolean cullFlag = true;
	public int cullMode = 4;
	/**
	 * Static, so it is shared by every BuildingShader. It must be set before init and left
	 * unchanged afterwards, because the light uniform locations are looked up only while it is
	 * true.
	 */
	public static boolean lighting = false;
	public boolean shadows = false;

	public static int skipCount;
	public static int renderCount;

	public BuildingShader(boolean shadows) {
		this.shadows = shadows;
	}

	@Override
	public final void init() {
		final String vert = Gdx.files.internal("shaders/building-vert.glsl")
				.readString();
		final String frag = Gdx.files.internal("shaders/building-frag.glsl")
				.readString();
		
		String def="";
		if(fogEnabled) {
			def += "#define darken =  1;\n";
			// Uses fogColorAlt rather than the fogColor that BasicShader uses.
			def += "#define FOG_COLOR "+fogColorAlt+"\n";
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

		// The shadow matrix and texture are set once per pass from the near cascade and are left
		// out when no near shadow camera exists yet.
		if (shadows){
			if(ShadowRenderer.getNearShadowCamera()!=null){
			program.setUniformMatrix(shadowTransLoc, ShadowRenderer.getNearShadowCamera().combined);
			bindTexture(TrackBuilder.shadowTextureA);
			program.setUniformi(shadowTexLoc, boundTextures.indexOf(TrackBuilder.shadowTextureA) + 1);
			}
		}
		program.setUniformMatrix(projTransLoc, camera.combined);
		if(fogEnabled) program.setUniformf(camPosLoc, this.camera.position);
		if (lighting)
			program.setUniformMatrix(this.normalMatrixLoc, this.camera.projection.cpy().tra().inv());
		context.setDepthTest(GL20.GL_LESS);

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
			// The test is inverted relative to BasicShader: here cullFlag true means cull back
			// faces.
			context.setCullFace(!cullFlag? GL20.GL_NONE : GL20.GL_BACK);
		}
	}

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
			Color color;
			// A material without ColorAttribute.Diffuse is drawn untinted white.
			if(lastMaterial.get(ColorAttribute.Diffuse)==null) color = new Color(1,1,1,1);
			else color = ((ColorAttribute) lastMaterial.get(ColorAttribute.Diffuse)).color;
			 
			// Alpha is always 1, whatever the alpha of the material color.
			program.setUniformf(colorLoc, color.r, color.g, color.b, 1);
			
			// renderable.material must carry a diffuse TextureAttribute.Diffuse entry.
			TextureAttribute diffuse = ((TextureAttribute) renderable.material.get(TextureAttribute.Diffuse));
			Texture textura = diffuse.textureDescription.texture;
			bindTexture(textura);
			program.setUniformi(diffuseTexLoc, boundTextures.indexOf(textura) + 1);			
			// With lighting on, RaceScreen.environment must hold at least one directional light
			// and an ambient ColorAttribute, because only light 0 is read and neither lookup is
			// null-checked.
			if(lighting){
				Array<DirectionalLight> lightList = directionalLights(RaceScreen.environment);				
				program.setUniformf(colorLightLoc, lightList.get(0).color.r,lightList.get(0).color.g,lightList.get(0).color.b);
				program.setUniformf(directionLoc, lightList.get(0).direction.cpy().nor());

				ColorAttribute ambient = (ColorAttribute) RaceScreen.environment.get(ColorAttribute.AmbientLight);
				program.setUniformf(ambientLoc, ambient.color.r, ambient.color.g, ambient.color.b, 1f);				
			}
		}
		// Consecutive draws of the same mesh skip unbind and bind; skipCount counts those draws.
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
		renderable.meshPart.mesh.render(program, renderable.meshPart.primitiveType,
				renderable.meshPart.offset, renderable.meshPart.size, false);
	}

	@Override
	public final void end() {
		if (mesh != null) {
			mesh.unbind(program, attributeLocations.items);
			mesh = null;
		}
		// Clearing lastMaterial makes the next pass upload color and texture again even if its
		// first material is the same one.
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
