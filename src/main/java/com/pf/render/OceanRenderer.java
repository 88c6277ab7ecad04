/*
 * Renders water surfaces with a shader whose variant is chosen at init by the static simpleMode,
 * lightingEnabled and fogEnabled flags, each adding defines to both sources. begin sets the camera
 * matrices, plus the normal matrix when lit and the camera position when fogged. render sends
 * light, colour and a time value only when the material changes, then binds the mesh if it differs
 * from the last one and draws. end unbinds the mesh, forgets the material, and empties
 * boundTextures when directBinding is set.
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
import com.badlogic.gdx.graphics.g3d.environment.DirectionalLight;
import com.badlogic.gdx.graphics.g3d.utils.RenderContext;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.GdxRuntimeException;

import java.util.Date;

public final class OceanRenderer extends BaseShader implements Shader {
	public static int reusedCount = 0;
	public static int renderCalls = 0;
	public static boolean lightingEnabled = true;
	public static boolean simpleMode = false;

	/**
	 * Static, so every OceanRenderer shares it; end() resets it to null.
	 */
	private static Material lastMaterial;

	int worldTransLoc;
	int projTransLoc;
	int colorLoc;
	int tempoLoc;

	int normalMatrixLoc;

	int colorLightLoc;
	int directionLightLoc;
	int ambientLoc;

	int camPosLoc;

	Mesh currentMesh;

	Camera camera;
	RenderContext renderContext;

	@Override
	public void init() {
		String prefix = "";
		if (simpleMode)
			prefix += "#define simple = 1;\n";
		if (lightingEnabled)
			prefix += "#define luce = 1;\n";
		if (fogEnabled) {
			prefix += "#define darken =  1;\n";
			prefix += "#define FOG_COLOR 0,0,0,1\n";
		}

		String vert = Gdx.files.internal("shaders/ocean-vert.glsl").readString();
		String frag = Gdx.files.internal("shaders/ocean-frag.glsl").readString();

		program = new ShaderProgram(prefix + vert, prefix + frag);
		if (!program.isCompiled())
			throw new GdxRuntimeException(program.getLog());

		projTransLoc = program.getUniformLocation("u_projTrans");
		worldTransLoc = program.getUniformLocation("u_worldTrans");
		colorLoc = program.getUniformLocation("u_color");
		tempoLoc = program.getUniformLocation("tempo");

		// These locations are fetched only for the lit variant, and begin and render test the same
		// flag before using them, so lightingEnabled must not change between init and drawing.
		if (lightingEnabled)
			normalMatrixLoc = program.getUniformLocation("u_NormalMatrix");
		if (lightingEnabled)
			colorLightLoc = program.getUniformLocation("colorL");
		if (lightingEnabled)
			directionLightLoc = program.getUniformLocation("directionL");
		if (lightingEnabled)
			ambientLoc = program.getUniformLocation("ambient");
		if (fogEnabled)
			camPosLoc = program.getUniformLocation("camPos");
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
		if(lightingEnabled)
			program.setUniformMatrix(normalMatrixLoc, camera.projection.cpy().tra().inv());
		if(fogEnabled)
			program.setUniformf(camPosLoc, camera.position);


		renderContext.setDepthTest(GL20.GL_LESS);
		renderContext.setCullFace(GL20.GL_BACK);
	}

	@Override
	public void render(Renderable renderable) {
		program.setUniformMatrix(worldTransLoc, renderable.worldTransform);

		if (lastMaterial != renderable.material) {
			lastMaterial = renderable.material;

			if (lightingEnabled) {
				// Only the first directional light is used, so the environment must hold at least
				// one. It must also carry an AmbientLight attribute, which this block and the
				// colour line below read without a null check.
				Array<DirectionalLight> lights = directionalLights(renderable.environment);

				program.setUniformf(colorLightLoc, lights.get(0).color.r, lights.get(0).color.g, lights.get(0).color.b);
				// The direction is normalised on a copy, so the light's stored vector keeps its
				// length.
				program.setUniformf(directionLightLoc, lights.get(0).direction.cpy().nor());

				ColorAttribute colorAttribute = (ColorAttribute)renderable.environment.get(ColorAttribute.AmbientLight);

				program.setUniformf(ambientLoc, colorAttribute.color.r, colorAttribute.color.g, colorAttribute.color.b, 1);
			}


			// The base colour is the ambient light scaled by 1.5 on a copy, with alpha fixed at 1;
			// an ambient of (0.4, 0.4, 0.4) becomes (0.6, 0.6, 0.6).
			Color color = ((ColorAttribute)renderable.environment.get(ColorAttribute.AmbientLight)).color.cpy().mul(1.5f);
			program.setUniformf(colorLoc, color.r, color.g, color.b, 1f);

			// Milliseconds since the epoch modulo 1,000,000 wrap every 1000 seconds and stay below
			// 2^24, so the float uniform holds them exactly. The value is refreshed only on a
			// material change, which happens at least once per pass because end clears
			// lastMaterial.
			program.setUniformf(tempoLoc, new Date().getTime() % 1000000);
		}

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
		lastMaterial = null;
		program.end();
		if (directBinding)
			boundTextures.clear();
	}

	@Override
	public void dispose() {
		program.dispose();
	}
}
