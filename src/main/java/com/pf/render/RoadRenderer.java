/*
 * Draws the road surface with a shader built from static flags and the GPU's varying-vector limit,
 * falling back to a second pair of sources if the first does not compile. begin sets camera and
 * lighting uniforms and sends shadow-quad corners for the player's car and the five nearest other
 * cars. render sends textures and lighting when the material changes, picks a shadow cascade for
 * each renderable by its distance from the player's car, binds the mesh if needed and draws.
 * Shadow uniforms exist only when the instance was built with shadows enabled.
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
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.BufferUtils;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.pf.track.Car;
import com.pf.track.RaceScreen;
import com.pf.track.TrackBuilder;

import java.nio.IntBuffer;

public final class RoadRenderer extends BaseShader implements Shader {
	public static boolean lightingEnabled = false;

	public static boolean antialiasEnabled = true;
	public static float shadowBlend = 0;

	/**
	 * Set once the fallback sources have been used; nothing here clears it.
	 */
	public static boolean fallbackShaderUsed;

	int projTransLoc;
	int worldTransLoc;
	int shadowTransLoc;

	int normalMatrixLoc;

	int colorLightLoc;
	int directionLightLoc;
	int ambientLoc;
	int sunPointLoc;

	int shadowA1Loc;
	int shadowA2Loc;
	int shadowA3Loc;
	int shadowA4Loc;
	int shadowA5Loc;
	int shadowA6Loc;
	int shadowB1Loc;
	int shadowB2Loc;
	int shadowB3Loc;
	int shadowB4Loc;
	int shadowB5Loc;
	int shadowB6Loc;

	int diffuseTextureLoc;
	int signTextureLoc;
	int shadowTextureLoc;

	int camPosLoc;
	int simpleLoc;
	int shadowFadeLoc;

	/**
	 * Slots 1 to 5 hold the locations for the other cars' shadow quads; init fills them and the
	 * loop in begin indexes them by rank.
	 */
	int[] shadowALocs = new int[6];
	int[] shadowBLocs = new int[6];

	/**
	 * This remembered material belongs to the instance, not the class.
	 */
	private Material lastMaterial;

	Camera camera;
	RenderContext renderContext;
	Mesh currentMesh;
	private boolean shadowsEnabled = false;

	public RoadRenderer(boolean enableShadows) {
		this.shadowsEnabled = enableShadows;
	}

	@Override
	public void init() {
		// Only the first int is read, because GL writes the single limit value there.
		IntBuffer buf = BufferUtils.newIntBuffer(16);
		Gdx.gl.glGetIntegerv(GL20.GL_MAX_VARYING_VECTORS, buf);
		int maxVaryingVectors = buf.get(0);

		String vert = Gdx.files.internal("shaders/road_vertex.glsl").readString();
		String frag = Gdx.files.internal("shaders/road_fragment.glsl").readString();
		String prefix = "";
		if (lightingEnabled)
			prefix += "#define luce = 1;\n";
		if (shadowsEnabled)
			prefix += "#define shadow = 1;\n";
		if (antialiasEnabled)
			prefix += "#define u_antialias = 1;\n";
		// Devices reporting fewer than 16 varying vectors get an extra define in both sources.
		if (maxVaryingVectors < 16)
			prefix += "#define mali400 = 1;\n";
		if (fogEnabled) {
			prefix += "#define darken =  1;\n";
			prefix += "#define FOG_COLOR " + fogColor + "\n";
		}

		program = new ShaderProgram(prefix + vert, prefix + frag);

		// On failure the first program is disposed before the fallback is built with the same
		// prefix; if that also fails, the fallback's log is thrown.
		if (!program.isCompiled()) {
			fallbackShaderUsed = true;
			program.dispose();

			vert = Gdx.files.internal("shaders/road_vertex_fallback.glsl").readString();
			frag = Gdx.files.internal("shaders/road_fragment_fallback.glsl").readString();

			program = new ShaderProgram(prefix + vert, prefix + frag);
			if (!program.isCompiled()) {
				throw new GdxRuntimeException(program.getLog());
			}
		}

		
		projTransLoc = program.getUniformLocation("u_projTrans");
		if (shadowsEnabled)
			shadowTransLoc = program.getUniformLocation("u_shadowTrans");
		worldTransLoc = program.getUniformLocation("u_worldTrans");

		if (lightingEnabled)
			normalMatrixLoc = program.getUniformLocation("u_NormalMatrix");
		
		if (lightingEnabled)
			colorLightLoc = program.getUniformLocation("colorL");
		
		if (lightingEnabled)
			directionLightLoc = program.getUniformLocation("directionL");
		
		if (lightingEnabled)
			ambientLoc = program.getUniformLocation("ambient");
		if (lightingEnabled)
			sunPointLoc = program.getUniformLocation("sunPoint");

		diffuseTextureLoc = program.getUniformLocation("u_diffuseTexture");
		signTextureLoc = program.getUniformLocation("u_signTexture");
		if (shadowsEnabled)
			shadowTextureLoc = program.getUniformLocation("u_shadowTexture");
		if (shadowsEnabled)
			shadowFadeLoc = program.getUniformLocation("shadowFLevel");

		simpleLoc = program.getUniformLocation("u_simple");

		shadowA1Loc = program.getUniformLocation("u_pShadow1a");
		// Each chained assignment stores one location both in its own field and in the array slot
		// that begin indexes by car rank.
		shadowA2Loc = shadowALocs[1] = program.getUniformLocation("u_pShadow2a");
		shadowA3Loc = shadowALocs[2] = program.getUniformLocation("u_pShadow3a");
		shadowA4Loc = shadowALocs[3] = program.getUniformLocation("u_pShadow4a");
		shadowA5Loc = shadowALocs[4] = program.getUniformLocation("u_pShadow5a");
		shadowA6Loc = shadowALocs[5] = program.getUniformLocation("u_pShadow6a");
		shadowB1Loc = program.getUniformLocation("u_pShadow1b");
		shadowB2Loc = shadowBLocs[1] = program.getUniformLocation("u_pShadow2b");
		shadowB3Loc = shadowBLocs[2] = program.getUniformLocation("u_pShadow3b");
		shadowB4Loc = shadowBLocs[3] = program.getUniformLocation("u_pShadow4b");
		shadowB5Loc = shadowBLocs[4] = program.getUniformLocation("u_pShadow5b");
		shadowB6Loc = shadowBLocs[5] = program.getUniformLocation("u_pShadow6b");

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

		if (fogEnabled)
			program.setUniformf(camPosLoc, camera.position);

		if (lightingEnabled) {
			program.setUniformMatrix(normalMatrixLoc, camera.projection.cpy().tra().inv());
			Vector3 sunPoint = camera.position.cpy().add(50, 0, 50);
			program.setUniformf(sunPointLoc, sunPoint);

		}

		// GL_LEQUAL lets a fragment exactly at the stored depth pass, where the occlusion and
		// ocean renderers use GL_LESS.
		renderContext.setDepthTest(GL20.GL_LEQUAL);
		renderContext.setCullFace(GL20.GL_BACK);

		Vector3 carPos = RaceScreen.car.getPosition();
		// The shadow quad spans w = sizeScale × 6.5 × bodyLength, centred on the car along its
		// heading. A sizeScale of 4 and a factor of 1 give w = 26, so corners sit 13 units either
		// side.
		float w = RaceScreen.car.sizeScale * 6.5f * RaceScreen.car.bodyLength;
		Vector3 corner1 = carPos.cpy()
				.add(w / 2 * MathUtils.sinDeg(RaceScreen.car.orientation.x), 0, w / 2 * MathUtils.cosDeg(RaceScreen.car.orientation.x));
		Vector3 corner2 = carPos.cpy()
				.sub(w / 2 * MathUtils.sinDeg(RaceScreen.car.orientation.x), 0, w / 2 * MathUtils.cosDeg(RaceScreen.car.orientation.x));

		program.setUniformf(shadowA1Loc, corner1.x, corner1.y, corner1.z);
		program.setUniformf(shadowB1Loc, corner2.x, corner2.y, corner2.z);
		// setShadowCorners recomputes the same two corners for the player's car and also sends
		// shadowBlend.
		setShadowCorners(RaceScreen.car, shadowA1Loc, shadowB1Loc);

		// pick the next nearest cars, ordered by distance from the player's car
		float previousDistance = 0;
		// Each pass is a selection step over squared distances that takes the smallest one
		// strictly above the previous pick. With others at 25 and 100, pass 1 picks 25, pass 2
		// picks 100, and pass 3 finds none, so it keeps the player's car and MAX_VALUE, and every
		// later slot repeats the player's car. A car at distance 0 is never picked, and of two
		// cars at equal distance only one is picked.
		for (int i = 1; i < 6; i++) {
			Car closest = RaceScreen.car;
			float closestDistance = Float.MAX_VALUE;

			for (Car other : RaceScreen.track.activeObjects) {
				// Ordering by squared length gives the same order as by distance without a square
				// root.
				float dist = other.getPosition().sub(carPos).len2();
				if (dist > previousDistance && dist < closestDistance) {
					closest = other;
					closestDistance = dist;
				}
			}
			setShadowCorners(closest, shadowALocs[i], shadowBLocs[i]);
			previousDistance = closestDistance;
		}
	}

	@Override
	public void render(Renderable renderable) {
		program.setUniformMatrix(worldTransLoc, renderable.worldTransform);

		if (lastMaterial != renderable.material) {
			lastMaterial = renderable.material;

			if (lightingEnabled) {
				Array<DirectionalLight> lights = directionalLights(renderable.environment);

				program.setUniformf(colorLightLoc, lights.get(0).color.r, lights.get(0).color.g, lights.get(0).color.b);
				program.setUniformf(directionLightLoc, lights.get(0).direction.cpy().nor());

				ColorAttribute colorAttribute = (ColorAttribute)renderable.environment.get(ColorAttribute.AmbientLight);

				program.setUniformf(ambientLoc, colorAttribute.color.r, colorAttribute.color.g, colorAttribute.color.b, 1f);
			}

			// The material must carry both a Diffuse and a Bump texture attribute, read here
			// without null checks; the Bump texture feeds the sign sampler.
			Texture diffuseTexture = ((TextureAttribute)renderable.material.get(TextureAttribute.Diffuse)).textureDescription.texture;
			bindTexture(diffuseTexture);
			// The sampler gets the texture's position in boundTextures plus one, so index 0 maps
			// to unit 1.
			program.setUniformi(diffuseTextureLoc, boundTextures.indexOf(diffuseTexture) + 1);

			Texture signTexture = ((TextureAttribute)renderable.material.get(TextureAttribute.Bump)).textureDescription.texture;
			bindTexture(signTexture);
			program.setUniformi(signTextureLoc, boundTextures.indexOf(signTexture) + 1);

			boolean simple = lastMaterial.has(SimpleAttribute.TYPE);
			program.setUniformf(simpleLoc, simple ? 1f : 0f);
		}

		// This runs per renderable, not per material, because the cascade depends on each
		// renderable's own position.
		if (shadowsEnabled && ShadowRenderer.getNearShadowCamera() != null) {
			// userData is cast to ShaderInput, so any other non-null type throws here; a null
			// falls to the near cascade.
			ShaderInput input = (ShaderInput)renderable.userData;

			// choose the shadow cascade by distance from the player's car
			int cascade;
			// The threshold is (cellSize·95)²; with cellSize 2 that is 36100, and the 52 band
			// gives 10816. Renderables with no ShaderInput or position always use the near
			// cascade. A band is only used when shadowCascades allows it.
			if (TrackBuilder.shadowCascades > 2 && input != null && input.position != null
					&& new Vector2(input.position.x, input.position.z)
							.sub(new Vector2(RaceScreen.car.getPosition().x, RaceScreen.car.getPosition().z))
							.len2() > RaceScreen.track.cellSize * 95 * 95 * RaceScreen.track.cellSize)
				cascade = 3;
			else if (TrackBuilder.shadowCascades > 1 && input != null && input.position != null
					&& new Vector2(input.position.x, input.position.z)
							.sub(new Vector2(RaceScreen.car.getPosition().x, RaceScreen.car.getPosition().z))
							.len2() > RaceScreen.track.cellSize * 52 * 52 * RaceScreen.track.cellSize)
				cascade = 2;
			else
				cascade = 1;

			// The same cascade number picks both the shadow matrix and its texture: 1 pairs the
			// near camera with shadowTextureA, 2 the mid camera with B, and 3 the far camera with
			// C.
			program.setUniformMatrix(shadowTransLoc, cascade == 1 ? ShadowRenderer.getNearShadowCamera().combined
					: cascade == 2 ? ShadowRenderer.getMidShadowCamera().combined : ShadowRenderer.getFarShadowCamera().combined);
			bindTexture(cascade == 1 ? TrackBuilder.shadowTextureA
					: cascade == 2 ? TrackBuilder.shadowTextureB : TrackBuilder.shadowTextureC);
			program.setUniformi(shadowTextureLoc,
					boundTextures.indexOf(cascade == 1 ? TrackBuilder.shadowTextureA
							: cascade == 2 ? TrackBuilder.shadowTextureB : TrackBuilder.shadowTextureC) + 1);
		}

		// The previous mesh is unbound before the new one is bound; unlike the other renderers, no
		// reuse counter is kept here.
		if (currentMesh != renderable.meshPart.mesh) {
			if (currentMesh != null)
				currentMesh.unbind(program, attributeLocations.items);
			currentMesh = renderable.meshPart.mesh;
			currentMesh.bind(program, getAttributeLocations(renderable));
		}
		renderable.meshPart.mesh.render(program, renderable.meshPart.primitiveType, renderable.meshPart.offset, renderable.meshPart.size, false);
	}

	/**
	 * Places a quad's two corners w/2 either side of the car along its heading, the vector (sin θ,
	 * 0, cos θ) for θ = orientation.x in degrees, at the car's own height. At θ = 0 the corners
	 * are carPos ± (0, 0, w/2); at θ = 90 they lie along x instead.
	 */
	private void setShadowCorners(Car car, int locA, int locB) {
		Vector3 carPos = car.getPosition();
		float w = car.sizeScale * 6.5f * car.bodyLength;

		Vector3 corner1 = carPos.cpy()
				.add(w / 2 * MathUtils.sinDeg(car.orientation.x), 0, w / 2 * MathUtils.cosDeg(car.orientation.x));
		Vector3 corner2 = carPos.cpy()
				.sub(w / 2 * MathUtils.sinDeg(car.orientation.x), 0, w / 2 * MathUtils.cosDeg(car.orientation.x));

		program.setUniformf(locA, corner1.x, corner1.y, corner1.z);
		program.setUniformf(locB, corner2.x, corner2.y, corner2.z);

		// The fade level is a single uniform, so all six calls in begin send the same shadowBlend.
		if (shadowsEnabled)
			program.setUniformf(shadowFadeLoc, shadowBlend);
	}

	@Override
	public void end() {
		if (currentMesh != null)
			currentMesh.unbind(program, attributeLocations.items);
		currentMesh = null;
		program.end();
		// Clearing lastMaterial makes the next pass resend its textures even if its first material
		// matches this pass's last one.
		lastMaterial = null;
		if (directBinding)
			boundTextures.clear();
	}

	@Override
	public void dispose() {
		program.dispose();
	}
}
