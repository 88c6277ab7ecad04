/*
 * Generates an endless road grid one row at a time and turns each batch of rows into deck, ground
 * and edge meshes. Along the way it places props, traffic, bridges and effects. advance drives
 * everything: computeCurve fills a row of columnCount + 1 points, the row joins frameHistory and
 * its parallel per-row lists, a full batch becomes meshes, and clearPending drops the oldest
 * batch. Placed objects live in bodies, where updateAndCollect ages them and recycleSegments hands
 * static groups to a batching thread. init loads shared static assets, reset wires an instance to
 * them and builds the opening rows, and shiftOrigin moves everything together.
 */
package com.pf.track;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.VertexAttribute;
import com.badlogic.gdx.graphics.g3d.Environment;
import com.badlogic.gdx.graphics.g3d.Material;
import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.graphics.g3d.Renderable;
import com.badlogic.gdx.graphics.g3d.Shader;
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.TextureAttribute;
import com.badlogic.gdx.graphics.g3d.loader.G3dModelLoader;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.UBJsonReader;
import com.pf.effects.BridgeEffect;
import com.pf.effects.RenderJob;
import com.pf.effects.Renderer;
import com.pf.particle.batch.ParticleHelper;
import com.pf.particle.batch.TrackData;
import com.pf.particle.batch.TrackGenerator;
import com.pf.race.data.CarConfig;
import com.pf.render.ElrRenderer;
import com.pf.render.FastTerrainRenderer;
import com.pf.render.FlatRenderer;
import com.pf.render.GlStateCache;
import com.pf.render.NotDiscardShadowAttribute;
import com.pf.render.OcclusionRenderer;
import com.pf.render.OceanRenderer;
import com.pf.render.RoadRenderer;
import com.pf.render.ScatterRenderer;
import com.pf.render.ShaderInput;
import com.pf.render.ShadowRenderer;
import com.pf.render.TerrainRenderer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Builds and shifts the track grid (frameHistory rows of columnCount vertices) and the props, cars
 * and effects placed on it.
 * <p>
 * Holds the generation state of one track and the render passes that draw it. Textures, meshes and
 * the category lookup maps are static and so shared by every builder, including the child builders
 * in children.
 * <p>
 * Holds the track's renderers, textures, materials and meshes in static fields, so every instance
 * shares them. init fills them, and the category maps index into the lists below.
 */
public final class TrackBuilder {


    /**
     * Diffuse material over backdropTextures entry 0, built in init and given to backdropA by
     * createBackdrops.
     */
    public static Material backdropMaterialA;

    /**
     * Diffuse material over backdropTextures entry 1, used by backdropB.
     */
    public static Material backdropMaterialB;

    /**
     * Diffuse material over backdropTextures entry 2, used by backdropC.
     */
    public static Material backdropMaterialC;

    /**
     * Turns the shadow features on. init registers road and terrain shadow pairs in
     * ShadowRenderer.shaderMap and builds the shadow and scatter targets, and renderShadows and
     * renderLightScatter return at once without it. buildTrack, renderWorld, updateAndCollect and
     * resetTextures switch meshes or bodies to their shadow renderers only while it is set.
     */
    public static boolean mirrored;


    public static Texture bgTexture;

    /**
     * Renderer for every shadow pass in renderShadows. init disposes and re-initialises the
     * existing object rather than replacing it, and creates one only while the field is null.
     */
    public static ShadowRenderer shadowRenderer;

    /**
     * Renderer for the occlusion pass in renderLightScatter. init pairs it with the sky mesh to
     * build lightInstance, so it has to be initialised before that point, which the renderer block
     * at the start of init does.
     */
    public static OcclusionRenderer occlusionRenderer;

    /**
     * Colour buffer of shadowTargetA, refreshed only when a shadow pass runs for cascade 1.
     */
    public static Texture shadowTextureA;

    /**
     * Colour buffer of shadowTargetB, refreshed on cascade 2 passes.
     */
    public static Texture shadowTextureB;

    /**
     * Colour buffer of shadowTargetC, refreshed on cascade 3 passes.
     */
    public static Texture shadowTextureC;

    /**
     * Colour buffer of scatterTarget after renderLightScatter has drawn the occlusion texture into
     * it; its filter is set to linear on every pass.
     */
    public static Texture scatterTexture;

    /**
     * Colour buffer of occlusionTarget, taken right after the occlusion pass and read by the
     * scatter draw that follows it.
     */
    public static Texture occlusionTexture;

    /**
     * Colour buffer of the blur target that renderWorld has just finished.
     */
    public static Texture sceneTexture;

    /**
     * The sceneTexture of the previous renderWorld call, kept when a new one replaces it.
     */
    public static Texture previousSceneTexture;

    /** Textured with the road atlas */
    public static Material roadMaterial;

    /**
     * Mesh source for start-line markers; spawnStartLine uses its first mesh. It is loaded late in
     * init, after the backdrops.
     */
    public static Model startModel;

    /**
     * Sky mesh with a reflection colour of (1, 0.9, 0.1), drawn by occlusionRenderer. renderScene
     * rebuilds its transform around lightPosition in every non-shadow pass, and renderWorld draws
     * it with the backdrops once the lead-in is over.
     */
    public static Renderable lightInstance;

    /**
     * Loaded in init. It is the diffuse texture of both trackMaterial and roadMaterial, so the
     * deck, the ground and the rocks all sample the same image.
     */
    public static Texture groundTexture;

    /**
     * Texture from strisce.png, used as the bump attribute of trackMaterial.
     */
    public static Texture cableTexture;

    /** Model of sky */
    public static Renderable skyModel;

    /**
     * One of three renderables that share the first mesh of currentInstance and differ only in
     * material; updateSky re-centres all three on the camera.
     */
    public static Renderable backdropA;

    public static Renderable backdropB;

    public static Renderable backdropC;

    /**
     * Sky sphere image. skyboxMaterial wraps it, so it must be loaded before that material is
     * built.
     */
    static Texture skyboxTexture;

    static Material mountainModel;

    static Texture plantTexture;

    /**
     * Copied into segmentCount by the constructor only, so changing it affects builders created
     * afterwards, not existing ones.
     */
    public static int defaultSegments = 9;

    /**
     * spawnObstacles places an obstacle in a column when a draw scaled by globalScale goes past
     * this value. On a side with a positive sector value the value is raised by a factor of 1.015.
     */
    public static float obstacleThreshold = 0.98f;

    /**
     * Threshold for starting a TrackGenerator in a column inside updateSpawning; a draw in [0, 1)
     * has to exceed it.
     */
    public static float generatorThreshold = 0.999f;

    /**
     * Divides the screen width and height for occlusionTarget and scatterTarget, and sets the
     * source region size of the scatter draw.
     */
    public static float scatterDivisor = 2f;

    /**
     * Divides the screen size for the three full blur targets; the two quarter targets divide it
     * by a further 2.
     */
    public static float blurDivisor = 1.5f;

    public static Material plantMaterialA;

    public static Material buildingMaterialA;

    public static Material buildingMaterialB;

    static Material plantMaterialB;

    static int sharedFrameIndex;

    /**
     * Shader of every ground mesh. init also uses it as its done flag: while it is non-null, init
     * returns without touching any renderer or asset.
     */
    static TerrainRenderer terrainShader;

    static TerrainRenderer terrainShadowShader;

    /**
     * roadShader is built with false and roadShadowShader with true. When mirrored is set, the two
     * are paired in ShadowRenderer.shaderMap.
     */
    static RoadRenderer roadShader;

    static RoadRenderer roadShadowShader;

    /**
     * Created and initialised by init and disposed by releaseResources.
     */
    static FastTerrainRenderer fastTerrainShader;

    /**
     * Used for an edge mesh when the sector value for its side was positive at batch time;
     * otherwise the edge uses RaceScreen.defaultShader.
     */
    static OceanRenderer oceanShader;

    /**
     * Cap on traffic cars per side. leftCount and rightCount track the two sides, and advance
     * picks the other side once one side is full.
     */
    public static int maxCarsPerSide = 10;

    /**
     * Registry that init fills in load order. categoryIndexes lists, obstacleIds and
     * heavyStartIndex all hold positions in it.
     */
    private static List<RenderJob> obstacleEntries = new ArrayList<>();

    /**
     * largeRockCategoryIndexes holds positions in this list. Entries are bare meshes, not RenderJobs.
     */
    private static List<Model> largeRockModels = new ArrayList<>();

    /**
     * wallCategoryIndexes holds positions in this list.
     */
    public static List<RenderJob> wallParts = new ArrayList<>();

    /**
     * Deck pieces that emitRowPiece swaps in while hasBrakeLights is set, reached through
     * galleriaIds.
     */
    public static List<RenderJob> galleriaParts = new ArrayList<>();

    /**
     * Pieces placed by spawnDecorations, reached through entranceIds.
     */
    public static List<RenderJob> entranceParts = new ArrayList<>();

    /**
     * Bench meshes for spawnMovingPiece, reached through benchIds.
     */
    public static List<Model> benchModels = new ArrayList<>();

    /**
     * advance places the barrier marker with the first mesh of entry 0, so a barrier request needs
     * at least one ramp loaded.
     */
    public static List<Model> rampModels = new ArrayList<>();

    /**
     * advance builds each bridge from the entry at bridgeIndex, using its first mesh, its material
     * and its shader.
     */
    public static List<RenderJob> bridgeParts = new ArrayList<>();

    /**
     * Each group is an ordered run of pieces. emitSidePieces walks a group forward on the left
     * side and backward on the right.
     */
    public static List<List<RenderJob>> gateGroups = new ArrayList<>();

    /**
     * Each group holds three pieces that spawnDecor uses as base, repeated middle floor and top,
     * so every group needs at least three entries.
     */
    public static List<List<RenderJob>> buildingGroups = new ArrayList<>();

    /**
     * Groups of far props for spawnFarObjects, which picks a group through farObjectIds and then a
     * random member of it.
     */
    public static List<List<RenderJob>> farObjectGroups = new ArrayList<>();

    /**
     * Entries up to lampIndex form the normal pool for the roadside lamps placed in advance.
     * Entries after it are the rare picks, so the list must extend past lampIndex whenever a rare
     * pick is drawn.
     */
    public static List<RenderJob> lampParts = new ArrayList<>();

    /**
     * Base-piece groups that spawnDecor and emitSidePieces walk through baseGroup and
     * baseRemaining.
     */
    public static List<List<RenderJob>> nearBaseGroups = new ArrayList<>();

    /**
     * Groups drawn in spawnDecor's near branch. A new group is picked only after every piece of
     * the current one has been placed.
     */
    public static List<List<RenderJob>> nearBaseAltGroups = new ArrayList<>();

    /**
     * Tops of the near buildings, picked at random through nearBuildingIds.
     */
    public static List<RenderJob> nearBuildings = new ArrayList<>();

    /**
     * Floor groups stacked under each near building; a group may hold one or two pieces.
     */
    public static List<List<RenderJob>> nearFloorGroups = new ArrayList<>();

    public static List<RenderJob> railPartsA = new ArrayList<>();

    /**
     * spawnDecor places ten copies of the entry at the side's cityWallIndex along its city side.
     */
    public static List<RenderJob> cityWallStartParts = new ArrayList<>();

    /**
     * Filled by loadSkyTextures in the order sky1, sky2, cloud1; the backdrop materials read
     * positions 0, 1 and 2.
     */
    public static List<Texture> backdropTextures = new ArrayList<>();

    /**
     * Moved by shiftOrigin by the same offset as the grid, with the vertical part taken from dz;
     * the other three centres move the same way.
     */
    public static Vector3 shadowCenterA = new Vector3();

    public static Vector3 shadowCenterB = new Vector3();

    public static Vector3 shadowCenterC = new Vector3();

    public static Vector3 shadowCenterD = new Vector3();

    /**
     * These lookups are static. reset points an instance's empty id lists at the list objects
     * stored here, so those builders share the same list objects rather than holding their own.
     *
     * Gli indici corrispondenti ad ogni categoria
     */
    public static Map<String, List<Integer>> categoryIndexes = new HashMap();

    /**
     * Numero di indici per categoria
     */
    public static Map<String, Integer> categoryCounts = new HashMap();

    public static Map<String, List<Integer>> wallCategoryIndexes = new HashMap();

    public static Map<String, List<Integer>> gateCategoryIndexes = new HashMap();

    public static Map<String, List<Integer>> buildingCategoryIndexes = new HashMap();

    public static Map<String, List<Integer>> farObjectCategoryIndexes = new HashMap();

    public static Map<String, List<Integer>> nearBaseCategoryIndexes = new HashMap();

    public static Map<String, List<Integer>> nearBaseAltCategoryIndexes = new HashMap();

    public static Map<String, List<Integer>> nearFloorCategoryIndexes = new HashMap();

    public static Map<String, List<Integer>> nearBuildingCategoryIndexes = new HashMap();

    public static Map<String, List<Integer>> largeRockCategoryIndexes = new HashMap();

    /**
     * indexes of categories
     */
    public static Map<String, List<Integer>> cityWallCategoryIndexes = new HashMap();

    public static Map<String, List<Integer>> lampCategoryIndexes = new HashMap();

    public static Map<String, List<Integer>> galleriaIndicesByTheme = new HashMap();

    public static Map<String, List<Integer>> entranceIndicesByTheme = new HashMap();

    public static Map<String, List<Integer>> benchIndicesByTheme = new HashMap();

    public static Map<String, List<Integer>> bridgeCategoryIndexes = new HashMap();

    /**
     * Size of each bridge category list, recorded once loadBridgeMeshes has filled it; reset
     * copies the ALL value into bridgeCount.
     */
    public static Map<String, Integer> bridgeCategoryCounts = new HashMap();

    /**
     * Scales the random draw in spawnObstacles. The draw lies in [0, globalScale), so a value at
     * or below obstacleThreshold stops all obstacles, and larger values make them more frequent.
     */
    public static float globalScale = 1;

    /**
     * shiftOrigin waits in 2 ms sleeps for as long as this is set.
     */
    public static boolean locked = false;

    public static boolean debugDraw = false;

    /**
     * renderShadows runs a shadow pass on one call out of this many.
     */
    public static int framesPerShadowPass = 4;

    /**
     * Number of shadow cascades that renderShadows cycles, from 1 to 3. renderWorld also derives
     * its mirroredIndex from it.
     */
    public static int shadowCascades = 1;

    /**
     * Bodies with fewer steps than this are left out of renderScene, and updateAndCollect swaps
     * renderers only on bodies with more steps than this.
     */
    public static int colorStep = 1;

    /**
     * When positive, renderWorld draws only bodies whose lifetime is below it, instead of below
     * (segmentCount - 1) * segmentLength.
     */
    public static int drawCutoff = -1;

    /**
     * Running total from addInstance. renderWorld zeroes both counters when it starts a camera
     * pass, so they report the last such pass.
     */
    public static int drawnVertices = 0;

    public static int drawnIndices = 0;

    /**
     * Width and height in pixels of the three square shadow targets.
     */
    public static int targetSize = 1024;

    public static boolean shadowsEnabled = true;

    /**
     * Set for the duration of shiftOrigin, from before the first position is moved until after the
     * last.
     */
    public static boolean reloadRequested = false;

    /**
     * Depth-enabled RGBA target for cascade 1, created by initRenderTargets; B and C serve
     * cascades 2 and 3.
     */
    public static FrameBuffer shadowTargetA;

    public static FrameBuffer shadowTargetB;

    public static FrameBuffer shadowTargetC;

    /**
     * Target of the occlusion pass, sized at the screen size divided by scatterDivisor.
     */
    public static FrameBuffer occlusionTarget;

    public static FrameBuffer scatterTarget;

    /**
     * Draws the occlusion texture into scatterTarget; it is created together with the render
     * targets.
     */
    public static ScatterRenderer scatterRenderer;

    /**
     * Target that renderWorld draws the scene into. It alternates between blurTargetA and
     * blurTargetB from frame to frame, and initBlurTargets creates the targets only while it is
     * null.
     */
    public static FrameBuffer blurSource;

    public static FrameBuffer blurTargetA;

    public static FrameBuffer blurTargetB;

    public static FrameBuffer blurTargetC;

    public static FrameBuffer blurQuarterA;

    public static FrameBuffer blurQuarterB;

    /**
     * Passed in as slope by buildTrack. During the early part of a lead-in, scrollOffset moves by
     * -leadInSlope * 6 / difficulty per row; a branch receives the edge height change as its
     * value.
     */
    public float leadInSlope;

    /**
     * advance builds a batch of meshes only while this is null.
     */
    Thread loaderThread;

    /**
     * True while buildTrack generates its rows.
     */
    boolean building;

    /**
     * Set by renderLightScatter from the car position; renderScene centres lightInstance on it
     * during non-shadow passes.
     */
    public Vector3 lightPosition;

    /**
     * Taken from bridgeCategoryCounts by reset when bridgeIds was empty.
     */
    public int bridgeCount;

    Model model;

    /**
     * Upper bound on the obstacle id draw for coin sides, or when RaceScreen.limitObstacles is
     * set. reset sets it to the Fiori count together with obstacleIds.
     */
    public int maxPicks;

    Material material;

    /**
     * Rebuilt by buildEdgeVertices for every batch. Each of the segmentLength + 1 rows contributes
     * two vertices, each with a position and one UV pair.
     */
    float[] leftEdgeVertices;

    float[] rightEdgeVertices;

    /**
     * Snapshot of settings.bestSector taken when a batch starts. Its sign picks the edge shape in
     * buildEdgeVertices and, when positive, widens the plain-UV zone in writeVertexAttributes.
     */
    int leftSpan;

    int rightSpan;

    /**
     * Last left column in the newest row that computeCurve computed rather than copied. Obstacle
     * and generator spawning only use loop indexes between this value and lastRightIndex.
     */
    private int lastLeftIndex;

    private int lastRightIndex;

    /**
     * Side of the pending or last branch, set from the sign of lateralSpeed: true when it is
     * negative. While boostTimer runs, that side keeps the flat baseHeight rise, and obstacles and
     * pieces on it are held back.
     */
    private boolean facingLeft;

    /**
     * Height value handed to scheduleBranch. Its sign decides the branch side, and it becomes the
     * child's difficulty.
     */
    private float lateralSpeed;

    /**
     * Intensity from scheduleBranch, passed on as the child's minSpeed, which becomes its speedB.
     */
    private float startHeight;

    /**
     * scheduleBranch sets it to 1, so the branch is built during the next advance.
     */
    private int branchCountdown;

    Environment environment;

    ElrRenderer cameraRig;

    /**
     * Number of batches kept. Generation stops at segmentCount - 1 ground meshes unless cyclic is
     * set, clearPending trims once segmentCount are present, and placed objects start with
     * segmentCount * segmentLength rows of lifetime.
     */
    private int segmentCount = 9;

    /**
     * Rows per mesh batch. A batch is built from segmentLength + 1 rows, so consecutive batches
     * share their boundary row.
     */
    public int segmentLength = 40;

    /**
     * Grid columns per row. Each row array holds columnCount + 1 points, and index columnCount / 2
     * is the centre line.
     */
    public int columnCount = 76;

    /**
     * Scales the per-point height jitter and the curvature of new bumps.
     */
    public float bumpScale = 50;

    public float deckHeight = 30;

    /**
     * Columns of the central deck strip. The deck mesh spans laneWidth + 1 points, from
     * (columnCount - laneWidth) / 2 to (columnCount + laneWidth) / 2, which is 32 to 44 at the
     * defaults.
     */
    public int laneWidth = 12;

    /**
     * Most bumps alive at once; updateBumps adds none while the list has reached this size.
     */
    public int maxBumps = 10;

    /**
     * Upper bound for a bump's half-width and for its duration, each drawn in [0, maxBumpSpan).
     */
    public int maxBumpSpan = 40;

    /**
     * World distance between consecutive rows along the heading. It is also the denominator of the
     * blends in blendFrame and interpolateAngle.
     */
    public int cellSize = 32;

    public int edgeMargin = 8;

    /**
     * Period, in rows or columns, of the alternating texture stripes and of columnFlip and flagB.
     */
    public int pillarCount = 2;

    /**
     * Height used in place of profile and bump values on the branch side while boostTimer runs. It
     * also scales the branch ramp profiles.
     */
    public float baseHeight = -4;

    /**
     * Added to the height of every new grid point. buildTrack smooths it toward the circuit's
     * acceleration, lead-ins move it, and shiftOrigin adds the vertical shift.
     */
    public float scrollOffset = 0;

    /**
     * Field initializers run in declaration order, so this size uses the defaults 40 and 76 and is
     * not updated if segmentLength or columnCount change later. That gives 40*75*2*3 = 18000
     * entries: two triangles of three indices for each quad between adjacent columns.
     *
     * Field initializers run in declaration order, so these sizes use segmentLength 40 and
     * columnCount 76 from above: 40 * 75 * 2 triangles * 3 indices = 18000 per array. Moving those
     * fields below this line would size the arrays from zero.
     */
    private short[] deckIndicesA = new short[(segmentLength + 0) * (columnCount - 1) * 2 * 3];

    private short[] deckIndicesB = new short[(segmentLength + 0) * (columnCount - 1) * 2 * 3];

    /**
     * With the defaults this is 40*2*6 = 480 entries.
     *
     * 40 rows * 2 triangles * 3 indices * 2 = 480 entries.
     */
    private short[] edgeIndices = new short[segmentLength * 2 * 6];

    /**
     * One deck mesh per batch, oldest first; clearPending disposes and removes from the front.
     */
    public List<Renderable> deckMeshes = new ArrayList<>();

    private List<Renderable> groundMeshes = new ArrayList<>();

    private List<Renderable> leftEdgeMeshes = new ArrayList<>();

    private List<Renderable> sideProps = new ArrayList<>();

    /**
     * Grid rows, oldest first, each an array of columnCount + 1 points. clearPending removes
     * segmentLength rows from the front at a time, so any row index held elsewhere is relative to
     * the current front.
     */
    private List<Vector3[]> frameHistory = new ArrayList<>();

    /**
     * Holds the same row arrays as frameHistory, appended by computeCurve and trimmed together
     * with frameHistory.
     */
    private List<Vector3[]> frameHistoryB = new ArrayList<>();

    /**
     * Heading in degrees, appended by advance before that row's turn is applied. spawnObstacles
     * reads the oldest entry and interpolateAngle blends neighbouring entries.
     */
    private List<Float> rowAngles = new ArrayList<>();

    /**
     * Per-row copy of cameraNear at the end of advance: 50000 by default, 150 with brake lights,
     * 180 after a bridge effect, and 160 when finishedRace is set, which overrides the others.
     */
    public List<Float> heightHistory = new ArrayList<>();

    /**
     * Per-row copy of maxDistance: 50000 by default, 200 after a bridge effect, and 240 when
     * finishedRace is set.
     */
    public List<Float> rightEdge = new ArrayList<>();

    /**
     * Per-row hasBrakeLights value. renderWorld needs at least 230 entries, because it reads the
     * first 230 and entry 10.
     */
    private List<Boolean> flags = new ArrayList<>();

    /**
     * Segment type per row, used by buildVertices for the deck colour offset.
     */
    private List<SegmentType> rowTypes = new ArrayList<>();

    /**
     * Active bumps. Each one is added by updateBumps and lives while its turns value climbs from
     * -length to length.
     */
    private List<RouteSegmentData> bumps = new ArrayList<>();

    /**
     * Cars owned by this builder. shiftOrigin moves them, tick and pause reach them, and their
     * side counts drop when they are removed.
     */
    public List<Car> activeObjects = new ArrayList<>();

    /**
     * Heading in degrees. advance adds the step argument and any lead-in turn per row, and moves
     * the new centre point cellSize along it.
     */
    float angle = 0;

    float cameraNear = 50000f;

    float maxDistance = 50000f;

    /**
     * Rows added since the last batch. advance builds when the count reaches segmentLength + 1,
     * and clearPending takes segmentLength off, leaving 1 so the shared boundary row counts toward
     * the next batch.
     */
    int pendingRows = 0;

    /**
     * maxSpeed from buildTrack during a lead-in. It scales the extra turn and sets how long the
     * offset keeps sinking.
     */
    float difficulty = 0;

    float speedB = 0;

    /**
     * When true, advance keeps generating regardless of how many ground meshes exist. reset sets
     * it, and branches are built with false.
     */
    boolean cyclic = false;

    /**
     * Placed objects. Most adds and removes are wrapped in synchronized blocks on this list
     * object, and reset replaces it with a new list.
     */
    List<PhysicsBody> bodies = new ArrayList<>();

    /**
     * Running effects. updateAndCollect counts each one down and releases it once the count drops
     * below -10.
     */
    List<Renderer> activeEffects = new ArrayList<>();

    /**
     * Each generator is seeded with 10, so every instance repeats the same sequence. Adding or
     * removing a draw shifts everything that follows from that generator.
     *
     * The fixed seed 10 makes jitter and decor choices repeat from one run to the next. galleriaRandom is
     * unseeded.
     *
     * The fixed seeds make every instance produce the same texture and decor sequences.
     *
     * Both generators use seed 10, so runs repeat. Keeping them separate stops bump draws from
     * shifting decor draws.
     *
     * Every generator starts from seed 10, so layouts repeat until reseed is called.
     */
    private Random bumpRandom = new Random(10);
    private Random trafficRandom = new Random(10);
    private Random vertexRandom = new Random(10);
    private Random vertexSeedRandom = new Random(10);
    private Random decorRandom = new Random(10);
    /**
     * Chance per row that updateBumps adds a bump while fewer than maxBumps exist.
     */
    public float bumpChance = 0.7f;

    /**
     * Scales the random part of each grid point's bump offset.
     */
    public float jitterScale = 1;

    /**
     * Per-side texture weights, factors and current indices read by writeVertexAttributes. The
     * current indices are written back on every vertex, so a choice persists from one vertex to
     * the next.
     */
    public SimulationConfig surfaceConfig = new SimulationConfig();

    /**
     * Generators started by updateSpawning. renderWorld polls them and turns finished ones into
     * bodies.
     */
    private List<TrackGenerator> generators = new ArrayList<>();

    /**
     * Rows left in the current lead-in, counted down in advance. While it is positive, the centre
     * height ignores the profile, computeBumpOffset returns 0 and the decor block in advance is
     * skipped.
     */
    private int leadInRemaining = 0;

    /**
     * leadInRemaining at the start of buildTrack, kept so that progress can be measured as
     * leadInLength - leadInRemaining.
     */
    private int leadInLength = 0;

    /**
     * Set from the transition's speedEnd when a lead-in build starts.
     */
    public float distance = 0;

    /**
     * Per-row inputs for generation. During a buildTrack with a circuit it is replaced by each new
     * frame.
     */
    public CarConfig settings = new CarConfig();

    /**
     * Zones whose lap field counts rows down in updateAndCollect; an entry is removed once the
     * count drops below 0.
     */
    public List<RaceState> effects = new ArrayList<>();

    /**
     * Positions in obstacleEntries that spawnObstacles draws from.
     */
    public List<Integer> obstacleIds = new ArrayList<>();

    public List<Integer> wallIds = new ArrayList<>();

    /**
     * Positions in gateGroups used by emitSidePieces.
     */
    public List<Integer> gateIds = new ArrayList<>();

    /**
     * Positions in buildingGroups used by spawnDecor's tall buildings.
     */
    public List<Integer> buildingIds = new ArrayList<>();

    public List<Integer> farObjectIds = new ArrayList<>();

    public List<Integer> nearBaseIds = new ArrayList<>();

    public List<Integer> nearBaseAltIds = new ArrayList<>();

    public List<Integer> nearFloorIds = new ArrayList<>();

    public List<Integer> nearBuildingIds = new ArrayList<>();

    /**
     * Positions in largeRockModels used by spawnDecorations.
     */
    public List<Integer> largeRockIds = new ArrayList<>();

    public List<Integer> cityWallIds = new ArrayList<>();

    public List<Integer> lampIds = new ArrayList<>();

    public List<Integer> galleriaIds = new ArrayList<>();

    public List<Integer> entranceIds = new ArrayList<>();

    public List<Integer> benchIds = new ArrayList<>();

    public List<Integer> bridgeIds = new ArrayList<>();

    /**
     * Position of the last regular lamp in lampParts, set by loadLampMeshes on the builder whose
     * init loads the assets. Lamp choices draw from 0 to this value.
     */
    int lampIndex = 0;

    /**
     * Height added per column outside the lane band in computeCurve; far objects, decor and
     * generators also use it.
     */
    public float sideSlope = 0;

    /**
     * Flips the sign of the left-side slope and of generator height offsets.
     */
    public boolean reversed = false;

    /**
     * Rows advanced since reset. Start lines are keyed to the window 70 to 71 rows ahead of it.
     */
    public int activeIndex = 0;

    /**
     * Seed for the curve-mode reseeding in advance; it increases by one per row.
     */
    private int frameSeed = 0;

    private int countB = 0;

    /**
     * Picks the barrier's lane column. reseed leaves it alone, while reset reseeds it with 10.
     */
    Random barrierRandom = new Random(10);

    /**
     * Try counters for the left side, one per lane: index 0 for the aggressive lane and 1 for the
     * other.
     */
    private int[] leftSpawnTries = new int[2];

    private int[] rightSpawnTries = new int[2];

    /**
     * Traffic cars on the left. Cars with finished false count here, and those with finished true
     * count on the right.
     */
    private int leftCount = 0;

    private int rightCount = 0;

    /**
     * Traffic spawns since the last pit stop; a new pit stop needs more than 6.
     */
    private int spawnCooldown = 0;

    /**
     * Traffic spawning in advance waits for this to be set.
     */
    public boolean ready = false;

    /**
     * Counts rows from 0 to 8; a bridge can only be placed while it is 0.
     */
    private int bridgeCounter = 0;

    public int bridgeIndex = 0;

    /**
     * Per-side state, index 0 for the left or top side and 1 for the right or bottom. floorGroup
     * holds a position in nearFloorGroups.
     */
    int[] floorGroup = new int[2];

    int[] floorCount = new int[2];

    int[] baseGroup = new int[2];

    /**
     * Pieces still to place from the side's current base group.
     */
    int[] baseRemaining = new int[2];

    /**
     * Highest floor piece index used before the cycle restarts. spawnDecor redraws it from 0 to 2
     * on each call.
     */
    int[] floorMax = new int[2];

    /**
     * Gate pieces still to place on the side; 0 means no gate run is active.
     */
    int[] gateRemaining = new int[2];

    /**
     * Percent chance per emitSidePieces call of switching the city wall piece.
     */
    int[] wallSwitchChance = new int[2];

    /**
     * Position of the current wall piece per side.
     */
    int[] cityWallIndex = new int[2];

    int[] gateGroup = new int[2];

    int[] pairBuffer = new int[2];

    /**
     * Current floor piece per side in emitSidePieces, wrapped by floorMax and by the group size.
     */
    int[] floorIndex = new int[2];

    /**
     * Counts rows from 0 to 2 outside lead-ins. Moving pieces, side pieces, row pieces, lamps and
     * barriers are placed only while it is 0.
     */
    private int pieceCycle = 0;

    /**
     * Row pieces placed since the last deck switch; -1 means no piece has been placed yet.
     */
    public int galleriaAge = -1;

    public Random galleriaRandom = new Random();

    /**
     * Position in galleriaIds of the current deck piece.
     */
    public int galleriaPick = 0;

    /**
     * lampCooldown is the gap between lamps for the current run, lampChoice the pool entry,
     * lampRunTimer the passes left in the run, and lampTimer the passes left until the next lamp.
     */
    int lampCooldown = 0;

    int lampChoice = 0;

    int lampRunTimer = 0;

    int lampTimer = 0;

    Random lampRandom = new Random(10);

    private int particleIndex = 0;

    /**
     * While false and once 25 idle rows have passed, updateSpawning starts generators instead of
     * spawning obstacles and far objects.
     */
    public boolean enabled = false;

    /**
     * Lets updateSpawning call spawnFarObjects.
     */
    public boolean autoSpawn = true;

    /**
     * Advanced by 0.2 * offsetB per updateSky call and wrapped into the range 0 to 360.
     */
    float offsetA = 0;

    float offsetB = 1;

    Random glowRandom = new Random();

    /**
     * This relies on glowRandom being initialized above it; the value lies in [0, 15).
     *
     * glowPhase starts somewhere in [0, 15) and is never reseeded.
     */
    float glowPhase = 15 * glowRandom.nextFloat();

    /**
     * lapIndex seen at the last curve batch. A smaller value next time restarts the vertex seeds.
     */
    private int lastLapIndex = 0;

    /**
     * Starting values copied into buildGroundVertices' locals for the stripe pattern.
     */
    boolean flagA = false;

    boolean flagB = false;

    int cycleRow = 0;

    private int edgeV = 0;

    private boolean edgeVRising = true;

    /**
     * Spans of the previous batch. A switch from positive to negative changes the first rows of
     * the next edge strip.
     */
    private int lastLeftSpan = -1;

    private int lastRightSpan = -1;

    private int countE = 0;

    /**
     * Colour index from 0 to 2 passed to packTexCoordU. It changes at random intervals counted by
     * colorTimer.
     */
    private int colorVariant = 0;

    private int colorTimer = 0;

    int indexC = 0;

    boolean flagD = true;

    /**
     * Counter for the pass rhythm of renderShadows. shiftOrigin sets it to 0, so the first
     * renderShadows call after a shift runs a pass.
     */
    public int shadowFrame = 0;

    /**
     * Cascade that the next shadow pass renders, from 1 to shadowCascades.
     */
    int shadowCascade = 1;

    /**
     * Bodies submitted by renderWorld's two body passes during the last call.
     */
    public int drawnBodies = 0;

    /**
     * Rows since updateSpawning last started a generator, counted only while settings.curve is
     * null.
     */
    private int idleTicks = 0;

    /**
     * Generation number of the origin, stamped on every placed body. shiftOrigin increments it,
     * and recycleSegments compares it to decide whether a returned body needs the latest shift.
     */
    private int activeKey = 0;

    /**
     * Shift per key, stored as (dx, dz, dy) to match the axis order applied to positions.
     */
    private Map<Integer, Vector3> originShifts = new HashMap();

    /**
     * One-shot request for a barrier marker, served on the next third row outside a lead-in.
     */
    public boolean barrierRequested = false;

    // Material shared by the ground and deck meshes.
    Material trackMaterial;
    /**
     * Profile that the lead-in blends toward; buildTrack sets it from endTransition.
     */
    SpeedProfile previousProfile;
    /**
     * Start point of the last buildTrack call.
     */
    SegmentPosition startPosition;
    Environment trackEnvironment;
    public static Texture t;
    /**
     * Rows left in a branch's boost phase. scheduleBranch computes it and advance counts it down
     * once per row.
     */
    private int boostTimer = 0;

    public static float scaleFactor = 0.98F;
    static RoadRenderer roadRenderer;

    public static Texture skyTexture;
    public static Material stonesGroupModel, trackGroupModel;
    /**
     * Profile used for the latest row. A branch derives its ramp from it, and each child advances
     * with its own.
     */
    SpeedProfile currentProfile;
    private List<Renderable> rightEdgeMeshes = new ArrayList<>();

    /**
     * Branch builders. update advances them, renderWorld draws them, and pruneChildren drops each
     * one after childLife rows.
     */
    private List<TrackBuilder> children = new ArrayList<>();
    /**
     * Rows left before the parent drops this builder; set to segmentLength * segmentCount when a
     * branch is made.
     */
    private int childLife = 0;
    int[] seg2 = new int[2];
    public static List<RenderJob> cityWallParts = new ArrayList<>();
    /**
     * Horizon model whose first mesh backs all three backdrops.
     */
    Model currentInstance;

    /**
     * Deck texture variant from 0 to 2 with its counter, and the current colour band index from 0
     * to 9, carried across batches by buildVertices.
     */
    private int texVariant = 0, texCounter = 0, bandIndex = 0;
    /**
     * Row within the current 25-row colour band.
     */
    int bandRow = 0;

    /**
     * Row toggles that buildVertices carries across batches: offsetFlag alternates every row and
     * stripeFlag every pillarCount rows.
     */
    boolean offsetFlag = false, stripeFlag = false;
    int pillarCounter = 0;

    /**
     * Which of the two band coordinates of the deck is active; it flips every 25 rows.
     */
    boolean bandPhase = true;

    /**
     * Rows since the last bridge effect; trySpawnEffect needs at least 120.
     */
    private int bridgeEffectDelay = 0;
    /**
     * Position in obstacleEntries from which obstacles count as heavy: they sink 3 units and are
     * narrowed near the lane.
     */
    static int heavyStartIndex;

    /** Textured with the sky sphere */
    static Material skyboxMaterial;
    /**
     * Image behind both plant materials.
     */
    static Texture treeTexture;

    /**
     * Passed by update as the gap offset of the parent's advance.
     */
    public float barOffset = 0.0F;
    /**
     * Child span that update uses to choose which parent row a child samples.
     */
    private int rangeStart = 0;
    private int rangeEnd = 0;

    /**
     * Only segmentCount is set here; everything else comes from the field initializers.
     */
    public TrackBuilder() {
        segmentCount = defaultSegments;
    }

    /**
     * Maps 0 to 1 onto a rise to 0.99 at 0.5 and a fall back to 0: both 0.25 and 0.75 give 0.495.
     */
    public static float triangleWave(float x) {
        return (x <= 0.5) ? (x * 1.98f) : ((1.0f - x) * 1.98f);
    }

    /**
     * Packs a texture coordinate: the fractional part of {@code foamIntensity} is kept and, unless the
     * fallback shader is in use, the tile indices (clamped to 7) are encoded in the integer part.
     */
    private static float packTexCoordU(float segmentStartV, int axisCode, int depthIdx,
                                       float foamIntensity, int colorIdx) {
        // With the fallback shader, only the fraction of foamIntensity and a step of 250 / 1024
        // per axis index survive, without clamping; for example axisCode 2 adds 500 / 1024.
        if (RoadRenderer.fallbackShaderUsed) {
            return foamIntensity - (int) foamIntensity + axisCode * 250.0F / 1024.0F;
        }
        // The integer part packs four base-8 digits: segmentStartV * 512 + colour * 64 + depth * 8
        // + axis. For example, segmentStartV 3.7, colour 2, depth 9 (clamped to 7), axis 1 and
        // foamIntensity 0.25 give 1536 + 128 + 56 + 1 + 0.25 = 1721.25.
        return foamIntensity - (int) foamIntensity
                + ((int) segmentStartV * 8 * 8 * 8 + (colorIdx > 7 ? 7 : colorIdx) * 8 * 8
                + (depthIdx > 7 ? 7 : depthIdx) * 8 + (axisCode > 7 ? 7 : axisCode));
    }

    /**
     * Packs a second coordinate: the fraction of slantAngle plus, outside the fallback, two
     * clamped indices in the integer part.
     */
    private static float packTexCoordV(int heightIdx, float slantAngle, int tileIdx) {
        // The fallback keeps only the fractional part of slantAngle.
        if (RoadRenderer.fallbackShaderUsed) {
            return slantAngle - (int) slantAngle;
        }
        // Worked: heightIdx 3, tileIdx 2 and slantAngle 0.4 give 48 + 4 + 0.4 = 52.4; both indices
        // are clamped to 7.
        return slantAngle - (int) slantAngle + ((heightIdx > 7 ? 7 : heightIdx) * 16 + (tileIdx > 7 ? 7 : tileIdx) * 2);
    }

    /**
     * Unless a draw stays within {@code chance}, returns the first index whose weight exceeds a second
     * draw; otherwise returns {@code fallback}.
     */
    private int pickWeightedIndex(float[] weights, float chance, int fallback) {
        // The second draw happens only when the first exceeds chance, so the number of values
        // taken from vertexRandom varies per call. Weights are read as thresholds in order: with
        // weights {0.2, 0.5, 1.0} and a second draw of 0.3 the result is 1. If no weight exceeds
        // the draw, fallback is returned.
        if (vertexRandom.nextFloat() > chance) {
            float r = vertexRandom.nextFloat();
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
                                      int row, int column, int startIndex) {
        int side;
        // The row read is startIndex - segmentLength - 1 + row, so startIndex must be at least
        // segmentLength + 1 - row. For example, segmentLength 40, startIndex 50 and row 0 read row 9.
        Vector3 vertexPos =
                frameHistory.get(startIndex - segmentLength - 1 + row)[column];

        out[pos++] = vertexPos.x;
        out[pos++] = vertexPos.y;
        out[pos++] = vertexPos.z;

        // The threshold is redrawn each call from 2500 to 4499. A switch becomes possible once the
        // timer passes 2500 and is certain after 4499, and colorVariant then becomes 0, 1 or 2.
        if (colorTimer > vertexRandom.nextInt(2000) + 2500) {
            colorTimer = 0;
            colorVariant = vertexRandom.nextInt(3);
        }
        colorTimer++;

        // Columns at or past columnCount / 2 + laneWidth / 2, which is 44 at the defaults, use
        // side 1; all others use side 0.
        side = column >= columnCount / 2.0F + laneWidth / 2 ? 1 : 0;

        // The chosen index is stored back into surfaceConfig, so a vertex that keeps the fallback
        // repeats the previous vertex's choice on that side.
        surfaceConfig.leftIndices[side] = pickWeightedIndex(
                surfaceConfig.leftWeights[side], surfaceConfig.leftFactors[side], surfaceConfig.leftIndices[side]);
        surfaceConfig.rightIndices[side] = pickWeightedIndex(
                surfaceConfig.rightWeights[side], surfaceConfig.rightFactors[side], surfaceConfig.rightIndices[side]);

        // The fractions below are built in 1024ths, with stripes 250 wide.
        float bandWidth = 250f;
        int normalized = 1024;

        // Outside the spans a point gets plain coordinates. With leftSpan 5 the left zone is
        // column < 38 - 6 - 1 - 5 = 26, and with rightSpan 5 the right zone is column > 38 + 6 + 1
        // + 5 = 50.
        if (((leftSpan > 0) && column < columnCount / 2 - laneWidth / 2 - 1 - leftSpan)
                || ((rightSpan > 0) && column > columnCount / 2 + laneWidth / 2 + 1 + rightSpan)) {
            // Alternates per row: with pillarCount 2, even rows get 1.0 and odd rows 0.5.
            out[pos++] = (float) (pillarCount - row % pillarCount) / pillarCount;
            // With the defaults, laneWidth - columnCount is -64, so column 10 gives |10 + 32| * 2
            // / -64 = -1.3125; the magnitude grows toward the outside.
            out[pos++] = Math.abs(column - (laneWidth - columnCount) / 2) * 2f / (laneWidth - columnCount);
        } else {
            // Java evaluates arguments left to right, so the vertexRandom draws in this call and the
            // next always happen in the same order. Reordering them changes the output for the
            // same seed. Both coordinates here go through packTexCoordU. The fraction is (250*f ±
            // 3)/1024; with pillarCount 2 on the left side, r = 3 gives (125 + 3)/1024 = 0.125.
            out[pos++] = packTexCoordU(
                    (vertexRandom.nextFloat() + 1) * surfaceConfig.count + scrollOffset % 500,
                    surfaceConfig.leftIndices[side],
                    vertexRandom.nextInt(8),
                    (bandWidth * ((left ? (float) (column % pillarCount) / pillarCount
                            : (float) (pillarCount - column % pillarCount) / pillarCount)) + (left ? 3 : -3))
                            / normalized,
                    colorVariant);

            // The fraction is (725 + 250*f ± 3)/1024. For example, right side with row = 1 gives
            // 853/1024 ≈ 0.833. It never goes above 978/1024, so it stays below 1 and survives the
            // fractional cut.
            out[pos++] = packTexCoordU(
                    (vertexRandom.nextFloat() + 1) * surfaceConfig.count + scrollOffset % 500,
                    surfaceConfig.rightIndices[side],
                    vertexRandom.nextInt(8),
                    ((right ? 3 : -3) + (725.0F + (right ? (float) (row % pillarCount) / pillarCount
                            : (float) (pillarCount - row % pillarCount) / pillarCount) * bandWidth))
                            / normalized,
                    colorVariant);
        }
        return pos;
    }

    /**
     * Build a GPU mesh from raw vertex/index arrays.
     */
    private static Renderable buildMesh(float[] vertices, short[] indices, int count,
                               Material material, Shader shader) {
        // Vertices here are 5 floats (a position plus one UV pair). The capacity count * 2 * 2 is
        // 160 for segmentLength 40, above the 82 vertices an edge strip holds.
        Mesh mesh = new Mesh(true, count * 2 * 2, indices.length,
                VertexAttribute.Position(), VertexAttribute.TexCoords(0));
        mesh.setVertices(vertices);
        mesh.setIndices(indices);
        return ParticleHelper.createRenderable(mesh, material, shader);
    }

    /**
     * Places a piece on a lane edge of the newest row without a column offset.
     */
    private PhysicsBody addDeckPiece(boolean leftEdge,
                                     Mesh mesh,
                                     Shader shader,
                                     Material material,
                                     float rotation,
                                     float midTranslation,
                                     float perpTranslation,
                                     Vector3 scale,
                                     float height,
                                     int smoothness) {
        // Same as addDeckPieceAt with a column offset of 0.
        return addDeckPieceAt(leftEdge, mesh, shader, material, rotation,
                midTranslation, perpTranslation, scale, height, smoothness, 0);
    }

    /**
     * Places a piece at the left or right road edge of the newest grid row, shifted by
     * {@code columnOffset} columns, turned and tilted from the edge points of earlier rows, and
     * adds it to {@link #bodies}.
     */
    private PhysicsBody addDeckPieceAt(boolean leftEdge,
                                       Mesh mesh,
                                       Shader shader,
                                       Material material,
                                       float rotation,
                                       float midTranslation,
                                       float perpTranslation,
                                       Vector3 scale,
                                       float height,
                                       int smoothness,
                                       int columnOffset) {
        // The anchor rows are the newest, the third newest and the fourth newest, so at least four
        // rows must exist. At the defaults the left edge column is 32 and the right is 44, plus
        // columnOffset.
        Vector3 anchorA = frameHistory.get(frameHistory.size() - 1)[
                (leftEdge ? (columnCount - laneWidth) / 2 : (columnCount + laneWidth) / 2) + columnOffset].cpy();
        Vector3 anchorB = frameHistory.get(frameHistory.size() - 3)[
                (leftEdge ? (columnCount - laneWidth) / 2 : (columnCount + laneWidth) / 2) + columnOffset].cpy();
        Vector3 anchorC = frameHistory.get(frameHistory.size() - 4)[
                (leftEdge ? (columnCount - laneWidth) / 2 : (columnCount + laneWidth) / 2) + columnOffset].cpy();

        // Both vectors now point back along the track from the newest edge point; they give the
        // heading and the slope.
        anchorB.sub(anchorA);
        anchorC.sub(anchorA);
        // The angles are converted from radians to degrees.
        float angle = MathUtils.radiansToDegrees * MathUtils.atan2(anchorB.x, anchorB.z);
        float pitchB = MathUtils.atan2(anchorB.y, new Vector2(anchorB.x, anchorB.z).len()) * MathUtils.radiansToDegrees;
        float pitchC = MathUtils.atan2(anchorC.y, new Vector2(anchorC.x, anchorC.z).len()) * MathUtils.radiansToDegrees;
        // The pitch is the mean of the slopes to the third and the fourth newest rows.
        float pitch = (pitchC + pitchB) / 2f;

        PhysicsBody body = new PhysicsBody();
        body.key = activeKey;
        // updateAndCollect counts this down once per row; it is 360 at the defaults.
        body.lifetime = segmentCount * segmentLength;
        body.model = ParticleHelper.createRenderable(mesh, material, shader);
        // midTranslation moves along the heading plus 90 degrees and perpTranslation along the
        // heading itself, both using the track heading rather than the local edge angle. The right
        // side turns a further 180 degrees. The slope tilt is applied only when rotation is 0,
        // with its sign flipped on the left, and the mesh is then scaled by 5, 7 and 10 times
        // scale.
        body.model.worldTransform.idt().translate(anchorA
                .add(MathUtils.cosDeg(this.angle + 90) * midTranslation, height,
                        MathUtils.sinDeg(this.angle + 90) * midTranslation)
                .add(MathUtils.cosDeg(this.angle) * perpTranslation, 0,
                        MathUtils.sinDeg(this.angle) * perpTranslation))
                .rotate(0, 1, 0, (leftEdge ? 0 : 180) + angle + rotation)
                .rotate(1, 0, 0, (leftEdge ? -1 : 1) * (rotation == 0 ? 1 : 0) * pitch)
                .scale(5 * scale.x, 7 * scale.y, 10 * scale.z);

        // anchorA was changed by the add calls above, so velocity is the final placed point;
        // shiftOrigin rebuilds the transform from it together with yaw, pitch and scale.
        body.velocity = anchorA;
        body.pitch = (leftEdge ? -1 : 1) * pitch;
        body.yaw = (leftEdge ? 0 : 180) + angle;

        body.scale = new Vector3(5 * scale.x, 7 * scale.y, 10 * scale.z);

        body.depth = 10;

        body.thickness = 1.6f;
        body.width = 3f;

        body.smoothness = smoothness;

        // The list's own monitor guards it, so any other access to bodies must lock the same
        // list.
        synchronized (bodies) {
            bodies.add(body);
        }

        return body;
    }

    /**
     * Loads the bridge meshes and registers them under the "ALL" and "Montagna" categories.
     */
    private static void loadBridgeMeshes(G3dModelLoader loader) {
        // put replaces any earlier lists, while bridgeParts keeps its earlier entries, so the ids
        // stored below are positions in bridgeParts.
        bridgeCategoryIndexes.put("ALL", new ArrayList<Integer>());
        bridgeCategoryIndexes.put("Montagna", new ArrayList<Integer>());
        Model bridgeStructure = loader.loadModel(Gdx.files.internal("mesh/ponte5.g3db"));
        bridgeParts.add(new RenderJob(bridgeStructure, RaceScreen.bridgeShader, plantMaterialB));
        bridgeCategoryIndexes.get("ALL").add(bridgeParts.size() - 1);
        bridgeCategoryIndexes.get("Montagna").add(bridgeParts.size() - 1);

        // Ids follow the load order 5, 1, 3, 4, 2 rather than the numbers in the file names. The
        // third mesh uses the alternate material and plantMaterialA.
        bridgeStructure = loader.loadModel(Gdx.files.internal("mesh/ponte1.g3db"));
        bridgeParts.add(new RenderJob(bridgeStructure, RaceScreen.bridgeShader, plantMaterialB));
        bridgeCategoryIndexes.get("ALL").add(bridgeParts.size() - 1);
        bridgeCategoryIndexes.get("Montagna").add(bridgeParts.size() - 1);

        bridgeStructure = loader.loadModel(Gdx.files.internal("mesh/ponte3.g3db"));
        bridgeParts.add(new RenderJob(bridgeStructure, RaceScreen.bridgeShaderAlt, plantMaterialA));
        bridgeCategoryIndexes.get("ALL").add(bridgeParts.size() - 1);
        bridgeCategoryIndexes.get("Montagna").add(bridgeParts.size() - 1);

        bridgeStructure = loader.loadModel(Gdx.files.internal("mesh/ponte4.g3db"));
        bridgeParts.add(new RenderJob(bridgeStructure, RaceScreen.bridgeShader, plantMaterialB));
        bridgeCategoryIndexes.get("ALL").add(bridgeParts.size() - 1);
        bridgeCategoryIndexes.get("Montagna").add(bridgeParts.size() - 1);

        bridgeStructure = loader.loadModel(Gdx.files.internal("mesh/ponte2.g3db"));
        bridgeParts.add(new RenderJob(bridgeStructure, RaceScreen.bridgeShader, plantMaterialB));
        bridgeCategoryIndexes.get("ALL").add(bridgeParts.size() - 1);
        bridgeCategoryIndexes.get("Montagna").add(bridgeParts.size() - 1);
        bridgeCategoryCounts.put("ALL", bridgeCategoryIndexes.get("ALL").size());
        bridgeCategoryCounts.put("Montagna", bridgeCategoryIndexes.get("Montagna").size());

    }

    private void buildTrack(Environment environment, SegmentPosition position, float maxSpeed, float minSpeed, SpeedProfile transition, SimulationConfig surface, SpeedProfile endTransition,
                                  Material material, int chunkCount, boolean isCyclic, float slope, TrackProfile circuit) {
        surfaceConfig = surface;
        this.trackEnvironment = environment;
        this.trackMaterial = material;
        this.leadInLength = leadInRemaining;
        this.segmentCount = chunkCount;
        this.cyclic = isCyclic;
        this.leadInSlope = slope;
        building = true;
        // One slot per sample plus the centre, so 77 points for columnCount 76. computeCurve fills
        // outward from index columnCount / 2, which must be set first.
        Vector3[] firstFrame = new Vector3[columnCount + 1];
        firstFrame[columnCount / 2] = position.position;
        computeCurve(firstFrame, position.position, transition);
        startPosition = position;
        frameHistory.add(firstFrame);

        buildIndices();

        if (this.leadInRemaining > 0) {
            distance = transition.speedEnd;
            this.difficulty = maxSpeed;
            this.speedB = minSpeed;
            this.previousProfile = endTransition;

            // With leadInRemaining above zero, only one zero-speed step is taken, after distance is taken
            // from transition.speedEnd.
            advance(0, transition, scrollOffset);

        } else {

            float speed = 0.0f;
            for (int i = 0; i < this.segmentLength * (this.segmentCount - 1); i++) {

                if (circuit != null) {
                    settings = circuit.nextFrame();

                    speed = settings.maxSpeed;

                    // smooth the offset towards the profile's acceleration
                    this.scrollOffset = (70.7f * this.scrollOffset + (4) * (settings.acceleration)) / 71.7f;
                }

                advance(speed, transition, scrollOffset);
            }
        }

        building = false;

        if (this.mirrored) {
            if (groundMeshes.size() > 0) {
                for (int i = 0; i < Math.min(4, groundMeshes.size()); i++) groundMeshes.get(i).shader = terrainShadowShader;
            }
            if (deckMeshes.size() > 0) {
                for (int i = 0; i < Math.min(4, deckMeshes.size()); i++) deckMeshes.get(i).shader = roadShadowShader;
            }
        }
    }

    private static void addInstance(ModelBatch b, Renderable i) {
        drawnVertices += i.meshPart.mesh.getNumVertices();
        drawnIndices += i.meshPart.mesh.getNumIndices();
        b.render(i);
    }

    private void renderScene(ModelBatch batch, boolean skipBackProps, Camera camera, FrameBuffer target, Shader shader,
                        boolean shadowPass, Color clearColor, int pass) {
        target.begin();
        GlStateCache.enableCap(GL20.GL_DEPTH_TEST);
        GlStateCache.disableCap(GL20.GL_CULL_FACE);
        GlStateCache.setCullFace(GL20.GL_BACK);
        GlStateCache.setDepthFunc(GL20.GL_LESS);
        GlStateCache.disableCap(GL20.GL_DITHER);
        GlStateCache.setClearColor(clearColor.r, clearColor.g, clearColor.b, clearColor.a);
        // color and depth buffers, plus the coverage buffer when coverage sampling is enabled
        Gdx.gl.glClear((Gdx.graphics.getBufferFormat().coverageSampling ? GL20.GL_COVERAGE_BUFFER_BIT_NV : 0) | GL20.GL_COLOR_BUFFER_BIT | GL20.GL_DEPTH_BUFFER_BIT);

        Map<Renderable, Shader> savedShaders = new HashMap<Renderable, Shader>();
        Map<Renderable, Matrix4> savedTransforms = new HashMap<Renderable, Matrix4>();
        if (!skipBackProps) {

            if (camera != null) {
                batch.begin(camera);
            }

            for (PhysicsBody body : bodies) {

                if (body.userData instanceof Car)
                    continue;

                // At the defaults this drops bodies from index 320 up.
                if (body.lifetime >= (segmentCount - 1) * segmentLength)
                    continue;

                if (!body.visible) {
                    continue;
                }

                if (body.steps < colorStep) {
                    continue;
                }

                // With shadowPass set, it also drops bodies from segmentLength × 3 + 130 up, which is 250 at
                // segmentLength 40.
                if (body.lifetime >= segmentLength * 3 + 130 && shadowPass)
                    continue;

                // Add each instance at most once per pass. A second put would record the value
                // already replaced by shader, and the restore would keep shader.
                savedShaders.put(body.model, body.model.shader);
                // && binds tighter than ||, so a non-unit scale or a nonzero offsetY alone changes
                // the transform even when shadowPass is false; angle only counts together with shadowPass.
                if (shadowPass && body.angle != 0 || body.uniformScale != 1.0 || body.offsetY != 0) {
                    // The transform is copied before it is changed. The restore loop only visits
                    // keys of savedShaders, so every changed transform also needs a savedShaders entry.
                    savedTransforms.put(body.model, body.model.worldTransform.cpy());
                    body.model.worldTransform.translate(0, body.offsetY, 0).rotate(1, 0, 0, body.angle).scale(body.uniformScale, body.uniformScale, body.uniformScale);
                }
                body.model.shader = shader;
                batch.render(body.model);
                if (body.userData instanceof Car) {
                    for (Renderable model : ((Car) body.userData).wheelInstances) {
                        savedShaders.put(model, model.shader);
                        if (shadowPass)
                            savedTransforms.put(model, model.worldTransform.cpy());
                        if (shadowPass)
                            model.worldTransform.rotate(1, 0, 0, -10).scale(1.2f, 2f, 1.2f);
                        model.shader = shader;
                        batch.render(model);
                    }
                }
            }

            for (Renderer effect : activeEffects) {
                effect.renderPass(batch, pass, shader, savedShaders);
            }


            if (!shadowPass) {
                for (Renderable deckMesh : deckMeshes) {
                    savedShaders.put(deckMesh, deckMesh.shader);
                    deckMesh.shader = shader;
                    batch.render(deckMesh);
                }
                for (Renderable groundMesh : groundMeshes) {
                    savedShaders.put(groundMesh, groundMesh.shader);
                    groundMesh.shader = shader;
                    batch.render(groundMesh);
                }
            }

            if (!shadowPass) {
                // lightInstance is never put into savedShaders, so its transform stays as set here. The
                // scale is cellSize * 30, which is 960 on each axis at cellSize 32.
                lightInstance.worldTransform.idt().translate(lightPosition).scale(cellSize * 30, cellSize * 30, cellSize * 30);
                batch.render(lightInstance);
            }

            if (camera != null) {
                savedShaders.put(backdropA, backdropA.shader);
                backdropA.shader = shader;
                batch.render(backdropA);

                savedShaders.put(backdropB, backdropB.shader);
                backdropB.shader = shader;
                batch.render(backdropB);


                savedShaders.put(backdropC, backdropC.shader);
                backdropC.shader = shader;
                batch.render(backdropC);
            }

            if (camera != null) {
                batch.end();
            }
        }

        target.end();
        // restore the shaders and transforms replaced for this pass
        for (Renderable m : savedShaders.keySet()) {
            m.shader = savedShaders.get(m);
            if (savedTransforms.containsKey(m)) {
                m.worldTransform.set(savedTransforms.get(m));
            }
        }

        GlStateCache.enableCap(GL20.GL_CULL_FACE);

    }

    private void recycleSegments(Map<Material, List<PhysicsBody>> byShader) {

        for (Material k : byShader.keySet()) {

            List<PhysicsBody> active = new ArrayList<PhysicsBody>();

            int tris = 0, tris2 = 0;

            for (PhysicsBody instance : byShader.get(k)) {

                tris += instance.model.meshPart.mesh.getNumVertices();
                tris2 += instance.model.meshPart.mesh.getNumIndices();

                if (tris >= 14000 || tris2 >= 20000)
                    break;
                active.add(instance);
            }

            // With segmentLength 40 the threshold is 440 below speed 62, 240 below 85 and 360 otherwise.
            int seg = (RaceScreen.speed < 62 ? 11 : (RaceScreen.speed < 85 ? 6 : 9)) * segmentLength;

            // hand over groups that are large enough or already close
            if (active.size() > 0 && (tris > 10000 || tris2 > 17000 || active.get(0).lifetime <= seg + 10)) {

                for (PhysicsBody remove : active) {
                    synchronized (bodies) {
                        bodies.remove(remove);
                    }
                }

                ParticleHelper.startBatchThread(active, k);

            }
        }

        // drainBatches is only called while leadInRemaining is 0.
        if (leadInRemaining == 0) {
            List<PhysicsBody> processed = ParticleHelper.drainBatches();
            synchronized (bodies) {
                for (PhysicsBody instance : processed) {

                    // When originShifts is not empty it must hold activeKey, or the lookup returns
                    // null.
                    if (!originShifts.isEmpty() && instance.key != activeKey) {
                        instance.model.worldTransform.idt().translate((originShifts.get(activeKey).x), originShifts.get(activeKey).y, originShifts.get(activeKey).z);
                    }

                    bodies.add(instance);
                }
            }
        }

    }

    private void spawnDecor(boolean topOrBottom, boolean opening) {

        // The top side gets decks only when not offRoad, the bottom side only when not boosting;
        // otherwise near buildings are built. Index 0 is top, 1 is bottom.
        if ((topOrBottom && !settings.offRoad) || (!topOrBottom && !settings.boosting)) {

            int index = topOrBottom ? 0 : 1;

            RenderJob startPiece = cityWallStartParts.get(cityWallIndex[index]);
            // Ten pieces, 83.5 apart, starting at 0.75 × 83.5 ≈ 62.6, with the sign set by side.
            // The lateral term is −0.25 × 83.5 with opening and −0.5 × 83.5 without.
            for (int i = 0; i < 10; i++) {
                addDeckPiece(topOrBottom, startPiece.model.meshes.first(), startPiece.shader, startPiece.material
                , (topOrBottom ? 1 : -1) * (opening ? -90 : 90), (topOrBottom ? -1 : 1) * (i + 0.75f) * 83.5f,
                        ((opening ? 0.25f : 0.5f) + (-0.75f)) * 83.5f, new Vector3(1, 1, 1), 0, 0);

            }

            if (opening) {

                // max gives 0 to 13 middle floors. buildingIds must not be empty, and the chosen building
                // group needs at least three entries.
                int max = decorRandom.nextInt(14), pick = decorRandom.nextInt(buildingIds.size());
                int target = buildingIds.get(pick);
                RenderJob first = buildingGroups.get(target).get(0);
                float tilt = decorRandom.nextFloat() * 10 - 5;
                // Height difference between the point four samples outside the lane edge and the
                // edge itself in the newest frame, plus sideSlope * 6 with a per-side sign. With
                // columnCount 76 and laneWidth 12 the top side reads indices 28 and 32, the bottom
                // side 48 and 44.
                float floorBase = frameHistory.get(frameHistory.size() - 1)[
                        (topOrBottom) ? ((columnCount - this.laneWidth) / 2 - 4) : ((columnCount + this.laneWidth) / 2 + 4)].cpy().y
                        - frameHistory
                                .get(frameHistory.size() - 1)[
                                        (topOrBottom) ? ((columnCount - laneWidth) / 2) : ((columnCount + laneWidth) / 2)].cpy()
                        .y
                        + (topOrBottom ? -1 : 1) * sideSlope * 6;
                addDeckPiece(topOrBottom, first.model.meshes.first(), first.shader, first.material
                , (topOrBottom ? 1 : -1) * (opening ? -90 : 90) + tilt, (topOrBottom ? -1 : 1) * 6 * 83.5f,
                        ((opening ? 0.25f : 0.5f) + (-0.75f)) * 83.5f + 2 * columnCount,
                        new Vector3(15, 12, 7), floorBase,
                        0);

                RenderJob second = buildingGroups.get(target).get(1);
                float shrink = 1;

                // Floors are 65 apart, starting at floorBase + 65. The roof sits one step above the last
                // floor, at floorBase + 65 × (max + 1).
                for (int i = 0; i < max; i++) {

                    if (decorRandom.nextInt(10) > 8)
                        shrink *= (0.7f + decorRandom.nextFloat() * 0.2f);

                    addDeckPiece(topOrBottom, second.model.meshes.first(), second.shader,
                            second.material
                            , (topOrBottom ? 1 : -1) * (opening ? -90 : 90) + tilt,
                            (topOrBottom ? -1 : 1) * 6 * 83.5f,
                            ((opening ? 0.25f : 0.5f) + (-0.75f)) * 83.5f + 2 * columnCount, new Vector3(15f * shrink, 12f,
                                    7f * shrink),
                            65 * (i + 1) + floorBase, 0);

                }

                RenderJob third = buildingGroups.get(target).get(2);
                addDeckPiece(topOrBottom, third.model.meshes.first(), third.shader, third.material
                        , (topOrBottom ? 1 : -1) * (opening ? -90 : 90) + tilt,
                        (topOrBottom ? -1 : 1) * 6 * 83.5f,
                        ((opening ? 0.25f : 0.5f) + (-0.75f)) * 83.5f + 2 * columnCount,
                        new Vector3(15f * shrink, 12f * shrink, 7f * shrink),
                        floorBase + 65 * (max + 1), 0);
            }

        } else {

            int index = topOrBottom ? 0 : 1;

            // floorGroup, floorCount and baseGroup are only chosen when opening is true. Calls with opening
            // false reuse the last values, which start at 0.
            if (opening) {
                floorGroup[index] = nearFloorIds.get(decorRandom.nextInt(nearFloorIds.size()));
                // Each column gets 2 to 11 floor pieces.
                floorCount[index] = decorRandom.nextInt(10) + 2;
                baseGroup[index] = nearBaseIds.get(decorRandom.nextInt(nearBaseIds.size()));
                baseRemaining[index] = nearBaseGroups.get(baseGroup[index]).size();
            }

            floorMax[index] = decorRandom.nextInt(3);

            int k = 0;
            int max = 0, groupLeft = 0;
            for (int i = 0; i < 10; i++) {

                if (groupLeft <= 0) {
                    max = nearBaseAltIds.get(decorRandom.nextInt(nearBaseAltIds.size()));
                    groupLeft = nearBaseAltGroups.get(max).size();
                }
                // size − groupLeft walks the group from its first entry. A new group is drawn once every
                // entry has been used.
                RenderJob next = nearBaseAltGroups.get(max).get(nearBaseAltGroups.get(max).size() - (groupLeft));
                groupLeft--;

                addDeckPiece(topOrBottom, next.model.meshes.first(), next.shader,
                        next.material
                        , (topOrBottom ? 1 : -1) * (opening ? -90 : 90), (topOrBottom ? -1 : 1) * (i + 1.15f) * 83.5f,
                        (opening ? -0.75f : 0.75f) * 83.5f, new Vector3(1, 2, 1), 0, 0);
                for (int f = 0; f < floorCount[index]; f++) {

                    RenderJob third = nearFloorGroups.get((floorGroup[index])).get((k > 0) ? 1 : 0);
                    addDeckPiece(topOrBottom, third.model.meshes.first(), third.shader,
                            third.material
                            , (topOrBottom ? 1 : -1) * (opening ? -90 : 90),
                            (topOrBottom ? -1 : 1) * (i + 1.15f) * 83.5f,
                            (opening ? -0.75f : 0.75f) * 83.5f, new Vector3(1, 1.5f, 1),
                            (2 + 1.5f * f) * 65, 0);

                }

                int buildingIndex = nearBuildingIds.get(decorRandom.nextInt(nearBuildingIds.size()));

                RenderJob second = nearBuildings.get(buildingIndex);
                // The building sits one floor step above the top floor. With floorCount 3 the floors
                // are at 130, 227.5 and 325, and the building is at 422.5.
                addDeckPiece(topOrBottom, second.model.meshes.first(), second.shader, second.material
                        , (topOrBottom ? 1 : -1) * (opening ? -90 : 90), (topOrBottom ? -1 : 1) * (i + 1.15f) * 83.5f,
                        (opening ? -0.75f : 0.75f) * 83.5f, new Vector3(1, 1.5f, 1),
                        (2 + 1.5f * floorCount[index]) * 65, 0);

                k++;
                if (k > floorMax[index] || k >= nearFloorGroups.get(floorGroup[index]).size())
                    k = 0;
            }
        }
        gateRemaining[0] = 0;
        wallSwitchChance[0] = 0;
        cityWallIndex[0] = 0;
        gateGroup[0] = 0;

        gateRemaining[1] = 0;
        wallSwitchChance[1] = 0;
        cityWallIndex[1] = 0;
        gateGroup[1] = 0;
    }


    private void computeCurve(Vector3[] frame, Vector3 rightPrevious, SpeedProfile profile) {
        // With columnCount 76, the left cursor runs from 37 down to 0 and the right from 39 up to 76,
        // one step of each per iteration.
        int left = columnCount / 2 - 1, right = columnCount / 2 + 1;

        float maxDistance = 0, minDistance = 0;
        float maxHeight = 0, minHeight = 0;

        Vector3 leftPrevious = rightPrevious;

        // walk outwards from the centre, left side and right side in turn
        for (int i = 1; i <= columnCount / 2; i++) {

            float leftStep = profile.speedAt(left, this) * 0.6f
                    * ((left >= columnCount / 2 - laneWidth / 2 - 1)
                            ? (1.0f * settings.frictionFront)
                            : 1.0f);

            maxDistance += leftStep;

            if (maxDistance > (settings.mass * 22)
                    && left < columnCount / 2 - laneWidth / 2 - 1
                    || (settings.bestSector > 0
                        && left < columnCount / 2 - laneWidth / 2 - 1 - settings.bestSector)) {
                frame[left] = leftPrevious.cpy();
                if (i == columnCount / 2 && settings.bestSector > 0) {
                    frame[left] = frame[left].cpy().sub(0, 40, 0);
                }

            } else {
                lastLeftIndex = left;

                if (left >= columnCount / 2 - laneWidth / 2 - 1) {
                    maxHeight = maxDistance;
                }

                float height, offset;
                if (settings.curve == null) {

                    float rise;
                    // During a boost only the outer side that matches facingLeft uses baseHeight.
                    if (boostTimer > 0 && left < columnCount / 2 - laneWidth / 2 && facingLeft) {
                        rise = baseHeight;
                    } else {

                        float base = profile.valueAt(left, this);

                        float bump = 0;
                        if (left < columnCount / 2 - laneWidth / 2 - 1) {
                            float bumpOffset = computeBumpOffset(left);
                            bump = (left > columnCount / 2 - laneWidth / 2 - 1 - settings.gridCells[1] ? 0
                                    : left > columnCount / 2 - laneWidth / 2 - 1 - settings.gridCells[1] - settings.sectorIds[1]
                                            ? settings.positionXY[1]
                                            : settings.positionXY[1] + settings.velocityXY[1]) + bumpOffset;
                        }

                        rise = bump + base;
                    }

                    height = scrollOffset + rise;

                    if (left >= columnCount / 2 - laneWidth / 2 - 1) {
                        offset = settings.smoothSpeed();
                    } else {
                        offset = ((reversed) ? -1 : 1) * (sideSlope) * (left - (columnCount / 2 - laneWidth / 2 - 1));
                    }
                } else {

                    float lift = 0;
                    if (left >= columnCount / 2 - laneWidth / 2 - 1) {
                        lift = 0.3f * scrollOffset;
                    }

                    height = profile.valueAt(left, this)
                            + lift
                            + settings.sampleSpeed((left >= columnCount / 2 - laneWidth / 2 - 1)
                                    ? 0
                                    : ((maxDistance - maxHeight) / 22));

                    offset = 0;
                    if (left < columnCount / 2 - laneWidth / 2 - 1) {
                        offset = 0.3f * computeBumpOffset(left);
                    }
                }

                height = offset + height;

                Vector3 v = new Vector3(leftPrevious.x + MathUtils.sinDeg(angle) * leftStep, height,
                        leftPrevious.z - leftStep * MathUtils.cosDeg(angle));

                frame[left] = v;

            }

            leftPrevious = frame[left];

            left--;

            float rightStep = profile.speedAt(right, this) * 0.6f
                    * ((right <= columnCount / 2 + laneWidth / 2 + 1)
                            ? (1.0f * settings.frictionRear)
                            : 1.0f);

            minDistance += (rightStep);

            if (minDistance > (settings.maxBrakeForce * 22.2f) && right > columnCount / 2 + laneWidth / 2 + 1
                    || (settings.lastSector > 0
                    && right > columnCount / 2 + laneWidth / 2 + 1
                            + settings.lastSector)) {
                frame[right] = rightPrevious.cpy();
                if (i == columnCount / 2 && settings.lastSector > 0) {

                    frame[right] = frame[right].cpy().sub(0, 40, 0);
                }
            } else {
                lastRightIndex = right;

                if (right <= columnCount / 2 + laneWidth / 2 + 1) {
                    minHeight = minDistance;
                }

                float height;

                if (settings.curve == null) {

                    float rise;
                    if (boostTimer > 0 && right > columnCount / 2 + laneWidth / 2 && !facingLeft) {
                        rise = baseHeight;
                    } else {

                        float base = profile.valueAt(right, this);

                        float bump = 0;
                        if (right > columnCount / 2 + laneWidth / 2 + 1) {
                            float bumpOffset = computeBumpOffset(right);
                            bump = (right < columnCount / 2 + laneWidth / 2 + 1 + settings.gridCells[0] ? 0
                                    : right < columnCount / 2 + laneWidth / 2 + 1 + settings.gridCells[0] + settings.sectorIds[0]
                                            ? settings.positionXY[0]
                                            : settings.positionXY[0] + settings.velocityXY[0]) + bumpOffset;
                        }

                        rise = bump + base;
                    }

                    height = scrollOffset + rise;

                    if (right > columnCount / 2 + laneWidth / 2 + 1) {
                        // This adds sideSlope per cell beyond the band edge, which is index 45
                        // at the defaults. Unlike the left side, reversed is not applied.
                        height -= sideSlope * ((columnCount / 2 + laneWidth / 2 + 1) - right);
                    } else {
                        height += settings.smoothSpeed();
                    }

                } else {
                    float lift = 0;
                    if (right <= columnCount / 2 + laneWidth / 2 + 1) {
                        lift = 0.3f * scrollOffset;
                    }

                    height = profile.valueAt(right, this) + lift
                            + settings.sampleSpeed((right <= columnCount / 2 + laneWidth / 2 + 1)
                                    ? 0 : -1 * (minDistance - minHeight) / 22.2f);

                    float offset = 0;
                    if (right > columnCount / 2 + laneWidth / 2 + 1)
                        offset = 0.3f * computeBumpOffset(right);

                    height = offset + height;
                }

                Vector3 v = new Vector3(rightPrevious.x - MathUtils.sinDeg(angle) * rightStep, height,
                        rightStep * MathUtils.cosDeg(angle) + rightPrevious.z);

                frame[right] = v;
            }

            rightPrevious = frame[right];

            right++;
        }

        int midOffset = (laneWidth / 2 + (columnCount / 2 - 1 - laneWidth / 2) / 2), leftMid = (columnCount / 2 - 1 - midOffset),
                rightMid = (midOffset + (columnCount / 2 - 1));

        Vector3[] midPoints = new Vector3[] { frame[leftMid], frame[rightMid] };

        frameHistoryB.add(frame);
    }


    private boolean advance(float heightStep, SpeedProfile profile, float gapOffset) {
        boolean completed;
        // Builds only while fewer than segmentCount - 1 ground meshes exist, unless the track is cyclic.
        if (cyclic || groundMeshes.size() < segmentCount - 1) {
            // With a curve set, both randoms restart from the segment counter.
            if (settings.curve != null) {
                // Seeding from the segment counter makes trafficRandom and bumpRandom give the same values
                // for the same segment number, so a track with a curve repeats from run to run.
                bumpRandom = new Random(frameSeed);
                trafficRandom = new Random(frameSeed);
            }
            frameSeed++;
            activeIndex++;
            if (settings.skidding)
                frameSeed = 0;
            rowAngles.add(angle);

            flags.add(settings.hasBrakeLights);
            // Extra turn added while a lead-in runs out.
            float difficultyMod = 0;
            // leadInRemaining counts down during a lead-in, so leadInLength - leadInRemaining grows as it runs out.
            // Worked: difficulty 20 adds 2 per frame at progress 10 and 1 at progress 20.
            if (leadInRemaining > 0 && leadInLength - leadInRemaining <= 5)
                difficultyMod = 0;
            if (leadInRemaining > 0 && leadInLength - leadInRemaining > 5 && leadInLength - leadInRemaining <= 15)
                difficultyMod = difficulty / 10;
            if (leadInRemaining > 0 && leadInLength - leadInRemaining > 15 && leadInLength - leadInRemaining <= 30)
                difficultyMod += difficulty / 20;
            angle += difficultyMod + heightStep;

            this.currentProfile = profile;
            if (leadInRemaining > 0) {
                // Blends the profile toward the previous one while the lead-in runs out.
                if (leadInLength - leadInRemaining > 20) {

                    // Only applies after more than 20 steps of the lead-in. While leadInRemaining is below 30
                    // the previous profile's values are copied as they are. Worked: leadInLength 100 and
                    // leadInRemaining 50 weight the profile speed by 20 and the previous speed by 35,
                    // divided by 50.
                    profile.brakeStart = leadInRemaining < 30 ? previousProfile.brakeStart
                            : previousProfile.brakeStart * (leadInLength - leadInRemaining - 10) / (leadInLength - 30 - 20);
                    profile.brakeMid = leadInRemaining < 30 ? previousProfile.brakeMid
                            : previousProfile.brakeMid * (leadInLength - leadInRemaining - 10) / (leadInLength - 30 - 20);
                    profile.gripEnd = leadInRemaining < 30 ? previousProfile.gripEnd
                            : previousProfile.gripEnd * (leadInLength - leadInRemaining - 10) / (leadInLength - 30 - 20);
                    profile.gripStart = leadInRemaining < 30 ? previousProfile.gripStart
                            : previousProfile.gripStart * (leadInLength - leadInRemaining - 10) / (leadInLength - 30 - 20);

                    profile.speedStart = leadInRemaining < 30 ? previousProfile.speedStart
                            : (profile.speedStart * (leadInRemaining - 30) + previousProfile.speedStart * (leadInLength - leadInRemaining - 15))
                            / (leadInLength - 30 - 20);
                    profile.speedMid = leadInRemaining < 30 ? previousProfile.speedMid
                            : (profile.speedMid * (leadInRemaining - 30) + previousProfile.speedMid * (leadInLength - leadInRemaining - 15))
                            / (leadInLength - 30 - 20);
                    profile.speedEnd = leadInRemaining < 30 ? previousProfile.speedEnd
                            : (profile.speedEnd * (leadInRemaining - 30) + previousProfile.speedEnd * (leadInLength - leadInRemaining - 15))
                            / (leadInLength - 30 - 20);

                    profile.accelStart = leadInRemaining < 30 ? previousProfile.accelStart
                            : (profile.accelStart * (leadInRemaining - 30) + previousProfile.accelStart * (leadInLength - leadInRemaining - 15))
                            / (leadInLength - 30 - 20);
                    profile.accelMid = leadInRemaining < 30 ? previousProfile.accelMid
                            : (profile.accelMid * (leadInRemaining - 30) + previousProfile.accelMid * (leadInLength - leadInRemaining - 15))
                            / (leadInLength - 30 - 20);
                    profile.accelEnd = leadInRemaining < 30 ? previousProfile.accelEnd
                            : (profile.accelEnd * (leadInRemaining - 30) + previousProfile.accelEnd * (leadInLength - leadInRemaining - 15))
                            / (leadInLength - 30 - 20);

                }
                // Worked: difficulty 50 gives a threshold of 30 * 60 / 15 = 120 steps of progress.
                // Below it the offset moves by -leadInSlope * 6 / 50 per frame. After it the
                // offset moves 10% toward gapOffset, plus progress / 10.
                scrollOffset += (leadInLength - leadInRemaining < 30.0f * (110.0f - difficulty) / 15.0f ? -leadInSlope * 6.0f / difficulty
                        : 0.1f * (gapOffset - scrollOffset) + 2.0f * (leadInLength - leadInRemaining) / 20.0f);

            }
            // Center point of the last frame.
            Vector3 lastCenter = frameHistory.get(frameHistory.size() - 1)[columnCount / 2];

            float flatAngle = lastCenter.x + cellSize * MathUtils.cosDeg(angle);
            float corrFactor = settings.curve == null ? 1 : 0.3f;
            corrFactor = corrFactor * scrollOffset;
            // Inside a lead-in the height comes from the scroll offset alone.
            float slopeHeight = (leadInRemaining > 0 ? 0 : profile.valueAt(columnCount / 2, this) + settings.sampleSpeed(0));

            // Profile height plus the damped scroll offset.
            Vector3 center = new Vector3(flatAngle, slopeHeight + corrFactor, lastCenter.z + (cellSize) * (MathUtils.sinDeg(angle)));

            Vector3[] frame = new Vector3[columnCount + 1];
            frame[columnCount / 2] = center;
            computeCurve(frame, center, profile);
            // Every call that passes the limit adds one entry each to rowAngles, flags,
            // frameHistory, rowTypes, heightHistory and rightEdge.
            frameHistory.add(frame);
            rowTypes.add(profile.type);
            pendingRows++;
            // Enough frames for a new batch of meshes.
            if (pendingRows >= segmentLength + 1 && loaderThread == null) {

                leftSpan = settings.bestSector;
                rightSpan = settings.lastSector;

                // Restarts the seed sequence.
                if ((settings != null && settings.curve != null && settings.lapIndex == 0)
                        || lastLapIndex > settings.lapIndex) {
                    vertexSeedRandom = new Random(10L);
                }
                if (settings != null && settings.curve != null) {
                    lastLapIndex = settings.lapIndex;
                }
                // Each batch draws its own vertexRandom seed from vertexSeedRandom, so after a restart batch n
                // gets the same seed as before.
                vertexRandom = new Random(vertexSeedRandom.nextLong());

                int frameCount = frameHistory.size();
                float[] verticesB = buildGroundVertices(frameCount);
                float[] vertices = buildVertices(frameCount);
                buildEdgeVertices(frameCount);

                // Created once and shared by every batch and by branches, which receive it through
                // buildTrack.
                if (trackMaterial == null) {
                    trackMaterial = new Material();
                    trackMaterial.set(
                            TextureAttribute.createDiffuse(groundTexture),
                            TextureAttribute.createBump(cableTexture),
                            NotDiscardShadowAttribute.create());
                }
                // Ground around the deck.
                int numVerticesA = (segmentLength + 1) * (columnCount - laneWidth + 3);

                VertexAttribute[] groundAtts = new VertexAttribute[2];
                groundAtts[0] = VertexAttribute.Position();
                groundAtts[1] = VertexAttribute.TexCoords(0);

                Mesh groundEdgeMesh = new Mesh(true, numVerticesA, this.deckIndicesB.length, groundAtts);
                groundEdgeMesh.setVertices(verticesB);
                groundEdgeMesh.setIndices(this.deckIndicesB);

                Renderable groundVertexInstance =
                        ParticleHelper.createRenderable(groundEdgeMesh, this.trackMaterial, TrackBuilder.terrainShader);

                // The position field holds the first vertex position, taken from the first
                // three floats of the array.
                groundVertexInstance.userData = new ShaderInput(Color.WHITE);
                ((ShaderInput) groundVertexInstance.userData).position = new Vector3(verticesB[0], verticesB[1], verticesB[2]);

                this.groundMeshes.add(groundVertexInstance);

                // Deck tiles.
                int numVerticesB = (segmentLength + 1) * (laneWidth + 1);

                VertexAttribute[] atts = new VertexAttribute[4];
                atts[0] = VertexAttribute.Position();
                atts[1] = VertexAttribute.TexCoords(0);
                atts[2] = VertexAttribute.TexCoords(1);
                atts[3] = VertexAttribute.TexCoords(2);
                Mesh tileMesh = new Mesh(true, numVerticesB, this.deckIndicesA.length, atts);
                tileMesh.setVertices(vertices);
                tileMesh.setIndices(this.deckIndicesA);

                Renderable tileInstance =
                        ParticleHelper.createRenderable(tileMesh, this.trackMaterial, roadShader);

                tileInstance.userData = new ShaderInput(Color.WHITE);
                ((ShaderInput) tileInstance.userData).position = new Vector3(vertices[0], vertices[1], vertices[2]);

                this.deckMeshes.add(tileInstance);
                Renderable edgeInstanceA = buildMesh(leftEdgeVertices, edgeIndices, segmentLength,
                        stonesGroupModel,
                        settings.bestSector > 0 ? TrackBuilder.oceanShader : RaceScreen.defaultShader);
                leftEdgeMeshes.add(edgeInstanceA);
                Renderable edgeInstanceB = buildMesh(rightEdgeVertices, edgeIndices,
                        segmentLength,
                        stonesGroupModel,
                        settings.lastSector > 0 ? TrackBuilder.oceanShader : RaceScreen.defaultShader);
                rightEdgeMeshes.add(edgeInstanceB);

                clearPending();
                settings.bestSector = settings.checkpointIndex;

                settings.lastSector = settings.positionIndex;

                completed = true;
            } else {
                completed = false;
            }
            updateBumps();
            pruneChildren();
            if (boostTimer > 0)
                boostTimer--;
            if (leadInRemaining > 0) {

                leadInRemaining--;
            }
            if (branchCountdown > 0) {
                branchCountdown--;
                // Splits off a branch once the countdown ends.
                if (branchCountdown == 0) {

                    float gapSpeed = lateralSpeed;

                    float angle = startHeight;

                    facingLeft = gapSpeed < 0;

                    // Height change of the lane edge over the last frame.
                    float finalHeight = frameHistory.get(frameHistory.size() - 1)[(columnCount / 2
                            - (facingLeft ? 1 : -1) * laneWidth / 2)].y
                            - frameHistory.get(frameHistory.size() - 2)[(columnCount / 2
                            - (facingLeft ? 1 : -1) * laneWidth / 2)].y;

                    // Ramp profile of the branch.
                    SpeedProfile rampProfile = new SpeedProfile();
                    rampProfile.brakeStart = 0;
                    rampProfile.brakeMid = 0;
                    rampProfile.brakeEnd = currentProfile.brakeEnd;
                    rampProfile.gripEnd = 0;
                    rampProfile.gripStart = 0;

                    rampProfile.speedStart = 6 * baseHeight;
                    rampProfile.speedMid = 6 * baseHeight * (1.5f);
                    rampProfile.speedEnd = 0;

                    rampProfile.accelStart = 0;
                    rampProfile.accelMid = 6 * baseHeight * (+1.5f);
                    rampProfile.accelEnd = 6 * baseHeight;
                    rampProfile.type = currentProfile.type;

                    TrackBuilder child = new TrackBuilder();

                    child.settings.mass = 20;
                    child.settings.maxBrakeForce = 20;

                    child.segmentCount = this.segmentCount;
                    child.setGridColumns(this.columnCount);
                    child.setSegmentCount(this.segmentLength);
                    child.childLife = this.segmentLength * this.segmentCount;
                    // The branch starts inside a 120-step lead-in. Its heights come from scrollOffset
                    // alone, and it spawns no decor until its leadInRemaining counts down to zero.
                    child.leadInRemaining = 120;
                    child.angle = this.angle;
                    SegmentPosition pair = new SegmentPosition(this, (byte) 0);

                    pair.position = frameHistory.get(frameHistory.size() - 1)[columnCount / 2].cpy().add(0, -0.1f, 0);
                    child.scrollOffset = pair.position.y
                            + (finalHeight < 0 ? +23 * finalHeight : -finalHeight * 0.5f);

                    // Profile of the branch after the ramp.
                    SpeedProfile next = new SpeedProfile();
                    next.brakeStart = currentProfile.brakeStart;
                    next.brakeMid = currentProfile.brakeMid;
                    next.brakeEnd = currentProfile.brakeEnd;
                    next.gripEnd = currentProfile.gripEnd;
                    next.gripStart = currentProfile.gripStart;

                    next.speedStart = currentProfile.speedStart + baseHeight * (2.0f * 0.125f);
                    next.speedMid = currentProfile.speedMid + baseHeight * (2.0f / 4f);
                    next.speedEnd = 0;

                    next.accelStart = 0;
                    next.accelMid = currentProfile.accelMid + baseHeight * (2.0f / 4f);
                    next.accelEnd = currentProfile.accelEnd + baseHeight * (2.0f * 0.125f);

                    SimulationConfig parentSurface = this.surfaceConfig;
                    // The branch takes the settings of the side it leaves from.
                    int side = this.facingLeft ? 0 : 1;
                    SimulationConfig childSurface = new SimulationConfig();
                    childSurface.leftIndices = new int[]{side != 0 ? parentSurface.leftIndices[0]
                            : parentSurface.leftIndices[1], side != 0 ? parentSurface.leftIndices[0] : parentSurface.leftIndices[1]};
                    childSurface.rightIndices = new int[]{side != 0 ? parentSurface.rightIndices[0]
                            : parentSurface.rightIndices[1], side != 0 ? parentSurface.rightIndices[0]
                            : parentSurface.rightIndices[1]};

                    childSurface.leftWeights = new float[2][8];
                    childSurface.leftWeights[0] = (side != 0
                            ? Arrays.copyOf(parentSurface.leftWeights[0],
                            parentSurface.leftWeights[0].length)
                            : Arrays.copyOf(parentSurface.leftWeights[1],
                            parentSurface.leftWeights[1].length));
                    childSurface.leftWeights[1] = (side != 0
                            ? Arrays.copyOf(parentSurface.leftWeights[0],
                            parentSurface.leftWeights[0].length)
                            : Arrays.copyOf(parentSurface.leftWeights[1],
                            parentSurface.leftWeights[1].length));

                    childSurface.rightWeights = new float[2][8];
                    childSurface.rightWeights[0] = (side != 0
                            ? Arrays.copyOf(parentSurface.rightWeights[0],
                            parentSurface.rightWeights[0].length)
                            : Arrays.copyOf(parentSurface.rightWeights[1],
                            parentSurface.leftWeights[1].length));
                    childSurface.rightWeights[1] = (side != 0
                            ? Arrays.copyOf(parentSurface.rightWeights[0],
                            parentSurface.rightWeights[0].length)
                            : Arrays.copyOf(parentSurface.rightWeights[1],
                            parentSurface.leftWeights[1].length));

                    childSurface.leftFactors = new float[]{side != 0 ? parentSurface.leftFactors[0]
                            : parentSurface.leftFactors[1], side != 0 ? parentSurface.leftFactors[0]
                            : parentSurface.leftFactors[1]};
                    childSurface.rightFactors = new float[]{side != 0 ? parentSurface.rightFactors[0]
                            : parentSurface.rightFactors[1], side != 0 ? parentSurface.rightFactors[0]
                            : parentSurface.rightFactors[1]};
                    childSurface.count = parentSurface.count;
                    child.buildTrack(this.trackEnvironment,
                            pair, gapSpeed, angle,
                            rampProfile,
                            childSurface, next, trackMaterial, 2, false, finalHeight, null);
                    children.add(child);
                }
            }
            // Defaults are reset each call. Brake lights shorten the near distance only outside a
            // lead-in, while finishedRace sets both values even inside one.
            cameraNear = 50000;
            maxDistance = 50000;
            if (leadInRemaining == 0) {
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
                if (pieceCycle == 0) {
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

                    if ((settings.steerable || settings.hasBrakeLights) && !settings.drifting) {
                        emitRowPiece(true);
                    }
                    if ((settings.tractionOn || settings.hasBrakeLights) && !settings.paused) {
                        emitRowPiece(false);
                    }
                    if (frameHistory.size() > 5) {
                        lampRunTimer--;
                        if (lampRunTimer < 0) {
                            // Each run lasts 50 to 149 passes, with a cooldown of 11 to 15 passes
                            // between pieces and one color index from 0 to lampIndex.
                            lampRunTimer = lampRandom.nextInt(100) + 50;
                            lampCooldown = lampRandom.nextInt(5) + 11;
                            lampChoice = lampRandom.nextInt(this.lampIndex + 1);

                        }
                        lampTimer--;
                        if (lampTimer < 0) {
                            lampTimer = lampCooldown;
                            int pick = lampRandom.nextInt(35);
                            RenderJob leftLamp = lampParts.get(lampChoice);
                            // Now and then a piece from past lampIndex is taken instead.
                            if (pick == 14)
                                leftLamp = lampParts.get(lampIndex + 1 + lampRandom.nextInt(lampParts.size() - this.lampIndex - 1));
                            addDeckPiece(true, leftLamp.model.meshes.get(0), leftLamp.shader, leftLamp.material, 0f, 0, 0f,
                                    new Vector3(4f, 4.6f, 3), 0, 1);
                            RenderJob rightLamp = lampParts.get(lampChoice);
                            if (pick == 13)
                                rightLamp = lampParts.get(lampIndex + 1 + lampRandom.nextInt(lampParts.size() - this.lampIndex - 1));

                            addDeckPiece(false, rightLamp.model.meshes.get(0), rightLamp.shader, rightLamp.material, 0f, 0, 0f,
                                    new Vector3(4f, 4.6f, 3), 0, 1);

                        }
                    }
                    if (barrierRequested) {
                        // With laneWidth 12 the piece sits on a lane column from 3 to 8. barrierRequested is
                        // one-shot and is cleared once the marker is added.
                        PhysicsBody placed = addDeckPieceAt(true, rampModels.get(0).meshes.get(0), RaceScreen.defaultShader, plantMaterialB, 0f, 0, 0f,
                                new Vector3(8f, 7f, 12), -20, 0,
                                (int) ((laneWidth - 6) * barrierRandom.nextFloat()) + 3);
                        RaceState zone = new RaceState();
                        zone.lap = placed.lifetime;
                        zone.isBarrier = true;
                        zone.checkpoints = ParticleHelper.computeRectangleCorners(angle, 150, 150, new Vector2(placed.velocity.x, placed.velocity.z));
                        zone.bestTime = 90000;
                        zone.owner = placed;
                        zone.maxDistance = 20;
                        effects.add(zone);
                        barrierRequested = false;
                    }
                }
                // pieceCycle only advances outside a lead-in, so lead-in frames do not count toward the three.
                pieceCycle += 1;
                if (pieceCycle == 3) {
                    pieceCycle = 0;
                }
                if (trafficRandom.nextFloat() > 0.93f && settings.lastLap.startOffset != 0 && !RaceScreen.tutorialMode && ready
                        && ((leftCount < maxCarsPerSide || rightCount < maxCarsPerSide))) {
                    // Picks the lane side.
                    boolean left;
                    // Right once leftCount reaches maxCarsPerSide, left once rightCount reaches
                    // maxCarsPerSide, and a coin flip otherwise.
                    if (leftCount >= maxCarsPerSide) {
                        left = false;
                    } else {
                        if (rightCount >= maxCarsPerSide) {
                            left = true;
                        } else {
                            // Unseeded, so this pick, the car model and the paint change between
                            // runs even when trafficRandom is reseeded.
                            left = new Random().nextBoolean();
                        }
                    }
                    boolean aggressive = new Random().nextBoolean();
                    // Lane column the car starts on.
                    int allowed = (columnCount - laneWidth) / 2
                            + (!left ? laneWidth / 2 - 2 : laneWidth / 2 + 3) + (aggressive ? 1 : 0);

                    leftSpawnTries[0] += 1;
                    leftSpawnTries[1] += 1;
                    rightSpawnTries[0] += 1;
                    rightSpawnTries[1] += 1;

                    // Each lane spawns at most once every three tries.
                    if ((!left || !aggressive || leftSpawnTries[0] >= 3) && (!left || aggressive || leftSpawnTries[1] >= 3)
                            && (left || !aggressive || rightSpawnTries[0] >= 3) && (left || aggressive || rightSpawnTries[1] >= 3)) {
                        if (left && aggressive) {
                            leftSpawnTries[0] = 0;
                        }
                        if (left && !aggressive) {
                            leftSpawnTries[1] = 0;
                        }
                        if (!left && aggressive) {
                            rightSpawnTries[0] = 0;
                        }
                        if (!left && !aggressive) {
                            rightSpawnTries[1] = 0;
                        }
                        Vector3 nextPos = frameHistory.get(frameHistory.size() - 1)[allowed].cpy();
                        // Needs at least four frames. Multiplying by radiansToDegrees
                        // gives degrees.
                        Vector3 toThird = frameHistory.get(frameHistory.size() - 3)[allowed].cpy();
                        Vector3 toFourth = frameHistory.get(frameHistory.size() - 4)[allowed].cpy();
                        toThird.sub(nextPos);
                        toFourth.sub(nextPos);

                        float angle = MathUtils.atan2(toThird.x, toThird.z) * MathUtils.radiansToDegrees;
                        float pitchNear = MathUtils.atan2(toThird.y, new Vector2(toThird.x, toThird.z).len())
                                * MathUtils.radiansToDegrees;
                        float pitchFar = MathUtils.atan2(toFourth.y, new Vector2(toFourth.x, toFourth.z).len())
                                * MathUtils.radiansToDegrees;

                        float banking = (pitchNear + pitchFar) / 2;

                        PhysicsBody placed = new PhysicsBody();
                        placed.lifetime = segmentCount * segmentLength;
                        placed.key = activeKey;
                        Random rand = new Random();

                        int modelIndex = rand.nextInt(Car.carModels.size());
                        Car car = new Car(modelIndex, true, true, false);
                        car.bodyColor = Car.paintColors[new Random().nextInt(Car.paintColors.length)];
                        car.sizeScale = 1.37f;
                        if (settings.lastLap.startOffset == 2) {
                            // Worked: lastLap.sectorCount 150 against baseSpeed 100 gives 1.5, clamped
                            // to 1.3. That is then scaled by a random 0.8 to 1.2 and by
                            // speedFactor * 5.
                            float coef = (float) settings.lastLap.sectorCount / RaceScreen.car.baseSpeed;
                            if (coef > 1.3f)
                                coef = 1.3f;

                            car.speed = (coef < 0.7f ? 0.7f : coef)
                                    * (1 + 0.4f * (rand.nextFloat() - 0.5f))
                                    * RaceScreen.car.getStatOneValue() * (5);
                        } else {
                            car.speed = (0.4f + 0.4f * rand.nextFloat())
                                    * RaceScreen.car.getStatOneValue() * (5);
                        }
                        car.finished = !left;
                        car.lapPosition = segmentCount * segmentLength;
                        placed.model = car.bodyInstance;
                        // Cars on the right side face the other way.
                        float yawOffset = (left ? 0 : 180) + (rand.nextFloat() - 0.5f) * 30;
                        car.steerAngle = angle + yawOffset;
                        Vector3 carPosition = nextPos.add((rand.nextFloat() - 0.5f) * 3, +4.5f, (rand.nextFloat() - 0.5f) * 3);
                        car.updatePose(carPosition, new Vector3(car.steerAngle, (left ? -1 : 1) * banking, 0));

                        placed.steps = 2;
                        placed.userData = car;
                        placed.active = true;

                        // bodies is changed here only under its own lock, and every new add
                        // needs the same lock.
                        synchronized (bodies) {
                            bodies.add(placed);
                        }
                        activeObjects.add(car);
                        if (left)
                            leftCount++;
                        if (!left)
                            rightCount++;

                        if (settings.lastLap.startOffset == 1 && spawnCooldown > 6) {
                            if (rand.nextFloat() > 0.75f) {
                                spawnCooldown = 0;
                                car.setPitStop(0);

                            }
                        }
                        spawnCooldown++;
                    }
                }

                if (settings.lastLap.startOffset != 0 && !settings.hasBrakeLights && !RaceScreen.cnShaderB
                        && !RaceScreen.tutorialMode) {
                    trySpawnEffect();
                }
                if (activeIndex == 1) {
                    spawnStartLine();
                }

                if (settings.lastLap.startOffset == 1 && hasSplitInRange()) {
                    spawnStartLine();
                }
                if (settings.lastLap.startOffset == 3 && (activeIndex + 70) * cellSize <= settings.pitTimeMs
                        && (activeIndex + 70 + 1) * cellSize > settings.pitTimeMs) {
                    spawnStartLine();
                }
                if ((settings.lastLap.startOffset == 1 || settings.lastLap.startOffset == 0) && (activeIndex + 70) * cellSize <= settings.lastLap.averageSpeed
                        && (activeIndex + 71) * cellSize > settings.lastLap.averageSpeed) {
                    spawnStartLine();
                }
            }
            // Places a bridge every ninth segment.
            if (bridgeCounter == 0 && settings.finishedRace && frameHistory.size() > 10) {
                Vector3 pos = frameHistory.get(frameHistory.size() - 1)[columnCount / 2 + 1].cpy();
                Vector3 dir = frameHistory.get(frameHistory.size() - 9)[columnCount / 2 + 1].cpy();
                Vector3 dir2 = frameHistory.get(frameHistory.size() - 10)[columnCount / 2 + 1].cpy();
                dir.sub(pos);
                dir2.sub(pos);

                float angle = MathUtils.atan2(dir.x, dir.z) * MathUtils.radiansToDegrees;
                float pitchNear = MathUtils.atan2(dir.y, new Vector2(dir.x, dir.z).len()) * MathUtils.radiansToDegrees;
                float pitchFar = MathUtils.atan2(dir2.y, new Vector2(dir2.x, dir2.z).len()) * MathUtils.radiansToDegrees;

                float banking = (pitchNear + pitchFar) / 2;

                PhysicsBody placed = new PhysicsBody();
                placed.key = activeKey;
                placed.lifetime = segmentCount * segmentLength;
                // bridgeIndex must be a valid index into bridgeParts.
                placed.model = ParticleHelper.createRenderable(bridgeParts.get(bridgeIndex).model.meshes.first(), bridgeParts.get(bridgeIndex).material, bridgeParts.get(bridgeIndex).shader);
                placed.model.worldTransform.idt().translate(pos)
                        .rotate(0, 1, 0, angle)
                        .rotate(1, 0, 0, -banking)
                        .scale(20.4f * (settings.frictionFront + settings.frictionRear), 11, 14.2f);
                placed.velocity = pos;
                placed.pitch = -banking;
                placed.yaw = angle;
                placed.scale = new Vector3(20.4f * (settings.frictionFront + settings.frictionRear), 11, 14.2f);
                placed.steps = 2;

                synchronized (bodies) {
                    bodies.add(placed);
                }
            }
            bridgeCounter++;
            if (bridgeCounter == 9)
                bridgeCounter = 0;
            if (settings.finishedRace) {
                cameraNear = 160;
                maxDistance = 240;
            }
            heightHistory.add(cameraNear);
            rightEdge.add(maxDistance);
            recycleSegments(updateAndCollect());
        } else {
            completed = false;
        }
        return completed;
    }

    private void setSegmentCount(int segmentLength) {
        this.segmentLength = segmentLength;
        buildIndices();
    }

    private static void loadBenchMeshes(G3dModelLoader loader) {
        benchIndicesByTheme.put("ALL", new ArrayList<Integer>());
        benchIndicesByTheme.put("Montagna", new ArrayList<Integer>());

        Model model = loader.loadModel(Gdx.files.internal("mesh/panchina1.g3db"));
        benchModels.add(model);

        benchIndicesByTheme.get("ALL").add(benchModels.size() - 1);
        benchIndicesByTheme.get("Montagna").add(benchModels.size() - 1);
    }

    private float computeBumpOffset(int segmentIndex) {
        float offset = 0.0f;
        // When leadInRemaining is positive the method returns 0 without drawing from bumpRandom, so the jitter
        // sequence depends on how many calls ran with leadInRemaining <= 0.
        if (this.leadInRemaining <= 0) {
            // The random jitter is jitterScale * [-0.5, 0.5) * bumpScale / 10, which is up to ±2.5
            // with the defaults.
            offset = this.jitterScale * (this.bumpRandom.nextFloat() - 0.5f) * this.bumpScale / 10;
            for (RouteSegmentData bump : this.bumps) {
                float turnAmount = 0.0f;
                if (segmentIndex >= bump.startIndex - bump.endIndex && segmentIndex <= bump.startIndex + bump.endIndex) {
                    if (bump.turns <= bump.length && bump.turns >= -bump.length) {
                        float halfCurvature = bump.curvature * 0.5F;
                        float turnFactor = MathUtils.cosDeg((bump.turns * 90.0F) / bump.length);
                        turnAmount = (MathUtils.cosDeg(((bump.startIndex - segmentIndex) * 90.0F) / bump.endIndex) + turnFactor) * halfCurvature;
                    }
                }
                offset = turnAmount + offset;
            }
        }
        return offset;
    }

    private static void loadEntranceMeshes(G3dModelLoader loader) {
        entranceIndicesByTheme.put("ALL", new ArrayList<Integer>());
        entranceIndicesByTheme.put("Montagna", new ArrayList<Integer>());

        Model model = loader.loadModel(Gdx.files.internal("mesh/inizioGalleria1.g3db"));
        RenderJob renderJob = new RenderJob(model, RaceScreen.frameShader, plantMaterialA);
        entranceParts.add(renderJob);

        entranceIndicesByTheme.get("ALL").add(entranceParts.size() - 1);
        entranceIndicesByTheme.get("Montagna").add(entranceParts.size() - 1);
    }

    private void spawnMovingPiece(boolean left) {
        if (!this.settings.hasBrakeLights && this.frameHistory.size() > 19) {

            if ((this.boostTimer > 0 && this.lateralSpeed > 0.0f && !left) || (this.boostTimer > 0 && this.lateralSpeed < 0.0f && left)) {
                return;
            }

            Vector3 frontInner = this.frameHistory.get(this.frameHistory.size() - 1)[left ? (this.columnCount - this.laneWidth) / 2 : (this.columnCount + this.laneWidth) / 2].cpy();
            Vector3 frontOuter = this.frameHistory.get(this.frameHistory.size() - 1)[left ? (this.columnCount - this.laneWidth - 1) / 2 : (this.columnCount + this.laneWidth + 1) / 2].cpy();
            Vector3 backInner = this.frameHistory.get(this.frameHistory.size() - 10)[left ? (this.columnCount - this.laneWidth) / 2 : (this.columnCount + this.laneWidth) / 2].cpy();
            Vector3 backOuter = this.frameHistory.get(this.frameHistory.size() - 10)[left ? (this.columnCount - this.laneWidth - 1) / 2 : (this.columnCount + this.laneWidth + 1) / 2].cpy();

            frontInner.add(frontOuter).scl(0.5F);
            backInner.add(backOuter).scl(0.5F);
            Vector3 backMid = backInner.cpy();
            backInner.sub(frontInner);
            // Both angles are converted to degrees.
            float yaw = MathUtils.radiansToDegrees * MathUtils.atan2(backInner.x, backInner.z);
            float pitch = MathUtils.radiansToDegrees * MathUtils.atan2(backInner.y, new Vector2(backInner.x, backInner.z).len());
            PhysicsBody body = new PhysicsBody();
            body.key = this.activeKey;
            body.lifetime = this.segmentCount * this.segmentLength;
            int benchIndex = benchIds.get(this.decorRandom.nextInt(benchIds.size()));

            body.model = ParticleHelper.createRenderable(benchModels.get(benchIndex).meshes.first(), plantMaterialB, RaceScreen.lampShader);
            body.model.userData = new ShaderInput(new Color(0.85f, 0.85f, 1.0f, 1.0f));
            body.model.worldTransform.idt().translate(left ? frontInner : backMid).rotate(0, 1, 0, (left ? 180 : 0) + yaw).rotate(1, 0, 0, (left ? 1 : -1) * pitch).scale(6, 8, 10);

            body.velocity = left ? frontInner : backMid;
            body.pitch = (left ? 1 : -1) * pitch;
            body.yaw = (left ? 180 : 0) + yaw;
            body.scale = new Vector3(6, 8, 10);
            body.steps = 2;

            // Adds lock bodies, so any other thread touching the list must synchronize on the
            // same object.
            synchronized (this.bodies) {
                this.bodies.add(body);
            }
        }
    }

    /**
     * Costruisce i vertici (xyz + uv) dei bordi sinistro e destro della pista.
     */
    private void buildEdgeVertices(int frameIndex) {
        int cursor;
        int leftPos;
        int rightPos;
        Vector3 edge;
        float angle;
        Vector3 center;
        int row;
        this.leftEdgeVertices = new float[(this.segmentLength + 1) * 2 * 5];
        this.rightEdgeVertices = new float[(this.segmentLength + 1) * 2 * 5];
        leftPos = 0;
        rightPos = 0;
        int step;
        step = 0;
        row = 0;
        for (; step <= this.segmentLength; row++) {
            // edgeV carries over between calls, so the V coordinate edgeV / 185 continues from
            // one strip to the next and stays within 0..1.
            cursor = this.edgeV;
            this.edgeV = cursor + (edgeVRising ? 1 : -1);
            if (this.edgeV > 185) {
                this.edgeV = 184;
                edgeVRising = false;
            }
            if (this.edgeV < 0) {
                this.edgeV = 1;
                edgeVRising = true;
            }
            center = this.frameHistory.get((frameIndex - this.segmentLength - 1) + step)[this.columnCount / 2];
            edge = this.frameHistory.get((frameIndex - this.segmentLength - 1) + row + ((row < 5 && this.lastLeftSpan > 0 && this.leftSpan < 0) ? 5 - row : 0))[0];
            angle = MathUtils.atan2(center.z - edge.z, center.x - edge.x);
            cursor = leftPos + 1;
            this.leftEdgeVertices[leftPos] = edge.x + ((this.leftSpan < 0) ? 0.0F : -20000.0F * MathUtils.cos(angle));
            leftPos = cursor + 1;
            this.leftEdgeVertices[cursor] = edge.y + (this.leftSpan < 0 ? ((row < 6 && this.lastLeftSpan > 0) ? -300 : 300) : -90);
            cursor = leftPos + 1;
            this.leftEdgeVertices[leftPos] = edge.z + ((this.leftSpan < 0) ? 0.0F : -20000.0F * MathUtils.sin(angle));
            leftPos = cursor + 1;
            this.leftEdgeVertices[cursor] = this.edgeV / 185F;
            cursor = leftPos + 1;
            this.leftEdgeVertices[leftPos] = 0.13183594F;
            leftPos = cursor + 1;
            this.leftEdgeVertices[cursor] = edge.x;
            cursor = leftPos + 1;
            this.leftEdgeVertices[leftPos] = edge.y;
            leftPos = cursor + 1;
            this.leftEdgeVertices[cursor] = edge.z;
            cursor = leftPos + 1;
            this.leftEdgeVertices[leftPos] = this.edgeV / 185F;
            leftPos = cursor + 1;
            this.leftEdgeVertices[cursor] = 0.2783203F;
            edge = this.frameHistory.get((frameIndex - this.segmentLength - 1) + row + ((row < 5 && this.lastRightSpan > 0 && this.rightSpan < 0) ? 5 - row : 0))[this.columnCount];
            angle = MathUtils.atan2(center.z - edge.z, center.x - edge.x);
            cursor = rightPos + 1;
            this.rightEdgeVertices[rightPos] = edge.x;
            rightPos = cursor + 1;
            this.rightEdgeVertices[cursor] = edge.y;
            cursor = rightPos + 1;
            this.rightEdgeVertices[rightPos] = edge.z;
            rightPos = cursor + 1;
            this.rightEdgeVertices[cursor] = this.edgeV / 185F;
            cursor = rightPos + 1;
            this.rightEdgeVertices[rightPos] = 0.2783203F;
            rightPos = cursor + 1;
            this.rightEdgeVertices[cursor] = edge.x + ((this.rightSpan < 0) ? 0.0F : -20000.0F * MathUtils.cos(angle));
            cursor = rightPos + 1;
            this.rightEdgeVertices[rightPos] = edge.y + (this.rightSpan < 0 ? ((row < 6 && this.lastRightSpan > 0) ? -300 : 300) : -90);
            rightPos = cursor + 1;
            this.rightEdgeVertices[cursor] = edge.z + ((this.rightSpan < 0) ? 0.0F : -20000.0F * MathUtils.sin(angle));
            cursor = rightPos + 1;
            this.rightEdgeVertices[rightPos] = this.edgeV / 185F;
            rightPos = cursor + 1;
            this.rightEdgeVertices[cursor] = 0.13183594F;
            step++;
        }

        this.lastLeftSpan = this.leftSpan;
        this.lastRightSpan = this.rightSpan;
    }

    private static void loadGalleriaMeshes(G3dModelLoader loader) {
        galleriaIndicesByTheme.put("ALL", new ArrayList<Integer>());
        galleriaIndicesByTheme.put("Montagna", new ArrayList<Integer>());

        Model galleria1 = loader.loadModel(Gdx.files.internal("mesh/galleria1.g3db"));
        RenderJob renderJob = new RenderJob(galleria1, RaceScreen.galleriaShader, plantMaterialA);
        galleriaParts.add(renderJob);

        galleriaIndicesByTheme.get("ALL").add(galleriaParts.size() - 1);
        galleriaIndicesByTheme.get("Montagna").add(galleriaParts.size() - 1);

        Model galleria2 = loader.loadModel(Gdx.files.internal("mesh/galleria2.g3db"));
        RenderJob renderJob2 = new RenderJob(galleria2, RaceScreen.galleriaShader, plantMaterialA);
        galleriaParts.add(renderJob2);

        galleriaIndicesByTheme.get("ALL").add(galleriaParts.size() - 1);
        galleriaIndicesByTheme.get("Montagna").add(galleriaParts.size() - 1);
    }

    private void emitSidePieces(boolean left) {
        if ((this.boostTimer > 0 && this.lateralSpeed > 0.0F && !left) || (this.boostTimer > 0 && this.lateralSpeed < 0.0F && left)
                || this.settings.hasBrakeLights) {
            return;
        }

        if ((left && !this.settings.offRoad) || (!left && !this.settings.boosting)) {
            int side = left ? 0 : 1;
            if (this.gateRemaining[side] == 0 && this.decorRandom.nextInt(10) > 8) {
                // gateIds, cityWallIds, nearBaseIds and nearBuildingIds must not be empty when their branch
                // runs, or nextInt(0) throws IllegalArgumentException.
                this.gateGroup[side] = this.gateIds.get(this.decorRandom.nextInt(this.gateIds.size()));
                this.gateRemaining[side] = gateGroups.get(this.gateGroup[side]).size();
            }
            // wallSwitchChance is a percentage chance of switching the decor piece. It is reset to 0 after
            // a switch, so no further switch happens until it is raised again.
            if (this.decorRandom.nextInt(100) < this.wallSwitchChance[side]) {
                this.cityWallIndex[side] = this.cityWallIds.get(this.decorRandom.nextInt(this.cityWallIds.size()));
                this.wallSwitchChance[side] = 0;
            }
            if (this.gateRemaining[side] > 0) {
                int piece = left ? gateGroups.get(this.gateGroup[side]).size() - this.gateRemaining[side] : this.gateRemaining[side] - 1;
                --this.gateRemaining[side];
                RenderJob gatePiece = gateGroups.get(this.gateGroup[side]).get(piece);
                this.addDeckPiece(left, gatePiece.model.meshes.first(), gatePiece.shader, gatePiece.material, 0.0F, 0.0F, 0.0F,
                        new Vector3(1.0F, 1.0F, 1.0F), 0.0F, 0);
            } else {
                RenderJob decorPiece = cityWallParts.get(this.cityWallIndex[side]);
                this.addDeckPiece(left, decorPiece.model.meshes.first(), decorPiece.shader, decorPiece.material, 0.0F, 0.0F, 0.0F,
                        new Vector3(1.0F, 1.0F, 1.0F), 0.0F, 0);
            }
        } else if ((!left || !this.settings.usesNitro) && (left || !this.settings.racing)) {
            int side = left ? 0 : 1;
            // The index is wrapped before use as well, in case floorGroup now points at a shorter
            // group.
            if (this.floorIndex[side] > this.floorMax[side]
                    || this.floorIndex[side] >= nearFloorGroups.get(this.floorGroup[side]).size()) {
                this.floorIndex[side] = 0;
            }

            if (this.baseRemaining[side] <= 0) {
                this.baseGroup[side] = nearBaseIds.get(this.decorRandom.nextInt(nearBaseIds.size()));
                this.baseRemaining[side] = nearBaseGroups.get(this.baseGroup[side]).size();
            }

            RenderJob fencePiece = nearBaseGroups.get(this.baseGroup[side])
                    .get(!left ? this.baseRemaining[side] - 1
                            : nearBaseGroups.get(this.baseGroup[side]).size() - this.baseRemaining[side]);
            this.addDeckPiece(left, fencePiece.model.meshes.first(), fencePiece.shader, fencePiece.material, 0.0F, 0.0F, 0.0F,
                    new Vector3(1.0F, 2.0F, 1.0F), 0.0F, 0);
            --this.baseRemaining[side];

            for (int level = 0; level < this.floorCount[side]; ++level) {
                RenderJob floorPiece = nearFloorGroups.get(this.floorGroup[side]).get(this.floorIndex[side]);
                this.addDeckPiece(left, floorPiece.model.meshes.first(), floorPiece.shader, floorPiece.material, 0.0F, 0.0F, 0.0F,
                        new Vector3(1.0F, 1.5F, 1.0F), 65.0F * (level * 1.5F + 2.0F), 0);
            }

            int buildingIndex = this.nearBuildingIds.get(this.decorRandom.nextInt(this.nearBuildingIds.size()));
            RenderJob building = nearBuildings.get(buildingIndex);
            this.addDeckPiece(left, building.model.meshes.first(), building.shader, building.material, 0.0F, 0.0F, 0.0F,
                    new Vector3(1.0F, 1.5F, 1.0F), 65.0F * (this.floorCount[side] * 1.5F + 2.0F), 0);
            ++this.floorIndex[side];
            if (this.floorIndex[side] > this.floorMax[side]
                    || this.floorIndex[side] >= nearFloorGroups.get(this.floorGroup[side]).size()) {
                this.floorIndex[side] = 0;
            }
        }
    }

    private void emitRowPiece(boolean left) {

        if (this.frameHistory.size() <= 5) {
            return;
        }

        if ((left && this.settings.currentLap == -1) || (!left && this.settings.lapTarget == -1)) {
            return;
        }

        if ((this.boostTimer > 0 && this.lateralSpeed > 0.0F && !left) || (this.boostTimer > 0 && this.lateralSpeed < 0.0F && left)) {
            return;
        }

        if ((left && this.settings.crashed) || (!left && this.settings.autoShift)) {
            return;
        }

        int spriteIndex = left ? this.settings.currentLap : this.settings.lapTarget;
        Mesh mesh = wallParts.get(spriteIndex).model.meshes.first();
        Shader shader = wallParts.get(spriteIndex).shader;
        Material material = wallParts.get(spriteIndex).material;

        if (this.settings.hasBrakeLights) {
            // The deck changes once galleriaAge passes a threshold between 50 and 69, so the same deck
            // repeats for about 51 to 70 calls.
            if (this.galleriaAge > this.galleriaRandom.nextInt(20) + 50) {
                this.galleriaPick = this.galleriaRandom.nextInt(this.galleriaIds.size());
                this.galleriaAge = 0;
            }

            ++this.galleriaAge;
            // galleriaIds must not be empty. galleriaPick starts at 0, so the first call reads galleriaIds.get(0)
            // before any draw.
            int deckIndex = this.galleriaIds.get(this.galleriaPick);
            mesh = galleriaParts.get(deckIndex).model.meshes.first();
            shader = galleriaParts.get(deckIndex).shader;
            material = galleriaParts.get(deckIndex).material;
        }

        this.addDeckPiece(left, mesh, shader, material, 0, 0, 0, new Vector3(this.settings.hasBrakeLights ? 1.35F : 1.0F, 1, 1), 0.0F, 0);
    }

    /**
     * Costruisce i vertici (xyz + uv) della griglia del terreno, saltando le colonne della corsia centrale.
     */
    private float[] buildGroundVertices(int frameIndex) {
        float[] vertices = new float[(this.segmentLength + 1) * (this.columnCount - this.laneWidth + 3) * 5];
        int offset = 0;
        boolean flagA = this.flagA;
        boolean flagB = this.flagB;
        int cycleRow = this.cycleRow;
        for (int row = 0; row <= this.segmentLength; row++) {
            boolean columnFlip = false;
            int columnCounter = 0;
            for (int column = 0; column <= this.columnCount - this.laneWidth + 1; column++) {
                // la colonna sul bordo della corsia viene scritta due volte, una per lato
                offset = this.writeVertexAttributes(vertices,
                        column == this.columnCount / 2 - this.laneWidth / 2
                                ? this.writeVertexAttributes(vertices, offset, columnFlip, flagB, row, column, frameIndex)
                                : offset,
                        columnFlip, flagB, row,
                        column + (column > this.columnCount / 2 - this.laneWidth / 2 ? this.laneWidth - 1 : 0), frameIndex);
                columnCounter++;
                if (columnCounter == this.pillarCount) {
                    columnFlip = !columnFlip;
                    columnCounter = 0;
                }
            }
            cycleRow++;
            if (cycleRow == this.pillarCount) {
                flagB = !flagB;
                cycleRow = 0;
            }
        }
        return vertices;
    }

    private void loadLampMeshes(G3dModelLoader loader) {

        lampCategoryIndexes.put("ALL", new ArrayList<Integer>());
        lampCategoryIndexes.put("Montagna", new ArrayList<Integer>());

        Model lampModel = loader.loadModel(Gdx.files.internal("mesh/lampione1.g3db"));
        RenderJob lampJob = new RenderJob(lampModel, RaceScreen.lampShader, plantMaterialB);
        lampParts.add(lampJob);

        lampCategoryIndexes.get("ALL").add(lampParts.size() - 1);
        lampCategoryIndexes.get("Montagna").add(lampParts.size() - 1);

        // lampIndex records the position of lampione1 in lampParts.
        this.lampIndex = lampParts.size() - 1;

        Model lampModel2 = loader.loadModel(Gdx.files.internal("mesh/lampione2.g3db"));
        RenderJob lampJob2 = new RenderJob(lampModel2, RaceScreen.frameShader, plantMaterialA);
        lampParts.add(lampJob2);

        lampCategoryIndexes.get("ALL").add(lampParts.size() - 1);
        lampCategoryIndexes.get("Montagna").add(lampParts.size() - 1);
    }

    /**
     * Rilascia le risorse OpenGL.
     */
    public static void disposeModels() {
        if (TrackBuilder.blurTargetA != null) {
            TrackBuilder.blurTargetA.dispose();
        }
        if (TrackBuilder.blurTargetB != null) {
            TrackBuilder.blurTargetB.dispose();
        }
        if (TrackBuilder.blurTargetC != null) {
            TrackBuilder.blurTargetC.dispose();
        }
        if (blurQuarterA != null) {
            blurQuarterA.dispose();
        }
        if (blurQuarterB != null) {
            blurQuarterB.dispose();
        }
        if (shadowTargetA != null) {
            shadowTargetA.dispose();
        }
        if (shadowTargetB != null) {
            shadowTargetB.dispose();
        }
        if (shadowTargetC != null) {
            shadowTargetC.dispose();
        }
        if (occlusionTarget != null) {
            occlusionTarget.dispose();
        }
        if (scatterTarget != null) {
            scatterTarget.dispose();
        }
        TrackBuilder.blurTargetA = null;
        TrackBuilder.blurTargetB = null;
        TrackBuilder.blurTargetC = null;
        blurQuarterA = null;
        blurQuarterB = null;
        blurSource = null;
        shadowTargetA = null;
        shadowTargetB = null;
        shadowTargetC = null;
        occlusionTarget = null;
        scatterTarget = null;
        TrackBuilder.initBlurTargets();
        TrackBuilder.initRenderTargets();
    }

    private static void loadFarObjects(G3dModelLoader assets) {
        farObjectCategoryIndexes.put("ALL", new ArrayList<Integer>());
        farObjectCategoryIndexes.put("Deserto", new ArrayList<Integer>());

        List<RenderJob> jobs = new ArrayList<RenderJob>();

        Model obj0 = assets.loadModel(Gdx.files.internal("mesh/farObj1a.g3db"));
        jobs.add(new RenderJob(obj0, RaceScreen.defaultMaterial, plantMaterialB, 1.0f, new Vector3(6, 20, 11)));
        Model obj1 = assets.loadModel(Gdx.files.internal("mesh/farObj1b.g3db"));
        jobs.add(new RenderJob(obj1, RaceScreen.defaultMaterial, plantMaterialB, 1.0f, new Vector3(6, 20, 11)));
        Model obj2 = assets.loadModel(Gdx.files.internal("mesh/farObj1c.g3db"));
        jobs.add(new RenderJob(obj2, RaceScreen.defaultMaterial, plantMaterialB, 1.0f, new Vector3(6, 20, 11)));
        
        farObjectGroups.add(jobs);
        farObjectCategoryIndexes.get("ALL").add(farObjectGroups.size() - 1);
        farObjectCategoryIndexes.get("Deserto").add(farObjectGroups.size() - 1);

        // the second group gets its own list
        jobs = new ArrayList<RenderJob>();
        Model obj3 = assets.loadModel(Gdx.files.internal("mesh/farObj2a.g3db"));
        jobs.add(new RenderJob(obj3, RaceScreen.defaultMaterial, plantMaterialB, 1.0f, new Vector3(6, 20, 11)));
        Model obj4 = assets.loadModel(Gdx.files.internal("mesh/farObj2b.g3db"));
        jobs.add(new RenderJob(obj4, RaceScreen.defaultMaterial, plantMaterialB, 1.0f, new Vector3(6, 20, 11)));
        Model obj5 = assets.loadModel(Gdx.files.internal("mesh/farObj2c.g3db"));
        jobs.add(new RenderJob(obj5, RaceScreen.defaultMaterial, plantMaterialB, 1.0f, new Vector3(6, 20, 11)));

        farObjectGroups.add(jobs);
        farObjectCategoryIndexes.get("ALL").add(farObjectGroups.size() - 1);
        farObjectCategoryIndexes.get("Deserto").add(farObjectGroups.size() - 1);

	}

	private void spawnFarObjects(boolean left) {
		if (decorRandom.nextInt(100) < 96)
			return;

		int count = decorRandom.nextInt(6);
		// farObjectIds must be non-empty, otherwise nextInt(0) throws. Each id indexes farObjectGroups.
		int paletteId = farObjectIds.get(decorRandom.nextInt(farObjectIds.size()));

		float baseX = decorRandom.nextFloat() * 10 - 5;
		
		Vector3 edge = frameHistory.get(frameHistory.size() - 1)[left ? (columnCount - laneWidth)/2 - 4 : (columnCount + laneWidth)/2 + 4];
		
		
		float shrink = 1.0f;

		float fixedY = -141.75f;
		float fixedZ = columnCount * 2 +fixedY;
		
		float segmentOffset = edge.cpy().y  - 
							 frameHistory.get(frameHistory.size() - 1)[left ? (columnCount - laneWidth)/2 : (columnCount + laneWidth)/2].cpy().y;

		// A positive sector value keeps the offset. Otherwise it is pushed outward by sideSlope *
		// 15.
		if ((left && settings.bestSector > 0) || (!left && settings.lastSector > 0)) {

		} else {
			segmentOffset = segmentOffset + (left ? -1 : 1) * (sideSlope * 15);
		}

		for (int j = 0; j < count; j++) {
			if (decorRandom.nextInt(10) > 8) {
				shrink *= (0.93f + decorRandom.nextFloat() * 0.07f);
			}
			shrink *= 0.92f;
			baseX += decorRandom.nextFloat() * 7.0f;
			segmentOffset += (decorRandom.nextFloat() - 0.5f) * 18;

			RenderJob prefab = farObjectGroups.get(paletteId).get(decorRandom.nextInt(farObjectGroups.get(paletteId).size()));

			addDeckPiece(left, prefab.model.meshes.first(), prefab.shader, prefab.material, baseX, (left ? -1 : 1) * 283.5f * 6,
					fixedZ, new Vector3(prefab.transform.x * (15 * shrink), prefab.transform.y * (12 * shrink),
							prefab.transform.z * (7 * shrink)),

					j * 260 + segmentOffset, 0);
		}
	}

	private void createBackdrops() {
        

        backdropA = ParticleHelper.createRenderable(currentInstance.meshes.first(), backdropMaterialA, RaceScreen.elrShader);

        backdropB = ParticleHelper.createRenderable(currentInstance.meshes.first(), backdropMaterialB, RaceScreen.elrShader);
        backdropC = ParticleHelper.createRenderable(currentInstance.meshes.first(), backdropMaterialC, RaceScreen.elrShader);

    }

	private static void loadNearBuildings(G3dModelLoader assets) {
        nearBuildingCategoryIndexes.put("ALL", new ArrayList<Integer>());
        nearBuildingCategoryIndexes.put("Montagna", new ArrayList<Integer>());

        Model roofMesh = assets.loadModel(Gdx.files.internal("mesh/nearBuildingRoof1.g3db"));
        RenderJob roof = new RenderJob(roofMesh, RaceScreen.defaultMaterial, buildingMaterialB);
        nearBuildings.add(roof);

        nearBuildingCategoryIndexes.get("ALL").add(nearBuildings.size() - 1);
        nearBuildingCategoryIndexes.get("Montagna").add(nearBuildings.size() - 1);
    }


    private static void loadSkyTextures() {
        Texture tex = new Texture(Gdx.files.internal("data/sky1.png"));
        tex.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        backdropTextures.add(tex);

        Texture tex2 = new Texture(Gdx.files.internal("data/sky2.png"));
        tex2.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        backdropTextures.add(tex2);

        Texture tex3 = new Texture(Gdx.files.internal("data/cloud1.png"));
        tex3.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        backdropTextures.add(tex3);
    }
 

	private float[] buildVertices(int rowsPassed) {

        int iteratorA = 0;
	float[] verticesB = new float[((this.segmentLength + 1) * ((this.laneWidth + 1) * 9))];
        boolean offsetBool = this.offsetFlag;
        boolean stripeBool = this.stripeFlag;
        int pillarCycle = this.pillarCounter;

        
        for (int row = 0; row <= this.segmentLength; row = (row + 1)) { 
            for (int col = 0; col <= this.laneWidth; col = (col + 1)) {
                int currentPillarIdx = ((this.columnCount / 2) + col) - (this.laneWidth / 2);
                Vector3 vertex = frameHistory.get((((rowsPassed - this.segmentLength) - 1) + row))[currentPillarIdx];


				verticesB[iteratorA++] = vertex.x;
				verticesB[iteratorA++] = vertex.y;
				verticesB[iteratorA++] = vertex.z;

                if (texCounter > vertexRandom.nextInt(200) + 250) {

					texCounter = 0; texVariant = (vertexRandom.nextInt(3) + 0);
					}
				texCounter++;

				float surfaceCoord = (((currentPillarIdx - (this.columnCount / 2.0f)) + (this.laneWidth / 2.0f)) / this.laneWidth);

				int val_a = vertexRandom.nextInt(15) - 7;
				if (val_a < 0) { val_a = 0; }
				int val_b = vertexRandom.nextInt(15) - 7;
				if (val_b < 0) { val_b = 0; }
                verticesB[iteratorA++] = this.packTexCoordV(val_a, triangleWave(surfaceCoord), texVariant);
				// The last row has no color of its own and reuses the one before it, so rowTypes
				// needs only segmentLength entries. The 43 offset alternates row by row through
				// offsetBool.
				verticesB[iteratorA++] = this.packTexCoordV(val_b, ((offsetBool ? 43f : 0.0f) + (3.0f + this.rowTypes.get(row == segmentLength ? (row - 1) : row).getValue() * 50)) / 1024.0f , texVariant);
				
				verticesB[iteratorA++] = surfaceCoord;

                float textureV;

                int segmentColor;

				// the first band coordinate is pushed out of range while the band phase is on
                if (bandPhase)
				{
					textureV = 10.0f;
				}else{ 
					if (!bandPhase)
					{
						if (bandIndex == 5)
						{
							segmentColor = 8;
						}else{ 
							if (bandIndex == 3)
							{
								segmentColor = 6;
							}else{ 
								segmentColor = 2;
							}
						}
					}else{ 
						segmentColor = 2;
					}
					float bandBase = 0.001953125f + segmentColor * 102.0f / 1024.0f;
					textureV = (bandPhase ? bandRow * 4.0f / 1024.0f : (100.0f - bandRow * 4.0f) / 1024.0f) * 0.96f + bandBase;
				}

				verticesB[iteratorA++] = textureV;

				verticesB[iteratorA++] = surfaceCoord;

				// the second band coordinate is pushed out of range while the band phase is off
				if (!bandPhase)
				{
					textureV = 10.0f;
				}else{ 
					if (!bandPhase)
					{
						if (bandIndex == 5)
						{
							segmentColor = 8;
						}else{ 
							if (bandIndex == 3)
							{
								segmentColor = 6;
							}else{ 
								segmentColor = 2;
							}
						}
					}else{ 
						segmentColor = 2;
					}
					float bandBase = 0.001953125f + segmentColor * 102.0f / 1024.0f;
					textureV = (bandPhase ? bandRow * 4.0f / 1024.0f : (100.0f - bandRow * 4.0f) / 1024.0f) * 0.96f + bandBase;
				}

				verticesB[iteratorA++] = textureV;


            }
            if (offsetBool) { offsetBool = false; } else { offsetBool = true; }
			pillarCycle++;
			if (pillarCycle == this.pillarCount) { pillarCycle = 0; stripeBool = !stripeBool;} 
			bandRow++;
			if (bandRow == 25) { bandRow = 0; bandPhase = !bandPhase; 
				bandIndex++;
				if (bandIndex == 10) { bandIndex = 0; }
				}

        }

        this.pillarCounter = pillarCycle;

        this.offsetFlag = offsetBool;
        this.stripeFlag = stripeBool;

        return verticesB;

    }

    private void buildIndices() {
        this.deckIndicesB = new short[(((0 + this.segmentLength) * (this.columnCount - this.laneWidth)) * 2) * 3];
		this.deckIndicesA = new short[(this.segmentLength * this.laneWidth * 2) * 3];
        this.edgeIndices = new short[((this.segmentLength * 2) * 6)];
        int iB = 0, iA = 0, iE = 0;

        
        for (int dist = 0; dist < this.segmentLength; dist = (dist + 1)) {
            int column = 0, increment = 0;
            while (column < (this.columnCount - this.laneWidth)) {
                // skip the two columns that border the central lane strip
                if (column == (this.columnCount / 2) - this.laneWidth / 2) {
					increment = increment + 2;
				}

				this.deckIndicesB[iB++] = (short) ((((dist + 1) * (((this.columnCount - this.laneWidth) + 3))) + column) + 1 + increment);
				this.deckIndicesB[iB++] = (short) ((((dist + 1) * (((this.columnCount - this.laneWidth) + 3))) + column) + increment);
				this.deckIndicesB[iB++] = (short) ((((this.columnCount - this.laneWidth) + 3) * dist) + column + increment);

				this.deckIndicesB[iB++] = (short) ((((this.columnCount - this.laneWidth) + 3) * dist) + column + 1 + increment);
				this.deckIndicesB[iB++] = (short) ((((dist + 1) * (((this.columnCount - this.laneWidth) + 3))) + column) + 1 + increment);
				this.deckIndicesB[iB++] = (short) ((((this.columnCount - this.laneWidth) + 3) * dist) + column + increment);

                column++;

            }
			
			int laneColumn = 0;
					while (laneColumn < this.laneWidth) {
						this.deckIndicesA[iA++] = (short) ((((dist + 1) * ((this.laneWidth + 1))) + laneColumn) + 1);
						this.deckIndicesA[iA++] = (short) (((dist + 1) * ((this.laneWidth + 1))) + laneColumn);
						this.deckIndicesA[iA++] = (short) (((this.laneWidth + 1) * dist) + laneColumn);

						this.deckIndicesA[iA++] = (short) (((this.laneWidth + 1) * dist) + laneColumn + 1);
						this.deckIndicesA[iA++] = (short) ((((dist + 1) * ((this.laneWidth + 1))) + laneColumn) + 1);
						this.deckIndicesA[iA++] = (short) (((this.laneWidth + 1) * dist) + laneColumn);

						laneColumn++;
					}

            this.edgeIndices[iE++] = (short) (((dist + 1) * 2) + 1);
            this.edgeIndices[iE++] = (short) ((dist + 1) * 2);
            this.edgeIndices[iE++] = (short) (dist * 2);

            this.edgeIndices[iE++] = (short) ((dist * 2) + 1);
            this.edgeIndices[iE++] = (short) (((dist + 1) * 2) + 1);
            this.edgeIndices[iE++] = (short) (dist * 2);

            

        }
    }


    private boolean hasSplitInRange() {
        for (Float val : settings.lastLap.splitTimes) {
            // This matches one row-wide window 70 rows ahead. For example, activeIndex 0 and
            // cellSize 32 give the window [2240, 2272).
            if ((activeIndex + 70) * this.cellSize <= val && (activeIndex + 71) * this.cellSize > val )
            {
                return true;
            }
        }
        return false;
    }

    private Map<Material, List<PhysicsBody>> updateAndCollect() {
        List<RaceState> completedValues = new ArrayList<RaceState>();

        for (RaceState value : effects) {
            value.lap--;

            if (value.lap < 0) {
                completedValues.add(value);
            }
        }
        for (RaceState completed : completedValues)
            effects.remove(completed);

        List<PhysicsBody> expired = new ArrayList<PhysicsBody>();

        Map<Material, List<PhysicsBody>> dynamicBatches = new HashMap<Material, List<PhysicsBody>>();

        for (PhysicsBody object : bodies) {

            // Car bodies never age. They leave only once lastLap.startOffset (the race type) is nonzero.
            if (!(object.userData instanceof Car))
                object.lifetime--;

            if (object.lifetime <= -object.lingerFrames) {
                
				if (!(object.userData instanceof Car) || (object.userData instanceof Car && settings.lastLap.startOffset != 0))
                {
                    expired.add(object);
                    if (object.userData instanceof Car) {
                        Car car = (Car) object.userData;

                if (car.finished)
					rightCount--;
                if (!car.finished)
					leftCount--;
                activeObjects.remove(car);
                car.startEngineSound();
                }
                    // its mesh is disposed below, so it goes into no batch
                    continue;
                }

				
            }

            // bodies with oversized meshes, and cars, which move, are left out of batching for good
            if (!object.culled) {

                if (object.model.meshPart.mesh.getNumVertices() > 5000 || object.model.meshPart.mesh.getNumIndices() > 15000
                        || object.userData instanceof Car) {

                    object.culled = true;
                }
            }

            if (object.lifetime < 180 && mirrored && ShadowRenderer.shaderMap.containsKey(object.model.shader) && object.steps > colorStep)
            {
                    object.model.shader = ShadowRenderer.shaderMap.get(object.model.shader);
            }


            if (!object.culled) {
                if (!dynamicBatches.containsKey(object.model.material)) {
                    dynamicBatches.put(object.model.material, new ArrayList<PhysicsBody>());
                }
                dynamicBatches.get(object.model.material).add(object);
            }

        }

        // This takes the same lock that spawnStartLine uses to add bodies. A failing dispose is
        // ignored so the body is still removed.
        synchronized (bodies) {
            for (PhysicsBody value : expired) {
                try {
                    value.model.meshPart.mesh.dispose();
                } catch (Exception e) {
                }
                bodies.remove(value);
            }
        }

        List<Renderer> expiredEffects = new ArrayList<Renderer>();

        for (Renderer value : activeEffects) {

            value.countdown = (value.countdown - 1);
            if (value.countdown == value.resetAt){
                value.reset();
            }
            if (value.countdown < -10) {

                expiredEffects.add(value);
            }
        }

        for (Renderer value : expiredEffects) {

            activeEffects.remove(value);
            value.release();
        }
        return dynamicBatches;
    }

    private void trySpawnEffect() {
        bridgeEffectDelay++;

        if (bridgeEffectDelay >= 120 && !(settings.frictionFront < 0.92) && !(settings.frictionRear < 0.92)
                && RaceScreen.statOneScore <= 0 && RaceScreen.randomG >= 50 && !(bumpRandom.nextFloat() <= 0.99)) {

            bridgeEffectDelay = 0;

            BridgeEffect bridgeEffect = new BridgeEffect(frameHistory.get(frameHistory.size() - 1)[this.columnCount / 2].cpy().add(0, 70, 0), 90 - angle, new Vector3(8.4f * (settings.frictionFront + settings.frictionRear), 11, 14.2f), 
            frameHistory.get(frameHistory.size() - 1)[(this.columnCount - this.laneWidth) / 2 - 1].cpy(),
            frameHistory.get(frameHistory.size() - 1)[(this.columnCount + this.laneWidth) / 2 - 1].cpy());
            cameraNear = 180;
            maxDistance = 200;
            bridgeEffect.countdown = this.segmentCount * this.segmentLength;
            bridgeEffect.resetAt = 150;

            activeEffects.add(bridgeEffect);

                List<RaceState> values = bridgeEffect.createBodies();
                if (values != null) {
                    for (RaceState value : values) {
                        value.lap = this.segmentCount * this.segmentLength;
                        value.maxDistance = 200;
                        effects.add(value);
                    }

            }

        }

    }

    private void spawnStartLine() {


        if (frameHistory.size() > 0) {
            Vector3 centerPoint = frameHistory.get(frameHistory.size() - 1)[this.columnCount / 2].cpy().add(0,
                    -45f, 0);

            Vector3 edgeDirection = frameHistory.get(frameHistory.size() - 1)[(this.columnCount - this.laneWidth) / 2].cpy();

            edgeDirection.sub(centerPoint);

            // The heading is converted to degrees.
            float heading = (MathUtils.atan2(edgeDirection.x, edgeDirection.z) * MathUtils.radiansToDegrees);
            float friction = settings.frictionFront > settings.frictionRear ? settings.frictionFront : settings.frictionRear;

            PhysicsBody startLine = new PhysicsBody();
                startLine.key = this.activeKey;
                startLine.lifetime = this.segmentCount * this.segmentLength;

                startLine.model = ParticleHelper.createRenderable(startModel.meshes.first(), plantMaterialB, RaceScreen.defaultMaterial);
                startLine.model.userData = new ShaderInput(new Color(0.85f, 0.85f, 1.0f, 1.0f));
                startLine.model.worldTransform.idt().translate(centerPoint).rotate(0, 1, 0, heading).scale(2, 30, friction *195);

                startLine.velocity = centerPoint;
                startLine.spinRate = 0f;
                startLine.fadeRate = 0f;
				startLine.scale = new Vector3(2, 30, friction *185);
                startLine.steps = 2;
				synchronized (this.bodies) {
					this.bodies.add(startLine);
				}
        }

    }

	/**
	 * Nothing spawns while hasBrakeLights is set. With a curve, obstacles spawn on every call.
	 * Otherwise idleTicks must reach 25 with enabled false before generators are scattered.
	 */
	private void updateSpawning() {
		if (!settings.hasBrakeLights) {
			if (settings.curve != null) {
				spawnObstacles();
			} else {
				idleTicks++;
				if (idleTicks >= 25 && !enabled) {

					if (!enabled) {
						for (int i = 0; i < columnCount - laneWidth - 2; i++) {
							// curve was null at the outer test, so the threshold is generatorThreshold.
							// At 0.999 this is about one column in a thousand.
							boolean doCoin = decorRandom.nextFloat() > (this.settings.curve != null ? 0.9995f : generatorThreshold);
							if (doCoin && (boostTimer == 0 || facingLeft && i > (columnCount - laneWidth) / 2 || !facingLeft && i <= (columnCount - laneWidth) / 2)) {
								if (this.settings.bestSector > 0 && i >= (columnCount - laneWidth) / 2 - 1 || this.settings.bestSector <= 0) {
									if (this.settings.lastSector > 0 && i < (columnCount - laneWidth) / 2 - 1 || this.settings.lastSector <= 0) {
										int column = i >= (columnCount - laneWidth) / 2 - 1 ? laneWidth + 2 + i : i;
										if (i >= lastLeftIndex && i <= lastRightIndex) {
											TrackGenerator generator = new TrackGenerator();
											generator.setSeed(decorRandom.nextLong());
											// Left columns get -sideSlope and right columns
											// +sideSlope; reversed swaps the signs.
											generator.heightOffset = (i >= (columnCount - laneWidth) / 2 - 1 ? -1 : 1) * (reversed ? 1 : -1) * sideSlope;
											generator.startPoint = blendFrame(this.segmentCount * this.segmentLength, column, 0f, 0f).cpy();
											generator.targetPoint = blendFrame(this.segmentCount * this.segmentLength, i >= (columnCount - laneWidth) / 2 - 1 ? (columnCount + laneWidth) / 2 : (columnCount - laneWidth) / 2,
													0f, 0f).cpy();
											generator.startGenerating();
											generators.add(generator);
											idleTicks = 0;
										}
									}
								}
							}
						}
					}
				} else {
					if (obstacleIds.size() > 0) {
						spawnObstacles();
					}
					if (autoSpawn && farObjectIds.size() > 0) {
						spawnFarObjects(true);
						spawnFarObjects(false);
					}
				}
			}
		}
	}

	private void spawnDecorations() {
		for (int i = 0; i < decorRandom.nextInt(5) + 10; i++) {
			for (int j = 5; j < columnCount - 10; j++) {
				float columnDistance = columnCount / 2 - j;
				if (columnDistance < 0) {
					columnDistance = -columnDistance;
				}
				if ((!(i > columnDistance) || i >= 5) && (!(columnDistance < (laneWidth / 2) + 3) || i >= 3) && !(i < (laneWidth / 2) - columnDistance)) {
					// largeRockIds must not be empty, or nextInt throws.
					int picks = decorRandom.nextInt(largeRockIds.size());
					int type = largeRockIds.get(picks);
					float yScale = i == 3 && columnDistance < (laneWidth / 2) + 3 ? 0.3f : 1.0f;
					float zScale = i < 3 && columnDistance == (laneWidth / 2) + 3 ? 0.3f : 1.0f;

					PhysicsBody placed = new PhysicsBody();
					placed.key = activeKey;

					placed.lifetime = segmentCount * this.segmentLength;

					placed.model = ParticleHelper.createRenderable(largeRockModels.get(type).meshes.first(), roadMaterial, RaceScreen.sceneLighting);

					placed.velocity = blendFrame(segmentCount * this.segmentLength, j, this.cellSize * decorRandom.nextFloat() / 4f, this.cellSize * decorRandom.nextFloat() / 4f).cpy().add(0, -1f, 0);
					float yaw = this.angle;
					placed.velocity.add((i + columnDistance) * 70f * MathUtils.cosDeg(yaw), (i) * 60f,
							MathUtils.sinDeg(yaw) * ((columnDistance + i) * 70f));
					placed.scale = new Vector3(zScale * 80f * (0.7f + 0.3f * decorRandom.nextFloat()), yScale * 140f * (0.7f + 0.3f
							* decorRandom.nextFloat()), zScale * 70f * (0.7f + 0.3f * decorRandom.nextFloat()));
					placed.target = new Vector3(0.3f * decorRandom.nextFloat(), 1, 0.3f * decorRandom.nextFloat());
					placed.radius = 60 * decorRandom.nextFloat();
					placed.model.worldTransform.idt().translate(placed.velocity).rotate(placed.target.x, placed.target.y, placed.target.z, placed.radius).scale(placed.scale.x, placed.scale.y, placed.scale.z);
					placed.steps = 1;

					synchronized (bodies) {
						bodies.add(placed);
					}
				}
			}
		}
		Vector3 top = frameHistory.get(frameHistory.size() - 10)[columnCount / 2].cpy().add(0f, -45f, 0f);
		Vector3 left = frameHistory.get(frameHistory.size() - 10)[(columnCount - laneWidth) / 2].cpy();
		left.sub(top);
		// radians to degrees
		float yaw = MathUtils.atan2(left.x, left.z) * MathUtils.radiansToDegrees;

		Vector3 right = frameHistory.get(frameHistory.size() - 7)[(columnCount + laneWidth) / 2].cpy();
		Vector3 fleft = frameHistory.get(frameHistory.size() - 7)[(columnCount - laneWidth) / 2 - 1].cpy();
		Vector3 right2 = frameHistory.get(frameHistory.size() - 8)[(columnCount + laneWidth) / 2].cpy();
		Vector3 left2 = frameHistory.get(frameHistory.size() - 8)[(columnCount - laneWidth) / 2 - 1].cpy();

		Vector3 fwdMid = right.cpy().add(fleft).scl(0.5f);
		right.add(fleft).scl(0.5f);
		right2.add(left2).scl(0.5f);

		right2.sub(right);
		float pitch = MathUtils.atan2(right2.y, new Vector2(right2.x, right2.z).len()) * MathUtils.radiansToDegrees;

		// entranceIds must not be empty.
		int i = entranceIds.get(decorRandom.nextInt(entranceIds.size()));
		PhysicsBody placed = new PhysicsBody();
		placed.key = activeKey;

		placed.lifetime = segmentCount * this.segmentLength;
		placed.model = ParticleHelper.createRenderable(entranceParts.get(i).model.meshes.first(), entranceParts.get(i).material, entranceParts.get(i).shader);

		placed.velocity = fwdMid;
		placed.scale = new Vector3(70f, 20f, 52.4f * (this.settings.frictionFront + this.settings.frictionRear));
		placed.target = new Vector3(0f, 1, 0f);
		placed.radius = 0f;
		placed.model.worldTransform.idt().translate(placed.velocity).rotate(0f, 1f, 0f, yaw).rotate(1f, 0f, 0f, pitch).scale(placed.scale.x, placed.scale.y, placed.scale.z);
		placed.steps = 1;

		synchronized (bodies) {
			bodies.add(placed);
		}
	}

	private void spawnObstacles() {
		if (!this.settings.hasBrakeLights) {
			for (int i = 0; i < columnCount - laneWidth - 2; i++) {
				if ((i >= (columnCount - laneWidth - 2) / 2 || !this.settings.offRoad || !this.settings.drifting)
						&& (i < (columnCount - laneWidth - 2) / 2 || !this.settings.boosting || !this.settings.paused)) {
					boolean doCoin = i < (columnCount - laneWidth - 2) / 2 && this.settings.drifting || i >= (columnCount - laneWidth - 2) / 2 && this.settings.paused;
					if (!doCoin || i >= (columnCount - laneWidth - 2) / 2 - 2 && i <= (columnCount + laneWidth - 2) / 2 + 2) {
						double r = globalScale * decorRandom.nextFloat();
						double coinMult = obstacleThreshold * (i < (columnCount - laneWidth - 2) / 2 && this.settings.bestSector > 0 ? 1.015 : 1f);
						double rateMult = (i >= (columnCount - laneWidth - 2) / 2 && this.settings.lastSector > 0 ? 1.015 : 1f);
						// r lies in [0, globalScale). With globalScale 1 and obstacleThreshold 0.98,
						// about 2% of columns spawn, and a sector bonus raises the threshold to
						// about 0.995. A threshold at or above globalScale spawns nothing. While
						// boostTimer is nonzero, only one side of (columnCount - laneWidth) / 2
						// may spawn.
						if (r > rateMult * coinMult && (boostTimer == 0 || (facingLeft) && i > (columnCount - laneWidth) / 2 || !(facingLeft) && i <= (columnCount - laneWidth) / 2)) {
							int column = i >= (columnCount - laneWidth) / 2 - 1 ? laneWidth + 2 + i : i;
							if (i >= lastLeftIndex && i <= lastRightIndex) {
								int columnDistance = columnCount / 2 - column;
								if (columnDistance < 0) {
									columnDistance = -columnDistance;
								}
								
								PhysicsBody placed = new PhysicsBody();
								placed.key = activeKey;
								placed.lifetime = segmentCount * this.segmentLength;
								int type;
								// Coin sides, or a set limitObstacles, draw only from the first
								// maxPicks ids unless maxPicks is zero or less. obstacleIds must not be
								// empty, and maxPicks must not exceed its size.
								if (!doCoin && !RaceScreen.limitObstacles || maxPicks <= 0) {
									type = obstacleIds.get(decorRandom.nextInt(obstacleIds.size()));
								} else {
									type = obstacleIds.get(decorRandom.nextInt(maxPicks));
								}
								placed.model = ParticleHelper.createRenderable(obstacleEntries.get(type).model.meshes.first(), obstacleEntries.get(type).material, obstacleEntries.get(type).shader);

								placed.velocity = blendFrame(segmentCount * this.segmentLength, column, this.cellSize * decorRandom.nextFloat() / 4f, this.cellSize * decorRandom.nextFloat() / 4f).cpy().add(0, -1f, 0);
								placed.scale = new Vector3((decorRandom.nextFloat() * 0.3f + 0.7f) * obstacleEntries.get(type).transform.x,
										(decorRandom.nextFloat() * 0.3f + 0.7f) * obstacleEntries.get(type).transform.y,
										obstacleEntries.get(type).transform.z * (decorRandom.nextFloat() * 0.3f + 0.7f));
								placed.target = new Vector3(decorRandom.nextFloat() * 0.3f, 1, decorRandom.nextFloat() * 0.3f);
								placed.radius = 60 * decorRandom.nextFloat();
								// Reads the oldest rowAngles entry, so rowAngles must not be empty.
								float direction = rowAngles.get(0) + 90f;
								float mult = placed.scale.x * obstacleEntries.get(type).scale > obstacleEntries.get(type).scale * placed.scale.z ? obstacleEntries.get(type).scale * placed.scale.x : obstacleEntries.get(type).scale * placed.scale.z;

								float forceMult = ((RaceScreen.instance.cameraMode == 0 ? 1.4f : 1.7f) * mult);
								forceMult = (column > columnCount / 2 ? 1f : -1f) * forceMult / 10f;
								float x = MathUtils.cosDeg(direction) * forceMult;
								float y = 0f;
								float z = MathUtils.sinDeg(direction) * forceMult;
								placed.velocity.add(x, y, z);
								if (type >= heavyStartIndex) {
									placed.velocity.add(0f, -3f, 0f);
								}
								// heavy obstacles near the lanes are shrunk sideways
								placed.scale.scl(new Vector3((RaceScreen.instance.cameraMode == 0 ? 1.0f : 0.75f) * (columnDistance < laneWidth / 2 + 5 && type >= heavyStartIndex ? 0.6f : 1.0f) * obstacleEntries.get(type).scale, 
										obstacleEntries.get(type).scale, obstacleEntries.get(type).scale * ((RaceScreen.instance.cameraMode == 0 ? 1.0f : 0.75f)
										* (columnDistance < laneWidth / 2 + 5 && type >= heavyStartIndex ? 0.6f : 1.0f))));
								placed.model.worldTransform.idt().translate(placed.velocity).rotate(placed.target.x, placed.target.y, placed.target.z, placed.radius).scale(placed.scale.x, placed.scale.y, placed.scale.z);
								placed.steps = 1;

								synchronized (bodies) {
									bodies.add(placed);
								}
							}
						}
					}
				}
			}
		}
	}

	private void pruneChildren() {

		List<TrackBuilder> toDelete = new ArrayList<TrackBuilder>();
		for (TrackBuilder child : children) {
			child.childLife--;
			if (child.childLife <= 0) {
				toDelete.add(child);
			}
		}
		for (TrackBuilder child : toDelete) {
			children.remove(child);
		}
	}

	private void updateBumps() {
		List<RouteSegmentData> toDelete = new ArrayList<RouteSegmentData>();
		for (RouteSegmentData bump : bumps) {
			bump.turns++;
			boolean expired = bump.turns > bump.length;
			if (expired) {
				toDelete.add(bump);
			}
		}
		for (RouteSegmentData bump : toDelete) {
			bumps.remove(bump);
		}

		// At most one bump is added per call, with probability bumpChance, while fewer than
		// maxBumps exist.
		if (bumps.size() < this.maxBumps) {
			if (bumpRandom.nextFloat() < bumpChance) {
				RouteSegmentData bump = new RouteSegmentData(this, (byte) 0);
				// Curvature lies in [-0.9, 1.1) times bumpScale, so with 50 it spans -45 to 55.
				bump.curvature = 2f * (bumpRandom.nextFloat() - 0.45f) * this.bumpScale;
				bump.endIndex = (int) (bumpRandom.nextFloat() * this.maxBumpSpan);
				bump.length = (int) (bumpRandom.nextFloat() * this.maxBumpSpan);
				bump.turns = -bump.length;
				bump.startIndex = (int) (bumpRandom.nextFloat() * (this.columnCount - this.laneWidth - (bump.endIndex * 2)));
				if (bump.startIndex > (this.columnCount / 2) - (this.laneWidth / 2) - bump.endIndex) {
					bump.startIndex = bump.startIndex + this.laneWidth + (bump.endIndex * 2);
				}
				bumps.add(bump);
			}
		}
	}

	private void clearPending() {
		pendingRows -= this.segmentLength;
		if (pendingRows <= 0) {
			pendingRows = 1;
		}
		while (groundMeshes.size() >= this.segmentCount) {
			for (int e = 0; e < this.segmentLength; e++) {
				rowAngles.remove(0);
				heightHistory.remove(0);
				rightEdge.remove(0);
				flags.remove(0);
				frameHistoryB.remove(0);
				frameHistory.remove(0);
				rowTypes.remove(0);
			}
			if (groundMeshes.get(0) != null)
				groundMeshes.get(0).meshPart.mesh.dispose();
			groundMeshes.remove(0);
			if (deckMeshes.get(0) != null)
				deckMeshes.get(0).meshPart.mesh.dispose();
			deckMeshes.remove(0);

			if (leftEdgeMeshes.get(0) != null)
				leftEdgeMeshes.get(0).meshPart.mesh.dispose();
			leftEdgeMeshes.remove(0);
			if (rightEdgeMeshes.get(0) != null)
				rightEdgeMeshes.get(0).meshPart.mesh.dispose();
			rightEdgeMeshes.remove(0);

			List<PhysicsBody> toRemove = new ArrayList<PhysicsBody>();
			// Car rows shift back by a chunk only when lastLap.startOffset (the race type) is nonzero. A car whose row
			// drops below 0 is released, and its side count is lowered.
			if (this.settings.lastLap.startOffset != 0) {
				for (PhysicsBody placed : bodies) {
					if (placed.userData instanceof Car) {
						Car car = (Car) placed.userData;
						car.lapPosition -= this.segmentLength;
						if (car.lapPosition < 0) {
							toRemove.add(placed);
							if (car.finished) {
								rightCount--;
							}
							if (!car.finished) {
								leftCount--;
							}
							activeObjects.remove(car);
							car.startEngineSound();

						}
					}
				}
			}
			synchronized (bodies) {
				for (PhysicsBody placed : toRemove) {
					bodies.remove(placed);
				}
			}
		}
	}

	private static void initRenderTargets() {
		// Runs once. With getWidth() and getHeight() at 1920 and 1080 and scatterDivisor 2, the last two
		// targets are 960 x 540.
		if (shadowTargetA == null) {
			shadowTargetA = new FrameBuffer(Pixmap.Format.RGBA8888, targetSize, targetSize, true);
			shadowTargetB = new FrameBuffer(Pixmap.Format.RGBA8888, targetSize, targetSize, true);
			shadowTargetC = new FrameBuffer(Pixmap.Format.RGBA8888, targetSize, targetSize, true);
			occlusionTarget = new FrameBuffer(Pixmap.Format.RGBA8888, (int) (Gdx.graphics.getWidth() / scatterDivisor), (int) (Gdx.graphics.getHeight() / scatterDivisor), true);
			scatterTarget = new FrameBuffer(Pixmap.Format.RGBA8888, (int) (Gdx.graphics.getWidth() / scatterDivisor), (int) (Gdx.graphics.getHeight() / scatterDivisor), true);
			scatterRenderer = new ScatterRenderer();
		}

	}

	private static void initBlurTargets() {
		if (blurSource == null) {
			blurTargetA = new FrameBuffer(Pixmap.Format.RGBA8888, (int) (Gdx.graphics.getWidth() / blurDivisor), (int) (Gdx.graphics.getHeight() / blurDivisor), true);
			blurTargetB = new FrameBuffer(Pixmap.Format.RGBA8888, (int) (Gdx.graphics.getWidth() / blurDivisor), (int) (Gdx.graphics.getHeight() / blurDivisor), true);
			blurTargetC = new FrameBuffer(Pixmap.Format.RGBA8888, (int) (Gdx.graphics.getWidth() / blurDivisor), (int) (Gdx.graphics.getHeight() / blurDivisor), true);
			blurQuarterA = new FrameBuffer(Pixmap.Format.RGBA8888, (int) (Gdx.graphics.getWidth() / blurDivisor / 2.0f), (int) (Gdx.graphics.getHeight() / blurDivisor / 2.0f), true);
			blurQuarterB = new FrameBuffer(Pixmap.Format.RGBA8888, (int) (Gdx.graphics.getWidth() / blurDivisor / 2.0f), (int) (Gdx.graphics.getHeight() / blurDivisor / 2.0f), true);
			blurSource = blurTargetA;
		}
	}

	public final float interpolateAngle(int segment, float offset) {
		if (segment + 1 >= rowAngles.size()) {
			return 0f;
		}
		// Linear blend across one cell: with cellSize 32, offset 8 and angles 10 and 20, the
		// result is (24*10 + 8*20) / 32 = 12.5. Offsets outside 0..cellSize extrapolate.
		float leftWeight = (this.cellSize - offset) * (rowAngles.get(segment));
		float rightWeight = (offset) * (rowAngles.get(segment + 1));
		return (leftWeight + rightWeight) / this.cellSize;
	}

    public final float sampleHeightAt(Vector3 position, int rowIndex,
                                      int rowRadius, int colRadius) {
        // find closest road vertices
        Vector3 vertA = null, vertB = null, vertC = null;
        float minDist = Float.MAX_VALUE;

        int rowStart = rowIndex - rowRadius;
        if (rowStart <= 0) {
            rowStart = 1;
        }

        int rowEnd = rowIndex + rowRadius;
        if (rowEnd > frameHistory.size() - 1) {
            rowEnd = frameHistory.size() - 1;
        }

        int colStart = columnCount / 2 - colRadius;
        if (colStart <= 0) {
            colStart = 1;
        }
        int colEnd = columnCount / 2 + colRadius;
        if (colEnd > columnCount - 1) {
            colEnd = columnCount - 1;
        }
        float height = 0;


        int itemp = 0;
        if (rowStart <= rowEnd) {

        } else {
            itemp = rowEnd;
            rowEnd = rowStart;
            rowStart = itemp;
        }
        if (rowStart == rowEnd) {
            rowEnd++;
        }

        int jtemp = 0;
        if (colStart <= colEnd) {

        } else {
            jtemp = colEnd;
            colEnd = colStart;
            colStart = jtemp;
        }
        if (colStart == colEnd) {
            colEnd++;
        }

        try {
            for (int row = rowStart; row < rowEnd; row++) {
                Vector3 rowVertices[] = frameHistory.get(row);
                for (int col = colStart; col < colEnd; col++) {
                    Vector3 vertD = rowVertices[col];
                    float dist = new Vector2(position.x, position.z).sub(new Vector2(vertD.x,
                            vertD.z)).len2();
                    if (dist < minDist) {
                        minDist = dist;
                        vertA = vertD;
                        int dy;
                        if (new Vector2(position.x, position.z).sub(new Vector2(
                                frameHistory.get(row + 1)[col].x, frameHistory.get(row + 1)[col].z)).len2() < new Vector2(
                                position.x, position.z).sub(new Vector2(frameHistory
                                .get(row - 1)[col].x, frameHistory.get(row - 1)[col].z))
                                .len2()) {
                            dy = 1;
                        } else {
                            dy = -1;
                        }

                        vertB = frameHistory.get(row + dy)[col];
                        vertC = new Vector2(position.x, position.z).sub(new Vector2(
                                frameHistory.get(row + dy)[col - 1].x,
                                frameHistory.get(row + dy)[col - 1].z))
                                .len2() < new Vector2(position.x, position.z)
                                .sub(new Vector2(frameHistory.get(row + dy)[col + 1].x,
                                        frameHistory.get(row + dy)[col + 1].z))
                                .len2() ? frameHistory.get(row + dy)[col - 1] : frameHistory
                                .get(row + dy)[col + 1];
                    }
                }

            }

            float x = position.x,
                    z = position.z;
            // barycentric weights of the point inside the triangle vertA, vertB, vertC
            float det = (vertB.z - vertC.z) * (vertA.x - vertC.x) + (vertC.x - vertB.x) * (vertA.z - vertC.z);
            float weightA = ((vertB.z - vertC.z) * (x - vertC.x) + (vertC.x - vertB.x) * (z - vertC.z)) / det;
            float weightB = ((vertC.z - vertA.z) * (x - vertC.x) + (vertA.x - vertC.x) * (z - vertC.z)) / det;

            height = weightB * vertB.y + vertA.y * weightA + (1.0f - weightA - weightB) * vertC.y;
        } catch (Exception e) {
            height = position.y;
        }
        return height;
    }

    public final Vector3 blendFrame(int i, int j, float dx, float dy) {
        if (i < 0) {
            i = 0;
        }
        if (i >= frameHistory.size()) {
            i = frameHistory.size() - 1;
        }
        if (j < 0) {
            j = 0;
        }
        if (j >= columnCount) {
            j = columnCount - 1;
        }

        Vector3 center = frameHistory.get(i)[j];
        Vector3 rowNeighbour = i + (dx < 0 ? -1 : 1) >= 0 && i + (dx < 0 ? -1 : 1) < frameHistory.size() ? frameHistory
                .get(i + (dx < 0 ? -1 : 1))[j] : frameHistory.get(i)[j];
        Vector3 columnNeighbour = j + (dy < 0 ? -1 : 1) >= 0 && j + (dy < 0 ? -1 : 1) < columnCount ?
                frameHistory.get(i)[j + (dy < 0 ? -1 : 1)] : frameHistory.get(i)[j];

        return center.cpy().scl(cellSize - Math.abs(dy)).
                add(columnNeighbour.cpy().scl(Math.abs(dy))).scl(
                        1.0f / cellSize)
                .add(center.cpy().scl(
                        cellSize - Math.abs(dx)).add(
                        rowNeighbour.cpy().scl(Math.abs(dx))).scl(
                        1.0f / cellSize)).scl(.5f);
    }


    public final Vector3 findClosestFrame(Vector3 position, int startI, int endI) {
        Vector3 gridPos = new Vector3(0, 0, 0);
        if (startI < 0) {
            startI = 0;
        }
        if (endI > frameHistory.size()) {
            endI = frameHistory.size();
        }
        if (endI <= startI) {
            startI = endI - 100;
        }

        float min = Float.MAX_VALUE;
        for (int i = 0; i < (endI - startI) / 2; i++) {
            for (int j = (columnCount - laneWidth) / 2 - 1; j <= (columnCount + laneWidth) / 2 + 1; j++) {
                Vector3 segVec = frameHistory.get((startI + endI) / 2 + i)[j];
                float dist = new Vector2(segVec.x, segVec.z).sub(new Vector2(position.x, position.z)).len2();

                if (min > dist) {
                    min = dist;
                    gridPos.set((startI + endI) / 2 + i, j, dist);

                    if (dist < cellSize * 2 * cellSize) {
                        return gridPos;
                    }
                }
                segVec = frameHistory.get((startI + endI) / 2 - i)[j];
                dist = new Vector2(segVec.x, segVec.z).sub(new Vector2(position.x, position.z)).len2();

                if (min > dist) {
                    min = dist;
                    gridPos.set((startI + endI) / 2 - i, j, dist);

                    if (dist < cellSize * 2 * cellSize) {
                        return gridPos;
                    }
                }
            }
        }
        return gridPos;
    }

    public final void spawnGridCars() {
        if (settings.lastLap.startOffset == 0) {
            for (int rowIndex = 0; rowIndex < 5; rowIndex++) {



                int row = segmentLength + (10) + (rowIndex / 2) * 8 + (rowIndex % 2 * 4);
                int colIndex = rowIndex % 2;

                int offset = (columnCount - laneWidth) / 2 + (colIndex == 1 ? laneWidth / 2 - 2 : laneWidth / 2 + 2);
                Vector3 center = frameHistory.get(row - 1)[offset].cpy();
                Vector3 prev = frameHistory.get(row - 3)[offset].cpy();
                Vector3 prevA = frameHistory.get(row - 4)[offset].cpy();

                prev.sub(center);
                prevA.sub(center);

                // The angles are converted to degrees. The pitch is the average
                // of the pitches taken from two rows back.
                float yaw = MathUtils.atan2(prev.x, prev.z) * MathUtils.radiansToDegrees;
                float pitch = MathUtils.atan2(prev.y, new Vector2(prev.x, prev.z).len()) * MathUtils.radiansToDegrees;
                float pitchA = MathUtils.atan2(prevA.y, new Vector2(prevA.x, prevA.z).len()) * MathUtils.radiansToDegrees;
                float pitchT = (pitch + pitchA) / 2;
                PhysicsBody body = new PhysicsBody();
                body.lifetime = row;
                body.key = activeKey;
                Car car = new Car(new Random().nextInt(Car.carModels.size()), true, true, false);

                car.bodyColor = Car.paintColors[new Random().nextInt(Car.paintColors.length)];
                car.sizeScale = 1.37f;
                car.speed = 0;
                car.lapPosition = row;
                body.model = car.bodyInstance;
                car.steerAngle = yaw + 90;
                car.finished = true;
                car.updatePose(center.add((new Random().nextFloat() - 0.5f) * 3, 4.5f, (new Random().nextFloat() - 0.5f) * 3), new Vector3(car.steerAngle, pitchT, 0));


                body.steps = 2;
                body.userData = car;
                body.translateMesh = true;
                synchronized (bodies) {
                    bodies.add(body);
                }

                activeObjects.add(car);
            }
        }
    }

    public final void scheduleBranch(float height, float intensity) {
        boostTimer = (int) (15 * (220 - height) / 80f);
        branchCountdown = 1;
        lateralSpeed = height;
        startHeight = intensity;
    }

    public final void shiftOrigin(float dx, float dy, float dz) {

        // wait until no other thread is reading the track
        while (locked) {
            try {
                Thread.sleep(2);
            } catch (Exception e) {
            }
        }
        reloadRequested = true;

        // Each shift gets a new key. Only the entries for the latest two keys are kept in
        // originShifts.
        activeKey++;
        if (activeKey > 2 && originShifts.containsKey(activeKey - 2)) {
            originShifts.remove(activeKey - 2);
        }
        originShifts.put(activeKey, new Vector3(dx, dz, dy));
        for (PhysicsBody object : bodies) {
            if (object.userData instanceof Car || object.key == activeKey)
                continue;
            if (object.translateMesh) {
                ParticleHelper.translateMeshPosition(object.model.meshPart.mesh, dx, dz, dy);
                ShaderInput shaderData = (ShaderInput) object.model.userData;
                if (shaderData != null && null != shaderData.position)
                    shaderData.position.add(dx, dz, dy);
            } else {
                object.model.worldTransform.idt()
                        .translate(object.velocity
                                .add(dx, dz,
                                        dy)).rotate(0, 1,
                                0, object.yaw).rotate(1, 0, 0,
                                object.pitch).scale(
                                object.scale.x,
                                object.scale.y,
                                object.scale.z);
                if (object.target != null) {
                    object.model.worldTransform.rotate(object.target.x,
                            object.target.y,
                            object.target.z, object.radius);
                }
            }
            object.key = activeKey;
        }

        Vector3 origin = new Vector3(dx, dz, dy);
        for (Renderer effect : activeEffects) {
            effect.setTransform(origin);
        }

        for (Car car : activeObjects) {
            car.updatePose(car.getPosition().add(
                            dx, dz, dy),
                    car.orientation);
            car.rotationVec.add(dx, dy);
            car.lastRotationVec.add(dx, dy);
        }

        for (TrackBuilder child : children) {
            child.shiftOrigin(dx, dy, dz);
        }

        for (Renderable instance : deckMeshes) {
            ParticleHelper.translateMeshPosition(instance.meshPart.mesh, dx, dz, dy);
            ShaderInput shaderData = (ShaderInput) instance.userData;
            if (shaderData != null && null != shaderData.position)
                shaderData.position.add(dx, dz, dy);
        }
        for (Renderable instance : groundMeshes) {
            ParticleHelper.translateMeshPosition(instance.meshPart.mesh, dx, dz, dy);
            ShaderInput shaderData = (ShaderInput) instance.userData;
            if (shaderData != null && null != shaderData.position)
                shaderData.position.add(dx, dz, dy);
        }
        // Edge meshes only have their mesh moved; no ShaderInput position is shifted for them.
        for (Renderable instance : leftEdgeMeshes) {
            ParticleHelper.translateMeshPosition(instance.meshPart.mesh, dx, dz, dy);
        }
        for (Renderable instance : rightEdgeMeshes) {
            ParticleHelper.translateMeshPosition(instance.meshPart.mesh, dx, dz, dy);
        }
        for (Vector3[] positions : frameHistory) {
            for (Vector3 pos : positions) {
                pos.add(dx, dz, dy);
            }
        }
        for (RaceState raceState : effects) {
            for (Vector2 pos2 : raceState.checkpoints) {
                pos2.add(dx, dy);
            }
        }

        shadowFrame = 0;

        shadowCenterA.add(dx, dz, dy);
        shadowCenterB.add(dx, dz, dy);
        shadowCenterC.add(dx, dz, dy);
        shadowCenterD.add(dx, dz, dy);
        scrollOffset += dz;

        reloadRequested = false;
    }

    public final void updateCars(float dt, boolean lowLOD) {
        List<PhysicsBody> visibleCars = new ArrayList<PhysicsBody>();
        synchronized (bodies)
        {
            for (PhysicsBody object : bodies) {
                if (object.userData instanceof Car)
                    visibleCars.add(object);
            }
        }
        for (PhysicsBody body : visibleCars) {
            body.lifetime = ((Car) body.userData).advance(this, dt, lowLOD);
        }

    }

    public final void setGridColumns(int columns) {
        columnCount = columns;
        buildIndices();
    }

    /**
     * All seeded generators share the one seed. glowRandom is left alone, so glowPhase keeps drifting
     * differently on each run.
     */
    public final void reseed(long seed) {
        bumpRandom = new Random(seed);
        trafficRandom = new Random(seed);
        decorRandom = new Random(seed);
        vertexRandom = new Random(seed);
        vertexSeedRandom = new Random(seed);
        lampRandom = new Random(seed);
        galleriaRandom = new Random(seed);
    }

    public final void updateSky(Camera camera) {

        skyModel.worldTransform.idt();
        offsetA += .2f * offsetB;
        if (offsetA > 360) {
            offsetA -= 360;
        }
        skyModel.worldTransform.translate(camera.position);
        skyModel.worldTransform.scl(1250 * cellSize);
        if (null == RaceScreen.car)
            return;
        backdropA.worldTransform.idt().translate(camera.position.cpy()
                        .add(0, -5500f, 0))
                .rotate(new Vector3(0, 1, 0), RaceScreen.car.steerAngle / 30f)
                .scale(680 * cellSize, 12600f, 680 * cellSize);

        backdropB.worldTransform.idt();
        backdropB.worldTransform.translate(camera.position.cpy()
                .add(0, -5500f, 0));
        backdropB.worldTransform.scale(710 * cellSize, 710 * cellSize, 710 * cellSize);


        glowPhase += .02f * glowRandom.nextFloat();
        backdropC.worldTransform.idt().translate(camera.position.cpy()
                        .add(0, -3500f, 0))
                .rotate(new Vector3(0, 1, 0), RaceScreen.car.steerAngle / 12 + glowPhase)
                .scale(750 * cellSize, 20600f, 750 * cellSize);
    }

    public final void reset(Environment environment) {
        reset(environment, null);
    }

	public final void reset(Environment environment, TrackProfile circuit)
	{
		scrollOffset = 0.0f;
		deckMeshes = new ArrayList<Renderable>();

		groundMeshes = new ArrayList<Renderable>();

		leftEdgeMeshes = new ArrayList<Renderable>();
		rightEdgeMeshes = new ArrayList<Renderable>();

		frameHistory = new ArrayList<Vector3[]>();
		frameHistoryB = new ArrayList<Vector3[]>();

		rowAngles = new ArrayList<Float>();
		heightHistory = new ArrayList<Float>();
		rightEdge = new ArrayList<Float>();


		flags = new ArrayList<Boolean>();
		bumps = new ArrayList<RouteSegmentData>();

		angle = 0.0f;
		pendingRows = 0;


		leftSpawnTries = new int[2];
		rightSpawnTries = new int[2];

		leftCount = 0;
		rightCount = 0;
		activeIndex = 0;
		// The cars, effects and row types of the previous race go with its rows.
		rowTypes.clear();
		effects.clear();
		activeObjects.clear();
		activeEffects.clear();


		currentProfile = null;
		previousProfile = null;

		difficulty = 0.0f;
		speedB = 0.0f;
		cyclic = true;

		startPosition = null;

		bodies = new ArrayList<PhysicsBody>();

		bumpChance = 0.7f;
		jitterScale = 1.0f;

		children = new ArrayList<TrackBuilder>();
		childLife = 0;
		leadInRemaining = 0;
		leadInLength = 0;
		distance = 0.0f;

		leadInSlope = 0.0f;

		boostTimer = 0;
		
		facingLeft = false;
		lateralSpeed = 0.0f;
		startHeight = 0.0f;
		branchCountdown = 0;

		generators.clear();

		lampCooldown = 0;
		lampChoice = 0;
		lampRunTimer = 0;
		lampTimer = 0;

		galleriaAge = -1;
		galleriaRandom = new Random(10);
		galleriaPick = 0;

		barrierRequested = false;

		frameSeed = 0;

		vertexSeedRandom = new Random(10);
		trafficRandom = new Random(10);
		bumpRandom = new Random(10);
		decorRandom = new Random(10);
		vertexRandom = new Random(10);
		lampRandom = new Random(10);
		barrierRandom = new Random(10);

		this.trackEnvironment = environment;

		if (circuit != null)
			circuit.reset();

		init(true);


		// Each list is replaced only while empty, so lists a caller filled before reset are kept.
		// maxPicks and bridgeCount change only together with their lists.
		if (obstacleIds.isEmpty())
		{
			obstacleIds = categoryIndexes.get("Fiori");
			maxPicks = categoryCounts.get("Fiori");
		}

		if (wallIds.isEmpty())
			wallIds = wallCategoryIndexes.get("ALL");

		if (gateIds.isEmpty())
			gateIds = gateCategoryIndexes.get("ALL");

		if (buildingIds.isEmpty())
			buildingIds = buildingCategoryIndexes.get("ALL");

		if (farObjectIds.isEmpty())
			farObjectIds = farObjectCategoryIndexes.get("ALL");

		if (nearBaseIds.isEmpty())
			nearBaseIds = nearBaseCategoryIndexes.get("ALL");

		if (nearBaseAltIds.isEmpty())
			nearBaseAltIds = nearBaseAltCategoryIndexes.get("ALL");

		if (nearFloorIds.isEmpty())
			nearFloorIds = nearFloorCategoryIndexes.get("ALL");

		if (nearBuildingIds.isEmpty())
			nearBuildingIds = nearBuildingCategoryIndexes.get("ALL");


		if (largeRockIds.isEmpty())
			largeRockIds = largeRockCategoryIndexes.get("ALL");

		if (cityWallIds.isEmpty())
			cityWallIds = cityWallCategoryIndexes.get("ALL");

		if (lampIds.isEmpty())
			lampIds = lampCategoryIndexes.get("ALL");

		if (galleriaIds.isEmpty())
			galleriaIds = galleriaIndicesByTheme.get("ALL");

		if (entranceIds.isEmpty())
			entranceIds = entranceIndicesByTheme.get("ALL");

		if (benchIds.isEmpty())
			benchIds = benchIndicesByTheme.get("ALL");

		if (bridgeIds.isEmpty())
		{
			bridgeIds = bridgeCategoryIndexes.get("ALL");
			bridgeCount = bridgeCategoryCounts.get("ALL");
		}



		SpeedProfile startProfile = new SpeedProfile();

		startProfile.brakeStart = 2 * cellSize;
		startProfile.brakeMid = 2 * cellSize;
		startProfile.brakeEnd = cellSize;

		startProfile.gripEnd = 2 * cellSize;
		startProfile.gripStart = 2 * cellSize;

		startProfile.speedStart = 20.0f;
		startProfile.speedMid = -5.0f;
		startProfile.speedEnd = 0.0f;

		startProfile.accelStart = 0.0f;
		startProfile.accelMid = 2.0f;
		startProfile.accelEnd = 45.0f;

		startProfile.type = SegmentType.ROAD1;


		SegmentPosition start = new SegmentPosition(this, (byte) 0);

		float speedOffset = scrollOffset * (circuit == null ? 1.0f : 0.3f);

		float trackHeight = startProfile.valueAt(columnCount / 2, this) + speedOffset;

		float heightOffset = circuit == null ? 0.0f : circuit.sampleValue(0.0f);

		start.position = new Vector3(0, trackHeight + heightOffset, 0);

        buildTrack
                (
                        environment,
                        start,
                        0.0f,
                        0.0f,
                        startProfile,
                        surfaceConfig,
                        startProfile,
                        trackMaterial,
                        segmentCount,
                        true,
                        0.0f,
                        circuit
                );


	}


    public final void renderShadows(ModelBatch batch, boolean aB, Camera camera)
    {


        if (mirrored)
        {

            // shadowFrame wraps within 0 .. framesPerShadowPass-1, so with the default of 4 the pass
            // below runs on one call in four.
            shadowFrame++;

            if (shadowFrame >= framesPerShadowPass)
                shadowFrame = 0;

            // When framesPerShadowPass is 1 or less, the counter is reset to 0 on every call and never
            // reaches 1. The second test makes the pass run on every call in that case.
            if (shadowFrame == 1 || framesPerShadowPass <= 1)
            {
				ShadowRenderer.overrideCamera = null;
				ShadowRenderer.cascadeIndex = shadowCascade;


				// shadowTargetA is the fallback for step 1 and for any step other than 2 or 3.
				FrameBuffer currentFbo = shadowTargetA;
				if (shadowCascade == 2)
					currentFbo = shadowTargetB;


				if (shadowCascade == 3)
					currentFbo = shadowTargetC;



				renderScene(batch, aB, camera, currentFbo, shadowRenderer, true, new Color(1.0f,  1.0f, 1.0f, 1.0f), 1);



        		if (shadowCascade == 1)
        			shadowTextureA = shadowTargetA.getColorBufferTexture();

        		if (shadowCascade == 2)
        			shadowTextureB = shadowTargetB.getColorBufferTexture();

        		if (shadowCascade == 3)
        			shadowTextureC = shadowTargetC.getColorBufferTexture();

        		shadowCascade++;

        		// shadowCascade runs from 1 to shadowCascades, so each pass refreshes one of up to three
        		// shadow textures. With shadowCascades 1 it stays on step 1.
        		if (shadowCascade > shadowCascades)
        			shadowCascade = 1;


            }


        }



    }



    public final void renderLightScatter(ModelBatch batch, boolean aB, Camera camera, Car car)
    {

		if (mirrored)
		{
			lightPosition = car.getPosition().add(975 * cellSize, 130 * cellSize, 25 * cellSize);

			renderScene(batch, aB, camera, occlusionTarget, occlusionRenderer, false, new Color(0.1f,  0.1f, 0.3f, 1.0f), 2);


			occlusionTexture = occlusionTarget.getColorBufferTexture();

			float w = Gdx.graphics.getWidth();
	    	float h = Gdx.graphics.getHeight();

	    	scatterTarget.begin();



			GlStateCache.enableCap(GL20.GL_DEPTH_TEST);
			GlStateCache.disableCap(GL20.GL_CULL_FACE);



			GlStateCache.setCullFace(GL20.GL_BACK);
			GlStateCache.setDepthFunc(GL20.GL_LESS);



			GlStateCache.disableCap(GL20.GL_DITHER);


			GlStateCache.setClearColor(0,  0, 0, 0);

			// coverage buffer bit when the config provides coverage sampling
			int coverageBit = Gdx.graphics.getBufferFormat().coverageSampling ? GL20.GL_COVERAGE_BUFFER_BIT_NV : 0;
			// color and depth buffer bits
			Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT | GL20.GL_DEPTH_BUFFER_BIT | coverageBit);

			scatterRenderer.begin();

			scatterRenderer.draw(occlusionTexture, 0, 0, w, h, 0, 0, (int) (w / scatterDivisor), (int) (h / scatterDivisor), false, true);

			scatterRenderer.end();

			scatterTarget.end();


	    	scatterTexture = scatterTarget.getColorBufferTexture();

	    	scatterTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);





		}

    }

	public final void renderWorld(ModelBatch batch, boolean aB, Camera camera, Car car, float aD)
	{

    	if (camera != null && !aB)
    	{
			int flagsOffset = 230;

			if (flags.get(10))
				flagsOffset = 0;


			int counter = flagsOffset;

			// last set flag among the first 230
			for (int i = 0; i < 230; i++)
			{
				if (flags.get(i))
					counter = i;
			}

			float v = 0.0f;

			if (flags.get(10))
			{
				v = counter / 460.0f;
			}
			else
			{
				v = 0.5f - (counter / 460.0f);
			}

			if (v < 0.2f)
				v = 0.2f;

			RoadRenderer.shadowBlend = v;
		}


		// Finished generators are collected first and removed after the loop, because removing
		// from generators while iterating it would throw ConcurrentModificationException.
		List<TrackGenerator> toRemove = new ArrayList<TrackGenerator>();


		for (TrackGenerator generator : generators)
		{
			TrackData result = generator.takeResult();

			if (result != null)
			{
				toRemove.add(generator);

				if (!RoadRenderer.fallbackShaderUsed)
				{
					Renderable m1 = result.model;

					PhysicsBody generated = new PhysicsBody();

					generated.key = activeKey;
					// The new body starts at segmentCount * segmentLength. That is past the draw
					// cutoff of (segmentCount - 1) * segmentLength used below, so while no
					// drawCutoff is set it is not drawn until its position drops below that
					// cutoff.
					generated.lifetime = segmentCount * segmentLength;
					generated.model = m1;

					generated.userData = generator;
					generated.state = 2;
					generated.speed = 10.0f;
					generated.lingerFrames = 15;

					synchronized (bodies)
					{
						bodies.add(generated);
					}

				}
			}
		}

		for (TrackGenerator generator : toRemove)
		{
			generators.remove(generator);
		}






    	if (camera != null)
    	{
			blurSource.begin();

			GlStateCache.enableCap(GL20.GL_DEPTH_TEST);
			GlStateCache.enableCap(GL20.GL_CULL_FACE);



			GlStateCache.setCullFace(GL20.GL_BACK);
			GlStateCache.setDepthFunc(GL20.GL_LESS);




			GlStateCache.disableCap(GL20.GL_DITHER);





			GlStateCache.setClearColor(0,  0, 0, 0);

			// coverage buffer bit when the config provides coverage sampling
			int coverageBit = Gdx.graphics.getBufferFormat().coverageSampling ? GL20.GL_COVERAGE_BUFFER_BIT_NV : 0;
			// color and depth buffer bits
			Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT | GL20.GL_DEPTH_BUFFER_BIT | coverageBit);
    		
    	}

		// drawnBodies counts the segment bodies submitted by the two passes below.
		drawnBodies = 0;

		if (camera != null)
		{

			drawnVertices = 0;

			drawnIndices = 0;

			batch.begin(camera);

			GlStateCache.enableCap(GL20.GL_DEPTH_TEST);
			GlStateCache.enableCap(GL20.GL_CULL_FACE);



			GlStateCache.setCullFace(GL20.GL_BACK);
			GlStateCache.setDepthFunc(GL20.GL_LESS);



			GlStateCache.disableCap(GL20.GL_DITHER);


		}

		if (car != null)
		{
			addInstance(batch, car.bodyInstance);

			for (Renderable wheel : car.wheelInstances)
			{
				addInstance(batch, wheel);
			}

			// The nitro model is shown only for 1500 ms after nitroStartDate, and only while nitroFired
			// is set.
			if (car.nitroFired && new Date().getTime() - car.nitroStartDate.getTime() < 1500)
				addInstance(batch, car.nitroInstance);
		}


		for (PhysicsBody placed : bodies)
		{
			if (placed.visible && placed.lifetime < (drawCutoff > 0 ? drawCutoff : (segmentCount - 1) * segmentLength))

			{
				if (settings.lastLap.startOffset != 0 || !(placed.userData instanceof Car) || (((Car) placed.userData).verticalSpeed == 0.0f))
				{

					if (placed.model.shader instanceof FlatRenderer == false)
					{
						continue;
					}

					addInstance(batch, placed.model);

					drawnBodies++;
				}

			}
		}

		for (PhysicsBody placed : bodies)
		{
			if (placed.visible && placed.lifetime < (drawCutoff > 0 ? drawCutoff : (segmentCount - 1) * segmentLength))

			{

				if (settings.lastLap.startOffset != 0 || !(placed.userData instanceof Car) || (((Car) placed.userData).verticalSpeed == 0.0f))
				{

					if (placed.model.shader instanceof FlatRenderer)
					{
						continue;
					}



					addInstance(batch, placed.model);

					if (placed.userData instanceof Car)
					{
						Car otherCar = (Car) placed.userData;

						for (Renderable wheel : otherCar.wheelInstances)
						{
							addInstance(batch, wheel);
						}

						// The shadow is drawn always in view mode 0, in modes 1 to 3 only for cars
						// with a pitStopState of 0 or more, and never in other modes.
						if (settings.lastLap.startOffset == 0 || ((settings.lastLap.startOffset == 1 || settings.lastLap.startOffset == 2 || settings.lastLap.startOffset == 3) && otherCar.pitStopState >= 0))
						{
							addInstance(batch, otherCar.numberInstance);
						}

					}

					drawnBodies++;
				}
			}
		}



		List<Renderable> renderFirst = new ArrayList<Renderable>();

		for (Renderer effect : activeEffects)
		{
			effect.renderPass(batch, 0, null, null);
		}



		// The index whose renderer is swapped in mirrored mode depends on shadowCascades: 3 for 1 cascade,
		// 4 for 2 and 5 for 3. Any other count uses 3.
		int mirroredIndex = 3;

		if (shadowCascades == 2)
		{
			mirroredIndex = 4;
		}

		if (shadowCascades == 3)
		{
			mirroredIndex = 5;
		}



		for (int i = 0; i < (deckMeshes.size() > 10 ? deckMeshes.size() - 2 : deckMeshes.size()); i++)
		{
			Renderable mesh = deckMeshes.get(i);

			if (mirrored)
			{
				if (i == mirroredIndex)
				{
					mesh.shader = roadShadowShader;
				}
			}


			addInstance(batch, mesh);
		}

		for (int i = 0; i < (groundMeshes.size() > 10 ? groundMeshes.size() - 2 : groundMeshes.size()); i++)
		{
			Renderable mesh = groundMeshes.get(i);

			if (mirrored)
			{
				if (i == mirroredIndex)
				{
					mesh.shader = terrainShadowShader;
				}
			}


			addInstance(batch, mesh);
		}


		if (aB == false)
		{
			for (TrackBuilder child : children)
			{
				child.renderWorld(batch, aB, null, null, aD);
			}
		}


		// Edge meshes, the light and backdrops are added only when leadInRemaining is 0.
		if (leadInRemaining == 0)
		{
			for (Renderable edgeMesh : leftEdgeMeshes)
			{
				if (edgeMesh != null && edgeMesh.material != null)
					addInstance(batch, edgeMesh);
			}

		}

		if (leadInRemaining == 0)
		{
			for (Renderable edgeMesh : rightEdgeMeshes)
			{
				if (edgeMesh != null && edgeMesh.material != null)
					addInstance(batch, edgeMesh);
			}

		}



		if (leadInRemaining == 0)
		{

			batch.end();
			batch.begin(camera);


			if (lightInstance != null)
				addInstance(batch, lightInstance);


			batch.render(backdropA);

			batch.render(backdropB);
			batch.render(backdropC);

		}

		if (aB == false && leadInRemaining == 0)
		{
			batch.render(skyModel);
		}

		if (camera != null)
		{
			RaceScreen.renderEffects(batch);

			batch.end();
			batch.begin(camera);

			GlStateCache.enableCap(GL20.GL_BLEND);
			GlStateCache.setBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);

			for (int i = renderFirst.size() - 1; i >= 0; i--)
			{
				addInstance(batch, renderFirst.get(i));
			}

			batch.end();

			GlStateCache.disableCap(GL20.GL_BLEND);
		}


		if (camera != null)
		{

			// After unbinding, sceneTexture becomes this frame's output and previousSceneTexture keeps the
			// previous one. blurSource then alternates between blurTargetA and blurTargetB, so the
			// next frame does not draw into the texture it is still reading.
			blurSource.end();


			previousSceneTexture = sceneTexture;
	    	sceneTexture = blurSource.getColorBufferTexture();

	    	if (blurSource == blurTargetA)
	    		blurSource = blurTargetB;
	    	else
	    		blurSource = blurTargetA;


		}


	}

	/**
	 * Does nothing unless terrainShader is null, so the renderers and assets are set up once until
	 * something clears it. With reload false, the renderers are still rebuilt, but only Car is
	 * refreshed instead of loading assets.
	 */
	final void init(boolean reload) {

		if (terrainShader == null) {
			if (roadShader != null)
				roadShader.dispose();
			if (roadShader == null)
				roadShader = new RoadRenderer(false);
			roadShader.init();

			if (roadShadowShader != null)
				roadShadowShader.dispose();
			if (roadShadowShader == null)
				roadShadowShader = new RoadRenderer(true);
			roadShadowShader.init();

			if (mirrored)
				ShadowRenderer.shaderMap.put(roadShader, roadShadowShader);

			if (terrainShader != null)
				terrainShader.dispose();
			if (terrainShader == null)
				terrainShader = new TerrainRenderer(false);
			terrainShader.init();

			if (terrainShadowShader != null)
				terrainShadowShader.dispose();
			if (terrainShadowShader == null)
				terrainShadowShader = new TerrainRenderer(true);
			terrainShadowShader.init();

			if (mirrored)
				ShadowRenderer.shaderMap.put(terrainShader, terrainShadowShader);

			if (fastTerrainShader != null)
				fastTerrainShader.dispose();
			if (fastTerrainShader == null)
				fastTerrainShader = new FastTerrainRenderer();
			fastTerrainShader.init();

			if (oceanShader != null)
				oceanShader.dispose();
			if (oceanShader == null)
				oceanShader = new OceanRenderer();
			oceanShader.init();

			if (shadowRenderer != null)
				shadowRenderer.dispose();
			if (shadowRenderer == null)
				shadowRenderer = new ShadowRenderer();
			shadowRenderer.init();

			if (occlusionRenderer != null)
				occlusionRenderer.dispose();
			if (occlusionRenderer == null)
				occlusionRenderer = new OcclusionRenderer();
			occlusionRenderer.init();

			if (mirrored)
				initRenderTargets();
			initBlurTargets();

			if (reload) {
				skyboxTexture = new Texture(Gdx.files.internal("data/skysphere.png"));
				skyboxTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

				groundTexture = new Texture(Gdx.files.internal("data/roadatlas.jpg"));
				groundTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

				cableTexture = new Texture(Gdx.files.internal("data/strisce.png"));
				cableTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

				G3dModelLoader loader = new G3dModelLoader(new UBJsonReader());
				// Kept in a local until near the end, where it supplies the part for both skyModel
				// and lightInstance.
				Model skyboxMesh = loader.loadModel(Gdx.files
						.internal("mesh/skybox.g3db"));

				currentInstance = loader.loadModel(Gdx.files.internal("mesh/horizzont.g3db"));

				treeTexture = new Texture(Gdx.files.internal("data/piante.png"));
				treeTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

				// plantMaterialA and plantMaterialB are separate materials over the same treeTexture.
				// Trees and flowers use A with shaderPrimary; desert plants and the muro pieces
				// use D with shaderSecondary.
				plantMaterialA = new Material();
				plantMaterialA
						.set(TextureAttribute.createDiffuse(treeTexture));

				plantMaterialB = new Material();
				plantMaterialB
						.set(TextureAttribute.createDiffuse(treeTexture));

				Texture buildingTexture1 = new Texture(Gdx.files.internal("data/buildings1.jpg"));
				buildingTexture1.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
				buildingMaterialA = new Material();
				buildingMaterialA.set(TextureAttribute.createDiffuse(buildingTexture1));

				Texture buildingTexture2 = new Texture(Gdx.files.internal("data/buildings2.jpg"));
				buildingTexture2.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
				buildingMaterialB = new Material();
				buildingMaterialB.set(TextureAttribute.createDiffuse(buildingTexture2));

				roadMaterial = new Material();
				roadMaterial.set(TextureAttribute.createDiffuse(groundTexture));

				// categoria tutti
				categoryIndexes.put("ALL", new ArrayList<Integer>());
				// categoria montagna
				categoryIndexes.put("Montagna", new ArrayList<Integer>());
				// categoria deserto
				categoryIndexes.put("Deserto", new ArrayList<Integer>());
				// categoria fiori
				categoryIndexes.put("Fiori", new ArrayList<Integer>());
				// categoria grandi palme
				categoryIndexes.put("GiantP", new ArrayList<Integer>());

				Model tree1Mesh = loader.loadModel(Gdx.files
						.internal("mesh/albero_b2.g3db"));
				RenderJob tree1 = new RenderJob(tree1Mesh, RaceScreen.shaderPrimary,
						plantMaterialA, 1, new Vector3(13, 20, 13));
				obstacleEntries.add(tree1);

				categoryIndexes.get("ALL").add(obstacleEntries.size() - 1);

				categoryIndexes.get("Montagna").add(obstacleEntries.size() - 1);

				Model tree2Mesh = loader.loadModel(Gdx.files
						.internal("mesh/albero_b3.g3db"));
				RenderJob tree2 = new RenderJob(tree2Mesh, RaceScreen.shaderPrimary,
						plantMaterialA, 1, new Vector3(13, 20, 13));
				obstacleEntries.add(tree2);

				categoryIndexes.get("ALL").add(obstacleEntries.size() - 1);
				categoryIndexes.get("Montagna").add(obstacleEntries.size() - 1);

				Model tree3Mesh = loader.loadModel(Gdx.files
						.internal("mesh/albero_b4.g3db"));
				RenderJob tree3 = new RenderJob(tree3Mesh, RaceScreen.shaderPrimary,
						plantMaterialA, 1, new Vector3(13, 20, 13));
				obstacleEntries.add(tree3);

				categoryIndexes.get("ALL").add(obstacleEntries.size() - 1);
				categoryIndexes.get("Montagna").add(obstacleEntries.size() - 1);

				Model treeA2Mesh = loader.loadModel(Gdx.files
						.internal("mesh/albero_a2.g3db"));
				RenderJob treeA2 = new RenderJob(treeA2Mesh, RaceScreen.shaderPrimary,
						plantMaterialA, 1, new Vector3(13, 20, 13));
				obstacleEntries.add(treeA2);

				categoryIndexes.get("ALL").add(obstacleEntries.size() - 1);
				categoryIndexes.get("Montagna").add(obstacleEntries.size() - 1);

				Model treeb1Mesh = loader.loadModel(Gdx.files
						.internal("mesh/albero_b1.g3db"));
				RenderJob treeB1 = new RenderJob(treeb1Mesh, RaceScreen.shaderPrimary,
						plantMaterialA, 1, new Vector3(13, 20, 13));
				obstacleEntries.add(treeB1);

				categoryIndexes.get("ALL").add(obstacleEntries.size() - 1);
				categoryIndexes.get("Montagna").add(obstacleEntries.size() - 1);

				// Fiori 1 categoria Fiori
				Model fiori1Mesh = loader.loadModel(Gdx.files
						.internal("mesh/fiori1.g3db"));
				RenderJob fiori1 = new RenderJob(fiori1Mesh, RaceScreen.shaderPrimary,
						plantMaterialA, 1, new Vector3(18, 10, 18));
				obstacleEntries.add(fiori1);

				categoryIndexes.get("ALL").add(obstacleEntries.size() - 1);
				categoryIndexes.get("Fiori").add(obstacleEntries.size() - 1);

				// Fiori 2 categoria Fiori
				Model fiori2Mesh = loader.loadModel(Gdx.files
						.internal("mesh/fiori2.g3db"));
				RenderJob fiori2 = new RenderJob(fiori2Mesh, RaceScreen.shaderPrimary,
						plantMaterialA, 1, new Vector3(18, 10, 18));
				obstacleEntries.add(fiori2);

				categoryIndexes.get("ALL").add(obstacleEntries.size() - 1);
				categoryIndexes.get("Fiori").add(obstacleEntries.size() - 1);

				// Fiori 3 categoria Fiori
				Model fiori3Mesh = loader.loadModel(Gdx.files
						.internal("mesh/fiori3.g3db"));
				RenderJob fiori3 = new RenderJob(fiori3Mesh, RaceScreen.shaderPrimary,
						plantMaterialA, 1, new Vector3(18, 10, 18));
				obstacleEntries.add(fiori3);

				categoryIndexes.get("ALL").add(obstacleEntries.size() - 1);
				categoryIndexes.get("Fiori").add(obstacleEntries.size() - 1);

				// riempio l'array delle tipologie deserto con alcune
				// piantaDeserto

				Model piantadeserto1 = loader.loadModel(Gdx.files
						.internal("mesh/piantaDeserto1.g3db"));
				RenderJob desert1 = new RenderJob(piantadeserto1, RaceScreen.shaderSecondary,
						plantMaterialB, 1, new Vector3(38, 40, 38));
				obstacleEntries.add(desert1);

				// mischio le tipologie Deserto
				categoryIndexes.get("ALL").add(obstacleEntries.size() - 1);
				categoryIndexes.get("Deserto").add(obstacleEntries.size() - 1);

				Model piantadeserto2 = loader.loadModel(Gdx.files
						.internal("mesh/piantaDeserto2.g3db"));
				RenderJob desert2 = new RenderJob(piantadeserto2, RaceScreen.shaderSecondary,
						plantMaterialB, 1, new Vector3(33, 44, 33));
				obstacleEntries.add(desert2);

				// mischio le tipologie Deserto
				categoryIndexes.get("ALL").add(obstacleEntries.size() - 1);
				categoryIndexes.get("Deserto").add(obstacleEntries.size() - 1);

				Model piantadeserto3 = loader.loadModel(Gdx.files
						.internal("mesh/piantaDeserto3.g3db"));
				RenderJob desert3 = new RenderJob(piantadeserto3, RaceScreen.shaderSecondary,
						plantMaterialB, 1, new Vector3(33, 44, 33));
				obstacleEntries.add(desert3);

				// mischio le tipologie Deserto
				categoryIndexes.get("ALL").add(obstacleEntries.size() - 1);
				categoryIndexes.get("Deserto").add(obstacleEntries.size() - 1);

				Model giantPalm1 = loader.loadModel(Gdx.files
						.internal("mesh/giantP1.g3db"));
				RenderJob giantPalm = new RenderJob(giantPalm1, RaceScreen.shaderPrimary,
						plantMaterialA, 1, new Vector3(293, 244, 293));
				obstacleEntries.add(giantPalm);

				categoryIndexes.get("ALL").add(obstacleEntries.size() - 1);
				categoryIndexes.get("GiantP").add(obstacleEntries.size() - 1);

				// riempio count
				categoryCounts.put("ALL", categoryIndexes.get("ALL").size());
				categoryCounts.put("Montagna", categoryIndexes.get("Montagna").size());
				categoryCounts.put("Fiori", categoryIndexes.get("Fiori").size());
				categoryCounts.put("Deserto", categoryIndexes.get("Deserto").size());
				categoryCounts.put("GiantP", categoryIndexes.get("GiantP").size());

				// rock 1

				Model rockMesh = loader.loadModel(Gdx.files
						.internal("mesh/rock1.g3db"));
				// Rocks go into every category except Fiori. They use roadMaterial, which is textured
				// with the road atlas, not the tree texture.
				RenderJob rock = new RenderJob(rockMesh, RaceScreen.shaderSecondary,
						roadMaterial, 15, new Vector3(9, 5, 17));
				obstacleEntries.add(rock);

				categoryIndexes.get("ALL").add(obstacleEntries.size() - 1);
				categoryIndexes.get("Montagna").add(obstacleEntries.size() - 1);
				categoryIndexes.get("Deserto").add(obstacleEntries.size() - 1);
				categoryIndexes.get("GiantP").add(obstacleEntries.size() - 1);

				// rock 2

				Model rockLessMesh = loader.loadModel(Gdx.files
						.internal("mesh/rock2.g3db"));

				heavyStartIndex = obstacleEntries.size() - 1;

				RenderJob rock2 = new RenderJob(rockLessMesh, RaceScreen.shaderSecondary,
						roadMaterial, 20, new Vector3(9, 5, 17));
				obstacleEntries.add(rock2);

				categoryIndexes.get("ALL").add(obstacleEntries.size() - 1);
				categoryIndexes.get("Montagna").add(obstacleEntries.size() - 1);
				categoryIndexes.get("Deserto").add(obstacleEntries.size() - 1);
				categoryIndexes.get("GiantP").add(obstacleEntries.size() - 1);

				// rock 3
				Model rockbigMesh = loader.loadModel(Gdx.files
						.internal("mesh/rock3.g3db"));
				RenderJob rock3 = new RenderJob(rockbigMesh, RaceScreen.shaderSecondary,
						roadMaterial, 20, new Vector3(9, 5, 17));
				obstacleEntries.add(rock3);
				categoryIndexes.get("ALL").add(obstacleEntries.size() - 1);
				categoryIndexes.get("Montagna").add(obstacleEntries.size() - 1);
				categoryIndexes.get("Deserto").add(obstacleEntries.size() - 1);
				categoryIndexes.get("GiantP").add(obstacleEntries.size() - 1);

				// creo hash map modelli Partelle
				largeRockCategoryIndexes.put("ALL", new ArrayList<Integer>());
				// Only ALL and Montagna exist in this map. Looking up any other category returns
				// null. Its three meshes take indices 0 to 2 of largeRockModels.
				largeRockCategoryIndexes.put("Montagna", new ArrayList<Integer>());

				Model largeRock1Mesh = loader
						.loadModel(Gdx.files.internal("mesh/lrock1.g3db"));
				largeRockModels.add(largeRock1Mesh);
				// mischio le tipologie Montagna
				largeRockCategoryIndexes.get("ALL").add(largeRockModels.size() - 1);
				largeRockCategoryIndexes.get("Montagna").add(largeRockModels.size() - 1);

				Model largeRock2Mesh = loader
						.loadModel(Gdx.files.internal("mesh/lrock2.g3db"));
				largeRockModels.add(largeRock2Mesh);

				// mischio le tipologie Montagna
				largeRockCategoryIndexes.get("ALL").add(largeRockModels.size() - 1);
				largeRockCategoryIndexes.get("Montagna").add(largeRockModels.size() - 1);

				Model largeRock3Mesh = loader.loadModel(Gdx.files
						.internal("mesh/lrock3.g3db"));
				largeRockModels.add(largeRock3Mesh);
				// mischio le tipologie Montagna
				largeRockCategoryIndexes.get("ALL").add(largeRockModels.size() - 1);
				largeRockCategoryIndexes.get("Montagna").add(largeRockModels.size() - 1);

				// hash map sezione partelle ogni categoria
				wallCategoryIndexes.put("ALL", new ArrayList<Integer>());
				// Indices 0 to 3 of wallParts, all under both ALL and Montagna. Again only
				// these two keys exist.
				wallCategoryIndexes.put("Montagna", new ArrayList<Integer>());

				Model partellamuro1Mesh = loader.loadModel(Gdx.files
						.internal("mesh/muro1.g3db"));
				RenderJob partellamuro1 = new RenderJob(partellamuro1Mesh, RaceScreen.shaderSecondary,
						plantMaterialB);
				wallParts.add(partellamuro1);
				wallCategoryIndexes.get("ALL").add(wallParts.size() - 1);
				wallCategoryIndexes.get("Montagna").add(wallParts.size() - 1);

				Model partellamuro2Mesh = loader.loadModel(Gdx.files
						.internal("mesh/muro2.g3db"));
				RenderJob partellamuro2 = new RenderJob(partellamuro2Mesh, RaceScreen.shaderSecondary,
						plantMaterialB);
				wallParts.add(partellamuro2);
				wallCategoryIndexes.get("ALL").add(wallParts.size() - 1);
				wallCategoryIndexes.get("Montagna").add(wallParts.size() - 1);

				Model partellamuro3Mesh = loader.loadModel(Gdx.files
						.internal("mesh/muro3.g3db"));
				RenderJob partellamuro3 = new RenderJob(partellamuro3Mesh, RaceScreen.shaderSecondary,
						plantMaterialB);
				wallParts.add(partellamuro3);
				wallCategoryIndexes.get("ALL").add(wallParts.size() - 1);
				wallCategoryIndexes.get("Montagna").add(wallParts.size() - 1);

				Model muro4Mesh = loader.loadModel(Gdx.files
						.internal("mesh/muro4.g3db"));
				// The fourth wall piece uses shaderPrimary with plantMaterialA. The first three use
				// shaderSecondary with plantMaterialB.
				RenderJob muro4 = new RenderJob(muro4Mesh, RaceScreen.shaderPrimary,
						plantMaterialA);
				wallParts.add(muro4);
				wallCategoryIndexes.get("ALL").add(wallParts.size() - 1);
				wallCategoryIndexes.get("Montagna").add(wallParts.size() - 1);

				// gate categories and hash maps
				gateCategoryIndexes.put("ALL", new ArrayList<Integer>());
				gateCategoryIndexes.put("Montagna", new ArrayList<Integer>());

				// Categoria Montagna

				// inserire partelle che ho caricato gli indici da usare nei
				// gruppi
				List<RenderJob> pMontagna = new ArrayList<RenderJob>();

				// portale 1
				Model gate1Mesh = loader.loadModel(Gdx.files
						.internal("mesh/gate1.g3db"));
				RenderJob gate1 = new RenderJob(gate1Mesh, RaceScreen.shaderPrimary,
						plantMaterialA);
				pMontagna.add(gate1);

				// portale 2
				Model gate2Mesh = loader.loadModel(Gdx.files
						.internal("mesh/gate2.g3db"));
				RenderJob gate2 = new RenderJob(gate2Mesh, RaceScreen.shaderPrimary,
						plantMaterialA);
				pMontagna.add(gate2);

				// portale 3
				Model gate3Mesh = loader.loadModel(Gdx.files
						.internal("mesh/gate3.g3db"));
				RenderJob gate3 = new RenderJob(gate3Mesh, RaceScreen.shaderPrimary,
						plantMaterialA);
				pMontagna.add(gate3);

				// portale 4
				Model gate4Mesh = loader.loadModel(Gdx.files
						.internal("mesh/gate4.g3db"));
				RenderJob gate4 = new RenderJob(gate4Mesh, RaceScreen.shaderPrimary,
						plantMaterialA);
				pMontagna.add(gate4);

				// portale 5
				Model gate5Mesh = loader.loadModel(Gdx.files
						.internal("mesh/gate5.g3db"));
				RenderJob gate5 = new RenderJob(gate5Mesh, RaceScreen.shaderPrimary,
						plantMaterialA);
				pMontagna.add(gate5);

				// portale 6
				Model gate6Mesh = loader.loadModel(Gdx.files
						.internal("mesh/gate6.g3db"));
				RenderJob gate6 = new RenderJob(gate6Mesh, RaceScreen.shaderPrimary,
						plantMaterialA);
				pMontagna.add(gate6);

				// aggiungere tutto alla lista dei gate
				gateGroups.add(pMontagna);
				gateCategoryIndexes.get("ALL").add(gateGroups.size() - 1);
				gateCategoryIndexes.get("Montagna").add(gateGroups.size() - 1);

				// building categories and hash maps
				buildingCategoryIndexes.put("ALL", new ArrayList<Integer>());
				buildingCategoryIndexes.put("Montagna", new ArrayList<Integer>());

				// Categoria Montagna

				// inserire edifici che ho caricato gli indici da usare nei
				// gruppi

				// edificio 1
				List<RenderJob> building1 = new ArrayList<RenderJob>();
				// Each building is a group of three meshes (base name, then b and c), sharing
				// buildingMaterialA and shaderSecondary. The three groups get indices 0 to 2 in
				// buildingGroups.
				Model building1Mesh = loader.loadModel(Gdx.files
						.internal("mesh/building1.g3db"));
				RenderJob edificio1 = new RenderJob(building1Mesh, RaceScreen.shaderSecondary,
						buildingMaterialA);
				building1.add(edificio1);

				Model building1bMesh = loader.loadModel(Gdx.files
						.internal("mesh/building1b.g3db"));
				RenderJob edificio1b = new RenderJob(building1bMesh, RaceScreen.shaderSecondary,
						buildingMaterialA);
				building1.add(edificio1b);

				Model building1cMesh = loader.loadModel(Gdx.files
						.internal("mesh/building1c.g3db"));
				RenderJob edificio1c = new RenderJob(building1cMesh, RaceScreen.shaderSecondary,
						buildingMaterialA);
				building1.add(edificio1c);
				// aggiungere tutto alla lista dei gruppi
				buildingGroups.add(building1);
				buildingCategoryIndexes.get("ALL").add(buildingGroups.size() - 1);
				buildingCategoryIndexes.get("Montagna").add(buildingGroups.size() - 1);

				// edificio 2
				List<RenderJob> building2 = new ArrayList<RenderJob>();
				Model building2Mesh = loader.loadModel(Gdx.files
						.internal("mesh/building2.g3db"));
				RenderJob edificio2 = new RenderJob(building2Mesh, RaceScreen.shaderSecondary,
						buildingMaterialA);
				building2.add(edificio2);

				Model building2bMesh = loader.loadModel(Gdx.files
						.internal("mesh/building2b.g3db"));
				RenderJob edificio2b = new RenderJob(building2bMesh, RaceScreen.shaderSecondary,
						buildingMaterialA);
				building2.add(edificio2b);

				Model building2cMesh = loader.loadModel(Gdx.files
						.internal("mesh/building2c.g3db"));
				RenderJob edificio2c = new RenderJob(building2cMesh, RaceScreen.shaderSecondary,
						buildingMaterialA);
				building2.add(edificio2c);
				// aggiungere tutto alla lista dei gruppi
				buildingGroups.add(building2);
				buildingCategoryIndexes.get("ALL").add(buildingGroups.size() - 1);
				buildingCategoryIndexes.get("Montagna").add(buildingGroups.size() - 1);

				// edificio 3
				List<RenderJob> building3 = new ArrayList<RenderJob>();
				Model building3Mesh = loader.loadModel(Gdx.files
						.internal("mesh/building3.g3db"));
				RenderJob edificio3 = new RenderJob(building3Mesh, RaceScreen.shaderSecondary,
						buildingMaterialA);
				building3.add(edificio3);

				Model building3bMesh = loader.loadModel(Gdx.files
						.internal("mesh/building3b.g3db"));
				RenderJob edificio3b = new RenderJob(building3bMesh, RaceScreen.shaderSecondary,
						buildingMaterialA);
				building3.add(edificio3b);

				Model building3cMesh = loader.loadModel(Gdx.files
						.internal("mesh/building3c.g3db"));
				RenderJob edificio3c = new RenderJob(building3cMesh, RaceScreen.shaderSecondary,
						buildingMaterialA);
				building3.add(edificio3c);
				// aggiungere tutto alla lista dei gruppi
				buildingGroups.add(building3);
				buildingCategoryIndexes.get("ALL").add(buildingGroups.size() - 1);
				buildingCategoryIndexes.get("Montagna").add(buildingGroups.size() - 1);

				// nearBuilding categories and hash maps
				nearBaseCategoryIndexes.put("ALL", new ArrayList<Integer>());
				nearBaseCategoryIndexes.put("Montagna", new ArrayList<Integer>());

				// Categoria Montagna

				// inserire parti vicine che ho caricato gli indici da usare nei
				// gruppi

				// parti vicine 1
				List<RenderJob> nearBuilding1 = new ArrayList<RenderJob>();
				// Near-building base groups go into nearBaseGroups. Group 0 has four parts (a to
				// d) and group 1 has three (a to c). Callers reading a group must not assume a
				// fixed part count.
				Model nearBuildingBase1aMesh = loader
						.loadModel(Gdx.files.internal("mesh/nearBuildingBase1a.g3db"));
				RenderJob nearBaseEdificio1a = new RenderJob(nearBuildingBase1aMesh,
						RaceScreen.shaderSecondary, buildingMaterialB);
				nearBuilding1.add(nearBaseEdificio1a);

				Model nearBuildingBase1bMesh = loader
						.loadModel(Gdx.files.internal("mesh/nearBuildingBase1b.g3db"));
				RenderJob nearBaseEdificio1b = new RenderJob(nearBuildingBase1bMesh,
						RaceScreen.shaderSecondary, buildingMaterialB);
				nearBuilding1.add(nearBaseEdificio1b);

				Model nearBuildingBase1cMesh = loader
						.loadModel(Gdx.files.internal("mesh/nearBuildingBase1c.g3db"));
				RenderJob nearBaseEdificio1c = new RenderJob(nearBuildingBase1cMesh,
						RaceScreen.shaderSecondary, buildingMaterialB);
				nearBuilding1.add(nearBaseEdificio1c);

				Model nearBuildingBase1dMesh = loader
						.loadModel(Gdx.files.internal("mesh/nearBuildingBase1d.g3db"));
				RenderJob nearBaseEdificio1d = new RenderJob(nearBuildingBase1dMesh,
						RaceScreen.shaderSecondary, buildingMaterialB);
				nearBuilding1.add(nearBaseEdificio1d);
				// aggiungere tutto alla lista dei gruppi
				nearBaseGroups.add(nearBuilding1);
				nearBaseCategoryIndexes.get("ALL").add(nearBaseGroups.size() - 1);
				nearBaseCategoryIndexes.get("Montagna").add(nearBaseGroups.size() - 1);

				// parti vicine 2
				List<RenderJob> nearBuilding2 = new ArrayList<RenderJob>();
				Model nearBuildingBase2aMesh = loader
						.loadModel(Gdx.files.internal("mesh/nearBuildingBase2a.g3db"));
				RenderJob nearBaseEdificio2a = new RenderJob(nearBuildingBase2aMesh,
						RaceScreen.shaderSecondary, buildingMaterialB);
				nearBuilding2.add(nearBaseEdificio2a);

				Model nearBuildingBase2bMesh = loader
						.loadModel(Gdx.files.internal("mesh/nearBuildingBase2b.g3db"));
				RenderJob nearBaseEdificio2b = new RenderJob(nearBuildingBase2bMesh,
						RaceScreen.shaderSecondary, buildingMaterialB);
				nearBuilding2.add(nearBaseEdificio2b);

				Model nearBuildingBase2cMesh = loader
						.loadModel(Gdx.files.internal("mesh/nearBuildingBase2c.g3db"));
				RenderJob nearBaseEdificio2c = new RenderJob(nearBuildingBase2cMesh,
						RaceScreen.shaderSecondary, buildingMaterialB);
				nearBuilding2.add(nearBaseEdificio2c);
				// aggiungere tutto alla lista dei gruppi
				nearBaseGroups.add(nearBuilding2);
				nearBaseCategoryIndexes.get("ALL").add(nearBaseGroups.size() - 1);
				nearBaseCategoryIndexes.get("Montagna").add(nearBaseGroups.size() - 1);

				// nearBuilding Alt categories and hash maps
				nearBaseAltCategoryIndexes.put("ALL", new ArrayList<Integer>());
				nearBaseAltCategoryIndexes.put("Montagna", new ArrayList<Integer>());

				// Categoria Montagna

				// inserire parti vicine che ho caricato gli indici da usare nei
				// gruppi Alternativi

				// parti vicine alternativi 1
				List<RenderJob> nearBuildingAlt1 = new ArrayList<RenderJob>();
				// The alternate set keeps the same a to d layout as base group 1, using the "r"
				// files. It is stored in nearBaseAltGroups as its only group, index 0.
				Model nearBuildingBase1arMesh = loader
						.loadModel(Gdx.files.internal("mesh/nearBuildingBase1ar.g3db"));
				RenderJob nearBaseEdificio1ar = new RenderJob(nearBuildingBase1arMesh,
						RaceScreen.shaderSecondary, buildingMaterialB);
				nearBuildingAlt1.add(nearBaseEdificio1ar);

				Model nearBuildingBase1brMesh = loader
						.loadModel(Gdx.files.internal("mesh/nearBuildingBase1br.g3db"));
				RenderJob nearBaseEdificio1br = new RenderJob(nearBuildingBase1brMesh,
						RaceScreen.shaderSecondary, buildingMaterialB);
				nearBuildingAlt1.add(nearBaseEdificio1br);

				Model nearBuildingBase1crMesh = loader
						.loadModel(Gdx.files.internal("mesh/nearBuildingBase1cr.g3db"));
				RenderJob nearBaseEdificio1cr = new RenderJob(nearBuildingBase1crMesh,
						RaceScreen.shaderSecondary, buildingMaterialB);
				nearBuildingAlt1.add(nearBaseEdificio1cr);

				Model nearBuildingBase1drMesh = loader
						.loadModel(Gdx.files.internal("mesh/nearBuildingBase1dr.g3db"));
				RenderJob nearBaseEdificio1dr = new RenderJob(nearBuildingBase1drMesh,
						RaceScreen.shaderSecondary, buildingMaterialB);
				nearBuildingAlt1.add(nearBaseEdificio1dr);
				// aggiungere tutto alla lista dei gruppi
				nearBaseAltGroups.add(nearBuildingAlt1);
				nearBaseAltCategoryIndexes.get("ALL").add(nearBaseAltGroups.size() - 1);
				nearBaseAltCategoryIndexes.get("Montagna").add(nearBaseAltGroups.size() - 1);

				// nearFloor categories and hash maps
				nearFloorCategoryIndexes.put("ALL", new ArrayList<Integer>());
				nearFloorCategoryIndexes.put("Montagna", new ArrayList<Integer>());

				// Categoria Montagna

				// inserire parti vicine che ho caricato gli indici da usare nei
				// gruppi

				// parti vicine 1
				List<RenderJob> nearFloor1 = new ArrayList<RenderJob>();
				Model nearBuildingFloor1Mesh = loader.loadModel(Gdx.files
						.internal("mesh/nearBuildingFloor1.g3db"));
				RenderJob nearFloor1a = new RenderJob(nearBuildingFloor1Mesh,
						RaceScreen.shaderSecondary, buildingMaterialB);
				nearFloor1.add(nearFloor1a);
				// aggiungere tutto alla lista dei gruppi
				nearFloorGroups.add(nearFloor1);
				nearFloorCategoryIndexes.get("ALL").add(nearFloorGroups.size() - 1);
				nearFloorCategoryIndexes.get("Montagna").add(nearFloorGroups.size() - 1);

				// parti vicine 2
				List<RenderJob> nearFloor2 = new ArrayList<RenderJob>();
				Model nearBuildingFloor2Mesh = loader.loadModel(Gdx.files
						.internal("mesh/nearBuildingFloor2.g3db"));
				RenderJob nearFloor2a = new RenderJob(nearBuildingFloor2Mesh,
						RaceScreen.shaderSecondary, buildingMaterialB);
				nearFloor2.add(nearFloor2a);
				Model nearBuildingFloor2bMesh = loader.loadModel(Gdx.files
						.internal("mesh/nearBuildingFloor2b.g3db"));
				RenderJob nearFloor2b = new RenderJob(nearBuildingFloor2bMesh,
						RaceScreen.shaderSecondary, buildingMaterialB);
				nearFloor2.add(nearFloor2b);
				// aggiungere tutto alla lista dei gruppi
				nearFloorGroups.add(nearFloor2);
				nearFloorCategoryIndexes.get("ALL").add(nearFloorGroups.size() - 1);
				nearFloorCategoryIndexes.get("Montagna").add(nearFloorGroups.size() - 1);

				// parti vicine 3
				List<RenderJob> nearFloor3 = new ArrayList<RenderJob>();
				Model nearBuildingFloor3Mesh = loader.loadModel(Gdx.files
						.internal("mesh/nearBuildingFloor3.g3db"));
				RenderJob nearFloor3a = new RenderJob(nearBuildingFloor3Mesh,
						RaceScreen.shaderSecondary, buildingMaterialB);
				nearFloor3.add(nearFloor3a);
				// aggiungere tutto alla lista dei gruppi
				nearFloorGroups.add(nearFloor3);
				nearFloorCategoryIndexes.get("ALL").add(nearFloorGroups.size() - 1);
				nearFloorCategoryIndexes.get("Montagna").add(nearFloorGroups.size() - 1);

				// parti vicine 4
				List<RenderJob> nearFloor4 = new ArrayList<RenderJob>();
				Model nearBuildingFloor4Mesh = loader.loadModel(Gdx.files
						.internal("mesh/nearBuildingFloor4.g3db"));
				RenderJob nearFloor4a = new RenderJob(nearBuildingFloor4Mesh,
						RaceScreen.shaderSecondary, buildingMaterialB);
				nearFloor4.add(nearFloor4a);
				// aggiungere tutto alla lista dei gruppi
				nearFloorGroups.add(nearFloor4);
				nearFloorCategoryIndexes.get("ALL").add(nearFloorGroups.size() - 1);
				nearFloorCategoryIndexes.get("Montagna").add(nearFloorGroups.size() - 1);

				// parti vicine 5
				List<RenderJob> nearFloor5 = new ArrayList<RenderJob>();
				Model nearBuildingFloor5Mesh = loader.loadModel(Gdx.files
						.internal("mesh/nearBuildingFloor5.g3db"));
				RenderJob nearFloor5a = new RenderJob(nearBuildingFloor5Mesh,
						RaceScreen.shaderSecondary, buildingMaterialB);
				nearFloor5.add(nearFloor5a);
				// aggiungere tutto alla lista dei gruppi
				nearFloorGroups.add(nearFloor5);
				nearFloorCategoryIndexes.get("ALL").add(nearFloorGroups.size() - 1);
				nearFloorCategoryIndexes.get("Montagna").add(nearFloorGroups.size() - 1);

				// parti vicine 6
				List<RenderJob> nearFloor6 = new ArrayList<RenderJob>();
				Model nearBuildingFloor6Mesh = loader.loadModel(Gdx.files
						.internal("mesh/nearBuildingFloor6.g3db"));
				RenderJob nearFloor6a = new RenderJob(nearBuildingFloor6Mesh,
						RaceScreen.shaderSecondary, buildingMaterialB);
				nearFloor6.add(nearFloor6a);
				// aggiungere tutto alla lista dei gruppi
				nearFloorGroups.add(nearFloor6);
				nearFloorCategoryIndexes.get("ALL").add(nearFloorGroups.size() - 1);
				nearFloorCategoryIndexes.get("Montagna").add(nearFloorGroups.size() - 1);

				// partes cityWall categories and hash maps
				cityWallCategoryIndexes.put("ALL", new ArrayList<Integer>());
				cityWallCategoryIndexes.put("Montagna", new ArrayList<Integer>());

				// Categoria Montagna

				// inserire partelle che ho caricato gli indici da usare nei
				// gruppi
				Model cityWall1Mesh = loader.loadModel(Gdx.files
						.internal("mesh/cityWall1.g3db"));
				RenderJob cityWall1 = new RenderJob(cityWall1Mesh, RaceScreen.shaderPrimary,
						plantMaterialA);
				cityWallParts.add(cityWall1);

				cityWallCategoryIndexes.get("ALL").add(cityWallParts.size() - 1);
				cityWallCategoryIndexes.get("Montagna").add(cityWallParts.size() - 1);

				// cityWall start
				Model startCityWall1Mesh = loader.loadModel(Gdx.files
						.internal("mesh/startCityWall1.g3db"));
				RenderJob startCityWall1 = new RenderJob(startCityWall1Mesh, RaceScreen.shaderPrimary,
						plantMaterialA);
				cityWallStartParts.add(startCityWall1);

				// load meshes

				loadLampMeshes(loader);

				loadNearBuildings(loader);

				loadGalleriaMeshes(loader);

				loadEntranceMeshes(loader);

				loadBenchMeshes(loader);

				Model rampMesh = loader.loadModel(Gdx.files
						.internal("mesh/rampa1.g3db"));
				// The ramp mesh is added to rampModels here, between the bench loader and the
				// bridge loader.
				rampModels.add(rampMesh);

				loadBridgeMeshes(loader);

				loadFarObjects(loader);

				// Must come after skyboxTexture has been loaded above.
				skyboxMaterial = new Material();
				skyboxMaterial.set(TextureAttribute.createDiffuse(
					skyboxTexture));
				skyModel = com.pf.particle.batch.ParticleHelper.createRenderable(skyboxMesh.meshes.first(), skyboxMaterial, RaceScreen.shaderSecondary);

				// backdropMaterialA to C read backdropTextures positions 0 to 2 right after this call.
				// Fewer than three textures makes get throw an IndexOutOfBoundsException.
				loadSkyTextures();

				backdropMaterialA = new Material();
				backdropMaterialA.set(
					TextureAttribute.createDiffuse(backdropTextures.get(0)));
				backdropMaterialB = new Material();
				backdropMaterialB.set(
					TextureAttribute.createDiffuse(backdropTextures.get(1)));
				backdropMaterialC = new Material();
				backdropMaterialC.set(
					TextureAttribute.createDiffuse(backdropTextures.get(2)));

				// Runs after backdropMaterialA to C are assigned.
				createBackdrops();

				startModel = loader.loadModel(Gdx.files.internal("mesh/start.g3db"));

				// Car shares this loader and runs only on the reload path. The other path calls
				// Car.reloadShaders instead.
				Car.loadResources(loader);

				Material lightMaterial = new Material();
				lightMaterial.set(ColorAttribute.createReflection(new Color(1,
					0.9f, 0.1f, 1)));
				lightMaterial.set(NotDiscardShadowAttribute.create());
				// Reuses the sky mesh part but pairs it with occlusionRenderer. That renderer must
				// already be initialised, which the renderer block at the top of init ensures.
				lightInstance = com.pf.particle.batch.ParticleHelper.createRenderable(skyboxMesh.meshes.first(), lightMaterial, occlusionRenderer);

				com.pf.effects.ExplosionParticles.loadResources();
				com.pf.effects.BridgeEffect.loadMeshes(loader);
			} else {
				Car.reloadShaders();
			}
		}
	}

public final boolean update(float authoritative, SpeedProfile snapshotCam) {
    // advance each child first, sampled at its offset into the history
    for (TrackBuilder child : children) {
        // The slot is the history size minus the child's span (rangeEnd - rangeStart), plus that
        // span scaled by MathUtils.cosDeg of the offset difference, truncated by the int cast. For
        // example, 100 entries, a span of 20 and a factor of 0.5 give slot 90.
        int slot = (int) (frameHistory.size() - (child.rangeEnd - child.rangeStart)
                + (child.rangeEnd - child.rangeStart) * MathUtils.cosDeg(child.scrollOffset - scrollOffset));
        // Children always advance with 0 as the first argument and their own camera profile,
        // sampling the middle column (columnCount / 2, which is 38 by default).
        child.advance(0.0F, child.currentProfile, blendFrame(slot, columnCount / 2, 0.0F, 0.0F).y);
    }
    
    return advance(authoritative, snapshotCam, barOffset);
}

public  final void tick() {
    for (Car car : activeObjects)
        car.tick();
    for (Renderer effect : activeEffects)
        effect.tick();
}

public final void animateEffects(float alpha) {
    for (Renderer effect : activeEffects)
        effect.update(alpha);
}

public final void releaseResources(boolean shared) {
    ShadowRenderer.shaderMap.clear();
    if (cameraRig      != null) cameraRig.dispose();
    if (terrainShader   != null) terrainShader.dispose();
    if (terrainShadowShader     != null) terrainShadowShader.dispose();
    if (roadShader   != null) roadShader.dispose();
    if (roadShadowShader   != null) roadShadowShader.dispose();
    if (fastTerrainShader   != null) fastTerrainShader.dispose();
    if (oceanShader     != null) oceanShader.dispose();
    if (RaceAssets.raceTextureA    != null) RaceAssets.raceTextureA.dispose();
    if (RaceAssets.raceTextureB    != null) RaceAssets.raceTextureB.dispose();
    if (bgTexture             != null) bgTexture.dispose();
    if (shadowRenderer            != null) shadowRenderer.dispose();
    if (occlusionRenderer             != null) occlusionRenderer.dispose();
    if (shadowTextureA           != null) shadowTextureA.dispose();
    if (shadowTextureB           != null) shadowTextureB.dispose();
    if (shadowTextureC           != null) shadowTextureC.dispose();
    if (scatterTexture           != null) scatterTexture.dispose();
    if (occlusionTexture        != null) occlusionTexture.dispose();
    if (sceneTexture          != null) sceneTexture.dispose();
    if (previousSceneTexture           != null) previousSceneTexture.dispose();
    if (shadowTargetA        != null) shadowTargetA.dispose();
    shadowTargetA        = null;
    if (shadowTargetB           != null) shadowTargetB.dispose();
    shadowTargetB           = null;
    if (shadowTargetC        != null) shadowTargetC.dispose();
    shadowTargetC        = null;
    if (occlusionTarget        != null) occlusionTarget.dispose();
    occlusionTarget        = null;
    if (scatterTarget        != null) scatterTarget.dispose();
    scatterTarget        = null;
    if (blurTargetA != null) blurTargetA.dispose();
    blurTargetA = null;
    if (blurTargetB != null) blurTargetB.dispose();
    blurTargetB = null;
    if (blurTargetC   != null) blurTargetC.dispose();
    blurTargetC   = null;
    if (blurQuarterA    != null) blurQuarterA.dispose();
    blurQuarterA    = null;
    if (blurQuarterB    != null) blurQuarterB.dispose();
    blurQuarterB    = null;
    blurSource     = null;
    if (!shared) {
        groundTexture.dispose();
        for (Renderable segment : deckMeshes)  segment.meshPart.mesh.dispose();
        for (Renderable prop : groundMeshes)         prop.meshPart.mesh.dispose();
        for (Renderable slat : leftEdgeMeshes)     slat.meshPart.mesh.dispose();
        for (Renderable plank : rightEdgeMeshes)     plank.meshPart.mesh.dispose();
        for (RenderJob obs : obstacleEntries)
            obs.model.dispose();
        for (RenderJob wall : wallParts)
            wall.model.dispose();
        for (Model   bench : benchModels)
            bench.dispose();
        for (RenderJob crystal : bridgeParts)
            crystal.model.dispose();
        if (groundTexture       != null) groundTexture.dispose();
        if (cableTexture        != null) cableTexture.dispose();
        if (skyModel             != null) skyModel.meshPart.mesh.dispose();
        // backdropB and backdropC share this mesh (createBackdrops): it is disposed once.
        if (backdropA     != null) backdropA.meshPart.mesh.dispose();
        if (skyboxTexture        != null) skyboxTexture.dispose();
        if (plantTexture        != null) plantTexture.dispose();
        plantMaterialA   = null;
        plantMaterialB = null;
        // Any exception from this dispose is swallowed, including the one thrown when
        // lightInstance is null.
        try {
            lightInstance.meshPart.mesh.dispose();
        } catch (Exception ignored) {}
    }
}

public final void pause() {
    for (Car car : activeObjects)
        car.stopEngineSound();
}

public final void dispose() {
    releaseResources(false);
}

/**
 * Does nothing unless mirrored is set. When it is set, each deck mesh gets roadShadowShader
 * and each ground mesh gets terrainShadowShader.
 */
public final void resetTextures() {
    if (mirrored) {
        for (int i = 0; i < deckMeshes.size(); i++)
            deckMeshes.get(i).shader = roadShadowShader;
        for (int i = 0; i < groundMeshes.size(); i++)
            groundMeshes.get(i).shader = terrainShadowShader;
    }
}
}
