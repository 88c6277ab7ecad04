package com.pf.track;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g3d.c.a;
import com.badlogic.gdx.math.ae;
import com.badlogic.gdx.math.am;
import com.badlogic.gdx.math.an;
import com.pf.race.data.CarConfig;
import com.pf.effects.RenderJob;
import com.pf.particle.batch.ParticleHelper;
import com.pf.render.ElrRenderer;
import com.pf.render.ShaderInput;
import com.pf.render.TerrainRenderer;
import java.util.Random;

public final class TrackBuilder {
    public static com.badlogic.gdx.graphics.Texture cableTexture;
    public static com.badlogic.gdx.graphics.g3d.d_2 bridgeModelA;
    public static com.badlogic.gdx.graphics.g3d.d_2 bridgeModelB;
    public static com.badlogic.gdx.graphics.glutils.d fogShaderA;
    public static com.badlogic.gdx.graphics.glutils.d benchMesh;
    public static com.badlogic.gdx.graphics.glutils.d fogShaderC;
    public static com.badlogic.gdx.graphics.glutils.d fontD;
    static com.badlogic.gdx.graphics.g3d.d_2 bridgeModelD;
    public static com.badlogic.gdx.graphics.glutils.d fontE;
    public static com.badlogic.gdx.graphics.glutils.d blurSource;
    public static com.badlogic.gdx.graphics.glutils.d blurTargetA;
    public static com.badlogic.gdx.graphics.glutils.d blurTargetB;
    public static com.badlogic.gdx.graphics.glutils.d blurTargetC;
    public static com.badlogic.gdx.graphics.glutils.d blurQuarterA;
    public static com.badlogic.gdx.graphics.glutils.d blurQuarterB;
    static TerrainRenderer cameraRigB;
    public static com.badlogic.gdx.graphics.Texture groundTexture;
    public static float dampingFactor = 0.98f;
    public static java.util.List<RenderJob> effectSprites = new java.util.ArrayList<>();
    public static java.util.List<RenderJob> farDecks = new java.util.ArrayList<>();
    public static java.util.List<RenderJob> backPieces = new java.util.ArrayList<>();
    public static java.util.List<com.badlogic.gdx.graphics.g3d.e_2> benchModels = new java.util.ArrayList<>();
    public static java.util.List<java.util.List<RenderJob>> gateGroups = new java.util.ArrayList<>();
    public static java.util.List<RenderJob> cablePartsA = new java.util.ArrayList<>();
    public static java.util.List<java.util.List<RenderJob>> cablePartGroupsA = new java.util.ArrayList<>();
    public static java.util.List<RenderJob> nearBuildings = new java.util.ArrayList<>();
    public static java.util.List<java.util.List<RenderJob>> nearFloorGroups = new java.util.ArrayList<>();
    public static java.util.List<RenderJob> decorPieces = new java.util.ArrayList<>();
    public static java.util.Map<String, java.util.List<Integer>> colorIndexes = new java.util.HashMap<>();

    public static java.util.Map<String, java.util.List<Integer>> galleriaIndicesByTheme = new java.util.HashMap<>();
    public static java.util.Map<String, java.util.List<Integer>> entranceIndicesByTheme = new java.util.HashMap<>();
    public static java.util.Map<String, java.util.List<Integer>> benchIndicesByTheme = new java.util.HashMap<>();
    float[] leftOffsets;
    float[] rightOffsets;
    int leftSpan;
    int rightSpan;
    private float lateralSpeed;
    ElrRenderer camera2;
    private int segmentCount = 9;
    public int segmentLength = 40;
    public int columnCount = 76;
    public float deckWidth = 50;
    public float deckHeight = 30;
    public int laneWidth = 12;
    public int pillarCount = 2;
    public float scrollOffset = 0;
    private java.util.List<an[]> frameHistory = new java.util.ArrayList<>();
    private java.util.List<RouteSegmentData> bumps = new java.util.ArrayList<>();
    java.util.List<PhysicsBody> segments = new java.util.ArrayList<>();
    /**
     * The fixed seed 10 makes jitter and decor choices repeat from one run to the next. randomG is
     * unseeded.
     */
    private java.util.Random randomA = new java.util.Random(10);
    private java.util.Random decorRandom = new java.util.Random(10);
    public float alphaMax = 1.0f;
    private int depthB = 0;
    public CarConfig settings = new CarConfig();
    public java.util.List<Integer> idsC = new java.util.ArrayList<>();
    public java.util.List<Integer> fenceGroupIds = new java.util.ArrayList<>();
    public java.util.List<Integer> idsI = new java.util.ArrayList<>();
    public java.util.List<Integer> decorIds2 = new java.util.ArrayList<>();
    public java.util.List<Integer> idsM = new java.util.ArrayList<>();
    public java.util.List<Integer> benchIds = new java.util.ArrayList<>();
    int colorIndex = 0;
    /**
     * Each two-element array is indexed 0 for the left side and 1 for the right side.
     */
    int[] railGroup = new int[2];
    int[] railCount = new int[2];
    int[] fenceGroup = new int[2];
    int[] fenceRemaining = new int[2];
    int[] railMax = new int[2];
    int[] cursorA = new int[2];
    int[] cursorB = new int[2];
    int[] decorIndex = new int[2];
    int[] cursorC = new int[2];
    int[] railIndex = new int[2];

    public int seed = -1;
    public java.util.Random randomG = new Random();
    public int frameCount = 0;
    boolean flagA = false;
    boolean flagB = false;
    int cycleRow = 0;
    private int indexB = 0;
    private boolean flagC = true;
    private int lastIndexA = -1;
    private int lastIndexB = -1;
    private int boostTimer = 0;
    private int activeKey = 0;

    private void setSegmentCount(int segmentLength) {
        // segmentLength sets the size of every vertex array, so indices are rebuilt immediately
        // after it changes.
        this.segmentLength = segmentLength;
        buildIndices();
    }

    private static void loadBenchMeshes(a loader) {
        benchIndicesByTheme.put("ALL", new java.util.ArrayList<Integer>());
        benchIndicesByTheme.put("Montagna", new java.util.ArrayList<Integer>());

        // put replaces earlier lists, so after a second call the theme indices cover only the
        // models added then, while benchModels keeps its older entries.
        com.badlogic.gdx.graphics.g3d.e_2 model = loader.a(com.badlogic.gdx.g.e.b("mesh/panchina1.g3db"));
        benchModels.add(model);

        benchIndicesByTheme.get("ALL").add(benchModels.size() - 1);
        benchIndicesByTheme.get("Montagna").add(benchModels.size() - 1);
    }

    private float computeBumpOffset(int segmentIndex) {
        float offset = 0.0f;
        // When depthB is positive the method returns 0 without drawing from randomA, so the jitter
        // sequence depends on how many calls ran with depthB <= 0.
        if (this.depthB <= 0) {
            // The random jitter is alphaMax * [-0.5, 0.5) * deckWidth / 10, which is up to ±2.5
            // with the defaults.
            offset = this.alphaMax * (this.randomA.nextFloat() - 0.5f) * this.deckWidth / 10;
            for (RouteSegmentData bump : this.bumps) {
                float turnAmount = 0.0f;
                // A bump adds to the offset only within startIndex ± endIndex and only while turns
                // stays within ±length. Outside these limits it adds 0.
                if (segmentIndex >= bump.startIndex - bump.endIndex && segmentIndex <= bump.startIndex + bump.endIndex) {
                    if (bump.turns <= bump.length && bump.turns >= -bump.length) {
                        float halfCurvature = bump.curvature * 0.5F;
                        float turnFactor = ae.d((bump.turns * 90.0F) / bump.length);
                        turnAmount = (ae.d(((bump.startIndex - segmentIndex) * 90.0F) / bump.endIndex) + turnFactor) * halfCurvature;
                    }
                }
                offset = turnAmount + offset;
            }
        }
        return offset;
    }

    private static void loadEntranceMeshes(a loader) {
        entranceIndicesByTheme.put("ALL", new java.util.ArrayList<Integer>());
        entranceIndicesByTheme.put("Montagna", new java.util.ArrayList<Integer>());

        com.badlogic.gdx.graphics.g3d.e_2 model = loader.a(com.badlogic.gdx.g.e.b("mesh/inizioGalleria1.g3db"));
        RenderJob renderJob = new RenderJob(model, RaceScreen.frameMaterial, bridgeModelA);
        backPieces.add(renderJob);

        entranceIndicesByTheme.get("ALL").add(backPieces.size() - 1);
        entranceIndicesByTheme.get("Montagna").add(backPieces.size() - 1);
    }

    private void spawnMovingPiece(boolean left) {
        // At least 20 frames are required. The lookup 10 frames back needs only 10, so the extra
        // margin keeps this away from the start of the history.
        if (!this.settings.hasBrakeLights && this.frameHistory.size() > 19) {

            // While boostTimer runs, the side the car is moving toward is skipped: positive
            // lateralSpeed skips the right side and negative skips the left. At 0 neither side is
            // skipped.
            if ((this.boostTimer > 0 && this.lateralSpeed > 0.0f && !left) || (this.boostTimer > 0 && this.lateralSpeed < 0.0f && left)) {
                return;
            }

            // With the defaults, the left side takes the midpoint of columns 32 and 31.
            an frontInner = this.frameHistory.get(this.frameHistory.size() - 1)[left ? (this.columnCount - this.laneWidth) / 2 : (this.columnCount + this.laneWidth) / 2].a();
            an frontOuter = this.frameHistory.get(this.frameHistory.size() - 1)[left ? (this.columnCount - this.laneWidth - 1) / 2 : (this.columnCount + this.laneWidth + 1) / 2].a();
            an backInner = this.frameHistory.get(this.frameHistory.size() - 10)[left ? (this.columnCount - this.laneWidth) / 2 : (this.columnCount + this.laneWidth) / 2].a();
            an backOuter = this.frameHistory.get(this.frameHistory.size() - 10)[left ? (this.columnCount - this.laneWidth - 1) / 2 : (this.columnCount + this.laneWidth + 1) / 2].a();

            frontInner.b(frontOuter).a(0.5F);
            backInner.b(backOuter).a(0.5F);
            an backMid = backInner.a();
            backInner.c(frontInner);
            // Both angles are scaled by 180/π (57.295776).
            float yaw = 57.295776F * ae.a(backInner.a, backInner.c);
            float pitch = 57.295776F * ae.a(backInner.b, new am(backInner.a, backInner.c).b());
            PhysicsBody body = new PhysicsBody();
            body.key = this.activeKey;
            // 9 * 40 = 360 with the defaults.
            body.totalLength = this.segmentCount * this.segmentLength;
            // benchIds must not be empty, or nextInt(0) throws IllegalArgumentException.
            int benchIndex = benchIds.get(this.decorRandom.nextInt(benchIds.size()));

            body.model = ParticleHelper.createRenderable(benchModels.get(benchIndex).d.c(), bridgeModelD, RaceScreen.lampMaterial);
            body.model.j = new ShaderInput(new Color(0.85f, 0.85f, 1.0f, 1.0f));
            body.model.a.c().d(left ? frontInner : backMid).b(0, 1, 0, (left ? 180 : 0) + yaw).b(1, 0, 0, (left ? 1 : -1) * pitch).b(6, 8, 10);

            // These fields repeat the position, angles and scale used in the transform above, so
            // keep the two in step.
            body.velocity = left ? frontInner : backMid;
            body.tilt = (left ? 1 : -1) * pitch;
            body.heading = (left ? 180 : 0) + yaw;
            body.scale = new an(6, 8, 10);
            body.steps = 2;

            // Adds lock segments, so any other thread touching the list must synchronize on the
            // same object.
            synchronized (this.segments) {
                this.segments.add(body);
            }
        }
    }

    /**
     * Costruisce i vertici (xyz + uv) dei bordi sinistro e destro della pista.
     */
    private void buildRailVertices(int frameIndex) {
        int cursor;
        int leftPos;
        int rightPos;
        int nextStep;
        an edge;
        float angle;
        an center;
        int row;
        // Each side holds two vertices per row of 5 floats (xyz + uv). Rows 0..segmentLength give
        // (40 + 1) * 2 * 5 = 410 floats by default.
        this.leftOffsets = new float[(this.segmentLength + 1) * 2 * 5];
        this.rightOffsets = new float[(this.segmentLength + 1) * 2 * 5];
        leftPos = 0;
        rightPos = 0;
        int step;
        step = 0;
        row = 0;
        // row and step always advance together. frameHistory must hold at least frameIndex
        // entries, and frameIndex must be at least segmentLength + 1, or the lookups go out of
        // range.
        for (; step <= this.segmentLength; row++) {
            // indexB carries over between calls, so the V coordinate indexB / 185 continues from
            // one strip to the next and stays within 0..1.
            cursor = this.indexB;
            this.indexB = cursor + (flagC ? 1 : -1);
            if (this.indexB > 185) {
                this.indexB = -2;
                flagC = false;
            }
            if (this.indexB < 0) {
                this.indexB = 1;
                flagC = true;
            }
            center = this.frameHistory.get((frameIndex - this.segmentLength - 1) + step)[this.columnCount / 2];
            // Right after the span turns negative, when it was positive on the previous call, rows
            // 0..4 reuse the edge of row 5 (row + 5 - row).
            edge = this.frameHistory.get((frameIndex - this.segmentLength - 1) + row + ((row < 5 && this.lastIndexA > 0 && this.leftSpan < 0) ? 5 - row : 0))[0];
            angle = ae.a(center.c - edge.c, center.a - edge.a);
            cursor = leftPos + 1;
            // With a non-negative span, the outer vertex is pushed 20000 units out along the
            // center-to-edge angle and sits 90 below the edge. With a negative span it keeps the
            // edge x and z and is raised 300, or lowered 300 in rows 0..5 of the switch-over call.
            this.leftOffsets[leftPos] = edge.a + ((this.leftSpan < 0) ? 0.0F : -20000.0F * ae.b(angle));
            leftPos = cursor + 1;
            this.leftOffsets[cursor] = edge.b + (this.leftSpan < 0 ? ((row < 6 && this.lastIndexA > 0) ? -300 : 300) : -90);
            cursor = leftPos + 1;
            this.leftOffsets[leftPos] = edge.c + ((this.leftSpan < 0) ? 0.0F : -20000.0F * ae.a(angle));
            leftPos = cursor + 1;
            this.leftOffsets[cursor] = this.indexB / 185F;
            cursor = leftPos + 1;
            this.leftOffsets[leftPos] = 0.13183594F;
            leftPos = cursor + 1;
            this.leftOffsets[cursor] = edge.a;
            cursor = leftPos + 1;
            this.leftOffsets[leftPos] = edge.b;
            leftPos = cursor + 1;
            this.leftOffsets[cursor] = edge.c;
            cursor = leftPos + 1;
            this.leftOffsets[leftPos] = this.indexB / 185F;
            leftPos = cursor + 1;
            this.leftOffsets[cursor] = 0.2783203F;
            // The right side writes the edge vertex first and the outer vertex second, the reverse
            // of the left side, so both strips have the same winding.
            edge = this.frameHistory.get((frameIndex - this.segmentLength - 1) + row + ((row < 5 && this.lastIndexB > 0 && this.rightSpan < 0) ? 5 - row : 0))[this.columnCount];
            angle = ae.a(center.c - edge.c, center.a - edge.a);
            cursor = rightPos + 1;
            this.rightOffsets[rightPos] = edge.a;
            rightPos = cursor + 1;
            this.rightOffsets[cursor] = edge.b;
            cursor = rightPos + 1;
            this.rightOffsets[rightPos] = edge.c;
            rightPos = cursor + 1;
            this.rightOffsets[cursor] = this.indexB / 185F;
            cursor = rightPos + 1;
            this.rightOffsets[rightPos] = 0.2783203F;
            rightPos = cursor + 1;
            this.rightOffsets[cursor] = edge.a + ((this.rightSpan < 0) ? 0.0F : -20000.0F * ae.b(angle));
            cursor = rightPos + 1;
            this.rightOffsets[rightPos] = edge.b + (this.rightSpan < 0 ? ((row < 6 && this.lastIndexB > 0) ? -300 : 300) : -90);
            rightPos = cursor + 1;
            this.rightOffsets[cursor] = edge.c + ((this.rightSpan < 0) ? 0.0F : -20000.0F * ae.a(angle));
            cursor = rightPos + 1;
            this.rightOffsets[rightPos] = this.indexB / 185F;
            rightPos = cursor + 1;
            this.rightOffsets[cursor] = 0.13183594F;
            nextStep = step + 1;
            step = nextStep;
        }

        // These values are saved so the next call can detect a span that changed from positive to
        // negative.
        this.lastIndexA = this.leftSpan;
        this.lastIndexB = this.rightSpan;
    }

    private static void loadGalleriaMeshes(a loader) {
        galleriaIndicesByTheme.put("ALL", new java.util.ArrayList<Integer>());
        galleriaIndicesByTheme.put("Montagna", new java.util.ArrayList<Integer>());

        com.badlogic.gdx.graphics.g3d.e_2 remote = loader.a(com.badlogic.gdx.g.e.b("mesh/galleria1.g3db"));
        RenderJob renderJob = new RenderJob(remote, RaceScreen.galleriaMaterial, bridgeModelA);
        farDecks.add(renderJob);

        galleriaIndicesByTheme.get("ALL").add(farDecks.size() - 1);
        galleriaIndicesByTheme.get("Montagna").add(farDecks.size() - 1);

        com.badlogic.gdx.graphics.g3d.e_2 remote1 = loader.a(com.badlogic.gdx.g.e.b("mesh/galleria2.g3db"));
        RenderJob renderJob1 = new RenderJob(remote1, RaceScreen.galleriaMaterial, bridgeModelA);
        farDecks.add(renderJob1);

        galleriaIndicesByTheme.get("ALL").add(farDecks.size() - 1);
        galleriaIndicesByTheme.get("Montagna").add(farDecks.size() - 1);
    }

    private void emitSidePieces(boolean left) {
        if ((this.boostTimer > 0 && this.lateralSpeed > 0.0F && !left) || (this.boostTimer > 0 && this.lateralSpeed < 0.0F && left)
                || this.settings.hasBrakeLights) {
            return;
        }

        if ((left && !this.settings.offRoad) || (!left && !this.settings.boosting)) {
            int side = left ? 0 : 1;
            // A new gate starts only when none is in progress, with a 1-in-10 chance (nextInt(10)
            // returns 9).
            if (this.cursorA[side] == 0 && this.decorRandom.nextInt(10) > 8) {
                // idsC, decorIds2, fenceGroupIds and idsI must not be empty when their branch
                // runs, or nextInt(0) throws IllegalArgumentException.
                this.cursorC[side] = this.idsC.get(this.decorRandom.nextInt(this.idsC.size()));
                this.cursorA[side] = gateGroups.get(this.cursorC[side]).size();
            }
            // cursorB is a percentage chance of switching the decor piece. It is reset to 0 after
            // a switch, so no further switch happens until it is raised again.
            if (this.decorRandom.nextInt(100) < this.cursorB[side]) {
                this.decorIndex[side] = this.decorIds2.get(this.decorRandom.nextInt(this.decorIds2.size()));
                this.cursorB[side] = 0;
            }
            if (this.cursorA[side] > 0) {
                // The left side walks a gate group from first to last and the right side from last
                // to first, so the two sides mirror each other. The same holds for fence groups
                // below.
                int piece = left ? gateGroups.get(this.cursorC[side]).size() - this.cursorA[side] : this.cursorA[side] - 1;
                --this.cursorA[side];
                RenderJob gatePiece = gateGroups.get(this.cursorC[side]).get(piece);
                this.addDeckPiece(left, gatePiece.model.d.c(), gatePiece.material, gatePiece.shader, 0.0F, 0.0F, 0.0F,
                        new an(1.0F, 1.0F, 1.0F), 0.0F, 0);
            } else {
                RenderJob decorPiece = decorPieces.get(this.decorIndex[side]);
                this.addDeckPiece(left, decorPiece.model.d.c(), decorPiece.material, decorPiece.shader, 0.0F, 0.0F, 0.0F,
                        new an(1.0F, 1.0F, 1.0F), 0.0F, 0);
            }
        } else if ((!left || !this.settings.usesNitro) && (left || !this.settings.racing)) {
            int side = left ? 0 : 1;
            // The index is wrapped before use as well, in case railGroup now points at a shorter
            // group.
            if (this.railIndex[side] > this.railMax[side]
                    || this.railIndex[side] >= nearFloorGroups.get(this.railGroup[side]).size()) {
                this.railIndex[side] = 0;
            }

            if (this.fenceRemaining[side] <= 0) {
                this.fenceGroup[side] = fenceGroupIds.get(this.decorRandom.nextInt(fenceGroupIds.size()));
                this.fenceRemaining[side] = cablePartGroupsA.get(this.fenceGroup[side]).size();
            }

            RenderJob fencePiece = cablePartGroupsA.get(this.fenceGroup[side])
                    .get(!left ? this.fenceRemaining[side] - 1
                            : cablePartGroupsA.get(this.fenceGroup[side]).size() - this.fenceRemaining[side]);
            this.addDeckPiece(left, fencePiece.model.d.c(), fencePiece.material, fencePiece.shader, 0.0F, 0.0F, 0.0F,
                    new an(1.0F, 2.0F, 1.0F), 0.0F, 0);
            --this.fenceRemaining[side];

            // Floor levels stack at a height of 65 * (level * 1.5 + 2), which gives 130, 227.5 and
            // 325 for levels 0 to 2. The building goes on top at the next level.
            for (int level = 0; level < this.railCount[side]; ++level) {
                RenderJob floorPiece = nearFloorGroups.get(this.railGroup[side]).get(this.railIndex[side]);
                this.addDeckPiece(left, floorPiece.model.d.c(), floorPiece.material, floorPiece.shader, 0.0F, 0.0F, 0.0F,
                        new an(1.0F, 1.5F, 1.0F), 65.0F * ((float) level * 1.5F + 2.0F), 0);
            }

            int buildingIndex = this.idsI.get(this.decorRandom.nextInt(this.idsI.size()));
            RenderJob building = nearBuildings.get(buildingIndex);
            this.addDeckPiece(left, building.model.d.c(), building.material, building.shader, 0.0F, 0.0F, 0.0F,
                    new an(1.0F, 1.5F, 1.0F), 65.0F * ((float) this.railCount[side] * 1.5F + 2.0F), 0);
            ++this.railIndex[side];
            if (this.railIndex[side] > this.railMax[side]
                    || this.railIndex[side] >= nearFloorGroups.get(this.railGroup[side]).size()) {
                this.railIndex[side] = 0;
            }
        }
    }

    private void emitRowPiece(boolean left) {

        if (this.frameHistory.size() <= 5) {
            return;
        }

        // A lap value of -1 turns off that side.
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
        com.badlogic.gdx.graphics.h mesh = effectSprites.get(spriteIndex).model.d.c();
        com.badlogic.gdx.graphics.g3d.k material = effectSprites.get(spriteIndex).material;
        com.badlogic.gdx.graphics.g3d.d_2 shader = effectSprites.get(spriteIndex).shader;

        if (this.settings.hasBrakeLights) {
            // The deck changes once seed passes a threshold between 50 and 69, so the same deck
            // repeats for about 51 to 70 calls.
            if (this.seed > this.randomG.nextInt(20) + 50) {
                this.frameCount = this.randomG.nextInt(this.idsM.size());
                this.seed = 0;
            }

            ++this.seed;
            // idsM must not be empty. frameCount starts at 0, so the first call reads idsM.get(0)
            // before any draw.
            int deckIndex = this.idsM.get(this.frameCount);
            mesh = farDecks.get(deckIndex).model.d.c();
            material = farDecks.get(deckIndex).material;
            shader = farDecks.get(deckIndex).shader;
        }

        // Far decks are stretched by 1.35 on x.
        this.addDeckPiece(left, mesh, material, shader, 0, 0, 0, new an(this.settings.hasBrakeLights ? 1.35F : 1.0F, 1, 1), 0.0F, 0);
    }

    /**
     * Costruisce i vertici (xyz + uv) della griglia del terreno, saltando le colonne della corsia centrale.
     */
    private float[] buildGroundVertices(int frameIndex) {
        // Each row holds 67 vertices of 5 floats by default: 66 loop columns plus the lane-edge
        // column written twice. With segmentLength 40, columnCount 76 and laneWidth 12 that is 41
        // * 67 * 5 = 13735 floats.
        float[] vertices = new float[(this.segmentLength + 1) * (this.columnCount - this.laneWidth + 3) * 5];
        int offset = 0;
        // These are local copies, and the fields are not written back, so every call starts the
        // checker pattern from the same field state.
        boolean flagA = this.flagA;
        boolean flagB = this.flagB;
        int cycleRow = this.cycleRow;
        for (int row = 0; row <= this.segmentLength; row++) {
            boolean columnFlip = false;
            int columnCounter = 0;
            // Loop columns past the lane edge are shifted by laneWidth - 1. By default columns
            // 0..32 map to themselves and 33..65 map to 44..76, so source columns 33..43 are
            // skipped.
            for (int column = 0; column <= this.columnCount - this.laneWidth + 1; column++) {
                // la colonna sul bordo della corsia viene scritta due volte, una per lato
                offset = this.writeVertexAttributes(vertices,
                        column == this.columnCount / 2 - this.laneWidth / 2
                                ? this.writeVertexAttributes(vertices, offset, columnFlip, flagB, row, column, frameIndex)
                                : offset,
                        columnFlip, flagB, row,
                        column + (column > this.columnCount / 2 - this.laneWidth / 2 ? this.laneWidth - 1 : 0), frameIndex);
                // The toggle counts loop columns, not vertices, so the duplicated edge vertex does
                // not shift the pattern.
                columnCounter++;
                if (columnCounter == this.pillarCount) {
                    columnFlip = !columnFlip;
                    columnCounter = 0;
                }
            }
            // The row flag flips every pillarCount rows, just as columnFlip does for columns,
            // giving a checker of pillarCount by pillarCount cells.
            cycleRow++;
            if (cycleRow == this.pillarCount) {
                flagB = !flagB;
                cycleRow = 0;
            }
        }
        return vertices;
    }

    private void loadLampMeshes(a loader) {

        colorIndexes.put("ALL", new java.util.ArrayList<Integer>());
        colorIndexes.put("Montagna", new java.util.ArrayList<Integer>());

        com.badlogic.gdx.graphics.g3d.e_2 lampModel = loader.a(com.badlogic.gdx.g.e.b("mesh/lampione1.g3db"));
        RenderJob lampJob = new RenderJob(lampModel, RaceScreen.lampMaterial, bridgeModelD);
        cablePartsA.add(lampJob);

        colorIndexes.get("ALL").add(cablePartsA.size() - 1);
        colorIndexes.get("Montagna").add(cablePartsA.size() - 1);

        // colorIndex records the position of lampione1 in cablePartsA.
        this.colorIndex = cablePartsA.size() - 1;

        com.badlogic.gdx.graphics.g3d.e_2 lampModel2 = loader.a(com.badlogic.gdx.g.e.b("mesh/lampione2.g3db"));
        RenderJob lampJob2 = new RenderJob(lampModel2, RaceScreen.frameMaterial, bridgeModelA);
        cablePartsA.add(lampJob2);

        colorIndexes.get("ALL").add(cablePartsA.size() - 1);
        colorIndexes.get("Montagna").add(cablePartsA.size() - 1);
    }

    /**
     * Rilascia le risorse OpenGL.
     */
    public static void disposeModels() {
        // The null checks allow this to run even when a target was never created.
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
        if (fogShaderA != null) {
            fogShaderA.dispose();
        }
        if (benchMesh != null) {
            benchMesh.dispose();
        }
        if (fogShaderC != null) {
            fogShaderC.dispose();
        }
        if (fontD != null) {
            fontD.dispose();
        }
        if (fontE != null) {
            fontE.dispose();
        }
        // The fields are nulled before the init calls, so those calls start from empty fields.
        TrackBuilder.blurTargetA = null;
        TrackBuilder.blurTargetB = null;
        TrackBuilder.blurTargetC = null;
        blurQuarterA = null;
        blurQuarterB = null;
        blurSource = null;
        fogShaderA = null;
        benchMesh = null;
        fogShaderC = null;
        fontD = null;
        fontE = null;
        TrackBuilder.initBlurTargets();
        TrackBuilder.initRenderTargets();
    }
}
