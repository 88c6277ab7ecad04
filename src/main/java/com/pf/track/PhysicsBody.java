package com.pf.track;

import com.badlogic.gdx.math.an;

public final class PhysicsBody {
   public int state = 0;
   public int steps = 0;
   public float mass = 1.0F;
   public float friction = 0.0F;
   public float drag = 0.0F;
   public int flags = 0;
   public boolean active = false;
   public int group = 0;
   public an velocity;
   public float angularVelocity;
   public com.badlogic.gdx.graphics.g3d.i model;
   public float radius;
   public float rotation;
   public an scale;
   public an target;
   public Object userData;

   /**
    * Each body gets its own velocity (zero) and scale (unit) vectors. target, model and userData
    * start null.
    */
   public PhysicsBody() {
      this.velocity = new an(0.0F, 0.0F, 0.0F);
      this.angularVelocity = 0.0F;
      this.rotation = 0.0F;
      this.scale = new an(1.0F, 1.0F, 1.0F);
      this.target = null;
   }
}
