/*
 * Renders the shadow-map depth pass for one of three cascades chosen by the static cascadeIndex: 1
 * uses shadowCenterA, 2 uses shadowCenterB, and any other value uses shadowCenterC. Unless
 * overrideCamera is set, begin builds a new orthographic camera over that center and stores it in
 * the near, mid or far slot. The static getters hand these cameras to TerrainRenderer for its
 * shadow lookup. render sends per-object transforms and, only when diffuseEnabled, a diffuse
 * texture and discard value; init also reads diffuseEnabled, so the flag must be set before init.
 */
package com.pf.render;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g3d.Attribute;
import com.badlogic.gdx.graphics.g3d.Material;
import com.badlogic.gdx.graphics.g3d.Renderable;
import com.badlogic.gdx.graphics.g3d.Shader;
import com.badlogic.gdx.graphics.g3d.attributes.TextureAttribute;
import com.badlogic.gdx.graphics.g3d.utils.RenderContext;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.pf.track.TrackBuilder;

import java.util.HashMap;
import java.util.Map;

public final class ShadowRenderer extends BaseShader implements Shader {
	/**
	 * Both counters are incremented on every render call that reaches them, and nothing in this
	 * class resets them.
	 */
	public static int reuseCount, drawCount;
	public static boolean diffuseEnabled = false;
	public static Map<Shader, Shader> shaderMap = new HashMap<>();

	/**
	 * When non-null, every getter returns this camera and begin neither builds nor stores a
	 * cascade camera.
	 */
	public static Camera overrideCamera = null;
	private static Camera nearShadowCamera, midShadowCamera, farShadowCamera;
	public static int cascadeIndex = 0;
	public static Camera getNearShadowCamera() {
		if (overrideCamera != null)
			return overrideCamera;
		return nearShadowCamera;
	}

	/**
	 * Falls back to the near camera while no mid camera exists, for example before any pass has
	 * run with cascadeIndex 2.
	 */
	public static Camera getMidShadowCamera() {
		if (overrideCamera != null)
			return overrideCamera;
		if (midShadowCamera == null)
			return nearShadowCamera;
		return midShadowCamera;
	}

	/**
	 * Uses the same fallback as the mid getter; the far slot fills from any cascadeIndex other
	 * than 1 or 2, including the default 0.
	 */
	public static Camera getFarShadowCamera() {
		if (overrideCamera != null)
			return overrideCamera;
		if (farShadowCamera == null)
			return nearShadowCamera;
		return farShadowCamera;
	}

	Camera camera;
	RenderContext renderContext;
	int projTransLoc;
	int worldTransLoc;
	int diffuseTexLoc;
	int notDiscardLoc;
	Mesh currentMesh;

	@Override
	public boolean canRender(final Renderable renderable) {
		return true;
	}

	@Override
	public void begin(final Camera camera, final RenderContext context) {
		this.camera = camera;
		this.renderContext = context;
		program.begin();
		if (overrideCamera == null) {
			// The camera covers a 5500 by 5500 area and sits 1750 above the chosen center. It
			// looks at a point 750 along x and 10 below that center, so its view direction is
			// (750, -1760, 0): mostly downward, tilted toward +x, with depth from 10 to 4800.
			Camera shadowCamera = new OrthographicCamera(5500, 5500);
			shadowCamera.position.set(cascadeIndex == 1 ? TrackBuilder.shadowCenterA.cpy()
					.add(0, 1750, 0) : cascadeIndex == 2 ? TrackBuilder.shadowCenterB.cpy().add(0, 1750, 0) : TrackBuilder.shadowCenterC.cpy().add(0, 1750, 0));
			shadowCamera.far = 4800;
			shadowCamera.near = 10f;
			shadowCamera.up.set(new Vector3(0, 1, 0));
			shadowCamera.lookAt(cascadeIndex == 1 ? TrackBuilder.shadowCenterA.cpy()
					.add(750, -10, 0) : cascadeIndex == 2 ? TrackBuilder.shadowCenterB.cpy().add(750, -10, 0) : TrackBuilder.shadowCenterC.cpy().add(750, -10, 0));
			shadowCamera.update();
			// A new camera object replaces the stored one on every begin, so the getters always
			// return the latest camera built for each cascade.
			if (cascadeIndex == 1)
				nearShadowCamera = shadowCamera;
			else if (cascadeIndex == 2)
				midShadowCamera = shadowCamera;
			else
				farShadowCamera = shadowCamera;
		}
		// With overrideCamera set, all three getters return it, so the cascade index no longer
		// changes the projection sent here.
		program.setUniformMatrix(projTransLoc,
				cascadeIndex == 1 ? getNearShadowCamera().combined : cascadeIndex == 2 ? getMidShadowCamera().combined : getFarShadowCamera().combined);

		// Set GL state
		context.setDepthTest(GL20.GL_LESS);
		context.setCullFace(GL20.GL_BACK);
	}

	@Override
	public void render(final Renderable renderable) {
		// Any exception from one renderable is printed and swallowed, and the pass carries on with
		// the next draw; lastMaterial or currentMesh may already have been updated by then.
		try {
			// Set transform
			program.setUniformMatrix(worldTransLoc, renderable.worldTransform);
			// Material uniforms are re-sent only when the material object changes. lastMaterial
			// is static and shared by every ShadowRenderer.
			if (diffuseEnabled && lastMaterial != renderable.material) {
				lastMaterial = renderable.material;

				// The material needs a Diffuse TextureAttribute; while diffuseEnabled is false
				// this whole block is skipped, so no texture or discard value is ever sent.
				final Texture tex = ((TextureAttribute)renderable.material.get(TextureAttribute.Diffuse)).textureDescription.texture;
				bindTexture(tex);
				program.setUniformi(diffuseTexLoc, boundTextures.indexOf(tex) + 1);

				Attribute notDiscard = lastMaterial.get(NotDiscardShadowAttribute.TYPE);
				// A material without NotDiscardShadowAttribute sends 0 to u_notDiscard; otherwise
				// the attribute's own value is sent.
				if (notDiscard == null) {
					program.setUniformf(notDiscardLoc, 0f);
				} else {
					program.setUniformf(notDiscardLoc, ((NotDiscardShadowAttribute)notDiscard).value);
				}
			}

			// Apply mesh immediately?
			if (currentMesh != renderable.meshPart.mesh) {
				// The previous mesh gets unbind(...) before the next one gets bind(...). reuseCount counts
				// draws that kept the same mesh.
				if (currentMesh != null)
					currentMesh.unbind(program, attributeLocations.items);
				currentMesh = renderable.meshPart.mesh;
				currentMesh.bind(program, getAttributeLocations(renderable));
			} else {
				reuseCount++;
			}
			drawCount++;

			// Render
			renderable.meshPart.mesh.render(program, renderable.meshPart.primitiveType, renderable.meshPart.offset, renderable.meshPart.size, false);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void end() {
		if (currentMesh != null) {
			currentMesh.unbind(program, attributeLocations.items);
			currentMesh = null;
		}
		// Clearing the shared material before program.end makes the next pass re-send material
		// uniforms even for the same Material object.
		lastMaterial = null;
		program.end();
	}

	@Override
	public void dispose() {
		program.dispose();
	}

	@Override
	public void init() {
		String vert = Gdx.files.internal("shaders/shadow-vert.glsl").readString();
		String frag = Gdx.files.internal("shaders/shadow-frag.glsl").readString();
		String prefix = "";
		// render uses the diffuse uniforms only while diffuseEnabled is true, so the flag must
		// already be true here for their locations to be fetched below.
		if (diffuseEnabled)
			prefix += "#define detShadow = 1;\n";
		program = new ShaderProgram(prefix + vert, prefix + frag);
		if (!program.isCompiled())
			throw new GdxRuntimeException(program.getLog());

		projTransLoc = program.getUniformLocation("u_projTrans");
		worldTransLoc = program.getUniformLocation("u_worldTrans");
		if (diffuseEnabled) {
			diffuseTexLoc = program.getUniformLocation("u_diffuseTexture");
			notDiscardLoc = program.getUniformLocation("u_notDiscard");
		}
	}

	private static Material lastMaterial;

}
