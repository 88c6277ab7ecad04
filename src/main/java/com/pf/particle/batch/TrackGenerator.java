/*
 * Generates building meshes by walking a command string as a turtle path in the xz plane, which
 * gives a closed outline, and then stacking copies of that outline upward as rings, following a
 * layout string. generate is the central step: it builds and closes the outline, rejects outlines
 * with points closer than 5 units, finds the outline's center and maxima, builds the rings and
 * hands them to buildMesh, which fills the vertices and indices arrays. In preview mode no GL
 * objects are made, which lets GeneratorThread run generate off the render thread. takeResult,
 * polled on the caller's thread, then builds the Mesh and material from those arrays and places
 * the model between startPoint and targetPoint. Shared state includes the heading, the Random, the
 * arrays and the ready and generating flags.
 */
package com.pf.particle.batch;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.VertexAttribute;
import com.badlogic.gdx.graphics.g3d.Material;
import com.badlogic.gdx.graphics.g3d.Renderable;
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.TextureAttribute;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.pf.render.BuildingShader;
import com.pf.render.NotDiscardShadowAttribute;
import com.pf.render.ShadowRenderer;
import com.pf.render.WireframeRenderer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

/**
 * Builds a closed outline from turn and step commands, stacks rings on it from a layout string,
 * and turns the rings into a textured quad mesh. startGenerating can run generation on a worker,
 * and takeResult then creates the mesh.
 */
public final class TrackGenerator {
    /**
     * These static render resources are created once by initShared and initMaterials and are
     * shared by every generator instance.
     */
    public static WireframeRenderer wireframeRenderer;
    public static Texture texture;
    public static Material material;
    public static BuildingShader shader;
    public static BuildingShader shadowShader;
    /**
     * mesh, indices and vertices are replaced by every buildMesh call. The arrays from a preview
     * run must stay untouched until takeResult has turned them into a Mesh.
     */
    private Mesh mesh;
    private short[] indices;
    /**
     * takeResult positions the model only when both startPoint and targetPoint are set. Otherwise
     * the world transform is left as it is.
     */
    public Vector3 startPoint;
    public Vector3 targetPoint;
    private float[] vertices;
    /**
     * Every random choice in generation draws from this one Random, including the worker's, and
     * setSeed reseeds it.
     */
    public Random random = new Random();
    /**
     * takeResult raises the placed building by heightOffset times a quarter of its radius.
     */
    public float heightOffset = 0.0f;
    /**
     * Heading is in degrees and generate does not reset it, so it carries over from one building to
     * the next.
     */
    private int heading = 0;
    /**
     * Set by the F, G and H commands and reset to 6 at the start of each generate call.
     */
    private float stepLength = 6.0f;
    /**
     * Set by startGenerating and cleared by takeResult, so takeResult hands out nothing unless a
     * worker was started.
     */
    private boolean generating = false;
    /**
     * Volatile because the worker writes it after pendingBuilding and takeResult reads it on
     * another thread. Seeing true therefore also makes the stored building visible.
     */
    volatile boolean ready = false;
    TrackData pendingBuilding;
    /**
     * buildMesh packs the table entries into one texture coordinate pair as size*200 + offset*10 +
     * pillar*2. For wall entry 1 with pillar entry 1 that is (800,800) + (40,0) + (2,2) =
     * (842,802), and the quad corners add 0 or 1.
     */
    public static Vector2[] pillarUvOffsets = new Vector2[4];
    public static Vector2[] wallUvOffsets = new Vector2[10];
    public static Vector2[] wallUvSizes = new Vector2[10];
    public static Vector2[] roadUvOffsets = new Vector2[2];
    public static Vector2[] roadUvSizes = new Vector2[2];
    public static Vector2[] fenceUvOffsets = new Vector2[3];
    public static Vector2[] fenceUvSizes = new Vector2[3];

    /**
     * The static tables are filled again each time a generator is constructed, and all instances
     * share them.
     */
    public TrackGenerator() {
        TrackGenerator.pillarUvOffsets[0] = new Vector2(0.0f, 0.0f);
        TrackGenerator.pillarUvOffsets[1] = new Vector2(1.0f, 1.0f);
        TrackGenerator.pillarUvOffsets[2] = new Vector2(2.0f, 2.0f);
        TrackGenerator.pillarUvOffsets[3] = new Vector2(3.0f, 3.0f);
        TrackGenerator.wallUvOffsets[0] = new Vector2(0.0f, 0.0f);
        TrackGenerator.wallUvSizes[0] = new Vector2(4.0f, 4.0f);
        TrackGenerator.wallUvOffsets[1] = new Vector2(4.0f, 0.0f);
        TrackGenerator.wallUvSizes[1] = new Vector2(4.0f, 4.0f);
        TrackGenerator.wallUvOffsets[2] = new Vector2(8.0f, 0.0f);
        TrackGenerator.wallUvSizes[2] = new Vector2(4.0f, 4.0f);
        TrackGenerator.wallUvOffsets[3] = new Vector2(12.0f, 0.0f);
        TrackGenerator.wallUvSizes[3] = new Vector2(4.0f, 4.0f);
        TrackGenerator.wallUvOffsets[4] = new Vector2(16.0f, 0.0f);
        TrackGenerator.wallUvSizes[4] = new Vector2(4.0f, 4.0f);
        TrackGenerator.wallUvOffsets[5] = new Vector2(0.0f, 5.0f);
        TrackGenerator.wallUvSizes[5] = new Vector2(4.0f, 6.0f);
        TrackGenerator.wallUvOffsets[6] = new Vector2(4.0f, 5.0f);
        TrackGenerator.wallUvSizes[6] = new Vector2(4.0f, 6.0f);
        TrackGenerator.wallUvOffsets[7] = new Vector2(8.0f, 5.0f);
        TrackGenerator.wallUvSizes[7] = new Vector2(4.0f, 6.0f);
        TrackGenerator.wallUvOffsets[8] = new Vector2(12.0f, 5.0f);
        TrackGenerator.wallUvSizes[8] = new Vector2(4.0f, 6.0f);
        TrackGenerator.wallUvOffsets[9] = new Vector2(16.0f, 5.0f);
        TrackGenerator.wallUvSizes[9] = new Vector2(4.0f, 6.0f);
        TrackGenerator.roadUvOffsets[0] = new Vector2(0.0f, 12.0f);
        TrackGenerator.roadUvSizes[0] = new Vector2(7.0f, 16.0f);
        TrackGenerator.roadUvOffsets[1] = new Vector2(7.0f, 12.0f);
        TrackGenerator.roadUvSizes[1] = new Vector2(7.0f, 16.0f);
        TrackGenerator.fenceUvOffsets[0] = new Vector2(0.0f, 10.0f);
        TrackGenerator.fenceUvSizes[0] = new Vector2(4.0f, 2.0f);
        TrackGenerator.fenceUvOffsets[1] = new Vector2(4.0f, 10.0f);
        TrackGenerator.fenceUvSizes[1] = new Vector2(4.0f, 2.0f);
        TrackGenerator.fenceUvOffsets[2] = new Vector2(8.0f, 10.0f);
        TrackGenerator.fenceUvSizes[2] = new Vector2(4.0f, 2.0f);
    }

    // Writes position and texture coordinates (5 floats) and returns the next free slot.
    private static int writeVertex(final Vector3 vector, final int offset, final float[] array, final float u, final float v) {
        // Always writes exactly five floats (x, y, z, u, v), so the returned slot is offset + 5.
        int index = offset + 1;
        array[offset] = vector.x;
        final int afterY = index + 1;
        array[index] = vector.y;
        index = afterY + 1;
        array[afterY] = vector.z;
        final int afterU = index + 1;
        array[index] = u;
        index = afterU + 1;
        array[afterU] = v;
        return index;
    }

    /**
     * Each pair of neighbouring rings gives one quad per outline point: 4 vertices and 6 indices.
     * So n points and r rings need n*4*(r-1) vertices, and the sizing assumes every ring has as
     * many points as ring 0. Only a non-preview call creates the Mesh here. A preview call just
     * fills the arrays.
     */
    private Renderable buildMesh(final List<List<Vector3>> list, final Vector2 pillarUv, final Vector2 wallUv, final Vector2 wallUvSize, final Vector2 fenceUv, final Vector2 fenceUvSize, final boolean preview, final String layout) {
        if (!preview) {
            this.mesh = new Mesh(true, list.get(0).size() * 4 * (list.size() - 1), list.get(0).size() * 6 * (list.size() - 1), new VertexAttribute[] { VertexAttribute.Position(), VertexAttribute.TexCoords(0) });
        }
        this.indices = new short[list.get(0).size() * 6 * (list.size() - 1)];
        this.vertices = new float[list.get(0).size() * 4 * (list.size() - 1) * 5];
        short baseVertex = 0;
        int indexPos = 0;
        int vertexPos = 0;
        // A style of 0 uses the full wall cell on every quad, 1 on even quads, and 2 on
        // alternating quads that shift by one each ring. Any other digit uses the offset-only
        // value everywhere. A style stays in force until another digit appears.
        char style = '0';
        boolean step = false;
        int layoutPos = 0;
        for (int ring = 0; ring < list.size() - 1; ++ring) {
            // A digit before the next segment marker selects the wall pattern
            if (layoutPos < layout.length() && layout.toCharArray()[layoutPos] >= '0' && layout.toCharArray()[layoutPos] <= '3') {
                style = layout.toCharArray()[layoutPos];
            }
            // Turn and scale letters are skipped here. One F or K marker is consumed for each ring
            // pair.
            while (layoutPos < layout.length() && layout.toCharArray()[layoutPos] != 'F' && layout.toCharArray()[layoutPos] != 'K') {
                ++layoutPos;
            }
            ++layoutPos;
            final List<Vector3> lower = list.get(ring);
            final List<Vector3> upper = list.get(ring + 1);
            // step flips on every ring, which is what makes style 2 alternate like a checkerboard.
            step = (!step);
            for (int j = 0; j < lower.size(); ++j) {
                Vector2 uv;
                // The last ring pair joins the outline to the shrunken cap ring, and it always
                // gets the fence cell.
                if (ring == list.size() - 2) {
                    uv = fenceUvSize.cpy().scl(200.0f).add(fenceUv.cpy().scl(10.0f)).add(pillarUv.cpy().scl(2.0f));
                }
                else if (style == '0' || (style == '1' && j % 2 == 0) || (style == '2' && ((step && j % 2 == 0) || (!step && j % 2 == 1)))) {
                    uv = wallUvSize.cpy().scl(200.0f).add(wallUv.cpy().scl(10.0f)).add(pillarUv.cpy().scl(2.0f));
                }
                else {
                    uv = wallUv.cpy().scl(10.0f).add(pillarUv.cpy().scl(2.0f));
                }
                // next wraps to 0 at the end of the ring, so the last quad joins the last point
                // back to the first and closes the band.
                int next = j + 1;
                vertexPos = writeVertex(lower.get(j), vertexPos, this.vertices, uv.x + 0.0f, uv.y + 1.0f);
                vertexPos = writeVertex(upper.get(j), vertexPos, this.vertices, uv.x + 0.0f, uv.y + 0.0f);
                if (next == lower.size()) {
                    next = 0;
                }
                vertexPos = writeVertex(lower.get(next), vertexPos, this.vertices, uv.x + 1.0f, uv.y + 1.0f);
                vertexPos = writeVertex(upper.get(next), vertexPos, this.vertices, uv.x + 1.0f, uv.y + 0.0f);
            }
            // Each quad's corners are lower j, upper j, lower next and upper next, which become
            // triangles (0,1,2) and (2,1,3).
            for (int k = 0; k < lower.size(); ++k) {
                this.indices[indexPos++] = (short)(k * 4 + baseVertex);
                this.indices[indexPos++] = (short)(k * 4 + 1 + baseVertex);
                this.indices[indexPos++] = (short)(k * 4 + 2 + baseVertex);
                this.indices[indexPos++] = (short)(k * 4 + 2 + baseVertex);
                this.indices[indexPos++] = (short)(k * 4 + 1 + baseVertex);
                this.indices[indexPos++] = (short)(k * 4 + 3 + baseVertex);
            }
            // Skips past the 4 vertices written for each point of this ring.
            baseVertex += lower.size() * 4;
        }
        if (!preview) {
            this.mesh.setIndices(this.indices);
            this.mesh.setVertices(this.vertices);
        }
        if (!preview) {
            initMaterials();
        }
        // A preview returns null as the model. takeResult attaches the real Renderable later.
        return preview ? null : ParticleHelper.createRenderable(this.mesh, TrackGenerator.material, TrackGenerator.shader);
    }

    // Rotates and scales each point around the center, then adds the offset.
    private static List<Vector3> offsetPoints(final Vector3 offset, final Vector3 center, final float scale, final float headingDelta, final List<Vector3> list) {
        final ArrayList<Vector3> result = new ArrayList<Vector3>();
        for (final Vector3 point : list) {
            final Vector3 relative = point.cpy();
            final Vector3 delta = relative.sub(center);
            // radiansToDegrees puts the angle in degrees before headingDelta, which is
            // in degrees, is added.
            final float angle = MathUtils.atan2(delta.z, delta.x) * MathUtils.radiansToDegrees + headingDelta;
            final float radius = new Vector2(delta.x, delta.z).len();
            result.add(center.cpy().add(scale * radius * MathUtils.cosDeg(angle), relative.y, radius * scale * MathUtils.sinDeg(angle)).add(offset));
        }
        return result;
    }

    /**
     * Ring 0 is the outline list itself. F and K add a ring 12 units higher, scaled by any pending
     * S (0.85) or s (0.65). A turn letter adds a ring 1 unit higher, rotated by -17.5 (L), -10
     * (l), 10 (r) or 17.5 (R) degrees, and then a ring 12 units above that. Each ring is derived
     * from the previous one, so scaling compounds. After the last character a cap ring, scaled to
     * 0.01 and 2 to 9 units higher, nearly closes the top.
     */
    private List<List<Vector3>> buildSegments(final String layout, final List<Vector3> list, final Vector3 center) {
        final List<List<Vector3>> rings = new ArrayList<List<Vector3>>();
        rings.add(list);
        float scale = 1.0f;
        List<Vector3> ring = list;
        for (int i = 0; i < layout.length(); ++i) {
            switch (layout.toCharArray()[i]) {
                case 'L':
                case 'R':
                case 'l':
                case 'r': {
                    final float turn = (layout.toCharArray()[i] == 'l') ? -10.0f : ((layout.toCharArray()[i] == 'L') ? -17.5f : ((layout.toCharArray()[i] == 'r') ? 10.0f : 17.5f));
                    ring = offsetPoints(new Vector3(0.0f, 1.0f, 0.0f), center, scale, turn, ring);
                    rings.add(ring);
                    ring = offsetPoints(new Vector3(0.0f, 12.0f, 0.0f), center, 1.0f, 0.0f, ring);
                    rings.add(ring);
                    scale = 1.0f;
                    break;
                }
                case 'K':
                case 'F': {
                    ring = offsetPoints(new Vector3(0.0f, 12.0f, 0.0f), center, scale, 0.0f, ring);
                    rings.add(ring);
                    scale = 1.0f;
                    break;
                }
                case 'S':
                case 's': {
                    // The scale is used by the next ring only and is then reset to 1, so two s in
                    // a row still give 0.65, not 0.65 squared.
                    scale = ((layout.toCharArray()[i] == 's') ? 0.65f : 0.85f);
                    break;
                }
            }
            if (i == layout.length() - 1) {
                rings.add(offsetPoints(new Vector3(0.0f, 2.0f + this.random.nextFloat() * 7.0f, 0.0f), center, 0.01f, 0.0f, ring));
            }
        }
        // translatePoints shifts the points in place, so the original outline vectors are also
        // moved to be relative to the center.
        final List<List<Vector3>> translated = new ArrayList<List<Vector3>>();
        final Iterator<List<Vector3>> iterator = rings.iterator();
        while (iterator.hasNext()) {
            translated.add(translatePoints(iterator.next(), center));
        }
        return translated;
    }

    // Replaces a straight run of 'E' steps with a detour out and back.
    private String mutatePattern(String commands, final int sideLength, final boolean compact) {
        // commands must contain an 'E' or this search never ends. It wraps to index 0 when it reaches
        // the end.
        int start = this.random.nextInt(commands.length());
        while (commands.toCharArray()[start] != 'E') {
            ++start;
            if (start == commands.length()) {
                start = 0;
            }
        }
        int run;
        for (run = 1; start + run < commands.length() && commands.toCharArray()[start + run] == 'E'; ++run) {}
        if (this.random.nextInt(1) == 0 && run > 1) {
            // With compact the detour is 1 to sideLength/3 + 2 steps long. For sideLength 9 that
            // is nextInt(5) + 1, or 1 to 5. Otherwise it is 1 to sideLength steps.
            final int detourLength = this.random.nextInt(compact ? (sideLength / 3 + 2) : sideLength) + 1;
            String detour = "";
            for (int i = 0; i < detourLength; ++i) {
                detour = detour + "E";
            }
            String part = commands.substring(0, start);
            String rebuilt = part + "D" + detour + "C";
            for (int j = 0; j < run; ++j) {
                rebuilt = rebuilt + "E";
            }
            if (start + run < commands.length()) {
                part = commands.substring(start + run);
            }
            else {
                part = "";
            }
            commands = rebuilt + "C" + detour + "D" + part;
        }
        return commands;
    }

    /**
     * Changes the given vectors rather than copies and returns the same list.
     */
    private static List<Vector3> translatePoints(final List<Vector3> list, final Vector3 center) {
        final Iterator<Vector3> iterator = list.iterator();
        while (iterator.hasNext()) {
            iterator.next().sub(center);
        }
        return list;
    }

    /**
     * Compares every ordered pair of distinct points and fails if any two are closer than 5 units,
     * since 25 is 5 squared. Steps made with G or H are only 2 or 1 units long, so consecutive
     * points from them always fail this check.
     */
    private static boolean hasSpacing(final List<Vector3> list) {
        for (int i = 0; i < list.size(); ++i) {
            final Vector3 point = list.get(i);
            for (int j = 0; j < list.size(); ++j) {
                if (i != j && point.cpy().sub(list.get(j)).len2() < 25.0f) {
                    return false;
                }
            }
        }
        return true;
    }

    // Returns the average point and the per-axis maximum of x and z.
    private static List<Vector3> computeBounds(final List<Vector3> list) {
        final ArrayList<Vector3> bounds = new ArrayList<Vector3>();
        Vector3 center = new Vector3(0.0f, 0.0f, 0.0f);
        Vector3 max = new Vector3(0.0f, 0.0f, 0.0f);
        for (final Vector3 point : list) {
            center.add(point);
            if (point.x > max.x) {
                max.x = point.x;
            }
            if (point.z > max.z) {
                max.z = point.z;
            }
        }
        center.scl(1.0f / list.size());
        bounds.add(center);
        bounds.add(max);
        return bounds;
    }

    /**
     * Runs only while wireframeRenderer is null. It registers the shadow shader as the plain
     * one's replacement in ShadowRenderer.
     */
    public static void initShared() {
        if (TrackGenerator.wireframeRenderer == null) {
            if (TrackGenerator.wireframeRenderer != null) {
                TrackGenerator.wireframeRenderer.dispose();
            }
            if (TrackGenerator.shader != null) {
                TrackGenerator.shader.dispose();
            }
            if (TrackGenerator.shadowShader != null) {
                TrackGenerator.shadowShader.dispose();
            }
            (TrackGenerator.wireframeRenderer = new WireframeRenderer()).init();
            (TrackGenerator.shader = new BuildingShader(false)).init();
            (TrackGenerator.shadowShader = new BuildingShader(true)).init();
            // ShadowRenderer looks up the shadow-pass shader for a building through this map.
            ShadowRenderer.shaderMap.put(TrackGenerator.shader, TrackGenerator.shadowShader);
        }
    }

    /**
     * The wireframeRenderer guard means the material and texture are built once, together with the
     * shared renderers.
     */
    private static void initMaterials() {
        if (TrackGenerator.wireframeRenderer == null) {
            initShared();
            TrackGenerator.material = new Material();
            TrackGenerator.material.set(ColorAttribute.createDiffuse(Color.WHITE));
            // In libGDX, Texture and Mesh creation need the GL context, which is why preview
            // generation on the worker leaves them to takeResult.
            TrackGenerator.texture = new Texture(Gdx.files.internal("data/muri.png"));
            TrackGenerator.texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
            TrackGenerator.material.set(TextureAttribute.createDiffuse(TrackGenerator.texture));
            TrackGenerator.material.set(NotDiscardShadowAttribute.create());
        }
    }

    /**
     * Returns null until the worker started by startGenerating has stored a building. Both flags
     * are cleared, so each result is handed out once. The Mesh and materials are created here, on
     * the caller's thread, from the arrays the worker left in vertices and indices.
     */
    public final TrackData takeResult() {
        if (this.generating && this.ready) {
            this.generating = false;
            this.ready = false;
            final TrackData pendingBuilding = this.pendingBuilding;
            this.pendingBuilding = null;
            (this.mesh = new Mesh(true, this.vertices.length / 5, this.indices.length, new VertexAttribute[] { VertexAttribute.Position(), VertexAttribute.TexCoords(0) })).setVertices(this.vertices);
            this.mesh.setIndices(this.indices);
            initMaterials();
            pendingBuilding.model = ParticleHelper.createRenderable(this.mesh, TrackGenerator.material, TrackGenerator.shader);
            if (this.startPoint != null && this.targetPoint != null) {
                final Vector3 direction = this.targetPoint.cpy().sub(this.startPoint);
                final float distance = direction.len();
                Vector3 startPoint = this.startPoint.cpy();
                // radius grows with maxX and maxZ, plus a margin of 50.
                final float radius = new Vector2(pendingBuilding.maxZ, pendingBuilding.maxX).len() + 50.0f;
                if (distance < 16.5f * radius) {
                    final float angle = MathUtils.atan2(direction.z, direction.x);
                    startPoint = this.targetPoint.cpy();
                    startPoint.add(-16.5f * radius * MathUtils.cos(angle), this.heightOffset * radius / 4.0f, MathUtils.sin(angle) * (radius * -16.5f));
                }
                // The 6 unit drop and the 9, 12, 9 scale are applied to the chosen point for both
                // placements.
                pendingBuilding.model.worldTransform.idt().translate(startPoint.cpy().add(0.0f, -6.0f, 0.0f)).scale(9.0f, 12.0f, 9.0f);
            }
            return pendingBuilding;
        }
        return null;
    }

    /**
     * Commands are read as character codes: A +30, B -30, C +90, D -90, E one step, F/G/H step
     * length 6/2/1, I +12, J -12, L +45, M -45, N +6.5 and O -6.5 degrees. Other characters are
     * ignored. It returns null when the spacing check fails, which makes GeneratorThread try
     * again.
     */
    public final TrackData generate(String commands, final String layout, final int level, final boolean preview) {
        this.stepLength = 6.0f;
        final ArrayList<Vector3> outline = new ArrayList<Vector3>();
        outline.add(new Vector3(0.0f, 0.0f, 0.0f));
        for (int i = 0; i < commands.length(); ++i) {
            final char command = commands.toCharArray()[i];
            final Vector3 lastPoint = outline.get(outline.size() - 1);
            Vector3 nextPoint = null;
            switch (command) {
                case 65: {
                    this.heading += 30;
                    break;
                }
                case 66: {
                    this.heading -= 30;
                    break;
                }
                case 67: {
                    this.heading += 90;
                    break;
                }
                case 68: {
                    this.heading -= 90;
                    break;
                }
                case 69: {
                    nextPoint = lastPoint.cpy().add(MathUtils.cosDeg(this.heading) * this.stepLength, 0.0f, MathUtils.sinDeg(this.heading) * this.stepLength);
                    break;
                }
                case 70: {
                    this.stepLength = 6.0f;
                    break;
                }
                case 71: {
                    this.stepLength = 2.0f;
                    break;
                }
                case 72: {
                    this.stepLength = 1.0f;
                    break;
                }
                case 73: {
                    this.heading += 12;
                    break;
                }
                case 74: {
                    this.heading -= 12;
                    break;
                }
                case 76: {
                    this.heading += 45;
                    break;
                }
                case 77: {
                    this.heading -= 45;
                    break;
                }
                case 78: {
                    // The cast truncates toward zero, so the real turn depends on the sign. A
                    // heading of 0 becomes 6, but -10 becomes -3, a turn of 7.
                    this.heading = (int)(this.heading + 6.5f);
                    break;
                }
                case 79: {
                    this.heading = (int)(this.heading - 6.5f);
                    break;
                }
            }
            if (nextPoint != null) {
                outline.add(nextPoint);
            }
        }
        // Close the outline by stepping back towards the first point
        final Vector3 closing = outline.get(outline.size() - 1).cpy().sub(outline.get(0));
        // The angle is computed once, so the closing steps go in a straight line of 6 unit steps
        // back toward the origin. From (20,0,0) they reach 14, 8 and then 2, where the loop stops.
        // A point 2 from the origin then fails hasSpacing.
        final float closingAngle = MathUtils.radiansToDegrees * MathUtils.atan2(closing.z, closing.x);
        while (outline.get(outline.size() - 1).cpy().sub(outline.get(0)).len() > 6.0f) {
            outline.add(outline.get(outline.size() - 1).cpy().add(new Vector3(MathUtils.cosDeg(closingAngle + 180.0f) * 6.0f, 0.0f, MathUtils.sinDeg(closingAngle + 180.0f) * 6.0f)));
        }
        if (!hasSpacing(outline)) {
            return null;
        }
        final List<Vector3> bounds = computeBounds(outline);
        final List<List<Vector3>> segments = this.buildSegments(layout, outline, bounds.get(0));
        // nextInt(4) picks only among the first four wall entries.
        final int wallIndex = this.random.nextInt(4);
        final int fenceIndex = this.random.nextInt(TrackGenerator.fenceUvOffsets.length);
        final TrackData building = new TrackData();
        building.level = level;
        building.model = this.buildMesh(segments, TrackGenerator.pillarUvOffsets[this.random.nextInt(TrackGenerator.pillarUvOffsets.length)], TrackGenerator.wallUvOffsets[wallIndex], TrackGenerator.wallUvSizes[wallIndex], TrackGenerator.fenceUvOffsets[fenceIndex], TrackGenerator.fenceUvSizes[fenceIndex], preview, layout);
        building.commands = commands;
        building.layout = layout;
        // The maxima come from computeBounds, run before buildSegments moves the outline, so they
        // are measured from the untranslated outline.
        building.maxX = bounds.get(1).x;
        building.maxZ = bounds.get(1).z;
        return building;
    }

    public final void setSeed(final long seed) {
        this.random.setSeed(seed);
    }

    /**
     * Starts a worker that generates in preview mode. Poll takeResult for the finished building.
     */
    public final void startGenerating() {
        // ready is cleared before the worker starts, so a flag left from an earlier run cannot
        // make takeResult return too soon.
        this.generating = true;
        this.ready = false;
        new GeneratorThread(this).start();
    }

    /**
     * Makes a polygon of 4 to 8 sides, each of sideLength 'E' steps. The last side is one short,
     * so the closing steps in generate land near the start. Corner letters between sides turn by
     * about 360 / sides: C = 90, AAI = 72, AA = 60, LN about 51 and L = 45. compact limits
     * mutations to 0 to 2 and shortens detours.
     */
    public final String buildCommandString(final int sideLength, final boolean compact) {
        final int sides = this.random.nextInt(5) + 4;
        String commands = "";
        for (int i = 0; i < sides; ++i) {
            // With sides 4 and sideLength 7 this gives three runs of 7 E steps, each followed by
            // C, and a final run of 6. The outline starts along the heading left from the previous
            // building.
            for (int j = 0; j < sideLength - ((i == sides - 1) ? 1 : 0); ++j) {
                commands = commands + "E";
            }
            if (i != sides - 1) {
                if (sides == 3) {
                    commands = commands + "CA";
                }
                if (sides == 4) {
                    commands = commands + "C";
                }
                if (sides == 5) {
                    commands = commands + "AAI";
                }
                if (sides == 6) {
                    commands = commands + "AA";
                }
                if (sides == 7) {
                    commands = commands + "LN";
                }
                if (sides == 8) {
                    commands = commands + "L";
                }
            }
        }
        // Without compact, 0 to sides - 1 mutations are applied, each on a run that may already
        // hold an earlier detour.
        final int mutations = this.random.nextInt(compact ? 3 : sides);
        for (int k = 0; k < mutations; ++k) {
            commands = mutatePattern(commands, sideLength, compact);
        }
        return commands;
    }
}
