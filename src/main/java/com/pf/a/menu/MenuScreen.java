/*
 * Builds and draws the circuit menu. create lays out a right-hand column of buttons (random race,
 * edit, menu) above a scroll list of saved circuits, adds a bottom-left start button, and then
 * calls listTracks. listTracks reads the .circ files into tracks and the list, and selectTrack
 * turns the chosen file into terrain, which render previews and the start and edit listeners use.
 * render draws the backdrop stage, a translucent panel, the terrain preview and then the button
 * stage.
 */
package com.pf.a.menu;

import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.pf.a.input.DragInput;
import com.pf.track.ItemKind;
import com.pf.track.RaceScreen;
import com.pf.track.TrackProfile;

public final class MenuScreen {

	/**
	 * Holds every button, icon and the saved-circuit scroller; render draws it last, above the
	 * panel and preview.
	 */
	public DragInput stage;
	Table trackTable;
	ImageButton startImage;
	TextButton startButton;
	public RaceScreen game;
	Texture signTexture;
	public float offsetX = 0f;
	public float offsetY = 0f;
	/**
	 * Starts empty, so length checks such as the one in EditTrackListener see zero circuits until
	 * listTracks fills it.
	 */
	com.badlogic.gdx.files.FileHandle[] tracks = new com.badlogic.gdx.files.FileHandle[0];
	TrackProfile terrain = new TrackProfile();
	com.badlogic.gdx.graphics.glutils.ShapeRenderer shapeRenderer;
	private com.badlogic.gdx.scenes.scene2d.Stage backdropStage;
	com.badlogic.gdx.graphics.g2d.SpriteBatch spriteBatch;
	public float scale = 4f;
	/**
	 * Index into tracks of the circuit EditTrackListener names; selectTrack sets it.
	 */
	int selectedIndex =0;
	/** The pictures of the saved circuits in trackTable. */
	private final com.badlogic.gdx.utils.Array<Texture> pictures = new com.badlogic.gdx.utils.Array<Texture>();

	public void create() {

		stage = new DragInput();

		backdropStage = new com.badlogic.gdx.scenes.scene2d.Stage();
		signTexture = new Texture(com.badlogic.gdx.Gdx.files.internal("data/sign.png"));
		signTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		shapeRenderer = new com.badlogic.gdx.graphics.glutils.ShapeRenderer();
		terrain.radius = scale;		
		spriteBatch = new com.badlogic.gdx.graphics.g2d.SpriteBatch();
		
		float screenwidth = com.badlogic.gdx.Gdx.graphics.getWidth();
		float screenheight = com.badlogic.gdx.Gdx.graphics.getHeight();
		// Buttons use rows 0, 1 and 2 via rowCount-3, -2 and -1; the scroller's height leaves room
		// for all rowCount rows.
		int rowCount = 3;
		
		// Row height and gap scale with screen height: 600 gives rowHeight 38 and pady 10.
		int rowHeight = (int)(38.0*screenheight/600.0);
		int pady = (int)(10.0*screenheight/600.0);
		
		Skin skin = new Skin(com.badlogic.gdx.Gdx.files.internal("data/uiskin.json"));
		// Font scale grows with screen width: 1000 px gives 1, 1900 gives 2, and 550 gives 0.5.
		skin.getFont("default-font").getData().setScale(1f + (screenwidth-1000f)/900f);
		
		Image img = new Image(new com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable(new com.badlogic.gdx.graphics.g2d.TextureRegion(new Texture("data/piste.png"))));
		img.setFillParent(true);
		backdropStage.addActor(img);

		TextButton randomRace = new TextButton("Corsa random", skin);
		
		// Rows go down from the top by rowHeight+pady each; with height 600 the rows sit at 552, 504
		// and 456.
		randomRace.setPosition(3 * screenwidth / 4, screenheight - rowHeight - pady - (rowHeight+pady)*(rowCount-3));
		// Each column widget is 90% of a quarter of the width: on a 1200 px screen it starts at x
		// 900 and is 270 wide.
		randomRace.setSize(1*0.9f * screenwidth / 4, rowHeight);
		stage.addActor(randomRace);
		randomRace.addListener(new NewRaceListener(this));
		ImageButton iconRandomRace = new ImageButton(new com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable(new com.badlogic.gdx.graphics.g2d.TextureRegion(new Texture("icons/random.png"))));
		iconRandomRace.setPosition(3 * screenwidth / 4, screenheight - rowHeight - pady - (rowHeight+pady)*(rowCount-3));
		stage.addActor(iconRandomRace);
		// Icons are added after their buttons and lie on top of them; disabling touch on the icons
		// lets taps fall through to the button below.
		iconRandomRace.setTouchable(com.badlogic.gdx.scenes.scene2d.Touchable.disabled);
		
		TextButton editTrack = new TextButton("Modifica", skin);
		editTrack.setPosition(3 * screenwidth / 4, screenheight - rowHeight - pady - (rowHeight+pady)*(rowCount-2));
		editTrack.setSize(1*0.9f * screenwidth / 4, rowHeight);
		stage.addActor(editTrack);
		editTrack.addListener(new EditTrackListener(this));
		
		ImageButton iconEdit = new ImageButton(new com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable(new com.badlogic.gdx.graphics.g2d.TextureRegion(new Texture("icons/edit.png"))));
		iconEdit.setPosition(3 * screenwidth / 4 + 2, screenheight + 2 - rowHeight - pady - (rowHeight+pady)*(rowCount-2));
		stage.addActor(iconEdit);
		iconEdit.setTouchable(com.badlogic.gdx.scenes.scene2d.Touchable.disabled);
		
		
		TextButton mainMenu = new TextButton("Menu", skin);
		mainMenu.setPosition(3 * screenwidth / 4, screenheight - rowHeight - pady - (rowHeight+pady)*(rowCount-1));
		mainMenu.setSize(1*0.9f * screenwidth / 4, rowHeight);
		stage.addActor(mainMenu);
		mainMenu.addListener(new MainMenuListener(this));
		
		ImageButton iconMainmenu = new ImageButton(new com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable(new com.badlogic.gdx.graphics.g2d.TextureRegion(new Texture("icons/esci.png"))));
		iconMainmenu.setPosition(3 * screenwidth / 4, screenheight - rowHeight - pady - (rowHeight+pady)*(rowCount-1));
		stage.addActor(iconMainmenu);
		iconMainmenu.setTouchable(com.badlogic.gdx.scenes.scene2d.Touchable.disabled);
		
		trackTable = new Table(skin);
		final ScrollPane savedScroller = new ScrollPane(trackTable, skin);
		savedScroller.setPosition(3 * screenwidth / 4, 25);
		// The scroller runs from y 25 up to just below the third row: screen height 600 gives a
		// scroller height of 408, so its top is at 433, under the row at 456.
		savedScroller.setSize(1*0.9f * screenwidth / 4, screenheight - rowHeight - pady - (pady+rowHeight)*(rowCount));	
		stage.addActor(savedScroller);

		startButton = new TextButton("Start", skin);
		// Start sits at the bottom left, with its icon 2 px in so it overlaps the button.
		startButton.setPosition(30, 30);
		startButton.setSize(1*0.9f * screenwidth / 4, rowHeight);
		stage.addActor(startButton);
		startButton.addListener(new StartGameListener(this));

		startImage = new ImageButton(new com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable(new com.badlogic.gdx.graphics.g2d.TextureRegion(new Texture("icons/start.png"))));
		startImage.setPosition(32, 32);
		stage.addActor(startImage);
		startImage.setTouchable(com.badlogic.gdx.scenes.scene2d.Touchable.disabled);

		// The start controls begin hidden; selecting a saved circuit shows them.
		startButton.setVisible(false);
		startImage.setVisible(false);

		// Must come after savedScroller wraps trackTable, since listTracks reads the scroller's
		// width through getParent.
		listTracks();
	}

	/**
	 * Fills tracks and trackTable with the circuits saved in ELRacing/ (a name button under each
	 * picture); the first one is selected.
	 */
	public void listTracks() {
		// Disposes the pictures of the previous listing before reloading, so repeated calls free
		// their textures.
		for (Texture picture : pictures) picture.dispose();
		pictures.clear();
		trackTable.clear();
		tracks = com.badlogic.gdx.Gdx.files.external("ELRacing").list(".circ");
		float width = trackTable.getParent().getWidth();
		for (int i = 0; i < tracks.length; i++) {
			// The picture is the .png with the same base name beside the .circ file; without it,
			// only the name button appears.
			com.badlogic.gdx.files.FileHandle picture = tracks[i].sibling(tracks[i].nameWithoutExtension() + ".png");
			if (picture.exists()) {
				Texture texture = new Texture(picture);
				pictures.add(texture);
				Image image = new Image(texture);
				image.addListener(new TrackSelectListener(this, i));
				// Height keeps the picture's aspect ratio: width 270 and a 512 by 256 picture give
				// a height of 135.
				trackTable.add(image).width(width).height(width * texture.getHeight() / texture.getWidth()).row();
			}
			TextButton name = new TextButton(tracks[i].nameWithoutExtension().replace("_", " "), trackTable.getSkin());
			name.addListener(new TrackSelectListener(this, i));
			trackTable.add(name).width(width).row();
		}
		// With no .circ file nothing is selected, and terrain and the start controls are left as
		// they were.
		if (tracks.length > 0) selectTrack(0);
	}

	/** The circuit of tracks[index] becomes terrain, the one "Modifica" edits and "Start" races. */
	void selectTrack(int index) {
		selectedIndex = index;
		// Reads the whole file and replaces terrain, so the preview, Start and Modifica all use
		// the new circuit.
		terrain = TrackProfile.fromBytes(tracks[index].readBytes());
		startButton.setVisible(true);
		startImage.setVisible(true);
	}

	public void render() {

		float screenwidth = com.badlogic.gdx.Gdx.graphics.getWidth();
		float screenheight = com.badlogic.gdx.Gdx.graphics.getHeight();

		// color and depth buffer bits
		com.badlogic.gdx.Gdx.gl20.glClear(GL20.GL_COLOR_BUFFER_BIT | GL20.GL_DEPTH_BUFFER_BIT);

		backdropStage.act(com.badlogic.gdx.Gdx.graphics.getDeltaTime());
		backdropStage.draw();
				
		// GL_BLEND with GL_SRC_ALPHA, GL_ONE_MINUS_SRC_ALPHA
		com.badlogic.gdx.Gdx.gl.glEnable(GL20.GL_BLEND);
		com.badlogic.gdx.Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
		//hud part
		
		shapeRenderer.begin(com.badlogic.gdx.graphics.glutils.ShapeRenderer.ShapeType.Filled);
		shapeRenderer.setColor(1f, 1f, 1f, 0.3f);
		// A 30% white panel covers the left three quarters with 25 px margins: a 1200 by 600
		// screen gives an 850 by 550 panel at (25, 25).
		shapeRenderer.rect(25, 25, 3 * screenwidth / 4-50, screenheight-50);
		shapeRenderer.end();
		
		com.badlogic.gdx.Gdx.gl.glDisable(GL20.GL_BLEND);
		
		float titleStart = screenwidth*0.05f;
		float titleHeight = 0.9f*screenheight;
		// The preview origin is 5% across and 90% up, shifted by offsetX and offsetY: 1200 by 600
		// with zero offsets gives (60, 540).
		float xStart = offsetX+titleStart;
		float yStart = offsetY+titleHeight;
		spriteBatch.begin();
		if(terrain!=null){
			terrain.draw(spriteBatch, xStart, yStart, terrain.totalLength()+10, signTexture, ItemKind.tipoTerreno);
		}
		spriteBatch.end();	

		// The button stage comes last so its widgets draw over the panel and preview.
		stage.act(com.badlogic.gdx.Gdx.graphics.getDeltaTime());
		stage.draw();

	}

}
