package com.pf.track;

import com.badlogic.gdx.graphics.Texture;

/** Textures loaded for the current race; TrackBuilder releases them with the race. */
public final class RaceAssets {
   public static Texture raceTextureA;
   public static Texture raceTextureB;
}
