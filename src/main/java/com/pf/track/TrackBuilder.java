package com.pf.track;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g3d.c.a;
import com.badlogic.gdx.graphics.glutils.d;
import com.badlogic.gdx.math.am;
import com.badlogic.gdx.math.an;
import com.pf.race.data.CarConfig;
import com.pf.effects.RenderJob;
import com.pf.effects.Renderer;
import com.pf.render.RoadRenderer;
import com.pf.track.util.Particle;
import com.pf.particle.batch.ParticleHelper;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public final class TrackBuilder {

    public static com.badlogic.gdx.graphics.g3d.d_2 bridgeMeshA;

    public static com.badlogic.gdx.graphics.g3d.d_2 bridgeMeshB;

    public static com.badlogic.gdx.graphics.g3d.d_2 bridgeMeshC;

    public static boolean mirrored;


    public static Texture bgTexture;

    public static com.pf.render.ShadowRenderer bgSprite;

    public static com.pf.render.OcclusionRenderer overlaySprite;

    public static Texture roadTextureA;

    public static Texture glowTexture;

    public static Texture borderTexture;

    public static Texture grassTexture;

    public static Texture frameTexture;

    public static Texture gridTexture;

    public static Texture cursorTexture;

    public static com.badlogic.gdx.graphics.g3d.d_2 roadModel;

    public static com.badlogic.gdx.graphics.g3d.e_2 pillarModel;

    public static com.badlogic.gdx.graphics.g3d.i groundInstance;

    public static Texture groundTexture;

    public static Texture cableTexture;

    public static com.badlogic.gdx.graphics.g3d.i skyModel;

    public static com.badlogic.gdx.graphics.g3d.i anchorInstanceB;

    public static com.badlogic.gdx.graphics.g3d.i backdropB;

    public static com.badlogic.gdx.graphics.g3d.i backdropC;

    static Texture dustTexture;

    static com.badlogic.gdx.graphics.g3d.d_2 mountainModel;

    static Texture plantTexture;

    public static int defaultSegments = 9;

    public static float dampingFactor = 0.98f;

    public static float decayFactor = 0.999f;

    public static float baseSpeed = 2f;

    public static float blurDivisor = 1.5f;

    public static com.badlogic.gdx.graphics.g3d.d_2 bridgeModelA;

    public static com.badlogic.gdx.graphics.g3d.d_2 bridgeModelB;

    public static com.badlogic.gdx.graphics.g3d.d_2 bridgeModelC;

    static com.badlogic.gdx.graphics.g3d.d_2 bridgeModelD;

    static int sharedFrameIndex;

    static com.pf.track.render.LayerRenderer primaryLayerRenderer;

    static com.pf.track.render.LayerRenderer secondaryLayerRenderer;

    static RoadRenderer primaryRoadRenderer;

    static RoadRenderer secondaryRoadRenderer;

    static com.pf.track.render.BatchRenderer batchRenderer;

    static com.pf.track.render.DetailRenderer detailRenderer;

    public static int lodLevels = 10;

    private static List<RenderJob> obstacleEntries = new ArrayList<>();

    private static List<com.badlogic.gdx.graphics.g3d.e_2> modelEntries = new ArrayList<>();

    public static List<RenderJob> effectSprites = new ArrayList<>();

    public static List<RenderJob> farDecks = new ArrayList<>();

    public static List<RenderJob> backPieces = new ArrayList<>();

    public static List<com.badlogic.gdx.graphics.g3d.e_2> benchModels = new ArrayList<>();

    public static List<com.badlogic.gdx.graphics.g3d.e_2> farPillars = new ArrayList<>();

    public static List<RenderJob> anchors = new ArrayList<>();

    public static List<List<RenderJob>> gateGroups = new ArrayList<>();

    public static List<List<RenderJob>> buildingGroups = new ArrayList<>();

    public static List<List<RenderJob>> farObjectGroups = new ArrayList<>();

    public static List<RenderJob> cablePartsA = new ArrayList<>();

    public static List<List<RenderJob>> cablePartGroupsA = new ArrayList<>();

    public static List<List<RenderJob>> cablePartGroupsB = new ArrayList<>();

    public static List<RenderJob> nearBuildings = new ArrayList<>();

    public static List<List<RenderJob>> nearFloorGroups = new ArrayList<>();

    public static List<RenderJob> railPartsA = new ArrayList<>();

    public static List<RenderJob> railPartsB = new ArrayList<>();

    public static List<Texture> grassTextures = new ArrayList<>();

    public static an deckBoundsA = new an();

    public static an deckBoundsB = new an();

    public static an deckBoundsC = new an();

    public static an deckBoundsD = new an();

    public static Map<String, List<Integer>> categoryIndexes = new HashMap();

    public static Map<String, Integer> categoryCounts = new HashMap();

    public static Map<String, List<Integer>> partIdsByGroupB = new HashMap();

    public static Map<String, List<Integer>> gateCategoryIndexes = new HashMap();

    public static Map<String, List<Integer>> buildingCategoryIndexes = new HashMap();

    public static Map<String, List<Integer>> farGroupIndex = new HashMap();

    public static Map<String, List<Integer>> nearBaseCategoryIndexes = new HashMap();

    public static Map<String, List<Integer>> nearBaseAltCategoryIndexes = new HashMap();

    public static Map<String, List<Integer>> nearFloorCategoryIndexes = new HashMap();

    public static Map<String, List<Integer>> nearGroupIndex = new HashMap();

    public static Map<String, List<Integer>> partIdsByGroupJ = new HashMap();

    public static Map<String, List<Integer>> cityWallCategoryIndexes = new HashMap();

    public static Map<String, List<Integer>> colorIndexes = new HashMap();

    public static Map<String, List<Integer>> galleriaIndicesByTheme = new HashMap();

    public static Map<String, List<Integer>> entranceIndicesByTheme = new HashMap();

    public static Map<String, List<Integer>> benchIndicesByTheme = new HashMap();

    public static Map<String, List<Integer>> partIdsByName = new HashMap();

    public static Map<String, Integer> partCountsByName = new HashMap();

    public static float globalScale = 1;

    public static boolean locked = false;

    public static boolean debugDraw = false;

    public static int cycleLength = 4;

    public static int laneCount = 1;

    public static int colorStep = 1;

    public static int selectedSegment = -1;

    public static int hoveredSegment = 0;

    public static int pressedSegment = 0;

    public static int targetSize = 1024;

    public static boolean shadowsEnabled = true;

    public static boolean reloadRequested = false;

    public static d fogShaderA;

    public static d benchMesh;

    public static d fogShaderC;

    public static d fontD;

    public static d fontE;

    public static com.pf.render.ScatterRenderer postShader;

    public static d blurSource;

    public static d blurTargetA;

    public static d blurTargetB;

    public static d blurTargetC;

    public static d blurQuarterA;

    public static d blurQuarterB;

    public float cameraAngle;

    Thread loaderThread;

    boolean building;

    public an boundsCache;

    TrackPart primaryPart;

    TrackPart secondaryPart;

    TrackContext context;

    public int frameIndex;

    com.badlogic.gdx.graphics.g3d.e_2 model;

    public int maxPicks;

    com.badlogic.gdx.graphics.g3d.d_2 material;

    float[] leftOffsets;

    float[] rightOffsets;

    int leftSpan;

    int rightSpan;

    private int lastLeftIndex;

    private int lastRightIndex;

    private boolean facingLeft;

    private float lateralSpeed;

    private float startHeight;

    private int bendIndex;

    com.badlogic.gdx.graphics.g3d.c_2 environment;

    com.pf.track.render.TrackRenderer trackRenderer;

    private int segmentCount = 9;

    public int segmentLength = 40;

    public int columnCount = 76;

    public float deckWidth = 50;

    public float deckHeight = 30;

    public int laneWidth = 12;

    public int maxDebris = 10;

    public int cableSegments = 40;

    public int cellSize = 32;

    public int ringDepth = 8;

    public int pillarCount = 2;

    public float baseHeight = -4;

    public float scrollOffset = 0;

    /**
     * Field initializers run in declaration order, so this size uses the defaults 40 and 76 and is
     * not updated if segmentLength or columnCount change later. That gives 40*75*2*3 = 18000
     * entries: two triangles of three indices for each quad between adjacent columns.
     */
    private short[] deckIndicesA = new short[(segmentLength + 0) * (columnCount - 1) * 2 * 3];

    private short[] deckIndicesB = new short[(segmentLength + 0) * (columnCount - 1) * 2 * 3];

    /**
     * With the defaults this is 40*2*6 = 480 entries.
     */
    private short[] edgeIndices = new short[segmentLength * 2 * 6];

    public List<com.badlogic.gdx.graphics.g3d.i> floatingObjects = new ArrayList<>();

    private List<com.badlogic.gdx.graphics.g3d.i> backProps = new ArrayList<>();

    private List<com.badlogic.gdx.graphics.g3d.i> anchorPositions = new ArrayList<>();

    private List<com.badlogic.gdx.graphics.g3d.i> sideProps = new ArrayList<>();

    private List<an[]> frameHistory = new ArrayList<>();

    private List<an[]> frameHistoryB = new ArrayList<>();

    private List<Float> heights = new ArrayList<>();

    public List<Float> heightHistory = new ArrayList<>();

    public List<Float> rightEdge = new ArrayList<>();

    private List<Boolean> flags = new ArrayList<>();

    private List<SegmentType> colors = new ArrayList<>();

    private List<RouteSegmentData> bumps = new ArrayList<>();

    public List<Car> activeObjects = new ArrayList<>();

    float angle = 0;

    float cameraNear = 50000f;

    float maxDistance = 50000f;

    int currentLod = 0;

    float difficulty = 0;

    float speedB = 0;

    boolean cyclic = false;

    List<PhysicsBody> segments = new ArrayList<>();

    List<Renderer> renderers = new ArrayList<>();

    /**
     * Each generator is seeded with 10, so every instance repeats the same sequence. Adding or
     * removing a draw shifts everything that follows from that generator.
     */
    private Random randomA = new Random(10);
    private Random randomB = new Random(10);
    private Random randomB2 = new Random(10);
    private Random randomC = new Random(10);
    private Random decorRandom = new Random(10);
    public float alphaMin = 0.7f;

    public float alphaMax = 1;

    public SimulationConfig roadBatch = new SimulationConfig();

    private List<TrackBuilder> listeners = new ArrayList<>();

    private int depthA = 0;

    private int innerDepth = 0;

    private int outerDepth = 0;

    public float distance = 0;

    public CarConfig settings = new CarConfig();

    public List<RaceState> effects = new ArrayList<>();

    public List<Integer> idsA = new ArrayList<>();

    public List<Integer> idsB = new ArrayList<>();

    public List<Integer> idsC = new ArrayList<>();

    public List<Integer> idsD = new ArrayList<>();

    public List<Integer> coinIds = new ArrayList<>();

    public List<Integer> fenceGroupIds = new ArrayList<>();

    public List<Integer> idsG = new ArrayList<>();

    public List<Integer> idsH = new ArrayList<>();

    public List<Integer> idsI = new ArrayList<>();

    public List<Integer> decorIds = new ArrayList<>();

    public List<Integer> decorIds2 = new ArrayList<>();

    public List<Integer> idsL = new ArrayList<>();

    public List<Integer> idsM = new ArrayList<>();

    public List<Integer> idsN = new ArrayList<>();

    public List<Integer> benchIds = new ArrayList<>();

    public List<Integer> idsP = new ArrayList<>();

    int colorIndex = 0;

    public float colorPhase = 0;

    public boolean reversed = false;

    public int activeIndex = 0;

    private int countA = 0;

    private int countB = 0;

    Random randomE = new Random(10);

    private int[] leftRiderFlags = new int[2];

    private int[] pairB = new int[2];

    private int leftCount = 0;

    private int rightCount = 0;

    private int spawnCooldown = 0;

    public boolean ready = false;

    private int anchorCounter = 0;

    public int anchorIndex = 0;

    int[] railGroup = new int[2];

    int[] railCount = new int[2];

    int[] fenceGroup = new int[2];

    int[] fenceRemaining = new int[2];

    int[] railMax = new int[2];

    int[] cursorA = new int[2];

    int[] cursorB = new int[2];

    int[] decorIndex = new int[2];

    int[] cursorC = new int[2];

    int[] pairBuffer = new int[2];

    int[] railIndex = new int[2];

    private int countC = 0;

    public int seed = -1;

    public Random randomG = new Random();

    public int frameCount = 0;

    int minCooldown = 0;

    int obstacleChoice = 0;

    int obstacleTimer = 0;

    int spawnTimer = 0;

    Random randomF = new Random(10);

    private List<Particle> particles = new ArrayList<>();

    private int particleIndex = 0;

    public boolean enabled = false;

    public boolean autoSpawn = true;

    float offsetA = 0;

    float offsetB = 1;

    Random randomI = new Random();

    /**
     * This relies on randomI being initialized above it; the value lies in [0, 15).
     */
    float glowPhase = 15 * randomI.nextFloat();

    private int countD = 0;

    boolean flagA = false;

    boolean flagB = false;

    int cycleRow = 0;

    private int indexB = 0;

    private boolean flagC = true;

    private int lastIndexA = -1;

    private int lastIndexB = -1;

    private int countE = 0;

    private int colorIndex2 = 0;

    private int colorTimer = 0;

    int indexC = 0;

    boolean flagD = true;

    public int frameCounter = 0;

    int cycleStep = 1;

    public int indexF = 0;

    private int idleTicks = 0;

    private int activeKey = 0;

    private Map<Integer, an> anchors2 = new HashMap();

    public boolean dirty = false;

    public TrackBuilder() {
        // This replaces the 9 above with the static value current at construction time.
        segmentCount = defaultSegments;
    }

    public static float triangleWave(float x) {
        // This rises linearly to 0.99 at x = 0.5 and falls back to 0 at x = 1; for example, 0.25
        // gives 0.495. Input outside 0..1 is not clamped, so x = 2 gives -1.98.
        return (x <= 0.5) ? (x * 1.98f) : ((1.0f - x) * 1.98f);
    }

    /**
     * Packs a texture coordinate: the fractional part of {@code foamIntensity} is kept and, unless the
     * fallback shader is in use, the tile indices (clamped to 7) are encoded in the integer part.
     */
    private static float packTexCoordU(float segmentStartV, int axisCode, int depthIdx,
                                       float foamIntensity, int colorIdx) {
        // Only axisCode survives here, as axisCode*250/1024 added to the fraction; for example, 2
        // gives 500/1024 ≈ 0.488.
        if (RoadRenderer.fallbackShaderUsed) {
            return foamIntensity - (int) foamIntensity + axisCode * 250.0F / 1024.0F;
        }
        // The integer part packs the indices as base-8 digits: segmentStartV*512 + colorIdx*64 +
        // depthIdx*8 + axisCode. For example, 3.7, 2, 5 and 1 give 1536 + 128 + 40 + 1 = 1705.
        // Clamping to 7 keeps each index inside its own three-bit digit, but segmentStartV is not
        // clamped. A larger integer part leaves fewer float bits for the fraction.
        return foamIntensity - (int) foamIntensity
                + ((int) segmentStartV * 8 * 8 * 8 + (colorIdx > 7 ? 7 : colorIdx) * 8 * 8
                + (depthIdx > 7 ? 7 : depthIdx) * 8 + (axisCode > 7 ? 7 : axisCode));
    }

    private static float packTexCoordV(int heightIdx, float slantAngle, int tileIdx) {
        if (RoadRenderer.fallbackShaderUsed) {
            return slantAngle - (int) slantAngle;
        }
        // The integer part is heightIdx*16 + tileIdx*2, at most 7*16 + 7*2 = 126; for example, 3
        // and 2 give 52. The tile term tops out at 14, so it never reaches the next height step.
        return slantAngle - (int) slantAngle + ((heightIdx > 7 ? 7 : heightIdx) * 16 + (tileIdx > 7 ? 7 : tileIdx) * 2);
    }

    /**
     * Unless a draw stays within {@code chance}, returns the first index whose weight exceeds a second
     * draw; otherwise returns {@code fallback}.
     */
    private int pickWeightedIndex(float[] weights, float chance, int fallback) {
        // A draw at or below chance keeps fallback, so chance >= 1 never redraws. Weights are
        // compared with the second draw directly, not summed: {0.2, 0.5, 1.0} with r = 0.3 gives
        // 1. If no weight exceeds r, fallback is returned. One or two draws are consumed each
        // call.
        if (randomB2.nextFloat() > chance) {
            float r = randomB2.nextFloat();
            for (int h = 0; h < weights.length; h++) {
                if (r < 0.0f + weights[h]) {
                    return h;
                }
            }
        }
        return fallback;
    }

    /**
     * Writes the position and the two texture coordinates of one grid vertex and returns the next
     * write position.
     */
    private int writeVertexAttributes(float[] out, int pos, boolean left, boolean right,
                                      int k, int r, int startIndex) {
        int side;
        // The row read is startIndex - segmentLength - 1 + k, so startIndex must be at least
        // segmentLength + 1 - k. For example, segmentLength 40, startIndex 50 and k 0 read row 9.
        an vertexPos =
                frameHistory.get(startIndex - segmentLength - 1 + k)[r];

        // Each vertex takes five floats, three here and two below, so out needs room for five from
        // pos.
        out[pos++] = vertexPos.a;
        out[pos++] = vertexPos.b;
        out[pos++] = vertexPos.c;

        // The threshold is redrawn each call from 2500 to 4499. A switch becomes possible once the
        // timer passes 2500 and is certain after 4499, and colorIndex2 then becomes 0, 1 or 2.
        if (colorTimer > randomB2.nextInt(2000) + 2500) {
            colorTimer = 0;
            colorIndex2 = randomB2.nextInt(3);
        }
        colorTimer++;

        // With the defaults this is 38 + 6 = 44, so columns from 44 up are side 1. laneWidth/2 is
        // integer division.
        side = r >= columnCount / 2.0F + laneWidth / 2 ? 1 : 0;

        // Each side keeps its index between calls, so the previous pick is the fallback when no
        // new one is drawn.
        roadBatch.leftIndices[side] = pickWeightedIndex(
                roadBatch.leftWeights[side], roadBatch.leftFactors[side], roadBatch.leftIndices[side]);
        roadBatch.rightIndices[side] = pickWeightedIndex(
                roadBatch.rightWeights[side], roadBatch.rightFactors[side], roadBatch.rightIndices[side]);

        float bandWidth = 250f;
        int normalized = 1024;

        // With the defaults and a span of 2, this branch covers r < 29 on the left or r > 47 on
        // the right and skips the packed coordinates.
        if (((leftSpan > 0) && r < columnCount / 2 - laneWidth / 2 - 1 - leftSpan)
                || ((rightSpan > 0) && r > columnCount / 2 + laneWidth / 2 + 1 + rightSpan)) {
            // With pillarCount 2, even k gives 1 and odd k gives 0.5. With the defaults, the
            // second value is (r + 32)*2/(-64), so r = 0 gives -1.
            out[pos++] = (float) (pillarCount - k % pillarCount) / pillarCount;
            out[pos++] = Math.abs(r - (laneWidth - columnCount) / 2) * 2f / (laneWidth - columnCount);
        } else {
            // Java evaluates arguments left to right, so the randomB2 draws in this call and the
            // next always happen in the same order. Reordering them changes the output for the
            // same seed. Both coordinates here go through packTexCoordU. The fraction is (250*f ±
            // 3)/1024; with pillarCount 2 on the left side, r = 3 gives (125 + 3)/1024 = 0.125.
            out[pos++] = packTexCoordU(
                    (randomB2.nextFloat() + 1) * roadBatch.count + scrollOffset % 500,
                    roadBatch.leftIndices[side],
                    randomB2.nextInt(8),
                    (bandWidth * ((left ? (float) (r % pillarCount) / pillarCount
                            : (float) (pillarCount - r % pillarCount) / pillarCount)) + (left ? 3 : -3))
                            / normalized,
                    colorIndex2);

            // The fraction is (725 + 250*f ± 3)/1024. For example, right side with k = 1 gives
            // 853/1024 ≈ 0.833. It never goes above 978/1024, so it stays below 1 and survives the
            // fractional cut.
            out[pos++] = packTexCoordU(
                    (randomB2.nextFloat() + 1) * roadBatch.count + scrollOffset % 500,
                    roadBatch.rightIndices[side],
                    randomB2.nextInt(8),
                    ((right ? 3 : -3) + (725.0F + (right ? (float) (k % pillarCount) / pillarCount
                            : (float) (pillarCount - k % pillarCount) / pillarCount) * bandWidth))
                            / normalized,
                    colorIndex2);
        }
        return pos;
    }

    /**
     * Build a GPU mesh from raw vertex/index arrays.
     */
    private static com.badlogic.gdx.graphics.g3d.i buildMesh(float[] vertices, short[] indices, int count,
                               com.badlogic.gdx.graphics.g3d.d_2 material, com.badlogic.gdx.graphics.g3d.k shader) {
        // There is room for count*2*2 vertices and exactly indices.length indices.
        com.badlogic.gdx.graphics.h mesh = new com.badlogic.gdx.graphics.h(true, count * 2 * 2, indices.length,
                com.badlogic.gdx.graphics.v.a(), com.badlogic.gdx.graphics.v.a(0));
        mesh.a(vertices);
        mesh.a(indices);
        return ParticleHelper.createRenderable(mesh, material, shader);
    }

    private PhysicsBody addDeckPiece(boolean leftEdge,
                                     com.badlogic.gdx.graphics.h quad,
                                     com.badlogic.gdx.graphics.g3d.k shaderSet,
                                     com.badlogic.gdx.graphics.g3d.d_2 texture,
                                     float rotation,
                                     float midTranslation,
                                     float perpTranslation,
                                     an scale,
                                     float height,
                                     int smoothness) {
        return addDeckPieceAt(leftEdge, quad, shaderSet, texture, rotation,
                midTranslation, perpTranslation, scale, height, smoothness, 0);
    }

    /**
     * Places a piece at the left or right road edge of the newest grid row, shifted by
     * {@code columnOffset} columns, turned and tilted from the edge points of earlier rows, and
     * adds it to {@link #segments}.
     */
    private PhysicsBody addDeckPieceAt(boolean leftEdge,
                                       com.badlogic.gdx.graphics.h quad,
                                       com.badlogic.gdx.graphics.g3d.k shaderSet,
                                       com.badlogic.gdx.graphics.g3d.d_2 texture,
                                       float rotation,
                                       float midTranslation,
                                       float perpTranslation,
                                       an scale,
                                       float height,
                                       int smoothness,
                                       int columnOffset) {
        // At least four rows must be in frameHistory. With the defaults, the left edge column is
        // (76 - 12)/2 = 32 and the right is 44. columnOffset must keep the column inside the row.
        an anchorA = frameHistory.get(frameHistory.size() - 1)[
                (leftEdge ? (columnCount - laneWidth) / 2 : (columnCount + laneWidth) / 2) + columnOffset].a();
        an anchorB = frameHistory.get(frameHistory.size() - 3)[
                (leftEdge ? (columnCount - laneWidth) / 2 : (columnCount + laneWidth) / 2) + columnOffset].a();
        an anchorC = frameHistory.get(frameHistory.size() - 4)[
                (leftEdge ? (columnCount - laneWidth) / 2 : (columnCount + laneWidth) / 2) + columnOffset].a();

        anchorB.c(anchorA);
        anchorC.c(anchorA);
        // The factor 57.295776 converts radians to degrees.
        float angle = 57.295776f * com.badlogic.gdx.math.ae.a(anchorB.a, anchorB.c);
        float pitchB = com.badlogic.gdx.math.ae.a(anchorB.b, new am(anchorB.a, anchorB.c).b()) * 57.295776f;
        float pitchC = com.badlogic.gdx.math.ae.a(anchorC.b, new am(anchorC.a, anchorC.c).b()) * 57.295776f;
        // The pitch is averaged over the rows three and four back.
        float pitch = (pitchC + pitchB) / 2f;

        PhysicsBody body = new PhysicsBody();
        body.key = activeKey;
        // With the defaults this is 9*40 = 360.
        body.span = segmentCount * segmentLength;
        body.instance = ParticleHelper.createRenderable(quad, texture, shaderSet);
        // The translation uses the field this.angle, while the local angle shadows it and feeds
        // only the yaw. Right-edge pieces get an extra 180 degrees. Pitch enters the transform
        // only when rotation is 0, but body.pitch below is stored either way.
        body.instance.a.c().d(anchorA
                .b(com.badlogic.gdx.math.ae.d(this.angle + 90) * midTranslation, height,
                        com.badlogic.gdx.math.ae.c(this.angle + 90) * midTranslation)
                .b(com.badlogic.gdx.math.ae.d(this.angle) * perpTranslation, 0,
                        com.badlogic.gdx.math.ae.c(this.angle) * perpTranslation))
                .b(0, 1, 0, (leftEdge ? 0 : 180) + angle + rotation)
                .b(1, 0, 0, (leftEdge ? -1 : 1) * (rotation == 0 ? 1 : 0) * pitch)
                .b(5 * scale.a, 7 * scale.b, 10 * scale.c);

        body.position = anchorA;
        body.pitch = (leftEdge ? -1 : 1) * pitch;
        body.yaw = (leftEdge ? 0 : 180) + angle;

        body.scale = new an(5 * scale.a, 7 * scale.b, 10 * scale.c);

        body.depth = 10;

        body.thickness = 1.6f;
        body.width = 3f;

        body.smoothness = smoothness;

        // The list's own monitor guards it, so any other access to segments must lock the same
        // list.
        synchronized (segments) {
            segments.add(body);
        }

        return body;
    }

    /**
     * Loads the bridge meshes and registers them under the "ALL" and "Montagna" categories.
     */
    private static void loadBridgeMeshes(a loader) {
        // put replaces any earlier lists, while anchors keeps its earlier entries, so the ids
        // stored below are positions in anchors.
        partIdsByName.put("ALL", new ArrayList<Integer>());
        partIdsByName.put("Montagna", new ArrayList<Integer>());
        com.badlogic.gdx.graphics.g3d.e_2 bridgeStructure = loader.a(com.badlogic.gdx.g.e.b("mesh/ponte5.g3db"));
        anchors.add(new RenderJob(bridgeStructure, RaceScreen.bridgeMaterial, bridgeModelD));
        partIdsByName.get("ALL").add(anchors.size() - 1);
        partIdsByName.get("Montagna").add(anchors.size() - 1);
        partCountsByName.put("ALL", partIdsByName.get("ALL").size());
        partCountsByName.put("Montagna", partIdsByName.get("Montagna").size());

        // Ids follow the load order 5, 1, 3, 4, 2 rather than the numbers in the file names. The
        // third mesh uses the alternate material and bridgeModelA.
        bridgeStructure = loader.a(com.badlogic.gdx.g.e.b("mesh/ponte1.g3db"));
        anchors.add(new RenderJob(bridgeStructure, RaceScreen.bridgeMaterial, bridgeModelD));
        partIdsByName.get("ALL").add(anchors.size() - 1);
        partIdsByName.get("Montagna").add(anchors.size() - 1);

        bridgeStructure = loader.a(com.badlogic.gdx.g.e.b("mesh/ponte3.g3db"));
        anchors.add(new RenderJob(bridgeStructure, RaceScreen.bridgeMaterialAlt, bridgeModelA));
        partIdsByName.get("ALL").add(anchors.size() - 1);
        partIdsByName.get("Montagna").add(anchors.size() - 1);

        bridgeStructure = loader.a(com.badlogic.gdx.g.e.b("mesh/ponte4.g3db"));
        anchors.add(new RenderJob(bridgeStructure, RaceScreen.bridgeMaterial, bridgeModelD));
        partIdsByName.get("ALL").add(anchors.size() - 1);
        partIdsByName.get("Montagna").add(anchors.size() - 1);

        bridgeStructure = loader.a(com.badlogic.gdx.g.e.b("mesh/ponte2.g3db"));
        anchors.add(new RenderJob(bridgeStructure, RaceScreen.bridgeMaterial, bridgeModelD));
        partIdsByName.get("ALL").add(anchors.size() - 1);
        partIdsByName.get("Montagna").add(anchors.size() - 1);

    }

}
