package com.pf.track;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g3d.i;
import com.badlogic.gdx.graphics.glutils.d;
import com.badlogic.gdx.math.an;
import com.pf.particle.batch.TrackData;
import com.pf.particle.batch.TrackGenerator;
import com.pf.effects.Renderer;
import com.pf.render.FastTerrainRenderer;
import com.pf.render.FlatRenderer;
import com.pf.render.GlStateCache;
import com.pf.render.OcclusionRenderer;
import com.pf.render.RoadRenderer;
import com.pf.render.ScatterRenderer;
import com.pf.render.ShadowRenderer;
import com.pf.render.TerrainRenderer;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Holds the generation state of one track and the render passes that draw it. Textures, meshes and
 * the category lookup maps are static and so shared by every builder, including the child builders
 * in children.
 */
public final class TrackBuilder 
{
	public float cameraAngle;
	public float scrollOffset = 0.0f;
	public List<i> floatingObjects = new ArrayList<i>();

	public static boolean mirrored;
	public static ShadowRenderer bgSprite;
	public static OcclusionRenderer overlaySprite;
	public static Texture roadTextureA;
	public static Texture glowTexture;
	public static Texture borderTexture;
	public static Texture grassTexture;
	public static Texture frameTexture;
	public static Texture groundTexture;
	public static i skyModel;
	static Texture dustTexture;
	static com.badlogic.gdx.graphics.g3d.d_2 mountainModel;


	public static d fogShaderA;
	public static d benchMesh;
	public static d fogShaderC;
	static FastTerrainRenderer environmentRig;

	/**
	 * These lookups are static. reset points an instance's empty id lists at the list objects
	 * stored here, so those builders share the same list objects rather than holding their own.
	 */
	public static Map<String, List<Integer>> categoryIndexes = new HashMap<String, List<Integer>>();
	public static Map<String, Integer> categoryCounts = new HashMap<String, Integer>();

	public static Map<String, List<Integer>> partIdsByGroupB = new HashMap<String, List<Integer>>();
	public static Map<String, List<Integer>> gateCategoryIndexes = new HashMap<String, List<Integer>>();
	public static Map<String, List<Integer>> buildingCategoryIndexes = new HashMap<String, List<Integer>>();
	public static Map<String, List<Integer>> farGroupIndex = new HashMap<String, List<Integer>>();
	public static Map<String, List<Integer>> nearBaseCategoryIndexes = new HashMap<String, List<Integer>>();
	public static Map<String, List<Integer>> nearBaseAltCategoryIndexes = new HashMap<String, List<Integer>>();
	public static Map<String, List<Integer>> nearFloorCategoryIndexes = new HashMap<String, List<Integer>>();
	public static Map<String, List<Integer>> nearGroupIndex = new HashMap<String, List<Integer>>();
	public static Map<String, List<Integer>> partIdsByGroupJ = new HashMap<String, List<Integer>>();
	public static Map<String, List<Integer>> cityWallCategoryIndexes = new HashMap<String, List<Integer>>();
	public static Map<String, List<Integer>> colorIndexes = new HashMap<String, List<Integer>>();
	public static Map<String, List<Integer>> galleriaIndicesByTheme = new HashMap<String, List<Integer>>();
	public static Map<String, List<Integer>> entranceIndicesByTheme = new HashMap<String, List<Integer>>();
	public static Map<String, List<Integer>> benchIndicesByTheme = new HashMap<String, List<Integer>>();
	public static Map<String, List<Integer>> partIdsByName = new HashMap<String, List<Integer>>();
	public static Map<String, Integer> partCountsByName = new HashMap<String, Integer>();


	public int maxPicks;


	com.badlogic.gdx.graphics.g3d.d_2 currentMesh;

	private boolean facingLeft;
	private float lateralSpeed;
	private float startHeight;
	private int bendIndex;

	com.badlogic.gdx.graphics.g3d.c_2 renderable;

	private int segmentCount = 9;

	public int columnCount = 76;


	public static int cycleLength = 4;



	SpeedProfile camera;
	SpeedProfile previousJoint;

	SegmentPosition pathState;

	public int cellSize = 32;

	private List<i> backProps = new ArrayList<i>();

	private List<i> anchorPositions = new ArrayList<i>();
	private List<i> cablePositions = new ArrayList<i>();

	private List<an[]> frameHistory = new ArrayList<an[]>();
	private List<an[]> frameHistoryB = new ArrayList<an[]>();

	private List<Float> heights = new ArrayList<Float>();
	public List<Float> heightHistory = new ArrayList<Float>();
	public List<Float> rightEdge = new ArrayList<Float>();


	private List<Boolean> flags = new ArrayList<Boolean>();
	private List<TrackBump> bumps = new ArrayList<TrackBump>();




	public int frameIndex;




	float angle = 0.0f;
	float maxDistance = 50000f;
	int currentLod = 0;
	float difficulty = 0.0f;
	float speedB = 0.0f;
	boolean cyclic = false;

	List<PhysicsBody> segments = new ArrayList<PhysicsBody>();


	private Random randomA = new Random(10);
	private Random randomB = new Random(10);
	private Random randomB2 = new Random(10);
	private Random randomC = new Random(10);
	private Random decorRandom = new Random(10);


	public float alphaMin = 0.7f;
	public float alphaMax = 1.0f;

	public SimulationConfig roadBatch = new SimulationConfig();


	private List<TrackBuilder> children = new ArrayList<TrackBuilder>();
	private int childLife = 0;

	private int depthB = 0;
	private int depthC = 0;

	public float distance = 0.0f;

	public List<Integer> idsA = new ArrayList<Integer>(); //fiori
	public List<Integer> idsB = new ArrayList<Integer>();
	public List<Integer> idsC = new ArrayList<Integer>();
	public List<Integer> idsD = new ArrayList<Integer>();
	public List<Integer> coinIds = new ArrayList<Integer>();
	public List<Integer> fenceGroupIds = new ArrayList<Integer>();
	public List<Integer> idsG = new ArrayList<Integer>();
	public List<Integer> idsH = new ArrayList<Integer>();
	public List<Integer> idsI = new ArrayList<Integer>();
	public List<Integer> decorIds = new ArrayList<Integer>();
	public List<Integer> decorIds2 = new ArrayList<Integer>();
	public List<Integer> idsL = new ArrayList<Integer>();
	public List<Integer> idsM = new ArrayList<Integer>();
	public List<Integer> idsN = new ArrayList<Integer>();
	public List<Integer> benchIds = new ArrayList<Integer>();
	public List<Integer> idsP = new ArrayList<Integer>();

	private int countA = 0;

	Random randomE = new Random(10);

	private int[] leftRiderFlags = new int[2];
	private int[] pairB = new int[2];

	private int leftCount = 0;
	private int rightCount = 0;

	public int seed = -1;
	public Random randomG = new Random();
	public int frameCount = 0;


	int minCooldown = 0;
	int obstacleChoice = 0;
	int obstacleTimer = 0;
	int spawnTimer = 0;
	Random randomF = new Random(10);

	private List<TrackGenerator> listeners = new ArrayList<TrackGenerator>();

	public int frameCounter = 0;

	public static int laneCount = 1;

	int cycleStep = 1;

    private int boostTimer = 0;

	public boolean dirty = false;

	public final void reset(com.badlogic.gdx.graphics.g3d.c_2 engagementSound, TrackProfile f)
	{
		scrollOffset = 0.0f;
		floatingObjects = new ArrayList<i>();

		backProps = new ArrayList<i>();

		anchorPositions = new ArrayList<i>();
		cablePositions = new ArrayList<i>();

		frameHistory = new ArrayList<an[]>();
		frameHistoryB = new ArrayList<an[]>();

		heights = new ArrayList<Float>();
		heightHistory = new ArrayList<Float>();
		rightEdge = new ArrayList<Float>();


		flags = new ArrayList<Boolean>();
		bumps = new ArrayList<TrackBump>();

		angle = 0.0f;
		currentLod = 0;


		leftRiderFlags = new int[2];
		pairB = new int[2];

		leftCount = 0;
		rightCount = 0;


		camera = null;
		previousJoint = null;

		difficulty = 0.0f;
		speedB = 0.0f;
		cyclic = true;

		pathState = null;

		segments = new ArrayList<PhysicsBody>();

		alphaMin = 0.7f;
		alphaMax = 1.0f;

		children = new ArrayList<TrackBuilder>();
		childLife = 0;
		depthB = 0;
		depthC = 0;
		distance = 0.0f;

		cameraAngle = 0.0f;

		boostTimer = 0;
		
		facingLeft = false;
		lateralSpeed = 0.0f;
		startHeight = 0.0f;
		bendIndex = 0;

		listeners.clear();

		minCooldown = 0;
		obstacleChoice = 0;
		obstacleTimer = 0;
		spawnTimer = 0;

		seed = -1;
		// Unlike the field initializer, which is unseeded, reset seeds every generator with 10, so
		// each reset replays the same random sequence.
		randomG = new Random(10);
		frameCount = 0;

		dirty = false;

		countA = 0;

		randomC = new Random(10);
		randomB = new Random(10);
		randomA = new Random(10);
		decorRandom = new Random(10);
		randomB2 = new Random(10);
		randomF = new Random(10);
		randomE = new Random(10);

		this.renderable = engagementSound;

		if (f != null)
			f.reset();

		// This runs before the id lists below are taken from the static maps.
		initResources(true);


		// Each list is replaced only while empty, so lists a caller filled before reset are kept.
		// maxPicks and frameIndex change only together with their lists.
		if (idsA.isEmpty())
		{
			idsA = categoryIndexes.get("Fiori");
			maxPicks = categoryCounts.get("Fiori");
		}

		if (idsB.isEmpty())
			idsB = partIdsByGroupB.get("ALL");

		if (idsC.isEmpty())
			idsC = gateCategoryIndexes.get("ALL");

		if (idsD.isEmpty())
			idsD = buildingCategoryIndexes.get("ALL");

		if (coinIds.isEmpty())
			coinIds = farGroupIndex.get("ALL");

		if (fenceGroupIds.isEmpty())
			fenceGroupIds = nearBaseCategoryIndexes.get("ALL");

		if (idsG.isEmpty())
			idsG = nearBaseAltCategoryIndexes.get("ALL");

		if (idsH.isEmpty())
			idsH = nearFloorCategoryIndexes.get("ALL");

		if (idsI.isEmpty())
			idsI = nearGroupIndex.get("ALL");


		if (decorIds.isEmpty())
			decorIds = partIdsByGroupJ.get("ALL");

		if (decorIds2.isEmpty())
			decorIds2 = cityWallCategoryIndexes.get("ALL");

		if (idsL.isEmpty())
			idsL = colorIndexes.get("ALL");

		if (idsM.isEmpty())
			idsM = galleriaIndicesByTheme.get("ALL");

		if (idsN.isEmpty())
			idsN = entranceIndicesByTheme.get("ALL");

		if (benchIds.isEmpty())
			benchIds = benchIndicesByTheme.get("ALL");

		if (idsP.isEmpty())
		{
			idsP = partIdsByName.get("ALL");
			frameIndex = partCountsByName.get("ALL");
		}



		SpeedProfile spe = new SpeedProfile();

		// With the default cellSize of 32 this gives 64, 64 and 32.
		spe.brakeStart = 2 * cellSize;
		spe.brakeMid = 2 * cellSize;
		spe.brakeEnd = cellSize;

		spe.gripEnd = 2 * cellSize;
		spe.gripStart = 2 * cellSize;

		spe.speedStart = 20.0f;
		spe.speedMid = -5.0f;
		spe.speedEnd = 0.0f;

		spe.accelStart = 0.0f;
		spe.accelMid = 2.0f;
		spe.accelEnd = 45.0f;

		spe.type = SegmentType.ROAD1;


		SegmentPosition sp1 = new SegmentPosition(this, (byte) 0);

		an pos = an.d;

		// scrollOffset was zeroed above, so this term is 0 on this path. The 0.3 scale only
		// matters once scrollOffset is non-zero.
		float speedOffset = scrollOffset * (f == null ? 1.0f : 0.3f);

		// The profile is sampled at the middle column, which is 38 with the default columnCount of
		// 76.
		float trackHeight = spe.valueAt(columnCount / 2, this) + speedOffset;

		float heightOffset = f == null ? 0.0f : f.sampleValue(0.0f);

		sp1.position = new an(0, trackHeight + heightOffset, 0);

        buildTrack
                (
                        engagementSound,
                        sp1,
                        0.0f,
                        0.0f,
                        spe,
                        roadBatch,
                        spe,
                        currentMesh,
                        segmentCount,
                        true,
                        0.0f,
                        f
                );


	}


    public final void renderCycle(com.badlogic.gdx.graphics.g3d.f_2 aMB, boolean aB, com.badlogic.gdx.graphics.a aFbo)
    {


        if (mirrored)
        {

            // frameCounter wraps within 0 .. cycleLength-1, so with the default of 4 the pass
            // below runs on one call in four.
            frameCounter++;

            if (frameCounter >= cycleLength)
                frameCounter = 0;

            // When cycleLength is 1 or less, the counter is reset to 0 on every call and never
            // reaches 1. The second test makes the pass run on every call in that case.
            if (frameCounter == 1 || cycleLength <= 1)
            {
				ShadowRenderer.overrideCamera = null;
				ShadowRenderer.cascadeIndex = cycleStep;


				// fogShaderA is the fallback for step 1 and for any step other than 2 or 3.
				d currentFbo = fogShaderA;
				if (cycleStep == 2)
					currentFbo = benchMesh;


				if (cycleStep == 3)
					currentFbo = fogShaderC;



				renderScene(aMB, aB, aFbo, currentFbo, bgSprite, true, new Color(1.0f,  1.0f, 1.0f, 1.0f), 1);



        		// The texture is read back only after renderScene has drawn into that buffer.
        		if (cycleStep == 1)
        			roadTextureA = fogShaderA.c();

        		if (cycleStep == 2)
        			glowTexture = benchMesh.c();

        		if (cycleStep == 3)
        			borderTexture = fogShaderC.c();

        		cycleStep++;

        		// cycleStep runs from 1 to laneCount, so each pass refreshes one of up to three
        		// lane textures. With laneCount 1 it stays on step 1.
        		if (cycleStep > laneCount)
        			cycleStep = 1;


            }


        }



    }



    public final void renderReflection(com.badlogic.gdx.graphics.g3d.f_2 aMB, boolean aB, com.badlogic.gdx.graphics.a aFbo, Car car)
    {

		if (mirrored)
		{
			// With cellSize 32 the extents are 31200, 4160 and 800.
			boundsCache = car.getPosition().b(975 * cellSize, 130 * cellSize, 25 * cellSize);

			renderScene(aMB, aB, aFbo, fontD, overlaySprite, false, new Color(0.1f,  0.1f, 0.3f, 1.0f), 2);


			frameTexture = fontD.c();

			float w = com.badlogic.gdx.g.b.a();
	    	float h = com.badlogic.gdx.g.b.b();

	    	fontE.a();



			GlStateCache.enableCap(2929); // depth test
			GlStateCache.disableCap(2884); // cull face



			GlStateCache.setCullFace(1029); // back
			GlStateCache.setDepthFunc(513); // less



			GlStateCache.disableCap(3024); // dither


			GlStateCache.setClearColor(0,  0, 0, 0);

			// coverage buffer bit when the config provides coverage sampling
			int cf = com.badlogic.gdx.g.b.f().h ? 32768 : 0;
			// color and depth buffer bits
			com.badlogic.gdx.g.g.glClear(0x4100 | cf);

			postShader.begin();

			postShader.draw(frameTexture, 0, 0, w, h, 0, 0, (int) (w / baseSpeed), (int) (h / baseSpeed), true);

			postShader.end();

			d fontTmp = fontE;

			d.b();


	    	grassTexture = fontE.c();

	    	// Linear filtering applies both when the texture is shrunk and when it is enlarged.
	    	grassTexture.b(com.badlogic.gdx.graphics.r.Linear, com.badlogic.gdx.graphics.r.Linear);





		}

    }

	public final void renderWorld(com.badlogic.gdx.graphics.g3d.f_2 aMB, boolean aB, com.badlogic.gdx.graphics.a aFbo, Car car, float aD)
	{

    	if (aFbo != null && !aB)
    	{
			// Precondition: flags must hold at least 230 entries, since indices 0 to 229 are read.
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

			// If flag 10 is set, counter is at least 10, so v = counter / 460 lies between about
			// 0.02 and 0.5. Otherwise v = 0.5 - counter / 460. For example, counter 46 gives 0.4,
			// and no set flag (counter 230) gives 0. The clamp below raises either case to at
			// least 0.2.
			float v = 0.0f;

			if (flags.get(10))
			{
				v = (float) counter / 460.0f;
			}
			else
			{
				v = 0.5f - ((float) counter / 460.0f);
			}

			if (v < 0.2f)
				v = 0.2f;

			RoadRenderer.shadowBlend = v;
		}


		// Finished generators are collected first and removed after the loop, because removing
		// from listeners while iterating it would throw ConcurrentModificationException.
		List<TrackGenerator> toRemove = new ArrayList<TrackGenerator>();


		for (TrackGenerator ltc : listeners)
		{
			TrackData shr = ltc.takeResult();

			if (shr != null)
			{
				toRemove.add(ltc);

				// A generator with a result is removed even when no body is made from that result.
				if (!RoadRenderer.fallbackShaderUsed)
				{
					i m1 = shr.model;

					PhysicsBody b1 = new PhysicsBody();

					b1.key = activeKey;
					// The new body starts at segmentCount * segmentLength. That is past the draw
					// cutoff of (segmentCount - 1) * segmentLength used below, so while no
					// selectedSegment is set it is not drawn until its position drops below that
					// cutoff.
					b1.position = segmentCount * segmentLength;
					b1.model = m1;

					b1.userData = ltc;
					b1.type = 2;
					b1.speed = 10.0f;
					b1.life = 15;

					synchronized (segments)
					{
						segments.add(b1);
					}

				}
			}
		}

		for (TrackGenerator ltc : toRemove)
		{
			listeners.remove(ltc);
		}






    	if (aFbo != null)
    	{
			blurSource.a();

			GlStateCache.enableCap(2929); // depth test
			GlStateCache.enableCap(2884); // cull face



			GlStateCache.setCullFace(1029); // back
			GlStateCache.setDepthFunc(513); // less




			GlStateCache.disableCap(3024); // dither





			GlStateCache.setClearColor(0,  0, 0, 0);

			// coverage buffer bit when the config provides coverage sampling
			int cf = com.badlogic.gdx.g.b.f().h ? 32768 : 0;
			// color and depth buffer bits
			com.badlogic.gdx.g.g.glClear(0x4100 | cf);
    		
    	}

		// indexF counts the segment bodies submitted by the two passes below.
		indexF = 0;

		if (aFbo != null)
		{

			hoveredSegment = 0;

			pressedSegment = 0;

			aMB.a(aFbo);

			GlStateCache.enableCap(2929); // depth test
			GlStateCache.enableCap(2884); // cull face



			GlStateCache.setCullFace(1029); // back
			GlStateCache.setDepthFunc(513); // less



			GlStateCache.disableCap(3024); // dither


		}

		if (car != null)
		{
			addInstance(aMB, car.bodyInstance);

			for (i cm : car.wheelInstances)
			{
				addInstance(aMB, cm);
			}

			// The nitro model is shown only for 1500 ms after startDate, and only while collided
			// is set.
			if (car.collided && new Date().getTime() - car.startDate.getTime() < 1500)
				addInstance(aMB, car.nitroInstance);
		}


		// Segment bodies are drawn in two passes: models whose renderer is a FlatRenderer first,
		// then all others. The visibility and view-mode filters are the same in both passes.
		for (PhysicsBody b : segments)
		{
			if (b.visible && b.position < (selectedSegment > 0 ? selectedSegment : (segmentCount - 1) * segmentLength))

			{
				// In view mode 0, a body carrying a Car is skipped while that car's hiddenTime is
				// non-zero.
				if (settings.options.viewMode != 0 || !(b.userData instanceof Car) || (((Car) b.userData).hiddenTime == 0.0f))
				{

					if (b.model.i instanceof FlatRenderer == false)
					{
						continue;
					}

					addInstance(aMB, b.model);

					indexF++;
				}

			}
		}

		for (PhysicsBody b : segments)
		{
			if (b.visible && b.position < (selectedSegment > 0 ? selectedSegment : (segmentCount - 1) * segmentLength))

			{

				if (settings.options.viewMode != 0 || !(b.userData instanceof Car) || (((Car) b.userData).hiddenTime == 0.0f))
				{

					if (b.model.i instanceof FlatRenderer)
					{
						continue;
					}



					addInstance(aMB, b.model);

					if (b.userData instanceof Car)
					{
						Car car2 = (Car) b.userData;

						for (i cm : car2.wheelInstances)
						{
							addInstance(aMB, cm);
						}

						// The shadow is drawn always in view mode 0, in modes 1 to 3 only for cars
						// with a slot of 0 or more, and never in other modes.
						if (settings.options.viewMode == 0 || ((settings.options.viewMode == 1 || settings.options.viewMode == 2 || settings.options.viewMode == 3) && car2.slot >= 0))
						{
							addInstance(aMB, car2.shadowInstance);
						}

					}

					indexF++;
				}
			}
		}



		List<i> renderFirst = new ArrayList<i>();

		for (Renderer fs : activeEffects)
		{
			fs.render(aMB, 0, null, null);
		}



		// The index whose renderer is swapped in mirrored mode depends on laneCount: 3 for 1 lane,
		// 4 for 2 and 5 for 3. Any other count uses 3.
		int las = 3;

		if (laneCount == 2)
		{
			las = 4;
		}

		if (laneCount == 3)
		{
			las = 5;
		}



		// Lists longer than 10 have their last two entries left out. A list of 11 draws 9 entries,
		// while a list of 10 draws all 10.
		for (int i = 0; i < (floatingObjects.size() > 10 ? floatingObjects.size() - 2 : floatingObjects.size()); i++)
		{
			i position = floatingObjects.get(i);

			if (mirrored)
			{
				if (i == las)
				{
					position.i = batchRendererB;
				}
			}


			addInstance(aMB, position);
		}

		for (int i = 0; i < (backProps.size() > 10 ? backProps.size() - 2 : backProps.size()); i++)
		{
			i position = backProps.get(i);

			if (mirrored)
			{
				if (i == las)
				{
					position.i = cameraRigB;
				}
			}


			addInstance(aMB, position);
		}


		// Children are given null for the buffer and the car, so they skip the clears, the buffer
		// binding and the car models.
		if (aB == false)
		{
			for (TrackBuilder child : children)
			{
				child.renderWorld(aMB, aB, null, null, aD);
			}
		}


		// Anchors, cables, ground and backdrops are added only when depthB is 0.
		if (depthB == 0)
		{
			for (i m : anchorPositions)
			{
				if (m != null && m.f != null)
					addInstance(aMB, m);
			}

		}

		if (depthB == 0)
		{
			for (i m : cablePositions)
			{
				if (m != null && m.f != null)
					addInstance(aMB, m);
			}

		}



		if (depthB == 0)
		{

			aMB.a();
			aMB.a(aFbo);


			if (groundInstance != null)
				addInstance(aMB, groundInstance);


			aMB.a(anchorInstanceB);

			aMB.a(backdropB);
			aMB.a(backdropC);

		}

		if (aB == false && depthB == 0)
		{
			aMB.a(skyModel);
		}

		if (aFbo != null)
		{
			OverlayPass.render(aMB);

			aMB.a();
			aMB.a(aFbo);

			GlStateCache.enableCap(3042); // blend
			GlStateCache.setBlendFunc(770, 771); // src alpha, one minus src alpha

			for (int i = renderFirst.size() - 1; i >= 0; i--)
			{
				addInstance(aMB, renderFirst.get(i));
			}

			aMB.a();

			GlStateCache.disableCap(3042); // blend
		}


		if (aFbo != null)
		{

			// After unbinding, gridTexture becomes this frame's output and cursorTexture keeps the
			// previous one. blurSource then alternates between blurTargetA and blurTargetB, so the
			// next frame does not draw into the texture it is still reading.
			d fontTmp = blurSource;

			d.b();


			cursorTexture = gridTexture;
	    	gridTexture = blurSource.c();

	    	if (blurSource == blurTargetA)
	    		blurSource = blurTargetB;
	    	else
	    		blurSource = blurTargetA;


		}


	}


}
