/*
 * Holds the player's state in memory and moves it to and from a single libGDX Preferences store.
 * The constructor gives every race id an empty RaceProgress and grants car 0, so a profile is
 * usable before load() runs. The saved values fall into three groups, profile, progress and
 * settings, each with its own private writer. save() writes all three groups, while saveProfile,
 * saveProgress and saveSettings each write one group and flush it. The marking methods change one
 * value and then save only the group that holds it. load() reads every group back, keeping the
 * current values as defaults.
 */
package com.pf.track;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.pf.effects.SoundWrapper;
import com.pf.game.race.RaceProgress;
import com.pf.particle.batch.ScrambledInt;
import com.pf.render.BaseShader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The player's profile: money, cars and their upgrades, stars, settings and flags. Built with
 * defaults before libGDX exists; load() reads the saved values back and the save methods store
 * them, both through libGDX Preferences.
 */
public final class PlayerProfile {
   /** Race ids run from 0 to RACE_COUNT - 1; each has an entry in starsPerLap. */
   public static final int RACE_COUNT = 60;

   /**
    * Every save method and load() open this same name, so the three groups sit side by side as
    * keys of one store.
    */
   static final String PREFERENCES = "profile";

   /** The one currency. */
   public final ScrambledInt cash = new ScrambledInt(0);
   public final ScrambledInt points = new ScrambledInt(0);
   public boolean adFree;
   public boolean googlePlayConnected;
   /** 1 low to 5 ultra. */
   public int graphicsLevel = 3;
   /** Remind the player to install Play Services. */
   public boolean playServicesReminder = true;
   public float musicVolume = 0.5f;
   public float soundVolume = SoundWrapper.defaultVolume;
   /** Tilt steers; the touch screen then has the simple two-zone layout. */
   public boolean tiltControl = true;
   public int newsShown;
   public boolean showTutorial = true;
   public int gamesPlayed;
   public boolean rated;
   /**
    * The constructor fills this with RACE_COUNT entries indexed by race id; writeProgress and load
    * walk indices 0 to RACE_COUNT - 1, so it must keep at least that many.
    */
   public final List<RaceProgress> starsPerLap = new ArrayList<RaceProgress>();
   public final Progress progress = new Progress();

   private final Set<Integer> cars = new HashSet<Integer>();
   private final Map<String, Integer> upgrades = new HashMap<String, Integer>();
   /** The help before races of these kinds (RaceScreen.raceStartMode) is dismissed. */
   public final Set<Integer> helpDismissed = new HashSet<Integer>();

   public PlayerProfile() {
      for (int i = 0; i < RACE_COUNT; i++) {
         starsPerLap.add(new RaceProgress());
      }
      // the first car is the player's from the start
      cars.add(0);
   }

   /** Stars of all races together. */
   public final class Progress {
      public int getTotalStars() {
         // Adds the stars of every entry, e.g. three races with 2, 0 and 3 stars give 5.
         int total = 0;
         for (RaceProgress race : starsPerLap) {
            total += race.getStars();
         }
         return total;
      }
   }

   public boolean ownsCar(int car) {
      return cars.contains(car);
   }

   public void addCar(int car) {
      cars.add(car);
   }

   /** Level 0 to 4 of the upgrade key ("maxSp", "acc", "break") of a car. */
   public int getUpgradeLevel(int car, String key) {
      // Car 2 and "acc" give the key "2_acc"; an upgrade never set returns 0.
      Integer level = upgrades.get(car + "_" + key);
      return level == null ? 0 : level;
   }

   public void setUpgradeLevel(int car, String key, int level) {
      // writeProgress stores this entry under "upgrade_" plus the same key, e.g. "upgrade_2_acc".
      upgrades.put(car + "_" + key, level);
   }

   public void setTiltControl(boolean tilt) {
      tiltControl = tilt;
   }

   public void markNewsShown() {
      newsShown = 1;
      saveProfile();
   }

   public void markTutorialSeen() {
      showTutorial = false;
      saveProfile();
   }

   public void dismissHelp(int help) {
      helpDismissed.add(help);
      saveProfile();
   }

   /** The player went to rate the game. */
   public void markRated() {
      rated = true;
      saveProfile();
   }

   public void incrementGamesPlayed() {
      // gamesPlayed belongs to the progress group, so saveProgress stores it, not saveProfile.
      gamesPlayed++;
      saveProgress();
   }

   public void save() {
      Preferences prefs = Gdx.app.getPreferences(PREFERENCES);
      writeProfile(prefs);
      writeProgress(prefs);
      writeSettings(prefs);
      // A single flush after all three writers persists them together.
      prefs.flush();
   }

   public void saveProfile() {
      Preferences prefs = Gdx.app.getPreferences(PREFERENCES);
      writeProfile(prefs);
      prefs.flush();
   }

   public void saveProgress() {
      Preferences prefs = Gdx.app.getPreferences(PREFERENCES);
      writeProgress(prefs);
      prefs.flush();
   }

   public void saveSettings() {
      Preferences prefs = Gdx.app.getPreferences(PREFERENCES);
      writeSettings(prefs);
      prefs.flush();
   }

   private void writeProfile(Preferences prefs) {
      prefs.putBoolean("playServicesReminder", playServicesReminder);
      prefs.putInteger("newsShown", newsShown);
      prefs.putBoolean("showTutorial", showTutorial);
      prefs.putBoolean("rated", rated);
      // A set is kept as comma-joined text, in the set's iteration order; an empty set gives an
      // empty string.
      prefs.putString("helpDismissed", join(helpDismissed));
   }

   private void writeProgress(Preferences prefs) {
      // The counter is stored as its decode() value and restored through setValue in load.
      prefs.putInteger("cash", cash.decode());
      prefs.putInteger("points", points.decode());
      prefs.putBoolean("adFree", adFree);
      prefs.putInteger("gamesPlayed", gamesPlayed);
      prefs.putString("cars", join(cars));
      // Each upgrade becomes its own key; putting an entry again overwrites its stored level.
      for (Map.Entry<String, Integer> upgrade : upgrades.entrySet()) {
         prefs.putInteger("upgrade_" + upgrade.getKey(), upgrade.getValue());
      }
      for (int i = 0; i < RACE_COUNT; i++) {
         prefs.putInteger("stars" + i, starsPerLap.get(i).stars);
      }
   }

   private void writeSettings(Preferences prefs) {
      prefs.putFloat("musicVolume", musicVolume);
      prefs.putFloat("soundVolume", soundVolume);
      prefs.putInteger("graphicsLevel", graphicsLevel);
      prefs.putBoolean("tiltControl", tiltControl);
      // The fog flag is static on BaseShader, but it is saved and loaded with the settings group.
      prefs.putBoolean("fog", BaseShader.fogEnabled);
   }

   /** Reads back what the save methods stored; a value never saved keeps its default. */
   public void load() {
      Preferences prefs = Gdx.app.getPreferences(PREFERENCES);
      // Each getter passes the current field as its default, so a key never saved leaves the field
      // unchanged.
      playServicesReminder = prefs.getBoolean("playServicesReminder", playServicesReminder);
      newsShown = prefs.getInteger("newsShown", newsShown);
      showTutorial = prefs.getBoolean("showTutorial", showTutorial);
      rated = prefs.getBoolean("rated", rated);
      // addAll merges the stored ids into the set rather than replacing it.
      helpDismissed.addAll(split(prefs.getString("helpDismissed", "")));

      cash.setValue(prefs.getInteger("cash", cash.decode()));
      points.setValue(prefs.getInteger("points", points.decode()));
      adFree = prefs.getBoolean("adFree", adFree);
      gamesPlayed = prefs.getInteger("gamesPlayed", gamesPlayed);
      // Stored cars are added to car 0, which the constructor already granted, so car 0 stays
      // owned.
      cars.addAll(split(prefs.getString("cars", "")));
      for (String key : prefs.get().keySet()) {
         if (key.startsWith("upgrade_")) {
            // Strips the prefix, so "upgrade_2_acc" becomes "2_acc", the key getUpgradeLevel
            // builds.
            upgrades.put(key.substring("upgrade_".length()), prefs.getInteger(key));
         }
      }
      for (int i = 0; i < RACE_COUNT; i++) {
         starsPerLap.get(i).stars = prefs.getInteger("stars" + i, starsPerLap.get(i).stars);
      }

      musicVolume = prefs.getFloat("musicVolume", musicVolume);
      soundVolume = prefs.getFloat("soundVolume", soundVolume);
      graphicsLevel = prefs.getInteger("graphicsLevel", graphicsLevel);
      tiltControl = prefs.getBoolean("tiltControl", tiltControl);
      BaseShader.fogEnabled = prefs.getBoolean("fog", BaseShader.fogEnabled);
   }

   private static String join(Set<Integer> values) {
      StringBuilder out = new StringBuilder();
      for (Integer value : values) {
         // A comma goes only between values, e.g. {1, 4} gives "1,4".
         if (out.length() > 0) out.append(',');
         out.append(value);
      }
      return out.toString();
   }

   private static List<Integer> split(String values) {
      List<Integer> out = new ArrayList<Integer>();
      for (String value : values.split(",")) {
         // Splitting "" yields one empty piece, which this test skips, so an empty string gives an
         // empty list; a piece that is not a number makes parseInt throw.
         if (value.length() > 0) out.add(Integer.parseInt(value));
      }
      return out;
   }
}
