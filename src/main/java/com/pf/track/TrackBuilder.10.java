package com.pf.track;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g3d.d_2;
import com.badlogic.gdx.graphics.g3d.e_2;
import com.badlogic.gdx.graphics.g3d.i;
import com.badlogic.gdx.graphics.glutils.d;
import com.badlogic.gdx.math.ae;
import com.badlogic.gdx.math.an;
import com.pf.effects.RenderJob;
import com.pf.track.SceneEffect;
import com.pf.render.ElrRenderer;
import com.pf.render.FastTerrainRenderer;
import com.pf.track.render.OccluisonRendererPlaceholder;
import java.util.ArrayList;
import java.util.List;

public final class TrackBuilder {

public int columnCount = 76;

public static float dampingFactor   = 0.98f;
public static float baseSpeed       = 2f;

public static boolean mirrored;


public  float deckHeight = 30f;

public int   laneWidth = 12;

public float barOffset = 0.0F;

float scrollOffset = 0;


public static Texture             bgTexture;
public static ShadowRenderer      bgSprite;
public static OcclusionRenderer   overlaySprite;


public  static Texture roadTextureA, glowTexture;

public  static Texture borderTexture, grassTexture, frameTexture;

public static Texture gridTexture, cursorTexture;
public  static i groundInstance;
public  static Texture groundTexture;

public  static Texture cableTexture;

public  static i skyModel, anchorInstanceB, backdropB, backdropC;
static                    Texture dustTexture, plantTexture;

public static d_2 bridgeModelA;
static  d_2 bridgeModelD;

public static d fogShaderA;
public static d benchMesh;
public static d fogShaderC;


public static d fontD, fontE;
public static d blurSource, blurTargetA, blurTargetB;
public static d blurTargetC;
ElrRenderer       cameraRig;
public  static d blurQuarterA, blurQuarterB;
static TerrainRenderer bodyMaterial;
static TerrainRenderer cameraRigB;
static RoadRenderer    batchRendererA;
static RoadRenderer    batchRendererB;
static FastTerrainRenderer           environmentRig;
static OceanRenderer           glowMaterial;

SpeedProfile sky;

public List<i> floatingObjects = new ArrayList<i>();
private List<i> backProps = new ArrayList<i>();
private List<i> anchorPositions = new ArrayList<i>();
private List<i> cablePositions = new ArrayList<i>();
private List<an[]> frameHistory = new ArrayList<an[]>();
private static List<RenderJob> obstacleEntries = new ArrayList<RenderJob>();
public static List<RenderJob> effectSprites = new ArrayList<RenderJob>();
public static List<e_2> benchModels = new ArrayList<e_2>();
public static List<RenderJob> anchors = new ArrayList<RenderJob>();

public List<Car> activeObjects = new ArrayList<Car>();

List<SceneEffect> activeEffects = new ArrayList<SceneEffect>();

private List<TrackBuilder> children = new ArrayList<TrackBuilder>();
private int rangeStart = 0;
private int rangeEnd = 0;

/**
 * Advances every child from this builder's frame history, then advances this builder itself.
 */
public final boolean update(float authoritative, SpeedProfile snapshotCam) {
    // advance each child first, sampled at its offset into the history
    for (TrackBuilder child : children) {
        // The slot is the history size minus the child's span (rangeEnd - rangeStart), plus that
        // span scaled by ae.d of the offset difference, truncated by the int cast. For example,
        // 100 entries, a span of 20 and a factor of 0.5 give slot 90.
        int slot = (int) (frameHistory.size() - (child.rangeEnd - child.rangeStart)
                + (child.rangeEnd - child.rangeStart) * ae.d(child.scrollOffset - scrollOffset));
        // Children always advance with 0 as the first argument and their own sky, sampling the
        // middle column (columnCount / 2, which is 38 by default).
        child.advance(0.0F, child.sky, sampleWaveAt(slot, columnCount / 2, 0.0F, 0.0F).b);
    }
    
    // This builder advances only after all children. Only its own result is returned, and the
    // children's results are dropped.
    return advance(authoritative, snapshotCam, barOffset);
}

/**
 * Cars tick before effects.
 */
public  final void tick() {
    for (Car car : activeObjects)
        car.tick();
    for (SceneEffect e : activeEffects)
        e.tick();
}

public final void animateEffects(float alpha) {
    for (SceneEffect e : activeEffects)
        e.update(alpha);
}

/**
 * With shared true, only the renderers, textures and render targets above are released. Per-track
 * models, the static model lists and the ground, sky and backdrop assets are left alone.
 */
public final void releaseResources(boolean shared) {
    ShadowRenderer.replacements.clear();
    if (cameraRig      != null) cameraRig.dispose();
    if (bodyMaterial   != null) bodyMaterial.dispose();
    if (cameraRigB     != null) cameraRigB.dispose();
    if (batchRendererA   != null) batchRendererA.dispose();
    if (batchRendererB   != null) batchRendererB.dispose();
    if (environmentRig   != null) environmentRig.dispose();
    if (glowMaterial     != null) glowMaterial.dispose();
    if (RaceAssets.raceTextureA    != null) RaceAssets.raceTextureA.dispose();
    if (RaceAssets.raceTextureB    != null) RaceAssets.raceTextureB.dispose();
    if (bgTexture             != null) bgTexture.dispose();
    if (bgSprite            != null) bgSprite.dispose();
    if (overlaySprite             != null) overlaySprite.dispose();
    if (roadTextureA           != null) roadTextureA.dispose();
    if (glowTexture           != null) glowTexture.dispose();
    if (borderTexture           != null) borderTexture.dispose();
    if (grassTexture           != null) grassTexture.dispose();
    if (frameTexture        != null) frameTexture.dispose();
    if (gridTexture          != null) gridTexture.dispose();
    if (cursorTexture           != null) cursorTexture.dispose();
    if (fogShaderA        != null) fogShaderA.dispose();
    // The shader, font and blur fields are set to null after disposal, so a later call skips them.
    // The renderer and texture fields above keep their references.
    fogShaderA        = null;
    if (benchMesh           != null) benchMesh.dispose();
    benchMesh           = null;
    if (fogShaderC        != null) fogShaderC.dispose();
    fogShaderC        = null;
    if (fontD        != null) fontD.dispose();
    fontD        = null;
    if (fontE        != null) fontE.dispose();
    fontE        = null;
    if (blurTargetA != null) blurTargetA.dispose();
    blurTargetA = null;
    if (blurTargetB != null) blurTargetB.dispose();
    blurTargetB = null;
    if (blurTargetC   != null) blurTargetC.dispose();
    blurTargetC   = null;
    if (blurQuarterA    != null) blurQuarterA.dispose();
    blurQuarterA    = null;
    if (blurQuarterB    != null) blurQuarterB.dispose();
    blurQuarterB    = null;
    // blurSource is only cleared here and is never disposed by this method.
    blurSource     = null;
    // The lists are disposed but not emptied, so the same entries are still present afterwards.
    if (!shared) {
        groundTexture.dispose();
        for (i segment : floatingObjects)  segment.b.dispose();
        for (i prop : backProps)         prop.b.dispose();
        for (i slat : anchorPositions)     slat.b.dispose();
        for (i plank : cablePositions)     plank.b.dispose();
        for (RenderJob obs : obstacleEntries)
            obs.model.dispose();
        for (RenderJob c : effectSprites)
            c.model.dispose();
        for (e_2   bench : benchModels)
            bench.dispose();
        for (RenderJob crystal : anchors)
            crystal.model.dispose();
        if (groundTexture       != null) groundTexture.dispose();
        if (cableTexture        != null) cableTexture.dispose();
        if (skyModel             != null) skyModel.b.dispose();
        if (anchorInstanceB     != null) anchorInstanceB.b.dispose();
        if (backdropB           != null) backdropB.b.dispose();
        if (backdropC           != null) backdropC.b.dispose();
        if (dustTexture        != null) dustTexture.dispose();
        if (plantTexture        != null) plantTexture.dispose();
        bridgeModelA   = null;
        bridgeModelD = null;
        // Any exception from this dispose is swallowed, including the one thrown when
        // groundInstance is null.
        try {
            groundInstance.b.dispose();
        } catch (Exception ignored) {}
    }
}

/**
 * Pauses only the cars, and active effects are left running.
 */
public final void pause() {
    for (Car car : activeObjects)
        car.pause();
}

/**
 * Full release, including the per-track and static models.
 */
public final void dispose() {
    releaseResources(false);
}

/**
 * Does nothing unless mirrored is set. When it is set, each floating object gets batchRendererB
 * and each back prop gets cameraRigB.
 */
public final void resetTextures() {
    if (mirrored) {
        for (int i = 0; i < floatingObjects.size(); i++)
            floatingObjects.get(i).i = batchRendererB;
        for (int i = 0; i < backProps.size(); i++)
            backProps.get(i).i = cameraRigB;
    }
}

}
