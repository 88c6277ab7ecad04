package com.pf.effects;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g3d.e_2;
import com.badlogic.gdx.graphics.g3d.f_2;
import com.badlogic.gdx.graphics.g3d.i;
import com.badlogic.gdx.graphics.g3d.k;
import com.badlogic.gdx.graphics.g3d.particles.ParticleEffect;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.pf.track.RaceScreen;
import com.pf.track.RaceState;
import com.pf.track.TrackBuilder;
import com.pf.particle.batch.ParticleHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Animated bridge: reset starts its effects, update moves one half for 1.3 s while the left body
 * grows, and finish retires it for good.
 */
public final class BridgeEffect extends Renderer
{
    /**
     * Shared by all instances. Only index 0 is read, so loadMeshes must run before any constructor
     * or get(0) throws. Further calls only append unused entries.
     */
    private static List<e_2> frontMeshes;
    private static List<e_2> middleMeshes;
    private static List<e_2> rearMeshes;
    ParticleEffect sparkEffect;
    ParticleEffect smokeEffect;
    ParticleEffect dustEffect;
    RaceState leftBody;
    RaceState rightBody;
    Vector3 startPos;
    float angle;
    Vector3 offset;
    Vector3 endPos;
    float length;
    i modelFront;
    i modelRear;
    i modelCenter;
    boolean active;
    float elapsed;
    boolean swingLeft;
    float angleLeft;
    float angleRight;
    float heightLeft;
    float heightRight;
    private boolean disposed;
    
    /**
     * swingLeft picks at random which point becomes endPos and which half moves. The shader is
     * chosen from TrackBuilder.mirrored once, here.
     */
    public BridgeEffect(final Vector3 carPos, final float rotY, final Vector3 frontOffset, final Vector3 fp, final Vector3 fs) {
        this.active = false;
        this.elapsed = 0.0f;
        this.swingLeft = new Random().nextBoolean();
        this.angleLeft = 0.0f;
        this.angleRight = 0.0f;
        this.heightLeft = 0.0f;
        this.heightRight = 0.0f;
        this.disposed = false;
        this.startPos = carPos;
        this.angle = rotY;
        this.offset = frontOffset;
        if (this.swingLeft) {
            this.endPos = fp.a();
        }
        else {
            this.endPos = fs.a();
        }
        // Doubled here; update stretches the left body to 0.75 of this, e.g. length 40 gives 30 at
        // 1.3 s.
        this.length = 2.0f * this.endPos.a().c(carPos).b();
        this.modelFront = ParticleHelper.createRenderable(BridgeEffect.frontMeshes.get(0).d.a(0), TrackBuilder.bridgeModelA, TrackBuilder.mirrored ? RaceScreen.alternateShader : RaceScreen.defaultShader);
        // modelFront keeps this pose; only modelCenter and modelRear are re-posed with tilt and
        // height later.
        this.modelFront.a.c().d(carPos).b(0.0f, 1.0f, 0.0f, rotY).b(frontOffset.x, frontOffset.y, frontOffset.z);
        this.modelRear = ParticleHelper.createRenderable(BridgeEffect.middleMeshes.get(0).d.a(0), TrackBuilder.bridgeModelA, TrackBuilder.mirrored ? RaceScreen.alternateShader : RaceScreen.defaultShader);
        this.modelRear.a.c().d(carPos).b(0.0f, 1.0f, 0.0f, rotY).b(frontOffset.x, frontOffset.y, frontOffset.z);
        this.modelCenter = ParticleHelper.createRenderable(BridgeEffect.rearMeshes.get(0).d.a(0), TrackBuilder.bridgeModelA, TrackBuilder.mirrored ? RaceScreen.alternateShader : RaceScreen.defaultShader);
        this.modelCenter.a.c().d(carPos).b(0.0f, 1.0f, 0.0f, rotY).b(frontOffset.x, frontOffset.y, frontOffset.z);
    }
    
    public static void loadMeshes(final com.badlogic.gdx.graphics.g3d.c.a assets) {
        BridgeEffect.frontMeshes.add(assets.a(Gdx.files.b("mesh/cavalcavia.g3db")));
        BridgeEffect.middleMeshes.add(assets.a(Gdx.files.b("mesh/cavalcavia1.g3db")));
        BridgeEffect.rearMeshes.add(assets.a(Gdx.files.b("mesh/cavalcavia2.g3db")));
    }
    
    /**
     * Spark and smoke are set and cleared together, so one null check covers both; repeat calls do
     * nothing.
     */
    private void removeEffects() {
        if (this.sparkEffect != null) {
            RaceScreen.removeEffect(this.sparkEffect);
            this.sparkEffect.dispose();
            this.sparkEffect = null;
            RaceScreen.removeEffect(this.smokeEffect);
            this.smokeEffect.dispose();
            this.smokeEffect = null;
        }
    }
    
    /**
     * Restarts the animation. Each call creates fresh effects and overwrites the fields without
     * removing effects an earlier call added, so run it once before release or finish.
     */
    @Override
    public final void reset() {
        this.active = true;
        this.elapsed = 0.0f;
        this.sparkEffect = RaceScreen.sparkEffect.copy();
        ParticleHelper.scaleEffectValues(this.sparkEffect);
        this.sparkEffect.init();
        this.sparkEffect.start();
        this.sparkEffect.setTransform(new Matrix4().c().d(this.startPos.a().b(0.0f, 20.0f, 0.0f)));
        this.sparkEffect.scale(4.0f, 4.0f, 4.0f);
        RaceScreen.addEffect(this.sparkEffect);
        this.smokeEffect = RaceScreen.sparkEffect.copy();
        ParticleHelper.scaleEffectValues(this.smokeEffect);
        this.smokeEffect.init();
        this.smokeEffect.start();
        this.smokeEffect.scale(4.0f, 4.0f, 4.0f);
        this.smokeEffect.setTransform(new Matrix4().c().d(this.endPos.a().b(0.0f, 20.0f, 0.0f)));
        RaceScreen.addEffect(this.smokeEffect);
        this.dustEffect = RaceScreen.smokeEffect.copy();
        ParticleHelper.scaleEffectValues(this.dustEffect);
        this.dustEffect.init();
        this.dustEffect.start();
        this.dustEffect.setTransform(new Matrix4().c().d(this.endPos.a().b(this.startPos).a(0.5f).b(0.0f, 20.0f, 0.0f)));
        RaceScreen.addEffect(this.dustEffect);
        RaceScreen.debrisBatch.play();
    }
    
    /**
     * While active this uses leftBody and dustEffect, so createBodies and reset must have run and
     * release must not have.
     */
    @Override
    public final void update(final float delta) {
        if (this.active) {
            this.elapsed += delta;
            // Spark and smoke end after 0.6 s; the halves keep moving until elapsed passes 1.3 s.
            if (this.elapsed > 0.6) {
                this.removeEffects();
            }
            if (this.elapsed > 1.3f) {
                this.active = false;
            }
            else {
                // One half tilts and sinks while the collision area grows along the bridge
                if (this.swingLeft) {
                    // At 60 frames per second the moving half gains 0.25 of tilt and loses about
                    // 0.42 of height per frame.
                    this.angleLeft += -delta * 15.0f;
                }
                else {
                    this.angleRight += delta * 15.0f;
                }
                if (this.swingLeft) {
                    this.heightLeft += -delta * 25.0f;
                }
                else {
                    this.heightRight += -delta * 25.0f;
                }
                this.modelCenter.a.c().d(this.startPos.a().b(0.0f, this.heightLeft, 0.0f)).b(0.0f, 1.0f, 0.0f, this.angle).b(0.0f, 0.0f, 1.0f, this.angleLeft).b(this.offset.x, this.offset.y, this.offset.z);
                this.modelRear.a.c().d(this.startPos.a().b(0.0f, this.heightRight, 0.0f)).b(0.0f, 1.0f, 0.0f, this.angle).b(0.0f, 0.0f, 1.0f, this.angleRight).b(this.offset.x, this.offset.y, this.offset.z);
                // The third value rises linearly from 0 to 0.75 * length; with length 40 it is 15
                // at 0.65 s.
                this.leftBody.checkpoints = ParticleHelper.computeRectangleCorners(this.angle, 24.0f * this.offset.z, 0.75f * this.length * this.elapsed / 1.3f, new Vector2(this.endPos.x, this.endPos.z));
                this.dustEffect.setTransform(new Matrix4().c().d(this.endPos.a().b(this.startPos).a(0.5f).b(0.0f, (this.heightLeft > this.heightRight) ? this.heightLeft : this.heightRight, 0.0f)));
            }
        }
    }
    
    @Override
    protected final void prepare(final f_2 batch) {
        if (!this.disposed) {
            batch.a(this.modelFront);
            batch.a(this.modelRear);
            batch.a(this.modelCenter);
        }
    }
    
    /**
     * Each model's previous i goes into original before layer replaces it, so the caller can
     * restore it after this pass.
     */
    @Override
    protected final void renderLayer(final f_2 batch, final k layer, final Map<i, k> original) {
        if (!this.disposed) {
            original.put(this.modelFront, this.modelFront.i);
            this.modelFront.i = layer;
            batch.a(this.modelFront);
            original.put(this.modelRear, this.modelRear.i);
            this.modelRear.i = layer;
            batch.a(this.modelRear);
            original.put(this.modelCenter, this.modelCenter.i);
            this.modelCenter.i = layer;
            batch.a(this.modelCenter);
        }
    }
    
    /**
     * Re-poses all three models with the current tilt and height, so it holds mid-animation.
     * Effects move only while sparkEffect exists, so after 0.6 s dust is no longer moved.
     */
    @Override
    public final void setTransform(final Vector3 trans) {
        this.startPos.b(trans);
        this.endPos.b(trans);
        this.modelFront.a.c().d(this.startPos).b(0.0f, 1.0f, 0.0f, this.angle).b(this.offset.x, this.offset.y, this.offset.z);
        this.modelCenter.a.c().d(this.startPos.a().b(0.0f, this.heightLeft, 0.0f)).b(0.0f, 1.0f, 0.0f, this.angle).b(0.0f, 0.0f, 1.0f, this.angleLeft).b(this.offset.x, this.offset.y, this.offset.z);
        this.modelRear.a.c().d(this.startPos.a().b(0.0f, this.heightRight, 0.0f)).b(0.0f, 1.0f, 0.0f, this.angle).b(0.0f, 0.0f, 1.0f, this.angleRight).b(this.offset.x, this.offset.y, this.offset.z);
        if (this.sparkEffect != null) {
            this.sparkEffect.setTransform(new Matrix4().c().d(this.startPos.a().b(0.0f, 20.0f, 0.0f)));
            this.smokeEffect.setTransform(new Matrix4().c().d(this.endPos.a().b(0.0f, 20.0f, 0.0f)));
            this.dustEffect.setTransform(new Matrix4().c().d(this.endPos.a().b(this.startPos).a(0.5f).b(0.0f, 20.0f, 0.0f)));
        }
    }
    
    /**
     * Removes all three effects and nulls each, so repeat calls are harmless; bodies and models
     * stay.
     */
    @Override
    public final void release() {
        this.removeEffects();
        if (this.dustEffect != null) {
            RaceScreen.removeEffect(this.dustEffect);
            this.dustEffect.dispose();
            this.dustEffect = null;
        }
    }
    
    @Override
    protected final void renderBatch(final f_2 batch, final k layer, final Map<i, k> original) {
        if (!this.disposed) {
            this.renderLayer(batch, layer, original);
        }
    }
    
    /**
     * Must run before update or finish, which use both bodies. A second call replaces them, and
     * finish marks only the latest pair removed.
     */
    public final List<RaceState> createBodies() {
        final List<RaceState> list = new ArrayList<RaceState>();
        this.rightBody = new RaceState();
        this.rightBody.sensor = false;
        this.rightBody.checkpoints = ParticleHelper.computeRectangleCorners(this.angle, 24.0f * this.offset.z, 1.7f * this.offset.x, new Vector2(this.startPos.x, this.startPos.z));
        // For offset (2, 0, 1) this is 625 + 12 = 637, and leftBody below gets 40000.
        this.rightBody.bestTime = this.offset.z * 25.0f * 25.0f * this.offset.z + this.offset.x * 3.0f + this.offset.x * 3.0f;
        this.rightBody.solid = true;
        this.rightBody.owner = this;
        list.add(this.rightBody);
        this.leftBody = new RaceState();
        this.leftBody.sensor = false;
        // Starts with zero extent; update grows it.
        this.leftBody.checkpoints = ParticleHelper.computeRectangleCorners(this.angle, 24.0f * this.offset.z, 0.0f, new Vector2(this.endPos.x, this.endPos.z));
        this.leftBody.finished = true;
        this.leftBody.solid = true;
        this.leftBody.bestTime = this.offset.x * 100.0f * 100.0f * this.offset.x;
        this.leftBody.owner = this;
        list.add(this.leftBody);
        return list;
    }
    
    /**
     * Runs once: disposed stops all later rendering and turns repeat calls into no-ops.
     */
    @Override
    public final void finish() {
        if (!this.disposed) {
            this.disposed = true;
            this.rightBody.removed = true;
            this.leftBody.removed = true;
            this.removeEffects();
            if (this.dustEffect != null) {
                RaceScreen.removeEffect(this.dustEffect);
                this.dustEffect.dispose();
                this.dustEffect = null;
            }
        }
    }
    
    static {
        frontMeshes = new ArrayList<e_2>();
        middleMeshes = new ArrayList<e_2>();
        rearMeshes = new ArrayList<e_2>();
    }
}
