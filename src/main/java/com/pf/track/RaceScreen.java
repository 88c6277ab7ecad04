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
import com.pf.a.menu.RaceSelectScreen;
import com.pf.effects.SoundWrapper;
import com.pf.game.race.RaceProgress;
import com.pf.race.data.LapRecord;
import com.pf.render.BasicShader;
import com.pf.render.BuildingShader;
import com.pf.render.ElrRenderer;
import com.pf.render.FlatRenderer;
import com.pf.render.NumeriRenderer;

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
   /** A menu screen shows: the garage, or the saved circuits (menuOpen) or the race list (statsOpen). */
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
   /** The end-of-race panel; shown while it holds the input. */
   public Stage restartScreen;
   /** The panel shown before a race; its Continue starts it. */
   public Stage pauseActors;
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
      SoundWrapper.setTimeScale(volume);
   }

   /** Music volume. */
   public void setVolume(float volume) {
      profile.musicVolume = volume;
      if (music != null) music.setVolume(volume);
   }

   public boolean isSoundOn() {
      return profile.soundVolume > 0;
   }

   /** Graphics level 1 to 5, chosen in the options; saved and applied by applyQuality. */
   public void setQuality(int level) {
      profile.graphicsLevel = level;
   }

   /** With rebuild, every shader compiles again, so that a changed fog setting takes effect. */
   public void applyQuality(int level, boolean rebuild) {
      profile.graphicsLevel = level;
      if (rebuild) {
         for (Shader shader : shaders) {
            shader.dispose();
            shader.init();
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
      statsOpen = false;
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
      statsOpen = false;
      trackMenu.listTracks();
      Gdx.input.setInputProcessor(trackMenu.stage);
   }

   /** Shows the race list; selectedRace is the race chosen in it. */
   public void prepareRace() {
      selectedRace = raceSelectScreen.selectedRace != null ? raceSelectScreen.selectedRace : NO_RACE;
      raceSelectScreen.populateRaceTable();
      inMainMenu = true;
      menuOpen = false;
      statsOpen = true;
      editorOpen = false;
      Gdx.input.setInputProcessor(raceSelectScreen.stage);
   }

   /** After the video shown on the way to the race list: the list takes the input again. */
   public void launch(int raceId) {
      Gdx.input.setInputProcessor(raceSelectScreen.stage);
   }

   /**
    * Enters the race set up by the other forms (seed and race, or circuit); the player's input
    * goes to the race.
    */
   public void startRace() {
      inMainMenu = false;
      menuOpen = false;
      statsOpen = false;
      editorOpen = false;
      setActorsVisible(hudActors, true);
      setActorsVisible(dialogStage, false);
      setActorsVisible(pauseActors, false);
      menuScreen.resetKeys();
      setGameplayEnabled(true);
      Gdx.input.setInputProcessor(menuScreen);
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
   static void access$3200(RaceScreen screen) {
   }

   /** Run when the music track that is playing ends: the next one plays. */
   static void access$3300(RaceScreen screen) {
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
            roadBridge.show(new PauseDialogListener(RaceScreen.this));
         }
      };
   }

   /**
    * The race's input and layers: the HUD (its corner is the pause touch InputHandler reads), the
    * pause menu on dialogStage, the end-of-race panel and the panel before a race.
    */
   private void buildRaceStages(float width, float height) {
      float ratio = width / 1600;
      menuScreen = new InputHandler();

      hudActors = new Stage();
      TextButton pause = new TextButton("II", skin);
      pause.setBounds(0.92f * width, height - 0.075f * width, 0.08f * width, 0.075f * width);
      hudActors.addActor(pause);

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
      setActorsVisible(dialogStage, false);

      restartScreen = new Stage();
      Table results = panel(restartScreen);
      addButton(results, "RESTART", new RestartClickListener(this), ratio);
      addButton(results, "RATE", new RateClickListener(this), ratio);
      addButton(results, "MENU", leaveRace(), ratio);

      pauseActors = new Stage();
      addButton(panel(pauseActors), "CONTINUE", new ContinueClickListener(this), ratio);
      setActorsVisible(pauseActors, false);

      raceStages = new Stage[] { hudActors, pauseActors, dialogStage, restartScreen };
   }

   @Override
   public void create() {
      profile.load();
      updateAudio(profile.soundVolume);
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
      debrisBatch = loadSound("sound/debris.wav");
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
      shaderPrimary = bridgeMaterialAlt = foliageShader;
      shaderSecondary = defaultMaterial = galleriaMaterial = buildingShader;
      sceneLighting = bridgeMaterial = frameMaterial = lampMaterial = trackShader;
      sceneShader = new NumeriRenderer();
      defaultEnvironment = new ElrRenderer();
      shaders = new Shader[] { trackShader, buildingShader, foliageShader, defaultShader, shadowShader,
            sceneShader, defaultEnvironment };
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
         } else if (statsOpen) {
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
         trackEditor.show();
      } else {
         renderRace();
      }
   }

   /** The race: its HUD, with the layer holding the input drawn over it. */
   private void renderRace() {
      // the pause corner
      if (menuScreen.keyN) {
         menuScreen.keyN = false;
         setActorsVisible(dialogStage, true);
         Gdx.input.setInputProcessor(dialogStage);
      }
      Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT | GL20.GL_DEPTH_BUFFER_BIT);
      for (Stage stage : raceStages) {
         stage.act(Gdx.graphics.getDeltaTime());
         if (stage == hudActors || Gdx.input.getInputProcessor() == stage) {
            stage.draw();
         }
      }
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
      track.dispose();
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
      for (SoundWrapper sound : new SoundWrapper[] { bonusSound, penaltySound, debrisBatch, nitroSound }) {
         sound.dispose();
      }
      engineSoundAsset.dispose();
      music.dispose();
      particleAssets.dispose();
      spriteBatch.dispose();
      skin.dispose();
   }
}
