/*
 * Holds three renderables that share one quad, material and shader, each with its own
 * AnimationSpec timer stored in userData. restart stamps the timers' start times, and update only
 * advances age.
 */
package com.pf.effects;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.VertexAttribute;
import com.badlogic.gdx.graphics.VertexAttributes;
import com.badlogic.gdx.graphics.g3d.Material;
import com.badlogic.gdx.graphics.g3d.Renderable;
import com.badlogic.gdx.graphics.g3d.attributes.TextureAttribute;
import com.badlogic.gdx.graphics.g3d.utils.MeshBuilder;
import com.badlogic.gdx.math.Vector3;
import com.pf.particle.batch.ParticleHelper;
import com.pf.render.AnimatedCarRenderer;
import com.pf.render.AnimationSpec;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Three staggered flashes sharing one quad; loadResources must run first, since the constructor
 * reads its statics and materials.get(0).
 */
public final class ExplosionParticles
{
    /**
     * Built by loadResources as a 1×1 quad centred on the origin in the XY plane, with a position
     * and one texture coordinate per vertex.
     */
    private static Mesh quadMesh;
    private static AnimatedCarRenderer shader;
    private static List<Material> materials;
    public float scale;
    public int frame;
    /**
     * Seconds since restart, added up by update; it starts at the default 0.
     */
    private float age;
    private Vector3 position;
    private float radius;
    private Renderable flashOne;
    private AnimationSpec timerOne;
    private Renderable flashTwo;
    private AnimationSpec timerTwo;
    private Renderable flashThree;
    private AnimationSpec timerThree;
    
    public ExplosionParticles(final Vector3 pos, final float rad) {
        this.scale = 1.0f;
        this.position = pos;
        this.frame = 0;
        this.radius = rad;
        // The three flashes differ only in their timers.
        this.flashOne = ParticleHelper.createRenderable(ExplosionParticles.quadMesh, ExplosionParticles.materials.get(0), ExplosionParticles.shader);
        this.timerOne = new AnimationSpec();
        // Each timer lasts 600 ms; with the 150 ms and 300 ms offsets set by restart, the last one
        // ends 900 ms after restart.
        this.timerOne.durationMs = 600;
        this.flashOne.userData = this.timerOne;
        this.flashTwo = ParticleHelper.createRenderable(ExplosionParticles.quadMesh, ExplosionParticles.materials.get(0), ExplosionParticles.shader);
        this.timerTwo = new AnimationSpec();
        this.timerTwo.durationMs = 600;
        this.flashTwo.userData = this.timerTwo;
        this.flashThree = ParticleHelper.createRenderable(ExplosionParticles.quadMesh, ExplosionParticles.materials.get(0), ExplosionParticles.shader);
        this.timerThree = new AnimationSpec();
        this.timerThree.durationMs = 600;
        this.flashThree.userData = this.timerThree;
    }
    
    /**
     * Each call replaces the shader and shared quad and appends a material; only the first material
     * is used.
     */
    public static void loadResources() {
        (ExplosionParticles.shader = new AnimatedCarRenderer()).init();
        // Linear filtering for both minification and magnification smooths the sprite when it is
        // scaled.
        final Texture texture = new Texture(Gdx.files.internal("data/explosion26.png"));
        texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        final Material material = new Material();
        material.set(TextureAttribute.createDiffuse(texture));
        ExplosionParticles.materials.add(material);
        // Unit quad facing +Z
        final MeshBuilder meshPartBuilder = new MeshBuilder();
        // Room for 4 vertices, each with a position and one UV pair.
        meshPartBuilder.begin(new VertexAttributes(VertexAttribute.Position(), VertexAttribute.TexCoords(0)), 4);
        // Corners run top-left, bottom-left, bottom-right, top-right at ±0.5.
        meshPartBuilder.rect(new Vector3(-0.5f, 0.5f, 0.0f), new Vector3(-0.5f, -0.5f, 0.0f), new Vector3(0.5f, -0.5f, 0.0f), new Vector3(0.5f, 0.5f, 0.0f), new Vector3(0.0f, 0.0f, 1.0f));
        ExplosionParticles.quadMesh = meshPartBuilder.end();
    }
    
    /**
     * Only age changes here; the timers run from the wall-clock start times set in restart.
     */
    public final void update(final float delta) {
        this.age += delta;
    }
    
    public final void restart() {
        this.age = 0.0f;
        // Start times are wall-clock Dates: flashTwo begins 150 ms and flashThree 300 ms after
        // flashOne.
        this.timerOne.startTime = new Date();
        this.timerTwo.startTime = new Date(new Date().getTime() + 150L);
        this.timerThree.startTime = new Date(new Date().getTime() + 300L);
    }
    
    static {
        // Empty until loadResources adds a material.
        ExplosionParticles.materials = new ArrayList<Material>();
    }
}
