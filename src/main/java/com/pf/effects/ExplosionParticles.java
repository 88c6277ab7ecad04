package com.pf.effects;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g3d.d_2;
import com.badlogic.gdx.graphics.g3d.i;
import com.badlogic.gdx.graphics.h;
import com.badlogic.gdx.graphics.r;
import com.badlogic.gdx.graphics.v;
import com.badlogic.gdx.graphics.w;
import com.badlogic.gdx.math.Vector3;
import com.pf.particle.batch.ParticleHelper;
import com.pf.render.AnimatedCarRenderer;
import com.pf.render.AnimationSpec;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Three staggered flashes sharing one quad; loadResources must run first, since the constructor
 * reads its statics and models.get(0).
 */
public final class ExplosionParticles
{
    private static h texture;
    private static AnimatedCarRenderer manager;
    private static List<d_2> models;
    public float scale;
    public int frame;
    private float age;
    private Vector3 position;
    private float radius;
    private i flashOne;
    private AnimationSpec timerOne;
    private i flashTwo;
    private AnimationSpec timerTwo;
    private i flashThree;
    private AnimationSpec timerThree;
    
    public ExplosionParticles(final Vector3 pos, final float rad) {
        this.scale = 1.0f;
        this.position = pos;
        this.frame = 0;
        this.radius = rad;
        this.flashOne = ParticleHelper.createRenderable(ExplosionParticles.texture, ExplosionParticles.models.get(0), ExplosionParticles.manager);
        this.timerOne = new AnimationSpec();
        this.timerOne.durationMs = 600;
        this.flashOne.j = this.timerOne;
        this.flashTwo = ParticleHelper.createRenderable(ExplosionParticles.texture, ExplosionParticles.models.get(0), ExplosionParticles.manager);
        this.timerTwo = new AnimationSpec();
        this.timerTwo.durationMs = 600;
        this.flashTwo.j = this.timerTwo;
        this.flashThree = ParticleHelper.createRenderable(ExplosionParticles.texture, ExplosionParticles.models.get(0), ExplosionParticles.manager);
        this.timerThree = new AnimationSpec();
        this.timerThree.durationMs = 600;
        this.flashThree.j = this.timerThree;
    }
    
    /**
     * Each call replaces the manager and shared quad and appends a model; only the first model is
     * used.
     */
    public static void loadResources() {
        (ExplosionParticles.manager = new AnimatedCarRenderer()).init();
        final Texture texture = new Texture(Gdx.files.b("data/explosion26.png"));
        texture.b(r.Linear, r.Linear);
        final d_2 model = new d_2();
        model.a(com.badlogic.gdx.graphics.g3d.a.g.a(texture));
        ExplosionParticles.models.add(model);
        // Unit quad facing +Z
        final com.badlogic.gdx.graphics.g3d.f.e meshPartBuilder = new com.badlogic.gdx.graphics.g3d.f.e();
        meshPartBuilder.a(new w(v.a(), v.a(0)), 4);
        // Corners at ±0.5 keep the quad centred on its origin.
        meshPartBuilder.a(new Vector3(-0.5f, 0.5f, 0.0f), new Vector3(-0.5f, -0.5f, 0.0f), new Vector3(0.5f, -0.5f, 0.0f), new Vector3(0.5f, 0.5f, 0.0f), new Vector3(0.0f, 0.0f, 1.0f));
        ExplosionParticles.texture = meshPartBuilder.b();
    }
    
    /**
     * Only accumulates age; the flash timers run on wall-clock dates set in restart.
     */
    public final void update(final float delta) {
        this.age += delta;
    }
    
    /**
     * Resets age and staggers the timers by 150 ms; with 600 ms each they span 900 ms from this
     * call.
     */
    public final void restart() {
        this.age = 0.0f;
        this.timerOne.startTime = new Date();
        this.timerTwo.startTime = new Date(new Date().getTime() + 150L);
        this.timerThree.startTime = new Date(new Date().getTime() + 300L);
    }
    
    static {
        ExplosionParticles.models = new ArrayList<d_2>();
    }
}
