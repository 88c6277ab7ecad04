package com.pf.track;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.r;
import com.badlogic.gdx.graphics.g3d.c.a;
import com.badlogic.gdx.math.an;
import com.badlogic.gdx.utils.cb;
import com.pf.effects.RenderJob;
import com.pf.render.NotDiscardShadowAttribute;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds the track's renderers, textures, materials and meshes in static fields, so every instance
 * shares them. init fills them, and the category maps index into the lists below.
 */
public final class TrackBuilder {
	public static float baseSpeed = 2;
	/**
	 * body is built with false and lines with true. When mirrored is set, the two are paired in
	 * ShadowRenderer.replacements.
	 */
	static com.pf.render.RoadRenderer body, lines;

	static Texture dustTexture;

	public static Texture groundTexture, cableTexture;
	static com.pf.render.TerrainRenderer cableRendererB;
	static com.pf.render.TerrainRenderer cableRenderer;
	static com.pf.render.FastTerrainRenderer sphereRenderer;
	static com.pf.render.OceanRenderer tentRenderer;

	public static com.pf.render.ShadowRenderer bgSprite;
	public static com.pf.render.OcclusionRenderer overlaySprite;

	/** Textured with the sky sphere */
	static com.badlogic.gdx.graphics.g3d.d_2 dustModel;
	/** Model of sky */
	public static com.badlogic.gdx.graphics.g3d.i skyModel;

	/** Textured with the road atlas */
	public static com.badlogic.gdx.graphics.g3d.d_2 roadModel;
	public static com.badlogic.gdx.graphics.g3d.e_2 pillarModel;
	public static com.badlogic.gdx.graphics.g3d.i groundInstance;

	public static com.badlogic.gdx.graphics.g3d.d_2 bridgeModelA, bridgeModelB, bridgeModelC;
	static com.badlogic.gdx.graphics.g3d.d_2 bridgeModelD;
	public static com.badlogic.gdx.graphics.g3d.d_2 bridgeMeshA, bridgeMeshB, bridgeMeshC;
	static Texture treeTexture;

	/**
	 * categoryIndexes and categoryCounts hold positions in this list.
	 */
	private static List<RenderJob> obstacleEntries = new ArrayList<RenderJob>();
	/**
	 * partIdsByGroupJ holds positions in this list. Entries are bare meshes, not RenderJobs.
	 */
	private static List<com.badlogic.gdx.graphics.g3d.e_2> modelEntries = new ArrayList<com.badlogic.gdx.graphics.g3d.e_2>();
	/**
	 * partIdsByGroupB holds positions in this list.
	 */
	public static List<RenderJob> effectSprites = new ArrayList<RenderJob>();
	public static List<com.badlogic.gdx.graphics.g3d.e_2> farPillars = new ArrayList<com.badlogic.gdx.graphics.g3d.e_2>();

	/**
	 * Each element is a group of parts. gateCategoryIndexes points at whole groups, not at single
	 * parts.
	 */
	public static List<List<RenderJob>> gateGroups = new ArrayList<List<RenderJob>>();
	/**
	 * Indexed by buildingCategoryIndexes. Each group is one building made of several meshes.
	 */
	public static List<List<RenderJob>> buildingGroups = new ArrayList<List<RenderJob>>();
	/**
	 * Indexed by nearBaseCategoryIndexes.
	 */
	public static List<List<RenderJob>> cablePartGroupsA = new ArrayList<List<RenderJob>>();
	/**
	 * Indexed by nearBaseAltCategoryIndexes.
	 */
	public static List<List<RenderJob>> cablePartGroupsB = new ArrayList<List<RenderJob>>();
	/**
	 * Indexed by nearFloorCategoryIndexes.
	 */
	public static List<List<RenderJob>> nearFloorGroups = new ArrayList<List<RenderJob>>();

	/**
	 * Indexed by cityWallCategoryIndexes.
	 */
	public static List<RenderJob> cityWallParts = new ArrayList<RenderJob>();
	/**
	 * Filled with the city wall start piece, which has no category map.
	 */
	public static List<RenderJob> railPartsB = new ArrayList<RenderJob>();

	public static List<Texture> grassTextures = new ArrayList<Texture>();

	/**
	 * Gli indici corrispondenti ad ogni categoria
	 */
	public static Map<String, List<Integer>> categoryIndexes = new HashMap<String, List<Integer>>();

	/**
	 * Numero di indici per categoria
	 */
	public static Map<String, Integer> categoryCounts = new HashMap<String, Integer>();

	public static Map<String, List<Integer>> partIdsByGroupB = new HashMap<String, List<Integer>>();

	public static Map<String, List<Integer>> gateCategoryIndexes = new HashMap<String, List<Integer>>();
	public static Map<String, List<Integer>> buildingCategoryIndexes = new HashMap<String, List<Integer>>();
	public static Map<String, List<Integer>> nearBaseCategoryIndexes = new HashMap<String, List<Integer>>();
	public static Map<String, List<Integer>> nearBaseAltCategoryIndexes = new HashMap<String, List<Integer>>();
	public static Map<String, List<Integer>> nearFloorCategoryIndexes = new HashMap<String, List<Integer>>();
	public static Map<String, List<Integer>> partIdsByGroupJ = new HashMap<String, List<Integer>>();

	/**
	 * indexes of categories
	 */
	public static Map<String, List<Integer>> cityWallCategoryIndexes = new HashMap<String, List<Integer>>();

	/**
	 * Read by init, so it must be set before init runs. When true, init registers the renderer
	 * pairs and calls initRenderTargets.
	 */
	public static boolean mirrored;

	static int heavyStartIndex;

	/**
	 * Unlike the shared assets, this is per instance. It is set only when init runs with reload
	 * true.
	 */
	com.badlogic.gdx.graphics.g3d.e_2 currentInstance;

	public int columnCount = 76;
	public float deckHeight = 30;

	public int laneWidth = 12;
	public int pillarCount = 2;
	public float baseHeight = -4;

	int[] pairBuffer = new int[2];

	/**
	 * Does nothing unless cableRenderer is null, so the renderers and assets are set up once until
	 * something clears it. With reload false, the renderers are still rebuilt, but only Car is
	 * refreshed instead of loading assets.
	 */
	final void init(boolean reload) {

		if (cableRenderer == null) {
			// A renderer that already exists is disposed and then re-initialised in place. Only a
			// null one is replaced with a new instance.
			if (body != null)
				body.dispose();
			if (body == null)
				body = new com.pf.render.RoadRenderer(false);
			body.init();

			if (lines != null)
				lines.dispose();
			if (lines == null)
				lines = new com.pf.render.RoadRenderer(true);
			lines.init();

			// Both body and lines must be initialised by this point, because both become a
			// key/value pair here.
			if (mirrored)
				com.pf.render.ShadowRenderer.replacements.put(body, lines);

			if (cableRenderer != null)
				cableRenderer.dispose();
			if (cableRenderer == null)
				cableRenderer = new com.pf.render.TerrainRenderer(false);
			cableRenderer.init();

			if (cableRendererB != null)
				cableRendererB.dispose();
			if (cableRendererB == null)
				cableRendererB = new com.pf.render.TerrainRenderer(true);
			cableRendererB.init();

			// Same pairing for the two terrain renderers, so both must exist first.
			if (mirrored)
				com.pf.render.ShadowRenderer.replacements.put(cableRenderer, cableRendererB);

			if (sphereRenderer != null)
				sphereRenderer.dispose();
			if (sphereRenderer == null)
				sphereRenderer = new com.pf.render.FastTerrainRenderer();
			sphereRenderer.init();

			if (tentRenderer != null)
				tentRenderer.dispose();
			if (tentRenderer == null)
				tentRenderer = new com.pf.render.OceanRenderer();
			tentRenderer.init();

			if (bgSprite != null)
				bgSprite.dispose();
			if (bgSprite == null)
				bgSprite = new com.pf.render.ShadowRenderer();
			bgSprite.init();

			if (overlaySprite != null)
				overlaySprite.dispose();
			if (overlaySprite == null)
				overlaySprite = new com.pf.render.OcclusionRenderer();
			overlaySprite.init();

			// Render targets are set up only in mirrored mode. Blur targets are set up every time.
			if (mirrored)
				initRenderTargets();
			initBlurTargets();

			// Everything below loads from internal files. A missing file stops init partway,
			// leaving some static fields filled and others still null.
			if (reload) {
				dustTexture = new Texture(Gdx.files.internal("data/skysphere.png"));
				dustTexture.b(r.Linear, r.Linear);

				groundTexture = new Texture(Gdx.files.internal("data/roadatlas.jpg"));
				groundTexture.b(r.Linear, r.Linear);

				cableTexture = new Texture(Gdx.files.internal("data/strisce.png"));
				cableTexture.b(r.Linear, r.Linear);

				// One loader serves every mesh in this branch, including the ones Car and
				// BridgeEffect load.
				a loader = new a(new cb());
				// Kept in a local until near the end, where it supplies the part for both skyModel
				// and groundInstance.
				com.badlogic.gdx.graphics.g3d.e_2 dustMesh = loader.a(Gdx.files
						.internal("mesh/skybox.g3db"));

				currentInstance = loader.a(Gdx.files.internal("mesh/horizzont.g3db"));

				treeTexture = new Texture(Gdx.files.internal("data/piante.png"));
				treeTexture.b(r.Linear, r.Linear);

				// bridgeModelA and bridgeModelD are separate materials over the same treeTexture.
				// Trees and flowers use A with shaderPrimary; desert plants and the muro pieces
				// use D with shaderSecondary.
				bridgeModelA = new com.badlogic.gdx.graphics.g3d.d_2();
				bridgeModelA
						.a(com.badlogic.gdx.graphics.g3d.a.g.a(treeTexture));

				bridgeModelD = new com.badlogic.gdx.graphics.g3d.d_2();
				bridgeModelD
						.a(com.badlogic.gdx.graphics.g3d.a.g.a(treeTexture));

				Texture textM = new Texture(Gdx.files.internal("data/buildings1.jpg"));
				textM.b(r.Linear, r.Linear);
				bridgeModelB = new com.badlogic.gdx.graphics.g3d.d_2();
				bridgeModelB.a(com.badlogic.gdx.graphics.g3d.a.g.a(textM));

				Texture textM2 = new Texture(Gdx.files.internal("data/buildings2.jpg"));
				textM2.b(r.Linear, r.Linear);
				bridgeModelC = new com.badlogic.gdx.graphics.g3d.d_2();
				bridgeModelC.a(com.badlogic.gdx.graphics.g3d.a.g.a(textM2));

				roadModel = new com.badlogic.gdx.graphics.g3d.d_2();
				roadModel.a(com.badlogic.gdx.graphics.g3d.a.g.a(groundTexture));

				// categoria tutti
				categoryIndexes.put("ALL", new ArrayList<Integer>());
				// categoria montagna
				categoryIndexes.put("Montagna", new ArrayList<Integer>());
				// categoria deserto
				categoryIndexes.put("Deserto", new ArrayList<Integer>());
				// categoria fiori
				categoryIndexes.put("Fiori", new ArrayList<Integer>());
				// categoria grandi palme
				categoryIndexes.put("GiantP", new ArrayList<Integer>());

				// The category lists must be in the map before any get(...).add below. Otherwise
				// get returns null and add throws a NullPointerException.
				com.badlogic.gdx.graphics.g3d.e_2 tree1Mesh = loader.a(Gdx.files
						.internal("mesh/albero_b2.g3db"));
				RenderJob tree1 = new RenderJob(tree1Mesh, RaceScreen.shaderPrimary,
						bridgeModelA, 1, new an(13, 20, 13));
				obstacleEntries.add(tree1);

				// Each index is size() - 1 right after the add, so it is the position of the entry
				// just added. Counting from an empty obstacleEntries, the add order fixes the
				// indices: trees 0 to 4, flowers 5 to 7, desert plants 8 to 10, giant palm 11,
				// rocks 12 to 14. Reordering these blocks changes every index stored in the maps.
				categoryIndexes.get("ALL").add(obstacleEntries.size() - 1);

				categoryIndexes.get("Montagna").add(obstacleEntries.size() - 1);

				com.badlogic.gdx.graphics.g3d.e_2 tree2Mesh = loader.a(Gdx.files
						.internal("mesh/albero_b3.g3db"));
				RenderJob tree2 = new RenderJob(tree2Mesh, RaceScreen.shaderPrimary,
						bridgeModelA, 1, new an(13, 20, 13));
				obstacleEntries.add(tree2);

				categoryIndexes.get("ALL").add(obstacleEntries.size() - 1);
				categoryIndexes.get("Montagna").add(obstacleEntries.size() - 1);

				com.badlogic.gdx.graphics.g3d.e_2 tree3Mesh = loader.a(Gdx.files
						.internal("mesh/albero_b4.g3db"));
				RenderJob tree3 = new RenderJob(tree3Mesh, RaceScreen.shaderPrimary,
						bridgeModelA, 1, new an(13, 20, 13));
				obstacleEntries.add(tree3);

				categoryIndexes.get("ALL").add(obstacleEntries.size() - 1);
				categoryIndexes.get("Montagna").add(obstacleEntries.size() - 1);

				com.badlogic.gdx.graphics.g3d.e_2 treeA2Mesh = loader.a(Gdx.files
						.internal("mesh/albero_a2.g3db"));
				RenderJob treeA2 = new RenderJob(treeA2Mesh, RaceScreen.shaderPrimary,
						bridgeModelA, 1, new an(13, 20, 13));
				obstacleEntries.add(treeA2);

				categoryIndexes.get("ALL").add(obstacleEntries.size() - 1);
				categoryIndexes.get("Montagna").add(obstacleEntries.size() - 1);

				com.badlogic.gdx.graphics.g3d.e_2 treeb1Mesh = loader.a(Gdx.files
						.internal("mesh/albero_b1.g3db"));
				RenderJob treeB1 = new RenderJob(treeb1Mesh, RaceScreen.shaderPrimary,
						bridgeModelA, 1, new an(13, 20, 13));
				obstacleEntries.add(treeB1);

				categoryIndexes.get("ALL").add(obstacleEntries.size() - 1);
				categoryIndexes.get("Montagna").add(obstacleEntries.size() - 1);

				// Fiori 1 categoria Fiori
				com.badlogic.gdx.graphics.g3d.e_2 fiori1Mesh = loader.a(Gdx.files
						.internal("mesh/fiori1.g3db"));
				RenderJob fiori1 = new RenderJob(fiori1Mesh, RaceScreen.shaderPrimary,
						bridgeModelA, 1, new an(18, 10, 18));
				obstacleEntries.add(fiori1);

				categoryIndexes.get("ALL").add(obstacleEntries.size() - 1);
				categoryIndexes.get("Fiori").add(obstacleEntries.size() - 1);

				// Fiori 2 categoria Fiori
				com.badlogic.gdx.graphics.g3d.e_2 fiori2Mesh = loader.a(Gdx.files
						.internal("mesh/fiori2.g3db"));
				RenderJob fiori2 = new RenderJob(fiori2Mesh, RaceScreen.shaderPrimary,
						bridgeModelA, 1, new an(18, 10, 18));
				obstacleEntries.add(fiori2);

				categoryIndexes.get("ALL").add(obstacleEntries.size() - 1);
				categoryIndexes.get("Fiori").add(obstacleEntries.size() - 1);

				// Fiori 3 categoria Fiori
				com.badlogic.gdx.graphics.g3d.e_2 fiori3Mesh = loader.a(Gdx.files
						.internal("mesh/fiori3.g3db"));
				RenderJob fiori3 = new RenderJob(fiori3Mesh, RaceScreen.shaderPrimary,
						bridgeModelA, 1, new an(18, 10, 18));
				obstacleEntries.add(fiori3);

				categoryIndexes.get("ALL").add(obstacleEntries.size() - 1);
				categoryIndexes.get("Fiori").add(obstacleEntries.size() - 1);

				// riempio l'array delle tipologie deserto con alcune
				// piantaDeserto

				com.badlogic.gdx.graphics.g3d.e_2 piantadeserto1 = loader.a(Gdx.files
						.internal("mesh/piantaDeserto1.g3db"));
				// Desert plants differ from the trees in shader, material and the size vector
				// passed.
				RenderJob desert1 = new RenderJob(piantadeserto1, RaceScreen.shaderSecondary,
						bridgeModelD, 1, new an(38, 40, 38));
				obstacleEntries.add(desert1);

				// mischio le tipologie Deserto
				categoryIndexes.get("ALL").add(obstacleEntries.size() - 1);
				categoryIndexes.get("Deserto").add(obstacleEntries.size() - 1);

				com.badlogic.gdx.graphics.g3d.e_2 piantadeserto2 = loader.a(Gdx.files
						.internal("mesh/piantaDeserto2.g3db"));
				RenderJob desert2 = new RenderJob(piantadeserto2, RaceScreen.shaderSecondary,
						bridgeModelD, 1, new an(33, 44, 33));
				obstacleEntries.add(desert2);

				// mischio le tipologie Deserto
				categoryIndexes.get("ALL").add(obstacleEntries.size() - 1);
				categoryIndexes.get("Deserto").add(obstacleEntries.size() - 1);

				com.badlogic.gdx.graphics.g3d.e_2 piantadeserto3 = loader.a(Gdx.files
						.internal("mesh/piantaDeserto3.g3db"));
				RenderJob desert3 = new RenderJob(piantadeserto3, RaceScreen.shaderSecondary,
						bridgeModelD, 1, new an(33, 44, 33));
				obstacleEntries.add(desert3);

				// mischio le tipologie Deserto
				categoryIndexes.get("ALL").add(obstacleEntries.size() - 1);
				categoryIndexes.get("Deserto").add(obstacleEntries.size() - 1);

				com.badlogic.gdx.graphics.g3d.e_2 giantPalm1 = loader.a(Gdx.files
						.internal("mesh/giantP1.g3db"));
				// Listed under ALL and GiantP only, at index 11.
				RenderJob giantPalm = new RenderJob(giantPalm1, RaceScreen.shaderPrimary,
						bridgeModelA, 1, new an(293, 244, 293));
				obstacleEntries.add(giantPalm);

				categoryIndexes.get("ALL").add(obstacleEntries.size() - 1);
				categoryIndexes.get("GiantP").add(obstacleEntries.size() - 1);

				// riempio count
				categoryCounts.put("ALL", categoryIndexes.get("ALL").size());
				// Counts are taken here, before the three rocks are added, so they exclude them.
				// ALL is 12, Montagna 5, Fiori 3, Deserto 3. The index lists keep growing
				// afterwards, so for ALL, Montagna, Deserto and GiantP they end up longer than
				// their counts.
				categoryCounts.put("Montagna", categoryIndexes.get("Montagna").size());
				categoryCounts.put("Fiori", categoryIndexes.get("Fiori").size());
				categoryCounts.put("Deserto", categoryIndexes.get("Deserto").size());
				categoryCounts.put("GiantP", categoryIndexes.get("Deserto").size());

				// rock 1

				com.badlogic.gdx.graphics.g3d.e_2 rockMesh = loader.a(Gdx.files
						.internal("mesh/rock1.g3db"));
				// Rocks go into every category except Fiori. They use roadModel, which is textured
				// with the road atlas, not the tree texture.
				RenderJob rock = new RenderJob(rockMesh, RaceScreen.shaderSecondary,
						roadModel, 15, new an(9, 5, 17));
				obstacleEntries.add(rock);

				categoryIndexes.get("ALL").add(obstacleEntries.size() - 1);
				categoryIndexes.get("Montagna").add(obstacleEntries.size() - 1);
				categoryIndexes.get("Deserto").add(obstacleEntries.size() - 1);
				categoryIndexes.get("GiantP").add(obstacleEntries.size() - 1);

				// rock 2

				com.badlogic.gdx.graphics.g3d.e_2 rockLessMesh = loader.a(Gdx.files
						.internal("mesh/rock2.g3db"));

				// Set before rock2 is added, so it holds the index of the last entry already
				// present. With the order above that is 12, the first rock.
				heavyStartIndex = obstacleEntries.size() - 1;

				RenderJob rock2 = new RenderJob(rockLessMesh, RaceScreen.shaderSecondary,
						roadModel, 20, new an(9, 5, 17));
				obstacleEntries.add(rock2);

				categoryIndexes.get("ALL").add(obstacleEntries.size() - 1);
				categoryIndexes.get("Montagna").add(obstacleEntries.size() - 1);
				categoryIndexes.get("Deserto").add(obstacleEntries.size() - 1);
				categoryIndexes.get("GiantP").add(obstacleEntries.size() - 1);

				// rock 3
				com.badlogic.gdx.graphics.g3d.e_2 rockbigMesh = loader.a(Gdx.files
						.internal("mesh/rock3.g3db"));
				RenderJob rock3 = new RenderJob(rockbigMesh, RaceScreen.shaderSecondary,
						roadModel, 20, new an(9, 5, 17));
				obstacleEntries.add(rock3);
				categoryIndexes.get("ALL").add(obstacleEntries.size() - 1);
				categoryIndexes.get("Montagna").add(obstacleEntries.size() - 1);
				categoryIndexes.get("Deserto").add(obstacleEntries.size() - 1);
				categoryIndexes.get("GiantP").add(obstacleEntries.size() - 1);

				// creo hash map modelli Partelle
				partIdsByGroupJ.put("ALL", new ArrayList<Integer>());
				// Only ALL and Montagna exist in this map. Looking up any other category returns
				// null. Its three meshes take indices 0 to 2 of modelEntries.
				partIdsByGroupJ.put("Montagna", new ArrayList<Integer>());

				com.badlogic.gdx.graphics.g3d.e_2 elefanteMesh2 = loader
						.a(Gdx.files.internal("mesh/lrock1.g3db"));
				modelEntries.add(elefanteMesh2);
				// mischio le tipologie Montagna
				partIdsByGroupJ.get("ALL").add(modelEntries.size() - 1);
				partIdsByGroupJ.get("Montagna").add(modelEntries.size() - 1);

				com.badlogic.gdx.graphics.g3d.e_2 elefanteMesh3 = loader
						.a(Gdx.files.internal("mesh/lrock2.g3db"));
				modelEntries.add(elefanteMesh3);

				// mischio le tipologie Montagna
				partIdsByGroupJ.get("ALL").add(modelEntries.size() - 1);
				partIdsByGroupJ.get("Montagna").add(modelEntries.size() - 1);

				com.badlogic.gdx.graphics.g3d.e_2 giraffeMesh = loader.a(Gdx.files
						.internal("mesh/lrock3.g3db"));
				modelEntries.add(giraffeMesh);
				// mischio le tipologie Montagna
				partIdsByGroupJ.get("ALL").add(modelEntries.size() - 1);
				partIdsByGroupJ.get("Montagna").add(modelEntries.size() - 1);

				// hash map sezione partelle ogni categoria
				partIdsByGroupB.put("ALL", new ArrayList<Integer>());
				// Indices 0 to 3 of effectSprites, all under both ALL and Montagna. Again only
				// these two keys exist.
				partIdsByGroupB.put("Montagna", new ArrayList<Integer>());

				com.badlogic.gdx.graphics.g3d.e_2 partellamuro1Mesh = loader.a(Gdx.files
						.internal("mesh/muro1.g3db"));
				// Unlike obstacleEntries, these RenderJobs are built without the numeric and size
				// arguments.
				RenderJob partellamuro1 = new RenderJob(partellamuro1Mesh, RaceScreen.shaderSecondary,
						bridgeModelD);
				effectSprites.add(partellamuro1);
				partIdsByGroupB.get("ALL").add(effectSprites.size() - 1);
				partIdsByGroupB.get("Montagna").add(effectSprites.size() - 1);

				com.badlogic.gdx.graphics.g3d.e_2 partellamuro2Mesh = loader.a(Gdx.files
						.internal("mesh/muro2.g3db"));
				RenderJob partellamuro2 = new RenderJob(partellamuro2Mesh, RaceScreen.shaderSecondary,
						bridgeModelD);
				effectSprites.add(partellamuro2);
				partIdsByGroupB.get("ALL").add(effectSprites.size() - 1);
				partIdsByGroupB.get("Montagna").add(effectSprites.size() - 1);

				com.badlogic.gdx.graphics.g3d.e_2 partellamuro3Mesh = loader.a(Gdx.files
						.internal("mesh/muro3.g3db"));
				RenderJob partellamuro3 = new RenderJob(partellamuro3Mesh, RaceScreen.shaderSecondary,
						bridgeModelD);
				effectSprites.add(partellamuro3);
				partIdsByGroupB.get("ALL").add(effectSprites.size() - 1);
				partIdsByGroupB.get("Montagna").add(effectSprites.size() - 1);

				com.badlogic.gdx.graphics.g3d.e_2 muro4Mesh = loader.a(Gdx.files
						.internal("mesh/muro4.g3db"));
				// The fourth wall piece uses shaderPrimary with bridgeModelA. The first three use
				// shaderSecondary with bridgeModelD.
				RenderJob muro4 = new RenderJob(muro4Mesh, RaceScreen.shaderPrimary,
						bridgeModelA);
				effectSprites.add(muro4);
				partIdsByGroupB.get("ALL").add(effectSprites.size() - 1);
				partIdsByGroupB.get("Montagna").add(effectSprites.size() - 1);

				// gate categories and hash maps
				gateCategoryIndexes.put("ALL", new ArrayList<Integer>());
				// Only ALL and Montagna exist in this map.
				gateCategoryIndexes.put("Montagna", new ArrayList<Integer>());

				// Categoria Montagna

				// inserire partelle che ho caricato gli indici da usare nei
				// gruppi
				List<RenderJob> pMontagna = new ArrayList<RenderJob>();

				// portale 1
				com.badlogic.gdx.graphics.g3d.e_2 gate1Mesh = loader.a(Gdx.files
						.internal("mesh/gate1.g3db"));
				RenderJob gate1 = new RenderJob(gate1Mesh, RaceScreen.shaderPrimary,
						bridgeModelA);
				// All six gates go into one list, added as a single group. gateGroups therefore
				// gets one entry, index 0, and the category lists point at that group, not at
				// individual gates.
				pMontagna.add(gate1);

				// portale 2
				com.badlogic.gdx.graphics.g3d.e_2 gate2Mesh = loader.a(Gdx.files
						.internal("mesh/gate2.g3db"));
				RenderJob gate2 = new RenderJob(gate2Mesh, RaceScreen.shaderPrimary,
						bridgeModelA);
				pMontagna.add(gate2);

				// portale 3
				com.badlogic.gdx.graphics.g3d.e_2 gate3Mesh = loader.a(Gdx.files
						.internal("mesh/gate3.g3db"));
				RenderJob gate3 = new RenderJob(gate3Mesh, RaceScreen.shaderPrimary,
						bridgeModelA);
				pMontagna.add(gate3);

				// portale 4
				com.badlogic.gdx.graphics.g3d.e_2 gate4Mesh = loader.a(Gdx.files
						.internal("mesh/gate4.g3db"));
				RenderJob gate4 = new RenderJob(gate4Mesh, RaceScreen.shaderPrimary,
						bridgeModelA);
				pMontagna.add(gate4);

				// portale 5
				com.badlogic.gdx.graphics.g3d.e_2 gate5Mesh = loader.a(Gdx.files
						.internal("mesh/gate5.g3db"));
				RenderJob gate5 = new RenderJob(gate5Mesh, RaceScreen.shaderPrimary,
						bridgeModelA);
				pMontagna.add(gate5);

				// portale 6
				com.badlogic.gdx.graphics.g3d.e_2 gate6Mesh = loader.a(Gdx.files
						.internal("mesh/gate6.g3db"));
				RenderJob gate6 = new RenderJob(gate6Mesh, RaceScreen.shaderPrimary,
						bridgeModelA);
				pMontagna.add(gate6);

				// aggiungere tutto alla lista dei gate
				gateGroups.add(pMontagna);
				gateCategoryIndexes.get("ALL").add(gateGroups.size() - 1);
				gateCategoryIndexes.get("Montagna").add(gateGroups.size() - 1);

				// building categories and hash maps
				buildingCategoryIndexes.put("ALL", new ArrayList<Integer>());
				// Only ALL and Montagna exist in this map.
				buildingCategoryIndexes.put("Montagna", new ArrayList<Integer>());

				// Categoria Montagna

				// inserire edifici che ho caricato gli indici da usare nei
				// gruppi

				// edificio 1
				List<RenderJob> building1 = new ArrayList<RenderJob>();
				// Each building is a group of three meshes (base name, then b and c), sharing
				// bridgeModelB and shaderSecondary. The three groups get indices 0 to 2 in
				// buildingGroups.
				com.badlogic.gdx.graphics.g3d.e_2 building1Mesh = loader.a(Gdx.files
						.internal("mesh/building1.g3db"));
				RenderJob edificio1 = new RenderJob(building1Mesh, RaceScreen.shaderSecondary,
						bridgeModelB);
				building1.add(edificio1);

				com.badlogic.gdx.graphics.g3d.e_2 building1bMesh = loader.a(Gdx.files
						.internal("mesh/building1b.g3db"));
				RenderJob edificio1b = new RenderJob(building1bMesh, RaceScreen.shaderSecondary,
						bridgeModelB);
				building1.add(edificio1b);

				com.badlogic.gdx.graphics.g3d.e_2 building1cMesh = loader.a(Gdx.files
						.internal("mesh/building1c.g3db"));
				RenderJob edificio1c = new RenderJob(building1cMesh, RaceScreen.shaderSecondary,
						bridgeModelB);
				building1.add(edificio1c);
				// aggiungere tutto alla lista dei gruppi
				buildingGroups.add(building1);
				buildingCategoryIndexes.get("ALL").add(buildingGroups.size() - 1);
				buildingCategoryIndexes.get("Montagna").add(buildingGroups.size() - 1);

				// edificio 2
				List<RenderJob> building2 = new ArrayList<RenderJob>();
				com.badlogic.gdx.graphics.g3d.e_2 building2Mesh = loader.a(Gdx.files
						.internal("mesh/building2.g3db"));
				RenderJob edificio2 = new RenderJob(building2Mesh, RaceScreen.shaderSecondary,
						bridgeModelB);
				building2.add(edificio2);

				com.badlogic.gdx.graphics.g3d.e_2 building2bMesh = loader.a(Gdx.files
						.internal("mesh/building2b.g3db"));
				RenderJob edificio2b = new RenderJob(building2bMesh, RaceScreen.shaderSecondary,
						bridgeModelB);
				building2.add(edificio2b);

				com.badlogic.gdx.graphics.g3d.e_2 building2cMesh = loader.a(Gdx.files
						.internal("mesh/building2c.g3db"));
				RenderJob edificio2c = new RenderJob(building2cMesh, RaceScreen.shaderSecondary,
						bridgeModelB);
				building2.add(edificio2c);
				// aggiungere tutto alla lista dei gruppi
				buildingGroups.add(building2);
				buildingCategoryIndexes.get("ALL").add(buildingGroups.size() - 1);
				buildingCategoryIndexes.get("Montagna").add(buildingGroups.size() - 1);

				// edificio 3
				List<RenderJob> building3 = new ArrayList<RenderJob>();
				com.badlogic.gdx.graphics.g3d.e_2 building3Mesh = loader.a(Gdx.files
						.internal("mesh/building3.g3db"));
				RenderJob edificio3 = new RenderJob(building3Mesh, RaceScreen.shaderSecondary,
						bridgeModelB);
				building3.add(edificio3);

				com.badlogic.gdx.graphics.g3d.e_2 building3bMesh = loader.a(Gdx.files
						.internal("mesh/building3b.g3db"));
				RenderJob edificio3b = new RenderJob(building3bMesh, RaceScreen.shaderSecondary,
						bridgeModelB);
				building3.add(edificio3b);

				com.badlogic.gdx.graphics.g3d.e_2 building3cMesh = loader.a(Gdx.files
						.internal("mesh/building3c.g3db"));
				RenderJob edificio3c = new RenderJob(building3cMesh, RaceScreen.shaderSecondary,
						bridgeModelB);
				building3.add(edificio3c);
				// aggiungere tutto alla lista dei gruppi
				buildingGroups.add(building3);
				buildingCategoryIndexes.get("ALL").add(buildingGroups.size() - 1);
				buildingCategoryIndexes.get("Montagna").add(buildingGroups.size() - 1);

				// nearBuilding categories and hash maps
				nearBaseCategoryIndexes.put("ALL", new ArrayList<Integer>());
				// Only ALL and Montagna exist in this map.
				nearBaseCategoryIndexes.put("Montagna", new ArrayList<Integer>());

				// Categoria Montagna

				// inserire parti vicine che ho caricato gli indici da usare nei
				// gruppi

				// parti vicine 1
				List<RenderJob> nearBuilding1 = new ArrayList<RenderJob>();
				// Near-building base groups go into cablePartGroupsA. Group 0 has four parts (a to
				// d) and group 1 has three (a to c). Callers reading a group must not assume a
				// fixed part count.
				com.badlogic.gdx.graphics.g3d.e_2 nearBuildingBase1aMesh = loader
						.a(Gdx.files.internal("mesh/nearBuildingBase1a.g3db"));
				RenderJob nearBaseEdificio1a = new RenderJob(nearBuildingBase1aMesh,
						RaceScreen.shaderSecondary, bridgeModelC);
				nearBuilding1.add(nearBaseEdificio1a);

				com.badlogic.gdx.graphics.g3d.e_2 nearBuildingBase1bMesh = loader
						.a(Gdx.files.internal("mesh/nearBuildingBase1b.g3db"));
				RenderJob nearBaseEdificio1b = new RenderJob(nearBuildingBase1bMesh,
						RaceScreen.shaderSecondary, bridgeModelC);
				nearBuilding1.add(nearBaseEdificio1b);

				com.badlogic.gdx.graphics.g3d.e_2 nearBuildingBase1cMesh = loader
						.a(Gdx.files.internal("mesh/nearBuildingBase1c.g3db"));
				RenderJob nearBaseEdificio1c = new RenderJob(nearBuildingBase1cMesh,
						RaceScreen.shaderSecondary, bridgeModelC);
				nearBuilding1.add(nearBaseEdificio1c);

				com.badlogic.gdx.graphics.g3d.e_2 nearBuildingBase1dMesh = loader
						.a(Gdx.files.internal("mesh/nearBuildingBase1d.g3db"));
				RenderJob nearBaseEdificio1d = new RenderJob(nearBuildingBase1dMesh,
						RaceScreen.shaderSecondary, bridgeModelC);
				nearBuilding1.add(nearBaseEdificio1d);
				// aggiungere tutto alla lista dei gruppi
				cablePartGroupsA.add(nearBuilding1);
				nearBaseCategoryIndexes.get("ALL").add(cablePartGroupsA.size() - 1);
				nearBaseCategoryIndexes.get("Montagna").add(cablePartGroupsA.size() - 1);

				// parti vicine 2
				List<RenderJob> nearBuilding2 = new ArrayList<RenderJob>();
				com.badlogic.gdx.graphics.g3d.e_2 nearBuildingBase2aMesh = loader
						.a(Gdx.files.internal("mesh/nearBuildingBase2a.g3db"));
				RenderJob nearBaseEdificio2a = new RenderJob(nearBuildingBase2aMesh,
						RaceScreen.shaderSecondary, bridgeModelC);
				nearBuilding2.add(nearBaseEdificio2a);

				com.badlogic.gdx.graphics.g3d.e_2 nearBuildingBase2bMesh = loader
						.a(Gdx.files.internal("mesh/nearBuildingBase2b.g3db"));
				RenderJob nearBaseEdificio2b = new RenderJob(nearBuildingBase2bMesh,
						RaceScreen.shaderSecondary, bridgeModelC);
				nearBuilding2.add(nearBaseEdificio2b);

				com.badlogic.gdx.graphics.g3d.e_2 nearBuildingBase2cMesh = loader
						.a(Gdx.files.internal("mesh/nearBuildingBase2c.g3db"));
				RenderJob nearBaseEdificio2c = new RenderJob(nearBuildingBase2cMesh,
						RaceScreen.shaderSecondary, bridgeModelC);
				nearBuilding2.add(nearBaseEdificio2c);
				// aggiungere tutto alla lista dei gruppi
				cablePartGroupsA.add(nearBuilding2);
				nearBaseCategoryIndexes.get("ALL").add(cablePartGroupsA.size() - 1);
				nearBaseCategoryIndexes.get("Montagna").add(cablePartGroupsA.size() - 1);

				// nearBuilding Alt categories and hash maps
				nearBaseAltCategoryIndexes.put("ALL", new ArrayList<Integer>());
				// Only ALL and Montagna exist in this map.
				nearBaseAltCategoryIndexes.put("Montagna", new ArrayList<Integer>());

				// Categoria Montagna

				// inserire parti vicine che ho caricato gli indici da usare nei
				// gruppi Alternativi

				// parti vicine alternativi 1
				List<RenderJob> nearBuildingAlt1 = new ArrayList<RenderJob>();
				// The alternate set keeps the same a to d layout as base group 1, using the "r"
				// files. It is stored in cablePartGroupsB as its only group, index 0.
				com.badlogic.gdx.graphics.g3d.e_2 nearBuildingBase1arMesh = loader
						.a(Gdx.files.internal("mesh/nearBuildingBase1ar.g3db"));
				RenderJob nearBaseEdificio1ar = new RenderJob(nearBuildingBase1arMesh,
						RaceScreen.shaderSecondary, bridgeModelC);
				nearBuildingAlt1.add(nearBaseEdificio1ar);

				com.badlogic.gdx.graphics.g3d.e_2 nearBuildingBase1brMesh = loader
						.a(Gdx.files.internal("mesh/nearBuildingBase1br.g3db"));
				RenderJob nearBaseEdificio1br = new RenderJob(nearBuildingBase1brMesh,
						RaceScreen.shaderSecondary, bridgeModelC);
				nearBuildingAlt1.add(nearBaseEdificio1br);

				com.badlogic.gdx.graphics.g3d.e_2 nearBuildingBase1crMesh = loader
						.a(Gdx.files.internal("mesh/nearBuildingBase1cr.g3db"));
				RenderJob nearBaseEdificio1cr = new RenderJob(nearBuildingBase1crMesh,
						RaceScreen.shaderSecondary, bridgeModelC);
				nearBuildingAlt1.add(nearBaseEdificio1cr);

				com.badlogic.gdx.graphics.g3d.e_2 nearBuildingBase1drMesh = loader
						.a(Gdx.files.internal("mesh/nearBuildingBase1dr.g3db"));
				RenderJob nearBaseEdificio1dr = new RenderJob(nearBuildingBase1drMesh,
						RaceScreen.shaderSecondary, bridgeModelC);
				nearBuildingAlt1.add(nearBaseEdificio1dr);
				// aggiungere tutto alla lista dei gruppi
				cablePartGroupsB.add(nearBuildingAlt1);
				nearBaseAltCategoryIndexes.get("ALL").add(cablePartGroupsB.size() - 1);
				nearBaseAltCategoryIndexes.get("Montagna").add(cablePartGroupsB.size() - 1);

				// nearFloor categories and hash maps
				nearFloorCategoryIndexes.put("ALL", new ArrayList<Integer>());
				// Only ALL and Montagna exist in this map.
				nearFloorCategoryIndexes.put("Montagna", new ArrayList<Integer>());

				// Categoria Montagna

				// inserire parti vicine che ho caricato gli indici da usare nei
				// gruppi

				// parti vicine 1
				List<RenderJob> nearFloor1 = new ArrayList<RenderJob>();
				// Six floor groups take indices 0 to 5. Every group has one part, except group 1,
				// which has two.
				com.badlogic.gdx.graphics.g3d.e_2 nearBuildingFloor1Mesh = loader.a(Gdx.files
						.internal("mesh/nearBuildingFloor1.g3db"));
				RenderJob nearFloor1a = new RenderJob(nearBuildingFloor1Mesh,
						RaceScreen.shaderSecondary, bridgeModelC);
				nearFloor1.add(nearFloor1a);
				// aggiungere tutto alla lista dei gruppi
				nearFloorGroups.add(nearFloor1);
				nearFloorCategoryIndexes.get("ALL").add(nearFloorGroups.size() - 1);
				nearFloorCategoryIndexes.get("Montagna").add(nearFloorGroups.size() - 1);

				// parti vicine 2
				List<RenderJob> nearFloor2 = new ArrayList<RenderJob>();
				com.badlogic.gdx.graphics.g3d.e_2 nearBuildingFloor2Mesh = loader.a(Gdx.files
						.internal("mesh/nearBuildingFloor2.g3db"));
				RenderJob nearFloor2a = new RenderJob(nearBuildingFloor2Mesh,
						RaceScreen.shaderSecondary, bridgeModelC);
				nearFloor2.add(nearFloor2a);
				com.badlogic.gdx.graphics.g3d.e_2 nearBuildingFloor2bMesh = loader.a(Gdx.files
						.internal("mesh/nearBuildingFloor2b.g3db"));
				RenderJob nearFloor2b = new RenderJob(nearBuildingFloor2bMesh,
						RaceScreen.shaderSecondary, bridgeModelC);
				nearFloor2.add(nearFloor2b);
				// aggiungere tutto alla lista dei gruppi
				nearFloorGroups.add(nearFloor2);
				nearFloorCategoryIndexes.get("ALL").add(nearFloorGroups.size() - 1);
				nearFloorCategoryIndexes.get("Montagna").add(nearFloorGroups.size() - 1);

				// parti vicine 3
				List<RenderJob> nearFloor3 = new ArrayList<RenderJob>();
				com.badlogic.gdx.graphics.g3d.e_2 nearBuildingFloor3Mesh = loader.a(Gdx.files
						.internal("mesh/nearBuildingFloor3.g3db"));
				RenderJob nearFloor3a = new RenderJob(nearBuildingFloor3Mesh,
						RaceScreen.shaderSecondary, bridgeModelC);
				nearFloor3.add(nearFloor3a);
				// aggiungere tutto alla lista dei gruppi
				nearFloorGroups.add(nearFloor3);
				nearFloorCategoryIndexes.get("ALL").add(nearFloorGroups.size() - 1);
				nearFloorCategoryIndexes.get("Montagna").add(nearFloorGroups.size() - 1);

				// parti vicine 4
				List<RenderJob> nearFloor4 = new ArrayList<RenderJob>();
				com.badlogic.gdx.graphics.g3d.e_2 nearBuildingFloor4Mesh = loader.a(Gdx.files
						.internal("mesh/nearBuildingFloor4.g3db"));
				RenderJob nearFloor4a = new RenderJob(nearBuildingFloor4Mesh,
						RaceScreen.shaderSecondary, bridgeModelC);
				nearFloor4.add(nearFloor4a);
				// aggiungere tutto alla lista dei gruppi
				nearFloorGroups.add(nearFloor4);
				nearFloorCategoryIndexes.get("ALL").add(nearFloorGroups.size() - 1);
				nearFloorCategoryIndexes.get("Montagna").add(nearFloorGroups.size() - 1);

				// parti vicine 5
				List<RenderJob> nearFloor5 = new ArrayList<RenderJob>();
				com.badlogic.gdx.graphics.g3d.e_2 nearBuildingFloor5Mesh = loader.a(Gdx.files
						.internal("mesh/nearBuildingFloor5.g3db"));
				RenderJob nearFloor5a = new RenderJob(nearBuildingFloor5Mesh,
						RaceScreen.shaderSecondary, bridgeModelC);
				nearFloor5.add(nearFloor5a);
				// aggiungere tutto alla lista dei gruppi
				nearFloorGroups.add(nearFloor5);
				nearFloorCategoryIndexes.get("ALL").add(nearFloorGroups.size() - 1);
				nearFloorCategoryIndexes.get("Montagna").add(nearFloorGroups.size() - 1);

				// parti vicine 6
				List<RenderJob> nearFloor6 = new ArrayList<RenderJob>();
				com.badlogic.gdx.graphics.g3d.e_2 nearBuildingFloor6Mesh = loader.a(Gdx.files
						.internal("mesh/nearBuildingFloor6.g3db"));
				RenderJob nearFloor6a = new RenderJob(nearBuildingFloor6Mesh,
						RaceScreen.shaderSecondary, bridgeModelC);
				nearFloor6.add(nearFloor6a);
				// aggiungere tutto alla lista dei gruppi
				nearFloorGroups.add(nearFloor6);
				nearFloorCategoryIndexes.get("ALL").add(nearFloorGroups.size() - 1);
				nearFloorCategoryIndexes.get("Montagna").add(nearFloorGroups.size() - 1);

				// partes cityWall categories and hash maps
				cityWallCategoryIndexes.put("ALL", new ArrayList<Integer>());
				// Only ALL and Montagna exist in this map.
				cityWallCategoryIndexes.put("Montagna", new ArrayList<Integer>());

				// Categoria Montagna

				// inserire partelle che ho caricato gli indici da usare nei
				// gruppi
				com.badlogic.gdx.graphics.g3d.e_2 cityWall1Mesh = loader.a(Gdx.files
						.internal("mesh/cityWall1.g3db"));
				RenderJob cityWall1 = new RenderJob(cityWall1Mesh, RaceScreen.shaderPrimary,
						bridgeModelA);
				// The single city wall piece is index 0 in cityWallParts.
				cityWallParts.add(cityWall1);

				cityWallCategoryIndexes.get("ALL").add(cityWallParts.size() - 1);
				cityWallCategoryIndexes.get("Montagna").add(cityWallParts.size() - 1);

				// cityWall start
				com.badlogic.gdx.graphics.g3d.e_2 startCityWall1Mesh = loader.a(Gdx.files
						.internal("mesh/startCityWall1.g3db"));
				RenderJob startCityWall1 = new RenderJob(startCityWall1Mesh, RaceScreen.shaderPrimary,
						bridgeModelA);
				// The start piece is kept apart from cityWallParts and gets no category index, so
				// category lookups never return it.
				railPartsB.add(startCityWall1);

				// load meshes

				loadLampMeshes(loader);

				loadNearBuildings(loader);

				loadGalleriaMeshes(loader);

				loadEntranceMeshes(loader);

				loadBenchMeshes(loader);

				com.badlogic.gdx.graphics.g3d.e_2 pillar1Mesh = loader.a(Gdx.files
						.internal("mesh/rampa1.g3db"));
				// The ramp mesh is added to farPillars here, between the bench loader and the
				// bridge loader.
				farPillars.add(pillar1Mesh);

				loadBridgeMeshes(loader);

				loadFarObjects(loader);

				// Must come after dustTexture has been loaded above.
				dustModel = new com.badlogic.gdx.graphics.g3d.d_2();
				dustModel.a(com.badlogic.gdx.graphics.g3d.a.g.a(
					dustTexture));
				// The sky uses the first part of the mesh loaded from skybox.g3db, drawn with
				// shaderSecondary.
				skyModel = com.pf.particle.batch.ParticleHelper.createRenderable(dustMesh.d.c(), dustModel, RaceScreen.shaderSecondary);

				// bridgeMeshA to C read grassTextures positions 0 to 2 right after this call.
				// Fewer than three textures makes get throw an IndexOutOfBoundsException.
				loadSkyTextures();

				bridgeMeshA = new com.badlogic.gdx.graphics.g3d.d_2();
				bridgeMeshA.a(
					com.badlogic.gdx.graphics.g3d.a.g.a(grassTextures.get(0)));
				bridgeMeshB = new com.badlogic.gdx.graphics.g3d.d_2();
				bridgeMeshB.a(
					com.badlogic.gdx.graphics.g3d.a.g.a(grassTextures.get(1)));
				bridgeMeshC = new com.badlogic.gdx.graphics.g3d.d_2();
				bridgeMeshC.a(
					com.badlogic.gdx.graphics.g3d.a.g.a(grassTextures.get(2)));

				// Runs after bridgeMeshA to C are assigned.
				createMaterials();

				pillarModel = loader.a(Gdx.files.internal("mesh/start.g3db"));

				// Car shares this loader and runs only on the reload path. The other path calls
				// Car.refresh instead.
				Car.loadModels(loader);

				com.badlogic.gdx.graphics.g3d.d_2 groundMaterial = new com.badlogic.gdx.graphics.g3d.d_2();
				// A flat colour of red 1, green 0.9, blue 0.1 and alpha 1, instead of a texture.
				// The added NotDiscardShadowAttribute marks this material for the shadow path.
				groundMaterial.a(com.badlogic.gdx.graphics.g3d.a.b.b(new Color(1,
					0.9f, 0.1f, 1)));
				groundMaterial.a(NotDiscardShadowAttribute.create());
				// Reuses the sky mesh part but pairs it with overlaySprite. That renderer must
				// already be initialised, which the renderer block at the top of init ensures.
				groundInstance = com.pf.particle.batch.ParticleHelper.createRenderable(dustMesh.d.c(), groundMaterial, overlaySprite);

				com.pf.effects.ExplosionParticles.loadResources();
				com.pf.effects.BridgeEffect.loadMeshes(loader);
			} else {
				// Nothing is reloaded here. The static assets from an earlier reload stay in place
				// and only Car is refreshed.
				Car.refresh();
			}
		}
	}
}
