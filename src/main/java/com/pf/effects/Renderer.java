package com.pf.effects;

import com.badlogic.gdx.graphics.g3d.Renderable;
import com.badlogic.gdx.graphics.g3d.Shader;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.math.Vector3;

import java.util.Map;

/**
 * Subclasses supply the work for each pass; renderPass routes pass numbers to prepare, renderBatch
 * or renderLayer.
 */
public abstract class Renderer {
    public int currentPass;
    public int maxDrawCalls = 150;

    public abstract void reset();
    public abstract void update(float deltaSeconds);
    /** The fixed-step hook TrackBuilder.tick() calls; the effects age in update. */
    public void tick() {
    }
    protected abstract void prepare(ModelBatch batch);
    /**
     * Both draw passes get the same default Shader and the same per-renderable map.
     */
    protected abstract void renderBatch(ModelBatch batch, Shader material, Map<Renderable, Shader> nodeMaterials);
    protected abstract void renderLayer(ModelBatch batch, Shader material, Map<Renderable, Shader> nodeMaterials);
    public abstract void setTransform(Vector3 transform);
    public abstract void finish();
    public abstract void release();

    // Pass 0 prepares, passes 1 and 2 draw; other passes do nothing.
    public final void renderPass(ModelBatch batch, int pass, Shader defaultMaterial, Map<Renderable, Shader> nodeMaterials) {
        if (pass == 0) {
            prepare(batch);
        } else if (pass == 1) {
            renderBatch(batch, defaultMaterial, nodeMaterials);
        } else if (pass == 2) {
            renderLayer(batch, defaultMaterial, nodeMaterials);
        }
    }
}
