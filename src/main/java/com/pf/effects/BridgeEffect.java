/*
 * A collapsing bridge made of three mesh pieces. reset starts the collapse with particle effects
 * and a sound. update then tilts and lowers one randomly chosen half for 1.3 s while it stretches
 * a collision rectangle along the span. finish or release tear the effects down. The static mesh
 * lists must be filled by loadMeshes before any instance is built, spark and smoke last only the
 * first 0.6 s, and dust lasts until release or finish.
 */
package com.pf.effects;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.graphics.g3d.Renderable;
import com.badlogic.gdx.graphics.g3d.Shader;
import com.badlogic.gdx.graphics.g3d.loader.G3dModelLoader;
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

public final class BridgeEffect extends Renderer
{
    /**
     * Shared by all instances and only element 0 is read, so loadMeshes must have run at least
     * once before the constructor.
     */
    private static List<Model> frontMeshes;
    private static List<Model> middleMeshes;
    private static List<Model> rearMeshes;
    ParticleEffect sparkEffect;
    ParticleEffect smokeEffect;
    ParticleEffect dustEffect;
    /**
     * leftBody sits at endPos and its rectangle is rebuilt every update frame; rightBody sits at
     * startPos and stays fixed.
     */
    RaceState leftBody;
    RaceState rightBody;
    Vector3 startPos;
    float angle;
    Vector3 scale;
    Vector3 endPos;
    /**
     * Twice the distance from startPos to the chosen end, so a start-to-end distance of 40 gives
     * 80.
     */
    float length;
    Renderable modelFront;
    Renderable modelRight;
    Renderable modelLeft;
    /**
     * Set only by reset and cleared once elapsed passes 1.3 s; while it is false, update changes
     * nothing.
     */
    boolean active;
    float elapsed;
    /**
     * Picked at random once per instance; it decides both which end becomes endPos and which half
     * falls.
     */
    boolean swingLeft;
    /**
     * Tilt in degrees about Z and vertical drop for each half; only the side chosen by swingLeft
     * changes, and the other stays at 0.
     */
    float angleLeft;
    float angleRight;
    float heightLeft;
    float heightRight;
    /**
     * Set by finish; once it is true, nothing is drawn and finish does nothing more.
     */
    private boolean disposed;
    
    public BridgeEffect(final Vector3 startPos, final float rotY, final Vector3 scale, final Vector3 leftEnd, final Vector3 rightEnd) {
        this.active = false;
        this.elapsed = 0.0f;
        this.swingLeft = new Random().nextBoolean();
        this.angleLeft = 0.0f;
        this.angleRight = 0.0f;
        this.heightLeft = 0.0f;
        this.heightRight = 0.0f;
        this.disposed = false;
        // startPos and scale are kept as the caller passed them, while endPos below is a copy, so
        // later in-place adds to startPos also change the caller's vector.
        this.startPos = startPos;
        this.angle = rotY;
        this.scale = scale;
        if (this.swingLeft) {
            this.endPos = leftEnd.cpy();
        }
        else {
            this.endPos = rightEnd.cpy();
        }
        this.length = 2.0f * this.endPos.cpy().sub(startPos).len();
        // All three pieces share one material and use the alternate shader when
        // TrackBuilder.mirrored is set.
        this.modelFront = ParticleHelper.createRenderable(BridgeEffect.frontMeshes.get(0).meshes.get(0), TrackBuilder.plantMaterialA, TrackBuilder.mirrored ? RaceScreen.alternateShader : RaceScreen.defaultShader);
        // modelFront keeps this pose; only modelLeft and modelRight are re-posed with tilt and
        // height later.
        this.modelFront.worldTransform.idt().translate(startPos).rotate(0.0f, 1.0f, 0.0f, rotY).scale(scale.x, scale.y, scale.z);
        // modelRight is built from the middle mesh and modelLeft from the rear mesh; both start in
        // the same pose as modelFront.
        this.modelRight = ParticleHelper.createRenderable(BridgeEffect.middleMeshes.get(0).meshes.get(0), TrackBuilder.plantMaterialA, TrackBuilder.mirrored ? RaceScreen.alternateShader : RaceScreen.defaultShader);
        this.modelRight.worldTransform.idt().translate(startPos).rotate(0.0f, 1.0f, 0.0f, rotY).scale(scale.x, scale.y, scale.z);
        this.modelLeft = ParticleHelper.createRenderable(BridgeEffect.rearMeshes.get(0).meshes.get(0), TrackBuilder.plantMaterialA, TrackBuilder.mirrored ? RaceScreen.alternateShader : RaceScreen.defaultShader);
        this.modelLeft.worldTransform.idt().translate(startPos).rotate(0.0f, 1.0f, 0.0f, rotY).scale(scale.x, scale.y, scale.z);
    }
    
    /**
     * Each call appends one model to every list; instances read only index 0, so models added by
     * later calls are never drawn.
     */
    public static void loadMeshes(final G3dModelLoader loader) {
        BridgeEffect.frontMeshes.add(loader.loadModel(Gdx.files.internal("mesh/cavalcavia.g3db")));
        BridgeEffect.middleMeshes.add(loader.loadModel(Gdx.files.internal("mesh/cavalcavia1.g3db")));
        BridgeEffect.rearMeshes.add(loader.loadModel(Gdx.files.internal("mesh/cavalcavia2.g3db")));
    }
    
    /**
     * Removes and disposes spark and smoke together, keyed on sparkEffect alone, and leaves
     * dustEffect in place; after the first call sparkEffect is null, so repeat calls do nothing.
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
     * Starts or restarts the collapse: elapsed goes back to 0 and three new effect copies are
     * made, each placed 20 units above its point.
     */
    @Override
    public final void reset() {
        this.active = true;
        this.elapsed = 0.0f;
        // sparkEffect goes above startPos; smokeEffect, a second copy of the same
        // RaceScreen.sparkEffect, goes above endPos.
        this.sparkEffect = RaceScreen.sparkEffect.copy();
        ParticleHelper.scaleEffectValues(this.sparkEffect);
        this.sparkEffect.init();
        this.sparkEffect.start();
        this.sparkEffect.setTransform(new Matrix4().idt().translate(this.startPos.cpy().add(0.0f, 20.0f, 0.0f)));
        this.sparkEffect.scale(4.0f, 4.0f, 4.0f);
        RaceScreen.addEffect(this.sparkEffect);
        this.smokeEffect = RaceScreen.sparkEffect.copy();
        ParticleHelper.scaleEffectValues(this.smokeEffect);
        this.smokeEffect.init();
        this.smokeEffect.start();
        this.smokeEffect.scale(4.0f, 4.0f, 4.0f);
        this.smokeEffect.setTransform(new Matrix4().idt().translate(this.endPos.cpy().add(0.0f, 20.0f, 0.0f)));
        RaceScreen.addEffect(this.smokeEffect);
        // dustEffect copies RaceScreen.smokeEffect and sits above the midpoint of the two ends, so
        // ends at (0,0,0) and (40,0,0) place it at (20,20,0).
        this.dustEffect = RaceScreen.smokeEffect.copy();
        ParticleHelper.scaleEffectValues(this.dustEffect);
        this.dustEffect.init();
        this.dustEffect.start();
        this.dustEffect.setTransform(new Matrix4().idt().translate(this.endPos.cpy().add(this.startPos).scl(0.5f).add(0.0f, 20.0f, 0.0f)));
        RaceScreen.addEffect(this.dustEffect);
        RaceScreen.debrisSound.play();
    }
    
    /**
     * Per-frame step: elapsed adds up delta seconds, spark and smoke end after 0.6 s, and after
     * 1.3 s motion stops with the last pose left in place.
     */
    @Override
    public final void update(final float delta) {
        if (this.active) {
            this.elapsed += delta;
            // This runs every frame after 0.6 s, but removeEffects does nothing after its first
            // call.
            if (this.elapsed > 0.6) {
                this.removeEffects();
            }
            if (this.elapsed > 1.3f) {
                this.active = false;
            }
            else {
                // One half tilts and sinks while the collision area grows along the bridge
                if (this.swingLeft) {
                    // At 15 degrees per second the falling half reaches about 19.5 degrees by 1.3
                    // s, with a negative tilt for the left half and a positive one for the right.
                    this.angleLeft += -delta * 15.0f;
                }
                else {
                    this.angleRight += delta * 15.0f;
                }
                if (this.swingLeft) {
                    // Sinks 25 units per second, reaching about 32.5 units by 1.3 s.
                    this.heightLeft += -delta * 25.0f;
                }
                else {
                    this.heightRight += -delta * 25.0f;
                }
                // Poses are rebuilt from identity each frame: raise by height, turn by angle about
                // Y, tilt about Z, then scale.
                this.modelLeft.worldTransform.idt().translate(this.startPos.cpy().add(0.0f, this.heightLeft, 0.0f)).rotate(0.0f, 1.0f, 0.0f, this.angle).rotate(0.0f, 0.0f, 1.0f, this.angleLeft).scale(this.scale.x, this.scale.y, this.scale.z);
                this.modelRight.worldTransform.idt().translate(this.startPos.cpy().add(0.0f, this.heightRight, 0.0f)).rotate(0.0f, 1.0f, 0.0f, this.angle).rotate(0.0f, 0.0f, 1.0f, this.angleRight).scale(this.scale.x, this.scale.y, this.scale.z);
                // The third size argument grows linearly from 0 to 0.75 × length at 1.3 s; with
                // length 80, at 0.65 s it is 0.75 × 80 × 0.5 = 30.
                this.leftBody.checkpoints = ParticleHelper.computeRectangleCorners(this.angle, 24.0f * this.scale.z, 0.75f * this.length * this.elapsed / 1.3f, new Vector2(this.endPos.x, this.endPos.z));
                // The higher half sets the dust's height; the unmoved half stays at 0, so the dust
                // sits at the midpoint itself, 20 units below where reset placed it.
                this.dustEffect.setTransform(new Matrix4().idt().translate(this.endPos.cpy().add(this.startPos).scl(0.5f).add(0.0f, (this.heightLeft > this.heightRight) ? this.heightLeft : this.heightRight, 0.0f)));
            }
        }
    }
    
    /**
     * Normal pass: the three pieces are queued with their current shaders, unless finish has run.
     */
    @Override
    protected final void prepare(final ModelBatch batch) {
        if (!this.disposed) {
            batch.render(this.modelFront);
            batch.render(this.modelRight);
            batch.render(this.modelLeft);
        }
    }
    
    /**
     * Each model's previous shader goes into original before layer replaces it, so the caller can
     * restore it after this pass.
     */
    @Override
    protected final void renderLayer(final ModelBatch batch, final Shader layer, final Map<Renderable, Shader> original) {
        if (!this.disposed) {
            original.put(this.modelFront, this.modelFront.shader);
            this.modelFront.shader = layer;
            batch.render(this.modelFront);
            original.put(this.modelRight, this.modelRight.shader);
            this.modelRight.shader = layer;
            batch.render(this.modelRight);
            original.put(this.modelLeft, this.modelLeft.shader);
            this.modelLeft.shader = layer;
            batch.render(this.modelLeft);
        }
    }
    
    /**
     * Moves the whole bridge by trans: both ends shift and all three poses are rebuilt with the
     * current tilt and drop; the effects move here only while sparkEffect exists, and after that
     * the dust follows only through update.
     */
    @Override
    public final void setTransform(final Vector3 trans) {
        this.startPos.add(trans);
        this.endPos.add(trans);
        this.modelFront.worldTransform.idt().translate(this.startPos).rotate(0.0f, 1.0f, 0.0f, this.angle).scale(this.scale.x, this.scale.y, this.scale.z);
        this.modelLeft.worldTransform.idt().translate(this.startPos.cpy().add(0.0f, this.heightLeft, 0.0f)).rotate(0.0f, 1.0f, 0.0f, this.angle).rotate(0.0f, 0.0f, 1.0f, this.angleLeft).scale(this.scale.x, this.scale.y, this.scale.z);
        this.modelRight.worldTransform.idt().translate(this.startPos.cpy().add(0.0f, this.heightRight, 0.0f)).rotate(0.0f, 1.0f, 0.0f, this.angle).rotate(0.0f, 0.0f, 1.0f, this.angleRight).scale(this.scale.x, this.scale.y, this.scale.z);
        if (this.sparkEffect != null) {
            this.sparkEffect.setTransform(new Matrix4().idt().translate(this.startPos.cpy().add(0.0f, 20.0f, 0.0f)));
            this.smokeEffect.setTransform(new Matrix4().idt().translate(this.endPos.cpy().add(0.0f, 20.0f, 0.0f)));
            this.dustEffect.setTransform(new Matrix4().idt().translate(this.endPos.cpy().add(this.startPos).scl(0.5f).add(0.0f, 20.0f, 0.0f)));
        }
    }
    
    /**
     * Drops every particle effect but, unlike finish, keeps the models drawable and leaves
     * disposed unchanged.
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
    
    /**
     * Delegates to renderLayer, which repeats the disposed check.
     */
    @Override
    protected final void renderBatch(final ModelBatch batch, final Shader layer, final Map<Renderable, Shader> original) {
        if (!this.disposed) {
            this.renderLayer(batch, layer, original);
        }
    }
    
    /**
     * Must run before update or finish, which use both bodies. A second call replaces them, and
     * finish marks only the latest pair passed.
     */
    public final List<RaceState> createBodies() {
        final List<RaceState> list = new ArrayList<RaceState>();
        this.rightBody = new RaceState();
        this.rightBody.isBarrier = false;
        // rightBody's rectangle is built from 24 × scale.z, 1.7 × scale.x and startPos, and it is
        // not rebuilt later.
        this.rightBody.checkpoints = ParticleHelper.computeRectangleCorners(this.angle, 24.0f * this.scale.z, 1.7f * this.scale.x, new Vector2(this.startPos.x, this.startPos.z));
        // For scale (2, 0, 1) this is 625 + 12 = 637, and leftBody below gets 40000.
        this.rightBody.bestTime = this.scale.z * 25.0f * 25.0f * this.scale.z + this.scale.x * 3.0f + this.scale.x * 3.0f;
        this.rightBody.active = true;
        this.rightBody.owner = this;
        list.add(this.rightBody);
        this.leftBody = new RaceState();
        this.leftBody.isBarrier = false;
        // leftBody starts at endPos with a zero third size argument, and update enlarges it each
        // frame.
        this.leftBody.checkpoints = ParticleHelper.computeRectangleCorners(this.angle, 24.0f * this.scale.z, 0.0f, new Vector2(this.endPos.x, this.endPos.z));
        this.leftBody.finished = true;
        this.leftBody.active = true;
        this.leftBody.bestTime = this.scale.x * 100.0f * 100.0f * this.scale.x;
        this.leftBody.owner = this;
        list.add(this.leftBody);
        return list;
    }
    
    /**
     * The body runs only once, because disposed blocks later calls; it marks both bodies passed
     * and removes all three effects, and the models stay allocated but are no longer drawn.
     */
    @Override
    public final void finish() {
        if (!this.disposed) {
            this.disposed = true;
            this.rightBody.passed = true;
            this.leftBody.passed = true;
            this.removeEffects();
            if (this.dustEffect != null) {
                RaceScreen.removeEffect(this.dustEffect);
                this.dustEffect.dispose();
                this.dustEffect = null;
            }
        }
    }
    
    static {
        // These start empty, and loadMeshes fills them.
        frontMeshes = new ArrayList<Model>();
        middleMeshes = new ArrayList<Model>();
        rearMeshes = new ArrayList<Model>();
    }
}
