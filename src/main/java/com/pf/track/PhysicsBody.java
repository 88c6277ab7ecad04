package com.pf.track;

import com.badlogic.gdx.math.Vector3;

public final class PhysicsBody {
   public int state = 0;
   public int steps = 0;
   public float mass = 1.0F;
   public float friction = 0.0F;
   public float drag = 0.0F;
   public int flags = 0;
   public boolean active = false;
   public int group = 0;
   public Vector3 velocity;
   public float angularVelocity;
   public com.badlogic.gdx.graphics.g3d.Renderable model;
   public float radius;
   public float rotation;
   public Vector3 scale;
   public Vector3 target;
   public Object userData;
   /**
    * The body's row counter: it starts at the newest row and counts down as the track advances; a
    * car body holds its car's row.
    */
   public int lifetime;
   public int lingerFrames;
   public boolean visible = true;
   public boolean culled;
   public boolean translateMesh;
   public float yaw;
   public float pitch;
   public float angle;
   public float offsetY;
   public float uniformScale = 1.0F;

   /**
    * Each body gets its own velocity (zero) and scale (unit) vectors. target, model and userData
    * start null.
    */
   public PhysicsBody() {
      this.velocity = new Vector3(0.0F, 0.0F, 0.0F);
      this.angularVelocity = 0.0F;
      this.rotation = 0.0F;
      this.scale = new Vector3(1.0F, 1.0F, 1.0F);
      this.target = null;
   }

   /** The shift key (TrackBuilder's activeKey) a body was placed or last moved under. */
   public int key;
   public float depth;
   public float thickness;
   public float width;
   public int smoothness;
   public float spinRate;
   public float fadeRate;
   public float speed;
}
