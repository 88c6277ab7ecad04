package com.pf.track;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.Texture.TextureFilter;
import com.badlogic.gdx.graphics.VertexAttributes.Usage;
import com.badlogic.gdx.graphics.g3d.Material;
import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.graphics.g3d.Renderable;
import com.badlogic.gdx.graphics.g3d.Shader;
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.TextureAttribute;
import com.badlogic.gdx.graphics.g3d.loader.G3dModelLoader;
import com.badlogic.gdx.graphics.g3d.utils.ModelBuilder;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.math.Intersector;
import com.pf.effects.Renderer;
import com.pf.effects.SoundWrapper;
import com.pf.render.BasicShader;
import com.pf.render.CarShader;
import com.pf.render.CarShaderRenderer;
import com.pf.render.AdjustableFloatAttribute;
import com.pf.render.NitroRenderer;
import com.pf.render.NotDiscardShadowAttribute;
import com.pf.particle.batch.GeometryUtils;
import com.pf.particle.batch.ParticleHelper;
import com.pf.particle.batch.ScrambledInt;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * The Class Car.
 */
public final class Car {
	
	/** The shadow cubemap shader. */
	static CarShader shadowCubemapShader;
	
	/** The cubemap shader. */
	static CarShader cubemapShader;
	
	/** The shadow cubemap shader new. */
	static CarShader shadowCubemapShaderNew;
	
	/** The cubemap shader new. */
	static CarShader cubemapShaderNew;
	
	/** The shadow plain shader. */
	static CarShader shadowPlainShader;
	
	/** The flame material. */
	static Material flameMaterial;
	
	/** The flame material alt. */
	static Material flameMaterialAlt;
	
	/** The flame mesh. */
	static Model flameMesh;
	
	/** The number mesh. */
	static Model numberMesh;
	
	/** The plain shader. */
	static CarShader plainShader;
	
	/** The shadow plain shader new. */
	static CarShader shadowPlainShaderNew;
	
	/** The plain shader new. */
	static CarShader plainShaderNew;
	
	/** The car renderer. */
	static CarShaderRenderer carRenderer;
	
	/** The shadow car renderer. */
	public static CarShaderRenderer shadowCarRenderer;
	
	/** The dual car renderer. */
	static CarShaderRenderer dualCarRenderer;
	
	/** The shadow dual car renderer. */
	public static CarShaderRenderer shadowDualCarRenderer;
	
	/** The flame shader. */
	static NitroRenderer flameShader;
	
	/** The use shadows. */
	public static boolean useShadows;
	
	/** The nitro shader. */
	static BasicShader nitroShader;

	/** The skybox model. */
	private static Model skyboxModel;

	/** The skybox material. */
	private static Material skyboxMaterial;
	
	/** The car texture. */
	public static Texture carTexture;

	/** The camaro material. */
	public static Material camaroMaterial;
	
	/** The enabled. */
	public static boolean enabled = true;

	/** The body widths. */
	public static List<Float> bodyWidths = new ArrayList<>();
	
	/** The track widths. */
	public static List<Float> trackWidths = new ArrayList<>();

	/** The wheel spans. */
	public static List<Float> wheelSpans = new ArrayList<>();

	/** The wheel radius. */
	public static List<Float> wheelRadius = new ArrayList<>();

	/** The wheel scales. */
	public static List<Float> wheelScales = new ArrayList<>();

	/** The suspension factors. */
	public static List<Float> suspensionFactors = new ArrayList<>();
	
	/** The steer factor. */
	public static List<Float> steerFactor = new ArrayList<>();
	
	/** The center offsets. */
	public static List<Float> centerOffsets = new ArrayList<>();
	
	/** The car models. */
	public static List<Model> carModels = new ArrayList<>();
	
	/** The wheel models. */
	public static List<Model> wheelModels = new ArrayList<>();
	
	/** The diffuse textures. */
	private static List<Texture> diffuseTextures = new ArrayList<>();
	
	/** The normal textures. */
	private static List<Texture> normalTextures = new ArrayList<>();
	
	/** The car materials. */
	public static List<Material> carMaterials = new ArrayList<>();
	
	/** The skip custom shader. */
	public static boolean skipCustomShader = false;
	
	/** The car names. */
	public static List<String> carNames = new ArrayList<String>();
	
	/** The max speed scores. */
	public static List<ScrambledInt> maxSpeedScores = new ArrayList<>();
	
	/** The acceleration scores. */
	public static List<ScrambledInt> accelerationScores = new ArrayList<>();
	
	/** The breaking scores. */
	public static List<ScrambledInt> breakingScores = new ArrayList<>();
	
	/** The price scores. */
	public static List<ScrambledInt> priceScores = new ArrayList<>();
	
	/** The power scores. */
	public static List<ScrambledInt> powerScores = new ArrayList<>();
	
	/** The stat score a. */
	public static List<ScrambledInt> statScoreA = new ArrayList<>();
	
	/** The stat score b. */
	public static List<ScrambledInt> statScoreB = new ArrayList<>();
	
	/** The stat score c. */
	public static List<ScrambledInt> statScoreC = new ArrayList<>();
	
	/** The cubemap shaders. */
	public static List<Shader> cubemapShaders = new ArrayList<>();
	
	/** The shadow plain shaders. */
	public static List<Shader> shadowPlainShaders = new ArrayList<>();
	
	/** The shadow cubemap shaders. */
	public static List<Shader> shadowCubemapShaders = new ArrayList<>();
	
	/** The plain shaders. */
	public static List<Shader> plainShaders = new ArrayList<>();
	
	/** The handling A. */
	public static List<Float> handlingA = new ArrayList<>();
	
	/** The handling B. */
	public static List<Float> handlingB = new ArrayList<>();
	
	/** The turbo flags. */
	public static List<Boolean> turboFlags = new ArrayList<>();

	/** The paint colors. */
	public static Color[] paintColors = {
	    new Color(0f, 0f, 0.8f, 1f),
	    new Color(0f, 0.3f, 0f, 1f),
	    new Color(0.3f, 0.30f, 0f, 1f),
	    new Color(0.4f, 0f, 0f, 1f)
	};
	
	/** The texture cache. */
	public static Map<String, Texture> textureCache = new HashMap<>();
	
	/** The frame collision checks. */
	private static int frameCollisionChecks = 0;
	
	/** The frame collision hits. */
	private static int frameCollisionHits = 0;
	
	/** The collision time in milliseconds. */
	private static long collisionTimeNanos = 0;
	
	/** The frame count. */
	public static int frameCount = 0;
	
	/** The average collisions. */
	public static float averageCollisions = 0;
	
	/** The average hits. */
	public static float averageHits = 0;
	
	/** The average collision time. */
	public static float averageCollisionTime = 0;
	
	/** The timed frame count. */
	private static int timedFrameCount = 0;
	
	/** The last horn time. */
	private static Date lastShakeTime = new Date();

	/** The is player. */
	public boolean isPlayer;
	
	/** The position 3. */
	public Vector3 position3;
	
	/** The last nitro time. */
	public Date lastNitroTime;
	
	/** The nitro reverse. */
	public boolean nitroReverse;
	
	/** The nitro stopped. */
	public boolean nitroStopped;
	
	/** The stat two. */
	ScrambledInt statTwo;
	
	/** The stat one. */
	private ScrambledInt statOne;
	
	/** The stat three. */
	private ScrambledInt statThree;
	
	/** The wobble offset. */
	private float wobbleOffset;

	/** The stat one score. */
	public ScrambledInt statOneScore;
	
	/** The stat two score. */
	public ScrambledInt statTwoScore;
	
	/** The stat three score. */
	public ScrambledInt statThreeScore;


	/** The gear. */
	public int gear;

	/** The steer angle. */
	public float steerAngle;
	
	/** The steer speed. */
	public float steerSpeed;
	
	/** The steer input. */
	public float steerInput;
	
	/** The finished. */
	public boolean finished;
	
	/** The lap position. */
	public int lapPosition;
	
	/** The position vec. */
	private Vector3 positionVec = new Vector3(0, 0, 0);
	
	/** The velocity vec. */
	private Vector3 velocityVec = new Vector3(0, 0, 0);

	/** The orientation. */
	public Vector3 orientation = new Vector3(0, 0, 0);

	/** The wheel instances. */
	public List<Renderable> wheelInstances = new ArrayList<Renderable>();
	
	/** The spoiler instances. */
	public List<Renderable> spoilerInstances = new ArrayList<Renderable>();

	/** The speed. */
	public float speed = 0;

	/** The boost active. */
	public boolean boostActive = false;
	
	/** The target X. */
	public float targetX = 0;
	
	/** The target Y. */
	public float targetY = 0;
	
	/** The throttle. */
	public float throttle = 0;

	/** The rotation vec. */
	public Vector2 rotationVec = new Vector2(0, 0);

	/** The last rotation vec. */
	public Vector2 lastRotationVec = new Vector2(0, 0);

	/** The body length. */
	public float bodyLength = 9.4f;

	/** The max speed. */
	public float maxSpeed = 100;
	
	/** The drag factor. */
	public float dragFactor = 1f;

	/** The brake factor. */
	private float brakeFactor = 0.5f;
	
	/** The size scale. */
	public float sizeScale = 1.1f;

	/** The rotation factor. */
	public int rotationFactor = 0;

	/** The last round time. */
	public Date lastRoundTime = new Date();

	/** The can drive. */
	public boolean canDrive = true;

	/** The body width. */
	public float bodyWidth = 3.6f;
	
	/** The track width. */
	public float trackWidth = 2.8f;
	
	/** The wheel span. */
	public float wheelSpan = 6.1f;
	
	/** The wheel radius car. */
	public float wheelRadiusCar = 0.9f;
	
	/** The wheel scale. */
	public float wheelScale = 1f;
	
	/** The wheel spin. */
	public float wheelSpin = 0;

	/** The suspension factor. */
	public float suspensionFactor = 1.25f;

	/** The bounce offset. */
	public float bounceOffset = 0f;

	/** The hood height. */
	public float hoodHeight = 10.5f;

	/** The downforce offset. */
	public float downforceOffset = -3;

	/** The center offset. */
	public float centerOffset = 2f;

	/** The body color. */
	public Color bodyColor = new Color(0, 0, 0.8f, 1f);

	/** The color index. */
	public int colorIndex = 0;

	/** The nitro fired. */
	boolean nitroFired = false;

	/** The nitro start date and the end date. */
	Date nitroStartDate = new Date(), endDate = new Date();

	/** The grip. */
	float grip = 0;

	/** The drift. */
	float drift = 0;

	/** The steering active. */
	boolean steeringActive = true;

	/** The nitro allowed. */
	boolean nitroAllowed = false;

	/** The last collision date. */
	Date lastCollisionDate = new Date();

	/** The collision force. */
	float collisionForce = 0;
	
	/** The is ai. */
	public boolean isAi = false;

	/** The engine sound playing. */
	boolean engineSoundPlaying = false;

	/** The pit stop state. */
	public int pitStopState = -1;
	
	/** The stuck counter. */
	private int stuckCounter = 0;

	/** The wobble timer. */
	private int wobbleTimer = -1;

	/** The vertical speed. */
	public float verticalSpeed = 0;
	
	/** The random factor. */
	float randomFactor = 0.92f + 0.12f * new Random().nextFloat();
	
	/** The random burst. */
	boolean randomBurst = false;
	
	/** The last burst date. */
	Date lastBurstDate = new Date(0);
	
	/** The burst duration. */
	long burstDuration = 0;
	
	/** The jump height. */
	float jumpHeight = 0;
	
	/** The nitro timer. */
	long nitroTimer = -1;
	
	/** The last nitro date. */
	Date lastNitroDate = new Date();

	/** The last collision time. */
	Date lastCollisionTime = new Date(0);

	/** The jump start date. */
	Date jumpStartDate = null;
	
	/** The jump speed. */
	float jumpSpeed = 0;
	
	/** The jump body. */
	PhysicsBody jumpBody = null;

	/** The damage. */
	public float damage = 0;
	
	/** The spinning. */
	public boolean spinning = false;
	
	/** The spin offset. */
	public float spinOffset = 0;
	
	/** The spin angle. */
	public float spinAngle = 0;
	
	/** The pit requested. */
	boolean pitRequested = false;

	/** The base speed. */
	public int baseSpeed;
	
	/** The max speed handling. */
	public float maxSpeedHandling;
	
	/** The accel handling. */
	public float accelHandling;
	
	/** The turbo flag. */
	public Boolean turboFlag;

	/** The body instance. */
	public Renderable bodyInstance;
	
	/** The nitro instance. */
	Renderable nitroInstance;
	
	/** The number material. */
	Material numberMaterial;
	
	/** The number offset x. */
	AdjustableFloatAttribute numberOffsetX;
	
	/** The number offset y. */
	AdjustableFloatAttribute numberOffsetY;
	
	/** The number instance. */
	Renderable numberInstance;
	
	/** The engine sound. */
	SoundWrapper engineSound;
	
	/** The engine sound id. */
	private long engineSoundId;


	/**
	 * Constructs a new <code>Car</code> instance.
	 *
	 * @param modelIndex the model index
	 * @param shadows the shadows
	 * @param plain the plain
	 * @param ai the ai
	 */
	public Car(int modelIndex, boolean shadows, boolean plain, boolean ai) {
		// Per-model values are read from the static lists by modelIndex, so loadResources must
		// have run and modelIndex must be below carNames.size(). Only AI cars get a baseSpeed
		// here; the others keep 0.
		this.isAi = ai;
		if (this.isAi) {
			baseSpeed = computeRating(modelIndex);
		}
		bodyWidth = bodyWidths.get(modelIndex);
		trackWidth = trackWidths.get(modelIndex);
		wheelSpan = wheelSpans.get(modelIndex);
		wheelRadiusCar = wheelRadius.get(modelIndex);
		wheelScale = wheelScales.get(modelIndex);
		suspensionFactor = suspensionFactors.get(modelIndex);
		downforceOffset = steerFactor.get(modelIndex);
		centerOffset = centerOffsets.get(modelIndex);

		maxSpeedHandling = handlingA.get(modelIndex);
		accelHandling = handlingB.get(modelIndex);
		turboFlag = turboFlags.get(modelIndex);
		// With shadows set, plain picks shadowPlainShaders and its absence picks
		// shadowCubemapShaders, which holds the first shader given to addCarModel. Without shadows
		// the choice is plainShaders or cubemapShaders.
		Shader shader = 
				shadows ? (plain ? shadowPlainShaders.get(modelIndex) : shadowCubemapShaders.get(modelIndex)) : (plain ? plainShaders.get(modelIndex) : cubemapShaders.get(modelIndex));

		// skipCustomShader overrides this choice for the body and all four wheels, and also
		// suppresses the spoiler renderables below.
		if (skipCustomShader) {
			shader = nitroShader;
		}
		bodyInstance = ParticleHelper.createRenderable(carModels
				.get(modelIndex).meshes.get(0),
				carMaterials.get(modelIndex),
				shader);
		// The body and the four wheels carry this car in j; the nitro, shadow and spoiler
		// renderables do not.
		bodyInstance.userData = this;

		nitroInstance = ParticleHelper.createRenderable(flameMesh.meshes.get(0), flameMaterial,
				flameShader);
		// This material is built per car because setGear and setPitStop write its two
		// FloatAttributes (ids 50 and 51), and numberInstance is created with it.
		numberMaterial = new Material();
		numberMaterial.set(TextureAttribute.createDiffuse(RaceScreen.numbersTexture));
		numberOffsetX = new AdjustableFloatAttribute(50L);
		numberOffsetY = new AdjustableFloatAttribute(51L);
		numberMaterial.set(numberOffsetX);
		numberMaterial.set(numberOffsetY);
		numberInstance = ParticleHelper.createRenderable(numberMesh.meshes.get(0), numberMaterial,
				RaceScreen.numbersShader);
		// Exactly four wheels are created, all from wheelModels entry 0. updateVisuals places them
		// on the four corners from computeCorners and indexes 0 to 3 without a size check.
		wheelInstances.add(ParticleHelper.createRenderable(wheelModels
				.get(0).meshes.get(0),
				camaroMaterial,
				shader));
		wheelInstances.get(0).userData = this;
		wheelInstances.add((ParticleHelper.createRenderable(wheelModels.get(0).meshes
				.get(0), camaroMaterial, shader)));
		wheelInstances.get(1).userData = this;
		wheelInstances.add(ParticleHelper.createRenderable(wheelModels.get(0).meshes
				.get(0), camaroMaterial, shader));
		wheelInstances.get(2).userData = this;
		wheelInstances.add(ParticleHelper.createRenderable(wheelModels.get(0).meshes
				.get(0), camaroMaterial, shader));
		wheelInstances.get(3).userData = this;
		// There are either no spoilers or exactly two; updateVisuals only checks that the list is
		// not empty and then uses entries 0 and 1.
		if (!skipCustomShader) {
			spoilerInstances.add(ParticleHelper.createRenderable(skyboxModel.meshes
					.get(0),
					skyboxMaterial, TrackBuilder.occlusionRenderer));
			spoilerInstances.add((ParticleHelper.createRenderable(skyboxModel.meshes
					.get(0), skyboxMaterial, TrackBuilder.occlusionRenderer)));
		}
		// Only non-AI cars own an engine sound. It is started and paused at once so that
		// updatePose can resume and pause the same id; engineSoundPlaying records which state it
		// is in.
		if (!isAi) {
			engineSound = new SoundWrapper(RaceScreen.engineSoundAsset);
			engineSoundId = engineSound.play(0.0f);
			engineSound.pause(engineSoundId);
		}
		// Sets every transform once, so the renderables hold the start pose before the first
		// updatePose call.
		updateVisuals();
	}

	/**
	 * Collide.
	 *
	 * @param pos the pos
	 * @param src the src
	 * @param target the target
	 * @return the float
	 */
	private float collide(Vector3 pos, List<Vector2> src, Car target) {
		// Every car pair gets here, but the polygon work only runs when dist is below 7225. dist
		// is returned whether or not the cars overlap.
		float dist = positionVec.cpy().sub(target.positionVec).len2();
		if (dist < 7225) {
			List<Vector2> corners = target.getCorners();
			List<Vector2> polyPoints = new ArrayList<Vector2>();
			// buildPolygon works from this car's outline src and the target's corners; a true
			// result counts as contact.
			if (buildPolygon(src, corners, polyPoints)) {
				// Pit-stop scoring applies in mode 1 when either car is AI, and in mode 3 for
				// every pair.
				if (((isAi || target.isAi) && RaceScreen.track.settings.lastLap.startOffset == 1)
						|| RaceScreen.track.settings.lastLap.startOffset == 3) {
					// A car with no pit state yet gets a penalty (-2000 bonusTime, pit state 2),
					// while a car already at state 0 earns +5000 and moves to state 1. Only the
					// first matching branch runs per contact.
					if (isAi && target.pitStopState < 0) {
						RaceScreen.track.settings.bonusTime -= 2000;
						RaceScreen.penaltySound.play();
						target.setPitStop(2);
					} else if (isAi && target.pitStopState == 0) {
						RaceScreen.track.settings.bonusTime += 5000;
						RaceScreen.bonusSound.play();
						target.setPitStop(1);
					} else if (target.isAi && pitStopState < 0) {
						RaceScreen.track.settings.bonusTime -= 2000;
						RaceScreen.penaltySound.play();
						setPitStop(2);

					} else if (target.isAi && pitStopState == 0) {
						RaceScreen.bonusSound.play();
						RaceScreen.track.settings.bonusTime += 5000;
						setPitStop(1);
					}
				}
				// pitRequested latches, so each car adds to passCount at most once, whichever car
				// it touches. In mode 2 the latch also sets the pit state of the car hit to 1.
				if (isAi && !target.pitRequested) {
					target.pitRequested = true;
					if (RaceScreen.track.settings.lastLap.startOffset == 2) {
						RaceScreen.bonusSound.play();
						target.setPitStop(1);
					}
					RaceScreen.track.settings.passCount++;
				}
				if (target.isAi && !pitRequested) {
					pitRequested = true;
					if (RaceScreen.track.settings.lastLap.startOffset == 2) {
						RaceScreen.bonusSound.play();
						setPitStop(1);
					}
					RaceScreen.track.settings.passCount++;
				}

				// lastShakeTime is static, so camera shakes from contacts are limited to one per
				// 850 ms across all cars.
				if ((target.isAi || isAi) && (new Date()).getTime()
						- lastShakeTime.getTime() > 850) {
					lastShakeTime = new Date();
					RaceScreen.cameraShake.shake(1f);
				}
				// Only this car's pos is moved; the target is pushed when its own moveCar runs its
				// collide pass.
				Vector2 res = computeOutwardNormal(polyPoints);
				pos.add(new Vector3(res.x, 0f, res.y));
				// For a car that cannot drive, each overlapping pair divides speed by 1.003 per
				// call, so 1000 becomes about 997.
				if (!canDrive) {
					speed /= 1.003f;
				}
			}
		}
		return dist;
	}

	/**
	 * Compute rating.
	 *
	 * @param carModel the car model
	 * @return the int
	 */
	public static int computeRating(int carModel) {
		// The rating is the acceleration score plus three level-scaled breaking scores, divided by
		// 1000 with integer division and offset by 500. Model 0 with all three profile levels at 0
		// gives (0 + 3 × 3000) / 1000 + 500 = 509.
		return (getAccelerationScore(carModel) + scaledBreaking(carModel,
				RaceScreen.profile.getUpgradeLevel(carModel, "maxSp"))
				+ scaledBreaking(carModel,
						RaceScreen.profile.getUpgradeLevel(carModel, "acc")) + scaledBreaking(
					carModel,
					RaceScreen.profile.getUpgradeLevel(carModel, "break"))) / 1000 + 500;
	}

	/**
	 * Scaled breaking.
	 *
	 * @param carModel the car model
	 * @param level the level
	 * @return the int
	 */
	public static int scaledBreaking(int carModel, int level) {
		// level is shifted by one before scaling, so level 0 uses 1.5 and level 1 uses 2.25. The
		// product is truncated to a multiple of 100, so 17000 × 2.25 = 38250 becomes 38200.
		return ((int) (breakingScores
				.get(carModel)
				.decode() * levelMultiplier(level + 1))) / 100 * 100;
	}

	/**
	 * Nearest edge.
	 *
	 * @param v the v
	 * @param others the others
	 * @param exclude the exclude
	 * @return the int
	 */
	private static int nearestEdge(Vector2 v, List<Vector2> others, List<Integer> exclude) {
		// Checks the four edges of others, where edge i runs from point i to point i+1 and edge 3
		// closes back to point 0. others must hold at least four points.
		float min = Float.MAX_VALUE;
		// If every edge is excluded, 0 is returned. On ties the lower index wins because the
		// comparison is strict.
		int minIndex = 0;
		Vector2 ortho = new Vector2(v.y, -v.x);
		ortho.nor();
		for (int i = 0; i < 4; i++) {
			if (!exclude.contains(i)) {
				Vector2 p = others.get(i < 3 ? i + 1 : 0).cpy()
						.sub(others.get(i));
				p.nor();
				float tmp = p.dot(ortho);
				if (tmp < min) {
					min = tmp;
					minIndex = i;
				}
			}
		}
		return minIndex;

	}

	/**
	 * Load texture.
	 *
	 * @param path the path
	 * @return the texture
	 */
	private static Texture loadTexture(String path) {
		Texture tex;
		// Textures are shared per path, so a filter set on a cached texture affects every model
		// that names the same file.
		if (textureCache.containsKey(path)) {
			tex = textureCache.get(path);
		} else {
			tex = new Texture(Gdx.files.internal(path));
			textureCache.put(path, tex);
		}
		return tex;
	}

	/**
	 * Compute outward normal.
	 *
	 * @param poly the poly
	 * @return the outward normal
	 */
	private static Vector2 computeOutwardNormal(List<Vector2> poly) {
		// Covers every edge, including the closing one from the last point back to the first. An
		// empty list returns the initial zero vector, and ties keep the earlier edge.
		Vector2 nearest = new Vector2(0, 0);
		float minDist = Float.MAX_VALUE;
		for (int i = 0; i < poly.size(); i++) {
			Vector2 p1 = poly.get(i);
			Vector2 p2 = poly.get(i == poly.size() - 1 ? 0 : i + 1);
			Vector2 res = GeometryUtils.projectOntoLine(
					p1, p2, new Vector2(0, 0));
			float tmp = res.len2();
			if (minDist > tmp) {
				nearest = res;
				minDist = tmp;
			}
		}
		return nearest.scl(-1);
	}

	/**
	 * Compute side force.
	 *
	 * @param ortho the ortho
	 * @param edge the edge
	 * @return the side force
	 */
	private Vector2 computeSideForce(List<Vector2> ortho, List<Vector2> edge) {
		// Only points of ortho that are not on the outer side of the edge count, and if none do,
		// the default vector is returned. Starting minDist at 0 makes this a search for the
		// largest value.
		float minDist = 0;
		Vector2 nearest = new Vector2();
		for (int i = 0; i < 4; i++) {
			if (!GeometryUtils.isCounterClockwise(edge.get(0),
					edge.get(1), ortho.get(i))) {
				Vector2 res = GeometryUtils.projectOntoLine(
						edge.get(0), edge.get(1), ortho.get(i));
				res = ortho.get(i).cpy().sub(res).scl(-1);
				float tmp = res.len2();
				if (minDist < tmp) {
					nearest = res;
					minDist = tmp;
				}
			}
		}
		// Above speed 1100 the result scales with speed/1000, so 1500 gives 1.5. At or below 1100
		// a fixed 1.1 applies, so the factor is continuous at 1100.
		return nearest.scl(speed > 1100 ? speed / 1000 : 1.1f);
	}

	/**
	 * Compute corners.
	 *
	 * @param position the position
	 * @param collision the collision
	 * @return the list
	 */
	private List<Vector2> computeCorners(Vector3 position, boolean collision) {
		// The points are built as point 0 and its partner 1, then point 3 and its partner 2 on the
		// other side. Consecutive indices, with 3 wrapping to 0, therefore share an edge, which
		// nearestEdge and buildPolygon rely on.
		float rot = orientation.x;

		List<Vector2> world = new ArrayList<Vector2>();

		Vector2 dir = new Vector2(position.x, position.z);
		// The collision outline uses wheelSpan and trackWidth and shortens one side by the wheel
		// radius. The other outline uses bodyLength and bodyWidth with no shortening. With the
		// defaults (sizeScale 1.1) that is 43.615 by 20.02 with correction 6.435, against 67.21 by
		// 25.74.
		float length = sizeScale * 6.5f * (collision ? wheelSpan
				: bodyLength);
		float width = sizeScale * 6.5f * (collision ? trackWidth
				: bodyWidth);
		float correction = 6.5f * sizeScale * (collision ? wheelRadiusCar
				: 0);
		dir.add(MathUtils.sinDeg(rot) * (length / 2), MathUtils.cosDeg(rot) * (length / 2));
		world.add(dir.cpy().add(
				-MathUtils.cosDeg(rot) * (width / 2), MathUtils.sinDeg(rot) * (width / 2)));
		world.add(world.get(0).cpy().add(
				-(length - correction) * MathUtils.sinDeg(rot), -(length - correction) * MathUtils.cosDeg(rot)));
		Vector2 p1 = dir.cpy().add(
				MathUtils.cosDeg(rot) * (width / 2), -MathUtils.sinDeg(rot) * (width / 2));
		world.add(p1.cpy().add(
				-(length - correction) * MathUtils.sinDeg(rot), MathUtils.cosDeg(rot) * -(length - correction)));
		world.add(p1);
		return world;
	}

	/**
	 * Update speed.
	 *
	 * @param delta the delta
	 */
	private void updateSpeed(float delta) {

		// AI speed is steered relative to the player. Every comparison reads RaceScreen.car, whose
		// statOne must already be set by setStatLevels.
		float baseDistance, delDistance;
		// delDistance is the relative gap between targetSpeed and the player's baseSpeed, and
		// baseDistance is their ratio clamped to [0.6, 1.4]. For targetSpeed 600 and baseSpeed
		// 509, delDistance ≈ 0.152 and baseDistance ≈ 1.179.
		delDistance = (float) (RaceScreen.track.settings.lastLap.sectorCount - RaceScreen.car.baseSpeed)
				/ RaceScreen.track.settings.lastLap.sectorCount;
		baseDistance = (float) RaceScreen.track.settings.lastLap.sectorCount / RaceScreen.car.baseSpeed;
		baseDistance = baseDistance > 1.4 ? 1.4f : baseDistance;
		baseDistance = baseDistance < 0.6 ? 0.6f : baseDistance;
		// A burst ends once burstDuration has passed since it began. A new one can only start 25 s
		// after that, and then with a 4 in 100 chance per call (nextInt(100) > 95).
		if (randomBurst) {
			if ((new Date()).getTime() - lastBurstDate.getTime()
					- burstDuration > 0) {
				randomBurst = false;
			}
		} else if ((new Date()).getTime() - lastBurstDate.getTime()
				- 25000 - burstDuration > 0 && new Random().nextInt(100) > 95) {
			lastBurstDate = new Date();
			randomBurst = true;
			// Bursts last 5000 to 12999 ms and add 0.3 to the player's brakeFactor inside
			// burstFactor.
			burstDuration = new Random().nextInt(8000) + 5000;
		}
		float burstFactor = (float) (((randomBurst ? 0.3 : 0.0) + RaceScreen.car.brakeFactor) * baseDistance);
		// randomFactor is fixed per car in [0.92, 1.04); the extra jitter is drawn per call in
		// [0.8, 1.0).
		float speedDelta = 2.4f * randomFactor * (0.8f + 0.2f * new Random().nextFloat()) * burstFactor;
		float ownDistance = getDistanceOn(RaceScreen.track);
		boolean ahead = false;
		// ahead is true when this car's track distance is below the player's, and such a car
		// pushes 1.6 times as hard. A car more than 20000 out instead gets its push scaled by
		// -0.27.
		if (ownDistance < RaceScreen.car
				.getDistanceOn(RaceScreen.track)) {
			ahead = true;
			speedDelta *= 1.6f;
		} else if (ownDistance > 20000) {
			speedDelta *= -0.27f;
		}
		// Beyond 20000 on a slope, the delta grows with the height step between this cell and the
		// previous one and is always forced negative, so cars that far out never gain speed there.
		if (verticalSpeed == 0 && lapPosition > 0 && ownDistance > 20000) {
			speedDelta *= (1.0f + 5.6f * Math.abs(RaceScreen.track.interpolateAngle(lapPosition, 0)
					- RaceScreen.track.interpolateAngle(lapPosition - 1, 0)));
			speedDelta = speedDelta > 0 ? -1 * speedDelta : speedDelta;
		}
		// Within 15 s of the player's last collision, gains are 1.5 times larger and losses flip
		// sign into a gain at 0.8 strength.
		if (speedDelta > 0 && (new Date()).getTime()
				- RaceScreen.car.lastCollisionTime.getTime() < 15000) {
			speedDelta *= 1.5f;
		}
		speedDelta = speedDelta < 0 && (new Date()).getTime()
				- RaceScreen.car.lastCollisionTime.getTime() < 15000 ? 
				speedDelta * -0.8f : speedDelta;

		// Acceleration fades as the player's speed rises; when the player's speed equals statOne ×
		// 5, the factor is 1 − 0.9 = 0.1.
		speed = speedDelta * (500 * delta) * RaceScreen.car.brakeFactor
				* (1 - 0.9f * RaceScreen.car.speed
						/ (RaceScreen.car.statOne.decode() * 5.0f)) + speed;
		// Speed never drops below 100 here.
		speed = speed < 100 ? 100 : speed;
		float pastDiff = ownDistance - RaceScreen.car.getDistanceOn(RaceScreen.track);
		// Above the cap, speed is blended toward it with weight delta rather than clamped. With
		// cap 1000, speed 1200 and delta 0.016 the result is (16 + 1200) / 1.016 ≈ 1196.9.
		if (speed > ((ahead && pastDiff > -300 ? 2.5f : 1.2f + delDistance)
				+ ((new Date()).getTime() - RaceScreen.car.lastCollisionTime.getTime() < 15000 ? 0.5f : 0))
				* randomFactor
				* RaceScreen.car.statOne.decode() * 5.0f) {
			speed = (((ahead && pastDiff > -300 ? 2.5f : 1.2f + delDistance)
					+ ((new Date()).getTime() - RaceScreen.car.lastCollisionTime.getTime() < 15000 ? 0.3f : 0))
					* delta
					* randomFactor
					* RaceScreen.car.statOne.decode() * 5.0f + speed) / (1.0f + delta);
		}
		// Far out (over 20000), a slow car is lifted toward a floor the same way. Both pastDiff
		// branches blend toward 0.86, plus delDistance when not ahead; only the trigger threshold
		// differs.
		if (ownDistance > 20000) {
			if (pastDiff > 500) {
				if (speed < (ahead ? 0.86f : 0.76f + delDistance) * randomFactor
						* RaceScreen.car.statOne.decode()
						* 5.0f) {
					speed = ((ahead ? 0.86f : 0.86f
							+ delDistance) * delta * randomFactor
							* RaceScreen.car.statOne.decode() * 5.0f + speed)
							/ (1.0f + delta);
				}
			}
			if (pastDiff <= 500) {
				if (speed < (ahead ? 0.86f : 0.86f + delDistance) * randomFactor
						* RaceScreen.car.statOne.decode()
						* 5.0f) {
					speed = ((ahead ? 0.86f : 0.86f
							+ delDistance) * delta * randomFactor
							* RaceScreen.car.statOne.decode() * 5.0f + speed)
							/ (1.0f + delta);
				}
			}
		}
	}

	/**
	 * Load resources.
	 *
	 * @param loader the model loader
	 */
	public static void loadResources(G3dModelLoader loader) {
		// Order matters here. The shaders and flameMaterial must exist before the meshes and the
		// addCarModel calls that take them, and RaceScreen.numbersTexture must already be loaded
		// for flameMaterialAlt.
		carTexture = new Texture(
				Gdx.files.internal("cars/car0.png"));
		carTexture.setFilter(TextureFilter.Linear, TextureFilter.Linear);
		Texture gomme = new Texture(Gdx.files.internal("data/gomme.jpg"));
		gomme.setFilter(TextureFilter.Linear, TextureFilter.Linear);
		// Only one wheel model is loaded, and every car uses index 0.
		wheelModels.add(loader.loadModel(Gdx.files.internal("mesh/gomma1.g3db")));

		skyboxModel = loader
				.loadModel(Gdx.files.internal("mesh/skybox.g3db"));
		skyboxMaterial = new Material();
		skyboxMaterial.set(ColorAttribute.createReflection(new Color(1f, 0.3f, 0.3f, 1f)));
		skyboxMaterial.set(NotDiscardShadowAttribute.create());
		
		Texture normalTex = new Texture(Gdx.files.internal("data/camaro_normal.png"));
		normalTex.setFilter(TextureFilter.Linear, TextureFilter.Linear);
		camaroMaterial = new Material();
		camaroMaterial.set(TextureAttribute.createDiffuse(gomme));
		camaroMaterial.set(TextureAttribute.createNormal(normalTex));

		// useShadows is read only here and in reloadShaders, so changing it later does not
		// affect these instances until they are rebuilt.
		shadowCubemapShader = new CarShader(useShadows, true);
		shadowCubemapShader.init();
		cubemapShader = new CarShader(false, true);
		cubemapShader.init();
		shadowPlainShader = new CarShader(useShadows, false);
		shadowPlainShader.init();
		plainShader = new CarShader(false, false);
		plainShader.init();
		shadowCubemapShaderNew = new CarShader(useShadows, true, (byte)0);
		shadowCubemapShaderNew.init();
		cubemapShaderNew = new CarShader(false, true, (byte)0);
		cubemapShaderNew.init();
		shadowPlainShaderNew = new CarShader(useShadows, false, (byte)0);
		shadowPlainShaderNew.init();
		plainShaderNew = new CarShader(false, false, (byte)0);
		plainShaderNew.init();
		carRenderer = new CarShaderRenderer(false);
		carRenderer.init();
		shadowCarRenderer = new CarShaderRenderer(true);
		shadowCarRenderer.init();
		dualCarRenderer = new CarShaderRenderer(false, (byte)0);
		dualCarRenderer.init();
		shadowDualCarRenderer = new CarShaderRenderer(true, (byte)0);
		shadowDualCarRenderer.init();

		nitroShader = new BasicShader(false, false, (byte)0);
		nitroShader.init();
		flameShader = new NitroRenderer();
		flameShader.init();
		Texture nitroTex = new Texture(
				Gdx.files.internal("data/flameNitro.png"));
		nitroTex.setFilter(TextureFilter.Linear, TextureFilter.Linear);
		flameMaterial = new Material();
		flameMaterial.set(TextureAttribute.createDiffuse(nitroTex));
		ModelBuilder builder = new ModelBuilder();
		flameMesh = builder.createRect(0.0f, 0.5f, 1.7f, 0.6f, 0.5f, 1.7f,
				0.4f, 0.5f, 0f, 0.2f, 0.5f, 0f, 0f, 1f, 0f,
				flameMaterial, Usage.Position | Usage.Normal | Usage.TextureCoordinates);
		numberMesh = builder.createRect(0.5f, 0.0f, 0.0f, -0.5f, 0.0f, 0.0f, -0.5f, 1.0f, 0f, 0.5f, 1.0f, 0f, 0f, 1f, 0f,
				flameMaterial, Usage.Position | Usage.Normal | Usage.TextureCoordinates);
		flameMaterialAlt = new Material();
		flameMaterialAlt.set(TextureAttribute.createDiffuse(RaceScreen.numbersTexture));

		// The order of these calls fixes model indices 0 to 5 as used by the constructor,
		// computeRating and the scaled getters.
		addCarModel(loader, "data/yaris.jpg", "data/yaris_normal.jpg",
				"mesh/yaris.g3db", shadowCubemapShader, cubemapShader, shadowPlainShader, plainShader, 3.6f, 2.1f,
				5.2f, 0.9f, 0.8f, 2f, "Yapis 2000T", 0, 0, 2000, 3500, 2800,
				200, 220, 130, 54f, 2.7f, false);
		addCarModel(loader, "data/camaro.jpg",
				"data/camaro_normal.png", "mesh/camaro_simple.g3db",
				shadowCubemapShader, cubemapShader, shadowPlainShader, plainShader, 3.6f, 2.8f,
				6.1f, 0.9f, 1.0f, 2f, "RD-X500", 1231, 65000, 17000, 19500,
				18000, 250, 320, 130, 54f, 3.1f, false);
		addCarModel(loader, "data/169Texture.png", "data/camaro_normal.png",
				"mesh/alfa169v6.g3db", shadowCubemapShader, cubemapShader, shadowPlainShader, plainShader, 4.0f, 3.2f,
				7.2f, 1.4f, 1.1f, 2f, "AF-179X", 3231, 165000, 17000, 19500,
				18000, 285, 320, 130, 54f, 3.3f, true);
		addCarModel(loader, "data/car1Gen.png", "data/camaro_normal.png", "mesh/lamborghiniA3.g3db",
				shadowCubemapShaderNew, cubemapShaderNew, shadowPlainShaderNew, plainShaderNew,
				4.0f, 3.2f, 6.4f, 0.4f, 1.1f, 2f, "LB-Ascend", 678534, 265000, 37000,
				39500, 38000, 295, 520, 130, 72f, 2.96f, true);
		addCarModel(loader, "data/f340.png",
				"data/f340_normal.jpg", "mesh/f340.g3db", shadowCubemapShader, cubemapShader,
				shadowPlainShader, plainShader, 3.6f, 2.6f,
				4.8f, 0.1f, 0.9f, 3.0f, "P430 GT", 43521, 300000, 40000, 55000,
				43000, 300, 600, 130, 54f, 3.1f, false);
		addCarModel(loader, "data/sportCar1.png",
				"data/camaro_normal.png", "mesh/sportCar1.g3db",
				shadowCubemapShader, cubemapShader, shadowPlainShader, plainShader, 4.5f, 3.7f,
				6.8f, 1.3f, 1.1f, 2.0f, "CMR-Sporting", 543214, 365000, 47000, 49500,
				48000, 310, 610, 140, 64f, 3.0f, true);
	}

	/**
	 * Adds the car model.
	 */
	private static void addCarModel(G3dModelLoader loader, String fileName, String normalName,
			String modelName, Shader shadowCubemap, Shader cubemap, Shader shadowPlain,
			Shader plain, 
			float bodyWidth, float trackWidth, float wheelSpan, float radius, float wheelScale,
			float centerOffset, String carName, int maxSp, int accel, int breaking, int price, int power,
			int statScoreAs, int statScoreBs, int statScoreCs, float factor1, float factor2, boolean nos) {
		// Every per-model list gets exactly one entry here so that all lists share the same index;
		// any new per-model list must also be appended in this method.
		carNames.add(carName);
		maxSpeedScores.add(new ScrambledInt(maxSp));
		accelerationScores.add(new ScrambledInt(accel));
		breakingScores.add(new ScrambledInt(breaking));
		priceScores.add(new ScrambledInt(power));
		powerScores.add(new ScrambledInt(price));
		// The first shader argument goes to shadowCubemapShaders and the second to cubemapShaders,
		// which the constructor's selection depends on.
		cubemapShaders.add(cubemap);
		shadowPlainShaders.add(shadowPlain);
		shadowCubemapShaders.add(shadowCubemap);
		plainShaders.add(plain);
		handlingA.add(factor1);
		handlingB.add(factor2);
		turboFlags.add(nos);
		statScoreA.add(new ScrambledInt(statScoreAs));
		statScoreB.add(new ScrambledInt(statScoreBs));
		statScoreC.add(new ScrambledInt(statScoreCs));

		Texture diffuse = loadTexture(fileName);
		diffuse.setFilter(TextureFilter.Linear, TextureFilter.Linear);
		diffuseTextures.add(diffuse);
		Texture normal = loadTexture(normalName);
		normal.setFilter(TextureFilter.Linear, TextureFilter.Linear);
		normalTextures.add(normal);
		carModels.add(loader.loadModel(Gdx.files.internal(modelName)));
		Material material = new Material();
		material.set(TextureAttribute.createDiffuse(diffuse));
		material.set(TextureAttribute.createNormal(normal));
		carMaterials.add(material);
		bodyWidths.add(bodyWidth);
		trackWidths.add(trackWidth);
		wheelSpans.add(wheelSpan);
		wheelRadius.add(radius);
		wheelScales.add(wheelScale);
		// suspensionFactors and steerFactor are the same for every model.
		suspensionFactors.add(1.25f);
		steerFactor.add(-3f);
		centerOffsets.add(centerOffset);
	}
	
	/**
	 * Returns true (contact) early when the first offset lies on an axis, or when isOutsideCorner
	 * fires after any step. Otherwise the nine built points minus the last are passed to Intersector.isPointInPolygon as a
	 * flat array of 16 floats.
	 */
	private static boolean buildPolygon(List<Vector2> ortho,
			List<Vector2> edge, List<Vector2> polyPoints) {
		final boolean detected = true;
		List<Integer> exclude = new ArrayList<Integer>();
		// exclude lets each edge be picked at most once: one pick before the loop and one after
		// each of the first three steps, four in all.
		int nEdge = nearestEdge(ortho.get(0).cpy().sub(ortho.get(1)), edge, exclude);
		exclude.add(nEdge);
		List<Vector2> directions = new ArrayList<>();
		polyPoints.add(ortho.get(0).cpy().sub(edge.get(nEdge)));
		Vector2 dir = new Vector2(polyPoints.get(polyPoints
				.size() - 1).x > 0 ? 1 : -1, (polyPoints.get(polyPoints.size() - 1).y > 0 ? 1
				: -1));
		if (!directions.contains(dir)) {
			directions.add(dir);
		}
		if (polyPoints.get(0).x
				!= 0 && polyPoints.get(0).y != 0) {
			// offset lies off both axes
			for (int i2 = 0; i2 < 4; i2++) {
				polyPoints.add(polyPoints.get(polyPoints.size() - 1)
						.cpy()
						.add(ortho.get(i2 < 3 ? i2 + 1 : 0)
								.cpy()
								.sub(ortho.get(i2))));
				dir = new Vector2(polyPoints.get(polyPoints
						.size() - 1).x > 0 ? 1 : -1,
						(polyPoints.get(polyPoints.size() - 1).y > 0 ? 1 : -1));
				if (!directions.contains(dir)) {
					directions.add(dir);
				}

				if (isOutsideCorner(polyPoints)) {
					return detected;
				}
				// nEdge is always 0 to 3, so the first index wraps 3 to 0 and the second
				// expression is nEdge itself.
				polyPoints.add(polyPoints.get(polyPoints.size() - 1)
						.cpy()
						.sub(edge.get(
								nEdge < 3 ? nEdge + 1 : nEdge - 3).cpy()
								.sub(edge.get(nEdge < 4 ? nEdge : nEdge
										- 4))));
				dir = new Vector2(
						polyPoints.get(polyPoints.size() - 1).x > 0 ? 1
								: -1, (polyPoints.get(polyPoints.size() - 1).y > 0 ? 1
								: -1));
				if (!directions.contains(dir)) {
					directions.add(dir);
				}
				if (isOutsideCorner(polyPoints)) {
					return detected;
				}
				if (i2 < 3) {
					nEdge = nearestEdge(ortho.get(i2 + 1)
							.cpy()
							.sub(ortho.get(i2 < 2 ? i2 + 2
									: i2 - 2)), edge,
							exclude);
					exclude.add(nEdge);
				}
			}
			float pointsAsArray[] = new float[(polyPoints.size() - 1) * 2];
			int i2 = 0;
			for (int i = 0; i < polyPoints.size() - 1; i++) {
				Vector2 p = polyPoints.get(i);
				pointsAsArray[i2++] = p.x;
				pointsAsArray[i2++] = p.y;
			}
			return Intersector.isPointInPolygon(pointsAsArray, 0,
					pointsAsArray.length, 0f, 0f);
		}
		return detected;
	}

	/**
	 * Scaled price.
	 *
	 * @param carModel the car model
	 * @param level the level
	 * @return the int
	 */
	public static int scaledPrice(int carModel, int level) {
		// Uses the same rounding as scaledBreaking: a stored 3500 at level 0 gives 5250, truncated
		// to 5200.
		return ((int) (priceScores.get(carModel)
				.decode() * levelMultiplier(level + 1))) / 100 * 100;
	}

	/**
	 * Checks if is outside corner.
	 *
	 * @param poly the poly
	 * @return true, if is outside corner
	 */
	private static boolean isOutsideCorner(List<Vector2> poly) {
		// A single point is never outside, and a last point at exactly (0,0) always is. Otherwise
		// the result is true only when the last two points both have a zero in the same coordinate
		// and opposite signs in the other, so the segment between them crosses the origin. Zero
		// counts as a positive sign.
		boolean isOutside = true;
		if (poly.size() == 1) {
			isOutside = false;
		} else {

			Vector2 last = poly.get(poly.size() - 1);
			if (last.x != 0 || last.y != 0) {
				Vector2 last2 = poly.get(poly.size() - 2);
				if ((last.x != 0 || last2.x != 0 || (last.y < 0 ? -1
						: 1) == (last2.y < 0 ? -1 : 1))
						&& (last.y != 0 || last2.y != 0 || (last.x < 0 ? -1
								: 1) == (last2.x < 0 ? -1 : 1))) {
					isOutside = false;
				}
			}
		}
		return isOutside;
	}

	/**
	 * Scaled power.
	 *
	 * @param carModel the car model
	 * @param level the level
	 * @return the int
	 */
	public static int scaledPower(int carModel, int level) {
		return ((int) (powerScores.get(carModel)
				.decode() * levelMultiplier(level + 1))) / 100 * 100;
	}

	/**
	 * Gets the max speed score.
	 *
	 * @param carModel the car model
	 * @return the max speed score
	 */
	public static int getMaxSpeedScore(int carModel) {
		return maxSpeedScores.get(carModel)
				.decode();
	}

	/**
	 * Gets the acceleration score.
	 *
	 * @param carModel the car model
	 * @return the acceleration score
	 */
	public static int getAccelerationScore(int carModel) {
		return accelerationScores.get(
				carModel).decode();
	}

	/**
	 * Reload shaders.
	 */
	public static void reloadShaders() {
		// Only shadowCubemapShader is rebuilt; the per-model shader lists still hold the instances
		// added during loadResources.
		if (shadowCubemapShader != null) {
			shadowCubemapShader.dispose();
		}
		shadowCubemapShader = new CarShader(useShadows, true);
		shadowCubemapShader.init();
	}

	/**
	 * Gets the car name.
	 *
	 * @param carModel the car model
	 * @return the car name
	 */
	public static String getCarName(int carModel) {
		return carNames.get(carModel);
	}

	/**
	 * The profile keys cars by their model index.
	 */
	public static int id(int index) {
		return index;
	}

	/**
	 * Level multiplier.
	 *
	 * @param level the level
	 * @return the float
	 */
	private static float levelMultiplier(int level) {
		// Returns 1.5 raised to level for level ≥ 1, and 1.5 for any lower level: level 1 gives
		// 1.5 and level 3 gives 3.375.
		float res = 1.5f;
		for (int i = 1; i < level; i++) {
			res *= 1.5f;

		}
		return res;
	}

	/**
	 * Update frame statistics.
	 */
	public static void updateAverages() {
		// These are running means: with n frames, avg = (old × (n − 1) + this frame) / n, so an
		// old mean of 2 over 3 frames and 6 this frame gives 3. The per-frame counters are reset
		// at the end, so this must run once per frame after all moveCar calls.
		frameCount += 1;
		averageCollisions = (averageCollisions * (frameCount - 1) + frameCollisionChecks)
				/ frameCount;
		averageHits = (averageHits * (frameCount - 1) + frameCollisionHits)
				/ frameCount;
		// Collision time is averaged only over frames that had hits, using its own frame count,
		// and its per-hit value is scaled by 1000.
		if (frameCollisionHits > 0) {
			timedFrameCount += 1;
			averageCollisionTime = (1000f * collisionTimeNanos
					/ frameCollisionHits + averageCollisionTime * (timedFrameCount - 1))
					/ timedFrameCount;
		}
		frameCollisionChecks = 0;
		frameCollisionHits = 0;
		collisionTimeNanos = 0;
	}

	/**
	 * Update visuals.
	 */
	private void updateVisuals() {
		// Only AI cars move the nitro renderable; for other cars it keeps its last transform.
		if (isAi) {
			// For the player while nitro runs, the third angle is elapsed ms × 40 / 1000, i.e. 40
			// per second (1.5 s gives 60), negated when nitroReverse is set. lastNitroTime must be
			// set whenever isPlayer is true and nitroStopped is false.
			nitroInstance.worldTransform.idt()
					.translate(positionVec.cpy())
					.rotate(0, 1, 0, orientation.x)
					.rotate(1, 0, 0, orientation.y)
					.rotate(0, 0, 1,
							isPlayer && !nitroStopped ? (nitroReverse ? -1 : 1)
									* ((new Date()).getTime() - lastNitroTime.getTime())
									* 40L
									/ 1000f
									: orientation.z)
					.translate(-2 * bodyWidth, -centerOffset, -7.5f * bodyLength)
					.scale(sizeScale * 16.5f, sizeScale * 16.5f,
							sizeScale * 16.5f);
		}
		numberInstance.worldTransform.idt()
		.translate(positionVec.cpy())
		.rotate(0, 1, 0, orientation.x)
		.rotate(1, 0, 0, orientation.y)
		.rotate(0, 0, 1,
				isPlayer && !nitroStopped ? (nitroReverse ? -1 : 1)
						* ((new Date()).getTime() - lastNitroTime.getTime())
						* 40L
						/ 1000f
								: 0)
		.translate(-0.5f * bodyWidth, 28 - centerOffset, -0.5f * bodyLength)
		.scale(sizeScale * 10.5f, sizeScale * 10.5f,
				sizeScale * 10.5f);		
		bodyInstance.worldTransform.idt()
				.translate(positionVec.cpy().add(0, centerOffset, 0))
				.rotate(0, 1, 0, orientation.x)
				.rotate(1, 0, 0, orientation.y)
				.rotate(0, 0, 1,
						isPlayer && !nitroStopped ? (nitroReverse ? -1 : 1)
								* ((new Date()).getTime() - lastNitroTime.getTime())
								* 40L
								/ 1000f
								: orientation.z)
				.scale(sizeScale * 6.5f, sizeScale * 6.5f, sizeScale * 6.5f);
		// Wheels use the collision outline, so their placement follows wheelSpan, trackWidth and
		// wheelRadiusCar rather than the getCorners outline.
		List<Vector2> corners = computeCorners(positionVec, true);
		for (int i = 0; i < 4; i++) {
			wheelInstances.get(i).worldTransform.idt()
					.translate(corners.get(i).x,
							suspensionFactor
									* sizeScale * 6.5f
									+ (positionVec.y
									- sizeScale
									* 1.0f),
									corners.get(i).y)
					.rotate(0, 1, 0, orientation.x)
					.rotate(1, 0, 0, orientation.y + wheelSpin)
					.scale(wheelScale * sizeScale * 6.5f, wheelScale * sizeScale * 6.5f, wheelScale * sizeScale * 6.5f);
		}
		// The spoilers sit on corners 1 and 2, at sizeScale × hoodHeight above positionVec.
		if (spoilerInstances.size() > 0) {
			spoilerInstances.get(0).worldTransform.idt()
					.translate(corners.get(1).x, positionVec.y + sizeScale * hoodHeight,
							corners.get(1).y)
					.rotate(0, 1, 0, orientation.x)
					.rotate(1, 0, 0, orientation.y)
					.scale(sizeScale * 4.1f, sizeScale * 4.1f, sizeScale * 4.1f);
			spoilerInstances.get(1).worldTransform.idt()
					.translate(corners.get(2).x,
							positionVec.y + sizeScale * hoodHeight,
							corners.get(2).y)
					.rotate(0, 1, 0, orientation.x)
					.rotate(1, 0, 0, orientation.y)
					.scale(sizeScale * 4.1f, sizeScale * 4.1f, sizeScale * 4.1f);
		}
	}

	/**
	 * Update jump.
	 *
	 * @return the float
	 */
	private float updateJump() {
		// value is a linear ramp, jumpSpeed × elapsed / 300 capped at 120, plus a parabola in
		// elapsed time that is zero at 0 and at jumpSpeed ms and peaks halfway. Past that
		// point the parabola drags value below zero, which ends the jump and clears jumpStartDate.
		float duration, timePassed, value, maxRise = 120f;
		if (jumpStartDate != null) {
			timePassed = new Date().getTime()
					- jumpStartDate.getTime();
			duration = jumpSpeed;
			float peak = duration / 2;
			value = jumpSpeed
					* timePassed / 300;
			if (value > maxRise) {
				value = maxRise;
			}
			float freePart;
			// freePart is 0.0014 below 600, falls linearly to 0.0002 at 1200 and stays there; at
			// 1000 it is 0.0002 + 0.0012 × 200 / 600 = 0.0006.
			if (duration > 600 && duration < 1200) {
				freePart = 0.0002f - 0.0012f * (duration - 1200) / 600;
			} else if (duration < 600) {
				freePart = 0.0014f;
			} else {
				freePart = 0.0002f;
			}
			value += freePart * (duration * duration / 4 - (timePassed - peak) * (timePassed - peak));
			if (value < 0) {
				value = 0;
				jumpStartDate = null;
				spinning = false;
			}
		} else {
			value = 0;
		}
		return value;
	}

	/**
	 * Gets the corners.
	 *
	 * @return the corners
	 */
	private List<Vector2> getCorners() {
		List<Vector2> src = computeCorners(positionVec, false);
		return src;
	}

	/**
	 * Gets the stat one value reduced by damage.
	 *
	 * @return the stat
	 */
	public final float getStatOneWithDamage() {
		// damage stays in [0, 1] because moveCar clamps it, so the result ranges from the full
		// stat down to 80 percent of it.
		return statOne.decode() * (1f - 0.2f * damage);
	}

	/**
	 * Get distance along track.
	 *
	 * @param track the track
	 * @return the distance on
	 */
	public final float getDistanceOn(TrackBuilder track) {
		// Distance is measured relative to the player's cell: 10 cells ahead with columnCount 20
		// adds 240, and this car's verticalSpeed is added on top.
		return RaceScreen.trackOffset
				+ (lapPosition - RaceScreen.car.lapPosition)
				* track.columnCount * 1.2f
				+ verticalSpeed;
	}

	/**
	 * Advance ai.
	 *
	 * @param track the track
	 * @param delta the delta
	 * @param checkEdges the checkEdges
	 * @return the int
	 */
	public final int advance(TrackBuilder track, float delta, boolean checkEdges) {
		// col is a random column within roadWidth/2 − 1 of the centre column; it is used only when
		// snapping to a fixed cell.
		int position = -1;
		int col = (int) (track.columnCount / 2 + (track.laneWidth / 2 - 1) * 2
				* (new Random().nextFloat() - 0.5));
		// In mode 0, a car moving up past section 8 is snapped to section 9, and one moving down
		// at cell 1 is held there. Otherwise its cell is searched near the old one.
		if (track.settings.lastLap.startOffset == 0
				&& verticalSpeed > 0
				&& lapPosition > track.segmentLength * 8) {
			positionVec = track.blendFrame(track.segmentLength * 9, col, 0f, 0f);
			lapPosition = track.segmentLength * 9;
		} else if (track.settings.lastLap.startOffset == 0
				&& lapPosition == 1
				&& verticalSpeed < 0) {
			positionVec = track.blendFrame(1, col, 0f, 0f);
			lapPosition = 1;
		} else {
			updateLapPosition(track);
		}
		// verticalSpeed is cleared once a downward car is past cell 5 or an upward car is below
		// 6.5 sections.
		if (verticalSpeed < 0 && lapPosition > 5) {
			verticalSpeed = 0;
		}
		if (verticalSpeed > 0 && lapPosition < track.segmentLength * 6.5f) {
			verticalSpeed = 0;
		}
		if (!finished
				|| lapPosition < track.segmentLength
						* (track.settings.lastLap.startOffset == 0 ? 8 : 6)
				&& (track.settings.lastLap.startOffset != 0 || verticalSpeed <= 0)) {
			// stuckCounter rises on every driving call; updateLapPosition narrows its search only
			// while it equals 1.
			stuckCounter++;
			Vector3 centerPoint = track.blendFrame(lapPosition,
					track.columnCount / 2, 0f, 0f);
			Vector3 sidePoint = track.blendFrame(
					lapPosition,
					track.columnCount / 2
							+ (((finished ? 1 : -1) * steerInput >= 0 ? -(track.laneWidth / 2)
									: track.laneWidth / 2)), 0f, 0f);
			float halfTrackWidth = centerPoint
					.cpy()
					.sub(sidePoint).len();
			float disturbance = 0f;
			// Past 0.6 × halfTrackWidth the car is pushed by an amount proportional to how far
			// steerInput exceeds 0.7 × halfTrackWidth, scaled by 3.5.
			if (Math.abs(steerInput) > 0.6f * halfTrackWidth) {
				disturbance = ((steerInput > 0 ? 1 : -1))
						* (Math.abs(steerInput) - 0.7f
 * halfTrackWidth)
								/ halfTrackWidth * 3.5f;
			}
			wobbleTimer--;
			if (wobbleTimer < 0) {
				// The wobble is re-rolled after a random wait of interval to 3 × interval calls,
				// where interval = (int)(1/delta); delta 0.016 gives 62, so 62 to 186 calls.
				// A delta of 0 uses 18, and a delta above 1 gives 0 and re-rolls every call.
				// The offset lies in [−1.25, 1.25).
				int interval = delta > 0 ? (int) (1 / delta) : 18;
				wobbleTimer = interval + new Random().nextInt(interval * 2 + 1);
				wobbleOffset = (new Random().nextFloat() - 0.5f) * 2.5f;
			}
			// random wobble, only while not steering hard
			if (Math.abs(steerInput) < 0.9f * halfTrackWidth) {
				disturbance += wobbleOffset;
			}
			if (track.settings.lastLap.startOffset == 0) {
				updateSpeed(delta);
				if (lapPosition <= 1) {
					boolean up = verticalSpeed >= 0;
					// verticalSpeed accumulates the speed gap to the player; when it crosses from
					// negative back to zero, the car is parked at cell 1.
					verticalSpeed += (speed - RaceScreen.car.speed) / 1000f;
					if (!up && verticalSpeed >= 0) {
						verticalSpeed = 0;
						lapPosition = 1;

					}
				}

			}
			float direction = finished ? -1 : 1;
			int offsetAngle = finished ? 0 : 180;
			float angle = (track.interpolateAngle(lapPosition, 0) + offsetAngle);
			// Averaging halves the gap to the target angle on each call, so 10 and 30 give 20.
			steerAngle = (steerAngle + angle) / 2;
			positionVec
					.add(speed
							* delta
							* MathUtils.cosDeg(steerAngle
									+ disturbance),
							0f, MathUtils.sinDeg(disturbance
											+ steerAngle)
									* (speed * delta));
			float h = track.sampleHeightAt(
					positionVec,
					lapPosition, 3,
					track.laneWidth / 2);

			positionVec.set(positionVec.x, h - 3 + jumpHeight, positionVec.z);
			// radiansToDegrees puts the slope term in degrees; the old roll keeps weight
			// 0.004/delta in the blend.
			float roll = (MathUtils.atan2((h
					- track.sampleHeightAt(
							positionVec
									.cpy()
									.add(-6
											* MathUtils.cosDeg(angle),
											0,
											-6
													* MathUtils.sinDeg(angle)),
							lapPosition, 7,
							track.laneWidth / 2)) * direction, 6.0f)
							* MathUtils.radiansToDegrees + orientation.y * 1.0f / 250.0f / delta)
							/ (1.0f + 0.004f / delta);
			orientation.set(90 - steerAngle, roll, 0f);
			// checkEdges turns on edge handling. steerInput becomes GeometryUtils.signedDistanceToLine against
			// the cross line, with AI cars looking one step of speed × delta ahead, and moveCar
			// may then move the car.
			if (checkEdges) {
				int startIndex = lapPosition;
				Vector3 other = track.blendFrame(startIndex - (finished ? 2 : -2),
						track.columnCount / 2, 0f, 0f);
				float centerX = centerPoint.x;
				float centerZ = centerPoint.z;
				float sideX = sidePoint.x;
				float sideZ = sidePoint.z;
				float aheadX = positionVec.x
						+ (isAi ? speed * delta
								* MathUtils.sinDeg(steerAngle) : 0);
				float aheadZ = positionVec.z
						+ (isAi ? speed * delta
								* MathUtils.cosDeg(steerAngle) : 0);

				steerInput = GeometryUtils
						.signedDistanceToLine(
								new Vector2(centerX, centerZ),
								new Vector2(sideX, sideZ),
								new Vector2(aheadX, aheadZ),
								new Vector2(other.x, other.z));
				positionVec = moveCar(
						positionVec, halfTrackWidth,
						angle, sidePoint, centerPoint,
						startIndex, track, finished, delta).position;
			}
			// updatePose clears NaN angles and moves all renderables; position then reports the
			// new cell.
			updatePose(positionVec, new Vector3(90 - steerAngle, roll, 0f));
			position = lapPosition;
		} else {
			// A finished car outside its driving range only has its speed and vertical offset
			// updated, and only in mode 0.
			if (track.settings.lastLap.startOffset == 0) {
				updateSpeed(delta);
				verticalSpeed += (speed - RaceScreen.car.speed) / 1000f;
				updateVisuals();
				position = lapPosition;
			} else {
				position = lapPosition;
			}
		}
		return position;
	}

	/**
	 * Move car.
	 *
	 * @param pos the pos
	 * @param halfWidth the halfWidth
	 * @param angle the angle
	 * @param side the side
	 * @param center the center
	 * @param index the index
	 * @param track the track
	 * @param finished the finished
	 * @param delta the delta
	 * @return the vehicle state
	 */
	public final VehicleState moveCar(Vector3 pos, float halfWidth, float angle, Vector3 side,
			Vector3 center, int index, TrackBuilder track, boolean finished, float delta) {
		// damage decays by 0.05 per unit of delta and grows by 2.0 per unit while the car is over
		// the edge limit, always clamped to [0, 1].
		damage -= 0.05f * delta;
		damage = damage < 0 ? 0 : damage;
		VehicleState rtn = new VehicleState(this);
		float targetAngle = (finished ? 0 : 180) + angle;
		float maxDistance = 0;
		List<Vector2> poly = getCorners();
		Vector3 v1 = new Vector3(0, 0, 0);
		// The jump height at entry decides the AI events below 120, even though updateJump
		// changes jumpHeight later in the call.
		float startJumpHeight = jumpHeight;

		for (RaceState eff : track.effects) {
			// Only effects not yet passed, whose maxDistance is above the current jump height
			// and which lie within 30 cells of index, are tested.
			if (!eff.passed && eff.maxDistance > jumpHeight
					&& eff.lap - index <= 30 && eff.lap - index >= -30) {
				float distToA = positionVec.cpy()
						.sub(new Vector3(eff.checkpoints.get(0).x,
								positionVec.y,
								eff.checkpoints.get(0).y))
						.len2();
				float distToB = positionVec
						.cpy()
						.sub(new Vector3(eff.checkpoints.get(1).x,
								positionVec.y,
								eff.checkpoints.get(1).y))
						.len2();
				frameCollisionChecks++;
				// An effect is skipped as distant only when both checkpoints are at least 2025
				// away and, if it has a bestTime, not nearer than that.
				if (distToA >= 2025 && distToB > 2025
						&& (eff.bestTime < 0 || (distToA >= eff.bestTime
								&& distToB >= eff.bestTime))) {
					// distant
					v1 = new Vector3(0, 0, 0);
				} else {
					frameCollisionHits++;
					long checkStart = (new Date()).getTime();
					List<Vector2> polyPoints = new ArrayList<Vector2>();
					if (buildPolygon(poly, eff.checkpoints, polyPoints)) {
						Vector2 res;
						if (eff.useSplitPath) {
							res = computeSideForce(poly, eff.splits);
						} else {
							res = computeOutwardNormal(polyPoints);
						}
						v1 = new Vector3(res.x, 0, res.y);
					} else {
						collisionTimeNanos += (new Date().getTime() - checkStart);
						v1 = new Vector3(0, 0, 0);
					}
				}
				float adistance = v1.len2();
				if (adistance > 0) {
					// A boostsOnPass effect is consumed once by a slow AI car and marks the state
					// finished.
					if (eff.boostsOnPass && isAi && startJumpHeight < 120) {
						rtn.finished = true;
						lastCollisionTime = new Date();
						eff.passed = true;
					}
					// A barrier pushed by more than 5 starts a jump instead of moving the car.
					// continue skips the push and maxDistance, so barriers alone never trigger the
					// reset below.
					if (eff.isBarrier && adistance > 5) {
						jumpStartDate = new Date();
						jumpSpeed = speed;
						jumpBody = (PhysicsBody) eff.owner;
						if (nitroAllowed) {
							spinning = true;
							spinAngle = targetY;
						}
						continue;
					}
					maxDistance = adistance > maxDistance ? adistance
							: maxDistance;
					// Pushes accumulate over all effects, and the outline is rebuilt after each
					// one so later effects test the moved car.
					pos.add(v1);
					poly = computeCorners(pos, false);
				}

			}

		}
		if (isAi) {
			float height = updateJump();
			// heightHistory and rightEdge must hold at least nine entries. A height value inside the
			// window between their entries 8 is moved just outside it, to the side jumpHeight
			// is on; if jumpHeight is inside as well, rtn.finished is set.
			if (height > track.heightHistory.get(8) && height < track.rightEdge.get(8)) {
				if (jumpHeight > track.heightHistory.get(8) && jumpHeight < track.rightEdge.get(8)) {
					rtn.finished = true;
					lastCollisionTime = new Date();
				} else if (jumpHeight < track.heightHistory.get(8)) {
					height = track.heightHistory.get(8) - 1;
				} else {
					height = track.rightEdge.get(8) + 1;
				}
			}
			jumpHeight = height;
		} else {
			jumpHeight = updateJump();
		}
		if (maxDistance > 0) {
			// The car is reset when the state is already finished, when a slow non-player car is
			// pushed more than 2400 × nitroScale, or when the heading is off by more than 20. It
			// returns to the centre cell at index with speed, steering and jump zeroed, and
			// car-to-car collision is skipped for this call.
			if (rtn.finished
					|| !isPlayer
					&& startJumpHeight < 120
					&& maxDistance > 2400f
							* RaceScreen.nitroScale
					|| Math.abs(steerAngle - (canDrive ? targetAngle : 90
							- targetAngle)) > 20) {
				Vector3 resetPosition = track
						.blendFrame(index,
								track.columnCount / 2, 0f, 0f)
						.cpy();
				if (!canDrive) {
					speed = 0;
				}
				nitroReverse = steerInput > 0;
				steerInput = 0;
				steerAngle = !canDrive ? 90 - targetAngle : targetAngle;
				lastRotationVec = rotationVec;
				bounceOffset = 0;
				jumpHeight = 0;
				speed = 0;
				rtn.finished = true;
				lastCollisionTime = new Date();
				RaceScreen.cameraShake.shake(1f);
				rtn.position = resetPosition;
				return rtn;
			}
			if (!canDrive) {
				// The nitro sound starts at most once (nitroTimer < 0) and never in the first 2 s
				// after the race start. lastNitroDate keeps it alive, and it fades out 200 ms
				// after the last refresh.
				if (nitroTimer < 0
						&& (new Date()).getTime() - RaceScreen.track.settings.startTime
								.getTime() > 2000) {
					nitroTimer = RaceScreen.nitroSound.play();
				}
				lastNitroDate = new Date();
				// Drag grows with speed: airDensity 1 and speed 1000 divide by 1.0012, leaving
				// about 998.8.
				speed /= 1f
						+ RaceScreen.airDensity
						* 60f / 1000f
						* 0.02f * speed
						/ 1000f;
			}
		} else if (halfWidth
				- track.edgeMargin
				- bodyWidth - 13 < Math
						.abs(steerInput)) {
			// This branch runs only when no effect pushed the car and |steerInput| exceeds L = halfWidth
			// − edgeMargin − bodyWidth − 13. statValue / 10000 is integer division, so stats below
			// 10000 give a threshold of 196000; with headingError at 20 the car resets above speed 490.
			int statValue =
					statOne
					!= null ? statOne
							.decode()
							: 1;
			float headingError = Math
					.abs((90 - steerAngle - targetAngle)
							% 90);
			float headingErrorSq = headingError * headingError;
			if (!canDrive
					&& startJumpHeight < 120
					&& !isPlayer
					&& ((steerInput > 0 && 90 - steerAngle
							- targetAngle < 0) 
							|| (steerInput < 0 && 90 - steerAngle
							- targetAngle > 0))
					&& headingErrorSq * speed > (statValue / 10000 + 1) * 196000
					&& !canDrive) {
				rtn.finished = true;
				lastCollisionTime = new Date();
				RaceScreen.cameraShake.shake(1f);
				Vector3 resetPosition = track
						.blendFrame(index,
								track.columnCount / 2, 0f, 0f)
						.cpy();
				if (!canDrive) {
					speed = 0;
				}
				nitroReverse = steerInput > 0;
				bounceOffset = 0;
				speed = 0;
				steerInput = 0;
				jumpHeight = 0;
				steerAngle = 90 - targetAngle;
				lastRotationVec = rotationVec;
				rtn.position = resetPosition;
				return rtn;
			}
			damage += 2.0f * delta;
			damage = damage > 1.0f ? 1.0f : damage;
			float oldY = pos.y;
			// The two weights |steerInput|/L and (L − |steerInput|)/L sum to 1. Because
			// |steerInput| exceeds L here, they extrapolate: L 20 and steerInput 25 give 1.25 and
			// −0.25.
			pos = center
					.cpy()
					.scl(Math.abs(steerInput) / (halfWidth
							- track.edgeMargin
							- bodyWidth - 13))
					.add(side.cpy()
							.scl((halfWidth
									- track.edgeMargin
									- bodyWidth - 13 - Math
											.abs(steerInput)) / (halfWidth
									- track.edgeMargin
									- bodyWidth - 13)));
			// The height from before the edge correction is kept.
			pos.set(pos.x, oldY, pos.z);
			Vector3 positionDiff = velocityVec
					.cpy()
					.scl(10f)
					.add(pos)
					.scl(0.09090909f);
			if (!canDrive) {
				lastNitroDate = new Date();
				if (nitroTimer < 0
						&& (new Date()).getTime() - RaceScreen.track.settings.startTime
								.getTime() > 2000) {
					nitroTimer = RaceScreen.nitroSound.play();
				}
				speed /= 1f
						+ RaceScreen.airDensity
						* 60f / 1000f
						* 0.02f * speed
						/ 1000f;
			}
			// This path also returns before car-to-car collision.
			rtn.position = positionDiff;
			return rtn;
		}
		if (nitroTimer >= 0
				&& (new Date()).getTime() - lastNitroDate.getTime() > 200) {
			RaceScreen.nitroSound.fadeOut(nitroTimer, 150L);
			nitroTimer = -1;
		}
		// Every other active car is tested, then the player when this car is not the player; only
		// this car's pos changes.
		for (Car obj : track.activeObjects) {
			if (obj != this) {

				collide(pos, poly, obj);
			}
		}
		if (RaceScreen.car != this) {
			collide(pos, poly, RaceScreen.car);
		}
		rtn.position = pos;
		return rtn;
	}

	/**
	 * Sets the stat levels from the car model's base scores and the upgrade levels.
	 *
	 * @param carModel the car model
	 * @param maxSpUpgrades the first upgrade level
	 * @param accUpgrades the second upgrade level
	 * @param breakUpgrades the third upgrade level
	 */
	public final void setStatLevels(int carModel, int maxSpUpgrades,
			int accUpgrades, int breakUpgrades) {
		// Upgrades raise the first two stats by 15 % and 30 % per four levels and the third by 130
		// % per level, truncated to int: 200 with 4 gives 230, 220 with 4 gives 286, and 130 with
		// 1 gives 299. brakeFactor and dragFactor follow from these, e.g. 0.1 + 220/1000 = 0.32
		// and 0.35 + 130/1000 = 0.48.
		float baseMaxSpeed = statScoreA.get(carModel).decode();
		statOne = new ScrambledInt(
				(int) (baseMaxSpeed + 0.15f * baseMaxSpeed * maxSpUpgrades / 4.0f));
		float baseAcceleration = statScoreB.get(carModel).decode();
		statThree = new ScrambledInt(
				(int) (baseAcceleration + 0.3f * baseAcceleration * accUpgrades / 4.0f));
		float baseBraking = statScoreC.get(carModel).decode();
		statTwo = new ScrambledInt(
				(int) (baseBraking + 1.3f * baseBraking * breakUpgrades));
		brakeFactor = 0.1f + statThree.decode() / 1000f;
		dragFactor = 0.35f + statTwo.decode() / 1000f;
		statOneScore = new ScrambledInt(maxSpUpgrades);
		statTwoScore = new ScrambledInt(accUpgrades);
		statThreeScore = new ScrambledInt(breakUpgrades);
	}

	/**
	 * Update pose.
	 *
	 * @param pos the pos
	 * @param rot the rot
	 */
	public final void updatePose(Vector3 pos, Vector3 rot) {
		// NaN angle components become 0 before the pose is stored, so one bad frame does not carry
		// into orientation.
		rot.set((Float.isNaN(rot.x)
				? 0.0f : rot.x), (Float.isNaN(rot.y)
						? 0.0f : rot.y), (Float.isNaN(rot.z)
								? 0.0f : rot.z));
		orientation = rot;
		velocityVec = pos.cpy();
		positionVec = pos.cpy();
		updateVisuals();
		// wheelSpin advances by speed/20 per call and wraps at 360; speed 1000 adds 50.
		wheelSpin += speed / 20;
		wheelSpin %= 360;

		if (!isAi) {
			// The engine plays only while verticalSpeed is not positive and sound is on. Otherwise
			// it is paused once, and engineSoundPlaying blocks repeated calls.
			if (!(verticalSpeed > 0) && RaceScreen.instance.isSoundOn()) {
				if (RaceScreen.car != null) {
					// Pitch runs linearly from 0.55 at speed 0 to 1.9 at speed 2200.
					engineSound.setPitch(engineSoundId, (0.55f + (1.35f
							* speed / (1100 * 2))));
					float distance = pos.cpy()
							.dst(RaceScreen.car.positionVec);
					// While verticalSpeed is not zero, distance is reduced by verticalSpeed × 70 + 800
					// before the volume curve.
					distance -= verticalSpeed != 0 ? verticalSpeed
							* 70 + 800 : 0;
					// Volume is full below 800, then 1/(1 + 0.001 × (distance − 800)); distance 1800 gives
					// 0.5, which the 0.45 scale turns into 0.225.
					float vol = distance < 800 ? 1f : 1 / (1 + 0.001f
							* (distance - 800));
					engineSound.setVolume(engineSoundId, 0.45f * vol);
					if (!engineSoundPlaying) {
						engineSound.resume(engineSoundId);
						engineSoundPlaying = true;

					}
				}
			} else {
				if (engineSoundPlaying) {
					engineSound.pause(engineSoundId);
					engineSoundPlaying = false;
				}

			}

		}
	}

	/**
	 * Gets the upgraded stat.
	 *
	 * @return the upgraded stat
	 */
	public final int getStatOneValue() {
		return statOne.decode();
	}

	/**
	 * Sets the gear key.
	 *
	 * @param keyCode the new gear key
	 */
	public final void setGear(int keyCode) {
		gear = keyCode;
		// Writes the same FloatAttributes as setPitStop; numberOffsetY is 0 here and 1 there.
		numberOffsetX.setValue(keyCode);
		numberOffsetY.setValue(0f);
	}

	/**
	 * Find and update lap position.
	 */
	public final void updateLapPosition(TrackBuilder track) {
		Vector3 pos = positionVec;
		// The closest cell is searched within ±15 cells of the current one while stuckCounter is
		// exactly 1, and within ±40 otherwise.
		int start = lapPosition - (stuckCounter == 1 ? 15 : 40);
		int to = lapPosition + (stuckCounter == 1 ? 15 : 40);
		lapPosition = (int) track.findClosestFrame(
				pos, start, to).x;
	}

	/**
	 * Gets the brake factor reduced by damage.
	 *
	 * @return the brake factor
	 */
	public final float getBrakeFactor() {
		// As with getStatOneWithDamage, full damage leaves 80 percent.
		return (brakeFactor) * (1 - 0.2f * damage);
	}

	/**
	 * Sets the pit stop state.
	 *
	 * @param index the new pit stop state
	 */
	public final void setPitStop(int index) {
		pitStopState = index;
		numberOffsetX.setValue(index);
		numberOffsetY.setValue(1f);
	}

	/**
	 * Finishes nearby renderer effects.
	 *
	 * @param track the track
	 */
	public final void finishNearbyEffects(TrackBuilder track) {
		for (RaceState eff : track.effects) {
			// Only owners that are Renderer instances are finished, and only when the value
			// computed against the first checkpoint is below 800.
			if (eff.owner != null && eff.owner instanceof Renderer) {
				if (eff.checkpoints
						.get(0)
						.dst(new Vector2(positionVec.x,
								positionVec.z)) < 800f) {
					((Renderer) eff.owner).finish();
				}
			}
		}

	}

	/**
	 * Gets the position.
	 *
	 * @return the position
	 */
	public final Vector3 getPosition() {
		return positionVec.cpy();
	}

	/**
	 * Stop engine sound.
	 */
	/** The fixed-step hook TrackBuilder.tick() calls; a car moves in advance. */
	public final void tick() {
	}

	public final void stopEngineSound() {
		// The flag keeps pause from being sent to a sound that is already paused.
		if (engineSoundPlaying) {
			engineSound.pause(engineSoundId);
			engineSoundPlaying = false;
		}

	}
	
	/**
	 * Fades out the engine sound.
	 */
	public final void startEngineSound() {
		// Only non-AI cars have an engineSound; the 1500 ms fade uses the same id as playback.
		if (!isAi) {
			if (engineSound != null) {
				engineSound.fadeOut(engineSoundId, 1500L);
			}
		}

	}

	public final float getJumpHeight() {
		return jumpHeight;
	}
}
