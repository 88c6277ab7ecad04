/*
 * Merges many meshes into one static batch and hands it on as a new body, and adds small helpers
 * for renderables, rectangle corners, particle effect scaling and moving a mesh. startBatchThread
 * starts a BatchThread, which collects each body's mesh and world transform, calls buildBatch on
 * plain arrays and adds the result to pendingBatches under that list's lock. drainBatches, called
 * later, takes the same lock, builds a Mesh and a PhysicsBody for each queued batch and empties
 * the queue. Only drainBatches constructs Mesh objects; the worker side only reads existing
 * meshes.
 */
package com.pf.particle.batch;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.VertexAttribute;
import com.badlogic.gdx.graphics.VertexAttributes;
import com.badlogic.gdx.graphics.g3d.Renderable;
import com.badlogic.gdx.graphics.g3d.Material;
import com.badlogic.gdx.graphics.g3d.Shader;
import com.badlogic.gdx.graphics.g3d.particles.ParticleController;
import com.badlogic.gdx.graphics.g3d.particles.ParticleEffect;
import com.badlogic.gdx.graphics.g3d.particles.influencers.DynamicsInfluencer;
import com.badlogic.gdx.graphics.g3d.particles.influencers.DynamicsModifier;
import com.badlogic.gdx.graphics.g3d.particles.influencers.Influencer;
import com.badlogic.gdx.graphics.g3d.particles.influencers.ScaleInfluencer;
import com.badlogic.gdx.graphics.g3d.particles.influencers.SpawnInfluencer;
import com.badlogic.gdx.graphics.g3d.particles.values.RectangleSpawnShapeValue;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.pf.track.PhysicsBody;
import com.pf.track.RaceScreen;
import com.pf.render.ShaderInput;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public final class ParticleHelper {

	public static int TEXTURE_COMPARE_MODE = 0x884C;
	public static int COMPARE_REF_TO_TEXTURE = 0x884E;
	public static int TEXTURE_COMPARE_FUNC = 0x884D;
	
	/**
	 * Shared between worker threads and drainBatches; every access in this code synchronizes on
	 * the list itself.
	 */
	static List<MeshBatch> pendingBatches = new ArrayList<MeshBatch>();
	
	/**
	 * Draws the whole index range of the mesh as triangles from offset 0, with the environment
	 * taken from the static RaceScreen.environment.
	 */
	public static Renderable createRenderable(Mesh mesh, Material material, Shader shader){
		Renderable output = new Renderable();
		output.meshPart.mesh = mesh;
		output.meshPart.primitiveType =  GL20.GL_TRIANGLES;
		output.material = material;
		output.environment = RaceScreen.environment;
		output.meshPart.offset = 0;
		output.shader = shader;
        output.meshPart.size = mesh.getNumIndices();
        return output;
	}

	/**
	 * All meshes must share the first mesh's vertex layout, since the output takes its attributes
	 * and vertex size from meshes.get(0); transforms.get(k) belongs to meshes.get(k).
	 */
	public static MeshBatch buildBatch(AbstractList<Mesh> meshes, AbstractList<Matrix4> transforms) {
				
		// Empty input yields null, so callers must pass at least one mesh.
		if(meshes.size() == 0) return null;
		// Get vertex attributes data...
        VertexAttributes attributes =  meshes.get(0).getVertexAttributes();
		int [] attribs = new int[attributes.size()];

		for(int i = 0; i < attributes.size(); i++) attribs[i] = attributes.get(i).usage;
		
		int maxV = 0;
		int maxI = 0;
		
		// First pass sizes the arrays: floats per mesh are vertices times vertex bytes over 4,
		// e.g. 100 vertices of 32 bytes give 800 floats.
		for(int i = 0; i < meshes.size(); i++) {
			final Mesh mesh = meshes.get(i);
			maxV += (mesh.getNumVertices()*mesh.getVertexSize())/4;
			maxI += mesh.getNumIndices();
		}
		
		float vertices[] = new float[maxV];
		short indices[] = new short[maxI];
		
		// counting variables
		int vertexCount = 0;
		// poolIndexCount is the write position in indices, vfloatCount the write position in
		// vertices, and vertexCount the number of vertices already copied, which is the base for
		// the next mesh's indices.
		int poolIndexCount = 0;
		int vfloatCount = 0;
		int vertexSize;
		int indexCount, vertexCnt, floatCount, posOff, dimensions;
		VertexAttribute posAttr;
		
		// iterate meshes
		for(int k = 0; k < meshes.size(); k++){
			Mesh mesh = meshes.get(k);
			
			// get data
			indexCount = mesh.getNumIndices();
			vertexCnt = mesh.getNumVertices();
			vertexSize = mesh.getVertexSize();
			floatCount = vertexCnt * (vertexSize/4);
			posAttr = mesh.getVertexAttribute(VertexAttributes.Usage.Position);
			// Position offset converted from bytes to floats within one vertex.
			posOff = posAttr.offset/4;
			dimensions = posAttr.numComponents;
			
			try {
				
			// copy them into the pool
			// indices
			mesh.getIndices(indices, poolIndexCount);
			// vertices
			mesh.getVertices(0, floatCount, vertices, vfloatCount);
			
			// update indices (add vertexCount to all of them)
			for(int i_off = poolIndexCount; i_off < poolIndexCount + indexCount; i_off++) {
				// Rebases this mesh's indices onto the merged array: after a first mesh of 24
				// vertices, the second mesh's index 5 becomes 29.
				indices[i_off] += vertexCount;
			}
			// update counters
			poolIndexCount += indexCount;
			// Bakes the k-th world transform into the positions of this mesh's vertices only,
			// starting at vertex vertexCount, so it must run before vertexCount is advanced; the
			// batch ends up in world space.
			Mesh.transform(transforms.get(k), vertices, vertexSize/4, posOff, dimensions, vertexCount, vertexCnt);
			vertexCount += vertexCnt;
			vfloatCount += floatCount;
						
			} catch(Exception e) {}
			
		}
		
		MeshBatch output = new MeshBatch();
		// Layout and vertex size come from the first mesh only.
		output.vertexAttributes = meshes.get(0).getVertexAttributes();
		output.attributeArray = null;
		output.indices = indices;
		output.vertices = vertices;
		
		// indices.length equals the summed index count of all meshes.
		output.indexCount = indices.length;
		output.vertexSize = meshes.get(0).getVertexSize();
		
		output.vertexCount = vertexCount;
		output.floatCount = vfloatCount;
		output.isStatic = true;
		// Kept so drainBatches can store the source meshes in body.userData.
		output.sourceMeshes = meshes;
		
		return output;
		
	}

	/**
	 * Turns each pending batch into a new active PhysicsBody with a static GPU mesh, then empties
	 * the queue; with nothing pending it returns an empty list. The lock is held throughout, so a
	 * BatchThread finishing meanwhile waits and its batch is drained on a later call.
	 */
	public static List<PhysicsBody> drainBatches() {
		
		List<PhysicsBody> output = new ArrayList<PhysicsBody>();
		
		synchronized (pendingBatches) {
		
			for(MeshBatch batch : pendingBatches) {
				PhysicsBody body = new PhysicsBody();		
				
				Mesh mesh;
				// buildBatch always leaves attributeArray null, so its batches take the
				// VertexAttributes branch.
				if(batch.attributeArray == null) {
					mesh =  new Mesh(
							batch.isStatic, batch.vertexCount, batch.indexCount, batch.vertexAttributes);
				} else {
					mesh =  new Mesh(
							batch.isStatic, batch.vertexCount, batch.indexCount, batch.attributeArray);
				}
				// Only the floatCount floats actually filled are uploaded.
				mesh.setVertices(batch.vertices, 0, batch.floatCount);
				mesh.setIndices(batch.indices);	
				
				// Material-related settings come from sourceBody, the last body of the
				// batch.
				body.model = ParticleHelper.createRenderable(mesh, batch.material, batch.sourceBody.model.shader);
				
				final ShaderInput shaderInput = new ShaderInput(Color.WHITE);
				// The first three floats of the array are the first vertex's position only when
				// the position attribute sits at offset 0 of the layout.
				shaderInput.position = new Vector3(batch.vertices[0], batch.vertices[1], batch.vertices[2]);
				
				body.model.userData = shaderInput;
				// State, key, steps and shader come from the batch's source body; mass is fixed at
				// 2, scale at 1 and offsetY at 0.
				body.state = batch.sourceBody.state;
				body.mass = 2;			
				body.key = batch.sourceBody.key;
				body.offsetY = 0;
				body.uniformScale = 1;
				body.steps = batch.sourceBody.steps;
				body.active = true;
				body.userData = batch.sourceMeshes;
				body.lifetime = batch.lifetime;
				output.add(body);
			}
			
			// Cleared inside the lock, after the loop, so each batch becomes a body exactly once.
			pendingBatches.clear();
				
		}
			
		return output;
		
	}
	
	/**
	 * Angle is in degrees; depth runs along (sin, cos) and width along (cos, -sin). For angle 0,
	 * depth 2, width 4 and center (0,0) the corners are (-2,1), (-2,-1), (2,-1), (2,1), going
	 * round the rectangle.
	 */
	public static List<Vector2> computeRectangleCorners(final float angle, 
			final float depth, final float width, final Vector2 center) {

		final List<Vector2> corners = new ArrayList<Vector2>();
		
		// starting at source
		final Vector2 corner = center.cpy();
		corner.add(depth/2*MathUtils.sinDeg(angle), depth/2*MathUtils.cosDeg(angle));
		corners.add(corner.cpy().add(-width/2*MathUtils.cosDeg(angle), width/2*MathUtils.sinDeg(angle)));
		corners.add(corners.get(0).cpy().add(-depth*MathUtils.sinDeg(angle), -depth*MathUtils.cosDeg(angle)));
		
		final Vector2 corner2 = corner.cpy().add(width/2*MathUtils.cosDeg(angle), -width/2*MathUtils.sinDeg(angle));
		corners.add(corner2.cpy().add(-depth*MathUtils.sinDeg(angle), -depth*MathUtils.cosDeg(angle)));
		corners.add(corner2);
		return corners;
	}

	/**
	 * Multiplies in place by 40 the scale ranges, spawn offsets (low range only), rectangle spawn
	 * sizes and strength velocities of every controller; values are read back from the effect, so
	 * a second call scales by 1600 overall.
	 */
	public static void scaleEffectValues(final ParticleEffect effect) {
		
		for(final ParticleController controller : effect.getControllers()) {
			for(final Influencer influence : controller.influencers) {
				
				if(influence instanceof ScaleInfluencer) {
					final ScaleInfluencer si = (ScaleInfluencer)influence;
					si.value.setLow(si.value.getLowMin()*40.0f, si.value.getLowMax()*40.0f);
					si.value.setHigh(si.value.getHighMin()*40.0f, si.value.getHighMax()*40.0f);
				}
				
				if(influence instanceof SpawnInfluencer) {
					final SpawnInfluencer spinf = (SpawnInfluencer)influence;
					spinf.spawnShapeValue.xOffsetValue.setLow(spinf.spawnShapeValue.xOffsetValue.getLowMin()*40.0f, spinf.spawnShapeValue.xOffsetValue.getLowMax()*40.0f);
					spinf.spawnShapeValue.yOffsetValue.setLow(spinf.spawnShapeValue.yOffsetValue.getLowMin()*40.0f, spinf.spawnShapeValue.yOffsetValue.getLowMax()*40.0f);
					spinf.spawnShapeValue.zOffsetValue.setLow(spinf.spawnShapeValue.zOffsetValue.getLowMin()*40.0f, spinf.spawnShapeValue.zOffsetValue.getLowMax()*40.0f);
					
					if(spinf.spawnShapeValue instanceof RectangleSpawnShapeValue) {
						final RectangleSpawnShapeValue spv = (RectangleSpawnShapeValue)spinf.spawnShapeValue;
						spv.spawnDepthValue.setLow(spv.spawnDepthValue.getLowMin()*40.0f, spv.spawnDepthValue.getLowMax()*40.0f);
						spv.spawnHeightValue.setLow(spv.spawnHeightValue.getLowMin()*40.0f, spv.spawnHeightValue.getLowMax()*40.0f);
						spv.spawnWidthValue.setLow(spv.spawnWidthValue.getLowMin()*40.0f, spv.spawnWidthValue.getLowMax()*40.0f);
						
						spv.spawnDepthValue.setHigh(spv.spawnDepthValue.getHighMin()*40.0f, spv.spawnDepthValue.getHighMax()*40.0f);
						spv.spawnHeightValue.setHigh(spv.spawnHeightValue.getHighMin()*40.0f, spv.spawnHeightValue.getHighMax()*40.0f);
						spv.spawnWidthValue.setHigh(spv.spawnWidthValue.getHighMin()*40.0f, spv.spawnWidthValue.getHighMax()*40.0f);
					}
				}
				
				if(influence instanceof DynamicsInfluencer) {
					final DynamicsInfluencer din = (DynamicsInfluencer)influence;
					for(final DynamicsModifier dinfMod : din.velocities) {
						if(dinfMod instanceof DynamicsModifier.Strength) {
							final DynamicsModifier.Strength dms = (DynamicsModifier.Strength)dinfMod;
							dms.strengthValue.setLow(dms.strengthValue.getLowMin()*40.0f, dms.strengthValue.getLowMax()*40.0f);
							dms.strengthValue.setHigh(dms.strengthValue.getHighMin()*40.0f, dms.strengthValue.getHighMax()*40.0f);
						}
					}
				}
				
			}
		}

	}

	/**
	 * Shifts every vertex position by (dx, dy, dz) in place; dy and dz are applied only when the
	 * position has that many components. With 8 floats per vertex and position at offset 0, vertex
	 * k's x is at index 8k.
	 */
	public static void translateMeshPosition(final Mesh mesh, final float dx, final float dy, final float dz) {
		
		final VertexAttribute posAttr = mesh.getVertexAttribute(VertexAttributes.Usage.Position);
		final int posOff = posAttr.offset/4;
		final int vertexSize = mesh.getVertexSize()/4;
		final int chan = posAttr.numComponents;
		final int vertexCount = mesh.getNumVertices();
		final float[] vertices = new float[vertexCount*vertexSize];
		mesh.getVertices(0*vertexSize, vertexCount*vertexSize, vertices);
		for(int k = 0; k < vertexCount+0; k++) {
			vertices[k*vertexSize+posOff] += dx;
			if(chan > 1) vertices[k*vertexSize+posOff+1] += dy;
			if(chan > 2) vertices[k*vertexSize+posOff+2] += dz;
		}
		// Writes the whole modified array back from the start of the vertex buffer.
		mesh.updateVertices(0*vertexSize, vertices);	
		
	}

	/**
	 * The merged batch appears in pendingBatches later and is picked up by drainBatches. bodies
	 * must not be empty, because buildBatch then returns null.
	 */
	public static void startBatchThread(List<PhysicsBody> bodies, Material material) {
		// Returns at once; the bodies list is read on the new thread, so it must not change until
		// the batch is queued.
		new BatchThread(bodies, material).start();
	}
	
}
