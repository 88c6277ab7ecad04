package com.pf.a.editor;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.VertexAttribute;
import com.badlogic.gdx.graphics.g3d.Renderable;
import com.badlogic.gdx.graphics.g3d.c_2;
import com.badlogic.gdx.graphics.g3d.d_2;
import com.badlogic.gdx.graphics.g3d.f_2;
import com.badlogic.gdx.math.Vector3;
import com.pf.game.TrackMath;
import com.pf.render.TerrainRenderer;

/**
 * Preview screen that builds one textured road strip mesh and draws it from a fixed camera.
 */
public class TrackScreen extends TrackEditorBase {

	public Renderable instance;
	private c_2 environment;
	private d_2 modelBatch;
	private PerspectiveCamera camera;
	private Texture roadTexture;
	private f_2 batch;
	private TerrainRenderer shaderProvider;

	public void create() {
		this.shaderProvider = new TerrainRenderer(false);
		this.shaderProvider.init();
		batch = new f_2((byte) 0);

		environment = new c_2();
		environment.e.d();
		environment.f.d();
		Vector3 light = new Vector3(-0.5f, -0.8f, 0.2f);
		light.e();
		environment.a(new com.badlogic.gdx.graphics.g3d.a.b(com.badlogic.gdx.graphics.g3d.a.b.g, 0.8f, 0.8f, 0.8f));
		environment.a(new com.badlogic.gdx.graphics.g3d.b.c().a(0.9f, 0.9f, light));

		roadTexture = new Texture(Gdx.e.b("data/roadatlas.jpg"));
		roadTexture.b(com.badlogic.gdx.graphics.r.Linear, com.badlogic.gdx.graphics.r.Linear);
		modelBatch = new d_2();
		modelBatch.a(com.badlogic.gdx.graphics.g3d.a.g.a(roadTexture));
		// A repeated create() releases the previous strip's mesh before building a new one.
		if (instance != null) {
			instance.b.dispose();
		}
		// Two triangles per quad along the road strip
		short[] triangles = new short[27 * 2];
		int idx = 0;
		// Nine quads of six indices each fill all 54 entries. Quad i joins vertices 2i and 2i+1
		// with 2i+2 and 2i+3.
		for (short i = 0; i < 9; i = (short) (i + 1)) {
			triangles[(idx++)] = (short) (i * 2);
			triangles[(idx++)] = (short) (i * 2 + 1);
			triangles[(idx++)] = (short) ((i + 1) * 2 + 1);

			triangles[(idx++)] = (short) ((i + 1) * 2 + 1);
			triangles[(idx++)] = (short) ((i + 1) * 2);
			triangles[(idx++)] = (short) (i * 2);
		}
		float w = 2.2f;
		// Per vertex: position (3), texture coordinates (2), normal (3)
		float[] verts = new float[160];
		// Ten columns with two sides each give 20 vertices of 8 floats, so 160 floats; the mesh is
		// sized for exactly 20.
		int v = 0;
		for (int i = 0; i < 10; i++) {
			for (int j = 0; j < 2; j++) {
				// x runs from -0.5 at i=0 to 0.4 at i=9. With w = 2.2, z is -0.27 for j=0 and
				// -0.17 for j=1.
				verts[(v++)] = (i - 5) / 10.0f;
				verts[(v++)] = 0.0f;
				verts[(v++)] = (j - 0.5f - w) / 10.0f;

				// u follows triangleWave over 0..1 along the strip, and v spans 50/1024 across it.
				verts[(v++)] = TrackMath.triangleWave(i / 9.0f);
				verts[(v++)] = j * 50.0f / 1024.0f;
				// Every normal is (0, 1, 0).
				verts[(v++)] = 0.0f;
				verts[(v++)] = 1.0f;
				verts[(v++)] = 0.0f;
			}
		}
		Mesh triangleMesh = new Mesh(true, 20, triangles.length, VertexAttribute.a(), VertexAttribute.a(0),
				VertexAttribute.b());
		triangleMesh.a(verts);
		triangleMesh.a(triangles);

		instance = new Renderable();
		instance.b = triangleMesh;
		instance.e = 4;
		instance.f = modelBatch;
		instance.g = environment;
		instance.c = 0;
		instance.i = this.shaderProvider;
		instance.d = triangleMesh.a();

		camera = new PerspectiveCamera(67.0F, Gdx.b.a(), Gdx.b.b());
		camera.m = 45.0F;
		camera.h = 0.1f;
		camera.i = 70000.0f;

		camera.c.a(0, 0.707f, 0.707F);
		camera.a.a(0, 1, 0);
		camera.a(0, 0, 0);
		camera.a();
	}

	public final void render() {
		Gdx.g.glClear(256);

		batch.a(camera);
		batch.a(instance);
		batch.a();
	}
}
