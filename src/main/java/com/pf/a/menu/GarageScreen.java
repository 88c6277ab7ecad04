/*
 * Runs the garage menu: it shows the selected car turning on a platform inside a 3D garage, with
 * upgrade levels, stat bars, cash and points drawn over it, an options panel and a market panel of
 * up to three offers. create must run first. It loads fonts, textures and meshes, calls
 * rebuildLayout to build the batches and the three stages, then builds the car. render runs each
 * frame: it registers the ad listener once and rebuilds the layout whenever the screen size
 * changes. It then advances the time-based animation, optionally draws the car into a shadow
 * target, and draws the 3D scene, the 2D overlay, the active stage and the market. carSelection
 * decides which car is shown and which buttons are visible. optionsVisible and raceListVisible
 * decide which stage acts and which panels are drawn.
 */
package com.pf.a.menu;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g3d.Material;
import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.graphics.g3d.Renderable;
import com.badlogic.gdx.graphics.g3d.Shader;
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.TextureAttribute;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.CheckBox;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Slider;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.UBJsonReader;
import com.pf.track.Car;
import com.pf.track.ConfirmListener;
import com.pf.track.PlayerInfo;
import com.pf.track.RaceScreen;
import com.pf.track.TrackBuilder;
import com.pf.effects.ExplosionParticles;
import com.pf.a.input.DragInput;
import com.pf.game.race.RaceProgress;
import com.pf.render.BasicShader;
import com.pf.render.BaseShader;
import com.pf.render.GlStateCache;
import com.pf.render.ShadowRenderer;
import com.pf.particle.batch.ParticleHelper;
import com.pf.particle.batch.ScrambledInt;
import com.pf.particle.batch.CipherUtils;
import com.pf.race.data.LapRecord;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public final class GarageScreen
{
	/**
	 * Built by loadModels from the first mesh of officinaModel; render resets its transform each
	 * frame to a fixed placement at scale 7.
	 */
	com.badlogic.gdx.graphics.g3d.Renderable		garageModel;
	/**
	 * Built from officinaModel2 and, unlike garageModel, rotated each frame by spinAngle about the
	 * vertical axis.
	 */
	com.badlogic.gdx.graphics.g3d.Renderable		rotatingModel;

	/**
	 * Loaded once in create; loadModels reads only its first mesh, so create must load it before
	 * loadModels runs.
	 */
	private static Model officinaModel;

	private static Model officinaModel2;

	/**
	 * Shared by both garage renderables: a linear-filtered diffuse texture plus an opaque white
	 * diffuse colour.
	 */
	private static Material officinaMaterial;

	/**
	 * Disposed and recreated by every rebuildLayout, so it belongs to the current layout.
	 */
	ModelBatch	modelBatch;

	com.badlogic.gdx.graphics.g2d.SpriteBatch				spriteBatch;

	com.badlogic.gdx.graphics.glutils.ShapeRenderer	shapeRenderer;

	com.badlogic.gdx.graphics.PerspectiveCamera			camera;
	/**
	 * Wall-clock milliseconds of the previous render. It starts at 0, so the first frame's gap
	 * exceeds 1000 ms and is counted as zero.
	 */
	private long lastTime;
	/**
	 * Replaced by create and selectCar; render draws its body and each wheel and passes it the
	 * pose each frame.
	 */
	public Car carScene;
	/**
	 * The main garage buttons. rebuildLayout replaces it and, after the first build, makes it the
	 * input processor. It is drawn every frame, even under the options panel.
	 */
	public DragInput	stage;

	/**
	 * The options panel's widgets; render acts on it instead of stage and draws it only while
	 * optionsVisible is true.
	 */
	public com.badlogic.gdx.scenes.scene2d.Stage	uiStage;

	/**
	 * The market panel's buttons and the purchase dialogs; it is only acted on and drawn inside
	 * drawRaceList, so nothing on it shows while raceListVisible is false.
	 */
	com.badlogic.gdx.scenes.scene2d.Stage	dialogStage;

	com.badlogic.gdx.graphics.g2d.BitmapFont	font;

	ImageButton			raceButton;	Button	engineButton;
	Button			accelerateButton;
	Button			steerButton;
	Button			buyButton;
	Button			nextButton;
	Button			prevButton;

	boolean			ready				= true;

	public int					selectedColor			= 0;
	/**
	 * The selected car's index, read through decode and changed through addToValue. The next and
	 * previous buttons hide at the ends, which keeps it between 0 and Car.carNames.size() - 1.
	 */
	public ScrambledInt carSelection		= new ScrambledInt(0);

	public RaceScreen game;

	/**
	 * Chooses the shadow shader in loadModels and turns on the shadow pass in render; the shown
	 * code only reads it.
	 */
	static public boolean			fboEnabled					= false;

	/**
	 * Degrees, advanced by deltaTime / 100 per frame, that is 10 degrees per second, and wrapped
	 * back once it passes 360.
	 */
	private float spinAngle				= 0;
	/**
	 * Milliseconds since the two particle spinners were last restarted; render restarts them and
	 * zeroes it once it exceeds 3200.
	 */
	private float timeAccumulator = 0;

	ExplosionParticles	spinnerA;
	/**
	 * Placed at the same point as spinnerA; create gives it an angle of 270 - 360 = -90 against
	 * spinnerA's 0.
	 */
	ExplosionParticles	spinnerB;

	/**
	 * Stays -1 until the first rebuildLayout; render's resize check requires a positive value, so
	 * it never rebuilds before create has run.
	 */
	float	lastWidth		= -1;
	float	lastHeight	= -1;

	/**
	 * The textures of the layout's buttons, disposed when it is rebuilt.
	 */
	private List<Texture> layoutTextures = new ArrayList<Texture>();

	/**
	 * True until the first render, which creates adReward and registers it with game.adBridge
	 * exactly once.
	 */
	private boolean adSetupPending = true;

	/**
	 * Recreates the batches, renderer, camera, all three stages and the buttons' textures from
	 * scratch for the given size, disposing the previous ones first. It records the size so render
	 * can detect the next change.
	 */
	private void rebuildLayout(float width, float height)
	{
		// Recorded first so that render compares the next frame's size against the size this
		// layout was built for.
		lastWidth = width;
		lastHeight = height;

		if (modelBatch != null) modelBatch.dispose();
		modelBatch = new ModelBatch();

		if (spriteBatch != null) spriteBatch.dispose();
		spriteBatch = new com.badlogic.gdx.graphics.g2d.SpriteBatch();

		if (shapeRenderer != null) shapeRenderer.dispose();
		shapeRenderer = new com.badlogic.gdx.graphics.glutils.ShapeRenderer();

		// The previous layout's icon textures go before new ones load, so repeated resizes do not
		// pile up textures.
		for (Texture texture : layoutTextures) texture.dispose();
		layoutTextures.clear();

		// On the first build, called from create, the input processor is not touched here. On
		// later builds the old stage is disposed, so the new one must take over input at the end.
		boolean hadStage = stage != null;
		if (stage != null) stage.dispose();
		stage = new DragInput();

		// Two reference sizes are in use: widthRatio scales against a 1600 wide screen, while
		// wRatio and hRatio scale against 1920 by 1238. At 1600 by 1238, widthRatio is 1, wRatio
		// about 0.833 and hRatio 1.
		float widthRatio = width / 1600;

		camera = new com.badlogic.gdx.graphics.PerspectiveCamera(60.0f, width, height);

		// The shared skin font grows linearly with width: 1000 pixels gives scale 1 and 1900 gives
		// (900 / 900) + 1 = 2.
		RaceScreen.skin.getFont("default-font").getData().setScale((width - 1000) / 900 + 1);

		if (uiStage != null) uiStage.dispose();
		uiStage = new com.badlogic.gdx.scenes.scene2d.Stage();

		float wRatio = width / 1920;
		float hRatio = height / 1238;
		final float buttH = 140;
		final float buttW = 480;

		// An alpha of 0 draws the button fully transparent; scene2d still routes clicks to it
		// while it is visible.
		TextButton buttonOk = new TextButton("OK", RaceScreen.skin);
		buttonOk.setColor(1, 1, 1, 0);
		Table tableOk = new Table();
		tableOk.add(buttonOk).width(buttW * wRatio).height(buttH * hRatio);
		// Offsets are measured from the right edge of the current window, so the OK table sits 360
		// * wRatio left of it.
		tableOk.setPosition(com.badlogic.gdx.Gdx.graphics.getWidth() - 360 * wRatio, 170 * hRatio);
		uiStage.addActor(tableOk);
		buttonOk.addListener(new CancelClickListener(this));

		TextButton buttonRestoreHelp = new TextButton("Restore Help", RaceScreen.skin);
		buttonRestoreHelp.setColor(1, 1, 1, 0);
		Table tableRestoreHelp = new Table();
		tableRestoreHelp.add(buttonRestoreHelp).width(buttW * wRatio).height(buttH * hRatio);
		tableRestoreHelp.setPosition(com.badlogic.gdx.Gdx.graphics.getWidth() - 960 * wRatio, 170 * hRatio);
		uiStage.addActor(tableRestoreHelp);
		buttonRestoreHelp.addListener(new StartClickListener(this));

		// Both sliders run from 0 to 1 in steps of 0.05 and start from the volumes stored in the
		// profile.
		final Slider soundSlider = new Slider(0, 1, 0.05f, false, RaceScreen.skin);
		soundSlider.setValue(RaceScreen.profile.soundVolume);
		soundSlider.addListener(new VolumeSliderListener(this, soundSlider));
		Table tableSoundSlider = new Table();
		// The slider fills the width less 600 scaled units, for example 1000 pixels on a 1600 wide
		// screen.
		tableSoundSlider.add(soundSlider).width(width - 600 * widthRatio).height(60);
		tableSoundSlider.setPosition(1000 * widthRatio, height - 180 * widthRatio);

		uiStage.addActor(tableSoundSlider);

		Label soundLabel = new Label("Sound:", RaceScreen.skin);
		soundLabel.setFontScale(2.5f * widthRatio);
		Table tableSoundLabel = new Table();
		tableSoundLabel.add(soundLabel).height(60);
		tableSoundLabel.setPosition(300 * widthRatio, height - 180 * widthRatio);
		uiStage.addActor(tableSoundLabel);

		final Slider musicSlider = new Slider(0, 1, 0.05f, false, RaceScreen.skin);
		musicSlider.setValue(RaceScreen.profile.musicVolume);
		musicSlider.addListener(new SliderListener(this, musicSlider));
		Table tableMusicSlider = new Table();
		tableMusicSlider.add(musicSlider).width(width - 600 * widthRatio).height(60);
		tableMusicSlider.setPosition(1000 * widthRatio, height - 280 * widthRatio);

		uiStage.addActor(tableMusicSlider);

		Label musicLabel = new Label("Music:", RaceScreen.skin);
		musicLabel.setFontScale(2.5f * widthRatio);
		Table tableMusicLabel = new Table();
		tableMusicLabel.add(musicLabel).height(60);
		tableMusicLabel.setPosition(300 * widthRatio, height - 280 * widthRatio);
		uiStage.addActor(tableMusicLabel);

		// The graphics boxes map to profile.graphicsLevel 1 to 5, LOW, MED, NOR, HI and ULTRA in
		// that order; each starts checked only when the level equals its value.
		lowCheck = new CheckBox("LOW", RaceScreen.skin);
		// Cell 0 of a CheckBox holds its tick image and cell 1 its label, so these two lines size
		// the box and scale the text.
		lowCheck.getCells().get(0).size(50 * widthRatio, 50 * widthRatio);
		lowCheck.setChecked(RaceScreen.profile.graphicsLevel == 1);
		lowCheck.addListener(new ResetTracksListener(this));
		((Label) lowCheck.getCells().get(1).getActor()).setFontScale(2 * widthRatio);
		Table tableLow = new Table();
		tableLow.add(lowCheck).height(60);
		tableLow.setPosition(600 * widthRatio, height - 380 * widthRatio);
		uiStage.addActor(tableLow);

		// This box is created but never added to the options stage
		medCheck = new CheckBox("MED", RaceScreen.skin);
		medCheck.getCells().get(0).size(50 * widthRatio, 50 * widthRatio);
		medCheck.setChecked(RaceScreen.profile.graphicsLevel == 2);
		medCheck.addListener(new FilterGroupListener(this));
		((Label) medCheck.getCells().get(1).getActor()).setFontScale(2 * widthRatio);
		Table tableMed = new Table();
		tableMed.add(medCheck).height(60);
		tableMed.setPosition(800 * widthRatio, height - 380 * widthRatio);

		norCheck = new CheckBox("NOR", RaceScreen.skin);
		norCheck.getCells().get(0).size(50 * widthRatio, 50 * widthRatio);
		norCheck.setChecked(RaceScreen.profile.graphicsLevel == 3);
		norCheck.addListener(new Option3Listener(this));
		((Label) norCheck.getCells().get(1).getActor()).setFontScale(2 * widthRatio);
		Table tableNor = new Table();
		tableNor.add(norCheck).height(60);
		tableNor.setPosition(800 * widthRatio, height - 380 * widthRatio);
		uiStage.addActor(tableNor);

		hiCheck = new CheckBox("HI", RaceScreen.skin);
		hiCheck.getCells().get(0).size(50 * widthRatio, 50 * widthRatio);
		hiCheck.setChecked(RaceScreen.profile.graphicsLevel == 4);
		hiCheck.addListener(new Option4Listener(this));
		((Label) hiCheck.getCells().get(1).getActor()).setFontScale(2 * widthRatio);
		Table tableHi = new Table();
		tableHi.add(hiCheck).height(60);
		tableHi.setPosition(1000 * widthRatio, height - 380 * widthRatio);
		uiStage.addActor(tableHi);

		ultraCheck = new CheckBox("ULTRA", RaceScreen.skin);
		ultraCheck.getCells().get(0).size(50 * widthRatio, 50 * widthRatio);
		ultraCheck.setChecked(RaceScreen.profile.graphicsLevel == 5);
		ultraCheck.addListener(new Option5Listener(this));
		((Label) ultraCheck.getCells().get(1).getActor()).setFontScale(2 * widthRatio);
		Table tableUltra = new Table();
		tableUltra.add(ultraCheck).height(60);
		tableUltra.setPosition(1200 * widthRatio, height - 380 * widthRatio);
		uiStage.addActor(tableUltra);

		Label graphicsLabel = new Label("Graphics level:", RaceScreen.skin);
		graphicsLabel.setFontScale(2.5f * widthRatio);
		Table tableGraphicsLabel = new Table();
		tableGraphicsLabel.add(graphicsLabel).height(60);
		tableGraphicsLabel.setPosition(300 * widthRatio, height - 380 * widthRatio);
		uiStage.addActor(tableGraphicsLabel);

		// The DEMO box exists only in developer mode and starts from RaceScreen.demoMode.
		if (RaceScreen.developerMode)
		{
			final CheckBox demoCheck = new CheckBox("DEMO", RaceScreen.skin);
			demoCheck.getCells().get(0).size(50 * widthRatio, 50 * widthRatio);
			demoCheck.setChecked(RaceScreen.demoMode);
			demoCheck.addListener(new DemoModeListener(this, demoCheck));
			((Label) demoCheck.getCells().get(1).getActor()).setFontScale(2 * widthRatio);
			Table tableDemo = new Table();
			tableDemo.add(demoCheck).height(60);
			tableDemo.setPosition(1200 * widthRatio, height - 460 * widthRatio);
			uiStage.addActor(tableDemo);
		}

		// TILT and BUTTON start as opposites: exactly one of them is checked, depending on
		// profile.tiltControl.
		tiltCheck = new CheckBox("TILT", RaceScreen.skin);
		tiltCheck.getCells().get(0).size(50 * widthRatio, 50 * widthRatio);
		tiltCheck.setChecked(RaceScreen.profile.tiltControl);
		tiltCheck.addListener(new SoundToggleListener(this));
		((Label) tiltCheck.getCells().get(1).getActor()).setFontScale(2 * widthRatio);
		Table tableTilt = new Table();
		tableTilt.add(tiltCheck).height(60);
		tableTilt.setPosition(600 * widthRatio, height - 560 * widthRatio);
		uiStage.addActor(tableTilt);

		buttonCheck = new CheckBox("BUTTON (experimental)", RaceScreen.skin);
		buttonCheck.getCells().get(0).size(50 * widthRatio, 50 * widthRatio);
		buttonCheck.setChecked(!RaceScreen.profile.tiltControl);
		buttonCheck.addListener(new MusicToggleListener(this));
		((Label) buttonCheck.getCells().get(1).getActor()).setFontScale(2 * widthRatio);
		Table tableButton = new Table();
		tableButton.add(buttonCheck).height(60);
		tableButton.setPosition(800 * widthRatio, height - 560 * widthRatio);
		uiStage.addActor(tableButton);

		Label controlLabel = new Label("Control type: ", RaceScreen.skin);
		controlLabel.setFontScale(2.5f * widthRatio);
		Table tableControlLabel = new Table();
		tableControlLabel.add(controlLabel).height(60);
		tableControlLabel.setPosition(300 * widthRatio, height - 560 * widthRatio);
		uiStage.addActor(tableControlLabel);

		TextButton buttonTutorAgain = new TextButton("Tutorial", RaceScreen.skin);
		buttonTutorAgain.setColor(1, 1, 1, 0);
		Table tableTutorial = new Table();
		tableTutorial.add(buttonTutorAgain).width(460 * widthRatio).height(140 * hRatio);
		tableTutorial.setPosition(300 * widthRatio, 170 * hRatio);
		uiStage.addActor(tableTutorial);
		buttonTutorAgain.addListener(new BackClickListener(this));

		// The fog box starts from the shader's static fog flag, not from the profile.
		fogCheck = new CheckBox("enable", RaceScreen.skin);
		fogCheck.getCells().get(0).size(50 * widthRatio, 50 * widthRatio);
		fogCheck.setChecked(BaseShader.fogEnabled);
		fogCheck.addListener(new SaveSettingsListener(this));
		((Label) fogCheck.getCells().get(1).getActor()).setFontScale(2 * widthRatio);
		Table tableFog = new Table();
		tableFog.add(fogCheck).height(60);
		tableFog.setPosition(620 * widthRatio, height - 460 * widthRatio);
		uiStage.addActor(tableFog);

		Label fogLabel = new Label("Far fog: ", RaceScreen.skin);
		fogLabel.setFontScale(2.5f * widthRatio);
		Table tableFogLabel = new Table();
		tableFogLabel.add(fogLabel).height(60);
		tableFogLabel.setPosition(300 * widthRatio, height - 460 * widthRatio);
		uiStage.addActor(tableFogLabel);

		// Every options widget starts hidden; the options listener is expected to show them when
		// optionsVisible is set.
		GarageScreen.setActorsVisible(uiStage, false);

		if (dialogStage != null) dialogStage.dispose();
		dialogStage = new com.badlogic.gdx.scenes.scene2d.Stage();

		TextButton buttonClose = new TextButton("CLOSE", RaceScreen.skin);
		Table tableClose = new Table();
		tableClose.add(buttonClose).width(548 * wRatio).height(150 * hRatio);
		tableClose.setPosition(com.badlogic.gdx.Gdx.graphics.getWidth() - 381 * wRatio, 160 * hRatio);
		buttonClose.setColor(1, 1, 1, 0);
		dialogStage.addActor(tableClose);
		buttonClose.addListener(new ResetClickListener(this));

		TextButton buttonR = new TextButton("Restore purchase", RaceScreen.skin);
		Table tableR = new Table();
		tableR.add(buttonR).width(768 * wRatio).height(150 * hRatio);
		tableR.setPosition(491 * wRatio, 160 * hRatio);
		buttonR.setColor(1, 1, 1, 0);
		dialogStage.addActor(tableR);
		buttonR.addListener(new ShowListClickListener(this));

		// The market buttons start hidden, like the options widgets.
		GarageScreen.setActorsVisible(dialogStage, false);

		// One drawable serves for the up, down and checked states, so the icon does not change
		// when pressed.
		TextureRegionDrawable raceIcon = new com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable(
				new com.badlogic.gdx.graphics.g2d.TextureRegion(layoutTexture("icons/race.png")));
		raceButton = new ImageButton(raceIcon, raceIcon, raceIcon);
		raceButton.setPosition(width - 440 * widthRatio, height - 200 * widthRatio);
		raceButton.setSize(440 * widthRatio, 200 * widthRatio);
		raceButton.setColor(1, 1, 1, 0);
		raceButton.addListener(new RaceClickListener(this));
		stage.addActor(raceButton);

		TextureRegionDrawable leaderboardIcon = new com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable(
				new com.badlogic.gdx.graphics.g2d.TextureRegion(layoutTexture("icons/leaderboard.png")));
		Button leaderboardButton = new ImageButton(leaderboardIcon, leaderboardIcon, leaderboardIcon);
		leaderboardButton.setColor(1, 1, 1, 0);
		leaderboardButton.setPosition(width - 175 * widthRatio, height - 380 * widthRatio);
		leaderboardButton.setSize(140 * widthRatio, 140 * widthRatio);
		leaderboardButton.addListener(new LeaderboardClickListener(this));
		stage.addActor(leaderboardButton);

		TextureRegionDrawable achievementIcon = new com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable(
				new com.badlogic.gdx.graphics.g2d.TextureRegion(layoutTexture("icons/achievement.png")));
		Button achievementButton = new ImageButton(achievementIcon, achievementIcon, achievementIcon);
		achievementButton.setColor(1, 1, 1, 0);
		achievementButton.setPosition(width - 350 * widthRatio, height - 380 * widthRatio);
		achievementButton.setSize(140 * widthRatio, 140 * widthRatio);
		achievementButton.addListener(new AchievementsClickListener(this));
		stage.addActor(achievementButton);

		TextureRegionDrawable optionsIcon = new com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable(
				new com.badlogic.gdx.graphics.g2d.TextureRegion(layoutTexture("icons/config.png")));
		ImageButton optionButton = new ImageButton(optionsIcon, optionsIcon, optionsIcon);
		optionButton.setPosition(0 * widthRatio, height - 200 * widthRatio);
		optionButton.setSize(440 * widthRatio, 200 * widthRatio);
		optionButton.setColor(1, 1, 1, 0);
		optionButton.addListener(new OptionsListener(this));
		stage.addActor(optionButton);

		TextureRegionDrawable nextIcon = new com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable(
				new com.badlogic.gdx.graphics.g2d.TextureRegion(layoutTexture("icons/arrowsD.png")));
		nextButton = new Button(nextIcon);
		nextButton.setPosition(width - 150 * widthRatio, height / 2 - 90 * widthRatio);
		nextButton.setSize(108 * width / 1920, 183 * height / 1238);
		// Next is shown only while a later car exists: with five names and selection 4 it is
		// hidden.
		nextButton.setVisible(carSelection.decode() < Car.carNames.size() - 1);
		nextButton.addListener(new StepUpListener(this, this));
		stage.addActor(nextButton);

		TextureRegionDrawable prevIcon = new com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable(
				new com.badlogic.gdx.graphics.g2d.TextureRegion(layoutTexture("icons/arrows.png")));
		prevButton = new Button(prevIcon);
		prevButton.setPosition(30 * widthRatio, height / 2 - 90 * widthRatio);
		prevButton.setSize(108 * width / 1920, 183 * height / 1238);
		// Previous is hidden at index 0.
		prevButton.setVisible(carSelection.decode() > 0);
		prevButton.addListener(new StepDownListener(this, this));
		stage.addActor(prevButton);

		TextureRegionDrawable engineIcon = new com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable(
				new com.badlogic.gdx.graphics.g2d.TextureRegion(layoutTexture("icons/motore.png")));
		engineButton = new Button(engineIcon);
		engineButton.setPosition(40 * widthRatio, 55 * hRatio);
		engineButton.setSize(300 * widthRatio, 352 * hRatio);
		// The upgrade listeners receive the layout size and ratio, which showDialog needs to place
		// its dialogs.
		engineButton.addListener(new SpeedUpgradeListener(this, width, height, widthRatio));
		stage.addActor(engineButton);

		TextureRegionDrawable accelerateIcon = new com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable(
				new com.badlogic.gdx.graphics.g2d.TextureRegion(layoutTexture("icons/accelleratore.png")));
		accelerateButton = new Button(accelerateIcon);
		accelerateButton.setPosition(360 * widthRatio, 55 * hRatio);
		accelerateButton.setSize(300 * widthRatio, 352 * hRatio);
		accelerateButton.addListener(new AccelUpgradeListener(this, width, height, widthRatio));
		stage.addActor(accelerateButton);

		TextureRegionDrawable steerIcon = new com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable(
				new com.badlogic.gdx.graphics.g2d.TextureRegion(layoutTexture("icons/sterzo.png")));
		steerButton = new Button(steerIcon);
		steerButton.setPosition(680 * widthRatio, 55 * hRatio);
		steerButton.setSize(300 * widthRatio, 352 * hRatio);
		steerButton.addListener(new BrakeUpgradeListener(this, width, height, widthRatio));
		stage.addActor(steerButton);

		TextureRegionDrawable buyIcon = new com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable(
				new com.badlogic.gdx.graphics.g2d.TextureRegion(layoutTexture("data/buy.png")));
		buyButton = new Button(buyIcon);
		buyButton.setPosition(0, 0);
		buyButton.setSize(560 * width / 1920, 305 * height / 1238);
		buyButton.addListener(new BuyPromptListener(this, width, height, widthRatio));
		// Hidden here only until updateButtonVisibility below sets it from ownership of the
		// selected car.
		buyButton.setVisible(false);
		stage.addActor(buyButton);

		watchVideoButton = new TextButton("Watch a video for 2000 cash", RaceScreen.skin);
		watchVideoButton.setColor(1, 1, 1, 0.8f);
		Table tableWatchVideo = new Table();
		tableWatchVideo.add(watchVideoButton).width(380 * widthRatio).height(60 * hRatio);
		tableWatchVideo.setPosition(width - 370 * widthRatio, 445 * hRatio);
		stage.addActor(tableWatchVideo);
		watchVideoButton.addListener(new CloseListener(this));
		// On the very first build adReward is still null, because render creates it later, so the
		// button starts hidden.
		watchVideoButton.setVisible(adReward == null ? false : adReward.available);

		// Invisible, fully transparent text buttons act as hit areas: one along the top centre
		// opens the market and a large one over the scene uses CycleTrackListener.
		TextButton buttonSquareTop = new TextButton("", RaceScreen.skin);
		buttonSquareTop.setColor(0, 0, 0, 0);
		Table tableSquareTop = new Table();
		tableSquareTop.add(buttonSquareTop).width(540 * widthRatio).height(160 * widthRatio);
		tableSquareTop.setPosition(width / 2, height - 100 * widthRatio);
		stage.addActor(tableSquareTop);
		buttonSquareTop.addListener(new MarketClickListener(this, width, height));

		TextButton buttonSquareBot = new TextButton("", RaceScreen.skin);
		buttonSquareBot.setColor(0, 0, 0, 0);
		Table tableSquareBot = new Table();
		tableSquareBot.add(buttonSquareBot).width(width - 900 * widthRatio).height(height - 600 * widthRatio);
		tableSquareBot.setPosition(width - 800 * widthRatio, height - 350 * widthRatio);
		stage.addActor(tableSquareBot);
		buttonSquareBot.addListener(new CycleTrackListener(this));

		// Must run after all four ownership-dependent buttons exist.
		updateButtonVisibility();

		// A rebuild always closes the options panel and the market.
		optionsVisible = false;
		// A rebuild closes the market too, so dialogStage, which was just hidden, stays
		// consistent.
		raceListVisible = false;

		// Only after a rebuild of an existing stage; create's first build leaves input setup to
		// other code.
		if (hadStage) com.badlogic.gdx.Gdx.input.setInputProcessor(stage);
	}

	/**
	 * Loads a texture of the layout; the next rebuild disposes it.
	 */
	private Texture layoutTexture(String path)
	{
		// Every icon of the layout goes through here so that rebuildLayout can dispose it on the
		// next rebuild.
		Texture texture = new Texture(path);
		layoutTextures.add(texture);
		return texture;
	}

	/**
	 * Moves the selection by step and rebuilds the car at scale 1. The caller must keep the result
	 * in range; the next and previous buttons do so by hiding at the ends. It then refreshes the
	 * arrows and the ownership-dependent buttons.
	 */
	public final void selectCar(int step)
	{
		carSelection.addToValue(step);
		nextButton.setVisible(carSelection.decode() < Car.carNames.size() - 1);
		prevButton.setVisible(carSelection.decode() > 0);

		carScene = new Car(carSelection.decode(), false,false,false);
		carScene.sizeScale = 1f;

		updateButtonVisibility();
	}

	boolean		optionsVisible	= false;
	boolean		raceListVisible	= false;

	CheckBox					norCheck;

	CheckBox					ultraCheck;

	CheckBox					medCheck;

	CheckBox					hiCheck;

	CheckBox					lowCheck;

	List<PlayerInfo> raceList = new ArrayList<PlayerInfo>();
	ConfirmListener						adReward;

	CheckBox						fogCheck;
	CheckBox						tiltCheck;
	CheckBox						buttonCheck;

	public static Texture moneyIcon;
	Texture						addIcon;
	Texture spotlightTexture;

	/**
	 * Shows a message dialog with a single button; it passes no negative listener.
	 */
	public static void showDialog(com.badlogic.gdx.scenes.scene2d.Stage stage, String message, float width, float height,
			float widthRatio, com.badlogic.gdx.scenes.scene2d.utils.ClickListener positive)
	{
		showDialogWithChoice(stage, message, width, height, widthRatio, positive, null);

	}

	/**
	 * With no positive listener there is one button, labelled OK, carrying the negative listener.
	 * Otherwise an OK button runs positive and a CANCEL button runs negative, side by side in a
	 * 600-unit row.
	 */
	public static void showDialogWithChoice(com.badlogic.gdx.scenes.scene2d.Stage stage, String message, float width, float height,
			float widthRatio, final com.badlogic.gdx.scenes.scene2d.utils.ClickListener positive, final com.badlogic.gdx.scenes.scene2d.utils.ClickListener negative)
	{
		Dialog dialog = new SizedDialog("ELRacing", RaceScreen.skin, widthRatio);
		Label label = new Label(message, RaceScreen.skin);
		label.setWrap(true);
		// The wrapped message is centred.
		label.setAlignment(Align.center);
		// The same button object serves as the lone OK or as CANCEL, depending on whether positive
		// is null.
		TextButton buttonNegative = new TextButton(positive == null ? "OK" : "CANCEL", RaceScreen.skin);
		buttonNegative.addListener(new DialogConfirmListener(dialog, negative));
		dialog.getContentTable().add(label).padTop(10 * widthRatio).width(600 * widthRatio);
		if (positive == null) dialog.getButtonTable().add(buttonNegative).center().padBottom(10 * widthRatio)
				.width(250 * widthRatio);
		else
		{
			Table tab = new Table();
			TextButton buttonPositive = new TextButton("OK", RaceScreen.skin);
			buttonPositive.addListener(new DialogCancelListener(dialog, positive));
			// OK sits on the left and CANCEL on the right.
			tab.add(buttonPositive).width(250 * widthRatio).align(Align.left);
			tab.add(buttonNegative).width(250 * widthRatio).align(Align.right);
			dialog.getButtonTable().add(tab).center().width(600 * widthRatio).padBottom(10 * widthRatio);
		}
		dialog.setSize(600 * widthRatio, 200 * widthRatio);
		// The dialog is 600 * widthRatio wide, so x = width / 2 - 300 * widthRatio centres it: at
		// width 1600 with widthRatio 1 it lands at x = 500.
		dialog.show(stage).setPosition(width / 2 - 300 * widthRatio, height / 2);
		stage.addActor(dialog);
	}

	/**
	 * The order matters here. rebuildLayout needs carSelection and creates the stage the dialogs
	 * use. loadModels needs the meshes and material loaded just above. The particles need
	 * loadResources before they are built.
	 */
	public final void create()
	{
		font = new com.badlogic.gdx.graphics.g2d.BitmapFont(
				com.badlogic.gdx.Gdx.files.internal("font/daggersquare.fnt"),
				com.badlogic.gdx.Gdx.files.internal("font/daggersquare.png"), false);

		spotlightTexture = new Texture("data/spotlight.png");
		moneyIcon = new Texture("icons/money.png");
		addIcon = new Texture("icons/add.png");

		// The full-screen overlay art is drawn over the 3D scene every frame in render.
		backgroundTexture = new Texture(com.badlogic.gdx.Gdx.files.internal("data/main_page.png"));
		backgroundTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

		float screenWidth = com.badlogic.gdx.Gdx.graphics.getWidth();
		float screenHeight = com.badlogic.gdx.Gdx.graphics.getHeight();

		// The first build uses the real screen size, which also sets lastWidth positive and
		// enables resize detection.
		rebuildLayout(screenWidth, screenHeight);

		// The binary model loader reads the two garage meshes.
		com.badlogic.gdx.graphics.g3d.loader.G3dModelLoader modelLoader = new com.badlogic.gdx.graphics.g3d.loader.G3dModelLoader(
				new UBJsonReader());
		officinaModel = modelLoader.loadModel(com.badlogic.gdx.Gdx.files.internal("mesh/officina.g3db"));
		officinaModel2 = modelLoader.loadModel(com.badlogic.gdx.Gdx.files.internal("mesh/officina2.g3db"));

		Texture tex = new Texture(com.badlogic.gdx.Gdx.files.internal("data/officina.png"));
		tex.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		officinaMaterial = new Material();
		officinaMaterial.set(TextureAttribute.createDiffuse(tex));
		officinaMaterial.set(ColorAttribute.createDiffuse(new Color(1, 1, 1, 1)));

		// Must follow the mesh and material loading just above.
		loadModels();

		carScene = new Car(carSelection.decode(), false,false,false);
		carScene.sizeScale = 1f;

		// Loads the shared particle resources before either spinner is constructed.
		ExplosionParticles.loadResources();
		spinnerA = new ExplosionParticles(new Vector3(-35, -20, 0), 0);
		spinnerB = new ExplosionParticles(new Vector3(-35, -20, 0), 270 - 360);
		spinnerA.scale = 0.2f;
		spinnerB.scale = 0.2f;

		// A profile that still wants the tutorial gets the tutorial prompt thread. Otherwise the
		// news dialog is shown once, until markNewsShown records it.
		if (RaceScreen.profile.showTutorial)
		{
			new TutorialPromptThread(this, screenWidth, screenHeight).start();
		} else if (RaceScreen.profile.newsShown != 1)
		{
			showDialog(stage, "NEWS: now you can jump during race! Repeat the tutorial from configuration menu for details", screenWidth, screenHeight,
					screenWidth / 1600, null);
			RaceScreen.profile.markNewsShown();
		}

	}

	/**
	 * Wraps the first mesh of each garage model in a renderable with the shared material. It uses
	 * the shadow shader when fboEnabled is set and the default shader otherwise.
	 */
	public final void loadModels()
	{
		garageModel = ParticleHelper.createRenderable(officinaModel.meshes.first(), officinaMaterial,
				!fboEnabled ? RaceScreen.defaultShader : RaceScreen.shadowShader);
		rotatingModel = ParticleHelper.createRenderable(officinaModel2.meshes.first(), officinaMaterial,
				!fboEnabled ? RaceScreen.defaultShader : RaceScreen.shadowShader);
	}

	Button			watchVideoButton;

	/**
	 * Shows or hides each top-level actor of the stage; children inside tables keep their own
	 * flags but vanish with a hidden parent.
	 */
	public static void setActorsVisible(com.badlogic.gdx.scenes.scene2d.Stage stage, boolean visible)
	{
		for (Actor actor : stage.getActors())
		{
			actor.setVisible(visible);
		}
	}

	/**
	 * The tutorial race always uses race id "9999" and seed 244451, passed both to startRace and to the
	 * definition. All multiplayer and online flags and the progress are reset before it starts.
	 */
	void startTutorial()
	{
		// The fixed id and seed make every tutorial run the same race.
		RaceScreen.current.setRaceId("9999");
		game.opponent = null;
		game.multiplayer = false;
		game.online = false;
		game.challenge = false;
		game.setNetworkRace(false);
		// Fresh progress so the tutorial does not carry state from a previous race.
		RaceScreen.current.progress = new RaceProgress();
		game.startRace(244451L, new LapRecord(9999, "race2.jpg", 0, 0, 1, 244451L, 1, 60000.0f, new float[0], 0,
				RaceMode.QUICK, 0));
	}

	/**
	 * The market panel is closed before the purchase starts; the result comes back through
	 * PropertyCallback.
	 */
	void buyItem(PlayerInfo item)
	{
		// The spinner shows while the purchase is handed to purchaseCallbacks; it is hidden here
		// only if hasChildNamed returns false.
		game.loadingIndicator.show();
		setActorsVisible(dialogStage, false);
		raceListVisible = false;
		com.badlogic.gdx.Gdx.input.setInputProcessor(stage);
		if (!game.purchaseCallbacks.hasChildNamed(item.id, new PropertyCallback(this))) game.loadingIndicator.hide();
	}

	/**
	 * Parses the purchased product. A cash pack's amount is the text left after removing the
	 * prefix and "_1", so with prefix P, "P5000_1" gives 5000 and "5000 cash". Any other product
	 * gives 0. A remainder that is not digits makes Integer.parseInt throw.
	 */
	void onPurchaseCompleted(String sku, String token)
	{
		float screenWidth = com.badlogic.gdx.Gdx.graphics.getWidth();
		float screenHeight = com.badlogic.gdx.Gdx.graphics.getHeight();
		float widthRatio = screenWidth / 1600;
		int amount;
		String description;
		// Cash packs carry their amount in the product id; any other product removes the ads
		if (sku.startsWith(CipherUtils.translateAlphabet("erh_vgteZ_")))
		{
			description = sku.replace(CipherUtils.translateAlphabet("erh_vgteZ_"), "").replace("_1", "") + " cash";
			amount = Integer.parseInt(sku.replace(CipherUtils.translateAlphabet("erh_vgteZ_"), "").replace("_1", ""));
		} else
		{
			amount = 0;
			description = "No more advertise";
		}
		// No cash to add: only the profile is saved and the ad bridge refreshed.
		if (amount == 0)
		{
			RaceScreen.profile.save();
			game.adBridge.refresh();
		} else
		{
			// Cash is added before saving so the saved profile includes it; setLabel then receives
			// the purchase token, for cash packs only.
			RaceScreen.profile.cash.addToValue(amount);
			RaceScreen.profile.save();
			game.adBridge.refresh();
			updateButtonVisibility();
			game.purchaseCallbacks.setLabel(token);
		}
		// Shown on dialogStage, which is only drawn while the market panel is open.
		showDialog(dialogStage, "Well done. Your purchase is completed: " + description, screenWidth, screenHeight,
				widthRatio, null);
	}

	Texture					backgroundTexture;

	/**
	 * An owned car shows race and all three upgrade buttons; an unowned one shows only the buy
	 * button. It needs the buttons from rebuildLayout.
	 */
	final void updateButtonVisibility()
	{
		raceButton.setVisible(RaceScreen.profile.ownsCar(Car.id(carSelection.decode())));
		accelerateButton.setVisible(RaceScreen.profile.ownsCar(Car.id(carSelection.decode())));
		engineButton.setVisible(RaceScreen.profile.ownsCar(Car.id(carSelection.decode())));
		steerButton.setVisible(RaceScreen.profile.ownsCar(Car.id(carSelection.decode())));
		buyButton.setVisible(!RaceScreen.profile.ownsCar(Car.id(carSelection.decode())));
	}

	/**
	 * Draws one frame. The order is: a one-time ad setup, a resize check, animation time, an
	 * optional shadow pass, the 3D scene, the background overlay, the active stage, the text and
	 * stat bars, the options panel, and finally the market.
	 */
	public final void render()
	{
		if (adSetupPending)
		{
			// Deferred to the first frame, so game must be set before render runs; later rebuilds
			// then read adReward.available for the video button.
			adReward = new LoadingTask(this);
			game.adBridge.addListener(adReward);
			adSetupPending = false;
		}

		float screenWidth = com.badlogic.gdx.Gdx.graphics.getWidth();
		float screenHeight = com.badlogic.gdx.Gdx.graphics.getHeight();

		// Rebuild the UI when the screen size has changed
		if (lastWidth > 0 && (lastWidth != screenWidth || lastHeight != screenHeight))
		{
			// Rebuilding also closes the options and market panels.
			rebuildLayout(screenWidth, screenHeight);
		}

		// Frame gaps longer than a second count as no time passed
		long deltaTime = new Date().getTime() - lastTime;
		// The first frame, with lastTime 0, and any stall over a second both count as no elapsed
		// time, so the spin does not jump.
		if (deltaTime > 1000) deltaTime = 0;

		timeAccumulator += deltaTime;

		// The two spinners replay every 3.2 seconds of counted time.
		if (timeAccumulator > 3200)
		{
			timeAccumulator = 0;
			spinnerA.restart();
			spinnerB.restart();
		}

		// Read again after the work above, so the next frame's gap includes this frame's own
		// processing.
		lastTime = new Date().getTime();

		// render model
		camera.position.set(-60, 15, 10);

		// A fixed camera left of and above the garage, looking slightly downward at the origin.
		camera.lookAt(0, -5, 0);

		camera.up.set(0, 1, 0);
		camera.far = 1600;
		camera.fieldOfView = 60;

		camera.update();

		// At a 16 ms frame this adds 0.16 degrees.
		spinAngle += deltaTime / 100.0f;
		if (spinAngle > 360)
		{
			spinAngle -= 360;
		}

		// Transforms are rebuilt from identity each frame, so nothing accumulates between frames.
		garageModel.worldTransform.idt().translate(0, -10, 0).scale(7, 7, 7);
		rotatingModel.worldTransform.idt().translate(-14, -10, 0).rotate(0, 1, 0, spinAngle).scale(7,
				7, 7);

		// The car is placed at a fixed point and receives the same spinAngle as the rotating
		// platform.
		carScene.updatePose(new Vector3(-16, -7, 0), new Vector3(spinAngle, 0, 0));

		// An orthographic light 400 units wide looking straight down from y = 38; the 0.001 z term
		// keeps its direction from being exactly parallel to its up vector.
		com.badlogic.gdx.graphics.Camera shadowLight = new com.badlogic.gdx.graphics.OrthographicCamera(800 * 0.5f, 800 * 0.5f);
		shadowLight.position.set(-14, 38, 0);
		shadowLight.far = 100;
		shadowLight.up.set(new Vector3(0, 1, 0));
		shadowLight.direction.set(0, -1, 0.001f);
		shadowLight.update();

		// Set every frame, whether or not the shadow pass below runs.
		ShadowRenderer.overrideCamera = shadowLight;

		// Render the car into the shadow frame buffer
		if (fboEnabled && TrackBuilder.shadowTargetA != null)
		{

			// The shadow pass draws only the car body and wheels into shadowTargetA with the
			// shadow shader, through the main camera. It then restores the shaders.
			TrackBuilder.shadowTargetA.begin();

			GlStateCache.enableCap(GL20.GL_DEPTH_TEST);
			GlStateCache.enableCap(GL20.GL_CULL_FACE);
			GlStateCache.setCullFace(GL20.GL_BACK);
			GlStateCache.setDepthFunc(GL20.GL_LESS);

			GlStateCache.disableCap(GL20.GL_DITHER);

			// The shadow target is cleared to white before the car is drawn into it.
			GlStateCache.setClearColor(1, 1, 1, 1);

			com.badlogic.gdx.Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT
					| GL20.GL_DEPTH_BUFFER_BIT
					| (com.badlogic.gdx.Gdx.graphics.getBufferFormat().coverageSampling ? GL20.GL_COVERAGE_BUFFER_BIT_NV : 0));

			Shader oldShader = carScene.bodyInstance.shader;
			// The previous body shader is saved so the real pass below can use it again.
			carScene.bodyInstance.shader = TrackBuilder.shadowRenderer;

			for (Renderable wheel : carScene.wheelInstances)
			{
				wheel.shader = TrackBuilder.shadowRenderer;
			}

			modelBatch.begin(camera);
			modelBatch.render(carScene.bodyInstance);

			for (Renderable wheel : carScene.wheelInstances)
			{
				modelBatch.render(wheel);
			}

			modelBatch.end();

			TrackBuilder.shadowTargetA.end();
			TrackBuilder.shadowTextureA = TrackBuilder.shadowTargetA.getColorBufferTexture();
			// setFilter binds the shadow texture, so the two glTexParameteri calls that follow set
			// depth comparison on that texture.
			TrackBuilder.shadowTextureA.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

			com.badlogic.gdx.Gdx.gl.glTexParameteri(GL20.GL_TEXTURE_2D, ParticleHelper.TEXTURE_COMPARE_MODE, ParticleHelper.COMPARE_REF_TO_TEXTURE);
			com.badlogic.gdx.Gdx.gl.glTexParameteri(GL20.GL_TEXTURE_2D, ParticleHelper.TEXTURE_COMPARE_FUNC, GL20.GL_LESS);

			// Every wheel is given back the body's previous shader.
			carScene.bodyInstance.shader = oldShader;
			for (Renderable wheel : carScene.wheelInstances)
			{
				wheel.shader = oldShader;
			}
		}

		// When fboEnabled is set, the GL state from the shadow pass, including the white clear
		// colour, is left in place for the main pass.
		if (!fboEnabled)
		{
			GlStateCache.enableCap(GL20.GL_DEPTH_TEST);
			GlStateCache.enableCap(GL20.GL_CULL_FACE);
			GlStateCache.setCullFace(GL20.GL_BACK);
			GlStateCache.setDepthFunc(GL20.GL_LESS);

			GlStateCache.disableCap(GL20.GL_DITHER);

			GlStateCache.setClearColor(0, 0, 0, 0);

		}

		// Clears the default framebuffer, since the shadow target was ended above.
		com.badlogic.gdx.Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT
				| GL20.GL_DEPTH_BUFFER_BIT
				| (com.badlogic.gdx.Gdx.graphics.getBufferFormat().coverageSampling ? GL20.GL_COVERAGE_BUFFER_BIT_NV : 0));

		// Raised only around the 3D batch and lowered right after it ends.
		BasicShader.cullFlag = true;

		// Particles take seconds, while deltaTime is in milliseconds.
		spinnerA.update(deltaTime / 1000.0f);
		spinnerB.update(deltaTime / 1000.0f);

		// Render the car and the garage models
		modelBatch.begin(camera);
		// The car, the rotating platform and the garage go through one batch with the main camera.
		modelBatch.render(carScene.bodyInstance);

		for (Renderable wheel : carScene.wheelInstances)
		{
			modelBatch.render(wheel);
		}

		modelBatch.render(rotatingModel);
		modelBatch.render(garageModel);

		modelBatch.end();
		BasicShader.cullFlag = false;
		// The shader's texture bookkeeping is reset after each 3D batch.
		BasicShader.boundTextures.clear();

		float widthRatio = screenWidth / 1600;

		// The full-screen overlay is drawn after the 3D pass, so the scene shows only where this
		// texture is transparent.
		spriteBatch.begin();
		spriteBatch.draw(backgroundTexture, 0, 0, screenWidth, screenHeight);
		spriteBatch.end();

		// Only one stage processes actions at a time, but the main stage is still drawn beneath
		// the options panel.
		if (!optionsVisible)
		{
			stage.act(com.badlogic.gdx.Gdx.graphics.getDeltaTime());
		}else{
			uiStage.act(com.badlogic.gdx.Gdx.graphics.getDeltaTime());
		}

		stage.draw();

		float hRatio = screenHeight / 1238;

		// Blending is enabled for the text and bars drawn with alpha.
		com.badlogic.gdx.Gdx.gl.glEnable(GL20.GL_BLEND);
		com.badlogic.gdx.Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);

		int levelSpeed;
		int levelAccl;
		int levelStrR;

		// An unowned car reads as level 0 for the bars below.
		if (RaceScreen.profile.ownsCar(Car.id(carSelection.decode())))
		{
			levelSpeed = RaceScreen.profile.getUpgradeLevel(Car.id(carSelection.decode()), "maxSp");
			levelAccl = RaceScreen.profile.getUpgradeLevel(Car.id(carSelection.decode()), "acc");
			levelStrR = RaceScreen.profile.getUpgradeLevel(Car.id(carSelection.decode()), "break");
		}
		else{
			levelSpeed = 0;
			levelAccl = 0;
			levelStrR = 0;
		}

		spriteBatch.begin();
		font.getData().setScale(0.8f);
		font.setColor(0, 0, 0, 1);

		if (RaceScreen.profile.ownsCar(Car.id(carSelection.decode())))
		{
			// Level 4 is the top: it shows MAX in red, while lower levels show one more than the
			// stored level, so level 2 reads LEVEL 3.
			if (levelSpeed == 4)
				font.setColor(1, 0, 0, 1);
			else
				font.setColor(1, 1, 1, 1);
			font.draw(spriteBatch, levelSpeed == 4 ? "MAX" : "LEVEL " + (levelSpeed + 1),
					140 * widthRatio, 110 * hRatio);

			if (levelAccl == 4)
				font.setColor(1, 0, 0, 1);
			else
				font.setColor(1, 1, 1, 1);
			font.draw(spriteBatch, levelAccl == 4 ? "MAX" : "LEVEL " + (levelAccl + 1),
					460 * widthRatio, 110 * hRatio);

			if (levelStrR == 4)
				font.setColor(1, 0, 0, 1);
			else
				font.setColor(1, 1, 1, 1);
			font.draw(spriteBatch, levelStrR == 4 ? "MAX" : "LEVEL " + (levelStrR + 1),
					780 * widthRatio, 110 * hRatio);
		}

		font.getData().setScale(1f);
		font.setColor(1, 1, 1, 1);
		font.draw(spriteBatch, Car.getCarName(carSelection.decode()),
				screenWidth - 520 * widthRatio, 370 * hRatio);

		font.getData().setScale(0.8f);
		font.setColor(0.3f, 0.3f, 0.3f, 1);
		font.draw(spriteBatch, "LEVEL: " + Car.computeRating(carSelection.decode()),
				screenWidth - 220 * widthRatio, 100 * hRatio);

		if (RaceScreen.profile.ownsCar(Car.id(carSelection.decode())))
		{
			// Each column's number is drawn only while its level is below 4, from the car index
			// and that level.
			if (levelSpeed < 4)
				font.draw(spriteBatch, "" + Car.scaledBreaking(carSelection.decode(), levelSpeed),
						120 * widthRatio, 370 * hRatio);
			if (levelAccl < 4)
				font.draw(spriteBatch, "" + Car.scaledPower(carSelection.decode(), levelAccl),
						440 * widthRatio, 370 * hRatio);
			if (levelStrR < 4)
				font.draw(spriteBatch, "" + Car.scaledPrice(carSelection.decode(), levelStrR),
						760 * widthRatio, 370 * hRatio);
		}

		// speed bar
		float speedScore = (float) ((double) Car.statScoreA.get(carSelection.decode())
				.decode() * (1 + 0.2 * (double) levelSpeed / (double) 4) / 430);

		// speedScore is statScoreA * (1 + 0.05 * level) / 430, clamped to 1. A stat of 344 at
		// level 2 gives 344 * 1.1 / 430 = 0.88.
		if (speedScore > 1) speedScore = 1;

		// The bar and its source region both scale by the score: at 0.88 it takes (int) (0.88 *
		// 463) = 407 texel columns of the 463-wide strip.
		spriteBatch.draw(game.speedBarTexture,
				screenWidth - 360 * widthRatio, 240 * hRatio,
				250 * widthRatio * speedScore, 25 * hRatio, 0, 0, (int) (speedScore * 463), 23, false, false);

		// accScore is statScoreB * (1 + 0.05 * level) / 750; a stat of 600 at level 4 gives 600 *
		// 1.2 / 750 = 0.96.
		float accScore = (float) ((levelAccl * 0.2 / (double) 4 + 1) / 750 * (float) Car.statScoreB.get(carSelection.decode()).decode());

		if (accScore > 1) accScore = 1;

		spriteBatch.draw(game.accelerationBarTexture,
				screenWidth - 360 * widthRatio, 185 * hRatio,
				250 * widthRatio * accScore, 25 * hRatio,
				0, 0, (int) (accScore * 463), 23, false, false);

		int acceleration=Car.statScoreB.get(carSelection.decode()).decode();
		int speed = Car.statScoreA.get(carSelection.decode()).decode();
		// The third bar mixes both stats, and speed / 2 is integer division. With acceleration
		// 600, speed 344 and level 0, this gives (600 + 172) / 950 = 0.81.
		float strScore = (float) (((1 + (double) levelStrR * 0.2 / (double) 4) / 950 * (float) (acceleration+speed/2)));

		if (strScore > 1) strScore = 1;

		spriteBatch.draw(game.brakeBarTexture, screenWidth - 360 * widthRatio, 130 * hRatio,
				250 * widthRatio * strScore, 25 * hRatio, 0, 0, (int) (strScore * 463), 23, false, false);

		// Cash and points are drawn near the top centre on every frame.
		font.draw(spriteBatch, "" + RaceScreen.profile.cash.decode(),
				screenWidth / 2 - 170 * widthRatio, screenHeight - 100 * hRatio);
		font.draw(spriteBatch, "" + RaceScreen.profile.points.decode(),
				screenWidth / 2 - 170 * widthRatio, screenHeight - 160 * hRatio);


		// An unowned car gets a large BUY FOR label, with the value from Car.getAccelerationScore
		// below it.
		if (!RaceScreen.profile.ownsCar(Car.id(carSelection.decode())))
		{
			font.getData().setScale(1.5f);
			font.setColor(1, 1, 1, 1);
			font.draw(spriteBatch, "BUY FOR:", 45 * widthRatio,
					210 * hRatio);
			font.draw(spriteBatch, Car.getAccelerationScore(carSelection.decode()) + "",
					130 * widthRatio, 100 * hRatio);
		}
		spriteBatch.end();

		if (optionsVisible)
		{
			spriteBatch.begin();
			spriteBatch.draw(RaceScreen.optionsTexture, 30 * widthRatio, 20 * widthRatio,
					screenWidth - 60 * widthRatio, screenHeight - 40 * widthRatio);
			// The title scale stays set after this frame; the next frame resets it before drawing.
			font.getData().setScale(3 * widthRatio);
			// The measured layout width centres OPTIONS horizontally.
			com.badlogic.gdx.graphics.g2d.GlyphLayout layout = new com.badlogic.gdx.graphics.g2d.GlyphLayout(font, "OPTIONS");
			font.setColor(Color.WHITE);
			font.draw(spriteBatch, "OPTIONS", screenWidth / 2 - layout.width / 2,
					screenHeight - 60);
			spriteBatch.end();

			uiStage.draw();
		}

		// deltaTime is passed in milliseconds; drawRaceList converts it for the dialog stage.
		drawRaceList(screenWidth, screenHeight,deltaTime);

	}

	/**
	 * Draws the market art and up to three offers from raceList at fixed spots in 1920 by 1238
	 * reference space. It then acts on and draws dialogStage, so market buttons and purchase
	 * dialogs appear only while the panel is open.
	 */
	private void drawRaceList(float screenWidth, float screenHeight, float dt)
	{
		if (!raceListVisible)
		{
			return;
		}

		float widthRatio = screenWidth / 1920;
		float hRatio = screenHeight / 1238;

		spriteBatch.begin();
		spriteBatch.draw(RaceScreen.marketTexture, 0, 0,
				screenWidth, screenHeight);

		int itemIndex = 0;
		float startDeltaX = 0;
		float startDeltaY = 0;

		for (PlayerInfo online : this.raceList)
		{
			itemIndex++;
			// Offers past the third are skipped; there are only three card slots.
			if (itemIndex > 3) break;
			// The first card sits in the upper slot, the second and third side by side in the
			// lower row.
			if (itemIndex == 1)
			{
				startDeltaX = 659;
				startDeltaY = 651;
			} else if (itemIndex == 2)
			{
				startDeltaX = 335;
				startDeltaY = 317;
			} else if (itemIndex == 3)
			{
				startDeltaX = 986;
				startDeltaY = 317;
			}

			font.getData().setScale(widthRatio);
			font.setColor(0, 0, 0, 1);
			String name = online.name;
			String country = "(Everlasting racing - hot haspalt)";
			// A name with a bracket is split: "Pack (X)" has its bracket at index 5, so the name
			// becomes "Pack" and the second line "(X)". Without a bracket the fixed caption is
			// used.
			if (name.contains("("))
			{
				name = name.substring(0, name.indexOf('(') - 1).trim();
				country = online.name.substring(online.name.indexOf('(')).trim();
			}
			font.draw(spriteBatch, name, (startDeltaX + 128) * widthRatio,
					((startDeltaY + 248) * hRatio));

			// The second line uses half the name's scale.
			font.getData().setScale(widthRatio / 2);
			font.draw(spriteBatch, country, (startDeltaX + 128) * widthRatio,
					((startDeltaY + 208)) * hRatio);

			font.getData().setScale(0.85f * widthRatio);
			font.setColor(0.3f, 0.3f, 0.3f, 1);

			font.draw(spriteBatch, "PRICE", (startDeltaX + 488) * widthRatio,
					(startDeltaY + 214) * hRatio);

			// The value and type lines are drawn 30 reference units apart below the PRICE heading.
			font.draw(spriteBatch, online.value,
					(startDeltaX + 488) * widthRatio,
					(startDeltaY + 184) * hRatio);
			font.draw(spriteBatch, online.type,
					(startDeltaX + 488) * widthRatio,
					(startDeltaY + 154) * hRatio);

			// The description is wrapped into lines of about 26 characters. It breaks at a space
			// next to the cut, or adds a hyphen when the cut falls inside a word. nL is
			// (length - 1) / 26 + 1, so a 60-character text runs the loop twice and then appends
			// the tail that starts at the last cut.
			final int CARDC = 26;

			String description = online.extra;
			List<String> out = new ArrayList<String>();

			// Split the description into lines of about CARDC characters
			if (description.length() <= CARDC) out.add(description);
			else if (description.length() > CARDC)
			{
				// pos is the end of the current cut and startPos the start of the current line.
				int pos = CARDC;
				int startPos = 0;

				int nL = ((description.length() - 1) / CARDC) + 1;
				int[] nz = new int[nL];

				for (int i = 0; i < nz.length - 1; i++)
				{
					nz[i] = pos;

					// The cut already ends at a space, so the line keeps it and the next starts
					// right after.
					if (description.charAt(pos - 1) == ' ')
					{
						out.add(description.substring(startPos, pos));
						startPos = pos;
						pos += CARDC;

					} else if (description.charAt(pos - 2) == ' ')
					{
						// The space sits one before the cut, so the line ends there and the next
						// cut moves 25 on to keep line lengths. With pos 26 and a space at index
						// 24, the line is 0 to 25 and the next cut is 50.
						out.add(description.substring(startPos, pos - 1));
						startPos = pos - 1;
						pos += CARDC - 1;

					} else if (description.charAt(pos - 2) != ' ' && description.charAt(pos) == ' ')
					{
						// A space just after the cut means the word ends exactly at the cut.
						out.add(description.substring(startPos, pos));
						startPos = pos;
						pos += CARDC;

					} else if (description.charAt(pos - 2) != ' ')
					{
						// The cut falls inside a word, so a hyphen marks the split.
						out.add(description.substring(startPos, pos) + "-");
						startPos = pos;
						pos += CARDC;

					} else if (description.charAt(pos + 2) == ' ')
					{
						pos = description.substring(startPos, pos).lastIndexOf("");
						out.add(description.substring(startPos, pos));
						startPos = pos;
						pos += CARDC;
					}
				}

				// Whatever remains after the last cut becomes the final line, trimmed.
				out.add(description.substring(startPos, description.length()).trim());
			}

			font.getData().setScale(widthRatio);
			font.setColor(0.3f, 0.3f, 0.3f, 1);

			// Lines step 40 reference units downward from the card's text origin.
			for (int i = 0; i < out.size(); i++)
			{
				font.draw(spriteBatch, out.get(i).trim(),
						(startDeltaX + 38) * widthRatio,
						(startDeltaY + 144 - i * 40) * hRatio);
			}

		}
		spriteBatch.end();

		// dt arrives in milliseconds; the stage expects seconds.
		dialogStage.act(dt / 1000f);
		dialogStage.draw();
	}

}
