package com.pf.track;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.glutils.d;
import com.badlogic.gdx.math.am;
import com.badlogic.gdx.math.an;
import com.pf.race.data.CarConfig;
import com.pf.effects.RenderJob;
import com.pf.particle.batch.ParticleHelper;
import com.pf.particle.batch.TrackGenerator;
import com.pf.render.ElrRenderer;
import com.pf.render.ScatterRenderer;
import com.pf.render.TerrainRenderer;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public final class TrackBuilder {
	public static com.badlogic.gdx.graphics.g3d.d_2 roadModel;

	public static Texture groundTexture;
	public static Texture cableTexture;

	private int segmentCount = 9;
	public int segmentLength = 40;
	public int columnCount = 76;
	public float deckWidth = 50f;
	public int laneWidth = 12;
	public int maxDebris = 10;
	public int cableSegments = 40;
	public int cellSize = 32;

	public int ringDepth = 8;

	public static com.badlogic.gdx.graphics.g3d.d_2 bridgeModelB;
	static int heavyStartIndex;
	public int pillarCount = 2;
	public float baseHeight = -4f;

	public List<com.badlogic.gdx.graphics.g3d.i> floatingObjects = new ArrayList<com.badlogic.gdx.graphics.g3d.i>();

	private List<com.badlogic.gdx.graphics.g3d.i> backProps = new ArrayList<com.badlogic.gdx.graphics.g3d.i>();
	private List<com.badlogic.gdx.graphics.g3d.i> anchorPositions = new ArrayList<com.badlogic.gdx.graphics.g3d.i>();
	private List<com.badlogic.gdx.graphics.g3d.i> cablePositions = new ArrayList<com.badlogic.gdx.graphics.g3d.i>();

	private List<an[]> frameHistory = new ArrayList<an[]>();
	private List<an[]> frameHistoryB = new ArrayList<an[]>();
	private List<Float> heights = new ArrayList<Float>();
	public List<Float> heightHistory = new ArrayList<Float>();
	public List<Float> rightEdge = new ArrayList<Float>();
	private List<Boolean> flags = new ArrayList<Boolean>();
	private List<SegmentType> colors = new ArrayList<SegmentType>();
	private List<RouteSegmentData> bumps = new ArrayList<RouteSegmentData>();

	public List<Car> activeObjects = new ArrayList<Car>();
	float angle = 0f;
	int currentLod = 0;
	List<PhysicsBody> segments = new ArrayList<PhysicsBody>();
	/**
	 * Both generators use seed 10, so runs repeat. Keeping them separate stops bump draws from
	 * shifting decor draws.
	 */
	private Random randomA = new Random(10);
	private Random decorRandom = new Random(10);
	public float alphaMin = 0.7f;

	private List<TrackBuilder> children = new ArrayList<TrackBuilder>();
	private int childLife = 0;
	private boolean facingLeft;
	public CarConfig settings = new CarConfig();
	public List<Integer> idsA = new ArrayList<Integer>();
	public List<Integer> coinIds = new ArrayList<Integer>();
	public List<Integer> decorIds = new ArrayList<Integer>();
	public List<Integer> idsN = new ArrayList<Integer>();

	public int maxPicks;
	public float colorPhase = 0f;
	public boolean reversed = false;
	private int lastLeftIndex;
	private int lastRightIndex;
	private int leftCount = 0;
	private int rightCount = 0;
	private List<TrackGenerator> listeners = new ArrayList<TrackGenerator>();

	public static float dampingFactor = 0.98f;
	public static float decayFactor = 0.9990f;
	public static float globalScale = 1f;
	private int idleTicks = 0;
	public static float baseSpeed = 2.0f;

	public boolean enabled = false;
	public boolean autoSpawn = true;
	private int boostTimer = 0;

	ElrRenderer camera2;
	private int activeKey = 0;

	public static d fogShaderA, benchMesh, fogShaderC, fontD, fontE;

	public static ScatterRenderer postShader;

	public static d blurSource;
	public static d blurTargetA;
	public static d blurTargetB;
	public static d blurTargetC;
	public static d blurQuarterA;
	public static d blurQuarterB;
	static TerrainRenderer cameraRigB;
	public static int targetSize = 1024;
	public static float blurDivisor = 1.5f;

	private static List<RenderJob> obstacleEntries = new ArrayList<RenderJob>();
	private static List<com.badlogic.gdx.graphics.g3d.e_2> modelEntries = new ArrayList<com.badlogic.gdx.graphics.g3d.e_2>();
	public static List<RenderJob> backPieces = new ArrayList<RenderJob>();

	/**
	 * Nothing spawns while hasBrakeLights is set. With a curve, obstacles spawn on every call.
	 * Otherwise idleTicks must reach 25 with enabled false before listeners are scattered.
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
							// curve was null at the outer test, so the threshold is decayFactor.
							// At 0.999 this is about one column in a thousand.
							boolean doCoin = decorRandom.nextFloat() > (this.settings.curve != null ? 0.9995f : decayFactor);
							if (doCoin && (boostTimer == 0 || facingLeft && i > (columnCount - laneWidth) / 2 || !facingLeft && i <= (columnCount - laneWidth) / 2)) {
								if (this.settings.bestSector > 0 && i >= (columnCount - laneWidth) / 2 - 1 || this.settings.bestSector <= 0) {
									if (this.settings.lastSector > 0 && i < (columnCount - laneWidth) / 2 - 1 || this.settings.lastSector <= 0) {
										int z = i >= (columnCount - laneWidth) / 2 - 1 ? laneWidth + 2 + i : i;
										if (i >= lastLeftIndex && i <= lastRightIndex) {
											TrackGenerator objectData = new TrackGenerator();
											objectData.setSeed(decorRandom.nextLong());
											// Left columns get -colorPhase and right columns
											// +colorPhase; reversed swaps the signs.
											objectData.heightOffset = (i >= (columnCount - laneWidth) / 2 - 1 ? -1 : 1) * (reversed ? 1 : -1) * colorPhase;
											objectData.startPoint = sampleWaveAt(this.segmentCount * this.segmentLength, z, 0f, 0f).a();
											// The target is the lane edge on the same side: column
											// 44 on the right and 32 on the left, with 76 columns
											// and lane 12.
											objectData.targetPoint = sampleWaveAt(this.segmentCount * this.segmentLength, i >= (columnCount - laneWidth) / 2 - 1 ? (columnCount + laneWidth) / 2 : (columnCount - laneWidth) / 2,
													0f, 0f).a();
											objectData.start2();
											listeners.add(objectData);
											// Any added listener restarts the 25-tick wait.
											idleTicks = 0;
										}
									}
								}
							}
						}
					}
				} else {
					if (idsA.size() > 0) {
						spawnObstacles();
					}
					if (autoSpawn && coinIds.size() > 0) {
						spawnDecor(true);
						spawnDecor(false);
					}
				}
			}
		}
	}

	private void spawnDecorations() {
		// The bound is re-evaluated on every pass, so each check draws a fresh value from
		// decorRandom and the row count is not fixed in advance. This also shifts every later
		// draw.
		for (int i = 0; i < decorRandom.nextInt(5) + 10; i++) {
			for (int j = 5; j < columnCount - 10; j++) {
				float j2 = columnCount / 2 - j;
				if (j2 < 0) {
					j2 = -j2;
				}
				// Within laneWidth / 2 + 3 of center, rows start at 3. Row i must also reach
				// laneWidth / 2 - j2, so with lane 12 the center column starts at row 6. Cells
				// where i exceeds j2 need i of at least 5.
				if ((!(i > j2) || i >= 5) && (!(j2 < (laneWidth / 2) + 3) || i >= 3) && !(i < (laneWidth / 2) - j2)) {
					// decorIds must not be empty, or nextInt throws.
					int picks = decorRandom.nextInt(decorIds.size());
					int type = decorIds.get(picks);
					float yScale = i == 3 && j2 < (laneWidth / 2) + 3 ? 0.3f : 1.0f;
					float zScale = i < 3 && j2 == (laneWidth / 2) + 3 ? 0.3f : 1.0f;

					PhysicsBody s = new PhysicsBody();
					s.key = activeKey;

					s.spawnRow = segmentCount * this.segmentLength;

					s.model = ParticleHelper.createRenderable(modelEntries.get(type).d.c(), roadModel, RaceScreen.sceneLighting);

					s.velocity = sampleWaveAt(segmentCount * this.segmentLength, j, this.cellSize * decorRandom.nextFloat() / 4f, this.cellSize * decorRandom.nextFloat() / 4f).a().b(0, -1f, 0);
					float ang = this.angle;
					s.velocity.b((i + j2) * 70f * com.badlogic.gdx.math.ae.d(ang), (i) * 60f,
							com.badlogic.gdx.math.ae.c(ang) * ((j2 + i) * 70f));
					s.scale = new an(zScale * 80f * (0.7f + 0.3f * decorRandom.nextFloat()), yScale * 140f * (0.7f + 0.3f
							* decorRandom.nextFloat()), zScale * 70f * (0.7f + 0.3f * decorRandom.nextFloat()));
					s.target = new an(0.3f * decorRandom.nextFloat(), 1, 0.3f * decorRandom.nextFloat());
					s.radius = 60 * decorRandom.nextFloat();
					s.model.a.c().d(s.velocity).b(s.target.a, s.target.b, s.target.c, s.radius).b(s.scale.a, s.scale.b, s.scale.c);
					s.steps = 1;

					synchronized (segments) {
						segments.add(s);
					}
				}
			}
		}
		// frameHistory must hold at least ten rows; the offsets 10, 8 and 7 count back from the
		// newest.
		an top = frameHistory.get(frameHistory.size() - 10)[columnCount / 2].a().b(0f, -45f, 0f);
		an left = frameHistory.get(frameHistory.size() - 10)[(columnCount - laneWidth) / 2].a();
		left.c(top);
		// radians to degrees
		float ang = com.badlogic.gdx.math.ae.a(left.a, left.c) * 57.295776f;

		an right = frameHistory.get(frameHistory.size() - 7)[(columnCount + laneWidth) / 2].a();
		an fleft = frameHistory.get(frameHistory.size() - 7)[(columnCount - laneWidth) / 2 - 1].a();
		an right2 = frameHistory.get(frameHistory.size() - 8)[(columnCount + laneWidth) / 2].a();
		an left2 = frameHistory.get(frameHistory.size() - 8)[(columnCount - laneWidth) / 2 - 1].a();

		an fwdMid = right.a().b(fleft).a(0.5f);
		right.b(fleft).a(0.5f);
		right2.b(left2).a(0.5f);

		right2.c(right);
		float ang2 = com.badlogic.gdx.math.ae.a(right2.b, new am(right2.a, right2.c).b()) * 57.295776f;

		// idsN must not be empty.
		int i = idsN.get(decorRandom.nextInt(idsN.size()));
		PhysicsBody s = new PhysicsBody();
		s.key = activeKey;

		s.spawnRow = segmentCount * this.segmentLength;
		s.model = ParticleHelper.createRenderable(backPieces.get(i).template.d.c(), backPieces.get(i).material, backPieces.get(i).lighting);

		s.velocity = fwdMid;
		// Depth follows total friction; 0.5 front plus 0.5 rear gives 52.4.
		s.scale = new an(70f, 20f, 52.4f * (this.settings.frictionFront + this.settings.frictionRear));
		s.target = new an(0f, 1, 0f);
		s.radius = 0f;
		s.model.a.c().d(s.velocity).b(0f, 1f, 0f, ang).b(1f, 0f, 0f, ang2).b(s.scale.a, s.scale.b, s.scale.c);
		s.steps = 1;

		synchronized (segments) {
			segments.add(s);
		}
	}

	private void spawnObstacles() {
		if (!this.settings.hasBrakeLights) {
			for (int i = 0; i < columnCount - laneWidth - 2; i++) {
				// Drifting while off road blocks the left half, and boosting while paused blocks
				// the right half.
				if ((i >= (columnCount - laneWidth - 2) / 2 || !this.settings.offRoad || !this.settings.drifting)
						&& (i < (columnCount - laneWidth - 2) / 2 || !this.settings.boosting || !this.settings.paused)) {
					boolean doCoin = i < (columnCount - laneWidth - 2) / 2 && this.settings.drifting || i >= (columnCount - laneWidth - 2) / 2 && this.settings.paused;
					// Coin sides are kept within two columns of the lane band. With 76 and 12,
					// that is indices 29 to 45.
					if (!doCoin || i >= (columnCount - laneWidth - 2) / 2 - 2 && i <= (columnCount + laneWidth - 2) / 2 + 2) {
						double r = globalScale * decorRandom.nextFloat();
						double coinMult = dampingFactor * (i < (columnCount - laneWidth - 2) / 2 && this.settings.bestSector > 0 ? 1.015 : 1f);
						double rateMult = (i >= (columnCount - laneWidth - 2) / 2 && this.settings.lastSector > 0 ? 1.015 : 1f);
						// r lies in [0, globalScale). With globalScale 1 and dampingFactor 0.98,
						// about 2% of columns spawn, and a sector bonus raises the threshold to
						// about 0.995. A threshold at or above globalScale spawns nothing. While
						// boostTimer is nonzero, only one side of (columnCount - laneWidth) / 2
						// may spawn.
						if (r > rateMult * coinMult && (boostTimer == 0 || (facingLeft) && i > (columnCount - laneWidth) / 2 || !(facingLeft) && i <= (columnCount - laneWidth) / 2)) {
							// Skips the lane plus one column on each side. With 76 columns and
							// lane 12, indices from 31 jump by 14, so 31 becomes 45.
							int z = i >= (columnCount - laneWidth) / 2 - 1 ? laneWidth + 2 + i : i;
							if (i >= lastLeftIndex && i <= lastRightIndex) {
								int j2 = columnCount / 2 - z;
								if (j2 < 0) {
									j2 = -j2;
								}
								
								PhysicsBody s = new PhysicsBody();
								s.key = activeKey;
								s.spawnRow = segmentCount * this.segmentLength;
								int type;
								// Coin sides, or a set limitObstacles, draw only from the first
								// maxPicks ids unless maxPicks is zero or less. idsA must not be
								// empty, and maxPicks must not exceed its size.
								if (!doCoin && !RaceScreen.limitObstacles || maxPicks <= 0) {
									type = idsA.get(decorRandom.nextInt(idsA.size()));
								} else {
									type = idsA.get(decorRandom.nextInt(maxPicks));
								}
								s.model = ParticleHelper.createRenderable(obstacleEntries.get(type).template.d.c(), obstacleEntries.get(type).material, obstacleEntries.get(type).lighting);

								s.velocity = sampleWaveAt(segmentCount * this.segmentLength, z, this.cellSize * decorRandom.nextFloat() / 4f, this.cellSize * decorRandom.nextFloat() / 4f).a().b(0, -1f, 0);
								s.scale = new an((decorRandom.nextFloat() * 0.3f + 0.7f) * obstacleEntries.get(type).dimensions.a,
										(decorRandom.nextFloat() * 0.3f + 0.7f) * obstacleEntries.get(type).dimensions.b,
										obstacleEntries.get(type).dimensions.c * (decorRandom.nextFloat() * 0.3f + 0.7f));
								s.target = new an(decorRandom.nextFloat() * 0.3f, 1, decorRandom.nextFloat() * 0.3f);
								s.radius = 60 * decorRandom.nextFloat();
								// Reads the oldest heights entry, so heights must not be empty.
								float direction = heights.get(0) + 90f;
								// Takes the larger of the two scaled horizontal extents.
								float mult = s.scale.a * obstacleEntries.get(type).scale > obstacleEntries.get(type).scale * s.scale.c ? obstacleEntries.get(type).scale * s.scale.a : obstacleEntries.get(type).scale * s.scale.c;

								float forceMult = ((RaceScreen.instance.cameraMode == 0 ? 1.4f : 1.7f) * mult);
								// Columns right of center get one sign and the rest the other.
								// With mult 20 and cameraMode 0, the magnitude is 1.4 * 20 / 10 =
								// 2.8.
								forceMult = (z > columnCount / 2 ? 1f : -1f) * forceMult / 10f;
								float x = com.badlogic.gdx.math.ae.d(direction) * forceMult;
								float y = 0f;
								float z2 = com.badlogic.gdx.math.ae.c(direction) * forceMult;
								s.velocity.b(x, y, z2);
								if (type >= heavyStartIndex) {
									s.velocity.b(0f, -3f, 0f);
								}
								// heavy obstacles near the lanes are shrunk sideways
								s.scale.d(new an((RaceScreen.instance.cameraMode == 0 ? 1.0f : 0.75f) * (j2 < laneWidth / 2 + 5 && type >= heavyStartIndex ? 0.6f : 1.0f) * obstacleEntries.get(type).scale, 
										obstacleEntries.get(type).scale, obstacleEntries.get(type).scale * ((RaceScreen.instance.cameraMode == 0 ? 1.0f : 0.75f)
										* (j2 < laneWidth / 2 + 5 && type >= heavyStartIndex ? 0.6f : 1.0f))));
								s.model.a.c().d(s.velocity).b(s.target.a, s.target.b, s.target.c, s.radius).b(s.scale.a, s.scale.b, s.scale.c);
								s.steps = 1;

								synchronized (segments) {
									segments.add(s);
								}
							}
						}
					}
				}
			}
		}
	}

	private void pruneChildren() {

		// Removal waits for a second loop because removing inside the for-each would throw
		// ConcurrentModificationException.
		List<TrackBuilder> toDelete = new ArrayList<TrackBuilder>();
		for (TrackBuilder t : children) {
			t.childLife--;
			if (t.childLife <= 0) {
				toDelete.add(t);
			}
		}
		for (TrackBuilder t : toDelete) {
			children.remove(t);
		}
	}

	private void updateClouds() {
		List<RouteSegmentData> toDelete = new ArrayList<RouteSegmentData>();
		for (RouteSegmentData m : bumps) {
			m.turns++;
			boolean expired = m.turns > m.length;
			if (expired) {
				toDelete.add(m);
			}
		}
		for (RouteSegmentData m : toDelete) {
			bumps.remove(m);
		}

		// At most one bump is added per call, with probability alphaMin, while fewer than
		// maxDebris exist.
		if (bumps.size() < this.maxDebris) {
			if (randomA.nextFloat() < alphaMin) {
				RouteSegmentData m = new RouteSegmentData(this);
				// Curvature lies in [-0.9, 1.1) times deckWidth, so with 50 it spans -45 to 55.
				m.curvature = 2f * (randomA.nextFloat() - 0.45f) * this.deckWidth;
				m.endIndex = (int) (randomA.nextFloat() * this.cableSegments);
				m.length = (int) (randomA.nextFloat() * this.cableSegments);
				// Because turns starts at -length, a bump survives 2 * length + 1 updates. With
				// length 10 it is removed on the 21st call.
				m.turns = -m.length;
				// The draw covers the width left after the lane and both margins, and a start past
				// the left limit is pushed across the lane. With 76 columns, lane 12 and endIndex
				// 5, the draw is under 54, the limit is 27, and 30 becomes 52. When 2 * endIndex
				// exceeds columnCount - laneWidth, the range is negative and startIndex comes out
				// zero or below.
				m.startIndex = (int) (randomA.nextFloat() * (this.columnCount - this.laneWidth - (m.endIndex * 2)));
				if (m.startIndex > (this.columnCount / 2) - (this.laneWidth / 2) - m.endIndex) {
					m.startIndex = m.startIndex + this.laneWidth + (m.endIndex * 2);
				}
				bumps.add(m);
			}
		}
	}

	private void clearPending() {
		currentLod -= this.segmentLength;
		if (currentLod <= 0) {
			currentLod = 1;
		}
		// Each pass drops one chunk: segmentLength rows from every per-row list and the head of
		// each prop list, which keeps them aligned. Every per-row list must hold at least
		// segmentLength entries.
		while (backProps.size() >= this.segmentCount) {
			for (int e = 0; e < this.segmentLength; e++) {
				heights.remove(0);
				heightHistory.remove(0);
				rightEdge.remove(0);
				flags.remove(0);
				frameHistoryB.remove(0);
				frameHistory.remove(0);
				colors.remove(0);
			}
			// Null slots are not disposed but are still removed, so the lists stay in step.
			if (backProps.get(0) != null)
				backProps.get(0).b.dispose();
			backProps.remove(0);
			if (floatingObjects.get(0) != null)
				floatingObjects.get(0).b.dispose();
			floatingObjects.remove(0);

			if (anchorPositions.get(0) != null)
				anchorPositions.get(0).b.dispose();
			anchorPositions.remove(0);
			if (cablePositions.get(0) != null)
				cablePositions.get(0).b.dispose();
			cablePositions.remove(0);

			List<PhysicsBody> toRemove = new ArrayList<PhysicsBody>();
			// Car rows shift back by a chunk only when lastLap.count is nonzero. A car whose row
			// drops below 0 is released, and its side count is lowered.
			if (this.settings.lastLap.count != 0) {
				for (PhysicsBody s : segments) {
					if (s.userData instanceof Car) {
						Car g = (Car) s.userData;
						g.row -= this.segmentLength;
						if (g.row < 0) {
							toRemove.add(s);
							if (g.rightSide) {
								rightCount--;
							}
							if (!g.rightSide) {
								leftCount--;
							}
							activeObjects.remove(g);
							g.release();

						}
					}
				}
			}
			synchronized (segments) {
				for (PhysicsBody s : toRemove) {
					segments.remove(s);
				}
			}
		}
	}

	private static void initRenderTargets() {
		// Runs once. With a() and b() at 1920 and 1080 and baseSpeed 2, the last two targets are
		// 960 x 540.
		if (fogShaderA == null) {
			fogShaderA = new d(com.badlogic.gdx.graphics.n.RGBA8888, targetSize, targetSize, true);
			benchMesh = new d(com.badlogic.gdx.graphics.n.RGBA8888, targetSize, targetSize, true);
			fogShaderC = new d(com.badlogic.gdx.graphics.n.RGBA8888, targetSize, targetSize, true);
			fontD = new d(com.badlogic.gdx.graphics.n.RGBA8888, (int) (com.badlogic.gdx.g.b.a() / baseSpeed), (int) (com.badlogic.gdx.g.b.b() / baseSpeed), true);
			fontE = new d(com.badlogic.gdx.graphics.n.RGBA8888, (int) (com.badlogic.gdx.g.b.a() / baseSpeed), (int) (com.badlogic.gdx.g.b.b() / baseSpeed), true);
			postShader = new ScatterRenderer();
		}

	}

	/**
	 * blurSource is set last and aliases blurTargetA, so all five targets are created once. Later
	 * changes to blurDivisor have no effect. Values of 1920 and 1080 give 1280 x 720, and the
	 * quarter targets 640 x 360.
	 */
	private static void initBlurTargets() {
		if (blurSource == null) {
			blurTargetA = new d(com.badlogic.gdx.graphics.n.RGBA8888, (int) (com.badlogic.gdx.g.b.a() / blurDivisor), (int) (com.badlogic.gdx.g.b.b() / blurDivisor), true);
			blurTargetB = new d(com.badlogic.gdx.graphics.n.RGBA8888, (int) (com.badlogic.gdx.g.b.a() / blurDivisor), (int) (com.badlogic.gdx.g.b.b() / blurDivisor), true);
			blurTargetC = new d(com.badlogic.gdx.graphics.n.RGBA8888, (int) (com.badlogic.gdx.g.b.a() / blurDivisor), (int) (com.badlogic.gdx.g.b.b() / blurDivisor), true);
			blurQuarterA = new d(com.badlogic.gdx.graphics.n.RGBA8888, (int) (com.badlogic.gdx.g.b.a() / blurDivisor / 2.0f), (int) (com.badlogic.gdx.g.b.b() / blurDivisor / 2.0f), true);
			blurQuarterB = new d(com.badlogic.gdx.graphics.n.RGBA8888, (int) (com.badlogic.gdx.g.b.a() / blurDivisor / 2.0f), (int) (com.badlogic.gdx.g.b.b() / blurDivisor / 2.0f), true);
			blurSource = blurTargetA;
		}
	}

	public final float interpolateHeight(int segment, float offset) {
		// The last entry has no right neighbour, so it and anything beyond it return 0. A negative
		// segment throws from get.
		if (segment + 1 >= heights.size()) {
			return 0f;
		}
		// Linear blend across one cell: with cellSize 32, offset 8 and heights 10 and 20, the
		// result is (24*10 + 8*20) / 32 = 12.5. Offsets outside 0..cellSize extrapolate.
		float leftWeight = (this.cellSize - offset) * (heights.get(segment));
		float rightWeight = (offset) * (heights.get(segment + 1));
		return (leftWeight + rightWeight) / this.cellSize;
	}

}
