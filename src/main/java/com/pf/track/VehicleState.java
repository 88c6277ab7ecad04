/*
 * Per-car progress state that starts unfinished, with zero elapsed time and no position set.
 */
package com.pf.track;

import com.badlogic.gdx.math.Vector3;

public final class VehicleState {
   Vector3 position;
   final Car owner;
   boolean finished;
   float elapsed;

   public VehicleState(Car car) {
      this.owner = car;
      this.finished = false;
      this.elapsed = 0.0F;
   }
}
