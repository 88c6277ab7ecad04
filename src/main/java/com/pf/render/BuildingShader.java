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
import com.badlogic.gdx.graphics.g3d.d_2;
import com.badlogic.gdx.graphics.g3d.environment.DirectionalLight;
import com.badlogic.gdx.graphics.g3d.utils.RenderContext;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.pf.track.TrackBuilder;
import com.pf.track.RaceScreen;

/**
 * Renders buildings using only the near shadow cascade, with fog tinted by fogColorAlt.
 */
public final class BuildingShader extends BaseShader implements Shader {
	/**
	 * This is the reverse of BasicShader's flag: true keeps back-face culling and false disables
	 * it. It only applies when cullMode is not 0, 1 or 3.
	 */
	public static boolean cullFlag = true;
	public int cullMode = 4;
	/**
	 * Static and read in init, so it must be set before any instance compiles, and it then applies
	 * to every instance.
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
		final String vert = Gdx.files.b("shaders/building-vert.glsl")
				.o();
		final String frag = Gdx.files.b("shaders/building-frag.glsl")
				.o();
		
		String def="";
		if(fogEnabled) {
			def += "#define darken =  1;\n";
			def += "#define FOG_COLOR "+fogColorAlt+"\n";
		}
		
		program = new ShaderProgram(def+vert, def+frag);
		if (!program.b())
			throw new GdxRuntimeException(program.a());
		projTransLoc = program.c("u_projTrans");
		worldTransLoc = program.c("u_worldTrans");
		diffuseTexLoc = program.c("u_diffuseTexture");
		colorLoc = program.c("u_color");
		if (shadows)
			shadowTransLoc = program.c("u_shadowTrans");
		if (shadows)
			shadowTexLoc = program.c("u_shadowTexture");
		if (lighting)
			colorLightLoc = program.c("colorL");
		if (lighting)
			directionLoc = program.c("directionL");   
		if (lighting)
			ambientLoc = program.c("ambient");	 
		if (lighting)
			normalMatrixLoc = program.c("u_NormalMatrix");
		if (fogEnabled)   
			camPosLoc = program.c("camPos"); 
	}

	@Override
	public final void begin(Camera camera, RenderContext shader) {
		this.camera = camera;
		this.renderContext = shader;

		program.c();

		// The shadow matrix and texture are set once per batch, and skipped entirely until the
		// near shadow camera exists.
		if (shadows){
			if(ShadowCameras.near()!=null){
			program.a(shadowTransLoc, ShadowCameras.near().f);
			bindTexture(TrackBuilder.roadTextureA);
			program.a(shadowTexLoc, boundTextures.indexOf(TrackBuilder.roadTextureA) + 1);
			}
		}
		program.a(projTransLoc, camera.f);
		if(fogEnabled) program.a(camPosLoc, this.camera.a);
		if (lighting)
			program.a(this.normalMatrixLoc, this.camera.d.a().b().d());
		shader.a(GL20.GL_LESS);

		if (cullMode == 0) {
			shader.b(GL20.GL_FRONT);

			GlStateCache.enableStencil();
			GlStateCache.setStencilOp(GL20.GL_INCR);

		} else if (cullMode == 1) {
			shader.b(GL20.GL_BACK);

			GlStateCache.enableStencil();
			GlStateCache.setStencilOp(GL20.GL_DECR);
		} else if(cullMode == 3) {
			shader.b(GL20.GL_FRONT);

			GlStateCache.enableStencil();
			GlStateCache.setStencilOp(GL20.GL_DECR);
			
		} else {
			shader.b(!cullFlag? GL20.GL_NONE : GL20.GL_BACK);
		}
	}

	private d_2 lastEnvironment;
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

		// Reset in end, so each batch re-uploads these on its first draw and afterwards only when
		// the object changes by reference.
		if (lastEnvironment != renderable.f) {
			lastEnvironment = renderable.f;
			Color c;
			// A material without ColorAttribute.b is drawn untinted white.
			if(lastEnvironment.a(ColorAttribute.b)==null) c = new Color(1,1,1,1);
			else c = ((ColorAttribute) lastEnvironment.a(ColorAttribute.b)).j;
			 
			program.a(colorLoc, c.u, c.v, c.w, 1);
			
			// renderable.f must carry a diffuse TextureAttribute.b entry.
			TextureAttribute diffuse = ((TextureAttribute) renderable.f.a(TextureAttribute.b));
			Texture textura = diffuse.g.a;
			bindTexture(textura);
			program.a(diffuseTexLoc, boundTextures.indexOf(textura) + 1);			
			if(lighting){
				// Only the first directional light is used, and the environment must also hold an
				// ambient color.
				Array<DirectionalLight> lightList = RaceScreen.environment.e;				
				program.a(colorLightLoc, lightList.a(0).a.u,lightList.a(0).a.v,lightList.a(0).a.w);
				program.a(directionLoc, lightList.a(0).b.a().d());

				ColorAttribute ambient = (ColorAttribute) RaceScreen.environment.a(ColorAttribute.g);
				program.a(ambientLoc, ambient.j.u, ambient.j.v, ambient.j.w, 1f);				
			}
		}
		// Keeps the mesh bound across consecutive draws of the same mesh. skipCount counts those
		// draws.
		if (mesh != renderable.b) {
			if (mesh != null) {
				mesh.b(program, indexArray.a);
			}
			mesh = renderable.b;
			mesh.a(program, getTextureIndices(renderable));
		} else {
			skipCount++;
		}
		renderCount++;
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
	}

	int projTransLoc, worldTransLoc, diffuseTexLoc, colorLoc, shadowTexLoc, shadowTransLoc;
	int colorLightLoc, directionLoc, ambientLoc, normalMatrixLoc;
	int camPosLoc;
}
