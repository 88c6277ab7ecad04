package com.pf.track;

/**
 * Leaderboards, achievements and the banner as the platform offers them; com.pf.elrracing extends
 * it. This base has none, so every call does nothing.
 */
public class GamesBridge {
   public void showLeaderboards() {
   }

   public void showAchievements() {
   }

   public void reset() {
   }

   public void hide() {
   }
}
