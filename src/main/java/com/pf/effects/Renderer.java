/*
 * Abstract base for effect renderers whose drawing is split into numbered passes. renderPass is
 * final, so subclasses supply prepare, renderBatch and renderLayer while the dispatch by pass
 * number stays fixed. Per-frame aging goes through update with elapsed seconds, and tick is an
 * empty default that subclasses may override.
 */
package com.pf.effects;

import com.badlogic.gdx.graphics.g3d.Renderable;
import com.badlogic.gdx.graphics.g3d.Shader;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.math.Vector3;

import java.util.Map;

public abstract class Renderer {
    public int countdown;
    public int resetAt = 150;

    public abstract void reset();
    public abstract void update(float deltaSeconds);
    /** The fixed-step hook TrackBuilder.tick() calls; the effects age in update. */
    public void tick() {
    }
    protected abstract void prepare(ModelBatch batch);
    protected abstract void renderBatch(ModelBatch batch, Shader shader, Map<Renderable, Shader> originalShaders);
    protected abstract void renderLayer(ModelBatch batch, Shader shader, Map<Renderable, Shader> originalShaders);
    public abstract void setTransform(Vector3 transform);
    public abstract void finish();
    public abstract void release();

    // Pass 0 prepares, passes 1 and 2 draw; other passes do nothing.
    public final void renderPass(ModelBatch batch, int pass, Shader defaultShader, Map<Renderable, Shader> originalShaders) {
        if (pass == 0) {
            prepare(batch);
        } else if (pass == 1) {
            // Passes 1 and 2 hand the same default shader and original-shader map to their hook.
            renderBatch(batch, defaultShader, originalShaders);
        } else if (pass == 2) {
            renderLayer(batch, defaultShader, originalShaders);
        }
    }
}
