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
import com.badlogic.gdx.graphics.g3d.d_2;
import com.badlogic.gdx.graphics.g3d.utils.RenderContext;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.pf.track.TrackBuilder;
import com.pf.track.Car;

/**
 * Car paint shader: per-car tint, normal and flake maps, and a reflection taken from either a
 * cubemap or the grid texture.
 */
public final class CarShader extends BaseShader implements Shader {
	private boolean newShader = false;
	/**
	 * Static, so every CarShader instance shares it. end resets it for the next batch.
	 */
	private static d_2 lastEnvironment;
	public static Cubemap envCubemap;
	private boolean useCubemap = false;
	private boolean shadows;

	public CarShader(boolean shadows, boolean cubemap) {
		this.shadows = shadows;
		this.useCubemap = cubemap;
	}
	
	/**
	 * The byte argument only selects this overload, which loads the "New" shader files when a
	 * cubemap is used.
	 */
	public CarShader(boolean shadows, boolean cubemap, byte x_son_nessuno_hahaha) {
		this.shadows = shadows;
		this.newShader = true;
		this.useCubemap = cubemap;
	}
	
	@Override
	public final void init() {
		// Attribute indices are rebuilt on every mesh change instead of reusing those of the first
		// mesh.
		cacheEnabled = false;
		noiseTexture = new Texture(
				Gdx.files
						.b("data/car_noise.png"), (byte) 0);
		noiseTexture.b(TextureFilter.Linear, TextureFilter.Linear);
		// The shared static cubemap is replaced whenever any instance initializes.
		envCubemap = new Cubemap(
				Gdx.files.b("data/carpx.png"),
				Gdx.files.b("data/carnx.png"),
				Gdx.files.b("data/carpy.png"),
				Gdx.files.b("data/carny.png"),
				Gdx.files.b("data/carpz.png"),
				Gdx.files.b("data/carnz.png"));
		envCubemap.b(TextureFilter.Linear, TextureFilter.Linear);

		String vert = Gdx.files.b(
				"shaders/car_vertex"+(!useCubemap?"2":(newShader?"New":""))+".glsl").o();
		String frag = Gdx.files.b(
				"shaders/car_fragment"+(!useCubemap?"2":(newShader?"New":""))+".glsl").o();

		String def="";
		
		if(shadows) def+= "#define shadow = 1;\n";
		
		program = new ShaderProgram(def+vert, def+frag);
		// The fallback keeps the shadow define, and a second compile failure throws with the
		// program's log.
		if (!program.b()) {
			// fall back to the basic car shader
			vert = Gdx.files.b(
					"shaders/car_vertex.glsl")
					.o();

			frag = Gdx.files.b(
					"shaders/car_fragment_basic.glsl")
					.o();

			program = new ShaderProgram(def+vert, def+frag);
			if (!program.b()) {
				throw new GdxRuntimeException(program.a());
			}
		}
		
		projTransLoc = program.c("u_projTrans");
		worldTransLoc = program.c("u_worldTrans");
		camPosLoc = program.c("cam_pos");
		microflakePerturbationLoc = program.c("microflakePerturbation");
		brightnessLoc = program.c("brightnessFactor");
		glossLoc = program.c("glossLevel");
		paintColorMidLoc = program.c("paintColorMid");
		paintColor2Loc = program.c("paintColor2");
		flakeLayerColorLoc = program.c("flakeLayerColor");
		normalPerturbationLoc = program.c("normalPerturbation");
		microflakePerturbationALoc = program.c("microflakePerturbationA");
		paintColor0Loc = program.c("paintColor0");
		normalMapLoc = program.c("normalMap");
		microflakeNMapLoc = program.c("microflakeNMap");
		riflessoLoc = program.c("riflesso");
		worldTransILoc = program.c("u_worldTransI");
		diffuseTexLoc = program.c("u_diffuseTexture");
		cColorLoc = program.c("c_color");
		
		if (shadows)
			shadowTransLoc = program.c("u_shadowTrans");
		if (shadows)
			shadowTexLoc = program.c("u_shadowTexture");
		if (shadows && !useCubemap)
			shadowFLevelLoc = program.c("shadowFLevel");

	}

	@Override
	public final void begin(Camera camera, RenderContext shader) {
		this.camera = camera;
		this.renderContext = shader;

		program.c();

		program.a(projTransLoc, camera.f);
		program.a(camPosLoc, this.camera.f.a().d());
		if(shadows){
			if(ShadowCameras.near()!=null){
				program.a(shadowTransLoc, ShadowCameras.near().f);
				bindTexture(TrackBuilder.roadTextureA);
				program.a(shadowTexLoc, boundTextures.indexOf(TrackBuilder.roadTextureA) + 1);
			}
		}
		if (!useCubemap) {			
			program.a(shadowFLevelLoc, RoadRenderer.shadowBlend);
		}

		shader.a(GL20.GL_LEQUAL);
		shader.b(GL20.GL_BACK);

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

		program.a(worldTransLoc, renderable.a);
		program.a(worldTransILoc, renderable.a.a().d());
		// renderable.j must be a Car. Its paint color is uploaded on every draw, outside the
		// environment check, so cars sharing one environment still get their own color.
		Car c = (Car) renderable.j;
		program.a(cColorLoc, c.paintColor.u, c.paintColor.v, c
				.paintColor.w);
		
		if (lastEnvironment != renderable.f) {
			lastEnvironment = renderable.f;
			
			// the reflection map goes to the unit just past the round-robin texture units
			if (!useCubemap) {
				// When gridTexture is null, the reflection sampler keeps whatever unit it had
				// before.
				if (TrackBuilder.gridTexture != null) { 
					// Example: with maxBoundTextures 10 the reflection uses unit 11, which
					// bindTexture never hands out, so pooled textures cannot evict it.
					TrackBuilder.gridTexture.a(BaseShader.maxBoundTextures + 1);
					program.a(riflessoLoc, maxBoundTextures + 1);
				}
			} else {
				envCubemap.a(maxBoundTextures + 1);
				program.a(riflessoLoc, maxBoundTextures + 1);
			}
			// renderable.f must carry both a normal map (TextureAttribute.e) and a diffuse texture
			// (TextureAttribute.b).
			TextureAttribute normalMap = ((TextureAttribute) renderable.f
					.a(TextureAttribute.e));
			Texture textura = normalMap.g.a;
			bindTexture(textura);
			program.a(normalMapLoc, boundTextures.indexOf(textura) + 1);
			TextureAttribute diffuse = ((TextureAttribute) renderable.f
					.a(TextureAttribute.b));
			Texture textura2 = diffuse.g.a;
			bindTexture(textura2);
			program.a(diffuseTexLoc, boundTextures.indexOf(textura2) + 1);
			bindTexture(noiseTexture);
			program.a(microflakeNMapLoc, boundTextures.indexOf(noiseTexture) + 1);
			// The paint constants are fixed and uploaded only when the environment changes.
			program.a(this.paintColorMidLoc, new Color(0.4f, 0.4f, 0, 0));
			program.a(paintColor2Loc, new Color(0.04f, 0.04f, 0, 0));
			program.a(flakeLayerColorLoc,new Color(0.11f, 0.11f, 0, 0));
			program.a(paintColor0Loc, new Color(0.15f, 0.15f, 0, 0));
			program.a(microflakePerturbationLoc, 0.44f);
			program.a(brightnessLoc, 2.5f);
			program.a(glossLoc, 0.3f);
			program.a(normalPerturbationLoc, 1.0f);
			program.a(microflakePerturbationALoc, 0.07f);
		}

		// Keeps the mesh bound while consecutive cars share it.
		if (mesh != renderable.b) {
			if (mesh != null) {
				mesh.b(program, indexArray.a);
			}
			mesh = renderable.b;
			mesh.a(program, getTextureIndices(renderable));
		}

		renderable.b.a(program, renderable.e,
				renderable.c, renderable.d, false);

	}

	@Override
	public final void end() {
		if (mesh != null) {
			mesh.b(program, indexArray.a);
			mesh = null;
		}
		lastEnvironment = null;
		ShaderProgram.d();
		if (directBinding)
			boundTextures.clear();
	}

	@Override
	public final void dispose() {
		program.dispose();
	}

	int projTransLoc, worldTransLoc,diffuseTexLoc, camPosLoc,  normalPerturbationLoc, normalMapLoc, microflakePerturbationLoc,
			microflakeNMapLoc, microflakePerturbationALoc, brightnessLoc, glossLoc, paintColorMidLoc, paintColor2Loc,
			flakeLayerColorLoc, paintColor0Loc, worldTransILoc, riflessoLoc, cColorLoc, shadowTexLoc, shadowTransLoc, shadowFLevelLoc;

	Texture noiseTexture;
}
