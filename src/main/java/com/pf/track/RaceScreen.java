package com.pf.track;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g3d.Environment;
import com.badlogic.gdx.graphics.g3d.Shader;
import com.badlogic.gdx.graphics.g3d.particles.ParticleEffect;
import com.badlogic.gdx.graphics.g3d.particles.ParticleSystem;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.pf.a.editor.CircuitEditor;
import com.pf.a.input.InputHandler;
import com.pf.a.menu.GarageScreen;
import com.pf.effects.SoundWrapper;
import com.pf.game.race.RaceProgress;
import com.pf.race.data.LapRecord;

/**
 * The game: owns the screens and the resources they share, and answers the Android shell through
 * the objects MainActivity sets on it. The static part and the constructor make no Gdx call, since
 * MainActivity configures them before libGDX exists.
 */
public final class RaceScreen implements ApplicationListener {

   // Set by MainActivity before libGDX starts
   public static String language;
   public static String androidId;
   /** The track builder; MainActivity sets its columns before libGDX starts. */
   public static TrackBuilder track = new TrackBuilder();
   public static Timed clock;
   public static boolean uiLocked;
   /** Fixed simulation step, in seconds. */
   public static float timeStep;
   public static boolean hudVisible;
   public static boolean autoStart;
   public static boolean skyEnabled;
   public static boolean playServicesReady;
   public float maxDistance;
   public TreeNode purchaseCallbacks = new TreeNode();
   public EventTracker analyticsListener = new EventTracker();
   public AdBridge roadBridge = new AdBridge();
   public GamesBridge pillarBridge = new GamesBridge();

   public static RaceScreen instance;

   // Shared resources, built by create()
   public static Shader defaultShader;
   public static Shader alternateShader;
   public static Shader shadowShader;
   public static Shader shaderPrimary;
   public static Shader shaderSecondary;
   public static Shader sceneShader;
   public static Shader sceneLighting;
   public static Shader defaultMaterial;
   public static Shader defaultEnvironment;
   public static Shader bridgeMaterial;
   public static Shader bridgeMaterialAlt;
   public static Shader frameMaterial;
   public static Shader galleriaMaterial;
   public static Shader lampMaterial;
   public static Skin skin;
   /** In-race dialog layer. */
   public static Stage dialogStage;
   public static Environment environment = new Environment();
   public static Camera sceneCamera;
   public static Texture signTexture;
   public static Texture starTexture;
   public static Texture numbersTexture;
   public static Texture optionsTexture;
   public static Texture marketTexture;
   public Texture speedBarTexture;
   public Texture accelerationBarTexture;
   public Texture brakeBarTexture;
   public static SoundWrapper bonusSound;
   public static SoundWrapper penaltySound;
   public static SoundWrapper debrisBatch;
   public static SoundWrapper nitroSound;
   public static Sound engineSoundAsset;
   public static ParticleEffect sparkEffect;
   public static ParticleEffect smokeEffect;
   public static final ParticleSystem particleSystem = new ParticleSystem();
   public static final CameraShake cameraShake = new CameraShake();

   // Game state
   /** The player's car; null outside a race. */
   public static Car car;
   public static final PlayerProfile profile = new PlayerProfile();
   /** The race being played. */
   public static final RaceSession current = new RaceSession();
   public static float speed;
   public static int statOneScore;
   public static int randomG;
   public static float trackOffset;
   public static float airDensity;
   public static float nitroScale;
   public static boolean limitObstacles;
   public static boolean tutorialMode;
   public static boolean cnShaderB;
   /** The race button waits for this. */
   public static boolean trackLoaded;
   public static boolean demoMode;
   public static boolean developerMode;
   public static boolean inputBlocked;
   public static boolean showTouchToggle;
   public int cameraMode;
   public LapRecord selectedRace;
   public Object opponent;
   public Object ghostPlayback;
   public boolean multiplayer;
   public boolean online;
   public boolean challenge;
   public boolean inMainMenu;
   public boolean menuOpen;
   public boolean statsOpen;
   public boolean deckBoundsC;
   public long raceSeed;
   public LapRecord raceConfig;
   /** Above 0, Continue starts a race. */
   public int raceStartMode;
   public boolean raceIntroShown;
   public boolean returnToGarage;
   public int hornParam;
   public boolean debugDraw;
   public int currentMusicIndex;
   public final LoadingIndicator loadingIndicator = new LoadingIndicator();
   public final RateManager rateManager = new RateManager();
   public final DebugLog debugLog = new DebugLog();

   // Screens and stages, built by create()
   public GarageScreen garageScreen;
   public CircuitEditor trackEditor;
   /** Race input. */
   public InputHandler menuScreen;
   public Stage restartScreen;
   public Stage pauseActors;
   public Stage hudActors;

   public RaceScreen() {
      instance = this;
   }

   /** The race being played: its id and the stars earned in it. */
   public static final class RaceSession {
      public String raceId;
      public RaceProgress progress = new RaceProgress();

      public void setRaceId(String raceId) {
         this.raceId = raceId;
      }
   }

   /** Shaking of the race camera, started by hits and worn off by the camera. */
   public static final class CameraShake {
      public float intensity;

      public void shake(float amount) {
         intensity = Math.max(intensity, amount);
      }
   }

   /** Shown while a purchase runs outside the game. */
   public static final class LoadingIndicator {
      public boolean visible;

      public void show() {
         visible = true;
      }

      public void hide() {
         visible = false;
      }
   }

   /** Opens the store page to rate the game; false if it could not be opened. */
   public static final class RateManager {
      public boolean canRate() {
         return Gdx.net.openURI("market://details?id=com.pf.elrracing");
      }
   }

   public static final class DebugLog {
      public void log(String message) {
         Gdx.app.debug("RaceScreen", message);
      }
   }

   /** Shows or hides every actor of the stage. */
   public static void setActorsVisible(Stage stage, boolean visible) {
      for (Actor actor : stage.getActors()) {
         actor.setVisible(visible);
      }
   }

   public static void addEffect(ParticleEffect effect) {
      particleSystem.add(effect);
   }

   public static void removeEffect(ParticleEffect effect) {
      particleSystem.remove(effect);
   }

   /** Sound volume: scales every sound. */
   public static void updateAudio(float volume) {
      profile.soundVolume = volume;
      SoundWrapper.setTimeScale(volume);
   }

   /** Music volume. */
   public void setVolume(float volume) {
      profile.musicVolume = volume;
   }

   public boolean isSoundOn() {
      return profile.soundVolume > 0;
   }

   /** Graphics level 1 to 5, chosen in the options; saved and applied by applyQuality. */
   public void setQuality(int level) {
      profile.graphicsLevel = level;
   }

   public void applyQuality(int level, boolean rebuild) {
   }

   public void setSpeedLimit(float limit) {
   }

   public void showMainMenu() {
   }

   /** Gives the stage the input. */
   public void showStage(Stage stage) {
      Gdx.input.setInputProcessor(stage);
   }

   public void openTrack(boolean edit) {
   }

   /** Leaves the circuit editor. */
   public void finish() {
   }

   public void prepareRace() {
   }

   public void launch(int raceId) {
   }

   public void startRace() {
   }

   public void startRace(TrackProfile profile) {
   }

   public void startRace(long seed, LapRecord race) {
      raceSeed = seed;
      raceConfig = race;
   }

   public void restartRace() {
   }

   public void setGameplayEnabled(boolean enabled) {
   }

   public void setNetworkRace(boolean network) {
   }

   /** Run by the restart button before the race restarts. */
   static void access$3200(RaceScreen screen) {
   }

   /** Run when the music track that is playing ends: the next one plays. */
   static void access$3300(RaceScreen screen) {
   }

   @Override
   public void create() {
      profile.load();
      updateAudio(profile.soundVolume);
   }

   @Override
   public void resize(int width, int height) {
   }

   @Override
   public void render() {
   }

   @Override
   public void pause() {
      profile.save();
   }

   @Override
   public void resume() {
      loadingIndicator.hide();
   }

   @Override
   public void dispose() {
   }
}
