package com.pf.particle.batch;

import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.g3d.Material;
import com.badlogic.gdx.math.Matrix4;
import com.pf.track.PhysicsBody;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds one MeshBatch off the caller's thread and queues it for drainBatches. The emitters list
 * is read here, so it should not change meanwhile.
 */
final class BatchThread extends Thread {

	private final List emitters;
	private final Material transform;

	BatchThread(List emitters, Material transform) {
		this.emitters = emitters;
		this.transform = transform;
	}

	@Override
	public final void run() {
		
		ArrayList<Mesh> models = new ArrayList<Mesh>();
		ArrayList<Matrix4> transforms = new ArrayList<Matrix4>();
		for(Object obj : emitters) {
			PhysicsBody body = (PhysicsBody)obj;
			models.add(body.model.meshPart.mesh);
			transforms.add(body.model.worldTransform);
		}
		
		MeshBatch batch = ParticleHelper.buildBatch(models, transforms);
		// The last emitter supplies the settings and layer used for the whole batch.
		batch.sourceEmitter = (PhysicsBody)emitters.get(emitters.size()-1);
		batch.transform = transform;
		batch.layer = batch.sourceEmitter.lifetime;
		
		// Same lock as drainBatches.
		synchronized(ParticleHelper.pendingBatches) {
			ParticleHelper.pendingBatches.add(batch);
		}
		
	}

	
}
