/*
 * Plain data holder for merged geometry: flat vertex and index arrays with their counts and
 * layout, plus the material, source meshes, source body and lifetime that drainBatches turns into
 * a body.
 */
package com.pf.particle.batch;

import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.VertexAttribute;
import com.badlogic.gdx.graphics.VertexAttributes;
import com.badlogic.gdx.graphics.g3d.Material;
import com.pf.track.PhysicsBody;

import java.util.List;

public final class MeshBatch {

	public float[] vertices;
	public short[] indices;

	public int floatCount;
	public int vertexCount;
	public int indexCount;
	/**
	 * Size of one vertex in bytes, as Mesh.getVertexSize returns it.
	 */
	public int vertexSize;

	public boolean isStatic;

	public VertexAttributes vertexAttributes;
	public VertexAttribute[] attributeArray;
	public Material material;
	public List<Mesh> sourceMeshes;
	public PhysicsBody sourceBody;

	public int lifetime = 0;

}
