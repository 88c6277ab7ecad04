package com.pf.track;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.glutils.d;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.an;
import com.pf.particle.batch.ParticleHelper;
import com.pf.race.data.CarConfig;
import com.pf.effects.RenderJob;
import com.pf.effects.Renderer;
import com.pf.render.ElrRenderer;
import com.pf.render.FastTerrainRenderer;
import com.pf.render.GlStateCache;
import com.pf.render.RoadRenderer;
import com.pf.render.TerrainRenderer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public final class TrackBuilder {

    public int wallData = 9;

    public int depth = 40;
    public int surfaceL = 76;
    public int laneWidth = 12;
    public int endL = 32;

    public float depthYBase = -4;
    public float scrollOffset = 0;

    public List<com.badlogic.gdx.graphics.g3d.i> floatingObjects = new ArrayList<com.badlogic.gdx.graphics.g3d.i>();

    public static boolean mirrored;

    private java.util.List<com.badlogic.gdx.graphics.g3d.i> backProps = new ArrayList<com.badlogic.gdx.graphics.g3d.i>();
    private List<an[]> frameHistory = new ArrayList<>();
    private List<an[]> frameHistoryB = new ArrayList<>();

    float angle = 0;
    float maxDistance = 50000;
    float difficulty = 0;
    float speedB = 0;
    boolean cyclic = false;

    com.badlogic.gdx.graphics.g3d.d_2 currentMesh;

    List<PhysicsBody> segments = new ArrayList<>();
    public static List<List<RenderJob>> buildingGroups = new ArrayList<List<RenderJob>>();
    public static List<List<RenderJob>> cablePartGroupsA = new ArrayList<List<RenderJob>>();
    public static List<List<RenderJob>> cablePartGroupsB = new ArrayList<List<RenderJob>>();
    public static List<RenderJob> nearBuildings = new ArrayList<RenderJob>();
    public static List<List<RenderJob>> nearFloorGroups = new ArrayList<List<RenderJob>>();

    public static List<RenderJob> railPartsB = new ArrayList<RenderJob>();
    List<Renderer> activeEffects = new ArrayList<>();

    /**
     * The seed is fixed, so placement repeats for the same sequence of calls.
     */
    private Random random = new Random(10);

    public static com.badlogic.gdx.graphics.g3d.i groundInstance;
    public SimulationConfig roadBatch = new SimulationConfig();

    public static int colorStep = 1;
    public static int hoveredSegment = 0;
    public static int pressedSegment = 0;

    private int depthB = 0;
    private int depthD = 0;
    SpeedProfile previousJoint;
    public float distance = 0;
    SegmentPosition pathState;
    com.badlogic.gdx.graphics.g3d.c_2 renderable;
    ElrRenderer camera2;
    public static Texture t;
    public an boundsCache;
    public float cameraAngle;
    public CarConfig settings = new CarConfig();
    public List<Integer> idsD = new ArrayList<Integer>();
    public List<Integer> fenceGroupIds = new ArrayList<Integer>();
    public List<Integer> idsG = new ArrayList<Integer>();
    public List<Integer> idsH = new ArrayList<Integer>();
    public List<Integer> idsI = new ArrayList<Integer>();


    boolean building;
    private boolean facingLeft;
    private int lastLeftIndex;
    private int lastRightIndex;

    int[] railGroup = new int[2];
    int[] railCount = new int[2];
    int[] fenceGroup = new int[2];
    int[] fenceRemaining = new int[2];
    int[] railMax = new int[2];
    int[] cursorA = new int[2];
    int[] cursorB = new int[2];
    int[] decorIndex = new int[2];
    int[] cursorC = new int[2];

    public float colorPhase2 = 0;
    public boolean reversed = false;
    private int boostTimer = 0;
    private int activeKey = 0;
    private Map<Integer, an> anchors2 = new HashMap<>();

    public static float scaleFactor = 0.98F;
    public static com.badlogic.gdx.graphics.g3d.i anchorInstanceB;
    public static com.badlogic.gdx.graphics.g3d.i backdropB;
    public static com.badlogic.gdx.graphics.g3d.i backdropC;
    static TerrainRenderer cameraRigB;
    static FastTerrainRenderer batchRendererB;
    static RoadRenderer roadRenderer;

    private void buildTrack(com.badlogic.gdx.graphics.g3d.c_2 r, SegmentPosition position, float maxSpeed, float minSpeed, SpeedProfile transition, SimulationConfig curve, SpeedProfile endTransition,
                                  com.badlogic.gdx.graphics.g3d.d_2 c, int wx, boolean gscaled, float y, TrackProfile m) {
        roadBatch = curve;
        this.renderable = r;
        this.currentMesh = c;
        this.depthD = depthB;
        this.wallData = wx;
        this.cyclic = gscaled;
        this.cameraAngle = y;
        building = true;
        // One slot per sample plus the centre, so 77 points for surfaceL 76. computeCurve fills
        // outward from index surfaceL / 2, which must be set first.
        an[] sites2 = new an[surfaceL + 1];
        sites2[surfaceL / 2] = position.position;
        computeCurve(sites2, position.position, transition);
        pathState = position;
        // computeCurve also adds this same array to frameHistoryB, so both lists share it.
        frameHistory.add(sites2);

        buildIndices();

        if (this.depthB > 0) {
            distance = transition.speedEnd;
            this.difficulty = maxSpeed;
            this.speedB = minSpeed;
            this.previousJoint = endTransition;

            // With depthB above zero, only one zero-speed step is taken, after distance is taken
            // from transition.speedEnd.
            advance(0, transition, scrollOffset);

        } else {

            float speed = 0.0f;
            // With the defaults this runs 40 × 8 = 320 steps. When m is null, speed stays 0 and
            // scrollOffset does not change.
            for (int i = 0; i < this.depth * (this.wallData - 1); i++) {

                if (m != null) {
                    settings = m.nextFrame();

                    speed = settings.maxSpeed;

                    // smooth the offset towards the profile's acceleration
                    this.scrollOffset = (70.7f * this.scrollOffset + (4) * (settings.acceleration)) / 71.7f;
                }

                advance(speed, transition, scrollOffset);
            }
        }

        building = false;

        // mirrored is static, so every builder sees it. Only the first four entries of each list
        // are changed.
        if (this.mirrored) {
            if (backProps.size() > 0) {
                for (int i = 0; i < Math.min(4, backProps.size()); i++) backProps.get(i).i = cameraRigB;
            }
            if (floatingObjects.size() > 0) {
                for (int i = 0; i < Math.min(4, floatingObjects.size()); i++) floatingObjects.get(i).i = batchRendererB;
            }
        }
    }

    private static void addInstance(com.badlogic.gdx.graphics.g3d.f_2 b, com.badlogic.gdx.graphics.g3d.i i) {
        // These static totals are only added to here.
        hoveredSegment += i.b.b();
        pressedSegment += i.b.a();
        b.a(i);
    }

    private void renderScene(com.badlogic.gdx.graphics.g3d.f_2 b, boolean skipBackProps, com.badlogic.gdx.graphics.a environment, d t2, com.badlogic.gdx.graphics.g3d.k ev,
                        boolean origin, Color y, int pass) {
        t2.a();
        GlStateCache.enableCap(2929); // depth test
        GlStateCache.disableCap(2884); // cull face
        GlStateCache.setCullFace(1029); // back
        GlStateCache.setDepthFunc(513); // less
        GlStateCache.disableCap(3024); // dither
        GlStateCache.setClearColor(y.u, y.v, y.w, y.x);
        // color and depth buffers, plus the coverage buffer when coverage sampling is enabled
        com.badlogic.gdx.g.g.glClear((com.badlogic.gdx.g.b.f().h ? 32768 : 0) | 0x4100);

        Map<com.badlogic.gdx.graphics.g3d.i, com.badlogic.gdx.graphics.g3d.k> mmm = new HashMap<com.badlogic.gdx.graphics.g3d.i, com.badlogic.gdx.graphics.g3d.k>();
        Map<com.badlogic.gdx.graphics.g3d.i, Matrix4> mm = new HashMap<com.badlogic.gdx.graphics.g3d.i, Matrix4>();
        boolean mm2 = !skipBackProps;

        if (mm2) {

            if (environment != null) {
                b.a(environment);
            }

            for (PhysicsBody wall : segments) {

                if (wall.userData instanceof Car)
                    continue;

                // At the defaults this drops segments from index 320 up.
                if (wall.segmentIndex >= (wallData - 1) * depth)
                    continue;

                if (!wall.visible) {
                    continue;
                }

                // Segments with fewer steps than the static colorStep are not drawn.
                if (wall.steps < colorStep) {
                    continue;
                }

                // With origin set, it also drops segments from depth × 3 + 130 up, which is 250 at
                // depth 40.
                if (wall.segmentIndex >= depth * 3 + 130 && origin)
                    continue;

                // Add each instance at most once per pass. A second put would record the value
                // already replaced by ev, and the restore would keep ev.
                mmm.put(wall.model, wall.model.i);
                // && binds tighter than ||, so a non-unit scale or a nonzero offsetY alone changes
                // the transform even when origin is false; angle only counts together with origin.
                if (origin && wall.angle != 0 || wall.scale != 1.0 || wall.offsetY != 0) {
                    // The transform is copied before it is changed. The restore loop only visits
                    // keys of mmm, so every changed transform also needs an mmm entry.
                    mm.put(wall.model, wall.model.a.a());
                    wall.model.a.a(0, wall.offsetY, 0).b(1, 0, 0, wall.angle).b(wall.scale, wall.scale, wall.scale);
                }
                wall.model.i = ev;
                b.a(wall.model);
                if (wall.userData instanceof Car) {
                    for (com.badlogic.gdx.graphics.g3d.i model : ((Car) wall.userData).wheelInstances) {
                        mmm.put(model, model.i);
                        if (origin)
                            mm.put(model, model.a.a());
                        if (origin)
                            model.a.b(1, 0, 0, -10).b(1.2f, 2f, 1.2f);
                        model.i = ev;
                        b.a(model);
                    }
                }
            }

            for (Renderer effect : activeEffects) {
                effect.renderPass(b, pass, ev, mmm);
            }


            if (!origin) {
                for (com.badlogic.gdx.graphics.g3d.i floatingObject : floatingObjects) {
                    mmm.put(floatingObject, floatingObject.i);
                    floatingObject.i = ev;
                    b.a(floatingObject);
                }
                for (com.badlogic.gdx.graphics.g3d.i b3 : backProps) {
                    mmm.put(b3, b3.i);
                    b3.i = ev;
                    b.a(b3);
                }
            }

            if (!origin) {
                // groundInstance is never put into mmm, so its transform stays as set here. The
                // scale is endL * 30, which is 960 on each axis at endL 32.
                groundInstance.a.c().d(boundsCache).b(endL * 30, endL * 30, endL * 30);
                b.a(groundInstance);
            }

            if (environment != null) {
                mmm.put(anchorInstanceB, anchorInstanceB.i);
                anchorInstanceB.i = ev;
                b.a(anchorInstanceB);

                mmm.put(backdropB, backdropB.i);
                backdropB.i = ev;
                b.a(backdropB);


                mmm.put(backdropC, backdropC.i);
                backdropC.i = ev;
                b.a(backdropC);
            }

            if (environment != null) {
                b.a();
            }
        }

        d.b();
        // restore the shaders and transforms replaced for this pass
        for (com.badlogic.gdx.graphics.g3d.i m : mmm.keySet()) {
            m.i = mmm.get(m);
            if (mm.containsKey(m)) {
                m.a.a(mm.get(m));
            }
        }

        // This turns face culling back on after it was disabled at the start of the pass.
        GlStateCache.enableCap(2884);

    }

    private void recycleSegments(Map<com.badlogic.gdx.graphics.g3d.d_2, List<PhysicsBody>> byShader) {

        for (com.badlogic.gdx.graphics.g3d.d_2 k : byShader.keySet()) {

            List<PhysicsBody> active = new ArrayList<PhysicsBody>();

            int tris = 0, tris2 = 0;

            for (PhysicsBody instance : byShader.get(k)) {

                tris += instance.model.b.b();
                tris2 += instance.model.b.a();

                // The instance that crosses either limit is not added, so a group stays below
                // 14000 and 20000. tris and tris2 still include it in the hand-over check below.
                if (tris >= 14000 || tris2 >= 20000)
                    break;
                active.add(instance);
            }

            // With depth 40 the threshold is 440 below speed 62, 240 below 85 and 360 otherwise.
            int seg = (RaceScreen.speed < 62 ? 11 : (RaceScreen.speed < 85 ? 6 : 9)) * depth;

            // hand over groups that are large enough or already close
            if (active.size() > 0 && (tris > 10000 || tris2 > 17000 || active.get(0).segmentIndex <= seg + 10)) {

                // This uses the same lock as the merge below.
                for (PhysicsBody remove : active) {
                    synchronized (segments) {
                        segments.remove(remove);
                    }
                }

                ParticleHelper.startBatchThread(active, k);

            }
        }

        // drainBatches is only called while depthB is 0.
        if (depthB == 0) {
            List<PhysicsBody> processed = ParticleHelper.drainBatches();
            synchronized (segments) {
                for (PhysicsBody instance : processed) {

                    // When anchors2 is not empty it must hold activeKey, or the lookup returns
                    // null.
                    if (!anchors2.isEmpty() && instance.groupKey != activeKey) {
                        instance.model.a.c().a((anchors2.get(activeKey).a), anchors2.get(activeKey).b, anchors2.get(activeKey).c);
                    }

                    segments.add(instance);
                }
            }
        }

    }

    private void spawnDecor(boolean topOrBottom, boolean nn) {

        // The top side gets decks only when not offRoad, the bottom side only when not boosting;
        // otherwise rails are built. Index 0 is top, 1 is bottom.
        if ((topOrBottom && !settings.offRoad) || (!topOrBottom && !settings.boosting)) {

            int index = topOrBottom ? 0 : 1;

            RenderJob example = railPartsB.get(decorIndex[index]);
            // Ten pieces, 83.5 apart, starting at 0.75 × 83.5 ≈ 62.6, with the sign set by side.
            // The lateral term is −0.25 × 83.5 with nn and −0.5 × 83.5 without.
            for (int i = 0; i < 10; i++) {
                addDeckPiece(topOrBottom, example.model.d.c(), example.material, example.shader
                , (topOrBottom ? 1 : -1) * (nn ? -90 : 90), (topOrBottom ? -1 : 1) * (i + 0.75f) * 83.5f,
                        ((nn ? 0.25f : 0.5f) + (-0.75f)) * 83.5f, new an((float) 1, (float) 1, (float) 1), 0, 0);

            }

            if (nn) {

                // max gives 0 to 13 middle floors. idsD must not be empty, and the chosen building
                // group needs at least three entries.
                int max = random.nextInt(14), i2 = random.nextInt(idsD.size());
                int target = idsD.get(i2);
                RenderJob first = buildingGroups.get(target).get(0);
                float tilt = random.nextFloat() * 10 - 5;
                // Height difference between the point four samples outside the lane edge and the
                // edge itself in the newest frame, plus colorPhase2 * 6 with a per-side sign. With
                // surfaceL 76 and laneWidth 12 the top side reads indices 28 and 32, the bottom
                // side 48 and 44.
                float yo = frameHistory.get(frameHistory.size() - 1)[
                        (topOrBottom) ? ((surfaceL - this.laneWidth) / 2 - 4) : ((surfaceL + this.laneWidth) / 2 + 4)].a().b
                        - frameHistory
                                .get(frameHistory.size() - 1)[
                                        (topOrBottom) ? ((surfaceL - laneWidth) / 2) : ((surfaceL + laneWidth) / 2)].a()
                        .b
                        + (topOrBottom ? -1 : 1) * colorPhase2 * 6;
                addDeckPiece(topOrBottom, first.model.d.c(), first.material, first.shader
                , (topOrBottom ? 1 : -1) * (nn ? -90 : 90) + tilt, (topOrBottom ? -1 : 1) * 6 * 83.5f,
                        ((nn ? 0.25f : 0.5f) + (-0.75f)) * 83.5f + 2 * surfaceL,
                        new an(15, 12, 7), yo,
                        0);

                RenderJob second = buildingGroups.get(target).get(1);
                float lsy = 1;

                // Floors are 65 apart, starting at yo + 65. The roof sits one step above the last
                // floor, at yo + 65 × (max + 1).
                for (int i = 0; i < max; i++) {

                    // Only a draw of 9 passes, a 10% chance per floor. Each hit shrinks width and
                    // depth by a factor of 0.7 to 0.9, and the shrink accumulates into the roof
                    // piece.
                    if (random.nextInt(10) > 8)
                        lsy *= (0.7f + random.nextFloat() * 0.2f);

                    addDeckPiece(topOrBottom, second.model.d.c(), second.material,
                            second.shader
                            , (topOrBottom ? 1 : -1) * (nn ? -90 : 90) + tilt,
                            (topOrBottom ? -1 : 1) * 6 * 83.5f,
                            ((nn ? 0.25f : 0.5f) + (-0.75f)) * 83.5f + 2 * surfaceL, new an(15f * lsy, 12f,
                                    7f * lsy),
                            65 * (i + 1) + yo, 0);

                }

                RenderJob third = buildingGroups.get(target).get(2);
                addDeckPiece(topOrBottom, third.model.d.c(), third.material, third.shader
                        , (topOrBottom ? 1 : -1) * (nn ? -90 : 90) + tilt,
                        (topOrBottom ? -1 : 1) * 6 * 83.5f,
                        ((nn ? 0.25f : 0.5f) + (-0.75f)) * 83.5f + 2 * surfaceL,
                        new an(15f * lsy, 12f * lsy, 7f * lsy),
                        yo + 65 * (max + 1), 0);
            }

        } else {

            int index = topOrBottom ? 0 : 1;

            // railGroup, railCount and fenceGroup are only chosen when nn is true. Calls with nn
            // false reuse the last values, which start at 0.
            if (nn) {
                railGroup[index] = idsH.get(random.nextInt(idsH.size()));
                // Each column gets 2 to 11 rail pieces.
                railCount[index] = random.nextInt(10) + 2;
                fenceGroup[index] = fenceGroupIds.get(random.nextInt(fenceGroupIds.size()));
                fenceRemaining[index] = cablePartGroupsA.get(fenceGroup[index]).size();
            }

            railMax[index] = random.nextInt(3);

            int k = 0;
            int max = 0, k9 = 0;
            for (int i = 0; i < 10; i++) {

                if (k9 <= 0) {
                    max = idsG.get(random.nextInt(idsG.size()));
                    k9 = cablePartGroupsB.get(max).size();
                }
                // size − k9 walks the group from its first entry. A new group is drawn once every
                // entry has been used.
                RenderJob next = cablePartGroupsB.get(max).get(cablePartGroupsB.get(max).size() - (k9));
                k9--;

                addDeckPiece(topOrBottom, next.model.d.c(), next.material,
                        next.shader
                        , (topOrBottom ? 1 : -1) * (nn ? -90 : 90), (topOrBottom ? -1 : 1) * (i + 1.15f) * 83.5f,
                        (nn ? -0.75f : 0.75f) * 83.5f, new an((float) 1, (float) 2, (float) 1), 0, 0);
                for (int f = 0; f < railCount[index]; f++) {

                    // The first column after a reset uses entry 0 and later columns use entry 1,
                    // so the group needs two entries. A group of size 1 resets k at once and never
                    // reaches entry 1.
                    RenderJob third = nearFloorGroups.get((railGroup[index])).get((k > 0) ? 1 : 0);
                    addDeckPiece(topOrBottom, third.model.d.c(), third.material,
                            third.shader
                            , (topOrBottom ? 1 : -1) * (nn ? -90 : 90),
                            (topOrBottom ? -1 : 1) * (i + 1.15f) * 83.5f,
                            (nn ? -0.75f : 0.75f) * 83.5f, new an((float) 1, (float) 1.5f, (float) 1),
                            (2 + 1.5f * f) * 65, 0);

                }

                int index2 = idsI.get(random.nextInt(idsI.size()));

                RenderJob second = nearBuildings.get(index2);
                // The building sits one rail step above the top rail. With railCount 3 the rails
                // are at 130, 227.5 and 325, and the building is at 422.5.
                addDeckPiece(topOrBottom, second.model.d.c(), second.material, second.shader
                        , (topOrBottom ? 1 : -1) * (nn ? -90 : 90), (topOrBottom ? -1 : 1) * (i + 1.15f) * 83.5f,
                        (nn ? -0.75f : 0.75f) * 83.5f, new an((float) 1, (float) 1.5f, (float) 1),
                        (2 + 1.5f * railCount[index]) * 65, 0);

                k++;
                if (k > railMax[index] || k >= nearFloorGroups.get(railGroup[index]).size())
                    k = 0;
            }
        }
        // Cursors on both sides are cleared whichever branch ran.
        cursorA[0] = 0;
        cursorB[0] = 0;
        decorIndex[0] = 0;
        cursorC[0] = 0;

        cursorA[1] = 0;
        cursorB[1] = 0;
        decorIndex[1] = 0;
        cursorC[1] = 0;
    }


    private void computeCurve(an[] sites2, an PointA, SpeedProfile func) {
        // With surfaceL 76, the left cursor runs from 37 down to 0 and the right from 39 up to 76,
        // one step of each per iteration.
        int mm = surfaceL / 2 - 1, mm2 = surfaceL / 2 + 1;

        // This local shadows the field maxDistance, which stays untouched here. maxDistance and
        // minDistance add up step lengths per side.
        float maxDistance = 0, minDistance = 0;
        float maxHeight = 0, minHeight = 0;

        an V = PointA;

        // walk outwards from the centre, left side (mm) and right side (mm2) in turn
        for (int i = 1; i <= surfaceL / 2; i++) {

            // Steps inside the lane band are scaled by frictionFront; at the defaults that is
            // index 31 and up.
            float f = func.speedAt(mm, this) * 0.6f
                    * ((mm >= surfaceL / 2 - laneWidth / 2 - 1)
                            ? (1.0f * settings.frictionFront)
                            : 1.0f);

            maxDistance += f;

            // Past mass × 22 outside the band, or more than bestSector cells beyond it, the point
            // repeats the previous one.
            if (maxDistance > (settings.mass * 22)
                    && mm < surfaceL / 2 - laneWidth / 2 - 1
                    || (settings.bestSector > 0
                        && mm < surfaceL / 2 - laneWidth / 2 - 1 - settings.bestSector)) {
                sites2[mm] = V.a();
                if (i == surfaceL / 2 && settings.bestSector > 0) {
                    sites2[mm] = sites2[mm].a().c(0, 40, 0);
                }

            } else {
                // This records the outermost left index that was computed rather than copied.
                lastLeftIndex = mm;

                if (mm >= surfaceL / 2 - laneWidth / 2 - 1) {
                    // maxHeight keeps the total at the band edge, so further out maxDistance −
                    // maxHeight is the distance beyond the edge.
                    maxHeight = maxDistance;
                }

                float ai, offset;
                if (settings.curve == null) {

                    float rise;
                    // During a boost only the outer side that matches facingLeft uses depthYBase.
                    if (boostTimer > 0 && mm < surfaceL / 2 - laneWidth / 2 && facingLeft) {
                        rise = depthYBase;
                    } else {

                        float base = func.valueAt(mm, this);

                        float bump = 0;
                        if (mm < surfaceL / 2 - laneWidth / 2 - 1) {
                            float bumpOffset = computeBumpOffset(mm);
                            bump = (mm > surfaceL / 2 - laneWidth / 2 - 1 - settings.gridCells[1] ? 0
                                    : mm > surfaceL / 2 - laneWidth / 2 - 1 - settings.gridCells[1] - settings.sectorIds[1]
                                            ? settings.bumpRise[1]
                                            : settings.bumpRise[1] + settings.velocityXY[1]) + bumpOffset;
                        }

                        rise = bump + base;
                    }

                    ai = scrollOffset + rise;

                    if (mm >= surfaceL / 2 - laneWidth / 2 - 1) {
                        offset = settings.smoothSpeed();
                    } else {
                        // Outside the band the offset changes linearly with the cells past the
                        // edge, and reversed flips its sign.
                        offset = ((reversed) ? -1 : 1) * (colorPhase2) * (mm - (surfaceL / 2 - laneWidth / 2 - 1));
                    }
                } else {

                    float lift = 0;
                    if (mm >= surfaceL / 2 - laneWidth / 2 - 1) {
                        lift = 0.3f * scrollOffset;
                    }

                    ai = func.valueAt(mm, this)
                            + lift
                            + settings.sampleSpeed((mm >= surfaceL / 2 - laneWidth / 2 - 1)
                                    ? 0
                                    : ((maxDistance - maxHeight) / 22));

                    offset = 0;
                    if (mm < surfaceL / 2 - laneWidth / 2 - 1) {
                        offset = 0.3f * computeBumpOffset(mm);
                    }
                }

                ai = offset + ai;

                Object d = an.d;
                an v = new an(V.a + com.badlogic.gdx.math.ae.c(angle) * f, ai,
                        V.c - f * com.badlogic.gdx.math.ae.d(angle));

                sites2[mm] = v;

            }

            V = sites2[mm];

            mm--;

            float f2 = func.speedAt(mm2, this) * 0.6f
                    * ((mm2 <= surfaceL / 2 + laneWidth / 2 + 1)
                            ? (1.0f * settings.frictionRear)
                            : 1.0f);

            minDistance += (f2);

            // The right side uses maxBrakeForce × 22.2 and lastSector in place of the left limits.
            if (minDistance > (settings.maxBrakeForce * 22.2f) && mm2 > surfaceL / 2 + laneWidth / 2 + 1
                    || (settings.lastSector > 0
                    && mm2 > surfaceL / 2 + laneWidth / 2 + 1
                            + settings.lastSector)) {
                sites2[mm2] = PointA.a();
                if (i == surfaceL / 2 && settings.lastSector > 0) {

                    sites2[mm2] = sites2[mm2].a().c(0, 40, 0);
                }
            } else {
                lastRightIndex = mm2;

                if (mm2 <= surfaceL / 2 + laneWidth / 2 + 1) {
                    minHeight = minDistance;
                }

                float ai;

                if (settings.curve == null) {

                    float rise;
                    if (boostTimer > 0 && mm2 > surfaceL / 2 + laneWidth / 2 && !facingLeft) {
                        rise = depthYBase;
                    } else {

                        float base = func.valueAt(mm2, this);

                        float bump = 0;
                        if (mm2 > surfaceL / 2 + laneWidth / 2 + 1) {
                            float bumpOffset = computeBumpOffset(mm2);
                            bump = (mm2 < surfaceL / 2 + laneWidth / 2 + 1 + settings.gridCells[0] ? 0
                                    : mm2 < surfaceL / 2 + laneWidth / 2 + 1 + settings.gridCells[0] + settings.sectorIds[0]
                                            ? settings.bumpRise[0]
                                            : settings.bumpRise[0] + settings.velocityXY[0]) + bumpOffset;
                        }

                        rise = bump + base;
                    }

                    ai = scrollOffset + rise;

                    if (mm2 > surfaceL / 2 + laneWidth / 2 + 1) {
                        // This adds colorPhase2 per cell beyond the band edge, which is index 45
                        // at the defaults. Unlike the left side, reversed is not applied.
                        ai -= colorPhase2 * ((surfaceL / 2 + laneWidth / 2 + 1) - mm2);
                    } else {
                        ai += settings.smoothSpeed();
                    }

                } else {
                    float lift = 0;
                    if (mm2 <= surfaceL / 2 + laneWidth / 2 + 1) {
                        lift = 0.3f * scrollOffset;
                    }

                    ai = func.valueAt(mm2, this) + lift
                            + settings.sampleSpeed((mm2 <= surfaceL / 2 + laneWidth / 2 + 1)
                                    ? 0 : -1 * (minDistance - minHeight) / 22.2f);

                    float offset = 0;
                    if (mm2 > surfaceL / 2 + laneWidth / 2 + 1)
                        offset = 0.3f * computeBumpOffset(mm2);

                    ai = offset + ai;
                }

                Object d = an.d;
                // For the same angle, the right side steps in x and z opposite to the left.
                an v = new an(PointA.a - com.badlogic.gdx.math.ae.c(angle) * f2, ai,
                        f2 * com.badlogic.gdx.math.ae.d(angle) + PointA.c);

                sites2[mm2] = v;
            }

            PointA = sites2[mm2];

            mm2++;
        }

        int nnn = (laneWidth / 2 + (surfaceL / 2 - 1 - laneWidth / 2) / 2), nnn2 = (surfaceL / 2 - 1 - nnn),
                nnn3 = (nnn + (surfaceL / 2 - 1));

        an[] k = new an[] { sites2[nnn2], sites2[nnn3] };

        frameHistoryB.add(sites2);
    }
}
