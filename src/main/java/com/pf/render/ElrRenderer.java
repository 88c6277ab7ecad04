/*
 * Implements a libGDX Shader that draws renderables carrying a diffuse texture with the elr GLSL
 * pair. It sends directional and point lights, an ambient cubemap, material colors, shininess and
 * an optional specular texture as uniforms. init() compiles the program and looks up each uniform
 * location, plus the offsets used to address light array elements. begin() binds the program and
 * sets the view-projection, depth and cull state. render() runs once per renderable and uploads
 * only what changed since the previous one, and end() unbinds the last mesh and resets the change
 * trackers, so each pass must be begin, any number of render calls, then end.
 */
package com.pf.render;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g3d.Environment;
import com.badlogic.gdx.graphics.g3d.Material;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;

/**
 * Draws with the elr shader pair. Environment and material uniforms are cached by reference and
 * re-sent only when the renderable's environment or material changes, so editing a cached object in place
 * reaches the shader only after end() clears the caches.
 */
public final class ElrRenderer extends BaseShader implements com.badlogic.gdx.graphics.g3d.Shader
{
	/**
	 * Static, so draws from all ElrRenderer instances add into the same two totals, and nothing in
	 * this class resets them; renderCount rises by one on each render() call.
	 */
	public static int sameMeshCount = 0;
	public static int renderCount = 0;

	/**
	 * Each ElrRenderer keeps its own caches, as each has its own program; end() sets them back to
	 * null.
	 */
	private Material lastMaterial = null;
	private Environment lastEnvironment = null;

	/**
	 * The offset and stride fields here are filled in init() from differences between locations;
	 * the *Loc fields hold the plain locations of the first two array elements.
	 */
	int pointPositionOffset, pointIntensityOffset, pointLightStride, dirColorLoc, dirDirectionLoc, dirLight1ColorLoc, pointLight0ColorLoc, pointPositionLoc, pointIntensityLoc, pointLight1ColorLoc;

	/**
	 * The mesh currently bound to the program, compared by reference in render() to skip
	 * rebinding; it is null between passes.
	 */
	com.badlogic.gdx.graphics.Mesh lastMesh;

	/**
	 * Must be assigned before any material with a specular TextureAttribute is rendered, because
	 * its color texture is read there without a null check.
	 */
	public com.badlogic.gdx.graphics.glutils.FrameBuffer specularBuffer;
	/**
	 * When true, each material change also sets the depth test: GL_LESS for opaque materials and
	 * off for blended ones. When false, the depth test stays as begin() left it.
	 */
	public boolean toggleDepthTest = false;

	/**
	 * Stored by begin(); render() reads the camera position from it and changes blending, culling
	 * and depth through the render context.
	 */
	com.badlogic.gdx.graphics.Camera camera;

	com.badlogic.gdx.graphics.g3d.utils.RenderContext renderContext;

	int projTransLoc, worldTransLoc, diffuseColorLoc, numDirLightsLoc, numPointLightsLoc, diffuseTextureLoc, lightDiffuseLoc, specularFlagLoc, shininessLoc, specularColorLoc, cameraPositionLoc, ambientCubemapFlagLoc, ambientCubemapLoc;
	int specularTextureFlagLoc, specularTextureLoc, noiseSpecLoc;
	/**
	 * These are offsets from u_dirLights[0].color and u_pointLights[0].color, and the strides
	 * between array elements; a field of element i sits at base + offset + i * stride.
	 */
	int dirBaseOffset, dirColorStride, dirDirectionOffset, dirLightStride, pointBaseOffset, pointColorStride;

	/**
	 * Moving the camera between render() calls in the same pass is not picked up, because the
	 * first call sets this flag and only end() clears it.
	 */
	private boolean cameraPositionSet;

	/**
	 * camera.combined is sent once for the whole pass. The depth test and back-face culling set
	 * here hold until a material change in render() overrides them.
	 */
	@Override
	public void begin(final com.badlogic.gdx.graphics.Camera camera, final com.badlogic.gdx.graphics.g3d.utils.RenderContext renderContext)
	{
		this.camera = camera;
		this.renderContext = renderContext;
		program.begin();
		program.setUniformMatrix(projTransLoc, camera.combined);
		renderContext.setDepthTest(GL20.GL_LESS);
		renderContext.setCullFace(GL20.GL_BACK);
	}

	/**
	 * The test matches render(), which reads the diffuse TextureAttribute without a null check; a
	 * renderable lacking one must go to another shader.
	 */
	@Override
	public boolean canRender(final com.badlogic.gdx.graphics.g3d.Renderable renderable)
	{
		return renderable.material.has(com.badlogic.gdx.graphics.g3d.attributes.TextureAttribute.Diffuse);
	}

	/**
	 * Throws GdxRuntimeException with the compiler log if the program fails to build. It must run
	 * before begin(), since every location and offset used later is read here.
	 */
	@Override
	public void init()
	{
		final String vertex = com.badlogic.gdx.Gdx.files.internal(
			"shaders/elrvertex.glsl").readString();
		final String fragment = com.badlogic.gdx.Gdx.files.internal(
			"shaders/elrfragment.glsl").readString();

		program = new com.badlogic.gdx.graphics.glutils.ShaderProgram(vertex,
			fragment);
		if (!program.isCompiled())
		{
			throw new com.badlogic.gdx.utils.GdxRuntimeException(program.getLog());
		}
		projTransLoc = program.getUniformLocation("u_projTrans");
		worldTransLoc = program.getUniformLocation("u_worldTrans");
		diffuseColorLoc = program.getUniformLocation("u_diffuseColor");
		numDirLightsLoc = program.getUniformLocation("numDirectionalLights");
		numPointLightsLoc = program.getUniformLocation("numPointLights");
		diffuseTextureLoc = program.getUniformLocation("u_diffuseTexture");
		lightDiffuseLoc = program.getUniformLocation("u_lightDiffuse");
		specularFlagLoc = program.getUniformLocation("specularFlag");
		shininessLoc = program.getUniformLocation("u_shininess");
		specularColorLoc = program.getUniformLocation("u_specularColor");
		cameraPositionLoc = program.getUniformLocation("u_cameraPosition");
		ambientCubemapFlagLoc = program.getUniformLocation("ambientCubemapFlag");
		ambientCubemapLoc = program.getUniformLocation("u_ambientCubemap");
		specularTextureFlagLoc = program.getUniformLocation("u_specularFlag");
		specularTextureLoc = program.getUniformLocation("u_specularTexture");
		noiseSpecLoc = program.getUniformLocation("u_noiseSpec");

		dirColorLoc = program.getUniformLocation("u_dirLights[0].color");
		dirDirectionLoc = program.getUniformLocation("u_dirLights[0].direction");

		dirLight1ColorLoc = program.getUniformLocation("u_dirLights[1].color");
		pointLight0ColorLoc = program.getUniformLocation("u_pointLights[0].color");
		pointPositionLoc = program.getUniformLocation("u_pointLights[0].position");
		pointIntensityLoc = program.getUniformLocation("u_pointLights[0].intensity");
		pointLight1ColorLoc = program.getUniformLocation("u_pointLights[1].color");

		// With pedantic set to false, fetchUniformLocation returns -1 for a uniform the program
		// lacks instead of throwing.
		dirBaseOffset = program.fetchUniformLocation("u_dirLights[0].color", false);
		// This subtracts a location from itself, so dirColorStride is 0 and a light's color lands
		// at dirBaseOffset + i * dirLightStride; pointColorStride works the same way.
		dirColorStride = program.fetchUniformLocation("u_dirLights[0].color", false) - dirBaseOffset;
		dirDirectionOffset = program.fetchUniformLocation("u_dirLights[0].direction", false)
			- dirBaseOffset;
		// Example: if u_dirLights[0].color is at 5, [0].direction at 6 and [1].color at 7, the
		// direction offset is 1 and the stride 2, so light 1's direction is written at 5 + 1 + 2 =
		// 8.
		dirLightStride = program.fetchUniformLocation("u_dirLights[1].color", false) - dirBaseOffset;
		pointBaseOffset = program.fetchUniformLocation("u_pointLights[0].color", false);
		pointColorStride = program.fetchUniformLocation("u_pointLights[0].color", false) - pointBaseOffset;
		pointPositionOffset = program.fetchUniformLocation("u_pointLights[0].position", false)
			- pointBaseOffset;
		// If the program has no u_pointLights[0].intensity, the -1 location minus a non-negative
		// base gives a negative offset, and render() reads that as no intensity uniform.
		pointIntensityOffset = program.fetchUniformLocation("u_pointLights[0].intensity", false)
			- pointBaseOffset;
		pointLightStride = program.fetchUniformLocation("u_pointLights[1].color", false) - pointBaseOffset;
	}

	/**
	 * The world transform goes up on every call. After it come the camera position, environment
	 * lights, material uniforms and GL state, and the mesh binding, each only when its tracker
	 * shows a change.
	 */
	@Override
	public void render(final com.badlogic.gdx.graphics.g3d.Renderable renderable)
	{
		program.setUniformMatrix(worldTransLoc, renderable.worldTransform);

		// The camera position is uploaded once per begin/end pass
		if (!cameraPositionSet)
		{
			cameraPositionSet = true;
			program.setUniformf(cameraPositionLoc,
				camera.position.x,
				camera.position.y,
				camera.position.z);
		}

		// The comparison is by reference, so two distinct Environment objects with equal lights
		// still cause a full re-upload.
		if (lastEnvironment != renderable.environment)
		{
			lastEnvironment = renderable.environment;
			final Environment env = renderable.environment;

			final Array<com.badlogic.gdx.graphics.g3d.environment.DirectionalLight> dirLights = directionalLights(env);
			final Array<com.badlogic.gdx.graphics.g3d.environment.PointLight> pointLights = pointLights(env);

			final com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute lightDiffuse = (com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute) renderable.environment
				.get(com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute.Diffuse);

			// Without a diffuse ColorAttribute on the environment, u_lightDiffuse falls back to
			// mid grey (0.5, 0.5, 0.5).
			if (lightDiffuse == null)
			{
				program.setUniformf(lightDiffuseLoc, 0.5f, 0.5f, 0.5f);
			}
			else
			{
				program.setUniformf(lightDiffuseLoc, lightDiffuse.color.r, lightDiffuse.color.g, lightDiffuse.color.b);
			}

			// The counts are sent as floats. Only the first size elements of each array are
			// written, so elements past the count keep whatever an earlier environment left.
			program.setUniformf(numDirLightsLoc, dirLights.size);
			for (int i = 0; i < dirLights.size; i++)
			{
				program.setUniformf(dirBaseOffset + dirColorStride
					+ (i * dirLightStride),
					dirLights.get(i).color.r,
					dirLights.get(i).color.g,
					dirLights.get(i).color.b);
				program.setUniformf(dirBaseOffset + dirDirectionOffset
					+ (i * dirLightStride),
					dirLights.get(i).direction);
			}

			program.setUniformf(numPointLightsLoc, pointLights.size);
			for (int i = 0; i < pointLights.size; i++)
			{
				program.setUniformf(pointBaseOffset + pointColorStride
					+ (i * pointLightStride),
					pointLights.get(i).color.r,
					pointLights.get(i).color.g,
					pointLights.get(i).color.b);
				program.setUniformf(pointBaseOffset + pointPositionOffset
					+ (i * pointLightStride),
					pointLights.get(i).position);
				if (pointIntensityOffset >= 0)
				{
					program.setUniformf(pointBaseOffset + pointIntensityOffset
						+ (i * pointLightStride),
						pointLights.get(i).intensity);
				}
			}

			// With an ambient light, every face of a new AmbientCubemap gets that color, clamped
			// to 0..1, and the faces are sent as the u_ambientCubemap vec3 array; for example,
			// (1.2, 0.5, 0.3) becomes (1, 0.5, 0.3). Without one, only the flag is cleared.
			if (renderable.environment.has(com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute.AmbientLight))
			{

				final Vector3 translation = new Vector3();
				renderable.worldTransform.getTranslation(translation);
				program.setUniformf(ambientCubemapFlagLoc, 1.0f);
				final com.badlogic.gdx.graphics.g3d.environment.AmbientCubemap envCube = new com.badlogic.gdx.graphics.g3d.environment.AmbientCubemap();
				envCube
					.set(((com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute) renderable.environment
						.get(com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute.AmbientLight)).color);
				envCube.clamp();
				program.setUniform3fv(ambientCubemapLoc, envCube.data, 0, envCube.data.length);
			}
			else
			{
				program.setUniformf(ambientCubemapFlagLoc, 0.0f);
			}
		}

		// Material uniforms are only uploaded when the material changes
		if (lastMaterial != renderable.material)
		{
			lastMaterial = renderable.material;

			Color diffuseColor = Color.WHITE;
			if (renderable.material.get(com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute.Diffuse) != null)
			{
				diffuseColor = ((com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute) renderable.material
					.get(com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute.Diffuse)).color;
			}

			program.setUniformf(diffuseColorLoc, diffuseColor.r, diffuseColor.g, diffuseColor.b);

			final com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute diffuseAttribute = (com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute) renderable.material
				.get(com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute.Diffuse);
			if (diffuseAttribute == null)
			{
				program.setUniformf(diffuseColorLoc, 1.0f, 1.0f, 1.0f);
			}
			else
			{
				program.setUniformf(diffuseColorLoc, diffuseAttribute.color.r, diffuseAttribute.color.g, diffuseAttribute.color.b);
			}

			// canRender takes only materials that carry this texture attribute.
			final Texture diffuseTexture = ((com.badlogic.gdx.graphics.g3d.attributes.TextureAttribute) renderable.material
				.get(com.badlogic.gdx.graphics.g3d.attributes.TextureAttribute.Diffuse)).textureDescription.texture;
			bindTexture(diffuseTexture);
			// The sampler uniform is the texture's position in boundTextures plus one.
			program.setUniformi(diffuseTextureLoc, boundTextures.indexOf(diffuseTexture) + 1);

			// spec becomes 1 only when the material has a Specular ColorAttribute, and it drives
			// both specularFlag and u_noiseSpec; otherwise u_specularColor is zeroed.
			float spec = 0.0f;
			final com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute specularAttribute = (com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute) renderable.material
				.get(com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute.Specular);
			if (specularAttribute != null)
			{
				program.setUniformf(specularColorLoc,
					specularAttribute.color.r, specularAttribute.color.g, specularAttribute.color.b);
				spec = 1.0f;
			}
			else
			{
				program.setUniformf(specularColorLoc, 0.0f, 0.0f, 0.0f);
			}

			if (renderable.material.has(com.badlogic.gdx.graphics.g3d.attributes.FloatAttribute.Shininess))
			{
				program.setUniformf(shininessLoc,
					((com.badlogic.gdx.graphics.g3d.attributes.FloatAttribute) renderable.material
						.get(com.badlogic.gdx.graphics.g3d.attributes.FloatAttribute.Shininess)).value);
			}
			else
			{
				// This is the default exponent used when the material has no Shininess attribute.
				program.setUniformf(shininessLoc, 20.0f);
			}
			program.setUniformf(specularFlagLoc, spec);
			program.setUniformf(noiseSpecLoc, spec);

			// The GL state changes below happen only on a material change, so they stay in force
			// for each following renderable that shares the material. Opaque materials draw with
			// no face culling, overriding begin()'s back-face culling.
			if (!renderable.material.has(com.badlogic.gdx.graphics.g3d.attributes.BlendingAttribute.Type))
			{
				// No blending attribute: opaque

				renderContext.setBlending(false, GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);

				renderContext.setCullFace(GL20.GL_NONE);

				if (toggleDepthTest)
				{
					renderContext.setDepthTest(GL20.GL_LESS);
				}
			}
			else
			{
				// Blending attribute present

				final com.badlogic.gdx.graphics.g3d.attributes.BlendingAttribute blending = ((com.badlogic.gdx.graphics.g3d.attributes.BlendingAttribute) renderable.material
					.get(com.badlogic.gdx.graphics.g3d.attributes.BlendingAttribute.Type));
				renderContext.setBlending(true, blending.sourceFunction,
					blending.destFunction);

				renderContext.setCullFace(GL20.GL_BACK);

				if (toggleDepthTest)
				{
					// RenderContext.setDepthTest(0) turns depth testing off.
					renderContext.setDepthTest(0);
				}
			}

			if (renderable.material
				.has(com.badlogic.gdx.graphics.g3d.attributes.TextureAttribute.Specular))
			{
				// The specular source is bound on texture unit 7
				specularBuffer.getColorBufferTexture().bind(7);

				// The texture is bound straight to unit 7 with Texture.bind rather than through
				// bindTexture, so boundTextures holds no entry for it.
				program.setUniformi(specularTextureLoc, 7);
				program.setUniformf(specularTextureFlagLoc, 1.0f);

			}
			else
			{
				program.setUniformf(specularTextureFlagLoc, 0.0f);
			}
		}

		// When the mesh changes, the previous one gets its unbind call before the new one gets its bind
		// call. end() makes the same unbind call so none is left pending.
		if (lastMesh != renderable.meshPart.mesh)
		{
			if (lastMesh != null)
			{
				lastMesh.unbind(program,
					attributeLocations.items);
			}

			lastMesh = renderable.meshPart.mesh;
			lastMesh.bind(program,
				getAttributeLocations(renderable));
		}
		else
		{
			// Counts draws that reuse the previous renderable.meshPart.mesh.
			sameMeshCount++;
		}

		renderCount++;
		// With autoBind false, the draw relies on the mesh bound above staying bound, and end()
		// does the final unbind.
		renderable.meshPart.mesh.render(program,
			renderable.meshPart.primitiveType, renderable.meshPart.offset, renderable.meshPart.size, false);
	}

	/**
	 * Clearing the three trackers makes the next pass re-send the camera position, environment and
	 * material even if the same objects come back.
	 */
	@Override
	public void end()
	{
		if (lastMesh != null)
		{
			lastMesh.unbind(program, attributeLocations.items);
			lastMesh = null;
		}

		cameraPositionSet = false;
		lastMaterial = null;
		lastEnvironment = null;
		program.end();
	}

	@Override
	public void dispose()
	{
		program.dispose();
	}

}
