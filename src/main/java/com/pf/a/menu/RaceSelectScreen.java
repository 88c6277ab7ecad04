/*
 * Race-selection menu. initRaces builds the settings objects and the fixed list of races, then
 * calls buildLayout, which makes a background stage and an input stage with a scrolling race grid,
 * home and page arrows, a race button and an info label. populateRaceTable shows the races whose
 * carIndex equals currentPage, three per row, with a lock over any race whose seed is above the
 * profile's star total. The listeners in this package change currentPage, selectedRace and button
 * visibility, then call back into populateRaceTable or the game. render rebuilds the whole layout
 * when the window size changes, then draws the background, a translucent box and the GUI, in that
 * order.
 */
package com.pf.a.menu;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Disposable;
import com.pf.track.RaceScreen;
import com.pf.race.data.LapRecord;
import com.pf.effects.GameOptions;
import com.pf.a.input.DragInput;

import java.util.ArrayList;
import java.util.List;

public final class RaceSelectScreen {
	/**
	 * The game that the back and start listeners call into; this class never assigns it.
	 */
	public RaceScreen game;
	/**
	 * The input stage; buildLayout replaces it on every call, so the input processor has to be
	 * pointed at the new one after each rebuild.
	 */
	public DragInput stage;

	private Stage backgroundStage;
	ShapeRenderer shapeRenderer;
	SpriteBatch spriteBatch;

	Table raceTable;
	/**
	 * Set by buildLayout from the window width: 1.0 at 1600 px, 0.5 at 800 px; every position and
	 * size on both stages is multiplied by it.
	 */
	float scale;
	/**
	 * Loaded in initRaces and not put in layoutResources, so rebuilds keep using the same texture.
	 */
	Texture lockTexture;

	Button raceButton;
	Label infoLabel;

	/**
	 * Set by RaceSelectListener only when the clicked race is open; StartRaceListener reads it
	 * when the race button is clicked.
	 */
	public LapRecord selectedRace;
	/**
	 * initRaces appends to this list without clearing it first, so each call adds the whole set
	 * again.
	 */
	List<LapRecord> races = new ArrayList<>();

	Button previousButton;
	Button nextButton;

	// current page
	int currentPage = 0;

	// last page index
	int maxPage = 5;
	/**
	 * -1 means no frame has been drawn yet; render skips the resize check until a real size has
	 * been stored.
	 */
	float lastWidth = -1;
	float lastHeight = -1;
	/**
	 * Static and replaced on each initRaces call; many of the race records are built with it.
	 */
	public static GameOptions sharedTrackSettings;
	/** The race images on the table, disposed when populateRaceTable refills it. */
	List<Texture> raceTextures = new ArrayList<>();
	/** The skin and textures of the layout, disposed when buildLayout replaces it. */
	List<Disposable> layoutResources = new ArrayList<>();

	/**
	 * Must run before render: it loads the lock texture, sets up the settings and the race list,
	 * then calls buildLayout, which creates the stages render draws.
	 */
	public void initRaces() {
		lockTexture = new Texture(Gdx.files.internal("data/lock.png"));
		lockTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

		// shared settings
		sharedTrackSettings = new GameOptions();
		sharedTrackSettings.levelName = "Montagna";
		sharedTrackSettings.musicOn = false;
		sharedTrackSettings.vibrate = false;
		sharedTrackSettings.brightness = 0;
		sharedTrackSettings.index = 1;

		// all settings
		GameOptions allSettings = new GameOptions();
		allSettings.levelName = "Montagna";
		allSettings.musicOn = false;
		allSettings.vibrate = false;
		allSettings.brightness = 0;
		allSettings.index = 1; // mountain city

		// This overrides the 0 set above, so allSettings ends with brightness 15.
		allSettings.brightness = 15;

		GameOptions allSettingsGiant = new GameOptions();
		allSettingsGiant.levelName = "GiantP";
		allSettingsGiant.musicOn = true;
		allSettingsGiant.vibrate = true;
		allSettingsGiant.brightness = 15;
		allSettingsGiant.tutorialSeen = true;
		allSettingsGiant.speed = 2f;
		allSettingsGiant.effectsOn = true;
		allSettingsGiant.index = 5;

		GameOptions allSettingsDesert = new GameOptions();
		allSettingsDesert.levelName = "Deserto";
		allSettingsDesert.musicOn = false;
		allSettingsDesert.vibrate = true;
		allSettingsDesert.index = 2; // desert

		// 0. Normal lap
		races.add(new LapRecord(0, "race1.jpg", 0, 529, 0, 543453L, 0, 150000,
				new float[] {}, 0, sharedTrackSettings, 0));

		// 1. Lap against time
		races.add(new LapRecord(1, "race2.jpg", 0, 0, 1, 244451L, 1, 130000,
				new float[] { 40000, 80000 }, 0, sharedTrackSettings, 0));

		// 2. Hit cars within a time limit
		races.add(new LapRecord(2, "race3.jpg", 0, 530, 2, 135341L, 1, 200,
				new float[] {}, 5, allSettingsGiant, 3));

		races.add(new LapRecord(3, "race1.jpg", 0, 540, 0, -1L, 0, 150000,
				new float[] {}, 0, sharedTrackSettings, 5));
		races.add(new LapRecord(4, "race2.jpg", 0, 555, 0, 43243134L, 0, 150000,
				new float[] {}, 0, allSettingsGiant, 7));
		races.add(new LapRecord(5, "race3.jpg", 0, 560, 0, 34531213L, 0, 160000,
				new float[] {}, 0, sharedTrackSettings, 10));
		races.add(new LapRecord(6, "race1.jpg", 0, 570, 0, 43241121L, 0, 160000,
				new float[] {}, 0, sharedTrackSettings, 12));
		races.add(new LapRecord(7, "race2.jpg", 0, 580, 0, 54343232L, 0, 160000,
				new float[] {}, 0, sharedTrackSettings, 18));
		races.add(new LapRecord(8, "race3.jpg", 0, 0, 3, 0L, 0, 0,
				new float[] {}, 0, allSettings, 12));

		// first sequence
		races.add(new LapRecord(10, "race1.jpg", 1, 592, 0, 54344343L, 0, 150000,
				new float[] {}, 0, sharedTrackSettings, 14));
		races.add(new LapRecord(11, "race2.jpg", 1, 0, 1, 245454L, 1, 130000,
				new float[] { 40000, 80000 }, 0, sharedTrackSettings, 14));
		races.add(new LapRecord(12, "race3.jpg", 1, 600, 2, 135232L, 1, 200,
				new float[] {}, 5, allSettingsGiant, 16));
		races.add(new LapRecord(13, "race1.jpg", 1, 605, 0, 34554321L, 0, 150000,
				new float[] {}, 0, sharedTrackSettings, 17));
		races.add(new LapRecord(14, "race2.jpg", 1, 612, 0, 4354232L, 0, 150000,
				new float[] {}, 0, allSettingsGiant, 19));
		races.add(new LapRecord(15, "race3.jpg", 1, 618, 0, 34508854L, 0, 160000,
				new float[] {}, 0, sharedTrackSettings, 20));
		races.add(new LapRecord(16, "race1.jpg", 1, 622, 0, 43207328L, 0, 160000,
				new float[] {}, 0, sharedTrackSettings, 21));
		races.add(new LapRecord(17, "race2.jpg", 1, 630, 0, 54384203L, 0, 160000,
				new float[] {}, 0, sharedTrackSettings, 23));
		races.add(new LapRecord(18, "race3.jpg", 1, 630, 0, -1L, 0, 160000,
				new float[] {}, 0, sharedTrackSettings, 23));

		// second sequence
		races.add(new LapRecord(20, "race1.jpg", 2, 650, 0, 5423268L, 0, 160000,
				new float[] {}, 0, sharedTrackSettings, 24));
		races.add(new LapRecord(21, "race2.jpg", 2, 0, 1, 908343L, 1, 160000,
				new float[] { 50000, 100000 }, 0,
				sharedTrackSettings, 24));
		races.add(new LapRecord(22, "race3.jpg", 2, 660, 2, 5493721L, 1, 200,
				new float[] {}, 6, allSettingsGiant, 25));
		races.add(new LapRecord(23, "race1.jpg", 2, 670, 0, 984723213L, 0, 160000,
				new float[] {}, 0, sharedTrackSettings, 27));
		races.add(new LapRecord(24, "race2.jpg", 2, 680, 0, 4763891L, 0, 170000,
				new float[] {}, 0, allSettingsGiant, 30));
		races.add(new LapRecord(25, "race3.jpg", 2, 690, 0, 32471941L, 0, 170000,
				new float[] {}, 0, allSettingsDesert, 34));
		races.add(new LapRecord(26, "race1.jpg", 2, 710, 0, 94829471L, 0, 170000,
				new float[] {}, 0, sharedTrackSettings, 36));
		races.add(new LapRecord(27, "race2.jpg", 2, 720, 0, 84739213L, 0, 170000,
				new float[] {}, 0, sharedTrackSettings, 38));
		races.add(new LapRecord(28, "race3.jpg", 2, 0, 3, 0L, 0, 0,
				new float[] {}, 0, allSettingsDesert, 30));

		// third
		races.add(new LapRecord(30, "race1.jpg", 3, 750, 0, 43532L, 0, 180000,
				new float[] {}, 0, null, 58));
		races.add(new LapRecord(31, "race2.jpg", 3, 0, 1, 83475L, 1, 180000,
				new float[] { 60000, 120000 }, 0,
				sharedTrackSettings, 60));
		races.add(new LapRecord(32, "race3.jpg", 3, 765, 2, 1353632L, 1, 200,
				new float[] {}, 7, allSettingsGiant, 61));
		races.add(new LapRecord(33, "race1.jpg", 3, 770, 0, 5368242L, 0, 180000,
				new float[] {}, 0, sharedTrackSettings, 62));
		races.add(new LapRecord(34, "race2.jpg", 3, 785, 0, 2223431L, 0, 190000,
				new float[] {}, 0, allSettingsGiant, 65));
		races.add(new LapRecord(35, "race3.jpg", 3, 790, 0, 1982413L, 0, 190000,
				new float[] {}, 0, allSettingsDesert, 70));
		races.add(new LapRecord(36, "race1.jpg", 3, 800, 0, 1123243L, 0, 200000,
				new float[] {}, 0, null, 72));
		races.add(new LapRecord(37, "race2.jpg", 3, 810, 0, 4539242L, 0, 200000,
				new float[] {}, 0, sharedTrackSettings, 74));
		races.add(new LapRecord(38, "race3.jpg", 3, 0, 3, 0L, 0, 0,
				new float[] {}, 0, allSettingsGiant, 65));

		// quarth sequence
		races.add(new LapRecord(40, "race1.jpg", 4, 830, 0, 65438252L, 0, 210000,
				new float[] {}, 0, null, 88));
		races.add(new LapRecord(41, "race2.jpg", 4, 0, 1, 113443933L, 1, 200000,
				new float[] { 70000, 130000 }, 0,
				sharedTrackSettings, 90));
		races.add(new LapRecord(42, "race3.jpg", 4, 845, 2, 549395832L, 1, 200,
				new float[] {}, 8, allSettingsGiant, 91));
		races.add(new LapRecord(43, "race1.jpg", 4, 850, 0, 224382014L, 0, 210000,
				new float[] {}, 0, sharedTrackSettings, 93));
		races.add(new LapRecord(44, "race2.jpg", 4, 865, 0, 54384932L, 0, 220000,
				new float[] {}, 0, null, 95));
		races.add(new LapRecord(45, "race3.jpg", 4, 875, 0, 24113532L, 0, 220000,
				new float[] {}, 0, allSettingsDesert, 100));
		races.add(new LapRecord(46, "race1.jpg", 4, 890, 0, 9983753L, 0, 230000,
				new float[] {}, 0, null, 102));
		races.add(new LapRecord(47, "race2.jpg", 4, 900, 0, 11337435L, 0, 230000,
				new float[] {}, 0, sharedTrackSettings, 96));

		// last sequence
		races.add(new LapRecord(50, "race1.jpg", 5, 910, 0, 1231314L, 0, 240000,
				new float[] {}, 0, null, 122));
		races.add(new LapRecord(51, "race2.jpg", 5, 0, 1, 42521142L, 1, 220000,
				new float[] { 70000, 140000 }, 0,
				sharedTrackSettings, 125));
		races.add(new LapRecord(52, "race3.jpg", 5, 915, 2, 4395032L, 1, 200,
				new float[] {}, 9, allSettingsGiant, 126));
		races.add(new LapRecord(53, "race1.jpg", 5, 925, 0, 765892094L, 0, 240000,
				new float[] {}, 0, null, 128));
		races.add(new LapRecord(54, "race2.jpg", 5, 935, 0, 663828364L, 0, 250000,
				new float[] {}, 0, allSettingsGiant, 131));
		races.add(new LapRecord(55, "race3.jpg", 5, 950, 0, 64625642L, 0, 250000,
				new float[] {}, 0, null, 132));
		races.add(new LapRecord(56, "race1.jpg", 5, 970, 0, 56377563L, 0, 260000,
				new float[] {}, 0, null, 136));
		races.add(new LapRecord(57, "race2.jpg", 5, 980, 0, 171737624L, 0, 260000,
				new float[] {}, 0, sharedTrackSettings, 140));

		// last
		races.add(new LapRecord(58, "race3.jpg", 5, 0, 3, 0L, 0, 0,
				new float[] {}, 0, null, 142));

		// build immediately
		buildLayout();
	}

	/**
	 * Builds both stages and every widget from the current screen size. render calls it again on
	 * resize, so it first disposes the stages, renderer, batch, skin and textures it replaces.
	 */
	public void buildLayout() {
		// 1600 px is the reference width: a 1200 px window gives scale 0.75.
		scale = Gdx.app.getGraphics().getWidth() / 1600f;

		// Each old object is disposed before its replacement is made, so rebuilding on every
		// resize doesn't keep old stages, batches or textures in memory.
		if (stage != null) {
			stage.dispose();
		}
		// build stage
		stage = new DragInput();
		if (backgroundStage != null) {
			backgroundStage.dispose();
		}

		// background stage
		backgroundStage = new Stage();
		if (shapeRenderer != null) {
			shapeRenderer.dispose();
		}
		shapeRenderer = new ShapeRenderer();

		if (spriteBatch != null) {
			spriteBatch.dispose();
		}
		spriteBatch = new SpriteBatch();
		// Releases the skin and textures of the previous layout, which layoutResource recorded;
		// the list is then emptied for the new layout.
		for (Disposable resource : layoutResources) {
			resource.dispose();
		}
		layoutResources.clear();

		float screenWidth = Gdx.graphics.getWidth();
		float screenHeight = Gdx.graphics.getHeight();

		// The default font scale set below grows with width: 1.0 at 1000 px, 2.0 at 1900 px, 0.5
		// at 550 px.
		Skin skin = layoutResource(new Skin(Gdx.files.internal("data/uiskin.json")));

		// scale the default font
		skin.getFont("default-font").getData().setScale(1.0f + (screenWidth - 1000) / 900f);

		// background
		Texture backgroundTexture = layoutResource(new Texture("data/piste.png"));
		Image backgroundImage = new Image(new TextureRegionDrawable(new TextureRegion(
				backgroundTexture)));
		// The image fills the background stage, which render draws before everything else.
		backgroundImage.setFillParent(true);
		backgroundStage.addActor(backgroundImage);

		// create race table in a scroll pane
		raceTable = new Table(skin);

		// The pane keeps a 25*scale margin on each side; it starts 200*scale from the bottom to
		// clear the info box and race button, and ends 100*scale below the top to leave room for
		// the home and arrow buttons.
		ScrollPane scrollPane = new ScrollPane(raceTable, skin);
		scrollPane.setPosition(25 * scale, 200 * scale);
		scrollPane.setSize(screenWidth - 50 * scale, screenHeight - 300 * scale);
		stage.addActor(scrollPane);

		// Needs raceTable from the line above and lockTexture from initRaces.
		populateRaceTable();

		// add home button on top
		TextureRegionDrawable homeIcon = new TextureRegionDrawable(new TextureRegion(
				layoutResource(new Texture("data/home.png"))));
		Button homeButton = new Button(homeIcon);
		// Top-left corner, 95*scale below the top edge, the same height as the arrows.
		homeButton.setPosition(10 * scale, screenHeight - 95 * scale);
		homeButton.setSize(90 * scale, 90 * scale);
		homeButton.addListener(new RaceSelectBackListener(this, this));
		stage.addActor(homeButton);

		// add arraw left and right button at the top
		// left
		TextureRegionDrawable arrowsIcon = new TextureRegionDrawable(new TextureRegion(
				layoutResource(new Texture("icons/arrows.png"))));
		// The two arrows sit side by side at the top right, previous 180*scale and next 90*scale
		// in from the right edge.
		previousButton = new Button(arrowsIcon);
		previousButton.setPosition(screenWidth - 180 * scale, screenHeight - 95
				* scale);
		previousButton.setSize(80 * scale, 90 * scale);
		previousButton.addListener(new PreviousPageListener(this, this));
		stage.addActor(previousButton);

		// first page so hide
		if (currentPage == 0) {
			previousButton.setVisible(false);
		}

		// right
		TextureRegionDrawable arrowsDisabledIcon = new TextureRegionDrawable(
				new TextureRegion(layoutResource(new Texture("icons/arrowsD.png"))));
		nextButton = new Button(arrowsDisabledIcon);
		nextButton.setPosition(screenWidth - 90 * scale, screenHeight - 95 * scale);
		nextButton.setSize(80 * scale, 90 * scale);
		nextButton.addListener(new NextPageListener(this, this));
		stage.addActor(nextButton);

		// last page so hide
		if (currentPage == maxPage) {
			nextButton.setVisible(false);
		}

		// add race button
		TextureRegionDrawable raceIcon = new TextureRegionDrawable(new TextureRegion(
				layoutResource(new Texture("icons/race.png"))));
		raceButton = new Button(raceIcon);
		raceButton.setPosition(screenWidth - 260 * scale, 30 * scale);
		raceButton.setSize(220 * scale, 140 * scale);
		raceButton.addListener(new StartRaceListener(this));
		stage.addActor(raceButton);

		// Hidden after every build even if selectedRace is still set, so after a resize the player
		// must click a race again to see the button.
		raceButton.setVisible(false);
		// Starts empty; RaceSelectListener and LockedRaceListener put their text in it.
		infoLabel = new Label("", skin);

		// Grows with the screen: twice the width scale, so 2.0 at 1600 px.
		infoLabel.setFontScale(2f * scale);
		infoLabel.setPosition(60 * scale, 70 * scale);
		infoLabel.setColor(Color.WHITE);
		stage.addActor(infoLabel);
	}

	/**
	 * Records a disposable so the next buildLayout releases it, and returns it so a constructor
	 * can be wrapped inline.
	 */
	private <T extends Disposable> T layoutResource(T resource) {
		layoutResources.add(resource);
		return resource;
	}

	/**
	 * Refills the grid for currentPage. It runs on every page change, so it clears first and
	 * disposes the images it had loaded. A page with no matching races leaves the table empty.
	 */
	public void populateRaceTable() {
		// Clearing first and disposing the previous page's images keeps each page change from
		// adding to the table or leaking textures.
		raceTable.clear();
		for (Texture texture : raceTextures) {
			texture.dispose();
		}
		raceTextures.clear();

		int columnCount = 0;
		for (LapRecord race : races) {
			// Only races on the current page are shown; a page with no such races leaves the table
			// empty.
			if (race.carIndex == currentPage) {
				// The image file is looked up under the internal "gare" folder, by the name stored
				// in driverName.
				FileHandle fh = Gdx.files.internal("gare/" + race.driverName);

				// create the stack: image and lock over it
				Stack stack = new Stack();

				// create the actual race image
				Texture raceTexture = new Texture(fh);
				raceTextures.add(raceTexture);
				ImageButton button = new ImageButton(new TextureRegionDrawable(
						new TextureRegion(raceTexture)));
				stack.add(button);

				// Added to the stack after the image, so the lock is drawn on top and takes the
				// clicks, which go to LockedRaceListener instead of RaceSelectListener.
				if (RaceScreen.profile.progress.getTotalStars() < race.seed) {
					// you cannot play it yet, because you have less than 'x' stars
					// overlay with the lock image
					ImageButton lockImage = new ImageButton(new TextureRegionDrawable(
							new TextureRegion(lockTexture)));
					stack.add(lockImage);

					lockImage.addListener(new LockedRaceListener(this, race));
				}

				// Added to every race image; for a locked race the lock covers it.
				button.addListener(new RaceSelectListener(this, race));

				// create top-level table and add stack and information
				Table rowTable = new Table();
				// The image spans ten columns, so the row below has room for the sign plus up to
				// nine stars without widening the card.
				rowTable.add(stack).colspan(10).size(450 * scale, 200 * scale);

				rowTable.row();

				// add stars and signs
				rowTable.add(new Image(RaceScreen.signTexture)).size(35 * scale, 35 * scale).pad(0);

				// One star image for each star the profile has for this race, looked up by
				// lapNumber; zero stars leaves only the sign.
				for (int i = 0; i < RaceScreen.profile.starsPerLap.get(race.lapNumber).getStars(); i++) {
					rowTable.add(new Image(RaceScreen.starTexture)).size(35 * scale, 35 * scale).pad(0);
				}

				// add the table to the main table
				raceTable.add(rowTable).size(450 * scale, 250 * scale).pad(20 * scale).left();

				// increase column count
				columnCount++;

				// wrap after 3 item per line
				if (columnCount == 3) {
					// Starts a new table row after every third card, so seven races on a page give
					// rows of 3, 3 and 1.
					raceTable.row();
					columnCount = 0;
				}
			}
		}
	}

	/**
	 * Called every frame; initRaces must have run so the stages, renderer and scale exist.
	 */
	public void render() {
		float screenWidth = Gdx.graphics.getWidth();
		float screenHeight = Gdx.graphics.getHeight();

		// Skipped on the first frame, when lastWidth is still -1, so the layout from initRaces
		// isn't built twice.
		if (lastWidth > 0) {
			// Rebuilds when the width or the height differs from the previous frame.
			if ((lastWidth != screenWidth) || (lastHeight != screenHeight)) {
				buildLayout();
				// The old stage was disposed in buildLayout, so the new one is handed to Gdx.input.setInputProcessor.
				Gdx.input.setInputProcessor(stage);
			}
		}
		// Stored after the check so the next frame compares against this one.
		lastWidth = screenWidth;
		lastHeight = screenHeight;

		// clear color and depth buffers
		Gdx.gl20.glClear(GL20.GL_COLOR_BUFFER_BIT | GL20.GL_DEPTH_BUFFER_BIT);
		// The background is drawn first so the box and the GUI appear on top of it.
		backgroundStage.act(Gdx.graphics.getDeltaTime());
		backgroundStage.draw();

		// draw top box (blending with source alpha)
		Gdx.gl.glEnable(GL20.GL_BLEND);
		// Blending is needed for the box's 0.3 alpha; without it the box would be drawn opaque
		// white.
		Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);

		shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
		shapeRenderer.setColor(1, 1, 1, 0.3f);
		// The box runs from 25*scale to 175*scale in height, behind the info label and the race
		// button.
		shapeRenderer.rect(25 * scale, 25 * scale, screenWidth
				- 50 * scale, 150 * scale);
		shapeRenderer.end();

		// Turned off again so later drawing isn't blended unless it turns blending back on.
		Gdx.gl.glDisable(GL20.GL_BLEND);

		// draw gui
		stage.act(Gdx.graphics.getDeltaTime());
		// The GUI is drawn last so its buttons and label appear above the box.
		stage.draw();
	}
}
