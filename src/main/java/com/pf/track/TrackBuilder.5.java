package com.pf.track;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g3d.c.a;
import com.badlogic.gdx.math.an;
import com.pf.effects.BridgeEffect;
import com.pf.effects.Renderer;
import com.pf.particle.batch.ParticleHelper;
import com.pf.race.data.CarConfig;
import com.pf.render.ElrRenderer;
import com.pf.render.RoadRenderer;
import com.pf.render.ShaderInput;
import com.pf.render.ShadowRenderer;
import com.pf.effects.RenderJob;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public final class TrackBuilder {

    public static float dampingFactor = 0.98f;
    public static float decayFactor = 0.999f;

    public static float baseSpeed = 2f;
    public static float blurDivisor = 1.5f;

	public static int lodLevels = 10;
	public static List<List<RenderJob>> farObjectGroups = new ArrayList<List<RenderJob>>();
	public static List<RenderJob> nearBuildings = new ArrayList<RenderJob>();
	public static List<Texture> grassTextures = new ArrayList<Texture>();
	public static Map<String, List<Integer>> farGroupIndex = new HashMap<String, List<Integer>>();
	public static Map<String, List<Integer>> nearGroupIndex = new HashMap<String, List<Integer>>();

    private static void loadFarObjects(a assets) {
        farGroupIndex.put("ALL", new ArrayList<Integer>());
        farGroupIndex.put("Deserto", new ArrayList<Integer>());

        List<RenderJob> jobs = new ArrayList<RenderJob>();

        com.badlogic.gdx.graphics.g3d.e_2 obj0 = assets.a(com.badlogic.gdx.g.e.b("mesh/farObj1a.g3db"));
        jobs.add(new RenderJob(obj0, RaceScreen.defaultMaterial, bridgeModelD, 1.0f, new an(6, 20, 11)));
        com.badlogic.gdx.graphics.g3d.e_2 obj1 = assets.a(com.badlogic.gdx.g.e.b("mesh/farObj1b.g3db"));
        jobs.add(new RenderJob(obj1, RaceScreen.defaultMaterial, bridgeModelD, 1.0f, new an(6, 20, 11)));
        com.badlogic.gdx.graphics.g3d.e_2 obj2 = assets.a(com.badlogic.gdx.g.e.b("mesh/farObj1c.g3db"));
        jobs.add(new RenderJob(obj2, RaceScreen.defaultMaterial, bridgeModelD, 1.0f, new an(6, 20, 11)));
        
        farObjectGroups.add(jobs);
        farGroupIndex.get("ALL").add(farObjectGroups.size() - 1);
        farGroupIndex.get("Deserto").add(farObjectGroups.size() - 1);

        // the second group keeps filling the same list
        com.badlogic.gdx.graphics.g3d.e_2 obj3 = assets.a(com.badlogic.gdx.g.e.b("mesh/farObj2a.g3db"));
        jobs.add(new RenderJob(obj3, RaceScreen.defaultMaterial, bridgeModelD, 1.0f, new an(6, 20, 11)));
        com.badlogic.gdx.graphics.g3d.e_2 obj4 = assets.a(com.badlogic.gdx.g.e.b("mesh/farObj2b.g3db"));
        jobs.add(new RenderJob(obj4, RaceScreen.defaultMaterial, bridgeModelD, 1.0f, new an(6, 20, 11)));
        com.badlogic.gdx.graphics.g3d.e_2 obj5 = assets.a(com.badlogic.gdx.g.e.b("mesh/farObj2c.g3db"));
        jobs.add(new RenderJob(obj5, RaceScreen.defaultMaterial, bridgeModelD, 1.0f, new an(6, 20, 11)));

        farObjectGroups.add(jobs);
        farGroupIndex.get("ALL").add(farObjectGroups.size() - 1);
        farGroupIndex.get("Deserto").add(farObjectGroups.size() - 1);

	}

    public static com.badlogic.gdx.graphics.g3d.d_2 carMaterials;
    public static com.badlogic.gdx.graphics.g3d.e_2 pillarModel;

    public static com.badlogic.gdx.graphics.g3d.d_2 bridgeModelC;
    static com.badlogic.gdx.graphics.g3d.d_2 bridgeModelD;

	private void spawnDecor(boolean left) {
		// The method returns unless nextInt(100) lands on 96 to 99, a 4% chance.
		if (decorRandom.nextInt(100) < 96)
			return;

		// The count ranges from 0 to 5, so a spawn can place nothing.
		int count = decorRandom.nextInt(6);
		// coinIds must be non-empty, otherwise nextInt(0) throws. Each id indexes farObjectGroups.
		int paletteId = coinIds.get(decorRandom.nextInt(coinIds.size()));

		float baseX = decorRandom.nextFloat() * 10 - 5;
		
		// The edge column lies 4 columns outside the lane border: 28 on the left and 48 on the
		// right with the defaults.
		an edge = frameHistory.get(frameHistory.size() - 1)[left ? (columnCount - laneWidth)/2 - 4 : (columnCount + laneWidth)/2 + 4];
		
		
		float shrink = 1.0f;

		float fixedY = -141.75f;
		// With the defaults this is 76 * 2 - 141.75 = 10.25.
		float fixedZ = columnCount * 2 +fixedY;
		
		float segmentOffset = edge.a().b  - 
							 frameHistory.get(frameHistory.size() - 1)[left ? (columnCount - laneWidth)/2 : (columnCount + laneWidth)/2].a().b;

		// A positive sector value keeps the offset. Otherwise it is pushed outward by colorPhase *
		// 15.
		if ((left && settings.bestSector > 0) || (!left && settings.lastSector > 0)) {

		} else {
			segmentOffset = segmentOffset + (left ? -1 : 1) * (colorPhase * 15);
		}

		for (int j = 0; j < count; j++) {
			if (decorRandom.nextInt(10) > 8) {
				// One time in 10 an extra factor of 0.93 to 1.0 applies, on top of the fixed 0.92,
				// so sizes shrink at least geometrically (0.92^3 ≈ 0.78 by the third piece).
				shrink *= (0.93f + decorRandom.nextFloat() * 0.07f);
			}
			shrink *= 0.92f;
			baseX += decorRandom.nextFloat() * 7.0f;
			segmentOffset += (decorRandom.nextFloat() - 0.5f) * 18;

			RenderJob prefab = farObjectGroups.get(paletteId).get(decorRandom.nextInt(farObjectGroups.get(paletteId).size()));

			// 283.5 * 6 = 1701 on either side. Pieces sit 260 apart, each with up to ±9 of jitter.
			addDeckPiece(left, prefab.model.d.c(), prefab.material, prefab.shader, baseX, (left ? -1 : 1) * 283.5f * 6,
					fixedZ, new an(prefab.transform.a * (15 * shrink), prefab.transform.b * (12 * shrink),
							prefab.transform.c * (7 * shrink)),

					j * 260 + segmentOffset, 0);
		}
	}

	public static int colorStep = 1;
    com.badlogic.gdx.graphics.g3d.e_2 currentInstance;

    ElrRenderer camera2;
    private int segmentCount = 9;
    public int segmentLength = 40;
    public int columnCount = 76;
    public int laneWidth = 12;
    public int flatZoneWidth = 32;
    public int pillarCount = 2;

    private short[] deckIndicesA = new short[(0 + segmentLength) * (columnCount - 1) * 2 * 3];
    private short[] deckIndicesB = new short[(0 + segmentLength) * (columnCount - 1) * 2 * 3];
    private short[] edgeIndices = new short[segmentLength * 2 * 6];
    private List<an[]> frameHistory = new ArrayList<an[]>();
    private List<SegmentType> colors = new ArrayList<SegmentType>();
    public List<Car> activeObjects = new ArrayList<Car>();
    float angle = 0, cameraNear = 50000, maxDistance = 50000;
    List<PhysicsBody> segments = new ArrayList<PhysicsBody>();
    List<Renderer> activeEffects = new ArrayList<Renderer>();

    /**
     * The fixed seeds make every instance produce the same texture and decor sequences.
     */
    private Random randomA = new Random(10), randomB2 = new Random(10), decorRandom = new Random(10);
    public static com.badlogic.gdx.graphics.g3d.i carRenderable, frontRenderable, rearRenderable;

    private int texVariant = 0, texCounter = 0, bandIndex = 0;
    int bandRow = 0;

    boolean offsetFlag = false, stripeFlag = false;
    int pillarCounter = 0;

    public static com.badlogic.gdx.graphics.g3d.d_2 carShaderFront;
    public static Texture groundTexture;
    public static boolean mirrored;
    public CarConfig settings = new CarConfig();
    public List<RaceState> effects = new ArrayList<RaceState>();
    public List<Integer> coinIds = new ArrayList<Integer>();
    public float colorPhase = 0;
    public int activeIndex = 0;

    static RoadRenderer batchRendererB;
	public static com.badlogic.gdx.graphics.g3d.d_2 carShaderRear;

	private void createMaterials() {
        

        // currentInstance must be set before this runs.
        carRenderable = ParticleHelper.createRenderable(currentInstance.d.c(), carMaterials, RaceScreen.defaultEnvironment);

        frontRenderable = ParticleHelper.createRenderable(currentInstance.d.c(), carShaderFront, RaceScreen.defaultEnvironment);
        rearRenderable = ParticleHelper.createRenderable(currentInstance.d.c(), carShaderRear, RaceScreen.defaultEnvironment);

    }

	private static void loadNearBuildings(a assets) {
        nearGroupIndex.put("ALL", new ArrayList<Integer>());
        nearGroupIndex.put("Montagna", new ArrayList<Integer>());

        com.badlogic.gdx.graphics.g3d.e_2 roofMesh = assets.a(com.badlogic.gdx.g.e.b("mesh/nearBuildingRoof1.g3db"));
        RenderJob roof = new RenderJob(roofMesh, RaceScreen.defaultMaterial, bridgeModelC);
        nearBuildings.add(roof);

        nearGroupIndex.get("ALL").add(nearBuildings.size() - 1);
        nearGroupIndex.get("Montagna").add(nearBuildings.size() - 1);
    }


    private static void loadSkyTextures() {
        Texture tex = new Texture(com.badlogic.gdx.g.e.b("data/sky1.png"));
        tex.b(com.badlogic.gdx.graphics.r.Linear, com.badlogic.gdx.graphics.r.Linear);
        grassTextures.add(tex);

        Texture tex2 = new Texture(com.badlogic.gdx.g.e.b("data/sky2.png"));
        tex2.b(com.badlogic.gdx.graphics.r.Linear, com.badlogic.gdx.graphics.r.Linear);
        grassTextures.add(tex2);

        Texture tex3 = new Texture(com.badlogic.gdx.g.e.b("data/cloud1.png"));
        tex3.b(com.badlogic.gdx.graphics.r.Linear, com.badlogic.gdx.graphics.r.Linear);
        grassTextures.add(tex3);
    } 

	private float[] buildVertices(int rowsPassed) {

        int iteratorA = 0;
	// Each vertex takes 9 floats: 3 position, 2 packed coordinates, then two pairs of surfaceCoord
	// and band coordinate. With the defaults this is 41 * 13 * 9 = 4797 floats.
	float[] verticesB = new float[((this.segmentLength + 1) * ((this.laneWidth + 1) * 9))];
        boolean offsetBool = this.offsetFlag;
        boolean stripeBool = this.stripeFlag;
        int pillarCycle = this.pillarCounter;

        
        for (int row = 0; row <= this.segmentLength; row = (row + 1)) { 
            for (int col = 0; col <= this.laneWidth; col = (col + 1)) {
                int currentPillarIdx = ((this.columnCount / 2) + col) - (this.laneWidth / 2);
                // Rows read run from rowsPassed - segmentLength - 1 up to rowsPassed - 1, so
                // rowsPassed must be at least segmentLength + 1 and frameHistory must hold at
                // least rowsPassed frames. Columns run from columnCount/2 - laneWidth/2 upward;
                // with 76 and 12 that is 32 to 44.
                an vertex = frameHistory.get((((rowsPassed - this.segmentLength) - 1) + row))[currentPillarIdx];


				verticesB[iteratorA++] = vertex.a;
				verticesB[iteratorA++] = vertex.b;
				verticesB[iteratorA++] = vertex.c;

                // The counter keeps running across calls, so a variant lasts between 251 and 450
                // vertices before a new one of 0 to 2 is picked.
                if (texCounter > randomB2.nextInt(200) + 250) {

					texCounter = 0; texVariant = (randomB2.nextInt(3) + 0);
					}
				texCounter++;

				// This reduces to col / laneWidth, running 0 to 1 across the lane. For example,
				// col 6 with laneWidth 12 gives 0.5.
				float surfaceCoord = (((currentPillarIdx - (this.columnCount / 2.0f)) + (this.laneWidth / 2.0f)) / this.laneWidth);

				// Values span -7 to 7 and negatives clamp to 0, so 0 comes up 8 times in 15.
				int val_a = randomB2.nextInt(15) - 7;
				if (val_a < 0) { val_a = 0; }
				int val_b = randomB2.nextInt(15) - 7;
				if (val_b < 0) { val_b = 0; }
                verticesB[iteratorA++] = this.packTexCoordV(val_a, triangleWave(surfaceCoord), texVariant);
				// The last row has no color of its own and reuses the one before it, so colors
				// needs only segmentLength entries. The 43 offset alternates row by row through
				// offsetBool.
				verticesB[iteratorA++] = this.packTexCoordV(val_b, ((offsetBool ? 43f : 0.0f) + (3.0f + this.colors.get(row == segmentLength ? (row - 1) : row).getValue() * 50)) / 1024.0f , texVariant);
				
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
					// For segmentColor 2 this gives 0.001953125 + 204/1024 = 0.201171875.
					float bandBase = 0.001953125f + segmentColor * 102.0f / 1024.0f;
					// bandRow runs 0 to 24. With bandPhase off, bandRow 0 and color 2 give
					// 100/1024 * 0.96 + 0.2012 ≈ 0.2949.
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

				int pillars = this.pillarCount;

            }
            // Flipping once per row alternates the 43 offset on every other row.
            if (offsetBool) { offsetBool = false; } else { offsetBool = true; }
			pillarCycle++;
			// The stripe flag flips once every pillarCount rows.
			if (pillarCycle == this.pillarCount) { pillarCycle = 0; stripeBool = !stripeBool;} 
			bandRow++;
			// Every 25 rows the phase flips and bandIndex steps through 0 to 9. bandRow and
			// bandIndex are fields, so the cycle carries across calls without a write-back.
			if (bandRow == 25) { bandRow = 0; bandPhase = !bandPhase; 
				bandIndex++;
				if (bandIndex == 10) { bandIndex = 0; }
				}

        }

        // Writing the local copies back lets the next call continue the same alternation instead
        // of restarting it.
        this.pillarCounter = pillarCycle;

        this.offsetFlag = offsetBool;
        this.stripeFlag = stripeBool;

        return verticesB;

    }

    boolean bandPhase = true;

    private void buildIndices() {
        // With the defaults the side deck needs 40 * 64 * 6 = 15360 indices, the lane 2880 and the
        // edge strip 480. These sizes replace the ones allocated with the fields.
        this.deckIndicesB = new short[(((0 + this.segmentLength) * (this.columnCount - this.laneWidth)) * 2) * 3];
		this.deckIndicesA = new short[(this.segmentLength * this.laneWidth * 2) * 3];
        this.edgeIndices = new short[((this.segmentLength * 2) * 6)];
        int iB = 0, iA = 0, iE = 0;

        
        for (int dist = 0; dist < this.segmentLength; dist = (dist + 1)) {
            int iB2 = 0, increment = 0;
            while (iB2 < (this.columnCount - this.laneWidth)) {
                // skip the two columns that border the central lane strip
                if (iB2 == (this.columnCount / 2) - this.laneWidth / 2) {
					increment = increment + 2;
				}

				// The row stride for the side decks is columnCount - laneWidth + 3, which is 67
				// with the defaults. The +2 increment past the lane border keeps the stride in
				// step. All indices must stay below 32767 to fit a short.
				this.deckIndicesB[iB++] = (short) ((((dist + 1) * (((this.columnCount - this.laneWidth) + 3))) + iB2) + 1 + increment);
				this.deckIndicesB[iB++] = (short) ((((dist + 1) * (((this.columnCount - this.laneWidth) + 3))) + iB2) + increment);
				this.deckIndicesB[iB++] = (short) ((((this.columnCount - this.laneWidth) + 3) * dist) + iB2 + increment);

				this.deckIndicesB[iB++] = (short) ((((this.columnCount - this.laneWidth) + 3) * dist) + iB2 + 1 + increment);
				this.deckIndicesB[iB++] = (short) ((((dist + 1) * (((this.columnCount - this.laneWidth) + 3))) + iB2) + 1 + increment);
				this.deckIndicesB[iB++] = (short) ((((this.columnCount - this.laneWidth) + 3) * dist) + iB2 + increment);

                iB2++;

            }
			
			int cA = 0;
					while (cA < this.laneWidth) {
						// The row stride here is laneWidth + 1, the same number of vertices per
						// row that buildVertices writes.
						this.deckIndicesA[iA++] = (short) ((((dist + 1) * ((this.laneWidth + 1))) + cA) + 1);
						this.deckIndicesA[iA++] = (short) (((dist + 1) * ((this.laneWidth + 1))) + cA);
						this.deckIndicesA[iA++] = (short) (((this.laneWidth + 1) * dist) + cA);

						this.deckIndicesA[iA++] = (short) (((this.laneWidth + 1) * dist) + cA + 1);
						this.deckIndicesA[iA++] = (short) ((((dist + 1) * ((this.laneWidth + 1))) + cA) + 1);
						this.deckIndicesA[iA++] = (short) (((this.laneWidth + 1) * dist) + cA);

						cA++;
					}

            // The edge strip has 2 vertices per row, so each step forms two triangles from rows
            // dist and dist + 1.
            this.edgeIndices[iE++] = (short) (((dist + 1) * 2) + 1);
            this.edgeIndices[iE++] = (short) ((dist + 1) * 2);
            this.edgeIndices[iE++] = (short) (dist * 2);

            this.edgeIndices[iE++] = (short) ((dist * 2) + 1);
            this.edgeIndices[iE++] = (short) (((dist + 1) * 2) + 1);
            this.edgeIndices[iE++] = (short) (dist * 2);

            

        }
    }


    private boolean hasLayerInRange() {
        for (Float val : settings.lastLap.layerPositions) {
            // This matches one row-wide window 70 rows ahead. For example, activeIndex 0 and
            // flatZoneWidth 32 give the window [2240, 2272).
            if ((activeIndex + 70) * this.flatZoneWidth <= val && (activeIndex + 71) * this.flatZoneWidth > val )
            {
                return true;
            }
        }
        return false;
    }


    private int leftCount = 0;
    private int rightCount = 0;

    private Map<com.badlogic.gdx.graphics.g3d.d_2, List<PhysicsBody>> updateAndCollect() {
        List<RaceState> completedValues = new ArrayList<RaceState>();

        // Entries are only collected here and removed after the loop, so the list is never changed
        // while it is being iterated.
        for (RaceState value : effects) {
            value.lap--;

            if (value.lap < 0) {
                completedValues.add(value);
            }
        }
        for (RaceState completed : completedValues)
            effects.remove(completed);

        List<PhysicsBody> expired = new ArrayList<PhysicsBody>();

        Map<com.badlogic.gdx.graphics.g3d.d_2, List<PhysicsBody>> dynamicBatches = new HashMap<com.badlogic.gdx.graphics.g3d.d_2, List<PhysicsBody>>();

        for (PhysicsBody object : segments) {

            // Car bodies never age. They leave only once lastLap.state is nonzero.
            if (!(object.userData instanceof Car))
                object.lifetime--;

            // A body lingers for lingerFrames calls after its lifetime reaches zero before it
            // expires.
            if (object.lifetime <= -object.lingerFrames) {
                
				if (!(object.userData instanceof Car) || (object.userData instanceof Car && settings.lastLap.state != 0))
                {
                    expired.add(object);
                    if (object.userData instanceof Car) {
                        Car car = (Car) object.userData;

                // Finished cars are counted in rightCount and unfinished ones in leftCount, so
                // each removal decrements the matching counter.
                if (car.finished)
					rightCount--;
                if (!car.finished)
					leftCount--;
                activeObjects.remove(car);
                car.destroy();
                }

                }

				
            }

            // bodies with oversized meshes are left out of batching for good
            if (!object.culled) {

                // The culled flag is never cleared, so a body that crosses either size limit once
                // stays out of every later batch.
                if (object.model.b.b() > 5000 || object.model.b.a() > 15000) {

                    object.culled = true;
                }
            }

            if (object.lifetime < 180 && mirrored && ShadowRenderer.variantMap.containsKey(object.model.i) && object.steps > colorStep)
            {
                    object.model.i = ShadowRenderer.variantMap.get(object.model.i);
            }


            if (!object.culled) {
                if (!dynamicBatches.containsKey(object.model.f)) {
                    dynamicBatches.put(object.model.f, new ArrayList<PhysicsBody>());
                }
                dynamicBatches.get(object.model.f).add(object);
            }

        }

        // This takes the same lock that spawnSprite uses to add bodies. A failing dispose is
        // ignored so the body is still removed.
        synchronized (segments) {
            for (PhysicsBody value : expired) {
                try {
                    value.model.b.dispose();
                } catch (Exception e) {
                }
                segments.remove(value);
            }
        }

        List<Renderer> expiredEffects = new ArrayList<Renderer>();

        for (Renderer value : activeEffects) {

            // A bridge effect starting at 360 reaches 150 and resets after 210 calls, and it is
            // released once it drops below -10.
            value.currentPass = (value.currentPass - 1);
            if (value.currentPass == value.maxDrawCalls){
                value.reset();
            }
            if (value.currentPass < -10) {

                expiredEffects.add(value);
            }
        }

        for (Renderer value : expiredEffects) {

            activeEffects.remove(value);
            value.release();
        }
        return dynamicBatches;
    }

    private int bigSpinDelay = 0;

    private void trySpawnEffect() {
        bigSpinDelay++;

        // At least 120 calls must pass between spawns, and nextFloat must exceed 0.99, which is
        // roughly a 1% chance per eligible call.
        if (bigSpinDelay >= 120 && !(settings.frictionFront < 0.92) && !(settings.frictionRear < 0.92)
                && RaceScreen.statOneScore <= 0 && RaceScreen.randomG >= 50 && !(randomA.nextFloat() <= 0.99)) {

            bigSpinDelay = 0;

            BridgeEffect renderableA = new BridgeEffect(frameHistory.get(frameHistory.size() - 1)[this.columnCount / 2].a().b(0, 70, 0), 90 - angle, new an(8.4f * (settings.frictionFront + settings.frictionRear), 11, 14.2f), 
            frameHistory.get(frameHistory.size() - 1)[(this.columnCount - this.laneWidth) / 2 - 1].a(),
            frameHistory.get(frameHistory.size() - 1)[(this.columnCount + this.laneWidth) / 2 - 1].a());
            cameraNear = 180;
            maxDistance = 200;
            // 9 * 40 = 360 calls, the same span given to the effect's states below.
            renderableA.currentPass = this.segmentCount * this.segmentLength;
            renderableA.maxDrawCalls = 150;

            activeEffects.add(renderableA);

                List<RaceState> values = renderableA.getStates();
                if (values != null) {
                    for (RaceState value : values) {
                        value.lap = this.segmentCount * this.segmentLength;
                        value.maxDistance = 200;
                        effects.add(value);
                    }

            }

        }

    }

    private int activeKey = 0;

    private void spawnSprite() {


        if (frameHistory.size() > 0) {
            an centerPoint = frameHistory.get(frameHistory.size() - 1)[this.columnCount / 2].a().b(0,
                    -45f, 0);

            an centerPoint2 = frameHistory.get(frameHistory.size() - 1)[(this.columnCount - this.laneWidth) / 2].a();

            centerPoint2.c(centerPoint);

            // 57.295776 is 180/π, which turns the result into degrees.
            float heading = (com.badlogic.gdx.math.ae.a(centerPoint2.a, centerPoint2.c) * 57.295776f);
            // The larger friction value sets the depth: 195 times it for the model and 185 times
            // it for the stored scale.
            float finalTestVal = settings.frictionFront > settings.frictionRear ? settings.frictionFront : settings.frictionRear;

            PhysicsBody segmentB = new PhysicsBody();
                segmentB.key = this.activeKey;
                segmentB.lifetime = this.segmentCount * this.segmentLength;

                segmentB.model = ParticleHelper.createRenderable(pillarModel.d.c(), bridgeModelD, RaceScreen.defaultMaterial);
                segmentB.model.j = new ShaderInput(new Color(0.85f, 0.85f, 1.0f, 1.0f));
                segmentB.model.a.c().d(centerPoint).b(0, 1, 0, heading).b(2, 30, finalTestVal *195);

                segmentB.velocity = centerPoint;
                segmentB.spinRate = 0f;
                segmentB.fadeRate = 0f;
				segmentB.scale = new an(2, 30, finalTestVal *185);
                segmentB.steps = 2;
				// This lock is shared with the removal pass in updateAndCollect.
				synchronized (this.segments) {
					this.segments.add(segmentB);
				}
        }

    }

}
