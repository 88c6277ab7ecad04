package com.pf.particle.batch;

import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.g3d.Material;
import com.badlogic.gdx.math.Matrix4;
import com.pf.track.PhysicsBody;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds one MeshBatch off the caller's thread and queues it for drainBatches. The bodies list
 * is read here, so it should not change meanwhile.
 */
final class BatchThread extends Thread {

	private final List bodies;
	private final Material material;

	BatchThread(List bodies, Material material) {
		this.bodies = bodies;
		this.material = material;
	}

	@Override
	public final void run() {
		
		ArrayList<Mesh> meshes = new ArrayList<Mesh>();
		ArrayList<Matrix4> transforms = new ArrayList<Matrix4>();
		for(Object obj : bodies) {
			PhysicsBody body = (PhysicsBody)obj;
			meshes.add(body.model.meshPart.mesh);
			transforms.add(body.model.worldTransform);
		}
		
		MeshBatch batch = ParticleHelper.buildBatch(meshes, transforms);
		// The last body supplies the settings and lifetime used for the whole batch.
		batch.sourceBody = (PhysicsBody)bodies.get(bodies.size()-1);
		batch.material = material;
		batch.lifetime = batch.sourceBody.lifetime;
		
		// Same lock as drainBatches.
		synchronized(ParticleHelper.pendingBatches) {
			ParticleHelper.pendingBatches.add(batch);
		}
		
	}

	
}
