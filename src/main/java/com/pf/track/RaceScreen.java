package com.pf.track;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g3d.Environment;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.graphics.g3d.Shader;
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute;
import com.badlogic.gdx.graphics.g3d.environment.DirectionalLight;
import com.badlogic.gdx.graphics.g3d.particles.ParticleEffect;
import com.badlogic.gdx.graphics.g3d.particles.ParticleEffectLoader;
import com.badlogic.gdx.graphics.g3d.particles.ParticleSystem;
import com.badlogic.gdx.graphics.g3d.particles.batches.BillboardParticleBatch;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Slider;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.pf.a.editor.CircuitEditor;
import com.pf.a.input.InputHandler;
import com.pf.a.menu.GameScreen;
import com.pf.a.menu.GarageScreen;
import com.pf.a.menu.MenuScreen;
import com.pf.a.menu.RaceSelectListener;
import com.pf.a.menu.RaceSelectScreen;
import com.pf.effects.SoundWrapper;
import com.pf.game.race.RaceProgress;
import com.pf.particle.batch.GeometryUtils;
import com.pf.particle.batch.TrackGenerator;
import com.pf.race.data.CarConfig;
import com.pf.race.data.LapRecord;
import com.pf.render.BasicShader;
import com.pf.render.BuildingShader;
import com.pf.render.ElrRenderer;
import com.pf.render.FlatRenderer;
import com.pf.render.NumeriRenderer;
import com.pf.render.OceanRenderer;
import com.pf.render.TerrainRenderer;

import java.util.Date;
import java.util.Random;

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
   public AdBridge adBridge = new AdBridge();
   public GamesBridge gamesBridge = new GamesBridge();

   public static RaceScreen instance;

   // Shared resources, built by create()
   public static Shader defaultShader;
   public static Shader alternateShader;
   public static Shader shadowShader;
   public static Shader shaderPrimary;
   public static Shader shaderSecondary;
   public static Shader numbersShader;
   public static Shader sceneLighting;
   public static Shader defaultMaterial;
   public static Shader elrShader;
   public static Shader bridgeShader;
   public static Shader bridgeShaderAlt;
   public static Shader frameShader;
   public static Shader galleriaShader;
   public static Shader lampShader;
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
   public static SoundWrapper debrisSound;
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
   /** Scales the drag of the road's edge on the player's car (Car.moveCar). */
   public static float airDensity = 1;
   public static float nitroScale;
   public static boolean limitObstacles;
   /** The tutorial race is on: no traffic or effects spawn (TrackBuilder). */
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
   /** A menu screen shows: the garage, or the saved circuits (menuOpen) or the race list (raceListOpen). */
   public boolean inMainMenu;
   public boolean menuOpen;
   public boolean raceListOpen;
   public boolean restoreHelp;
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
   public InputHandler raceInput;
   /** The end-of-race panel; shown while it holds the input. */
   public Stage resultStage;
   /** The panel shown before a race; its Continue starts it. */
   public Stage helpStage;
   public Stage hudActors;
   public RaceSelectScreen raceSelectScreen;
   /** The saved circuits: random race and editing; shown while menuOpen. */
   public MenuScreen trackMenu;
   /** The track generator preview. */
   public GameScreen generatorScreen;
   /** The circuit editor is shown (outside the menus). */
   public boolean editorOpen;

   /** The race played without a race definition: a circuit from the editor. */
   TrackProfile raceTrack;
   /** Set by the race's speed slider; 1 is no limit. */
   float speedLimit = 1f;
   private static final String[] MUSIC = { "music/music1.wav", "music/music2.wav" };
   private Music music;
   private SpriteBatch spriteBatch;
   private AssetManager particleAssets;
   /** Each shader of the Shader fields once. */
   private Shader[] shaders;
   private Stage[] raceStages;
   /** The race selected when no race of the list is chosen yet. */
   private static final LapRecord NO_RACE = new LapRecord(-1, null, 0, 0, 0, -1L, 0, 0f, new float[0], 0, null, 0);
   /** The player's car starts on this row of the track; the rows built ahead of it stay as many. */
   private static final int START_ROW = 8;
   private ModelBatch raceBatch;
   /** Time not yet stepped, below one timeStep. */
   private float stepTime;
   private int rowsAhead;
   /** Rows dropped behind the car since the start: with lapPosition, the car's row on the track. */
   private int rowsDropped;
   /** The turns of the rows built during the race, drawn from the race's seed. */
   private Random turns;
   private float turn;
   private float turnTarget;
   private int turnRows;
   private boolean raceOver;
   private Label hudLabel;
   private Label resultLabel;
   /** The help on the panel before a race. */
   private Label helpLabel;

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

   public static void addEffect(ParticleEffect effect) {
      particleSystem.add(effect);
   }

   public static void removeEffect(ParticleEffect effect) {
      particleSystem.remove(effect);
   }

   /** Draws the particle effects into the race's world pass. */
   public static void renderEffects(ModelBatch batch) {
      particleSystem.update();
      particleSystem.begin();
      particleSystem.draw();
      particleSystem.end();
      batch.render(particleSystem);
   }

   /** Sound volume: scales every sound. */
   public static void updateAudio(float volume) {
      profile.soundVolume = volume;
      SoundWrapper.setVolumeScale(volume);
   }

   /** Music volume. */
   public void setVolume(float volume) {
      profile.musicVolume = volume;
      if (music != null) music.setVolume(volume);
   }

   public boolean isSoundOn() {
      return profile.soundVolume > 0;
   }

   /** Graphics level 1 to 5, chosen in the options: applied at once, saved with the settings. */
   public void setQuality(int level) {
      applyQuality(level, true);
   }

   /**
    * Sets the render switches of a graphics level. Level 3, a new profile's, has MainActivity's; below it
    * fewer shadow maps are used and redrawn one frame in four, above it the ocean is drawn whole (4) and
    * the terrain smoothed (5). With rebuild, every shader that reads these switches or the fog flag when
    * it is built compiles again.
    */
   public void applyQuality(int level, boolean rebuild) {
      profile.graphicsLevel = level;
      TrackBuilder.shadowCascades = Math.min(level, 3);
      TrackBuilder.framesPerShadowPass = level < 3 ? 4 : 1;
      OceanRenderer.simpleMode = level < 4;
      TerrainRenderer.antialiasEnabled = level == 5;
      if (rebuild) {
         Shader[] others = { TrackBuilder.roadShader, TrackBuilder.roadShadowShader, TrackBuilder.terrainShader,
               TrackBuilder.terrainShadowShader, TrackBuilder.oceanShader, Car.nitroShader, TrackGenerator.shader,
               TrackGenerator.shadowShader, trackEditor.screen.shader };
         for (Shader[] list : new Shader[][] { shaders, others }) {
            for (Shader shader : list) {
               // the generator's are built with the first building it makes
               if (shader != null) {
                  shader.dispose();
                  shader.init();
               }
            }
         }
      }
   }

   public void setSpeedLimit(float limit) {
      speedLimit = limit;
   }

   /** Back to the garage, the hub every other screen returns to. */
   public void showMainMenu() {
      showStage(garageScreen.stage);
   }

   /** Shows the garage with this of its stages taking the input. */
   public void showStage(Stage stage) {
      inMainMenu = true;
      menuOpen = false;
      raceListOpen = false;
      editorOpen = false;
      Gdx.input.setInputProcessor(stage);
   }

   /** Opens the circuit editor (edit), or a race on a random track. */
   public void openTrack(boolean edit) {
      if (edit) {
         inMainMenu = false;
         editorOpen = true;
         Gdx.input.setInputProcessor(trackEditor.stage);
      } else {
         startRace(new Random().nextLong(), null);
      }
   }

   /** Leaves the circuit editor for the saved circuits it was opened from. */
   public void finish() {
      editorOpen = false;
      inMainMenu = true;
      menuOpen = true;
      raceListOpen = false;
      trackMenu.listTracks();
      Gdx.input.setInputProcessor(trackMenu.stage);
   }

   /** Shows the race list; selectedRace is the race chosen in it. */
   public void prepareRace() {
      selectedRace = raceSelectScreen.selectedRace != null ? raceSelectScreen.selectedRace : NO_RACE;
      raceSelectScreen.populateRaceTable();
      inMainMenu = true;
      menuOpen = false;
      raceListOpen = true;
      editorOpen = false;
      Gdx.input.setInputProcessor(raceSelectScreen.stage);
   }

   /** After the video shown on the way to the race list: the list takes the input again. */
   public void launch(int raceId) {
      Gdx.input.setInputProcessor(raceSelectScreen.stage);
   }

   /**
    * Enters the race set up by the other forms (seed and race, or circuit); the player's input
    * goes to the race, or first to the help of its kind (raceStartMode, 1 + the race type) while
    * the player has not dismissed it. Restore Help (restoreHelp) brings the dismissed help back.
    */
   public void startRace() {
      if (restoreHelp) {
         restoreHelp = false;
         profile.helpDismissed.clear();
      }
      // the quick race, id 9999 (GarageScreen.startTutorial), is the tutorial
      tutorialMode = raceConfig != null && raceConfig.lapNumber == 9999;
      buildRace();
      inMainMenu = false;
      menuOpen = false;
      raceListOpen = false;
      editorOpen = false;
      GarageScreen.setActorsVisible(hudActors, true);
      GarageScreen.setActorsVisible(dialogStage, false);
      GarageScreen.setActorsVisible(helpStage, false);
      raceInput.resetKeys();
      setGameplayEnabled(true);
      raceStartMode = raceConfig != null ? raceConfig.startOffset + 1 : 0;
      if (raceStartMode > 0 && !profile.helpDismissed.contains(raceStartMode)) {
         // its Continue dismisses the help and starts the race again
         helpLabel.setText(RaceSelectListener.describe(raceConfig));
         GarageScreen.setActorsVisible(helpStage, true);
         Gdx.input.setInputProcessor(helpStage);
      } else {
         Gdx.input.setInputProcessor(raceInput);
      }
   }

   /** A race on a circuit made in the editor. */
   public void startRace(TrackProfile circuit) {
      raceTrack = circuit;
      raceConfig = null;
      startRace();
   }

   /** A race of the list (or the quick race); a null race is a free race on a random track. */
   public void startRace(long seed, LapRecord race) {
      raceSeed = seed;
      raceConfig = race;
      raceTrack = null;
      startRace();
   }

   /** The same race again from its start. */
   public void restartRace() {
      startRace();
   }

   /** Whether the race takes the player's touches and keys; off while a race is set up. */
   public void setGameplayEnabled(boolean enabled) {
      inputBlocked = !enabled;
   }

   public void setNetworkRace(boolean network) {
   }

   /** Run by the restart button before the race restarts. */
   static void beforeRestart(RaceScreen screen) {
   }

   /** Run when the music track that is playing ends: the next one plays. */
   static void playNextMusic(RaceScreen screen) {
      screen.playMusic((screen.currentMusicIndex + 1) % MUSIC.length);
   }

   private void playMusic(int index) {
      if (music != null) music.dispose();
      currentMusicIndex = index;
      music = Gdx.audio.newMusic(Gdx.files.internal(MUSIC[index]));
      music.setVolume(profile.musicVolume);
      music.setOnCompletionListener(new DelayedAction(this, index));
      music.play();
   }

   private static Texture loadTexture(String file) {
      Texture texture = new Texture(Gdx.files.internal(file));
      texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
      return texture;
   }

   private static SoundWrapper loadSound(String file) {
      return new SoundWrapper(Gdx.audio.newSound(Gdx.files.internal(file)));
   }

   /** A centred column of controls filling the stage. */
   private static Table panel(Stage stage) {
      Table table = new Table(skin);
      table.setFillParent(true);
      stage.addActor(table);
      return table;
   }

   private static void addRow(Table table, Actor actor, float ratio) {
      table.add(actor).width(480 * ratio).height(90 * ratio).pad(8 * ratio).row();
   }

   private static void addButton(Table table, String text, EventListener listener, float ratio) {
      TextButton button = new TextButton(text, skin);
      button.addListener(listener);
      addRow(table, button, ratio);
   }

   /** Leaves the race for the garage, after the video the ad bridge may show. */
   private ClickListener leaveRace() {
      return new ClickListener() {
         @Override
         public void clicked(InputEvent event, float x, float y) {
            adBridge.show(new PauseDialogListener(RaceScreen.this));
         }
      };
   }

   /**
    * The race's input and layers: the HUD (its corner is the pause touch InputHandler reads), the
    * pause menu on dialogStage, the end-of-race panel and the panel before a race.
    */
   private void buildRaceStages(float width, float height) {
      float ratio = width / 1600;
      raceInput = new InputHandler();

      hudActors = new Stage();
      TextButton pause = new TextButton("II", skin);
      pause.setBounds(0.92f * width, height - 0.075f * width, 0.08f * width, 0.075f * width);
      hudActors.addActor(pause);
      hudLabel = new Label("", skin);
      hudLabel.setPosition(0.02f * width, height - 0.05f * width);
      hudActors.addActor(hudLabel);

      dialogStage = new Stage();
      Table pauseMenu = panel(dialogStage);
      addButton(pauseMenu, "CONTINUE", new ExitClickListener(this), ratio);
      addButton(pauseMenu, "RESTART", new ConfirmQuitClickListener(this, ratio), ratio);
      addButton(pauseMenu, "END RACE", new ResetClickListener(this), ratio);
      addButton(pauseMenu, "MENU", leaveRace(), ratio);
      Slider sound = new Slider(0, 1, 0.05f, false, skin);
      sound.setValue(profile.soundVolume);
      sound.addListener(new VolumeSliderListener(this, sound));
      addRow(pauseMenu, new Label("Sound:", skin), ratio);
      addRow(pauseMenu, sound, ratio);
      Slider speed = new Slider(0, 1, 0.05f, false, skin);
      speed.setValue(speedLimit);
      speed.addListener(new SpeedSliderListener(this, speed));
      addRow(pauseMenu, new Label("Speed:", skin), ratio);
      addRow(pauseMenu, speed, ratio);
      GarageScreen.setActorsVisible(dialogStage, false);

      resultStage = new Stage();
      Table results = panel(resultStage);
      resultLabel = new Label("", skin);
      addRow(results, resultLabel, ratio);
      addButton(results, "RESTART", new RestartClickListener(this), ratio);
      addButton(results, "RATE", new RateClickListener(this), ratio);
      addButton(results, "MENU", leaveRace(), ratio);

      helpStage = new Stage();
      Table help = panel(helpStage);
      helpLabel = new Label("", skin);
      helpLabel.setWrap(true);
      addRow(help, helpLabel, ratio);
      addButton(help, "CONTINUE", new ContinueClickListener(this), ratio);
      GarageScreen.setActorsVisible(helpStage, false);

      raceStages = new Stage[] { hudActors, helpStage, dialogStage, resultStage };
   }

   @Override
   public void create() {
      profile.load();
      updateAudio(profile.soundVolume);
      applyQuality(profile.graphicsLevel, false);
      float width = Gdx.graphics.getWidth();
      float height = Gdx.graphics.getHeight();

      skin = new Skin(Gdx.files.internal("data/uiskin.json"));
      // Car.loadResources, run by track.init, needs the numbers first
      numbersTexture = loadTexture("data/numeri.png");
      signTexture = loadTexture("data/sign.png");
      starTexture = loadTexture("data/star.png");
      optionsTexture = loadTexture("data/options.png");
      marketTexture = loadTexture("data/market.png");
      speedBarTexture = loadTexture("data/speedbar.png");
      accelerationBarTexture = loadTexture("data/accbar.png");
      brakeBarTexture = loadTexture("data/brakebar.png");
      bonusSound = loadSound("sound/bonus.wav");
      penaltySound = loadSound("sound/penalty.wav");
      debrisSound = loadSound("sound/debris.wav");
      nitroSound = loadSound("sound/nitro.wav");
      engineSoundAsset = Gdx.audio.newSound(Gdx.files.internal("sound/engine.wav"));

      environment.set(new ColorAttribute(ColorAttribute.AmbientLight, 0.6f, 0.6f, 0.6f, 1f));
      environment.add(new DirectionalLight().set(0.9f, 0.9f, 0.9f, -0.5f, -0.8f, 0.2f));
      sceneCamera = new PerspectiveCamera(60, width, height);
      sceneCamera.near = 1f;
      sceneCamera.far = maxDistance;

      BillboardParticleBatch billboards = new BillboardParticleBatch();
      billboards.setCamera(sceneCamera);
      // a second start in the same process (a new activity) finds the batch of the first one
      particleSystem.getBatches().clear();
      particleSystem.add(billboards);
      particleAssets = new AssetManager();
      ParticleEffectLoader.ParticleEffectLoadParameter batches =
            new ParticleEffectLoader.ParticleEffectLoadParameter(particleSystem.getBatches());
      particleAssets.load("data/spark.pfx", ParticleEffect.class, batches);
      particleAssets.load("data/smoke.pfx", ParticleEffect.class, batches);
      particleAssets.finishLoading();
      sparkEffect = particleAssets.get("data/spark.pfx", ParticleEffect.class);
      smokeEffect = particleAssets.get("data/smoke.pfx", ParticleEffect.class);

      // Track pieces cast and take shadows when the shadow path is on (mirrored).
      Shader trackShader = new BasicShader(true, TrackBuilder.mirrored);
      Shader buildingShader = new BuildingShader(TrackBuilder.mirrored);
      Shader foliageShader = new FlatRenderer(TrackBuilder.mirrored, true);
      defaultShader = new BasicShader(true, false);
      alternateShader = shadowShader = new BasicShader(true, true);
      shaderPrimary = bridgeShaderAlt = foliageShader;
      shaderSecondary = defaultMaterial = galleriaShader = buildingShader;
      sceneLighting = bridgeShader = frameShader = lampShader = trackShader;
      numbersShader = new NumeriRenderer();
      elrShader = new ElrRenderer();
      shaders = new Shader[] { trackShader, buildingShader, foliageShader, defaultShader, shadowShader,
            numbersShader, elrShader };
      for (Shader shader : shaders) {
         shader.init();
      }

      track.init(true);

      garageScreen = new GarageScreen();
      garageScreen.game = this;
      garageScreen.create();
      raceSelectScreen = new RaceSelectScreen();
      raceSelectScreen.game = this;
      raceSelectScreen.initRaces();
      trackMenu = new MenuScreen();
      trackMenu.game = this;
      trackMenu.create();
      generatorScreen = new GameScreen();
      generatorScreen.game = this;
      generatorScreen.create();
      trackEditor = new CircuitEditor();
      trackEditor.host = this;
      trackEditor.create();
      spriteBatch = new SpriteBatch();
      raceBatch = new ModelBatch();
      buildRaceStages(width, height);

      playMusic(0);
      trackLoaded = true;
      showMainMenu();
   }

   @Override
   public void resize(int width, int height) {
      sceneCamera.viewportWidth = width;
      sceneCamera.viewportHeight = height;
      sceneCamera.update();
      for (Stage stage : raceStages) {
         stage.getViewport().update(width, height, true);
      }
   }

   @Override
   public void render() {
      if (inMainMenu) {
         if (menuOpen) {
            trackMenu.render();
         } else if (raceListOpen) {
            raceSelectScreen.render();
         } else if (Gdx.input.getInputProcessor() == generatorScreen.inputProcessor) {
            generatorScreen.render();
         } else {
            garageScreen.render();
         }
      } else if (editorOpen) {
         Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT | GL20.GL_DEPTH_BUFFER_BIT);
         trackEditor.drawOverlay();
         spriteBatch.begin();
         trackEditor.renderFrame(spriteBatch);
         spriteBatch.end();
         trackEditor.drawControls();
      } else {
         renderRace();
      }
   }

   /** The race: its HUD, with the layer holding the input drawn over it. */
   private void renderRace() {
      // the pause corner
      if (raceInput.pausePressed) {
         raceInput.pausePressed = false;
         GarageScreen.setActorsVisible(dialogStage, true);
         Gdx.input.setInputProcessor(dialogStage);
      }
      // the race runs while it has the input: not while paused or over
      if (Gdx.input.getInputProcessor() == raceInput && !raceOver) {
         stepTime += Gdx.graphics.getDeltaTime();
         while (stepTime >= timeStep && !raceOver) {
            stepTime -= timeStep;
            stepRace(timeStep);
         }
      }
      Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT | GL20.GL_DEPTH_BUFFER_BIT);
      drawRace();
      for (Stage stage : raceStages) {
         stage.act(Gdx.graphics.getDeltaTime());
         if (stage == hudActors || Gdx.input.getInputProcessor() == stage) {
            stage.draw();
         }
      }
   }

   /**
    * Builds the race the startRace forms set up: the track from the seed and race (or the circuit),
    * the player's car from the profile's car and upgrades, the grid cars; traffic spawns from now.
    */
   private void buildRace() {
      track.pause();
      track.ready = false;
      track.settings = new CarConfig();
      if (raceConfig != null) {
         track.settings.lastLap = raceConfig;
      }
      track.reset(environment, raceTrack);
      track.reseed(raceSeed);
      turns = new Random(raceSeed);
      turn = turnTarget = 0;
      turnRows = 0;
      rowsAhead = track.heightHistory.size() - START_ROW;
      rowsDropped = 0;
      stepTime = 0;
      raceOver = false;
      resultLabel.setText("");

      int model = garageScreen.carSelection.decode();
      car = new Car(model, false, false, true);
      car.canDrive = false;
      car.setStatLevels(model, profile.getUpgradeLevel(model, "maxSp"), profile.getUpgradeLevel(model, "acc"),
            profile.getUpgradeLevel(model, "break"));
      if (car.turboFlag) car.bodyColor = Car.paintColors[garageScreen.carScene.colorIndex];
      car.lapPosition = START_ROW;
      car.steerAngle = 90 - track.interpolateAngle(START_ROW, 0);
      car.updatePose(track.blendFrame(START_ROW, track.columnCount / 2, 0f, 0f), new Vector3(car.steerAngle, 0, 0));
      trackOffset = (START_ROW + 70) * track.cellSize;

      track.spawnGridCars();
      track.ready = true;
   }

   /** One step of the race: the player's car, the rows ahead of it, the other cars and effects, the end. */
   private void stepRace(float dt) {
      driveCar(dt);
      while (track.heightHistory.size() - car.lapPosition < rowsAhead) {
         int rows = track.heightHistory.size();
         if (raceTrack != null) {
            // a circuit gives the turn and height of each row, as when the track was built
            track.settings = raceTrack.nextFrame();
            track.scrollOffset = (70.7f * track.scrollOffset + 4 * track.settings.acceleration) / 71.7f;
            track.update(track.settings.maxSpeed, track.currentProfile);
         } else {
            track.update(nextTurn(), track.currentProfile);
         }
         if (track.heightHistory.size() < rows) {
            // a chunk of rows behind the car was dropped
            car.lapPosition -= track.segmentLength;
            rowsDropped += track.segmentLength;
         }
      }
      // the distance counts rows as the start and finish gates do (placed 70 rows on)
      trackOffset = (car.lapPosition + rowsDropped + 70) * track.cellSize;
      track.updateCars(dt, true);
      track.tick();
      track.animateEffects(dt);
      Car.updateAverages();
      // the track is kept near the origin
      Vector3 at = car.getPosition();
      if (at.x * at.x + at.z * at.z > 1.0e8f) {
         track.shiftOrigin(-at.x, -at.z, 0f);
         car.updatePose(at.set(0f, at.y, 0f), car.orientation);
      }
      track.settings.elapsedMs += (long) (dt * 1000);
      checkFinish();
   }

   /** The turn of the next row: a bend of random length and sharpness, eased in. */
   private float nextTurn() {
      if (--turnRows <= 0) {
         turnRows = 20 + turns.nextInt(60);
         turnTarget = (turns.nextFloat() - 0.5f) * 2.4f;
      }
      turn += (turnTarget - turn) * 0.05f;
      return turn;
   }

   /**
    * The player's car: the race input's throttle (throttleHeld, upHeld), brake (brakeHeld), steering
    * (steerLeftHeld, steerRightHeld, or the tilt) and nitro (nitroPressed); then along the road,
    * against its edges, bodies and cars (Car.moveCar), on its height.
    */
   private void driveCar(float dt) {
      InputHandler in = raceInput;
      if (in.nitroPressed) {
         in.nitroPressed = false;
         if (!car.boostActive) {
            car.boostActive = car.nitroFired = true;
            car.nitroStartDate = new Date();
         }
      }
      if (car.boostActive && new Date().getTime() - car.nitroStartDate.getTime() >= 1500) {
         car.boostActive = false;
      }
      float boost = car.boostActive ? 1.3f : 1f;
      float top = car.getStatOneWithDamage() * 5 * speedLimit * boost;
      if ((in.throttleHeld || in.upHeld) && car.speed < top) {
         car.speed += 2.4f * 500 * dt * car.getBrakeFactor() * boost * (1 - 0.9f * car.speed / top);
      } else if (in.brakeHeld) {
         car.speed -= 1000 * dt * car.dragFactor;
      } else {
         car.speed -= 100 * dt;
      }
      car.speed = MathUtils.clamp(car.speed, 0, Math.max(top, car.speed - 1000 * dt));
      float steer = (in.steerRightHeld ? 1 : 0) - (in.steerLeftHeld ? 1 : 0);
      if (profile.tiltControl) {
         steer += MathUtils.clamp(Gdx.input.getAccelerometerY() / 5f, -1f, 1f);
      }
      car.steerAngle -= steer * car.maxSpeedHandling * dt;

      car.updateLapPosition(track);
      int row = car.lapPosition;
      float heading = 90 - car.steerAngle;
      float road = track.interpolateAngle(row, 0);
      Vector3 pos = car.getPosition().add(car.speed * dt * MathUtils.cosDeg(heading), 0f,
            car.speed * dt * MathUtils.sinDeg(heading));
      Vector3 center = track.blendFrame(row, track.columnCount / 2, 0f, 0f);
      Vector3 side = track.blendFrame(row, track.columnCount / 2
            + (car.steerInput >= 0 ? -(track.laneWidth / 2) : track.laneWidth / 2), 0f, 0f);
      Vector3 behind = track.blendFrame(row - 2, track.columnCount / 2, 0f, 0f);
      // the signed offset from the centre line, looking one step ahead
      car.steerInput = GeometryUtils.signedDistanceToLine(new Vector2(center.x, center.z), new Vector2(side.x, side.z),
            new Vector2(pos.x + car.speed * dt * MathUtils.sinDeg(car.steerAngle),
                  pos.z + car.speed * dt * MathUtils.cosDeg(car.steerAngle)), new Vector2(behind.x, behind.z));
      pos = car.moveCar(pos, center.dst(side), road, side, center, row, track, true, dt).position;
      float h = track.sampleHeightAt(pos, row, 3, track.laneWidth / 2);
      pos.y = h - 3 + car.getJumpHeight();
      float pitch = (MathUtils.atan2((h - track.sampleHeightAt(pos.cpy().add(-6 * MathUtils.cosDeg(heading), 0,
            -6 * MathUtils.sinDeg(heading)), row, 7, track.laneWidth / 2)) * -1, 6.0f) * MathUtils.radiansToDegrees
            + car.orientation.y / 250.0f / dt) / (1.0f + 0.004f / dt);
      car.updatePose(pos, new Vector3(car.steerAngle, pitch, 0f));
   }

   /** Time left in ms: hit N cars has its seconds (averageSpeed), the others the time limit; plus the bonus time. */
   private long timeLeft() {
      CarConfig settings = track.settings;
      return (settings.lastLap.startOffset == 2 ? (long) (settings.lastLap.averageSpeed * 1000) : settings.timeLimitMs)
            + settings.bonusTime - settings.elapsedMs;
   }

   /** A distance as the race list shows it. */
   private static String km(float distance) {
      return String.format("%.2f Km", distance / 10000f / 1.9f);
   }

   /** Ends the race as its type says: the distance (race, against time), the time, the cars hit. */
   private void checkFinish() {
      LapRecord race = track.settings.lastLap;
      CarConfig settings = track.settings;
      long timeLeft = timeLeft();
      int stars = -1;
      String result = null;
      if (race.startOffset == 0) {
         if (race.averageSpeed > 0 && trackOffset >= race.averageSpeed) {
            // the place among the grid cars
            int rank = 1;
            for (Car other : track.activeObjects) {
               if (other.getDistanceOn(track) > trackOffset) rank++;
            }
            stars = Math.max(0, 4 - rank);
            result = "Position " + rank;
         }
      } else if (race.startOffset == 1) {
         if (trackOffset >= race.averageSpeed) {
            stars = 3;
            result = "Finished, " + timeLeft / 1000 + " s left";
         } else if (timeLeft <= 0) {
            stars = 0;
            for (Float split : race.splitTimes) {
               if (trackOffset >= split) stars++;
            }
            result = "Time over";
         }
      } else if (race.startOffset == 2) {
         if (settings.passCount >= race.pitStops || timeLeft <= 0) {
            stars = Math.min(3, settings.passCount * 3 / race.pitStops);
            result = settings.passCount + " cars hit";
         }
      } else if (timeLeft <= 0) {
         stars = Math.min(3, (int) (trackOffset / settings.pitTimeMs));
         result = km(trackOffset);
      }
      if (result != null) {
         finishRace(result, stars);
      }
   }

   /** The result and stars kept in the profile; the end-of-race panel takes the input. */
   private void finishRace(String result, int stars) {
      raceOver = true;
      int id = track.settings.lastLap.lapNumber;
      if (id >= 0 && id < profile.starsPerLap.size() && stars > profile.starsPerLap.get(id).stars) {
         profile.starsPerLap.get(id).stars = stars;
      }
      current.progress.stars = Math.max(current.progress.stars, stars);
      profile.saveProgress();
      car.speed = 0;
      track.pause();
      resultLabel.setText(result + "   " + stars + " stars");
      GarageScreen.setActorsVisible(hudActors, false);
      Gdx.input.setInputProcessor(resultStage);
   }

   /** The world seen from behind the player's car, then what the HUD shows. */
   private void drawRace() {
      Vector3 at = car.getPosition();
      float heading = 90 - car.steerAngle;
      sceneCamera.position.set(at.x - 70 * MathUtils.cosDeg(heading), at.y + 30, at.z - 70 * MathUtils.sinDeg(heading));
      if (cameraShake.intensity > 0) {
         sceneCamera.position.add(MathUtils.random(-4f, 4f) * cameraShake.intensity, MathUtils.random(-4f, 4f) * cameraShake.intensity, 0);
         cameraShake.intensity = Math.max(0, cameraShake.intensity - 2 * Gdx.graphics.getDeltaTime());
      }
      sceneCamera.up.set(0, 1, 0);
      sceneCamera.lookAt(at.x + 40 * MathUtils.cosDeg(heading), at.y + 10, at.z + 40 * MathUtils.sinDeg(heading));
      sceneCamera.update();

      track.updateSky(sceneCamera);
      track.renderShadows(raceBatch, false, sceneCamera);
      track.renderLightScatter(raceBatch, false, sceneCamera, car);
      track.renderWorld(raceBatch, false, sceneCamera, car, 0f);
      spriteBatch.begin();
      spriteBatch.draw(TrackBuilder.sceneTexture, 0, 0, Gdx.graphics.getWidth(), Gdx.graphics.getHeight(), 0, 0,
            TrackBuilder.sceneTexture.getWidth(), TrackBuilder.sceneTexture.getHeight(), false, true);
      spriteBatch.end();

      CarConfig settings = track.settings;
      LapRecord race = settings.lastLap;
      String text = (int) (car.speed / 5) + " km/h";
      if (race.startOffset == 2) {
         text += "   cars " + settings.passCount + "/" + race.pitStops;
      }
      if (race.startOffset != 0) {
         text += "   time " + timeLeft() / 1000;
      }
      if (race.averageSpeed > 0 && race.startOffset < 2) {
         text += "   " + km(race.averageSpeed - trackOffset) + " to go";
      }
      hudLabel.setText(text);
   }

   @Override
   public void pause() {
      track.pause();
      if (music != null) music.pause();
      profile.save();
   }

   @Override
   public void resume() {
      loadingIndicator.hide();
      if (music != null) music.play();
   }

   @Override
   public void dispose() {
      // the static track outlives the game: a next start in this process (a new activity) uses it
      // again, as track.init runs once, so only its cars' sounds stop here
      track.pause();
      trackEditor.dispose();
      for (Stage stage : raceStages) {
         stage.dispose();
      }
      for (Shader shader : shaders) {
         shader.dispose();
      }
      for (Texture texture : new Texture[] { numbersTexture, signTexture, starTexture, optionsTexture,
            marketTexture, speedBarTexture, accelerationBarTexture, brakeBarTexture }) {
         texture.dispose();
      }
      for (SoundWrapper sound : new SoundWrapper[] { bonusSound, penaltySound, debrisSound, nitroSound }) {
         sound.dispose();
      }
      engineSoundAsset.dispose();
      music.dispose();
      particleAssets.dispose();
      spriteBatch.dispose();
      skin.dispose();
   }
}
