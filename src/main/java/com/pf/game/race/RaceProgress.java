package com.pf.game.race;

/** The stars earned in one race. */
public final class RaceProgress {
   public int stars;

   public RaceProgress() {
   }

   public int getStars() {
      return stars;
   }
}
