package com.pf.track;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.VertexAttribute;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.pf.particle.batch.ParticleHelper;
import com.pf.race.data.CarConfig;
import com.pf.effects.RenderJob;
import com.pf.render.ElrRenderer;
import com.pf.render.NotDiscardShadowAttribute;
import com.pf.render.OceanRenderer;
import com.pf.render.RoadRenderer;
import com.pf.render.ShaderInput;
import com.pf.render.TerrainRenderer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public final class TrackBuilder {

    public static Texture grassTexture, skyTexture, groundTexture, cableTexture;

    public static com.badlogic.gdx.graphics.g3d.i skyModel;

    public static com.badlogic.gdx.graphics.g3d.i anchorInstanceB;
    static Texture dustTexture;

    static com.badlogic.gdx.graphics.g3d.d_2 mountainModel;
    public static com.badlogic.gdx.graphics.g3d.d_2 stonesGroupModel, trackGroupModel;

    static com.badlogic.gdx.graphics.g3d.d_2 bridgeModelD;
    static TerrainRenderer bodyMaterial;

    static RoadRenderer batchRendererA, batchRendererB;
    static OceanRenderer glowMaterial;

    public static float dampingFactor = 0.98f, decayFactor = 0.999f, baseSpeed = 2.0f, blurDivisor = 1.5f;

    public static int lodLevels = 10;
    public static List<RenderJob> farDecks = new ArrayList<>();

    public static List<RenderJob> backPieces = new ArrayList<>();
    public static List<com.badlogic.gdx.graphics.g3d.e_2> benchModels = new ArrayList<>();
    public static List<com.badlogic.gdx.graphics.g3d.e_2> farPillars = new ArrayList<>();
    public static List<RenderJob> anchors = new ArrayList<>();
    public static List<List<RenderJob>> buildingGroups = new ArrayList<List<RenderJob>>();
    public static List<List<RenderJob>> farObjectGroups = new ArrayList<List<RenderJob>>();
    public static List<RenderJob> cablePartsA = new ArrayList<>();
    public static List<RenderJob> railPartsB = new ArrayList<>();
    public static Map<String, List<Integer>> colorIndexes = new HashMap<>();
    public static com.badlogic.gdx.graphics.g3d.d_2 carShaderFront;

    public float cameraAngle;
    Thread loaderThread;
    SpeedProfile camera;
    SpeedProfile previousJoint;
    // Material shared by the ground and deck meshes.
    com.badlogic.gdx.graphics.g3d.d_2 currentMesh;
    float[] leftOffsets;
    float[] rightOffsets;

    int leftSpan, rightSpan;
    private boolean facingLeft;


    private float lateralSpeed;
    private float startHeight;
    private int bendIndex;
    com.badlogic.gdx.graphics.g3d.c_2 renderable;
    ElrRenderer camera2;

    private int segmentCount = 9;
    public int segmentLength = 40;

    public int columnCount = 76;
    public float deckHeight = 30f;
    public int laneWidth = 12;
    public int cellSize = 32;

    public int ringDepth = 8;
    public int pillarCount = 2;
    public float baseHeight = -4;

    public float scrollOffset = 0;

    /**
     * Field initializers run in declaration order, so these sizes use segmentLength 40 and
     * columnCount 76 from above: 40 * 75 * 2 triangles * 3 indices = 18000 per array. Moving those
     * fields below this line would size the arrays from zero.
     */
    private short[] deckIndicesA = new short[(segmentLength + 0) * (columnCount - 1) * 2 * 3];
    private short[] deckIndicesB = new short[(segmentLength + 0) * (columnCount - 1) * 2 * 3];
    /**
     * 40 segments * 2 triangles * 3 indices * 2 = 480 entries.
     */
    private short[] edgeIndices = new short[(segmentLength) * (2) * (3) * 2];

    public List<com.badlogic.gdx.graphics.g3d.i> floatingObjects = new ArrayList<com.badlogic.gdx.graphics.g3d.i>();
    private List<com.badlogic.gdx.graphics.g3d.i> backProps = new ArrayList<com.badlogic.gdx.graphics.g3d.i>();
    private List<com.badlogic.gdx.graphics.g3d.i> anchorPositions = new ArrayList<>();
    private List<com.badlogic.gdx.graphics.g3d.i> cablePositions = new ArrayList<>();
    private List<Vector3[]> frameHistory = new ArrayList<>();
    private List<Float> heights = new ArrayList<>();

    public List<Float> heightHistory = new ArrayList<>();
    public List<Float> rightEdge = new ArrayList<>();

    private List<Boolean> flags = new ArrayList<>();
    private List<SegmentType> colors = new ArrayList<>();

    public List<Car> activeObjects = new ArrayList<>();

    float angle = 0;
    float cameraNear = 50000;
    float maxDistance = 50000;
    int currentLod = 0;

    float difficulty = 0;

    boolean cyclic = false;

    List<PhysicsBody> segments = new ArrayList<>();

    private Random randomA = new Random(10L), randomB2 = new Random(10L), randomC = new Random(10L),
            r = new Random(10L);

    public SimulationConfig roadBatch = new SimulationConfig();

    private List<TrackBuilder> children = new ArrayList<>();
    private int childLife = 0;
    private int depthB = 0;
    private int depthC = 0;
    public CarConfig settings = new CarConfig();

    public List<RaceState> checkpointMarkers = new ArrayList<>();

    int colorIndex = 0;
    public int activeIndex = 0;
    private int countA = 0;
    Random tireRandom = new Random(10L);

    private int[] markers = new int[2];

    private int[] markers2 = new int[2];

    private int leftCount = 0;
    private int rightCount = 0;

    private int spawnCooldown = 0;

    public boolean ready = false;
    private int anchorCounter = 0;
    public int anchorIndex = 0;
    int[] seg2 = new int[2];
    private int countC = 0;
    int minCooldown = 0;

    int rand = 0;

    int spawnC = 0;

    int spawnB = 0;
    Random randomF = new Random(10L);
    private int countD = 0;
    private int boostTimer = 0;

    private int activeKey = 0;
    public boolean dirty = false;


    /**
     * Adds one frame of track per call. Returns true only when that same call also turned the
     * gathered frames into a new batch of ground, deck and edge meshes. frameHistory must hold at
     * least one frame before the first call.
     */
    private boolean advance(float heightStep, SpeedProfile profile, float gapOffset) {
        boolean completed;
        // Builds only while fewer than segmentCount - 1 ground meshes exist, unless the track is cyclic.
        if (cyclic || backProps.size() < segmentCount - 1) {
            // With a curve set, both randoms restart from the segment counter.
            if (settings.curve != null) {
                // Seeding from the segment counter makes r and randomA give the same values for
                // the same segment number, so a track with a curve repeats from run to run.
                long seedA = countA;
                randomA = new Random(seedA);
                long seedB = countA;
                r = new Random(seedB);
            }
            countA++;
            activeIndex++;
            // With skidding the counter is back at 0 after every call, so every later seed is 0.
            if (settings.skidding)
                countA = 0;
            // Recorded before this frame's turn is added.
            heights.add(angle);

            flags.add(settings.hasBrakeLights);
            // Extra turn added while a gap runs out.
            float difficultyMod = 0;
            // depthB counts down during a gap, so depthC - depthB grows as the gap runs out.
            // Worked: difficulty 20 adds 2 per frame at progress 10 and 1 at progress 20.
            if (depthB > 0 && depthC - depthB <= 5)
                difficultyMod = 0;
            if (depthB > 0 && depthC - depthB > 5 && depthC - depthB <= 15)
                difficultyMod = difficulty / 10;
            if (depthB > 0 && depthC - depthB > 15 && depthC - depthB <= 30)
                difficultyMod += difficulty / 20;
            angle += difficultyMod + heightStep;

            this.camera = profile;
            if (depthB > 0) {
                // Blends the profile toward the previous one while the gap runs out.
                if (depthC - depthB > 20) {

                    // Only applies after more than 20 steps of the gap. While depthB is below 30
                    // the previous joint's values are copied as they are. Worked: depthC 100 and
                    // depthB 50 weight the profile speed by 20 and the previous speed by 35,
                    // divided by 50.
                    profile.brakeStart = depthB < 30 ? previousJoint.brakeStart
                            : previousJoint.brakeStart * (depthC - depthB - 10) / (depthC - 30 - 20);
                    profile.brakeMid = depthB < 30 ? previousJoint.brakeMid
                            : previousJoint.brakeMid * (depthC - depthB - 10) / (depthC - 30 - 20);
                    profile.gripEnd = depthB < 30 ? previousJoint.gripEnd
                            : previousJoint.gripEnd * (depthC - depthB - 10) / (depthC - 30 - 20);
                    profile.gripStart = depthB < 30 ? previousJoint.gripStart
                            : previousJoint.gripStart * (depthC - depthB - 10) / (depthC - 30 - 20);

                    profile.speedStart = depthB < 30 ? previousJoint.speedStart
                            : (profile.speedStart * (depthB - 30) + previousJoint.speedStart * (depthC - depthB - 15))
                            / (depthC - 30 - 20);
                    profile.speedMid = depthB < 30 ? previousJoint.speedMid
                            : (profile.speedMid * (depthB - 30) + previousJoint.speedMid * (depthC - depthB - 15))
                            / (depthC - 30 - 20);
                    profile.speedEnd = depthB < 30 ? previousJoint.speedEnd
                            : (profile.speedEnd * (depthB - 30) + previousJoint.speedEnd * (depthC - depthB - 15))
                            / (depthC - 30 - 20);

                    profile.accelStart = depthB < 30 ? previousJoint.accelStart
                            : (profile.accelStart * (depthB - 30) + previousJoint.accelStart * (depthC - depthB - 15))
                            / (depthC - 30 - 20);
                    profile.accelMid = depthB < 30 ? previousJoint.accelMid
                            : (profile.accelMid * (depthB - 30) + previousJoint.accelMid * (depthC - depthB - 15))
                            / (depthC - 30 - 20);
                    profile.accelEnd = depthB < 30 ? previousJoint.accelEnd
                            : (profile.accelEnd * (depthB - 30) + previousJoint.accelEnd * (depthC - depthB - 15))
                            / (depthC - 30 - 20);

                }
                // Worked: difficulty 50 gives a threshold of 30 * 60 / 15 = 120 steps of progress.
                // Below it the offset moves by -cameraAngle * 6 / 50 per frame. After it the
                // offset moves 10% toward gapOffset, plus progress / 10.
                scrollOffset += (depthC - depthB < 30.0f * (110.0f - difficulty) / 15.0f ? -cameraAngle * 6.0f / difficulty
                        : 0.1f * (gapOffset - scrollOffset) + 2.0f * (depthC - depthB) / 20.0f);

            }
            // Center point of the last frame.
            Vector3 lastCenter = frameHistory.get(frameHistory.size() - 1)[columnCount / 2];
            Object constant = Vector3.d;

            float flatAngle = lastCenter.x + cellSize * MathUtils.d(angle);
            // With a curve, only 30% of the scroll offset lifts the center.
            float corrFactor = settings.curve == null ? 1 : 0.3f;
            corrFactor = corrFactor * scrollOffset;
            // Inside a gap the height comes from the scroll offset alone.
            float slopeHeight = (depthB > 0 ? 0 : profile.valueAt(columnCount / 2, this) + settings.sampleSpeed(0));

            // Profile height plus the damped scroll offset.
            Vector3 center = new Vector3(flatAngle, slopeHeight + corrFactor, lastCenter.z + (cellSize) * (MathUtils.c(angle)));

            // columnCount + 1 points, centered at columnCount / 2. By default that is 77 points
            // with the center at index 38.
            Vector3[] frame = new Vector3[columnCount + 1];
            frame[columnCount / 2] = center;
            computeCurve(frame, center, profile);
            // Every call that passes the limit adds one entry each to heights, flags,
            // frameHistory, colors, heightHistory and rightEdge.
            frameHistory.add(frame);
            colors.add(profile.type);
            currentLod++;
            // Enough frames for a new batch of meshes.
            if (currentLod >= segmentLength + 1 && loaderThread == null) {

                leftSpan = settings.bestSector;
                rightSpan = settings.lastSector;

                // Restarts the seed sequence.
                if ((settings != null && settings.curve != null && settings.lapIndex == 0)
                        || countD > settings.lapIndex) {
                    randomC = new Random(10L);
                }
                if (settings != null && settings.curve != null) {
                    countD = settings.lapIndex;
                }
                // Each batch draws its own randomB2 seed from randomC, so after a restart batch n
                // gets the same seed as before.
                long nextLong = randomC.nextLong();
                randomB2 = new Random(nextLong);

                int frameCount = frameHistory.size();
                float[] verticesB = buildGroundVertices(frameCount);
                float[] vertices = buildVertices(frameCount);
                buildRailVertices(frameCount);

                // Created once and shared by every batch and by branches, which receive it as
                // model2.
                if (currentMesh == null) {
                    currentMesh = new com.badlogic.gdx.graphics.g3d.d_2();
                    currentMesh.a(
                            com.badlogic.gdx.graphics.g3d.a.g.a(groundTexture),
                            com.badlogic.gdx.graphics.g3d.a.g.c(cableTexture),
                            NotDiscardShadowAttribute.create());
                }
                // Ground around the deck.
                int numVerticesA = (segmentLength + 1) * (columnCount - laneWidth + 3);

                VertexAttribute[] groundAtts = new VertexAttribute[2];
                groundAtts[0] = VertexAttribute.a();
                groundAtts[1] = VertexAttribute.a(0);

                Mesh groundEdgeMesh = new Mesh(true, numVerticesA, this.deckIndicesB.length, groundAtts);
                groundEdgeMesh.a(verticesB);
                groundEdgeMesh.a(this.deckIndicesB);

                com.badlogic.gdx.graphics.g3d.i groundVertexInstance =
                        ParticleHelper.createRenderable(groundEdgeMesh, this.currentMesh, TrackBuilder.bodyMaterial);

                // The bounding box field holds the first vertex position, taken from the first
                // three floats of the array.
                groundVertexInstance.j = new ShaderInput(Color.b);
                ((ShaderInput) groundVertexInstance.j).boundingBox = new Vector3(verticesB[0], verticesB[1], verticesB[2]);

                // Each ground mesh added here counts toward the segmentCount - 1 limit checked at
                // the top. With the default 9, no more frames are built after the eighth one
                // unless cyclic is set.
                this.backProps.add(groundVertexInstance);

                // Deck tiles.
                int numVerticesB = (segmentLength + 1) * (laneWidth + 1);

                VertexAttribute[] atts = new VertexAttribute[4];
                atts[0] = VertexAttribute.a();
                atts[1] = VertexAttribute.a(0);
                atts[2] = VertexAttribute.a(1);
                atts[3] = VertexAttribute.a(2);
                Mesh tileMesh = new Mesh(true, numVerticesB, this.deckIndicesA.length, atts);
                tileMesh.a(vertices);
                tileMesh.a(this.deckIndicesA);

                com.badlogic.gdx.graphics.g3d.i tileInstance =
                        ParticleHelper.createRenderable(tileMesh, this.currentMesh, batchRendererA);

                tileInstance.j = new ShaderInput(Color.b);
                ((ShaderInput) tileInstance.j).boundingBox = new Vector3(vertices[0], vertices[1], vertices[2]);

                this.floatingObjects.add(tileInstance);
                // An edge takes the glow material when its sector value was positive at the start
                // of this batch.
                com.badlogic.gdx.graphics.g3d.i edgeInstanceA = buildMesh(leftOffsets, edgeIndices, segmentLength,
                        stonesGroupModel,
                        settings.bestSector > 0 ? TrackBuilder.glowMaterial : RaceScreen.defaultShader);
                anchorPositions.add(edgeInstanceA);
                com.badlogic.gdx.graphics.g3d.i edgeInstanceB = buildMesh(rightOffsets, edgeIndices,
                        segmentLength,
                        stonesGroupModel,
                        settings.lastSector > 0 ? TrackBuilder.glowMaterial : RaceScreen.defaultShader);
                cablePositions.add(edgeInstanceB);

                clearPending();
                // bestSector and lastSector are overwritten only after both edge meshes and
                // leftSpan/rightSpan have read them. Moving these lines up would give this batch
                // the next batch's materials.
                settings.bestSector = settings.checkpointIndex;

                settings.lastSector = settings.positionIndex;

                completed = true;
            } else {
                completed = false;
            }
            // These run on every building call, whether or not a batch was made.
            updateClouds();
            pruneChildren();
            if (boostTimer > 0)
                boostTimer--;
            if (depthB > 0) {

                depthB--;
            }
            // The branch is made once, on the call where the countdown goes from 1 to 0.
            if (bendIndex > 0) {
                bendIndex--;
                // Splits off a branch once the countdown ends.
                if (bendIndex == 0) {

                    float gapSpeed = lateralSpeed;

                    // This local hides the field angle. The child receives the field through
                    // child.angle and this value as a buildTrack argument.
                    float angle = startHeight;

                    facingLeft = gapSpeed < 0;

                    // Height change of the lane edge over the last frame.
                    float finalHeight = frameHistory.get(frameHistory.size() - 1)[(int) (columnCount / 2
                            - (facingLeft ? 1 : -1) * laneWidth / 2)].y
                            - frameHistory.get(frameHistory.size() - 2)[(int) (columnCount / 2
                            - (facingLeft ? 1 : -1) * laneWidth / 2)].y;

                    // Ramp profile of the branch.
                    SpeedProfile rampProfile = new SpeedProfile();
                    rampProfile.brakeStart = 0;
                    rampProfile.brakeMid = 0;
                    rampProfile.brakeEnd = camera.brakeEnd;
                    rampProfile.gripEnd = 0;
                    rampProfile.gripStart = 0;

                    // With baseHeight -4: speedStart -24, speedMid -36, accelMid -36, accelEnd
                    // -24.
                    rampProfile.speedStart = 6 * baseHeight;
                    rampProfile.speedMid = 6 * baseHeight * (1.5f);
                    rampProfile.speedEnd = 0;

                    rampProfile.accelStart = 0;
                    rampProfile.accelMid = 6 * baseHeight * (+1.5f);
                    rampProfile.accelEnd = 6 * baseHeight;
                    rampProfile.type = camera.type;

                    TrackBuilder child = new TrackBuilder();

                    child.settings.mass = 20;
                    child.settings.maxBrakeForce = 20;

                    child.segmentCount = this.segmentCount;
                    child.setGridColumns(this.columnCount);
                    child.setSegmentCount(this.segmentLength);
                    // 40 * 9 = 360 with the default sizes.
                    child.childLife = this.segmentLength * this.segmentCount;
                    // The branch starts inside a 120-step gap. Its heights come from scrollOffset
                    // alone, and it spawns no decor until its depthB counts down to zero.
                    child.depthB = 120;
                    child.angle = this.angle;
                    SegmentPosition pair = new SegmentPosition(this, (byte) 0);

                    pair.position = frameHistory.get(frameHistory.size() - 1)[columnCount / 2].a().b(0, -0.1f, 0);
                    // Worked: finalHeight -0.5 starts the branch 23 * -0.5 = -11.5 below the lane
                    // point, and finalHeight 2 starts it 1 below.
                    child.scrollOffset = pair.position.y
                            + (finalHeight < 0 ? +23 * finalHeight : -finalHeight * 0.5f);

                    // Profile of the branch after the ramp.
                    SpeedProfile next = new SpeedProfile();
                    next.brakeStart = camera.brakeStart;
                    next.brakeMid = camera.brakeMid;
                    next.brakeEnd = camera.brakeEnd;
                    next.gripEnd = camera.gripEnd;
                    next.gripStart = camera.gripStart;

                    // With baseHeight -4 the start and end values drop by 1 and the mid values by
                    // 2.
                    next.speedStart = camera.speedStart + baseHeight * (2.0f * 0.125f);
                    next.speedMid = camera.speedMid + baseHeight * (2.0f / 4f);
                    next.speedEnd = 0;

                    next.accelStart = 0;
                    next.accelMid = camera.accelMid + baseHeight * (2.0f / 4f);
                    next.accelEnd = camera.accelEnd + baseHeight * (2.0f * 0.125f);

                    com.badlogic.gdx.graphics.g3d.c_2 renderable = this.renderable;
                    Texture texture = this.dustTexture;
                    com.badlogic.gdx.graphics.g3d.i model = skyModel;
                    SimulationConfig batch = this.roadBatch;
                    // The branch takes the settings of the side it leaves from.
                    int d = (int) (this.facingLeft ? 0 : 1);
                    SimulationConfig roadBatch2 = new SimulationConfig();
                    roadBatch2.leftIndices = new int[]{d != 0 ? batch.leftIndices[(int) (0)]
                            : batch.leftIndices[(int) (1)], d != 0 ? batch.leftIndices[(int) (0)] : batch.rightIndices[(int) (1)]};
                    roadBatch2.rightIndices = new int[]{d != 0 ? batch.rightIndices[(int) (0)]
                            : batch.rightIndices[(int) (1)], d != 0 ? batch.rightIndices[(int) (0)]
                            : batch.rightIndices[(int) (1)]};

                    // Arrays.copyOf gives the child its own weight rows, so later changes on
                    // either builder do not reach the other.
                    roadBatch2.leftWeights = new float[2][8];
                    roadBatch2.leftWeights[0] = (float[]) (d != 0
                            ? java.util.Arrays.copyOf(batch.leftWeights[(int) (0)],
                            batch.leftWeights[(int) (0)].length)
                            : java.util.Arrays.copyOf(batch.leftWeights[(int) (1)],
                            batch.leftWeights[(int) (1)].length));
                    roadBatch2.leftWeights[1] = (float[]) (d != 0
                            ? java.util.Arrays.copyOf(batch.leftWeights[(int) (0)],
                            batch.leftWeights[(int) (0)].length)
                            : java.util.Arrays.copyOf(batch.leftWeights[(int) (1)],
                            batch.leftWeights[(int) (1)].length));

                    roadBatch2.rightWeights = new float[2][8];
                    roadBatch2.rightWeights[0] = (float[]) (d != 0
                            ? java.util.Arrays.copyOf(batch.rightWeights[(int) (0)],
                            batch.rightWeights[(int) (0)].length)
                            : java.util.Arrays.copyOf(batch.rightWeights[(int) (1)],
                            batch.leftWeights[(int) (1)].length));
                    roadBatch2.rightWeights[1] = (float[]) (d != 0
                            ? java.util.Arrays.copyOf(batch.rightWeights[(int) (0)],
                            batch.rightWeights[(int) (0)].length)
                            : java.util.Arrays.copyOf(batch.rightWeights[(int) (1)],
                            batch.leftWeights[(int) (1)].length));

                    roadBatch2.leftFactors = new float[]{d != 0 ? batch.leftFactors[(int) (0)]
                            : batch.leftFactors[(int) (1)], d != 0 ? batch.leftFactors[(int) (0)]
                            : batch.leftFactors[(int) (1)]};
                    roadBatch2.rightFactors = new float[]{d != 0 ? batch.rightFactors[(int) (0)]
                            : batch.rightFactors[(int) (1)], d != 0 ? batch.rightFactors[(int) (0)]
                            : batch.rightFactors[(int) (1)]};
                    roadBatch2.count = batch.count;
                    com.badlogic.gdx.graphics.g3d.d_2 model2 = currentMesh;
                    com.badlogic.gdx.graphics.g3d.d_2 model3 = this.mountainModel;
                    child.buildTrack(renderable,
                            pair, (float) gapSpeed, (float) angle,
                            rampProfile,
                            roadBatch2, next, model2, 2, false, finalHeight, null);
                    children.add(child);
                }
            }
            // Defaults are reset each call. Brake lights shorten the near distance only outside a
            // gap, while finishedRace sets both values even inside one.
            cameraNear = 50000;
            maxDistance = 50000;
            if (depthB == 0) {
                if (settings.hasBrakeLights) {
                    cameraNear = 150;
                    maxDistance = 50000;
                }

                if (settings.hasHeadlights)
                    spawnDecorations();
                if (settings.isPlayer || settings.usesNitro) {
                    spawnDecor(true, settings.isPlayer);
                }
                if (settings.finished || settings.racing) {
                    spawnDecor(false, settings.finished);
                }
                updateSpawning();
                // Runs on every third segment.
                if (countC == 0) {
                    // One-shot flags, cleared here so each request spawns exactly one moving
                    // piece.
                    if (settings.inPit) {
                        settings.inPit = false;
                        spawnMovingPiece(true);
                    }
                    if (settings.damaged) {
                        settings.damaged = false;
                        spawnMovingPiece(false);
                    }

                    if (settings.drifting) {
                        emitSidePieces(true);
                    }

                    if (settings.paused) {
                        emitSidePieces(false);
                    }

                    // A side that already emitted side pieces, from drifting or paused, gets no
                    // row piece.
                    if ((settings.steerable || settings.hasBrakeLights) && !settings.drifting) {
                        emitRowPiece(true);
                    }
                    if ((settings.tractionOn || settings.hasBrakeLights) && !settings.paused) {
                        emitRowPiece(false);
                    }
                    if (frameHistory.size() > 5) {
                        spawnC--;
                        if (spawnC < 0) {
                            // Each run lasts 50 to 149 passes, with a cooldown of 11 to 15 passes
                            // between pieces and one color index from 0 to colorIndex.
                            spawnC = randomF.nextInt(100) + 50;
                            minCooldown = randomF.nextInt(5) + 11;
                            rand = randomF.nextInt(this.colorIndex + 1);

                        }
                        spawnB--;
                        if (spawnB < 0) {
                            spawnB = minCooldown;
                            int pick = randomF.nextInt(35);
                            RenderJob cas = cablePartsA.get(rand);
                            // Now and then a piece from past colorIndex is taken instead.
                            if (pick == 14)
                                cas = cablePartsA.get(colorIndex + 1 + randomF.nextInt(cablePartsA.size() - this.colorIndex - 1));
                            addDeckPiece(true, cas.model.d.a(0), cas.material, cas.shader, 0f, 0, 0f,
                                    new Vector3(4f, 4.6f, 3), 0, 1);
                            RenderJob cas2 = cablePartsA.get(rand);
                            if (pick == 13)
                                cas2 = cablePartsA.get(colorIndex + 1 + randomF.nextInt(cablePartsA.size() - this.colorIndex - 1));

                            addDeckPiece(false, cas2.model.d.a(0), cas2.material, cas2.shader, 0f, 0, 0f,
                                    new Vector3(4f, 4.6f, 3), 0, 1);

                        }
                    }
                    if (dirty) {
                        // With laneWidth 12 the piece sits on a lane column from 3 to 8. dirty is
                        // one-shot and is cleared once the marker is added.
                        PhysicsBody p = addDeckPieceAt(true, farPillars.get(0).d.a(0), RaceScreen.defaultShader, bridgeModelD, 0f, 0, 0f,
                                new Vector3(8f, 7f, 12), -20, 0,
                                (int) ((laneWidth - 6) * tireRandom.nextFloat()) + 3);
                        RaceState e = new RaceState();
                        e.lap = p.lifeFrames;
                        e.visible = true;
                        e.checkpoints = ParticleHelper.computeRectangleCorners(angle, 150, 150, new Vector2(p.velocity.x, p.velocity.z));
                        e.bestTime = 90000;
                        e.owner = p;
                        e.maxDistance = 20;
                        checkpointMarkers.add(e);
                        dirty = false;
                    }
                }
                // countC only advances outside a gap, so gap frames do not count toward the three.
                countC += 1;
                if (countC == 3) {
                    countC = 0;
                }
                // About 7% of eligible frames try to spawn a car.
                if (r.nextFloat() > 0.93f && settings.lastLap.mode != 0 && !RaceScreen.tutorialMode && ready
                        && ((leftCount < 0 || rightCount < lodLevels))) {
                    // Picks the lane side.
                    boolean left;
                    // Right whenever leftCount is not negative, left once rightCount reaches
                    // lodLevels, and a coin flip otherwise.
                    if (leftCount >= 0) {
                        left = false;
                    } else {
                        if (rightCount >= lodLevels) {
                            left = true;
                        } else {
                            // Unseeded, so this pick, the car model and the paint change between
                            // runs even when r is reseeded.
                            left = new Random().nextBoolean();
                        }
                    }
                    boolean aggressive = new Random().nextBoolean();
                    // Lane column the car starts on.
                    int allowed = (int) ((columnCount - laneWidth) / 2
                            + (!left ? laneWidth / 2 - 2 : laneWidth / 2 + 3) + (aggressive ? 1 : 0));

                    markers[0] += 1;
                    markers[1] += 1;
                    markers2[0] += 1;
                    markers2[1] += 1;

                    // Each lane spawns at most once every three tries.
                    if ((!left || !aggressive || markers[0] >= 3) && (!left || aggressive || markers[1] >= 3)
                            && (left || !aggressive || markers2[0] >= 3) && (left || aggressive || markers2[1] >= 3)) {
                        if (left && aggressive) {
                            markers[0] = 0;
                        }
                        if (left && !aggressive) {
                            markers[1] = 0;
                        }
                        if (!left && aggressive) {
                            markers2[0] = 0;
                        }
                        if (!left && !aggressive) {
                            markers2[1] = 0;
                        }
                        Vector3 nextPos = frameHistory.get(frameHistory.size() - 1)[allowed].a();
                        // Needs at least four frames. Multiplying by 57.295776, which is 180 / pi,
                        // gives degrees.
                        Vector3 dirr = frameHistory.get(frameHistory.size() - 3)[allowed].a();
                        Vector3 dirr2 = frameHistory.get(frameHistory.size() - 4)[allowed].a();
                        dirr.c(nextPos);
                        dirr2.c(nextPos);

                        float angle = (float) MathUtils.a(dirr.x, dirr.z) * 57.295776f;
                        float angle2 = (float) MathUtils.a(dirr.y, new Vector2(dirr.x, dirr.z).b())
                                * 57.295776f;
                        float angle3 = (float) MathUtils.a(dirr2.y, new Vector2(dirr2.x, dirr2.z).b())
                                * 57.295776f;

                        // Pitch averaged over the two sample points.
                        float banking = (angle2 + angle3) / 2;

                        PhysicsBody p = new PhysicsBody();
                        p.lifeFrames = segmentCount * segmentLength;
                        p.key = activeKey;
                        Random rand = new Random();
                        Object shader = Car.carShaderFront;

                        int car = rand.nextInt(Car.carModels.size());
                        Car obj = new Car(car, true, true, false);
                        obj.bodyColor = Car.paintColors[new Random().nextInt(Car.paintColors.length)];
                        obj.sizeScale = 1.37f;
                        if (settings.lastLap.mode == 2) {
                            // Worked: lastLap.speed 150 against baseSpeed 100 gives 1.5, clamped
                            // to 1.3. That is then scaled by a random 0.8 to 1.2 and by
                            // speedFactor * 5.
                            float coef = (float) settings.lastLap.speed / RaceScreen.car.baseSpeed;
                            if (coef > 1.3f)
                                coef = 1.3f;

                            obj.speedScale = (coef < 0.7f ? 0.7f : coef)
                                    * (1 + 0.4f * (rand.nextFloat() - 0.5f))
                                    * RaceScreen.car.speedFactor() * (5);
                        } else {
                            // The random part lies between 0.4 and 0.8.
                            obj.speedScale = (0.4f + 0.4f * rand.nextFloat())
                                    * RaceScreen.car.speedFactor() * (5);
                        }
                        obj.finished = !left;
                        obj.lifeFrames = segmentCount * segmentLength;
                        p.model = obj.bodyInstance;
                        // Cars on the right side face the other way.
                        float a = (float) (left ? 0 : 180) + (rand.nextFloat() - 0.5f) * 30;
                        obj.steerAngle = angle + a;
                        Vector3 l = nextPos.b((rand.nextFloat() - 0.5f) * 3, +4.5f, (rand.nextFloat() - 0.5f) * 3);
                        obj.setState(l, new Vector3(obj.steerAngle, (a < 180 ? -1 : 1) * banking, 0));

                        p.steps = 2;
                        p.userData = obj;
                        p.active = true;

                        // segments is changed here only under its own lock, and every new add
                        // needs the same lock.
                        synchronized (segments) {
                            segments.add(p);
                        }
                        activeObjects.add(obj);
                        if (left)
                            leftCount++;
                        if (!left)
                            rightCount++;

                        // In mode 1, once more than 6 spawns have passed since the last reset,
                        // each spawn has a 25% chance to take lane 0 and reset the count.
                        if (settings.lastLap.mode == 1 && spawnCooldown > 6) {
                            if (rand.nextFloat() > 0.75f) {
                                spawnCooldown = 0;
                                obj.setLane(0);

                            }
                        }
                        spawnCooldown++;
                    }
                }

                if (settings.lastLap.mode != 0 && !settings.hasBrakeLights && !RaceScreen.cnShaderB
                        && !RaceScreen.tutorialMode) {
                    trySpawnEffect();
                }
                // activeIndex is 1 only on the first building call.
                if (activeIndex == 1) {
                    spawnSprite();
                }

                if (settings.lastLap.mode == 1 && hasLayerInRange()) {
                    spawnSprite();
                }
                // Fires on the one frame whose cell 70 ahead holds pitTimeMs. With cellSize 32 and
                // activeIndex 100 that cell covers 5440 up to 5472.
                if (settings.lastLap.mode == 3 && (activeIndex + 70) * cellSize <= settings.pitTimeMs
                        && (activeIndex + 70 + 1) * cellSize > settings.pitTimeMs) {
                    spawnSprite();
                }
                if ((settings.lastLap.mode == 1 || settings.lastLap.mode == 0) && (activeIndex + 70) * cellSize <= settings.lastLap.distance
                        && (activeIndex + 71) * cellSize > settings.lastLap.distance) {
                    spawnSprite();
                }
            }
            // Places an anchor every ninth segment.
            if (anchorCounter == 0 && settings.finishedRace && frameHistory.size() > 10) {
                Vector3 pos = frameHistory.get(frameHistory.size() - 1)[columnCount / 2 + 1].a();
                Vector3 dir = frameHistory.get(frameHistory.size() - 9)[columnCount / 2 + 1].a();
                Vector3 dir2 = frameHistory.get(frameHistory.size() - 10)[columnCount / 2 + 1].a();
                dir.c(pos);
                dir2.c(pos);

                float angle = (float) MathUtils.a(dir.x, dir.z) * 57.295776f;
                float angle2 = (float) MathUtils.a(dir.y, new Vector2(dir.x, dir.z).b()) * 57.295776f;
                float angle3 = (float) MathUtils.a(dir2.y, new Vector2(dir2.x, dir2.z).b()) * 57.295776f;

                float banking = (angle2 + angle3) / 2;

                PhysicsBody p = new PhysicsBody();
                p.key = activeKey;
                p.lifeFrames = segmentCount * segmentLength;
                // anchorIndex must be a valid index into anchors.
                p.model = ParticleHelper.createRenderable(anchors.get(anchorIndex).model.d.c(), anchors.get(anchorIndex).shader, anchors.get(anchorIndex).material);
                p.model.a.c().d(pos)
                        .b(0, 1, 0, angle)
                        .b(1, 0, 0, -banking)
                        .b(20.4f * (settings.frictionFront + settings.frictionRear), 11, 14.2f);
                p.velocity = pos;
                p.offsetAngle = -banking;
                p.heading = angle;
                p.scale = new Vector3(20.4f * (settings.frictionFront + settings.frictionRear), 11, 14.2f);
                p.steps = 2;

                synchronized (segments) {
                    segments.add(p);
                }
            }
            anchorCounter++;
            if (anchorCounter == 9)
                anchorCounter = 0;
            if (settings.finishedRace) {
                cameraNear = 160;
                maxDistance = 240;
            }
            heightHistory.add(cameraNear);
            rightEdge.add(maxDistance);
            Map<com.badlogic.gdx.graphics.g3d.d_2, List<PhysicsBody>> groups = updateAndCollect();

            recycleSegments(groups);
        } else {
            // Once the limit is reached nothing is appended and no counters move.
            completed = false;
        }
        return completed;
    }

}
