package com.pf.track;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g3d.i;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.pf.race.data.CarConfig;
import com.pf.effects.Renderer;
import com.pf.render.ElrRenderer;
import com.pf.track.render.SceneRenderer;
import com.pf.render.ShaderInput;
import com.pf.particle.batch.ParticleHelper;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Builds and shifts the track grid (frameHistory rows of columnCount vertices) and the props, cars
 * and effects placed on it.
 */
public final class TrackBuilder {
    public static float dampingFactor = 0.98f;
    public static float decayFactor = 0.999f;
    public static float baseSpeed = 2f;
    public static float blurDivisor = 1.5f;
    public static int lodLevels = 10;
    public static Vector3 deckBoundsA = new Vector3();
    public static Vector3 deckBoundsB = new Vector3();
    public static Vector3 deckBoundsC = new Vector3();
    public static Vector3 deckBoundsD = new Vector3();
    static SceneRenderer sceneRenderer;
    ElrRenderer renderer;
    public static boolean locked = false;
    public static boolean reloadRequested = false;
    public static Texture groundTexture;
    public static com.badlogic.gdx.graphics.g3d.d_2 bridgeModelB;
    public static i skyModel;
    public static i anchorInstanceB;
    public static i backdropB, backdropC;
    public int segmentLength = 40;
    public int columnCount = 76;
    public int laneWidth = 12;
    public int cellSize = 32;
    public int ringDepth = 8;
    public int pillarCount = 2;
    public float scrollOffset = 0;
    public List<i> floatingObjects = new ArrayList<i>();
    private List<i> backProps = new ArrayList<i>();
    private List<i> anchorPositions = new ArrayList<i>();
    private List<i> cablePositions = new ArrayList<i>();
    private List<Vector3[]> frameHistory = new ArrayList<Vector3[]>();
    public List<Car> activeObjects = new ArrayList<Car>();
    List<PhysicsBody> segments = new ArrayList<PhysicsBody>();
    List<Renderer> activeEffects = new ArrayList<Renderer>();
    /**
     * Every generator starts from seed 10, so layouts repeat until reseed is called.
     */
    private Random randomA = new Random(10);
    private Random randomB = new Random(10);
    private Random randomB2 = new Random(10);
    private Random randomC = new Random(10);
    private Random decorRandom = new Random(10);
    private float lateralSpeed;
    private float startHeight;
    private int bendIndex;
    private List<TrackBuilder> children = new ArrayList<TrackBuilder>();
    public CarConfig settings = new CarConfig();

    public List<RaceState> effects = new ArrayList<RaceState>();

    public Random randomG = new Random();
    Random randomF = new Random(10);
    float offsetA = 0;
    float offsetB = 1.0f;
    Random randomI = new Random();
    /**
     * glowPhase starts somewhere in [0, 15) and is never reseeded.
     */
    float glowPhase = 15.0f * randomI.nextFloat();
    public int frameCounter = 0;
    private int boostTimer = 0;

    public final float sampleHeightAt(Vector3 position, int rowIndex,
                                      int rowRadius, int colRadius) {
        // find closest road vertices
        Vector3 vertA = null, vertB = null, vertC = null;
        float minDist = Float.MAX_VALUE;

        int rowStart = rowIndex - rowRadius;
        // Rows start at 1 and end one short of the last row, because the loop also reads row - 1
        // and row + 1.
        if (rowStart <= 0) {
            rowStart = 1;
        }

        int rowEnd = rowIndex + rowRadius;
        if (rowEnd > frameHistory.size() - 1) {
            rowEnd = frameHistory.size() - 1;
        }

        // The column window is centred on columnCount / 2. With 76 columns and colRadius 4 it
        // covers columns 34 to 42, and the loop then visits 34 to 41.
        int colStart = columnCount / 2 - colRadius;
        // Columns are kept at 1 or more and below columnCount - 1, so col - 1 and col + 1 stay
        // inside the array.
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
        // An empty window is widened by one so that at least one row is searched.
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

        // For rowIndex 10 and rowRadius 3 the window is 7 to 13, and rows 7 to 12 are visited.
        for (int row = rowStart; row < rowEnd; row++) {
            Vector3 avertices[] = frameHistory.get(row);
            for (int col = colStart; col < colEnd; col++) {
                Vector3 vertD = avertices[col];
                float dist = new Vector2(position.x, position.z).b(new Vector2(vertD.x,
                        vertD.z)).c();
                if (dist < minDist) {
                    minDist = dist;
                    vertA = vertD;
                    int dy;
                    // The second vertex is the row neighbour (above or below) nearer the point.
                    // The third is that row's left or right column neighbour, whichever is nearer.
                    if (new Vector2(position.x, position.z).b(new Vector2(
                            frameHistory.get(row + 1)[col].x, frameHistory.get(row + 1)[col].z)).c() < new Vector2(
                            position.x, position.z).b(new Vector2(frameHistory
                            .get(row - 1)[col].x, frameHistory.get(row - 1)[col].z))
                            .c()) {
                        dy = 1;
                    } else {
                        dy = -1;
                    }

                    vertB = frameHistory.get(row + dy)[col];
                    vertC = new Vector2(position.x, position.z).b(new Vector2(
                            frameHistory.get(row + dy)[col - 1].x,
                            frameHistory.get(row + dy)[col - 1].z))
                            .c() < new Vector2(position.x, position.z)
                            .b(new Vector2(frameHistory.get(row + dy)[col + 1].x,
                                    frameHistory.get(row + dy)[col + 1].z))
                            .c() ? frameHistory.get(row + dy)[col - 1] : frameHistory
                            .get(row + dy)[col + 1];
                }
            }

        }

        // When no candidate vertex was found, vertA stays null and the arithmetic throws; an
        // out-of-range neighbour index throws too. Either way the catch hands back position.y
        // unchanged.
        try {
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

    /**
     * Row i is clamped into frameHistory. The neighbour row follows the sign of dx and the
     * neighbour column follows the sign of dy; past an edge the centre vertex is used in its
     * place.
     */
    public final Vector3 blendFrame(int i, int j, float dx, float dy) {
        if (i < 0) {
            i = 0;
        }
        if (i >= frameHistory.size()) {
            i = frameHistory.size() - 1;
        }
        if (j < 0) {
            i = 0;
        }
        if (j >= columnCount) {
            i = columnCount - 1;
        }

        Vector3 ncTranslationCenter = frameHistory.get(i)[j];
        Vector3 X = i + (dx < 0 ? -1 : 1) >= 0 && i + (dx < 0 ? -1 : 1) < frameHistory.size() ? frameHistory
                .get(i + (dx < 0 ? -1 : 1))[j] : frameHistory.get(i)[j];
        Vector3 Y = j + (dy < 0 ? -1 : 1) >= 0 && j + (dy < 0 ? -1 : 1) < columnCount ?
                frameHistory.get(i)[j + (dy < 0 ? -1 : 1)] : frameHistory.get(i)[j];

        return ncTranslationCenter.a().a(cellSize - Math.abs(dy)).
                b(Y.a().a(Math.abs(dy))).a(
                        1.0f / cellSize)
                .b(ncTranslationCenter.a().a(
                        cellSize - Math.abs(dx)).b(
                        X.a().a(Math.abs(dx))).a(
                        1.0f / cellSize)).a(.5f);
    }


    public final Vector3 findClosestFrame(Vector3 position, int startI, int endI) {
        Vector3 gridPos = new Vector3(0, 0, 0);
        if (startI < 0) {
            startI = 0;
        }
        // If the clamped range is empty, the search falls back to the 100 rows before endI.
        if (endI > frameHistory.size()) {
            endI = frameHistory.size();
        }
        if (endI <= startI) {
            startI = endI - 100;
        }

        float min = Float.MAX_VALUE;
        // The search starts at the middle row and steps outward both ways. With startI 0 and endI
        // 100 it checks rows 50 up to 99 and 50 down to 1.
        for (int i = 0; i < (endI - startI) / 2; i++) {
            // Only the lane columns plus one on each side are checked: with 76 columns and
            // laneWidth 12 that is 31 to 45.
            for (int j = (columnCount - laneWidth) / 2 - 1; j <= (columnCount + laneWidth) / 2 + 1; j++) {
                Vector3 segVec = frameHistory.get((startI + endI) / 2 + i)[j];
                float dist = new Vector2(segVec.x, segVec.z).b(new Vector2(position.x, position.z)).c();

                if (min > dist) {
                    min = dist;
                    gridPos.a((startI + endI) / 2 + i, j, dist);

                    // The search returns early once dist is below 2 * cellSize * cellSize, which
                    // is 2048 for cellSize 32. If nothing is found, gridPos stays (0, 0, 0).
                    if (dist < cellSize * 2 * cellSize) {
                        return gridPos;
                    }
                }
                segVec = frameHistory.get((startI + endI) / 2 - i)[j];
                dist = new Vector2(segVec.x, segVec.z).b(new Vector2(position.x, position.z)).c();

                if (min > dist) {
                    min = dist;
                    gridPos.a((startI + endI) / 2 - i, j, dist);

                    if (dist < cellSize * 2 * cellSize) {
                        return gridPos;
                    }
                }
            }
        }
        return gridPos;
    }

    public final void spawnBoats() {
        // Only mode 0 places the five parked cars.
        if (settings.session.mode == 0) {
            for (int rowIndex = 0; rowIndex < 5; rowIndex++) {



                // With segmentLength 40 the rows are 50, 54, 58, 62 and 66. Even entries use
                // column offset 40 and odd entries use 36 (with 76 columns and laneWidth 12).
                int row = segmentLength + (10) + (rowIndex / 2) * 8 + (rowIndex % 2 * 4);
                int colIndex = rowIndex % 2;

                int offset = (columnCount - laneWidth) / 2 + (colIndex == 1 ? laneWidth / 2 - 2 : laneWidth / 2 + 2);
                // Rows row - 3 and row - 4 are read, so frameHistory must hold at least row rows.
                Vector3 center = frameHistory.get(row - 1)[offset].a();
                Vector3 prev = frameHistory.get(row - 3)[offset].a();
                Vector3 prevA = frameHistory.get(row - 4)[offset].a();

                prev.c(center);
                prevA.c(center);

                // 57.295776 is 180/π, so the angles come out in degrees. The pitch is the average
                // of the pitches taken from two rows back.
                float yaw = MathUtils.a(prev.x, prev.z) * 57.295776f;
                float pitch = MathUtils.a(prev.y, new Vector2(prev.x, prev.z).b()) * 57.295776f;
                float pitchA = MathUtils.a(prevA.y, new Vector2(prevA.x, prevA.z).b()) * 57.295776f;
                float pitchT = (pitch + pitchA) / 2;
                PhysicsBody object = new PhysicsBody();
                object.row = row;
                object.updateKey = activeKey;
                Car obj = new Car(new Random().nextInt(Car.models.size()), true, true, false);

                obj.color = Car.colors[new Random().nextInt(Car.colors.length)];
                obj.scale = 1.37f;
                obj.speed = 0;
                obj.row = row;
                object.model = obj.bodyInstance;
                obj.steerAngle = yaw + 90;
                obj.finished = true;
                // Each car is jittered by up to ±1.5 sideways and lifted 4.5 above the road
                // vertex.
                obj.setTransform(center.b((new Random().nextFloat() - 0.5f) * 3, 4.5f, (new Random().nextFloat() - 0.5f) * 3), new Vector3(obj.steerAngle, pitchT, 0));


                object.steps = 2;
                object.userData = obj;
                object.translateMesh = true;
                synchronized (segments) {
                    segments.add(object);
                }

                activeObjects.add(obj);
            }
        }
    }

    public final void setWindTarget(float height, float intensity) {
        // A height of 140 gives 15 and a height of 220 gives 0; heights above 220 make the timer
        // negative.
        boostTimer = (int) (15 * (220 - height) / 80f);
        bendIndex = 1;
        lateralSpeed = height;
        startHeight = intensity;
    }

    private int activeKey = 0;

    private Map<Integer, Vector3> anchors2 = new HashMap<Integer, Vector3>();

    public final void updateSimulation(float dx, float dy, float dz) {

        // wait until no other thread is reading the track
        while (locked) {
            try {
                Thread.sleep(2);
            } catch (Exception e) {
            }
        }
        reloadRequested = true;

        // Each shift gets a new key. Only the entries for the latest two keys are kept in
        // anchors2.
        activeKey++;
        if (activeKey > 2 && anchors2.containsKey(activeKey - 2)) {
            anchors2.remove(activeKey - 2);
        }
        // 3D positions receive (dx, dz, dy), so dz lands on the y component. 2D points and
        // waypoints receive (dx, dy).
        anchors2.put(activeKey, new Vector3(dx, dz, dy));
        for (PhysicsBody object : segments) {
            // Car bodies are skipped here because the activeObjects loop below moves them. A body
            // that already carries this key has been shifted once and is not moved again.
            if (object.userData instanceof Car || object.updateKey == activeKey)
                continue;
            if (object.translateMesh) {
                ParticleHelper.translateMeshPosition(object.model.b, dx, dz, dy);
                ShaderInput shaderData = (ShaderInput) object.model.j;
                if (shaderData != null && null != shaderData.boundingBox)
                    shaderData.boundingBox.translate(dx, dz, dy);
            } else {
                object.model.a.c()
                        .d(object.velocity
                                .b(dx, dz,
                                        dy)).b(0, 1,
                                0, object.yaw).b(1, 0, 0,
                                object.pitch).b(
                                object.scale.x,
                                object.scale.y,
                                object.scale.z);
                if (object.target != null) {
                    object.model.a.b(object.target.x,
                            object.target.y,
                            object.target.z, object.radius);
                }
            }
            object.updateKey = activeKey;
        }

        Vector3 origin = new Vector3(dx, dz, dy);
        for (Renderer effect : activeEffects) {
            effect.setTransform(origin);
        }

        for (Car obj : activeObjects) {
            obj.setTransform(obj.getPosition().b(
                            dx, dz, dy),
                    obj.rotation);
            obj.waypoint.b(dx, dy);
            obj.nextWaypoint.b(dx, dy);
        }

        for (TrackBuilder anchor : children) {
            // Children get the arguments in the original order, so they apply the same swap
            // themselves.
            anchor.updateSimulation(dx, dy, dz);
        }

        for (i instance : floatingObjects) {
            ParticleHelper.translateMeshPosition(instance.b, dx, dz, dy);
            ShaderInput shaderData = (ShaderInput) instance.j;
            if (shaderData != null && null != shaderData.boundingBox)
                shaderData.boundingBox.translate(dx, dz, dy);
        }
        for (i instance : backProps) {
            ParticleHelper.translateMeshPosition(instance.b, dx, dz, dy);
            ShaderInput shaderData = (ShaderInput) instance.j;
            if (shaderData != null && null != shaderData.boundingBox)
                shaderData.boundingBox.translate(dx, dz, dy);
        }
        // Anchors and cables only have their mesh moved; no bounding box is shifted for them.
        for (i instance : anchorPositions) {
            ParticleHelper.translateMeshPosition(instance.b, dx, dz, dy);
        }
        for (i instance : cablePositions) {
            ParticleHelper.translateMeshPosition(instance.b, dx, dz, dy);
        }
        for (Vector3[] positions : frameHistory) {
            for (Vector3 pos : positions) {
                pos.b(dx, dz, dy);
            }
        }
        for (RaceState raceState : effects) {
            for (Vector2 pos2 : raceState.points) {
                pos2.b(dx, dy);
            }
        }

        frameCounter = 0;

        deckBoundsA.b(dx, dz, dy);
        deckBoundsB.b(dx, dz, dy);
        deckBoundsC.b(dx, dz, dy);
        deckBoundsD.b(dx, dz, dy);
        // scrollOffset totals every dz applied so far.
        scrollOffset += dz;

        reloadRequested = false;
    }

    public final void updateSprites(float dt, boolean lowLOD) {
        // Car bodies are copied out first, so each update runs outside the lock. Each body's row
        // is replaced by the value update returns.
        List<PhysicsBody> visibleCars = new ArrayList<PhysicsBody>();
        synchronized (activeObjects)
        {
            for (PhysicsBody object : segments) {
                if (object.userData instanceof Car)
                    visibleCars.add(object);
            }
        }
        for (PhysicsBody obj : visibleCars) {
            obj.row = ((Car) obj.userData).update(this, dt, lowLOD);
        }

    }

    public final void setGridColumns(int columns) {
        columnCount = columns;
        // The indices depend on columnCount, so they are rebuilt on every change.
        buildIndices();
    }

    /**
     * All seeded generators share the one seed. randomI is left alone, so glowPhase keeps drifting
     * differently on each run.
     */
    public final void reseed(long seed) {
        randomA = new Random(seed);
        randomB = new Random(seed);
        decorRandom = new Random(seed);
        randomB2 = new Random(seed);
        randomC = new Random(seed);
        randomF = new Random(seed);
        randomG = new Random(seed);
    }

    public final void loadBridgeMeshes(com.badlogic.gdx.graphics.a camera) {

        skyModel.a.c();
        offsetA += .2f * offsetB;
        // offsetA wraps back into 0 to 360.
        if (offsetA > 360) {
            offsetA -= 360;
        }
        skyModel.a.d(camera.a);
        skyModel.a.a(1250 * cellSize);
        // The sky is placed even when no car exists. The steer-driven props wait for one.
        if (null == RaceScreen.car)
            return;
        anchorInstanceB.a.c().d(camera.a.a()
                        .b(0, -5500f, 0))
                .b(new Vector3(0, 1, 0), RaceScreen.car.steerAngle / 30f)
                .b(680 * cellSize, 12600f, 680 * cellSize);

        backdropB.a.c();
        backdropB.a.d(camera.a.a()
                .b(0, -5500f, 0));
        backdropB.a.b(710 * cellSize, 710 * cellSize);


        // glowPhase grows by less than 0.02 per call, on top of the steer angle divided by 12.
        glowPhase += .02f * randomI.nextFloat();
        backdropC.a.c().d(camera.a.a()
                        .b(0, -3500f, 0))
                .b(new Vector3(0, 1, 0), RaceScreen.car.steerAngle / 12 + glowPhase)
                .b(750 * cellSize, 20600f, 750 * cellSize);
    }

    public final void render(com.badlogic.gdx.graphics.g3d.c_2 ambientLight) {
        // The second argument is always null on this path.
        render(ambientLight, null);
    }
}
