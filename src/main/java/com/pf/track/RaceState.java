/*
 * Mutable race flags and two lists of 2D points, with bestTime starting at -1 and maxDistance at
 * 50000.
 */
package com.pf.track;

import com.badlogic.gdx.math.Vector2;

import java.util.ArrayList;
import java.util.List;

public final class RaceState {
   public int lap;
   public boolean finished;
   public Object owner;
   /**
    * Both lists are created with the object, so callers can add points without a null check.
    */
   public List<Vector2> checkpoints = new ArrayList<>();
   public boolean active = false;
   public List<Vector2> splits = new ArrayList<>();
   public float bestTime = -1.0F;
   public boolean warned = false;
   public boolean paused = false;
   public boolean ready = false;
   public float maxDistance = 50000.0F;
   public boolean passed = false;
   public boolean useSplitPath = false;
   public boolean boostsOnPass = false;
   public boolean isBarrier = false;
}
