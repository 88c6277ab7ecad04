/*
 * Builds and draws a small 3D preview strip of road. create() sets up a TerrainRenderer shader, a
 * ModelBatch, an environment with ambient light and one directional light, the road texture and a
 * 20-vertex mesh of 9 quads, then points a perspective camera down at it; render() draws the strip
 * with that camera. create() must run before render(), and a repeated create() disposes the old
 * texture, shader, batch and mesh before building new ones.
 */
package com.pf.a.editor;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.VertexAttribute;
import com.badlogic.gdx.graphics.g3d.Renderable;
import com.badlogic.gdx.graphics.g3d.Environment;
import com.badlogic.gdx.graphics.g3d.Material;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.DirectionalLightsAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.PointLightsAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.TextureAttribute;
import com.badlogic.gdx.graphics.g3d.environment.DirectionalLight;
import com.badlogic.gdx.math.Vector3;
import com.pf.track.TrackBuilder;
import com.pf.render.TerrainRenderer;

public class TrackScreen extends TrackEditorBase {

	/**
	 * Non-null once create() has run, which is how create() knows there are old resources to
	 * dispose.
	 */
	public Renderable instance;
	private Environment environment;
	private Material material;
	private PerspectiveCamera camera;
	private Texture roadTexture;
	private ModelBatch batch;
	public TerrainRenderer shader;

	public void create() {
		// A repeated create() releases the previous strip's texture, shader and batch too.
		if (instance != null) {
			roadTexture.dispose();
			shader.dispose();
			batch.dispose();
		}
		this.shader = new TerrainRenderer(false);
		this.shader.init();
		batch = new ModelBatch();

		environment = new Environment();
		environment.remove(DirectionalLightsAttribute.Type);
		environment.remove(PointLightsAttribute.Type);
		// Normalised before use, since (-0.5, -0.8, 0.2) has length about 0.964.
		Vector3 light = new Vector3(-0.5f, -0.8f, 0.2f);
		light.nor();
		environment.set(new ColorAttribute(ColorAttribute.AmbientLight, 0.8f, 0.8f, 0.8f, 1.0f));
		environment.add(new DirectionalLight().set(0.9f, 0.9f, 0.9f, light));

		roadTexture = new Texture(Gdx.files.internal("data/roadatlas.jpg"));
		roadTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		material = new Material();
		// TerrainRenderer draws with a second texture as well
		material.set(TextureAttribute.createDiffuse(roadTexture), TextureAttribute.createBump(roadTexture));
		if (instance != null) {
			instance.meshPart.mesh.dispose();
		}
		// Two triangles per quad along the road strip
		short[] triangles = new short[27 * 2];
		int idx = 0;
		// Quad i joins vertices 2i, 2i + 1, 2i + 3 and 2i + 2: for i 0 the triangles are (0, 1, 3)
		// and (3, 2, 0), and 9 quads need 54 indices.
		for (short i = 0; i < 9; i = (short) (i + 1)) {
			triangles[(idx++)] = (short) (i * 2);
			triangles[(idx++)] = (short) (i * 2 + 1);
			triangles[(idx++)] = (short) ((i + 1) * 2 + 1);

			triangles[(idx++)] = (short) ((i + 1) * 2 + 1);
			triangles[(idx++)] = (short) ((i + 1) * 2);
			triangles[(idx++)] = (short) (i * 2);
		}
		// w shifts both edges sideways: with j 0 and 1 the z values are -0.27 and -0.17.
		float w = 2.2f;
		// Per vertex: position (3), texture coordinates (2), normal (3)
		float[] verts = new float[160];
		// 20 vertices of 8 floats fill the 160 slots exactly.
		int v = 0;
		for (int i = 0; i < 10; i++) {
			for (int j = 0; j < 2; j++) {
				// x runs from -0.5 to 0.4 in steps of 0.1 along the strip.
				verts[(v++)] = (i - 5) / 10.0f;
				verts[(v++)] = 0.0f;
				verts[(v++)] = (j - 0.5f - w) / 10.0f;

				// u comes from TrackBuilder.triangleWave of i / 9, which runs 0 to 1 along the
				// strip; v is 0 or 50 / 1024 across it.
				verts[(v++)] = TrackBuilder.triangleWave(i / 9.0f);
				verts[(v++)] = j * 50.0f / 1024.0f;
				// The normal is (0, 1, 0), straight up.
				verts[(v++)] = 0.0f;
				verts[(v++)] = 1.0f;
				verts[(v++)] = 0.0f;
			}
		}
		// Static mesh whose 20 vertices and 54 indices match the arrays above and whose attribute
		// order matches the vertex layout.
		Mesh triangleMesh = new Mesh(true, 20, triangles.length, VertexAttribute.Position(), VertexAttribute.TexCoords(0),
				VertexAttribute.Normal());
		triangleMesh.setVertices(verts);
		triangleMesh.setIndices(triangles);

		instance = new Renderable();
		instance.meshPart.mesh = triangleMesh;
		instance.meshPart.primitiveType = GL20.GL_TRIANGLES;
		instance.material = material;
		instance.environment = environment;
		instance.meshPart.offset = 0;
		instance.shader = this.shader;
		// Draws every index starting from offset 0.
		instance.meshPart.size = triangleMesh.getNumIndices();

		// The 67 degrees given here are replaced by 45 before update(), so 45 is the angle used.
		camera = new PerspectiveCamera(67.0F, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
		camera.fieldOfView = 45.0F;
		camera.near = 0.1f;
		camera.far = 70000.0f;

		// The camera sits one unit above the origin looking down -y, and the up vector leaning
		// towards +z makes the strip's z axis run up the screen.
		camera.up.set(0, 0.707f, 0.707F);
		camera.position.set(0, 1, 0);
		camera.lookAt(0, 0, 0);
		camera.update();
	}

	public final void render() {
		// Only depth is cleared, so colour already drawn this frame stays visible behind the
		// strip.
		Gdx.gl.glClear(GL20.GL_DEPTH_BUFFER_BIT);

		batch.begin(camera);
		batch.render(instance);
		batch.end();
	}
}
