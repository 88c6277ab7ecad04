package com.pf.a.menu;

import com.pf.effects.GameOptions;

/** Scenery of the quick race: the mountain city of the first races. */
final class RaceMode {
   static final GameOptions QUICK = new GameOptions();

   static {
      QUICK.levelName = "Montagna";
      QUICK.index = 1;
   }
}
